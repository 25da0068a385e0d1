/*
 * Shows a splash screen for three seconds while it loads one interstitial ad, then either shows
 * that ad or opens MainActivity. A Facebook ad is tried when the Facebook app is installed and
 * UIApplication's showads flag is false. Otherwise AdMob is loaded, and AdMob is also the fallback
 * after any Facebook load error. Both ad listeners keep showads in step with whether an ad is
 * ready. When an ad is closed, they open the screen chosen by the static loc and cat_id fields.
 * Pausing while the timer is pending cancels it, and the next resume sends the user home instead.
 */
package com.pelrovo.shayari4whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Loading extends Activity
{

	/**
	 * Static, so it outlives this activity. Each splash starts with it false; onPause sets it while
	 * the timer is still pending, and the timer and onResume read it.
	 */
	public static boolean paused=false;
	/**
	 * Destination after an ad is closed: 0 opens MainActivity, 1 opens ImageGrid with cat_id 0,
	 * and 2 and 3 open Catlist with lang_id 1 and 2. Values 4 to 6 open ImagePager with cat_id 0
	 * at position 0, 1 and 2, and 7 to 9 open ImagePager with the static cat_id at the same
	 * positions. Any other value opens nothing. onCreate does not reset it, so it keeps whatever
	 * value was last assigned.
	 */
	public static int loc=0;
	/**
	 * Read only by loc cases 7 to 9, at the moment the ad closes, so it must hold the wanted value
	 * before the ad is dismissed.
	 */
	public static int cat_id;
	/**
	 * Static so the static showAds can reach both ads; each onCreate replaces both with new
	 * instances tied to the new activity.
	 */
	public static com.facebook.ads.InterstitialAd fbads;
	public static InterstitialAd admobad;
	CountDownTimer countDownTimer;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		paused=false;


		// Shared by cases 4 to 9 of both listeners, and each case overwrites both extras before
		// starting it. It is final so the anonymous listeners can capture it.
		final Intent pagerIntent = new Intent(getApplicationContext(), ImagePager.class);

		 fbads = new com.facebook.ads.InterstitialAd(this,this.getString(R.string.fb_entry_exit));
		admobad = new InterstitialAd(this);
		 adRequest = new AdRequest.Builder().build();
		admobad.setAdUnitId(getString(R.string.admob_interstial));
		// AdMob callbacks: a load sets showads, a failure or leaving the app clears it, and a
		// close routes by loc.
		admobad.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int i)
			{
				super.onAdFailedToLoad(i);
				// With showads false, the timer's onFinish opens MainActivity directly instead of
				// waiting on an ad.
				UIApplication.setShowads(false);	}

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
				// Cleared before routing, so a later showAds call shows nothing until another ad
				// loads and sets the flag again.
				UIApplication.setShowads(false);
				switch (loc)
				{

					case 0:
						final Intent intent = new Intent(Loading.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						// setFlags replaces the whole flag set rather than adding to it, so the
						// intent ends with only FLAG_ACTIVITY_CLEAR_TOP; the same holds for every
						// intent built this way below.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
						break;
					case 1:
						final Intent intent1 = new Intent(getApplicationContext(), ImageGrid.class);
						intent1.putExtra("cat_id",0);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent1, 0);
						break;
					case 2:

						final Intent intent2 = new Intent(getApplicationContext(), Catlist.class);
						intent2.putExtra("lang_id",1);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent2, 0);
						break;
					case 3:
						final Intent intent3 = new Intent(getApplicationContext(), Catlist.class);
						intent3.putExtra("lang_id",2);
						intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent3, 0);
						break;
					case 4:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",0);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 5:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",1);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 6:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",2);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 7:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",0);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 8:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",1);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 9:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",2);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
				}
			}

			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
				UIApplication.setShowads(false);
			}


			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				UIApplication.setShowads(true);
			}
		});

		// Facebook callbacks mirror the AdMob ones and route by loc on dismissal; showads is also
		// cleared once the ad is displayed or clicked.
		fbads.setAdListener(new AbstractAdListener()
		{


			@Override
			public void onLoggingImpression(Ad ad)
			{
				super.onLoggingImpression(ad);
			}

			@Override
			public void onInterstitialDisplayed(Ad ad)
			{
				UIApplication.setShowads(false);
			}

			@Override
			public void onInterstitialDismissed(Ad ad)
			{

				UIApplication.setShowads(false);
				switch (loc)
				{

					case 0:
						final Intent intent = new Intent(Loading.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
						break;
					case 1:
						final Intent intent1 = new Intent(getApplicationContext(), ImageGrid.class);
						intent1.putExtra("cat_id",0);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent1, 0);
						break;
					case 2:

						final Intent intent2 = new Intent(getApplicationContext(), Catlist.class);
						intent2.putExtra("lang_id",1);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent2, 0);
						break;
					case 3:
						final Intent intent3 = new Intent(getApplicationContext(), Catlist.class);
						intent3.putExtra("lang_id",2);
						intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent3, 0);
						break;
					case 4:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",0);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 5:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",1);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 6:

						pagerIntent.putExtra("cat_id",0);
						pagerIntent.putExtra("position",2);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 7:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",0);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 8:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",1);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
					case 9:

						pagerIntent.putExtra("cat_id",cat_id);
						pagerIntent.putExtra("position",2);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pagerIntent, 0);
						break;
				}
			}

			@Override
			public void onError(Ad ad,AdError adError)
			{
				UIApplication.setShowads(false);
				// Falls back to AdMob with the same request. If that load finishes before the
				// timer ends, AdMob's onAdLoaded sets showads and onFinish shows it.
				admobad.loadAd(adRequest);
				Log.i(Loading.this.getString(R.string.app_name),"FB ad failed " + adError.getErrorMessage() );
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				UIApplication.setShowads(true);
				Log.i(Loading.this.getString(R.string.app_name),"FB ad loaded ");
			}

			@Override
			public void onAdClicked(Ad ad)
			{
				UIApplication.setShowads(false);
			}
		});

		// showads is static and may still be true from an earlier splash; in that case AdMob is
		// loaded even with the Facebook app present. Example: a first launch with the app
		// installed and the flag false loads only the Facebook ad.
		if(UIApplication.isFbinstalled() && !UIApplication.isShowads()) {
			fbads.loadAd();
		} else
		admobad.loadAd(adRequest) ;

		// Runs 3000 ms in total with 50 ms ticks; onTick does nothing, so only onFinish acts.
		countDownTimer = new CountDownTimer(3000, 50)
		{

			@Override
			public void onTick(long l)
			{

			}

			@Override
			public void onFinish()
			{
				countDownTimer.cancel();
				// The splash hands on here, to home or to the ad's close handler, so a later
				// pause, such as the ad's own screen, leaves onResume nothing to do.
				countDownTimer = null;

				if(!paused) {
					// An ad is shown only if a load callback set the flag within the 3 s.
					// Otherwise home opens at once, and an ad that loads later is not shown from
					// here.
					if (UIApplication.isShowads()) {
						showAds();
					} else {
						final Intent intent = new Intent(Loading.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
					}

				}

			}

		};

		countDownTimer.start();

	}

	/**
	 * Prefers a loaded Facebook ad, then a loaded AdMob ad. It does nothing when showads is false
	 * or when neither ad has finished loading. Being static, it acts on the ads created by the
	 * most recent onCreate.
	 */
	public static void showAds() {
		if (UIApplication.isShowads()) {

			if (fbads != null && fbads.isAdLoaded()) {
				fbads.show();
			} else if (admobad !=null && admobad.isLoaded()) {
				admobad.show();
			}
		}
	}

    @Override
	protected void onPause()
	{
		super.onPause();
		// The null check limits this to the waiting period, so paused marks only an interrupted
		// wait.
		if (countDownTimer != null) {
			countDownTimer.cancel();

			paused=true;
		}

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// An interrupted wait is not restarted; the user goes home instead. paused stays true
		// until the next onCreate, so every later resume of this instance also goes home.
		if(paused)
			onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// Back never leaves the app from here; it opens MainActivity instead. Starting
		// MainActivity pauses this activity, and onPause then cancels a pending timer.
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}
}
