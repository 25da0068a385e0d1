/*
 * Checks how the app merges the content server's sync and recommended answers into its local
 * database and the last_sync preference, starting from MainActivity. Each test clears the session
 * flag, starts the activity and polls with waitUntil until the expected state appears. It then
 * reads the tables back through the helpers, each of which opens its own ConnectionMonitor and
 * closes it after reading. The server field, app, start and waitUntil come from AppTest, and the
 * down-server test stops the server and then restarts it.
 */
package com.pelrovo.shayari4whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The content sync and the recommended refresh against the content-server stand-in. */
public class SyncTest extends AppTest {

    private ConnectionMonitor db() {
        ConnectionMonitor db = new ConnectionMonitor(app);
        db.openDatabse();
        return db;
    }

    /**
     * Each row comes back as an "id name" string, for example "2 Yaari Shayari", so one list
     * assertion checks ids, names and the order that getCategory returns together.
     */
    private List<String> categories(int lang_id, int cat_type) {
        List<String> names = new ArrayList<String>();
        ConnectionMonitor db = db();
        for (Category c : db.getCategory(lang_id, cat_type)) {
            names.add(c.getCat_id() + " " + c.getCat_name());
        }
        db.closeDatabse();
        return names;
    }

    private List<Integer> images(int cat_id) {
        List<Integer> ids = new ArrayList<Integer>();
        ConnectionMonitor db = db();
        // A cat_id of 0 reads the recommended table instead of a category, which
        // recommendedRefreshReplacesTheTable relies on.
        for (OnlineImages image : cat_id == 0 ? db.getReccommend() : db.getImages(cat_id)) {
            ids.add(image.getImg_id());
        }
        db.closeDatabse();
        return ids;
    }

    private List<Integer> cards(int cat_id) {
        List<Integer> ids = new ArrayList<Integer>();
        ConnectionMonitor db = db();
        for (Ecard card : db.getEcards(cat_id)) {
            ids.add(card.getEcard_id());
        }
        db.closeDatabse();
        return ids;
    }

    /**
     * This is null until a sync has stored its time, so the tests use it both as a done signal and
     * as proof that no sync was recorded.
     */
    private String lastSync() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("last_sync", null);
    }

    @Test
    public void firstSyncAppliesEverySectionAndASecondOneChangesNothing() throws Exception {
        // The test relies on the cleared flag making MainActivity sync on start, and the first
        // assertion after the wait expects the sync to set the flag again.
        UIApplication.setSeesion(false);
        start(MainActivity.class, null);
        waitUntil(() -> lastSync() != null);

        assertTrue(UIApplication.isSeesion());
        assertTrue(lastSync().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Renamed and moved to the top; the new category last.
        assertEquals(Arrays.asList("2 Yaari Shayari", "1 Love Shayari", "8 Sad Shayari"), categories(1, 1));
        // Category 5 deleted with its images.
        assertEquals(Arrays.asList("3 प्यार शायरी", "4 दोस्ती शायरी"), categories(2, 1));
        assertEquals(new ArrayList<Integer>(), images(5));
        assertEquals(Arrays.asList(19, 18, 17), images(8));
        // Image 7 deleted.
        assertEquals(Arrays.asList(6, 5, 4), images(2));
        assertEquals(Arrays.asList(1, 2, 3, 7), cards(6));
        assertEquals(Arrays.asList(4, 5, 6, 8), cards(7));

        // Local changes that a repeat of the same answer would undo.
        ConnectionMonitor db = db();
        db.editCategory(2, 1, "Local name");
        db.delImages(18, 8, app.getString(R.string.domain) + "/images/i18.png");
        db.closeDatabse();
        String first = lastSync();
        // last_sync has whole-second precision, so sleeping over a second makes the second sync
        // store a different value, and that change is how the wait below tells that the sync
        // finished.
        Thread.sleep(1100);
        // ContentServer sends only ids above the posted ones and changes dated after the posted
        // last_sync, so this second run should leave the local rename and the removal of image 18
        // as they are.
        new LoadContent(app).getImages();
        waitUntil(() -> !first.equals(lastSync()));

        assertEquals(Arrays.asList("2 Local name", "1 Love Shayari", "8 Sad Shayari"), categories(1, 1));
        assertEquals(Arrays.asList(19, 17), images(8));
    }

    @Test
    public void recommendedRefreshReplacesTheTable() throws Exception {
        // Before any sync the seeded table holds 11, 8, 1, and the wait demands exactly 17, 9, 4,
        // so the old rows must be dropped and not kept beside the new ones.
        assertEquals(Arrays.asList(11, 8, 1), images(0));
        UIApplication.setSeesion(false);
        start(MainActivity.class, null);
        waitUntil(() -> images(0).equals(Arrays.asList(17, 9, 4)));
    }

    @Test
    public void withTheServerDownTheTablesStayAsTheyWere() throws Exception {
        server.stop();
        try {
            UIApplication.setSeesion(false);
            start(MainActivity.class, null);
            // With the server down no table changes that could be polled, so two onFailure lines
            // logged under JsonHttpRH mark the end of the run.
            waitUntil(() -> {
                int failures = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsonHttpRH")) {
                    failures += item.msg.startsWith("onFailure") ? 1 : 0;
                }
                return failures == 2;
            });
        } finally {
            // The server is restarted in finally so that the server field holds a running server
            // for whatever runs next, even when the wait fails.
            server = ContentServer.start();
        }
        assertEquals(null, lastSync());
        assertEquals(Arrays.asList("1 Love Shayari", "2 Dosti Shayari"), categories(1, 1));
        assertEquals(Arrays.asList(7, 6, 5, 4), images(2));
        assertEquals(Arrays.asList(11, 8, 1), images(0));
        assertFalse(images(5).isEmpty());
    }
}
