package com.pelrovo.shayari4whatsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Reads the extras pos, cat_id and e_id from its starting intent; each one defaults to 0 when
 * absent.
 */
public class ViewECards extends ActionBarActivity {

    AdView adView;
    ViewPager pager;
    /**
     * pos is the page to open; e_id, when not 0, names a card whose position overrides pos; cat_id
     * selects which card list is loaded.
     */
    int pos, e_id, cat_id;
    ImageButton adfav, save, share, fb, wall, watsapp;
    /**
     * Cards of the category in pager order, so a pager position is also an index into this list;
     * it is loaded once in onCreate and read by the adapter, the click handlers and the tasks.
     */
    List<Ecard> tempEcards;
    ConnectionMonitor dbsource;
    DetectConnection connection;
    String filename;
    private AdRequest adRequest;
    private LinearLayout adLayout;
    private AdView admob_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reflection sets the private sHasPermanentMenuKey flag of this ViewConfiguration to
        // false; getDeclaredField throws rather than returning null when the field is absent, and
        // any exception here is ignored so the screen still opens.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        setContentView(R.layout.ac_image_pager1);
        connection = new DetectConnection(getApplicationContext());
        dbsource = new ConnectionMonitor(getApplicationContext());

        // The ad is requested as soon as the layout is set; onResume, onPause and onDestroy then
        // forward the activity lifecycle to the same banner.
        admob_banner = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        admob_banner.loadAd(adRequest);

        pos = getIntent().getIntExtra("pos", 0);
        cat_id = getIntent().getIntExtra("cat_id", 0);
        // The database is open only for the getEcards call.
        dbsource.openDatabse();
        tempEcards = dbsource.getEcards(cat_id);
        dbsource.closeDatabse();


        e_id = getIntent().getIntExtra("e_id", 0);
        // An e_id of 0 means no card was named, so pos from the intent stands; if no card has the
        // id, pos also stays unchanged. Example: cards with ids 7, 9 and 12 with e_id 12 give pos
        // 2.
        if (e_id != 0) {

            for (Ecard ecard : tempEcards) {
                if (ecard.getEcard_id() == e_id) {
                    // indexOf gives the matched card's position, and break keeps the first card
                    // with that id.
                    pos = tempEcards.indexOf(ecard);
                    break;
                }
            }


        }


        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter reads tempEcards, so the list has to be loaded before this call.
        pager.setAdapter(new CardAdapter());
        pager.setCurrentItem(pos, true);

        adfav = (ImageButton) findViewById(R.id.adfav);
        // INVISIBLE keeps the button's space in the row, while GONE below removes the space too.
        adfav.setVisibility(View.INVISIBLE);
        save = (ImageButton) findViewById(R.id.save);
        save.setVisibility(View.GONE);
        wall = (ImageButton) findViewById(R.id.wall);
        wall.setVisibility(View.GONE);


