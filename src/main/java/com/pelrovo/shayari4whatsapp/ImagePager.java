/*
 * Pages full-size through the same image list that ImageGrid shows for a category id, starting at
 * a given position, and acts on the image currently in view. onCreate picks the list by cat_id,
 * builds the pager and wires the buttons. The favourite button writes a row through
 * ConnectionMonitor, while the save, share, two package-specific share and wallpaper buttons all
 * go through saveOnClick. saveOnClick checks the storage permission and connectivity; SaveTask
 * then downloads the image into the gallery folder unless it is already there, and on the main
 * thread carries out the chosen action with the file. The menu leads home, to favourites or to the
 * gallery.
 */
package com.pelrovo.shayari4whatsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The image viewer: pages through the list ImageGrid shows for the "cat_id" extra, from the
 * "position" extra, and acts on the current image (favourite, save, share, wallpaper).
 */
public class ImagePager extends ActionBarActivity {

    /**
     * Action codes that a SaveTask carries from its button to onPostExecute. Any value other than
     * SAVE and WALLPAPER sends the file, with a target package only for WHATSAPP and FACEBOOK.
     */
    private static final int SAVE = 0, SHARE = 1, WHATSAPP = 2, FACEBOOK = 3, WALLPAPER = 4;

    ViewPager pager;
    /**
     * position is read only to set the pager's first page.
     */
    int cat_id, position;
    List<OnlineImages> images;
    ConnectionMonitor dbsource;
    DetectConnection connection;
    DisplayImageOptions options;
    private AdView admob_banner;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_pager1);
        connection = new DetectConnection(getApplicationContext());
        dbsource = new ConnectionMonitor(getApplicationContext());

        admob_banner = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        admob_banner.loadAd(adRequest);

        cat_id = getIntent().getIntExtra("cat_id", 0);
        position = getIntent().getIntExtra("position", 0);

        // The same list, in the same order, as ImageGrid builds for this cat_id.
        images = new ArrayList<OnlineImages>();
        dbsource.openDatabse();
        // A positive id is one category, 0 the recommended list and -1 the favourites; -2 and any
        // other negative id leave the list empty at this point.
        if (cat_id > 0) {
            images = dbsource.getImages(cat_id);
        } else if (cat_id == 0) {
            images = dbsource.getReccommend();
        } else if (cat_id == -1) {
            images = dbsource.getFav();
        }
        dbsource.closeDatabse();
        File gallery = galleryFolder();
        if (cat_id == -2 && gallery.exists()) {
            for (File f : gallery.listFiles()) {
                OnlineImages img = new OnlineImages();
                String fname = "file://" + f.getPath();
                img.setPreview(fname);
                img.setImage(fname);
                img.setUni_image(fname);
                images.add(img);
            }
        }

        // No loading placeholder is set here, but empty URIs and failures still get their
        // drawables.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        // Set after the adapter, so that the requested page exists.
        pager.setCurrentItem(position);

        ((ImageButton) findViewById(R.id.adfav)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current page index is also the index into images, since the adapter maps
                // page i to images.get(i).
                OnlineImages img = images.get(pager.getCurrentItem());
                dbsource.openDatabse();
                long row = dbsource.addFav(img.getServer_id(), img.getImg_id(), img.getPreview(),
                        img.getImage(), img.getUni_image());
                dbsource.closeDatabse();
                // A row id of -1 is taken to mean the image is already a favourite; the favourite
                // table keeps server_id unique.
                Toast.makeText(ImagePager.this, row == -1 ? "Already in favourite" : "Added to favourite",
                        Toast.LENGTH_SHORT).show();
            }
        });
        saveOnClick(R.id.save, SAVE);
        saveOnClick(R.id.share, SHARE);
        saveOnClick(R.id.whatsapp, WHATSAPP);
        saveOnClick(R.id.fb, FACEBOOK);
        saveOnClick(R.id.wall, WALLPAPER);
    }

    /**
     * Each file button saves the current image into the gallery folder, downloading it when it
     * isn't there yet, and then does its own action with the saved file.
     */
    private void saveOnClick(int button, final int action) {
        ((ImageButton) findViewById(button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 23 storage access must be granted at run time. When it isn't, a
                // snackbar stays up until its action opens this app's settings page, and nothing
                // is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(ImagePager.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(pager, getString(R.string.storage_deied), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.button_allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }
                // The file name is the last path segment of the URL, so a URL ending in
                // /pics/rose.jpg saves as rose.jpg in the gallery folder.
                String url = images.get(pager.getCurrentItem()).getImage();
                File file = new File(galleryFolder(), Uri.parse(url).getLastPathSegment());
                // Being offline stops the action only when the file still needs downloading; an
                // image saved earlier works without a connection.
                if (!file.exists() && !connection.isConnected()) {
                    Toast.makeText(ImagePager.this, "Please connect to internet to share this file", Toast.LENGTH_LONG).show();
                    return;
                }
                new SaveTask(url, file, action).execute();
            }
        });
    }

    /** The folder ImageGrid lists in gallery mode. */
    private File galleryFolder() {
        // The app name is used twice, so a name X gives X/X Images. MEDIA_MOUNTED is "mounted", so
        // the prefix test also accepts the read-only "mounted_ro" state and puts the folder under
        // the storage root; in any other state it goes under the public Pictures directory.
        String folder = getString(R.string.app_name) + "/" + getString(R.string.app_name) + " Images";
        if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {
            return new File(Environment.getExternalStorageDirectory(), folder);
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    /**
     * Runs the download off the main thread, with a progress dialog shown from onPreExecute to
     * onPostExecute; the result tells onPostExecute whether the file can be used.
     */
    class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private final String url;
        private final File file;
        private final int action;
        private ProgressDialog progressDialog;

        SaveTask(String url, File file, int action) {
            this.url = url;
            this.file = file;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImagePager.this);
            // The dialog can't be dismissed with back, so it stays until onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait downloading the file");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An existing file counts as saved and skips the network, which is why a failed
            // download must not leave a partial file behind.
            if (file.exists()) {
                return true;
            }
            try {
                // Creates the gallery folder on the first save.
                file.getParentFile().mkdirs();
                InputStream in = new URL(url).openStream();
                FileOutputStream out = new FileOutputStream(file);
                // Copies in 5120-byte chunks until read returns -1 at the end of the stream.
                byte[] buff = new byte[5 * 1024];
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                out.close();
                in.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any partial file, so the next tap downloads again instead of treating it
                // as saved.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            progressDialog.dismiss();
            if (!saved) {
                Toast.makeText(ImagePager.this, "Download failed", Toast.LENGTH_LONG).show();
                return;
            }
            // SAVE only reports the folder that now holds the file.
            if (action == SAVE) {
                Toast.makeText(ImagePager.this, "Saved to " + file.getParent(), Toast.LENGTH_LONG).show();
            } else if (action == WALLPAPER) {
                try {
                    // A wallpaper error is only printed, and no toast tells the user.
                    WallpaperManager.getInstance(ImagePager.this).setStream(new FileInputStream(file));
                    Toast.makeText(ImagePager.this, "Wallpaper set", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                if (action == WHATSAPP) {
                    sharingIntent.setPackage("com.whatsapp");
                } else if (action == FACEBOOK) {
                    sharingIntent.setPackage("com.facebook.katana");
                }
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getPath()));
                sharingIntent.setType("image/*");
                startActivity(Intent.createChooser(sharingIntent, "Select app"));
            }
        }
    }

    /**
     * Each page is a fresh ImageView and the view itself serves as the page's key object, so
     * isViewFromObject is a plain comparison and destroyItem removes that same view.
     */
    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.gifpager_iterm, container, false);
            // Loads the full image URI, which in gallery mode is the local file URI.
            ImageLoader.getInstance().displayImage(images.get(position).getImage(), imageView, options);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                // Restarts the task with MainActivity as its root, dropping every screen above it,
                // then finishes this one.
                ComponentName cn = new Intent(getApplicationContext(), MainActivity.class).getComponent();
                startActivity(IntentCompat.makeRestartActivityTask(cn));
                finish();
                break;
            case R.id.fav:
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the support MenuBuilder class has the mOptionalIconsVisible field. Setting it
            // shows icons on overflow items, and any failure is only logged.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                    m.setAccessible(true);
                    m.setBoolean(menu, true);
                } catch (Exception e) {
                    Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admob_banner != null) {
            admob_banner.resume();
        }
    }

    /**
     * The banner pauses before the activity does and resumes after it.
     */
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
}
