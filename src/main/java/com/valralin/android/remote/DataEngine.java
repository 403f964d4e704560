/*
 * Single entry point through which the app starts data requests: each public method wraps its
 * arguments in a task object and hands it on. Most calls go through performRequest, which first
 * runs the task's local query on the calling thread, giving any result to a non-null callback, and
 * then queues the same task with the WebServiceEngine. The FromWeb variants skip that local query.
 * Construction wires up the database engine, the JSON-RPC web service and the queueing engine,
 * then at once queues an API login and, when stored credentials exist, a customer login.
 */
package com.valralin.android.remote;

import com.google.common.base.Preconditions;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.CustomerData;
import com.valralin.android.model.DealCreditData;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.model.EmailSubscribe;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.model.UpdatedCustomerData;
import com.valralin.android.remote.jsonrpc.JsonRpcWebService22;
import com.valralin.android.remote.tasks.ApiLoginTask;
import com.valralin.android.remote.tasks.CleanDatabaseTask;
import com.valralin.android.remote.tasks.CustomerLoginTask;
import com.valralin.android.remote.tasks.CustomerRegistrationTask;
import com.valralin.android.remote.tasks.DealCheckCreditTask;
import com.valralin.android.remote.tasks.DealCreditTask;
import com.valralin.android.remote.tasks.DoPurchaseTask;
import com.valralin.android.remote.tasks.EmailSubscribeTask;
import com.valralin.android.remote.tasks.GetCategoriesTask;
import com.valralin.android.remote.tasks.GetCitiesTask;
import com.valralin.android.remote.tasks.GetCustomerDeliveryInfo;
import com.valralin.android.remote.tasks.GetCustomerInfoTask;
import com.valralin.android.remote.tasks.GetCustomerInfoWithDOBTask;
import com.valralin.android.remote.tasks.GetCustomerProductsTask;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.valralin.android.remote.tasks.GetDealsScrollTask;
import com.valralin.android.remote.tasks.GetDealsSummariesTask;
import com.valralin.android.remote.tasks.GetDealsTask;
import com.valralin.android.remote.tasks.GetPaymentOptionsTask;
import com.valralin.android.remote.tasks.GetProductCompleteInfoTask;
import com.valralin.android.remote.tasks.GetProductDeliveryInfoTask;
import com.valralin.android.remote.tasks.GetProductInfoTask;
import com.valralin.android.remote.tasks.GetProductTeaserInfoTask;
import com.valralin.android.remote.tasks.GetVoucherInfoTask;
import com.valralin.android.remote.tasks.InitPurchaseCreditcardTask;
import com.valralin.android.remote.tasks.InitPurchaseFreeOrderTask;
import com.valralin.android.remote.tasks.InitPurchaseIpay88Task;
import com.valralin.android.remote.tasks.InitPurchasePaypalTask;
import com.valralin.android.remote.tasks.IsVoucherUsedTask;
import com.valralin.android.remote.tasks.SetVoucherUsedTask;
import com.valralin.android.remote.tasks.TokenRegistrationTask;
import com.valralin.android.remote.tasks.UpdateCustomerInfoTask;
import com.valralin.android.remote.tasks.ValidateCouponTask;

import java.util.Map;

/**
 * Every public method is a thin wrapper around performRequest or performRequestFromWeb, so any
 * change to how requests run belongs in those two methods.
 */
public class DataEngine {
    
    /**
     * Passed to every task and to the web service engine, and read in the constructor for the
     * stored customer credentials.
     */
    private ValraLinApplication application;
    
    /**
     * Runs each request's local query synchronously, before the request is queued for the web.
     */
    private DatabaseEngine databaseEngine;
    private WebServiceEngine webServiceEngine;
    /**
     * One instance is shared by every web task built here; it must be assigned before
     * webServiceEngine is created, because the constructor hands it to that engine.
     */
    private WebServiceInterface webService;

    /**
     * Order matters: both engines and webService must exist before apiLogin and customerLogin run,
     * since performRequest uses the engines and both login tasks take webService.
     */
    public DataEngine(ValraLinApplication application) {
        this.application = application;
        databaseEngine = new DatabaseEngine();
        webService = new JsonRpcWebService22();
        webServiceEngine = new WebServiceEngine(application, webService);
        
        // Queued with a null callback, so no result reaches any caller; the customer login below
        // is queued after it.
        apiLogin(null);
        // The stored username and password are used for a login only when the application reports
        // stored credentials, again without a callback.
        if (application.hasCustomerCredentials()) {
            customerLogin(application.getCustomerUsername(), application.getCustomerPassword(), null);
        }
    }

