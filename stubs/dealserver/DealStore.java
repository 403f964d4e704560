/*
 * Stand-in for the deals JSON-RPC server, which can't be had here: the server's side of every
 * WebServiceInterface method, worked out from the data file /dealserver/deals.json and from what
 * callers did (sessions, registrations, subscriptions, purchases and their payment). DealServer
 * puts it on HTTP.
 */
package dealserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cities, deals, customers, coupons and purchases behind DealServer, and the JSON-RPC methods
 * on them. Everything callers change stays in memory.
 */
final class DealStore {
	static final int ERROR_AUTHENTICATION = 2000;
	static final int ERROR_ILLEGAL_ARGUMENT = 2020;
	static final int ERROR_MISSING_ARGUMENT = 2030;
	static final int ERROR_NOT_UNIQUE = 2070;
	static final int ERROR_DATE_EXPIRED = 2080;
	static final int ERROR_UNKNOWN_METHOD = -32601;

	private static final String DATA_FILE = "/dealserver/deals.json";

	/**
	 * Product keys of the teaser level, and of the info and complete levels. Both full levels carry
	 * "delivery": the delivery view of the app asks getProductInfo for it.
	 */
	private static final String[] TEASER_KEYS = { "productId", "name", "cityIds", "categoryIds", "dealOrder",
			"dealDateFrom", "dealDateTo", "imageIds", "priceRegular", "priceDeal", "priceCurrency", "dealDiscount",
			"dealSavings", "dealQtyMin", "dealQtyMax", "dealQtySold", "dealQtyPerCustomer", "urlShare",
			"voucherTitle", "vendors" };
	private static final String[] FULL_KEYS = { "productId", "name", "cityIds", "categoryIds", "dealOrder",
			"dealDateFrom", "dealDateTo", "imageIds", "priceRegular", "priceDeal", "priceCurrency", "dealDiscount",
			"dealSavings", "dealQtyMin", "dealQtyMax", "dealQtySold", "dealQtyPerCustomer", "urlShare",
			"voucherTitle", "vendors", "descriptionLong", "descriptionShort", "dealFineprint", "dealHighlights",
			"urlCheckout", "voucherDateFrom", "voucherDateTo", "options", "delivery" };

	private static final String[] ADDRESS_KEYS = { "firstName", "lastName", "company", "streetAddress1",
			"streetAddress2", "postalCode", "city", "country", "state", "mobileNumber" };
	/**
	 * Request keys of a delivery address that must not be empty.
	 */
	private static final String[] REQUIRED_DELIVERY_KEYS = { "firstname", "lastname", "streetaddress1", "city",
			"postalcode", "mobilenumber" };

	private static final Pattern EMAIL = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern CARD_EXPIRY = Pattern.compile("\\s*(\\d{1,2})\\s*[/-]?\\s*(\\d{4}|\\d{2})\\s*");
	private static final int MIN_PASSWORD_LENGTH = 5;

	/**
	 * A failure the server answers with a JSON-RPC error object.
	 */
	static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		final int mCode;

