/*
 * Loads the deal products for one city and category and limits repeat network calls per category.
 * doRequest gets the deal product IDs from the web service, stores them in productIds and then
 * lets the inherited product-info request fetch those products. writeDataToDatabase replaces the
 * city-product links before the inherited product write. doQuery reads the stored IDs back and
 * hands them to the inherited product query. The static timestamp table is shared by every
 * instance and is emptied when a task is built for a different city than the one before it.
 */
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

public class GetDealsTask extends GetProductInfoTask {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long MIN_REQUEST_THRESHOLD = 5 * 60 * 1000;

    private static String lastCityId;
    /**
     * Time of the last fetch per category. It is static, so it spans all tasks, and it is only
     * filled after a non-empty result.
     */
    private static SparseArray<Long> requestTimestamps = new SparseArray<Long>();
    private String cityId;
    private Integer category;

    public GetDealsTask(WebServiceInterface webService, ValraLinApplication application, String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback) {
        super(webService, application, null, false, callback);

        this.cityId = cityId;
        this.category = category;

        // cityId must not be null. Changing city drops every category's timestamp: after city A
        // category 3 was fetched, building a task for city B sends the next city A request to the
        // network again.
        if(!cityId.equals(lastCityId)) {
            requestTimestamps.clear();
        }

        lastCityId = cityId;
    }

    @Override
    protected Map<String, Object>[] doRequest() {
        // category is unboxed here, so it must not be null. Example: a fetch at time t and another
        // at t + 120000 ms gives 120000 < 300000, so the web service is skipped.
        if(isRequestRedundant(category)) {
            return executeQuery();
        }

        productIds = webService.getDeals(
                application.getApiSession(), cityId, category);

        // A null ID list ends the request with null before any product fetch.
        if(productIds == null) {
            return null;
        }
        return super.doRequest();
    }

    private void deleteOldDealsFromDatabase() {
        String cityId = this.cityId;
        String category = String.valueOf(this.category);

        contentResolver.delete(CityProduct.CONTENT_URI, "city_id LIKE ? AND category = ?",
                new String[] { cityId, category });
    }

    @Override
    protected void writeDataToDatabase(Map<String, Object>[] result) {
        deleteOldDealsFromDatabase();

        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("category", category);

        // One ContentValues is reused and only product_id changes per insert, so every row carries
        // this city and category.
        for(Map<String, Object> product : result) {
            values.put("product_id", (String) product.get("productId"));
            contentResolver.insert(CityProduct.CONTENT_URI, values);
        }

        super.writeDataToDatabase(result);

        // An empty result records no timestamp, so the next request for that category is not held
        // back.
        if(result.length > 0) {
            requestTimestamps.put(category, System.currentTimeMillis());
        }
    }

    @Override
    protected Cursor doQuery() {
        Cursor cursor = null;

        final String[] projection = { "product_id" };
        String cityId = this.cityId;
        String category = String.valueOf(this.category);

        // LIKE lets any % or _ in cityId act as a wildcard.
        cursor = contentResolver.query(CityProduct.CONTENT_URI, projection, "city_id LIKE ? AND category = ?",
                new String[] { cityId, category }, null);

        if(cursor != null) {
            // No stored link rows gives a null cursor, not an empty one.
            if(cursor.getCount() == 0) {
                cursor.close();
                cursor = null;
            } else {
                productIds = convertProductIdsFromDatabase(cursor);
                cursor.close();

                // Delegates with the IDs just loaded. omitOldProducts is false from the
                // constructor, so no date filter applies.
                cursor = super.doQuery();
            }
        }

        return cursor;
    }

    private String[] convertProductIdsFromDatabase(Cursor cursor) {
        // The caller only gets here with at least one row.
        cursor.moveToFirst();

        String[] productIds = new String[cursor.getCount()];
        for(int i = 0; i < cursor.getCount(); i++) {
            productIds[i] = cursor.getString(cursor.getColumnIndex("product_id"));
            cursor.moveToNext();
        }

        return productIds;
    }

    @Override
    protected boolean hasCustomerSession() {
        return false;
    }

    public static void clearRequestTimestamps() {
        requestTimestamps.clear();
    }

    public static boolean isRequestRedundant(int category) {
        Long lastRequestTimestamp = requestTimestamps.get(category);

        if(lastRequestTimestamp != null && (System.currentTimeMillis() - lastRequestTimestamp) < MIN_REQUEST_THRESHOLD) {
            Logger.d("Min time threshold between two requests has not been reached - skipping!");
            return true;
        }

        return false;
    }
}
