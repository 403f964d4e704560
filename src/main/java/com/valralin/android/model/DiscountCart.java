/*
 * Declares what a cart discount reports: whether deal credit or a coupon code is used, any applied
 * amount, and the key, prefix and value used for a purchase.
 */
package com.valralin.android.model;

public interface DiscountCart {

	public Boolean isUseDealCredit();
	public Boolean isUseCouponCode();

	public Boolean isDiscountBeenApplied();
	public Double discountHasBeenApplied();
	
	public String getApplyInformation();
	public String keyForPurchase();
	public String prefixDescription();
	public Object valueForPurchase();

}
