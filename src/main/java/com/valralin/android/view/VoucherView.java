/*
 * Displays one voucher with its product details, vendors, expiry, coupon code, validity mark and a
 * used stamp that can be toggled. setProductInfo fills the product part and stores the expiry in
 * validToMillis. setVoucherInfo fills the voucher part and then checks validity against that
 * stored expiry, so product info must be set first. Tapping the stamp image or stamp text flips
 * the used state with a fade, and the registered listener hears each actual change. The QR code
 * button opens a dialog built from the order id and voucher number saved by setVoucherInfo.
 */
package com.valralin.android.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valralin.android.client.my.R;
import com.valralin.android.dialog.QrCodeDialog;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.ImageService;
import com.valralin.android.tools.ImageViewLoader;
import com.valralin.android.tools.animations.FadeAnimation;

import java.util.Map;

public class VoucherView extends RelativeLayout implements View.OnClickListener {
	private static final String DATE_PATTERN = "MMMM dd, yyyy";
	/**
	 * Set by setProductInfo and read by setVoucherInfo. It stays 0 until product info arrives, and
	 * 0 hides the validity mark.
	 */
	private long validToMillis;
	private ScrollView content;
	private ImageView usedStamp;
	private ImageView productImage;
	private TextView productTitle;
	private TextView recipient;
	private TextView validToLabel;
	private TextView validTo;
	private TextView voucherPrice;
	private TextView couponCode;
	private ImageView couponValidImage;
	private TextView couponValidText;
	private LinearLayout vendorContainer;
	private WebView redemptionAddress;
	private ImageView stampImage;
	private TextView stampText;
	private Button buttonScanQrCode;
	private OnVoucherUsedChangedListener voucherUsedListener;
	/**
	 * Starts false, so a first setVoucherIsUsed(false) sees no change and neither updates the
	 * stamps nor notifies the listener.
	 */
	private boolean voucherIsUsed;
	private ImageService imageService;
	private String orderId;
	private String voucherNumber;

	public VoucherView(final Context context) {
		super(context);
		init();
	}

