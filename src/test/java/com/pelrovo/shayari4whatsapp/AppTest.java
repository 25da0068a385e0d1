package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What every test of the app shares: the content server, a clean start and waiting on the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static ContentServer server;

    UIApplication app;

    @Before
    public void cleanStart() throws Exception {
        if (server == null) {
            try {
                server = ContentServer.start();
            } catch (BindException alreadyRunning) {
                // Another class loader of this JVM started it.
            }
        }
        app = (UIApplication) RuntimeEnvironment.getApplication();
        // The session flag stops MainActivity from syncing; the sync tests clear it.
        UIApplication.setSeesion(true);
        UIApplication.setShowads(false);
        Loading.loc = 0;
        Loading.paused = false;
        Loading.fbads = null;
        Loading.admobad = null;
        com.google.android.gms.ads.InterstitialAd.failLoads = false;
        com.facebook.ads.InterstitialAd.failLoads = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forgetSnackbars();
    }

    /**
     * An earlier test's screens are never closed, so the support library's snackbar manager still
     * holds its last snackbar. A new one would wait for that one to leave, held only weakly, and a
     * garbage collection meanwhile would drop it.
     */
    static void forgetSnackbars() throws Exception {
        Class<?> managerClass = Class.forName("android.support.design.widget.SnackbarManager");
        Method getInstance = managerClass.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object manager = getInstance.invoke(null);
        for (String record : new String[] {"mCurrentSnackbar", "mNextSnackbar"}) {
            Field field = managerClass.getDeclaredField(record);
            field.setAccessible(true);
            field.set(manager, null);
        }
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    /** Makes System.exit throw instead of ending the test JVM. */
    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent intent(Class<?> type, String key, int value) {
        return new Intent(app, type).putExtra(key, value);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A row or cell of an adapter view, made by the screen's own adapter. */
    static View row(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        return adapter.getView(position, null, (ViewGroup) list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
