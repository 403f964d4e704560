/*
 * Detail screen for an already bought deal: the inherited buy button is relabelled to open the
 * voucher screen for the shown deal's id, and page views go to three analytics tools.
 */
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
	 * Inside a TabActivityGroup the vouchers open as its next child; started on its own (as
	 * AccountActivity.startDealActivity does), this screen opens them as a screen of their own.
	 */
	public void startVoucherActivity() {
		Intent intent = new Intent(this, VoucherActivity.class);
		// checkNotNull throws NullPointerException when the deal has no id, so no voucher screen
		// opens without one.
		intent.putExtra("productId", Preconditions.checkNotNull(dealData.dealId()));
		if (getParent() instanceof TabActivityGroup) {
			TabActivityGroup parentActivity = (TabActivityGroup) getParent();
			// The child is registered under AbstractDealActivity's simple name.
			parentActivity.startChildActivity(AbstractDealActivity.class.getSimpleName(), intent);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "mypastdeal.page");
		ApsalarUtil.onPageView("mypastdeal.page");
	}

}
