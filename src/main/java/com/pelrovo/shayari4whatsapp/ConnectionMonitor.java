/*
 * Wraps one SQLite database, reached through SQLHelper, and offers insert, update, delete and read
 * helpers for the image, category, ecards, recommand and favourite tables. openDatabse must run
 * before any other call, because every query and write goes through the database field it sets;
 * closeDatabse closes the helper. Read methods build their SQL by joining the int arguments into
 * the string, walk the cursor from the first row until it is past the last, turn each row into an
 * OnlineImages, Category, Ecard or String through the private cursor mappers, and close the cursor
 * before returning the list. Write methods fill ContentValues whose keys must match the table
 * columns.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConnectionMonitor {

	/**
	 * Created in the constructor; openDatabse asks it for the writable database and closeDatabse
	 * closes it.
	 */
	SQLHelper dbhelper;

	private String[] img_cols = { "cat_id", "cat_name",
			"img_path", "priority", "img_id" };

	/**
	 * Null until openDatabse runs; every query and write below dereferences it, so calling any of
	 * them first throws NullPointerException.
	 */
	SQLiteDatabase database;

	/**
	 * Used for the toasts in addFav and deteleFav and for the log tag in addECard.
	 */
	Context context;

	public ConnectionMonitor(Context context) {
		dbhelper = new SQLHelper(context);
		this.context = context;
	}

	public void openDatabse() throws SQLException {
		database = dbhelper.getWritableDatabase();
	}

	public void closeDatabse() throws SQLException {
		dbhelper.close();
	}

	/**
	 * Returns every image row of one category, newest img_id first, each mapped by cursorImages.
	 * With no matching rows moveToFirst leaves the cursor past the end, so isAfterLast is true at
	 * once and an empty list comes back.
	 */
	public ArrayList<OnlineImages> getImages(int cat_id) {

		ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
		String GET_IMAGES = "select * from image"
				+ " where cat_id=" + cat_id + " order by"
				+ " img_id desc";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OnlineImages image = cursorImages(cursor);
			list.add(image);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Keeps rows whose priority is above zero, ordered by cat_id ascending and, within each
	 * cat_id, by priority descending.
	 */
	public ArrayList<OnlineImages> getAllImages() {

		ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
		String GET_IMAGES = "select * from images"
				+ " where priority >0 order by cat_id,"
				+ "priority desc";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OnlineImages image = cursorImages(cursor);
			list.add(image);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Inserts one image row with download and rating set to 0. The value insert returns, the new
	 * row id or -1, is not passed back to the caller.
	 */
	public void addImage(int img_id, int cat_id, String preview,
			String img_path, String uni_path, int server_id, int lang_id) {

		ContentValues values = new ContentValues();
		values.put("img_id", img_id);
		values.put("cat_id", cat_id);
		values.put("pre_path", preview);
		values.put("img_path", img_path);
		values.put("uni_path", uni_path);
		values.put("server_id", server_id);
		values.put("download", 0);
		values.put("rating", 0);
		values.put("lang_id", lang_id);
		// Inserting Row
		database.insert("image", null, values);

	}

	/**
	 * Removes only rows matching all three of cat_id, img_id and img_path; the path goes in as a
	 * bound argument. Any exception is printed and swallowed, so the caller gets no signal either
	 * way.
	 */
	public void delImages(int img_id, int cat_id, String path) {

		try {
			database.delete("image", "cat_id="
					+ cat_id + " and img_id=" + img_id
					+ " and img_path=?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one category row; on_top and cat_p are the columns getCategory sorts by.
	 */
	public void addCategory(int cat_id, String cat_name, int lang_id,
			int on_top, int cat_p, int cat_type) {

		ContentValues values = new ContentValues();
		values.put("cat_id", cat_id);
		values.put("cat_name", cat_name);
		values.put("lang_id", lang_id);
		values.put("on_top", on_top);
		values.put("cat_p", cat_p);
		values.put("cat_type", cat_type);
		database.insert("category", null, values);

	}

	/**
	 * Changes only on_top and cat_p on the rows with this cat_id; name, language and type keep
	 * their values.
	 */
	public void updateCategory(int on_top, int cat_id, int cat_p) {

		ContentValues values = new ContentValues();
		values.put("on_top", on_top);
		values.put("cat_p", cat_p);

		database.update("category", values, "cat_id"
				+ "=" + cat_id, null);

	}

	/**
	 * Deletes the category row first and then its image rows; if the first delete throws, the
	 * second is skipped. The method returns true in every case.
	 */
	public boolean deleteCategory(int cat_id) {

		try {
			database.delete("category", "cat_id="
					+ cat_id, null);
			database.delete("image", "cat_id="
					+ cat_id, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Rewrites the name and language of the rows with this cat_id; an exception is only printed.
	 */
	public void editCategory(int cat_id, int lang_id, String cat_name) {
		try {
			ContentValues values = new ContentValues();
			values.put("cat_name", cat_name);
			values.put("lang_id", lang_id);
			database.update("category", values,
					"cat_id=" + cat_id, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * max over an empty table yields SQL NULL, which getInt reads as 0, so an empty category table
	 * gives 0.
	 */
	public int getLastCat() {
		String GET_LAST_CAT = "select max(cat_id) from"
				+ " category";
		Cursor cursor = database.rawQuery(GET_LAST_CAT, null);
		cursor.moveToFirst();
		int cat_id = cursor.getInt(0);
		cursor.close();
		return cat_id;

	}

	/**
	 * Same pattern as getLastCat for img_id: the highest id, or 0 for an empty table.
	 */
	public int getLastImage() {
		String GET_LAST_IMAGE = "select max(img_id) from"
				+ " image";
		Cursor cursor = database.rawQuery(GET_LAST_IMAGE, null);
		cursor.moveToFirst();
		int img_id = cursor.getInt(0);
		cursor.close();
		return img_id;

	}

	/**
	 * This query returns no row at all on an empty table, unlike max, so the getCount check keeps
	 * e_id at 0 instead of reading a missing row.
	 */
	public int getLastEcards() {

		int e_id = 0;
		String GET_LAST_ECARD = "select e_id from"
				+ " ecards order by e_id"
				+ " desc limit 1";
		Cursor cursor = database.rawQuery(GET_LAST_ECARD, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			e_id = cursor.getInt(0);

		}
		cursor.close();

		return e_id;

	}

	/**
	 * count(img_id) skips rows whose img_id is NULL, so only rows with an id are counted.
	 */
	public int getCount() {
		String GET_COUNT = "select count(img_id) from"
				+ " image";
		Cursor cursor = database.rawQuery(GET_COUNT, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;

	}

	/**
	 * Categories of one language and type. Rows sort with on_top descending, then cat_p ascending,
	 * then newest cat_id; for example rows with (on_top 0, cat_p 1), (1, 2) and (1, 1) come back
	 * as (1, 1), (1, 2), (0, 1). cursorCategory fills only id, name and language.
	 */
	public ArrayList<Category> getCategory(int lang_id, int cat_type) {

		ArrayList<Category> catlist = new ArrayList<Category>();

		String category = "select * from category"
				+ " where lang_id=" + lang_id + " and "
				+ "cat_type= " + cat_type + " order by "
				+ "on_top desc,cat_p"
				+ " asc,cat_id desc";

		Cursor cursor = database.rawQuery(category, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Category cat = cursorCategory(cursor);
			catlist.add(cat);
			cursor.moveToNext();
		}
		cursor.close();
		return catlist;

	}

	/**
	 * Reads only pre_path, by column index 0, newest image first.
	 */
	public ArrayList<String> getCatPreview(int cat_id) {

		ArrayList<String> list = new ArrayList<String>();

		String CATEGORY = "select pre_path from image"
				+ " where cat_id=" + cat_id + " order by"
				+ " img_id desc";

		Cursor cursor = database.rawQuery(CATEGORY, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String pre = cursor.getString(0);
			list.add(pre);
			cursor.moveToNext();
		}
		cursor.close();
		return list;

	}

	/**
	 * At most three preview paths for a language, taken across all its categories by newest
	 * img_id.
	 */
	public ArrayList<String> getPreview(int lang_id) {
		ArrayList<String> list = new ArrayList<String>();

		String CATEGORY = "select pre_path from image"
				+ " where lang_id=" + lang_id + " order by"
				+ " img_id desc limit 3";

		Cursor cursor = database.rawQuery(CATEGORY, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String img = cursor.getString(0);
			list.add(img);
			cursor.moveToNext();
		}
		cursor.close();
		return list;

	}

	/**
	 * Full image rows of one language, newest first, with no row limit.
	 */
	public List<OnlineImages> langPreview(int lang_id) {

		List<OnlineImages> list = new ArrayList<OnlineImages>();
		String PREVIEW = "select * from image where"
				+ " lang_id=" + lang_id + " order by"
				+ " img_id desc";

		Cursor cursor = database.rawQuery(PREVIEW, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			OnlineImages onlineImages = cursorImages(cursor);
			list.add(onlineImages);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The three highest e_id cards; the column list matches exactly what cursorToCards reads.
	 */
	public List<Ecard> getECardPreview() {
		List<Ecard> list = new ArrayList<Ecard>();

		String PREVIEW = "select e_id,"
				+ "cat_id,gif_path,"
				+ "vid_path from ecards"
				+ " order by e_id desc limit 3";

		Cursor cursor = database.rawQuery(PREVIEW, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Ecard ecard = cursorToCards(cursor);
				list.add(ecard);
				cursor.moveToNext();

			}
		}
		cursor.close();
		return list;

	}

	/**
	 * Joins ecards to category and keeps cards whose category has on_top=1 and the given lang_id.
	 * With no order by, which three rows come back is left to SQLite.
	 */
	public List<Ecard> getECardLangPreview(int lang) {
		List<Ecard> list = new ArrayList<Ecard>();

		String PREVIEW = "select e.e_id,e."
				+ "cat_id,e.gif_path,e."
				+ "vid_path from ecards"
				+ " e,category c where e."
				+ "cat_id=c.cat_id and c."
				+ "on_top=1 and c.lang_id=" + lang
				+ " limit 3";
		Cursor cursor = database.rawQuery(PREVIEW, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Ecard ecard = cursorToCards(cursor);
				list.add(ecard);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * An exception during insert is printed and skips the log line; the log line itself runs after
	 * any insert that returns, whatever row id it gives.
	 */
	public void addECard(int e_id, int cat_id, String gif, String vid) {
		ContentValues values = new ContentValues();
		values.put("e_id", e_id);
		values.put("cat_id", cat_id);
		values.put("gif_path", gif);
		values.put("vid_path", vid);
		try {
			database.insert("ecards", null, values);
			Log.i(context.getString(R.string.app_name), "ECard " + e_id
					+ " added ");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every ecard of one category, in whatever order SQLite returns them.
	 */
	public List<Ecard> getEcards(int cat_id) {
		List<Ecard> list = new ArrayList<Ecard>();

		String PREVIEW = "select e_id,cat_id"
				+ ",gif_path,vid_path"
				+ " from ecards where "
				+ "cat_id=" + cat_id;

		Cursor cursor = database.rawQuery(PREVIEW, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Ecard ecard = cursorToCards(cursor);
				list.add(ecard);
				cursor.moveToNext();

			}
		}
		cursor.close();

		return list;
	}

	/**
	 * Like getImages but capped at three rows; moving the cursor before adding does not change the
	 * result, because the image has already been read from the current row.
	 */
	public ArrayList<OnlineImages> getCatImages(int cat_id) {
		ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
		String GET_IMAGES = "select * from image"
				+ " where cat_id=" + cat_id + " order by"
				+ " img_id desc limit 3";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			OnlineImages image = cursorImages(cursor);
			cursor.moveToNext();
			list.add(image);
		}
		cursor.close();

		return list;
	}

	/**
	 * Only id, server id and the three paths are stored; getReccommend reads them back through
	 * cursorReccommendImage.
	 */
	public void addReccommendImages(int img_id, int server_id, String pre_path,
			String img_path, String uni_path) {
		ContentValues values = new ContentValues();
		values.put("img_id", img_id);
		values.put("server_id", server_id);
		values.put("img_path", img_path);
		values.put("pre_path", pre_path);
		values.put("uni_path", uni_path);
		database.insert("recommand", null, values);
	}

	/**
	 * Every recommand row, newest img_id first.
	 */
	public ArrayList<OnlineImages> getReccommend() {
		ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
		String GET_IMAGES = "select * from recommand"
				+ " order by img_id desc";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OnlineImages image = cursorReccommendImage(cursor);
			list.add(image);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Up to ten preview paths, newest img_id first.
	 */
	public List<String> getReccPreview() {

		List<String> list = new ArrayList<String>();
		String GET_IMAGES = "select pre_path from"
				+ " recommand order by img_id"
				+ " desc limit 10";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String img = cursor.getString(0);
			list.add(img);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * A null where clause removes every row of recommand.
	 */
	public int clearReccommend() {
		return database.delete("recommand", null, null);
	}

	// Favourite
	public long addFav(int server_id, int img_id, String pre_path,
			String img_path, String uni_path) {
		// Stays 0 if insert throws, in which case a short toast says the item is already a
		// favourite; otherwise it holds what insert returned.
		long insert = 0;
		ContentValues values = new ContentValues();
		values.put("server_id", server_id);
		values.put("img_id", img_id);
		values.put("pre_path", pre_path);
		values.put("img_path", img_path);
		values.put("uni_path", uni_path);

		try {
			insert = database.insert("favourite", null, values);
		} catch (Exception e) {

			Toast.makeText(context, "Already in favourite", Toast.LENGTH_SHORT)
					.show();
		}
		return insert;
	}

	/**
	 * Favourites ordered by server_id, highest first, mapped by cursorFav.
	 */
	public ArrayList<OnlineImages> getFav() {
		ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
		String GET_IMAGES = "select * from favourite"
				+ " order by server_id desc";
		Cursor cursor = database.rawQuery(GET_IMAGES, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OnlineImages image = cursorFav(cursor);
			list.add(image);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Removes every favourite with that server_id and shows the toast whatever the number of rows
	 * deleted, including none.
	 */
	public void deteleFav(int server_id) {

		database.delete("favourite", "server_id="
				+ server_id, null);
		Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * img_id is looked up with getColumnIndexOrThrow, so a cursor lacking that column throws
	 * IllegalArgumentException; the other columns use getColumnIndex, which yields -1 when the
	 * column is absent.
	 */
	private OnlineImages cursorImages(Cursor cursor) {
		OnlineImages image = new OnlineImages();
		image.setImg_id(cursor.getInt(cursor
				.getColumnIndexOrThrow("img_id")));
		image.setCat_id(cursor.getInt(cursor
				.getColumnIndex("cat_id")));
		image.setImage(cursor.getString(cursor
				.getColumnIndex("img_path")));
		image.setDownload(cursor.getInt(cursor
				.getColumnIndex("download")));
		image.setRating(cursor.getInt(cursor
				.getColumnIndex("rating")));
		image.setPreview(cursor.getString(cursor
				.getColumnIndex("pre_path")));
		image.setUni_image(cursor.getString(cursor
				.getColumnIndex("uni_path")));
		image.setLang_id(cursor.getInt(cursor
				.getColumnIndex("lang_id")));
		image.setServer_id(cursor.getInt(cursor
				.getColumnIndex("server_id")));

		return image;
	}

	/**
	 * Reads only cat_id, cat_name and lang_id; on_top, cat_p and cat_type are not set on the
	 * object.
	 */
	private Category cursorCategory(Cursor cursor) {

		Category category = new Category();
		category.setCat_id(cursor.getInt(cursor
				.getColumnIndex("cat_id")));
		category.setCat_name(cursor.getString(cursor
				.getColumnIndex("cat_name")));
		category.setLang_id(cursor.getInt(cursor.getColumnIndex("lang_id")));

		return category;
	}

	/**
	 * Reads the five columns addReccommendImages writes; cat_id, lang_id, download and rating stay
	 * unset.
	 */
	private OnlineImages cursorReccommendImage(Cursor cursor) {
		OnlineImages image = new OnlineImages();
		image.setImg_id(cursor.getInt(cursor
				.getColumnIndex("img_id")));
		image.setServer_id(cursor.getInt(cursor
				.getColumnIndex("server_id")));
		image.setPreview(cursor.getString(cursor
				.getColumnIndex("pre_path")));
		image.setImage(cursor.getString(cursor
				.getColumnIndex("img_path")));
		image.setUni_image(cursor.getString(cursor
				.getColumnIndex("uni_path")));

		return image;

	}

	/**
	 * Reads the same five columns as cursorReccommendImage, taken from a favourite row.
	 */
	private OnlineImages cursorFav(Cursor cursor) {
		OnlineImages image = new OnlineImages();
		image.setImg_id(cursor.getInt(cursor
				.getColumnIndex("img_id")));
		image.setServer_id(cursor.getInt(cursor
				.getColumnIndex("server_id")));
		image.setPreview(cursor.getString(cursor
				.getColumnIndex("pre_path")));
		image.setImage(cursor.getString(cursor
				.getColumnIndex("img_path")));
		image.setUni_image(cursor.getString(cursor
				.getColumnIndex("uni_path")));

		return image;

	}

	/**
	 * Reads the four columns that each ecards query in this class selects.
	 */
	private Ecard cursorToCards(Cursor cursor) {

		Ecard ecard = new Ecard();

		ecard.setCat_id(cursor.getInt(cursor.getColumnIndex("cat_id")));
		ecard.setEcard_id(cursor.getInt(cursor.getColumnIndex("e_id")));
		ecard.setEcard_gif(cursor.getString(cursor
				.getColumnIndex("gif_path")));
		ecard.setEcard_vid(cursor.getString(cursor
				.getColumnIndex("vid_path")));

		return ecard;
	}
}
