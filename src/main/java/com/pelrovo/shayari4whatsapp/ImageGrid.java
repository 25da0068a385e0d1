/*
 * Shows a grid of image previews whose source is chosen by the integer cat_id extra: a positive
 * value loads that category's images from the local database, 0 loads recommended images, -1
 * favourites, and -2 files saved in the app's folder on external storage. The list is filled in
 * onCreate and again in every onResume, then ImageGridAdapter reads the shared images field and
 * displays each preview through Universal Image Loader. Tapping a cell opens ImagePager with the
 * same cat_id and the cell position. The options menu can switch to favourites or the saved folder
 * in place, and the banner ad follows the activity's pause, resume and destroy calls.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageGrid extends AbsListViewBaseActivity {

    /**
     * Shared by every cell: loading, empty-URI and failure placeholders, disk caching, and RGB_565
     * decoding, which uses two bytes per pixel instead of four.
     */
    DisplayImageOptions options;
    /**
     * Backing list for the adapter; reloads replace the object rather than only clearing it, so
     * code must read the field each time instead of keeping a reference.
     */
    List<OnlineImages> images;
    /**
     * Mode selector: above 0 a category id, 0 recommended, -1 favourites, -2 the saved-images
     * folder; any other value leaves the grid empty.
     */
    int cat_id;
    /**
     * Database helper; every query in this class is wrapped in its own openDatabse/closeDatabse
     * pair.
     */
    ConnectionMonitor dbsource;
    private AdView admob_banner;
    private AdRequest adRequest;
    private UIApplication app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Any exception from the reflective write, such as the field not existing on a
            // platform build, is swallowed and the default menu behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // Ignore
        }

        setContentView(R.layout.ac_image_grid);
        admob_banner = (AdView) findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().build();
        app = (UIApplication) getApplicationContext();
        admob_banner.loadAd(adRequest);
        cat_id = getIntent().getIntExtra("cat_id", 0);
        dbsource = new ConnectionMonitor(getApplicationContext());
        images = new ArrayList<OnlineImages>();
        // Each query result replaces the empty list made above; for -2 or an unknown value that
        // empty list stays until listFolder fills it or the grid shows nothing.
        dbsource.openDatabse();
        if(cat_id > 0){
            images = dbsource.getImages(cat_id);
        }
        else if(cat_id == 0){
            images = dbsource.getReccommend();
        }
        else if (cat_id == -1){
            images = dbsource.getFav();
        }
        dbsource.closeDatabse();

        // -2 is handled after the database is closed because the saved-images mode reads the file
        // system, not the database.
        if(cat_id == -2){
            listFolder();
        }

        listView = (GridView)findViewById(R.id.gridview);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().handleSlowNetwork(true);
        listView.setAdapter(new ImageGridAdapter());
        // The position is an index into this screen's list, so it points at the same image in
        // ImagePager only where that screen orders its list for this cat_id the same way.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent pagerIntent = new Intent(ImageGrid.this, ImagePager.class);
                pagerIntent.putExtra("cat_id", cat_id);
                pagerIntent.putExtra("position", position);
                pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Returning from the pager runs onResume, which reloads the list and redraws the
                // grid.
                startActivityForResult(pagerIntent, 0);
            }
        });
    }

    /**
     * Caches a cell's child views in the cell's tag so recycled cells skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView image;
        ProgressBar progressBar;
        ImageButton delete;
    }

    class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the images field at call time, so after a reload the adapter sees the new list
            // once the grid is invalidated.
            return images.size();
        }

        @Override
        public OnlineImages getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not follow an image across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell is inflated and tagged with its holder only when the grid has no recycled
            // cell to pass in.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners capture this cell's holder; the progress bar is shown at 0 when
            // loading starts and hidden on completion or failure.
            ImageLoader.getInstance().displayImage(images.get(position).getPreview(), holder.image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.image.setImageBitmap(loadedImage);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Progress as a whole percent, for example 512 of 2048 bytes gives round(25.0)
                    // = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            // The delete button and the separate image click are set only in favourites mode. A
            // cell recycled from that mode has both cleared in any other, so taps reach the grid.
            if(cat_id == -1){
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dbsource.openDatabse();
                        // Deletes by the tapped image's server id, then reloads favourites from
                        // the database so positions match the stored list again.
                        dbsource.deteleFav(images.get(position).getServer_id());
                        images.clear();
                        images = dbsource.getFav();
                        dbsource.closeDatabse();
                        // invalidateViews redraws the visible cells, whose getView calls then read
                        // the freshly loaded list.
                        listView.invalidateViews();
                    }
                });
                // In favourites mode the image gets its own click listener, which opens the pager
                // without setting any intent flags.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent pagerIntent = new Intent(ImageGrid.this, ImagePager.class);
                        pagerIntent.putExtra("cat_id", cat_id);
                        pagerIntent.putExtra("position", position);
                        startActivityForResult(pagerIntent, 0);
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
                holder.image.setOnClickListener(null);
                holder.image.setClickable(false);
            }

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.home:
                Intent i = new Intent(ImageGrid.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // The grid closes itself after starting the main screen.
                finish();
                break;
            case R.id.fav:
                // Menu cases reload in place without touching the intent, so the next onResume
                // reads cat_id from the intent again and restores the mode the screen started
                // with.
                cat_id = -1;
                images.clear();
                dbsource.openDatabse();
                images = dbsource.getFav();
                dbsource.closeDatabse();
                listView.invalidateViews();
                break;
            case R.id.gallery:
                cat_id = -2;
                images.clear();
                // listFolder also clears images itself; after this case control falls into
                // default, which only breaks.
                listFolder();
                listView.invalidateViews();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the framework's MenuBuilder, matched by simple class name, gets the icon flag;
            // other menu types are left as they are, and a failed reflective write is only logged.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                // Show icons in the overflow menu
                try {
                    Field field = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                    field.setAccessible(true);
                    field.setBoolean(menu, true);
                } catch (Exception e) {
                    Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    private void listFolder() {
        images.clear();
        File mediaStorageDir;
        // startsWith matches both the mounted and the read-only mounted states, since both strings
        // begin with the same word, so a read-only card still uses this path.
        if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {
            // Folder layout is storage root, then app name, then app name followed by " Images";
            // the fallback below builds the same layout under the public Pictures folder.
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name)+"/"+getString(R.string.app_name) + " Images");
        } else {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name) + "/" + getString(R.string.app_name) + " Images");
        }
        // Constants.list is emptied on every call, including when the folder does not exist.
        Constants.list.clear();
        if(!mediaStorageDir.exists()){
            Toast.makeText(getApplicationContext(), "No files saved", Toast.LENGTH_SHORT).show();
        }
        else {
            // Files are added in listFiles order, which is unsorted. Positions handed to the pager
            // depend on that order. listFiles gives null for a folder that can't be read, which
            // then lists nothing.
            File[] files = mediaStorageDir.listFiles();
            for (File f : files != null ? files : new File[0]) {

                OnlineImages img = new OnlineImages();
                String fname = "file://" + f.getPath();
                System.out.println("Path " + fname);
                img.setPreview(fname);
                img.setImage(fname);
                img.setUni_image(fname);
                images.add(img);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (admob_banner != null) {
            admob_banner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display loads the list twice.
        if (admob_banner != null) {
            admob_banner.resume();
        }
        cat_id = getIntent().getIntExtra("cat_id", 0);
        // The list is cleared before the query, so a cat_id that matches no branch leaves the grid
        // empty.
        images.clear();
        dbsource.openDatabse();
        if(cat_id > 0){
            images = dbsource.getImages(cat_id);
        }
        else if(cat_id == 0){
            images = dbsource.getReccommend();
        }
        else if (cat_id == -1){
            images = dbsource.getFav();
        }
        dbsource.closeDatabse();

        if(cat_id == -2){
            listFolder();
        }
        listView.invalidateViews();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call here, while onDestroy destroys it after;
        // each step checks for a null banner.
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
}
