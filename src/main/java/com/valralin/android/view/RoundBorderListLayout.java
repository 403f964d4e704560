package com.valralin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valralin.android.client.my.R;

/**
 * A linear layout with round border. It acts almost like a normal LinearLayout
 * with the following modifications.
 * <ul>
 * <li>Sets the orientation property as VERTICAL.</li>
 * <li>Draws a rounded border around the list.
 * </ul>
 */
public class RoundBorderListLayout extends LinearLayout {

	public RoundBorderListLayout(Context context) {
		super(context);
		init();
	}

	public RoundBorderListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	/**
	 * Only this overload sets the backgrounds. A lone item gets the single shape. When another
	 * item is added, the previous last item becomes first (if it was alone) or middle, and the new
	 * item becomes last.
	 */
	@Override
	public void addView(View child) {
		int itemCount = getChildCount();
		if (itemCount == 0) {
			child.setBackgroundResource(R.drawable.rounded_item_single);
		} else if (itemCount == 1) {
			getChildAt(0).setBackgroundResource(R.drawable.rounded_item_first);
			child.setBackgroundResource(R.drawable.rounded_item_last);
		} else {
			getChildAt(itemCount - 1).setBackgroundResource(R.drawable.rounded_item_middle);
			child.setBackgroundResource(R.drawable.rounded_item_last);
		}
		super.addView(child);
	}

}
