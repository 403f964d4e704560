/*
 * Asks the user to subscribe an email address. The Continue button or the Enter key sends the
 * address through the data engine. The callback shows a progress dialog when the database result
 * arrives and dismisses it when the web-service result or an error arrives. Each outcome opens a
 * dialog: success and "already exists" mark the step as passed in the application and finish on
 * their button, while failure leaves the user on the screen to try again. Skip and back also mark
 * the step as passed.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.model.EmailSubscribe;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;

public class EmailCapture extends Activity {
	static final String TAG = "EmailCapture";
	private ValraLinApplication application;
	private DataEngine dataEngine;

	private HandledDataRequestCallback<EmailSubscribe> emailSubscriptionCallback;

	private EditText editTextEmail;
	private Button buttonContinue, buttonSkip;
	ProgressDialog progressSubscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_capture);

		// Created and dismissed at once so the field is never null; startValidateSubscribeEmail
		// later reopens this same dialog with show().
		progressSubscribe = ProgressDialog.show(EmailCapture.this, null, getResources().getString(R.string.progress_subscribe));
		progressSubscribe.dismiss();

		this.application = (ValraLinApplication) getApplicationContext();
		this.dataEngine = application.getDataEngine();

		this.editTextEmail = (EditText) findViewById(R.id.editEmail);
		this.buttonContinue = (Button) findViewById(R.id.buttonContinue);
		this.buttonSkip = (Button) findViewById(R.id.buttonSkip);

		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on the button path only; the Enter-key path leaves it as
				// is.
				imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);

				doSubscribeEmail();
			}
		});

		buttonSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping counts as having passed the subscribe step, and the screen closes.
				application.alreadyPassSubscribe();
				finish();
			}
		});

		editTextEmail.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only ACTION_DOWN triggers the request, so one Enter press sends once rather than
				// on both down and up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					handled = true;
					doSubscribeEmail();
				}
				return handled;
			}
		});

		emailSubscriptionCallback = new HandledDataRequestCallback<EmailSubscribe>(this) {
			@Override
			public void onDatabaseResult(EmailSubscribe result) {
				// The database result only starts the progress dialog; the outcome is read from
				// the web-service result.
				startValidateSubscribeEmail();
			}

			@Override
			public void onWebServiceResult(EmailSubscribe result) {
				stopValidateSubscribeEmail();
				AlertDialog dialogResult = null;

				// Outcomes are checked in order; a result matching none of them shows no dialog.
				if (result.isResultSuccessful()) {
					application.alreadyPassSubscribe();
					dialogResult = createDialogResult(R.string.title_dialog_success, result.getMessage(), R.string.button_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				} else if (result.isResultFail()) {
					// A null listener makes the button just dismiss the dialog, leaving the user
					// here to edit the address.
					dialogResult = createDialogResult(R.string.title_dialog_fail, result.getMessage(), R.string.button_try_again, null);
				} else if (result.isResultAlreadyExist()) {
					application.alreadyPassSubscribe();
					dialogResult = createDialogResult(R.string.title_dialog_already_exist, result.getMessage(), R.string.button_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				}
				if(dialogResult != null){
					dialogResult.show();
				}
			}

			@Override
			public void onHandledWebServiceException(Exception e) {
				stopValidateSubscribeEmail();
			}

			@Override
			public void onDialogRetryButton() {
				// Retry dismisses any progress dialog and sends the same field contents again.
				super.onDialogRetryButton();
				stopValidateSubscribeEmail();
				doSubscribeEmail();
			}

			@Override
			public void onDialogCancelButton() {
				super.onDialogCancelButton();
				stopValidateSubscribeEmail();
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back also marks the subscribe step as passed.
		application.alreadyPassSubscribe();
	}

	public void doSubscribeEmail() {
		dataEngine.getEmailSubscribe(editTextEmail.getText().toString(), emailSubscriptionCallback);
	}

	/**
	 * Builds but does not show the dialog; a null listener gives a button that only dismisses it.
	 */
	public AlertDialog createDialogResult(int title, String message, int buttonText, DialogInterface.OnClickListener buttonListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setPositiveButton(buttonText, buttonListener);
		return alertDialogBuilder.create();
	}

	private void startValidateSubscribeEmail() {
		// The null branch covers the field being unset; the dialog created in onCreate is normally
		// reused.
		if (progressSubscribe == null) {
			progressSubscribe = ProgressDialog.show(EmailCapture.this, null, getString(R.string.progress_subscribe));
		} else {
			progressSubscribe.show();
		}
	}

	private void stopValidateSubscribeEmail() {
		if (progressSubscribe != null) {
			progressSubscribe.dismiss();
		}
	}
}
