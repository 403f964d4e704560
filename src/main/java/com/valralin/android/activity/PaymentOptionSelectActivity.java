/*
 * Shows the payment options fetched through the data engine as tappable OptionViews, marks the one
 * whose type matches the option passed in the launching Intent, and returns the tapped option as
 * the result. onCreate builds a single callback that serves both the first request and any retry
 * from the error dialog. getPaymentOptions starts the top bar's progress indicator, and the
 * result, exception and pause paths stop it. Callers launch this screen for a result and read
 * EXTRA_OPTION from the returned Intent when the result is RESULT_OK.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.Logger;
import com.valralin.android.tools.Utils;
import com.valralin.android.view.OptionView;
import com.valralin.android.view.TopBarView;

import java.util.Map;

/**
 * Activity for viewing payment options of a deal.
 * 
 */
public class PaymentOptionSelectActivity extends Activity {

	/**
	 * Request code used to launch this Activity.
	 */
	public static final int REQUEST_CODE_FOR_PAYMENT_OPTION = 1209;

	/**
	 * Key used for passing option value in the Intents
	 */
	public static final String EXTRA_OPTION = "option";
	
	/**
	 * Option types values used for passing payment options
	 */
	public static final String OPTION_TYPE_PAYPAL = "paypal_wps";
	/**
	 * isValidPaymentOption accepts only the paypal, ipay88 and credit card types, so
	 * OPTION_TYPE_FREE_ORDER is never shown as a choice here.
	 */
	public static final String OPTION_TYPE_IPAY88 = "ipay88";
	public static final String OPTION_TYPE_CREDITCARD = "deal_cc";
	public static final String OPTION_TYPE_FREE_ORDER = "free_order";

	/**
	 * The margin each option view has in the vertical layout.
	 */
	private final static int PAYMENT_OPTION_LAYOUT_MARGIN = 15;

	/**
	 * The application object.
	 */
	private ValraLinApplication application;
	
	/**
	 * The data engine object.
	 */
	private DataEngine dataEngine;
	
	/**
	 * The top bar view.
	 */
	private TopBarView topBar;

	/**
	 * The linear layout that is populated with payment options.
	 */
	private LinearLayout optionsLayout;
	
	/**
	 * Handles remote data requests to get payment options.
	 */
	HandledDataRequestCallback<Map<String, Object>[]> webserviceCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_option_select_activity);
		// The cast requires the manifest's application class to be ValraLinApplication.
		application = (ValraLinApplication)getApplicationContext();
		dataEngine = application.getDataEngine();

		topBar = (TopBarView)findViewById(R.id.topBar);
		optionsLayout = (LinearLayout) findViewById(R.id.options_layout);

		/*
		 * When web service data is returned, display the available payment options.
		 */
		webserviceCallback = new HandledDataRequestCallback<Map<String, Object>[]>(this) {

			@Override
			public void onDatabaseResult(Map<String, Object>[] results) {
				// Do nothing
			}

			@Override
			public void onWebServiceResult(Map<String, Object>[] results) {
				topBar.stopProgress();
				// Old views are removed first, so a retry after a failed or repeated request does
				// not add duplicate rows.
				optionsLayout.removeAllViews();

				// A null result leaves the list empty and shows no error.
				if (results != null) {
					for (Map<String, Object> paymentOption : results) {
						Logger.d("option: " + paymentOption);
						// Entries without a recognised type are logged and then skipped.
						if (isValidPaymentOption(paymentOption)) {
							addPaymentOption(paymentOption);
						}
					}
				}
			}

			@Override
			public void onHandledWebServiceException(Exception rpcException) {
				topBar.stopProgress();
			}
			
			@Override
			public void onDialogRetryButton() {
				// A retry sends the same request again with this same callback and restarts the
				// progress indicator.
				getPaymentOptions();
			}
			
			@Override
			public void onDialogCancelButton() {
				// Cancelling finishes without calling setResult, so the caller receives
				// RESULT_CANCELED and no option.
				finish();
			}
		};
		
		getPaymentOptions();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "paymentoption.page");
		ApsalarUtil.onPageView("paymentoption.page");
	}

	@Override
	protected void onPause() {
		// The indicator is stopped on pause, so it does not keep running if the request finishes
		// after the screen has left the foreground.
		topBar.stopProgress();
		super.onPause();
	}

	/**
	 * Retrieve payment options via web service
	 */
	private void getPaymentOptions() {
		topBar.startProgress();
		dataEngine.getPaymentOptions(webserviceCallback);
	}

	/**
	 * Returns true if option Map is a valid option type.
	 * @param option
	 * @return
	 */
	private boolean isValidPaymentOption(Map<String, Object> option) {
		boolean valid = false;

		// An option without a "type" key is treated as invalid rather than failing.
		if (option.containsKey("type")) {
			String optionType = (String)option.get("type");
			if (optionType.equals(OPTION_TYPE_CREDITCARD) || optionType.equals(OPTION_TYPE_IPAY88)
					|| optionType.equals(OPTION_TYPE_PAYPAL)) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Add a payment option to the layout
	 * @param option
	 */
	private void addPaymentOption(Map<String, Object> option) {
		OptionView view = new OptionView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
		// A margin of 15 dp is converted to pixels for the device's density and applied on all
		// four sides of each option.
		int margin = Utils.convertDpToPixels(this, PAYMENT_OPTION_LAYOUT_MARGIN);
		layoutParams.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(layoutParams);
		
		String type = (String)option.get("type");
		String name = (String)option.get("name");
		// The preselected type comes from the launching Intent; if that extra is missing, equals
		// gets null and no option is marked.
		String selectedType = getIntent().getStringExtra(EXTRA_OPTION);
		boolean selected = type.equals(selectedType);
		view.setOption(type, name, selected);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionView view = (OptionView)v;
				// The value the tapped OptionView reports is what goes back to the caller.
				sendResultAndFinish(view.getValue());
			}
		});
		
		optionsLayout.addView(view);
	}

	/**
	 * When an option is selected, send back the result and finish this Activity.
	 * @param option
	 */
	private void sendResultAndFinish(String option) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_OPTION, option);
		// The result is set before finish so the caller receives it together with RESULT_OK.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
