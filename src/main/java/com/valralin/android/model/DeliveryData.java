/*
 * Models one delivery address and moves it between the delivery form, the server's saved
 * deliveries, the locally stored delivery and other screens. Every constructor except the Parcel
 * one starts from resetDelivery, so any field that is not supplied keeps its empty default.
 * parseResult then lays the server map over those defaults, and copyDelivery the fields of another
 * instance. isEmpty and isComplete judge the typed fields, and toString joins them into one
 * display line. writeToParcel and the Parcel constructor carry the whole object, state included,
 * across intents.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.android.tools.CountryUtils;

import java.util.Map;

/**
 * Delivery address of a purchase, entered in DeliveryActivity or read from the customer's saved
 * deliveries on the server. Strings are never null and the state is never null: a delivery
 * without a chosen state holds the default StateData.
 */
public class DeliveryData implements Parcelable {
	private static final String EMPTY_STRING = "";
	/**
	 * Boxed, because setIsSameAsBilling takes a Boolean; a new delivery starts as not the same as
	 * billing.
	 */
	private static final Boolean DEFAULT_IS_SAME_AS_BILLING = false;
	/**
	 * The word separator joins words inside one part, and the part separator joins the parts, as
	 * in toString's example.
	 */
	private static final String SEPARATOR_WORD = " ";
	private static final String SEPARATOR_PART = ", ";

	private Boolean isSameAsBilling;
	private String title;
	private String firstName;
	private String lastName;
	private String company;
	private String streetAddress1;
	private String streetAddress2;
	private String city;
	private String country;
	private String postalCode;
	private String mobileNumber;
	private StateData stateData;

	/**
	 * Every field starts empty and the state is the default StateData, so no getter returns null.
	 */
	public DeliveryData() {
		resetDelivery();
	}

	/**
	 * Copy of another delivery, state included.
	 */
	public DeliveryData(DeliveryData sourceData) {
		this();
		copyDelivery(sourceData);
	}

	/**
	 * Builds a saved delivery from the server's map (the camel-case response keys of
	 * DeliveryKeys). The map has no title and no same-as-billing flag, so those keep their
	 * defaults.
	 */
	public DeliveryData(Map<String, Object> deliveryResult) {
		// Defaults come first, so any key the map lacks, as well as an empty or null map, leaves
		// the empty value in place.
		this();
		parseResult(deliveryResult);
	}

	private void resetDelivery() {
		isSameAsBilling = DEFAULT_IS_SAME_AS_BILLING;
		title = EMPTY_STRING;
		firstName = EMPTY_STRING;
		lastName = EMPTY_STRING;
		company = EMPTY_STRING;
		streetAddress1 = EMPTY_STRING;
		streetAddress2 = EMPTY_STRING;
		city = EMPTY_STRING;
		country = EMPTY_STRING;
		postalCode = EMPTY_STRING;
		mobileNumber = EMPTY_STRING;
		stateData = new StateData();
	}

	private void parseResult(Map<String, Object> deliveryResult) {
		if (deliveryResult == null || deliveryResult.size() == 0) {
			return;
		}

		// Each field is taken only when its key is present; an absent key keeps the empty default.
		if (deliveryResult.containsKey("firstName")) {
			firstName = (String) deliveryResult.get("firstName");
		}

		if (deliveryResult.containsKey("lastName")) {
			lastName = (String) deliveryResult.get("lastName");
		}

		if (deliveryResult.containsKey("company")) {
			company = (String) deliveryResult.get("company");
		}

		if (deliveryResult.containsKey("streetAddress1")) {
			streetAddress1 = (String) deliveryResult.get("streetAddress1");
		}

		if (deliveryResult.containsKey("streetAddress2")) {
			streetAddress2 = (String) deliveryResult.get("streetAddress2");
		}

		if (deliveryResult.containsKey("city")) {
			city = (String) deliveryResult.get("city");
		}

		if (deliveryResult.containsKey("country")) {
			country = (String) deliveryResult.get("country");
		}

		if (deliveryResult.containsKey("postalCode")) {
			postalCode = (String) deliveryResult.get("postalCode");
		}

		if (deliveryResult.containsKey("mobileNumber")) {
			mobileNumber = (String) deliveryResult.get("mobileNumber");
		}

		// The state comes as its code, a number or a numeric string. The name is taken from the
		// country's state list; a code that is not in the list is kept without a name.
		if (deliveryResult.containsKey("state")) {
			Object rawState = deliveryResult.get("state");
			Integer code = null;
			// A number is cut to an int: 14 or 14.0 both give 14.
			if (rawState instanceof Number) {
				code = ((Number) rawState).intValue();
			} else if (rawState instanceof String && ((String) rawState).trim().matches("-?\\d+")) {
				code = Integer.valueOf(((String) rawState).trim());
			}

			if (code != null) {
				StateData state = CountryUtils.getState(code);
				// A code found in the list takes the list's StateData, name included. A code the
				// list lacks becomes a StateData with that code and an empty name, which isEmpty
				// still counts as a chosen state, because only code 0 counts as none.
				stateData = state != null ? state : new StateData(code, EMPTY_STRING);
			}
		}
	}

