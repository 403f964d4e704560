/*
 * Shows a deal in detail with a buy button that records add-to-cart tracking and then sends the
 * user toward checkout. Deals with options go to an options screen. Other deals go straight to the
 * payment overview when customer credentials exist, or to login otherwise, and the deal data
 * travels along in each intent.
 */
package com.valralin.android.activity;

import android.content.Intent;
import android.view.View;

import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.TrackerUtil;

/**
 * This class is responsible for showing a deal in detail to the user.
 * 
 * @ingroup Activities
 */
public class ViewDealActivity extends AbstractDealActivity {

	/**
	 * Passed to LoginActivity by name as the forwardClass extra, not as a class reference.
	 */
	public static final String PAYMENT_OVERVIEW_ACTIVITY_CLASS =
			"com.valralin.android.activity.PaymentOverviewActivity";

	@Override
	public void onResume() {
		super.onResume();
		
		FacebookUtils.measureMobileAppInstallAds(this);
		
		// Re-enabled each time the activity returns to the foreground, so the button can be used
		// again after coming back from a screen it opened.
		buyButton.setEnabled(true);
	}

	@Override
	protected void initButton() {
		topBar.showButton(false);

		buyButton.setText(R.string.buy_bar_button_buy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryUtils.addItemToCart(
						dealData.price(),
						new String[] { TrackerUtil.parseCategoryName(dealData.dealCategory()) },
						dealData.discount());
				ApsalarUtil.addItemToCart(
						dealData.price(),
						new String[] { TrackerUtil.parseCategoryName(dealData.dealCategory()) },
						dealData.discount());
				// Choosing an option comes first; credentials are checked only for deals without
				// options.
				if (!dealData.hasOption()) {
					if (!application.hasCustomerCredentials()) {
						FlurryUtils.promptRegistration();
						GoogleAnalyticUtils.promptRegistration(ViewDealActivity.this);
						ApsalarUtil.promptRegistration();
						
						Intent intent = new Intent(ViewDealActivity.this, LoginActivity.class);
						// The login screen receives both the payment screen's class name and the
						// deal, so checkout can continue from there.
						intent.putExtra("forwardClass",
								PAYMENT_OVERVIEW_ACTIVITY_CLASS);
						intent.putExtra("dealData", dealData);
						startActivity(intent);
					} else {
						Intent intent =
								new Intent(ViewDealActivity.this, PaymentOverviewActivity.class);
						intent.putExtra("dealData", dealData);
						startActivity(intent);
					}
				} else {
					Intent intent =
							new Intent(ViewDealActivity.this, OptionsActivity.class);
					intent.putExtra("dealData", dealData);
					startActivity(intent);
				}
			}
		});
	}
}
