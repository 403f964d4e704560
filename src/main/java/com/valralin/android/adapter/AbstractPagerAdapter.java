package com.valralin.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Map;

/**
 * An adapter implementation for Viewpager
 */
public abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Data set holding all the data model setting into the fragment.
	 */
	protected Map<String, Object>[] data;

	/**
	 * Key of the tab title in each data entry.
	 */
	protected String titleIndicator;

	/**
	 * To set the fragment always set the fragment reload on every gesture.
	 */
	protected boolean forceReload;
	
	public AbstractPagerAdapter(FragmentManager fragmentManager,
			String titleIndicator, boolean forceReload) {
		super(fragmentManager);
		this.titleIndicator = titleIndicator;
		this.forceReload = forceReload;
	}

	/**
	 * Returns the tab title shown at the top.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// No data or an out-of-range position gives an empty title. An entry without the key gives
		// null, and a non-String value throws ClassCastException.
		if (this.data != null && position < this.data.length && position >= 0) {
			return (String) this.data[position].get(this.titleIndicator);
		}
		else {
			return "";
		}
	}

	/**
	 * Tells the pager whether pages must be recreated when the data changes.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Should reload the fragment always means not achieve best performance.
		return forceReload ? POSITION_NONE : POSITION_UNCHANGED;
	}
	
	/**
	 * Returns total number of pages.
	 */
	@Override
	public int getCount() {
		// Null data means zero pages.
		return this.data != null ? this.data.length : 0;
	}

	/**
	 * To set the data changes and then update with the view using the
	 * DataSetChange function.
	 * 
	 * @param data
	 */
	public void setData(Map<String, Object>[] data) {
		this.data = data;
		// With forceReload false, getItemPosition keeps existing fragments after this call, and
		// only the page count is refreshed.
		notifyDataSetChanged();
	}

	/**
	 * The pager asks only for positions 0 to getCount() - 1.
	 */
	@Override
	public abstract Fragment getItem(int position);
}
