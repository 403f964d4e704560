/*
 * Fills deal list rows from maps of raw deal fields, wrapping each map in DealData to read its
 * name, sold count, price and discount. Each row's image is loaded asynchronously by the
 * application's list image manager. The image comes from a thumbnail URL sized to the screen, with
 * placeholder and error images taken from the tag factory. setPlaceholder changes those images for
 * rows bound after the call.
 */
package com.valralin.android.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.loader.Loader;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.tools.CommonUtils;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.ImageService;

import java.util.Map;

public class DealAdapter extends FilterableArrayAdapter<Map<String, Object>> {

	private static final float IMAGE_SCALE = 2.0f;
	private static final int DEFAULT_IMAGE_WIDTH = 116;
	private static final int DEFAULT_IMAGE_HEIGHT = 58;
	private static final String PERCENTAGE_STRING = "%";

	private int layoutResourceId;
	private int imageWidth;
	private int imageHeight;
	private ImageManager imageManager;
	private ImageTagFactory imageTagFactory;
	private Loader imageLoader;
	private ImageService imageService;


	public DealAdapter(Context context, int resource) {
		super(context, resource);
		layoutResourceId = resource;
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		// The base size is doubled and then scaled by density; at a scaledDensity of 1.5 the width
		// is 116 × 2 × 1.5 = 348 pixels and the height 58 × 2 × 1.5 = 174.
		imageWidth = Math.round(DEFAULT_IMAGE_WIDTH * IMAGE_SCALE * displaymetrics.scaledDensity);
		imageHeight = Math.round(DEFAULT_IMAGE_HEIGHT * IMAGE_SCALE * displaymetrics.scaledDensity);
		// The application context must be a ValraLinApplication, or this cast throws.
		imageManager = ((ValraLinApplication)context.getApplicationContext()).getListImageManager();
		imageTagFactory = ImageTagFactory.newInstance(getContext(), R.drawable.blank);
		imageLoader = imageManager.getLoader();
		imageService = new ImageService();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item throws NullPointerException here rather than later inside DealData.
		Map<String, Object> mapData = Preconditions.checkNotNull(getItem(position));
		View rowView = convertView;
		// A recycled row is reused as is; every field below is set on each call, so values left
		// from its previous deal are overwritten.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(layoutResourceId, null);
		}
		DealData dealData = new DealData(mapData);
		
		ImageView dealImage = (ImageView) rowView.findViewById(R.id.dealImage);
		setRemoteImage(dealImage, getThumbnailURL(dealData.getShareImageURL()));

		TextView dealDescription = (TextView) rowView.findViewById(R.id.dealDescription);
		dealDescription.setText(dealData.dealName());
		
		TextView dealQuantitySold = (TextView) rowView.findViewById(R.id.dealQtySold);
		dealQuantitySold.setText(CountryUtils.getQuantityPrice(dealData.getNumberOfSold()));

		TextView dealPrice = (TextView) rowView.findViewById(R.id.dealPrice);
		dealPrice.setText(dealData.getPriceFormat());
		
		TextView dealDiscountPercent = (TextView) rowView.findViewById(R.id.dealDiscountPercent);
		dealDiscountPercent.setText(dealData.getDiscountFormat());

		LinearLayout dealPriceTag = (LinearLayout) rowView.findViewById(R.id.dealPriceTag);
		// The price tag is hidden when the truncated discount is zero or less, so a discount of
		// 0.9 also hides it; INVISIBLE keeps the tag's space so the row layout stays the same.
		dealPriceTag.setVisibility(dealData.discount().intValue() > 0 ? View.VISIBLE : View.INVISIBLE);
		
		return rowView;
	}

	private void setRemoteImage(ImageView view, String url) {
        // The loader reads the URL and placeholder settings from the view's tag, so the tag must
        // be set before load is called.
        ImageTag tag = imageTagFactory.build(url, getContext());
        view.setTag(tag);
        imageLoader.load(view);
    }

	public void setPlaceholder(int drawable) {
    	imageTagFactory.setDefaultImageResId(drawable);
        imageTagFactory.setErrorImageId(drawable);
	}

	public String getThumbnailURL(String originalURL) {
		String thumbnailURL;
		// Null, empty or invalid URLs become CommonUtils.EMPTY_STRING instead of being passed to
		// the image service.
		if (originalURL == null || originalURL.length() == 0 || !CommonUtils.isValidURL(originalURL)) {
			thumbnailURL = CommonUtils.EMPTY_STRING;
		}
		else {
			// The thumbnail is requested at the pixel size computed in the constructor.
			thumbnailURL = imageService.getUrlForImageThumbnailPregenerate(originalURL, imageWidth, imageHeight);
		}
		return thumbnailURL;
	}
}
