/*
 * Holds one purchasable option of a deal: its product id, name, price and delivery flag. It is
 * built from defaults, from a result map through parseResult, or from a Parcel. DealData creates
 * one per option map it parses, and updateDealOfOption copies an option's fields into the deal.
 * Its parcel layout is read back by CREATOR when DealData's typed option list is unparceled.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.android.tools.Utils;

import java.util.Map;

public class OptionDeal implements Parcelable {
    private static final String DEFAULT_DEAL_ID = "";
    private static final String DEFAULT_NAME = "";
    private static final String EMPTY_STRING = "";
    private static final Double DEFAULT_PRICE = Double.valueOf(0.0);
    private static final Boolean DEFAULT_IS_HAS_DELIVERY_OPTION = false;

    private String id;
    private Double price;
    private String name;
    private Boolean isHasDeliveryOption;

    public OptionDeal() {
        resetOption();
    }

    /**
     * Resets first, so keys missing from the map fall back to an empty id and name, a 0.0 price
     * and no delivery.
     */
    public OptionDeal(Map<String, Object> result) {
        resetOption();
        parseResult(result);
    }

    public void resetOption() {
        id = EMPTY_STRING;
        price = DEFAULT_PRICE;
        name = EMPTY_STRING;
        isHasDeliveryOption = DEFAULT_IS_HAS_DELIVERY_OPTION;
    }

    /**
     * Only keys that are present overwrite fields; a null or empty map changes nothing.
     */
    public void parseResult(Map<String, Object> result) {
        if (result == null || result.size() == 0)
            return;

        if (result.containsKey("productId")) {
            id = (String) result.get("productId");
        }

        if (result.containsKey("name")) {
            name = (String) result.get("name");
        }

        if (result.containsKey("price")) {
            // The price may arrive as a whole number or a decimal: Integer 12 becomes 12.0, a
            // Double is kept as is, and any other type leaves the current price, which is 0.0
            // right after a reset.
            Object rawResult = result.get("price");
            if (rawResult instanceof Integer) {
                price = Double.valueOf((Integer) rawResult);
            } else if (rawResult instanceof Double) {
                price = (Double) rawResult;
            }
        }

        if (result.containsKey("delivery")) {
            // Casts the delivery value to String before Utils.convertIsIncludeDeliveryOption maps
            // it to the flag; a value of another type throws ClassCastException.
            isHasDeliveryOption = Utils.convertIsIncludeDeliveryOption((String) result.get("delivery"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean hasDeliveryOption() {
        return isHasDeliveryOption;
    }

    public void setHasDeliveryOption(Boolean hasDeliveryOption) {
        this.isHasDeliveryOption = hasDeliveryOption;
    }

    /*****************************************
     * * * * PARCELABLE OPTION DEAL * * * *
     *****************************************/

    public static final Creator<OptionDeal> CREATOR = new Creator<OptionDeal>() {
        @Override
        public OptionDeal createFromParcel(Parcel source) {
            return new OptionDeal(source);
        }

        @Override
        public OptionDeal[] newArray(int size) {
            return new OptionDeal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order id, price, name, delivery must match the Parcel constructor below; the flag
     * is written as int 1 or 0, and reading any value other than 1 gives false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(price);
        dest.writeString(name);
        dest.writeInt(isHasDeliveryOption ? 1 : 0);
    }

    public OptionDeal(Parcel parcel) {
        id = parcel.readString();
        price = parcel.readDouble();
        name = parcel.readString();
        isHasDeliveryOption = parcel.readInt() == 1;
    }
}
