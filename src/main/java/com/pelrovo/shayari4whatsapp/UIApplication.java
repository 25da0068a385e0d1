/*
 * Sets up process-wide state when the app process starts: two static Ecard lists built from string
 * resources, Flurry analytics, a crash handler, the cache directory and the image loader. Its
 * static flags act as shared state between screens; Loading reads fbinstalled and both reads and
 * writes showads. All flags start false. The crash handler logs and reports each uncaught
 * exception, then passes it to the handler that was installed before it.
 */
package com.pelrovo.shayari4whatsapp;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

public class UIApplication extends Application
{
/**
 * Filled once in onCreate with 21 entries, ids 1 to 21, each pairing resources eN and vN. It is
 * static so any screen can read it.
 */
public static ArrayList<Ecard> engecardList;
/**
 * Filled once in onCreate with 16 entries, ids 1 to 16, each pairing resources heN and hvN.
 */
public static ArrayList<Ecard> hinecardList;
/**
 * Set true by an ad load callback in Loading, and false on a failure, display, close or click.
 * Loading shows an ad only while it is true.
 */
static boolean showads;
	/**
	 * Set once in onCreate from the package check; it decides whether Loading tries the Facebook
	 * ad first.
	 */
	static boolean fbinstalled;
	static boolean fbloaded;
/**
 * The default handler that was in place before onCreate replaced it; the crash handler forwards
 * each exception to it.
 */
private Thread.UncaughtExceptionHandler previousHandler;
	static boolean admobloaded;
	public static boolean isExitad() {
		return exitad;
	}

	public static void setExitad(boolean exitad) {
		UIApplication.exitad = exitad;
	}

	/**
	 * exitad and seesion are only stored and returned here.
	 */
	static boolean exitad =false;
	static boolean seesion;

	public static boolean isSeesion() {
		return seesion;
	}
	public static void setSeesion(boolean seesion) {
		UIApplication.seesion = seesion;
	}
	public static boolean isShowads() {
		return showads;
	}

	public static void setShowads(boolean showads) {
		UIApplication.showads = showads;
	}

	public static boolean isFbinstalled() {
		return fbinstalled;
	}

	public static void setFbinstalled(boolean fbinstalled) {
		UIApplication.fbinstalled = fbinstalled;
	}



	public static boolean isAdmobloaded() {
		return admobloaded;
	}

	public static void setAdmobloaded(boolean admobloaded) {
		UIApplication.admobloaded = admobloaded;
	}

	public static boolean isFbloaded() {
		return fbloaded;
	}

	public static void setFbloaded(boolean fbloaded) {
		UIApplication.fbloaded = fbloaded;
	}

	static File cacheDir;
	/**
	 * Logs under the app name tag, then sends the exception to Flurry, using its hash code as the
	 * error id along with its message. It then forwards the exception so normal crash handling
	 * still runs.
	 */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			Log.e(getString(R.string.app_name), "Exception ", ex);