        fb = (ImageButton) findViewById(R.id.fb);
        // A failure anywhere in this handler, for example from getFileName on a URL without a dot
        // after its last slash, is printed by the catch below instead of being thrown.
        fb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {

                    // Runtime storage permission exists only from API 23; below that it is granted
                    // at install, so the else branch shares without asking.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (noPermission()) {
                            // An indefinite snackbar stays until dismissed; its action opens this
                            // app's details screen in Settings, where storage access can be
                            // granted, and nothing is shared on this tap.
                            final Snackbar snack = Snackbar.make(pager,
                                    getString(R.string.storage_deied),
                                    Snackbar.LENGTH_INDEFINITE);

                            snack.setAction(getString(R.string.button_allow),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null));
                                            // NEW_TASK starts the Settings screen in its own task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                        }
                                    }).show();

                        } else {


                            // Example: a GIF URL ending in /cards/rose.gif gives the base name
                            // rose, so the saved video is looked up as rose.mp4.
                            String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                            System.out.println("Temp file name " + temp);
                            ViewECards.this.filename = temp;

                            String local = getFile(ViewECards.this.filename);
                            if (local != null && local.contains("file://")) {
                                ViewECards.this.filename = local;

                                System.out.println("Filename after download" + ViewECards.this.filename);

                                Uri path = Uri.parse(ViewECards.this.filename);
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                // setPackage limits the send to one installed app, so the chooser
                                // lists only that app's matching activities.
                                sharingIntent.setPackage("com.facebook.katana");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                                sharingIntent.setType("video/*");
                                startActivity(Intent.createChooser(sharingIntent, "Select app"));
                            } else {
                                //now download the file
                                if (connection.isConnected()) {

                                    // The task ignores this argument: it downloads the video URL
                                    // of the card on screen and relies on filename still holding
                                    // the base name set above.
                                    new FBTask().execute(ViewECards.this.filename);

                                } else {
                                    Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                                }

                            }


                        }
                    } else {

                        // Same steps as the permitted branch above, without a permission check.
                        String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                        System.out.println("Temp file name " + temp);
                        ViewECards.this.filename = temp;

                        String local = getFile(ViewECards.this.filename);
                        if (local != null && local.contains("file://")) {
                            ViewECards.this.filename = local;

                            System.out.println("Filename after download" + ViewECards.this.filename);

                            Uri path = Uri.parse(ViewECards.this.filename);
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.setPackage("com.facebook.katana");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                            sharingIntent.setType("video/*");
                            startActivity(Intent.createChooser(sharingIntent, "Select app"));
                        } else {
                            //now download the file
                            if (connection.isConnected()) {

                                new FBTask().execute(ViewECards.this.filename);

                            } else {
                                Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

        share = (ImageButton) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (noPermission()) {
                        final Snackbar snack = Snackbar.make(pager,
                                getString(R.string.storage_deied),
                                Snackbar.LENGTH_INDEFINITE);

                        snack.setAction(getString(R.string.button_allow),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    }
                                }).show();

                    } else {


                        String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                        System.out.println("Temp file name " + temp);
                        ViewECards.this.filename = temp;

                        String local = getFile(ViewECards.this.filename);
                        if (local != null && local.contains("file://")) {
                            ViewECards.this.filename = local;

                            System.out.println("Filename after download" + ViewECards.this.filename);

                            Uri path = Uri.parse(ViewECards.this.filename);
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                            sharingIntent.setType("video/*");
                            startActivity(Intent.createChooser(sharingIntent, "Select app"));
                        } else {
                            //now download the file
                            if (connection.isConnected()) {

                                // ShareTask shares the downloaded file the same way, again with no
                                // package set.
                                new ShareTask().execute(ViewECards.this.filename);

                            } else {
                                Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                            }

                        }


                    }
                } else {


                    String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                    System.out.println("Temp file name " + temp);
                    ViewECards.this.filename = temp;

                    String local = getFile(ViewECards.this.filename);
                    if (local != null && local.contains("file://")) {
                        ViewECards.this.filename = local;

                        System.out.println("Filename after download" + ViewECards.this.filename);

                        Uri path = Uri.parse(ViewECards.this.filename);
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                        sharingIntent.setType("video/*");
                        startActivity(Intent.createChooser(sharingIntent, "Select app"));
                    } else {
                        //now download the file
                        if (connection.isConnected()) {

                            new ShareTask().execute(ViewECards.this.filename);

                        } else {
                            Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                        }

                    }

                }


            }
        });
        watsapp = (ImageButton) findViewById(R.id.whatsapp);
        // Same flow as the first button, with its own target package on the send intent and
        // WhatsappTask for downloads.
        watsapp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (noPermission()) {
                            final Snackbar snack = Snackbar.make(pager,
                                    getString(R.string.storage_deied),
                                    Snackbar.LENGTH_INDEFINITE);

                            snack.setAction(getString(R.string.button_allow),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                        }
                                    }).show();

                        } else {


                            String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                            System.out.println("Temp file name " + temp);
                            ViewECards.this.filename = temp;

                            String local = getFile(ViewECards.this.filename);
                            if (local != null && local.contains("file://")) {
                                ViewECards.this.filename = local;

                                System.out.println("Filename after download" + ViewECards.this.filename);

                                Uri path = Uri.parse(ViewECards.this.filename);
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.setPackage("com.whatsapp");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                                sharingIntent.setType("video/*");
                                startActivity(Intent.createChooser(sharingIntent, "Select app"));
                            } else {
                                //now download the file
                                if (connection.isConnected()) {

                                    // filename still holds the base name here, which
                                    // getFile(String, boolean) needs to build the target file.
                                    new WhatsappTask().execute(ViewECards.this.filename);

                                } else {
                                    Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    } else {

                        String temp = getFileName(tempEcards.get(pager.getCurrentItem()).getEcard_gif());
                        System.out.println("Temp file name " + temp);
                        ViewECards.this.filename = temp;

                        String local = getFile(ViewECards.this.filename);
                        if (local != null && local.contains("file://")) {
                            ViewECards.this.filename = local;

                            System.out.println("Filename after download" + ViewECards.this.filename);

                            Uri path = Uri.parse(ViewECards.this.filename);
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.setPackage("com.whatsapp");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                            sharingIntent.setType("video/*");
                            startActivity(Intent.createChooser(sharingIntent, "Select app"));
                        } else {
                            //now download the file
                            if (connection.isConnected()) {

                                new WhatsappTask().execute(ViewECards.this.filename);

                            } else {
                                Toast.makeText(ViewECards.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.option_menu, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {


            case R.id.home:
                // makeRestartActivityTask builds an intent that starts MainActivity as the root of
                // a fresh task, clearing the activities above it; finish then also ends this
                // screen.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                ComponentName cn = i.getComponent();
                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.fav:
                // The fav and gallery items open the same ImageGrid screen and differ only in the
                // cat_id extra, -1 here and -2 below.
                Intent gridIntent = new Intent(this, ImageGrid.class);
                gridIntent.putExtra("cat_id", -1);
                startActivityForResult(gridIntent, 0);
                break;
            case R.id.gallery:

                Intent gallIntent = new Intent(this, ImageGrid.class);
                gallIntent.putExtra("cat_id", -2);
                startActivityForResult(gallIntent, 0);
                break;
        }
        // Every item, handled here or not, still goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only when the action bar's menu opens and its class's simple name is MenuBuilder does
        // reflection turn on the private mOptionalIconsVisible flag; a failure is logged under the
        // app name tag and the menu still opens.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                    m.setAccessible(true);
                    m.setBoolean(menu, true);
                } catch (Exception e) {
                    Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", "
                            + menu + ")", e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner resumes after the activity does, pauses before it and is destroyed after it.
        if (admob_banner != null) {
            admob_banner.resume();
        }
    }

    @Override
    protected void onPause() {
        if (admob_banner != null) {
            admob_banner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admob_banner != null) {
            admob_banner.destroy();
        }
    }

    /**
     * Builds one page per card; each page is its own view and is also returned as the key object,
     * so isViewFromObject is plain equality and destroyItem only removes that view.
     */
    class CardAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return tempEcards.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the view is added to the container explicitly below.
            View v = getLayoutInflater().inflate(R.layout.gifpager_iterm, container, false);

            Uri.parse(tempEcards.get(position).getEcard_gif());


            ImageView gifView = (ImageView) v.findViewById(R.id.gifview);
            // Glide loads the GIF URL asynchronously into the page's ImageView, tied to this
            // activity's lifecycle.
            Glide.with(ViewECards.this)
                    .load(tempEcards.get(position).getEcard_gif())
                    .into(gifView);


            // The view is both added to the container and returned, as PagerAdapter expects from
            // instantiateItem.
            container.addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no adapter state across a restore, and restoreState does
            // nothing with what it gets.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private String getFileName(String url) {
        int s_index = url.lastIndexOf("/");
        int e_index = url.lastIndexOf(".");
        String filename = url.substring(s_index + 1, e_index);
        return filename;

    }

    //return local path of an already saved media file, or null
    private String getFile(String temp) {
        File mediaStorageDir;
        String path = null;
        // startsWith also accepts the read-only mounted state, whose value begins with the same
        // text; when storage is not mounted the lookup moves to the public Pictures folder.
        if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {

             mediaStorageDir = new File(
                    Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
        } else {
             mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
        }
        // A missing folder means nothing has been saved, so path stays null.
        if (mediaStorageDir.exists()) {

            File files[] = mediaStorageDir.listFiles();

            // listFiles gives null for a folder that can't be read, which then holds no saved copy.
            for (File f : files != null ? files : new File[0]) {
                // Downloads are saved as <name>.mp4, so only that file name matches.
                if (f.getName().equals(temp + ".mp4")) {


                    path = "file://" + f.getAbsolutePath();
                }

            }
        }


        return path;
    }

    /**
     * Makes sure the media folder under the external storage root exists and returns the target
     * file in it, or null when the folder can't be created. It reads and rewrites the filename
     * field: on entry that field must hold the base name, it gets .mp4 appended and ends as the
     * full path. Example: rose becomes rose.mp4, then the root, the app name folder, the app name
     * Media folder and rose.mp4 joined by separators. In every branch the folder and the .mp4
     * suffix come out the same.
     */
    private File getFile(String uri, boolean flag) {


        File imageFile = null;
        File mediaStorageDir;
        if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {

            if (!flag) {
                mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
            } else {
                mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
            }


            // mkdirs also creates missing parent folders; when it fails, the method returns null
            // before filename is touched.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
        } else {
            if (!flag) {
                mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
            } else {
                mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Media");
            }


            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
        }
        if (uri.contains(".mp4")) {
            filename += ".mp4";
        } else {
            filename += ".mp4";
        }

        System.out.println("File Name " + filename);
        imageFile = new File(mediaStorageDir.getPath() + File.separator
                + filename);

        System.out.println(mediaStorageDir.getPath() + File.separator
                + filename);
        filename = imageFile.toString();
        return imageFile;

    }

    private void storeVid(String uri) {

      // getFile reads the filename field here, so the field must still hold the base name when the
      // task starts.
      String savefile=  getFile(ViewECards.this.filename);
        if(savefile==null) {
            // Declared outside the try, so a failed download can close them and drop its file.
            BufferedInputStream inStream = null;
            FileOutputStream outStream = null;
            File vidFile=null;

            try {
                URL url = null;
                InputStream is = null;

                url = new URL(uri);
                URLConnection ucon;
                // If getFile returns null, getAbsolutePath below throws, and the catch leaves
                // vidFile null and sets filename to null, so the user sees the failure toast.
                vidFile = getFile(uri, false);
                System.out.println("FILE to save vid "
                        + vidFile.getAbsolutePath());
                ucon = url.openConnection();

                /**
                 * Define InputStreams to read from the URLConnection.
                 */
                is = ucon.getInputStream();
                // Both the stream buffer and the read array hold 5 * 1024 = 5120 bytes.
                inStream = new BufferedInputStream(is, 1024 * 5);

                /**
                 * Read bytes to the Buffer until there is nothing more to
                 * read(-1).
                 */
                byte[] buff = new byte[5 * 1024];
                int len;
                outStream = new FileOutputStream(vidFile);
                // read returns -1 at the end of the stream; writing only len bytes keeps a short
                // last read from adding stale bytes left in buff.
                while ((len = inStream.read(buff)) != -1) {
                    outStream.write(buff, 0, len);
                }
                outStream.flush();
                outStream.close();
                inStream.close();


            } catch (Exception e) {
                // A failed download is not shared: its streams are closed, its partial file is
                // removed and the filename field is cleared, which onPostExecute reports.
                e.printStackTrace();
                try {
                    if (outStream != null) outStream.close();
                    if (inStream != null) inStream.close();
                } catch (Exception ignored) {
                }
                if (vidFile != null) vidFile.delete();
                filename = null;
            }
        }else {
            this.filename = savefile;
        }

    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is not granted; the click handlers call it only on API 23
     * and up.
     */
    private boolean noPermission() {
        return ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }


    //download and share vid eCards
    class FBTask extends AsyncTask<String, String, String> {

        /**
         * Shown non-cancelable in onPreExecute on the UI thread and dismissed in onPostExecute, so
         * back presses can't close it during the download.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewECards.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait downloading the file");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // doInBackground runs off the UI thread; it ignores its argument and takes the video
            // URL from the card at the pager's current item. It returns null, so onPostExecute
            // learns the outcome only from the filename field.
            storeVid(tempEcards.get(pager.getCurrentItem()).getEcard_vid());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // filename is null only after the catch in storeVid, so a failed download shows a
            // toast and shares nothing.
            if (filename == null) {
                Toast.makeText(ViewECards.this, "Could not download this file", Toast.LENGTH_LONG).show();
                return;
            }


            if (!filename.contains("file://")) {
                filename = "file://" + filename;
            }


            System.out.println("Filename after download" + filename);

            Uri path = Uri.parse(filename);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The send goes only to this package, through the chooser.
            sharingIntent.setPackage("com.facebook.katana");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
            sharingIntent.setType("video/*");
            startActivity(Intent.createChooser(sharingIntent, "Select app"));


        }
    }

    //download and share vid eCards
    class WhatsappTask extends AsyncTask<String, String, String> {

        /**
         * Same steps as FBTask; only the target package of the send intent in onPostExecute
         * differs.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewECards.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait downloading the file");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Same download as FBTask, reading the current pager item and the filename field.
            storeVid(tempEcards.get(pager.getCurrentItem()).getEcard_vid());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null filename marks a failed download in storeVid.
            if (filename == null) {
                Toast.makeText(ViewECards.this, "Could not download this file", Toast.LENGTH_LONG).show();
                return;
            }


            if (!filename.contains("file://")) {
                filename = "file://" + filename;
            }


            System.out.println("Filename after download" + filename);

            Uri path = Uri.parse(filename);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The package here matches the one the WhatsApp-named button sets when a saved copy
            // already exists.
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
            sharingIntent.setType("video/*");
            startActivity(Intent.createChooser(sharingIntent, "Select app"));


        }
    }

    //download and share vid eCards
    class ShareTask extends AsyncTask<String, String, String> {

        /**
         * Same steps as FBTask, except that onPostExecute sets no package on the send intent.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewECards.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait downloading the file");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Same download as the other tasks, with the outcome left in the filename field.
            storeVid(tempEcards.get(pager.getCurrentItem()).getEcard_vid());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null filename marks a failed download, reported with a toast.
            if (filename == null) {
                Toast.makeText(ViewECards.this, "Could not download this file", Toast.LENGTH_LONG).show();
                return;
            }


            if (!filename.contains("file://")) {
                filename = "file://" + filename;
            }


            System.out.println("Filename after download" + filename);

            Uri path = Uri.parse(filename);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
            sharingIntent.setType("video/*");
            startActivity(Intent.createChooser(sharingIntent, "Select app"));


        }
    }

}
