package com.valralin.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.model.StateData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.ErrorCodes;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.view.RoundBorderLayout;
import com.zenvavo.remoting.exception.RpcException;

import java.util.ArrayList;
import java.util.Map;

public class DeliveryActivity extends Activity {
	private static final String TAG = "DeliveryActivity";
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Request codes for starting this activity for a result. The result always carries
	 * EXTRA_DELIVERY_DATA.
	 */
	public static final int REQUEST_DELIVERY_DATA = 123456;
	public static final int REQUEST_COMPLETING_DELIVERY = 654321;
	
	/**
	 * Boolean extra. When true, Continue refuses to go on while a required field is empty.
	 */
	public static final String EXTRA_DATA_MUST_VALID = "dataMustValid"; 
	public static final String EXTRA_PURCHASE_DATA = "purchaseData";
	public static final String EXTRA_DELIVERY_DATA = "deliveryData";
	//forward data to next activity
	public static final String EXTRA_FORWARD_CLASS = "forwardClass";
	public static final String EXTRA_FORWARD_PURCHASE_DATA = "forwardPurchaseData";
	
	private ValraLinApplication application;
	private DataEngine dataEngine;
	
	private LinearLayout layoutOption;
	//Delivery to other place
	private RelativeLayout layoutStores;
	//Same as billing
	private RelativeLayout layoutIsDeliverySameAsBilling;
	private CheckBox checkBoxIsDeliverySameAsBilling;
	//User's delivery information list
	private Spinner spinnerStoreDelivery;
	//Access user delivery information stored in database to load them into spinnerStoreDelivery
	private ProgressBar progressBarLoadDelivery;
	//To inform user that data can't be loaded from database
	private TextView textSavedNotAvailable;
	//User's delivery information
	private RoundBorderLayout layoutInfo;
	private Spinner spinnerTitle;
	private EditText editTextFirstName;
	private EditText editTextLastName;
	private EditText editTextStreetAddress1;
	private EditText editTextStreetAddress2;
	private EditText editTextCity;
	private Spinner spinnerCountry;
	private EditText editTextPostalCode;
	private EditText editTextMobileNumber;
	//User's purchase delivery informaiton, in my only 
	private Spinner spinnerState;
	private Button buttonContinue;
	
	private ProgressDialog loadingInitPurchase;
	
	private boolean storeHasBeenLoaded = true;
	
	//Forbid to user to continue paying until they have enters values
	private boolean isMustComplete = false;
	
	//Delivery data given by activity calling it, as passed data or stored
	private DeliveryData deliveryData;
	private HandledDataRequestCallback<DeliveryData[]> dataRequestDeliveryData;
	
