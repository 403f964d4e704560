/*
 * Fetches teaser data for a set of products from the web service and caches it in the Product
 * table. doRequest calls the teaser web method and copies quantities from productQtys onto
 * matching products. writeDataToDatabase inserts each product or updates it when the insert
 * throws. doQuery reads the same IDs back ordered by dealOrder, optionally limited to deals not
 * yet ended, and convertDataFromDatabase reads them with the teaser key mapping.
 */
package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Product;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetProductTeaserInfoTask extends AbstractDatabaseRequest<Map<String, Object>[]> {
    protected String[] productIds;
    protected boolean omitOldProducts;
    /**
     * Quantity per product ID, created empty in the constructor.
     */
    protected Map<String, Integer> productQtys;

    public GetProductTeaserInfoTask(WebServiceInterface webService, ValraLinApplication application, String[] productIds, boolean omitOldProducts, DataRequestCallback<Map<String, Object>[]> callback) {
        super(webService, application, callback);

        this.productIds = productIds;
        this.omitOldProducts = omitOldProducts;
        this.productQtys = new HashMap<String, Integer>();
    }

    @Override
    protected Map<String, Object>[] doRequest() {
        Map<String, Object>[] result = webService.getProductTeaserInfo(
                application.getApiSession(), productIds, application.getApiLanguage());

        // A product keeps its server fields. productQty is added only when both its ID and a
        // matching quantity are present.
        for(Map<String, Object> product : result) {
            String productId = (String) product.get("productId");
            if(productId != null) {
                Integer productQty = productQtys.get(productId);
                if(productQty != null) {
                    product.put("productQty", productQty);
                }
            }
        }

        return result;
    }

    @Override
    protected void writeDataToDatabase(Map<String, Object>[] result) {
        for(Map<String, Object> product : result) {
            ContentValues values = mapToContentValues(product);
            // Insert-or-update: on SQLiteException the row at CONTENT_URI plus productId is
            // updated with the same values.
            try {
                contentResolver.insert(Product.CONTENT_URI, values);
            } catch (SQLiteException ex) {
                contentResolver.update(Uri.withAppendedPath(Product.CONTENT_URI, (String) product.get("productId")), values, null, null);
            }
        }
    }

    @Override
    protected Cursor doQuery() {
        String sortOrder = "dealOrder ASC";
        // The placeholder count follows productIds.length: one ID gives "productId IN (?)".
        StringBuilder selection = new StringBuilder("productId").append(" IN (");
        for(int i = 0; i < productIds.length; i++) {
            selection.append("?");
            if(i < productIds.length - 1) {
                selection.append(", ");
            }
        }
        selection.append(")");
        // Compares dealDateTo against the current time in milliseconds, written into the clause as
        // a number.
        if(omitOldProducts) {
            Date now = new Date();
            selection.append(" AND ")
                    .append("dealDateTo").append(" > ").append(now.getTime());
        }

        return contentResolver.query(Product.CONTENT_URI, null, selection.toString(), productIds, sortOrder);
    }

    @Override
    protected Map<String, Object>[] convertDataFromDatabase(Cursor cursor) {
        // keyTypeMappingTeaser decides which columns are read and as which types.
        return cursorToMapArray(cursor, Product.keyTypeMappingTeaser);
    }

    @Override
    protected boolean hasCustomerSession() {
        return false;
    }
}
