package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valralin.android.remote.jsonrpc.keys.CategoryKeys;

/**
 * A convenience definition of the consumer content provider.
 */
public final class Category extends CategoryKeys implements BaseColumns {
    /**
     * Rows of this table are addressed under this URI. The two MIME types below describe its list
     * form and its single-row form.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/category");
    public static final String DEFAULT_SORT_ORDER = "categoryId";
    public static final String TABLE_NAME = "category";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of categories.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenvavo.category";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single category.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenvavo.category";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Category() {
    }
}
