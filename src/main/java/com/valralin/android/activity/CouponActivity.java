/*
 * Collects a coupon code and hands it back to the calling activity. The Apply button and the
 * keyboard's Done action both call setCouponCode. That method sets the result (RESULT_OK with the
 * code in EXTRA_COUPON_CODE, or RESULT_EMPTY_COUPON when the field is blank), hides the keyboard
 * and finishes.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

public class CouponActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	static public final String TAG = "CouponActivity";
	public static final int REQUEST_CODE_FOR_COUPON_CODE = 3498;

	/**
	 * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can
	 * tell an empty submission from leaving with back.
	 */
	static public final int RESULT_EMPTY_COUPON = 123456;
	// extras
	public static final String EXTRA_COUPON_CODE = "couponCode";

	// views
	private EditText editTextCouponCode;
	private Button buttonCouponApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity);

		editTextCouponCode = (EditText) findViewById(R.id.editCouponCode);
		buttonCouponApply = (Button) findViewById(R.id.buttonCouponApply);

		editTextCouponCode.setOnEditorActionListener(this);
		buttonCouponApply.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "cartdiscount.page");
		ApsalarUtil.onPageView("cartdiscount.page");
	}

	@Override
	public void onClick(View v) {
		String couponCode = editTextCouponCode.getText().toString();
		setCouponCode(couponCode);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the Done action is consumed; any other action returns false so the framework
		// handles it.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String couponCode = editTextCouponCode.getText().toString();
			setCouponCode(couponCode);
			handled = true;
		}
		return handled;
	}

	private void setCouponCode(String couponCode) {
		// Only an empty string counts as empty: a field holding " " has length 1 and is returned
		// as the code with RESULT_OK.
		if (couponCode == null || couponCode.length() == 0) {
			setResult(RESULT_EMPTY_COUPON);
		} else {
			Intent intentData = new Intent();
			intentData.putExtra(EXTRA_COUPON_CODE, couponCode);
			setResult(RESULT_OK, intentData);
		}

		// hide keyboard
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The button's window token is used; the button sits in the same window as the text field.
		inputManager.hideSoftInputFromWindow(buttonCouponApply.getWindowToken(), 0);

		// setResult must come before finish, or the caller would not receive the code.
		finish();
	}
}
