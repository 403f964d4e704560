package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valralin.android.remote.jsonrpc.keys.ProductKeys;

/**
 * A convenience definition of the consumer content provider.
 */
public final class Product extends ProductKeys implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/product");
    /**
     * Product lists sort by "productId" in ascending order.
     */
    public static final String DEFAULT_SORT_ORDER = "productId";
    public static final String TABLE_NAME = "product";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of products.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenvavo.product";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single product.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenvavo.product";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Product() {
    }
}
