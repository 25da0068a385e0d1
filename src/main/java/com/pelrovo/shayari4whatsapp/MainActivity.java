/*
 * Builds the app's home screen: a list of four fixed rows (recommended images, e-cards, Hinglish
 * and Hindi), each showing three preview tiles loaded from the local database held by
 * ConnectionMonitor. HomeAdapter picks each row's data and tap targets from the row position
 * alone, so the order of catlist and the position branches in getView must stay in step. The
 * imglist and tempEcards fields are shared by all rows and by the tap listeners, so they are
 * reassigned whenever a row is drawn. On the first launch of a session, when a connection is
 * present, getRecommended fetches recommended images, rewrites the recommended table and redraws
 * the list. The activity also asks for storage permission, drives the banner ad through the
 * lifecycle, and ends the whole process through its finish override.
 */
package com.pelrovo.shayari4whatsapp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when the
     * callback carries this same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE =1;
    ListView listView;
    DisplayImageOptions options;
    /**
     * Row titles in display order; index 0 is recommended, 1 e-cards, 2 Hinglish and 3 Hindi,
     * matching the position branches in HomeAdapter.getView.
     */
    ArrayList<String> catlist;
    ConnectionMonitor dbssource;
    private Typeface tf;
    /**
     * Shared preview list, reassigned from the database for whichever row was drawn last, so
     * listeners must not trust its contents at tap time.
     */
    List<OnlineImages> imglist;
    /**
     * E-card previews after reversal; the e-card tile listeners read it when tapped, so they see
     * the list from the latest draw of row 1.
     */
    List<Ecard> tempEcards;
    private static UIApplication app;
    private AdRequest adRequest;
    private AdView admob_banner;
    public static com.google.android.gms.ads.InterstitialAd mob_inads;
    public static com.facebook.ads.InterstitialAd fb_inads;
    RelativeLayout layout;
    DetectConnection connection;
    AsyncHttpClient client;

    /**
     * Scratch state for getRecommended's response loop, overwritten for each image entry.
     */
    JSONArray images;
    JSONObject img;
    int img_id,server_id;
    String img_path,pre_path,uni_path;
    RequestParams params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {

        }
        setContentView(R.layout.activity_main);

        layout = (RelativeLayout) findViewById(R.id.main_view);
        // Asks only when write access is missing; the request always covers both read and write,
        // in that order, which onRequestPermissionsResult depends on.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Snackbar.make(layout,"We need access to device storage so that you can share the content with your friends",Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requested only after the user taps OK, so the rationale stays visible
                        // until then.
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_STORAGE);

                    }
                }).show();

            } else {

                // No explanation needed, we can request the permission

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);

            }
        }
        // Shared by every row's title and "See More" label in HomeAdapter.
        tf = Typeface.createFromAsset(getAssets(), "font/MATURASC.TTF");

        admob_banner = (AdView)findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        app = (UIApplication) getApplicationContext();
        admob_banner.loadAd(adRequest);

        // Adding, removing or reordering entries shifts which branch of getView handles each row.
        catlist = new ArrayList<String>();
        catlist.add(getString(R.string.rec));
        catlist.add("ECards");
        catlist.add(getString(R.string.hinglish));
        catlist.add(getString(R.string.hindi));

        imglist = new ArrayList<OnlineImages>();
        tempEcards = new ArrayList<Ecard>();
        dbssource = new ConnectionMonitor(getApplicationContext());



        // Used only by showPreviews for the Hinglish and Hindi rows: a launcher icon while
        // loading, fixed drawables for an empty URI or a failure, and RGB_565 decoding at 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        listView = (ListView)findViewById(R.id.listView);

        // The adapter reads catlist, options, tf and dbssource, all set above, so this must come
        // after them.
        listView.setAdapter(new HomeAdapter());


        connection = new DetectConnection(getApplicationContext());

        // The session flag stops a recreated activity from fetching again; it is set back to false
        // only in onBackPressed.
        if(connection.isConnected() && !UIApplication.isSeesion()){
            new LoadContent(getApplicationContext()).getImages();
            getRecommended();
            UIApplication.setSeesion(true);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.fav:
                Intent gridIntent = new Intent(MainActivity.this,ImageGrid.class);
                // cat_id -1 is sent for favourites and -2 for the gallery below, while recommended
                // uses 0.
                gridIntent.putExtra("cat_id", -1);
                gridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(gridIntent, 0);
                break;
            case R.id.gallery:
                Intent galleryIntent = new Intent(MainActivity.this,ImageGrid.class);
                galleryIntent.putExtra("cat_id", -2);
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(galleryIntent, 0);
                break;
            case R.id.rateus:
                Intent rate = new Intent(Intent.ACTION_VIEW);
                // The market: scheme needs a store app installed. Without one, the user is told so.
                rate.setData(Uri.parse("market://details?id=com.pelrovo.shayari4whatsapp"));
                Toast.makeText(getApplicationContext(), "You have selected Rate Us", Toast.LENGTH_SHORT).show();
                try {
                    startActivity(rate);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.refer:
                // Opens the messaging app with a prefilled body through the SMS MIME type.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", "Check out this Android application that I'm using which has the most amazing Shayari For WhatsApp"+"http://goo.gl/6wZpx8");
                sendIntent.setType("vnd.android-dir/mms-sms");
                Toast.makeText(getApplicationContext(), "You have selected Refer Friend", Toast.LENGTH_SHORT).show();
                startActivity(sendIntent);
                break;
            case R.id.moreapps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://goo.gl/CWzQo"));
                Toast.makeText(getApplicationContext(), "You have selected More app", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                break;

            case R.id.exit:
                // onBackPressed goes on to finish, which ends the whole process.
                onBackPressed();
                break;

        }

        // Returning the superclass result keeps default handling for any item id not matched
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Show icons in the overflow menu
        if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
            // The private field is set only on the support MenuBuilder; any failure is just logged
            // and the menu still opens without icons.
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                    m.setAccessible(true);
                    m.setBoolean(menu, true);
                }
                catch(Exception e){
                    Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
                }
            }
        }

        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView cat_name,see_more;
        ImageView img1,img2,img3;
        ProgressBar p1,p2,p3;

    }

    /**
     * Serves the four catlist rows; each row is a title, a "See More" link and three image tiles
     * with spinners.
     */
    class HomeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return catlist.size();
        }

        @Override
        public Object getItem(int i) {
            return catlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id because the row list is fixed.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // A null view means no recycled row is available, so a new one is inflated and tagged
            // with its holder.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.cat_item, viewGroup, false);
                holder = new ViewHolder();
                holder.cat_name =(TextView)view.findViewById(R.id.cat_name);
                holder.see_more = (TextView)view.findViewById(R.id.seemore);

                holder.img1 = (ImageView)view.findViewById(R.id.image1);
                holder.img2 = (ImageView)view.findViewById(R.id.image2);
                holder.img3 = (ImageView)view.findViewById(R.id.image3);

                holder.p1 = (ProgressBar)view.findViewById(R.id.progress1);
                holder.p2 = (ProgressBar)view.findViewById(R.id.progress2);
                holder.p3 = (ProgressBar)view.findViewById(R.id.progress3);

                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();
            }

            holder.cat_name.setTypeface(tf);
            holder.cat_name.setText(catlist.get(position));
            holder.see_more.setTypeface(tf);
            holder.cat_name.setText(catlist.get(position));
            holder.see_more.setText("See More...");


            // Reloads the recommended rows on every draw, so rows written by getRecommended appear
            // after invalidateViews; at least three rows are needed or get(2) throws
            // IndexOutOfBoundsException.
            if (position == 0){//Recommended

                imglist.clear();
                dbssource.openDatabse();
                imglist = dbssource.getReccommend();
                dbssource.closeDatabse();
                // Each listener returns false so Glide still places the image, and hides its
                // spinner on both success and failure.
                Glide.with(MainActivity.this).load(imglist.get(0).getImage()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p1.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img1);
                Glide.with(MainActivity.this).load(imglist.get(1).getImage()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p2.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img2);
                Glide.with(MainActivity.this).load(imglist.get(2).getImage()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p3.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img3);



            } else if (position == 1){//Ecards

                dbssource.openDatabse();
                tempEcards = dbssource.getECardPreview();
                dbssource.closeDatabse();
                // Reversing shows the last three previews first, e.g. [A, B, C, D] becomes [D, C,
                // B, A] and the tiles show D, C, B; at least three entries are required.
                Collections.reverse(tempEcards);
                Uri gifUri1 = Uri.parse(tempEcards.get(0).getEcard_gif());
                Uri gifUri2 = Uri.parse(tempEcards.get(1).getEcard_gif());
                Uri gifUri3 = Uri.parse(tempEcards.get(2).getEcard_gif());
                Glide.with(MainActivity.this).load(gifUri1).listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p1.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img1);
                Glide.with(MainActivity.this).load(gifUri2).listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p2.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img2);
                Glide.with(MainActivity.this).load(gifUri3).listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.p3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.p3.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.img3);
            }else if(position == 2){//Hinglish
                // Language id 1 feeds the Hinglish row and 2 the Hindi row; showPreviews then
                // reads the first three entries.
                imglist.clear();
                dbssource.openDatabse();
                imglist = dbssource.langPreview(1);
                dbssource.closeDatabse();
                showPreviews(holder);

            }else if(position == 3){//Hindi
                imglist.clear();
                dbssource.openDatabse();
                imglist = dbssource.langPreview(2);
                dbssource.closeDatabse();
                showPreviews(holder);

            }

            // Recreated on every draw, so a recycled row always carries the listener for its
            // current position.
            holder.see_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(position==0){//Recommended
                        // Loading.loc records the tap source before Loading.showAds runs: 1
                        // recommended, 2 Hinglish, 3 Hindi, and 4 to 6 for the three recommended
                        // tiles.
                        Loading.loc = 1;
                        if(UIApplication.isShowads()){
                            Loading.showAds();
                        }else {
                            // Used only when ads are off; recommended rows open the grid with
                            // cat_id 0.
                            Intent gridIntent = new Intent(MainActivity.this, ImageGrid.class);
                            gridIntent.putExtra("cat_id", 0);
                            gridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(gridIntent, 0);
                        }
                    }else if(position == 1){//ECard

                        Intent ecardlist = new Intent(MainActivity.this,ECardHome.class);
                        ecardlist.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ecardlist.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ecardlist);

                    }else {//Hinglish & Hindi
                        if(position==2){//HInglish

                            Loading.loc = 2;
                        }else if(position==3){//Hindi

                            Loading.loc = 3;
                        }
                        if(UIApplication.isShowads()){
                            Loading.showAds();
                        }else {


                            // lang_id follows the same mapping as langPreview: 1 for Hinglish and
                            // 2 for Hindi.
                            Intent catIntent = new Intent(MainActivity.this, Catlist.class);
                            if (position == 2) {//Hinglish
                                catIntent.putExtra("lang_id", 1);
                            } else if (position == 3) {//Hindi
                                catIntent.putExtra("lang_id", 2);
                            }
                            catIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            catIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(catIntent, 0);

                        }
                    }

                }
            });

            // Tile taps are also rebound on each draw; the branch chosen must match the data just
            // loaded for this row.
            if(position == 0){//Recommended
                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Loading.loc = 4;
                        if(UIApplication.isShowads()){
                            Loading.showAds();
                        }else {

                            // The position extra 0, 1 or 2 is the tapped tile's index in the
                            // recommended list.
                            Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                            pagerIntent.putExtra("cat_id", 0);
                            pagerIntent.putExtra("position", 0);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(pagerIntent, 0);

                        }
                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Loading.loc = 5;
                        if(UIApplication.isShowads()){
                            Loading.showAds();
                        }else {

                            Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                            pagerIntent.putExtra("cat_id", 0);
                            pagerIntent.putExtra("position", 1);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(pagerIntent, 0);
                        }
                    }
                });

                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Loading.loc = 6;
                        if(UIApplication.isShowads()){
                            Loading.showAds();
                        }else {

                            Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                            pagerIntent.putExtra("cat_id", 0);
                            pagerIntent.putExtra("position", 2);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(pagerIntent, 0);
                        }
                    }
                });

            }else if(position == 1){//Ecard
                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                          //ECard

                        Intent viewIntent = new Intent(MainActivity.this,ViewECards.class);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Reads tempEcards when tapped, so the ids come from the most recent
                        // reversed preview list.
                        viewIntent.putExtra("cat_id", tempEcards.get(0).getCat_id());
                        viewIntent.putExtra("e_id", tempEcards.get(0).getEcard_id());
                        viewIntent.putExtra("pos",0);
                        startActivity(viewIntent);


                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent viewIntent = new Intent(MainActivity.this,ViewECards.class);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        viewIntent.putExtra("cat_id",tempEcards.get(1).getCat_id() );
                        viewIntent.putExtra("e_id", tempEcards.get(1).getEcard_id());
                        viewIntent.putExtra("pos", 1);
                        startActivity(viewIntent);

                    }
                });

                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent viewIntent = new Intent(MainActivity.this, ViewECards.class);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        viewIntent.putExtra("cat_id", tempEcards.get(2).getCat_id());
                        viewIntent.putExtra("pos", 2);
                        viewIntent.putExtra("e_id", tempEcards.get(2).getEcard_id());
                        startActivity(viewIntent);

                    }
                });

            }else if (position >1){//Hinglish & Hindi
                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reloads the preview list because other rows may have replaced imglist
                        // since this row was drawn.
                        imglist.clear();
                        if(position ==2){

                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(1);
                            dbssource.closeDatabse();

                        }else if(position == 3){//Hindi
                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(2);
                            dbssource.closeDatabse();



                        }

                        // The category comes from the tapped tile's own entry, so each tile can
                        // open a different category.
                        int cat_id = imglist.get(0).getCat_id();
                        Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                        pagerIntent.putExtra("cat_id",cat_id);
                        pagerIntent.putExtra("position", 0);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(pagerIntent, 0);

                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imglist.clear();
                        if(position ==2){

                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(1);
                            dbssource.closeDatabse();

                        }else if(position == 3){//Hindi
                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(2);
                            dbssource.closeDatabse();


                        }
                        int cat_id = imglist.get(1).getCat_id();
                        Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                        pagerIntent.putExtra("cat_id",cat_id);
                        pagerIntent.putExtra("position", 1);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(pagerIntent, 0);

                    }
                });

                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imglist.clear();
                        if(position ==2){

                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(1);
                            dbssource.closeDatabse();

                        }else if(position == 3){//Hindi
                            dbssource.openDatabse();
                            imglist = dbssource.langPreview(2);
                            dbssource.closeDatabse();


                        }
                        int cat_id = imglist.get(2).getCat_id();
                        Intent pagerIntent = new Intent(MainActivity.this, ImagePager.class);
                        pagerIntent.putExtra("cat_id",cat_id);
                        pagerIntent.putExtra("position", 2);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(pagerIntent, 0);

                    }
                });
            }


            return view;
        }

        /**
         * Shows the first three images of imglist in the row's tiles through the image loader, and
         * hides each tile's spinner once its load completes or fails.
         */
        private void showPreviews(ViewHolder holder) {
            // Pairs tile k with spinner k, so each listener hides the spinner of its own tile.
            ImageView[] tiles = {holder.img1, holder.img2, holder.img3};
            ProgressBar[] spinners = {holder.p1, holder.p2, holder.p3};
            for (int k = 0; k < 3; k++) {
                // A final copy per iteration lets each anonymous listener capture its own spinner.
                final ProgressBar spinner = spinners[k];
                // Requires imglist to hold at least three entries with preview paths.
                ImageLoader.getInstance().displayImage(imglist.get(k).getPreview(), tiles[k], options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a banner that was never looked up.
        if (admob_banner != null) {
            admob_banner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (admob_banner != null) {
            // The banner is destroyed before super.onDestroy so its resources are released while
            // the activity is still alive.
            admob_banner.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (admob_banner != null) {
            admob_banner.resume();
        }
    }

    @Override
    public void onBackPressed() {

        // Clearing the session flag makes the next onCreate fetch recommended images again.
        UIApplication.setSeesion(false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Starting the home screen first keeps the launcher in front while finish ends the
        // process.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }
    @Override
    public void finish() {
        // Tells listening activities to close, then kills this process, so any finish call ends
        // the app, not just this screen.
        closeAllActivity();
        super.finish();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    public void closeAllActivity() {
        // Goes only to receivers registered for the CLOSE_ALL action.
        Intent intent = new Intent("CLOSE_ALL");
        sendBroadcast(intent);
    }

    private void getRecommended() {


        // Runs asynchronously; its result is handled on the callback below, after onCreate has
        // returned.
        client = new AsyncHttpClient();
        client.setUserAgent(getString(R.string.useragent));
        params = new RequestParams();
        params.put("app_id",19);
        params.put("type",12);


        // The endpoint, user agent and domain all come from string resources.
        client.post(getString(R.string.rating),params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A response without an images key leaves the table as it is but still redraws the
                // list.
                if(response.has("images")){
                    try {
                        images = response.getJSONArray("images");
                        // The table is cleared only for a non-empty array, so an empty response
                        // keeps the old rows.
                        if(images.length()>0){

                            dbssource.openDatabse();
                            dbssource.clearReccommend();
                            dbssource.closeDatabse();

                            // Each insert opens and closes the database on its own, like every
                            // other call to dbssource.
                            for(int i=0;i<images.length();i++){

                                img = images.getJSONObject(i);
                                img_id = img.getInt("image_id");
                                server_id = img.getInt("server_id");

                                // The server sends relative paths; each is prefixed with the
                                // domain resource, so for a url of "/a.jpg" the stored path is
                                // that domain followed by "/a.jpg".
                                img_path = getString(R.string.domain)+img.getString("url");
                                pre_path = getString(R.string.domain)+img.getString("preview");
                                uni_path = getString(R.string.domain)+img.getString("uni");
                                dbssource.openDatabse();
                                dbssource.addReccommendImages(img_id,server_id,pre_path,img_path,uni_path);
                                dbssource.closeDatabse();


                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                // invalidateViews makes the list call getView again, and row 0 reloads the
                // recommended table there.
                listView.invalidate();
                listView.invalidateViews();

            }
        });





    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The code is the same for both request sites in onCreate.
            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    // Stays until dismissed; its action sends the user to settings to grant access
                    // by hand.
                    Snackbar.make(layout, getString(R.string.storage_deied), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.button_allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Build intent that displays the App settings screen.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI built from this app's own name opens its
                                    // details page in the system settings.
                                    Uri uri = Uri.fromParts("package",
                                            MainActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainActivity.this.startActivity(intent);
                                }
                            }).show();

                }
                return;
            }
        }
    }




}
