/*
 * Collects card details for the PurchaseData passed in the launching Intent and prefills them from
 * that purchase's existing card. On pay it checks the required text fields, saves or clears the
 * remembered card on the application, and asks the data engine to start a card purchase. On
 * success the returned payment-page URLs and purchase id are stored on the same PurchaseData,
 * which is handed to PurchaseWebViewActivity. Known illegal-argument server errors become specific
 * dialog messages. onCreate must install the spinner adapters before loading the card, because
 * selecting a spinner value searches the adapter's items.
 */
package com.valralin.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.CreditCardData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.ErrorCodes;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.zenvavo.remoting.exception.RpcException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Activity used for entering credit card details for a purchase
 * 
 */
public class PaymentCreditCardActivity extends FragmentActivity {

	/**
	 * Keys of extra data items that must be passed in the Intent
	 */
	public static final String EXTRA_PURCHASE_DATA = "purchaseData";
	
	/**
	 * Maximum number of years to go forward in the card expiry year drop down.
	 */
	private static final int MAX_EXPIRY_YEARS = 6;
	
	/**
	 * Options for payment types
	 */
	private static final String PAYMENTS_TYPES[] = {"VISA", "MasterCard"};

	/**
	 * Options for expiry months
	 */
	private static final String EXPIRY_MONTH[] = {"1", "2", "3", "4", "5", "6", "7",
		"8", "9", "10", "11", "12"};

	/**
	 * The application
	 */
	private ValraLinApplication application;
	
	/**
	 * The DataEngine object
	 */
	private DataEngine dataEngine;
	
	/**
	 * Purchase data that we are completing credit card info for.
	 */
	private PurchaseData purchaseData;

	/**
	 * UI widgets
	 */
	private EditText cardNumber;
	private Spinner cardType;
	private EditText cardSecurityCode;
	private Spinner cardExpiryMonth;
	private Spinner cardExpiryYear;
	private EditText cardName;
	private EditText cardBank;
	private CheckBox rememberCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be ValraLinApplication; the data
		// engine taken from it serves the purchase request made on pay.
		application = (ValraLinApplication)getApplication();
		dataEngine = application.getDataEngine();
		setContentView(R.layout.payment_creditcard_activity);

		// Get references to widgets in the view
		cardNumber = (EditText)findViewById(R.id.payment_creditcard_number);
		cardType = (Spinner)findViewById(R.id.payment_creditcard_type);
		cardSecurityCode = (EditText)findViewById(R.id.payment_creditcard_securitycode);
		cardExpiryMonth = (Spinner)findViewById(R.id.payment_creditcard_expiry_month);
		cardExpiryYear = (Spinner)findViewById(R.id.payment_creditcard_expiry_year);
		cardName = (EditText)findViewById(R.id.payment_creditcard_name);
		cardBank = (EditText)findViewById(R.id.payment_creditcard_bank);
		rememberCard = (CheckBox)findViewById(R.id.payment_creditcard_remember);

		// Populate the options for the spinner widgets
		setCardTypeAdapter();
		// All three adapters have to exist before loadViewOfCreditCard runs, since setSpinnerValue
		// walks the adapter and would find nothing to select otherwise.
		setExpiryMonthAdapter();
		setExpiryYearAdapter();
		extendClickListeners();

