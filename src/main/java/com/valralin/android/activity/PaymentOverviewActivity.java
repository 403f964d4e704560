/*
 * Runs the checkout screen for one deal. The buyer picks a quantity, may apply a coupon code or
 * deal credit, and can add order comments and delivery details before starting a free, card
 * (iPay88) or PayPal purchase. onCreate builds a PurchaseData from the deal in the intent. Every
 * handler changes that object and the doUpdate methods render the screen from it, so each change
 * must be followed by the matching doUpdate calls. Remote work goes through the application's
 * DataEngine, with one inner callback per request kind. The callbacks show progress, write results
 * into purchaseData and refresh the views, or hand purchaseData to PurchaseWebViewActivity, while
 * comments and delivery come back from other activities through onActivityResult.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.CouponCodeData;
import com.valralin.android.model.DealCreditData;
import com.valralin.android.model.DealData;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.model.DiscountCart;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.ErrorCodes;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.view.RoundBorderLayout;
import com.valralin.android.view.TopBarView;
import com.zenvavo.remoting.exception.RpcException;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class PaymentOverviewActivity extends Activity {

	public static final String EXTRA_PURCHASE_DATA = "purchaseData";
	/**
	 * Intent key under which the caller passes the DealData that onCreate reads to build
	 * purchaseData.
	 */
	public static final String EXTRA_DEAL_DATA = "dealData";

	/**
	 * Class names sent as forwardClass to DeliveryActivity when a payment must first collect
	 * delivery details. The first is used by the free order, PayPal and iPay88 flows, the second
	 * by doPaymentCreditCard.
	 */
	public static final String ACTIVITY_CLASS_PROCESSING_PAYMENT = "com.valralin.android.activity.PurchaseWebViewActivity";
	public static final String ACTIVITY_CLASS_PAYMENT_CREDIT_CARD = "com.valralin.android.activity.PaymentCreditCardActivity";
	public static final String ACTIVITY_CLASS_DELIVERY_DATA = "com.valralin.android.activity.DeliveryData";

	private static final String EMPTY_STRING = "";

	/**
	 * Prefixes for the per-row totals in the quantity drop-down: "for " followed by the formatted
	 * total, or "for Free" when the total is zero.
	 */
	public static final String TEXT_FOR = "for ";
	public static final String TEXT_FOR_FREE = "for Free";

	/**
	 * Of these three, only DEFAULT_QUANTITY is read here, as the starting quantity in onCreate;
	 * the spinner's range comes from PurchaseData.MIN_QUANTITY and PurchaseData.MAX_QUANTITY in
	 * getArrayQuantity.
	 */
	public static final int MIN_QUANTITY = 1;
	public static final int MAX_QUANTITY = 30;
	public static final int DEFAULT_QUANTITY = 1;

	private ValraLinApplication application;
    private DataEngine dataEngine;

    /**
     * Order state for this screen: deal, quantity, discount, credit info, comments, delivery and
     * payment option. It is created once in onCreate, and this same object is passed on to the
     * delivery, card and web view screens.
     */
    private PurchaseData purchaseData;

    private TopBarView topBar;
    private ScrollView scrollViewOverview;

    private LinearLayout layoutConfirmation;
    private TextView textViewName;
    private Spinner spinnerQuantity;
    private TextView textViewPrice;
    private TextView textViewTotal;
    private TextView textViewGrandTotal;

    private RoundBorderLayout layoutOrderComments;
    private TextView textViewOrderCommentsSummary;

    private RoundBorderLayout layoutDelivery;
    private TextView textViewDeliverySummary;

    private TableRow rowDiscount;
    private TextView textViewDiscountName;
    private TextView textViewDiscountAmount;

    /**
     * The discount section. Its radio group chooses which input, coupon or credit, is visible, and
     * doUpdateDiscountCart reads the checked id to decide which texts appear.
     */
    private LinearLayout layoutDiscountCart;
    private RadioGroup radioGroupDiscountCart;

    private RoundBorderLayout layoutCouponCode;
    private RoundBorderLayout layoutDealCredit;

    /**
     * textViewDiscountInfo shows the deal credit balance, and textViewDiscountResult shows the
     * text of an applied discount; doUpdateDiscountCart never leaves both visible at once.
     */
    private TextView textViewDiscountInfo;
    private TextView textViewDiscountResult;

    private EditText editCouponCode;
    private Button buttonApplyCouponCode;

    private EditText editDealCredit;
    private Button buttonApplyDealCredit;

    /**
     * doUpdateConfirmation shows either the free-order button or the two paid buttons, and
     * onBuyButtonClick tells them apart by object identity.
     */
    private Button buttonBuyFreeOrder;
    private Button buttonBuyCreditCard;
    private Button buttonBuyPaypal;

	/**
	 * One callback object per request kind. Each is created once in onCreate and reused for every
	 * call of that kind, retries included.
	 */
	private DealCheckCreditCallback dealCheckCreditCallback;
	private DealCreditCallback dealCreditCallback;
	private ValidationCouponCodeCallback validationCouponCodeCallback;

	private InitializePurchaseFreeOrderCallback initPurchaseFreeOrderCallback;
	private InitializePurchaseiPay88Callback initPurchaseIPay88Callback;
    private InitializePurchasePayPalCallback initPurchasePayPalCallback;

	/**
	 * Progress dialogs are created on first use by the start methods below and reused afterwards;
	 * a null field means that dialog was never shown.
	 */
	private ProgressDialog loadingInitPurchase;

	private ProgressDialog loadingValidatingCouponCode;
	private ProgressDialog loadingValidatingDealCredit;

    /**
     * Order matters here. Views are looked up and callbacks built before purchaseData is made, the
     * quantity adapter needs the deal price from purchaseData, and listeners are attached before
     * the first render at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //================= Initiate variable of activity's layout =================//
        setContentView(R.layout.payment_overview_activity);

    	//===================  initiating member variable objects ================= //
    	application = (ValraLinApplication)getApplication();
    	// Every web service call made by this screen goes through this DataEngine.
    	dataEngine = application.getDataEngine();

    	//===================  variable of UI object ================= //
    	topBar = (TopBarView)findViewById(R.id.topBar);
    	scrollViewOverview = (ScrollView)findViewById(R.id.scrollview_overview);

    	layoutConfirmation = (LinearLayout)findViewById(R.id.layout_confirmation);
    	textViewName = (TextView)findViewById(R.id.textview_name);
    	spinnerQuantity = (Spinner)findViewById(R.id.spinner_quantity);
    	textViewPrice = (TextView)findViewById(R.id.textview_price);
        textViewTotal = (TextView)findViewById(R.id.textview_total);
        textViewGrandTotal = (TextView)findViewById(R.id.textview_grandtotal);

    	layoutOrderComments = (RoundBorderLayout)findViewById(R.id.checkout_item_order_comment);
    	textViewOrderCommentsSummary = (TextView)findViewById(R.id.textview_order_comment_summary);

    	layoutDelivery = (RoundBorderLayout)findViewById(R.id.layout_delivery);
    	textViewDeliverySummary = (TextView)findViewById(R.id.textview_delivery_summary);

    	rowDiscount = (TableRow)findViewById(R.id.row_discount);
    	textViewDiscountName = (TextView)findViewById(R.id.textview_discount_name);
    	textViewDiscountAmount = (TextView)findViewById(R.id.textview_discount_amount);

    	layoutDiscountCart = (LinearLayout)findViewById(R.id.layout_discount_cart);
    	radioGroupDiscountCart = (RadioGroup)findViewById(R.id.radiogroup_discount_cart);

    	layoutCouponCode = (RoundBorderLayout)findViewById(R.id.layout_couponcode);
    	layoutDealCredit = (RoundBorderLayout)findViewById(R.id.layout_dealcredit);

    	textViewDiscountInfo = (TextView)findViewById(R.id.discountInfo);
    	textViewDiscountResult = (TextView)findViewById(R.id.discountResult);

    	editCouponCode = (EditText)findViewById(R.id.edit_coupon_code);
    	buttonApplyCouponCode = (Button)findViewById(R.id.button_apply_coupon);

    	editDealCredit = (EditText)findViewById(R.id.edit_deal_credit);
    	buttonApplyDealCredit = (Button)findViewById(R.id.button_apply_credit);

    	buttonBuyFreeOrder = (Button)findViewById(R.id.button_free_order);
    	buttonBuyCreditCard = (Button)findViewById(R.id.button_credit_card);
    	buttonBuyPaypal = (Button)findViewById(R.id.button_paypal);

    	//===================  initial private member callback objects ================= //
        dealCheckCreditCallback = new DealCheckCreditCallback(PaymentOverviewActivity.this);
        // All six callbacks are built here, before onStart issues the first request with
        // dealCheckCreditCallback.
        dealCreditCallback = new DealCreditCallback(PaymentOverviewActivity.this);
        validationCouponCodeCallback = new ValidationCouponCodeCallback(PaymentOverviewActivity.this);

        initPurchaseFreeOrderCallback = new InitializePurchaseFreeOrderCallback(PaymentOverviewActivity.this);
        initPurchaseIPay88Callback = new InitializePurchaseiPay88Callback(PaymentOverviewActivity.this);
        initPurchasePayPalCallback = new InitializePurchasePayPalCallback(PaymentOverviewActivity.this);

    	//===================  Initiate purchaseData ================= //
        Intent intent = getIntent();
    	// The new PurchaseData starts at DEFAULT_QUANTITY. It copies into its own delivery the
    	// details held by the application, so details saved on an earlier visit are already filled
    	// in.
    	DealData dealData = intent.getParcelableExtra(EXTRA_DEAL_DATA);
    	purchaseData = new PurchaseData(dealData);
    	purchaseData.setQuantity(DEFAULT_QUANTITY);
    	DeliveryData deliveryData = application.getDeliveryData();
    	purchaseData.getDelivery().copyDelivery(deliveryData);

    	//=================== Assembly extension UI component ================= //
    	AdapterQuantity listAdapter = new AdapterQuantity(
    			PaymentOverviewActivity.this, // context
    			android.R.layout.simple_spinner_item,
    			getArrayQuantity(), // array of list items
    			purchaseData.getDeal().price());
    	// The closed spinner uses the platform item layout. Drop-down rows use quantity_spinner,
    	// which AdapterQuantity fills with a check mark, the quantity and its total.
    	listAdapter.setDropDownViewResource(R.layout.quantity_spinner);
    	spinnerQuantity.setAdapter(listAdapter);
    	// On a quantity change the discount is reset and all three summary areas are redrawn. If a
    	// coupon or credit was applied, its code or credit amount is first written back into its
    	// input, so the buyer can apply it again for the new quantity. This can also run for the
    	// spinner's first selection, without any user action.
    	spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				DiscountCart discountCart = purchaseData.getDiscountCart();
		    	if (discountCart != null) {
		    		if (discountCart.isUseCouponCode()) {
		    			CouponCodeData couponCode = (CouponCodeData)discountCart;
		    			editCouponCode.setText(couponCode.getCode());
		    		} else if (discountCart.isUseDealCredit()) {
		    			DealCreditData dealCredit = (DealCreditData)discountCart;
		    			editDealCredit.setText(String.valueOf(dealCredit.getNumberCreditHasBeenUsed()));
		    		}
		    	}
				// Items are the strings made by getArrayQuantity, so parsing one back gives the
				// quantity; for example, position 2 holds "3" when the range starts at 1.
				String quantity = (String)parent.getAdapter().getItem(position);
				purchaseData.setQuantity(Integer.valueOf(quantity));
				purchaseData.resetDiscount();
				doUpdateOverview();
				doUpdateDiscountCart();
		    	doUpdateConfirmation();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
    	});

    	// Pressing Enter in the coupon field, reported as IME_NULL, acts like the apply button.
    	// Other editor actions return false and are left to the default handling.
    	editCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_NULL){
                	onApplyCouponClick(buttonApplyCouponCode);
                    handled = true;
                }
                return handled;
            }
        });
    	// Same Enter handling for the credit field, routed to onApplyCreditClick.
    	editDealCredit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_NULL){
                	onApplyCreditClick(buttonApplyDealCredit);
                    handled = true;
                }
                return handled;
            }
        });

    	//=================== Assembly UI component ================= //
        textViewName.setText(purchaseData.getDeal().dealName());
        textViewPrice.setText(CountryUtils.getPriceWithCurrency(purchaseData.getDeal().price()));
        // The delivery block is shown only for deals with a delivery option; the payment methods
        // apply the same test before asking for delivery details.
        layoutDelivery.setVisibility(purchaseData.getDeal().isHasDeliveryOption() ? View.VISIBLE : View.GONE);
        layoutConfirmation.setVisibility(View.VISIBLE);
        layoutOrderComments.setVisibility(View.VISIBLE);

    	// No discount type is chosen at first, because check(-1) clears the group. Both inputs
    	// stay hidden until a radio button handler shows one.
    	radioGroupDiscountCart.check(-1);
        layoutCouponCode.setVisibility(View.GONE);
        layoutDealCredit.setVisibility(View.GONE);

    	// The first render runs every doUpdate method once; the credit balance appears only later,
    	// after dealCheckCreditCallback stores its result.
    	doUpdateOrderComment();
    	doUpdateOverview();
    	doUpdateDelivery();
    	doUpdateDiscountCart();
    	doUpdateConfirmation();

    	// The page view is reported to the analytics helpers; Google Analytics and Apsalar receive
    	// it under the name checkout.page.
    	FlurryUtils.onPageView();

        GoogleAnalyticUtils.trackPageView(this, "checkout.page");
        ApsalarUtil.onPageView("checkout.page");
    }

    /**
     * The credit balance is fetched on every start, so it is fetched again when the buyer comes
     * back from the comment, delivery or payment screens.
     */
    @Override
    public void onStart() {
        super.onStart();

        //================= Call web service =================//
    	dataEngine.dealCheckCredit(dealCheckCreditCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results from the two child screens are matched by request code; any other code is
    	// ignored.
    	switch (requestCode) {
    	// Comments, as asked for by onOrderCommentClick. The summary is refreshed whatever the
    	// result code, so a cancel leaves the old comments in place and a cleared text clears them.
    	case OrderCommentsActivity.REQUEST_CODE_FOR_ORDER_COMMENTS:
    		switch (resultCode){
        	case RESULT_OK:
        		// On OK the new text arrives under orderComments, the same key onOrderCommentClick
        		// uses to send it.
        		String comments = data.getStringExtra("orderComments");
        		purchaseData.getOrderComments().setComments(comments);
        		break;
        	case OrderCommentsActivity.RESULT_EMPTY_COMMENTS:
        		purchaseData.getOrderComments().setComments(EMPTY_STRING);
        		break;
        	}
    		doUpdateOrderComment();
    		break;
    	// Delivery, as asked for by onDeliveryInformationClick and by every delivery gate in
    	// the payment methods. Only an OK result carrying deliveryData is applied. It is also
    	// saved in the application, so the next onCreate starts from it.
    	case DeliveryActivity.REQUEST_DELIVERY_DATA:
    		if (resultCode == RESULT_OK && data.hasExtra("deliveryData")) {
        		DeliveryData deliveryData = data.getParcelableExtra("deliveryData");
        		purchaseData.getDelivery().copyDelivery(deliveryData);
        		application.saveDelivery(deliveryData);
        		doUpdateDelivery();
    		}
    		break;
    	default:
    		break;
    	}
    }

    /**
     * Builds the spinner items as strings from PurchaseData.MIN_QUANTITY to
     * PurchaseData.MAX_QUANTITY. The array has MAX_QUANTITY slots and the index starts at 0, so it
     * fills exactly when the minimum is 1; for example, with 1 and 30 it holds "1" to "30" at
     * indexes 0 to 29.
     */
    protected String[] getArrayQuantity() {
    	String[] arrayQuantity = new String[PurchaseData.MAX_QUANTITY];
    	for (int qty = PurchaseData.MIN_QUANTITY, index = 0; qty <= PurchaseData.MAX_QUANTITY; qty++, index++) {
    		arrayQuantity[index] = Integer.toString(qty);
    	}
    	return arrayQuantity;
    }

    /**
     * Spinner adapter over the quantity strings that draws each drop-down row with the total for
     * its quantity at the stored unit price. The price is the deal price given at construction,
     * and setPrice replaces it.
     */
    class AdapterQuantity extends ArrayAdapter<String> {
    	private Double price;

    	public AdapterQuantity(Activity context, int resource, String[] quantities, Double price) {
    		super(context, resource, quantities);
    		this.price = price;
    	}

    	@Override
    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    		// A row is inflated only when the spinner has no view to recycle; a recycled row has
    		// its check mark and both texts overwritten below.
    		if (convertView == null) {
    	         LayoutInflater inflater = getLayoutInflater();
    	         convertView = inflater.inflate(R.layout.quantity_spinner, parent, false);
    	    }
    		// The quantity is looked up by position in a freshly built array, which lines up with
    		// the adapter's own items because both come from getArrayQuantity.
    		String quantity = getArrayQuantity()[position];

    		CheckedTextView checkedTextView = (CheckedTextView)convertView.findViewById(R.id.checkedItem);
        	// Only the row of the spinner's current selection is checked.
        	checkedTextView.setChecked(position == spinnerQuantity.getSelectedItemPosition() ? true : false);

        	TextView textViewQuantity = (TextView)convertView.findViewById(R.id.textViewQuantity);
        	textViewQuantity.setText(quantity);
        	TextView textViewTotal = (TextView)convertView.findViewById(R.id.textViewTotal);
        	// The row total is quantity times unit price; for example, 3 at 12.50 gives 37.50,
        	// shown as "for " plus the formatted price. BigDecimal.compareTo ignores scale, so 0.0
        	// and -0.0 both count as zero and show "for Free".
        	Double total = Integer.valueOf(quantity) * price;
        	if (BigDecimal.ZERO.compareTo(BigDecimal.valueOf(total)) == 0) {
        		textViewTotal.setText(TEXT_FOR_FREE);
        	} else {
        		textViewTotal.setText(new StringBuilder(TEXT_FOR).append(CountryUtils.getPriceWithCurrency(total)));
        	}

    		return convertView;
    	}

    	public void setPrice(Double price) {
			this.price = price;
		}
    }

    /**
     * Redraws the subtotal, the discount row and the grand total from purchaseData, hiding and
     * emptying the discount row when no discount is set. Call it after any change to quantity or
     * discount, as the spinner listener and the two discount callbacks do.
     */
    protected void doUpdateOverview() {
    	textViewTotal.setText(CountryUtils.getPriceWithCurrency(purchaseData.getTotal()));

    	DiscountCart discountCart = purchaseData.getDiscountCart();
    	if (discountCart == null) {
    		rowDiscount.setVisibility(View.GONE);
    		textViewDiscountName.setText(EMPTY_STRING);
    		textViewDiscountAmount.setText(EMPTY_STRING);
    	} else {
    		rowDiscount.setVisibility(View.VISIBLE);
    		textViewDiscountName.setText(discountCart.prefixDescription());
    		textViewDiscountAmount.setText(CountryUtils.getPriceWithCurrency(discountCart.discountHasBeenApplied()));

    	}
    	textViewGrandTotal.setText(CountryUtils.getPriceWithCurrency(purchaseData.getGrandTotal()));

    }

    /**
     * Shows the comment text under its row only when there is some; otherwise the summary is
     * emptied and removed from the layout.
     */
    public void doUpdateOrderComment() {
    	if (purchaseData.getOrderComments().isAnyComments()) {
    		textViewOrderCommentsSummary.setText(purchaseData.getOrderComments().getComments());
    		textViewOrderCommentsSummary.setVisibility(View.VISIBLE);
    	} else {
        	textViewOrderCommentsSummary.setText(EMPTY_STRING);
        	textViewOrderCommentsSummary.setVisibility(View.GONE);
    	}
    }

    /**
     * Handles three states. With nothing entered the summary is hidden, partial data shows a fixed
     * red warning, and complete data shows the DeliveryData text in gray. The style is set each
     * time because the same view can move between the red and the gray look.
     */
    protected void doUpdateDelivery() {
    	DeliveryData deliveryData = purchaseData.getDelivery();
    	if (deliveryData.isEmpty()) {
    		textViewDeliverySummary.setText(EMPTY_STRING);
        	textViewDeliverySummary.setVisibility(View.GONE);
    	} else if (!deliveryData.isComplete()) {
        	textViewDeliverySummary.setText(R.string.delivery_incomplete);
        	textViewDeliverySummary.setTextAppearance(this, R.style.rnTextAppearance_Normal_Red_Italic);
        	textViewDeliverySummary.setVisibility(View.VISIBLE);
    	} else {
    		textViewDeliverySummary.setText(deliveryData.toString());
    		textViewDeliverySummary.setTextAppearance(this, R.style.rnTextAppearance_Normal_Gray_Italic);
    		textViewDeliverySummary.setVisibility(View.VISIBLE);
    	}
    }

    protected void doUpdateDiscountCart() {
    	// The section is hidden only when nothing has to be paid and the deal itself is free. A
    	// paid deal for which isRequiredPayment is false keeps it visible, so the applied discount
    	// can still be seen or replaced.
    	if (!purchaseData.isRequiredPayment() && purchaseData.getDeal().isFree()) {
    		layoutDiscountCart.setVisibility(View.GONE);
    	} else {
    		layoutDiscountCart.setVisibility(View.VISIBLE);
        	DiscountCart discountCart = purchaseData.getDiscountCart();
        	// The balance needs the credit radio to be checked and the credit info stored by
        	// DealCheckCreditCallback. Until that info arrives, nothing is shown.
        	if (radioGroupDiscountCart.getCheckedRadioButtonId() == R.id.radio_discount_deal_credit && purchaseData.getDealCreditInfo() != null) {
        		textViewDiscountInfo.setText(purchaseData.getDealCreditInfo().getBalanceInformation());
        		textViewDiscountInfo.setVisibility(View.VISIBLE);
        	} else {
        		textViewDiscountInfo.setText(EMPTY_STRING);
        		textViewDiscountInfo.setVisibility(View.GONE);
        	}

        	// An applied discount's text is shown only under the radio of its own kind, and it
        	// then takes the place of the balance. For example, with a coupon applied and the
        	// credit radio checked, the result is hidden and the balance shows instead.
        	if (discountCart != null && radioGroupDiscountCart.getCheckedRadioButtonId() != -1) {
        		switch (radioGroupDiscountCart.getCheckedRadioButtonId()) {
        		case R.id.radio_discount_coupon_code :
        			if (discountCart.isUseCouponCode() && discountCart.isDiscountBeenApplied()) {
        				textViewDiscountResult.setText(discountCart.getApplyInformation());
        				textViewDiscountResult.setVisibility(View.VISIBLE);
        				textViewDiscountInfo.setText(EMPTY_STRING);
        				textViewDiscountInfo.setVisibility(View.GONE);
        			} else {
        				textViewDiscountResult.setText(EMPTY_STRING);
        				textViewDiscountResult.setVisibility(View.GONE);
        			}
        			break;
        		case R.id.radio_discount_deal_credit :
        			if (discountCart.isUseDealCredit() && discountCart.isDiscountBeenApplied()) {
        				textViewDiscountResult.setText(discountCart.getApplyInformation());
        				textViewDiscountResult.setVisibility(View.VISIBLE);
        				textViewDiscountInfo.setText(EMPTY_STRING);
        				textViewDiscountInfo.setVisibility(View.GONE);
        			} else {
        				textViewDiscountResult.setText(EMPTY_STRING);
        				textViewDiscountResult.setVisibility(View.GONE);
        			}
        			break;
        		default :
        			textViewDiscountResult.setText(EMPTY_STRING);
        			textViewDiscountResult.setVisibility(View.GONE);
        			break;
        		}
        	} else {
        		textViewDiscountResult.setText(EMPTY_STRING);
        		textViewDiscountResult.setVisibility(View.GONE);
        	}
    	}

    }

    /**
     * Shows the free-order button when no payment is required, or the card and PayPal buttons when
     * it is. A discount that changes isRequiredPayment swaps these buttons, so the discount
     * callbacks call this after applying one.
     */
    protected void doUpdateConfirmation() {
    	if (purchaseData.isRequiredPayment()) {
        	buttonBuyFreeOrder.setVisibility(View.GONE);
        	buttonBuyCreditCard.setVisibility(View.VISIBLE);
        	buttonBuyPaypal.setVisibility(View.VISIBLE);
    	} else {
        	buttonBuyFreeOrder.setVisibility(View.VISIBLE);
        	buttonBuyCreditCard.setVisibility(View.GONE);
        	buttonBuyPaypal.setVisibility(View.GONE);
    	}
    }

    /**
     * Loads the buyer's deal credit balance; the request is made on every onStart. Progress shows
     * in the top bar rather than in a dialog. A successful result is stored as purchaseData's
     * credit info, which doUpdateDiscountCart then shows.
     */
    class DealCheckCreditCallback extends HandledDataRequestCallback<DealCreditData> {
		/**
		 * use for check deal credit
		 * @param activity
		 */
		public DealCheckCreditCallback(Activity activity) {
			super(activity);
			// Errors for this request are shown by this class itself through showAlertDialog, in
			// onWebServiceResult and in onHandledWebServiceException.
			setOmitDialog(true);
		}

		@Override
		public void onDatabaseResult(DealCreditData result) {
			// The top bar progress starts here and stops in onWebServiceResult, in
			// onDialogCancelButton, or in onHandledWebServiceException once isFinished is set.
			topBar.startProgress();
		}

		@Override
		public void onWebServiceResult(DealCreditData result) {
			topBar.stopProgress();
			// A result that is null or not isSuccessDiscounted changes nothing, so the balance
			// stays hidden. After a success, any error kept earlier by
			// onHandledWebServiceException is shown here.
			if (result != null && result.isSuccessDiscounted()) {
				purchaseData.setDealCreditInfo(result);
				doUpdateDiscountCart();

				if (error != null) {
					showAlertDialog(error);
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception ex) {
			// error and isFinished are base class fields. An exception that arrives when
			// isFinished is already set stops the progress and is shown at once. Otherwise it is
			// only stored and isFinished is set, and onWebServiceResult shows it later after a
			// successful result.
			if (isFinished) {
				topBar.stopProgress();
				showAlertDialog(ex);
			}
			error = ex;
			isFinished = true;
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			topBar.stopProgress();
		}
	}

    /**
     * Handles a request to pay part of the order with deal credit. On success the returned
     * DealCreditData becomes the discount and every summary is redrawn. Otherwise the server's
     * message, or a generic one when that message is empty, is shown. A null result only closes
     * the progress dialog.
     */
    class DealCreditCallback extends HandledDataRequestCallback<DealCreditData> {
		public DealCreditCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onDatabaseResult(DealCreditData result) {
			startLoadingValidatingDealCredit();
		}

		@Override
		public void onWebServiceResult(DealCreditData result) {
			stopLoadingValidatingDealCredit();
			if (result != null) {
				if (result.isDiscountBeenApplied()) {
					purchaseData.setDiscountCart(result);
					doUpdateOverview();
					doUpdateDiscountCart();
					doUpdateConfirmation();

		        	createAndShowAlertDialog(
		        			getString(R.string.title_success_credit),
		        			String.format(getString(R.string.message_success_credit),CountryUtils.getPriceWithCurrency(result.getNumberCreditHasBeenUsed())));
		        	// The input is emptied only on success, so after a rejection the buyer can
		        	// correct the amount and try again.
		        	editDealCredit.setText(EMPTY_STRING);
				} else if (result.getMessage() != null && result.getMessage().length() != 0) {
					createAndShowAlertDialog(
		        			getString(R.string.title_invalid_credit),
		        			result.getMessage());
				} else {
					createAndShowAlertDialog(
		        			getString(R.string.title_invalid_credit),
		        			getString(R.string.message_invalid_credit));
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception ex) {
			// Only the progress dialog is closed here; retry and cancel are answered by the two
			// handlers below.
			stopLoadingValidatingDealCredit();
		}

		@Override
		public void onDialogRetryButton() {
			// Retry repeats the whole click path. It reads the credit field again, and it asks for
			// confirmation first if a discount has been applied in the meantime.
			super.onDialogRetryButton();
			stopLoadingValidatingDealCredit();
			onApplyCreditClick(buttonApplyDealCredit);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingValidatingDealCredit();
		}

		@Override
		protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder dialogBuilder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();

			// Maps known server errors to local messages. RPC_SYSTEM_ERROR covers the PayPal token, and
			// ERROR_ILLEGAL_ARGUMENT covers the quantity rules. The other callbacks in this file repeat this
			// mapping, so change them together.
			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_paypal);
			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_quantity);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
                // For the three quantity limit errors, the value shown is the last space-separated
                // word of the server detail; for example, a detail whose last word is 5 gives "5",
                // which is formatted into the local message.
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_min, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_max, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_mult, strMessage[strMessage.length-1]));
            } else {
				super.checkRpcException(rpcException, dialogBuilder);
			}
		}
	}

	/**
	 * Checks a coupon for the current deal and quantity, with the reply map wrapped in
	 * CouponCodeData. A valid coupon becomes the discount and the summaries are redrawn; an
	 * invalid one shows the server's message or a generic one. A null or empty map is ignored
	 * apart from closing the progress dialog.
	 */
	class ValidationCouponCodeCallback extends HandledDataRequestCallback<Map<String, Object>> {
		public ValidationCouponCodeCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onDatabaseResult(Map<String, Object> result) {
			startLoadingValidatingCouponCode();
		}

		@Override
		public void onWebServiceResult(Map<String, Object> result) {
			stopLoadingValidatingCouponCode();
			CouponCodeData couponCodeData;
			if (result != null && result.size() != 0) {
				couponCodeData = new CouponCodeData(result);

				if (couponCodeData.isCouponValid()) {
					purchaseData.setDiscountCart(couponCodeData);
					doUpdateOverview();
					doUpdateDiscountCart();
					doUpdateConfirmation();

					createAndShowAlertDialog(
		        			getString(R.string.title_success_coupon),
		        			String.format(getString(R.string.message_success_coupon), CountryUtils.getPriceWithCurrency(couponCodeData.getPriceHasBeenDiscount())));
		        	// Cleared only on success, like the credit input, so a rejected code stays in
		        	// the field to be corrected.
		        	editCouponCode.setText(EMPTY_STRING);
				} else if (couponCodeData.getMessage() != null && couponCodeData.getMessage().length() != 0) {
					createAndShowAlertDialog(
		        			getString(R.string.title_invalid_coupon),
		        			couponCodeData.getMessage());
				} else {
					createAndShowAlertDialog(
		        			getString(R.string.title_invalid_coupon),
		        			getString(R.string.message_invalid_coupon));
				}
			}
		}

		@Override
		public void onHandledWebServiceException(Exception ex) {
			stopLoadingValidatingCouponCode();
		}

		@Override
		public void onDialogRetryButton() {
			super.onDialogRetryButton();
			stopLoadingValidatingCouponCode();
			// Retry goes back through onApplyCouponClick, so the current text of the coupon field
			// is sent again.
			onApplyCouponClick(buttonApplyCouponCode);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingValidatingCouponCode();
		}

		@Override
		protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder dialogBuilder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();

			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_paypal);
			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_quantity);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_min, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_max, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_mult, strMessage[strMessage.length-1]));
            } else {
				super.checkRpcException(rpcException, dialogBuilder);
			}
		}
    }

    /**
     * Starts a free order on the server. When the reply is complete, it opens
     * PurchaseWebViewActivity with purchaseData holding the returned URLs and purchase id.
     */
    class InitializePurchaseFreeOrderCallback extends HandledDataRequestCallback<Map<String, Object>> {
    	public InitializePurchaseFreeOrderCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onDatabaseResult(Map<String, Object> result) {
			startLoadingInitPurchase();
		}

		@Override
		public void onWebServiceResult(Map<String, Object> result) {
			stopLoadingInitPurchase();
			// purchaseId is read as an Integer and turned into text; a missing id becomes the
			// empty string and then fails the check below. All four values must be non-empty
			// before the web view opens; otherwise nothing more happens once the progress dialog
			// is gone.
			String purchaseId = result.get("purchaseId") == null ? EMPTY_STRING : String.valueOf((Integer)result.get("purchaseId"));
			String checkoutURL = (String)result.get("fo_url");
			String returnURL = (String)result.get("success_url");
			String cancelURL = (String)result.get("cancel_url");

			if (purchaseId != null && purchaseId.length() != 0
					&& checkoutURL != null && checkoutURL.length() != 0
					&& returnURL != null && returnURL.length() != 0
					&& cancelURL != null && cancelURL.length() != 0) {
				purchaseData.setInitPurchaseResult(checkoutURL, returnURL, cancelURL, purchaseId);
				Intent intent = new Intent(PaymentOverviewActivity.this, PurchaseWebViewActivity.class);
				// The web view gets the order under the key purchaseData, the same key
				// doPaymentCreditCard uses for the card screen.
				intent.putExtra("purchaseData", purchaseData);
				startActivity(intent);
			}
		}

		@Override
		public void onHandledWebServiceException(Exception ex) {
			stopLoadingInitPurchase();
		}

		@Override
		public void onDialogRetryButton() {
			super.onDialogRetryButton();
			stopLoadingInitPurchase();
			// Retry passes the free-order button, so onBuyButtonClick takes the same path again.
			onBuyButtonClick(buttonBuyFreeOrder);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingInitPurchase();
		}

		@Override
		protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder dialogBuilder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();

			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_paypal);
			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_quantity);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_min, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_max, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_mult, strMessage[strMessage.length-1]));
            } else {
				super.checkRpcException(rpcException, dialogBuilder);
			}
		}
    }

    /**
     * Handles the reply to the credit card button's request. Unlike the free-order and PayPal
     * callbacks, it opens the web view with whatever browser_url, success_url and cancel_url the
     * reply holds, without testing them.
     */
    class InitializePurchaseiPay88Callback extends HandledDataRequestCallback<Map<String, Object>> {
    	public InitializePurchaseiPay88Callback(Activity activity) {
			super(activity);
		}

		@Override
		public void onDatabaseResult(Map<String, Object> result) {
			startLoadingInitPurchase();
		}

		@Override
		public void onWebServiceResult(Map<String, Object> result) {
			stopLoadingInitPurchase();
			String checkoutURL = (String)result.get("browser_url");
			String returnURL = (String)result.get("success_url");
			String cancelURL = (String)result.get("cancel_url");
			String purchaseId = result.get("purchaseId") == null ? EMPTY_STRING : String.valueOf((Integer)result.get("purchaseId"));
			purchaseData.setInitPurchaseResult(checkoutURL, returnURL, cancelURL, purchaseId);
			Intent intent = new Intent(PaymentOverviewActivity.this, PurchaseWebViewActivity.class);
			intent.putExtra("purchaseData", purchaseData);
			startActivity(intent);
		}

		@Override
		public void onHandledWebServiceException(Exception ex) {
			stopLoadingInitPurchase();
		}

		@Override
		public void onDialogRetryButton() {
			super.onDialogRetryButton();
			stopLoadingInitPurchase();
			// The credit card button is the one routed to doPaymentIPay88, so retry repeats this
			// flow.
			onBuyButtonClick(buttonBuyCreditCard);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingInitPurchase();
		}

		@Override
		protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder dialogBuilder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();

			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_paypal);
			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				setErrorMessageDialog(dialogBuilder, R.string.payment_error_quantity);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_min, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_max, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_mult, strMessage[strMessage.length-1]));
            } else {
				super.checkRpcException(rpcException, dialogBuilder);
			}
		}
    }

    /**
     * Handles the PayPal start request. The web view opens when at least one of checkout_token,
     * pp_url, success_url and cancel_url is non-empty; checkout_token only takes part in that test
     * and is not stored in purchaseData.
     */
    class InitializePurchasePayPalCallback extends HandledDataRequestCallback<Map<String, Object>> {
        public InitializePurchasePayPalCallback(Activity activity) {
            super(activity);
        }

        @Override
        public void onDatabaseResult(Map<String, Object> result) {
            startLoadingInitPurchase();
        }

        @Override
        public void onWebServiceResult(Map<String, Object> result) {
            stopLoadingInitPurchase();
            String purchaseId = result.get("purchaseId") == null ? EMPTY_STRING : String.valueOf((Integer)result.get("purchaseId"));
            String checkout_token = (String)result.get("checkout_token");
            String checkoutURL = (String)result.get("pp_url");
            String returnURL = (String)result.get("success_url");
            String cancelURL = (String)result.get("cancel_url");

            if ((checkout_token != null && checkout_token.length() != 0) ||
                    (checkoutURL != null && checkoutURL.length() != 0) ||
                    (returnURL != null && returnURL.length() != 0) ||
                    (cancelURL != null && cancelURL.length() != 0)) {

                purchaseData.setInitPurchaseResult(checkoutURL, returnURL, cancelURL, purchaseId);
                Intent intent = new Intent(PaymentOverviewActivity.this, PurchaseWebViewActivity.class);
                intent.putExtra("purchaseData", purchaseData);
                startActivity(intent);
            }
        }

        @Override
        public void onHandledWebServiceException(Exception ex) {
            stopLoadingInitPurchase();
        }

        @Override
        public void onDialogRetryButton() {
            super.onDialogRetryButton();
            stopLoadingInitPurchase();
            // Retry passes the PayPal button, so the same payment path runs again.
            onBuyButtonClick(buttonBuyPaypal);
        }

        @Override
        public void onDialogCancelButton() {
            super.onDialogCancelButton();
            stopLoadingInitPurchase();
        }

        @Override
        protected void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder dialogBuilder) {
            int code = rpcException.getCode();
            String message = rpcException.getDetailMessage();

            if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
                setErrorMessageDialog(dialogBuilder, R.string.payment_error_paypal);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
                setErrorMessageDialog(dialogBuilder, R.string.payment_error_quantity);
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_min, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_max, strMessage[strMessage.length-1]));
            } else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
                String strMessage[] = message.split(" ");
                setErrorMessageDialog(dialogBuilder, getResources().getString(R.string.payment_error_quantity_mult, strMessage[strMessage.length-1]));
            } else {
                super.checkRpcException(rpcException, dialogBuilder);
            }
        }
    }

    /**
     * The payment option is set before the delivery check, so the purchaseData forwarded to
     * DeliveryActivity already carries it. When no delivery step is needed, the free order is
     * started on the server directly.
     */
    protected void doPaymentFreeOrder() {
    	purchaseData.setPaymentOption("free_order");
    	// A deal with a delivery option needs a complete delivery first. DeliveryActivity gets the
    	// next screen in forwardClass and must receive valid data, and its result returns under
    	// request code REQUEST_DELIVERY_DATA.
    	if (purchaseData.getDeal().isHasDeliveryOption() && !purchaseData.getDelivery().isComplete()) {
        	//================= Direct to PurchaseWebViewActivity =================//
        	Intent intent = new Intent(PaymentOverviewActivity.this, DeliveryActivity.class);
        	intent.putExtra("forwardClass", ACTIVITY_CLASS_PROCESSING_PAYMENT);
        	intent.putExtra("forwardPurchaseData", purchaseData);
        	intent.putExtra("dataMustValid", Boolean.TRUE);
        	intent.putExtra("deliveryData", purchaseData.getDelivery());
        	startActivityForResult(intent, DeliveryActivity.REQUEST_DELIVERY_DATA);
    	} else {
        	//================= Call web service =================//
        	dataEngine.initPurchaseFreeOrder(purchaseData, initPurchaseFreeOrderCallback);
    	}
    }

    /**
     * Sets the deal_cc option and opens PaymentCreditCardActivity with purchaseData. It does so
     * either directly or, when delivery details are still needed, through DeliveryActivity with
     * that screen as forwardClass; no server call is made from here.
     */
    protected void doPaymentCreditCard() {
    	purchaseData.setPaymentOption("deal_cc");
    	if (purchaseData.getDeal().isHasDeliveryOption() && !purchaseData.getDelivery().isComplete()) {
        	//================= direct to PaymentCreditCardActivity =================//
        	Intent intent = new Intent(PaymentOverviewActivity.this, DeliveryActivity.class);
        	intent.putExtra("forwardClass", ACTIVITY_CLASS_PAYMENT_CREDIT_CARD);
        	intent.putExtra("forwardPurchaseData", purchaseData);
        	intent.putExtra("dataMustValid", Boolean.TRUE);
        	intent.putExtra("deliveryData", purchaseData.getDelivery());
        	startActivityForResult(intent, DeliveryActivity.REQUEST_DELIVERY_DATA);
    	} else {
        	//================= direct to PaymentCreditCardActivity =================//
        	Intent intent = new Intent(PaymentOverviewActivity.this, PaymentCreditCardActivity.class);
        	intent.putExtra("purchaseData", purchaseData);
        	startActivity(intent);
    	}
    }

    /**
     * Uses the same delivery gate as the free order. Once delivery is settled, it asks the server
     * to start a PayPal payment, and initPurchasePayPalCallback handles the reply.
     */
    protected void doPaymentPayPal() {
    	purchaseData.setPaymentOption("paypal_wps");
    	if (purchaseData.getDeal().isHasDeliveryOption() && !purchaseData.getDelivery().isComplete()) {
        	//================= Direct to PurchaseWebViewActivity =================//
        	Intent intent = new Intent(PaymentOverviewActivity.this, DeliveryActivity.class);
        	intent.putExtra("forwardClass", ACTIVITY_CLASS_PROCESSING_PAYMENT);
        	intent.putExtra("forwardPurchaseData", purchaseData);
        	intent.putExtra("dataMustValid", Boolean.TRUE);
        	intent.putExtra("deliveryData", purchaseData.getDelivery());
        	startActivityForResult(intent, DeliveryActivity.REQUEST_DELIVERY_DATA);
    	} else {
        	//================= Call web service =================//
        	dataEngine.initPurchasePayPal(purchaseData, initPurchasePayPalCallback);
    	}
    }

    /**
     * Run by the credit card button. It uses the same delivery gate, and otherwise sends a server
     * request that initPurchaseIPay88Callback answers.
     */
    protected void doPaymentIPay88() {
    	purchaseData.setPaymentOption("ipay88");
    	if (purchaseData.getDeal().isHasDeliveryOption() && !purchaseData.getDelivery().isComplete()) {
        	//================= Direct to PurchaseWebViewActivity =================//
        	Intent intent = new Intent(PaymentOverviewActivity.this, DeliveryActivity.class);
        	intent.putExtra("forwardClass", ACTIVITY_CLASS_PROCESSING_PAYMENT);
        	intent.putExtra("forwardPurchaseData", purchaseData);
        	intent.putExtra("dataMustValid", Boolean.TRUE);
        	intent.putExtra("deliveryData", purchaseData.getDelivery());
        	startActivityForResult(intent, DeliveryActivity.REQUEST_DELIVERY_DATA);
    	} else {
        	//================= Call web service =================//
        	dataEngine.initPurchaseIPay88(purchaseData, initPurchaseIPay88Callback);
    	}
    }

    /**
     * A zero amount sends no request and shows nothing. onApplyCreditClick turns unparsable text
     * into zero, so "abc" or an empty field is ignored silently; comparing as BigDecimal treats
     * 0.0 and -0.0 alike.
     */
    protected void doApplyDealCredit(Double numberOfCredit) {
    	if (BigDecimal.ZERO.compareTo(BigDecimal.valueOf(numberOfCredit)) != 0) {
			dataEngine.dealCredit(dealCreditCallback, purchaseData, numberOfCredit);
    	}
    }

    /**
     * An empty code gets a local alert and no request. Otherwise the coupon is checked for this
     * deal id and the current quantity, which is why a later quantity change resets the discount.
     */
    protected void doApplyCouponCode(String couponCode) {
    	if (couponCode == null || couponCode.length() == 0) {
    		createAndShowAlertDialog(
    				getString(R.string.title_empty_coupon),
            		getString(R.string.error_empty_coupon_code));
    	} else {
			dataEngine.validateCoupon(purchaseData.getDeal().dealId(), purchaseData.getQuantity(), couponCode, validationCouponCodeCallback);
    	}
    }

    /**
     * Shows the coupon input, hides the credit one, and then redraws the discount texts for the
     * new choice. It takes the clicked View, the form that layout onClick handlers use.
     */
    public void onRadioButtonCheckDealCouponClicked(View view) {
    	layoutDiscountCart.setVisibility(View.VISIBLE);
		layoutCouponCode.setVisibility(View.VISIBLE);
		layoutDealCredit.setVisibility(View.GONE);
		editCouponCode.requestFocus();
		doUpdateDiscountCart();

		// scroll to the discount section once the layout has been updated
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollViewOverview.scrollTo(0, layoutDiscountCart.getTop());
			}
		});
    }

	/**
	 * Mirrors the coupon handler for deal credit; doUpdateDiscountCart now shows the balance if it
	 * has been loaded.
	 */
	public void onRadioButtonCheckDealCreditClicked(View view) {
		layoutDiscountCart.setVisibility(View.VISIBLE);
		layoutCouponCode.setVisibility(View.GONE);
		layoutDealCredit.setVisibility(View.VISIBLE);
		editDealCredit.requestFocus();
		doUpdateDiscountCart();

		// scroll to the discount section once the layout has been updated
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollViewOverview.scrollTo(0, layoutDiscountCart.getTop());
			}
		});
    }

	/**
	 * Buttons are told apart by identity, which also lets the retry handlers replay a payment by
	 * passing the same button. The credit card button starts the iPay88 flow, and any other view
	 * does nothing.
	 */
	public void onBuyButtonClick(View view) {
		if (view == buttonBuyFreeOrder) {
			doPaymentFreeOrder();
		} else if (view == buttonBuyCreditCard) {
			doPaymentIPay88();
		} else if (view == buttonBuyPaypal) {
			doPaymentPayPal();
		}
	}

	/**
	 * Hides the keyboard, then validates the typed code. If a discount is already applied, the
	 * buyer must first confirm replacing it.
	 */
	public void onApplyCouponClick(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(editCouponCode.getWindowToken(), 0);

		if (purchaseData.getDiscountCart() == null) {
			String couponCode = editCouponCode.getText().toString();
			doApplyCouponCode(couponCode);
		} else {
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	// The positive button is labelled cancel and only closes the prompt, while the
	    	// negative one, labelled continue, applies the code. The text is read when continue is
	    	// pressed, not when the prompt opens.
	    	alertDialogBuilder.setMessage(R.string.message_override_discount)
	    		.setCancelable(true)
	    		.setPositiveButton(R.string.button_cancel, null)	// use default behavior (null) to close dialog
	    		.setNegativeButton(R.string.button_continue, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				String couponCode = editCouponCode.getText().toString();
	    				doApplyCouponCode(couponCode);
	    			}
	    		});

	    	AlertDialog alertDialog = alertDialogBuilder.create();
	    	alertDialog.show();
		}
	}

	/**
	 * Same flow as the coupon click, but for deal credit, with the typed amount parsed as a number
	 * before anything is sent.
	 */
	public void onApplyCreditClick(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(editDealCredit.getWindowToken(), 0);

		if (purchaseData.getDiscountCart() == null) {
			String numberOfDealCreditUsedInString = editDealCredit.getText().toString();
			Double numberOfDealCreditUsed = 0d;
			try {
				// Parsing uses the US number format, so "1,250.5" gives 1250.5 and "2,5" gives 25
				// because the comma is a grouping sign. Parsing stops at the first character it
				// cannot use, so "12abc" gives 12, while text with no leading number throws and
				// counts as zero.
				NumberFormat format = NumberFormat.getInstance(Locale.US);
				Number number = format.parse(numberOfDealCreditUsedInString);
				numberOfDealCreditUsed = number.doubleValue();
			} catch (Exception ex) {
				numberOfDealCreditUsed = 0d;
			} finally {
				// Because of finally, doApplyDealCredit runs on both paths, but it drops a zero
				// amount.
				doApplyDealCredit(numberOfDealCreditUsed);
			}
		} else {
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setMessage(R.string.message_override_discount)
	    		.setCancelable(true)
	    		.setPositiveButton(R.string.button_cancel, null)	// use default behavior (null) to close dialog
	    		.setNegativeButton(R.string.button_continue, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				String numberOfDealCreditUsedInString = editDealCredit.getText().toString();
	    				Double numberOfDealCreditUsed = 0d;
	    				try {
	    					NumberFormat format = NumberFormat.getInstance(Locale.US);
	    					Number number = format.parse(numberOfDealCreditUsedInString);
	    					numberOfDealCreditUsed = number.doubleValue();
	    				} catch (Exception ex) {
	    					numberOfDealCreditUsed = 0d;
	    				} finally {
	    					doApplyDealCredit(numberOfDealCreditUsed);
	    				}
	    			}
	    		});

	    	AlertDialog alertDialog = alertDialogBuilder.create();
	    	alertDialog.show();
		}
	}

	/**
	 * Sends the current comments so the editor opens with them; the reply comes back to
	 * onActivityResult.
	 */
	public void onOrderCommentClick(View view) {
		Intent intent = new Intent(PaymentOverviewActivity.this, OrderCommentsActivity.class);
		intent.putExtra("orderComments", purchaseData.getOrderComments().getComments());
		startActivityForResult(intent, OrderCommentsActivity.REQUEST_CODE_FOR_ORDER_COMMENTS);
	}

	/**
	 * Unlike the payment gates, this sends dataMustValid false and no forwardClass or
	 * forwardPurchaseData. The result is applied by onActivityResult under REQUEST_DELIVERY_DATA.
	 */
	public void onDeliveryInformationClick(View view) {
		Intent intent = new Intent(PaymentOverviewActivity.this, DeliveryActivity.class);
		intent.putExtra("deliveryData", purchaseData.getDelivery());
		intent.putExtra("dataMustValid", Boolean.FALSE);
		startActivityForResult(intent, DeliveryActivity.REQUEST_DELIVERY_DATA);
	}

	/**
	 * Shows the outcome of a discount request or a local input error. setCancelable(false) means
	 * the back key does not close it, only its close button does.
	 */
	public void createAndShowAlertDialog(String title, String message) {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle(title);
    	alertDialogBuilder.setMessage(message)
    		.setCancelable(false)
    		.setPositiveButton(R.string.button_close, null);	// use default (null) to close dialog

    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }

	/**
	 * Shares loadingValidatingDealCredit with startLoadingValidatingDealCredit, so either start
	 * method shows the same dialog and either stop method closes it.
	 */
	public void startDealCreditIndicator() {
		if (loadingValidatingDealCredit == null) {
			loadingValidatingDealCredit = ProgressDialog.show(PaymentOverviewActivity.this, null, getString(R.string.loading_message_credit));
		} else {
			loadingValidatingDealCredit.show();
		}
	}

	public void stopDealCreditIndicator() {
		if (loadingValidatingDealCredit != null) {
			loadingValidatingDealCredit.dismiss();
		}
	}

	/**
	 * Each start method creates its dialog once with ProgressDialog.show and shows that same
	 * instance again later. Each stop method does nothing if its dialog was never created.
	 */
	public void startLoadingValidatingCouponCode() {
		if (loadingValidatingCouponCode == null) {
			loadingValidatingCouponCode = ProgressDialog.show(PaymentOverviewActivity.this, null, getString(R.string.loading_message_coupon));
		} else {
			loadingValidatingCouponCode.show();
		}
	}

	public void stopLoadingValidatingCouponCode() {
		if (loadingValidatingCouponCode != null) {
			loadingValidatingCouponCode.dismiss();
		}
	}

	public void startLoadingValidatingDealCredit() {
		if (loadingValidatingDealCredit == null) {
			loadingValidatingDealCredit = ProgressDialog.show(PaymentOverviewActivity.this, null, getString(R.string.loading_message_credit));
		} else {
			loadingValidatingDealCredit.show();
		}
	}

	public void stopLoadingValidatingDealCredit() {
		if (loadingValidatingDealCredit != null) {
			loadingValidatingDealCredit.dismiss();
		}
	}

	/**
	 * This one dialog is shared by the free order, iPay88 and PayPal callbacks.
	 */
	public void startLoadingInitPurchase() {
		if (loadingInitPurchase == null) {
			loadingInitPurchase = ProgressDialog.show(PaymentOverviewActivity.this, null, getString(R.string.payment_progress));
		} else {
			loadingInitPurchase.show();
		}
	}

	public void stopLoadingInitPurchase() {
		if (loadingInitPurchase != null) {
			loadingInitPurchase.dismiss();
		}
	}
}
