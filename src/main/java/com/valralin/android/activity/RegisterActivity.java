/*
 * Collects registration details in a form, checks them locally and sends them to the server
 * through DataEngine.customerRegistration. Both the register button and Enter on the postal code
 * field go through checkAndRegister, which either submits or scrolls to the top so field errors
 * show. On a non-null result it stores the returned customer value, email and password in the
 * application and records analytics. registerDone then opens an optional follow-up activity named
 * in the intent and finishes. genderSelected holds "0" or "1" and is switched by the two gender
 * click handlers, and email and password can be prefilled from intent extras.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.DealData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.ErrorCodes;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.view.TopBarView;
import com.zenvavo.remoting.exception.RpcException;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays an Activity containing the register form
 */
public class RegisterActivity extends Activity {

	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_PASSWORD = "password";

	/**
	 * Holds a fully qualified class name, which registerDone resolves with Class.forName.
	 */
	public static final String EXTRA_FORWARD_CLASS = "forwardClass";
	public static final String EXTRA_DEAL_DATA = "dealData";

	/**
	 * Compared with the text length: "abcd" (4 characters) is rejected and "abcde" (5) passes.
	 */
	private static final int MIN_PASSWORD_LENGTH = 5;
	private static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

	private EditText registerEmail;
	private EditText registerPassword;
	private EditText registerRepeatPassword;
	private EditText registerFirstName;
	private EditText registerLastName;
	private EditText registerStreet;
	private EditText registerPostalCode;
	private EditText registerCity;
	private Button registerGenderMale;
	private Button registerGenderFemale;
	private TextView registerInformation;

	private Button registerButton;

	private ScrollView registerScrollView;

	/**
	 * Sent as the "gender" value: "0" for male, "1" for female.
	 */
	private String genderSelected;

	private TopBarView topBar;

	private DataEngine dataEngine;
	private ValraLinApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		// The cast requires the application context to be a ValraLinApplication.
		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();

		registerScrollView = (ScrollView) findViewById(R.id.registerScrollView);

		// Initialize topBar
		topBar = (TopBarView) findViewById(R.id.topBar);

		// Find all relevant views
		registerEmail = (EditText) findViewById(R.id.register_email);
		registerPassword = (EditText) findViewById(R.id.register_password);
		registerRepeatPassword = (EditText) findViewById(R.id.register_repeat_password);
		registerFirstName = (EditText) findViewById(R.id.register_first_name);
		registerLastName = (EditText) findViewById(R.id.register_last_name);
		registerStreet = (EditText) findViewById(R.id.register_street);
		registerPostalCode = (EditText) findViewById(R.id.register_postalcode);
		registerCity = (EditText) findViewById(R.id.register_city);
		registerGenderMale = (Button) findViewById(R.id.register_gender_male);
		registerGenderFemale = (Button) findViewById(R.id.register_gender_female);
		registerInformation = (TextView) findViewById(R.id.register_information);

		registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndRegister();
			}
		});

		// Allow the user to register without pushing the button on the PostalCode input field
		registerPostalCode.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// An Enter press yields both a down and an up event, so acting only on ACTION_DOWN
				// submits once per press; returning true consumes the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					checkAndRegister();
					return true;
				}
				return false;
			}
		});

		// Initially set gender to male by default
		registerGenderMale.setSelected(true);
		// Set together with the selected male button so the sent value matches what is shown.
		genderSelected = "0";

		// The terms URL is put into the string resource's placeholder and the result is parsed as
		// HTML; LinkMovementMethod makes its links tappable.
		registerInformation.setText(Html.fromHtml(getString(R.string.register_information, CountryUtils.getTermUrl())));
		registerInformation.setMovementMethod(LinkMovementMethod.getInstance());

		// Must run after the EditText fields above have been looked up.
		insertDataFromIntent();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "register.page");
		ApsalarUtil.onPageView("register.page");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);
	}

	/**
	 * Inserts data to register from an Intent into the appropriate field.
	 */
	private void insertDataFromIntent() {
		Intent intent = getIntent();

		// getStringExtra gives null for a missing extra, and TextUtils.isEmpty treats null and ""
		// alike, so such fields keep their current text.
		CharSequence email = intent.getStringExtra(EXTRA_EMAIL);
		if (!TextUtils.isEmpty(email)) {
			registerEmail.setText(email);
		}

		CharSequence password = intent.getStringExtra(EXTRA_PASSWORD);
		if (!TextUtils.isEmpty(password)) {
			registerPassword.setText(password);
		}
	}

	/**
	 * Checks all input fields for a valid input before sending data to register the user.
	 */
	private void checkAndRegister() {
		if (isInputValid()) {
			register();
		} else {
			// The error texts are already set on the fields by isInputValid, and scrolling to the
			// top brings the first of them into view.
			registerScrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Initializes the registration on the server use the input data
	 */
	private void register() {
		topBar.startProgress();
		
		// Shown until onWebServiceResult or onHandledWebServiceException dismisses it.
		final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.register_progress));

		// Prevent repeated clicking on register button
		registerButton.setClickable(false);

		dataEngine.customerRegistration(getCustomerMap(), new HandledDataRequestCallback<String>(this) {

			@Override
			public void onHandledWebServiceException(Exception e) {
				// Re-enabling the button lets the user submit again after a handled failure.
				registerButton.setClickable(true);
				topBar.stopProgress();
				
				progress.dismiss();
			}
			
			@Override
			public void onDatabaseResult(String result) {
				
			}

			@Override
			protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder builder) {
				// ERROR_NOT_UNIQUE and ERROR_ILLEGAL_ARGUMENT get a specific message. Any other code shows a retry dialog,
				// whose button calls register() again.
				if (rpcException.getCode() == ErrorCodes.ERROR_NOT_UNIQUE) {
					setErrorMessageDialog(builder, R.string.register_error_email_already_registered);
				} else if (rpcException.getCode() == ErrorCodes.ERROR_ILLEGAL_ARGUMENT) {
					setErrorMessageDialog(builder, R.string.register_error_invalid_data);
				} else {
					setRetryDialog(builder, R.string.error_webservice);
				}
			}
			
			@Override
			public void onWebServiceResult(String result) {
				topBar.stopProgress();
				
				progress.dismiss();
				registerButton.setClickable(true);
				
				// With a null result the progress UI is still cleared and the button re-enabled,
				// but nothing is stored and the form stays open.
				if (result != null) {
					// The server's returned string plus the entered credentials are kept in the
					// application for later use.
					application.setApiCustomer(result);
					application.setCustomerUsername(registerEmail.getText().toString());
					application.setCustomerPassword(registerPassword.getText().toString());
					
					FlurryUtils.registrationConfirmed();
					GoogleAnalyticUtils.registrationConfirmed(RegisterActivity.this);
					ApsalarUtil.registrationConfirmed();
					
					registerDone();
				}
			}

			@Override
			public void onDialogRetryButton() {
				// A retry rebuilds the customer map, so it sends whatever the fields contain at
				// that moment.
				register();
			}
			
		});
	}

	private Map<String, Object> getCustomerMap() {
		// Keys are the server's field names; values are the raw field text with no trimming, plus
		// gender and the current language.
		Map<String, Object> customerMap = new HashMap<String, Object>();
		customerMap.put("email", registerEmail.getText().toString());
		customerMap.put("passwd", registerPassword.getText().toString());
		customerMap.put("firstname", registerFirstName.getText().toString());
		customerMap.put("lastname", registerLastName.getText().toString());
		customerMap.put("street", registerStreet.getText().toString());
		customerMap.put("city", registerCity.getText().toString());
		customerMap.put("postcode", registerPostalCode.getText().toString());
		customerMap.put("gender", genderSelected);
		customerMap.put("language", CountryUtils.getCurrentLanguage());
		return customerMap;
	}

	/**
	 * Checks if all input fields are valid.
	 * 
	 * @return valid flag
	 */
	private boolean isInputValid() {
		// Each check below runs without short-circuiting (&= on booleans evaluates both sides), so
		// every invalid field gets its own error in one pass.
		boolean valid = true;

		// An empty email fails this pattern too, but isInputFilled below then replaces the message
		// with the missing-email one.
		if (registerEmail.getText() != null && !registerEmail.getText().toString().matches(EMAIL_PATTERN)) {
			registerEmail.setError(getText(R.string.register_error_invalid_email));
			valid = false;
		}
		if (registerPassword.getText() != null) {
			// On a mismatch the error is placed on the repeat field, not on the first password.
			if (!registerPassword.getText().toString().equals(registerRepeatPassword.getText().toString())) {
				registerRepeatPassword.setError(getText(R.string.register_error_unequal_password));
				valid = false;
			}
		}

		valid &= isInputFilled(registerEmail, R.string.register_error_missing_email);
		// Both password fields are checked on their own, so each shows its own length or missing
		// error.
		valid &= isPasswordValid(registerPassword);
		valid &= isPasswordValid(registerRepeatPassword);
		valid &= isInputFilled(registerFirstName, R.string.register_error_missing_first_name);
		valid &= isInputFilled(registerLastName, R.string.register_error_missing_last_name);
		valid &= isInputFilled(registerStreet, R.string.register_error_missing_street);
		valid &= isInputFilled(registerPostalCode, R.string.register_error_missing_postal_code);
		valid &= isInputFilled(registerCity, R.string.register_error_missing_city);

		return valid;
	}

	/**
	 * Checks if the input is empty and sets an error on the EditText, if the input field is empty.
	 * 
	 * @param field
	 *            EditText field
	 * @return valid flag
	 */
	private boolean isInputFilled(EditText field, int errorMessage) {
		boolean valid = true;

		// Length cannot be negative, so this catches only empty text; whitespace alone counts as
		// filled.
		if (field.getText().length() <= 0) {
			field.setError(getText(errorMessage));
			valid = false;
		}

		return valid;
	}

	/**
	 * Checks if the password input matches the requirement for a valid password.
	 * 
	 * @param password
	 *            EditText containing the password
	 * @return valid flag
	 */
	private boolean isPasswordValid(EditText password) {
		boolean valid = true;

		// For an empty password the length error is set first and then replaced by the
		// missing-password error from isInputFilled, so the user sees "missing" rather than "too
		// short".
		if (password.getText().length() < MIN_PASSWORD_LENGTH) {
			password.setError(getText(R.string.register_error_invalid_password_length));
			valid = false;
		}

		valid &= isInputFilled(password, R.string.register_error_missing_password);

		return valid;
	}

	/**
	 * Sets male gender on the user, because the male button has been clicked.
	 * 
	 * @param buttonView
	 */
	public void onGenderMaleClick(View buttonView) {
		// Updates the sent value and the two buttons' selected state together, keeping them in
		// step.
		genderSelected = "0";
		registerGenderMale.setSelected(true);
		registerGenderFemale.setSelected(false);
	}

	/**
	 * Sets female gender on the user, because the female button has been clicked.
	 * 
	 * @param buttonView
	 */
	public void onGenderFemaleClick(View buttonView) {
		genderSelected = "1";
		registerGenderMale.setSelected(false);
		registerGenderFemale.setSelected(true);
	}

	/**
	 * Starts intent after registration, if it has been given, and finishes this activity.
	 */
	private void registerDone() {
		Intent intent = getIntent();

		try {
			// Without this extra, registration only finishes the activity.
			if (intent.hasExtra(EXTRA_FORWARD_CLASS)) {
				String className = intent.getStringExtra(EXTRA_FORWARD_CLASS);
				Class<?> nextActivity = Class.forName(className);
				Intent nextIntent = new Intent(RegisterActivity.this, nextActivity);

				// Only for PaymentOverviewActivity is the deal data passed on, and only when the
				// incoming intent has it.
				if (className.equals("com.valralin.android.activity.PaymentOverviewActivity")) {
					if (intent.hasExtra(EXTRA_DEAL_DATA)) {
						DealData dealData = intent.getParcelableExtra(EXTRA_DEAL_DATA);
						nextIntent.putExtra(EXTRA_DEAL_DATA, dealData);
					}
				}

				startActivity(nextIntent);
			}
		} catch (Exception e) {
			// Any failure, such as an unknown class name, is printed and the forward is skipped;
			// the finally block still finishes this activity.
			e.printStackTrace();
		} finally {
			finish();
		}
	}

}
