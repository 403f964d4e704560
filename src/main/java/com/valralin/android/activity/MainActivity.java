/*
 * Tab host that serves as the app's main screen. onCreate builds the tabs, sends first-time users
 * to EmailCapture, and opens the deals tab either as the push intent directs or with all deals.
 * onNewIntent routes later intents that carry push, category or deal-list extras to the deals tab.
 * onResume forces a city choice and applies a tab index saved in the application. onDestroy cleans
 * the database and clears the request timestamps of the deal tasks.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.tabs.TabDealsActivity;
import com.valralin.android.activity.tabs.TabLayout;
import com.valralin.android.client.my.R;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.valralin.android.remote.tasks.GetDealsScrollTask;
import com.valralin.android.remote.tasks.GetDealsSummariesTask;
import com.valralin.android.remote.tasks.GetDealsTask;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.MMediaUtils;
import com.valralin.android.tools.TestFlightUtil;
import com.valralin.android.tools.UrbanAirshipUtils;

public class MainActivity extends TabActivity {

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_IS_PUSH = "push";
    public static final String EXTRA_SEE_CATEGORY = "category";
    public static final String EXTRA_SEE_DEAL_LIST = "dealist";

    //-- SENDER ID

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Set when CitySelectionActivity is launched, so a later resume that still has no city closes
     * this screen instead of launching selection again.
     */
    private boolean selectionActivityStarted = false;

    private TabHost tabHost;
    private ValraLinApplication application;

    public static final int TAB_DEALS = 0;
    public static final int TAB_ACCOUNT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MMediaUtils.initialize(this);
        MMediaUtils.startAcquire(this);
        MMediaUtils.stopAcquire(this);
        TestFlightUtil.takeOff(getApplication());
        application = (ValraLinApplication) getApplicationContext();

        setContentView(R.layout.main_activity);

        tabHost = getTabHost();

        TabLayout tabBuilder = new TabLayout(application, tabHost);
        tabBuilder.build();

        //-- Check for first use or already subscribed email and redirect to subsribe if necessary

        if (application.isFirstLaunch() || application.isAlreadyPassSubscribe()) {
            // EmailCapture is started on top of the tabs, which are still built and set up below.
            Intent intent = new Intent(this, EmailCapture.class);
            startActivity(intent);

            application.firstTimeLaunchApp();
            application.clearSavedCreditCard();
        }

        //-- Check for push notification intent

        if (getIntent().hasExtra(EXTRA_IS_PUSH)) {
            // the push names what the deals tab opens: all deals are opened only when it is no push
            onNewIntent(getIntent());
            // Returning here skips the default below, so a push launch does not also open all
            // deals.
            return;
        }

        tabHost.setCurrentTab(TAB_DEALS);
        // getCurrentActivity gives the activity of the selected tab, and the instanceof check
        // skips the call if that tab holds another activity.
        Activity activity = getCurrentActivity();
        if (activity instanceof TabDealsActivity) {
            TabDealsActivity deal_activity = (TabDealsActivity) activity;
            deal_activity.clearDealTabHistoryAndOpenAllDeals();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryUtils.startSession(this);
        GoogleAnalyticUtils.startSession(this);

        ApsalarUtil.startSession(this);
        UrbanAirshipUtils.startAnalyticsStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        UrbanAirshipUtils.stopAnalyticsStopped(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Push intents are counted in each analytics helper, then the deals tab is selected and
        // the intent is handed to it. The checks are ordered, so an intent with several of these
        // extras is handled only by the first one that matches.
        if (intent.hasExtra(EXTRA_IS_PUSH)) {
            FlurryUtils.appOpenFromPushNotification();
            GoogleAnalyticUtils.appOpenFromPushNotification(this);
            ApsalarUtil.appOpenFromPushNotification();

            tabHost.setCurrentTab(TAB_DEALS);
            Activity activity = getCurrentActivity();
            if (activity instanceof TabDealsActivity) {
                TabDealsActivity deal_activity = (TabDealsActivity) activity;
                deal_activity.clearDealTabHistoryThenGoToCategoryWithIntent(intent);
            }

        } else if (intent.hasExtra(EXTRA_SEE_CATEGORY)) {
            // A category intent only clears the deals tab history; the category value itself is
            // not read here.
            tabHost.setCurrentTab(TAB_DEALS);
            Activity activity = getCurrentActivity();
            if (activity instanceof TabDealsActivity) {
                TabDealsActivity deal_activity = (TabDealsActivity) activity;
                deal_activity.clearDealTabHistory();
            }
        } else if (intent.hasExtra(EXTRA_SEE_DEAL_LIST)) {
            tabHost.setCurrentTab(TAB_DEALS);
            Activity activity = getCurrentActivity();
            if (activity instanceof TabDealsActivity) {
                TabDealsActivity deal_activity = (TabDealsActivity) activity;
                deal_activity.clearDealTabHistoryAndOpenAllDeals();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FacebookUtils.measureMobileAppInstallAds(this);

        // The first resume without a city starts CitySelectionActivity and sets the flag, and
        // returning to this screen with still no city finishes it. Once a city is chosen, neither
        // branch runs and the saved tab index is applied.
        if (selectionActivityStarted && !application.hasSelectedCity())
            finish();
        else if (!application.hasSelectedCity()) {
            selectionActivityStarted = true;
            startActivity(new Intent(this, CitySelectionActivity.class));
            return;
        }

        // The index is keyed by this class's simple name, applied once, then reset to null so it
        // is not reapplied on the next resume.
        Integer externalSavedTabIndex = application.getTabIndex(getClass().getSimpleName());
        if (externalSavedTabIndex != null) {
            tabHost.setCurrentTab(externalSavedTabIndex);
            application.setTabIndex(getClass().getSimpleName(), null);
        }
    }

    @Override
    public void onDestroy() {
        ValraLinApplication application = (ValraLinApplication) getApplication();
        // Cleanup runs before super.onDestroy: the data engine's database is cleaned and each deal
        // task's request timestamps are cleared, then the analytics sessions are stopped.
        application.getDataEngine().cleanDatabase();
        GetDealsFreeScrollTask.clearRequestTimestamps();
        GetDealsScrollTask.clearRequestTimestamps();
        GetDealsSummariesTask.clearRequestTimestamps();
        GetDealsTask.clearRequestTimestamps();

        FlurryUtils.stopSession(this);
        GoogleAnalyticUtils.stopSession();
        ApsalarUtil.stopSession();

        super.onDestroy();
    }
}
