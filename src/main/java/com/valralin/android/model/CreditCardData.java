/*
 * Carries a credit card entered on the payment form between screens as a Parcelable. It also turns
 * the expiry fields into the string the purchase sends. A new instance starts from
 * resetCreditCard, with every text empty and remembering off. The Parcel constructor instead fills
 * each field straight from the parcel, in the order writeToParcel wrote them.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card details entered in PaymentCreditCardActivity and sent when a card purchase starts. Every
 * String starts empty, so the form can load a new card straight into its fields.
 */
public class CreditCardData implements Parcelable {
	private static final String EMPTY_STRING = "";
	/**
	 * Remembering the card stays off unless the form turns it on.
	 */
	private static final boolean DEFAULT_REMEMBER_DETAILS = false;
	/**
	 * Placed between month and year by getExpiry.
	 */
	private static final String SEPARATOR_EXPIRY = "/";

	private String cardNo;
	private String cardType;
	private String securityCode;
	private String expiryMonth;
	private String expiryYear;
	private String name;
	private String bank;
	private boolean rememberDetails;

	public CreditCardData() {
		resetCreditCard();
	}

	private void resetCreditCard() {
		cardNo = EMPTY_STRING;
		cardType = EMPTY_STRING;
		securityCode = EMPTY_STRING;
		expiryMonth = EMPTY_STRING;
		expiryYear = EMPTY_STRING;
		name = EMPTY_STRING;
		bank = EMPTY_STRING;
		rememberDetails = DEFAULT_REMEMBER_DETAILS;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * The type as the form's spinner holds it ("VISA" or "MasterCard"); it is stored unchanged so
	 * that the form can select it again.
	 */
	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getExpiryMonth() {
		return expiryMonth;
	}

	public void setExpiryMonth(String expiryMonth) {
		this.expiryMonth = expiryMonth;
	}

	public String getExpiryYear() {
		return expiryYear;
	}

	public void setExpiryYear(String expiryYear) {
		this.expiryYear = expiryYear;
	}

	/**
	 * Month and year as sent under "cardExpiry": the month on two digits, a slash and the year
	 * as the form gives it, e.g. month "3" and year "2015" give "03/2015".
	 */
	public String getExpiry() {
		// Only a one-character month is padded: "3" becomes "03", "11" stays as it is, and an
		// empty month with an empty year gives just "/".
		String month = expiryMonth.length() == 1 ? "0" + expiryMonth : expiryMonth;
		return month + SEPARATOR_EXPIRY + expiryYear;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public boolean isRememberDetails() {
		return rememberDetails;
	}

	public void setRememberDetails(boolean rememberDetails) {
		this.rememberDetails = rememberDetails;
	}

	/*****************************************
	 * * * * * PARCELABLE CREDIT CARD * * * * *
	 *****************************************/

	public static final Parcelable.Creator<CreditCardData> CREATOR = new Parcelable.Creator<CreditCardData>() {
		@Override
		public CreditCardData createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which reads the fields back in write order.
			return new CreditCardData(source);
		}

		@Override
		public CreditCardData[] newArray(int size) {
			return new CreditCardData[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeString(cardNo);
		dest.writeString(cardType);
		dest.writeString(securityCode);
		dest.writeString(expiryMonth);
		dest.writeString(expiryYear);
		dest.writeString(name);
		dest.writeString(bank);
		// The flag travels as the int 1 or 0.
		dest.writeInt(rememberDetails ? 1 : 0);
	}

	/**
	 * Does not call resetCreditCard; every field, nulls included, comes from the parcel as
	 * written.
	 */
	public CreditCardData(Parcel parcel) {
		cardNo = parcel.readString();
		cardType = parcel.readString();
		securityCode = parcel.readString();
		expiryMonth = parcel.readString();
		expiryYear = parcel.readString();
		name = parcel.readString();
		bank = parcel.readString();
		// Any value other than 1 reads as false.
		rememberDetails = (parcel.readInt() == 1);
	}
}
