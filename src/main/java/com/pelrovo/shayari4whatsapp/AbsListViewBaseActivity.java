package com.pelrovo.shayari4whatsapp;

import android.support.v7.app.ActionBarActivity;
import android.widget.AbsListView;

/**
 * Base of the grid screens: holds the list or grid view that the subclass binds.
 */
public abstract class AbsListViewBaseActivity extends ActionBarActivity {

	protected AbsListView listView;
}
