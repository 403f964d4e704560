/*
 * Holds a state's numeric code and display name as an unchangeable pair, parcelled inside
 * DeliveryData. Code 0 marks that no state was chosen, which isEmpty tests. The name is only for
 * display, through getName and toString.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One state of the delivery state list, held by DeliveryData. The code is what a purchase sends
 * as "state"; it is a primitive int, so two instances of the same state compare equal with ==.
 * The no-argument state (code 0, no name) stands for "no state chosen".
 */
public class StateData implements Parcelable {
	private static final String EMPTY_STRING = "";
	/**
	 * isEmpty reports any state with code 0 as none, whatever its name.
	 */
	private static final int DEFAULT_CODE = 0;

	private int code;
	private String name;

	public StateData() {
		this(DEFAULT_CODE, EMPTY_STRING);
	}

	public StateData(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * True for the default state, i.e. when no state has been chosen.
	 */
	public boolean isEmpty() {
		// Only the code counts: new StateData(0, "x") is empty, while new StateData(5, "") is not.
		return code == DEFAULT_CODE;
	}

	/**
	 * The name, which the state spinner shows for its collapsed row.
	 */
	@Override
	public String toString() {
		return name;
	}

	/*****************************************
	 * * * * * * PARCELABLE STATE * * * * * *
	 *****************************************/

	public static final Parcelable.Creator<StateData> CREATOR = new Parcelable.Creator<StateData>() {
		@Override
		public StateData createFromParcel(Parcel source) {
			return new StateData(source);
		}

		@Override
		public StateData[] newArray(int size) {
			return new StateData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the code and then the name, so this order must stay.
		dest.writeInt(code);
		dest.writeString(name);
	}

	public StateData(Parcel parcel) {
		code = parcel.readInt();
		name = parcel.readString();
	}
}
