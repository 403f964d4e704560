/*
 * Holds the event, parameter, value and page-name strings used for analytics tracking, and
 * converts raw numbers into range labels for reports. Prices and discounts are matched against
 * ordered range checks, and anything outside every range gets an "Unknown" label. Category names
 * are cleaned by removing bracketed text. All members are static and no state is kept between
 * calls.
 */
package com.valralin.android.tools;

/**
 * Tracker Util
 */
public class TrackerUtil {

	/**
	 * Event names; EVENT_CART_STATUS_SUCCESSFUL and EVENT_CART_STATUS_ABANDONMENT have exactly the
	 * same text as the two VALUE_CART_STATUS constants below, so an event name and a parameter
	 * value can read alike.
	 */
	public static final String EVENT_EDIT_CART = "Edit Cart";
	public static final String EVENT_APP_OPENED_FROM_PUSH = "App opened from Push";
	public static final String EVENT_CART_STATUS_SUCCESSFUL = "Checkout Success";
	public static final String EVENT_CART_STATUS_ABANDONMENT = "Cart Abandonement";
	public static final String EVENT_CART_STATUS_PAYMENT_FAIL = "Payment Fail";
	public static final String EVENT_CART_STATUS_PAYMENT_SUCCESSFUL = "Payment Successful";
	public static final String EVENT_PROMPT_REGISTRATION = "Prompt Registration";
	public static final String EVENT_ORGANIC_REGISTRATION = "Organic Registration";
	public static final String EVENT_ADD_ITEM_TO_CART = "Add item to cart";
	public static final String EVENT_REGISTRATION_CONFIRMED = "Registration confirmed";
	public static final String EVENT_SHARE_DEALS = "Share Deals";

	/**
	 * Parameter keys sent with events; PARAMETER_WALLET_SIZE and PARAMETER_PERCENT_DISCOUNT take
	 * their values from the two range methods below.
	 */
	public static final String PARAMETER_END_SESSION = "endsession";
	public static final String PARAMETER_REGISTER = "Register";
	public static final String PARAMETER_CHANNEL = "Channel";
	public static final String PARAMETER_COMPLETE_REGISTER = "Complete Register";
	public static final String PARAMETER_CHANGE = "Change";
	public static final String PARAMETER_USE_CREDITS = "Use Credits";
	public static final String PARAMETER_USE_VOUCHER = "Use voucher";
	public static final String PARAMETER_TICKED_BOX = "Ticked box";
	public static final String PARAMETER_DURATION = "Duration";
	public static final String PARAMETER_CATEGORY = "Category";
	public static final String PARAMETER_WALLET_SIZE = "Wallet Size";
	public static final String PARAMETER_PERCENT_DISCOUNT = "% Discount";
	public static final String PARAMETER_PUSH_MESSAGE_TYPE = "Push Message Type";
	public static final String PARAMETER_CART_STATUS = "Cart Status";
	
	/**
	 * Values for PARAMETER_CART_STATUS, spelled the same as the matching event names above,
	 * including "Abandonement".
	 */
	public static final String VALUE_CART_STATUS_SUCCESSFUL = "Checkout Success";
	public static final String VALUE_CART_STATUS_ABANDONEMENT = "Cart Abandonement";
    
	/** Product page */
	protected static final String PAGE_CATEGORY_PRODUCT = "cat.product.page";
	
	/** Special category pages */
	protected static final String PAGE_CATEGORY_BEST_SELLERS = "cat.bestsellers.page";
	protected static final String PAGE_CATEGORY_ALL_DEALS = "cat.alldeals.pages";
	
	/** Default category pages */
	protected static final String PAGE_CATEGORY_WELLNESS = "cat.wellness.page";
	protected static final String PAGE_CATEGORY_DINING = "cat.dining.page";
	protected static final String PAGE_CATEGORY_TRAVEL = "cat.travel.page";
	protected static final String PAGE_CATEGORY_ACTIVITIES = "cat.activities.page";
	
	/** Default page for categories wich are neither default or special */
	private static final String FORMAT_CATEGORY_SPECIAL = "cat.special-%i.page";

    /**
     * Screen names for page tracking; every one ends in ".page".
     */
    public static final String PAGE_CITY_SELECT = "cityselect.page";
    public static final String PAGE_LOGIN = "login.page";
    public static final String PAGE_MENU = "menu.page";
	public static final String PAGE_CATEGORY = "category.page";
	public static final String PAGE_DEAL_LIST = "deallist.page";
	public static final String PAGE_DEAL_VIEW = "dealview.page";
	public static final String PAGE_DEAL_VIEW_SLIDESHOW = "dealslideshow.page";
	public static final String PAGE_DEAL_OPTION = "dealoption.page";
	public static final String PAGE_PAYMENT_PROCESS = "paymentprocess.page";
	public static final String PAGE_PAYMENT_PAYPAL = "paypal.page";
	public static final String PAGE_PAYMENT_CREDITCARD = "creditcardinfo.page";
	public static final String PAGE_PAYMENT_SUCCESSFUL = "paymentsuccess.page";
	public static final String PAGE_VOUCHER = "voucher.page";
	public static final String PAGE_VOUCHER_LOCATION = "voucherlocation.page";
	public static final String PAGE_CART_DISCOUNT = "cartdiscount.page";
	public static final String PAGE_CHECKOUT = "checkout.page";
	public static final String PAGE_BOUGHT_DEAL = "boughtdeal.page";
	public static final String PAGE_MY_PAST_DEAL = "mypastdeal.page";
	public static final String PAGE_REGISTER = "register.page";
	public static final String PAGE_REGISTER_SUCCESS = "registersuccess.page";
	public static final String PAGE_ACCOUNT = "account.page";
	public static final String PAGE_DELIVERY = "delivery.page";
	public static final String PAGE_PAYMENT_OPTION = "paymentoption.page";
	public static final String PAGE_ORDER_COMMENTS = "ordercomments.page";
	public static final String PAGE_PAYMENT_BILLING_INFO = "billinginfo.page";
	public static final String PAGE_THANK_YOU = "thankyou.page";
	
