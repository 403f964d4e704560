/*
 * Implements WebServiceInterface by delegating each call to a JsonRpcAPIFactory proxy of that same
 * interface, so all but one method are one-line forwards with unchanged arguments and results.
 * getCustomerDeliveryInfo instead goes through a second proxy built from DeliveryService. That
 * proxy's method has the same name but returns raw maps, which are then wrapped one by one in
 * DeliveryData. Both proxies come from one factory in the constructor, and the object holds no
 * other state.
 */
package com.valralin.android.remote.jsonrpc;

import com.valralin.android.model.DeliveryData;
import com.valralin.android.remote.WebServiceInterface;
import com.zenvavo.remoting.factory.jsonrpc.JsonRpcAPIFactory;

import java.util.Map;

/**
 * The web service over JSON-RPC. The calls go through JsonRpcAPIFactory proxies configured by
 * /config/webservice.properties and /config/serializer-map-keys.properties; the remote method
 * name is the Java method name and the result is decoded into the declared return type.
 * Exceptions (RpcException) pass through unchanged.
 */
public class JsonRpcWebService22 implements WebServiceInterface {

	/**
	 * getCustomerDeliveryInfo as it is sent: the server answers with plain maps (the response keys
	 * of DeliveryKeys), which are turned into DeliveryData here.
	 */
	public interface DeliveryService {
		/**
		 * Having the same name as the WebServiceInterface method means the same remote method is
		 * called. Only the declared return type differs, and that makes the decoder produce maps
		 * instead of DeliveryData.
		 */
		public Map<String, Object>[] getCustomerDeliveryInfo(String apiCustomer);
	}

	/**
	 * Every forwarding method calls this proxy except getCustomerDeliveryInfo.
	 */
	private WebServiceInterface service;
	/**
	 * Used only by getCustomerDeliveryInfo.
	 */
	private DeliveryService deliveryService;

	public JsonRpcWebService22() {
		// A single factory instance builds both proxies, so they share its configuration.
		JsonRpcAPIFactory factory = new JsonRpcAPIFactory();
		service = factory.getService(WebServiceInterface.class);
		deliveryService = factory.getService(DeliveryService.class);
	}

	@Override
	public String apiLogin() {
		// Forwards without checking or changing anything. A failure in the proxy reaches the
		// caller as is, which under WebServiceEngine means the request's exception callback.
		return service.apiLogin();
	}

	@Override
	public String customerLogin(String apiSession, String email, String password) {
		return service.customerLogin(apiSession, email, password);
	}

	@Override
	public String customerRegistration(String apiSession, Map<String, Object> customer) {
		return service.customerRegistration(apiSession, customer);
	}

	@Override
	public Map<String, Object> getCustomerInfo(String apiCustomer) {
		return service.getCustomerInfo(apiCustomer);
	}

	@Override
	public Map<String, Object> getCustomerInfoWithDOB(String apiCustomer) {
		return service.getCustomerInfoWithDOB(apiCustomer);
	}

	@Override
	public Map<String, Object> updateCustomerInfo(String apiCustomer, Map<String, Object> request) {
		return service.updateCustomerInfo(apiCustomer, request);
	}

	@Override
	public Map<String, Object>[] getCustomerProducts(String apiCustomer) {
		return service.getCustomerProducts(apiCustomer);
	}

	@Override
	public Map<String, Object>[] getCities(String apiSession, String language) {
		return service.getCities(apiSession, language);
	}

	@Override
	public Map<String, Object>[] getCategories(String apiSession, String cityId) {
		return service.getCategories(apiSession, cityId);
	}

	@Override
	public String[] getDeals(String apiSession, String cityId, Integer category) {
		return service.getDeals(apiSession, cityId, category);
	}

	@Override
	public String[] getDealsFree(String apiSession, String cityId, Integer category) {
		return service.getDealsFree(apiSession, cityId, category);
	}

	@Override
	public Map<String, Object>[] getProductInfo(String apiSession, String[] productIds, String language) {
		return service.getProductInfo(apiSession, productIds, language);
	}

	@Override
	public Map<String, Object>[] getProductTeaserInfo(String apiSession, String[] productIds, String language) {
		return service.getProductTeaserInfo(apiSession, productIds, language);
	}

	@Override
	public Map<String, Object>[] getProductCompleteInfo(String apiSession, String[] productIds, String language) {
		return service.getProductCompleteInfo(apiSession, productIds, language);
	}

	@Override
	public Map<String, Object>[] getVoucherInfo(String apiCustomer, String productId) {
		return service.getVoucherInfo(apiCustomer, productId);
	}

	@Override
	public Map<String, Object> dealCheckCredit(String apiCustomer) {
		return service.dealCheckCredit(apiCustomer);
	}

	@Override
	public Map<String, Object> dealCredit(String apiCustomer, Map<String, Object> request) {
		return service.dealCredit(apiCustomer, request);
	}

	@Override
	public Map<String, Object> validateCoupon(String apiCustomer, Map<String, Object> request) {
		return service.validateCoupon(apiCustomer, request);
	}

	@Override
	public Map<String, Object> emailSubscribe(String apiSession, String email, Integer device) {
		return service.emailSubscribe(apiSession, email, device);
	}

	@Override
	public Map<String, Object>[] getPaymentOptions(String apiCustomer) {
		return service.getPaymentOptions(apiCustomer);
	}

	@Override
	public Map<String, Object> initializePurchase(String apiCustomer, Map<String, Object> request) {
		return service.initializePurchase(apiCustomer, request);
	}

	@Override
	public Boolean doPurchase(String apiCustomer, Integer purchaseId) {
		return service.doPurchase(apiCustomer, purchaseId);
	}

	/**
	 * A null answer stays null.
	 */
	@Override
	public DeliveryData[] getCustomerDeliveryInfo(String apiCustomer) {
		Map<String, Object>[] result = deliveryService.getCustomerDeliveryInfo(apiCustomer);
		if (result == null) {
			return null;
		}

		// One DeliveryData per map, with the same length and order, and an empty answer gives an
		// empty array. For example, a two-element answer gives deliveries[0] from result[0] and
		// deliveries[1] from result[1].
		DeliveryData[] deliveries = new DeliveryData[result.length];
		for (int i = 0; i < result.length; i++) {
			deliveries[i] = new DeliveryData(result[i]);
		}
		return deliveries;
	}

	@Override
	public Boolean tokenRegistration(String apiSession, String registrationId, Integer deviceType) {
		return service.tokenRegistration(apiSession, registrationId, deviceType);
	}
}
