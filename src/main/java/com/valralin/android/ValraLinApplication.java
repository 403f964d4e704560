/*
 * Holds the state shared by the whole process. It creates the Preferences store in onCreate, sets
 * up crash handling and Urban Airship push, and builds the single DataEngine and the list
 * ImageManager on first request. Sessions and tab indexes live only in memory and vanish with the
 * process. Credentials, city, launch flags, card, delivery and the notification choice go through
 * Preferences and survive restarts. Every settings accessor reads preferences, so none of them may
 * be called before onCreate has run.
 */
package com.valralin.android;

import android.app.Application;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.model.StateData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.Preferences;
import com.valralin.android.tools.RNUncaughtExceptionHandler;
import com.valralin.android.tools.UrbanAirshipUtils;

import java.util.HashMap;

/**
 * Application state shared by every screen: the one DataEngine, the API and customer sessions
 * (memory only, set by the login tasks on the web worker), and the settings kept in Preferences
 * (stored credentials, selected city, first-launch and subscribe flags, saved card and delivery,
 * notification flag). Tab indexes are kept in memory only.
 */
public class ValraLinApplication extends Application {

	/**
	 * Written in place of a deleted setting; the has... checks treat a length of zero as not set.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Created in onCreate; an accessor called earlier would find it null.
	 */
	private Preferences preferences;
	private DataEngine dataEngine;
	/**
	 * Built on first request and then shared by every caller of getListImageManager.
	 */
	private ImageManager listImageManager;

	// Written on the web worker by the login tasks and read by every task.
	private volatile String apiSession;
	private volatile String apiCustomer;

	/**
	 * Kept in memory only, so every index is lost when the process ends; a missing key reads as
	 * null.
	 */
	private HashMap<String, Integer> tabIndexes = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Has to come first, because getHideNotification, read a few lines below, goes through
		// preferences.
		preferences = new Preferences(this);

