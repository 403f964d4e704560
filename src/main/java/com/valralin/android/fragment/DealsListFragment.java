/*
 * Shows one category's deals for the selected city in a list and loads more as the user scrolls.
 * onCreate reads the category from the arguments written by newInstance, clears the request
 * timestamps of both scroll task classes when the city changed, and builds one callback and one
 * task. onResume replaces the task when the city has moved on and starts a load through the data
 * engine. The callback fills the list from the database once per view, then replaces or appends
 * web results depending on the task's cache state. The isStillFetchDealData flag keeps the scroll
 * listener from starting a second page load while one is still running.
 */
package com.valralin.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Preconditions;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.DealsListActivity;
import com.valralin.android.activity.ViewDealActivity;
import com.valralin.android.adapter.DealAdapter;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.valralin.android.remote.tasks.GetDealsScrollTask;
import com.valralin.android.view.EmptyScreenView;

import java.util.Map;

/**
 * A list fragment showing the deals of one category, loading more deals while scrolling.
 * Use the {@link com.valralin.android.fragment.DealsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DealsListFragment extends ListFragment {
    private static final String TAG = "DealsListFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_CATEGORY = "category";
    private static final String BUNDLE_CATEGORY_NAME = "name";
    /**
     * Static, so one value is shared by every instance. Whichever instance first sees a new
     * selected city clears the timestamps; the others then compare equal and skip that step.
     */
    private static String lastCityId = ""; // holder of last requested city id
    private Boolean isDatabaseOnly = false;
    /**
     * Set true when the scroll listener starts a page load. It is set false again when a result or
     * an error arrives, or when a full load or a new view starts.
     */
    private Boolean isStillFetchDealData = true;
    /**
     * Only the first database result is applied to the list of each view of this instance.
     */
    private Boolean isFirstRequestDatabase = true;

    private DealsListActivity parentActivity;
    private ValraLinApplication application;
    /**
     * Also passed to the host activity with each progress start and stop.
     */
    private Integer categoryId;
    private String categoryName;
    private EmptyScreenView emptyList;
    private DealAdapter listAdapter;
    private GetDealsFreeScrollTask dealsScrollTask;
    private String dealsScrollTaskCityId; // city id dealsScrollTask was created with
    /**
     * One callback for this instance, reused by every task it creates, so a replaced task still
     * reports to the same list.
     */
    private HandledDataRequestCallback<Map<String, Object>[]> dealsScrollRequestCallback;
    /**
     * Inflated once and kept, so later views reuse the same footer.
     */
    private View footerView;
    private DataEngine dataEngine;

    public DealsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId   The numeric id of the category.
     * @param categoryName The name of the category.
     * @return A new instance of fragment DealsListFragment.
     */
    public static DealsListFragment newInstance(Integer categoryId, String categoryName) {
        DealsListFragment fragment = new DealsListFragment();
        Bundle args = new Bundle();
        // categoryId must not be null, because putInt unboxes it.
        args.putInt(BUNDLE_CATEGORY, categoryId);
        args.putString(BUNDLE_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance lives on across configuration changes, so onCreate runs once while
        // onViewCreated runs for each new view. Fields set here survive, and view state is reset
        // in onViewCreated.
        setRetainInstance(true);

        // Get values from arguments
        final Bundle args = getArguments();
        // Throws when the fragment was created without newInstance, because then there are no
        // arguments.
        Preconditions.checkNotNull(args);
        categoryId = args.getInt(BUNDLE_CATEGORY);
        categoryName = args.getString(BUNDLE_CATEGORY_NAME);
        // Get application reference
        parentActivity = (DealsListActivity) getActivity();
        application = (ValraLinApplication) parentActivity.getApplication();
        dataEngine = application.getDataEngine();
        // When the selected city differs from the last one seen, the stored request timestamps of
        // both scroll task classes are cleared.
        if (!lastCityId.equals(application.getSelectedCityId())) {
            lastCityId = application.getSelectedCityId();
            GetDealsScrollTask.clearRequestTimestamps();
            GetDealsFreeScrollTask.clearRequestTimestamps();
        }
        dealsScrollRequestCallback =
                new HandledDataRequestCallback<Map<String, Object>[]>(getActivity()) {
                    @Override
                    public void onDatabaseResult(Map<String, Object>[] result) {
                        // Until a web result arrives, the empty view shows the loading text rather
                        // than the no-deals text.
                        emptyList.setContent(R.drawable.no_deals_icon, R.string.deals_loading, 0);
                        // A database result is applied only once per view, so later ones do not
                        // replace what the list already holds.
                        if (isFirstRequestDatabase) {
                            listAdapter.clear();
                            isFirstRequestDatabase = false;
                            // Gives the task the count of cached deals, for example 20 for a
                            // 20-entry result. A null result leaves the task's index unchanged.
                            if (result != null) dealsScrollTask.setLastIndexDealRequest(result.length);
                            setDeals(result);
                            // The database pass is over, so a scroll may now start a web page
                            // load.
                            isStillFetchDealData = false;
                            checkRequiredShowMoreDeals();
                        }
                    }

                    @Override
                    public void onWebServiceResult(Map<String, Object>[] result) {
                        stopProgress(isDatabaseOnly);
                        emptyList.setContent(R.drawable.no_deals_icon, R.string.no_deal_available_title, 0);
                        if (result != null) {
                            // When the task marks its cache for clearing, the web page replaces
                            // the list and the task is told the cache was set. Otherwise the page
                            // is appended after the deals already shown.
                            if (dealsScrollTask.isClearCache()) {
                                setDeals(result);
                                dealsScrollTask.cacheHasBeenSet();
                            } else {
                                appendDeals(result);
                            }
                        }
                        isStillFetchDealData = false;
                        // After each web result, the footer is hidden once the task reports no
                        // more deals.
                        checkRequiredShowMoreDeals();
                    }

                    @Override
                    public void onHandledWebServiceException(Exception e) {
                        // The failed load is over, so the next scroll may load again.
                        isStillFetchDealData = false;
                        hideLoadingMoreDeals();
                        stopProgress(isDatabaseOnly);
                    }

                    @Override
                    public void onDialogRetryButton() {
                        // Hides the footer, lets the base class handle the dialog, then restarts a
                        // full load.
                        hideLoadingMoreDeals();
                        super.onDialogRetryButton();
                        getDeals();
                    }
                };

        // The task keeps the city id current at this point; onResume creates another for another city.
        dealsScrollTaskCityId = lastCityId;
        // Created here so that a task exists before the first onResume uses it.
        dealsScrollTask = dataEngine.createDealsFreeScrollTask(lastCityId, categoryId, dealsScrollRequestCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.deals_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retained instance outlives its activity: progress goes to the one showing it now.
        parentActivity = (DealsListActivity) getActivity();
        // A new view has an empty list, which the first database result fills again.
        isFirstRequestDatabase = true;
        ListView listView = getListView();
        listView.setTextFilterEnabled(false);

        // The layout's empty view must be an EmptyScreenView, or this cast fails.
        emptyList = (EmptyScreenView) listView.getEmptyView();

        listAdapter = new DealAdapter(getActivity(), R.layout.deals_list_item);
        listAdapter.setPlaceholder(R.drawable.empty_placeholder);
        // The footer is added before setListAdapter, as older Android versions reject a footer
        // added after the adapter.
        listView.addFooterView(getFooterView(view.getContext()), null, false);
        // A new view starts with no page load running.
        isStillFetchDealData = false;
        setListAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetch the next page once the user has scrolled past half of the list
                if (!isStillFetchDealData && dealsScrollTask.hasMoreDealsToDisplay() && view.getLastVisiblePosition() > view.getCount() / 2) {
                    // For example, with a count of 21, 21 / 2 is 10, so a scroll that stops with
                    // position 11 or later visible starts a web-only load. The flag set below
                    // blocks a second load until the callback clears it.
                    startProgress(false);
                    dealsScrollTask.enableToFetchData();
                    isStillFetchDealData = true;
                    dataEngine.performGetDealsFreeScrollTaskFromWebOnly(dealsScrollTask);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> deal = listAdapter.getItem(position);
                // Only items that carry a productId open the detail screen; a tap on any other
                // item does nothing.
                if (deal.containsKey("productId")) {
                    DealData dealData = new DealData(deal);
                    startDealActivity(dealData);
                }
            }
        });
    }

    /**
     * Hides the footer once the task reports that no further deals remain.
     */
    protected void checkRequiredShowMoreDeals() {
        if (!dealsScrollTask.hasMoreDealsToDisplay()) {
            hideLoadingMoreDeals();
        }
    }

    protected void showLoadingMoreDeals() {
        showFooterView();
    }

    protected void hideLoadingMoreDeals() {
        hideFooterView();
    }

    /**
     * Uses the application's inflater the first time and reuses the same view after that, making
     * it visible again on each call.
     */
    private View getFooterView(Context context) {
        if (footerView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.deals_list_footer, null, false);
        }
        footerView.setVisibility(View.VISIBLE);
        return footerView;
    }

    private void hideFooterView() {
        if (footerView != null) {
            // Any exception from the list view is dropped, so hiding the footer when it is already
            // gone has no effect.
            try {
                getListView().removeFooterView(footerView);
            } catch (Exception ignored) {
            }
        }
    }

    private void showFooterView() {
        if (footerView != null) {
            // As with hiding, any exception from addFooterView is dropped.
            try {
                getListView().addFooterView(footerView, null, false);
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check from onCreate, since the selected city may change while this fragment
        // is stopped.
        if (!lastCityId.equals(application.getSelectedCityId())) {
            lastCityId = application.getSelectedCityId();
            GetDealsScrollTask.clearRequestTimestamps();
            GetDealsFreeScrollTask.clearRequestTimestamps();
        }
        // The task fetches the deals of the city it was created with.
        if (!lastCityId.equals(dealsScrollTaskCityId)) {
            dealsScrollTaskCityId = lastCityId;
            dealsScrollTask = dataEngine.createDealsFreeScrollTask(lastCityId, categoryId, dealsScrollRequestCallback);
        }
        // Each resume starts a full load, not only the first one.
        getDeals();
    }

    private void getDeals() {
        startProgress(!isDatabaseOnly);
        isStillFetchDealData = false;
        // Marks the task current again before handing it to the engine. This uses the engine's
        // general path rather than the web-only path that the scroll listener uses.
        dealsScrollTask.setObsolete(false);
        dataEngine.performGetDealsFreeScrollTask(dealsScrollTask);
    }


    private void startProgress(boolean hideResults) {
        // Passes the category id so the host activity receives progress per category.
        parentActivity.startProgress(categoryId);
    }

    private void stopProgress(boolean isShowResults) {
        parentActivity.stopProgress(categoryId);
    }


    private void setDeals(Map<String, Object>[] deals) {
        // Clears the list before filling it, while appendDeals keeps the rows already shown.
        listAdapter.clear();
        listAdapter.set(deals);
    }

    private void appendDeals(Map<String, Object>[] deals) {
        listAdapter.addAll(deals);
    }


    private void startDealActivity(DealData dealData) {
        Intent intent = new Intent(getActivity(), ViewDealActivity.class);
        // Opens the detail screen with the deal passed under the dealData extra key.
        intent.putExtra("dealData", dealData);
        startActivity(intent);
    }

}