    /**
     * A null request fails fast with the NullPointerException from Preconditions.checkNotNull,
     * before either engine sees it.
     */
    private <T> void performRequest(AbstractDataRequest<T> request) {
        Preconditions.checkNotNull(request, "request must not be null");
        
        // DatabaseEngine calls onDatabaseResult directly, so the callback receives the local value
        // before this task is even queued for the web.
        databaseEngine.performQuery(request);
        
        // The same request object, with the same callback, is then queued, so that callback
        // receives both the local result and the later web service outcome.
        webServiceEngine.addRequest(request);
    }
    
    /**
     * Skips the local query, and with it the onDatabaseResult delivery that performRequest makes.
     */
    public <T> void performRequestFromWeb(AbstractDataRequest<T> request){
    	Preconditions.checkNotNull(request, "request must not be null");
        
        webServiceEngine.addRequest(request);
    }
    
    /**
     * Only affects requests queued in WebServiceEngine; a local result that performRequest has
     * already delivered is not undone.
     */
    public void deleteAllPendingRequests(){
    	webServiceEngine.cleanRequestQueue();
    }
    
    /**
     * Even this local cleanup goes through performRequest, so the task is run as a query and then
     * queued for the web like every other request.
     */
    public void cleanDatabase(){
        performRequest(new CleanDatabaseTask(application));
    }
    
    /**
     * Differs from cleanDatabase only in passing true as the task's second constructor argument.
     */
    public void cleanCustomerDatabase(){
    	performRequest(new CleanDatabaseTask(application, true));
    }
    
    /**
     * A null callback is allowed; DatabaseEngine then skips the local result delivery, which the
     * constructor's own call relies on.
     */
    public void apiLogin(DataRequestCallback<String> callback){
        performRequest(new ApiLoginTask(webService, application, callback));
    }
    
    /**
     * The constructor calls this with the stored username as email and a null callback.
     */
    public void customerLogin(String email, String password, DataRequestCallback<String> callback) {
        performRequest(new CustomerLoginTask(webService, application, email, password, callback));
    }
    
    public void customerRegistration(Map<String, Object> customerMap, DataRequestCallback<String> callback) {
        performRequest(new CustomerRegistrationTask(webService, application, customerMap, callback));
    }
    
    public void getCustomerInfo(DataRequestCallback<Map<String, Object>> callback) {
        performRequest(new GetCustomerInfoTask(webService, application, callback));
    }
    
    /**
     * Delivers results typed as CustomerData, whereas the callback of getCustomerInfo takes a Map.
     */
    public void getCustomerWithDOBInfo(DataRequestCallback<CustomerData> callback) {
        performRequest(new GetCustomerInfoWithDOBTask(webService, application, callback));
    }
    
    /**
     * The callback comes before the data here, unlike most methods in this class.
     */
    public void updateCustomerInfo(DataRequestCallback<UpdatedCustomerData> callback, CustomerData data) {
        performRequest(new UpdateCustomerInfoTask(webService, application, callback, data));
    }
    
