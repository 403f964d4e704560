/*
 * Measures an image view so that it takes the given width and derives its height from the
 * drawable's height-to-width ratio, using DEFAULT_RATIO when no drawable has a usable size. The
 * height measure spec is ignored.
 */
package com.valralin.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Image view whose height follows its width at the image's aspect ratio, so a deal picture fills
 * the width of the screen without being cropped or letterboxed. Until an image is loaded it keeps
 * the 2:1 ratio of the deal pictures.
 */
public class ImageView extends android.widget.ImageView {
	/**
	 * Height divided by width.
	 */
	private static final float DEFAULT_RATIO = 0.5f;

	public ImageView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit there is nothing to scale from, so the framework measures normally.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		float ratio = DEFAULT_RATIO;
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			// Example: a 640 × 427 drawable at a width of 360 gives a height of round(360 × 0.667)
			// = 240.
			ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		}
		// With the default ratio, a width of 360 gives a height of 180.
		setMeasuredDimension(width, Math.round(width * ratio));
	}
}
