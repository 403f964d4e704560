/*
 * Static helpers that forward app events to the Apsalar analytics SDK. startSession opens an SDK
 * session using the Facebook id, API key and secret from CountryUtils, and stopSession ends it.
 * Most cart and payment methods build a JSON object of wallet size, category list and discount,
 * using formatters inherited from TrackerUtil, and send it as a named event. Errors thrown while
 * building the object are caught and ignored, so tracking does not interrupt the caller.
 */
package com.valralin.android.tools;

import android.content.Context;

import com.apsalar.sdk.Apsalar;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarUtil extends TrackerUtil
{
    public static final void startSession(Context context)
    {
        // The Facebook id is set before the session is opened.
        Apsalar.setFBAppId(CountryUtils.getFacebookKey());
        Apsalar.startSession(context, CountryUtils.getApsalarApiKey(), CountryUtils.getApsalarSecret());
    }

    public static final void stopSession()
    {
        Apsalar.endSession();
    }

    /**
     * Page views and plain events travel the same way: a named event with no attributes.
     */
    public static final void onPageView(String pageName)
    {
        Apsalar.event(pageName);
    }


    public static final void onEvent(String eventName)
    {
        Apsalar.event(eventName);
    }

    /**
     * Category is sent as Arrays.toString text, e.g. {"Shoes","Bags"} becomes "[Shoes, Bags]", and
     * a null array becomes "null". Every Exception is swallowed here, including any thrown by the
     * price and discount formatters.
     */
    public static final void addItemToCart(Double walletSize, String [] category, Integer  discount)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Wallet Size", getValueInStringForPrice(walletSize));
            customAttributes.put("Category", Arrays.toString(category));
            customAttributes.put("% Discount",getValueInStringForDiscount(discount));
            Apsalar.eventJSON("Add item to cart", customAttributes);
        }
        catch (Exception e)
        {
        }
     }

    /**
     * Sends the given text as the single "Change" attribute; any exception is ignored.
     */
    public static final void editCart(String tags)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Change", tags);
            Apsalar.eventJSON("Edit Cart", customAttributes);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Only JSONException is caught here, unlike addItemToCart, so a runtime exception from the
     * formatters would reach the caller. The event name and attributes match paymentSuccessful.
     */
    public static final void cartStatusSuccessEndTime(Double walletSize, String [] category, Integer discount)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Wallet Size",getValueInStringForPrice(walletSize));
            customAttributes.put("Category", Arrays.toString(category));
            customAttributes.put("% Discount",getValueInStringForDiscount(discount));
            Apsalar.eventJSON("Checkout Success", customAttributes);
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Same attribute layout as the other cart events, sent under its own event name.
     */
    public static final void cartStatusAbandonsEndTime(Double walletSize, String [] category,Integer discount)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Wallet Size",getValueInStringForPrice(walletSize));
            customAttributes.put("Category", Arrays.toString(category));
            customAttributes.put("% Discount", getValueInStringForDiscount(discount));
            Apsalar.eventJSON("Cart Abandonement", customAttributes);
        }
        catch (JSONException e)
        {
        }
    }

    public static final void paymentSuccessful(Double walletSize, String [] category, Integer discount)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Wallet Size",getValueInStringForPrice(walletSize));
            customAttributes.put("Category", Arrays.toString(category));
            customAttributes.put("% Discount",getValueInStringForDiscount(discount));
            Apsalar.eventJSON("Checkout Success", customAttributes);
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Failure counterpart of paymentSuccessful, with the same three attributes.
     */
    public static final void paymentFail(Double walletSize, String[] category, Integer discount)
    {
        try
        {
            JSONObject customAttributes = new JSONObject();
            customAttributes.put("Wallet Size", getValueInStringForPrice(walletSize));
            customAttributes.put("Category", Arrays.toString(category));
            customAttributes.put("% Discount", getValueInStringForDiscount(discount));
            Apsalar.eventJSON("Payment Fail", customAttributes);
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * The SDK receives alternating key and value arguments: cart contents, total, currency and
     * member id, all in one "cart" event.
     */
    public static final void trackTransaction(JSONArray jsonArrayContent, Double total, String currencyCode, String memberId)
    {
        Apsalar.event("cart", "contents", jsonArrayContent, "total", total, "currency", currencyCode, "member_id", memberId);
    }

    public static final void appOpenFromPushNotification()
    {
        Apsalar.event("App opened from Push");


    }

    /**
     * Reports a purchase as the "__iap__" event, giving each value after its short key, with the
     * Apsalar API key from CountryUtils under "ps".
     */
    public static final void trackTransaction(String source, String productSKU, String productName,
                                              String productCategory, String currencyCode, Integer quantity,
                                              Double price, Double revenue)
    {
        Apsalar.event("__iap__", "ps", CountryUtils.getApsalarApiKey(), "pk", productSKU, "pn", productName,
                "pc", productCategory, "pcc", currencyCode, "pq", quantity, "pp", price, "r", revenue);


    }

    /**
     * The registration events carry only a name, with no attributes.
     */
    public static final void organicRegistration()
    {
        Apsalar.event("Organic Registration");
    }


    public static final void promptRegistration()
    {
        Apsalar.event("Prompt Registration");
    }

    public static final void registrationConfirmed()
    {
        Apsalar.event("Registration confirmed");
    }
}
