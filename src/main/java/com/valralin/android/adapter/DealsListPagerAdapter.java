/*
 * Pages deal lists by category: each data entry's name is its page title, and together with its
 * categoryId it builds that page's DealsListFragment; pages are not forced to reload when data
 * changes.
 */
package com.valralin.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valralin.android.fragment.DealsListFragment;

/**
 * An adapter implementation for Viewpager
 */
public class DealsListPagerAdapter extends AbstractPagerAdapter {
	
	public DealsListPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager, "name", false);
	}

	/**
	 * Construct the Fragment for current position.
	 */
	@Override
	public Fragment getItem(int position) {
		Integer categoryId = (Integer) data[position].get("categoryId");
		String categoryName = (String) data[position].get("name");
		return DealsListFragment.newInstance(categoryId, categoryName);
	}
}
