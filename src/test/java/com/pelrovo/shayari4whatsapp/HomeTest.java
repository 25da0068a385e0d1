/*
 * Checks MainActivity under Robolectric: its four rows and their font and previews, the
 * storage-permission request and its snackbars, where each tile, See more and menu entry leads,
 * the ad-gated tap and the exit path. startHome must run first in each test, because it fills the
 * home and rows fields that the rest use. Snackbars are read from the window's decor view after
 * the main looper is idled. The exit checks wrap trapExit, so an exit surfaces as a
 * SecurityException that the test catches.
 */
package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** The home screen: its rows, the storage permission, navigation, menu and exit. */
public class HomeTest extends AppTest {

    /**
     * Set by startHome; null until that is called, so each test calls it before touching either
     * field.
     */
    private MainActivity home;
    private ListView rows;

    private void startHome() {
        home = start(MainActivity.class, null);
        rows = (ListView) home.findViewById(R.id.listView);
    }

    /**
     * Reads a missing extra as -100, so only the screen class and that one extra are checked.
     */
    private void assertOpens(Class<?> screen, String key, int value) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(key, -100));
    }

    /**
     * Idles the main looper first, so a snackbar posted by the activity is attached to the window
     * before it is looked up by id. The method is static and package-visible.
     */
    static TextView snackbar(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void fourRowsInOrderInTheShippedFont() throws Exception {
        startHome();
        // Collects the titles and keeps each row view, so the preview check below can inspect the
        // same rows.
        String[] titles = new String[4];
        View[] made = new View[4];
        for (int i = 0; i < 4; i++) {
            View row = made[i] = row(rows, i);
            titles[i] = text(row, R.id.cat_name);
            assertEquals("See More...", text(row, R.id.seemore));
            Typeface font = ((TextView) row.findViewById(R.id.cat_name)).getTypeface();
            // Requires a set typeface that is not the platform default.
            assertTrue(font != null && font != Typeface.DEFAULT);
        }
        assertArrayEquals(new String[] {"Recommended", "ECards", "Hinglish", "Hindi"}, titles);

        // The Hinglish and Hindi tiles end up showing the served 64 px previews, not the 48 px
        // placeholders, with their spinners gone.
        int[] tiles = {R.id.image1, R.id.image2, R.id.image3};
        int[] spinners = {R.id.progress1, R.id.progress2, R.id.progress3};
        // Only rows 2 and 3 (Hinglish and Hindi) are checked for previews here.
        for (int i = 2; i < 4; i++) {
            for (int k = 0; k < 3; k++) {
                View spinner = made[i].findViewById(spinners[k]);
                // Previews load asynchronously, so the test waits for each spinner to be hidden
                // before reading its tile.
                waitUntil(() -> spinner.getVisibility() == View.GONE);
                ImageView tile = (ImageView) made[i].findViewById(tiles[k]);
                // A width of 64 means the served preview replaced the 48-wide placeholder.
                assertEquals(64, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
            }
        }
    }

    @Test
    public void storagePermissionIsAskedAndItsDenialOffersTheSettingsPage() {
        startHome();
        // Starting home must request a set of permissions that includes write access to external
        // storage.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Request code 1 with every result denied triggers the denial snackbar and its Allow
        // action.
        home.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.storage_deied),
                snackbar(home, android.support.design.R.id.snackbar_text).getText().toString());
        TextView allow = snackbar(home, android.support.design.R.id.snackbar_action);
        assertEquals("Allow", allow.getText().toString());
        allow.performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Allow opens the app's details settings page, addressed by a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void rationaleSnackbarRequestsThePermissionOnOk() {
        // With a rationale to show, startup shows the OK snackbar instead of requesting, so
        // nothing is requested until OK is clicked.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        startHome();
        assertEquals(null, shadowOf(home).getLastRequestedPermission());
        TextView ok = snackbar(home, android.support.design.R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertNotNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void seeMoreAndTilesOpenTheirScreens() {
        startHome();
        // See more routes by row: Recommended to ImageGrid with cat_id 0, ECards to ECardHome,
        // Hinglish to Catlist with lang_id 1, Hindi to lang_id 2.
        row(rows, 0).findViewById(R.id.seemore).performClick();
        assertOpens(ImageGrid.class, "cat_id", 0);
        row(rows, 1).findViewById(R.id.seemore).performClick();
        assertEquals(ECardHome.class.getName(), nextStarted().getComponent().getClassName());
        row(rows, 2).findViewById(R.id.seemore).performClick();
        assertOpens(Catlist.class, "lang_id", 1);
        row(rows, 3).findViewById(R.id.seemore).performClick();
        assertOpens(Catlist.class, "lang_id", 2);

        int[] tiles = {R.id.image1, R.id.image2, R.id.image3};
        // The newest three cards, oldest first.
        int[] cards = {4, 5, 6};
        // The newest Hinglish and Hindi images lie in categories 2 and 5.
        int[] langCats = {0, 0, 2, 5};
        // For each tile index i, checks every row: the Recommended row opens the pager at i, the
        // ECards row opens card cards[i], and the language rows open their category at i.
        for (int i = 0; i < 3; i++) {
            row(rows, 0).findViewById(tiles[i]).performClick();
            Intent pager = nextStarted();
            assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
            assertEquals(0, pager.getIntExtra("cat_id", -1));
            assertEquals(i, pager.getIntExtra("position", -1));

            row(rows, 1).findViewById(tiles[i]).performClick();
            Intent card = nextStarted();
            assertEquals(ViewECards.class.getName(), card.getComponent().getClassName());
            assertEquals(7, card.getIntExtra("cat_id", -1));
            assertEquals(cards[i], card.getIntExtra("e_id", -1));

            for (int lang = 2; lang <= 3; lang++) {
                row(rows, lang).findViewById(tiles[i]).performClick();
                Intent image = nextStarted();
                assertEquals(ImagePager.class.getName(), image.getComponent().getClassName());
                assertEquals(langCats[lang], image.getIntExtra("cat_id", -1));
                assertEquals(i, image.getIntExtra("position", -1));
            }
        }
    }

    @Test
    public void withAnAdReadyATapShowsItAndItsCloseRoutesThere() {
        // Running the splash and idling loads its ad, so the home tap below finds one ready.
        start(Loading.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UIApplication.isShowads());
        startHome();

        // With an ad ready, the tap records 5 in Loading.loc. The pager still opens at the tapped
        // position 1, and the ready flag is cleared afterwards.
        row(rows, 0).findViewById(R.id.image2).performClick();
        assertEquals(5, Loading.loc);
        Intent pager = nextStarted();
        assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", -1));
        assertTrue(!UIApplication.isShowads());
    }

    @Test
    public void menuItemsStartTheirIntents() {
        startHome();
        shadowOf(home).clickMenuItem(R.id.fav);
        assertOpens(ImageGrid.class, "cat_id", -1);
        shadowOf(home).clickMenuItem(R.id.gallery);
        assertOpens(ImageGrid.class, "cat_id", -2);
        shadowOf(home).clickMenuItem(R.id.rateus);
        // Rate us opens the market details page for this package.
        assertEquals("market://details?id=com.pelrovo.shayari4whatsapp", nextStarted().getDataString());
        shadowOf(home).clickMenuItem(R.id.refer);
        Intent refer = nextStarted();
        // Refer opens the SMS composer with a prepared message body.
        assertEquals("vnd.android-dir/mms-sms", refer.getType());
        assertTrue(refer.getStringExtra("sms_body").startsWith("Check out"));
        shadowOf(home).clickMenuItem(R.id.moreapps);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    /**
     * Expects the action to end the process with status 0, then checks the home-category intent,
     * that the last broadcast's action starts with "CLOSE", and that the session flag is cleared.
     */
    private void assertClosesTheApp(Runnable action) {
        trapExit();
        try {
            action.run();
            // Reached only if the action returned without exiting.
            fail("the process should end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        // Removes the installed security manager, so later code can exit normally.
        System.setSecurityManager(null);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.get(broadcasts.size() - 1).getAction().startsWith("CLOSE"));
        assertTrue(!UIApplication.isSeesion());
    }

    @Test
    public void exitAndBackCloseTheWholeApp() {
        startHome();
        assertClosesTheApp(() -> shadowOf(home).clickMenuItem(R.id.exit));
        // The first exit cleared the session flag; setting it again makes the second check of that
        // flag meaningful.
        UIApplication.setSeesion(true);
        startHome();
        assertClosesTheApp(() -> home.onBackPressed());
    }
}
