/*
 * Lists the e-card categories for the language given by the "lang_id" extra. Each row shows the
 * category name and the first three of its e-cards as image tiles. The category list is read once
 * in onCreate, but each row queries the database again for its e-cards every time it is bound.
 * Tapping a tile opens ViewECards at that card's index, "See More..." opens ECardGrid for the
 * category, and the options menu leads to MainActivity or ImageGrid. The banner ad follows the
 * activity's pause, resume and destroy calls.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ECardCatList extends ActionBarActivity {
	private ListView listView;
	/**
	 * Shared by onCreate and every row bind; each query is wrapped in its own
	 * openDatabse/closeDatabse pair, so no connection stays open between calls.
	 */
	private ConnectionMonitor dbsource;
	private Typeface tf;

	/**
	 * Loaded once in onCreate and never reloaded; the adapter's count and every row position index
	 * into this list.
	 */
	private List<Category> categories;
	private int lang_id;
	/**
	 * Scratch list replaced on each getView call by the e-cards of the row being bound; it is only
	 * read during that call, since the Glide load arguments are taken from it at once.
	 */
	private List<Ecard> tempEcards;

	private AdRequest adRequest;

	private AdView admob_banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Loaded once here and applied to both text views of each row as it is bound.
		tf = Typeface.createFromAsset(getAssets(), "font/MATURASC.TTF");
		admob_banner = (AdView)findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		admob_banner.loadAd(adRequest);

		tempEcards = new ArrayList<Ecard>();

		Intent intent = getIntent();
		// Falls back to 0 when the launching intent carries no "lang_id" extra.
		lang_id = intent.getIntExtra("lang_id", 0);

		dbsource = new ConnectionMonitor(getApplicationContext());
		listView = (ListView) findViewById(R.id.listView);

		// The query runs on the main thread; it must finish before the adapter is set, because
		// getCount reads categories.
		dbsource.openDatabse();
		categories = dbsource.getCategory(lang_id, 3);
		dbsource.closeDatabse();

		listView.setAdapter(new CategoryAdapter());

	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated, not when a recycled row is rebound.
	 */
	static class ViewHolder {
		TextView cat_name;
		TextView see_more;
		ImageView img1, img2, img3;
		ProgressBar p1,p2,p3;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A non-null view is a recycled row that already carries its ViewHolder tag from an
			// earlier inflate.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.cat_item, viewGroup, false);
				holder = new ViewHolder();

				holder.cat_name = (TextView) view.findViewById(R.id.cat_name);
				holder.see_more = (TextView) view.findViewById(R.id.seemore);
				holder.img1 = (ImageView) view.findViewById(R.id.image1);
				holder.img2 = (ImageView) view.findViewById(R.id.image2);
				holder.img3 = (ImageView) view.findViewById(R.id.image3);
				holder.p1 = (ProgressBar) view.findViewById(R.id.progress1);
				holder.p2 = (ProgressBar) view.findViewById(R.id.progress2);
				holder.p3 = (ProgressBar) view.findViewById(R.id.progress3);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Set on every bind, so new and recycled rows both get the asset font.
			holder.cat_name.setTypeface(tf);
			holder.see_more.setTypeface(tf);

			// Load the e-cards of this category to show the first three as previews
			tempEcards.clear();
			// This query runs each time a row is bound, including when scrolling rebinds a
			// recycled row, so it adds database work to every scroll.
			dbsource.openDatabse();
			tempEcards = dbsource
					.getEcards(categories.get(position).getCat_id());
			dbsource.closeDatabse();

			holder.cat_name.setText(categories.get(position).getCat_name());

			holder.see_more.setText("See More...");

			// The listeners below need a final reference, and holder itself cannot be one because
			// it is assigned in both branches above.
			final ViewHolder holder1 = holder;
			// A category may hold fewer than three e-cards. A missing tile loads null, which Glide
			// reports as a failure: the tile is cleared and its spinner hidden.
			Glide.with(ECardCatList.this)
					.load(tempEcards.size() > 0 ? tempEcards.get(0).getEcard_gif() : null)
					.listener(new RequestListener<String, GlideDrawable>() {

						// Returning false lets Glide carry on with its default handling, so the
						// listener only hides the spinner and leaves showing the image or error to
						// Glide.
						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target, boolean isFirstResource) {
							holder1.p1.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource,
								String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							holder1.p1.setVisibility(View.GONE);
							return false;
						}
					}).into(holder.img1);
			
			// The second tile needs at least two e-cards; with one card it loads null and takes
			// the failure path.
			Glide.with(ECardCatList.this)
			.load(tempEcards.size() > 1 ? tempEcards.get(1).getEcard_gif() : null)
			.listener(new RequestListener<String, GlideDrawable>() {

				@Override
				public boolean onException(Exception e, String model,
						Target<GlideDrawable> target, boolean isFirstResource) {
					holder1.p2.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource,
						String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					holder1.p2.setVisibility(View.GONE);
					return false;
				}
			}).into(holder.img2);
			
			// The third tile needs at least three e-cards, for example a category with exactly two
			// shows only the first two tiles.
			Glide.with(ECardCatList.this)
			.load(tempEcards.size() > 2 ? tempEcards.get(2).getEcard_gif() : null)
			.listener(new RequestListener<String, GlideDrawable>() {

				@Override
				public boolean onException(Exception e, String model,
						Target<GlideDrawable> target, boolean isFirstResource) {
					holder1.p3.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource,
						String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					holder1.p3.setVisibility(View.GONE);
					return false;
				}
			}).into(holder.img3);

			// Listeners are set again on every bind, so a recycled row always opens the category
			// of its current position and not an earlier one.
			holder.see_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent gridIntent = new Intent(ECardCatList.this,
							ECardGrid.class);
					gridIntent.putExtra("cat_id", categories.get(position)
							.getCat_id());
					gridIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(gridIntent, 0);
				}
			});

			// The "pos" extra matches the tile's preview index, so tapping the third tile sends 2
			// and the viewer opens at the same card shown in that tile.
			holder.img1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int cat_id = categories.get(position).getCat_id();
					Intent pagerIntent = new Intent(ECardCatList.this,
							ViewECards.class);
					pagerIntent.putExtra("cat_id", cat_id);
					pagerIntent.putExtra("pos", 0);
					pagerIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(pagerIntent, 0);
				}
			});

			holder.img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int cat_id = categories.get(position).getCat_id();
					Intent pagerIntent = new Intent(ECardCatList.this,
							ViewECards.class);
					pagerIntent.putExtra("cat_id", cat_id);
					pagerIntent.putExtra("pos", 1);
					pagerIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(pagerIntent, 0);
				}
			});

			holder.img3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int cat_id = categories.get(position).getCat_id();
					Intent pagerIntent = new Intent(ECardCatList.this,
							ViewECards.class);
					pagerIntent.putExtra("cat_id", cat_id);
					pagerIntent.putExtra("pos", 2);
					pagerIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					pagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(pagerIntent, 0);
				}
			});

			return view;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item id not matched below does nothing here and is passed on to the superclass.
		int id = item.getItemId();
		switch (id) {
		case R.id.home:
			// The finish call removes this list, so going back from the home screen does not
			// return to it.
			Intent i = new Intent(ECardCatList.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.fav:
			Intent gridIntent = new Intent(ECardCatList.this, ImageGrid.class);
			// ImageGrid receives -1 from the fav item and -2 from the gallery item, so these two
			// values select its mode and must stay distinct.
			gridIntent.putExtra("cat_id", -1);
			gridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			gridIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gridIntent, 0);
			break;
		case R.id.gallery:
			Intent gallIntent = new Intent(ECardCatList.this, ImageGrid.class);
			gallIntent.putExtra("cat_id", -2);
			gallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			gallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gallIntent, 0);
			break;
		}
		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * To show icons on overflow menu items by default Android removes icons
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only the action-bar menu is changed. The icon flag is a private field reached by
		// reflection, so the check below avoids calling getDeclaredField on other menu classes.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Field m = menu.getClass().getDeclaredField(
							"mOptionalIconsVisible");
					m.setAccessible(true);
					m.setBoolean(menu, true);
				} catch (Exception e) {
					// If the field is missing or cannot be set, the error is logged at info level
					// and the menu still opens, only without icons.
					Log.i(getString(R.string.app_name),
							"onMenuOpened(" + featureId + ", " + menu + ")", e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * The banner is paused before the superclass runs and resumed after it in onResume, keeping ad
	 * work inside the activity's active period.
	 */
	@Override
	protected void onPause() {
		// Pause the AdView.
		  if (admob_banner!=null)
		        admob_banner.pause();
		    
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume the AdView.
		  if (admob_banner!=null)
		        admob_banner.resume();
	}

	/**
	 * Destroying the banner before the superclass call frees its resources; the null check only
	 * matters if onCreate failed before the banner was found.
	 */
	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		  if (admob_banner!=null)
		        admob_banner.destroy();
		    
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
}
