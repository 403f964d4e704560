/*
 * Row of dot images marking pages, with one dot lit for the active page.
 */
package com.valralin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valralin.android.client.my.R;

public class PageDotsView extends LinearLayout {

	public PageDotsView(Context context) {
		super(context);
	}

	public PageDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupPages(int pages) {
		// Rebuilds from scratch, so repeated calls never add extra dots; page 0 is lit afterwards.
		removeAllViews();
		for (int i = 0; i < pages; i++) {
			ImageView view = new ImageView(getContext());
			addView(view);
		}
		setActivePage(0);
	}

	/**
	 * Set the current page. Doesn't change visibility of pages.
	 *
	 * @param page
	 */
	public void setActivePage(int page) {
		// A page outside 0 to dotCount - 1 leaves every dot gray.
		int dotCount = getChildCount();
		for (int i = 0; i < dotCount; i++) {
			getChildAt(i).setBackgroundResource(i == page ? R.drawable.page_dot_light
					: R.drawable.page_dot_gray);
		}
	}

}
