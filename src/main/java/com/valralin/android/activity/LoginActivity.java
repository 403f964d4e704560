/*
 * Login screen that validates an email and password, sends them through the application's
 * DataEngine and, on success, stores the customer and moves on. checkAndLogin runs on the login
 * button or on the keyboard's send or enter key, and it calls login only when both fields pass.
 * login shows progress and hands loginCallback to customerLogin. The callback stops the progress
 * on a result or a handled error and saves the customer JSON and credentials. loginDone then opens
 * the activity named in the forwardClass extra, if any, and finishes.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.DealData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.view.TopBarView;

public class LoginActivity extends Activity {

    public static final String EXTRA_DEAL_DATA = "dealData";
    public static final String EXTRA_FORWARD_CLASS = "forwardClass";

    private static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

    private ValraLinApplication application;
    /**
     * Created lazily by showDialogProgress and reused for later attempts.
     */
    private AlertDialog progress;

    private DataEngine dataEngine;
    /**
     * Built once in onCreate and reused for every attempt, including retries.
     */
    private HandledDataRequestCallback<String> loginCallback;

    private EditText usernameTextEdit;
    private EditText passwordTextEdit;

    private TopBarView topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        application = (ValraLinApplication) getApplicationContext();
        dataEngine = application.getDataEngine();

        topBar = (TopBarView) findViewById(R.id.topBar);

        usernameTextEdit = (EditText) findViewById(R.id.login_username);

        passwordTextEdit = (EditText) findViewById(R.id.login_password);
        passwordTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // For IME actions the KeyEvent can be null, so it is checked before reading the
                // key code. A hardware Enter key also triggers login.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Hide virtual keyboard
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    checkAndLogin();

                    handled = true;
                }
                return handled;
            }
        });

        //-- Callback

        loginCallback = new HandledDataRequestCallback<String>(this) {

            @Override
            protected void setAuthenticationDialog(SimpleAlertDialogBuilder simpleAlertDialogBuilder) {
                // On failed authentication the password is cleared and refocused so the user can
                // retype it, while the username is kept.
                simpleAlertDialogBuilder.setTitleAndMessage(R.string.error, R.string.login_error_authentication_failed)
                        .setOKButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                passwordTextEdit.setText("");
                                passwordTextEdit.requestFocus();
                                dialogHasBeenClosed();
                            }
                        });
            }

            @Override
            public void onDialogCancelButton() {
                super.onDialogCancelButton();
            }

            @Override
            public void onDialogRetryButton() {
                super.onDialogRetryButton();

                // Retry calls login directly, which reads the fields again and skips the
                // validation in checkAndLogin.
                login();
            }

            @Override
            public void onWebServiceResult(String customerJson) {
                topBar.stopProgress();
                hideDialogProgress();

                // A null result only stops the progress: nothing is stored and the screen stays
                // open.
                if (customerJson != null) {
                    application.setApiCustomer(customerJson);
                    // Stored the same way login sent them: the password as typed and the username
                    // trimmed.
                    application.setCustomerPassword(passwordTextEdit.getText().toString());
                    application.setCustomerUsername(usernameTextEdit.getText().toString().trim());

                    loginDone();
                }
            }

            @Override
            public void onDatabaseResult(String customerJson) {

            }

            @Override
            public void onHandledWebServiceException(Exception e) {
                topBar.stopProgress();
                hideDialogProgress();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "login.page");
        ApsalarUtil.onPageView("login.page");
    }

    @Override
    protected void onResume() {
        super.onResume();

        FacebookUtils.measureMobileAppInstallAds(this);
    }

    public void showDialogProgress() {
        // ProgressDialog.show already displays the dialog, so the isShowing check below only
        // re-shows a reused dialog that was dismissed.
        if (progress == null)
            progress = ProgressDialog.show(this, null, getResources().getString(R.string.login_progress));

        if (!progress.isShowing())
            progress.show();
    }

    public void hideDialogProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    //-- ACTIONS

    public void onLoginButtonClick(View button) {
        checkAndLogin();
    }

    public void onRegisterButtonClick(View button) {
        // Hands the typed credentials to the registration screen and passes the forwardClass and
        // dealData extras through, so registration can continue to the same target. This screen
        // then finishes.
        String username = usernameTextEdit.getText().toString().trim();
        String password = passwordTextEdit.getText().toString();

        Intent launchIntent = getIntent();

        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("email", username);
        intent.putExtra("password", password);

        if (launchIntent.hasExtra(EXTRA_FORWARD_CLASS)) {
            String className = launchIntent.getStringExtra(EXTRA_FORWARD_CLASS);
            intent.putExtra(EXTRA_FORWARD_CLASS, className);
        }

        if (launchIntent.hasExtra(EXTRA_DEAL_DATA)) {
            DealData dealData = launchIntent.getParcelableExtra(EXTRA_DEAL_DATA);
            intent.putExtra(EXTRA_DEAL_DATA, dealData);
        }

        startActivity(intent);

        finish();
    }

    //-- MECHANIC

    private void checkAndLogin() {
        String username = usernameTextEdit.getText().toString().trim();
        String password = passwordTextEdit.getText().toString();

        // Checks run in order (missing email, email format, missing password) and stop at the
        // first failure, which shows its error on that field.
        if (username.length() <= 0) {
            usernameTextEdit.setError(getText(R.string.login_error_missing_email));
            return;
        }

        if (!username.matches(EMAIL_PATTERN)) {
            usernameTextEdit.setError(getText(R.string.login_error_invalid_email));
            return;
        }

        if (password.length() <= 0) {
            passwordTextEdit.setError(getText(R.string.login_error_missing_password));
            return;
        }

        login();
    }

    private void login() {
        topBar.startProgress();
        showDialogProgress();

        // The trimming from checkAndLogin is repeated here because retry calls login without going
        // through it.
        dataEngine.customerLogin(usernameTextEdit.getText().toString().trim(), passwordTextEdit.getText().toString(), loginCallback);
    }

    /**
     * Without a forwardClass extra the screen just finishes, returning to whatever launched it.
     */
    private void loginDone() {
        Intent intent = getIntent();
        String forwardClsName = intent.getStringExtra(EXTRA_FORWARD_CLASS);

        if (forwardClsName == null)
            finish();
        else {
            try {
                Class<?> forwardCls = Class.forName(forwardClsName);
                Intent forwardIntent = new Intent(this, forwardCls);
                // Only PaymentOverviewActivity receives the deal data; other forward targets get a
                // plain intent.
                if (forwardClsName.equals("com.valralin.android.activity.PaymentOverviewActivity"))
                    forwardIntent.putExtra("dealData", (Parcelable) intent.getParcelableExtra(EXTRA_DEAL_DATA));

                startActivity(forwardIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                finish();
            }
        }
    }
}
