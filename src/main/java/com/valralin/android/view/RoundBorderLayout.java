package com.valralin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valralin.android.client.my.R;

/**
 * A linear layout with round border. It acts much like a normal LinearLayout
 * with the following modifications.
 * <ul>
 * <li>Sets the orientation property as VERTICAL.</li>
 * <li>Sets a rounded border.</li>
 * <li>Draws a separator line between items.
 * </ul>
 */
public class RoundBorderLayout extends LinearLayout {

	public RoundBorderLayout(Context context) {
		super(context);
		init();
	}

	public RoundBorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// use rounded border
		setBackgroundResource(R.drawable.rounded_corner);

		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		// A separator goes in before every child except the first, so separators only ever sit
		// between items.
		addSeparator();
		super.addView(child, params);
	}

	@Override
	public void addView(View child) {
		addSeparator();
		super.addView(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		addSeparator();
		super.addView(child, width, height);
	}

	private void addSeparator() {
		if (getChildCount() > 0) {
			// Added through super.addView so that adding the separator does not trigger another
			// separator.
			super.addView(new Separator(getContext()));
		}
	}

	/**
	 * A 1dp View used as separator line.
	 */
	private class Separator extends View {

		public Separator(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(R.color.borderGray));
			float density = context.getResources().getDisplayMetrics().density;
			// 1dp in pixels, rounded to the nearest pixel: e.g. density 1.5 gives 2px and density
			// 0.75 gives 1px.
			int height = (int) (density + 0.5f); // 1dp
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		}
	}

}
