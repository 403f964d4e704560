/*
 * Gathers payment strings and has no type map: payment-method identifiers, card fields and
 * card-type values, token and URL keys, and purchase fields. The strings are matched exactly, so
 * case and underscores must stay as written.
 */
package com.valralin.android.remote.jsonrpc.keys;

public class PaymentKeys {

	/**
	 * This key is all lowercase, so it is a different string from CouponKeys.COUPON_CODE
	 * ("couponCode").
	 */
	public static final String COUPON_CODE = "couponcode";

	public static final String PAYMENT_TYPE_CC = "deal_cc";
	public static final String PAYMENT_TYPE_PAYPAL = "paypal_wps";
	public static final String PAYMENT_TYPE_FREE_ORDER = "free_order";
	public static final String PAYMENT_TYPE_IPAY88 = "ipay88";

	public static final String CARD_BANK = "cardBank";
	public static final String CARD_NR = "cardNr";
	public static final String CARD_HOLDER = "cardHolder";
	public static final String CARD_EXPIRY = "cardExpiry";
	public static final String CARD_COUNTRY = "cardCountry";
	public static final String SECURE_CODE = "secureCode";
	public static final String CARD_TYPE = "cardType";
	public static final String CARD_TYPE_VISA = "visa";
	public static final String CARD_TYPE_MASTERCARD = "mastercard";

	/**
	 * These keys use snake_case, unlike the camelCase card and purchase keys, so the two styles
	 * must not be mixed when building or reading data.
	 */
	public static final String CHECKOUT_TOKEN = "checkout_token";
	public static final String BROWSER_URL = "browser_url";
	public static final String PAYPAL_URL = "pp_url";
	public static final String SUCCESS_URL = "success_url";
	public static final String CANCEL_URL = "cancel_url";
	public static final String CC_URL = "cc_url";
	public static final String FREE_ORDER_URL = "fo_url";

	public static final String ORDER_COMMENTS = "order_cmd";

	public static final String PRODUCT_ID = "productId";
	public static final String NAME = "name";
	public static final String QUANTITY = "quantity";
	public static final String DEVICE = "device";
	/**
	 * The constant is named in lower case, but it holds the same string as PaymentOptionKeys.TYPE.
	 */
	public static final String type = "type";
	public static final String PURCHASE_ID = "purchaseId";
	public static final String PAYMENT_TYPE = "paymentType";

}