	private ScrollView scrollViewDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.delivery_activity);
	
		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();
		
		layoutOption = (LinearLayout)findViewById(R.id.layout_options);
		layoutStores = (RelativeLayout)findViewById(R.id.layout_stores);
		scrollViewDatas = (ScrollView)findViewById(R.id.scrollview_information);
		layoutIsDeliverySameAsBilling = (RelativeLayout)findViewById(R.id.delivery_same_as_billing_area);
		checkBoxIsDeliverySameAsBilling = (CheckBox)findViewById(R.id.delivery_same_as_billing_check);
		spinnerStoreDelivery = (Spinner)findViewById(R.id.spinner_delivery);
		progressBarLoadDelivery = (ProgressBar)findViewById(R.id.progress_delivery);
		textSavedNotAvailable = (TextView)findViewById(R.id.text_delivery_not_available);
		layoutInfo = (RoundBorderLayout)findViewById(R.id.delivery_info_layout);
		spinnerTitle = (Spinner)findViewById(R.id.delivery_title);
		editTextFirstName = (EditText)findViewById(R.id.delivery_first_name_input);
		editTextLastName = (EditText)findViewById(R.id.delivery_last_name_input);
		editTextStreetAddress1 = (EditText)findViewById(R.id.delivery_street_one_input);
		editTextStreetAddress2 = (EditText)findViewById(R.id.delivery_street_two_input);
		editTextCity = (EditText)findViewById(R.id.delivery_city_input);
		spinnerCountry = (Spinner)findViewById(R.id.delivery_country);
		editTextPostalCode = (EditText)findViewById(R.id.delivery_postal_code_input);
		editTextMobileNumber = (EditText)findViewById(R.id.delivery_mobile_number_input);
		spinnerState = (Spinner)findViewById(R.id.delivery_state);
		buttonContinue = (Button)findViewById(R.id.continue_button);
		
		editTextMobileNumber.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only IME_NULL, which is the Enter key, acts as Continue. Any other action
				// returns false and keeps its default handling.
				if(actionId == EditorInfo.IME_NULL){
					onContinueClick(v);
					handled = true;
				}
				return handled;
			}
		});
		
		spinnerStoreDelivery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//discard first call as spinner is populated, when it is a new Delivery that has been saved or passed
				//In this case set to false storeHasBeenLoaded
				if(storeHasBeenLoaded){
					storeHasBeenLoaded = false;
				}else{
					AdapterDelivery adapter = (AdapterDelivery)parent.getAdapter();
					DeliveryData deliveryData = adapter.getItem(position);
					doLoadDelivery(deliveryData);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		//get an array adapter to display list
		ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item_right_aligned,
				getResources().getStringArray(R.array.list_title));
		titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTitle.setAdapter(titleAdapter);
		
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item_right_aligned,
				getResources().getStringArray(R.array.list_country));
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(countryAdapter);
		
		//no bottom button area
		layoutOption.setVisibility(View.GONE);
		//no delivery to same place layout
		layoutIsDeliverySameAsBilling.setVisibility(View.GONE);
		
		//at launch we try to get data from DB but we don't have passed data to display in scrollview
		//so by default scrollview should be invisible, and when activity starts method onStart is called
		//from this one we call getCustomerDeliveryInformation DB
		scrollViewDatas.setVisibility(View.GONE);
		// Starts in the loading state: the progress bar is shown and the saved-delivery spinner is
		// hidden until the fetch from onStart answers.
		layoutStores.setVisibility(View.VISIBLE);
		scrollViewDatas.setVisibility(View.VISIBLE);
		spinnerStoreDelivery.setVisibility(View.GONE);
		progressBarLoadDelivery.setVisibility(View.VISIBLE);
		textSavedNotAvailable.setVisibility(View.GONE);
		
		// This condition always holds, so the state spinner always gets its adapter.
		// doLoadDelivery and doSaveDelivery rely on that.
		if("my".equals("my")){
			StateDeliveryAdapter stateAdapter = new StateDeliveryAdapter(this,
					R.layout.spinner_item_right_aligned,
					CountryUtils.getListState());
			stateAdapter.setDropDownViewResource(R.layout.spinner_item_right_aligned);
			spinnerState.setAdapter(stateAdapter);
			spinnerState.setOnItemSelectedListener(stateAdapter);
			spinnerState.setSelection(0);
		}
		
		//check if a delivery has been passed so populating fields, otherwise create another
		Intent intent = getIntent();
		// A purchase extra takes priority over a delivery extra. With neither, the form starts
		// empty and the first automatic selection from the saved list fills it.
		if(intent.hasExtra(EXTRA_PURCHASE_DATA)){
			PurchaseData intentPurchaseData = intent.getExtras().getParcelable(EXTRA_PURCHASE_DATA);
			deliveryData = new DeliveryData(intentPurchaseData.getDelivery());
			doLoadDelivery(deliveryData);
			// when a delivery or purchase passed it means that we already have savedDelivery so don't
			// populate spinner, unless the passed delivery is empty
			storeHasBeenLoaded = !deliveryData.isEmpty();
		}else if(intent.hasExtra(EXTRA_DELIVERY_DATA)){
			deliveryData = intent.getExtras().getParcelable(EXTRA_DELIVERY_DATA);
			doLoadDelivery(deliveryData);
			storeHasBeenLoaded = !deliveryData.isEmpty();
		}else{
			deliveryData = new DeliveryData();
			storeHasBeenLoaded = false;
		}
		
		// When the extra is absent, isMustComplete stays false and Continue does not check the
		// fields.
		if(intent.hasExtra(EXTRA_DATA_MUST_VALID)){
			isMustComplete = intent.getExtras().getBoolean(EXTRA_DATA_MUST_VALID);
		}
		
		dataRequestDeliveryData = new GetCustomerDeliveryInfo(this);		
		
		editTextFirstName.requestFocus();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, not only the first, so the saved list is fetched again each time
		// the activity becomes visible.
		dataEngine.getCustomerDeliveryInformation(dataRequestDeliveryData);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Sets the flag back so that the refill from onStart on return skips its automatic first
		// selection again, and the fields the user has are kept.
		storeHasBeenLoaded = true;
	}
	
	public void onContinueClick(View view){
		DeliveryData saveDeliveryData = doSaveDelivery();
		
		//Hide keyboard before paying
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(	editTextMobileNumber.getWindowToken(),
										InputMethodManager.RESULT_UNCHANGED_SHOWN);

		// The delivery is read from the form before this check. When isMustComplete is false, it
		// goes on with whatever was entered, empty fields included.
		if( !isMustComplete || isInputValid()){
			doPayment(saveDeliveryData);
		}
	}
	
	public void onNewClick(View view){
		doNewDelivery();
	}
	
	public DeliveryData doSaveDelivery(){
		DeliveryData savedDelivery = new DeliveryData();
		savedDelivery.setIsSameAsBilling(checkBoxIsDeliverySameAsBilling.isChecked());
		// Title and country are stored as the text shown in the selected view, which is what
		// setSpinnerValue matches on when loading.
		savedDelivery.setTitle(((TextView)spinnerTitle.getSelectedView()).getText().toString());
		savedDelivery.setFirstName(editTextFirstName.getText().toString());
		savedDelivery.setLastName(editTextLastName.getText().toString());
		savedDelivery.setStreetAddress1(editTextStreetAddress1.getText().toString());
		savedDelivery.setStreetAddress2(editTextStreetAddress2.getText().toString());
		savedDelivery.setCity(editTextCity.getText().toString());
		savedDelivery.setCountry(((TextView)spinnerCountry.getSelectedView()).getText().toString());
		savedDelivery.setPostalCode(editTextPostalCode.getText().toString());
		savedDelivery.setMobileNumber(editTextMobileNumber.getText().toString());
	
		if("my".equals("my") && spinnerState != null){
			StateData stateData = new StateData();
			if(spinnerState.getSelectedItem() != null){
				// With nothing selected, an empty StateData is stored instead of null.
				stateData = (StateData)spinnerState.getAdapter().getItem(spinnerState.getSelectedItemPosition());
			}
			savedDelivery.setState(stateData);
		}
		
		return savedDelivery;
	}
	
	/**
	 * When delivery is new then empty data's must be put.
	 * There are 2 different conditions to load data's :
	 * the first is when user has saved delivery data through DB and data's are loaded from spinner
	 * the second is when activity has been launched from another activity and a purchaseData, containing
	 *  deliveryData, or an instance of deliveryData must be loaded
	 * @param loadedData
	 */
	public void doLoadDelivery(DeliveryData loadedData){
		if(loadedData != null){
			checkBoxIsDeliverySameAsBilling.setChecked(loadedData.isSameAsBilling());
			setSpinnerValue(spinnerTitle, loadedData.getTitle());
			editTextFirstName.setText(loadedData.getFirstName());
			editTextLastName.setText(loadedData.getLastName());
			editTextStreetAddress1.setText(loadedData.getStreetAddress1());
			editTextStreetAddress2.setText(loadedData.getStreetAddress2());
			editTextCity.setText(loadedData.getCity());
			setSpinnerValue(spinnerCountry, loadedData.getCountry());
			editTextPostalCode.setText(loadedData.getPostalCode());
			editTextMobileNumber.setText(loadedData.getMobileNumber());
			
			StateDeliveryAdapter adapterSpinner = (StateDeliveryAdapter) spinnerState.getAdapter();
			int positionSelected = adapterSpinner.getPosition(loadedData.getStateData());
			// A state not found in the list falls back to the first entry.
			if (positionSelected < 0)
				positionSelected = 0;
			
			spinnerState.setSelection(positionSelected);
		}
	}
	
	public void doNewDelivery(){
		checkBoxIsDeliverySameAsBilling.setChecked(false);
		spinnerTitle.setSelection(0);
		editTextFirstName.setText(EMPTY_STRING);
		editTextLastName.setText(EMPTY_STRING);
		editTextStreetAddress1.setText(EMPTY_STRING);
		editTextStreetAddress2.setText(EMPTY_STRING);
		editTextCity.setText(EMPTY_STRING);
		spinnerCountry.setSelection(0);
		editTextPostalCode.setText(EMPTY_STRING);
		editTextMobileNumber.setText(EMPTY_STRING);
		//first item is null or by default
		spinnerState.setSelection(0);
		
		//set focus to firstName and scroll to edit area
		editTextFirstName.requestFocus();
		// Posted so the scroll runs after the current message, once the focus change and field
		// resets above have been handled.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollViewDatas.scrollTo(0, layoutInfo.getTop());				
			}
		});
	}
	
	private void doPayment(DeliveryData saveDeliveryData){
		//can forward something
		Intent intent = getIntent();
		// Both extras are needed to forward. With either one missing, the entered delivery is just
		// returned to the caller.
		if(intent.hasExtra(EXTRA_FORWARD_CLASS) && intent.hasExtra(EXTRA_FORWARD_PURCHASE_DATA)){		
			PurchaseData purchaseData = intent.getParcelableExtra(EXTRA_FORWARD_PURCHASE_DATA);
			String forwardClass = intent.getStringExtra(EXTRA_FORWARD_CLASS); 
		
			//completing delivery data
			purchaseData.getDelivery().copyDelivery(saveDeliveryData);
			
			// PayPal, iPay88 and the free order first ask the server to start the purchase and
			// forward from their callbacks. Credit card forwards at once. With none of the four,
			// nothing happens and the activity stays open.
			if(purchaseData.isPaymentOptionPayPal()){			
				InitializePurchasePayPalCallback payPalCallback = new InitializePurchasePayPalCallback(	this,
																					purchaseData,
																					forwardClass);
				dataEngine.initPurchasePayPal(purchaseData, payPalCallback);
			}else if(purchaseData.isPaymentOptionCreditCard()){
				forwardActivity(forwardClass, purchaseData, saveDeliveryData);
			}else if (purchaseData.isPaymentOptionIPay88()){
				InitializePurchaseiPay88Callback iPay88Callback = new InitializePurchaseiPay88Callback(
						this, purchaseData, forwardClass);
				dataEngine.initPurchaseIPay88(purchaseData, iPay88Callback);
			}else if (purchaseData.isPaymentOptionFreeOrder()){
				dataEngine.initPurchaseFreeOrder(purchaseData, new InitializePurchaseiPay88Callback(
						this, purchaseData, forwardClass));
			}			
			
		//return saved delivery
		}else{
			Intent intentData = new Intent();
			intentData.putExtra(EXTRA_DELIVERY_DATA, saveDeliveryData);
			setResult(RESULT_OK, intentData);
			finish();
		}
	}
	
	private void setSpinnerValue(Spinner spinner, String value){
		SpinnerAdapter adapter = spinner.getAdapter();
		int count = adapter.getCount();
		for(int i=0; i < count; i++){
			// Compares the adapter item with the stored text. With no match, or a null value, the
			// spinner keeps its current selection.
			if(adapter.getItem(i).equals(value)){
				spinner.setSelection(i);
				break;
			}
		}
	}
	
	private void startLoadDeliveryInfo(){
		progressBarLoadDelivery.setVisibility(View.VISIBLE);
		spinnerStoreDelivery.setVisibility(View.INVISIBLE);
		textSavedNotAvailable.setVisibility(View.GONE);
	}
	
	private void stopLoadDeliveryInfo(){
		progressBarLoadDelivery.setVisibility(View.INVISIBLE);
		// A missing adapter and an empty one are treated alike: the spinner is hidden and the "not
		// available" text is shown.
		if(spinnerStoreDelivery.getAdapter() == null || spinnerStoreDelivery.getAdapter().getCount() == 0){
			spinnerStoreDelivery.setVisibility(View.GONE);
			textSavedNotAvailable.setVisibility(View.VISIBLE);
		}else{
			spinnerStoreDelivery.setVisibility(View.VISIBLE);
			textSavedNotAvailable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method used to init and load data's into delivery list spinner.
	 * @param arrayDeliveryData
	 */
	private void loadDeliveryInfoToSpinner(DeliveryData[] arrayDeliveryData){
		AdapterDelivery adapter = new AdapterDelivery(	this,
														android.R.layout.simple_spinner_item,
														arrayDeliveryData);
		spinnerStoreDelivery.setAdapter(adapter);
	}
	
	public boolean isInputValid(){
		boolean isValid = true;
		// The "isValid &&" short-circuits, so once one field fails the later checks are not run.
		// Only one alert is shown, for the first empty field in this order. isInputFilled returns
		// true when the field has text.
		isValid &= isValid && isInputFilled(editTextFirstName, R.string.error_delivery_first_name);
		isValid &= isValid && isInputFilled(editTextLastName, R.string.error_delivery_last_name);
		isValid &= isValid && isInputFilled(editTextStreetAddress1, R.string.error_delivery_street_one);
		isValid &= isValid && isInputFilled(editTextCity, R.string.error_delivery_city);
		isValid &= isValid && isInputFilled(editTextPostalCode, R.string.error_delivery_postal_code);
		isValid &= isValid && isInputFilled(editTextMobileNumber, R.string.error_delivery_mobile_number);
		return isValid;
	}
	
	public boolean isInputFilled(final EditText field, int errorMessage){
		boolean isNotEmpty = true;
		
		// Only a zero-length field fails, so a field holding only spaces counts as filled.
		if(field.getText().length() <= 0){
			new SimpleAlertDialogBuilder(this,
					R.string.error,
					errorMessage)
				.setCancelButton(new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						field.requestFocus();
					}
				})
				.create()
				.show();
			isNotEmpty = false;
		}
		
		return isNotEmpty;
	}
	
	public void startLoadingInitPurchase(){
		// The dialog is created once and shown again on later calls, so repeated payment attempts
		// reuse it.
		if(loadingInitPurchase == null){
            loadingInitPurchase = ProgressDialog.show(this, null, getString(R.string.payment_progress));
        }else{
        	loadingInitPurchase.show();
        }
	}
	
	public void stopLoadingInitPurchase(){
		if(loadingInitPurchase != null){
			loadingInitPurchase.dismiss();
        }
	}
	
	public void forwardActivity(String forwardClass, PurchaseData purchaseData, DeliveryData completeDelivery){
		try {
			@SuppressWarnings("rawtypes")
			Class forwardActivityClass = Class.forName(forwardClass);
			Intent intent = new Intent(this, forwardActivityClass);
			intent.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
			startActivity(intent);	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			//also return delivery
			Intent intentData = new Intent();
			intentData.putExtra(EXTRA_DELIVERY_DATA, completeDelivery);
			setResult(RESULT_OK, intentData);
			finish();
		}
	}	
	
	/**
	 * Loads the user's saved deliveries into the spinner and manages the loading and "not
	 * available" states.
	 */
	class GetCustomerDeliveryInfo extends HandledDataRequestCallback<DeliveryData[]> {
		public GetCustomerDeliveryInfo(Activity activity){
			super(activity);
			setOmitDialog(true);
		}

		@Override
		public void onDatabaseResult(DeliveryData[] result) {
			// The database stage's result is ignored. It only switches the saved list to its
			// loading state.
			startLoadDeliveryInfo();
		}

		@Override
		public void onWebServiceResult(DeliveryData[] result) {
			if(result != null && result.length > 0){
				loadDeliveryInfoToSpinner(result);
				//Even after an error if DeliveryInformation can be retreives from DB then show error
				if(error != null){
					showAlertDialog(error);
				}
			}
			stopLoadDeliveryInfo();
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			// The first exception is only stored. An exception that arrives after isFinished is
			// already set stops the loading state and shows the alert at once.
			if(isFinished) {
				stopLoadDeliveryInfo();
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
		}
		
		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadDeliveryInfo();
		}
	}
	
	/**
	 * Starts a PayPal purchase on the server, stores the returned URLs and purchase id in the
	 * purchase, then forwards.
	 */
	class InitializePurchasePayPalCallback extends HandledDataRequestCallback<Map<String,Object>>{
		private PurchaseData purchaseData;
		private String forwardClass;
		
		public InitializePurchasePayPalCallback(Activity activity, PurchaseData purchaseData,
				String forwardClass){
			super(activity);
			this.purchaseData = purchaseData;
			this.forwardClass = forwardClass;
		}
		
		@Override
		public void onDatabaseResult(Map<String, Object> result) {
			startLoadingInitPurchase();
		}

		@Override
		public void onWebServiceResult(Map<String, Object> result) {
			stopLoadingInitPurchase();
			String purchaseId = result.get("purchaseId") == null ? EMPTY_STRING : String.valueOf((Integer)result.get("purchaseId"));
		    String checkoutToken = (String)result.get("checkout_token");
		    String payPalUrl = (String)result.get("pp_url");
		    String successUrl = (String)result.get("success_url");
		    String cancelUrl = (String)result.get("cancel_url");
		    
		    // Gives up only when all four values are missing or empty. If any one is present, it
		    // goes on with whatever is there.
		    if((checkoutToken == null || checkoutToken.length() == 0) &&
		      (payPalUrl == null || payPalUrl.length() == 0) &&
		      (successUrl == null || successUrl.length() == 0) &&
		      (cancelUrl == null || cancelUrl.length() == 0)){
		    	//in case a problem occurs
		    	return;     	
		    }else{
	  			purchaseData.setInitPurchaseResult(payPalUrl, successUrl, cancelUrl, purchaseId);
	  			forwardActivity(forwardClass, purchaseData, purchaseData.getDelivery());
			}					
		}
		
		@Override
		public void onHandledWebServiceException(Exception e) {
			stopLoadingInitPurchase();
		}

		@Override
		public void onDialogRetryButton() {
			super.onDialogRetryButton();
			stopLoadingInitPurchase();
			// Retry goes through the whole continue path again, so the form is read and validated
			// anew before another server call.
			onContinueClick(buttonContinue);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingInitPurchase();
		}

		@Override
		protected
		void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder builder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();
			
			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				// Error: Make payment failure
				setErrorMessageDialog(builder, R.string.payment_error_paypal);

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				// Error: Please make sure the quantity available is positive
				setErrorMessageDialog(builder, R.string.payment_error_quantity);

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
				// Error: Please check the product minimum quantity
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_min,
																	tempMessage[tempMessage.length - 1]));

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
				// Error: Please check the product maximum quantity
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_max,
																	tempMessage[tempMessage.length - 1]));

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
				// Error: Please check the product quantity multiple (bulk
				// quantity)
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_mult,
																	tempMessage[tempMessage.length - 1]));

			} else {
				// other general RpcExceptions
				super.checkRpcException(rpcException, builder);
			}
		}
	}
	
	/**
	 * Same flow as the PayPal callback, but reads "browser_url" (a free order's "fo_url") as the
	 * checkout URL and forwards without checking for empty values.
	 */
	class InitializePurchaseiPay88Callback extends HandledDataRequestCallback<Map<String,Object>>{
		
		private PurchaseData purchaseData;
		private String forwardClass;
		
		public InitializePurchaseiPay88Callback(Activity activity,
				PurchaseData purchaseData, String forwardClass) {
			super(activity);
			this.purchaseData = purchaseData;
			this.forwardClass = forwardClass;
		}
	
		@Override
		public void onDatabaseResult(Map<String, Object> result) {
			startLoadingInitPurchase();
		}

		@Override
		public void onWebServiceResult(Map<String, Object> result) {	
			stopLoadingInitPurchase();
			
			String checkoutURL = (String) result.get(purchaseData.isPaymentOptionFreeOrder() ? "fo_url" : "browser_url");
			String successURL = (String) result.get("success_url");
			String cancelURL = (String) result.get("cancel_url");
			String purchaseId = result.get("purchaseId") == null ? EMPTY_STRING : String.valueOf((Integer) result.get("purchaseId"));
			
			purchaseData.setInitPurchaseResult(checkoutURL, successURL, cancelURL, purchaseId);
			//Important to set it back to savedDelivery, later it will be forwarded back to previous activity
			forwardActivity(forwardClass, purchaseData, purchaseData.getDelivery());
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			stopLoadingInitPurchase();
		}

		@Override
		public void onDialogRetryButton() {
			super.onDialogRetryButton();
			stopLoadingInitPurchase();
			onContinueClick(buttonContinue);
		}

		@Override
		public void onDialogCancelButton() {
			super.onDialogCancelButton();
			stopLoadingInitPurchase();
		}
		
		@Override
		protected
		void checkRpcException(RpcException rpcException, SimpleAlertDialogBuilder builder) {
			int code = rpcException.getCode();
			String message = rpcException.getDetailMessage();
			
			if (code == ErrorCodes.RPC_SYSTEM_ERROR && message.contains("PayPal token")) {
				// Error: Make payment failure
				setErrorMessageDialog(builder, R.string.payment_error_paypal);

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity sold out")) {
				// Error: Please make sure the quantity available is positive
				setErrorMessageDialog(builder, R.string.payment_error_quantity);

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity minimum")) {
				// Error: Please check the product minimum quantity
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_min,
																	tempMessage[tempMessage.length - 1]));

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity maximum")) {
				// Error: Please check the product maximum quantity
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_max,
																	tempMessage[tempMessage.length - 1]));

			} else if (code == ErrorCodes.ERROR_ILLEGAL_ARGUMENT && message.contains("quantity multiple")) {
				// Error: Please check the product quantity multiple (bulk
				// quantity)
				String[] tempMessage = message.split(" ");
				setErrorMessageDialog(	builder,
										getResources().getString(	R.string.payment_error_quantity_mult,
																	tempMessage[tempMessage.length - 1]));

			} else {
				// other general RpcExceptions
				super.checkRpcException(rpcException, builder);
			}
		}
	}
	
	/**
	 * Holds the state list and also listens for its own spinner's selections to show the state
	 * name.
	 */
	public class StateDeliveryAdapter extends ArrayAdapter<StateData> implements OnItemSelectedListener{
		private Activity context;
		private ArrayList<StateData> listState;
		
		public StateDeliveryAdapter(Activity context, int resource, ArrayList<StateData> listState){
			super(context, resource, listState);
			this.context = context;
			this.listState = listState;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			if(row == null){
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			StateData state = listState.get(position);
			
			TextView stateNameView = (TextView)row.findViewById(android.R.id.text1);
			stateNameView.setText(state.getName());
			
			return row;
		}
		
		@Override
		public StateData getItem(int position) {
			return listState.get(position);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Replaces the collapsed spinner text with the state name, since the base adapter view
			// does not use getName().
			StateData stateSelected = listState.get(position);
			
			TextView stateNameSelected = (TextView) view.findViewById(android.R.id.text1);
			stateNameSelected.setText(stateSelected.getName());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}	
	
		@Override
		//Cannot override getPostion(String str) as we test equals on StateData objects
		//and not string
		//and deliveryData contains a StateData object
		public int getPosition(StateData item) {
			int position = 0;
			for(StateData data : listState){
				// Matches on state code, not on the object, because the delivery holds its own
				// StateData instance. Returns -1 when no code matches.
				if(data.getCode() == item.getCode()){
					return position;
				}
				position++;
			}
			return -1;
		}
	}
	
	/**
	 * Adapter used to fill the saved delivery data spinner.
	 *
	 */
	class AdapterDelivery extends ArrayAdapter<DeliveryData> {

		private DeliveryData[] datas;

		public AdapterDelivery(Context context, int resource, DeliveryData[] objects) {
			super(context, resource, objects);
			this.datas = objects;
		}

		@Override
		public int getCount() {
			// A null array counts as zero items, so stopLoadDeliveryInfo shows the "not available"
			// text.
			return this.datas == null ? 0 : this.datas.length;
		}

		@Override
		public DeliveryData getItem(int position) {
			return this.datas[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, since saved deliveries carry no id used here.
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			//by default there's not custom layout, we are going to default one to this list
			if(row == null){
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			//Adapter been populated with data stored to his origin
			DeliveryData data = datas[position];
			
			TextView displayText = (TextView)row.findViewById(android.R.id.text1);
			// Each saved delivery is labelled by its toString().
			displayText.setText(data.toString());
			
			return row;
		}
	}
}