	/* use to convert actual price to price range in survey */
	private static final String IN_STRING_PRICE_0_TO_15 = "S$0 - S$15";
	/**
	 * Labels returned by getValueInStringForPrice. The text of neighbouring ranges shares an
	 * endpoint, but the code places each boundary in the higher range.
	 */
	private static final String IN_STRING_PRICE_15_TO_30 = "S$15 - S$30";
	private static final String IN_STRING_PRICE_30_TO_50 = "S$30 - S$50";
	private static final String IN_STRING_PRICE_50_TO_100 = "S$50 - S$100";
	private static final String IN_STRING_PRICE_100_TO_200 = "S$100 - S$200";
	private static final String IN_STRING_PRICE_200_TO_ABOVE = "S$200 and above";
	private static final String IN_STRING_PRICE_UNKNOWN = "Unknown Price";
	
	/* use to convert percent discount to discount range in survey */
	private static final String IN_STRING_DISCOUNT_0_TO_19 = "0% - 19%";
	/**
	 * Labels returned by getValueInStringForDiscount; these ranges are inclusive at both ends on
	 * whole numbers, so 19 gives "0% - 19%" and 20 gives "20% - 49%".
	 */
	private static final String IN_STRING_DISCOUNT_20_TO_49 = "20% - 49%";
	private static final String IN_STRING_DISCOUNT_50_TO_79 = "50% - 79%";
	private static final String IN_STRING_DISCOUNT_80_TO_100 = "80% - 100%";
	private static final String IN_STRING_DISCOUNT_UNKNOWN = "Unknown Discount";

	/**
	 * The pattern is greedy, so it matches from the first "(" to the last ")": "Spa (Day) and
	 * (Night)" loses everything from "(Day" through "Night)" and ends up as "Spa".
	 */
	private static final String REGEX_FORMAT_BRACKET = "\\(.*\\)";
	private static final String REGEX_REPLACE_BRACKET = "";
	
	/**
	 * Get WALLET_SIZE in string
	 * @param price
	 * @return
	 */
	public static final String getValueInStringForPrice(Double price) {
		String valueInString;
		
		// Ranges are checked in order and are half-open, from the low bound up to but not
		// including the high bound: 14.99 gives "S$0 - S$15", 15.0 gives "S$15 - S$30" and 200.0
		// gives "S$200 and above". A null price throws NullPointerException when it is unboxed.
		if (0d <= price && price < 15d) {
			valueInString = IN_STRING_PRICE_0_TO_15;
		} else if (15d <= price && price < 30d) {
			valueInString = IN_STRING_PRICE_15_TO_30;
		} else if (30d <= price && price < 50d) {
			valueInString = IN_STRING_PRICE_30_TO_50;
		} else if (50d <= price && price < 100d) {
			valueInString = IN_STRING_PRICE_50_TO_100;
		} else if (100d <= price && price < 200d) {
			valueInString = IN_STRING_PRICE_100_TO_200;
		} else if (200d <= price) {
			valueInString = IN_STRING_PRICE_200_TO_ABOVE;
		} else {
			// Reached only for a negative price or NaN, because every comparison involving NaN is
			// false.
			valueInString = IN_STRING_PRICE_UNKNOWN;
		}
		
		return valueInString;
	}
	
	/**
	 * Get PERCENT_DISCOUNT in string
	 * @param discount
	 * @return
	 */
	public static final String getValueInStringForDiscount(Integer discount) {
		String valueInString;
		
		// Both bounds are inclusive on whole numbers, so 100 gives "80% - 100%", while 101 or any
		// negative value falls through to the unknown label. A null discount throws when it is
		// unboxed.
		if (0 <= discount && discount <= 19) {
			valueInString = IN_STRING_DISCOUNT_0_TO_19;
		} else if (20 <= discount && discount <= 49) {
			valueInString = IN_STRING_DISCOUNT_20_TO_49;
		} else if (50 <= discount && discount <= 79) {
			valueInString = IN_STRING_DISCOUNT_50_TO_79;
		} else if (80 <= discount && discount <= 100) {
			valueInString = IN_STRING_DISCOUNT_80_TO_100;
		} else {
			valueInString = IN_STRING_DISCOUNT_UNKNOWN;
		}
		
		return valueInString;
	}
	
	/**
	 * Parse category name for tracker
	 * @param name
	 * @return
	 */	
	public static final String parseCategoryName(String name) {
		// replaceAll removes the bracketed span and trim then drops the space that was before it,
		// so "Dining (12)" becomes "Dining"; a null name throws NullPointerException.
		return name.replaceAll(REGEX_FORMAT_BRACKET, REGEX_REPLACE_BRACKET).trim();
	}
	
}
