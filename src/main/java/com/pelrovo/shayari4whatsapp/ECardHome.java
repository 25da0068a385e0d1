/*
 * Shows a two-row home screen of e-card previews, one row per language, with a banner ad and an
 * options menu for home, favourites and gallery. onCreate builds the row labels, the database
 * helper and the list. For each row, the inner adapter opens the database, loads preview cards for
 * that row's language into the shared tempEcards field, and hands three gif URIs to Glide. Tapping
 * "See More..." opens the category list for that language. Tapping a preview re-queries the same
 * language and opens the viewer on that card.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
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

public class ECardHome extends ActionBarActivity
{


	/**
	 * Opened and closed around each single query in the adapter rather than kept open for the
	 * activity's lifetime.
	 */
	private ConnectionMonitor dbssource;
	private ListView listView;
	private Typeface tf;
	private AdRequest adRequest;
	private AdView admob_banner;
	/**
	 * Row labels; their order fixes the language id each row queries, position 0 for id 1 and
	 * position 1 for id 2.
	 */
	private ArrayList<String> catlist;
	/**
	 * Shared by every row and every click listener, so it holds whichever language's preview was
	 * loaded most recently.
	 */
	private List<Ecard> tempEcards;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Clearing the hidden hardware-menu-key flag makes the action bar show its overflow button
		// even on devices with a menu key; any reflection failure is swallowed and the default
		// behaviour stays.
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
		}

		setContentView(R.layout.activity_main);

		// Loaded once here and applied to both text views of every row the adapter binds.
		tf = Typeface.createFromAsset(getAssets(), "font/MATURASC.TTF");

		admob_banner=(AdView)findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();	
		admob_banner.loadAd(adRequest);

		catlist=new ArrayList<String>();
		catlist.add(getString(R.string.hinglish));
		catlist.add(getString(R.string.hindi));
		tempEcards=new ArrayList<Ecard>();

		dbssource=new ConnectionMonitor(getApplicationContext());

		listView=(ListView)findViewById(R.id.listView);

		listView.setAdapter(new ECardAdapter());	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The favourites and gallery items open the same ImageGrid screen, told apart only by a
		// cat_id of -1 or -2; every case still returns the superclass result.
		switch (id) {
		case R.id.home:
			Intent i = new Intent(ECardHome.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			// Finishing here keeps this screen from staying in the back stack under MainActivity.
			finish();
			break;
		case R.id.fav:
			Intent favIntent = new Intent(ECardHome.this, ImageGrid.class);
			favIntent.putExtra("cat_id", -1);
			favIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			favIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(favIntent, 0);
			break;
		case R.id.gallery:
			Intent gallIntent = new Intent(ECardHome.this, ImageGrid.class);
			gallIntent.putExtra("cat_id", -2);
			gallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			gallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gallIntent, 0);
			break;


		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// For the action bar menu, setting the hidden MenuBuilder flag makes overflow items draw
		// their icons; if the field lookup fails the error is only logged and the menu opens
		// without icons.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null)
		{
			if (menu.getClass().getSimpleName().equals("MenuBuilder"))
			{
				try
				{
					Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
					m.setAccessible(true);
					m.setBoolean(menu, true);
				}
				catch (Exception e)
				{
					Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	//*******************************ADAPTER CLASS*****************************************//

	static class ViewHolder
	{
		/**
		 * Lookups done once per inflated row and stored as the view's tag, so recycled rows skip
		 * findViewById.
		 */
		TextView cat_name;
		ProgressBar p1,p2,p3;
		ImageView img1,img2,img3;
		TextView see_more;
	}


	/**
	 * Binds each entry of catlist to one row holding its label, three preview images with spinners
	 * and a "See More..." link.
	 */
	class ECardAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return catlist.size();
		}

		@Override
		public Object getItem(int i) {
			return catlist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			final ViewHolder holder;
			// A null view means a fresh row that needs inflating and a new holder; otherwise the
			// recycled row's holder is read back from its tag.
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.cat_item, viewGroup, false);
				holder = new ViewHolder();
				holder.cat_name = (TextView) view.findViewById(R.id.cat_name);
				holder.see_more= (TextView) view.findViewById(R.id.seemore);
				holder.img1= (ImageView) view.findViewById(R.id.image1);
				holder.img2= (ImageView) view.findViewById(R.id.image2);
				holder.img3= (ImageView) view.findViewById(R.id.image3);
				
				holder.p1=(ProgressBar) view.findViewById(R.id.progress1);
				holder.p2=(ProgressBar) view.findViewById(R.id.progress2);
				holder.p3=(ProgressBar) view.findViewById(R.id.progress3);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.cat_name.setTypeface(tf);
			holder.cat_name.setText(catlist.get(i));
            holder.see_more.setTypeface(tf);
			holder.cat_name.setText(catlist.get(i));
			holder.see_more.setText("See More...");

			// Maps row position to language id: row 0 queries 1 and row 1 queries 2; any other
			// position leaves tempEcards holding the last row's data.
			if(i == 0)
			{
				dbssource.openDatabse();
				tempEcards=dbssource.getECardLangPreview(1);
				dbssource.closeDatabse();
			}
			else if(i ==1)
			{
				dbssource.openDatabse();
				tempEcards=dbssource.getECardLangPreview(2);
				dbssource.closeDatabse();
			}

			// Indexes 0 to 2 are read directly, so the preview query must return at least three
			// cards per language or this throws IndexOutOfBoundsException.
			Uri gifUri1 = Uri.parse(tempEcards.get(0).getEcard_gif());
			Uri gifUri2 = Uri.parse(tempEcards.get(1).getEcard_gif());
			Uri gifUri3 = Uri.parse(tempEcards.get(2).getEcard_gif());
			
			// Each listener hides its own spinner on both success and failure; returning false
			// lets Glide carry on with its default handling of the target image view.
			Glide.with(ECardHome.this).load(gifUri1).listener(new RequestListener<Uri, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
					holder.p1.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					holder.p1.setVisibility(View.GONE);
					return false;
				}
			}).into(holder.img1);
			
			Glide.with(ECardHome.this).load(gifUri2).listener(new RequestListener<Uri, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
					holder.p2.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					holder.p2.setVisibility(View.GONE);
					return false;
				}
			}).into(holder.img2);
			
			Glide.with(ECardHome.this).load(gifUri3).listener(new RequestListener<Uri, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
					holder.p3.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					holder.p3.setVisibility(View.GONE);
					return false;
				}
			}).into(holder.img3);


			holder.see_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent catlistIntent=new Intent(ECardHome.this,ECardCatList.class);
				
					// Uses the same position-to-language mapping as the preview query and passes
					// it as lang_id.
					if(i == 0)
					{
						catlistIntent.putExtra("lang_id", 1);
					}
					else if(i ==1)
					{
						catlistIntent.putExtra("lang_id", 2);
					}
					catlistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					catlistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(catlistIntent, 0);

				}
			});
			holder.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The list is reloaded on click because, by then, another row's getView may
					// have overwritten tempEcards; for example, tapping in row 0 after row 1 was
					// bound would otherwise open a language 2 card.
					tempEcards.clear();
					if(i == 0)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(1);
						dbssource.closeDatabse();
					}
					else if(i ==1)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(2);
						dbssource.closeDatabse();
					}

					Intent viewIntent =new Intent(ECardHome.this, ViewECards.class);
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Sends the tapped card's category and id to the viewer; pos is 0 for all
					// three previews.
					viewIntent.putExtra("cat_id", tempEcards.get(0).getCat_id());
					viewIntent.putExtra("e_id", tempEcards.get(0).getEcard_id());
					viewIntent.putExtra("pos",0);
					startActivity(viewIntent);

				}
			});

			holder.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tempEcards.clear();
					if(i == 0)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(1);
						dbssource.closeDatabse();
					}
					else if(i ==1)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(2);
						dbssource.closeDatabse();
					}
					Intent viewIntent =new Intent(ECardHome.this, ViewECards.class);
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Same lookup as the first image, but reads the second preview card.
					viewIntent.putExtra("cat_id", tempEcards.get(1).getCat_id());
					viewIntent.putExtra("e_id", tempEcards.get(1).getEcard_id());
					viewIntent.putExtra("pos",0);
					startActivity(viewIntent);

				}
			});

			holder.img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tempEcards.clear();
					if(i == 0)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(1);
						dbssource.closeDatabse();
					}
					else if(i ==1)
					{
						dbssource.openDatabse();
						tempEcards=dbssource.getECardLangPreview(2);
						dbssource.closeDatabse();
					}
					Intent viewIntent =new Intent(ECardHome.this, ViewECards.class);
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Reads the third preview card, which is why at least three results are needed
					// here as well.
					viewIntent.putExtra("cat_id", tempEcards.get(2).getCat_id());
					viewIntent.putExtra("e_id", tempEcards.get(2).getEcard_id());
					viewIntent.putExtra("pos",0);
					startActivity(viewIntent);

				}
			});

			return view;
		}

	}
}
