/*
 * Adds the outcome of a customer-update response to CustomerData. parseResult treats an
 * "isUpdateSuccess" value of "1" as success, and only then parses the rest through the superclass
 * and keeps the response's keys. updateCustomerData later uses those keys to copy the date of
 * birth onto another customer object.
 */
package com.valralin.android.model;

import java.util.Map;
import java.util.Set;

public class UpdatedCustomerData extends CustomerData {
	private static Boolean	DEFAULT_IS_UPDATE_SUCCESS	= false;
	private static String	RESULT_UPDATE_SUCCESS		= "1";

	private Boolean			isUpdateSuccess;
	private Set<String>		updatedCustomerKeys;

	public void resetUpdatedCustomer() {
		super.resetCustomer();
		this.isUpdateSuccess = DEFAULT_IS_UPDATE_SUCCESS;
	}

	@Override
	public void parseResult(Map<String, Object> result) {
		if ((result == null) || (result.size() == 0)) {
			this.resetUpdatedCustomer();
		} else {
			// If the key is absent, the previous flag stays, which is false right after
			// construction.
			if (result.containsKey("isUpdateSuccess")) {
				String rawIsUpdatedSuccess = (String) result.get("isUpdateSuccess");
				this.isUpdateSuccess = rawIsUpdatedSuccess.equals(RESULT_UPDATE_SUCCESS);
			}

			if (this.isUpdateSuccess) {
				super.parseResult(result);
				// The only assignment of updatedCustomerKeys, so updateCustomerData needs a
				// successful parse first.
				this.updatedCustomerKeys = result.keySet();
			}
		}
	}

	private UpdatedCustomerData() {
		this.resetUpdatedCustomer();
	}

	public UpdatedCustomerData(Map<String, Object> result) {
		this();
		this.parseResult(result);
	}

	public Boolean isUpdateSuccessful() {
		return this.isUpdateSuccess;
	}

	public void setUpdateSuccessful(Boolean isUpdateSuccessful) {
		this.isUpdateSuccess = isUpdateSuccessful;
	}

	// Method
	public void updateCustomerData(CustomerData customerData) {
		for (String key : this.updatedCustomerKeys) {
			// Any key containing "dob" copies the date of birth; several such keys repeat the same
			// copy.
			if (key.contains("dob"))
				customerData.setDateOfBirth(this.getDateOfBirth());
		}
	}

}
