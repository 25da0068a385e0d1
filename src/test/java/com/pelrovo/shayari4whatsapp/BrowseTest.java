/*
 * Drives the browsing screens under Robolectric: each test starts an activity with an intent
 * extra, reads its list or grid, clicks a view and checks the class and extras of the next started
 * intent. Three helpers do the reading. One turns a ListView into its row titles, one turns an
 * image grid into its image ids, and one compares a started intent with an expected screen, cat_id
 * and one more extra. Some tests first write favourites, categories or cards through
 * ConnectionMonitor (open, add, close) before starting the screen that should show them. The
 * gallery tests create files under the folder that galleryFolder builds from the app name.
 */
package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browsing the shipped content: image categories and grids, e-card home, categories and grid. */
public class BrowseTest extends AppTest {

    /**
     * Loops up to the adapter's count, not the visible children, so the list has one title per
     * adapter item, in adapter order.
     */
    private static List<String> titles(AdapterView<?> rows) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(text(row(rows, i), R.id.cat_name));
        }
        return titles;
    }

    private static ListView rows(Activity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    /**
     * Reads the base activity's listView field directly, so the same helper serves both ImageGrid
     * and ECardGrid.
     */
    private static AbsListView grid(AbsListViewBaseActivity screen) {
        return screen.listView;
    }

    /**
     * Casts every adapter item to OnlineImages, so it fits only grids whose adapter holds images;
     * an e-card grid would throw ClassCastException here.
     */
    private List<Integer> gridImages(ImageGrid grid) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < grid(grid).getAdapter().getCount(); i++) {
            ids.add(((OnlineImages) grid(grid).getAdapter().getItem(i)).getImg_id());
        }
        return ids;
    }

    /**
     * A missing extra reads as -100, so it passes only when -100 is the expected value. When key
     * is "cat_id", the same extra is checked twice, as with the favourites menu expecting -1 for
     * both.
     */
    private void assertStarted(Class<?> screen, int cat_id, String key, int value) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(cat_id, intent.getIntExtra("cat_id", -100));
        assertEquals(value, intent.getIntExtra(key, -100));
    }

    @Test
    public void catlistListsTheImageCategoriesOfItsLanguage() {
        // Language 2 lists three categories, in this order.
        assertEquals(Arrays.asList("प्यार शायरी", "दोस्ती शायरी", "पुरानी शायरी"),
                titles(rows(start(Catlist.class, intent(Catlist.class, "lang_id", 2)))));

        ListView rows = rows(start(Catlist.class, intent(Catlist.class, "lang_id", 1)));
        assertEquals(Arrays.asList("Love Shayari", "Dosti Shayari"), titles(rows));
        // See more on the second row opens that category's grid, category 2.
        row(rows, 1).findViewById(R.id.seemore).performClick();
        assertStarted(ImageGrid.class, 2, "cat_id", 2);
        // The third tile of the first row opens the pager at position 2 of category 1, and the tap
        // leaves Loading.loc at 9.
        row(rows, 0).findViewById(R.id.image3).performClick();
        assertStarted(ImagePager.class, 1, "position", 2);
        assertEquals(9, Loading.loc);

        // With an ad ready the preview shows it, and its close opens the same page.
        start(Loading.class, null);
        // Idling runs the main-thread work queued by the splash started just above, so its ad has
        // finished loading before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        row(rows, 1).findViewById(R.id.image1).performClick();
        assertStarted(ImagePager.class, 2, "position", 0);
        // The first-tile tap records 7 in Loading.loc, which tells it apart from the third-tile
        // tap above (9).
        assertEquals(7, Loading.loc);
    }

    @Test
    public void imageGridShowsACategoryOrTheRecommendedImages() {
        ImageGrid category = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", 2));
        // Category 2 lists its images newest id first: 7, 6, 5, 4.
        assertEquals(Arrays.asList(7, 6, 5, 4), gridImages(category));
        // An ordinary category's cells keep the delete button hidden.
        assertEquals(View.GONE, row(grid(category), 0).findViewById(R.id.delete).getVisibility());
        // The arguments are the clicked view (none), the position 1 and the id 1; this opens the
        // pager at position 1 of category 2.
        grid(category).performItemClick(null, 1, 1);
        assertStarted(ImagePager.class, 2, "position", 1);

        // cat_id 0 shows the recommended images, ids 11, 8 and 1.
        assertEquals(Arrays.asList(11, 8, 1), gridImages(start(ImageGrid.class, intent(ImageGrid.class, "cat_id", 0))));
    }

    @Test
    public void favouritesGridDeletesWithItsButton() throws Exception {
        // The favourites must be written and the database closed before the grid starts, because
        // the grid reads them when it switches.
        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        // The grid reports the second argument as the image id, and lists the later addition
        // first: 8, then 4.
        db.addFav(104, 4, "p4", "i4", "u4");
        db.addFav(108, 8, "p8", "i8", "u8");
        db.closeDatabse();

        // The grid's own menu switches it to the favourites.
        ImageGrid favourites = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", 2));
        shadowOf(favourites).clickMenuItem(R.id.fav);
        assertEquals(Arrays.asList(8, 4), gridImages(favourites));
        View first = row(grid(favourites), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete).getVisibility());
        // Deleting the first cell removes image 8, shows a toast and leaves only 4.
        first.findViewById(R.id.delete).performClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(4), gridImages(favourites));

        row(grid(favourites), 0).findViewById(R.id.image).performClick();
        // A favourite's image opens the pager with cat_id -1, at the tapped position.
        assertStarted(ImagePager.class, -1, "position", 0);

        // Switched to the gallery, a recycled favourites cell loses its button and image click.
        File folder = galleryFolder();
        // mkdirs returns false for a folder that already exists, so this needs the gallery folder
        // to be absent at the start.
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "i3.png").createNewFile());
        shadowOf(favourites).clickMenuItem(R.id.gallery);
        // Passing the favourites cell as the convertView makes the gallery adapter reuse it. The
        // checks then show that it resets the delete button and the image click, rather than
        // keeping the favourites state.
        View recycled = grid(favourites).getAdapter().getView(0, first, grid(favourites));
        assertEquals(View.GONE, recycled.findViewById(R.id.delete).getVisibility());
        assertFalse(recycled.findViewById(R.id.image).isClickable());
    }

    @Test
    public void optionMenusOpenHomeFavouritesAndGallery() {
        // Six screens that each carry the same option menu; every one is checked for all three
        // entries.
        Activity[] screens = {start(Catlist.class, intent(Catlist.class, "lang_id", 1)),
                start(ECardHome.class, null), start(ECardCatList.class, intent(ECardCatList.class, "lang_id", 2)),
                start(ECardGrid.class, intent(ECardGrid.class, "cat_id", 7)),
                start(ImagePager.class, intent(ImagePager.class, "cat_id", 3)),
                start(ViewECards.class, intent(ViewECards.class, "cat_id", 7))};
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.fav);
            // Favourites opens ImageGrid with cat_id -1 and the gallery with -2; home then opens
            // MainActivity and finishes the current screen.
            assertStarted(ImageGrid.class, -1, "cat_id", -1);
            shadowOf(screen).clickMenuItem(R.id.gallery);
            assertStarted(ImageGrid.class, -2, "cat_id", -2);
            shadowOf(screen).clickMenuItem(R.id.home);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Resolves to <external storage>/<name>/<name> Images; with an app name "N", that gives N/N
     * Images.
     */
    private File galleryFolder() {
        String name = app.getString(R.string.app_name);
        return new File(Environment.getExternalStorageDirectory(), name + "/" + name + " Images");
    }

    @Test
    public void galleryGridListsSavedFilesOrSaysThereAreNone() throws Exception {
        // With no folder at all, the gallery is empty and a toast says so.
        ImageGrid empty = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -2));
        assertEquals(0, grid(empty).getAdapter().getCount());
        assertEquals("No files saved", ShadowToast.getTextOfLatestToast());

        // A folder that can't be listed shows an empty grid.
        File folder = galleryFolder();
        // Creates a plain file at the folder's path, so listing it yields nothing instead of a
        // directory's entries.
        assertTrue(folder.getParentFile().mkdirs());
        assertTrue(folder.createNewFile());
        assertEquals(0, grid(start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -2))).getAdapter().getCount());

        // Replaces that file with a real directory holding one image.
        assertTrue(folder.delete());
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "i3.png").createNewFile());
        ImageGrid gallery = start(ImageGrid.class, intent(ImageGrid.class, "cat_id", -2));
        assertEquals(1, grid(gallery).getAdapter().getCount());
        assertEquals("file://" + new File(folder, "i3.png").getPath(),
                ((OnlineImages) grid(gallery).getAdapter().getItem(0)).getImage());
    }

    @Test
    public void eCardHomeRowsOpenTheLanguageCategoriesAndTheTappedCard() {
        // ECardHome starts without extras and lists two language rows.
        ECardHome home = start(ECardHome.class, null);
        assertEquals(Arrays.asList("Hinglish", "Hindi"), titles(rows(home)));
        row(rows(home), 1).findViewById(R.id.seemore).performClick();
        // The expected -100 means the e-card categories intent carries no cat_id, only lang_id 2.
        assertStarted(ECardCatList.class, -100, "lang_id", 2);

        // The third tile of the Hindi row points at card 6 in category 7, by e_id rather than by
        // position.
        row(rows(home), 1).findViewById(R.id.image3).performClick();
        Intent card = nextStarted();
        assertEquals(7, card.getIntExtra("cat_id", -1));
        assertEquals(6, card.getIntExtra("e_id", -1));
        ViewECards viewer = start(ViewECards.class, card);
        // The viewer turns e_id 6 into a pager position; the card shown at the current item must
        // be card 6.
        assertEquals(6, viewer.tempEcards.get(viewer.pager.getCurrentItem()).getEcard_id());

        shadowOf(viewer).clickMenuItem(R.id.home);
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags ignores any other flags set, and requires NEW_TASK and
        // CLEAR_TASK together.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void eCardCategoriesOpenTheirGridAndCards() {
        // Language 1 has one category before the extra one is added below.
        ListView rows = rows(start(ECardCatList.class, intent(ECardCatList.class, "lang_id", 1)));
        assertEquals(Arrays.asList("Birthday ECards"), titles(rows));
        // The second tile opens the viewer for category 6 at pos 1.
        row(rows, 0).findViewById(R.id.image2).performClick();
        assertStarted(ViewECards.class, 6, "pos", 1);
        row(rows, 0).findViewById(R.id.seemore).performClick();
        Intent gridIntent = nextStarted();
        assertEquals(6, gridIntent.getIntExtra("cat_id", -1));

        // A category with fewer than three cards shows them and hides its other tiles' spinners.
        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        // The category is added to language 1, so it appears as the second row of that list, and
        // it holds only one card (id 9).
        db.addCategory(9, "Anniversary ECards", 1, 0, 2, 3);
        db.addECard(9, 9, "gif9", "vid9");
        db.closeDatabse();
        View few = row(rows(start(ECardCatList.class, intent(ECardCatList.class, "lang_id", 1))), 1);
        // With one card, the second and third tiles have nothing to load, so their spinners are
        // hidden instead of spinning.
        assertEquals(View.GONE, few.findViewById(R.id.progress2).getVisibility());
        assertEquals(View.GONE, few.findViewById(R.id.progress3).getVisibility());

        // Reuses the See more intent captured above, so the grid shows category 6, which has three
        // cards.
        ECardGrid grid = start(ECardGrid.class, gridIntent);
        assertEquals(3, grid(grid).getAdapter().getCount());
        // Tapping grid position 2 passes pos 2, and the viewer shows card id 3 at that position.
        grid(grid).performItemClick(null, 2, 2);
        Intent card = nextStarted();
        assertEquals(2, card.getIntExtra("pos", -1));
        ViewECards viewer = start(ViewECards.class, card);
        assertEquals(3, viewer.tempEcards.get(viewer.pager.getCurrentItem()).getEcard_id());
    }
}
