/*
 * Stores a voucher's "used" flag in the local content provider, addressing the row by appending
 * the voucher id to the voucher content URI. The write happens inside doQuery, which then returns
 * no cursor. The other steps return null or do nothing, and the base class receives a null
 * callback.
 */
package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.remote.AbstractDatabaseRequest;

public class SetVoucherUsedTask extends AbstractDatabaseRequest<Integer> {

    private String voucherId;
    private boolean voucherUsed;

    public SetVoucherUsedTask(ValraLinApplication application, String voucherId, boolean voucherUsed) {
        super(null, application, null);
        this.voucherId = voucherId;
        this.voucherUsed = voucherUsed;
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
        ContentValues values = new ContentValues();
        values.put("used", voucherUsed);
        // The count of updated rows that update returns is dropped, so a missing voucher id goes
        // unnoticed here.
        contentResolver.update(Uri.withAppendedPath(Voucher.CONTENT_URI,voucherId), values, null,  null);
        return null;
    }

    @Override
    protected Integer convertDataFromDatabase(Cursor result) {
        return null;
    }

    @Override
    protected boolean hasCustomerSession() {
        return false;
    }
}
