package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.database.provider.table.CustomerProduct;
import com.valralin.android.database.provider.table.Product;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.remote.AbstractDatabaseRequest;

import java.util.Date;

/**
 * Clears cached rows; all the work is in doQuery. No web service or callback is supplied, so
 * doRequest fetches nothing and returns null.
 */
public class CleanDatabaseTask extends AbstractDatabaseRequest<Integer> {
	private boolean cleanCustomerData;

	public CleanDatabaseTask(ValraLinApplication application) {
		// By default, products the customer owns and their vouchers are kept.
		this(application, false);
	}
	
	public CleanDatabaseTask(ValraLinApplication application, boolean cleanCustomerData) {
		super(null, application, null);
		this.cleanCustomerData = cleanCustomerData;
	}

	@Override
	protected Integer doRequest() {
		return null;
	}

	@Override
	protected void writeDataToDatabase(Integer data) {
		
	}

	@Override
	protected Cursor doQuery() {
		
		/* clean customer data */
		if (cleanCustomerData) {
			
			/* remove all customer product and voucher */
			contentResolver.delete(CustomerProduct.CONTENT_URI, null, null);
			// In customer mode, every customer product and voucher is deleted, and products and
			// city products are left alone.
			contentResolver.delete(Voucher.CONTENT_URI, null, null);
		} else {
			
			/* retrieve all customer products */
			String[] projection = { "productId" };
			Cursor customerProducts = contentResolver.query(CustomerProduct.CONTENT_URI, projection, null, null, null);
			customerProducts.moveToFirst();
			
			/* create productId NOT IN (id1, id2) */
			StringBuilder selection = new StringBuilder("productId NOT IN (");
			for (int i = 0; i < customerProducts.getCount(); i++) {
				selection.append(customerProducts.getString(customerProducts.getColumnIndex("productId")));
				if (i < customerProducts.getCount() - 1) {
					selection.append(", ");
				}
				customerProducts.moveToNext();
			}
			selection.append(")");
			
			/* close customer products cursor */
			customerProducts.close();
			
			/* delete vouchers where product id NOT IN customer product ids */
			contentResolver.delete(Voucher.CONTENT_URI, selection.toString(), null);
			/* delete only product where product id NOT IN customer product ids */
			/* and deal end date is before current date time millisecond */
			Date now = new Date();
			// The voucher delete above has already used the selection without a date, so vouchers
			// go whatever their dates. Products are narrowed further to deals whose dealDateTo, in
			// epoch milliseconds, is already past.
			selection.append(" AND ").append("dealDateTo").append(" < ").append(now.getTime());
			
			/* delete products */
			int numberDeletedProduct = contentResolver.delete(Product.CONTENT_URI, selection.toString(), null);
			// Once any product is deleted, all city product rows are removed, not just the
			// matching ones.
			if (numberDeletedProduct > 0) {
				/* always ensure that all city products are removed if products deleted */
				contentResolver.delete(CityProduct.CONTENT_URI, null, null); 
			}			
		}
		
		// Returns null because nothing is read back.
		return null;
	}

	@Override
	protected Integer convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}

}
