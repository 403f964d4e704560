package com.valralin.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * List adapter over an array of items, in the manner of ArrayAdapter, that also adds a whole
 * array at once and runs on every Android version the app supports. Subclasses build the rows
 * in getView.
 * <p>
 * The filter keeps the items whose text (String.valueOf) starts with the prefix, or has a word
 * that does, ignoring case. While a filter is applied, add, addAll, set and clear change the
 * unfiltered list as well, and an empty prefix shows all items again.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
	private final Object lock = new Object();
	private final Context context;
	private List<T> objects;
	private List<T> originalValues;
	private boolean notifyOnChange = true;
	private ArrayFilter filter;

	/**
	 * @param resource
	 *            row layout; the subclasses inflate it themselves in getView
	 */
	public FilterableArrayAdapter(Context context, int resource) {
		this.context = context;
		this.objects = new ArrayList<T>();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(T item) {
		synchronized (lock) {
			if (originalValues != null) {
				originalValues.add(item);
			}
			objects.add(item);
		}
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends the items in order and notifies once. A null array adds nothing.
	 */
	public void addAll(T[] items) {
		if (items != null) {
			synchronized (lock) {
				if (originalValues != null) {
					originalValues.addAll(Arrays.asList(items));
				}
				objects.addAll(Arrays.asList(items));
			}
		}
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the whole content with the items. A null array leaves the adapter empty.
	 */
	public void set(T[] items) {
		synchronized (lock) {
			if (originalValues != null) {
				originalValues.clear();
			}
			objects.clear();
		}
		addAll(items);
	}

	public void clear() {
		synchronized (lock) {
			if (originalValues != null) {
				originalValues.clear();
			}
			objects.clear();
		}
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * With false, add, addAll, set and clear do not notify. The next notifyDataSetChanged turns
	 * notifying on again.
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (originalValues == null) {
				synchronized (lock) {
					originalValues = new ArrayList<T>(objects);
				}
			}

			List<T> values;
			synchronized (lock) {
				values = new ArrayList<T>(originalValues);
			}

			if (prefix == null || prefix.length() == 0) {
				results.values = values;
				results.count = values.size();
			} else {
				String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
				List<T> newValues = new ArrayList<T>();
				for (T value : values) {
					String valueText = String.valueOf(value).toLowerCase(Locale.getDefault());
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						for (String word : valueText.split(" ")) {
							if (word.startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			objects = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
