/*
 * Holds one deal for display, sharing and checkout, filled from a key/value result map through
 * parseResult, from explicit constructor arguments, from another deal, or from a Parcel. The Map,
 * String and eight-argument constructors first run the private constructor, which calls resetDeal,
 * so any field they don't supply keeps an empty string, zero, an empty image array or a fresh
 * empty list. A deal can then be narrowed to one chosen option with updateDealOfOption or
 * updateUsingSubDeal. Its getters turn the fields into display text, share text with tracking
 * suffixes and countdown values. writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DealData implements Parcelable {
    /**
     * Returned by getRemainingTime once dateTo has passed, so a countdown gets zero instead of a
     * negative value.
     */
    private static final long DEFAULT_NO_REMAINING_TIME = 0;
    private static final String EMPTY_STRING = "";
    /**
     * Query suffixes appended right after shareURL by the share-text getters; getFullShareURL also
     * uses the Facebook one.
     */
    private static final String PARAMETER_SHARE_URL_FOR_EMAIL = "?utm_source=Email&utm_medium=email&utm_campaign=appshare";
    private static final String PARAMETER_SHARE_URL_FOR_FACEBOOK = "?utm_source=facebook&utm_medium=app&utm_campaign=appshare";
    private static final String PARAMETER_SHARE_URL_FOR_TWITTER = "?utm_source=twitter&utm_medium=tweet&utm_campaign=appshare";
    private static final String PERCENTAGE_STRING = "%";
    /**
     * Shared zero-length array assigned by resetDeal; getShareImageURL treats it as having no
     * image.
     */
    private static final String[] EMPTY_ARRAY_STRING = {};
    private static final Double DEFAULT_PRICE = Double.valueOf(0.0);
    private static final Boolean DEFAULT_IS_HAS_DELIVERY_OPTION = Boolean.valueOf(false);
    private static final Integer DEFAULT_DISCOUNT = Integer.valueOf(0);
    private static final Integer DEFAULT_NUMBER_OF_SOLD = Integer.valueOf(0);
    private static final Long DEFAULT_DATE = Long.valueOf(0L);

    private String dealId;
    private String dealName;
    private String dealCategory;
    private Double price;
    private Boolean isHasDeliveryOption;
    private Integer discount;
    private String shareURL;
    private String[] images;
    private Integer numberOfSold;
    private Long dateFrom;
    /**
     * Epoch milliseconds, since getRemainingTime subtracts System.currentTimeMillis from it; the
     * default 0 therefore always yields no remaining time.
     */
    private Long dateTo;
    private List<VendorData> listVendor;
    private List<OptionDeal> listOption;
    private String highlights;
    private String additionalDetails;
    private String redemptionDetails;
    private String urlCheckout;

    /**
     * Private so that only the chaining constructors use it; every deal built through this()
     * starts from the resetDeal defaults before specific fields are written.
     */
    private DealData() {
        resetDeal();
    }

    /**
     * Copies field by field: strings and boxed values are immutable, but images, listVendor and
     * listOption are the very same objects as in copyDeal, so adding a vendor through one deal
     * shows in the other.
     */
    public DealData(DealData copyDeal) {
        dealId = copyDeal.dealId;
        dealName = copyDeal.dealName;
        dealCategory = copyDeal.dealCategory;
        price = copyDeal.price;
        isHasDeliveryOption = copyDeal.isHasDeliveryOption;
        discount = copyDeal.discount;
        shareURL = copyDeal.shareURL;
        images = copyDeal.images;
        numberOfSold = copyDeal.numberOfSold;
        dateFrom = copyDeal.dateFrom;
        dateTo = copyDeal.dateTo;

        listVendor = copyDeal.listVendor;
        listOption = copyDeal.listOption;

        highlights = copyDeal.highlights;
        additionalDetails = copyDeal.additionalDetails;
        redemptionDetails = copyDeal.redemptionDetails;

        urlCheckout = copyDeal.urlCheckout;
    }

    /**
     * Restores every field to its default and creates new empty vendor and option lists, so
     * callers still holding lists from getListVendor or getListOption no longer see this deal's
     * lists.
     */
    public void resetDeal() {
        dealId = EMPTY_STRING;
        dealName = EMPTY_STRING;
        dealCategory = EMPTY_STRING;
        price = DEFAULT_PRICE;
        isHasDeliveryOption = DEFAULT_IS_HAS_DELIVERY_OPTION;
        discount = DEFAULT_DISCOUNT;
        shareURL = EMPTY_STRING;
        images = EMPTY_ARRAY_STRING;
        numberOfSold = DEFAULT_NUMBER_OF_SOLD;
        dateFrom = DEFAULT_DATE;
        dateTo = DEFAULT_DATE;

        listVendor = new ArrayList<VendorData>();
        listOption = new ArrayList<OptionDeal>();

        highlights = EMPTY_STRING;
        additionalDetails = EMPTY_STRING;
        redemptionDetails = EMPTY_STRING;

        urlCheckout = EMPTY_STRING;
    }

    /**
     * Narrows the deal to a chosen option: id, name, price and delivery flag come from the option,
     * while images, share URL, dates, lists and detail texts stay those of the parent deal.
     */
    public void updateDealOfOption(OptionDeal optionDeal) {
        this.dealId = optionDeal.getId();
        this.dealName = optionDeal.getName();
        this.price = optionDeal.getPrice();
        this.isHasDeliveryOption = optionDeal.hasDeliveryOption();
    }

    /**
     * Overwrites only the fields whose keys are present, so a partial map leaves earlier values or
     * defaults in place; dealCategory is never read from the map. Values are cast directly, so a
     * key holding another type, for example an Integer under priceDeal, throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void parseResult(Map<String, Object> dealResult) {
        // A null or empty map leaves the deal unchanged.
        if (dealResult == null || dealResult.size() == 0)
            return;

        if (dealResult.containsKey("productId")) {
            dealId = (String) dealResult.get("productId");
        }

        if (dealResult.containsKey("name")) {
            dealName = (String) dealResult.get("name");
        }

        if (dealResult.containsKey("priceDeal")) {
            price = (Double) dealResult.get("priceDeal");
        }

        if (dealResult.containsKey("imageIds")) {
            images = (String[]) dealResult.get("imageIds");
        }

        if (dealResult.containsKey("dealQtySold")) {
            numberOfSold = (Integer) dealResult.get("dealQtySold");
        }

        if (dealResult.containsKey("dealHighlights")) {
            highlights = (String) dealResult.get("dealHighlights");
        }

        if (dealResult.containsKey("dealFineprint")) {
            redemptionDetails = (String) dealResult.get("dealFineprint");
        }

        if (dealResult.containsKey("descriptionLong")) {
            additionalDetails = (String) dealResult.get("descriptionLong");
        }

        if (dealResult.containsKey("dealDiscount")) {
            discount = (Integer) dealResult.get("dealDiscount");
        }

        if (dealResult.containsKey("vendors")) {
            // Vendors are replaced, not merged: the list is cleared and rebuilt from the Map
            // array, one VendorData per element, in array order.
            listVendor.clear();

            Map<String, Object>[] vendorsResult = (Map<String, Object>[]) dealResult.get("vendors");
            for (Map<String, Object> vendorResult : vendorsResult) {
                VendorData vendor = new VendorData(vendorResult);
                listVendor.add(vendor);
            }
        }

        if (dealResult.containsKey("options")) {
            // Same clear-then-rebuild for options; each OptionDeal parses its own map, so three
            // option maps leave exactly three options.
            listOption.clear();

            Map<String, Object>[] optionsResult = (Map<String, Object>[]) dealResult.get("options");
            for (Map<String, Object> optionResult : optionsResult) {
                OptionDeal option = new OptionDeal(optionResult);
                listOption.add(option);
            }

        }

        if (dealResult.containsKey("dealDateFrom")) {
            dateFrom = (Long) dealResult.get("dealDateFrom");
        }

        if (dealResult.containsKey("dealDateTo")) {
            dateTo = (Long) dealResult.get("dealDateTo");
        }

        if (dealResult.containsKey("urlCheckout")) {
            urlCheckout = (String) dealResult.get("urlCheckout");
        }

        if (dealResult.containsKey("delivery")) {
            // The delivery value arrives as a String and Utils.convertIsIncludeDeliveryOption
            // turns it into the Boolean flag.
            isHasDeliveryOption = Utils.convertIsIncludeDeliveryOption((String) dealResult.get("delivery"));
        }

        if (dealResult.containsKey("urlShare")) {
            shareURL = (String) dealResult.get("urlShare");
        }

    }

    /**
     * Starts from the resetDeal defaults, so any key missing from dealResult keeps its default;
     * for example, with no dealDateTo, dateTo stays 0 and getRemainingTime returns 0.
     */
    public DealData(Map<String, Object> dealResult) {
        this();

        parseResult(dealResult);
    }

    /**
     * dealCategory is set only through constructors like this one, since parseResult never touches
     * it.
     */
    public DealData(String dealId, String categoryName) {
        this();

        this.dealId = dealId;
        dealCategory = categoryName;
    }

    public DealData(String dealId) {
        this();

        this.dealId = dealId;
    }

    /**
     * Writes the listed fields over the defaults; numberOfSold, both dates, the lists, the detail
     * texts and urlCheckout keep their reset values. Null arguments are stored as given.
     */
    public DealData(String dealId, String dealName, String dealCategory, Double price, Boolean isHasDeliveryOption,
                    Integer discount, String shareURL, String[] images) {
        this();

        this.dealId = dealId;
        this.dealName = dealName;
        this.dealCategory = dealCategory;
        this.price = price;
        this.isHasDeliveryOption = isHasDeliveryOption;
        this.discount = discount;
        this.shareURL = shareURL;
        this.images = images;

    }

    public String dealId() {
        return dealId;
    }

    public String dealName() {
        return dealName;
    }

    public String dealCategory() {
        return dealCategory;
    }

    public Double price() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Boolean isHasDeliveryOption() {
        return isHasDeliveryOption;
    }

    public Integer discount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getShareURL() {
        return shareURL;
    }

    public Integer getNumberOfSold() {
        return numberOfSold;
    }

    public void setNumberOfSold(Integer numberOfSold) {
        this.numberOfSold = numberOfSold;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Milliseconds until dateTo. Example: with dateTo 90000 ms ahead this returns 90000. With
     * dateTo still at the default 0, or already past, it returns 0.
     */
    public Long getRemainingTime() {
        Long remainingTime = dateTo - System.currentTimeMillis();
        if (remainingTime <= 0)
            remainingTime = DEFAULT_NO_REMAINING_TIME;

        return remainingTime;
    }

    public Long getDateTo() {
        return dateTo;
    }

    public void setDateTo(Long dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Appends the Facebook tracking suffix, so the result equals the link part of
     * getTextShareFacebook.
     */
    public String getFullShareURL() {
        return new StringBuilder(shareURL).append(PARAMETER_SHARE_URL_FOR_FACEBOOK).toString();
    }

    /**
     * Only a strictly positive discount counts; 0 or a negative value gives false.
     */
    public Boolean hasDiscount() {
        return discount > 0 ? true : false;
    }

    public List<VendorData> getListVendor() {
        return listVendor;
    }

    public List<OptionDeal> getListOption() {
        return listOption;
    }

    public String getUrlCheckout() {
        return urlCheckout;
    }

    public Boolean hasUrlCheckout() {
        // A null or an empty urlCheckout both mean there is no checkout link.
        return (urlCheckout != null && urlCheckout.length() > 0) ? true : false;
    }

    public String getHighlights() {
        return highlights;
    }

    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    /**
     * Returns the caller's loading text while highlights is null or empty, for example when no
     * dealHighlights key has been parsed yet.
     */
    public String getHighlightsDisplay(String highlightsLoading) {
        return (highlights == null || highlights.length() == 0) ? highlightsLoading : highlights;
    }

    /**
     * True only when highlights is non-empty and equals the argument; with nothing stored it
     * returns false even if the argument is also empty, so empty text never counts as updated.
     */
    public Boolean isHighlightsUpdated(String highlights) {
        return (this.highlights == null || this.highlights.length() == 0) ? false : this.highlights.equals(highlights);
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    /**
     * Same fallback as getHighlightsDisplay, applied to additionalDetails.
     */
    public String getAdditionalDetailDisplay(String additionalDetailLoading) {
        return (additionalDetails == null || additionalDetails.length() == 0) ? additionalDetailLoading
                        : additionalDetails;
    }

    /**
     * Same rule as isHighlightsUpdated, applied to additionalDetails.
     */
    public Boolean isAdditionalDetailUpdated(String additionalDetail) {
        return (additionalDetails == null || additionalDetails.length() == 0) ? false : additionalDetails
                        .equals(additionalDetail);
    }

    public String getRedemptionDetails() {
        return redemptionDetails;
    }

    public void setRedemptionDetails(String redemptionDetails) {
        this.redemptionDetails = redemptionDetails;
    }

    /**
     * Same fallback as getHighlightsDisplay, applied to redemptionDetails.
     */
    public String getRedemptionDetailDisplay(String redemptionDetailLoading) {
        return (redemptionDetails == null || redemptionDetails.length() == 0) ? redemptionDetailLoading
                        : redemptionDetails;
    }

    /**
     * Same rule as isHighlightsUpdated, applied to redemptionDetails.
     */
    public Boolean isRedemptionDetailUpdated(String redemptionDetails) {
        return (this.redemptionDetails == null || this.redemptionDetails.length() == 0) ? false
                        : this.redemptionDetails.equals(redemptionDetails);
    }

    public String getDiscountFormat() {
        // Concatenates the Integer with a percent sign, e.g. 25 gives "25%" and the default 0
        // gives "0%".
        return discount + PERCENTAGE_STRING;
    }

    public String getPriceFormat() {
        // Currency formatting is left to CountryUtils.getPriceWithCurrency.
        return CountryUtils.getPriceWithCurrency(price);
    }

    public Boolean hasOption() {
        // Every constructor here leaves listOption non-null, so in practice this checks for at
        // least one option.
        return (listOption != null && listOption.size() > 0) ? true : false;
    }

    public String getTextShareFacebook() {
        // Name, a blank line, then the share link with its Facebook suffix; for example, name "Spa
        // day" and shareURL "u" give "Spa day", a blank line, then
        // "u?utm_source=facebook&utm_medium=app&utm_campaign=appshare".
        return new StringBuilder(dealName).append("\n\n").append(shareURL)
                        .append(PARAMETER_SHARE_URL_FOR_FACEBOOK).toString();
    }

    public String getTextShareTwitter() {
        return new StringBuilder(dealName).append("\n\n").append(shareURL).append(PARAMETER_SHARE_URL_FOR_TWITTER)
                        .toString();

    }

    public String getTextShareEmail() {
        return new StringBuilder(dealName).append("\n\n").append(shareURL).append(PARAMETER_SHARE_URL_FOR_EMAIL)
                        .toString();
    }

    public String getTextShare() {
        // Same layout as the other share texts, with no tracking suffix.
        return new StringBuilder(dealName).append("\n\n").append(shareURL).toString();
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getShareImageURL() {
        // The first image id serves as the share image; with null or no images the result is the
        // empty string.
        String url = EMPTY_STRING;
        if (images != null && images.length != 0)
            url = images[0];

        return url;
    }

    /**
     * Like updateDealOfOption but leaves price unchanged, so the deal keeps its current price
     * until setPrice is called.
     */
    public void updateUsingSubDeal(String dealId, String name, Boolean isDeliveryAvailable) {
        this.dealId = dealId;
        this.dealName = name;
        this.isHasDeliveryOption = isDeliveryAvailable;

    }

    public Boolean isFree() {
        // BigDecimal.compareTo ignores scale, so a price of 0.0 counts as free while 0.01 does
        // not.
        return BigDecimal.ZERO.compareTo(BigDecimal.valueOf(price)) == 0 ? true : false;
    }

    /*********************************************
     * * * PARCELABLE FOR DEALS * * *
     *********************************************/
    public static final Creator<DealData> CREATOR = new Creator<DealData>() {
        @Override
        public DealData createFromParcel(Parcel source) {
            return new DealData(source);
        }

        @Override
        public DealData[] newArray(int size) {
            return new DealData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; Booleans
     * go as int 1 or 0 and the lists as typed lists, so adding or reordering a write without the
     * matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dealId);
        dest.writeString(dealName);
        dest.writeString(dealCategory);
        dest.writeDouble(price);
        dest.writeInt(isHasDeliveryOption ? 1 : 0);
        dest.writeInt(discount);
        dest.writeString(shareURL);
        dest.writeStringArray(images);
        dest.writeInt(numberOfSold);
        dest.writeLong(dateFrom);
        dest.writeLong(dateTo);

        // writeTypedList needs VendorData and OptionDeal to be Parcelable; the Parcel constructor
        // rebuilds them with their CREATOR objects.
        dest.writeTypedList(listVendor);
        dest.writeTypedList(listOption);

        dest.writeString(highlights);
        dest.writeString(additionalDetails);
        dest.writeString(redemptionDetails);

        dest.writeString(urlCheckout);

    }

    /**
     * Does not chain to this(), so every field comes from the parcel in write order; the lists are
     * created empty first because readTypedList fills an existing list.
     */
    public DealData(Parcel parcel) {
        dealId = parcel.readString();
        dealName = parcel.readString();
        dealCategory = parcel.readString();
        price = parcel.readDouble();
        // Any value other than 1 reads back as false.
        isHasDeliveryOption = parcel.readInt() == 1;
        discount = parcel.readInt();
        shareURL = parcel.readString();
        images = parcel.createStringArray();
        numberOfSold = parcel.readInt();
        dateFrom = parcel.readLong();
        dateTo = parcel.readLong();

        listVendor = new ArrayList<VendorData>();
        parcel.readTypedList(listVendor, VendorData.CREATOR);

        listOption = new ArrayList<OptionDeal>();
        parcel.readTypedList(listOption, OptionDeal.CREATOR);

        highlights = parcel.readString();
        additionalDetails = parcel.readString();
        redemptionDetails = parcel.readString();

        urlCheckout = parcel.readString();
    }

}
