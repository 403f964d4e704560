/*
 * Holds the outcome of a coupon-code check and exposes it through the DiscountCart methods. Its
 * state is filled in one of three ways: parseResult reads a response map, updateSuccessCoupon sets
 * the fields directly, or the Parcel constructor restores what writeToParcel wrote. The
 * no-argument and map constructors both start from resetValue, so keys missing from the map keep
 * their reset values. The Parcel constructor skips that step and reads every field from the
 * parcel.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.android.tools.CountryUtils;

import java.util.Map;

public class CouponCodeData implements Parcelable, DiscountCart {
	private static String EMPTY_STRING = "";
	private static String RESET_VALUE_CODE = EMPTY_STRING;
	private static Boolean RESET_VALUE_IS_COUPON_VALID = false;
	private static Integer RESET_VALUE_QUANTITY_HAS_BEEN_DISCOUNT = 0;
	private static Double RESET_VALUE_PRICE_HAS_BEEN_DISCOUNT = 0.0;
	private static String RESET_MESSAGE = EMPTY_STRING;

	/**
	 * Only this exact string in couponValid marks the coupon valid; any other string, such as "0",
	 * gives false.
	 */
	private static String FLAG_SUCCESS = "1";
	
	private static String PREFIX_DESCRIPTION = "COUPON CODE: ";
	
	/**
	 * getApplyInformation fills %s with the discounted amount, formatted with its currency by
	 * CountryUtils.
	 */
	private static String APPLY_INFORMATION = "A discount of %s has been applied to your order.";

	private String code;
	private Boolean isCouponValid;
	private Integer quantityHasBeenDiscount;
	private Double priceHasBeenDiscount;
	private String message;

	public CouponCodeData() {
		resetValue();
	}

	public CouponCodeData(Map<String, Object> couponCodeResult) {
		this();
		parseResult(couponCodeResult);
	}

	public void resetValue() {
		code = RESET_VALUE_CODE;
		isCouponValid = RESET_VALUE_IS_COUPON_VALID;
		quantityHasBeenDiscount = RESET_VALUE_QUANTITY_HAS_BEEN_DISCOUNT;
		priceHasBeenDiscount = RESET_VALUE_PRICE_HAS_BEEN_DISCOUNT;
		message = RESET_MESSAGE;
	}

	/**
	 * Reads only the keys that are present, so a partial map updates those fields and leaves the
	 * rest as they were. A null or empty map resets everything instead. No key here sets
	 * quantityHasBeenDiscount, so it keeps its current value.
	 */
	public void parseResult(Map<String, Object> couponCodeResult) {
		if (couponCodeResult != null && couponCodeResult.size() != 0) {
			if (couponCodeResult.containsKey("couponCode")) {
				code = (String) couponCodeResult.get("couponCode");
			}

			if (couponCodeResult.containsKey("couponValid")) {
				String rawResultString = (String) couponCodeResult
						.get("couponValid");
				// The value must be a String for the cast to succeed. For example, "1" gives true
				// and "0" gives false.
				isCouponValid = rawResultString.equals(FLAG_SUCCESS);
			}

			// -- amount discounted by this coupon, sent as Integer or Double
			if (couponCodeResult.containsKey("couponAmount")) {
				Object rawResult = couponCodeResult.get("couponAmount");
				// An Integer 5 becomes 5.0. A value of any other type leaves the previous amount
				// unchanged.
				if (rawResult instanceof Integer) {
					priceHasBeenDiscount = ((Integer) rawResult).doubleValue();
				} else if (rawResult instanceof Double) {
					priceHasBeenDiscount = (Double) rawResult;
				}
			}

			if (couponCodeResult.containsKey("msg")) {
				message = (String) couponCodeResult.get("msg");
			}
		} else {
			resetValue();
		}
	}

	public String getCode() {
		return code;
	}

	public Boolean isCouponValid() {
		return isCouponValid;
	}

	/**
	 * @return maybe it is null in fact
	 */
	public Integer getQuantityHasBeenDiscount() {
		return quantityHasBeenDiscount;
	}

	public Double getPriceHasBeenDiscount() {
		return priceHasBeenDiscount;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Replaces every field and clears the message. Discount and quantity may be null here, and the
	 * getters then return null until something sets them again.
	 */
	public void updateSuccessCoupon(Boolean isCouponValid, String code,
			Double discount, Integer quantity) {
		this.isCouponValid = isCouponValid;
		this.code = code;
		this.priceHasBeenDiscount = discount;
		this.quantityHasBeenDiscount = quantity;
		this.message = RESET_MESSAGE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. A null quantity or
		// amount (from updateSuccessCoupon) is written as its reset value.
		dest.writeString(code);
		dest.writeInt(isCouponValid ? 1 : 0);
		dest.writeInt(quantityHasBeenDiscount != null ? quantityHasBeenDiscount : RESET_VALUE_QUANTITY_HAS_BEEN_DISCOUNT);
		dest.writeDouble(priceHasBeenDiscount != null ? priceHasBeenDiscount : RESET_VALUE_PRICE_HAS_BEEN_DISCOUNT);
		dest.writeString(message);
	}

	/**
	 * This constructor does not call resetValue, because every field is read from the parcel in
	 * write order. A quantity that was null before writing comes back as 0 rather than null.
	 */
	public CouponCodeData(Parcel parcel) {
		code = parcel.readString();
		isCouponValid = (parcel.readInt() == 1);
		quantityHasBeenDiscount = parcel.readInt();
		priceHasBeenDiscount = parcel.readDouble();
		message = parcel.readString();
	}

	public static final Parcelable.Creator<CouponCodeData> CREATOR = new Parcelable.Creator<CouponCodeData>() {
		@Override
		public CouponCodeData createFromParcel(Parcel source) {
			return new CouponCodeData(source);
		}

		@Override
		public CouponCodeData[] newArray(int size) {
			return new CouponCodeData[size];
		}
	};

	@Override
	public Boolean isDiscountBeenApplied() {
		// A valid coupon counts as applied whatever its amount, whereas DealCreditData also
		// requires a nonzero amount.
		return isCouponValid;
	}

	@Override
	public Double discountHasBeenApplied() {
		return priceHasBeenDiscount;
	}

	@Override
	public String keyForPurchase() {
		// This key is paired with valueForPurchase, which returns the coupon code string itself.
		return "couponCode";
	}

	@Override
	public Object valueForPurchase() {
		return code;
	}

	@Override
	public Boolean isUseCouponCode() {
		return true;
	}

	@Override
	public Boolean isUseDealCredit() {
		return false;
	}

	@Override
	public String prefixDescription() {
		return PREFIX_DESCRIPTION;
	}

	@Override
	public String getApplyInformation() {
		return String.format(APPLY_INFORMATION,
				CountryUtils.getPriceWithCurrency(priceHasBeenDiscount));
	}
}
