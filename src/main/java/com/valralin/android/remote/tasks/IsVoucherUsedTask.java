/*
 * Reads one voucher's "used" flag from the local content provider and hands it to the callback as
 * a Boolean. The web request and database write steps do nothing; the result comes from doQuery,
 * which looks up the voucher row by id, and convertDataFromDatabase, which reads that row.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.net.Uri;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;

public class IsVoucherUsedTask extends AbstractDatabaseRequest<Boolean> {
    private String voucherId;

    public IsVoucherUsedTask(ValraLinApplication application, DataRequestCallback<Boolean> callback, String voucherId) {
        super(null, application, callback);
        this.voucherId = voucherId;
    }

    @Override
    protected Boolean doRequest() {
        return null;
    }

    @Override
    protected void writeDataToDatabase(Boolean data) {

    }

    @Override
    protected Cursor doQuery() {
        String[] projection = {"used"};
        return contentResolver.query(Uri.withAppendedPath(Voucher.CONTENT_URI,voucherId), projection, null, null, null);
    }

    @Override
    protected Boolean convertDataFromDatabase(Cursor result) {
        // Reads the current row, so the cursor must already sit on a row; only the value 1 gives
        // true, and 0 or any other integer gives false.
        return (result.getInt(result.getColumnIndex("used")) == 1);
    }

    @Override
    protected boolean hasCustomerSession() {
        return false;
    }
}
