/*
 * Holds the result of applying credit to an order and exposes it through the DiscountCart methods,
 * using the amount of credit used as the discount. The no-argument and map constructors both call
 * reset first, and then parseResult copies whichever keys the map holds. The Parcel constructor
 * instead restores the five values that writeToParcel wrote, in the same order.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.android.tools.CountryUtils;

import java.math.BigDecimal;
import java.util.Map;

public class DealCreditData implements Parcelable, DiscountCart {

	private static Boolean DEFAULT_IS_SUCCESS_APPLY = false;
	private static Double DEFAULT_AVAILABLE_CREDIT = 0.0;
	private static Double DEFAULT_CREDIT_HAS_BEEN_USED = 0.0;
	private static Double DEFAULT_REMAINING_CREDIT = 0.0;
	private static String DEFAULT_MESSAGE = "";
	/**
	 * An Integer success value counts as applied only when it equals this.
	 */
	private static int FLAG_IS_SUCCESS = 1;

	private static String PREFIX_DESCRIPTION = "DEAL CREDIT: ";

	private static String APPLY_INFORMATION = "A discount of %s has been applied to your order.";

	private static String BALANCE_INFORMATION = "Your DEAL Credits available to use: %s";

	private Boolean isSuccessApplied;
	private Double availableCredit;
	private Double creditHasBeenUsed;
	private Double remainingCredit;
	
	private Boolean isCreditBeenApplied;
	private String message;

	/**
	 * Sets the success flag to false, the three amounts to 0.0 and the message to empty.
	 */
	public void reset() {
		isSuccessApplied = DEFAULT_IS_SUCCESS_APPLY;
		availableCredit = DEFAULT_AVAILABLE_CREDIT;
		creditHasBeenUsed = DEFAULT_CREDIT_HAS_BEEN_USED;
		remainingCredit = DEFAULT_REMAINING_CREDIT;
		message = DEFAULT_MESSAGE;
	}

	protected DealCreditData() {
		reset();
	}

	public DealCreditData(Map<String, Object> dealCreditResult) {
		this();
		parseResult(dealCreditResult);
	}

	public Boolean isSuccessDiscounted() {
		return isSuccessApplied;
	}

	/**
	 * Unlike the coupon and customer parsers, a null or empty map changes nothing here and leaves
	 * the current values. success must be an Integer, because it is cast directly; 1 gives true
	 * and 0 gives false.
	 */
	public void parseResult(Map<String, Object> creditResult) {
		if (creditResult != null && creditResult.size() != 0) {

			if (creditResult.containsKey("success")) {
				isSuccessApplied = ((Integer) creditResult.get("success"))
						.intValue() == FLAG_IS_SUCCESS;
			}

			if (creditResult.containsKey("available")) {
				Object rawResult = creditResult.get("available");
				// Each amount may arrive as an Integer or a Double. An Integer 3 becomes 3.0, and
				// a value of any other type leaves the field unchanged.
				if (rawResult instanceof Integer) {
					availableCredit = ((Integer) rawResult).doubleValue();
				} else if (rawResult instanceof Double) {
					availableCredit = (Double) rawResult;
				}
			}

			if (creditResult.containsKey("useCredit")) {
				Object rawResult = creditResult.get("useCredit");
				if (rawResult instanceof Integer) {
					creditHasBeenUsed = ((Integer) rawResult).doubleValue();
				} else if (rawResult instanceof Double) {
					creditHasBeenUsed = (Double) rawResult;
				}
			}

			if (creditResult.containsKey("restCredit")) {
				Object rawResult = creditResult.get("restCredit");
				if (rawResult instanceof Integer) {
					remainingCredit = ((Integer) rawResult).doubleValue();
				} else if (rawResult instanceof Double) {
					remainingCredit = (Double) rawResult;
				}
			}

			if (creditResult.containsKey("msg")) {
				message = (String) creditResult.get("msg");
			}
		}
	}

	public Double getAvailableCredit() {
		return availableCredit;
	}

	public Double getNumberCreditHasBeenUsed() {
		return creditHasBeenUsed;
	}

	public Double getRemainingCredit() {
		return remainingCredit;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Formats the available credit, not the remaining credit, into the balance text.
	 */
	public String getBalanceInformation() {
		return String.format(BALANCE_INFORMATION,
				CountryUtils.getPriceWithCurrency(availableCredit));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor. The three amounts are unboxed, so they
		// must be non-null.
		dest.writeInt(isSuccessApplied ? 1 : 0);
		dest.writeDouble(availableCredit);
		dest.writeDouble(creditHasBeenUsed);
		dest.writeDouble(remainingCredit);
		dest.writeString(message);
	}

	public DealCreditData(Parcel parcel) {
		isSuccessApplied = (parcel.readInt() == 1);
		availableCredit = parcel.readDouble();
		creditHasBeenUsed = parcel.readDouble();
		remainingCredit = parcel.readDouble();
		message = parcel.readString();
	}

	public static final Parcelable.Creator<DealCreditData> CREATOR = new Parcelable.Creator<DealCreditData>() {
		@Override
		public DealCreditData createFromParcel(Parcel source) {
			return new DealCreditData(source);
		}

		@Override
		public DealCreditData[] newArray(int size) {
			return new DealCreditData[size];
		}
	};

	@Override
	public Boolean isDiscountBeenApplied() {
		// Counts as applied only when the call succeeded and the used credit is nonzero.
		// BigDecimal.compareTo ignores scale, so 0.0 compares equal to ZERO. For example, success
		// with useCredit 2.5 gives true, and success with useCredit 0 gives false.
		return (isSuccessApplied && (BigDecimal.ZERO.compareTo(BigDecimal
				.valueOf(creditHasBeenUsed)) != 0)) ? true : false;
	}

	@Override
	public Double discountHasBeenApplied() {
		return creditHasBeenUsed;
	}

	@Override
	public String keyForPurchase() {
		return "dealCredit";
	}

	@Override
	public Object valueForPurchase() {
		// The purchase value is the used amount as a Double, paired with the key from
		// keyForPurchase.
		return creditHasBeenUsed;
	}

	@Override
	public Boolean isUseCouponCode() {
		return false;
	}

	@Override
	public Boolean isUseDealCredit() {
		return true;
	}

	@Override
	public String prefixDescription() {
		return PREFIX_DESCRIPTION;
	}

	@Override
	public String getApplyInformation() {
		return String.format(APPLY_INFORMATION,
				CountryUtils.getPriceWithCurrency(creditHasBeenUsed));
	}
}