		// The purchase and its card object are dereferenced at once, so the launching Intent has
		// to supply a PurchaseData holding a card under EXTRA_PURCHASE_DATA.
		purchaseData = getIntent().getParcelableExtra(EXTRA_PURCHASE_DATA);
		loadViewOfCreditCard(purchaseData.getCreditCard());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back from a later screen is counted as another page
		// view.
		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "creditcardinfo.page");
		ApsalarUtil.onPageView("creditcardinfo.page");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);
	}

	/**
	 * Load view from the given credit card details.
	 * 
	 * @param creditCard
	 */
	private void loadViewOfCreditCard(CreditCardData creditCard) {
		// Text fields take the card's stored strings as they are, so a remembered card's empty
		// security code leaves that field blank and the user must type it again.
		cardNumber.setText(creditCard.getCardNo());
		cardSecurityCode.setText(creditCard.getSecurityCode());
		cardName.setText(creditCard.getName());
		cardBank.setText(creditCard.getBank());
		rememberCard.setChecked(creditCard.isRememberDetails());

		// Spinners are matched by their displayed string, so stored values must use the same text
		// as the adapters, for example "VISA" or the month "3".
		setSpinnerValue(cardType, creditCard.getCardType());
		setSpinnerValue(cardExpiryMonth, creditCard.getExpiryMonth());
		setSpinnerValue(cardExpiryYear, creditCard.getExpiryYear());
	}
	
	/**
	 * Given an string value, set that as the selected item in the given spinner.
	 * @param spinner
	 * @param selectedData
	 */
	private void setSpinnerValue(Spinner spinner, String selectedData) {
		// A linear search using equals on each adapter item; the first match is selected and the
		// method returns. If nothing matches, for example a null value or a remembered expiry year
		// earlier than the first year now listed, the spinner keeps its default first entry.
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(selectedData)) {
				spinner.setSelection(i);
				return;
			}
		}
	}
	
	/**
	 * Set the adapter that populates the card type spinner.
	 */
	private void setCardTypeAdapter() {
		// The closed spinner uses the app's right-aligned item layout, and the open list uses the
		// platform's standard dropdown row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_right_aligned, PAYMENTS_TYPES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardType.setAdapter(adapter);
	}
	
	/**
	 * Set the adapter that populates the card month expiry month spinner.
	 */
	private void setExpiryMonthAdapter() {
		// Months are unpadded strings "1" to "12", so a stored month such as "03" would not be
		// reselected.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_right_aligned, EXPIRY_MONTH);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardExpiryMonth.setAdapter(adapter);
	}
	
	/**
	 * Set the adapter that populates the card expiry year spinner.
	 */
	private void setExpiryYearAdapter() {
		// Years start at the current calendar year and run for MAX_EXPIRY_YEARS entries: if the
		// current year is Y, the list is Y, Y+1 up to Y+5, six entries in all.
		GregorianCalendar today = new GregorianCalendar();
		final String expiryYear[] = new String[MAX_EXPIRY_YEARS];
		int currentYear = today.get(Calendar.YEAR);
		for (int i = 0; i < expiryYear.length; i++) {
			expiryYear[i] = Integer.toString(currentYear + i);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_right_aligned, expiryYear);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardExpiryYear.setAdapter(adapter);
	}
	
	/**
	 * For the row views that contain a card detail, extend the click behaviour so also clicking 
	 * on the row will focus and open the input widget of that row on screen.
	 */
	private void extendClickListeners() {
		// Each row area forwards its click to the input widget inside it, so a tap anywhere on the
		// row acts on that field.
		findViewById(R.id.payment_creditcard_number_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardNumber.performClick();
			}
		});
		findViewById(R.id.payment_creditcard_type_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardType.performClick();
			}
		});
		findViewById(R.id.payment_creditcard_securitycode_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardSecurityCode.performClick();
			}
		});
		findViewById(R.id.payment_creditcard_expiry_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The expiry row holds two spinners, but a click on the row opens only the month
				// spinner.
				cardExpiryMonth.performClick();
			}
		});
		findViewById(R.id.payment_creditcard_name_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardName.performClick();
			}
		});
		findViewById(R.id.payment_creditcard_bank_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardBank.performClick();
			}
		});
	}

	/**
	 * Called when pay now clicked. Validate data entered, then start payment request.
	 * @param view
	 */
	public void onPayNowButtonClick(View view) {
		// Values are read when pay is tapped. The spinners always have a selected item because
		// their adapters are never empty, so only the text fields need checking.
		String number = cardNumber.getText().toString();
		String type = (String)cardType.getSelectedItem();
		String expiryMonth = (String)cardExpiryMonth.getSelectedItem();
		String expiryYear = (String)cardExpiryYear.getSelectedItem();
		String securityCode = cardSecurityCode.getText().toString();
		String name = cardName.getText().toString();
		String bank = cardBank.getText().toString();

		/*
		 * If data invalid, show dialog of error message.
		 */
		if (TextUtils.isEmpty(number)) {
			SimpleAlertDialogBuilder errorDialogBuilder = new SimpleAlertDialogBuilder(this).setTitleAndMessage(R.string.payment_error_credit_card_title, R.string.payment_error_credit_card_number);
			errorDialogBuilder.create().show();
			
		} else if (TextUtils.isEmpty(securityCode)) {
			SimpleAlertDialogBuilder errorDialogBuilder = new SimpleAlertDialogBuilder(this).setTitleAndMessage(R.string.payment_error_credit_card_title, R.string.payment_error_credit_card_security_code);
			errorDialogBuilder.create().show();
			
		} else if (TextUtils.isEmpty(name)) {
			SimpleAlertDialogBuilder errorDialogBuilder = new SimpleAlertDialogBuilder(this).setTitleAndMessage(R.string.payment_error_credit_card_title, R.string.payment_error_credit_card_holder);
			errorDialogBuilder.create().show();
			
		} else if (TextUtils.isEmpty(bank)) {
			SimpleAlertDialogBuilder errorDialogBuilder = new SimpleAlertDialogBuilder(this).setTitleAndMessage(R.string.payment_error_credit_card_title, R.string.payment_error_credit_card_bank);
			errorDialogBuilder.create().show();
		
		/*
		 * Populate the PurchaseData with the entered credit card details.
		 */
		} else {
			// Values are written into the card object inside purchaseData, the same object that is
			// sent to the data engine and later passed to the web view screen.
			purchaseData.getCreditCard().setCardNo(number);
			purchaseData.getCreditCard().setCardType(type);
			purchaseData.getCreditCard().setExpiryMonth(expiryMonth);
			purchaseData.getCreditCard().setExpiryYear(expiryYear);
			purchaseData.getCreditCard().setSecurityCode(securityCode);
			purchaseData.getCreditCard().setName(name);
			purchaseData.getCreditCard().setBank(bank);
			purchaseData.getCreditCard().setRememberDetails(rememberCard.isChecked());
			
			// The security code is never kept: it is entered again for each payment.
			if (rememberCard.isChecked()) {
				// Saving passes an empty string in the security-code position and true for the
				// remember flag.
				application.setSavedCreditCard(number, name, "", type, bank, expiryMonth, expiryYear, true);
			} else {
				// Unchecking the box removes any card remembered by an earlier payment, not just
				// skips saving this one.
				application.clearSavedCreditCard();
			}
			
			/*
			 * Initialise a purchase using the credit card.
			 */
			final ProgressDialog progress = ProgressDialog.show(PaymentCreditCardActivity.this, null, getResources().getString(R.string.payment_progress));
			
			// The progress dialog is shown just before the request, and both the result and the
			// exception paths dismiss it.
			dataEngine.initPurchaseCreditCard(purchaseData,  new HandledDataRequestCallback<Map<String, Object>>(PaymentCreditCardActivity.this) {

				// This request is answered only through onWebServiceResult, so there is nothing to
				// do here.
				@Override
				public void onDatabaseResult(Map<String, Object> results) {
					// No database results!
				}

				@Override
				public void onWebServiceResult(Map<String, Object> results) {
					/*
					 * If successful, continue on to 3rd party web page to complete payment
					 */
					progress.dismiss();
					String url = (String)results.get("cc_url");
					String successUrl = (String)results.get("success_url");
					String cancelUrl = (String)results.get("cancel_url");
					// The purchase id arrives as an Integer and is turned into a string; when the
					// key is absent it becomes "". For example 1234 becomes "1234".
					String purchaseId = results.get("purchaseId") == null ? "" : String.valueOf( (Integer)results.get("purchaseId") );
					purchaseData.setInitPurchaseResult(url, successUrl, cancelUrl, purchaseId);
					
					// This screen is not finished, so backing out of the web view returns here
					// with the entered details still in place.
					Intent goPurchaseWebView = new Intent(PaymentCreditCardActivity.this, PurchaseWebViewActivity.class);
					goPurchaseWebView.putExtra("purchaseData", purchaseData);
					startActivity(goPurchaseWebView);
				}

				@Override
				public void onHandledWebServiceException(Exception rpcException) {
					// Only the progress dialog is dismissed, which leaves the form editable so the
					// user can tap pay again.
					progress.dismiss();
				}

				@Override
				protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder errorDialogBuilder) {
					// Cases are chosen by the error code and then by a substring of the detail
					// message, checked in order with the first match winning. Any other error goes
					// to the superclass handling.
					int code = rpcException.getCode();
					String msg = rpcException.getDetailMessage();
					if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("cardNr")) {
						setErrorMessageDialog(errorDialogBuilder, R.string.payment_error_cardnr);

					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("productId")) {
						setErrorMessageDialog(errorDialogBuilder, R.string.payment_error_productid);

					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("cardExpiry")) {
						setErrorMessageDialog(errorDialogBuilder, R.string.payment_error_cardExpiry);

					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("quantity sold out")) {
						setErrorMessageDialog(errorDialogBuilder, R.string.payment_error_quantity);
						
					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("quantity minimum")) {
						// The last space-separated word of the message is put into the formatted
						// string. A message ending in " 5" shows 5 as the minimum quantity, and
						// the maximum and multiple cases below work the same way.
						String msgParts[] = msg.split(" ");
						String errorMsg = getResources().getString(R.string.payment_error_quantity_min, msgParts[msgParts.length-1]);
						setErrorMessageDialog(errorDialogBuilder, errorMsg);
						
					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("quantity maximum")) {
						String msgParts[] = msg.split(" ");
						String errorMsg = getResources().getString(R.string.payment_error_quantity_max, msgParts[msgParts.length-1]);
						setErrorMessageDialog(errorDialogBuilder, errorMsg);

					} else if (code==ErrorCodes.ERROR_ILLEGAL_ARGUMENT && msg.contains("quantity multiple")) {
						String msgParts[] = msg.split(" ");
						String errorMsg = getResources().getString(R.string.payment_error_quantity_mult, msgParts[msgParts.length-1]);
						setErrorMessageDialog(errorDialogBuilder, errorMsg);

					} else {
						super.checkRpcException(rpcException, errorDialogBuilder);
					}
				}
				
			});
		}
	}
}
