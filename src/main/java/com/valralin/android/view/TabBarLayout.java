/*
 * Tab bar of two to four tabs built from XML attributes. Selecting a tab swaps the bar's
 * background and shows one content child of this layout while hiding the others. The attribute
 * constructor reads up to four labels and backgrounds, counts the tabs from the backgrounds, and
 * init wires that many TextViews from the inflated tab host to onClick. The first measure pass
 * selects tab 0 if nothing is selected yet; later clicks and setSelectedTab calls go through
 * showTabContent.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valralin.android.client.my.R;

/**
 * A UI component managing a maximum of four tabs.
 */
public class TabBarLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Constants for min/max tab counts.
	 */
	private static final int TAB_COUNT_MAX = 4;
	private static final int TAB_COUNT_MIN = 2;

	private String[] tabLabels;
	private Drawable[] tabBackgrounds;
	private TextView[] tabs;
	private int tabCount, selectedTab;
	private TypedArray typedArray;
	private boolean isSelected;
	private LinearLayout tabHost;

	private TabBarLayout(Context context) {
		super(context);
		// This constructor builds no tabs and leaves the tab fields unset.
		isSelected = false;
	}

	public TabBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		isSelected = false;
		this.setOrientation(LinearLayout.VERTICAL);

		typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBarLayout);
		tabLabels = new String[TAB_COUNT_MAX];

		tabLabels[0] = typedArray.getString(R.styleable.TabBarLayout_labelTab1);
		tabLabels[1] = typedArray.getString(R.styleable.TabBarLayout_labelTab2);
		tabLabels[2] = typedArray.getString(R.styleable.TabBarLayout_labelTab3);
		tabLabels[3] = typedArray.getString(R.styleable.TabBarLayout_labelTab4);

		tabBackgrounds = new Drawable[TAB_COUNT_MAX];
		tabBackgrounds[0] = typedArray.getDrawable(R.styleable.TabBarLayout_backgroundTab1);
		tabBackgrounds[1] = typedArray.getDrawable(R.styleable.TabBarLayout_backgroundTab2);
		tabBackgrounds[2] = typedArray.getDrawable(R.styleable.TabBarLayout_backgroundTab3);
		tabBackgrounds[3] = typedArray.getDrawable(R.styleable.TabBarLayout_backgroundTab4);

		// The count comes from backgrounds only, so a label without a background adds no tab.
		// Fewer than two or more than four fails the check below.
		tabCount = getTabCount();

		Preconditions.checkState(tabCount >= TAB_COUNT_MIN && tabCount <= TAB_COUNT_MAX);

		typedArray.recycle();
		init();
	}

	private int getTabCount() {
		int count = 0;
		for (int i = 0; i < tabBackgrounds.length; i++) {
			if (tabBackgrounds[i] != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// initialize with 'selected' parameters for the first tab
		if (!isSelected) {
			// The flag stops later measure passes from resetting a tab the user already picked.
			setSelectedTab(0);
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_bar_layout, this, true);
		tabHost = Preconditions.checkNotNull((LinearLayout) findViewById(R.id.tabHost));

		tabs = new TextView[TAB_COUNT_MAX];
		for (int n = 0; n < tabCount; n++) {
			// Tab n is the n-th child of the tab host, which must have at least tabCount children.
			tabs[n] = (TextView) tabHost.getChildAt(n);
			if (tabLabels[n] != null) {
				tabs[n].setText(tabLabels[n]);
			}
			tabs[n].setOnClickListener(this);
			tabs[n].setVisibility(View.VISIBLE);
		}
	}

	public void setTabLabel(int n, int label) {
		tabs[n].setText(label);
	}

	public void setSelectedTab(int index) {
		Preconditions.checkState(index < tabCount, "selected index is out of bounds");
		showTabContent(index);
		isSelected = true;
		this.selectedTab = index;
	}

	/**
	 * Returns the index of the selected tab. This index is zero-based.
	 *
	 * @return
	 */
	public int getSelectedTab() {
		return selectedTab;
	}

	@Override
	public void onClick(View v) {
		LinearLayout parent = (LinearLayout) v.getParent();
		for (int i = 0; i < tabCount; i++) {
			// Matches the clicked view against the parent's children by identity to find its
			// index.
			if (parent.getChildAt(i) == v) {
				setSelectedTab(i);
			}
		}
	}

	/**
	 * Show a given tab as selected (and hide all others).
	 *
	 * @param index
	 */
	private void showTabContent(int index) {
		tabHost.setBackgroundDrawable(tabBackgrounds[index]);

		// Child 0 is skipped; child i holds the content of tab i - 1, so the layout needs tabCount
		// children after child 0. For index 1, child 2 is shown and children 1 and 3 are gone.
		for (int i = 1; i <= tabCount; i++) {
			View view = getChildAt(i);
			view.setVisibility(i == index + 1 ? View.VISIBLE : View.GONE);
		}
	}
}
