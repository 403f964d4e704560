/*
 * Serves six SQLite tables through a content provider. UriMatcher turns each incoming URI into a
 * code, and query, insert, update, delete and getType each switch on that code to pick the table.
 * For single-row codes they also filter on the id taken from the URI's second path segment. The
 * nested helper owns the database and its schema: onCreate builds the helper, and every operation
 * then asks it for a readable or writable database. insert fills in defaults for missing columns
 * before writing, and each write calls notifyChange so that cursors returned by query can learn of
 * the change.
 */
package com.valralin.android.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.valralin.android.database.provider.table.Category;
import com.valralin.android.database.provider.table.City;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.database.provider.table.CustomerProduct;
import com.valralin.android.database.provider.table.Product;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.tools.Logger;

/**
 * Content provider over six tables. Each table has an "all" URI and a single-row URI whose second
 * path segment is the row's id (the rowid for city_product, which has no id column).
 */
public class DatabaseProvider extends ContentProvider {
	/**
	 * Match codes returned by uriMatcher. Odd codes are the whole-table URIs and the next even
	 * code is the single-row URI of the same table; every switch below pairs them that way.
	 */
	private static final int URI_CITY_ALL = 1;
	private static final int URI_CITY_SINGLE = 2;
	private static final int URI_CUSTOMERPRODUCT_ALL= 3;
	private static final int URI_CUSTOMERPRODUCT_SINGLE= 4;
	private static final int URI_PRODUCT_ALL = 5;
	private static final int URI_PRODUCT_SINGLE = 6;
	private static final int URI_VOUCHER_ALL = 7;
	private static final int URI_VOUCHER_SINGLE = 8;
	private static final int URI_CITYPRODUCT_ALL = 9;
	private static final int URI_CITYPRODUCT_SINGLE = 10;
	private static final int URI_CATEGORY_ALL = 11;
	private static final int URI_CATEGORY_SINGLE = 12;
	
    /**
     * Any URI not registered below matches as NO_MATCH. That value reaches the default branches,
     * which throw IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        // Single-row patterns use "*", which matches any one path segment, so ids can be text.
        // Only product uses "#", so product/abc matches nothing and every operation throws on it.
        // Deeper paths such as city/a/b match no pattern.
        uriMatcher.addURI("com.valralin.android.provider.my", "city", URI_CITY_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "city/*", URI_CITY_SINGLE);
        uriMatcher.addURI("com.valralin.android.provider.my", "customer_product", URI_CUSTOMERPRODUCT_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "customer_product/*", URI_CUSTOMERPRODUCT_SINGLE);
        uriMatcher.addURI("com.valralin.android.provider.my", "product", URI_PRODUCT_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "product/#", URI_PRODUCT_SINGLE);
        uriMatcher.addURI("com.valralin.android.provider.my", "voucher", URI_VOUCHER_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "voucher/*", URI_VOUCHER_SINGLE);
        uriMatcher.addURI("com.valralin.android.provider.my", "city_product", URI_CITYPRODUCT_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "city_product/*", URI_CITYPRODUCT_SINGLE);
        uriMatcher.addURI("com.valralin.android.provider.my", "category", URI_CATEGORY_ALL);
        uriMatcher.addURI("com.valralin.android.provider.my", "category/*", URI_CATEGORY_SINGLE);
    }
    
    /**
     * Set once in onCreate and shared by all operations; SQLiteOpenHelper opens the database
     * lazily on the first get...Database call.
     */
    private DatabaseHelper databaseHelper;
    
