/*
 * Holds a customer profile read from a response map, which can be edited through setters and
 * passed between components as a Parcelable. The no-argument and map constructors both begin with
 * resetCustomer, so fields whose keys are missing from the map keep their defaults: empty strings,
 * language "en" and timestamps of 0. Timestamps are stored as epoch milliseconds in Long fields.
 * The Date getters wrap them and the Date setters unwrap them with getTime. writeToParcel and the
 * Parcel constructor handle the eleven fields in the same order, and the two must stay aligned.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CustomerData implements Parcelable {
	private static String EMPTY_STRING = "";
	// -- default value
	private static String DEFAULT_ID = EMPTY_STRING;
	private static String DEFAULT_EMAIL = EMPTY_STRING;
	private static String DEFAULT_FIRST_NAME = EMPTY_STRING;
	private static String DEFAULT_LAST_NAME = EMPTY_STRING;
	private static String DEFAULT_STREET = EMPTY_STRING;
	private static String DEFAULT_POSTCODE = EMPTY_STRING;
	private static String DEFAULT_CITY = EMPTY_STRING;
	private static String DEFAULT_LANGUAGE = "en";
	private static Long DEFAULT_CREATED_AT = 0L;
	private static Long DEFAULT_MODIFIED_AT = 0L;
	private static Long DEFAULT_DATE_OF_BIRTH = 0L;
	/**
	 * The no-argument getDateOfBirthWithFormat uses this pattern; for example, the 5th of March
	 * 1990 gives "05/03/1990".
	 */
	private static String FORMAT_DATE_FOR_UPDATE = "dd/MM/yyyy";
	private String id;
	private String email;
	private String firstName;
	private String lastName;
	private String street;
	private String postcode;
	private String city;
	private String language;
	private Long createdAt;
	private Long modifiedAt;
	private Long dateOfBirth;

	/**
	 * Resets all eleven fields. A timestamp of 0 maps to the start of the epoch in the Date
	 * getters.
	 */
	public void resetCustomer() {
		id = DEFAULT_ID;
		email = DEFAULT_EMAIL;
		firstName = DEFAULT_FIRST_NAME;
		lastName = DEFAULT_LAST_NAME;
		street = DEFAULT_STREET;
		postcode = DEFAULT_POSTCODE;
		city = DEFAULT_CITY;
		language = DEFAULT_LANGUAGE;
		createdAt = DEFAULT_CREATED_AT;
		modifiedAt = DEFAULT_MODIFIED_AT;
		dateOfBirth = DEFAULT_DATE_OF_BIRTH;
	}

	/**
	 * Copies only the keys that are present, and a null or empty map resets all fields instead.
	 * Each value is cast to its field's type, so the strings must arrive as String and the three
	 * timestamps as Long. An Integer timestamp fails the cast.
	 */
	public void parseResult(Map<String, Object> customerInfoResult) {
		if (customerInfoResult != null && customerInfoResult.size() != 0) {
			if (customerInfoResult.containsKey("customerId")) {
				id = (String) customerInfoResult.get("customerId");
			}
			if (customerInfoResult.containsKey("email")) {
				email = (String) customerInfoResult.get("email");
			}
			if (customerInfoResult.containsKey("firstname")) {
				firstName = (String) customerInfoResult.get("firstname");
			}
			if (customerInfoResult.containsKey("lastname")) {
				lastName = (String) customerInfoResult.get("lastname");
			}
			if (customerInfoResult.containsKey("street")) {
				street = (String) customerInfoResult.get("street");
			}
			if (customerInfoResult.containsKey("postcode")) {
				postcode = (String) customerInfoResult.get("postcode");
			}
			if (customerInfoResult.containsKey("city")) {
				city = (String) customerInfoResult.get("city");
			}
			if (customerInfoResult.containsKey("language")) {
				language = (String) customerInfoResult.get("language");
			}
			if (customerInfoResult.containsKey("createdAt")) {
				createdAt = (Long) customerInfoResult.get("createdAt");
			}
			if (customerInfoResult.containsKey("modifiedAt")) {
				modifiedAt = (Long) customerInfoResult.get("modifiedAt");
			}
			if (customerInfoResult.containsKey("dob")) {
				dateOfBirth = (Long) customerInfoResult.get("dob");
			}
		} else {
			resetCustomer();
		}
	}

	/**
	 * Being protected, this constructor can only be called from the package or a subclass. Other
	 * callers use the map or Parcel constructors.
	 */
	protected CustomerData() {
		resetCustomer();
	}

	public CustomerData(Map<String, Object> customerInfoResult) {
		this();
		parseResult(customerInfoResult);
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getStreet() {
		return street;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCity() {
		return city;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Builds a new Date from the stored milliseconds on each call, so changing the returned Date
	 * does not change this object.
	 */
	public Date getCreateDate() {
		return new Date(createdAt);
	}

	public Date getModifiedAt() {
		return new Date(modifiedAt);
	}

	public Date getDateOfBirth() {
		return new Date(dateOfBirth);
	}
	
	public String getDateOfBirthWithFormat() {
		return getDateOfBirthWithFormat(FORMAT_DATE_FOR_UPDATE);
	}

	/**
	 * Formatting uses the device's default locale and time zone. For example, a dateOfBirth of 0
	 * with the default pattern in a UTC time zone gives "01/01/1970".
	 */
	public String getDateOfBirthWithFormat(String format) {
		DateFormat formatTransform = new SimpleDateFormat(format,
				Locale.getDefault());
		return formatTransform.format(new Date(dateOfBirth));
	}

	// -- set value to update

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setCreateDate(Date createDateInTime) {
		// Stores only the millisecond value. The Date passed in must not be null, since getTime is
		// called on it.
		this.createdAt = createDateInTime.getTime();
	}

	public void setModifiedAt(Date modifiedAtInTime) {
		this.modifiedAt = modifiedAtInTime.getTime();
	}

	public void setDateOfBirth(Date dateOfBirthInTime) {
		this.dateOfBirth = dateOfBirthInTime.getTime();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(email);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(street);
		dest.writeString(postcode);
		dest.writeString(city);
		dest.writeString(language);
		// writeLong unboxes each Long field, so each one must be non-null when this runs.
		dest.writeLong(createdAt);
		dest.writeLong(modifiedAt);
		dest.writeLong(dateOfBirth);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. It does not call resetCustomer,
	 * because every field is overwritten.
	 */
	public CustomerData(Parcel parcel) {
		id = parcel.readString();
		email = parcel.readString();
		firstName = parcel.readString();
		lastName = parcel.readString();
		street = parcel.readString();
		postcode = parcel.readString();
		city = parcel.readString();
		language = parcel.readString();
		createdAt = parcel.readLong();
		modifiedAt = parcel.readLong();
		dateOfBirth = parcel.readLong();
	}

	public static final Parcelable.Creator<CustomerData> CREATOR = new Parcelable.Creator<CustomerData>() {
		@Override
		public CustomerData createFromParcel(Parcel source) {
			return new CustomerData(source);
		}

		@Override
		public CustomerData[] newArray(int size) {
			return new CustomerData[size];
		}
	};
}
