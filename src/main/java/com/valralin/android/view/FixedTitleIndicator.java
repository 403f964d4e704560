/*
 * The view keeps one position, currentItem, which the arrow clicks, setCurrentItem, the internal
 * pager listener and updateTitle all read or write. After every change of that position,
 * updateTitle asks the adapter again for the count and the title. Until setViewPager is called,
 * getCount is 0, so the title is empty, both arrows are hidden and clicks do nothing.
 */
package com.valralin.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.android.client.my.R;

/**
 * Title bar of a ViewPager: the title of the current page in a fixed place between a back and a
 * forward arrow. The arrows page the pager and are hidden on the first and last page.
 * <p>
 * The pager takes a single page listener, so the indicator installs itself and passes every
 * event on to the listener given with setOnPageChangeListener. It cannot observe the adapter
 * either: titles and page count are read again on each page change and on setCurrentItem.
 */
public class FixedTitleIndicator extends LinearLayout {
	private View backView;
	private View forwardView;
	private TextView titleView;
	private ViewPager viewPager;
	/**
	 * May be null; in that case the pager events only update this view.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int currentItem;

	private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The state and the title are updated before the outer listener hears of the change,
			// so it sees the indicator already on the new page.
			currentItem = position;
			updateTitle();
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	public FixedTitleIndicator(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become this view's children and the
		// findViewById calls below find them.
		layoutInflater.inflate(R.layout.fixed_title_indicator, this, true);
		backView = findViewById(R.id.back);
		forwardView = findViewById(R.id.forward);
		titleView = (TextView) findViewById(R.id.title);

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null && currentItem > 0) {
					viewPager.setCurrentItem(currentItem - 1);
				}
			}
		});
		forwardView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an adapter the count is 0, so currentItem < -1 never holds and the arrow
				// does nothing.
				if (viewPager != null && currentItem < getCount() - 1) {
					viewPager.setCurrentItem(currentItem + 1);
				}
			}
		});
		// No pager is set yet, so this clears the title and hides both arrows.
		updateTitle();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Replaces any listener set on the pager directly, so other code has to register through
		// this view's setOnPageChangeListener.
		viewPager.setOnPageChangeListener(pagerListener);
		currentItem = viewPager.getCurrentItem();
		updateTitle();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Shows the page at item and moves the pager there. Also call it after the adapter's data has
	 * changed, to read the titles again.
	 */
	public void setCurrentItem(int item) {
		currentItem = item;
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
			// Reads the pager's own position back, because the pager may not have moved to item
			// exactly, for example when item is out of range.
			currentItem = viewPager.getCurrentItem();
		}
		updateTitle();
	}

	private int getCount() {
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		return adapter != null ? adapter.getCount() : 0;
	}

	private void updateTitle() {
		int count = getCount();
		// Bounds-checked so a stale position after the adapter shrank shows no title rather than
		// asking the adapter for a missing page.
		if (currentItem >= 0 && currentItem < count) {
			titleView.setText(viewPager.getAdapter().getPageTitle(currentItem));
		} else {
			titleView.setText(null);
		}
		// Example with 3 pages: at 0 only forward shows, at 1 both show, at 2 only back shows.
		// With no pages both are hidden.
		backView.setVisibility(currentItem > 0 && count > 0 ? View.VISIBLE : View.INVISIBLE);
		forwardView.setVisibility(currentItem < count - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
