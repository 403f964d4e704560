package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages through the full list of deal ids for one city and category, 40 ids per page.
 */
public class GetDealsScrollTask extends GetProductTeaserInfoTask {
	
	private static final String TAG = "GetDealsScrollTask";

	/**
	 * Constant
	 */
	private static final int MAX_DEAL_PER_SCROLL = 40;
	/**
	 * 5 * 60 * 1000 = 300000 ms between fresh requests for the same category.
	 */
	private static final long MIN_REQUEST_THRESHOLD = 5 * 60 * 1000;  // 5mn
	/**
	 * Caps how many stored ids doQuery copies into productIds.
	 */
	private static final int MAX_SQLITE_VARIABLE_NUMBER = 999;

	/**
	 * Maps category to the timestamp of its last request.
	 */
	private static SparseArray<Long> requestTimestamps = new SparseArray<Long>();
	/**
	 * Static, so the city change check and the timestamps are shared by all instances of this
	 * class.
	 */
	private static String lastCityId;

	private Integer category;
	private Boolean isClearCache = false;
	private Boolean isEnableFetchData;
	private String[] combinationProductIds;
	private Integer lastIndexDealRequest;
	private String cityId;

	/**
	 * The Constructor to initialize the params to execute async task with a single request
	 * @param webService
	 * @param application
	 * @param cityId
	 * @param category
	 * @param callback
	 */
	public GetDealsScrollTask(WebServiceInterface webService,
			ValraLinApplication application, String cityId, Integer category,
			DataRequestCallback<Map<String, Object>[]> callback) {
		super(webService, application, null, false, callback);

		// cityId must not be null, because equals is called on it below.
		this.cityId = cityId;
		this.category = category;

		resetLastIndexDealRequest();
		enableToFetchData();

		/**
		 * Clear request timestamp if city changed.
		 */
		if (!cityId.equals(lastCityId)) {
			requestTimestamps.clear();
		}
		lastCityId = cityId;
	}

	/**
	 * Returns true while no list is loaded (null). It returns false once the index has passed the
	 * last id.
	 */
	public Boolean hasMoreDealsToDisplay(){
		Log.d(TAG, String.format("Last Index Deal Request category %d: %d of %d", category, lastIndexDealRequest, combinationProductIds == null ? 0 : combinationProductIds.length));
		if (combinationProductIds != null && combinationProductIds.length <= lastIndexDealRequest){
			Log.d(TAG, "No more deals to display");
			return false;
		}
		else
		{
			Log.d(TAG, "There has more deals to display");
			return true;
		}
	}

	public Boolean isEnableFetchData() {
		return isEnableFetchData;
	}

	public void enableToFetchData() {
		isEnableFetchData = true;
	}

	public void disableToFetchData() {
		isEnableFetchData = false;
	}

	private void resetLastIndexDealRequest(){
		lastIndexDealRequest = 0;
	}

	public Integer getLastIndexDealRequest() {
		return lastIndexDealRequest;
	}

	public void setLastIndexDealRequest(Integer indexDealRequest) {
		this.lastIndexDealRequest = indexDealRequest;
	}

	public Boolean isClearCache(){
		return isClearCache;
	}

	public void cacheHasBeenSet(){
		isClearCache = false;
	}

	@Override
	protected Map<String, Object>[] doRequest() {
		Map<String, Object>[] result = null;
		Log.d(TAG, "doRequest");
		
		if (hasMoreDealsToDisplay()){
			// A fresh request restarts at index 0 and refetches all ids, and clears the stored row once
			// they came. A redundant one pages the list already in memory, and returns null if there is
			// none.
			if (!isRequestRedundant(category)) {
				Log.d(TAG, "Request is not redundant");
				resetLastIndexDealRequest();
				enableToFetchData();
				// Stays true until cacheHasBeenSet() is called.
				isClearCache = true;
				combinationProductIds = getFetchCombinationProductIds();
				if (combinationProductIds != null) {
					deleteOldDealsFromDatabase();
				}
			}
			else{
				Log.d(TAG, "Request is redundant");
			}
			// Advances lastIndexDealRequest as a side effect; an extra call skips a page.
			productIds = getDealsByLastIndexRequest();

			result = (productIds == null || productIds.length == 0) ? null : super.doRequest();
		}
		return result;
	}

	/**
	 * Returns productIds in the specific category
	 * @return productIds
	 */
	private String[] getFetchCombinationProductIds() {
		Log.d(TAG, String.format("Start get deals id for category %d", category));
		Long startTimeFetch = System.currentTimeMillis();
		
		String[] products = webService.getDeals(application.getApiSession(), cityId, category);

		if (products == null) {
			return null;
		} else {
			Long stopTimeFetch = System.currentTimeMillis();
			Log.d(TAG, String.format("Stop get deals id for category %d: %d ms", category, stopTimeFetch - startTimeFetch));

			return products;
		}
	}

