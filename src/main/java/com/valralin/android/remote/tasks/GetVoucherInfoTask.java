package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the vouchers of one product for the API customer and caches them in the Voucher table,
 * keeping the used flag stored locally. doRequest merges the server list with the voucher IDs
 * stored as used = 1. writeDataToDatabase upserts each voucher by voucherId, and doQuery returns
 * every stored voucher of the product.
 */
public class GetVoucherInfoTask extends AbstractDatabaseRequest<Map<String, Object>[]> {
    private String productId;

    public GetVoucherInfoTask(WebServiceInterface webService, ValraLinApplication application, String productId, DataRequestCallback<Map<String, Object>[]> callback) {
        super(webService, application, callback);

        this.productId = productId;
    }

    @Override
    protected Map<String, Object>[] doRequest() {
        Map<String, Object>[] result = webService.getVoucherInfo(
                application.getApiCustomer(), productId);

        String[] projection = { "voucherId" };
        String[] selectionArgs = { productId };
        // The local used IDs are read before the merge, so a voucher marked used on the device
        // keeps that flag after a refresh.
        Cursor usedCursor = contentResolver.query(Voucher.CONTENT_URI, projection, "productId = ? AND used= 1", selectionArgs, null);
        ArrayList<String> usedVouchers = new ArrayList<String>(usedCursor.getCount());
        // The count check guards the do-while, which would otherwise read from an empty cursor.
        if(usedCursor.getCount() > 0) {
            usedCursor.moveToFirst();
            do {
                usedVouchers.add(usedCursor.getString(usedCursor.getColumnIndex("voucherId")));
            } while (usedCursor.moveToNext());
        }
        usedCursor.close();

        for(Map<String, Object> voucher : result) {
            // Example: with V1 used locally and V1 and V2 from the server, V1 gets used true and
            // V2 false. contains compares with equals, so a voucherId that is not a String never
            // matches.
            voucher.put("used", usedVouchers.contains(voucher.get("voucherId")));
            // Stamping productId on each voucher lets doQuery's productId filter find it after the
            // write.
            voucher.put("productId", productId);
        }

        return result;
    }

    @Override
    protected void writeDataToDatabase(Map<String, Object>[] result) {
        for(Map<String, Object> voucher : result) {
            ContentValues values = mapToContentValues(voucher);
            // Same insert-then-update pattern as the product tasks, keyed on voucherId.
            try {
                contentResolver.insert(Voucher.CONTENT_URI, values);
            } catch (SQLiteException ex) {
                contentResolver.update(Uri.withAppendedPath(Voucher.CONTENT_URI, (String) voucher.get("voucherId")), values, null, null);
            }
        }
    }

    @Override
    protected Cursor doQuery() {
        String[] selectionArgs = { productId };
        // There is no used filter, so used and unused vouchers both come back.
        return contentResolver.query(Voucher.CONTENT_URI, null, "productId = ?", selectionArgs, null);
    }

    @Override
    protected Map<String, Object>[] convertDataFromDatabase(Cursor cursor) {
        return cursorToMapArray(cursor, Voucher.keyTypeMapping);
    }

    @Override
    protected boolean hasCustomerSession() {
        return true;
    }
}
