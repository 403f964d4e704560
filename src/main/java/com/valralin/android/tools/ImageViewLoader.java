package com.valralin.android.tools;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewLoader {
	public static void setImage(final ImageView imageView, String url) {
		setImage(imageView, url, null);
	}
	
	/**
	 * The view's tag holds the URL it already shows, so the same URL skips loading and reports
	 * success. Otherwise the view is cleared first, and a null URL reports false. While a load
	 * runs the tag holds that request, so a later setImage or clearImage makes its result stale:
	 * the view is left alone and the callback gets false.
	 */
	public static void setImage(final ImageView imageView, String url, final SetImageCallback callback) {
		Object tag = imageView.getTag();
		if ((tag != null) && tag.equals(url)) {
			fireOnSetImageCallback(callback, true);
		} else {
			clearImage(imageView);
	
			if (url == null) {
				fireOnSetImageCallback(callback, false);
			} else {
				final Object request = new Object();
				imageView.setTag(request);
				ImageLoader imageLoader = ImageLoader.getInstance(imageView.getContext());
				imageLoader.loadImage(url, new ImageLoader.ImageLoaderCallback() {
					
					public void onFailed(String url) {
						// Failure leaves the view empty with no tag, so a retry with this URL
						// loads again.
						if (imageView.getTag() == request) {
							clearImage(imageView);
						}
						fireOnSetImageCallback(callback, false);
					}
					
					public void onSuccess(Drawable drawable, String url) {
						if (imageView.getTag() != request) {
							fireOnSetImageCallback(callback, false);
							return;
						}
						imageView.setImageDrawable(drawable);
						// The tag is set only on success, after the drawable, so an equal tag
						// always means the image is shown.
						imageView.setTag(url);
						fireOnSetImageCallback(callback, true);
					}
				});
			}
		}
	}

	private static void fireOnSetImageCallback(final SetImageCallback callback,
			final boolean result)
	{
		if (callback != null)
		{
			callback.onFinished(result);
		}
	}
	
	public static void clearImage(ImageView imageView) {
		imageView.setImageDrawable(null);
		imageView.setTag(null);
	}
	
	public interface SetImageCallback
	{
		void onFinished(boolean result);
	}
}
