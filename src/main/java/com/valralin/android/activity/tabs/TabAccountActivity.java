/*
 * Hosts the account tab with the account page as its root child, and on every resume without
 * customer credentials cuts the tab's history back to that page.
 */
package com.valralin.android.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

import com.valralin.android.activity.AccountActivity;

public class TabAccountActivity extends TabActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AccountActivity.class);
		this.startChildActivity(TabAccountActivity.class.getSimpleName(), intent);
	}
	
	@Override
	protected void onResume()
	{
		clearAccountTabHistory();
		super.onResume();
	}
	public void clearAccountTabHistory() 
	{
		// Without customer credentials the account tab keeps no history and shows only the account page
		if(!application.hasCustomerCredentials())
		{
			Intent intent = new Intent(this, AccountActivity.class);
			// Nothing is restarted when the account page is already the only entry, because the
			// group compares against this same id.
			this.clearHistoryAndStartChildActivity(TabAccountActivity.class.getSimpleName(), intent);
		}
		
	}

}
