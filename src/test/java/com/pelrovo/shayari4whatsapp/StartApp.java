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
            String shipped = recommended(app);
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL);
            launcher.setClassName(app, found.get(0).activityInfo.name);
            Activity splash = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class), launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Intent next = shadowOf(app).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Started " + splash.getLocalClassName() + ", then " + home.getLocalClassName());

            // Wait for the sync, the recommended list (it replaces the shipped one) and the previews.
            ViewGroup rows = (ViewGroup) home.findViewById(R.id.listView);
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

    /** True once the six previews of the Recommended and ECards rows show their images. */
    private static boolean loaded(ViewGroup rows) {
        int previews = 0;
        for (int i = 0; i < Math.min(2, rows.getChildCount()); i++) {
            for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3}) {
                previews += ((ImageView) rows.getChildAt(i).findViewById(id)).getDrawable() != null ? 1 : 0;
            }
        }
        return previews == 6;
    }
}
