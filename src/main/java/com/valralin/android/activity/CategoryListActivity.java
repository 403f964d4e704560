/*
 * Lists the categories of the selected city under a header row; tapping one opens a deals list
 * inside the parent tab group. On each resume with a city selected, DataEngine is asked for the
 * categories, and one callback created in onCreate writes both the cached and the server result
 * into the categories field and the adapter. A tap passes the whole category array and the tapped
 * index, less the header, to DealsListActivity.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.common.collect.Lists;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.tabs.TabActivityGroup;
import com.valralin.android.adapter.MapAdapter;
import com.valralin.android.client.my.R;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.view.EmptyScreenView;

import java.util.Map;

/**
 * Activity for list of all categories.
 */
public class CategoryListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ValraLinApplication application;
	private EmptyScreenView emptyList;
	private MapAdapter categoryAdapter;
	private ListView categoryList;
	private Map<String, Object>[] categories;
	private DataEngine dataEngine;
	private HandledDataRequestCallback<Map<String, Object>[]> categoriesRequestCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category_list_activity);

		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();

		categoryList = (ListView) findViewById(R.id.categoryList);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; addHeaderView puts it at list position 0, so category positions
		// shift by one.
		View categoryListHeader = layoutInflater.inflate(R.layout.category_list_header, null);
		categoryList.addHeaderView(categoryListHeader);
		RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.categoryListEmptyView);
		categoryList.setEmptyView(emptyView);

		emptyList = (EmptyScreenView) findViewById(R.id.noCategories);

		// Keys and view ids are matched by index: "name" fills R.id.name and "icon" fills
		// R.id.icon.
		String[] from = new String[] { "name", "icon" };
		// value types of the mapped columns, as understood by MapAdapter
		int[] types = new int[] { MapAdapter.KEY_TYPE_DEFAULT, MapAdapter.KEY_TYPE_IMAGE };
		int[] to = new int[] { R.id.name, R.id.icon };
		categoryAdapter = new MapAdapter(this, R.layout.category_list_item, from, types, to);
		categoryAdapter.setPlaceholder(R.drawable.blank);
		categoryAdapter.setImageSize(48, 48);

		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(this);

		categoriesRequestCallback = new HandledDataRequestCallback<Map<String, Object>[]>(this) {

			@Override
			public void onDatabaseResult(Map<String, Object>[] result) {
				// Kept so onItemClick can pass the whole array; a null result sets it to null too.
				categories = result;
				// Cached data shows a loading message if empty. The server result in onWebServiceResult replaces
				// it with "no categories available".
				emptyList.setContent(R.drawable.no_deals_icon, R.string.categories_loading, 0);
				setCategories(result);
			}

			@Override
			public void onWebServiceResult(Map<String, Object>[] result) {
				categories = result;
				emptyList.setContent(R.drawable.no_deals_icon, R.string.no_categories_available, 0);
				setCategories(result);
			}

			@Override
			public void onHandledWebServiceException(Exception e) {
			}

			@Override
			public void onDialogRetryButton() {
				// Re-sends the same request for the currently selected city.
				getCategories();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);

		// Without a selected city no request is sent and the list keeps its contents.
		if(application.hasSelectedCity())
		{
			getCategories();
		}
	}

	// Lifecycle callbacks for analytic tools.
	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "menu.page");
		ApsalarUtil.onPageView("menu.page");

		FacebookUtils.measureMobileAppInstallAds(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * get categories for selected city
	 */
	private void getCategories() {
		dataEngine
				.getCategories(application.getSelectedCityId(), categoriesRequestCallback);
	}

	/*
	 * set retrieved categories to list adapter
	 */
	private void setCategories(Map<String, Object>[] categories) {
		categoryAdapter.clear();
		// A null array leaves the adapter empty, so the list's empty view shows.
		if (categories != null) {
			for (int i = 0; i < categories.length; i++) {
				categoryAdapter.add(categories[i]);
			}
		}
		categoryAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuUtils.addLoginOrLogoutMenuItem(menu, application.hasCustomerCredentials());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuUtils.onMenuSelected(item, this, application);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getParent(), DealsListActivity.class);
		// Lists.newArrayList copies the array into an ArrayList, which putExtra takes as a
		// Serializable.
		intent.putExtra("categories", Lists.newArrayList(categories));
		// Positions count the header as row 0, so with one header position 3 becomes index 2; a
		// tap on the header itself gives 0, the first category.
		intent.putExtra("position", position < 1 ? 0 : position - categoryList.getHeaderViewsCount());
		// The parent is cast to TabActivityGroup, and the deals list opens as its child under
		// DealsListActivity's simple name.
		TabActivityGroup parentActivity = (TabActivityGroup) getParent();
		parentActivity.startChildActivity(DealsListActivity.class.getSimpleName(), intent);
	}

}
