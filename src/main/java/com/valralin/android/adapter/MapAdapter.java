/*
 * Binds each map in the adapter's list to a row view, one column per entry of three parallel
 * arrays: keys, type codes and view ids. getView reuses or inflates a row, caches its child views
 * in a ViewHolder, and then setItemData walks the arrays while setDataPerType formats each value
 * by its type code. Remote images go through setRemoteImage, which puts an ImageTag on the
 * ImageView and hands the view to the shared loader. The placeholder, image-size and on/off
 * setters change state that is read while binding, so they only affect rows bound after the call.
 */
package com.valralin.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.ImageService;
import com.valralin.android.tools.Utils;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MapAdapter extends FilterableArrayAdapter<Map<String, Object>> {

	/**
	 * Type codes that pick how setDataPerType renders a value. The switch has no default branch,
	 * so a code outside this set leaves its view untouched.
	 */
	public static final int KEY_TYPE_DEFAULT = 0;
	public static final int KEY_TYPE_INTEGER = 1;
	public static final int KEY_TYPE_PERCENTAGE = 2;
	public static final int KEY_TYPE_PRICE = 3;
	public static final int KEY_TYPE_DATE = 4;
	public static final int KEY_TYPE_TIME_REMAINING = 5;
	public static final int KEY_TYPE_SERVER_IMAGE = 6;
	public static final int KEY_TYPE_IMAGE_ON_OFF = 7;
	public static final int KEY_TYPE_IMAGE_ARRAY = 8;
	public static final int KEY_TYPE_IMAGE = 9;
	public static final int KEY_TYPE_TAG_PERCENTAGE = 10;
	public static final int KEY_TYPE_PRODUCT_QTY = 11;
	public static final int KEY_TYPE_THUMBNAIL = 12;
	
	/**
	 * Base image size, scaled in the constructor by scaledDensity and IMAGE_SCALE; at
	 * scaledDensity 1.5 this gives 116*1.5*2 = 348 by 58*1.5*2 = 174.
	 */
	public static final int DEFAULT_IMAGE_WIDTH = 116;
	public static final int DEFAULT_IMAGE_HEIGHT = 58;
	public static final float IMAGE_SCALE = 2.0f;

    private static final String PERCENTAGE_STRING = "%";

	protected ImageManager imageManager;
	private ImageTagFactory imageTagFactory;
	private Loader imageLoader;
	protected ImageService imageService;

	protected int layoutResourceId;
	/**
	 * Entry i of keys, keyTypes and viewIds together describe one column; the constructor rejects
	 * arrays of differing length.
	 */
	protected String[] keys;
	protected int[] keyTypes;
	protected int[] viewIds;
	protected int imageWidth;
	protected int imageHeight;
	protected Integer onImageResource;
	protected Integer offImageResource;
	/**
	 * Suffixes appended after the three parts from Utils.splitRemainingTime;
	 * KEY_TYPE_TIME_REMAINING reads indexes 0 to 2, so it needs at least three entries.
	 */
	protected String[] datePostfix;

	/**
	 * Sorts ascending by the Integer under "dealOrder"; a missing entry throws
	 * NullPointerException on unboxing.
	 */
	public static class SortByDealOrder implements Comparator<Map<String, Object>> {

		public int compare(Map<String, Object> object1, Map<String, Object> object2) {
			return sortByDealOrder(object1, object2);
		}

		protected int sortByDealOrder(Map<String, Object> object1, Map<String, Object> object2) {
			int order1 = ((Integer) object1.get("dealOrder"));
			int order2 = ((Integer) object2.get("dealOrder"));

			// Three-way compare without subtraction; for example, orders 2 and 5 give -1.
			return (order1 == order2 ? 0 : (order1 < order2 ? -1 : 1));
		}
	}

	/**
	 * Newest first: the map with the larger "dealDateFrom" Long sorts earlier.
	 */
	public static class SortByNewest implements Comparator<Map<String, Object>> {

		public int compare(Map<String, Object> object1, Map<String, Object> object2) {
			return sortByDateFrom(object1, object2);
		}

		protected int sortByDateFrom(Map<String, Object> object1, Map<String, Object> object2) {
			long time1 = ((Long) object1.get("dealDateFrom"));
			long time2 = ((Long) object2.get("dealDateFrom"));

			// Reversed sign: times 2000 and 1000 give -1, so 2000 is placed first.
			return (time1 == time2 ? 0 : (time1 < time2 ? 1 : -1));
		}
	}

	public MapAdapter(Context context, int layoutResourceId, String[] keys, int[] keyTypes, int[] viewIds) {

		super(context, layoutResourceId);

		// The application context must be a ValraLinApplication, or the cast throws
		// ClassCastException; it supplies the shared list image manager.
		ValraLinApplication application = (ValraLinApplication) context.getApplicationContext();
		this.imageManager = application.getListImageManager();
		// R.drawable.blank serves as the placeholder until setPlaceholder replaces it.
		this.imageTagFactory = ImageTagFactory.newInstance(getContext(), R.drawable.blank);
		this.imageLoader = imageManager.getLoader();
		this.imageService = new ImageService();

		this.layoutResourceId = layoutResourceId;
		this.keys = keys;
		this.keyTypes = keyTypes;
		this.viewIds = viewIds;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.imageWidth = Math.round(DEFAULT_IMAGE_WIDTH * metrics.scaledDensity * IMAGE_SCALE);
		this.imageHeight = Math.round(DEFAULT_IMAGE_HEIGHT * metrics.scaledDensity * IMAGE_SCALE);

		// Checked after the fields are assigned; any length mismatch throws, because setItemData
		// and createViewHolder index all three arrays with the same i.
		if (keys.length != viewIds.length || keys.length != keyTypes.length) {
			throw new IllegalArgumentException("MapAdapter: keys, keyTypes and viewIds must have the same length");
		}
	}

	/**
	 * The same resource is shown both while loading and when a load fails.
	 */
	public void setPlaceholder(int resourceId) {
		imageTagFactory.setDefaultImageResId(resourceId);
		imageTagFactory.setErrorImageId(resourceId);
	}

	/**
	 * Replaces the density-scaled size; only URLs built after this call use the new values.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	/**
	 * A null resource makes that state clear the image instead.
	 */
	public void setImageOnOffResources(Integer on, Integer off) {
		offImageResource = off;
		onImageResource = on;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		// Positions at or past getCount() return null rather than a row.
		if (position < getCount()) {

			View rowView = convertView;
			ViewHolder viewHolder;

			// A null item throws NullPointerException here, before any view work.
			Map<String, Object> item = Preconditions.checkNotNull(getItem(position));

			if (rowView != null) {

				Object tag = rowView.getTag();
				// A recycled row whose tag is not a holder, such as an ImageView row carrying an
				// ImageTag, gets its child views looked up again on every bind.
				if (tag instanceof ViewHolder) {
					viewHolder = (ViewHolder) tag;
				} else {
					viewHolder = createViewHolder(rowView);
				}

			} else {

				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null root means the layout params on the layout's root element
				// are not applied.
				rowView = inflater.inflate(layoutResourceId, null);

				viewHolder = createViewHolder(rowView);
				
				// image views use their tag for the remote image, so the holder is not cached there
				if (!(rowView instanceof ImageView)) {
					rowView.setTag(viewHolder);
				}
			}

			setItemData(viewHolder, item);

			v = rowView;

		} else {

			v = null;

		}

		return v;
	}

	private void setItemData(ViewHolder viewHolder, Map<String, Object> item) {

		int keysLength = keys.length;

		for (int i = 0; i < keysLength; i++) {
			// A missing key yields null. Default text then hides the view, and the server-image,
			// array and thumbnail types skip it, while the numeric, date and boolean types throw
			// NullPointerException on unboxing.
			setDataPerType(viewHolder.views[i], item.get(keys[i]), keyTypes[i]);
		}
	}

	private void setDataPerType(View view, Object value, int keyType) {

		switch (keyType) {

		    case KEY_TYPE_DEFAULT:
				// A value that is not a String throws ClassCastException.
				setText((TextView) view, (String) value);
				break;
	
			case KEY_TYPE_INTEGER:
				setText((TextView) view, ((Integer) value).toString());
				break;
	
			case KEY_TYPE_PERCENTAGE:
                Integer percentage = (Integer) value;
				setText((TextView) view, percentage + PERCENTAGE_STRING);
				break;
	
			case KEY_TYPE_PRICE:
                double price = (Double) value;
                TextView textPrice = (TextView) view;
                // A negative price hides the view; the break leaves the switch before any text is
                // set.
                if (price < 0) {
                    textPrice.setVisibility(View.GONE);
                    break;
                } else {
                    textPrice.setVisibility(View.VISIBLE);
                }
				textPrice.setText(CountryUtils.getPriceWithCurrency(price));
				break;
	
			case KEY_TYPE_DATE:
				Date date;
                DateFormat dateFormat;
				// A timestamp of zero or less clears the text. Otherwise the date is formatted in
				// the short style of the current app language.
				if ((Long) value > 0) {
					date = new Date((Long) value);
					dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(CountryUtils.getCurrentLanguage()));
					((TextView) view).setText(dateFormat.format(date));
				} else {
					((TextView) view).setText("");
				}
				break;
	
			case KEY_TYPE_TIME_REMAINING:
                long timeRemaining;
				if ((Long) value > 0) {
					// Clamped at 0, so a deadline that has passed shows zero parts instead of
					// negative ones.
					timeRemaining = Math.max(0, (Long)value - System.currentTimeMillis());
					String timeString = convertRemainingTime(timeRemaining);
					((TextView) view).setText(timeString);
				} else {
					((TextView) view).setText("");
				}
				break;
	
			case KEY_TYPE_SERVER_IMAGE:
                String url;
				if (value == null) {
					url = null;
				} else {
					// The value is an image identifier, sent with the current scaled size. When no
					// URL results, the view keeps whatever image it showed before.
					url = imageService.getUrlForImageThumbnailPregenerate((String) value, imageWidth, imageHeight);
				}

                if (url != null) {
                    ImageView imageView = (ImageView) view;
                    setRemoteImage(imageView, url);
                }
				break;

			case KEY_TYPE_IMAGE:
				ImageView imageView = (ImageView) view;
				setRemoteImage(imageView, (String) value);
				break;

			case KEY_TYPE_IMAGE_ON_OFF:
				// A null value throws NullPointerException on unboxing.
				boolean isOn = (Boolean) value;
				if (isOn) {
					if (onImageResource != null) {
						((ImageView) view).setImageResource(onImageResource);
					} else {
						((ImageView) view).setImageDrawable(null);
					}
				} else {
					if (offImageResource != null) {
						((ImageView) view).setImageResource(offImageResource);
					} else {
						((ImageView) view).setImageDrawable(null);
					}
				}
				break;

			case KEY_TYPE_IMAGE_ARRAY:
                String[] arrayImages = (String[]) value;
				ImageView itemImageView = (ImageView) view;
				String urlImage = null;
				if (value != null) {
					// Only the first entry is used; a null or empty array hides the view.
					if (arrayImages.length != 0) {
						urlImage = imageService.getUrlForImageId(arrayImages[0], imageWidth, imageHeight);
					}
				}

				if (urlImage != null) {
					setRemoteImage((ImageView) view, urlImage);
					itemImageView.setVisibility(View.VISIBLE);
				} else {
					itemImageView.setVisibility(View.GONE);
				}
				break;

			case KEY_TYPE_TAG_PERCENTAGE:
                Integer dataPercentage = (Integer) value;
                LinearLayout linearLayout = (LinearLayout) view;
                // INVISIBLE keeps the layout space, whereas the price and quantity types use GONE.
                linearLayout.setVisibility(dataPercentage > 0 ? View.VISIBLE : View.INVISIBLE);
				break;

            case KEY_TYPE_PRODUCT_QTY:
                TextView viewQty = (TextView) view;
                Integer qty = (Integer) value;
                // A quantity of zero or less hides the view; the break skips setting the text.
                if (qty <= 0) {
                    viewQty.setVisibility(View.GONE);
                    break;
                } else {
                    viewQty.setVisibility(View.VISIBLE);
                }
                viewQty.setText(CountryUtils.getQuantityPrice(qty));
                break;

            case KEY_TYPE_THUMBNAIL:
                String[] thumbnailImage = (String[]) value;
                String urlThumbnailImage = null;
                // Only the first entry is used; without it the view keeps its previous image.
                if (value != null) {
                    if (thumbnailImage.length != 0) {
                        urlThumbnailImage = imageService.getUrlForImageThumbnailPregenerate(
                                thumbnailImage[0], imageWidth, imageHeight);
                    }
                }

                if (urlThumbnailImage != null) {
                    setRemoteImage((ImageView) view, urlThumbnailImage);
                    Log.d("THUMBNAIL_VIEW", "Url: "+urlThumbnailImage);
                }
                break;
		}
	}

	private void setRemoteImage(ImageView view, String url) {

		// The loader finds the URL through the view's tag, which is why getView does not store the
		// holder on ImageView rows.
		ImageTag tag = imageTagFactory.build(url, getContext());
		view.setTag(tag);
		imageLoader.load(view);
	}

	private void setText(TextView view, String value) {

		// Null or empty text hides the view but keeps its space, and leaves the old text in place.
		if (!TextUtils.isEmpty(value)) {
			view.setVisibility(View.VISIBLE);
			view.setText(value);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private String convertRemainingTime(long timeInMillis) {

		// appendValue drops the first two parts when they are zero, while the last part is always
		// written. Parts {0, 3, 15} with suffixes {"d", "h", "m"} give "3h 15m".
		int timeParts[] = Utils.splitRemainingTime(timeInMillis);
		StringBuilder builder = new StringBuilder();

		appendValue(builder, timeParts[0], datePostfix[0]);
		appendValue(builder, timeParts[1], datePostfix[1]);

		builder.append(timeParts[2]).append(datePostfix[2]);
		return builder.toString();
	}

	private void appendValue(StringBuilder builder, int value, String postfix) {
		if (value > 0) {
			builder.append(value).append(postfix).append(' ');
		}
	}

	private ViewHolder createViewHolder(View v) {

		// One slot per key, filled in keys order. findViewById returns null when the row lacks an
		// id.
		int nrKeys = keys.length;
		ViewHolder holder = new ViewHolder(nrKeys);

		for (int i = 0; i < nrKeys; i++) {
			holder.views[i] = v.findViewById(viewIds[i]);
		}

		return holder;
	}

	/**
	 * Caches a row's child views so that rebinding avoids repeated findViewById lookups.
	 */
	private static class ViewHolder {

		View[] views;
		Boolean shouldCreateAgain;

		public ViewHolder(int count) {
			views = new View[count];
			shouldCreateAgain = false;
		}
	}
}
