/*
 * Opens the app's SQLite database, first copying the database from assets into place whenever the
 * file is missing, before SQLiteOpenHelper opens it. onCreate lays out the five tables in a new,
 * empty database.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app database. On first use the database shipped in assets is copied into place, so the
 * app starts with content that the first sync brings up to date.
 */
public class SQLHelper extends SQLiteOpenHelper {

	private final Context context;

	public SQLHelper(Context context) {
		super(context, Constants.DATABASE, null, Constants.DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		File db = context.getDatabasePath(Constants.DATABASE);
		if (!db.exists()) {
			copyShipped(db);
		}
		return super.getWritableDatabase();
	}

	private void copyShipped(File db) {
		// Creates the database folder first, since FileOutputStream fails when the parent folder
		// is missing.
		db.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(Constants.DATABASE);
			OutputStream out = new FileOutputStream(db);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// onCreate then makes an empty database.
			db.delete();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table image (img_id integer primary key, cat_id integer, pre_path text,"
				+ " img_path text, uni_path text, server_id integer, download integer,"
				+ " rating integer, lang_id integer)");
		db.execSQL("create table category (cat_id integer primary key, cat_name text,"
				+ " lang_id integer, on_top integer, cat_p integer, cat_type integer)");
		db.execSQL("create table ecards (e_id integer primary key, cat_id integer,"
				+ " gif_path text, vid_path text)");
		db.execSQL("create table recommand (img_id integer, server_id integer, pre_path text,"
				+ " img_path text, uni_path text)");
		// server_id is unique, so a second favourite with the same server_id is rejected;
		// ImagePager treats -1 from addFav as already present.
		db.execSQL("create table favourite (server_id integer unique, img_id integer,"
				+ " pre_path text, img_path text, uni_path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
