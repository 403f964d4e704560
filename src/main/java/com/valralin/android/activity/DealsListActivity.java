/*
 * Shows the deal categories of the selected city as pages in a ViewPager, titled by a fixed
 * indicator. On resume, a "DealId" extra forwards straight to ViewDealActivity. Otherwise the
 * categories come from the EXTRA_CATEGORIES extra, or are requested from the data engine when none
 * are held. setCurrentPageFromIntent chooses the starting page from EXTRA_POSITION or
 * "PositionCategoryId", and setPager applies it. Top-bar progress is also driven per category:
 * startProgress/stopProgress with an id keep a set of loading categories, and the spinner runs
 * while that set is not empty.
 */
package com.valralin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.Lists;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.tabs.TabActivityGroup;
import com.valralin.android.adapter.DealsListPagerAdapter;
import com.valralin.android.client.my.R;
import com.valralin.android.model.CategoryData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.tools.UrbanAirshipUtils;
import com.valralin.android.view.FixedTitleIndicator;
import com.valralin.android.view.TopBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity to display a list of deals for a deal category.
 */
public class DealsListActivity extends FragmentActivity {

    // instance variables
    private DataEngine dataEngine;
    private ValraLinApplication application;

    private DealsListPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TopBarView topBar;
    private FixedTitleIndicator pagerTitleIndicator;
    /**
     * Ids of categories that are currently loading; startProgress(Integer) keeps each id at most
     * once.
     */
    private List<Integer> listCategoryIds;

    // extras codes
    public static final int REQUEST_CODE_CATEGORY = 8888;
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CATEGORIES = "categories";

    // callbacks
    private HandledDataRequestCallback<Map<String, Object>[]> categoriesRequestCallback;

    /**
     * Kept across resumes: once set, onResume reuses it instead of requesting the categories
     * again.
     */
    private ArrayList<Map<String, Object>> categories;
    /**
     * Null until first resolved; afterwards it follows the selected page, so a later setPager call
     * reopens the same page.
     */
    private Integer currentPage;

