/*
 * Lists the purchase options of a deal as clickable rows and opens checkout for the tapped one.
 * setDealData stores the deal and builds one inflated row per option, showing its price with
 * currency and its name; RoundBorderListLayout's addView gives each row its rounded background by
 * position. A click reads the option back from the row's tag. If the application holds customer
 * credentials, it starts the payment overview directly; otherwise it starts the login screen, told
 * to forward to the payment overview.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.LoginActivity;
import com.valralin.android.activity.PaymentOverviewActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.model.OptionDeal;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

import java.util.List;

/**
 * A view holding a list of options.
 *
 */
public class OptionsListLayout extends RoundBorderListLayout {
	private static final String PAYMENT_OVERVIEW_ACTIVITY_CLASS = "com.valralin.android.activity.PaymentOverviewActivity";

	private LayoutInflater inflater;
	private DealData dealData;
	private ValraLinApplication application;

	public OptionsListLayout(Context context) {
		super(context);
		init(context);
	}

	public OptionsListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The application is only looked up outside layout-editor preview, so in edit mode it
		// stays null.
		if (!isInEditMode()) {
			this.application = (ValraLinApplication) context.getApplicationContext();
		}
		this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDealData(DealData dealData) {
		this.dealData = dealData;
		setOptions(dealData.getListOption());
	}

	public void setOptions(List<OptionDeal> options) {
		// Removing first stops rows from earlier calls from piling up and restarts the
		// first/middle/last background sequence, since the child count drops to 0.
		removeAllViews();

		for (OptionDeal option : options) {
			View item = inflater.inflate(R.layout.option_list_item, null);
			TextView price = (TextView) item.findViewById(R.id.price);
			TextView name = (TextView) item.findViewById(R.id.name);

			price.setText(CountryUtils.getPriceWithCurrency(option.getPrice()));
			name.setText(option.getName());
			// The tag carries the option to the shared click handler, so the listener needs no
			// captured loop variable.
			item.setTag(option);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startPaymentCheckoutActivity((OptionDeal) v.getTag());
				}
			});
			addView(item);
		}
	}

	/**
	 * Starts the payment activity associated with the given {@link OptionDeal}.
	 * <p>
	 * If the user is not logged in, a login activity will be launched and
	 * forwarded to the payment activity.
	 *
	 * @param option
	 */
	public void startPaymentCheckoutActivity(OptionDeal option) {
		Intent intent;
		// Builds a new DealData from the stored deal, which needs setDealData to have run first,
		// and updates it for the chosen option before it travels in the intent.
		DealData optionDealData = new DealData(dealData);
		optionDealData.updateDealOfOption(option);

		if (!application.hasCustomerCredentials()) {
			FlurryUtils.promptRegistration();
			GoogleAnalyticUtils.promptRegistration(application);
			ApsalarUtil.promptRegistration();
			// user is not logged in - ask for login
			intent = new Intent(getContext(), LoginActivity.class);
			// The login screen receives the target activity as a class name string under
			// forwardClass, alongside the deal.
			intent.putExtra("forwardClass", PAYMENT_OVERVIEW_ACTIVITY_CLASS);
			intent.putExtra("dealData", optionDealData);
			getContext().startActivity(intent);
		} else {
			intent = new Intent(getContext(), PaymentOverviewActivity.class);
			intent.putExtra("dealData", optionDealData);
			getContext().startActivity(intent);
		}
	}

}