	public VoucherView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public VoucherView(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.voucher_view, this, true);
		usedStamp = (ImageView) findViewById(R.id.usedStamp);
		productImage = (ImageView) findViewById(R.id.productImage);
		productTitle = (TextView) findViewById(R.id.productTitle);
		recipient = (TextView) findViewById(R.id.recipient);
		validToLabel = (TextView) findViewById(R.id.validToLabel);
		validTo = (TextView) findViewById(R.id.validTo);
		vendorContainer = (LinearLayout) findViewById(R.id.vendorContainer);
		voucherPrice = (TextView) findViewById(R.id.price);
		couponCode = (TextView) findViewById(R.id.cuponCode);
		couponValidImage =(ImageView) findViewById(R.id.couponValidImage);
		couponValidText =(TextView) findViewById(R.id.couponValidText);
		redemptionAddress = (WebView) findViewById(R.id.redemptionAddress);
		stampImage = (ImageView) findViewById(R.id.stampImage);
		stampImage.setOnClickListener(this);
		stampText = (TextView) findViewById(R.id.stampText);
		stampText.setOnClickListener(this);
		buttonScanQrCode = (Button) findViewById(R.id.buttonScanQrBarcode);
		buttonScanQrCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR dialog opens only when both ids are non-empty. Both are set only by
				// setVoucherInfo(), so clicks before that do nothing.
				if (imageService != null && orderId!= null && orderId.length()>0 && voucherNumber!=null && voucherNumber.length()>0) {
					QrCodeDialog qrCodeDialog = new QrCodeDialog(v.getContext(), imageService.getUrlForQrCode(orderId, voucherNumber));
					qrCodeDialog.show();
				}
			}
		});
		content = (ScrollView) findViewById(R.id.content);
		
		this.imageService = new ImageService();
	}
	
	public void setOnVoucherUsedChangedListener(final OnVoucherUsedChangedListener listener) {
		this.voucherUsedListener = listener;
		
	}

	public void setProductInfo(final Map<String, Object> productInfo) {
		// The map must hold dealFineprint as String, priceDeal as Double, voucherTitle as String,
		// voucherDateTo as Long, imageIds as String[] and vendors as an array of maps. A missing
		// voucherDateTo fails when it is unboxed.
		setVendors(productInfo);
		setProductImage(productInfo);
		String address = (String) productInfo.get("dealFineprint");
		// The fine print is loaded as HTML into the WebView, as text and not as a URL.
		redemptionAddress.loadDataWithBaseURL(null, address, "text/html", "UTF-8", null);
		voucherPrice.setText(CountryUtils.getPriceWithCurrency((Double) productInfo.get("priceDeal")));
		productTitle.setText((String) productInfo.get("voucherTitle"));

		this.validToMillis = (Long) productInfo.get("voucherDateTo");
		// Zero or a negative value means there is no expiry date, so the label and the date are
		// removed from the layout.
		if (this.validToMillis > 0) {
			validToLabel.setVisibility(View.VISIBLE);
			validTo.setVisibility(View.VISIBLE);
			// The pattern gives the full month name, a two-digit day and a four-digit year.
			validTo.setText(DateFormat.format(DATE_PATTERN, this.validToMillis));
		} else {
			validToLabel.setVisibility(View.GONE);
			validTo.setVisibility(View.GONE);
		}
		
		// Scrolls back to the top so a reused view does not keep the previous voucher's scroll
		// position.
		content.scrollTo(0, 0);
	}

	private void setProductImage(final Map<String, Object> productInfo) {
		final String[] imageIds = (String[]) productInfo.get("imageIds");
		// Only the first image id is shown; an empty array passes an empty id.
		String imageId = imageIds.length > 0 ? imageIds[0] : "";		
		ImageViewLoader.setImage(productImage, imageId);
	}

	private void setVendors(final Map<String, Object> productInfo) {
		final Map<String, Object>[] vendors = (Map<String, Object>[]) productInfo.get("vendors");
		// Clearing first keeps repeated calls from piling up vendor views, and each vendor map
		// gets a fresh VendorView.
		vendorContainer.removeAllViews();
		for (int i = 0; i < vendors.length; i++) {
			VendorView vendorView = new VendorView(getContext());
			vendorView.setContent(vendors[i]);
			vendorContainer.addView(vendorView);
		}
	}

	public void setVoucherInfo(final Map<String, Object> voucherInfo) {
		
		content.scrollTo(0, 0);
		
		recipient.setText((String) voucherInfo.get("recipient"));
		
		String voucherNo = (String) voucherInfo.get("voucherId");
		couponCode.setText(voucherNo);
		// Kept together with orderId for the QR code dialog.
		voucherNumber=voucherNo;
		orderId = (String) voucherInfo.get("orderId");
		
		// Applied without animation, and the listener still fires if the value differs from the
		// current state. The used value must be a non-null Boolean for the unboxing.
		setVoucherIsUsed((Boolean) voucherInfo.get("used"), false);
		
		// Uses the expiry stored by the last setProductInfo call.
		voucherIsValidCheck(validToMillis);
		
	}

	public void setVoucherIsUsed(final boolean isUsed) {
		// Animated form, used by stamp clicks.
		setVoucherIsUsed(isUsed, true);
	}
	
	public void setVoucherIsUsed(final boolean isUsed, final boolean shouldAnimate) {
		// Nothing happens when the state is unchanged, so the listener hears only real
		// transitions.
		if (this.voucherIsUsed != isUsed) {
			this.voucherIsUsed = isUsed;
			setStampVisibility(isUsed, shouldAnimate);
			if (voucherUsedListener != null){
				// The voucher code is read from the coupon text view, which setVoucherInfo fills
				// with the voucher id.
				voucherUsedListener.onVoucherUsedChanged(couponCode.getText().toString(),this.voucherIsUsed);
			}
		}
	}

	private void setStampVisibility(final boolean isUsed, final boolean shouldAnimate) {
		// The animated path passes the inverse of isUsed to FadeAnimation and leaves usedStamp's
		// final visibility to it; the other path sets the visibility outright.
		if (shouldAnimate) {
			FadeAnimation animation = new FadeAnimation(!isUsed);
			animation.addFadingView(usedStamp);
			usedStamp.startAnimation(animation);
		} else {
			usedStamp.setVisibility(isUsed ? View.VISIBLE : View.INVISIBLE);
		}
		
		// The tappable stamp image is hidden once the voucher is used, while the stamp text stays
		// and switches its label.
		stampImage.setVisibility(isUsed ? View.INVISIBLE : View.VISIBLE);
		stampText.setText(isUsed ? R.string.voucher_used_stamp_used : R.string.voucher_used_stamp_unused);
		
	}
	
	public void voucherIsValidCheck(final long validToMillis){
		
		// hide couponValidImage and couponValidText if there is no infos
		if (validToMillis > 0) {
			couponValidText.setVisibility(View.VISIBLE);
		    couponValidImage.setVisibility(View.VISIBLE);
			
		    // Only a time strictly after the expiry counts as expired, so at exactly validToMillis
		    // the voucher still shows as valid. For an expiry of 1,000 ms and a clock of 1,001 ms,
		    // the expired text and the xtickmark drawable appear.
		    if (System.currentTimeMillis() > validToMillis) {
					couponValidText.setText(R.string.voucher_expired_text);
					couponValidImage.setImageResource(R.drawable.xtickmark);
			} else {
					couponValidText.setText(R.string.voucher_valid_text);
					couponValidImage.setImageResource(R.drawable.tickmark);
			 }
		} else {
			// INVISIBLE keeps the space the mark takes in the layout.
			couponValidText.setVisibility(View.INVISIBLE);
	        couponValidImage.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Both stampImage and stampText route here, toggling the used state with animation.
		setVoucherIsUsed(! this.voucherIsUsed);
	}

	/**
	 * Called by setVoucherIsUsed after each actual change, with the coupon text and the new state.
	 */
	public static interface OnVoucherUsedChangedListener {
		public void onVoucherUsedChanged(String voucherCode, boolean voucherIsUsed);
	}
	
}