	@Override
	public boolean onCreate() {
        // Only builds the helper. The database file is opened, created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    String tableName;
	    
	    // First pass only picks the table. ALL and SINGLE codes share a table, and any other code
	    // throws before the database is touched.
	    switch (uriMatcher.match(uri)) {
		    case URI_CITY_ALL:
	        case URI_CITY_SINGLE:
                tableName = "city";
	        	break;
	        case URI_CUSTOMERPRODUCT_ALL:
	        case URI_CUSTOMERPRODUCT_SINGLE:
                tableName = "customer_product";
	        	break;
	        case URI_PRODUCT_ALL:
	        case URI_PRODUCT_SINGLE:
                tableName = "product";
	        	break;
	        case URI_VOUCHER_ALL:
	        case URI_VOUCHER_SINGLE:
                tableName = "voucher";
	        	break;
	        case URI_CITYPRODUCT_ALL:
	        case URI_CITYPRODUCT_SINGLE:
                tableName = "city_product";
	        	break;
	        case URI_CATEGORY_ALL:
	        case URI_CATEGORY_SINGLE:
                tableName = "category";
	        	break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
        // A projection of exactly one column named _count is treated as a row-count request. It
        // returns early through queryTableCount, so the id filter, default sort and notification
        // URI set below are not applied to that cursor. For example, projection {"_count"} with
        // selection "used=0" on the voucher URI yields one row holding the number of vouchers with
        // used 0.
        boolean isCountQuery = (projection != null) && (projection.length == 1) && projection[0].equals(BaseColumns._COUNT); 
        if (isCountQuery) {
        	return queryTableCount(tableName, selection, selectionArgs);
        } else {
        	queryBuilder.setTables(tableName);
        }	    


        // Second pass restricts single-row URIs to the id from the second path segment.
        // sqlEscapeString turns the segment into a quoted SQL string literal, so city/abc becomes
        // cityId='abc', and a quote inside the id is doubled rather than ending the literal. The
        // builder combines this with the caller's selection using AND. ALL codes match no case
        // here and get no restriction.
        switch (uriMatcher.match(uri)) {
            case URI_CITY_SINGLE:
                queryBuilder.appendWhere("cityId=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case URI_CUSTOMERPRODUCT_SINGLE:
                queryBuilder.appendWhere("productId=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case URI_PRODUCT_SINGLE:
                // Although product/# only matches digits, the id is still compared as a quoted
                // text literal against the TEXT productId column.
                queryBuilder.appendWhere("productId=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case URI_VOUCHER_SINGLE:
                queryBuilder.appendWhere("voucherId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case URI_CITYPRODUCT_SINGLE:
                // city_product has no id column, so its rows are addressed by SQLite's implicit
                // rowid, the number that insert appended to the URI it returned.
                queryBuilder.appendWhere("rowid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case URI_CATEGORY_SINGLE:
            	queryBuilder.appendWhere("categoryId=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
            	break;
        }
        
		// Use default sort order if no order was specified
        if (TextUtils.isEmpty(sortOrder)) {
        	// Defaults apply only to the ALL URIs. Single-row URIs and customer_product keep an
        	// empty order, which leaves row order to SQLite. Vouchers come newest first by
        	// purchasedAt.
        	switch (uriMatcher.match(uri)) {
                case URI_CITY_ALL:
                    sortOrder = "name";
                    break;
                case URI_PRODUCT_ALL:
                    sortOrder = "productId";
                    break;
                case URI_VOUCHER_ALL:
                    sortOrder = "purchasedAt DESC";
                    break;
                case URI_CITYPRODUCT_ALL:
                    sortOrder = "city_id";
                    break;
                case URI_CATEGORY_ALL:
                    sortOrder = "categoryId";
                    break;
            }
        }
        
        // Execute query and get cursor
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        
        // groupBy and having are null. A failing statement, such as one with an unknown column in
        // the caller's selection, throws SQLiteException out of this method.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets this cursor be told about changes when insert, update
        // or delete call notifyChange on a matching URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
		return cursor;
	}

	/**
	 * Builds SELECT COUNT(*) AS _count FROM table [WHERE selection] by hand and binds
	 * selectionArgs to the selection's placeholders; the result is one row with one column. table
	 * is always one of the fixed names chosen in query. A null or empty selection counts all rows,
	 * so a table of 12 rows yields a single row holding 12.
	 */
	private Cursor queryTableCount(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String whereStatement = "";
		
		if (!TextUtils.isEmpty(selection)) {
			whereStatement = " WHERE " + selection;
		}
		
		return db.rawQuery("SELECT COUNT(*) AS " + BaseColumns._COUNT + " FROM " + table + whereStatement, selectionArgs);
	}

	/**
	 * Checks the required ids and fills defaults for the matched table, writes the row with
	 * insertOrThrow, and returns a URI for the new row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		String tableName;
		String idColumn = null;
		long rowId;
		
        if (initialValues != null) {
            // Works on a copy, so the defaults put below never appear in the caller's
            // ContentValues. A null argument starts from empty values, which then fail the
            // required-id check of every table.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Read once per call and used only as the default voucher purchase time, in milliseconds
		// since the epoch.
		Long now = Long.valueOf(System.currentTimeMillis());
		Uri contentUri;
		
	    switch (uriMatcher.match(uri)) {
            case URI_CITY_ALL:
            case URI_CITY_SINGLE:
                tableName = "city";
                contentUri = City.CONTENT_URI;
                idColumn = "cityId";
                
                // city and customer_product only check that the key is present, so a key mapped to
                // null passes here. The tables below use isContentValueMissing, which rejects
                // null.
                if (values.containsKey("cityId") == false) {
                    throw new IllegalArgumentException("Failed to insert city in database. No ID was specified!");
                }

                if (values.containsKey("name") == false) {
                	// A missing name becomes the platform's localized unknown-name string, taken
                	// from the system resources rather than this app's resources.
                	Resources r = Resources.getSystem();
                    values.put("name", r.getString(android.R.string.unknownName));
                }
                break;
            case URI_CUSTOMERPRODUCT_ALL:
            case URI_CUSTOMERPRODUCT_SINGLE:
                tableName = "customer_product";
                contentUri = CustomerProduct.CONTENT_URI;
                idColumn = "productId";
                
                if (values.containsKey("productId") == false) {
                    throw new IllegalArgumentException("Failed to insert customer in database. No ID was specified!");
                }
                break;
            case URI_PRODUCT_ALL:
            case URI_PRODUCT_SINGLE:
                tableName = "product";
                contentUri = Product.CONTENT_URI;
                idColumn = "productId";
                
                // Only productId is required. Every other product column except delivery gets a
                // default when it is absent or null: "[]" for cityIds, categoryIds, imageIds,
                // vendors and options, "" for the other text columns, and 0 for numbers and dates.
                // delivery is left unset, so it stays NULL.
                if (isContentValueMissing(values, "productId")) {
                    throw new IllegalArgumentException("Failed to insert product in database. No ID was specified!");
                }
                if (isContentValueMissing(values, "cityIds")) {
                	values.put("cityIds", "[]");
                }
                if (isContentValueMissing(values, "categoryIds")) {
                	values.put("categoryIds", "[]");
                }
                if (isContentValueMissing(values, "dealDateFrom")) {
                    values.put("dealDateFrom", 0);
                }
                if (isContentValueMissing(values, "dealDateTo")) {
                    values.put("dealDateTo", 0);
                }
                if (isContentValueMissing(values, "name")) {
                    values.put("name", "");
                }
                if (isContentValueMissing(values, "descriptionLong")) {
                    values.put("descriptionLong", "");
                }
                if (isContentValueMissing(values, "descriptionShort")) {
                    values.put("descriptionShort", "");
                }
                if (isContentValueMissing(values, "imageIds")) {
                    values.put("imageIds", "[]");
                }
                if (isContentValueMissing(values, "priceRegular")) {
                	// 0.00 is stored as a double in the REAL price columns.
                	values.put("priceRegular", 0.00);
                }
                if (isContentValueMissing(values, "priceDeal")) {
                	values.put("priceDeal", 0.00);
                }
                if (isContentValueMissing(values, "priceCurrency")) {
                	values.put("priceCurrency", "");
                }
                if (isContentValueMissing(values, "dealDiscount")) {
                    values.put("dealDiscount", 0);
                }
                if (isContentValueMissing(values, "dealSavings")) {
                    values.put("dealSavings", 0);
                }
                if (isContentValueMissing(values, "dealQtyMin")) {
                    values.put("dealQtyMin", 0);
                }
                if (isContentValueMissing(values, "dealQtyMax")) {
                    values.put("dealQtyMax", 0);
                }
                if (isContentValueMissing(values, "dealQtySold")) {
                    values.put("dealQtySold", 0);
                }
                if (isContentValueMissing(values, "dealQtyPerCustomer")) {
                    values.put("dealQtyPerCustomer", 0);
                }
                if (isContentValueMissing(values, "dealFineprint")) {
                    values.put("dealFineprint", "");
                }
                if (isContentValueMissing(values, "dealHighlights")) {
                    values.put("dealHighlights", "");
                }
                if (isContentValueMissing(values, "voucherTitle")) {
                    values.put("voucherTitle", "");
                }
                if (isContentValueMissing(values, "voucherDateFrom")) {
                    values.put("voucherDateFrom", 0);
                }
                if (isContentValueMissing(values, "voucherDateTo")) {
                    values.put("voucherDateTo", 0);
                }
                if (isContentValueMissing(values, "urlCheckout")) {
                    values.put("urlCheckout", "");
                }
                if (isContentValueMissing(values, "urlShare")) {
                    values.put("urlShare", "");
                }
                if (isContentValueMissing(values, "vendors")) {
                	values.put("vendors", "[]");
                }
                if (isContentValueMissing(values, "options")) {
                	values.put("options", "[]");
                }
                if (isContentValueMissing(values, "dealOrder")) {
                	values.put("dealOrder", 0);
                }
                if (isContentValueMissing(values, "productQty")) {
                	// productQty defaults to -1, the only negative default in this method.
                	values.put("productQty", -1);
                }
                break;
            case URI_VOUCHER_ALL:
            case URI_VOUCHER_SINGLE:
                tableName = "voucher";
                contentUri = Voucher.CONTENT_URI;
                idColumn = "voucherId";
                
                // A voucher needs both its own id and a productId. orderId is neither required nor
                // defaulted, so it stays NULL unless given.
                if (isContentValueMissing(values, "voucherId")) {
                    throw new IllegalArgumentException("Failed to insert voucher in database. No ID was specified!");
                }
                if (isContentValueMissing(values, "productId")) {
                    throw new IllegalArgumentException("Failed to insert voucher in database. No PRODUCT_ID was specified!");
                }
                if (isContentValueMissing(values, "recipient")) {
                    values.put("recipient", "");
                }                
                if (isContentValueMissing(values, "purchasedAt")) {
                    // Defaults to the time read at the start of this call, which query's default
                    // voucher order sorts on.
                    values.put("purchasedAt", now);
                }
                if (isContentValueMissing(values, "redemptionAddress")) {
                    values.put("redemptionAddress", "");
                }
                if (isContentValueMissing(values, "used")) {
                    values.put("used", 0);
                }
                break;
            case URI_CITYPRODUCT_ALL:
            case URI_CITYPRODUCT_SINGLE:
                tableName = "city_product";
                contentUri = CityProduct.CONTENT_URI;
                
                // The row is rejected if either link column is missing or null. idColumn stays
                // null for this table, so the returned URI carries the rowid instead.
                if (isContentValueMissing(values, "city_id") || isContentValueMissing(values, "product_id")) {
                    throw new IllegalArgumentException("Failed to insert cityproduct in database. No ID was specified!");
                }
                if (isContentValueMissing(values, "category")) {
                    values.put("category", 0);
                }
                break;
            case URI_CATEGORY_ALL:
            case URI_CATEGORY_SINGLE:
                tableName = "category";
                contentUri = Category.CONTENT_URI;
                idColumn = "categoryId";
                
                // categoryId is required here, but the category table declares no key, so two rows
                // with the same categoryId can both be stored.
                if (isContentValueMissing(values, "categoryId")) {
                    throw new IllegalArgumentException("Failed to insert category in database. No ID was specified!");
                }                
                if (isContentValueMissing(values, "name")) {
                    values.put("name", "");
                }
                if (isContentValueMissing(values, "icon")) {
                    values.put("icon", "");
                }
                if (isContentValueMissing(values, "categoryOrder")) {
                    values.put("categoryOrder", 0);
                }
            	break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
	    // insertOrThrow throws SQLException on a constraint failure, for example a second city row
	    // with an existing cityId, which is a primary key. That exception reaches the caller
	    // directly, so the check below only sees row ids from completed inserts.
	    rowId = db.insertOrThrow(tableName, null, values);
	    if (rowId > 0) {
	        // The appended segment is the row's id, as the single-row URIs in query, update and
	        // delete take it; city_product has no id column and gets its rowid.
	        Uri entryUri = idColumn != null ? Uri.withAppendedPath(contentUri, values.getAsString(idColumn)) : ContentUris.withAppendedId(contentUri, rowId);
	        // Notifies the new row's own URI: for a city with cityId c1 that is City.CONTENT_URI
	        // with c1 appended.
	        getContext().getContentResolver().notifyChange(entryUri, null);
	        return entryUri;
	    }
	    
	    throw new SQLiteException("Failed to insert row into " + uri);
	}

	/**
	 * True when the key is absent or is present with a null value. An empty string or 0 counts as
	 * given.
	 */
	private boolean isContentValueMissing(ContentValues values, String key) {
        return values.containsKey(key) == false || values.get(key) == null;
    }

	/**
	 * Deletes rows from the matched table and returns how many were removed. ALL URIs pass
	 * selection and args through unchanged, so a null selection empties the whole table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
	
	    switch (uriMatcher.match(uri)) {
            case URI_CITY_ALL:
                count = db.delete("city", selection, selectionArgs);
                break;
            case URI_CITY_SINGLE:
                String city_id = uri.getPathSegments().get(1);
                // The id is matched exactly, as the last parameter. The caller's selection is
                // wrapped in parentheses before the AND, so an OR inside it cannot widen the match
                // beyond this id.
                count = db.delete("city", (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "cityId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { city_id }));
                break;
            case URI_CUSTOMERPRODUCT_ALL:
                count = db.delete("customer_product", selection, selectionArgs);
                break;
            case URI_CUSTOMERPRODUCT_SINGLE:
                String customerproduct_id = uri.getPathSegments().get(1);
                count = db.delete("customer_product", (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "productId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { customerproduct_id }));
                break;
            case URI_PRODUCT_ALL:
                count = db.delete("product", selection, selectionArgs);
                break;
            case URI_PRODUCT_SINGLE:
                String product_id = uri.getPathSegments().get(1);
                count = db.delete("product", (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "productId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { product_id }));
                break;
            case URI_VOUCHER_ALL:
                count = db.delete("voucher", selection, selectionArgs);
                break;
            case URI_VOUCHER_SINGLE:
            	String voucher_id = uri.getPathSegments().get(1);
                // With selection "used=?" and args {"1"} on voucher/v7, the where clause becomes
                // (used=?) AND voucherId = ? with args {"1", "v7"}. appendSelectionArgs returns
                // just {"v7"} when the caller's args are null.
                count = db.delete("voucher", (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "voucherId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { voucher_id }));
                break;
            case URI_CITYPRODUCT_ALL:
                count = db.delete("city_product", selection, selectionArgs);
                break;
            case URI_CITYPRODUCT_SINGLE:
            	String citypro_id = uri.getPathSegments().get(1);
                // city_product rows are deleted by rowid, the number in the URI that insert
                // returned.
                count = db.delete("city_product", (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "rowid = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { citypro_id }));
                break;
            case URI_CATEGORY_ALL:
                count = db.delete("category", selection, selectionArgs);
                break;
            case URI_CATEGORY_SINGLE:
            	String category_id = uri.getPathSegments().get(1);
                // category builds its clause differently from the other tables. The id is inlined
                // as a quoted literal at the front, and the caller's selection follows in
                // parentheses after AND, so selectionArgs bind only to the caller's own
                // placeholders.
                count = db.delete("category", "categoryId = " + DatabaseUtils.sqlEscapeString(category_id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
		// The change is announced for the request URI whether or not any row was removed, even
		// when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Follows the same pattern as delete: picks the table and, for single-row URIs, builds the
	 * same id clause. It then writes values to every matching row and returns the number of rows
	 * changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        
	    switch (uriMatcher.match(uri)) {
            case URI_CITY_ALL:
                // Unlike insert, update fills no defaults and checks no required columns; values
                // reach SQLite as given.
                count = db.update("city", values, selection, selectionArgs);
                break;
            case URI_CITY_SINGLE:
                String city_id = uri.getPathSegments().get(1);
                // Same id clause as in delete: selectionArgs bind to the placeholders in the
                // caller's selection, and the id to the "?" after it.
                count = db.update("city", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "cityId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { city_id }));
                break;
            case URI_CUSTOMERPRODUCT_ALL:
                count = db.update("customer_product", values, selection, selectionArgs);
                break;
            case URI_CUSTOMERPRODUCT_SINGLE:
                String customerproduct_id = uri.getPathSegments().get(1);
                count = db.update("customer_product", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "productId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { customerproduct_id }));
                break;
            case URI_PRODUCT_ALL:
                count = db.update("product", values, selection, selectionArgs);
                break;
            case URI_PRODUCT_SINGLE:
                String product_id = uri.getPathSegments().get(1);
                count = db.update("product", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "productId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { product_id }));
                break;
            case URI_VOUCHER_ALL:
                count = db.update("voucher", values, selection, selectionArgs);
                break;
            case URI_VOUCHER_SINGLE:
            	String voucher_id = uri.getPathSegments().get(1);
                count = db.update("voucher", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "voucherId = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { voucher_id }));
                break;
            case URI_CITYPRODUCT_ALL:
                count = db.update("city_product", values, selection, selectionArgs);
                break;
            case URI_CITYPRODUCT_SINGLE:
            	String citypro_id = uri.getPathSegments().get(1);
                // As in delete, city_product rows are matched by the rowid from the URI, bound as
                // the last argument.
                count = db.update("city_product", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + "rowid = ?", DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { citypro_id }));
                break;
            case URI_CATEGORY_ALL:
                count = db.update("category", values, selection, selectionArgs);
                break;
            case URI_CATEGORY_SINGLE:
            	String category_id = uri.getPathSegments().get(1);
                // Uses the same inlined, escaped id form as the category branch of delete.
                count = db.update("category", values, "categoryId = " + DatabaseUtils.sqlEscapeString(category_id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
	    }

        // Fires for the request URI even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * Maps each match code to a MIME type: ALL codes give a vnd.android.cursor.dir type for a set
	 * of rows, and SINGLE codes give a vnd.android.cursor.item type for one row. Unknown URIs
	 * throw instead of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String mimeType;
		switch (uriMatcher.match(uri)) {
	        case URI_CITY_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.city";
	            break;
	        case URI_CITY_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.city";
	            break;
	        case URI_CUSTOMERPRODUCT_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.customerproduct";
	            break;
	        case URI_CUSTOMERPRODUCT_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.customerproduct";
	            break;
	        case URI_PRODUCT_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.product";
	            break;
	        case URI_PRODUCT_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.product";
	            break;
	        case URI_VOUCHER_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.voucher";
	            break;
	        case URI_VOUCHER_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.voucher";
	            break;
	        case URI_CITYPRODUCT_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.cityproduct";
	            break;
	        case URI_CITYPRODUCT_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.cityproduct";
	            break;
	        case URI_CATEGORY_ALL:
	        	mimeType = "vnd.android.cursor.dir/vnd.zenvavo.category";
	            break;
	        case URI_CATEGORY_SINGLE:
	        	mimeType = "vnd.android.cursor.item/vnd.zenvavo.category";
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }
		return mimeType;
	}
	
	/**
	 * Owns the database file and its schema. The version passed to super is compared with the
	 * version stored in the file; an older stored version leads to onUpgrade, and a missing file
	 * leads to onCreate.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "valralin.db", null, 45);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created. These columns must match the
			// names that insert fills and that query filters and sorts on.
			db.execSQL("CREATE TABLE city (cityId TEXT PRIMARY KEY,name TEXT);");
	        db.execSQL("CREATE TABLE customer_product (productId TEXT PRIMARY KEY);");
	        // SQLite gives UNSIGNED INTEGER columns integer affinity and does not reject negative
	        // values in them.
	        db.execSQL("CREATE TABLE product" + 
	                " (" + 
	                "productId TEXT PRIMARY KEY," + 
	                "cityIds TEXT," +
	                "categoryIds TEXT," + 
	                "dealDateFrom UNSIGNED INTEGER," + 
	                "dealDateTo UNSIGNED INTEGER," + 
	                "name TEXT," +
	                "descriptionLong TEXT," + 
	                "descriptionShort TEXT," + 
	                "imageIds TEXT," +
	                "priceRegular REAL," +
	                "priceDeal REAL,"+
	                "priceCurrency TEXT,"+
	                "dealDiscount INTEGER," + 
	                "dealSavings INTEGER," + 
	                "dealQtyMin INTEGER," + 
	                "dealQtyMax INTEGER," + 
	                "dealQtySold INTEGER," + 
	                "dealQtyPerCustomer INTEGER," + 
	                "dealFineprint TEXT," + 
	                "dealHighlights TEXT," + 
	                "voucherTitle TEXT," + 
	                "voucherDateFrom UNSIGNED INTEGER," + 
	                "voucherDateTo UNSIGNED INTEGER," + 
	                "urlCheckout TEXT," + 
	                "urlShare TEXT," + 
	                "vendors TEXT,"+ 
	                "options TEXT,"+ 
	                "dealOrder UNSIGNED INTEGER,"+ 
	                "productQty INTEGER," + 
	                "delivery TEXT" + 
	                ");"
	        );
	        // Rows are keyed by voucherId; productId is stored without any foreign-key link to the
	        // product table.
	        db.execSQL("CREATE TABLE voucher (" + 
	                "voucherId TEXT PRIMARY KEY," +
	                "productId TEXT," +
	                "orderId TEXT," +
	                "recipient TEXT," +
	                "purchasedAt INTEGER," +
	                "redemptionAddress TEXT," +
	                "used INTEGER" +
	                ");"
	        );
	        // No primary key: rows are addressed by SQLite's implicit rowid, which the single-row
	        // city_product URIs use.
	        db.execSQL("CREATE TABLE city_product (" + 
	                "city_id TEXT," +
	                "product_id TEXT," +
	                "category INTEGER" +
	                ");"
	        ); 
	        // categoryId is a plain INTEGER with no key or uniqueness constraint, so duplicate ids
	        // are accepted.
	        db.execSQL("CREATE TABLE category (" + 
	                "categoryId INTEGER," +
                    "name TEXT," +
                    "icon TEXT," +
                    "categoryOrder INTEGER" +
                    ");"
	        );
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change that reaches this method discards all data. Every table is
			// dropped, IF EXISTS keeps an absent table from failing, and onCreate rebuilds an
			// empty schema.
			Logger.w(this, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS city");
			db.execSQL("DROP TABLE IF EXISTS customer_product");
			db.execSQL("DROP TABLE IF EXISTS product");
			db.execSQL("DROP TABLE IF EXISTS voucher");
			db.execSQL("DROP TABLE IF EXISTS city_product");
			db.execSQL("DROP TABLE IF EXISTS category");
			onCreate(db);
		}
	}
	
}
