/*
 * Compound view that inflates a fixed layout with an icon and two text lines and fills them from
 * resource ids. Both constructors inflate the layout and look up the children first. The attribute
 * constructor then reads text, additional and image resource ids from XML and passes them to
 * setContent, which callers may also use later. A resource id of 0 hides the matching child as
 * INVISIBLE, so it still keeps its space, and clears its text or image.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.android.client.my.R;

/**
 * Shows a textual and optional icon view.
 */
public class EmptyScreenView extends LinearLayout {

	private ImageView icon;
	private TextView text;
	private TextView additional;

	/**
	 * Leaves the children as the inflated layout defines them, since setContent is not called
	 * here.
	 */
	public EmptyScreenView(Context context) {
		super(context);
		init();
	}

	/**
	 * setContent relies on the child views found in init(), which both constructors run.
	 */
	public EmptyScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		obtainStyledAttributes(context, attrs);
	}

	private void obtainStyledAttributes(Context context, AttributeSet attrs) {
		TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.EmptyScreenView);
		// A missing attribute yields 0.
		int textRes = atts.getResourceId(R.styleable.EmptyScreenView_text, 0);
		int additionalRes = atts.getResourceId(R.styleable.EmptyScreenView_additional, 0);
		int iconRes = atts.getResourceId(R.styleable.EmptyScreenView_image, 0);
		setContent(iconRes, textRes, additionalRes);
		atts.recycle();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.empty_screen_view, this, true);
		icon = (ImageView) this.findViewById(R.id.emptyScreenIcon);
		text = (TextView) this.findViewById(R.id.emptyScreenText);
		additional = (TextView) this.findViewById(R.id.emptyScreenAdditional);
	}

	/**
	 * Sets the parameters of the componend.
	 *
	 * @param iconResID
	 *            icon image,0 for invisible icon
	 * @param textResID
	 *            text string, 0 for empty text
	 * @param additionalTextResID
	 */
	public void setContent(int iconResID, int textResID, int additionalTextResID) {
		// Visibility is set before content. An id of 0 also clears any earlier text or image, so a
		// reused view shows nothing stale.
		text.setVisibility(textResID != 0 ? TextView.VISIBLE : TextView.INVISIBLE);
		additional.setVisibility(additionalTextResID != 0 ? TextView.VISIBLE : TextView.INVISIBLE);
		icon.setVisibility(iconResID != 0 ? ImageView.VISIBLE : ImageView.INVISIBLE);
		setImage(icon, iconResID);
		setText(text, textResID);
		setText(additional, additionalTextResID);
	}

	private void setImage(ImageView view, int iconResID) {
		if (iconResID != 0) {
			view.setImageResource(iconResID);
		} else {
			view.setImageDrawable(null);
		}
	}

	private void setText(TextView view, int textResID) {
		if (textResID != 0) {
			view.setText(textResID);
		} else {
			view.setText("");
		}
	}
}
