/*
 * Builds the parameter map for a credit-card purchase and sends it to the web service's
 * purchase-initialization call. Every constructor fills the one requestMap field. The
 * loose-argument constructors chain: the coupon constructor calls the address constructor, which
 * calls the card-only constructor, so each adds only its own keys. The fourth constructor fills
 * the map in one pass from a PurchaseData model. The map is read only by doRequest, which hands it
 * with the application's API customer to initializePurchase and returns the response map
 * unchanged; nothing is written to or read from the local database.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.os.Build;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.CreditCardData;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.model.DiscountCart;
import com.valralin.android.model.OrderCommentData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.HashMap;
import java.util.Map;

public class InitPurchaseCreditcardTask extends
        AbstractDataRequest<Map<String, Object>> {

    /**
     * Request parameters keyed by the names the web service receives. The constructors write it
     * and doRequest reads it; a repeated put of the same key keeps only the last value, so the
     * order of puts decides which value is sent.
     */
    private Map<String, Object> requestMap = new HashMap<String, Object>();

    public InitPurchaseCreditcardTask(WebServiceInterface webService,
                                      ValraLinApplication application, String productId, int quantity,
                                      String cardType, String cardNr, String cardHolder, String cardBank,
                                      String cardExpiry, String cardSecureCode,
                                      DataRequestCallback<Map<String, Object>> callback) {
        super(webService, application, callback);
        requestMap.put("paymentType", "deal_cc");
        requestMap.put("productId", productId);
        // The int is autoboxed, so the map holds an Integer; a quantity of 2 is stored as Integer
        // 2.
        requestMap.put("quantity", quantity);
        requestMap.put("cardType", cardType);
        requestMap.put("cardNr", cardNr);
        requestMap.put("cardHolder", cardHolder);
        requestMap.put("cardBank", cardBank);
        requestMap.put("cardExpiry", cardExpiry);
        requestMap.put("secureCode", cardSecureCode);
        // The card country is the country part of the application's current configuration locale,
        // so a device set to en_US sends "US"; a locale with no country gives an empty string.
        requestMap.put("cardCountry", application.getResources()
                .getConfiguration().locale.getCountry());
    }

    public InitPurchaseCreditcardTask(WebServiceInterface webService,
                                      ValraLinApplication application, String productId, int quantity,
                                      String cardType, String cardNr, String cardHolder, String cardBank,
                                      String cardExpiry, String cardSecureCode, Boolean isSameAsBillInfo,
                                      String title, String firstName, String lastName, String company,
                                      String streetAddress1, String streetAddress2, String city,
                                      String postalCode, String country, String mobileNumber,
                                      DataRequestCallback<Map<String, Object>> callback) {
        // The card-only constructor runs first, so the payment and card keys already exist before
        // the delivery address is added. isSameAsBillInfo is stored as given, null included,
        // because HashMap accepts null values.
        this(webService, application, productId, quantity, cardType, cardNr,
                cardHolder, cardBank, cardExpiry, cardSecureCode, callback);
        requestMap.put("sameasbillinfo", isSameAsBillInfo);
        requestMap.put("title", title);
        requestMap.put("firstname", firstName);
        requestMap.put("lastname", lastName);
        requestMap.put("company", company);
        requestMap.put("streetaddress1", streetAddress1);
        requestMap.put("streetaddress2", streetAddress2);
        requestMap.put("city", city);
        requestMap.put("postalcode", postalCode);
        requestMap.put("country", country);
        requestMap.put("mobilenumber", mobileNumber);
    }


    public InitPurchaseCreditcardTask(WebServiceInterface webService,
                                      ValraLinApplication application, String productId, int quantity,
                                      String cardType, String cardNr, String cardHolder, String cardBank,
                                      String cardExpiry, String cardSecureCode, String couponCode,
                                      Boolean isSameAsBillInfo, String title, String firstName,
                                      String lastName, String company, String streetAddress1, String streetAddress2,
                                      String city, String postalCode, String country, String mobileNumber,
                                      DataRequestCallback<Map<String, Object>> callback) {
        // Chains through the address constructor, so the map already holds every card and address
        // key before the coupon is considered.
        this(webService, application, productId, quantity, cardType, cardNr, cardHolder, cardBank, cardExpiry, cardSecureCode,
                isSameAsBillInfo, title, firstName, lastName, company, streetAddress1, streetAddress2, city, postalCode, country, mobileNumber, callback);
        // A null or empty coupon adds no couponCode key at all rather than an empty value; only a
        // code of length one or more is sent.
        if (couponCode != null && couponCode.length() > 0) {
            requestMap.put("couponCode", couponCode);
        }
    }

    /**
     * Fills the same keys from the purchase model in one pass. It also sends the device model name
     * and the delivery state code, which the argument-based constructors never add. The deal,
     * credit card, delivery, state and order-comment objects are dereferenced directly, so a null
     * from any of them throws NullPointerException here; only the discount cart may be null.
     */
    public InitPurchaseCreditcardTask(WebServiceInterface webService, ValraLinApplication application, DataRequestCallback<Map<String, Object>> callback, PurchaseData purchaseData) {
        super(webService, application, callback);
        requestMap.put("device", Build.MODEL);
        requestMap.put("paymentType", "deal_cc");
        requestMap.put("productId", purchaseData.getDeal().dealId());
        requestMap.put("quantity", purchaseData.getQuantity());
        CreditCardData creditCardData = purchaseData.getCreditCard();
        requestMap.put("cardType", creditCardData.getCardType());
        requestMap.put("cardNr", creditCardData.getCardNo());
        requestMap.put("cardHolder", creditCardData.getName());
        requestMap.put("cardBank", creditCardData.getBank());
        requestMap.put("cardExpiry", creditCardData.getExpiry());
        requestMap.put("secureCode", creditCardData.getSecurityCode());
        requestMap.put("cardCountry", application.getResources().getConfiguration().locale.getCountry());
        DeliveryData deliveryData = purchaseData.getDelivery();
        requestMap.put("sameasbillinfo", deliveryData.isSameAsBilling());
        requestMap.put("title", deliveryData.getTitle());
        requestMap.put("firstname", deliveryData.getFirstName());
        requestMap.put("lastname", deliveryData.getLastName());
        requestMap.put("company", deliveryData.getCompany());
        requestMap.put("streetaddress1", deliveryData.getStreetAddress1());
        requestMap.put("streetaddress2", deliveryData.getStreetAddress2());
        requestMap.put("city", deliveryData.getCity());
        requestMap.put("postalcode", deliveryData.getPostalCode());
        requestMap.put("country", deliveryData.getCountry());
        requestMap.put("mobilenumber", deliveryData.getMobileNumber());
        requestMap.put("state", deliveryData.getStateData().getCode());
        DiscountCart discountCart = purchaseData.getDiscountCart();
        // A discount is sent only when a cart exists and reports an applied discount. The key from
        // keyForPurchase decides the value's type: "couponCode" casts the value to String and
        // "dealCredit" casts it to Double, so a value of another type throws ClassCastException.
        // Any other key adds nothing. For example, key "dealCredit" with value 5.0 puts
        // dealCredit=5.0.
        if (discountCart != null && discountCart.isDiscountBeenApplied()) {
            if (discountCart.keyForPurchase().equals("couponCode")) {
                String couponCode = (String) discountCart.valueForPurchase();
                requestMap.put(discountCart.keyForPurchase(), couponCode);
            } else if (discountCart.keyForPurchase().equals("dealCredit")) {
                Double creditUsed = (Double) discountCart.valueForPurchase();
                requestMap.put(discountCart.keyForPurchase(), creditUsed);
            }
        }
        OrderCommentData orderCommentsData = purchaseData.getOrderComments();
        // order_cmd is present only when the comment object reports a comment; otherwise the
        // request carries no such key.
        if (orderCommentsData.isAnyComments()) {
            requestMap.put("order_cmd", orderCommentsData.getComments());
        }
    }

    /**
     * Makes the network call with the prebuilt map and the application's API customer, and returns
     * whatever map initializePurchase returns, without checks or changes.
     */
    @Override
    public Map<String, Object> doRequest() {
        return webService
                .initializePurchase(
                        application.getApiCustomer(),
                        requestMap);
    }

    /**
     * Left empty, so the purchase response is never stored locally.
     */
    @Override
    protected void writeDataToDatabase(Map<String, Object> resultData) {

    }

    /**
     * Returns null because this task has no local data to query; convertDataFromDatabase likewise
     * returns null.
     */
    @Override
    protected Cursor doQuery() {
        return null;
    }

    @Override
    protected Map<String, Object> convertDataFromDatabase(Cursor cursor) {
        return null;
    }

    /**
     * Returns true for every instance, so this request always reports a customer session.
     */
    @Override
    protected boolean hasCustomerSession() {
        return true;
    }
}
