package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valralin.android.remote.jsonrpc.keys.CustomerProductKeys;

/**
 * A convenience definition of the consumer content provider.
 */
public final class CustomerProduct extends CustomerProductKeys implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/customer_product");
    /**
     * Sorts by _ID descending, so rows with higher ids come first.
     */
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";
    public static final String TABLE_NAME = "customer_product";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of customer products.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenvavo.customerproduct";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single customer product.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenvavo.customerproduct";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private CustomerProduct() {
    }
}
