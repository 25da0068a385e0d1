/*
 * Runs the app end to end against a local ContentServer. The single test resolves the launcher
 * activity, runs it for three seconds and builds the activity it started. It then polls until the
 * sync has finished, the recommended list has changed and every preview has loaded, prints the row
 * titles and draws the window into target/home.png. The server is stopped in a finally block, so
 * it ends even when the load times out.
 */
package com.pelrovo.shayari4whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import contentserver.ContentServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part of running the app from its launcher, as a device would, and
 * shows the home screen (its row titles, and target/home.png). Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start();
        try {
            UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Snapshot of the recommended ids before any sync; the wait loop ends only once the
            // list differs from it.
            String shipped = recommended(app);
            // Takes the first activity that answers the package's launcher intent, as a launcher
            // would.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL);
            launcher.setClassName(app, found.get(0).activityInfo.name);
            Activity splash = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class), launcher).setup().get();
            // Runs the splash's three-second timer, after which it has started the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // The intent the splash started is used to build that screen, so it gets the same
            // extras.
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Started " + splash.getLocalClassName() + ", then " + home.getLocalClassName());

            // Wait for the sync, the recommended list (it replaces the shipped one) and the previews.
            ViewGroup rows = (ViewGroup) home.findViewById(R.id.listView);
            // Each round idles the looper clock by 20 ms and sleeps 20 ms of real time, so
            // background loading keeps pace. After 1000 rounds (at least 20 s of sleep) it fails.
            for (int i = 0; !(PreferenceManager.getDefaultSharedPreferences(app).contains("last_sync")
                    && !recommended(app).equals(shipped) && loaded(rows)); i++) {
                if (i == 1000) {
                    throw new AssertionError("the home screen did not load");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("Row: " + ((TextView) rows.getChildAt(i).findViewById(R.id.cat_name)).getText());
            }

            View screen = home.getWindow().getDecorView();
            // Sized to the laid-out decor view, so the screen qualifiers on this class set the
            // picture size.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen: target/home.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Joins the recommended image ids, each followed by a space (for example "11 8 1 "), so two
     * lists can be compared as strings.
     */
    private static String recommended(UIApplication app) {
        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        StringBuilder ids = new StringBuilder();
        for (OnlineImages image : db.getReccommend()) {
            ids.append(image.getImg_id()).append(' ');
        }
        db.closeDatabse();
        return ids.toString();
    }

    /** True once the twelve previews of the four rows show their images, their spinners gone. */
    private static boolean loaded(ViewGroup rows) {
        // Counts tiles that have a drawable, no load still pending and a hidden spinner; twelve
        // means four attached rows of three tiles each.
        int previews = 0;
        int[] spinners = {R.id.progress1, R.id.progress2, R.id.progress3};
        int[] tiles = {R.id.image1, R.id.image2, R.id.image3};
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int k = 0; k < 3; k++) {
                ImageView tile = (ImageView) rows.getChildAt(i).findViewById(tiles[k]);
                previews += tile.getDrawable() != null && ImageLoader.getInstance().getLoadingUriForView(tile) == null
                        && rows.getChildAt(i).findViewById(spinners[k]).getVisibility() == View.GONE ? 1 : 0;
            }
        }
        return previews == 12;
    }
}
