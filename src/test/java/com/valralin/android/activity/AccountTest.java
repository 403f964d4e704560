/*
 * Robolectric tests of the account screens, driven through their widgets against DealServer, which
 * setUp restarts before every test. Each test builds an activity and acts on its views. It then
 * waits with waitFor or awaitDialog until background requests have answered through the main
 * looper, and only then asserts. The tests expect the server to have one customer with EMAIL and
 * PASSWORD, deal 1002 bought with two vouchers, deal 1001 not bought, and EMAIL already
 * subscribed. Signing in means storing credentials in the application, not using the login screen.
 */
package com.valralin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valralin.android.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.database.provider.table.CustomerProduct;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.model.CustomerData;
import com.valralin.android.model.DealData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.ImageLoader;
import com.valralin.android.tools.ImageViewLoader;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.view.VoucherView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import dealserver.DealServer;

/**
 * The account jobs as a user runs them, against the stand-in deals server: email capture, log in,
 * register, log out, my account, vouchers, bought deal; then the rules they rest on (silent login
 * with the stored credentials, voucher validity, the used mark kept across screens).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String EMAIL = "anna.tan@example.com";
	private static final String PASSWORD = "secret123";
	/**
	 * Passed as the forwardClass extra; login and register are expected to start it once they
	 * succeed.
	 */
	private static final String OVERVIEW = "com.valralin.android.activity.PaymentOverviewActivity";

	private ValraLinApplication application;
	/** The application's subscribe flag while the step is pending. */
	private boolean pendingSubscribe;

	@Before
	public void setUp() {
		// A fresh server for each test, so subscriptions, registrations and voucher marks made by
		// earlier tests are gone.
		AppTestSupport.freshServer();
		application = AppTestSupport.application();
		// Clears the static error-dialog state an earlier test may have left, so each test's first
		// error can show its dialog.
		HandledDataRequestCallback.dialogHasBeenClosed();
	}

	@AfterClass
	public static void stopServer() {
		DealServer.start().stop();
	}

	@Test
	public void emailCaptureSubscribesOrShowsTheServersAnswer() throws Exception {
		EmailCapture capture = emailCapture();

		// "anna@" and "" each get the fail dialog. The screen stays open and the step stays
		// pending, so a later address can still complete it.
		AlertDialog fail = subscribe(capture, "anna@");
		assertEquals(capture.getString(R.string.title_dialog_fail), shadowOf(fail).getTitle());
		clickOk(fail);
		assertFalse(capture.isFinishing());
		assertEquals(capture.getString(R.string.title_dialog_fail), shadowOf(subscribe(capture, "")).getTitle());
		assertFalse(subscribeStepDone());

		// EMAIL is already subscribed on the server, and the message text asserted next comes from
		// the server's answer.
		AlertDialog exists = subscribe(capture, EMAIL);
		assertEquals(capture.getString(R.string.title_dialog_already_exist), shadowOf(exists).getTitle());
		assertEquals("This email address is already subscribed.", shadowOf(exists).getMessage());

		// Only the OK of the success dialog both finishes the screen and marks the step done.
		AlertDialog success = subscribe(capture, "lee.wong@example.com");
		assertEquals(capture.getString(R.string.title_dialog_success), shadowOf(success).getTitle());
		clickOk(success);
		assertTrue(capture.isFinishing());
		assertTrue(subscribeStepDone());
	}

	@Test
	public void emailCaptureSkipAndBackMarkTheStepDone() {
		EmailCapture skipped = emailCapture();
		// Skipping and pressing back each count as passing the step, even without an address.
		skipped.findViewById(R.id.buttonSkip).performClick();
		assertTrue(skipped.isFinishing());
		assertTrue(subscribeStepDone());

		EmailCapture backed = emailCapture();
		backed.onBackPressed();
		assertTrue(backed.isFinishing());
		assertTrue(subscribeStepDone());
	}

	@Test
	public void loginRejectsBadFieldsThenWrongPasswordThenForwards() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forwardIntent(LoginActivity.class)).setup().get();
		EditText email = (EditText) login.findViewById(R.id.login_username);
		EditText password = (EditText) login.findViewById(R.id.login_password);
		Button button = (Button) login.findViewById(R.id.login_button);

		// The checks run in order: missing email, invalid email, then missing password. Each click
		// stops at the first failing field before any request is sent, which is why no dialog
		// exists yet.
		button.performClick();
		assertEquals(login.getString(R.string.login_error_missing_email), String.valueOf(email.getError()));
		email.setText("anna.tan@");
		button.performClick();
		assertEquals(login.getString(R.string.login_error_invalid_email), String.valueOf(email.getError()));
		// The trailing space is accepted, and the username stored later equals EMAIL without it,
		// so the address is trimmed.
		email.setText(EMAIL + " ");
		button.performClick();
		assertEquals(login.getString(R.string.login_error_missing_password), String.valueOf(password.getError()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		password.setText("wrong");
		button.performClick();
		// A wrong password reaches the server; the failure empties the password field and stores
		// no credentials.
		AlertDialog wrong = awaitDialog(login.getString(R.string.login_error_authentication_failed));
		clickOk(wrong);
		assertEquals("", password.getText().toString());
		assertFalse(application.hasCustomerCredentials());

		password.setText(PASSWORD);
		button.performClick();
		// Success finishes the login and starts OVERVIEW with the same deal extra it was given.
		AppTestSupport.waitFor(() -> login.isFinishing());
		assertEquals(EMAIL, application.getCustomerUsername());
		assertEquals(PASSWORD, application.getCustomerPassword());
		assertNotNull(application.getApiCustomer());
		Intent forward = shadowOf(login).getNextStartedActivity();
		assertEquals(OVERVIEW, forward.getComponent().getClassName());
		assertEquals("1002", ((DealData) forward.getParcelableExtra("dealData")).dealId());

		// the next start logs in silently with what the screen stored
		application.setApiSession(null);
		application.setApiCustomer(null);
		Recorder<CustomerData> customer = new Recorder<CustomerData>();
		new DataEngine(application).getCustomerWithDOBInfo(customer);
		AppTestSupport.waitFor(() -> customer.done);
		assertEquals(EMAIL, customer.result.getEmail());
	}

	@Test
	public void registerShowsServerErrorsThenLogsInAndForwards() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forwardIntent(LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(EMAIL);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		// Register passes the typed email and password on to RegisterActivity and closes the login
		// screen.
		login.findViewById(R.id.register_button).performClick();
		assertTrue(login.isFinishing());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		assertEquals(EMAIL, text(register, R.id.register_email));
		assertEquals(PASSWORD, text(register, R.id.register_password));
		Spanned terms = (Spanned) ((TextView) register.findViewById(R.id.register_information)).getText();
		// The terms text carries a link span that points at the country's terms URL.
		assertEquals(CountryUtils.getTermUrl(), terms.getSpans(0, terms.length(), URLSpan.class)[0].getURL());
		register.findViewById(R.id.register_gender_female).performClick();
		// The two gender choices exclude each other.
		assertTrue(register.findViewById(R.id.register_gender_female).isSelected());
		assertFalse(register.findViewById(R.id.register_gender_male).isSelected());
		type(register, R.id.register_repeat_password, PASSWORD);
		// With a first name of a single space the first click gets the invalid-data dialog. With a
		// real name, the next click gets the already-registered dialog for EMAIL.
		type(register, R.id.register_first_name, " ");
		type(register, R.id.register_last_name, "Tan");
		type(register, R.id.register_street, "1 Jalan Ampang");
		type(register, R.id.register_city, "Kuala Lumpur");
		type(register, R.id.register_postalcode, "50450");

		register.findViewById(R.id.register_button).performClick();
		clickOk(awaitDialog(register.getString(R.string.register_error_invalid_data)));
		type(register, R.id.register_first_name, "Anna");
		register.findViewById(R.id.register_button).performClick();
		clickOk(awaitDialog(register.getString(R.string.register_error_email_already_registered)));

		type(register, R.id.register_email, "lee.wong@example.com");
		register.findViewById(R.id.register_button).performClick();
		// A new address registers, stores its credentials and forwards. Exactly one analytics
		// event is logged for the whole flow.
		AppTestSupport.waitFor(() -> register.isFinishing());
		assertEquals("lee.wong@example.com", application.getCustomerUsername());
		assertEquals(PASSWORD, application.getCustomerPassword());
		assertEquals(Arrays.asList("Registration, Registration confirmed"), gaEvents());
		Intent forward = shadowOf(register).getNextStartedActivity();
		assertEquals(OVERVIEW, forward.getComponent().getClassName());
		assertEquals("1002", ((DealData) forward.getParcelableExtra("dealData")).dealId());
	}

	@Test
	public void myAccountShowsProfileAndBoughtDeals() throws Exception {
		signIn();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView deals = (ListView) account.findViewById(R.id.myDealList);
		// The profile and the bought deals load separately, so the wait covers both.
		AppTestSupport.waitFor(() -> EMAIL.equals(text(account, R.id.customerEmail)) && deals.getAdapter().getCount() == 1);

		assertEquals(View.VISIBLE, account.findViewById(R.id.tabBar).getVisibility());
		assertEquals("Anna", text(account, R.id.customerFirstName));
		assertEquals("Tan", text(account, R.id.customerLastName));
		assertEquals("01 Jan 1990", text(account, R.id.customerDOB));
		View row = deals.getAdapter().getView(0, null, deals);
		assertEquals("90-minute spa afternoon", text(row, R.id.dealDescription));
		assertEquals("RM89.00", text(row, R.id.dealPrice));
		assertTrue(text(row, R.id.dealBought).contains("2"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.dealImage).getVisibility());

		// Tapping a bought deal opens its vouchers by product id.
		deals.performItemClick(row, 0, 0);
		Intent vouchers = shadowOf(account).getNextStartedActivity();
		assertEquals(VoucherActivity.class.getName(), vouchers.getComponent().getClassName());
		assertEquals("1002", vouchers.getStringExtra("productId"));

		CheckBox first = (CheckBox) account.findViewById(R.id.show_notification_1);
		assertTrue(first.isChecked());
		// Unticking the first box also unticks the second, stores the hide flag and logs push as
		// disabled.
		first.performClick();
		assertFalse(((CheckBox) account.findViewById(R.id.show_notification_2)).isChecked());
		assertTrue(application.getHideNotification());
		assertTrue(lastLog("PushManager").endsWith("enabled=false"));

		account.findViewById(R.id.button_contact).performClick();
		// The contact button opens a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	/** A load of the bought deals that failed is not reported again once a later load succeeds. */
	@Test
	public void boughtDealsLoadedAfterAFailedLoadShowNoError() throws Exception {
		signIn();
		// With the server stopped, the screen's first load of bought deals fails.
		DealServer.start().stop();
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
		Recorder<Map<String, Object>[]> failed = new Recorder<Map<String, Object>[]>();
		// This request is queued after the screen's own, so its completion shows that the screen's
		// failed load has come back too.
		application.getDataEngine().getCustomerProducts(failed);
		AppTestSupport.waitFor(() -> failed.done);

		AppTestSupport.freshServer();
		// The resume makes the screen load the deals again, now from the fresh server.
		account.pause().resume();
		ListView deals = (ListView) account.get().findViewById(R.id.myDealList);
		AppTestSupport.waitFor(() -> deals.getAdapter().getCount() == 1);
		// A dialog here would mean the earlier failure was reported after the later load
		// succeeded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutAsksThenShowsTheSignedOutView() throws Exception {
		signIn();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		AppTestSupport.waitFor(() -> EMAIL.equals(text(account, R.id.customerEmail)));

		account.findViewById(R.id.button_logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(account.getString(R.string.logout_sure_to_text), shadowOf(ask).getMessage());
		// Cancelling keeps the credentials.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(application.hasCustomerCredentials());

		account.findViewById(R.id.button_logout).performClick();
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(application.hasCustomerCredentials());
		assertNull(application.getApiCustomer());
		assertEquals(View.VISIBLE, account.findViewById(R.id.notSignedInScreen).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.tabBar).getVisibility());
		// The local tables are emptied in the background, so the test polls for it.
		AppTestSupport.waitFor(() -> rows(CustomerProduct.CONTENT_URI) == 0 && rows(Voucher.CONTENT_URI) == 0);

		account.findViewById(R.id.login_or_register_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void vouchersSwipeMarkUsedShakeAndShowTheirQrCode() throws Exception {
		signIn();
		SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the voucher screen has a sensor to listen to for shakes.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		VoucherActivity screen = voucherScreen("1002");
		AppTestSupport.waitFor(() -> "100001-1".equals(text(current(screen), R.id.cuponCode)));
		assertEquals("Voucher 1 of 2", text(screen, R.id.title));
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.dots)).getChildCount());
		assertEquals("Spa afternoon, 90 minutes", text(current(screen), R.id.productTitle));
		assertEquals(screen.getString(R.string.voucher_valid_text), text(current(screen), R.id.couponValidText));

		// Moving from x 400 to 100 with a negative x velocity is a left swipe to the next voucher.
		screen.onFling(touch(400), touch(100), -1000, 0);
		AppTestSupport.waitFor(() -> "100001-2".equals(text(current(screen), R.id.cuponCode)));
		assertEquals("Voucher 2 of 2", text(screen, R.id.title));
		current(screen).findViewById(R.id.stampImage).performClick();
		assertEquals(screen.getString(R.string.voucher_used_stamp_used), text(current(screen), R.id.stampText));

		// A second screen, built afterwards, must show voucher 2 as already used.
		VoucherActivity again = voucherScreen("1002");
		again.onFling(touch(400), touch(100), -1000, 0);
		AppTestSupport.waitFor(() -> "100001-2".equals(text(current(again), R.id.cuponCode))
				&& again.getString(R.string.voucher_used_stamp_used).equals(text(current(again), R.id.stampText)));
		// A shake turns voucher 2's mark back to unused.
		shake(sensors);
		assertEquals(again.getString(R.string.voucher_used_stamp_unused), text(current(again), R.id.stampText));

		again.findViewById(R.id.rightButton).performClick();
		assertEquals(again.getString(R.string.voucher_info_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		current(again).findViewById(R.id.buttonScanQrBarcode).performClick();
		ImageView qrCode = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageQrCode);
		String url = CountryUtils.getImageServiceMobileApps() + "/qr_codes/100001/100001-2";
		// The loaded QR code's URL ends up as the image view's tag, so the tag shows which code
		// was set.
		AppTestSupport.waitFor(() -> url.equals(qrCode.getTag()));
	}

	/** A QR code asked for later wins over an earlier one that is still downloading. */
	@Test
	public void qrCodeViewKeepsTheLastAskedCode() throws Exception {
		// Clears the loader's static instance, so nothing cached by an earlier test is used.
		ReflectionHelpers.setStaticField(ImageLoader.class.getDeclaredField("instance"), null);
		String base = CountryUtils.getImageServiceMobileApps() + "/qr_codes/100001/";
		ImageView cached = new ImageView(application);
		// Loads 100001-2 once on another view before the race begins.
		ImageViewLoader.setImage(cached, base + "100001-2");
		AppTestSupport.waitFor(() -> (base + "100001-2").equals(cached.getTag()));

		ImageView qrCode = new ImageView(application);
		AtomicBoolean firstDone = new AtomicBoolean();
		ImageViewLoader.setImage(qrCode, base + "100001-1", result -> firstDone.set(true));
		ImageViewLoader.setImage(qrCode, base + "100001-2");
		// Once the callback for the first request has run, the tag must still hold the later URL.
		AppTestSupport.waitFor(firstDone::get);
		assertEquals(base + "100001-2", qrCode.getTag());
	}

	@Test
	public void voucherIsValidUntilItsEndDateAndShowsNoMarkWithoutOne() {
		VoucherView voucher = new VoucherView(application);
		long now = System.currentTimeMillis();

		// One minute before now shows expired, one minute after shows valid with the end date, and
		// 0 means no end date, which hides both.
		showVoucher(voucher, now - 60000L);
		assertEquals(application.getString(R.string.voucher_expired_text), text(voucher, R.id.couponValidText));
		showVoucher(voucher, now + 60000L);
		assertEquals(application.getString(R.string.voucher_valid_text), text(voucher, R.id.couponValidText));
		assertEquals(View.VISIBLE, voucher.findViewById(R.id.validTo).getVisibility());
		showVoucher(voucher, 0L);
		assertEquals(View.INVISIBLE, voucher.findViewById(R.id.couponValidText).getVisibility());
		assertEquals(View.GONE, voucher.findViewById(R.id.validTo).getVisibility());
	}

	@Test
	public void voucherScreenLogsOut() throws Exception {
		signIn();
		VoucherActivity screen = voucherScreen("1002");
		AppTestSupport.waitFor(() -> "100001-1".equals(text(current(screen), R.id.cuponCode)));
		// Logout from the menu asks for confirmation, and after OK the screen finishes.
		shadowOf(screen).clickMenuItem(MenuUtils.ID_LOGOUT);
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(application.hasCustomerCredentials());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void voucherScreenOfADealNotBoughtStaysEmpty() throws Exception {
		signIn();
		VoucherActivity screen = voucherScreen("1001");
		Recorder<Map<String, Object>[]> after = new Recorder<Map<String, Object>[]>();
		// Queued after the screen's own request, so once it is done the screen has applied its
		// empty answer.
		application.getDataEngine().getVoucherInfo("1001", after);
		AppTestSupport.waitFor(() -> after.done);
		assertEquals("", text(current(screen), R.id.cuponCode));
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.dots)).getChildCount());
	}

	/** Tapping the date of birth opens the picker; the picked date is shown and sent, or the failure shown. */
	@Test
	public void pickedDateOfBirthIsKeptByTheServerOrItsFailureShown() throws Exception {
		signIn();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		AppTestSupport.waitFor(() -> text(account, R.id.customerDOB).length() > 0);
		// the picker shows on the account page's host, the account tab
		shadowOf(account).setParent(Robolectric.buildActivity(Activity.class).setup().get());

		account.findViewById(R.id.customerDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// Months are zero-based in the date picker, so month 2 is March, giving 05 Mar 1991.
		picker.updateDate(1991, 2, 5);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("05 Mar 1991", text(account, R.id.customerDOB));
		// A new screen loads the date from the server and must show the new date, which proves the
		// server kept it.
		AccountActivity later = Robolectric.buildActivity(AccountActivity.class).setup().get();
		AppTestSupport.waitFor(() -> "05 Mar 1991".equals(text(later, R.id.customerDOB)));

		// The next update now fails with an authentication error.
		application.setApiCustomer("expired");
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		click(awaitDialog(account.getString(R.string.error_authentication)), DialogInterface.BUTTON_NEGATIVE);
		// once cancelled, the next failure is shown again
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		awaitDialog(account.getString(R.string.error_authentication));
	}

	@Test
	public void boughtDealOpensItsVouchers() throws Exception {
		signIn();
		application.setSelectedCity("1", "Kuala Lumpur");
		BoughtDealActivity deal = Robolectric.buildActivity(BoughtDealActivity.class,
				new Intent(application, BoughtDealActivity.class).putExtra("dealData", new DealData("1002"))).setup().get();
		AppTestSupport.waitFor(() -> text(deal, R.id.price).length() > 0);
		Button vouchers = (Button) deal.findViewById(R.id.buyButton);
		// For a deal the customer has bought, the buy button reads as the voucher button.
		assertEquals(deal.getString(R.string.buy_bar_button_voucher), vouchers.getText().toString());

		vouchers.performClick();
		Intent started = shadowOf(deal).getNextStartedActivity();
		assertEquals(VoucherActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1002", started.getStringExtra("productId"));
	}

	// ---- helpers

	/** Stored credentials: the app's DataEngine logs in with them silently when it is built. */
	private void signIn() {
		application.setCustomerUsername(EMAIL);
		application.setCustomerPassword(PASSWORD);
	}

	private VoucherActivity voucherScreen(String productId) {
		return Robolectric.buildActivity(VoucherActivity.class,
				new Intent(application, VoucherActivity.class).putExtra("productId", productId)).setup().get();
	}

	private static void showVoucher(VoucherView voucher, long validTo) {
		Map<String, Object> product = new HashMap<String, Object>();
		// Empty vendors, images and fine print limit the view to the fields under test.
		product.put("vendors", new Map[0]);
		product.put("imageIds", new String[0]);
		product.put("dealFineprint", "");
		product.put("priceDeal", 89.0);
		product.put("voucherTitle", "Spa afternoon");
		// A time in milliseconds; 0 means the voucher has no end date.
		product.put("voucherDateTo", validTo);
		voucher.setProductInfo(product);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("voucherId", "100001-1");
		info.put("used", false);
		voucher.setVoucherInfo(info);
	}

	private static View current(VoucherActivity screen) {
		return ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	private static MotionEvent touch(float x) {
		// Only x matters to onFling; the time 0 and y 300 are fixed.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 300, 0);
	}

	/** Three swings above 2 g, each followed by rest, within half a second. */
	private static void shake(SensorManager sensors) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Six events alternate 30 m/s², about 3 g, with rest at GRAVITY_EARTH, 50 ms apart. The
		// timestamps are in nanoseconds and run from 0 to 250 ms.
		for (int i = 0; i < 6; i++) {
			float force = i % 2 == 0 ? 30f : SensorManager.GRAVITY_EARTH;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(1000000000L + i * 50000000L).setValues(new float[] { force, 0, 0 }).build());
		}
	}

	private int rows(Uri table) {
		// try-with-resources closes the cursor after counting.
		try (Cursor cursor = application.getContentResolver().query(table, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Throws IndexOutOfBoundsException when nothing was logged under that tag.
		return logs.get(logs.size() - 1).msg;
	}

	/** Keeps the web answer; queued after a screen's own requests, it also tells they were answered. */
	private static class Recorder<T> implements DataRequestCallback<T> {
		boolean done;
		T result;

		@Override
		public void onDatabaseResult(T result) {
		}

		@Override
		public void onWebServiceResult(T result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onWebServiceException(Exception e) {
			// A failure also counts as done, with result left null.
			done = true;
		}
	}

	/** The events the Google Analytics stand-in was sent, as "category, action". */
	private static List<String> gaEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATracker")) {
			// Group 1 is the category and group 2 the action; the two nulls must appear literally
			// in the message.
			Matcher event = Pattern.compile("sendEvent\\((.*), (.*), null, null\\)").matcher(item.msg);
			if (event.find()) {
				events.add(event.group(1) + ", " + event.group(2));
			}
		}
		return events;
	}

	private Intent forwardIntent(Class<? extends Activity> screen) {
		return new Intent(application, screen).putExtra("forwardClass", OVERVIEW)
				.putExtra("dealData", new DealData("1002"));
	}

	/** The capture screen as the first launch opens it, with the subscribe step pending. */
	private EmailCapture emailCapture() {
		application.firstTimeLaunchApp();
		// The flag value is kept as firstTimeLaunchApp leaves it. Any change from it counts as the
		// step done, whichever way the flag goes.
		pendingSubscribe = application.isAlreadyPassSubscribe();
		return Robolectric.buildActivity(EmailCapture.class).setup().get();
	}

	private boolean subscribeStepDone() {
		return application.isAlreadyPassSubscribe() != pendingSubscribe;
	}

	private AlertDialog subscribe(EmailCapture capture, String email) throws Exception {
		// The previous dialog is kept so the wait needs a new one. A ProgressDialog is also an
		// AlertDialog and shows while the request runs, so it is skipped.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) capture.findViewById(R.id.editEmail)).setText(email);
		capture.findViewById(R.id.buttonContinue).performClick();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a showing alert with this message. */
	private static AlertDialog awaitDialog(String message) throws Exception {
		AppTestSupport.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns the CharSequence message into a String for the comparison; a
			// null message becomes "null" and never matches.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickOk(AlertDialog dialog) {
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The dialog's button handler runs through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The handler is posted to the main looper, so the looper is idled for it to run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
