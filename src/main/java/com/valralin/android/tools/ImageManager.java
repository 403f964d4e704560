/*
 * Queues image downloads as jobs on a WorkStack (given a limit of 2) and reports each finished
 * download through an ACTION_IMAGE_CACHED broadcast carrying the url and a success flag. Cache
 * checks and cached reads go straight to the shared ImageLoader.
 */
package com.valralin.android.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ImageManager {
	
	public static final String ACTION_IMAGE_CACHED = "ACTION_IMAGE_CACHED";
	public static final String EXTRA_IMAGE_URL = "url";
	public static final String EXTRA_SUCCESS = "success";

	private static final int MAX_THREAD_COUNT = 2;
	
	private Context context;
	private ImageLoader loader;
	private WorkStack stack;
	
	public ImageManager(Context context) {
		this.context = context;
		// The loader is a singleton, so every ImageManager shares one disk cache and one set of
		// loading marks.
		this.loader = ImageLoader.getInstance(context);
		this.stack = new WorkStack(MAX_THREAD_COUNT);
	}
	
	public void clear() {
		this.stack.clear();
	}
	
	public boolean isImageCached(String url) {
		return this.loader.isImageCached(url);
	}
	
	public Drawable getImage(String url) {
		
		Drawable drawable;
		
		// isImageCached is false while a download of that url runs, so a half-written file is
		// never read.
		if(!this.loader.isImageCached(url)) {
			drawable = null;
		} else {
			drawable = this.loader.getImageFromDisk(url);
		}
		
		return drawable;
	}
	
	public void retrieveImage(String url) {
		// Null width and height give a sample size of 1, so the image is stored unscaled.
		stack.add(new ImageLoaderThread(url, null, null));
	}
	
	public void retrieveImage(String url, int width, int height) {
		stack.add(new ImageLoaderThread(url, width, height));
	}
	
	protected class ImageLoaderThread implements Runnable {

		public String url;
		
		public Integer width;
		public Integer height;
		
		public ImageLoaderThread(String url, Integer width, Integer height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public void run() {
			// With async false the download runs on the job's own thread, and the callbacks reach
			// the broadcasts through the loader's Handler.
			loader.loadImage(url, width, height, false, new ImageLoader.ImageLoaderCallback() {
				
				@Override
				public void onSuccess(Drawable drawable, String url) {
					context.sendBroadcast(
						createIntent(url, true)
					);
				}
				
				@Override
				public void onFailed(String url) {
					context.sendBroadcast(
						createIntent(url, false)
					);	
				}
				
				private Intent createIntent(String url, boolean success) {
					
					Intent intent = new Intent(ACTION_IMAGE_CACHED);
					intent.putExtra(EXTRA_IMAGE_URL, url);
					intent.putExtra(EXTRA_SUCCESS, success);
					
					return intent;
				}
			});
		}
	}
}