			FlurryAgent.onError(String.valueOf(ex.hashCode()),ex.getMessage(),ex);
			previousHandler.uncaughtException(thread, ex);
		}
	};





	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {


		engecardList=new ArrayList<Ecard>();
		engecardList.add(new Ecard(1,getString(R.string.e1),getString(R.string.v1)));
		engecardList.add(new Ecard(2,getString(R.string.e2),getString(R.string.v2)));
		engecardList.add(new Ecard(3,getString(R.string.e3),getString(R.string.v3)));
		engecardList.add(new Ecard(4,getString(R.string.e4),getString(R.string.v4)));
		engecardList.add(new Ecard(5,getString(R.string.e5),getString(R.string.v5)));
		engecardList.add(new Ecard(6,getString(R.string.e6),getString(R.string.v6)));
		engecardList.add(new Ecard(7,getString(R.string.e7),getString(R.string.v7)));
		engecardList.add(new Ecard(8,getString(R.string.e8),getString(R.string.v8)));
		engecardList.add(new Ecard(9,getString(R.string.e9),getString(R.string.v9)));
		engecardList.add(new Ecard(10,getString(R.string.e10),getString(R.string.v10)));
		engecardList.add(new Ecard(11,getString(R.string.e11),getString(R.string.v11)));
		engecardList.add(new Ecard(12,getString(R.string.e12),getString(R.string.v12)));
		engecardList.add(new Ecard(13,getString(R.string.e13),getString(R.string.v13)));
		engecardList.add(new Ecard(14,getString(R.string.e14),getString(R.string.v14)));
		engecardList.add(new Ecard(15,getString(R.string.e15),getString(R.string.v15)));
		engecardList.add(new Ecard(16,getString(R.string.e16),getString(R.string.v16)));
		engecardList.add(new Ecard(17,getString(R.string.e17),getString(R.string.v17)));
		engecardList.add(new Ecard(18,getString(R.string.e18),getString(R.string.v18)));
		engecardList.add(new Ecard(19,getString(R.string.e19),getString(R.string.v19)));
		engecardList.add(new Ecard(20,getString(R.string.e20),getString(R.string.v20)));
		engecardList.add(new Ecard(21,getString(R.string.e21),getString(R.string.v21)));
     hinecardList=new ArrayList<Ecard>();
		hinecardList.add(new Ecard(1,getString(R.string.he1),getString(R.string.hv1)));
		hinecardList.add(new Ecard(2,getString(R.string.he2),getString(R.string.hv2)));
		hinecardList.add(new Ecard(3,getString(R.string.he3),getString(R.string.hv3)));
		hinecardList.add(new Ecard(4,getString(R.string.he4),getString(R.string.hv4)));
		hinecardList.add(new Ecard(5,getString(R.string.he5),getString(R.string.hv5)));
		hinecardList.add(new Ecard(6,getString(R.string.he6),getString(R.string.hv6)));
		hinecardList.add(new Ecard(7,getString(R.string.he7),getString(R.string.hv7)));
		hinecardList.add(new Ecard(8,getString(R.string.he8),getString(R.string.hv8)));
		hinecardList.add(new Ecard(9,getString(R.string.he9),getString(R.string.hv9)));
		hinecardList.add(new Ecard(10,getString(R.string.he10),getString(R.string.hv10)));
		hinecardList.add(new Ecard(11,getString(R.string.he11),getString(R.string.hv11)));
		hinecardList.add(new Ecard(12,getString(R.string.he12),getString(R.string.hv12)));
		hinecardList.add(new Ecard(13,getString(R.string.he13),getString(R.string.hv13)));
		hinecardList.add(new Ecard(14,getString(R.string.he14),getString(R.string.hv14)));
		hinecardList.add(new Ecard(15,getString(R.string.he15),getString(R.string.hv15)));
		hinecardList.add(new Ecard(16,getString(R.string.he16),getString(R.string.hv16)));

		FlurryAgent.init(this, getString(R.string.flurry_key));
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// Captured before the new handler is installed. In the other order, previousHandler would
		// be the new handler itself, and each crash would recurse until the stack overflowed.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Kept static so other code can reach the cache directory without a Context.
		cacheDir=getApplicationContext().getCacheDir();
		super.onCreate();



		// ImageLoader must be configured before any screen loads images, so it is done here at
		// process start.
		initImageLoader(getApplicationContext());
		// The result drives the ad network choice in Loading's onCreate.
		if (isAppInstalled("com.facebook.katana")) {

			setFbinstalled(true);
		} else {
			setFbinstalled(false);
		}

	}



	public static void initImageLoader(Context context)
	{
		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, which is below normal. The
		// memory cache keeps one size per image, and disk files are named by MD5 hash. The disk
		// cache holds up to 200 * 1024 * 1024 = 209,715,200 bytes. LIFO means the most recently
		// queued image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(200 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

	}


	/**
	 * Returns true when the package manager knows the package; NameNotFoundException means it is
	 * absent. The GET_ACTIVITIES flag only affects the returned info, which is not used.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