	/**
	 * Copies every field of sourceData into this delivery, the state included, so references
	 * already taken to this object see the new values.
	 */
	public void copyDelivery(DeliveryData sourceData) {
		isSameAsBilling = sourceData.isSameAsBilling;
		title = sourceData.title;
		firstName = sourceData.firstName;
		lastName = sourceData.lastName;
		company = sourceData.company;
		streetAddress1 = sourceData.streetAddress1;
		streetAddress2 = sourceData.streetAddress2;
		city = sourceData.city;
		country = sourceData.country;
		postalCode = sourceData.postalCode;
		mobileNumber = sourceData.mobileNumber;
		// The StateData instance is shared rather than copied. StateData has no setters, so
		// neither delivery can change the other's state through it.
		stateData = sourceData.stateData;
	}

	public Boolean isSameAsBilling() {
		return isSameAsBilling;
	}

	public void setIsSameAsBilling(Boolean isSameAsBilling) {
		this.isSameAsBilling = isSameAsBilling;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public StateData getStateData() {
		return stateData;
	}

	public void setState(StateData stateData) {
		this.stateData = stateData;
	}

	/**
	 * True when nothing was typed and no state was chosen. Title and country come from spinners
	 * that always hold a value, so they do not count.
	 */
	public boolean isEmpty() {
		// A state counts as chosen when its code is not 0, so a delivery that has only a state is
		// not empty.
		return firstName.length() == 0 && lastName.length() == 0 && company.length() == 0
				&& streetAddress1.length() == 0 && streetAddress2.length() == 0 && city.length() == 0
				&& postalCode.length() == 0 && mobileNumber.length() == 0 && stateData.isEmpty();
	}

	/**
	 * True when every field the delivery form requires is filled, the same fields as
	 * DeliveryActivity.isInputValid.
	 */
	public boolean isComplete() {
		// Company, second street line and state are optional here; only the six typed fields are
		// checked.
		return firstName.length() > 0 && lastName.length() > 0 && streetAddress1.length() > 0
				&& city.length() > 0 && postalCode.length() > 0 && mobileNumber.length() > 0;
	}

	/**
	 * The address on one line, e.g. "Mr John Tan, 1 Jalan Ampang, 50450 Kuala Lumpur, Kuala
	 * Lumpur, Malaysia, 0123456789". Empty parts are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Title, first name and last name form one part, and postal code with city form another,
		// so "50450" and "Kuala Lumpur" read as "50450 Kuala Lumpur".
		appendPart(builder, join(title, firstName, lastName));
		appendPart(builder, company);
		appendPart(builder, join(streetAddress1, streetAddress2));
		appendPart(builder, join(postalCode, city));
		// With no chosen state the default name is empty, and appendPart leaves it out.
		appendPart(builder, stateData.getName());
		appendPart(builder, country);
		appendPart(builder, mobileNumber);
		return builder.toString();
	}

	/**
	 * Each word is trimmed and blank words are skipped, so join(" Mr ", "", "Tan") gives "Mr Tan".
	 */
	private static String join(String... words) {
		StringBuilder builder = new StringBuilder();
		for (String word : words) {
			if (word.trim().length() != 0) {
				if (builder.length() != 0) {
					builder.append(SEPARATOR_WORD);
				}
				builder.append(word.trim());
			}
		}
		return builder.toString();
	}

	/**
	 * A blank part is dropped entirely, so no doubled ", " appears; the separator goes only
	 * between parts that were appended.
	 */
	private static void appendPart(StringBuilder builder, String part) {
		if (part.trim().length() != 0) {
			if (builder.length() != 0) {
				builder.append(SEPARATOR_PART);
			}
			builder.append(part.trim());
		}
	}

	/*****************************************
	 * * * * * PARCELABLE DELIVERY * * * * * *
	 *****************************************/

	public static final Parcelable.Creator<DeliveryData> CREATOR = new Parcelable.Creator<DeliveryData>() {
		@Override
		public DeliveryData createFromParcel(Parcel source) {
			return new DeliveryData(source);
		}

		@Override
		public DeliveryData[] newArray(int size) {
			return new DeliveryData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeInt(isSameAsBilling ? 1 : 0);
		dest.writeString(title);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(company);
		dest.writeString(streetAddress1);
		dest.writeString(streetAddress2);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeString(postalCode);
		dest.writeString(mobileNumber);
		// The state is written with its own writeToParcel; the reader needs StateData's class
		// loader to find its CREATOR.
		dest.writeParcelable(stateData, flags);
	}

	/**
	 * Does not call this(); every field, the state included, comes from the parcel.
	 */
	public DeliveryData(Parcel parcel) {
		// Only 1 reads back as true.
		isSameAsBilling = (parcel.readInt() == 1);
		title = parcel.readString();
		firstName = parcel.readString();
		lastName = parcel.readString();
		company = parcel.readString();
		streetAddress1 = parcel.readString();
		streetAddress2 = parcel.readString();
		city = parcel.readString();
		country = parcel.readString();
		postalCode = parcel.readString();
		mobileNumber = parcel.readString();
		stateData = parcel.readParcelable(StateData.class.getClassLoader());
	}
}
