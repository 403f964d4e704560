/*
 * Defines the product key strings and four maps that give each key's value class, one map for each
 * level of detail. keyTypeMapping covers the full record. keyTypeMappingTeaser is a 20-key subset
 * without long text, checkout URL, voucher dates, options and quantity. keyTypeMappingDelivery
 * holds only id, delivery and options. keyTypeMappingComplete is keyTypeMapping plus delivery.
 * Each map is a separate list filled by its own static block, so a key added to one map must be
 * added by hand to any other map that should carry it.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;
import java.util.Map;

public class ProductKeys {

	// Deal keys
	public static final String CITY_IDS = "cityIds";
	public static final String CATEGORY_IDS = "categoryIds";
	public static final String IMAGE_IDS = "imageIds";
	public static final String ID = "productId";
	public static final String DATE_FROM = "dealDateFrom";
	public static final String DATE_TO = "dealDateTo";
	public static final String NAME = "name";
	public static final String DESCRIPTION_LONG = "descriptionLong";
	public static final String DESCRIPTION_SHORT = "descriptionShort";
	public static final String PRICE_REGULAR = "priceRegular";
	public static final String PRICE_DEAL = "priceDeal";
	public static final String PRICE_CURRENCY = "priceCurrency";
	public static final String DISCOUNT = "dealDiscount";
	public static final String SAVINGS = "dealSavings";
	public static final String QTY_MIN = "dealQtyMin";
	public static final String QTY_MAX = "dealQtyMax";
	public static final String QTY_SOLD = "dealQtySold";
	public static final String QTY_PER_CUSTOMER = "dealQtyPerCustomer";
	public static final String FINEPRINTS = "dealFineprint";
	public static final String HIGHLIGHTS = "dealHighlights";
	public static final String URL_CHECKOUT = "urlCheckout";
	public static final String URL_SHARE = "urlShare";
	public static final String VOUCHER_TITLE = "voucherTitle";
	public static final String VOUCHER_DATE_FROM = "voucherDateFrom";
	public static final String VOUCHER_DATE_TO = "voucherDateTo";
	public static final String VENDORS = "vendors";
	public static final String OPTIONS = "options";
	public static final String DELIVERY = "delivery";
	public static final String DEAL_ORDER = "dealOrder";
	/**
	 * orderId and price (SUB_DEAL_PRICE) appear in none of the four maps, so a lookup for either
	 * one returns null.
	 */
	public static final String ORDER_ID = "orderId";
	public static final String PRODUCT_QTY = "productQty";
	public static final String SUB_DEAL_PRICE = "price";

	/**
	 * The full-record map has 29 entries, one for every constant except ORDER_ID, SUB_DEAL_PRICE
	 * and DELIVERY.
	 */
	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();

	static {
		keyTypeMapping.put(ID, String.class);
		// The three id lists map to String arrays, so city, category and image ids are text here,
		// even though CategoryKeys maps a single categoryId to Integer.
		keyTypeMapping.put(CITY_IDS, String[].class);
		keyTypeMapping.put(CATEGORY_IDS, String[].class);
		keyTypeMapping.put(IMAGE_IDS, String[].class);
		// Both deal dates and, further down, both voucher dates map to Long.
		keyTypeMapping.put(DATE_FROM, Long.class);
		keyTypeMapping.put(DATE_TO, Long.class);
		keyTypeMapping.put(NAME, String.class);
		keyTypeMapping.put(DESCRIPTION_LONG, String.class);
		keyTypeMapping.put(DESCRIPTION_SHORT, String.class);
		// Both prices map to Double, while discount, savings and every quantity map to Integer.
		// For example, a saving of 15 is read as a whole number even when the prices are 50.0 and
		// 35.0.
		keyTypeMapping.put(PRICE_REGULAR, Double.class);
		keyTypeMapping.put(PRICE_DEAL, Double.class);
		keyTypeMapping.put(PRICE_CURRENCY, String.class);
		keyTypeMapping.put(DISCOUNT, Integer.class);
		keyTypeMapping.put(SAVINGS, Integer.class);
		keyTypeMapping.put(QTY_MIN, Integer.class);
		keyTypeMapping.put(QTY_MAX, Integer.class);
		keyTypeMapping.put(QTY_SOLD, Integer.class);
		keyTypeMapping.put(QTY_PER_CUSTOMER, Integer.class);
		keyTypeMapping.put(FINEPRINTS, String.class);
		keyTypeMapping.put(HIGHLIGHTS, String.class);
		keyTypeMapping.put(URL_CHECKOUT, String.class);
		keyTypeMapping.put(URL_SHARE, String.class);
		keyTypeMapping.put(VOUCHER_TITLE, String.class);
		keyTypeMapping.put(VOUCHER_DATE_FROM, Long.class);
		keyTypeMapping.put(VOUCHER_DATE_TO, Long.class);
		// Vendors and options map to arrays of Map, so each element is a nested key-value object,
		// and these maps give no class for the keys inside it.
		keyTypeMapping.put(VENDORS, Map[].class);
		keyTypeMapping.put(OPTIONS, Map[].class);
		keyTypeMapping.put(DEAL_ORDER, Integer.class);
		keyTypeMapping.put(PRODUCT_QTY, Integer.class);
	}

	/**
	 * The teaser map holds 20 of the 29 full-record keys. It leaves out both descriptions,
	 * fineprint, highlights, urlCheckout, both voucher dates, options and productQty.
	 */
	public static HashMap<String, Class<?>> keyTypeMappingTeaser = new HashMap<String, Class<?>>();

	static {
		keyTypeMappingTeaser.put(ID, String.class);
		keyTypeMappingTeaser.put(NAME, String.class);
		keyTypeMappingTeaser.put(CITY_IDS, String[].class);
		keyTypeMappingTeaser.put(CATEGORY_IDS, String[].class);
		keyTypeMappingTeaser.put(DEAL_ORDER, Integer.class);
		keyTypeMappingTeaser.put(DATE_FROM, Long.class);
		keyTypeMappingTeaser.put(DATE_TO, Long.class);
		keyTypeMappingTeaser.put(IMAGE_IDS, String[].class);
		keyTypeMappingTeaser.put(PRICE_REGULAR, Double.class);
		keyTypeMappingTeaser.put(PRICE_DEAL, Double.class);
		keyTypeMappingTeaser.put(PRICE_CURRENCY, String.class);
		keyTypeMappingTeaser.put(DISCOUNT, Integer.class);
		keyTypeMappingTeaser.put(SAVINGS, Integer.class);
		keyTypeMappingTeaser.put(QTY_MIN, Integer.class);
		keyTypeMappingTeaser.put(QTY_MAX, Integer.class);
		keyTypeMappingTeaser.put(QTY_SOLD, Integer.class);
		keyTypeMappingTeaser.put(QTY_PER_CUSTOMER, Integer.class);
		keyTypeMappingTeaser.put(URL_SHARE, String.class);
		keyTypeMappingTeaser.put(VOUCHER_TITLE, String.class);
		keyTypeMappingTeaser.put(VENDORS, Map[].class);
	}

	/**
	 * The smallest map, with three entries: product id, delivery as a String, and options as an
	 * array of Map.
	 */
	public static HashMap<String, Class<?>> keyTypeMappingDelivery = new HashMap<String, Class<?>>();

	static {
		keyTypeMappingDelivery.put(ID, String.class);
		keyTypeMappingDelivery.put(DELIVERY, String.class);
		keyTypeMappingDelivery.put(OPTIONS, Map[].class);
	}

	/**
	 * This map repeats all 29 entries of keyTypeMapping with the same classes and adds one more,
	 * 30 in all.
	 */
	public static HashMap<String, Class<?>> keyTypeMappingComplete = new HashMap<String, Class<?>>();
	static {
		keyTypeMappingComplete.put(ID, String.class);
		keyTypeMappingComplete.put(CITY_IDS, String[].class);
		keyTypeMappingComplete.put(CATEGORY_IDS, String[].class);
		keyTypeMappingComplete.put(IMAGE_IDS, String[].class);
		keyTypeMappingComplete.put(DATE_FROM, Long.class);
		keyTypeMappingComplete.put(DATE_TO, Long.class);
		keyTypeMappingComplete.put(NAME, String.class);
		keyTypeMappingComplete.put(DESCRIPTION_LONG, String.class);
		keyTypeMappingComplete.put(DESCRIPTION_SHORT, String.class);
		keyTypeMappingComplete.put(PRICE_REGULAR, Double.class);
		keyTypeMappingComplete.put(PRICE_DEAL, Double.class);
		keyTypeMappingComplete.put(PRICE_CURRENCY, String.class);
		keyTypeMappingComplete.put(DISCOUNT, Integer.class);
		keyTypeMappingComplete.put(SAVINGS, Integer.class);
		keyTypeMappingComplete.put(QTY_MIN, Integer.class);
		keyTypeMappingComplete.put(QTY_MAX, Integer.class);
		keyTypeMappingComplete.put(QTY_SOLD, Integer.class);
		keyTypeMappingComplete.put(QTY_PER_CUSTOMER, Integer.class);
		keyTypeMappingComplete.put(FINEPRINTS, String.class);
		keyTypeMappingComplete.put(HIGHLIGHTS, String.class);
		keyTypeMappingComplete.put(URL_CHECKOUT, String.class);
		keyTypeMappingComplete.put(URL_SHARE, String.class);
		keyTypeMappingComplete.put(VOUCHER_TITLE, String.class);
		keyTypeMappingComplete.put(VOUCHER_DATE_FROM, Long.class);
		keyTypeMappingComplete.put(VOUCHER_DATE_TO, Long.class);
		keyTypeMappingComplete.put(VENDORS, Map[].class);
		keyTypeMappingComplete.put(OPTIONS, Map[].class);
		keyTypeMappingComplete.put(DEAL_ORDER, Integer.class);
		keyTypeMappingComplete.put(PRODUCT_QTY, Integer.class);

		// The one entry not in keyTypeMapping. A class changed in one of the two maps but not the
		// other makes them differ for that key.
		keyTypeMappingComplete.put(DELIVERY, String.class);
	}
}
