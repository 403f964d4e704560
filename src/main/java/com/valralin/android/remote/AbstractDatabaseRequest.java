/*
 * Converts between maps and database rows for requests that use the application's ContentResolver.
 * mapToContentValues turns booleans into 1/0 and string and map arrays into JSON text. cursorToMap
 * reverses this using a column-to-type map, and cursorToMapArray reads every row from the current
 * one onward. The JSON helpers fall back to an empty string or a zero-length array on parse
 * errors, so a bad stored value reads back as empty.
 */
package com.valralin.android.remote;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.valralin.android.ValraLinApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDatabaseRequest<T> extends AbstractDataRequest<T> {
	protected ContentResolver		contentResolver;

	/**
	 * Shared zero-length results for JSON parse failures.
	 */
	private final static Map<String, Object>[]	EMPTY_ARRAY_MAP		= new Map[0];
	protected final static String				SEPARATOR_ARRAY		= ",";
	private final static String[]				EMPTY_ARRAY_STRING	= new String[0];

	public AbstractDatabaseRequest(WebServiceInterface webService, ValraLinApplication application, DataRequestCallback<T> callback) {
		super(webService, application, callback);

		this.contentResolver = application.getContentResolver();
	}

	/*********************************************************************
	 * Method
	 ********************************************************************/

	protected ContentValues mapToContentValues(Map<String, ?> originValues) {
		ContentValues values = new ContentValues();

		for (Map.Entry<String, ?> entry : originValues.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			// Values of any other type, such as Float, are skipped and left out of the
			// ContentValues. Booleans are stored as 1 or 0, which cursorToMap reads back as true
			// only for exactly 1.
			if (value == null)
				values.putNull(key);
			else if (value instanceof String)
				values.put(key, (String) value);
			else if (value instanceof Integer)
				values.put(key, (Integer) value);
			else if (value instanceof Long)
				values.put(key, (Long) value);
			else if (value instanceof Double)
				values.put(key, (Double) value);
			else if (value instanceof Boolean)
				if ((Boolean) value)
					values.put(key, 1);
				else
					values.put(key, 0);
			else if (value instanceof String[])
				values.put(key, this.serializeStringArray((String[]) value));
			else if (value instanceof Map[])
				values.put(key, this.serializeMapArray((Map[]) value));
		}

		return values;
	}

	protected ContentValues[] mapArrayToContentValuesArray(Map<String, ?>[] originMapArray) {
		// One ContentValues per map, in the same order.
		int countOriginMapArray = originMapArray.length;
		ContentValues[] valuesArray = new ContentValues[countOriginMapArray];

		for (int i = 0; i < countOriginMapArray; i++)
			valuesArray[i] = this.mapToContentValues(originMapArray[i]);
		return valuesArray;
	}

	protected Map<String, Object>[] cursorToMapArray(Cursor cursor, HashMap<String, Class<?>> originValuesType) {
		// The cursor must be on its first row and hold at least one row. The array is sized by
		// getCount and filled from the current row onward, so three rows fill indices 0, 1 and 2.
		Map<String, Object>[] result = new HashMap[cursor.getCount()];

		int i = 0;
		do {
			result[i] = this.cursorToMap(cursor, originValuesType);
			i++;
		} while (cursor.moveToNext());

		return result;
	}

	protected Map<String, Object> cursorToMap(Cursor cursor, HashMap<String, Class<?>> originValuesType) {
		Map<String, Object> result = new HashMap<String, Object>();

		// Only the columns named in the type map are read, and an unlisted type throws
		// IllegalArgumentException.
		for (Map.Entry<String, Class<?>> valueType : originValuesType.entrySet()) {
			String key = valueType.getKey();
			Class<?> type = valueType.getValue();

			int columnIndex = cursor.getColumnIndex(key);
			Object value = null;
			if (type.equals(String.class))
				value = cursor.getString(columnIndex);
			else if (type.equals(Integer.class))
				value = cursor.getInt(columnIndex);
			else if (type.equals(Double.class))
				value = cursor.getDouble(columnIndex);
			else if (type.equals(Long.class))
				value = cursor.getLong(columnIndex);
			else if (type.equals(Boolean.class))
				value = cursor.getInt(columnIndex) == 1;
			else if (type.equals(String[].class))
				value = this.deserializeStringArray(cursor.getString(columnIndex));
			else if (type.equals(Map[].class))
				value = this.deserializeMapArray(cursor.getString(columnIndex));
			else
				throw new IllegalArgumentException("Unsupported type " + type);

			result.put(key, value);
		}

		return result;
	}

	/**
	 * Each map becomes a JSONObject. On a JSON error, "" is returned, which deserializeMapArray
	 * later reads back as an empty array.
	 */
	private String serializeMapArray(Map<String, Object>[] mapArray) {
		try {
			JSONArray array = new JSONArray();
			for (Map<String, Object> map : mapArray) {
				JSONObject object = new JSONObject();
				for (Map.Entry<String, Object> entry : map.entrySet())
					object.put(entry.getKey(), entry.getValue());
				array.put(object);
			}
			return array.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object>[] deserializeMapArray(String originString) {
		Map<String, Object>[] array;
		try {
			JSONArray jsonArray = new JSONArray(originString);
			array = new Map[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject object = jsonArray.getJSONObject(i);
				Iterator<?> keys = object.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					map.put(key, object.get(key));
				}
				array[i] = map;
			}
		} catch (JSONException e) {
			array = AbstractDatabaseRequest.EMPTY_ARRAY_MAP;
		}
		return array;
	}

	private String serializeStringArray(String[] array) {
		JSONArray jsonArray = new JSONArray();
		for (String value : array)
			jsonArray.put(value);
		return jsonArray.toString();
	}

	/**
	 * Malformed text gives a zero-length array instead of an exception.
	 */
	private String[] deserializeStringArray(String originString) {
		String[] array;

		try {
			JSONArray jsonArray = new JSONArray(originString);
			array = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				array[i] = jsonArray.getString(i);
			}
		} catch (JSONException e) {
			array = AbstractDatabaseRequest.EMPTY_ARRAY_STRING;
		}

		return array;
	}

	protected String convertArrayToString(String[] list) {
		// Null or empty input gives null, not "". Otherwise the items are joined with commas
		// without escaping, so {"a","b","c"} becomes "a,b,c".
		if ((list == null) || (list.length == 0)) {
			return null;
		}

		StringBuilder arrayString = new StringBuilder();
		Boolean hasFirst = false;

		for (String item : list) {
			if (hasFirst)
				arrayString.append(",");
			else
				hasFirst = true;

			arrayString.append(item);
		}

		return arrayString.toString();
	}

}