		Fault(int code, String message) {
			super(message);
			mCode = code;
		}
	}

	/**
	 * A deal as bought: the deal itself, or one of its options.
	 */
	private static final class Item {
		final JSONObject mDeal;
		final JSONObject mOption;

		Item(JSONObject deal, JSONObject option) {
			mDeal = deal;
			mOption = option;
		}

		double unitPrice() {
			return mOption != null ? mOption.optDouble("price") : mDeal.optDouble("priceDeal");
		}

		String name() {
			return mOption != null ? mDeal.optString("name") + " (" + mOption.optString("name") + ")" : mDeal.optString("name");
		}

		boolean hasDelivery() {
			return "1".equals((mOption != null ? mOption : mDeal).optString("delivery"));
		}
	}

	private static final class Purchase {
		int mId;
		JSONObject mCustomer;
		Item mItem;
		int mQuantity;
		String mPaymentType;
		double mDue;
		String mCouponCode;
		double mCreditUsed;
		/** Delivery address in the response keys, or null when the deal is not delivered. */
		JSONObject mDelivery;
		boolean mDeliveryIsBilling;
		boolean mPaid;
		long mPaidAt;
	}

	private final String mBaseUrl;
	private final JSONArray mCities;
	private final JSONArray mCategories;
	private final JSONArray mCoupons;
	private final JSONArray mPaymentOptions;
	private final Map<String, JSONObject> mDeals = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Item> mItems = new HashMap<String, Item>();
	private final List<JSONObject> mCustomers = new ArrayList<JSONObject>();
	private final Set<String> mSubscribers = new HashSet<String>();
	private final Set<String> mRegistrationIds = new HashSet<String>();
	private final Set<String> mApiSessions = new HashSet<String>();
	private final Map<String, JSONObject> mCustomerSessions = new HashMap<String, JSONObject>();
	private final Map<Integer, Purchase> mPurchases = new LinkedHashMap<Integer, Purchase>();
	private int mNextPurchaseId = 100001;
	private int mNextCustomerId = 5001;

	/**
	 * @param baseUrl the server's own URL, put in front of the data file's paths
	 */
	DealStore(String baseUrl) throws IOException, JSONException {
		mBaseUrl = baseUrl;
		JSONObject data;
		try (InputStream in = DealStore.class.getResourceAsStream(DATA_FILE)) {
			if (in == null) {
				throw new IOException("missing class-path resource " + DATA_FILE);
			}
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		mCities = data.getJSONArray("cities");
		mCategories = data.getJSONArray("categories");
		mCoupons = data.getJSONArray("coupons");
		mPaymentOptions = data.getJSONArray("paymentOptions");

		JSONArray deals = data.getJSONArray("deals");
		for (int i = 0; i < deals.length(); i++) {
			JSONObject deal = deals.getJSONObject(i);
			mDeals.put(deal.getString("productId"), deal);
			mItems.put(deal.getString("productId"), new Item(deal, null));
			JSONArray options = deal.optJSONArray("options");
			for (int j = 0; options != null && j < options.length(); j++) {
				mItems.put(options.getJSONObject(j).getString("productId"), new Item(deal, options.getJSONObject(j)));
			}
		}

		JSONArray customers = data.getJSONArray("customers");
		for (int i = 0; i < customers.length(); i++) {
			JSONObject customer = customers.getJSONObject(i);
			mCustomers.add(customer);
			mNextCustomerId = Math.max(mNextCustomerId, Integer.parseInt(customer.getString("customerId")) + 1);
		}

		JSONArray subscribers = data.getJSONArray("subscribers");
		for (int i = 0; i < subscribers.length(); i++) {
			mSubscribers.add(subscribers.getString(i).toLowerCase(Locale.ROOT));
		}

		// Purchases of the data file were paid before: their sales are already in dealQtySold.
		JSONArray purchases = data.getJSONArray("purchases");
		for (int i = 0; i < purchases.length(); i++) {
			JSONObject record = purchases.getJSONObject(i);
			Purchase purchase = new Purchase();
			purchase.mId = record.getInt("purchaseId");
			purchase.mCustomer = customerById(record.getString("customerId"));
			purchase.mItem = mItems.get(record.getString("productId"));
			purchase.mQuantity = record.getInt("quantity");
			purchase.mPaymentType = record.getString("paymentType");
			purchase.mPaid = true;
			purchase.mPaidAt = record.getLong("paidAt");
			mPurchases.put(purchase.mId, purchase);
			mNextPurchaseId = Math.max(mNextPurchaseId, purchase.mId + 1);
		}
	}

	/**
	 * Runs one JSON-RPC method.
	 *
	 * @return the result: a String, Boolean, JSONObject or JSONArray
	 */
	synchronized Object call(String method, JSONArray params) throws Fault, JSONException {
		switch (method) {
			case "apiLogin":
				return apiLogin();
			case "customerLogin":
				return customerLogin(string(params, 0), string(params, 1), string(params, 2));
			case "customerRegistration":
				return customerRegistration(string(params, 0), object(params, 1));
			case "getCustomerInfo":
				return customerInfo(customer(string(params, 0)), false);
			case "getCustomerInfoWithDOB":
				return customerInfo(customer(string(params, 0)), true);
			case "updateCustomerInfo":
				return updateCustomerInfo(customer(string(params, 0)), object(params, 1));
			case "getCustomerProducts":
				return customerProducts(customer(string(params, 0)));
			case "getCities":
				checkApiSession(string(params, 0));
				return mCities;
			case "getCategories":
				return categories(string(params, 0), string(params, 1));
			case "getDeals":
			case "getDealsFree":
				return deals(string(params, 0), string(params, 1), integer(params, 2));
			case "getProductTeaserInfo":
				return products(string(params, 0), strings(params, 1), TEASER_KEYS);
			case "getProductInfo":
			case "getProductCompleteInfo":
				return products(string(params, 0), strings(params, 1), FULL_KEYS);
			case "getVoucherInfo":
				return vouchers(customer(string(params, 0)), string(params, 1));
			case "dealCheckCredit":
				return checkCredit(customer(string(params, 0)));
			case "dealCredit":
				return dealCredit(customer(string(params, 0)), object(params, 1));
			case "validateCoupon":
				return validateCoupon(customer(string(params, 0)), object(params, 1));
			case "emailSubscribe":
				return emailSubscribe(string(params, 0), string(params, 1));
			case "getPaymentOptions":
				customer(string(params, 0));
				return mPaymentOptions;
			case "initializePurchase":
				return initializePurchase(customer(string(params, 0)), object(params, 1));
			case "doPurchase":
				return purchaseOf(customer(string(params, 0)), integer(params, 1)).mPaid;
			case "getCustomerDeliveryInfo":
				return customer(string(params, 0)).getJSONArray("deliveryAddresses");
			case "tokenRegistration":
				return tokenRegistration(string(params, 0), string(params, 1));
			default:
				throw new Fault(ERROR_UNKNOWN_METHOD, "unknown method " + method);
		}
	}

	/**
	 * Pays a purchase, as a payment gateway's confirmation does.
	 *
	 * @return false when there is no such purchase
	 */
	synchronized boolean confirm(int purchaseId) throws JSONException {
		Purchase purchase = mPurchases.get(purchaseId);
		if (purchase == null) {
			return false;
		}
		pay(purchase);
		return true;
	}

	/**
	 * Whether the voucher is one of the units of this paid order (the QR code page's check).
	 */
	synchronized boolean isVoucherOfOrder(String orderId, String voucherId) {
		for (Purchase purchase : mPurchases.values()) {
			if (purchase.mPaid && String.valueOf(purchase.mId).equals(orderId)) {
				for (int unit = 1; unit <= purchase.mQuantity; unit++) {
					if ((purchase.mId + "-" + unit).equals(voucherId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return a line on what the purchase is for, or null when there is no such purchase
	 */
	synchronized String describePurchase(int purchaseId) {
		Purchase purchase = mPurchases.get(purchaseId);
		if (purchase == null) {
			return null;
		}
		return String.format(Locale.US, "Purchase %d: %d x %s, %.2f %s to pay by %s, %s.", purchase.mId,
				purchase.mQuantity, purchase.mItem.name(), purchase.mDue, purchase.mItem.mDeal.optString("priceCurrency"),
				purchase.mPaymentType, purchase.mPaid ? "paid" : "not paid");
	}

	// ---- sessions and customers

	private String apiLogin() {
		String token = UUID.randomUUID().toString();
		mApiSessions.add(token);
		return token;
	}

	private void checkApiSession(String token) throws Fault {
		if (token == null || !mApiSessions.contains(token)) {
			throw new Fault(ERROR_AUTHENTICATION, "invalid session");
		}
	}

	private JSONObject customer(String token) throws Fault {
		JSONObject customer = token == null ? null : mCustomerSessions.get(token);
		if (customer == null) {
			throw new Fault(ERROR_AUTHENTICATION, "invalid customer session");
		}
		return customer;
	}

	private String customerLogin(String apiToken, String email, String password) throws Fault {
		checkApiSession(apiToken);
		JSONObject customer = customerByEmail(email);
		if (customer == null || !customer.optString("password").equals(password)) {
			throw new Fault(ERROR_AUTHENTICATION, "authentication failed");
		}
		return openCustomerSession(customer);
	}

	private String openCustomerSession(JSONObject customer) {
		String token = UUID.randomUUID().toString();
		mCustomerSessions.put(token, customer);
		return token;
	}

	private String customerRegistration(String apiToken, JSONObject request) throws Fault, JSONException {
		checkApiSession(apiToken);
		String email = field(request, "email");
		String password = field(request, "passwd");
		if (email == null || !EMAIL.matcher(email).matches()) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "email invalid");
		}
		if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "passwd shorter than " + MIN_PASSWORD_LENGTH);
		}
		for (String key : new String[] { "firstname", "lastname" }) {
			if (isEmpty(field(request, key))) {
				throw new Fault(ERROR_ILLEGAL_ARGUMENT, key + " missing");
			}
		}
		String gender = field(request, "gender");
		if (!"0".equals(gender) && !"1".equals(gender)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "gender invalid");
		}
		if (customerByEmail(email) != null) {
			throw new Fault(ERROR_NOT_UNIQUE, "email already registered");
		}

		long now = System.currentTimeMillis();
		JSONObject customer = new JSONObject();
		customer.put("customerId", String.valueOf(mNextCustomerId++));
		customer.put("email", email);
		customer.put("password", password);
		for (String key : new String[] { "firstname", "lastname", "street", "postcode", "city" }) {
			customer.put(key, orEmpty(field(request, key)));
		}
		customer.put("language", isEmpty(field(request, "language")) ? "en" : field(request, "language"));
		customer.put("gender", gender);
		customer.put("createdAt", now);
		customer.put("modifiedAt", now);
		customer.put("credit", 0.0);
		customer.put("deliveryAddresses", new JSONArray());
		mCustomers.add(customer);
		return openCustomerSession(customer);
	}

	private JSONObject customerInfo(JSONObject customer, boolean withDateOfBirth) throws JSONException {
		String[] keys = withDateOfBirth
				? new String[] { "customerId", "email", "firstname", "lastname", "street", "postcode", "city",
						"language", "createdAt", "modifiedAt", "dob" }
				: new String[] { "customerId", "email", "firstname", "lastname" };
		JSONObject info = new JSONObject();
		for (String key : keys) {
			// A customer who never gave a date of birth has no "dob".
			info.putOpt(key, customer.opt(key));
		}
		return info;
	}

	/**
	 * Takes the date of birth as "dd/MM/yyyy", a UTC day.
	 */
	private JSONObject updateCustomerInfo(JSONObject customer, JSONObject request) throws JSONException {
		String text = field(request, "dob");
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition position = new ParsePosition(0);
		Date dateOfBirth = text == null ? null : format.parse(text, position);
		if (dateOfBirth == null || position.getIndex() != text.length()) {
			return new JSONObject().put("isUpdateSuccess", "0");
		}
		customer.put("dob", dateOfBirth.getTime());
		customer.put("modifiedAt", System.currentTimeMillis());
		return customerInfo(customer, true).put("isUpdateSuccess", "1");
	}

	private Boolean tokenRegistration(String apiToken, String registrationId) throws Fault {
		checkApiSession(apiToken);
		if (isEmpty(registrationId)) {
			return false;
		}
		mRegistrationIds.add(registrationId);
		return true;
	}

	private JSONObject emailSubscribe(String apiToken, String email) throws Fault, JSONException {
		checkApiSession(apiToken);
		JSONObject result = new JSONObject();
		if (email == null || !EMAIL.matcher(email.trim()).matches()) {
			return result.put("success", 0).put("msg", "Please enter a valid email address.");
		}
		if (!mSubscribers.add(email.trim().toLowerCase(Locale.ROOT))) {
			return result.put("success", 2).put("msg", "This email address is already subscribed.");
		}
		return result.put("success", 1).put("msg", "Thank you for subscribing to our daily deals.");
	}

	private JSONObject customerByEmail(String email) {
		for (JSONObject customer : mCustomers) {
			if (customer.optString("email").equalsIgnoreCase(email)) {
				return customer;
			}
		}
		return null;
	}

	private JSONObject customerById(String customerId) {
		for (JSONObject customer : mCustomers) {
			if (customer.optString("customerId").equals(customerId)) {
				return customer;
			}
		}
		return null;
	}

	// ---- cities, categories and deals

	private void checkCity(String cityId) throws Fault {
		for (int i = 0; i < mCities.length(); i++) {
			if (mCities.optJSONObject(i).optString("cityId").equals(cityId)) {
				return;
			}
		}
		throw new Fault(ERROR_ILLEGAL_ARGUMENT, "cityId " + cityId + " unknown");
	}

	private JSONArray categories(String apiToken, String cityId) throws Fault, JSONException {
		checkApiSession(apiToken);
		checkCity(cityId);
		JSONArray result = new JSONArray();
		for (int i = 0; i < mCategories.length(); i++) {
			JSONObject category = mCategories.getJSONObject(i);
			if (contains(category.getJSONArray("cityIds"), cityId)) {
				result.put(new JSONObject().put("categoryId", category.getInt("categoryId"))
						.put("name", category.getString("name")).put("icon", url(category.getString("icon"))));
			}
		}
		return result;
	}

	/**
	 * Ids of the deals running now in the city and category, in deal order.
	 */
	private JSONArray deals(String apiToken, String cityId, int category) throws Fault, JSONException {
		checkApiSession(apiToken);
		checkCity(cityId);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : mDeals.values()) {
			if (contains(deal.getJSONArray("cityIds"), cityId)
					&& contains(deal.getJSONArray("categoryIds"), String.valueOf(category)) && isRunning(deal)) {
				found.add(deal);
			}
		}
		found.sort(Comparator.comparingInt(deal -> deal.optInt("dealOrder")));
		JSONArray ids = new JSONArray();
		for (JSONObject deal : found) {
			ids.put(deal.getString("productId"));
		}
		return ids;
	}

	/**
	 * Product maps of the known ids among productIds, in their order.
	 */
	private JSONArray products(String apiToken, List<String> productIds, String[] keys) throws Fault, JSONException {
		checkApiSession(apiToken);
		JSONArray result = new JSONArray();
		for (String productId : productIds) {
			JSONObject deal = mDeals.get(productId);
			if (deal != null) {
				result.put(productMap(deal, keys));
			}
		}
		return result;
	}

	private JSONObject productMap(JSONObject deal, String[] keys) throws JSONException {
		double regular = deal.getDouble("priceRegular");
		double price = deal.getDouble("priceDeal");
		JSONObject product = new JSONObject();
		for (String key : keys) {
			switch (key) {
				case "dealDiscount":
					product.put(key, regular > 0 ? (int) Math.round((regular - price) * 100 / regular) : 0);
					break;
				case "dealSavings":
					product.put(key, (int) Math.round(regular - price));
					break;
				case "imageIds":
					JSONArray images = deal.getJSONArray(key);
					JSONArray urls = new JSONArray();
					for (int i = 0; i < images.length(); i++) {
						urls.put(url(images.getString(i)));
					}
					product.put(key, urls);
					break;
				case "urlShare":
				case "urlCheckout":
					product.put(key, url(deal.getString(key)));
					break;
				default:
					product.putOpt(key, deal.opt(key));
			}
		}
		return product;
	}

	private boolean isRunning(JSONObject deal) {
		long now = System.currentTimeMillis();
		return deal.optLong("dealDateFrom") <= now && now < deal.optLong("dealDateTo");
	}

	/**
	 * The deal or option with this id, on sale now.
	 */
	private Item itemOnSale(String productId) throws Fault {
		Item item = productId == null ? null : mItems.get(productId);
		if (item == null) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "productId " + productId + " unknown");
		}
		if (!isRunning(item.mDeal)) {
			throw new Fault(ERROR_DATE_EXPIRED, "deal " + item.mDeal.optString("productId") + " is not on sale");
		}
		return item;
	}

	/**
	 * The quantity rules of a deal. The messages end with the limit, which the app shows.
	 */
	private void checkQuantity(JSONObject customer, Item item, int quantity) throws Fault {
		JSONObject deal = item.mDeal;
		int left = deal.optInt("dealQtyMax") - deal.optInt("dealQtySold");
		if (left <= 0) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "quantity sold out");
		}
		int minimum = Math.max(1, deal.optInt("dealQtyMin"));
		if (quantity < minimum) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "quantity minimum " + minimum);
		}
		int multiple = Math.max(1, deal.optInt("dealQtyMultiple"));
		if (quantity % multiple != 0) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "quantity multiple " + multiple);
		}
		int allowed = left;
		if (deal.optInt("dealQtyPerCustomer") > 0) {
			allowed = Math.min(allowed, deal.optInt("dealQtyPerCustomer") - boughtBy(customer, deal));
		}
		if (quantity > allowed) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "quantity maximum " + Math.max(0, allowed));
		}
	}

	private int boughtBy(JSONObject customer, JSONObject deal) {
		int bought = 0;
		for (Purchase purchase : mPurchases.values()) {
			if (purchase.mPaid && purchase.mCustomer == customer && purchase.mItem.mDeal == deal) {
				bought += purchase.mQuantity;
			}
		}
		return bought;
	}

	// ---- credits and coupons

	private JSONObject creditResult(int success, double available, double used, String message) throws JSONException {
		return new JSONObject().put("success", success).put("available", available).put("useCredit", used)
				.put("restCredit", cents(available - used)).put("msg", message);
	}

	private JSONObject checkCredit(JSONObject customer) throws JSONException {
		return creditResult(1, customer.optDouble("credit"), 0, "");
	}

	/**
	 * Works out how much credit an order can use. A null amount asks for as much as it can take.
	 * Nothing is taken from the balance before the purchase is paid.
	 */
	private JSONObject dealCredit(JSONObject customer, JSONObject request) throws Fault, JSONException {
		Item item = itemOnSale(field(request, "productId"));
		int quantity = intField(request, "quantity");
		checkQuantity(customer, item, quantity);
		double total = cents(item.unitPrice() * quantity);
		double balance = customer.optDouble("credit");
		Object rawAmount = request.opt("dealCredit");
		if (balance <= 0) {
			return creditResult(0, balance, 0, "You have no DEAL Credits to use.");
		}
		double amount = rawAmount instanceof Number ? ((Number) rawAmount).doubleValue() : Math.min(balance, total);
		if (amount <= 0) {
			return creditResult(0, balance, 0, "Please enter an amount of credit above 0.");
		}
		if (amount > balance) {
			return creditResult(0, balance, 0,
					String.format(Locale.US, "You can use at most %.2f of DEAL Credits.", balance));
		}
		double used = cents(Math.min(amount, total));
		return creditResult(1, balance, used, used < amount
				? String.format(Locale.US, "This order needs only %.2f of DEAL Credits.", used) : "");
	}

	/**
	 * @return why the coupon can't be used for the item, or null when it can
	 */
	private String couponProblem(JSONObject customer, JSONObject coupon, Item item, String code) {
		if (coupon == null) {
			return "Coupon code " + code + " is not valid.";
		}
		if (System.currentTimeMillis() >= coupon.optLong("validTo")) {
			return "Coupon code " + code + " has expired.";
		}
		JSONArray productIds = coupon.optJSONArray("productIds");
		if (productIds != null && !contains(productIds, item.mDeal.optString("productId"))) {
			return "Coupon code " + code + " does not apply to this deal.";
		}
		if (coupon.optBoolean("singleUse")) {
			for (Purchase purchase : mPurchases.values()) {
				if (purchase.mPaid && purchase.mCustomer == customer && code.equalsIgnoreCase(purchase.mCouponCode)) {
					return "Coupon code " + code + " has already been used.";
				}
			}
		}
		return null;
	}

	private JSONObject coupon(String code) {
		for (int i = 0; i < mCoupons.length(); i++) {
			JSONObject coupon = mCoupons.optJSONObject(i);
			if (coupon.optString("couponCode").equalsIgnoreCase(code)) {
				return coupon;
			}
		}
		return null;
	}

	private JSONObject validateCoupon(JSONObject customer, JSONObject request) throws Fault, JSONException {
		Item item = itemOnSale(field(request, "productId"));
		int quantity = intField(request, "quantity");
		checkQuantity(customer, item, quantity);
		String code = orEmpty(field(request, "couponCode")).trim();
		JSONObject coupon = coupon(code);
		String problem = couponProblem(customer, coupon, item, code);
		JSONObject result = new JSONObject().put("couponCode", code);
		if (problem != null) {
			return result.put("couponValid", "0").put("couponAmount", 0).put("msg", problem);
		}
		double amount = cents(Math.min(coupon.optDouble("amount"), item.unitPrice() * quantity));
		return result.put("couponValid", "1").put("couponAmount", amount).put("msg", "");
	}

	// ---- purchases

	private boolean isPaymentOption(String type) {
		for (int i = 0; i < mPaymentOptions.length(); i++) {
			if (mPaymentOptions.optJSONObject(i).optString("type").equals(type)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject initializePurchase(JSONObject customer, JSONObject request) throws Fault, JSONException {
		String type = field(request, "paymentType");
		if (!isPaymentOption(type)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "paymentType " + type + " unknown");
		}
		Item item = itemOnSale(field(request, "productId"));
		int quantity = intField(request, "quantity");
		checkQuantity(customer, item, quantity);
		double total = cents(item.unitPrice() * quantity);

		String couponCode = field(request, "couponCode");
		Object rawCredit = request.opt("dealCredit");
		double discount = 0;
		double creditUsed = 0;
		if (!isEmpty(couponCode) && rawCredit instanceof Number) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "couponCode and dealCredit can't be used together");
		}
		if (!isEmpty(couponCode)) {
			JSONObject coupon = coupon(couponCode);
			String problem = couponProblem(customer, coupon, item, couponCode);
			if (problem != null) {
				throw new Fault(ERROR_ILLEGAL_ARGUMENT, "couponCode: " + problem);
			}
			discount = Math.min(coupon.optDouble("amount"), total);
		} else if (rawCredit instanceof Number) {
			double credit = ((Number) rawCredit).doubleValue();
			if (credit <= 0 || credit > customer.optDouble("credit")) {
				throw new Fault(ERROR_ILLEGAL_ARGUMENT, "dealCredit exceeds the available credit");
			}
			creditUsed = cents(Math.min(credit, total));
			discount = creditUsed;
		}
		double due = cents(total - discount);
		if (type.equals("free_order") && due > 0) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "paymentType free_order needs an order total of 0");
		}
		if (type.equals("deal_cc")) {
			checkCard(request);
		}
		boolean deliveryIsBilling = Boolean.TRUE.equals(request.opt("sameasbillinfo"));
		JSONObject delivery = null;
		if (item.hasDelivery()) {
			delivery = deliveryIsBilling ? billingAddress(customer, request) : deliveryAddress(request);
		}

		Purchase purchase = new Purchase();
		purchase.mId = mNextPurchaseId++;
		purchase.mCustomer = customer;
		purchase.mItem = item;
		purchase.mQuantity = quantity;
		purchase.mPaymentType = type;
		purchase.mDue = due;
		purchase.mCouponCode = isEmpty(couponCode) ? null : couponCode.trim();
		purchase.mCreditUsed = creditUsed;
		purchase.mDelivery = delivery;
		purchase.mDeliveryIsBilling = deliveryIsBilling;
		mPurchases.put(purchase.mId, purchase);

		JSONObject result = new JSONObject().put("purchaseId", purchase.mId);
		String checkoutUrl = mBaseUrl + "/checkout/" + type + "?purchaseId=" + purchase.mId;
		switch (type) {
			case "deal_cc":
				result.put("cc_url", checkoutUrl);
				break;
			case "paypal_wps":
				String token = UUID.randomUUID().toString();
				result.put("checkout_token", token).put("pp_url", checkoutUrl + "&token=" + token);
				break;
			case "ipay88":
				result.put("browser_url", checkoutUrl);
				break;
			default:
				// A free order needs no payment.
				result.put("fo_url", checkoutUrl);
				pay(purchase);
		}
		return result.put("success_url", mBaseUrl + "/checkout/success?purchaseId=" + purchase.mId)
				.put("cancel_url", mBaseUrl + "/checkout/cancel?purchaseId=" + purchase.mId);
	}

	private static void checkCard(JSONObject request) throws Fault {
		String number = orEmpty(field(request, "cardNr")).replace(" ", "");
		if (!number.matches("\\d{13,19}") || !passesLuhn(number)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "cardNr invalid");
		}
		Matcher expiry = CARD_EXPIRY.matcher(orEmpty(field(request, "cardExpiry")));
		if (!expiry.matches()) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "cardExpiry invalid");
		}
		int month = Integer.parseInt(expiry.group(1));
		int year = Integer.parseInt(expiry.group(2));
		if (year < 100) {
			year += 2000;
		}
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "cardExpiry invalid");
		}
	}

	private static boolean passesLuhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static JSONObject billingAddress(JSONObject customer, JSONObject request) throws JSONException {
		return address(customer.optString("firstname"), customer.optString("lastname"), "",
				customer.optString("street"), "", customer.optString("postcode"), customer.optString("city"),
				orEmpty(field(request, "country")), request.optInt("state"), orEmpty(field(request, "mobilenumber")));
	}

	private static JSONObject deliveryAddress(JSONObject request) throws Fault, JSONException {
		for (String key : REQUIRED_DELIVERY_KEYS) {
			if (isEmpty(field(request, key))) {
				throw new Fault(ERROR_MISSING_ARGUMENT, "delivery " + key + " missing");
			}
		}
		return address(field(request, "firstname"), field(request, "lastname"), orEmpty(field(request, "company")),
				field(request, "streetaddress1"), orEmpty(field(request, "streetaddress2")),
				field(request, "postalcode"), field(request, "city"), orEmpty(field(request, "country")),
				request.optInt("state"), field(request, "mobilenumber"));
	}

	private static JSONObject address(String firstName, String lastName, String company, String street1,
			String street2, String postalCode, String city, String country, int state, String mobile)
			throws JSONException {
		Object[] values = { firstName, lastName, company, street1, street2, postalCode, city, country, state, mobile };
		JSONObject address = new JSONObject();
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			address.put(ADDRESS_KEYS[i], values[i]);
		}
		return address;
	}

	/**
	 * Marks the purchase paid and books it: sales count, credit taken, a new delivery address kept.
	 */
	private void pay(Purchase purchase) throws JSONException {
		if (purchase.mPaid) {
			return;
		}
		purchase.mPaid = true;
		purchase.mPaidAt = System.currentTimeMillis();
		JSONObject deal = purchase.mItem.mDeal;
		deal.put("dealQtySold", deal.optInt("dealQtySold") + purchase.mQuantity);
		JSONObject customer = purchase.mCustomer;
		customer.put("credit", cents(customer.optDouble("credit") - purchase.mCreditUsed));
		if (purchase.mDelivery != null && !purchase.mDeliveryIsBilling) {
			JSONArray addresses = customer.getJSONArray("deliveryAddresses");
			for (int i = 0; i < addresses.length(); i++) {
				if (sameAddress(addresses.getJSONObject(i), purchase.mDelivery)) {
					return;
				}
			}
			addresses.put(purchase.mDelivery);
		}
	}

	private static boolean sameAddress(JSONObject left, JSONObject right) {
		for (String key : ADDRESS_KEYS) {
			if (!left.optString(key).equals(right.optString(key))) {
				return false;
			}
		}
		return true;
	}

	private Purchase purchaseOf(JSONObject customer, int purchaseId) throws Fault {
		Purchase purchase = mPurchases.get(purchaseId);
		if (purchase == null || purchase.mCustomer != customer) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "purchaseId " + purchaseId + " unknown");
		}
		return purchase;
	}

	/**
	 * The customer's paid orders, one entry per purchase, under the deal's id.
	 */
	private JSONArray customerProducts(JSONObject customer) throws JSONException {
		JSONArray result = new JSONArray();
		for (Purchase purchase : mPurchases.values()) {
			if (purchase.mPaid && purchase.mCustomer == customer) {
				result.put(new JSONObject().put("orderId", String.valueOf(purchase.mId))
						.put("productId", purchase.mItem.mDeal.getString("productId"))
						.put("productQty", purchase.mQuantity));
			}
		}
		return result;
	}

	/**
	 * One voucher per unit of each paid purchase of the deal (or its options).
	 */
	private JSONArray vouchers(JSONObject customer, String productId) throws JSONException {
		JSONArray result = new JSONArray();
		for (Purchase purchase : mPurchases.values()) {
			JSONObject deal = purchase.mItem.mDeal;
			if (!purchase.mPaid || purchase.mCustomer != customer || !deal.getString("productId").equals(productId)) {
				continue;
			}
			String recipient = purchase.mDelivery != null
					? purchase.mDelivery.optString("firstName") + " " + purchase.mDelivery.optString("lastName")
					: customer.optString("firstname") + " " + customer.optString("lastname");
			StringBuilder redemption = new StringBuilder();
			JSONArray vendors = deal.optJSONArray("vendors");
			for (int i = 0; vendors != null && i < vendors.length(); i++) {
				JSONObject vendor = vendors.getJSONObject(i);
				redemption.append(i > 0 ? "\n" : "").append(vendor.optString("name")).append(", ")
						.append(vendor.optString("address"));
			}
			for (int unit = 1; unit <= purchase.mQuantity; unit++) {
				result.put(new JSONObject().put("voucherId", purchase.mId + "-" + unit).put("orderId", String.valueOf(purchase.mId))
						.put("recipient", recipient).put("purchasedAt", String.valueOf(purchase.mPaidAt))
						.put("redemptionAddress", redemption.toString()));
			}
		}
		return result;
	}

	// ---- parameters and small helpers

	private static Object param(JSONArray params, int index) throws Fault {
		if (index >= params.length()) {
			throw new Fault(ERROR_MISSING_ARGUMENT, "missing argument " + (index + 1));
		}
		Object value = params.opt(index);
		return value == JSONObject.NULL ? null : value;
	}

	private static String string(JSONArray params, int index) throws Fault {
		Object value = param(params, index);
		if (value != null && !(value instanceof String)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "argument " + (index + 1) + " must be a string");
		}
		return (String) value;
	}

	private static int integer(JSONArray params, int index) throws Fault {
		Object value = param(params, index);
		if (!(value instanceof Integer || value instanceof Long)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "argument " + (index + 1) + " must be an integer");
		}
		return ((Number) value).intValue();
	}

	private static JSONObject object(JSONArray params, int index) throws Fault {
		Object value = param(params, index);
		if (!(value instanceof JSONObject)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "argument " + (index + 1) + " must be an object");
		}
		return (JSONObject) value;
	}

	private static List<String> strings(JSONArray params, int index) throws Fault {
		Object value = param(params, index);
		if (!(value instanceof JSONArray)) {
			throw new Fault(ERROR_ILLEGAL_ARGUMENT, "argument " + (index + 1) + " must be an array");
		}
		JSONArray array = (JSONArray) value;
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.optString(i));
		}
		return result;
	}

	/**
	 * @return the string under key, or null when it is missing or not a string
	 */
	private static String field(JSONObject request, String key) {
		Object value = request.opt(key);
		return value instanceof String ? (String) value : null;
	}

	private static int intField(JSONObject request, String key) throws Fault {
		Object value = request.opt(key);
		if (!(value instanceof Number)) {
			throw new Fault(ERROR_MISSING_ARGUMENT, key + " missing");
		}
		return ((Number) value).intValue();
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	private static double cents(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/**
	 * Puts the server's base URL in front of a path of the data file.
	 */
	private String url(String path) {
		return path.startsWith("/") ? mBaseUrl + path : path;
	}
}
