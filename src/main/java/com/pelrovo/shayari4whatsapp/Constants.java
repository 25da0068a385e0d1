/*
 * Holds shared values for the app: a developer-mode flag, two intent extra keys, the database
 * version, path and file name, static lists of images, categories and strings, and a fixed array
 * of preview image addresses. The lists are static and mutable, so any class can read, fill or
 * replace them and they persist for the life of the process.
 */
package com.pelrovo.shayari4whatsapp;

import java.util.ArrayList;

public class Constants {

	public static class Config {
		/**
		 * A compile-time constant, so any check on it always sees false.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}

	public static final int DATABASE_VERSION = 7;
	/**
	 * Shared by every class that touches them; nothing here guards them against access from
	 * several threads at once.
	 */
	public static ArrayList<OnlineImages> list = new ArrayList<OnlineImages>();
	public static ArrayList<Category> cat_list = new ArrayList<Category>();
	
	public static ArrayList<String> delList=new ArrayList<String>();

	public static final String DATABASE_PATH = "/data/data/com.pelrovo.shayari4whatsapp/databases";
	
	/**
	 * Not final, unlike DATABASE_PATH, so code can reassign the file name at runtime.
	 */
	public static String DATABASE = "images.db";

	/**
	 * Twenty-three plain http preview addresses, kept as a fixed array.
	 */
	public static final String[] IMAGES = {
			"http://cms.imagehost.example/app_images/test/preview/bewafa2_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai1_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai4_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai5_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai6_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai7_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai8_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai9_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai10_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai11_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai12_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai13_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai14_120x120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai1_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai2_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai3_320.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai4_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai5_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai6_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai7_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai8_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai9_120.jpg",
			"http://cms.imagehost.example/app_images/test/preview/bewafai10_h120.jpg" };

}
