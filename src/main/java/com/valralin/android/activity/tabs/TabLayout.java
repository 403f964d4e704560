/*
 * Builds the two tabs of a TabHost, deals and account. Each tab gets an inflated indicator view
 * with a title and an icon, and each hosts its own activity group as content. A tab change
 * listener reports an organic registration to three analytics helpers whenever the account tab is
 * selected while the application has no customer credentials.
 */
package com.valralin.android.activity.tabs;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

public class TabLayout {

	/**
	 * Tab tags; TAB_ACCOUNT is also the value the change listener compares against.
	 */
	public static final String TAB_DEALS = "deals";
	public static final String TAB_ACCOUNT = "account";

	private ValraLinApplication application;
	private Resources resources;
	private TabHost host;
	
	public TabLayout(ValraLinApplication application, TabHost host)
	{
		this.application = application;
		this.host = host;
		this.resources = application.getResources();
	}

	public void build()
	{
		// Deals Tab
		TabHost.TabSpec dealsTab = this.host
			.newTabSpec(TAB_DEALS)
			.setIndicator(
	    		createTabIndicator(R.string.tab_deals, R.drawable.tab_deals))
	    			.setContent(new Intent(this.application, TabDealsActivity.class));
		this.host.addTab(dealsTab);
		
		// Account Tab
		TabHost.TabSpec accountTab = this.host
			.newTabSpec(TAB_ACCOUNT)
			.setIndicator(
	    		createTabIndicator(R.string.tab_account, R.drawable.tab_account))
	    			.setContent(new Intent(this.application, TabAccountActivity.class));
		this.host.addTab(accountTab);
		
		
		this.host.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				// The check runs on every switch to the account tab, so each visit without
				// credentials is reported again.
				if(TAB_ACCOUNT.equals(tabId)){
			        if (!application.hasCustomerCredentials()) {
			    		FlurryUtils.organicRegistration();
			    		GoogleAnalyticUtils.organicRegistration(application);
			    		ApsalarUtil.organicRegistration();	            
			        }
				}
			}
		});
	}
	
    private View createTabIndicator(int title, int icon)
    {
        // The layout must contain views with the platform ids title and icon, or the lookups below
        // return null and the calls on them throw.
        View view = LayoutInflater.from(this.application).inflate(R.layout.tab_indicator, null);
        ((TextView) view.findViewById(android.R.id.title))
            .setText(this.resources.getString(title));
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(icon);
        return view;
    }
	
	
}
