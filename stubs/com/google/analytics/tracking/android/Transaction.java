/*
 * Stand-in for the Google Analytics Android SDK v2 Transaction (com.google.analytics.tracking.android):
 * an e-commerce transaction with its items, amounts in micros. It only holds the values.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

	private final String mTransactionId;
	private final long mTotalCostInMicros;
	private final String mAffiliation;
	private final long mTotalTaxInMicros;
	private final long mShippingCostInMicros;
	private final List<Item> mItems = new ArrayList<Item>();

	private Transaction(Builder builder) {
		mTransactionId = builder.mTransactionId;
		mTotalCostInMicros = builder.mTotalCostInMicros;
		mAffiliation = builder.mAffiliation;
		mTotalTaxInMicros = builder.mTotalTaxInMicros;
		mShippingCostInMicros = builder.mShippingCostInMicros;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	@Override
	public String toString() {
		return "Transaction[" + mTransactionId + ", total " + mTotalCostInMicros + ", affiliation "
				+ mAffiliation + ", tax " + mTotalTaxInMicros + ", shipping " + mShippingCostInMicros
				+ ", items " + mItems + "]";
	}

	public static final class Builder {
		private final String mTransactionId;
		private final long mTotalCostInMicros;
		private String mAffiliation;
		private long mTotalTaxInMicros;
		private long mShippingCostInMicros;

		public Builder(String transactionId, long totalCostInMicros) {
			mTransactionId = transactionId;
			mTotalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation) {
			mAffiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long totalTaxInMicros) {
			mTotalTaxInMicros = totalTaxInMicros;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			mShippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static final class Item {
		private final String mSku;
		private final String mName;
		private final long mPriceInMicros;
		private final long mQuantity;
		private final String mProductCategory;

		private Item(Builder builder) {
			mSku = builder.mSku;
			mName = builder.mName;
			mPriceInMicros = builder.mPriceInMicros;
			mQuantity = builder.mQuantity;
			mProductCategory = builder.mProductCategory;
		}

		@Override
		public String toString() {
			return "Item[" + mSku + ", " + mName + ", price " + mPriceInMicros + ", quantity "
					+ mQuantity + ", category " + mProductCategory + "]";
		}

		public static final class Builder {
			private final String mSku;
			private final String mName;
			private final long mPriceInMicros;
			private final long mQuantity;
			private String mProductCategory;

			public Builder(String sku, String name, long priceInMicros, long quantity) {
				mSku = sku;
				mName = name;
				mPriceInMicros = priceInMicros;
				mQuantity = quantity;
			}

			public Builder setProductCategory(String productCategory) {
				mProductCategory = productCategory;
				return this;
			}

			public Item build() {
				return new Item(this);
			}
		}
	}
}
