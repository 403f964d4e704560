/*
 * Shows a purchase checkout page in a WebView and turns the page's navigation into a purchase
 * outcome. onCreate reads the PurchaseData extra, then picks the title and a blocking progress
 * message by payment option. It then configures the WebView and loads the checkout URL. Every page
 * start goes to performUrlCheck, which reacts to two return URLs. On the success URL it confirms
 * the purchase through DataEngine, then opens PaymentSuccessActivity or shows an error dialog; on
 * the cancel URL it closes the activity. The progress dialog from onCreate is shared by both web
 * clients, and whichever reports completion first dismisses it.
 */
package com.valralin.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.Logger;
import com.valralin.android.view.TopBarView;

public class PurchaseWebViewActivity extends Activity {

    /**
     * Intent extra key for the PurchaseData parcelable. showSuccess also uses it to pass the same
     * data on to PaymentSuccessActivity.
     */
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";

    private WebView webView;

    private TopBarView topBar;
    private PurchaseData purchaseData;

    private DataEngine dataEngine;
    private ValraLinApplication application;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (ValraLinApplication) getApplication();
        dataEngine = application.getDataEngine();
        setContentView(R.layout.web_activity);

        // Nothing checks for null here, and purchaseData is used a few lines below, so the
        // launching intent must carry EXTRA_PURCHASE_DATA.
        purchaseData = getIntent().getParcelableExtra(EXTRA_PURCHASE_DATA);

        // Initialize topBar
        topBar = (TopBarView) findViewById(R.id.topBar);

        webView = (WebView) findViewById(R.id.webview);
        // Sets the initial zoom to 1 percent, which together with the wide viewport and FAR zoom
        // below makes the checkout page open zoomed out.
        webView.setInitialScale(1);
        if (purchaseData.isPaymentOptionPayPal()) {
            topBar.setTitle(getResources().getString(R.string.process_payment_paypal_activity));
        } else {
            topBar.setTitle(getResources().getString(R.string.process_payment_activity));
        }

        // Declared final so the anonymous WebViewClient and WebChromeClient can both dismiss it;
        // it stays on screen until the first page finishes or reaches 100 percent progress.
        final ProgressDialog progress = ProgressDialog.show(PurchaseWebViewActivity.this, null, getResources().getString(
                purchaseData.isPaymentOptionPayPal() ? R.string.payment_progress_paypal
                        : R.string.payment_progress_payment));

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("WebView onPageStarted");
                // Exceptions from the top bar and dialog calls are swallowed in these callbacks so
                // a UI failure cannot stop the URL check that follows.
                try {
                    topBar.startProgress();
                } catch (Exception e) {
                }
                super.onPageStarted(view, url, favicon);

                // Each started load is checked, including links loaded through
                // shouldOverrideUrlLoading, so the return URL is detected when navigation begins
                // rather than after the page renders.
                performUrlCheck(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d("WebView onPageFinished");
                super.onPageFinished(view, url);

                try {
                    topBar.stopProgress();
                } catch (Exception e) {
                }
                try {
                    // onProgressChanged dismisses the same dialog; whichever callback runs first
                    // closes it, and an exception from the later call is discarded.
                    progress.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("WebView shouldOverrideUrlLoading");
                try {
                    topBar.startProgress();
                } catch (Exception e) {
                }
                // Every link is loaded in this same WebView, and returning true tells the WebView
                // that the navigation has been handled here.
                webView.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d("WebView onReceivedSslError");
                // Refuse pages with an invalid certificate
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.d("WebView onProgressChanged: " + newProgress);
                super.onProgressChanged(view, newProgress);

                // Progress runs from 0 to 100, so this branch runs only once a load is complete
                // and mirrors the cleanup in onPageFinished.
                if (newProgress >= 100) {
                    try {
                        topBar.stopProgress();
                    } catch (Exception e) {
                    }
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Only the first load is started here; everything after that is driven by the client
        // callbacks above.
        webView.loadUrl(purchaseData.getCheckoutURL());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page-view analytics are recorded every time the activity becomes visible again, not just
        // once per creation.
        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "paymentprocess.page");
        ApsalarUtil.onPageView("paymentprocess.page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookUtils.measureMobileAppInstallAds(this);
    }

    /**
     * Checks if a web view URL was reached, which indicates if the purchase was successful or cancelled.
     * 
     * @param url
     * 
     */
    private void performUrlCheck(String url) {
        Logger.d("URL_INIT_PURCHASE_PERFORM: " + url);
        // The isFinishing check keeps the same return URL, if it starts loading again, from
        // running confirmation or finish a second time once the activity is closing.
        if (purchaseData.isReturnSuccessURL(url) && !isFinishing()) {
            // success
            Logger.d("URL_INIT_PURCHASE_PERFORM_SUCCESS: " + url);
            // An empty id goes to the error dialog without a server call; otherwise
            // Integer.valueOf below turns a decimal id such as "1234" into 1234.
            if (purchaseData.getPurchaseId().length() == 0) {
                // the server gave no purchase id to confirm
                showError();
                return;
            }
            final ProgressDialog progress = ProgressDialog.show(PurchaseWebViewActivity.this, null, getResources()
                    .getString(R.string.payment_progress));

            // The Boolean result decides the outcome: true goes to showSuccess, false to
            // showError.
            dataEngine.doPurchase(Integer.valueOf(purchaseData.getPurchaseId()), new HandledDataRequestCallback<Boolean>(this) {
                @Override
                public void onWebServiceResult(Boolean result) {
                    Logger.d(result ? "Success do purchase" : "Error do purchase");
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                    }
                    if (result) {
                        showSuccess();
                    } else {
                        showError();
                    }
                }

                @Override
                public void onDatabaseResult(Boolean result) {
                }

                @Override
                public void onHandledWebServiceException(Exception e) {
                    try {
                        progress.dismiss();
                    } catch (Exception e1) {
                    }
                }
            });

        } else if (purchaseData.isReturnCancelURL(url) && !isFinishing()) {
            // cancelled
            Logger.d("URL_INIT_PURCHASE_PERFORM_CANCEL: " + url);
            // Cancelling just closes the activity, with no dialog and no payment analytics event.
            finish();
        }
    }

    private void showSuccess() {
        // Reports price, a one-element category array and discount; showError sends the same
        // values as a failure event.
        FlurryUtils.paymentSuccessful(purchaseData.getDeal().price(), new String[] {
            purchaseData.getDeal().dealCategory()
        }, purchaseData.getDeal().discount());
        // finish is called before starting the success screen so that this checkout activity does
        // not remain on the back stack behind it.
        finish();
        Intent intent = new Intent(PurchaseWebViewActivity.this, PaymentSuccessActivity.class);
        intent.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
        startActivity(intent);
    }

    private void showError() {
        FlurryUtils.paymentFail(purchaseData.getDeal().price(), new String[] {
            purchaseData.getDeal().dealCategory()
        }, purchaseData.getDeal().discount());
        SimpleAlertDialogBuilder dialog = new SimpleAlertDialogBuilder(PurchaseWebViewActivity.this);
        dialog.setTitleAndMessage(R.string.error, R.string.payment_error);
        dialog.setOKButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the error dialog closes the checkout activity.
                finish();
            }
        });
        dialog.create().show();
    }

}
