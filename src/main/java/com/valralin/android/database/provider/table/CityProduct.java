package com.valralin.android.database.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Table linking city ids to product ids, with the product's category. Unlike the other tables it
 * defines its own column names instead of extending a keys class.
 */
public class CityProduct implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.valralin.android.provider.my/city_product");
    public static final String DEFAULT_SORT_ORDER = "city_id";
    public static final String TABLE_NAME = "city_product";

    /**
     * names of columns
     */
    public static final String CITY_ID = "city_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String CATEGORY = "category";    // the product category

    /**
     * keys and values mapped
     */
    public static HashMap<String, Class<?>> keyTypeMapping;
    static {
        // Gives the Java type each column's value is expected to have: both ids are String and the
        // category is Integer. The map is public and mutable.
        keyTypeMapping = new HashMap<String, Class<?>>();
        keyTypeMapping.put(CITY_ID, String.class);
        keyTypeMapping.put(PRODUCT_ID, String.class);
        keyTypeMapping.put(CATEGORY, Integer.class);
    }

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of
     * CityProduct.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.zenvavo.cityproduct";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single CityProduct.
     */
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.zenvavo.cityproduct";

    /**
     * Private constructor: only the static members are used.
     */
    private CityProduct() {

    }
}
