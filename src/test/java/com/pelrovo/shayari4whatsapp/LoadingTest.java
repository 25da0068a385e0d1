/*
 * Tests the application object and the Loading splash. Time is driven through the main looper:
 * idle finishes pending ad loads, and idleFor moves the clock to fire the splash timer. Tests read
 * and set Loading's static fields (loc, cat_id, admobad, fbads) and UIApplication's flags
 * directly, and use the ad classes' static failLoads switches to make loads fail. The last test
 * installs a previous uncaught-exception handler before re-running onCreate and checks that a
 * crash reaches both the log and that handler.
 */
package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: the application, the splash with its interstitial, and crash reporting. */
public class LoadingTest extends AppTest {

    /**
     * Advances the main looper's clock by three seconds, the delay after which the splash moves
     * on.
     */
    private void splash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void applicationReadsTheCardListsFromStrings() {
        // The English and Hindi card lists hold 21 and 16 entries; the last Hindi gif matches
        // string he16.
        assertEquals(21, UIApplication.engecardList.size());
        assertEquals(16, UIApplication.hinecardList.size());
        assertEquals(app.getString(R.string.he16), UIApplication.hinecardList.get(15).getEcard_gif());
    }

    @Test
    public void loadedAdIsShownAfterThreeSecondsAndItsCloseOpensHome() {
        // An earlier splash of the same process that was left before its timer fired.
        Robolectric.buildActivity(Loading.class).setup().pause();

        ActivityController<Loading> splash = Robolectric.buildActivity(Loading.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UIApplication.isShowads());
        // The ad is loaded, but nothing starts before the three seconds pass.
        assertNull(nextStarted());

        splash();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Showing the ad clears the ready flag.
        assertFalse(UIApplication.isShowads());
        // Covered by the ad's screen and back, the splash opens home no second time.
        splash.pause().resume();
        assertNull(nextStarted());
    }

    @Test
    public void withoutAnAdTheSplashOpensHomeAtThreeSeconds() {
        // Makes the AdMob load fail, so the splash has no ad to show.
        com.google.android.gms.ads.InterstitialAd.failLoads = true;
        start(Loading.class, null);
        // At 2900 ms nothing has started; 100 ms more reaches three seconds and home opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pausedSplashGoesHomeOnResumeOrBackAndNotFromItsTimer() {
        ActivityController<Loading> splash = Robolectric.buildActivity(Loading.class).setup();
        // Pausing before the timer makes the timer do nothing. Resuming then opens home, and so
        // does back.
        splash.pause();
        splash();
        assertNull(nextStarted());

        splash.resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        splash.get().onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void closingTheAdRoutesByLoc() {
        start(Loading.class, null);
        shadowOf(Looper.getMainLooper()).idle();

        // On an ad close, loc 3 routes to Catlist with lang_id 2.
        Loading.loc = 3;
        Loading.showAds();
        Intent catlist = nextStarted();
        assertEquals(Catlist.class.getName(), catlist.getComponent().getClassName());
        assertEquals(2, catlist.getIntExtra("lang_id", 0));

        // showAds does nothing once the ad is spent.
        Loading.loc = 8;
        Loading.cat_id = 4;
        Loading.showAds();
        assertNull(nextStarted());

        // After a reload, loc 8 routes to the pager for Loading.cat_id, here 4, at position 1.
        Loading.admobad.loadAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        Loading.showAds();
        Intent pager = nextStarted();
        assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
        assertEquals(4, pager.getIntExtra("cat_id", 0));
        assertEquals(1, pager.getIntExtra("position", 0));
    }

    @Test
    public void withFacebookInstalledItsAdIsUsedAndItsFailureFallsBackToAdMob() {
        // Installs a package named like the Facebook app and re-runs onCreate, so the installed
        // flag is computed again.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        app.onCreate();
        assertTrue(UIApplication.isFbinstalled());

        start(Loading.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Loading.fbads.isAdLoaded());
        assertFalse(Loading.admobad.isLoaded());
        // When the three seconds pass, loc 1 routes to ImageGrid with cat_id 0.
        Loading.loc = 1;
        splash();
        Intent grid = nextStarted();
        assertEquals(ImageGrid.class.getName(), grid.getComponent().getClassName());
        assertEquals(0, grid.getIntExtra("cat_id", -5));

        // When the Facebook ad fails to load, AdMob loads instead and an ad is still marked ready.
        com.facebook.ads.InterstitialAd.failLoads = true;
        Loading.loc = 0;
        start(Loading.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Loading.fbads.isAdLoaded());
        assertTrue(Loading.admobad.isLoaded());
        assertTrue(UIApplication.isShowads());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedToThePreviousHandler() throws Exception {
        final List<Throwable> previous = new ArrayList<Throwable>();
        // Installed before onCreate, so the application keeps it as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
        app.onCreate();

        final RuntimeException crash = new RuntimeException("boom");
        // An exception thrown on a separate thread reaches the default handler; join waits for it
        // before the checks.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        assertEquals(1, previous.size());
        assertSame(crash, previous.get(0));
        boolean reported = false;
        // The crash counts as reported only if an error entry under this tag carries the same
        // throwable object.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            reported |= item.type == Log.ERROR && item.throwable == crash;
        }
        assertTrue(reported);
    }
}