		RNUncaughtExceptionHandler.initialize(this);
		UrbanAirshipUtils.enablePush(this);
		UrbanAirshipUtils.setCustomHandlingPushEvents();
		// enablePush turns pushes on; a user who hid notifications keeps them off.
		UrbanAirshipUtils.setPushNotificationAsEnable(!getHideNotification());
	}

	/**
	 * Built on first use, once. Its constructor queues the API login and, with stored
	 * credentials, the customer login.
	 */
	public DataEngine getDataEngine() {
		if (dataEngine == null) {
			// The login tasks this queues report back through setApiSession and setApiCustomer
			// below.
			dataEngine = new DataEngine(this);
		}
		return dataEngine;
	}

	public ImageManager getListImageManager() {
		if (listImageManager == null) {
			// Built with the loader library's default settings for this context.
			listImageManager = new ImageManager(this, new LoaderSettings.SettingsBuilder().build(this));
		}
		return listImageManager;
	}

	/*********************************************************************
	 * Sessions
	 ********************************************************************/
	public String getApiSession() {
		// Null until setApiSession has been called; this class never resets it.
		return apiSession;
	}

	public void setApiSession(String apiSession) {
		this.apiSession = apiSession;
	}

	public String getApiCustomer() {
		// Null before the customer login has reported back, and null again after logoutCustomer.
		return apiCustomer;
	}

	public void setApiCustomer(String apiCustomer) {
		this.apiCustomer = apiCustomer;
	}

	/**
	 * The language sent to the web service, the same as the one registration sends.
	 */
	public String getApiLanguage() {
		return CountryUtils.getCurrentLanguage();
	}

	/*********************************************************************
	 * Stored credentials
	 ********************************************************************/
	public boolean hasCustomerCredentials() {
		// Both values must be non-empty. A username "user1" with a password "" gives false, and so
		// does the state that logoutCustomer leaves.
		return getCustomerUsername().length() > 0 && getCustomerPassword().length() > 0;
	}

	public String getCustomerUsername() {
		return preferences.get(Preferences.USERNAME, String.class);
	}

	public void setCustomerUsername(String username) {
		preferences.set(Preferences.USERNAME, username);
	}

	/**
	 * The password as typed: DataEngine sends it to customerLogin at every start. It is kept under
	 * its own key, because CustomerLoginTask keeps a digest under Preferences.PASSWORD.
	 */
	public String getCustomerPassword() {
		return preferences.get(Preferences.CUSTOMER_PASSWORD, String.class);
	}

	public void setCustomerPassword(String password) {
		preferences.set(Preferences.CUSTOMER_PASSWORD, password);
	}

	/**
	 * Forgets the stored credentials and the customer session and deletes the customer's
	 * products and vouchers from the cache.
	 */
	public void logoutCustomer() {
		// The credentials are blanked before getDataEngine runs. If this call is what builds the
		// DataEngine, its constructor finds no stored credentials and queues no customer login.
		setCustomerUsername(EMPTY_STRING);
		setCustomerPassword(EMPTY_STRING);
		apiCustomer = null;
		getDataEngine().cleanCustomerDatabase();
	}

	/*********************************************************************
	 * Selected city
	 ********************************************************************/
	public boolean hasSelectedCity() {
		// Relies on getSelectedCityId returning "" rather than null when nothing is stored.
		return getSelectedCityId().length() > 0;
	}

	/**
	 * Never null: "" when no city is selected.
	 */
	public String getSelectedCityId() {
		return preferences.get(Preferences.SELECTED_CITY_ID, String.class);
	}

	public String getSelectedCityName() {
		return preferences.get(Preferences.SELECTED_CITY_NAME, String.class);
	}

	public void setSelectedCity(String cityId, String cityName) {
		// This method writes the id and the name as a pair, which keeps the stored name in step
		// with the stored id.
		preferences.set(Preferences.SELECTED_CITY_ID, cityId);
		preferences.set(Preferences.SELECTED_CITY_NAME, cityName);
	}

	/*********************************************************************
	 * Tab indexes, keyed by the activity's simple class name
	 ********************************************************************/
	/**
	 * Null when no index is set.
	 */
	public Integer getTabIndex(String key) {
		return tabIndexes.get(key);
	}

	/**
	 * A null index clears the entry.
	 */
	public void setTabIndex(String key, Integer index) {
		// Removing the entry leaves the map holding only real indexes.
		if (index == null) {
			tabIndexes.remove(key);
		} else {
			tabIndexes.put(key, index);
		}
	}

	/*********************************************************************
	 * First launch and newsletter subscription
	 ********************************************************************/
	public boolean isFirstLaunch() {
		// Returns true while the stored flag is false; once firstTimeLaunchApp writes true, it
		// returns false.
		return !preferences.get(Preferences.IS_NOT_FIRST_LAUNCH, Boolean.class);
	}

	/**
	 * Marks the first launch as done and the subscribe screen as still pending.
	 */
	public void firstTimeLaunchApp() {
		// Both flags are written together. From the first launch on, the subscribe screen stays
		// pending until alreadyPassSubscribe writes false.
		preferences.set(Preferences.IS_NOT_FIRST_LAUNCH, true);
		preferences.set(Preferences.NOT_YET_PASS_SUBSCRIBE, true);
	}

	/**
	 * True while the subscribe screen is still pending (despite the name): MainActivity opens it
	 * again when this is true.
	 */
	public boolean isAlreadyPassSubscribe() {
		return preferences.get(Preferences.NOT_YET_PASS_SUBSCRIBE, Boolean.class);
	}

	/**
	 * The subscribe screen was passed: subscribed, already subscribed or skipped.
	 */
	public void alreadyPassSubscribe() {
		preferences.set(Preferences.NOT_YET_PASS_SUBSCRIBE, false);
	}

	/*********************************************************************
	 * Saved credit card
	 ********************************************************************/
	public void setSavedCreditCard(String number, String name, String securityCode, String type,
			String bank, String expiryMonth, String expiryYear, boolean remember) {
		// Each value goes to its own key without any check; empty strings are accepted, and they
		// are what clearSavedCreditCard writes.
		preferences.set(Preferences.PAYMENT_CREDITCARD_NUMBER, number);
		preferences.set(Preferences.PAYMENT_CREDITCARD_NAME, name);
		preferences.set(Preferences.PAYMENT_CREDITCARD_SECURITYCODE, securityCode);
		preferences.set(Preferences.PAYMENT_CREDITCARD_TYPE, type);
		preferences.set(Preferences.PAYMENT_CREDITCARD_BANK, bank);
		preferences.set(Preferences.PAYMENT_CREDITCARD_EXPIRY_MONTH, expiryMonth);
		preferences.set(Preferences.PAYMENT_CREDITCARD_EXPIRY_YEAR, expiryYear);
		preferences.set(Preferences.PAYMENT_CREDITCARD_FORGET, remember);
	}

	/**
	 * Preferences has no remove, so the values are blanked.
	 */
	public void clearSavedCreditCard() {
		// Reuses the setter so the same eight keys are touched: seven empty strings, and false for
		// remember.
		setSavedCreditCard(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
				EMPTY_STRING, EMPTY_STRING, false);
	}

	/*********************************************************************
	 * Notifications
	 ********************************************************************/
	public boolean getHideNotification() {
		return preferences.get(Preferences.HIDE_NOTIFICATION, Boolean.class);
	}

	public void setHideNotification(boolean hide) {
		preferences.set(Preferences.HIDE_NOTIFICATION, hide);
		// The choice is applied to Urban Airship at once, and onCreate applies the stored value
		// again at every start.
		UrbanAirshipUtils.setPushNotificationAsEnable(!hide);
	}

	/*********************************************************************
	 * Saved delivery address
	 ********************************************************************/
	/**
	 * Never null: with nothing saved, an empty delivery. The state is looked up by its stored
	 * code in the country's state list.
	 */
	public DeliveryData getDeliveryData() {
		DeliveryData delivery = new DeliveryData();
		delivery.setIsSameAsBilling(preferences.get(Preferences.DELIVERY_SAME_AS_BILL, Boolean.class));
		delivery.setTitle(preferences.get(Preferences.DELIVERY_TITLE, String.class));
		delivery.setFirstName(preferences.get(Preferences.DELIVERY_FIRST_NAME, String.class));
		delivery.setLastName(preferences.get(Preferences.DELIVERY_LAST_NAME, String.class));
		delivery.setCompany(preferences.get(Preferences.DELIVERY_COMPANY, String.class));
		delivery.setStreetAddress1(preferences.get(Preferences.DELIVERY_STREET_1, String.class));
		delivery.setStreetAddress2(preferences.get(Preferences.DELIVERY_STREET_2, String.class));
		delivery.setCity(preferences.get(Preferences.DELIVERY_CITY, String.class));
		delivery.setCountry(preferences.get(Preferences.DELIVERY_COUNTRY, String.class));
		delivery.setPostalCode(preferences.get(Preferences.DELIVERY_POSTAL_CODE, String.class));
		delivery.setMobileNumber(preferences.get(Preferences.DELIVERY_MOBILE_NUMBER, String.class));
		// Only the code is stored, so the state is rebuilt from the country's state list. When
		// getState finds nothing, the constructor's default StateData stays, and isEmpty reports
		// it as no state.
		StateData state = CountryUtils.getState(preferences.get(Preferences.DELIVERY_STATE, Integer.class));
		if (state != null) {
			delivery.setState(state);
		}
		return delivery;
	}

	public void saveDelivery(DeliveryData delivery) {
		preferences.set(Preferences.DELIVERY_SAME_AS_BILL, delivery.isSameAsBilling());
		preferences.set(Preferences.DELIVERY_TITLE, delivery.getTitle());
		preferences.set(Preferences.DELIVERY_FIRST_NAME, delivery.getFirstName());
		preferences.set(Preferences.DELIVERY_LAST_NAME, delivery.getLastName());
		preferences.set(Preferences.DELIVERY_COMPANY, delivery.getCompany());
		preferences.set(Preferences.DELIVERY_STREET_1, delivery.getStreetAddress1());
		preferences.set(Preferences.DELIVERY_STREET_2, delivery.getStreetAddress2());
		preferences.set(Preferences.DELIVERY_CITY, delivery.getCity());
		preferences.set(Preferences.DELIVERY_COUNTRY, delivery.getCountry());
		preferences.set(Preferences.DELIVERY_POSTAL_CODE, delivery.getPostalCode());
		preferences.set(Preferences.DELIVERY_MOBILE_NUMBER, delivery.getMobileNumber());
		// Only the state's code is written. Its name is not saved but is looked up again by
		// getDeliveryData, so every other field reads back exactly as saved.
		preferences.set(Preferences.DELIVERY_STATE, delivery.getStateData().getCode());
	}
}
