/*
 * Shows the options of one deal. onCreate inflates the layout and finds the OptionsListLayout, and
 * onStart logs the page view to the analytics helpers. onResume reads the DealData parcel from the
 * launching intent and hands it to the list.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.view.OptionsListLayout;

public class OptionsActivity extends Activity {

    public static final String EXTRA_DEAL_DATA = "dealData";

    private DealData dealData;

    private OptionsListLayout optionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options_activity);

        optionsList = (OptionsListLayout) findViewById(R.id.optionsList);
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "dealoption.page");
        ApsalarUtil.onPageView("dealoption.page");
    }

    @Override
    protected void onResume() {
        super.onResume();

        FacebookUtils.measureMobileAppInstallAds(this);

        // Read on every resume rather than once in onCreate, so the list is given the deal again
        // each time the activity returns to the foreground. A missing extra gives null.
        dealData = getIntent().getParcelableExtra(EXTRA_DEAL_DATA);

        optionsList.setDealData(dealData);
    }

}
