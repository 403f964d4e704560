/*
 * Shows a signed-in customer's profile (email, names, date of birth) and bought deals on two tabs,
 * or a sign-in screen when there are no stored credentials. Every resume re-checks the login
 * state; when signed in it sends two DataEngine requests, and each callback handles both a cached
 * (database) result and a server result. Three callback objects are created once in onCreate and
 * kept in fields, and each request method resets its callback before sending. Picking a new date
 * of birth edits customerData and sends it back through an update request. The two notification
 * checkboxes mirror each other and write the application's hide flag.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.adapter.MapAdapter;
import com.valralin.android.client.my.R;
import com.valralin.android.model.CustomerData;
import com.valralin.android.model.DealData;
import com.valralin.android.model.UpdatedCustomerData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.view.EmptyScreenView;
import com.valralin.android.view.TabBarLayout;
import com.valralin.android.view.TopBarView;

import java.util.Calendar;
import java.util.Map;

/**
 * Activity for viewing customer info and bought deals.
 */
public class AccountActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Tab indexes passed to TabBarLayout.setSelectedTab: the deals tab is index 0 and the profile
	 * tab is 1.
	 */
	public static final int TAB_PROFILE = 1;
	public static final int TAB_DEALS = 0;
	/**
	 * Intent extra key under which onPause saves the selected tab and setViewDependingOnLoginState
	 * reads it back.
	 */
	private static final String SELECTED_TAB = "selected_tab";

	private ValraLinApplication application;

	private TopBarView topBar;
	private TabBarLayout tabBar;
	private LinearLayout notSignedInScreen;
	private TextView customerMail;
	private TextView customerFirstName;
	private TextView customerLastName;
	private TextView customerDOB;
	private ListView boughtDealsList;
	/**
	 * Last customer record from the info callback, null until a result arrives; the date picker
	 * takes its starting date from it and onDateSet edits it in place before sending it back.
	 */
	private CustomerData customerData;
	private EmptyScreenView emptyList;
	private CheckBox showNotifications1;
	private CheckBox showNotifications2;
	private MapAdapter boughtDealsAdapter;
	private DataEngine dataEngine;
	/**
	 * Date pattern passed to CustomerData.getDateOfBirthWithFormat wherever the date of birth is
	 * shown.
	 */
	private static final String FORMAT_DOB_IN_ACCOUNT = "dd MMM yyyy";
	/**
	 * Dialog id shared by showDialog and onCreateDialog.
	 */
	private static final int DOB_DIALOG = 888;
	private static final String EMPTY_DATA = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);

		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();

		topBar = (TopBarView) findViewById(R.id.topBar);
		notSignedInScreen = (LinearLayout) findViewById(R.id.notSignedInScreen);
		tabBar = (TabBarLayout) findViewById(R.id.tabBar);
		customerMail = (TextView) findViewById(R.id.customerEmail);
		customerFirstName = (TextView) findViewById(R.id.customerFirstName);
		customerLastName = (TextView) findViewById(R.id.customerLastName);
		customerDOB = (TextView) findViewById(R.id.customerDOB);
		boughtDealsList = (ListView) findViewById(R.id.myDealList);

		emptyList = (EmptyScreenView) findViewById(R.id.noDeals);
		emptyList.setContent(R.drawable.no_deals_icon, R.string.no_deal_available_title, 0);
		boughtDealsList.setEmptyView(emptyList);

		showNotifications1 = (CheckBox) findViewById(R.id.show_notification_1);
		showNotifications2 = (CheckBox) findViewById(R.id.show_notification_2);

		// Both boxes start from the stored flag, inverted because the flag records hiding; the
		// listeners are attached afterwards, so this first setChecked writes nothing back.
		showNotifications1.setChecked(!application.getHideNotification());
		showNotifications2.setChecked(!application.getHideNotification());
		showNotifications1.setOnCheckedChangeListener(this);
		showNotifications2.setOnCheckedChangeListener(this);

		// from, types and to are matched by index: key "imageIds" fills dealImage, "name" fills
		// dealDescription, and so on, so the three arrays must keep the same length and order.
		String[] from = new String[] { "imageIds", "name", "priceDeal", "productQty" };
		// value types of the mapped columns, as understood by MapAdapter
		int[] types = new int[] { MapAdapter.KEY_TYPE_IMAGE_ARRAY, MapAdapter.KEY_TYPE_DEFAULT, MapAdapter.KEY_TYPE_PRICE, MapAdapter.KEY_TYPE_PRODUCT_QTY };
		int[] to = new int[] { R.id.dealImage, R.id.dealDescription, R.id.dealPrice, R.id.dealBought };
		boughtDealsAdapter = new MapAdapter(this, R.layout.bought_deals_list_item, from, types, to);
		boughtDealsAdapter.setPlaceholder(R.drawable.empty_placeholder);
		// With change notification off, setCustomerProducts calls notifyDataSetChanged itself once
		// all rows are added.
		boughtDealsAdapter.setNotifyOnChange(false);
		boughtDealsList.setAdapter(boughtDealsAdapter);

		boughtDealsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = boughtDealsAdapter.getItem(position);
				// A row whose map has no productId does nothing on click; otherwise a DealData
				// built from that id carries it to the voucher screen.
				if (item.containsKey("productId")) {
					String dealId = (String) item.get("productId");
					DealData dealData = new DealData(dealId);
					startVoucherActivity(dealData);
				}
			}
		});

		customerDOB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateDOBViewGroupClick(v);
			}
		});

		// Each callback is created once and reused for every request of its kind. Each request
		// resets its isFinished and error state first.
		getCustomerInfoWithDOBCallback = new GetCustomerInfoWithDOBCallback(this);
		getCustomerProductsCallback = new GetMyDealsCallback(this);
		updateCustomerInfoCallback = new UpdateCustomerInfoCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		FacebookUtils.measureMobileAppInstallAds(this);

		// Runs on every resume, so signing in or out on another screen is picked up on return.
		setViewDependingOnLoginState();
	}

	/*
	 * set visible of custom views depending on login state
	 */
	public void setViewDependingOnLoginState() {
		// Signed out: only the sign-in screen shows and no request is sent; the hidden tab bar is
		// set to the profile tab.
		if (!application.hasCustomerCredentials()) {
			notSignedInScreen.setVisibility(View.VISIBLE);
			tabBar.setVisibility(View.INVISIBLE);
			topBar.showRightButton(false);
			topBar.showButton(false);
			tabBar.setSelectedTab(TAB_PROFILE);
		} else {
			notSignedInScreen.setVisibility(View.INVISIBLE);
			tabBar.setVisibility(View.VISIBLE);
			topBar.showRightButton(false);
			topBar.showButton(false);
			// The tab comes from the intent extra saved in onPause, defaulting to the profile tab,
			// and an index stored in the application under this class's simple name overrides it.
			// Example: extra 0 (deals) and stored 1 give the profile tab.
			int tabIndex = getIntent().getIntExtra(SELECTED_TAB, AccountActivity.TAB_PROFILE);
			Integer externalSavedTabIndex = application.getTabIndex(this.getClass().getSimpleName());
			if (externalSavedTabIndex != null) {
				tabIndex = externalSavedTabIndex;
			}
			tabBar.setSelectedTab(tabIndex);
			getCustomerData();
		}

		// The stored index is cleared on both branches, so it applies to one resume only.
		application.setTabIndex(this.getClass().getSimpleName(), null);
	}

	@Override
	protected void onPause() {
		// Requests still in flight are dropped when the screen leaves the foreground, so the
		// spinner they would have stopped is stopped here.
		dataEngine.deleteAllPendingRequests();

		topBar.stopProgress();
		// Saved into this activity's own intent so the next onResume reopens the same tab.
		getIntent().putExtra(SELECTED_TAB, tabBar.getSelectedTab());
		super.onPause();
	}

	// Lifecycle callbacks for analytic tools.
	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "account.page");
		ApsalarUtil.onPageView("account.page");
	}

	/**
	 * Shows a chooser for the contact intent.
	 * 
	 * @param view
	 *            a View that triggers this method
	 */
	public void onContactClick(View view) {
		startActivity(Intent.createChooser(CountryUtils.getContactIntent(), getResources().getString(R.string.menu_contact)));
	}

	/**
	 * Creates the date picker dialog
	 * 
	 * @param id
	 *            the id of the dialog to be shown
	 * 
	 * @return the created dialog
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DOB_DIALOG:
			// Returns null when no customer data has loaded yet. Activity.showDialog calls this
			// only the first time for an id and reuses the dialog after that.
			if (customerData != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(customerData.getDateOfBirth());
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, as DatePickerDialog expects, so a March birthday
				// passes 2 unchanged.
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// Built on the parent activity's context; onDOBSetListener receives the picked
				// date.
				dialog = new DatePickerDialog(getParent(), onDOBSetListener, year, month, day);
			}
			break;
		}
		return dialog;
	}

	public void onLogoutButtonClick(View view) {
		MenuUtils.logout(this, application);
	}

	private GetCustomerInfoWithDOBCallback getCustomerInfoWithDOBCallback;
	private GetMyDealsCallback getCustomerProductsCallback;
	private UpdateCustomerInfoCallback updateCustomerInfoCallback;

	public void clearCustomerInfoView() {
		customerMail.setText(EMPTY_DATA);
		customerFirstName.setText(EMPTY_DATA);
		customerLastName.setText(EMPTY_DATA);
		customerDOB.setText(EMPTY_DATA);
	}

	/**
	 * Error display rule shared by the callbacks below. An exception that arrives before
	 * isFinished is only stored in error, and onWebServiceResult shows it once a non-null result
	 * arrives. An exception after isFinished is shown at once. The update callback keeps the base
	 * class's alert, so a failed update, which gets no later result, is shown when it fails.
	 */
	private class GetCustomerInfoWithDOBCallback extends HandledDataRequestCallback<CustomerData> {

		public GetCustomerInfoWithDOBCallback(Activity activity) {
			super(activity);
			super.setOmitDialog(true);
		}

		@Override
		public void onDatabaseResult(CustomerData result) {
			// Fields are blanked before filling, so a null cached result leaves the profile empty
			// instead of keeping older values.
			clearCustomerInfoView();
			if (result != null) {
				customerData = result;
				setCustomerInfo(customerData);
			}
		}

		@Override
		public void onWebServiceResult(CustomerData result) {
			topBar.stopProgress();
			isFinished = true;
			if (result != null) {
				customerData = result;
				setCustomerInfo(customerData);
				// The outer field holds this same callback (assigned in onCreate), so this reads
				// its own stored error.
				if (getCustomerInfoWithDOBCallback.error != null) {
					showAlertDialog(getCustomerInfoWithDOBCallback.error);
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			if (getCustomerInfoWithDOBCallback.isFinished) {
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
			topBar.stopProgress();
		}

		@Override
		public void onDialogRetryButton() {
			// Re-sends through getCustomerInfo, which resets this callback and restarts the
			// spinner.
			getCustomerInfo();
		}
	}

	private class UpdateCustomerInfoCallback extends HandledDataRequestCallback<UpdatedCustomerData> {

		public UpdateCustomerInfoCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onDatabaseResult(UpdatedCustomerData result) {
		}

		@Override
		public void onWebServiceResult(UpdatedCustomerData result) {
			topBar.stopProgress();
			isFinished = true;
			if (result != null) {
				if (updateCustomerInfoCallback.error != null) {
					showAlertDialog(updateCustomerInfoCallback.error);
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			if (updateCustomerInfoCallback.isFinished) {
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
			topBar.stopProgress();
		}

		@Override
		public void onDialogRetryButton() {
			// Defers to the base class's retry handling, unlike the two loading callbacks, which
			// re-send their own request.
			super.onDialogRetryButton();
		}
	}

	private class GetMyDealsCallback extends HandledDataRequestCallback<Map<String, Object>[]> {

		public GetMyDealsCallback(Activity activity) {
			super(activity);
			super.setOmitDialog(true);
		}

		@Override
		public void onDatabaseResult(Map<String, Object>[] result) {
			// While only cached data is in, the empty view says the deals are loading;
			// onWebServiceResult swaps in the empty title and message.
			emptyList.setContent(R.drawable.no_deals_icon, R.string.deals_loading, 0);
			if (result == null) {
				boughtDealsAdapter.clear();
			} else if (boughtDealsAdapter.getCount() <= 0) {
				setCustomerProducts(result);
			}
		}

		@Override
		public void onWebServiceResult(Map<String, Object>[] result) {
			emptyList.setContent(R.drawable.no_deals_icon, R.string.account_my_deals_empty_title,
					R.string.account_my_deals_empty_msg);
			topBar.stopProgress();
			isFinished = true;
			if (result != null) {
				// A non-null server array replaces the list even when cached rows are shown.
				setCustomerProducts(result);
				if (error != null) {
					showAlertDialog(error);
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			if (isFinished) {
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
			topBar.stopProgress();
		}

		@Override
		public void onDialogRetryButton() {
			// Re-sends through getCustomerProducts, which resets this callback and restarts the
			// spinner.
			getCustomerProducts();
		}
	}

	private void startVoucherActivity(DealData dealData) {
		Intent intentVoucher = new Intent(AccountActivity.this, VoucherActivity.class);
		// The deal id goes in under the "productId" key, the same key the list rows carry.
		intentVoucher.putExtra("productId", dealData.dealId());
		startActivity(intentVoucher);
	}

	@SuppressWarnings("unused")
	private void startDealActivity(DealData dealData) {
		Intent intent = new Intent(AccountActivity.this, BoughtDealActivity.class);
		intent.putExtra("dealData", dealData);
		startActivity(intent);
	}

	private void getCustomerData() {
		// The two requests run independently, each with its own callback, but share the top bar
		// spinner, which either reply stops.
		getCustomerInfo();
		getCustomerProducts();
	}

	private void updateCustomerInfo(CustomerData customerInfo) {
		// Resetting before sending keeps an error from the previous request from being shown with
		// this request's result.
		updateCustomerInfoCallback.resetCondition();
		topBar.startProgress();
		dataEngine.updateCustomerInfo(updateCustomerInfoCallback, customerInfo);
	}

	private void getCustomerProducts() {
		getCustomerProductsCallback.resetCondition();
		topBar.startProgress();
		dataEngine.getCustomerProducts(getCustomerProductsCallback);
	}

	private void getCustomerInfo() {
		getCustomerInfoWithDOBCallback.resetCondition();
		topBar.startProgress();
		dataEngine.getCustomerWithDOBInfo(getCustomerInfoWithDOBCallback);
	}

	private void setCustomerInfo(Map<String, Object> result) {
		customerMail.setText((String) result.get("email"));
		customerFirstName.setText((String) result.get("firstname"));
		customerLastName.setText((String) result.get("lastname"));
	}

	private void setCustomerInfo(CustomerData customerData) {
		customerMail.setText(customerData.getEmail());
		customerFirstName.setText(customerData.getFirstName());
		customerLastName.setText(customerData.getLastName());
		// Only this overload fills the date of birth field, using FORMAT_DOB_IN_ACCOUNT.
		customerDOB.setText(customerData.getDateOfBirthWithFormat(FORMAT_DOB_IN_ACCOUNT));
	}

	/**
	 * A non-empty array replaces all items and refreshes once. An empty array empties the adapter
	 * and hides the list, so the empty view shows.
	 */
	private void setCustomerProducts(Map<String, Object>[] result) {
		if (result.length > 0) {
			boughtDealsAdapter.clear();
			for (Map<String, Object> map : result) {
				boughtDealsAdapter.add(map);
			}
			boughtDealsAdapter.notifyDataSetChanged();
			showContent();
		} else {
			boughtDealsAdapter.clear();
			boughtDealsAdapter.notifyDataSetChanged();
			showNoDealsScreen();
		}
	}

	private void showNoDealsScreen() {
		boughtDealsList.setVisibility(View.GONE);
	}

	private void showContent() {
		boughtDealsList.setVisibility(View.VISIBLE);
	}

	private void onUpdateDOBViewGroupClick(View v) {
		// Opens the date of birth picker that onCreateDialog builds.
		showDialog(DOB_DIALOG);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is prepared, so the item matches the current login
		// state.
		menu.clear();
		MenuUtils.addLoginOrLogoutMenuItem(menu, application.hasCustomerCredentials());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuUtils.onMenuSelected(item, this, application);
	}

	public void onLoginOrRegisterButtonClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Month values are zero-based, matching Calendar. Only the date fields are set, so the time of
	 * day is the current time. The new date is kept in customerData, shown and sent to the server.
	 */
	DatePickerDialog.OnDateSetListener onDOBSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// If no customer data has loaded, the picked date is dropped.
			if (customerData != null) {
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				customerData.setDateOfBirth(c.getTime());
				customerDOB.setText(customerData.getDateOfBirthWithFormat(FORMAT_DOB_IN_ACCOUNT));
				// The whole customer record, carrying the new date, goes to the update request.
				updateCustomerInfo(customerData);
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The stored flag means hide, so it is the inverse of the box.
		application.setHideNotification(!isChecked);

		CheckBox checkToChange;
		// The other box is set to match. Its listener call then sets this box to the value it
		// already has, which CompoundButton does not report, so the echo stops after one round.
		if (buttonView == showNotifications1) {
			checkToChange = showNotifications2;
		} else {
			checkToChange = showNotifications1;
		}
		checkToChange.setChecked(isChecked);
	}

}
