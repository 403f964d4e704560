/*
 * Backs list views with an in-memory ArrayList that add, addAll, set and clear change. Each change
 * refreshes attached views through notifyDataSetChanged unless notifying has been switched off.
 * Turning notifying off lets a caller batch several changes, and the notifyDataSetChanged override
 * switches it back on after the refresh.
 */
package com.valralin.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter over an array of items, in the manner of ArrayAdapter, that also adds a whole
 * array at once and runs on every Android version the app supports. Subclasses build the rows
 * in getView.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> objects;
	private boolean notifyOnChange = true;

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
		// The id is the position, so an item's id changes when items before it are removed or
		// inserted.
		return position;
	}

	public void add(T item) {
		objects.add(item);
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends the items in order and notifies once. A null array adds nothing.
	 */
	public void addAll(T[] items) {
		if (items != null) {
			// The references are copied into objects, so later changes to the caller's array do
			// not reach the adapter.
			objects.addAll(Arrays.asList(items));
		}
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the whole content with the items. A null array leaves the adapter empty.
	 */
	public void set(T[] items) {
		// Clearing without a notification and then letting addAll notify makes a replace refresh
		// the list once instead of twice.
		objects.clear();
		addAll(items);
	}

	public void clear() {
		objects.clear();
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
}
