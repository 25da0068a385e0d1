/*
 * Drives the image pager, the image grid, the e-card home and the e-card viewer through their
 * buttons, then checks toasts, snackbars, started chooser intents, files written under external
 * storage and the wallpaper shadow. Saved files are compared byte for byte with what ContentServer
 * serves from stubs/server/files, so a download that is cut short or altered fails. Storage
 * permission must be granted before a save or share can go ahead, and offline marks every network
 * as disconnected without stopping the server. Without storage the viewers show a snackbar, and
 * offline with no saved copy they show a toast.
 */
package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The image viewer and the e-card viewer: favourites, saving, sharing and the wallpaper. */
public class ViewerTest extends AppTest {

    /**
     * The app name is used twice: a name N gives <external storage>/N/N Images or <external
     * storage>/N/N Media.
     */
    private File folder(String kind) {
        String name = app.getString(R.string.app_name);
        return new File(Environment.getExternalStorageDirectory(), name + "/" + name + " " + kind);
    }

    /**
     * The path is relative to the working directory and is the same tree that ContentServer.file
     * answers from.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(Paths.get("stubs", "server", "files", path));
    }

    private ImagePager pager(int cat_id, int position) {
        return start(ImagePager.class, intent(ImagePager.class, "cat_id", cat_id).putExtra("position", position));
    }

    /**
     * Only the connectivity state is changed and the server keeps running, so a share that still
     * downloads would succeed here unless the viewer checks the connection first.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** The file that a share sent, checked as a chooser for the given package. */
    private File shared(String type, String packageName) throws Exception {
        // The wait is needed because a share may first download the file before it starts the
        // chooser.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(packageName, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file URI means its path is the local copy on external storage, which the callers then
        // read and compare.
        assertEquals("file", stream.getScheme());
        return new File(stream.getPath());
    }

    @Test
    public void pagerOpensOnTheTappedImageOfACategoryOrOfTheFavourites() {
        // Category 2 starts as 7, 6, 5, 4, so position 1 must show image 6 with the pager on item
        // 1.
        ImagePager category = pager(2, 1);
        assertEquals(1, category.pager.getCurrentItem());
        assertEquals(6, category.images.get(1).getImg_id());

        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        db.addFav(101, 1, "p1", "i1", "u1");
        db.addFav(109, 9, "p9", "i9", "u9");
        db.closeDatabse();
        // A cat_id of -1 opens the favourites added just above instead of a category.
        ImagePager favourites = pager(-1, 1);
        assertEquals(1, favourites.pager.getCurrentItem());
        assertEquals(1, favourites.images.get(1).getImg_id());
    }

