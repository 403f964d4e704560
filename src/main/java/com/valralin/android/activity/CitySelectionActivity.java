/*
 * Lists the active cities and lets the user pick one. Every onResume asks the data engine for the
 * cities, and onPause drops any pending request. The database result and the web-service result
 * both go through addResults, which rebuilds the adapter and marks the city the application has
 * stored as selected. A tap stores the chosen id and name in the application, deletes every cached
 * category row and closes the screen.
 */
package com.valralin.android.activity;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.adapter.MapAdapter;
import com.valralin.android.client.my.R;
import com.valralin.android.database.provider.table.Category;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

public class CitySelectionActivity extends ListActivity {

	// instance variables
	private DataEngine dataEngine;
	private ValraLinApplication application;

	private ListView list;
	private MapAdapter cityListAdapter;
	/**
	 * Key in each row map holding a Boolean, which the adapter draws as an on/off image rather
	 * than as text.
	 */
	private static final String KEY_CITY_SELECTED = "selected";

	// callbacks
	private HandledDataRequestCallback<Map<String, Object>[]> webserviceCallback;

	// views
	private TopBarView topBar;

	// extra
	public static final String REQUEST_CODE_SELECT_CITY = "request_select_city";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();

		// views
		setContentView(R.layout.city_selection_activity);

		list = getListView();

		// create adapter
		String[] from = new String[] { "name", "cityId", KEY_CITY_SELECTED };
		// field types for the adapter
		int[] types = new int[] { MapAdapter.KEY_TYPE_DEFAULT, MapAdapter.KEY_TYPE_DEFAULT, MapAdapter.KEY_TYPE_IMAGE_ON_OFF };
		// from, types and to are parallel arrays: index i binds map key from[i], drawn as
		// types[i], to view to[i]. For example, index 2 binds "selected" as an on/off image to
		// citySelected.
		int[] to = new int[] { R.id.cityName, R.id.cityId, R.id.citySelected };

		cityListAdapter = new MapAdapter(this, R.layout.city_list_item, from, types, to);
		cityListAdapter.setPlaceholder(R.drawable.blank);
		// A selected row shows the checkmark; the off state is given null.
		cityListAdapter.setImageOnOffResources(R.drawable.checkmark_generic, null);

		setListAdapter(cityListAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Map<String, Object> selectedCity = cityListAdapter.getItem(pos);
				// addResults compares later loads against this stored id, so the new city is the
				// one that gets the checkmark next time.
				application.setSelectedCity((String) selectedCity.get("cityId"), (String) selectedCity.get("name"));

				// delete all categories in db
				ContentResolver contentResolver = application.getContentResolver();
				// Null selection and arguments delete all rows in the category table, so no
				// categories of the previous city are left cached.
				contentResolver.delete(Category.CONTENT_URI, null, null);

				// cities are changed, so we have to get new categories for the
				// new city
				finish();
			}
		});

		topBar = (TopBarView) findViewById(R.id.topBar);

		// set callbacks
		webserviceCallback = new HandledDataRequestCallback<Map<String, Object>[]>(this) {
			@Override
			public void onDatabaseResult(Map<String, Object>[] result) {
				// A database result can arrive before the web-service one; both are accepted
				// because addResults replaces the list rather than appending.
				if (result != null)
					addResults(result);
			}

			@Override
			public void onWebServiceResult(Map<String, Object>[] result) {
				// The spinner stops only on a web-service result or a handled exception, not on a
				// database result.
				topBar.stopProgress();

				if (result != null)
					addResults(result);
			}

			@Override
			public void onHandledWebServiceException(Exception e) {
				topBar.stopProgress();
			}

			@Override
			public void onDialogRetryButton() {
				// Retrying reissues the request, which also restarts the top-bar progress.
				getActiveCities();
			}

			@Override
			public void onDialogCancelButton() {
				finish();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		FacebookUtils.measureMobileAppInstallAds(this);
		// Requested on every resume, so coming back to this screen refreshes the list.
		getActiveCities();
	}

	@Override
	protected void onPause() {
		// Drops the requests still pending in the data engine before the screen leaves the
		// foreground; onResume starts a fresh one.
		dataEngine.deleteAllPendingRequests();
		topBar.stopProgress();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "cityselect.page");
		ApsalarUtil.onPageView("cityselect.page");
	}

	private void getActiveCities() {
		topBar.startProgress();
		dataEngine.getActiveCities(webserviceCallback);
	}

	private void addResults(Map<String, Object>[] result) {
		// Clearing first means a second delivery, such as a database result followed by a
		// web-service result, replaces the rows instead of duplicating them.
		cityListAdapter.clear();

		if (result != null) {
			String selectedId = application.getSelectedCityId();
			for (Map<String, Object> map : result) {
				// Each result map must hold a non-null "cityId", because equals is called on it; a
				// row is marked only when its id equals the stored selected id.
				addCity((String) map.get("name"), (String) map.get("cityId"), map.get("cityId").equals(selectedId));
			}
			// Notified once after all rows are added, not once per row.
			cityListAdapter.notifyDataSetChanged();
		}
	}

	private void addCity(final String cityName, final String cityId, final boolean citySelected) {

		// Keys match the adapter's from array so that each value reaches its view.
		Map<String, Object> city = new HashMap<String, Object>();
		city.put("cityId", cityId);
		city.put("name", cityName);
		city.put(KEY_CITY_SELECTED, citySelected);

		cityListAdapter.add(city);
	}
}
