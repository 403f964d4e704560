/*
 * Checks PurchaseData's money and return-page rules, and a coupon's trip through a Parcel. Each
 * test builds a purchase from one deal through purchase(), then sets a quantity or a discount and
 * reads the derived total, the payment flag or the URL checks. result() builds the plain maps that
 * the discount types are constructed from. Robolectric supplies the real Parcel the coupon is
 * written to.
 */
package com.valralin.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout rules PurchaseData holds: totals with quantity and discount, when a payment is
 * needed, and which pages are the success and cancel return URLs; and a coupon passed between
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

	private static final String SHOP = "http://127.0.0.1:18089";

	@Test
	public void grandTotalTakesOffOnlyAnAppliedDiscount() {
		PurchaseData purchase = purchase(12.5);
		// 12.5 times 3 gives the 37.5 expected below, and each later total starts from it.
		purchase.setQuantity(3);
		assertEquals(37.5, purchase.getGrandTotal(), 0);

		// A valid coupon worth 5 takes the total to 32.5.
		purchase.setDiscountCart(new CouponCodeData(result("couponCode", "COFFEE5", "couponValid", "1", "couponAmount", 5.0)));
		assertEquals(32.5, purchase.getGrandTotal(), 0);
		// Setting a credit replaces the coupon rather than adding to it. A credit of 0 leaves the
		// full 37.5, so payment is still needed.
		purchase.setDiscountCart(new DealCreditData(result("success", 1, "useCredit", 0)));
		assertEquals(37.5, purchase.getGrandTotal(), 0);
		assertTrue(purchase.isRequiredPayment());

		// A credit equal to the whole 37.5 leaves nothing to pay, and a deal priced 0 needs no
		// payment either.
		purchase.setDiscountCart(new DealCreditData(result("success", 1, "useCredit", 37.5)));
		assertFalse(purchase.isRequiredPayment());
		assertFalse(purchase(0.0).isRequiredPayment());
	}

	@Test
	public void couponWithoutQuantityOrAmountSurvivesTheParcel() {
		CouponCodeData coupon = new CouponCodeData();
		// Quantity and amount are left null, the case the parcel code must tolerate.
		coupon.updateSuccessCoupon(true, "WELCOME10", null, null);
		Parcel parcel = Parcel.obtain();
		coupon.writeToParcel(parcel, 0);
		// Rewinds the parcel so that reading starts at the first written value.
		parcel.setDataPosition(0);
		CouponCodeData read = CouponCodeData.CREATOR.createFromParcel(parcel);
		assertEquals("WELCOME10", read.getCode());
		// The null amount reads back as 0.0.
		assertEquals(0.0, read.getPriceHasBeenDiscount(), 0);
	}

	@Test
	public void returnUrlsMatchOnlyFromTheirStart() {
		PurchaseData purchase = purchase(16.0);
		// Before setInitPurchaseResult no return URL is known, so nothing matches.
		assertFalse(purchase.isReturnSuccessURL(SHOP + "/checkout/paypal_wps?purchaseId=7"));
		assertFalse(purchase.isReturnCancelURL(SHOP + "/checkout/paypal_wps?purchaseId=7"));

		purchase.setInitPurchaseResult(SHOP + "/checkout/paypal_wps?purchaseId=7", SHOP + "/checkout/success?purchaseId=7",
				SHOP + "/checkout/cancel?purchaseId=7", "7");
		// The test expects a match despite the different capitalisation of the path and the extra
		// query parameter: the stored URL only needs to start the visited one.
		assertTrue(purchase.isReturnSuccessURL(SHOP + "/Checkout/success?purchaseId=7&status=1"));
		assertTrue(purchase.isReturnCancelURL(SHOP + "/checkout/cancel?purchaseId=7"));
		assertFalse(purchase.isReturnSuccessURL(SHOP + "/checkout/paypal_wps?purchaseId=7"));
		// A visited URL that is merely a prefix of the stored one does not match.
		assertFalse(purchase.isReturnSuccessURL(SHOP + "/"));
		assertFalse(purchase.isReturnCancelURL(SHOP + "/checkout/"));
	}

	private static PurchaseData purchase(double price) {
		return new PurchaseData(new DealData("1001", "Deal", "Food", price, false, 0, "", new String[0]));
	}

	/**
	 * Takes alternating String keys and values. An odd count runs past the array end, and a
	 * non-String key fails the cast.
	 */
	private static Map<String, Object> result(Object... keysAndValues) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			result.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return result;
	}
}
