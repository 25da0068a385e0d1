/*
 * Shows the cards of one e-card category as a grid of animated previews and opens ViewECards on
 * the tapped card. onCreate reads the category id, loads the card list once and binds
 * CardGridAdapter. Each cell loads its card's gif path through Glide and hides its spinner when
 * the load ends, whether it succeeds or fails. The card list stays fixed for the life of the
 * screen, so grid positions stay valid for the click handler. The options menu leads home, to
 * favourites or to the gallery, and the banner is paused, resumed and destroyed with the activity.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The cards of one e-card category ("cat_id" extra) in a grid. A tap opens ViewECards on that card.
 */
public class ECardGrid extends AbsListViewBaseActivity {

    /**
     * Loaded once in onCreate; the adapter and the click handler both index into it.
     */
    List<Ecard> cards;
    int cat_id;
    ConnectionMonitor dbsource;
    private AdView admob_banner;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_grid);
        admob_banner = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        admob_banner.loadAd(adRequest);

        // A missing extra gives category 0.
        cat_id = getIntent().getIntExtra("cat_id", 0);
        dbsource = new ConnectionMonitor(getApplicationContext());
        // The same query ViewECards makes, so a position here names the same card there.
        dbsource.openDatabse();
        cards = dbsource.getEcards(cat_id);
        dbsource.closeDatabse();

        // listView comes from the base class; this screen binds a GridView to it.
        listView = (GridView) findViewById(R.id.gridview);
        listView.setAdapter(new CardGridAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent viewIntent = new Intent(ECardGrid.this, ViewECards.class);
                viewIntent.putExtra("cat_id", cat_id);
                // Only the position is passed, not the card itself, so ViewECards must rebuild the
                // same list to find the card.
                viewIntent.putExtra("pos", position);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(viewIntent, 0);
            }
        });
    }

    /**
     * Held in the cell's tag so that a recycled cell reuses its views.
     */
    static class ViewHolder {
        ImageView image;
        ProgressBar progressBar;
    }

    class CardGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Ecard getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final because the Glide listener below captures it to reach this cell's spinner.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide.with on this activity ties the request to the lifecycle of the screen.
            Glide.with(ECardGrid.this)
                    .load(cards.get(position).getEcard_gif())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide go on to handle the
                        // target as usual; only the spinner is dealt with here.
                        @Override
                        public boolean onException(Exception e, String model,
                                Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.image);

            return convertView;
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
            // Home clears the screens above an existing MainActivity and closes this one.
            case R.id.home:
                Intent i = new Intent(ECardGrid.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            // No CLEAR_TOP flag is set here; -1 selects favourites and -2 the saved gallery files,
            // as ImagePager reads them.
            case R.id.fav:
                Intent favIntent = new Intent(ECardGrid.this, ImageGrid.class);
                favIntent.putExtra("cat_id", -1);
                startActivityForResult(favIntent, 0);
                break;
            case R.id.gallery:
                Intent gallIntent = new Intent(ECardGrid.this, ImageGrid.class);
                gallIntent.putExtra("cat_id", -2);
                startActivityForResult(gallIntent, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // The field is looked up only on the support MenuBuilder class. Set to true, it makes
            // overflow items show icons, and any failure is only logged.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Field field = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                    field.setAccessible(true);
                    field.setBoolean(menu, true);
                } catch (Exception e) {
                    Log.i(getString(R.string.app_name), "onMenuOpened(" + featureId + ", " + menu + ")", e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The banner resumes after the activity does and pauses before it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (admob_banner != null) {
            admob_banner.resume();
        }
    }

    @Override
    protected void onPause() {
        if (admob_banner != null) {
            admob_banner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admob_banner != null) {
            admob_banner.destroy();
        }
    }
}
