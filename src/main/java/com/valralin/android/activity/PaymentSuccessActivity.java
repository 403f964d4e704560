/*
 * Thank-you screen shown after a successful payment. On first creation it reports the purchase
 * from the passed PurchaseData to the analytics trackers as a transaction. Its buttons store which
 * tabs MainActivity and AccountActivity should show on the application object, then bring
 * MainActivity back with a clear-top Intent. Back is redirected the same way, so the payment
 * screens cannot be returned to.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.Transaction;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

/**
 * The Activity displayed when a payment has been completed successfully
 */
public class PaymentSuccessActivity extends Activity {
	
	/**
	 * The target opened by onBannerClick.
	 */
	public static final String LINK_BANNER = "http://bit.ly/1hKNNaE";
	
	/**
	 * Key of PurchaseData that must be passed in the intent when launching this Activity.
	 */
	public static final String EXTRA_PURCHASE_DATA = "purchaseData";
	
	/**
	 * The thank-you layout.
	 */
	private RelativeLayout layout;
	
	/**
	 * Reference to the app
	 */
	private ValraLinApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_success_activity);
		application = (ValraLinApplication)getApplication();
		
		layout = (RelativeLayout)findViewById(R.id.layoutThankyou);
		// Reported once: a screen recreated from its saved state reports nothing again.
		if (savedInstanceState == null && getIntent().hasExtra(EXTRA_PURCHASE_DATA)) {
			PurchaseData purchaseData = getIntent().getParcelableExtra(EXTRA_PURCHASE_DATA);
			// The Google Analytics transaction is built by PurchaseData itself, while the other
			// tracker gets the user name, the deal fields, a fixed currency string, the quantity,
			// the unit price and the grand total.
			Transaction transaction = purchaseData.getTransactionForGoogleAnalytic();
			GoogleAnalyticUtils.trackTransaction(this, transaction);
			ApsalarUtil.trackTransaction(application.getCustomerUsername(), 
					purchaseData.getDeal().dealId(),
					purchaseData.getDeal().dealName(),
					purchaseData.getDeal().dealCategory(),
					"MYR",
					purchaseData.getQuantity(),
					purchaseData.getDeal().price(),
					purchaseData.getGrandTotal());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Counted on every onStart, so returning to this screen records another page view, unlike
		// the transaction, which is reported once.
		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "thankyou.page");
		ApsalarUtil.onPageView("thankyou.page");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the payment flow; it goes to MainActivity without changing any
		// stored tab index.
		goToMainActivity();
	}
	
	/* **************************************************************************************
	 * UI widgets
	 * **************************************************************************************
	 */
	/**
	 * Click to go to main activity to view the vouchers
	 * @param view
	 */
	public void onViewVouchersClick(View view) {
		// Tab choices are saved on the application under each activity's simple class name before
		// navigating, so the account tab opens on its deals tab.
		application.setTabIndex(MainActivity.class.getSimpleName(), MainActivity.TAB_ACCOUNT);
		application.setTabIndex(AccountActivity.class.getSimpleName(), AccountActivity.TAB_DEALS);
		goToMainActivity();
	}
	
	/**
	 * Click to go to home screen
	 * @param view
	 */
	public void onDoneClick(View view) {
		// Done points both stored tab indexes at the deals tab and launches MainActivity with the
		// extra that opens the deals list.
		application.setTabIndex(MainActivity.class.getSimpleName(), MainActivity.TAB_DEALS);
		application.setTabIndex(AccountActivity.class.getSimpleName(), AccountActivity.TAB_DEALS);
		goToMainActivityAllDeals();
	}
	
	public void onBannerClick(View view) {
		// The banner link is handed to whatever app on the device handles a view Intent for it.
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(LINK_BANNER));
		startActivity(i);
	}

	/**
	 * Go to MainActivity by returning to MainActivity on stack, or launching a new one
	 */
	private void goToMainActivity() {
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, when MainActivity is already in the task, every activity
		// above it, including this one and the payment screens, is finished.
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivityIntent);
	}
	
	/**
	 * Go to MainActivity by returning to MainActivity on stack, or launching a new one
	 */
	private void goToMainActivityAllDeals() {
		Intent dealsIntent = new Intent(application, MainActivity.class);
		dealsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The "dealist" extra set to true asks MainActivity to open its deals tab.
		dealsIntent.putExtra("dealist", true); // Open deals tab
		startActivity(dealsIntent);
	}
}