    public void getCustomerProducts(DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetCustomerProductsTask(webService, application, callback));
    }
    
    public void getActiveCities(DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetCitiesTask(webService, application, callback));
    }

    /**
     * getDeals, getDealsSummaries, getDealsScroll and getDealsFreeScroll share these arguments;
     * category is a boxed Integer handed to the task as is, so null passes through.
     */
    public void getDeals(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetDealsTask(webService, application, cityId, category,callback));
    }

    public void getDealsSummaries(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetDealsSummariesTask(webService, application, cityId, category, callback));
    }

    public void getDealsScroll(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetDealsScrollTask(webService, application, cityId, category, callback));
    }
    
    /**
     * Builds a scroll task without running it, so a caller can keep the object and later pass it
     * to performGetDealsScrollTask for local query plus web, or to
     * performGetDealsScrollTaskFromWebOnly for the web path alone.
     */
    public GetDealsScrollTask createDealsScrollTask(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback){
    	return new GetDealsScrollTask(webService, application, cityId, category, callback);
    }
    
    public void performGetDealsScrollTask(GetDealsScrollTask dealsScrollTask){
    	performRequest(dealsScrollTask);
    }
    
    /**
     * Web path only, so a held task gets no new onDatabaseResult call.
     */
    public void performGetDealsScrollTaskFromWebOnly(GetDealsScrollTask dealsScrollTask){
    	performRequestFromWeb(dealsScrollTask);
    }
    
    public void getDealsFreeScroll(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback) {
    	performRequest(new GetDealsFreeScrollTask(webService, application, cityId, category, callback));
    }
    
    /**
     * Same create-then-perform pattern as createDealsScrollTask, for the free-scroll task.
     */
    public GetDealsFreeScrollTask createDealsFreeScrollTask(String cityId, Integer category, DataRequestCallback<Map<String, Object>[]> callback){
    	return new GetDealsFreeScrollTask(webService, application, cityId, category, callback);
    }
    
    public void performGetDealsFreeScrollTask(GetDealsFreeScrollTask dealsFreeScrollTask){
    	performRequest(dealsFreeScrollTask);
    }
    
    public void performGetDealsFreeScrollTaskFromWebOnly(GetDealsFreeScrollTask dealsFreeScrollTask){
    	performRequestFromWeb(dealsFreeScrollTask);
    }

    /**
     * The four product methods share one signature and differ only in the task type built; the id
     * array and omitOldProducts are passed through unchanged.
     */
    public void getProductInfo(String[] productIds, boolean omitOldProducts, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetProductInfoTask(webService, application, productIds, omitOldProducts, callback));
    }
    
    public void getProductTeaserInfo(String[] productIds, boolean omitOldProducts, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetProductTeaserInfoTask(webService, application, productIds, omitOldProducts, callback));
    }
    
    public void getProductDeliveryInfo(String[] productIds, boolean omitOldProducts, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetProductDeliveryInfoTask(webService, application, productIds, omitOldProducts, callback));
    }
    
    public void getProductCompleteInfo(String[] productIds, boolean omitOldProducts, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetProductCompleteInfoTask(webService, application, productIds, omitOldProducts, callback));
    }
    
    public void getVoucherInfo(String productId, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetVoucherInfoTask(webService, application, productId, callback));
    }
    
    /**
     * Built without the web service instance and without a callback, yet still sent through
     * performRequest and so queued for the web engine as well.
     */
    public void setVoucherUsed(String voucherId, boolean used){
    	performRequest(new SetVoucherUsedTask(application, voucherId, used));
    }
    
    /**
     * Also built without the web service instance; the task takes the callback before voucherId.
     */
    public void isVoucherUsed(String voucherId, DataRequestCallback<Boolean> callback){
    	performRequest(new IsVoucherUsedTask(application, callback, voucherId));
    }
    
    public void dealCheckCredit(DataRequestCallback<DealCreditData> callback) {
        performRequest(new DealCheckCreditTask(webService, application, callback));
    }

    /**
     * numberOfCredit is a boxed Double and is passed on unchanged, null included.
     */
    public void dealCredit(DataRequestCallback<DealCreditData> callback, PurchaseData purchaseData, Double numberOfCredit) {
        performRequest(new DealCreditTask(webService, application, callback, purchaseData, numberOfCredit));
    }
    
    public void getCategories(String cityId, DataRequestCallback<Map<String, Object>[]> callback) {
        performRequest(new GetCategoriesTask(webService, application, cityId, callback));
    }
    
    public void getCustomerDeliveryInformation(DataRequestCallback<DeliveryData[]> callback){
    	performRequest(new GetCustomerDeliveryInfo(webService, application, callback));
    }
    
    /**
     * Despite the get prefix, this builds an EmailSubscribeTask, with the email placed after the
     * callback.
     */
    public void getEmailSubscribe(String email, DataRequestCallback<EmailSubscribe> callback) {
    	performRequest(new EmailSubscribeTask(webService, application, callback, email));
    }
    
    /**
     * The plain PayPal, credit card and iPay88 methods each build their task from product id and
     * quantity; the credit card one also passes the card fields in the listed order.
     */
    public void initPurchasePaypal(String productId, int nrPurchased, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchasePaypalTask(webService, application, productId, nrPurchased, callback));
    }
    
    public void initPurchaseCreditcard(String productId, int nrPurchased,  String cardType, String cardNr, String cardHolder, String cardBank, String cardExpiry, String cardSecureCode, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseCreditcardTask(webService, application, productId, nrPurchased,  cardType, cardNr, cardHolder, cardBank, cardExpiry, cardSecureCode, callback));
    }
    
    public void initPurchaseIpay88(String productId, int nrPurchased, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchaseIpay88Task(webService, application, productId, nrPurchased, callback));
    }
    
    /**
     * purchaseId is boxed and passed unchanged; the outcome reaches the callback as a Boolean.
     */
    public void doPurchase(Integer purchaseId, DataRequestCallback<Boolean> callback){
    	performRequest(new DoPurchaseTask(webService, application, purchaseId, callback));
    }
    
    public void getPaymentOptions(DataRequestCallback<Map<String, Object>[]> callback){
    	performRequest(new GetPaymentOptionsTask(webService, application, callback));
    }
    
    public void tokenRegistration(String token, DataRequestCallback<Boolean> callback){
    	performRequest(new TokenRegistrationTask(webService, application, token, callback));
    }
    
    /**
     * The task takes the callback first, then id, qty and coupon, unlike this method's own
     * parameter order.
     */
    public void validateCoupon(String id, int qty, String coupon, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new ValidateCouponTask(webService, application, callback, id, qty, coupon));
    }
    
    /**
     * The PayPal task overload takes the shipping fields before productId and nrPurchased, the
     * reverse of this method's parameters, so keep the argument order in step with the task
     * constructor.
     */
    public void initPurchasePaypalDelivery(String productId, int nrPurchased,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchasePaypalTask(webService, application, shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, productId, nrPurchased, callback));
    }
    
    /**
     * Here the credit card task takes product and card fields first and shipping fields after,
     * unlike the PayPal and iPay88 delivery overloads.
     */
    public void initPurchaseCreditcardDelivery(String productId, int nrPurchased,  String cardType, String cardNr, String cardHolder, String cardBank, String cardExpiry, String cardSecureCode,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseCreditcardTask(webService, application, productId, nrPurchased,  cardType, cardNr, cardHolder, cardBank, cardExpiry, cardSecureCode,
				shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, callback));
    }
    
    /**
     * Same argument layout as the PayPal delivery overload: shipping fields, then productId,
     * nrPurchased and callback.
     */
    public void initPurchaseIpay88Delivery(String productId, int nrPurchased,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchaseIpay88Task(webService, application, shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, productId, nrPurchased, callback));
    }
    
    /**
     * The PayPal and iPay88 coupon variants put the coupon just before the callback, while the
     * credit card variant puts it right after cardSecureCode.
     */
    public void initPurchasePaypalCoupon(String productId, int nrPurchased, String coupon,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchasePaypalTask(webService, application, shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, productId, nrPurchased, coupon, callback));
    }
    
    public void initPurchaseCreditcardCoupon(String productId, int nrPurchased, String coupon, String cardType, String cardNr, String cardHolder, String cardBank, String cardExpiry, String cardSecureCode,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseCreditcardTask(webService, application, productId, nrPurchased,  cardType, cardNr, cardHolder, cardBank, cardExpiry, cardSecureCode, coupon,
				shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, callback));
    }
    
    public void initPurchaseIpay88Coupon(String productId, int nrPurchased, String coupon,
    		Boolean shipToBillingAddress, String shippingTitle, String shippingFirstname, String shippingLastname, String shippingCompany, String shippingStreet1,
    		String shippingStreet2, String shippingCity, String shippingPostcode, String shippingCountryCode, String shippingMobilephone, DataRequestCallback<Map<String,Object>> callback){
    	performRequest(new InitPurchaseIpay88Task(webService, application, shipToBillingAddress, shippingTitle, shippingFirstname, shippingLastname,
				shippingCompany, shippingStreet1, shippingStreet2, shippingCity, shippingPostcode, shippingCountryCode, shippingMobilephone, productId, nrPurchased, coupon, callback));
    }
    
    /**
     * Differs from initPurchaseCreditcard only in letter case; this one takes all purchase details
     * in one PurchaseData, which the task receives after the callback.
     */
    public void initPurchaseCreditCard(PurchaseData purchaseBuyData,  DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseCreditcardTask(webService, application, callback, purchaseBuyData));
    }
    
    public void initPurchasePayPal(PurchaseData purchaseBuyData, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchasePaypalTask(webService, application, callback, purchaseBuyData));
    }
    
    public void initPurchaseIPay88(PurchaseData purchaseBuyData, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseIpay88Task(webService, application, callback, purchaseBuyData));
    }
    
    /**
     * Free orders are only offered in this PurchaseData form, with no field-by-field variant.
     */
    public void initPurchaseFreeOrder(PurchaseData purchaseBuyData, DataRequestCallback<Map<String, Object>> callback){
    	performRequest(new InitPurchaseFreeOrderTask(webService, application, callback, purchaseBuyData));
    }
}