	protected String[] getDealsByLastIndexRequest(){
		if (combinationProductIds == null || combinationProductIds.length == 0
				|| combinationProductIds.length <= lastIndexDealRequest){
			return null;
		}
		// Example with 90 ids: calls return ids 0–39, then 40–79, then 80–89, then null.
		int maxDealPerRequest = MAX_DEAL_PER_SCROLL;
		List<String> listResultProductIds = new ArrayList<String>(maxDealPerRequest);
		int count = 0;
		while (count < maxDealPerRequest && lastIndexDealRequest < combinationProductIds.length){

			listResultProductIds.add(combinationProductIds[lastIndexDealRequest++]);
			count++;
		}
		return listResultProductIds.toArray(new String[listResultProductIds.size()]);
	}

	private void deleteOldDealsFromDatabase() {
		// Delete all the products before inserting the new ones.
		String conditions = "city_id LIKE ?" +
				" AND " +
				"category = " + category;
		// category is concatenated into the SQL while cityId is bound. With LIKE, % or _ in cityId
		// act as wildcards.
		contentResolver.delete(CityProduct.CONTENT_URI, conditions, new String[] { cityId });
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object>[] data) {
		super.writeDataToDatabase(data);
		
		/**
		 * Log
		 */
		Log.d(TAG, "Start write to database getDealsScrollTask");
		Long startTimeWrite = System.currentTimeMillis();

		ContentValues cV = new ContentValues();
		cV.put("city_id", cityId);
		cV.put("category", category);
		// Stores the full list, not the current page. doQuery reads it back by splitting on
		// commas.
		cV.put("product_id", convertArrayToString(combinationProductIds));
		contentResolver.insert(CityProduct.CONTENT_URI, cV);

		/**
		 * Log
		 */
		Long endTimeWrite = System.currentTimeMillis();
		Log.d(TAG, String.format("Stop write to database getDealsScrollTask %d: %d ms", category, endTimeWrite - startTimeWrite));

		/**
		 * Store last request timestamp only if data was received.
		 */
		if (data.length > 0) {
			requestTimestamps.put(category, System.currentTimeMillis());
		}
	}

	@Override
	protected Cursor doQuery() {
		Cursor cursor = null;
		/**
		 * Log
		 */
		Log.d(TAG, String.format("Start query for category %d", category));
		Long startTimeQuery = System.currentTimeMillis();
		
		String[] columns = { "product_id" };
		/**
		 * Query the stored deal ids of the city and category
		 */
		String conditions = "city_id LIKE ?" +
				" AND " +
				"category = " + category;
		Cursor result =
				contentResolver.query(CityProduct.CONTENT_URI, columns, conditions, new String[] { cityId }, null);

		if (result != null) {
			if (result.getCount() == 0)
				result.close();  // close the useless cursor
			else {
				// Only the first matching row is read.
				combinationProductIds = convertProductIdsFromDatabase(result);
				result.close();  // close the useless cursor

				/**
				 * Limit the product IDs to the maximum number of SQLite variables.
				 */
				if (combinationProductIds.length > MAX_SQLITE_VARIABLE_NUMBER) {
					productIds = new String[MAX_SQLITE_VARIABLE_NUMBER];
					System.arraycopy(combinationProductIds, 0, productIds, 0, MAX_SQLITE_VARIABLE_NUMBER);
					enableToFetchData();
				}
				else {
					productIds = new String[combinationProductIds.length];
					System.arraycopy(combinationProductIds, 0, productIds, 0, combinationProductIds.length);
					disableToFetchData();
				}
				
				/**
				 * Log
				 */
				Long endTimeQuery = System.currentTimeMillis();
				Log.d(TAG, String.format("Stop query for category %d: %d ms", category, endTimeQuery - startTimeQuery));
				cursor = super.doQuery();
			}
		}
		return cursor;
	}
	
    private String[] convertProductIdsFromDatabase(Cursor cursor){
    	cursor.moveToFirst();
    	String product_ids_str = cursor.getString(cursor.getColumnIndex("product_id"));
    	// split drops trailing empty strings, so "a,b," gives [a, b].
    	return product_ids_str.split(",");
    }

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}
	
	public static void clearRequestTimestamps() {
		// Clears timestamps for every category.
		requestTimestamps.clear();
	}
	
	/**
	 * Checks whether a particular category was requested in the past few minutes.
	 * @param category
	 * @return true if the request is redundant and thus should be omitted
	 */
	public static boolean isRequestRedundant(int category) {
		// A category with no timestamp yet gives null and is never redundant.
		Long lastRequest = requestTimestamps.get(category);
		if (lastRequest != null && System.currentTimeMillis() - lastRequest < MIN_REQUEST_THRESHOLD) {
			Logger.d("Min time threshold between two requests has not been reached - skipping!");
			return true;
		}
		return false;
	}
}
