/*
 * A row inflated from option_view with a label and a check mark. setOption fills the row and keeps
 * the type code that getValue returns later. One selected flag drives both the mark's visibility
 * and the view's selected state.
 */
package com.valralin.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.android.client.my.R;

/**
 * One payment option row: the option's name and a check mark when it is the selected option.
 * The whole row is the click target; getValue returns the option's type code.
 */
public class OptionView extends RelativeLayout {
	private TextView textView;
	private View checkView;
	/**
	 * Null until setOption is first called.
	 */
	private String value;

	public OptionView(final Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.option_view, this, true);
		textView = (TextView) findViewById(R.id.text);
		checkView = findViewById(R.id.check);
		// Makes the layout itself a click target, so a touch anywhere on the row reaches a
		// listener set on it.
		setClickable(true);
	}

	/**
	 * @param type
	 *            payment type code, returned by getValue
	 * @param name
	 *            name shown to the user
	 * @param selected
	 *            true shows the check mark
	 */
	public void setOption(String type, String name, boolean selected) {
		this.value = type;
		textView.setText(name);
		// INVISIBLE rather than GONE keeps the mark's space, so the row's layout is the same
		// whether or not it is selected.
		checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		setSelected(selected);
	}

	public String getValue() {
		return value;
	}
}
