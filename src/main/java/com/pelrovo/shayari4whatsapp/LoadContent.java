/*
 * Synchronises the local database with a server in one asynchronous POST. getImages reads the
 * highest stored image, category and e-card ids, sends them with fixed app and type values and the
 * last sync time kept in default shared preferences, and the response handler applies each section
 * it finds: category and image deletions, category edits, new categories, images, e-cards,
 * top-list updates and finally the new sync time. The callback writes into the same instance
 * fields that built the request, so after a run they hold the last processed record's values. url
 * and domain are static and are reset by each constructor.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadContent {

    Context context;
    AsyncHttpClient client;
    RequestParams params;
    ConnectionMonitor dbsource;
    String last_sync, pre_path, img_path, gif_path, vid_path, cat_name, uni_path;
    /**
     * Scratch fields shared by the request and the callback; each is overwritten record by record.
     */
    int cat_id, img_id, server_id, lang_id, cat_type, on_top, cat_p, type, sub_cat, e_id;
    /**
     * Static, so every instance and callback uses the values from the most recently constructed
     * LoadContent.
     */
    static String url, domain;
    JSONArray img_list, toplist, cat_list, edit_list, del_catlist, del_imglist, cardlist;
    JSONObject img, cat, time, card;
    int app_id;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Reads the endpoint and domain from string resources; nothing is sent until getImages is
     * called.
     */
    public LoadContent(Context con){

        this.context = con;
        dbsource = new ConnectionMonitor(con);
        client = new AsyncHttpClient();
        params = new RequestParams();
        url = context.getString(R.string.img_url);
        domain = context.getString(R.string.domain);
        preferences = PreferenceManager.getDefaultSharedPreferences(con);
    }

    public void getImages(){
        dbsource.openDatabse();
        // The three highest local ids tell the server where this device stopped; the database is
        // closed again before the request starts.
        img_id = dbsource.getLastImage();
        cat_id = dbsource.getLastCat();
        e_id = dbsource.getLastEcards();
        dbsource.closeDatabse();
        System.out.println("LAST E_ID "+e_id);
        type = 12;
        sub_cat = 0;
        app_id = 19;
        // Without a stored value a fixed default timestamp is sent, until a response supplies
        // sync_time.
        last_sync = preferences.getString("last_sync", "2015-08-04 09:38:39");
        params.put("app_id", app_id);
        params.put("cat_id", cat_id);
        params.put("img_id", img_id);
        params.put("type", type);
        params.put("last_sync", last_sync);
        params.put("e_id", e_id);

        // The user agent comes from resources and is set on the shared client before each post.
        client.setUserAgent(context.getString(R.string.useragent));
        // The post is asynchronous: getImages returns at once and all database writes happen later
        // in this handler.
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Sections are checked in a fixed order, deletions first and sync_time last, each
                // in its own try so a bad section does not stop the others; an exception inside a
                // loop skips the rest of that section's records.
                if(response.has("del_cat")){
                    try {
                        del_catlist = response.getJSONArray("del_cat");
                        if(del_catlist.length() > 0){
                            for (int dc = 0; dc<del_catlist.length(); dc++){
                                cat = del_catlist.getJSONObject(dc);
                                cat_id = cat.getInt("cat_id");
                                // Each record opens and closes the database around its single
                                // write, so a failure after some records keeps those already
                                // written.
                                dbsource.openDatabse();
                                dbsource.deleteCategory(cat_id);
                                dbsource.closeDatabse();
                                Log.i(context.getString(R.string.app_name), cat_id + " category deleted");
                            }

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(response.has("del_img")){

                    try {
                        del_imglist = response.getJSONArray("del_img");
                        if(del_imglist.length() > 0){
                            for (int dm = 0; dm<del_imglist.length(); dm++){
                                img = del_imglist.getJSONObject(dm);
                                img_id = img.getInt("img_id");
                                cat_id = img.getInt("cat_id");
                                img_path = img.getString("path");
                                dbsource.openDatabse();
                                // The deletion passes the record's stored path along with both
                                // ids.
                                dbsource.delImages(img_id, cat_id, img_path);
                                dbsource.closeDatabse();
                                Log.i(context.getString(R.string.app_name), img_id + " image deleted");
                            }

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(response.has("modi_cat")){
                    try {
                        edit_list = response.getJSONArray("modi_cat");
                        if(edit_list.length() > 0){
                            for(int m=0; m<edit_list.length(); m++){
                                cat = edit_list.getJSONObject(m);
                                cat_id = cat.getInt("cat_id");
                                lang_id = cat.getInt("lang_id");
                                cat_name = cat.getString("cat_name");
                                dbsource.openDatabse();
                                dbsource.editCategory(cat_id, lang_id, cat_name);
                                dbsource.closeDatabse();
                                Log.i(context.getString(R.string.app_name), cat_id + " category updated");
                            }

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(response.has("cat_list")){
                    try {
                        cat_list = response.getJSONArray("cat_list");
                        if(cat_list.length() > 0){
                            // Each cat_list entry must carry all six keys; one missing key throws
                            // and ends the loop for the remaining categories.
                            for(int c=0; c<cat_list.length(); c++){
                                cat = cat_list.getJSONObject(c);

                                cat_id = cat.getInt("cat_id");
                                cat_name = cat.getString("cat_name");
                                lang_id = cat.getInt("lang_id");
                                on_top = cat.getInt("on_top");
                                cat_p = cat.getInt("cat_p");
                                cat_type = cat.getInt("cat_type");
                                dbsource.openDatabse();
                                dbsource.addCategory(cat_id, cat_name, lang_id, on_top, cat_p, cat_type);
                                dbsource.closeDatabse();
                            }

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(response.has("img_list")) {

                    try {
                        img_list = response.getJSONArray("img_list");
                        if (img_list.length() > 0) {
                            for (int i = 0; i < img_list.length(); i++) {
                                img = img_list.getJSONObject(i);

                                // New images use the image_id key, while del_img records use
                                // img_id.
                                img_id = img.getInt("image_id");
                                cat_id = img.getInt("cat_id");
                                lang_id = img.getInt("lang_id");
                                server_id = img.getInt("server_id");

                                // Server paths are appended to domain with no separator, so each
                                // url, preview and uni value must bring its own, unlike the card
                                // paths below, which get a slash inserted.
                                img_path = domain+img.getString("url");
                                pre_path = domain+img.getString("preview");
                                uni_path = domain+img.getString("uni");

                                dbsource.openDatabse();
                                dbsource.addImage(img_id, cat_id, pre_path, img_path, uni_path, server_id, lang_id);

                                dbsource.closeDatabse();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(response.has("card_list")) {

                    try {
                        cardlist = response.getJSONArray("card_list");
                        int len = cardlist.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                card = cardlist.getJSONObject(i);

                                e_id = card.getInt("e_id");
                                cat_id = card.getInt("cat_id");

                                // Card paths get a slash between domain and the server value.
                                gif_path = domain+"/"+card.getString("gif_path");
                                vid_path = domain+"/"+card.getString("vid_path");

                                dbsource.openDatabse();
                                dbsource.addECard(e_id, cat_id, gif_path, vid_path);

                                dbsource.closeDatabse();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // toplist only changes existing categories' top flag and position; updateCategory
                // takes on_top before cat_id.
                if(response.has("toplist")){
                    try {
                        toplist = response.getJSONArray("toplist");
                        if(toplist.length() > 0){
                            for(int t=0; t<toplist.length(); t++){
                                cat = toplist.getJSONObject(t);
                                on_top = cat.getInt("on_top");
                                cat_id = cat.getInt("cat_id");
                                cat_p = cat.getInt("cat_p");
                                dbsource.openDatabse();
                                dbsource.updateCategory(on_top, cat_id, cat_p);
                                dbsource.closeDatabse();
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The new sync time is saved only after every other section has been processed,
                // and commit writes it synchronously; if the key is absent the old value stays and
                // the next call sends it again.
                if(response.has("sync_time")){
                    try {
                        last_sync = response.getString("sync_time");
                        editor = preferences.edit();
                        editor.putString("last_sync", last_sync);
                        editor.commit();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
