package com.valralin.android.activity;

import android.content.Intent;
import android.view.View;

import com.google.common.base.Preconditions;
import com.valralin.android.activity.tabs.TabActivityGroup;
import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

public class BoughtDealActivity extends AbstractDealActivity {

	@Override
	protected void initButton() {
		buyButton.setText(R.string.buy_bar_button_voucher);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoucherActivity();
			}
		});
	}

	/**
	 * Must run inside a TabActivityGroup: getParent() is cast to it and used as the intent
	 * context.
	 */
	public void startVoucherActivity() {
		Intent intent = new Intent(getParent(), VoucherActivity.class);
		// Fails with a NullPointerException before anything starts if the deal has no id.
		intent.putExtra("productId", Preconditions.checkNotNull(dealData.dealId()));
		TabActivityGroup parentActivity = (TabActivityGroup) getParent();
		parentActivity.startChildActivity(AbstractDealActivity.class.getSimpleName(), intent);
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "mypastdeal.page");
		ApsalarUtil.onPageView("mypastdeal.page");
	}

}
