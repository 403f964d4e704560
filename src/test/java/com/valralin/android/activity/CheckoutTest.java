/*
 * Drives the checkout screens as a user would, against a deals server that each test starts fresh
 * and logs into. Each test builds an activity with Robolectric, clicks views, and then either
 * waits for the alert text that closeDialog matches or catches the Intent the activity starts
 * next. Screens never start each other here, so the helpers build the next activity from that
 * Intent and hand results back with receiveResult. Server answers arrive off the main thread, so
 * every check polls through AppTestSupport.waitFor, and the main looper is idled after clicks so
 * that posted UI work has run.
 */
package com.valralin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valralin.android.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.Preferences;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import dealserver.DealServer;

/**
 * The checkout jobs as a user runs them, against the stand-in deals server: overview and its
 * quantity rules, coupon, credits, comments, delivery, the payment flows through the web view,
 * the thank-you page, and the two screens nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Login and saved-address lookups on the server are keyed by this account, and the delivery
	 * tests expect two saved addresses for it.
	 */
	private static final String EMAIL = "anna.tan@example.com";

	/**
	 * Replaced in every setUp, so coupons, credits and confirmed purchases never carry over
	 * between tests.
	 */
	private DealServer server;
	private ValraLinApplication application;

	/**
	 * The order matters: the login must finish, with getApiCustomer non-null, before any screen
	 * asks the server for customer data such as credits or saved addresses.
	 */
	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshServer();
		application = AppTestSupport.application();
		// Called on the class because it is static and outlives a single test, before anything in
		// this test can raise a dialog.
		HandledDataRequestCallback.dialogHasBeenClosed();
		application.getDataEngine().customerLogin(EMAIL, "secret123", null);
		AppTestSupport.waitFor(() -> application.getApiCustomer() != null);
		// The username and password are stored only after the login is seen to succeed.
		application.setCustomerUsername(EMAIL);
		application.setCustomerPassword("secret123");
	}

	/**
	 * Host fix: by default Robolectric tells a spinner's listener of setSelection at once and with no
	 * row view; a device does so after layout, with the row, which DeliveryActivity's state spinner
	 * reads.
	 */
	@BeforeClass
	public static void realSpinnerSelection() {
		// A system property, so it must be set before Robolectric builds any activity, which is
		// why it is set in a static class-level hook.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Clears the property so that later test classes get Robolectric's default spinner behaviour,
	 * and stops the server reached through DealServer.start().
	 */
	@AfterClass
	public static void stopServer() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		DealServer.start().stop();
	}

	/**
	 * Spinner position p means quantity p + 1: the 30 entries run "1" to "30". Position 0
	 * (quantity 1) is refused as under the minimum, position 2 (quantity 3, 3 × RM139.00 =
	 * RM417.00) as not a multiple of 2, and position 7 (quantity 8) as over the maximum of 6.
	 */
	@Test
	public void overviewTotalsAndTheServersQuantityRules() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1004"));
		assertEquals("Island hopping day trip", text(overview, R.id.textview_name));
		assertEquals("RM139.00", text(overview, R.id.textview_price));
		assertEquals(View.GONE, overview.findViewById(R.id.layout_delivery).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.button_free_order).getVisibility());
		Spinner quantities = (Spinner) overview.findViewById(R.id.spinner_quantity);
		assertEquals(30, quantities.getCount());
		assertEquals("30", quantities.getItemAtPosition(29));

		// The quantity rules are checked only when a payment button is pressed, not when the
		// spinner changes.
		overview.findViewById(R.id.button_paypal).performClick();
		closeDialog("You must buy at least 2 of this deal.");
		select(overview, R.id.spinner_quantity, 2);
		assertEquals("RM417.00", text(overview, R.id.textview_total));
		assertEquals("RM417.00", text(overview, R.id.textview_grandtotal));
		overview.findViewById(R.id.button_paypal).performClick();
		closeDialog("This deal can only be bought in multiples of 2.");
		select(overview, R.id.spinner_quantity, 7);
		overview.findViewById(R.id.button_paypal).performClick();
		closeDialog("You can buy at most 6 of this deal.");
	}

	/**
	 * The deal has a subtotal of RM49.00: COFFEE5 takes RM5.00 off to give RM44.00, and WELCOME10
	 * takes RM10.00 off to give RM39.00.
	 */
	@Test
	public void couponEmptyInvalidValidThenReplacedAndDroppedByANewQuantity() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1005"));
		overview.findViewById(R.id.radio_discount_coupon_code).performClick();
		overview.findViewById(R.id.button_apply_coupon).performClick();
		closeDialog("Please enter a coupon code.");
		applyCoupon(overview, "OLD20");
		closeDialog("Coupon code OLD20 has expired.");
		applyCoupon(overview, "COFFEE5");
		closeDialog("A discount of RM5.00 has been applied.");
		assertEquals(View.VISIBLE, overview.findViewById(R.id.row_discount).getVisibility());
		assertEquals("RM5.00", text(overview, R.id.textview_discount_amount));
		assertEquals("RM44.00", text(overview, R.id.textview_grandtotal));

		applyCoupon(overview, "WELCOME10");
		// With a coupon already applied, a second code first asks whether to override it.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(overview.getString(R.string.message_override_discount), shadowOf(ask).getMessage().toString());
		// The negative button is the one that goes on to replace the discount, as the next dialog
		// shows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		closeDialog("A discount of RM10.00 has been applied.");
		assertEquals("RM39.00", text(overview, R.id.textview_grandtotal));

		// Quantity 2 doubles the subtotal to RM98.00 and drops the applied coupon, but the typed
		// code stays in the field for re-use.
		select(overview, R.id.spinner_quantity, 1);
		assertEquals(View.GONE, overview.findViewById(R.id.row_discount).getVisibility());
		assertEquals("RM98.00", text(overview, R.id.textview_grandtotal));
		assertEquals("WELCOME10", text(overview, R.id.edit_coupon_code));
	}

	@Test
	public void creditBalanceThenRefusedAndAccepted() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1001"));
		overview.findViewById(R.id.radio_discount_deal_credit).performClick();
		// The credit balance is fetched from the server after the radio button is clicked, so the
		// info line appears only once that answer arrives.
		AppTestSupport.waitFor(() -> overview.findViewById(R.id.discountInfo).getVisibility() == View.VISIBLE);
		assertEquals("Your DEAL Credits available to use: RM25.00", text(overview, R.id.discountInfo));

		((EditText) overview.findViewById(R.id.edit_deal_credit)).setText("30");
		overview.findViewById(R.id.button_apply_credit).performClick();
		closeDialog("You can use at most 25.00 of DEAL Credits.");
		((EditText) overview.findViewById(R.id.edit_deal_credit)).setText("10");
		overview.findViewById(R.id.button_apply_credit).performClick();
		closeDialog("RM10.00 of your deal credits have been applied.");
		assertEquals("RM6.00", text(overview, R.id.textview_grandtotal));
	}

	/**
	 * Comments go through OrderCommentsActivity and are carried into the purchase that PayPal
	 * starts the web view with. Clearing the text hides the summary and leaves the purchase with
	 * no comments.
	 */
	@Test
	public void commentsAreKeptSentAndClearedWhenCleared() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1001"));
		editComments(overview, "Please call before 10am");
		assertEquals("Please call before 10am", text(overview, R.id.textview_order_comment_summary));
		assertEquals("Please call before 10am", payPal(overview).getOrderComments().getComments());

		editComments(overview, "");
		assertEquals(View.GONE, overview.findViewById(R.id.textview_order_comment_summary).getVisibility());
		assertFalse(payPal(overview).getOrderComments().isAnyComments());
	}

	@Test
	public void deliveryFromTheSavedAddressesReturnsToTheOverview() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1005"));
		assertEquals(View.VISIBLE, overview.findViewById(R.id.layout_delivery).getVisibility());
		// The overview only starts DeliveryActivity; delivery() builds it from that Intent.
		overview.findViewById(R.id.layout_delivery).performClick();
		Intent request = shadowOf(overview).getNextStartedActivity();
		DeliveryActivity delivery = delivery(request);

		// Position 1 is the second saved address, and choosing it refills the form, the city and
		// the state spinner included.
		select(delivery, R.id.spinner_delivery, 1);
		assertEquals("George Town", text(delivery, R.id.delivery_city_input));
		assertEquals("Pulau Pinang", ((Spinner) delivery.findViewById(R.id.delivery_state)).getSelectedItem().toString());
		delivery.findViewById(R.id.continue_button).performClick();
		assertTrue(delivery.isFinishing());
		// Robolectric does not pass results between activities built on their own, so the delivery
		// result Intent is handed to the overview by hand.
		shadowOf(overview).receiveResult(request, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
		assertEquals("Mr Anna Tan, 5 Lebuh Pantai Level 3, 10300 George Town, Pulau Pinang, Malaysia, 0123456789",
				text(overview, R.id.textview_delivery_summary));
		// The state spinner's choice travels as a numeric state code, 7 for this address.
		assertEquals(7, payPal(overview).getDelivery().getStateData().getCode());
	}

	/** Leaving the delivery form and coming back fetches the saved addresses again but keeps what was typed. */
	@Test
	public void typedDeliveryIsKeptWhenTheFormComesBack() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1005"));
		overview.findViewById(R.id.layout_delivery).performClick();
		// Kept as a controller, rather than only the activity, so that the lifecycle can be driven
		// below.
		ActivityController<DeliveryActivity> form = Robolectric.buildActivity(DeliveryActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
		Spinner saved = (Spinner) form.get().findViewById(R.id.spinner_delivery);
		AppTestSupport.waitFor(() -> "Anna".equals(text(form.get(), R.id.delivery_first_name_input)));
		((EditText) form.get().findViewById(R.id.delivery_first_name_input)).setText("Ben");

		// Comparing adapter identity shows that coming back fetched the saved addresses anew.
		Object before = saved.getAdapter();
		form.pause().stop().restart().resume();
		AppTestSupport.waitFor(() -> saved.getAdapter() != before);
		// Lets delayed main-thread work run for a second, so that a late refill of the form would
		// show up before the typed name is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Ben", text(form.get(), R.id.delivery_first_name_input));
	}

	/**
	 * This deal needs delivery, so the credit-card button opens the delivery form first, with no
	 * web view yet. A blank first name keeps the form open, and a valid form then starts the
	 * iPay88 web view directly from the delivery screen.
	 */
	@Test
	public void incompleteDeliveryIsAskedForThenThePaymentStarts() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1005"));
		overview.findViewById(R.id.button_credit_card).performClick();
		DeliveryActivity delivery = delivery(shadowOf(overview).getNextStartedActivity());
		((EditText) delivery.findViewById(R.id.delivery_first_name_input)).setText("");
		delivery.findViewById(R.id.continue_button).performClick();
		closeDialog("Please enter the first name.");
		assertFalse(delivery.isFinishing());

		((EditText) delivery.findViewById(R.id.delivery_first_name_input)).setText("Ben");
		delivery.findViewById(R.id.continue_button).performClick();
		PurchaseData purchase = webViewRequest(delivery);
		assertTrue(purchase.isPaymentOptionIPay88());
		assertEquals("Ben", purchase.getDelivery().getFirstName());
		// 14 is the state code of the first saved address, which filled the form.
		assertEquals(14, purchase.getDelivery().getStateData().getCode());
		assertEquals(server.getBaseUrl() + "/checkout/ipay88?purchaseId=" + purchase.getPurchaseId(), purchase.getCheckoutURL());
		assertTrue(delivery.isFinishing());
	}

	@Test
	public void payPalPaysOnlyOnceTheGatewayConfirmed() throws Exception {
		// The checkout URL comes from the server's answer to starting the purchase and carries the
		// purchase id.
		PurchaseData purchase = payPal(overview(deal("1001")));
		assertTrue(purchase.getCheckoutURL().startsWith(server.getBaseUrl() + "/checkout/paypal_wps?purchaseId="));

		PurchaseWebViewActivity unpaid = webView(purchase);
		assertEquals(purchase.getCheckoutURL(), shadowOf(webViewOf(unpaid)).getLastLoadedUrl());
		// The success URL is reported before the server has confirmed the purchase, so the
		// activity shows the payment error and finishes.
		open(unpaid, purchase.getSuccessURL());
		closeDialog("The payment could not be completed.");
		assertTrue(unpaid.isFinishing());

		// Reading the whole body makes sure the server has handled the confirmation before the
		// second web view checks the payment.
		try (InputStream in = new URL(server.getBaseUrl() + "/confirm?purchaseId=" + purchase.getPurchaseId()).openStream()) {
			in.readAllBytes();
		}
		PurchaseWebViewActivity paid = webView(purchase);
		// A fresh web view is used because the first one has already finished.
		open(paid, purchase.getSuccessURL() + "&status=1");
		Intent success = awaitStarted(paid);
		assertEquals(PaymentSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(purchase.getPurchaseId(), ((PurchaseData) success.getParcelableExtra("purchaseData")).getPurchaseId());
	}

	@Test
	public void creditCardButtonRunsIPay88AndTheCancelUrlGoesBack() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1001"));
		overview.findViewById(R.id.button_credit_card).performClick();
		PurchaseData purchase = webViewRequest(overview);
		assertTrue(purchase.getCheckoutURL().startsWith(server.getBaseUrl() + "/checkout/ipay88?purchaseId="));

		PurchaseWebViewActivity web = webView(purchase);
		// The cancel URL only closes the web view: nothing, not even the success screen, is
		// started.
		open(web, purchase.getCancelURL());
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void cardFormErrorsThenTheCardPage() throws Exception {
		// Built directly with the "deal_cc" option, because nothing in the shown flows starts the
		// card form.
		PurchaseData purchase = new PurchaseData(deal("1001"));
		purchase.setPaymentOption("deal_cc");
		PaymentCreditCardActivity form = Robolectric.buildActivity(PaymentCreditCardActivity.class,
				new Intent(application, PaymentCreditCardActivity.class).putExtra("purchaseData", purchase)).setup().get();
		// Ticking remember is why the card number is found in Preferences at the end.
		form.findViewById(R.id.payment_creditcard_remember).performClick();
		form.onPayNowButtonClick(null);
		closeDialog("Please enter the card number.");

		((EditText) form.findViewById(R.id.payment_creditcard_number)).setText("4111111111111112");
		((EditText) form.findViewById(R.id.payment_creditcard_securitycode)).setText("123");
		((EditText) form.findViewById(R.id.payment_creditcard_name)).setText("Anna Tan");
		((EditText) form.findViewById(R.id.payment_creditcard_bank)).setText("Maybank");
		// Position 11 is the twelfth month, which is sent as "12".
		select(form, R.id.payment_creditcard_expiry_month, 11);
		form.onPayNowButtonClick(null);
		// The number 4111111111111112 is refused as not valid, while 4111111111111111 is accepted.
		closeDialog("The card number is not valid.");

		((EditText) form.findViewById(R.id.payment_creditcard_number)).setText("4111111111111111");
		form.onPayNowButtonClick(null);
		PurchaseData sent = webViewRequest(form);
		assertTrue(sent.getCheckoutURL().startsWith(server.getBaseUrl() + "/checkout/deal_cc?purchaseId="));
		assertEquals("12", sent.getCreditCard().getExpiryMonth());
		assertEquals("123", sent.getCreditCard().getSecurityCode());
		assertEquals("4111111111111111", new Preferences(application).get(Preferences.PAYMENT_CREDITCARD_NUMBER, String.class));
		// The number is remembered, but the security code is stored as an empty string even though
		// "123" was sent with the purchase.
		assertEquals("", new Preferences(application).get(Preferences.PAYMENT_CREDITCARD_SECURITYCODE, String.class));
	}

	/**
	 * A RM0.00 grand total swaps the PayPal button for the free-order button and hides the
	 * discount section. The purchase still goes through the web view, whose success URL leads to
	 * PaymentSuccessActivity.
	 */
	@Test
	public void freeOrderGoesStraightToTheThankYouPage() throws Exception {
		PaymentOverviewActivity overview = overview(deal("1006"));
		assertEquals("RM0.00", text(overview, R.id.textview_grandtotal));
		assertEquals(View.VISIBLE, overview.findViewById(R.id.button_free_order).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.button_paypal).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.layout_discount_cart).getVisibility());

		overview.findViewById(R.id.button_free_order).performClick();
		PurchaseData purchase = webViewRequest(overview);
		assertTrue(purchase.getCheckoutURL().startsWith(server.getBaseUrl() + "/checkout/free_order?purchaseId="));
		PurchaseWebViewActivity web = webView(purchase);
		open(web, purchase.getSuccessURL());
		assertEquals(PaymentSuccessActivity.class.getName(), awaitStarted(web).getComponent().getClassName());
	}

	@Test
	public void freeOrderNeedingDeliveryLeavesTheDeliveryScreen() throws Exception {
		// The deal data from the server is changed to need delivery, which puts the delivery
		// screen in front of the free order.
		Map<String, Object> delivered = product("1006");
		delivered.put("delivery", "1");
		PaymentOverviewActivity overview = overview(new DealData(delivered));
		overview.findViewById(R.id.button_free_order).performClick();
		DeliveryActivity delivery = delivery(shadowOf(overview).getNextStartedActivity());
		delivery.findViewById(R.id.continue_button).performClick();
		assertTrue(webViewRequest(delivery).getCheckoutURL().contains("/checkout/free_order?purchaseId="));
	}

	/**
	 * The fourth argument is left empty, so reaching the success URL ends in the payment error
	 * rather than the thank-you page.
	 */
	@Test
	public void successWithoutAPurchaseIdShowsThePaymentError() throws Exception {
		PurchaseData purchase = new PurchaseData(deal("1001"));
		purchase.setInitPurchaseResult(server.getBaseUrl() + "/checkout/ipay88", server.getBaseUrl() + "/checkout/success",
				server.getBaseUrl() + "/checkout/cancel", "");
		PurchaseWebViewActivity web = webView(purchase);
		open(web, purchase.getSuccessURL());
		closeDialog("The payment could not be completed.");
		assertTrue(web.isFinishing());
	}

	@Test
	public void thankYouPageTracksTheSaleAndLeadsToVouchersOrDeals() throws Exception {
		PurchaseData purchase = new PurchaseData(deal("1002"));
		purchase.setQuantity(2);
		// No URLs are needed because the activity is built directly; "100002" is the value the
		// tracked transaction must show.
		purchase.setInitPurchaseResult("", "", "", "100002");
		ShadowLog.clear();
		PaymentSuccessActivity thanks = Robolectric.buildActivity(PaymentSuccessActivity.class,
				new Intent(application, PaymentSuccessActivity.class).putExtra("purchaseData", purchase)).setup().get();
		// The tracker reports only to the log under "GATracker", so the log is cleared first and
		// the sale is found by its text.
		assertTrue(ShadowLog.getLogsForTag("GATracker").stream().anyMatch(log -> log.msg.contains("sendTransaction(Transaction[100002, total 178000000")));

		thanks.onViewVouchersClick(null);
		Intent vouchers = shadowOf(thanks).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), vouchers.getComponent().getClassName());
		// View vouchers opens MainActivity on tab 1 and resets AccountActivity to tab 0, while
		// Done opens it on tab 0 with the "dealist" flag.
		assertEquals(Integer.valueOf(1), application.getTabIndex("MainActivity"));
		assertEquals(Integer.valueOf(0), application.getTabIndex("AccountActivity"));

		thanks.onDoneClick(null);
		Intent deals = shadowOf(thanks).getNextStartedActivity();
		assertTrue(deals.getBooleanExtra("dealist", false));
		assertEquals(Integer.valueOf(0), application.getTabIndex("MainActivity"));
	}

	/**
	 * The options are built from the server's list, so the layout fills in only after that answer.
	 * The option passed in ("ipay88") is the third row and starts selected, and clicking the
	 * second row returns "paypal_wps".
	 */
	@Test
	public void paymentOptionsFromTheServerReturnTheChosenOne() throws Exception {
		PaymentOptionSelectActivity select = Robolectric.buildActivity(PaymentOptionSelectActivity.class,
				new Intent(application, PaymentOptionSelectActivity.class).putExtra("option", "ipay88")).setup().get();
		LinearLayout options = (LinearLayout) select.findViewById(R.id.options_layout);
		AppTestSupport.waitFor(() -> options.getChildCount() == 3);
		assertTrue(options.getChildAt(2).isSelected());
		options.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("paypal_wps", shadowOf(select).getResultIntent().getStringExtra("option"));
	}

	@Test
	public void couponScreenReturnsTheCodeOrEmpty() {
		// With no code entered, the screen finishes with its own RESULT_EMPTY_COUPON code rather
		// than a cancel.
		CouponActivity empty = Robolectric.buildActivity(CouponActivity.class).setup().get();
		empty.findViewById(R.id.buttonCouponApply).performClick();
		assertEquals(CouponActivity.RESULT_EMPTY_COUPON, shadowOf(empty).getResultCode());

		CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
		((EditText) coupon.findViewById(R.id.editCouponCode)).setText("COFFEE5");
		coupon.findViewById(R.id.buttonCouponApply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
		assertEquals("COFFEE5", shadowOf(coupon).getResultIntent().getStringExtra("couponCode"));
	}

	// ---- steps

	/** The deal as the deal screen gets it from the server. */
	private DealData deal(String id) throws Exception {
		return new DealData(product(id));
	}

	/**
	 * The one-element arrays let the anonymous callback, running off the test thread, hand back
	 * either the product map or the exception. The database answer is ignored, so only the
	 * web-service answer counts. If that answer was an exception, the cast below fails with
	 * ClassCastException and the test stops there.
	 */
	private Map<String, Object> product(String id) throws Exception {
		final Object[] result = new Object[1];
		application.getDataEngine().getProductCompleteInfo(new String[] { id }, false, new DataRequestCallback<Map<String, Object>[]>() {
			@Override
			public void onDatabaseResult(Map<String, Object>[] products) {
			}

			@Override
			public void onWebServiceResult(Map<String, Object>[] products) {
				result[0] = products[0];
			}

			@Override
			public void onWebServiceException(Exception e) {
				result[0] = e;
			}
		});
		AppTestSupport.waitFor(() -> result[0] != null);
		@SuppressWarnings("unchecked")
		Map<String, Object> product = (Map<String, Object>) result[0];
		return product;
	}

	private PaymentOverviewActivity overview(DealData deal) {
		Intent intent = new Intent(application, PaymentOverviewActivity.class).putExtra("dealData", deal);
		PaymentOverviewActivity activity = Robolectric.buildActivity(PaymentOverviewActivity.class, intent).setup().get();
		// Runs the work the activity posted while starting up, so the totals and visibility are
		// set before any check.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void applyCoupon(PaymentOverviewActivity overview, String code) {
		((EditText) overview.findViewById(R.id.edit_coupon_code)).setText(code);
		overview.findViewById(R.id.button_apply_coupon).performClick();
	}

	/** Opens the comments screen from the overview, enters the text and hands the result back. */
	private void editComments(PaymentOverviewActivity overview, String comments) {
		overview.findViewById(R.id.checkout_item_order_comment).performClick();
		Intent request = shadowOf(overview).getNextStartedActivity();
		OrderCommentsActivity screen = Robolectric.buildActivity(OrderCommentsActivity.class, request).setup().get();
		((EditText) screen.findViewById(R.id.editOrderComments)).setText(comments);
		screen.findViewById(R.id.buttonDoneComments).performClick();
		// The comments screen's own result code and Intent are handed back, just as the platform
		// would deliver them.
		shadowOf(overview).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Pays with PayPal from the overview: the purchase the web view is started with. */
	private PurchaseData payPal(PaymentOverviewActivity overview) throws Exception {
		overview.findViewById(R.id.button_paypal).performClick();
		PurchaseData purchase = webViewRequest(overview);
		// The PayPal button must produce a PayPal purchase; the tests that use this helper depend
		// on that.
		assertTrue(purchase.isPaymentOptionPayPal());
		return purchase;
	}

	/** The delivery screen once the saved addresses arrived; the first one fills the form. */
	private DeliveryActivity delivery(Intent request) throws Exception {
		// The saved addresses load off the main thread, so the helper waits until the first-name
		// field holds the first address's first name. It then checks that the spinner shows both
		// saved addresses.
		assertEquals(DeliveryActivity.class.getName(), request.getComponent().getClassName());
		DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, request).setup().get();
		Spinner saved = (Spinner) delivery.findViewById(R.id.spinner_delivery);
		AppTestSupport.waitFor(() -> "Anna".equals(text(delivery, R.id.delivery_first_name_input)));
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(2, saved.getAdapter().getCount());
		return delivery;
	}

	/**
	 * Purchases start the web view after a server round trip, so the started Intent is awaited
	 * rather than read at once.
	 */
	private PurchaseData webViewRequest(Activity from) throws Exception {
		Intent started = awaitStarted(from);
		assertEquals(PurchaseWebViewActivity.class.getName(), started.getComponent().getClassName());
		return started.getParcelableExtra("purchaseData");
	}

	private PurchaseWebViewActivity webView(PurchaseData purchase) {
		return Robolectric.buildActivity(PurchaseWebViewActivity.class,
				new Intent(application, PurchaseWebViewActivity.class).putExtra("purchaseData", purchase)).setup().get();
	}

	private static WebView webViewOf(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	/** The web view reaching a page, as its client hears of it. */
	private static void open(PurchaseWebViewActivity activity, String url) {
		WebView webView = webViewOf(activity);
		// Calls the client directly as if the page had started loading. The URL is not fetched;
		// only the activity's reaction to it is tested.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
	}

	private static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Idled so the spinner's listener, which runs after layout under the real-selection
		// setting, has fired before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent awaitStarted(Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so the value is kept from the same
		// call that found it non-null.
		AppTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the alert with this message, then closes it with its first button. */
	private static void closeDialog(String message) throws Exception {
		// Matches on the message as well as on isShowing, so a dialog left over from an earlier
		// step is not taken for the one expected.
		AppTestSupport.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		(button != null && button.getVisibility() == View.VISIBLE ? button : dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
