/*
 * Declares the remote calls the app makes, each returning the server's answer decoded into
 * strings, maps, arrays of maps or Boolean. WebServiceEngine holds one instance and gives it to
 * the login tasks it creates. JsonRpcWebService22 implements it by forwarding to a proxy built
 * from this same interface, so any method added here is also sent under its Java name. Only
 * apiLogin takes no session string; customerLogin and customerRegistration take the API session,
 * and the remaining calls take whichever session their first parameter names.
 */
package com.valralin.android.remote;

import com.valralin.android.model.DeliveryData;

import java.util.Map;

/**
 * The calls of the deals web service, one per remote method of the same name. The tasks in
 * remote/tasks make them from the web worker thread. The first argument is the API session
 * (apiSession) or the customer session (apiCustomer); parameters are sent by position.
 */
public interface WebServiceInterface {

	/**
	 * The only call that needs no session, which is why WebServiceEngine can run it before any
	 * other request.
	 */
	public String apiLogin();

	public String customerLogin(String apiSession, String email, String password);

	public String customerRegistration(String apiSession, Map<String, Object> customer);

	public Map<String, Object> getCustomerInfo(String apiCustomer);

	public Map<String, Object> getCustomerInfoWithDOB(String apiCustomer);

	public Map<String, Object> updateCustomerInfo(String apiCustomer, Map<String, Object> request);

	public Map<String, Object>[] getCustomerProducts(String apiCustomer);

	public Map<String, Object>[] getCities(String apiSession, String language);

	public Map<String, Object>[] getCategories(String apiSession, String cityId);

	public String[] getDeals(String apiSession, String cityId, Integer category);

	public String[] getDealsFree(String apiSession, String cityId, Integer category);

	/**
	 * The three product calls share one signature and differ only in the remote method they name.
	 */
	public Map<String, Object>[] getProductInfo(String apiSession, String[] productIds, String language);

	public Map<String, Object>[] getProductTeaserInfo(String apiSession, String[] productIds, String language);

	public Map<String, Object>[] getProductCompleteInfo(String apiSession, String[] productIds, String language);

	public Map<String, Object>[] getVoucherInfo(String apiCustomer, String productId);

	public Map<String, Object> dealCheckCredit(String apiCustomer);

	public Map<String, Object> dealCredit(String apiCustomer, Map<String, Object> request);

	public Map<String, Object> validateCoupon(String apiCustomer, Map<String, Object> request);

	public Map<String, Object> emailSubscribe(String apiSession, String email, Integer device);

	public Map<String, Object>[] getPaymentOptions(String apiCustomer);

	public Map<String, Object> initializePurchase(String apiCustomer, Map<String, Object> request);

	public Boolean doPurchase(String apiCustomer, Integer purchaseId);

	/**
	 * The only method returning a model type; JsonRpcWebService22 fetches plain maps for it
	 * through a separate interface and converts them.
	 */
	public DeliveryData[] getCustomerDeliveryInfo(String apiCustomer);

	public Boolean tokenRegistration(String apiSession, String registrationId, Integer deviceType);
}
