/*
 * Shows one deal on an Android screen. It fetches the deal by id through the data engine, then
 * fills in the price, discount, countdown, tab contents and vendor list. onCreate binds the views
 * and builds one request callback. onResume takes the deal from the intent extras and calls
 * getDeal, whose callback passes the first result map to setDeal and then shows the content.
 * onPause drops pending requests and pauses the timer. Subclasses supply initButton, and three
 * visibility helpers each make one of the loading, content and empty screens visible and hide the
 * other two.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.model.VendorData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.LinkifyEmail;
import com.valralin.android.tools.LinkifyPhone;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.tools.UrbanAirshipUtils;
import com.valralin.android.view.EmptyScreenView;
import com.valralin.android.view.TabBarLayout;
import com.valralin.android.view.TimerView;
import com.valralin.android.view.TopBarView;
import com.valralin.android.view.VendorView;

import java.util.Map;

/**
 * Implements OnLongClickListener so that this activity can be set on every detail web view and
 * consume long presses there.
 */
public abstract class AbstractDealActivity extends Activity implements View.OnLongClickListener{
    /**
     * Charset passed to loadDataWithBaseURL together with the HTML MIME type when deal text is
     * shown in a web view.
     */
    private static final String ENCODING_DESCRIPTION = "UTF-8";

    /**
     * Intent extra holding a parcelled DealData; onResume prefers it over EXTRA_DEAL_ID when both
     * are present.
     */
    public static final String EXTRA_DEAL_DATA = "dealData";

    public static final String EXTRA_DEAL_ID = "dealId";

    private static final String MIMETYPE_HTML = "text/html";

    private static final String MIMETYPE_PLAIN = "text/plain";
    
    protected ValraLinApplication application;

    protected DataEngine dataEngine;

    protected TopBarView topBar;

    protected RelativeLayout content;

    protected TimerView timerView;

    protected Button buyButton;

    protected TextView dealPrice;

    protected LinearLayout dealDiscountTag;

    protected TextView dealDiscountPercent;

    protected TextView dealSoldQty;

    protected LinearLayout loadingScreen;

    protected com.valralin.android.view.ImageView productImage;

    protected TabBarLayout tabLayout;

    protected LinearLayout vendorsLayout;
    
    /**
     * Four tab content views. Position i matches tab label i and entry i of
     * CountryUtils.getDealActivityContent, because setDeal indexes this array by that entry's
     * position.
     */
    protected View[] tabView;
    
    protected TableLayout dealInformation;
    
    protected EmptyScreenView noDealsScreen;
    
    /**
     * One callback is shared by every request from getDeal, and it receives both the cached
     * database result and the later web service result.
     */
    private HandledDataRequestCallback<Map<String, Object>[]> dealCompleteRequestCallback;

    /**
     * Set only in onResume from the intent extras. It stays null if neither extra was ever
     * present, and then getDeal requests nothing.
     */
    protected DealData dealData;

    protected AnimationDrawable loadingAnimation;

