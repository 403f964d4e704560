/*
 * Holds one checkout: the deal, quantity, payment option, card, delivery, discount, comment and
 * credit data, plus the purchase id and checkout, success and cancel URLs returned once a purchase
 * is started. Amounts are derived on demand: getTotal multiplies deal price by quantity,
 * getGrandTotal subtracts any applied discount, and isRequiredPayment and the analytics
 * transaction both build on the grand total. Until setInitPurchaseResult runs, the id and URLs are
 * empty strings, so the URL matchers return false. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.analytics.tracking.android.Transaction;
import com.valralin.android.tools.CountryUtils;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData implements Parcelable {
	// properties

	public static final Integer		MIN_QUANTITY		= 1;
	public static final Integer		MAX_QUANTITY		= 30;
	/**
	 * Starting value for the id and URLs; a zero-length success or cancel URL never matches in
	 * isReturnSuccessURL or isReturnCancelURL.
	 */
	private static String			EMPTY_STRING		= "";
	public static final Integer		DEFAULT_QUANTITY	= MIN_QUANTITY;

	private Integer					quantity;
	private String					paymentOption;
	private String					purchaseId;
	private String					checkoutURL;
	private String					successURL;
	private String					cancelURL;
	private DealData				dealData;
	private CreditCardData			creditCardData;
	private DeliveryData			deliveryData;
	private DiscountCart			discountCart;
	private DealCreditData			dealCreditInfo;
	private OrderCommentData		orderCommentsData;

	/**
	 * Only the deal constructor chains here; the Parcel constructor fills every field itself.
	 */
	private PurchaseData() {

	}

	public PurchaseData(DealData deal) {
		this();

		this.dealData = deal;
		this.quantity = DEFAULT_QUANTITY;
		// The default code comes from CountryUtils; if it matches none of the four fixed codes
		// below, every isPaymentOption check returns false.
		this.paymentOption = CountryUtils.getDefaultPaymentType();

		this.creditCardData = new CreditCardData();
		this.deliveryData = new DeliveryData();
		// A null discount means no discount, which getGrandTotal tests before calling into it;
		// resetDiscount restores this state.
		this.discountCart = null;
		this.orderCommentsData = new OrderCommentData();

		this.purchaseId = EMPTY_STRING;
		this.checkoutURL = EMPTY_STRING;
		this.successURL = EMPTY_STRING;
		this.cancelURL = EMPTY_STRING;
	}

	// method

	public DealData getDeal() {
		return this.dealData;
	}

	public Integer getQuantity() {
		return this.quantity;
	}

	/**
	 * Stores any value, including ones outside MIN_QUANTITY..MAX_QUANTITY, so callers keep the
	 * range.
	 */
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setPaymentOption(String paymentOption) {
		this.paymentOption = paymentOption;
	}

	public Boolean isPaymentOptionCreditCard() {
		// paymentOption must not be null here, because equals is called on it.
		return this.paymentOption.equals("deal_cc");
	}

	public Boolean isPaymentOptionPayPal() {
		return this.paymentOption.equals("paypal_wps");
	}

	public Boolean isPaymentOptionIPay88() {
		return this.paymentOption.equals("ipay88");
	}

	public Boolean isPaymentOptionFreeOrder() {
		return this.paymentOption.equals("free_order");
	}

	public Double getGrandTotal() {
		// Example: price 10.0 and quantity 3 give a total of 30.0; with an applied discount of 5.0
		// the grand total is 25.0.
		return (this.discountCart != null) && this.discountCart.isDiscountBeenApplied()
				? this.getTotal() - this.discountCart.discountHasBeenApplied() : this.getTotal();
	}

	public Double getTotal() {
		// quantity is unboxed, so it must be non-null.
		return this.getDeal().price() * this.quantity;
	}

	public Transaction getTransactionForGoogleAnalytic() {
		// Amounts go to the builders in micros: multiplied by 1E6 and truncated toward zero by the
		// long cast, so a grand total of 25.5 becomes 25500000. Tax and shipping are fixed at
		// zero, and the affiliation carries the payment option code.
		Transaction transaction = (new Transaction.Builder(this.purchaseId, (long) (this.getGrandTotal() * 1E6))).setAffiliation(this.paymentOption)
				.setTotalTaxInMicros(0L).setShippingCostInMicros(0L).build();
		// One item for the deal, with the unit price in micros and the chosen quantity.
		transaction.addItem((new Transaction.Item.Builder(this.dealData.dealId(), this.dealData.dealName(), (long) (this.dealData.price() * 1E6),
				this.quantity)).setProductCategory(this.dealData.dealCategory()).build());

		return transaction;
	}

	/**
	 * Builds a one-element array for the deal with a fixed "SGD" currency; if any put throws, the
	 * catch leaves the array empty.
	 */
	public JSONArray getItemsForApsalar() {
		JSONArray result = new JSONArray();

		JSONObject json = new JSONObject();
		try {
			json.put("sku", this.dealData.dealId()); // product id
			json.put("qty", this.quantity); // quantity
			json.put("unit_price", this.dealData.price()); // unit_price
			json.put("currency", "SGD"); // currency
			result.put(json);
		} catch (JSONException e) {
		}

		return result;
	}

	public CreditCardData getCreditCard() {
		return this.creditCardData;
	}

	public DeliveryData getDelivery() {
		return this.deliveryData;
	}

	public DiscountCart getDiscountCart() {
		return this.discountCart;
	}

	public void setDiscountCart(DiscountCart discountCart) {
		this.discountCart = discountCart;
	}

	public void resetDiscount() {
		this.discountCart = null;
	}

	public OrderCommentData getOrderComments() {
		return this.orderCommentsData;
	}

	public String getPurchaseId() {
		return this.purchaseId;
	}

	public void setPurchaseId(String id) {
		this.purchaseId = id;
	}

	public String getCheckoutURL() {
		return this.checkoutURL;
	}

	public String getSuccessURL() {
		return this.successURL;
	}

	public String getPaymentOption() {
		return this.paymentOption;
	}

	/**
	 * Case-insensitive prefix match in the default locale: a stored "abc/Done" matches
	 * "ABC/done?id=7". An empty stored URL is rejected, since every string starts with it.
	 */
	public Boolean isReturnSuccessURL(String url) {
		if (this.getSuccessURL() == null)
			return false;
		String thisSuccess = this.getSuccessURL().toLowerCase(Locale.getDefault());
		url = url.toLowerCase(Locale.getDefault());
		return (thisSuccess.length() != 0 && url.startsWith(thisSuccess)) ? true : false;
	}

	public String getCancelURL() {
		return this.cancelURL;
	}

	/**
	 * Same prefix rule as isReturnSuccessURL, applied to the cancel URL.
	 */
	public Boolean isReturnCancelURL(String url) {
		if (this.getCancelURL() == null)
			return false;
		String thisCancel = this.getCancelURL().toLowerCase(Locale.getDefault());
		url = url.toLowerCase(Locale.getDefault());
		return (thisCancel.length() != 0 && url.startsWith(thisCancel)) ? true : false;
	}

	/**
	 * The purchase id comes last in the parameter list, after the three URLs.
	 */
	public void setInitPurchaseResult(String checkout, String success, String cancel, String purchase) {
		this.checkoutURL = checkout;
		this.successURL = success;
		this.cancelURL = cancel;
		this.purchaseId = purchase;
	}

	public void copyDelivery(DeliveryData sourceData) {
		this.deliveryData.copyDelivery(sourceData);
	}

	/**
	 * Copies field by field into the existing card object instead of replacing the reference, so
	 * anyone holding getCreditCard() sees the new values.
	 */
	public void copyCreditCard(CreditCardData sourceData) {
		this.creditCardData.setCardNo(sourceData.getCardNo());
		this.creditCardData.setCardType(sourceData.getCardType());
		this.creditCardData.setSecurityCode(sourceData.getSecurityCode());

		this.creditCardData.setExpiryMonth(sourceData.getExpiryMonth());
		this.creditCardData.setExpiryYear(sourceData.getExpiryYear());

		this.creditCardData.setName(sourceData.getName());
		this.creditCardData.setBank(sourceData.getBank());

		this.creditCardData.setRememberDetails(sourceData.isRememberDetails());
	}

	public Boolean isRequiredPayment() {
		// BigDecimal.compareTo ignores scale, so 0.0 counts as zero. A discount equal to the total
		// means no payment; any other grand total, even a negative one, requires payment.
		return BigDecimal.ZERO.compareTo(BigDecimal.valueOf(this.getGrandTotal())) != 0;
	}

	public DealCreditData getDealCreditInfo() {
		return this.dealCreditInfo;
	}

	public void setDealCreditInfo(DealCreditData info) {
		this.dealCreditInfo = info;
	}

	public static final Parcelable.Creator<PurchaseData>	CREATOR	= new Parcelable.Creator<PurchaseData>() {
																		public PurchaseData createFromParcel(Parcel in) {
																			return new PurchaseData(in);
																		}

																		public PurchaseData[] newArray(int size) {
																			return new PurchaseData[size];
																		}
																	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor exactly. quantity is unboxed by writeInt,
	 * while writeValue also accepts null objects such as an unset discountCart.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.quantity);
		out.writeString(this.paymentOption);
		out.writeString(this.purchaseId);
		out.writeString(this.checkoutURL);
		out.writeString(this.successURL);
		out.writeString(this.cancelURL);

		out.writeValue(this.dealData);
		out.writeValue(this.creditCardData);
		out.writeValue(this.deliveryData);
		out.writeValue(this.discountCart);
		out.writeValue(this.dealCreditInfo);
		out.writeValue(this.orderCommentsData);
	}

	/**
	 * Reads in the same order writeToParcel wrote.
	 */
	public PurchaseData(Parcel in) {
		this.quantity = in.readInt();
		this.paymentOption = in.readString();
		this.purchaseId = in.readString();
		this.checkoutURL = in.readString();
		this.successURL = in.readString();
		this.cancelURL = in.readString();

		// Each readValue gets that type's class loader so the nested objects can be rebuilt.
		this.dealData = (DealData) in.readValue(DealData.class.getClassLoader());
		this.creditCardData = (CreditCardData) in.readValue(CreditCardData.class.getClassLoader());
		this.deliveryData = (DeliveryData) in.readValue(DeliveryData.class.getClassLoader());
		this.discountCart = (DiscountCart) in.readValue(DiscountCart.class.getClassLoader());
		this.dealCreditInfo = (DealCreditData) in.readValue(DealCreditData.class.getClassLoader());
		this.orderCommentsData = (OrderCommentData) in.readValue(OrderCommentData.class.getClassLoader());
	}

}
