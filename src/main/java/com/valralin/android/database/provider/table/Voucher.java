package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valralin.android.remote.jsonrpc.keys.VoucherKeys;

/**
 * A convenience definition of the consumer content provider.
 */
public final class Voucher extends VoucherKeys implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/voucher");
    /**
     * Vouchers sort by purchase time, the most recently purchased first.
     */
    public static final String DEFAULT_SORT_ORDER = "purchasedAt DESC";
    public static final String TABLE_NAME = "voucher";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of vouchers.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenvavo.voucher";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single voucher.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenvavo.voucher";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Voucher() {
    }
}