    protected ImageView loadingAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstract_deal_activity);
        application = (ValraLinApplication) getApplicationContext();
        dataEngine = application.getDataEngine();
        topBar = (TopBarView) findViewById(R.id.topBar);
        loadingScreen = (LinearLayout) findViewById(R.id.loadingDeals);
        content = (RelativeLayout) findViewById(R.id.content);
        buyButton = (Button) findViewById(R.id.buyButton);
        productImage = (com.valralin.android.view.ImageView) findViewById(R.id.productImage);
        dealDiscountTag = (LinearLayout) findViewById(R.id.dealDiscountTag);
        dealDiscountPercent = (TextView) findViewById(R.id.dealDiscountPercent);
        dealInformation = (TableLayout) findViewById(R.id.dealInformation);
        dealPrice = (TextView) findViewById(R.id.price);
        dealSoldQty = (TextView) findViewById(R.id.sold);
        timerView = (TimerView) findViewById(R.id.timer);

        tabLayout = (TabBarLayout) findViewById(R.id.tabBarLayout);
        tabView = new View[] {
                findViewById(R.id.tabContent1),
                findViewById(R.id.tabContent2),
                findViewById(R.id.tabContent3),
                findViewById(R.id.tabContent4) };
        vendorsLayout = (LinearLayout) findViewById(R.id.listViewVendor);
        
        noDealsScreen = (EmptyScreenView) findViewById(R.id.noDeals);
        noDealsScreen.setContent(R.drawable.no_deals_icon, R.string.no_deal_available_title, R.string.no_deal_available_additional);
        
        loadingAnimationView = (ImageView) findViewById(R.id.loadingAnimation);
        // The cast requires the loadingAnimation view's drawable to be an AnimationDrawable; any
        // other drawable throws here.
        loadingAnimation = (AnimationDrawable) loadingAnimationView.getDrawable();
                
        dealCompleteRequestCallback = new HandledDataRequestCallback<Map<String, Object>[]>(this) {
            @Override
            public void onDatabaseResult(Map<String, Object>[] result) {
                // A cached result counts only when its first map is non-empty. Otherwise the
                // loading animation runs until the web service answers.
                if (result != null && result.length > 0 && result[0] != null && result[0].size() > 0) {
                    topBar.stopProgress();
                    setDeal(result[0]);
                    showContent();
                } else {
                    // Nothing cached yet: show the loading animation
                    showLoadingScreen();
                }
            }
        
            @Override
            public void onWebServiceResult(Map<String, Object>[] result) {
                // Progress is stopped on every web result, whether or not a deal came back.
                topBar.stopProgress();
                // An empty web service result means the server has no such deal: setDeal shows
                // the empty-deal screen.
                if (result != null && result.length > 0 && result[0] != null && result[0].size() > 0) {
                    setDeal(result[0]);
                    showContent();
                } else {
                    // Passing null makes setDeal switch to the empty-deal screen instead of
                    // parsing anything.
                    setDeal(null);
                }
            }
            
            @Override
            public void onHandledWebServiceException(Exception exception) {
                // On a handled error only the progress indicator stops. Whatever screen was
                // showing stays visible.
                topBar.stopProgress();
            }
            
            @Override
            public void onDialogRetryButton() {
                super.onDialogRetryButton();
                // Start getting the deal data and request animation
                showLoadingScreen();
                // Retrying goes back through getDeal with the same dealData, so the same deal id
                // is requested again.
                getDeal();
            }
            
            @Override
            public void onDialogCancelButton() {
                super.onDialogCancelButton();
                // Giving up on the error dialog leaves the user on the empty-deal screen rather
                // than on a stuck loading animation.
                showNoDealsScreen();
            }            
        };
        
        // Create Image Loader Configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .build();
        //@formatter:off
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .defaultDisplayImageOptions(defaultOptions)
            .build();
        //@formatter:on
        ImageLoader.getInstance().init(config);
        
        // Called after all views are bound, so a subclass's initButton can use buyButton and the
        // other protected fields.
        initButton();
        initTabLabels();
    }
    
    private void initTabLabels() {
        // One label is set per returned entry. The tab bar must accept as many indexes as this
        // array has entries.
        int[] labels = CountryUtils.getDealActivityLabels();
        for (int n = 0; n < labels.length; n++) {
            tabLayout.setTabLabel(n, labels[n]);
        }        
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "dealview.page");
        ApsalarUtil.onPageView("dealview.page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a selected city nothing is fetched and the top bar keeps its previous text.
        if (application.hasSelectedCity()) {
            topBar.setButtonText(application.getSelectedCityName());    
            
            Intent intent = getIntent();
            // Each extra is removed after it is read. A later onResume then keeps the dealData
            // already held, including fields filled by parseResult, instead of rebuilding it from
            // the intent.
            if (intent.hasExtra(EXTRA_DEAL_DATA)) {
                dealData = intent.getParcelableExtra(EXTRA_DEAL_DATA);
                intent.removeExtra(EXTRA_DEAL_DATA);                
            } else if (intent.hasExtra(EXTRA_DEAL_ID)) {
                String dealId = intent.getStringExtra(EXTRA_DEAL_ID);    
                // A DealData built from the id alone carries just that id until setDeal parses a
                // result into it.
                dealData = new DealData(dealId);
                intent.removeExtra(EXTRA_DEAL_ID);
            }
            
            // check if there is any urban airship coupon code available
            if (intent.hasExtra("CouponCode")) {
                UrbanAirshipUtils.showCouponNotification(this, intent);
            }

            // Runs on every resume, so the deal is fetched again each time the screen comes back
            // to the foreground.
            getDeal();            
        }
    }

    @Override
    public void onPause() {
        // Dropping pending requests keeps callbacks from updating this screen after it has left
        // the foreground; onResume fetches again anyway.
        dataEngine.deleteAllPendingRequests();
        topBar.stopProgress();
        timerView.pauseTimer();
        super.onPause();
    }
    
    abstract protected void initButton();

    private void getDeal() {
        // Progress starts even when there is no deal id to request. In that case nothing stops it
        // before onPause.
        topBar.startProgress();
        if (dealData != null && dealData.dealId() != null) {
            dataEngine.getProductCompleteInfo(new String[] { dealData.dealId() }, true, dealCompleteRequestCallback);            
        }
    }

    protected void setDeal(Map<String, Object> dealResult) {

        // A null or empty map shows the empty-deal screen and leaves every field below unchanged.
        if (dealResult == null || dealResult.size() == 0) {
            showNoDealsScreen();
            return;
        }

        // Parses into the existing dealData object, which getDeal guarantees is non-null before
        // any request is made.
        dealData.parseResult(dealResult);

        ImageLoader.getInstance().displayImage(dealData.getShareImageURL(), productImage);

        // The discount tag is hidden outright when there is no discount, so a deal without one
        // shows no stale percentage from an earlier deal.
        if (dealData.hasDiscount()) {
            dealDiscountTag.setVisibility(View.VISIBLE);
            dealDiscountPercent.setText(dealData.getDiscountFormat());
        } else {
            dealDiscountTag.setVisibility(View.GONE);
        }

        dealPrice.setText(dealData.getPriceFormat());

        dealSoldQty.setText(dealData.getNumberOfSold().toString());

        // Set Timer
        timerView.startTimer(dealData.getRemainingTime());
        
        // Set each tab view
        int[] tabContentIds = CountryUtils.getDealActivityContent();
        for (int i = 0; i < tabContentIds.length; i++) {
            int contentId = tabContentIds[i];
            switch(contentId) {
            case 0:
            case 1:
                View viewTitle = tabView[i];
                setupTextView(viewTitle, dealData.dealName());
                break;
            case 2:
                View viewDescription = tabView[i];
                setupWebView(viewDescription, dealData.getAdditionalDetailDisplay(getString(R.string.details_loading)));
                break;
                
            case 3:
                View viewHighlights = tabView[i];
                setupWebView(viewHighlights, dealData.getHighlightsDisplay(getString(R.string.highlights_loading)));                 
                break;
                
            case 4:
                View viewFinePrint = tabView[i];
                setupWebView(viewFinePrint, dealData.getRedemptionDetailDisplay(getString(R.string.conditions_loading)));                 
                break;
            }
        }
             
        // Show the list of vendors
        vendorsLayout.removeAllViews();

        for (VendorData vendorData : dealData.getListVendor()) {
            VendorView vendorView = new VendorView(this);
            vendorView.setContent(vendorData);
            vendorsLayout.addView(vendorView);
        }           
    }
    
    /**
     * Parses a result into dealData without touching any view. An empty result still switches to
     * the empty-deal screen.
     */
    protected void setDealDetail(Map<String, Object> dealResult) {
        if (dealResult == null || dealResult.size() == 0) {
            showNoDealsScreen();
            return;            
        }
        
        dealData.parseResult(dealResult);
    }
    
    private void setupTextView(View view, String text) {
        // Null or empty text returns early and keeps whatever the view already shows.
        if ((text == null) || (text.length() <= 0)) {
            return;
        }
        
        // A view that is not a TextView is skipped silently, so an id mapped to the wrong kind of
        // view leaves that tab blank.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
            // The tag keeps the plain string, because Linkify is about to add spans to the
            // displayed text.
            textView.setTag(text);
            linkifyTextView(textView);        
        }        
    }
    
    private void setupWebView(View view, String text) {
        if ((text == null) || (text.length() <= 0)) {
            return;
        }
        
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.setOnLongClickListener(this);
            // Turning off long-clickable and also registering this activity's consuming listener
            // keeps long presses from reaching the web view's default handling.
            webView.setLongClickable(false);
            // Single-column layout makes the HTML fit the screen width instead of scrolling
            // sideways.
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Loaded as is: loadData would read %, # and ? in the HTML as URL escapes and ends.
            webView.loadDataWithBaseURL(null, text, MIMETYPE_HTML, ENCODING_DESCRIPTION, null);                
        }
    }

    private void linkifyTextView(TextView textView) {
        // Linkify the message
        Linkify.addLinks(textView, LinkifyEmail.EMAIL_PATTERN, LinkifyEmail.EMAIL_SCHEME);
        // Email links are added first, then phone links. The phone filters decide which digit runs
        // match and how they become the link target.
        Linkify.addLinks(textView, LinkifyPhone.PHONE_PATTERN, LinkifyPhone.PHONE_SCHEME, 
                LinkifyPhone.sPhoneNumberMatchFilter, LinkifyPhone.sPhoneNumberTransformFilter);

        // Without LinkMovementMethod the added spans would be styled but would not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(getResources().getColor(R.color.links));

    }    
    
    private void startLoadingAnimation() {
        // Starting the drawable is posted to the view's queue so it runs after the view is
        // attached. Starting it earlier in the activity's setup can leave the animation frozen.
        loadingAnimationView.post(new Runnable() {            
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });            
    }
    
    private void showLoadingScreen() {
        loadingScreen.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        content.setVisibility(View.GONE);
        noDealsScreen.setVisibility(View.GONE);
        // The top bar's right button is hidden only while loading. The content and empty screens
        // both show it again.
        topBar.showRightButton(false);        
    }
    
    private void showNoDealsScreen() {
        // Stopping the animation before hiding the loading screen keeps the drawable from running
        // unseen.
        loadingAnimation.stop();
        loadingScreen.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        noDealsScreen.setVisibility(View.VISIBLE);
        topBar.showRightButton(true);
    }
    
    private void showContent() {
        loadingAnimation.stop();
        loadingScreen.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        noDealsScreen.setVisibility(View.GONE);
        topBar.showRightButton(true);
    }    
    
    
    public void onPromotionPictureClick(View v) {
        Intent intent = new Intent(this, SlideshowActivity.class);
        // Reads dealData directly, so it depends on a deal having been set by onResume.
        intent.putExtra(SlideshowActivity.EXTRA_IMAGE_IDS, dealData.getImages());
        startActivity(intent);
    }

    public void onCityButtonClick(View v) {
        Intent intent = new Intent(this, CitySelectionActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first lets the menu be rebuilt on each opening, so the login or logout item
        // follows the current credentials.
        menu.clear();
        MenuUtils.addLoginOrLogoutMenuItem(menu, application.hasCustomerCredentials());        
        return true;
    }    
    //----------------------------------------------------------------------------
    // Menu item is selected
    //---------------------------------------------------------------------------- 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuUtils.onMenuSelected(item, this, application);            
    }

    public void onShareClick(View view) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(MIMETYPE_PLAIN);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_share_subject));
        // The shared text comes from dealData, so the subject is generic while the body describes
        // the current deal.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, dealData.getTextShare());

        // The chooser lets the user pick any app that accepts plain-text sends.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.title_share_deal)));        
    }

    /**
     * Returning true consumes the long press, so the web view performs no default action for it.
     */
    @Override
    public boolean onLongClick(View view) {
        // Disable long clicking on this web view
        return true;
    }
}
