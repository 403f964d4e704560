package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.tools.Logger;

import java.util.Map;

/**
 * Fetches deal products (teaser - summary) for a city and category.
 */
public class GetDealsSummariesTask extends GetProductTeaserInfoTask {

	/**
	 * Minimum time between two requests for the same category.
	 */
	private static final long MIN_REQUEST_THRESHOLD = 5 * 60 * 1000;  // 5mn


	/**
	 * Maps category to the timestamp of its last request.
	 */
	private static SparseArray<Long> requestTimestamps = new SparseArray<Long>();
	private static String lastCityId;

	private Integer category;
	private String cityId;


	/**
	 * The Constructor to initialize the params to execute async task with a single request
	 * @param webService
	 * @param application
	 * @param cityId
	 * @param category
	 * @param callback
	 */
	public GetDealsSummariesTask(WebServiceInterface webService,
			ValraLinApplication application, String cityId, Integer category,
			DataRequestCallback<Map<String, Object>[]> callback) {
		super(webService, application, null, false, callback);

		this.cityId = cityId;
		this.category = category;
		/**
		 * Clear request timestamp if city changed.
		 */
		if (!cityId.equals(lastCityId)) {
			requestTimestamps.clear();
		}
		lastCityId = cityId;
	}

	@Override
	protected Map<String, Object>[] doRequest() {
		
		// Within 300000 ms of the last non-empty write for this category, the stored rows are
		// served and no web call is made.
		if (isRequestRedundant(category)){
			/**
			 * Serve the data already stored in the database.
			 */
			return executeQuery();
		}
		else
		{
			// Fetches all ids in one call, with no paging. A null response returns null without
			// calling the superclass.
			productIds = webService.getDeals(application.getApiSession(), cityId, category);
			return productIds == null ? null : super.doRequest();
		}
	}

	private void deleteOldDealsFromDatabase() {
		// Delete all the products before inserting the new ones.
		String conditions = "city_id LIKE ?" +
				" AND " +
				"category = " + category;
		contentResolver.delete(CityProduct.CONTENT_URI, conditions, new String[] { cityId });
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object>[] data) {

		// Remove the old data of this city and category
		deleteOldDealsFromDatabase();
		// Writes one row per product id, reusing the same ContentValues; only "product_id" changes
		// per insert.
		ContentValues cV = new ContentValues();
		cV.put("city_id", cityId);
		cV.put("category", category);
		for (Map<String, Object> cP : data) {
			String productId = (String) cP.get("productId");
			cV.put("product_id", productId);
			contentResolver.insert(CityProduct.CONTENT_URI, cV);
		}

		super.writeDataToDatabase(data);

		/**
		 * Store last request timestamp only if data was received.
		 */
		if (data.length > 0) {
			// Only a non-empty result starts the 5 minute window.
			requestTimestamps.put(category, System.currentTimeMillis());
		}
	}

	@Override
	protected Cursor doQuery() {
		Cursor cursor = null;

		String[] columns = { "product_id" };
		/**
		 * Query the stored deal ids of the city and category
		 */
		String conditions = "city_id LIKE ?" +
				" AND " +
				"category = " + category;
		// category is concatenated into the SQL while cityId is bound. With LIKE, % or _ in cityId
		// act as wildcards.
		Cursor result =
				contentResolver.query(CityProduct.CONTENT_URI, columns, conditions, new String[] { cityId }, null);

		if (result != null) {
			if (result.getCount() == 0)
				result.close();  // close the useless cursor
			else {
				// Every matching row supplies one id, in cursor order.
				productIds = convertProductIdsFromDatabase(result);
				result.close();  // close the useless cursor

				cursor = super.doQuery();
			}
		}
		return cursor;
	}

	private String[] convertProductIdsFromDatabase(Cursor cursor){
		cursor.moveToFirst();
		String[] product_ids = new String[cursor.getCount()];
		// read columns out from cursor
		for (int i = 0 ; i < cursor.getCount() ; i++){
			product_ids[i] = cursor.getString(cursor.getColumnIndex("product_id"));
			cursor.moveToNext();
		}
		return product_ids;
	}

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}

	public static void clearRequestTimestamps() {
		// Clears timestamps for every category, so the next doRequest calls the web service.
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