    @Test
    public void favouriteIsAddedOnceAndListed() {
        ImagePager pager = pager(1, 0);
        pager.findViewById(R.id.adfav).performClick();
        assertEquals("Added to favourite", ShadowToast.getTextOfLatestToast());

        ImageGrid favourites = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -1));
        assertEquals(1, favourites.listView.getAdapter().getCount());
        assertEquals(3, ((OnlineImages) favourites.listView.getAdapter().getItem(0)).getImg_id());

        // The same image clicked again must only toast, and the favourites list was already
        // checked to hold it once.
        pager.findViewById(R.id.adfav).performClick();
        assertEquals("Already in favourite", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedImageIsListedInTheGallery() throws Exception {
        grantStorage();
        // Position 2 of category 3 is the image served as i8.png, which must land in the Images
        // folder.
        pager(3, 2).findViewById(R.id.save).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while
        // nothing has been shown yet.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved"));
        assertArrayEquals(served("images/i8.png"), Files.readAllBytes(new File(folder("Images"), "i8.png").toPath()));

        // A cat_id of -2 lists the saved files, and the one image saved above gives a count of 1.
        ImageGrid gallery = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -2));
        assertEquals(1, gallery.listView.getAdapter().getCount());
    }

    @Test
    public void whatsAppShareSendsTheSavedImage() throws Exception {
        grantStorage();
        pager(1, 1).findViewById(R.id.whatsapp).performClick();
        File file = shared("image/*", "com.whatsapp");
        assertEquals(new File(folder("Images"), "i2.png"), file);
        assertArrayEquals(served("images/i2.png"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wallpaperIsSetFromTheImage() throws Exception {
        grantStorage();
        // Category 0 is the recommended list, seeded as 11, 8, 1, so position 0 is image 11 and
        // the wallpaper must carry the bytes of i11.png.
        pager(0, 0).findViewById(R.id.wall).performClick();
        waitUntil(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
        ShadowStreamWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(app));
        assertArrayEquals(served("images/i11.png"), wallpaper.wallpaper);
    }

    @Test
    public void pagerAsksForStorageAndAConnection() throws Exception {
        ImagePager pager = pager(1, 0);
        pager.findViewById(R.id.share).performClick();
        // With no storage permission granted yet, the share is refused with the storage snackbar.
        assertEquals(app.getString(R.string.storage_deied),
                HomeTest.snackbar(pager, android.support.design.R.id.snackbar_text).getText().toString());

        grantStorage();
        offline();
        pager.findViewById(R.id.fb).performClick();
        assertEquals("Please connect to internet to share this file", ShadowToast.getTextOfLatestToast());
        // The connection check comes before any download, so no file may be written.
        assertFalse(new File(folder("Images"), "i3.png").exists());
    }

    /** How many near-white pixels the view draws: its word, on a button's colour. */
    private static int whitePixels(View view) {
        // In Robolectric's default graphics mode draw renders no pixels, which is why the test
        // below runs in NATIVE mode.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int white = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                // A pixel counts only when all three channels exceed 0xE0: (230, 240, 250) counts,
                // while (230, 200, 250) does not because green is 200.
                white += Color.red(pixel) > 0xE0 && Color.green(pixel) > 0xE0 && Color.blue(pixel) > 0xE0 ? 1 : 0;
            }
        }
        return white;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyShownButtonOfTheViewersAndTheFavouritesGridShowsAWord() {
        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        db.addFav(104, 4, "p4", "i4", "u4");
        db.closeDatabse();
        ImageGrid favourites = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -1));
        // Idling the main looper lets the list lay out its rows, so getChildAt(0) has a row whose
        // delete button can be found.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> buttons = new ArrayList<View>();
        buttons.add(favourites.listView.getChildAt(0).findViewById(R.id.delete));
        for (Activity viewer : new Activity[] {pager(2, 1), firstCard()}) {
            for (int id : new int[] {R.id.adfav, R.id.save, R.id.share, R.id.fb, R.id.wall, R.id.whatsapp}) {
                // Hidden buttons are skipped, so a viewer is only held to the buttons it actually
                // shows.
                if (viewer.findViewById(id).isShown()) {
                    buttons.add(viewer.findViewById(id));
                }
            }
        }
        // The pager shows all six, the e-card viewer its three shares.
        assertEquals(10, buttons.size());
        for (View button : buttons) {
            // The content description serves as the failure message, naming the button that drew
            // no white.
            assertTrue(button.getContentDescription().toString(), whitePixels(button) > 0);
        }
    }

    /** The e-card viewer as the e-card home opens it on the first Hinglish card. */
    private ViewECards firstCard() {
        // The tap on the first row's image1 starts the viewer's intent, which nextStarted takes
        // and start then launches.
        ECardHome home = start(ECardHome.class, null);
        row((ListView) home.findViewById(R.id.listView), 0).findViewById(R.id.image1).performClick();
        return start(ViewECards.class, nextStarted());
    }

    @Test
    public void cardShareDownloadsTheVideoOnceAndThenReusesIt() throws Exception {
        grantStorage();
        ViewECards viewer = firstCard();
        viewer.findViewById(R.id.whatsapp).performClick();
        File video = shared("video/*", "com.whatsapp");
        assertEquals(new File(folder("Media"), "c1.mp4"), video);
        assertArrayEquals(served("cards/c1.mp4"), Files.readAllBytes(video.toPath()));

        // The saved copy is shared at once, with nothing downloaded.
        offline();
        viewer.findViewById(R.id.share).performClick();
        // This is checked at once, without waitUntil, so the chooser must already have been
        // started with no download wait.
        assertTrue(shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(video, shared("video/*", null));
    }

    @Test
    public void cardShareFetchesItsOwnVideoBesideAnotherCardsSavedCopy() throws Exception {
        grantStorage();
        assertTrue(folder("Media").mkdirs());
        // c11.mp4 begins with c1, so the test fails if the viewer takes any name starting with the
        // card's name as its saved copy.
        Files.write(new File(folder("Media"), "c11.mp4").toPath(), new byte[] {1, 2, 3});
        firstCard().findViewById(R.id.fb).performClick();
        File video = shared("video/*", "com.facebook.katana");
        assertEquals(new File(folder("Media"), "c1.mp4"), video);
        assertArrayEquals(served("cards/c1.mp4"), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void cardShareThatCannotBeSavedSharesNothing() throws Exception {
        grantStorage();
        // A file where the media folder belongs: it can't be listed, nor the video saved in it.
        assertTrue(folder("Media").getParentFile().mkdirs());
        assertTrue(folder("Media").createNewFile());
        firstCard().findViewById(R.id.whatsapp).performClick();
        waitUntil(() -> "Could not download this file".equals(ShadowToast.getTextOfLatestToast()));
        // No chooser may be started when the video could not be saved.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void cardShareAsksForStorageAndAConnection() {
        ViewECards viewer = firstCard();
        viewer.findViewById(R.id.share).performClick();
        assertEquals(app.getString(R.string.storage_deied),
                HomeTest.snackbar(viewer, android.support.design.R.id.snackbar_text).getText().toString());

        grantStorage();
        offline();
        viewer.findViewById(R.id.whatsapp).performClick();
        // The connection toast comes straight after the click, so no folder is listed and no
        // download is tried.
        assertEquals("Please connect to internet to share this file", ShadowToast.getTextOfLatestToast());
    }
}