    /**
     * Called when the activity first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deals_list_activity);

        application = (ValraLinApplication) getApplication();
        dataEngine = application.getDataEngine();

        // top bar
        topBar = (TopBarView) findViewById(R.id.topBar);

        // pager
        pagerAdapter = new DealsListPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pagerTitleIndicator = (FixedTitleIndicator) findViewById(R.id.indicator);
        pagerTitleIndicator.setViewPager(pager);
        // Records the page the user moves to, so that rebuilding the pager on resume or on an
        // activity result keeps that position.
        pagerTitleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        listCategoryIds = new ArrayList<Integer>();
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "deallist.page");
        ApsalarUtil.onPageView("deallist.page");
    }

    @Override
    protected void onPause() {
        dataEngine.deleteAllPendingRequests();
        topBar.stopProgress();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        topBar.startProgress();

        FacebookUtils.measureMobileAppInstallAds(this);

        // With no selected city nothing is loaded or opened.
        if (!application.hasSelectedCity()) {
            return;
        }

        Intent intent = getIntent();
        // A deal notification opens the deal screen with all of this intent's extras plus
        // "dealId". DealId and CouponCode are removed first so the next onResume does not open it
        // again.
        if (intent != null && intent.hasExtra("DealId")) {
            // notify deal
            String dealId = intent.getStringExtra("DealId");
            Intent dealDetail = new Intent(this, ViewDealActivity.class);
            dealDetail.putExtras(intent);
            dealDetail.putExtra("dealId", dealId);
            intent.removeExtra("DealId");
            intent.removeExtra("CouponCode");
            startActivity(dealDetail);
        } else {
            if (intent != null && intent.hasExtra("CouponCode")) {
                // The parent activity is passed as the context for the coupon notification.
                UrbanAirshipUtils.showCouponNotification(getParent(), intent);
            }

            if (intent != null && intent.hasExtra(EXTRA_CATEGORIES)) {
                categories = (ArrayList<Map<String, Object>>) intent.getSerializableExtra(EXTRA_CATEGORIES);
            }

            // Categories held from an earlier load or from the extra skip the request, and only
            // the page is applied.
            if (categories == null) {
                requestCategories();
            } else {
                setCurrentPageFromIntent(intent);
                setPager(categories, currentPage);
            }

        }
    }

    private HandledDataRequestCallback<Map<String, Object>[]> getCategoriesRequestCallback() {
        if (categoriesRequestCallback == null) {
            categoriesRequestCallback = new HandledDataRequestCallback<Map<String, Object>[]>(this) {
                @Override
                public void onDatabaseResult(Map<String, Object>[] resultCategories) {
                    // Empty database results are ignored, and the spinner keeps running until the
                    // web-service answer.
                    if (resultCategories != null && resultCategories.length > 0) {
                        topBar.stopProgress();
                        categories = Lists.newArrayList(resultCategories);
                        setCurrentPageFromIntent(getIntent());
                        setPager(categories, currentPage);
                    }
                }

                @Override
                public void onWebServiceResult(Map<String, Object>[] resultCategories) {
                    // The screen closes only when no categories are held and the web service
                    // returned none either. finish() does not return, so a null result still
                    // reaches the return below.
                    if ((categories == null || categories.size() <= 0)
                            && (resultCategories == null || resultCategories.length <= 0)) {
                        finish();
                    }

                    topBar.stopProgress();
                    if (resultCategories == null) {
                        return;
                    }
                    // A web-service result replaces whatever the database result set.
                    categories = Lists.newArrayList(resultCategories);
                    setCurrentPageFromIntent(getIntent());
                    setPager(categories, currentPage);
                }

                @Override
                public void onHandledWebServiceException(Exception e) {
                    topBar.stopProgress();
                }

                @Override
                public void onDialogRetryButton() {
                    requestCategories();
                }
            };
        }

        return categoriesRequestCallback;
    }

    private void requestCategories() {
        topBar.startProgress();
        dataEngine.getCategories(application.getSelectedCityId(), getCategoriesRequestCallback());
    }

    public void setCurrentPageFromIntent(Intent intent) {
        // EXTRA_POSITION is used only while no page is known, and it is removed so it applies
        // once.
        if (currentPage == null && intent != null && intent.hasExtra(EXTRA_POSITION)) {
            currentPage = intent.getIntExtra(EXTRA_POSITION, 0);
            intent.removeExtra(EXTRA_POSITION);
        }

        // "PositionCategoryId" overrides any page: the index of the first category with that id
        // becomes the page, and no match gives 0. For example, with category ids [5, 9, 12], "9"
        // gives page 1. Any exception, such as a non-numeric id, also gives 0.
        if (intent != null && intent.hasExtra("PositionCategoryId")) {
            String positionCategoryId = intent.getStringExtra("PositionCategoryId");
            try {
                Integer categoryId = Integer.parseInt(positionCategoryId);
                currentPage = 0;
                Integer countPage = 0;
                for (Map<String, Object> category : categories) {
                    CategoryData categoryData = new CategoryData(category);
                    if (categoryData.getId().equals(categoryId)) {
                        currentPage = countPage;
                        break;
                    }
                    countPage++;
                }
            } catch (Exception e) {
                currentPage = 0;
            }
            intent.removeExtra("PositionCategoryId");
        }

        // Falls back to the first page when nothing chose one.
        if (currentPage == null) {
            currentPage = 0;
        }
    }

    public void setPager(ArrayList<Map<String, Object>> listCategories, Integer page) {
        // Does nothing for a null or empty list or an out-of-range page; with 3 categories, page 3
        // is skipped.
        if(listCategories != null && listCategories.size() != 0 &&
                (page == null || page < listCategories.size()) ) {
            pagerAdapter.setData(listCategories.toArray(new Map[listCategories.size()]));
            pagerTitleIndicator.setCurrentItem(page);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up by the parent tab group, and true consumes it here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TabActivityGroup tabActivity = (TabActivityGroup) getParent();
            tabActivity.onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_CATEGORY:
                switch (resultCode) {
                    case RESULT_OK:
                        // Reloads from this activity's own intent, not from data, following the
                        // same path as onResume.
                        Intent intent = getIntent();
                        if (intent != null && intent.hasExtra(EXTRA_CATEGORIES)) {
                            categories = (ArrayList<Map<String, Object>>) intent.getSerializableExtra(EXTRA_CATEGORIES);
                        }

                        if (categories == null) {
                            requestCategories();
                        } else {
                            setCurrentPageFromIntent(intent);
                            setPager(categories, currentPage);
                        }
                        break;
                }
                break;
        }
    }

    // ////// BUTTON/MENU CLICKS //////

    public void onCityButtonClick(View v) {
        // launch cities selection activity
        Intent intent = new Intent(this, CitySelectionActivity.class);
        startActivity(intent);
        // Finishes itself so that this list, built for the previous city, does not stay behind the
        // city screen.
        finish();
    }

    public void onDealsButtonClick(View v) {
        // go back to list I was at
        onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt each time the menu opens, so the login/logout item matches the current
        // credentials.
        menu.clear();
        MenuUtils.addLoginOrLogoutMenuItem(menu, application.hasCustomerCredentials());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuUtils.onMenuSelected(item, this, application);
    }

    // ////// PROGRESS //////

    private void startProgress() {
        topBar.startProgress();
    }

    private void stopProgress() {
        topBar.stopProgress();
    }

    public void startProgress(Integer categoryId) {
        // Duplicate starts for one category are ignored, so a single stop clears that category.
        if (!listCategoryIds.contains(categoryId)) {
            listCategoryIds.add(categoryId);
        }
        updateProgress();
    }

    public void stopProgress(Integer categoryId) {
        // Passing an Integer selects List.remove(Object), so the id itself is removed, not the
        // element at that index.
        listCategoryIds.remove(categoryId);
        updateProgress();
    }

    public void updateProgress() {
        // Spinner stays on while any category is loading; for example, start(3), start(7), stop(3)
        // leaves it on, and stop(7) turns it off.
        if (listCategoryIds.size() > 0) {
            startProgress();
        } else {
            stopProgress();
        }
    }

}
