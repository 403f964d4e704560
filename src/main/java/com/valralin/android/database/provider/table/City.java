package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valralin.android.remote.jsonrpc.keys.CityKeys;

/**
 * A convenience definition of the consumer content provider.
 */
public final class City extends CityKeys implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/city");
    /**
     * City lists sort by "name" in ascending order.
     */
    public static final String DEFAULT_SORT_ORDER = "name";
    public static final String TABLE_NAME = "city";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of cities.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenvavo.city";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single city.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenvavo.city";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private City() {
    }
}
