/*
 * Shows the image categories of one language as a list, each row carrying the category name, up to
 * three preview images and a See More link. onCreate reads the language id, loads the categories
 * with cat_type 1 once and builds the image options that every row shares. CategoryAdapter then
 * fetches each row's previews from the database as the row is bound. A preview tap either hands
 * cat_id and the slot to Loading when ads are on, or opens ImagePager at that slot; See More opens
 * ImageGrid on the whole category. The menu leads home, to favourites or to the gallery, and the
 * banner follows the activity lifecycle.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The image categories of one language ("lang_id" extra), each row with three previews.
 */
public class Catlist extends ActionBarActivity {
	private ListView listView;
	private ConnectionMonitor dbsource;
	private Typeface tf;
	private List<Category> categories;
	private int lang_id;
	private DisplayImageOptions options;
	private AdRequest adRequest;
	private AdView admob_banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Loaded once here and applied to both text views of every row in getView.
		tf = Typeface.createFromAsset(getAssets(), "font/MATURASC.TTF");
		admob_banner = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		admob_banner.loadAd(adRequest);

		// A missing extra gives language 0.
		lang_id = getIntent().getIntExtra("lang_id", 0);

		dbsource = new ConnectionMonitor(getApplicationContext());
		listView = (ListView) findViewById(R.id.listView);

		// cat_type 1 holds the image categories; ECardCatList lists the e-card ones (3).
		dbsource.openDatabse();
		categories = dbsource.getCategory(lang_id, 1);
		dbsource.closeDatabse();

		// Shared by every preview load: the launcher icon while loading, separate drawables for an
		// empty URI and for a failure, and RGB_565, which takes 2 bytes a pixel instead of the 4
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		listView.setAdapter(new CategoryAdapter());
	}

	/**
	 * Kept in the row's tag so a recycled row skips the findViewById calls; both arrays are
	 * indexed by preview slot, 0 to 2.
	 */
	static class ViewHolder {
		TextView cat_name;
		TextView see_more;
		ImageView[] images = new ImageView[3];
		ProgressBar[] progress = new ProgressBar[3];
	}

	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int i) {
			return categories.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A null view means a new row to inflate; otherwise the row is being recycled and its
			// holder comes back from the tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.cat_item, viewGroup, false);
				holder = new ViewHolder();
				holder.cat_name = (TextView) view.findViewById(R.id.cat_name);
				holder.see_more = (TextView) view.findViewById(R.id.seemore);
				holder.images[0] = (ImageView) view.findViewById(R.id.image1);
				holder.images[1] = (ImageView) view.findViewById(R.id.image2);
				holder.images[2] = (ImageView) view.findViewById(R.id.image3);
				holder.progress[0] = (ProgressBar) view.findViewById(R.id.progress1);
				holder.progress[1] = (ProgressBar) view.findViewById(R.id.progress2);
				holder.progress[2] = (ProgressBar) view.findViewById(R.id.progress3);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final int cat_id = categories.get(position).getCat_id();
			holder.cat_name.setTypeface(tf);
			holder.see_more.setTypeface(tf);
			holder.cat_name.setText(categories.get(position).getCat_name());
			holder.see_more.setText("See More...");

			// Previews are read each time a row is bound, with the database opened and closed
			// around that single query.
			dbsource.openDatabse();
			ArrayList<OnlineImages> previews = dbsource.getCatImages(cat_id);
			dbsource.closeDatabse();

			for (int i = 0; i < 3; i++) {
				final ProgressBar progress = holder.progress[i];
				// Slots past the end of the preview list are cleared, because a recycled row would
				// otherwise keep the previous category's image and click target. With 2 previews,
				// slots 0 and 1 load and slot 2 is emptied.
				if (i >= previews.size()) {
					holder.images[i].setImageDrawable(null);
					holder.images[i].setOnClickListener(null);
					progress.setVisibility(View.GONE);
					continue;
				}
				// The listener shows this slot's spinner when the load starts and hides it on
				// success or failure.
				ImageLoader.getInstance().displayImage(previews.get(i).getPreview(), holder.images[i], options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progress.setVisibility(View.GONE);
							}
						});
				// The loop variable is copied into a final so that the click listener captures
				// this slot's number.
				final int index = i;
				holder.images[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loading routes loc 7 to 9 to the pager on Loading.cat_id at position 0 to 2.
						Loading.loc = 7 + index;
						Loading.cat_id = cat_id;
						// With ads on, Loading takes over navigation using the loc and cat_id just
						// set; otherwise ImagePager opens directly at this slot.
						if (UIApplication.isShowads()) {
							Loading.showAds();
						} else {
							Intent pagerIntent = new Intent(Catlist.this, ImagePager.class);
							pagerIntent.putExtra("cat_id", cat_id);
							pagerIntent.putExtra("position", index);
							pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(pagerIntent, 0);
						}
					}
				});
			}

			// Set again on every bind, so a recycled row opens the category it now shows.
			holder.see_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent gridIntent = new Intent(Catlist.this, ImageGrid.class);
					gridIntent.putExtra("cat_id", cat_id);
					gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(gridIntent, 0);
				}
			});

			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			// Returns to an existing MainActivity by clearing the screens above it, then finishes
			// this one.
			Intent i = new Intent(Catlist.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.fav:
			Intent gridIntent = new Intent(Catlist.this, ImageGrid.class);
			// ImagePager reads cat_id -1 as the favourite list and -2 as the saved gallery files;
			// ImageGrid gets the same values here.
			gridIntent.putExtra("cat_id", -1);
			gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gridIntent, 0);
			break;
		case R.id.gallery:
			Intent gallIntent = new Intent(Catlist.this, ImageGrid.class);
			gallIntent.putExtra("cat_id", -2);
			gallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gallIntent, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// Only the support menu class has the mOptionalIconsVisible field, and setting it
			// makes overflow items show their icons. A failed lookup is only logged, and the menu
			// then opens without icons.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
					m.setAccessible(true);
					m.setBoolean(menu, true);
				} catch (Exception e) {
					Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onPause() {
		// The banner is paused before the activity's own step, resumed after it, and destroyed
		// with the screen.
		if (admob_banner != null)
			admob_banner.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (admob_banner != null)
			admob_banner.resume();
	}

	@Override
	protected void onDestroy() {
		if (admob_banner != null)
			admob_banner.destroy();
		super.onDestroy();
	}
}
