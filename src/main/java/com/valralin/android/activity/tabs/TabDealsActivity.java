/*
 * Hosts the deals tab with the category list as its root child. Every public method first resets
 * the tab to that single root through clearDealTabHistory. The other methods then push the deals
 * list on top of it, either plain, with a coupon code extra, or with every extra copied from a
 * given intent.
 */
package com.valralin.android.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

import com.valralin.android.activity.CategoryListActivity;
import com.valralin.android.activity.DealsListActivity;

public class TabDealsActivity extends TabActivityGroup {

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, CategoryListActivity.class);
		startChildActivity(TabDealsActivity.class.getSimpleName(), intent);
	}
	
	public void clearDealTabHistory() {
		Intent intent = new Intent(this, CategoryListActivity.class);
		// When the root is already the only entry, the reset leaves it running instead of
		// restarting the category list.
		this.clearHistoryAndStartChildActivity(TabDealsActivity.class.getSimpleName(), intent);
	}
	
	public void clearDealTabHistoryAndOpenAllDeals()
	{
		clearDealTabHistory();
		startChildActivity(DealsListActivity.class.getSimpleName()
				, new Intent(this, DealsListActivity.class));
	}
	
	public void clearDealTabHistoryAndOpenAllDealsWithCouponCode(String couponCode){
		clearDealTabHistory();
		startChildActivity(DealsListActivity.class.getSimpleName()
				, new Intent(this, DealsListActivity.class).putExtra("CouponCode", couponCode));
	}	
	
	public void clearDealTabHistoryAndOpenAllDealsWithIntent(Intent intent){
		clearDealTabHistory();
		// putExtras copies the given intent's extras onto a new intent aimed at the deals list.
		startChildActivity(DealsListActivity.class.getSimpleName()
				, new Intent(this, DealsListActivity.class).putExtras(intent));
	}
	
	public void clearDealTabHistoryThenGoToCategoryWithIntent(Intent intent){
		clearDealTabHistory();
		startChildActivity(DealsListActivity.class.getSimpleName()
				, new Intent(this, DealsListActivity.class).putExtras(intent));
	}
}
