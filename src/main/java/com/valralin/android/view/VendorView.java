/*
 * Shows one vendor's name, address and a static map image loaded from a Google Maps URL. Each new
 * view configures the shared ImageLoader singleton with disc caching. setContent stores the vendor
 * data, loads the map only for valid coordinates and fills the texts. Tapping the map opens
 * VoucherMapActivity with the stored coordinates, again only when they are valid.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valralin.android.activity.VoucherMapActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.model.VendorData;
import com.valralin.android.tools.Utils;

import java.util.Map;

public class VendorView extends RelativeLayout {
	/**
	 * Width and height of the requested static map image, passed to Utils.getGoogleMapsUrl.
	 */
	public static final int VENDOR_MAP_WIDTH  = 240;
	public static final int VENDOR_MAP_HEIGHT = 160;
	private TextView vendorName;
	private TextView vendorStreet;
	private ImageView vendorMap;
	private VendorData vendorData;
	
	public VendorView(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		init();
	}

	public VendorView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public VendorView(final Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.vendor_view, this, true);
		vendorName = (TextView) findViewById(R.id.vendorName);
		vendorStreet = (TextView) findViewById(R.id.vendorStreet);
		vendorMap = (ImageView) findViewById(R.id.staticmap);
		vendorMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoucherMapActivity();
			}
		});
		
		// Every constructor call rebuilds this configuration and hands it to the process-wide
		// ImageLoader instance.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).build();
		
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext())
		.defaultDisplayImageOptions(options).build();	
		ImageLoader.getInstance().init(imageLoaderConfiguration);
		
	}
	
	/**
	 * Wraps the raw vendor map in VendorData before display.
	 */
	public void setContent(final Map<String, Object> vendorData) {
		setContent(new VendorData(vendorData));
	}
	
	public void setContent(final VendorData vendorData) {
		this.vendorData = vendorData;
		
		// Without valid coordinates no image is requested, so the map view keeps whatever it
		// showed before.
		if (this.vendorData != null && this.vendorData.isValidCoordinate()) {
			String urlVendorMap = Utils.getGoogleMapsUrl(getContext(), vendorData.getLatitude(), vendorData.getLongitude(), VENDOR_MAP_WIDTH, VENDOR_MAP_HEIGHT);
			ImageLoader.getInstance().displayImage(urlVendorMap, vendorMap);
		}
		vendorName.setText(vendorData.getName());
		vendorStreet.setText(vendorData.getAddress());
	}

	private void startVoucherMapActivity() {
		// The click acts only when setContent has stored data with valid coordinates.
		if (this.vendorData != null && this.vendorData.isValidCoordinate()) {
			Intent intent = new Intent(getContext(), VoucherMapActivity.class);
			intent.putExtra("longitude", this.vendorData.getLongitude());
			intent.putExtra("latitude", this.vendorData.getLatitude());
			getContext().startActivity(intent);
		}
	}
	
}
