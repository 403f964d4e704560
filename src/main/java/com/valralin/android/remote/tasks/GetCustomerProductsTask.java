/*
 * Loads the signed-in customer's products from the web service, keeps their ids in a local table,
 * and passes the id list to the inherited product-info request and query. doRequest sorts the
 * entries by order id, clears the stored ids, and collects unique ids with summed quantities
 * through setProductIds. It calls the parent request only when at least one id exists.
 * writeDataToDatabase stores each id before the parent writes its own data. doQuery rebuilds
 * productIds from the stored rows before calling the parent query, and returns null when nothing
 * is stored.
 */
package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CustomerProduct;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Fetches products (teaser - info) for a user.
 **/
public class GetCustomerProductsTask extends GetProductInfoTask {

	public GetCustomerProductsTask(WebServiceInterface webService, ValraLinApplication application,
	        DataRequestCallback<Map<String, Object>[]> callback) {
		super(webService, application, null, false, callback);
	}

	@Override
	protected Map<String, Object>[] doRequest() {
		Map<String, Object>[] result = webService.getCustomerProducts(application.getApiCustomer());
		// Sorts by the numeric "orderId" text in descending order: a longer id is the larger
		// number, so "10" sorts ahead of "9".
		Arrays.sort(result, new ComparatorCustomerProducts());

		// Clearing the table first means the inserts in writeDataToDatabase replace the old list
		// instead of adding to it.
		contentResolver.delete(CustomerProduct.CONTENT_URI, null, null);  // delete old product ids
		setProductIds(result);
		// With no ids, the parent request is skipped and null is returned.
		return (productIds == null || productIds.length == 0) ? null : super.doRequest();
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object>[] data) {
		ContentValues cV = new ContentValues();
		// The same ContentValues is reused, and each pass overwrites productId before its insert,
		// so each row holds one id.
		for (Map<String, Object> cP : data) {
			String productId = (String) cP.get("productId");
			cV.put("productId", productId);
			contentResolver.insert(CustomerProduct.CONTENT_URI, cV);
		}

		super.writeDataToDatabase(data);
	}

	@Override
	protected Cursor doQuery() {
		Cursor cursor = null;
		String[] columns = { "productId" };
		Cursor result = contentResolver.query(CustomerProduct.CONTENT_URI,
		        columns, null, null, null);

		if (result != null) {
			// An empty table gives a null cursor, and the parent query is not run.
			if (result.getCount() == 0)
				result.close();  // close the useless cursor
			else {
				// Fills productIds from the stored rows before the parent query is called.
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
    		product_ids[i] = cursor.getString(cursor.getColumnIndex("productId"));
    		cursor.moveToNext();
    	}
    	return product_ids;
    }

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

	private class ComparatorCustomerProducts implements Comparator<Map<String, Object>> {

		@Override
		public int compare(Map<String, Object> left, Map<String, Object> right) {
			String orderIdLeft = (String) left.get("orderId");
			String orderIdRight = (String) right.get("orderId");
			int byLength = orderIdLeft.length() - orderIdRight.length();
			return (byLength != 0 ? byLength : orderIdLeft.compareTo(orderIdRight)) * -1;
		}

	}

	public void setProductIds(Map<String, Object>[] result) {
		List<String> valuesProductIds = new ArrayList<String>();
		// The first occurrence of an id keeps its place, so ids follow the descending order-id
		// sort. Quantities of repeated ids add up: id "A" with 2 and then 3 gives productIds ["A"]
		// and productQtys A=5.
		for (Map<String, Object> cP : result) {
			String productId = (String) cP.get("productId");
			Integer productQty = (Integer) cP.get("productQty");

			if (!valuesProductIds.contains(productId))
				valuesProductIds.add(productId);
			if (productQtys.containsKey(productId)) {
				Integer existQty = productQtys.get(productId);
				productQtys.put(productId, productQty + existQty);
			} else
				productQtys.put(productId, productQty);
		}
		productIds = valuesProductIds.toArray(new String[valuesProductIds
		        .size()]);
	}

}
