package com.valralin.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Utility class to load images from the web and cache them
 * into the "images" folder of the application cache directory.
 * The cache is meant to hold at most 200 pictures.
 * If the cache size limit is exceeded, the least recently used
 * pictures are erased so that 20 places are free again.
 */
public class ImageLoader {
	
	/**
	 * Both callbacks are posted to the Handler created with the loader, so they run on the
	 * constructing thread's looper.
	 */
	public static interface ImageLoaderCallback {
		
		public void onSuccess(Drawable drawable, String url);
		
		public void onFailed(String url);
	}
	
	private static final String IMAGE_CACHE_DIR = "images";
	private static final Bitmap.CompressFormat BITMAP_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final int BITMAP_COMPRESS_QUALITY = 90;
	private static final int CACHE_SIZE = 200;
	private static final int CLEANUP_COUNT = 20; 
	/**
	 * Oldest last-modified first. Reads touch the modification time, so this is
	 * least-recently-used order.
	 */
	private static Comparator<File> cacheFileComparator = new Comparator<File>() {

		@Override
		public int compare(File object1, File object2) {
			
			long lm1 = object1.lastModified();
			long lm2 = object2.lastModified();
			
			return (lm1 < lm2 ? -1 : (lm1 > lm2 ? 1 : 0));
		}
	};
	
	private static ImageLoader instance = null;
	
	private String[] ignoreAttributes;
	
	private Context context;
	private Handler handler;
	private File cacheDir;
	private HttpClient httpclient;
	private Set<String> loadingImages;
	
	private int cacheCount;
	
	/**
	 * The first context passed is kept, and later calls return the same instance whatever context
	 * they pass.
	 */
	public static ImageLoader getInstance(Context context) {
		
		if(null==instance) {
			instance = new ImageLoader(context);
		}
		
		return instance;
	}
	
	private ImageLoader(Context context) {
		
		this.context = context;
		this.handler = new Handler();
		this.cacheDir = getCacheDir();
		this.httpclient = getThreadSafeClient();
		this.loadingImages = Collections.synchronizedSet(new HashSet<String>());
		// The count starts from the files left after an initial cleanup.
		this.cacheCount = cleanUp();
	}
	
	/**
	 * Set parameters to be ignored in generating 
	 * cache key, for example: UDID, ...
	 * @param ignoreAttributes
	 */
	public void setIgnoreAttributes(String[] ignoreAttributes) {
		
		// An empty array is rejected, and null fails on .length.
		Preconditions.checkArgument(ignoreAttributes.length > 0);
		this.ignoreAttributes = ignoreAttributes;
	}
	
	/**
	 * Verifies if the cache directory exist, otherwise
	 * try create it. Return the cache directory if is
	 * possible to create it or get it, otherwise
	 * return the application cache directory.
	 * @return
	 */
	private File getCacheDir() {

		File cacheDir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdir()) {
				cacheDir = context.getCacheDir();
			}
		}

		return cacheDir;
	}
	
	private DefaultHttpClient getThreadSafeClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		 
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		// The thread-safe connection manager lets the single client serve several loader threads
		// at once.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
	
	/**
	 * Synchronized cache cleanup
	 * @return the current cache size
	 */
	public synchronized int cleanUp() {
		
		Logger.d(this, "Performing image cache cleanup");
		
		List<File> files = getCachedFiles();
		int size = files.size();
		if (size > CACHE_SIZE) {
			
			// sort files by last modified date
			Collections.sort(files, cacheFileComparator);
			
			// With 230 files, 230 - 200 + 20 = 50 of the oldest are deleted, leaving 180.
			int deleteCount = Math.min(files.size(), size - CACHE_SIZE + CLEANUP_COUNT);
			for (int i = 0; i < deleteCount; i++) {
				files.get(i).delete();
			}
			
			size -= deleteCount;
		}
		
		return size;
	}
	
	private List<File> getCachedFiles() {

		File[] cachedFilesArray = cacheDir.listFiles();

		List<File> cachedFiles;
		if (cachedFilesArray == null) {
			cachedFiles = new ArrayList<File>();
		} else {
			// The fixed-size list from Arrays.asList still allows Collections.sort.
			cachedFiles = Arrays.asList(cachedFilesArray);
		}

		return cachedFiles;
	}
	
	public void loadImage(String url, final ImageLoaderCallback callback) {
		this.loadImage(url, null, null, true, callback);
	}
	
	public void loadImage(String url, Integer maxWidth, Integer maxHeight, final ImageLoaderCallback callback) {
		this.loadImage(url, maxWidth, maxHeight, true, callback);
	}
	
	public void loadImage(String url, Integer maxWidth, Integer maxHeight, boolean async, final ImageLoaderCallback callback) {
		
		Preconditions.checkNotNull(url);

		// cache key
		String cacheId = getUrlDigest(url);
		
		// cached file
		File file = new File(cacheDir, cacheId);
		// Looked at before the loading mark: a load sets the mark before it creates the file, so
		// a file seen here without the mark is complete.
		boolean exists = file.exists();
		
		// verify if loading
		boolean loading = loadingImages.contains(cacheId);

		// The cache file already exists while it is being written. The loading check keeps a
		// half-written file from being read; such callers wait instead.
		if(exists && !loading) {
			
			Logger.d(this, "Image from " + url + " is cached!");
			
			loadImageFromDisk(file, url, callback);
			
		} else if(!loading) {
			
			if(async) {
				loadImageFromWebAsync(url, cacheId, maxWidth, maxHeight, callback);
			} else {
				loadImageFromWeb(url, cacheId, maxWidth, maxHeight, callback);
			}
			
		} else {
			
			waitFinishLoading(url, cacheId, maxWidth, maxHeight, callback);
		}
	}
	
	private void loadImageFromDisk(File file, String url, ImageLoaderCallback callback) {
		
		Drawable drawable = getImageFromDisk(file);
		
		if(drawable!=null) {
			this.fireOnSuccess(callback, drawable, url);
		} else {
			this.fireOnFailed(callback, url);
		}
	}
	
	public Drawable getImageFromDisk(String url) {
		
		final Drawable cachedImage;
		
		if(!isImageCached(url)) {
			cachedImage = null;
		} else {
			
			String cacheId = getUrlDigest(url);
			File file = new File(cacheDir, cacheId);
			
			cachedImage = getImageFromDisk(file);
		}
		
		return cachedImage;
	}
	
	public Drawable getImageFromDisk(File file) {
		
		Drawable drawable = null;
		
		try {
			
			drawable = Drawable.createFromPath(file.getPath());
			// Marks the file as recently used for cleanUp's ordering.
			file.setLastModified(System.currentTimeMillis());
			
		} catch(Exception e) {
			Logger.e(this, "Error loading " + file.getAbsolutePath() + " from disk");
		}
		
		return drawable;
	}
	
	/**
	 * Waits on a background thread until the image identified by cacheId
	 * has finished loading, then loads it again.
	 */
	private void waitFinishLoading(final String url, final String cacheId, final Integer maxWidth, final Integer maxHeight, final ImageLoaderCallback callback) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.d(ImageLoader.this, "Waiting for " + url + " to finish loading...");
				
				// Polls every 150 ms, then goes back through loadImage so the finished file is
				// read from disk. The retry always uses the async path.
				while(loadingImages.contains(cacheId)) {
					try { 
						Thread.sleep(150);
					} catch(InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				
				loadImage(url, maxWidth, maxHeight, callback);
			}
			
		}).start();
	}
	
	private void loadImageFromWebAsync(final String url, final String cacheId, final Integer maxWidth, final Integer maxHeight, final ImageLoaderCallback callback) {	
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadImageFromWeb(url, cacheId, maxWidth, maxHeight, callback);
			}
			
		}).start();
	}
	
	/**
	 * Try to loads an image from web, when loading finishes 
	 * call {@link #fireOnSuccess(ImageLoaderCallback, Drawable, String)} otherwise
	 * call {@link #fireOnFailed(ImageLoaderCallback, String)}.
	 */
	private void loadImageFromWeb(final String url, final String cacheId, final Integer maxWidth, final Integer maxHeight, final ImageLoaderCallback callback) {

		// Marked as loading before the file is created, so concurrent callers wait rather than
		// read it. A caller that finds the mark already set by another load waits for that load
		// instead. createNewFile returns false when an earlier load already wrote the file, which
		// is then read from disk.
		if (!loadingImages.add(cacheId)) {
			waitFinishLoading(url, cacheId, maxWidth, maxHeight, callback);
			return;
		}
		
		Logger.d(this, "Loading " + url);
		
		File file = new File(cacheDir, cacheId);
		try {

			if (file.createNewFile() == false) {
				loadImageFromDisk(file, url, callback);
				return;
			}
			
			// load image
			InputStream is = openImageStream(url);
			
			// get image options 
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode supplies outWidth/outHeight. When a sample size above 1 is needed,
			// that bitmap is dropped and the URL fetched again.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

			is.close();
			
			// sample size
			final int sampleSize = getSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);

			// if can skip image scaling
			if (sampleSize == 1) {
				
				saveImageToFile(file, bitmap);
				bitmap.recycle();

			} 
			// image scaling
			else {
				
				bitmap.recycle();
				
				is = openImageStream(url);
				
				options.inSampleSize = sampleSize;
				Bitmap nBitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				
				saveImageToFile(file, nBitmap);
				nBitmap.recycle();
			}
			
			// Cleared before reading back, so listeners reacting to success see isImageCached
			// return true.
			loadingImages.remove(cacheId);
			loadImageFromDisk(file, url, callback);
			incCacheSize();
			
		} catch (Exception e) {
			
			Logger.e(this, "Error loading " + url);
			e.printStackTrace();
			
			// The partial file is removed so it is never taken as cached. finally clears the
			// loading flag on every path.
			file.delete();
			getCacheDir();
			fireOnFailed(callback, url);
			
		} finally {
			loadingImages.remove(cacheId);
		}
	}
	
	private int getSampleSize(int srcWidth, int srcHeight, Integer maxWidth, Integer maxHeight) {
		
		int sampleWidth = 1;
		int sampleHeight = 1;
		
		// A null maximum leaves that axis unconstrained. With both null the result is 1.
		if (maxWidth!=null) {
	        sampleWidth = Math.round((float) srcWidth / maxWidth);
	    }

	    if (maxHeight!=null) {
	    	sampleHeight = Math.round((float) srcHeight / maxHeight);
	    }

	    return Math.max(sampleWidth, sampleHeight);
	}
	
	private void saveImageToFile(File file, Bitmap bitmap) throws FileNotFoundException, IOException {

		FileOutputStream out;
		out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(BITMAP_COMPRESS_FORMAT, BITMAP_COMPRESS_QUALITY, out);
		out.flush();
		out.close();
	}
	
	private InputStream openImageStream(String url) throws IOException, MalformedURLException {
		
		HttpGet httpRequest;
		
		httpRequest = new HttpGet(URI.create(url));

		HttpResponse response = httpclient.execute(httpRequest);
		Logger.d(this, "Response status for url " + url + ": "
				+ response.getStatusLine().getStatusCode());
		HttpEntity entity = response.getEntity();
		// The whole body is buffered in memory before decoding.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		return bufHttpEntity.getContent();
	}
		
	/**
	 * If cacheCount has reached CACHE_SIZE then call
	 * {@link #cleanUp()} otherwise increment cacheCount.
	 */
	private synchronized void incCacheSize() {
		
		// Once CACHE_SIZE is reached it rescans the directory instead of counting further.
		if(this.cacheCount < CACHE_SIZE) {
			this.cacheCount++;
		} else {
			this.cleanUp();
		}
	}
	
	/**
	 * Clear the cache
	 */
	public void clear() {
		
		File[] fileArray = this.cacheDir.listFiles();
		
		for(File file : fileArray) {
			file.delete();
		}
		
		Logger.d(this, "Cache cleared");
	}
	
	public boolean isImageCached(String url) {
		
		// cache key
		String cacheId = getUrlDigest(url);
		// Looked at before the loading mark, as in loadImage.
		boolean exists = new File(cacheDir, cacheId).exists();
		
		// verify if loading
		boolean loading = loadingImages.contains(cacheId);

		// Returns false while a load is in flight, even though the file exists.
		return exists && !loading;
	}
	
	protected void fireOnFailed(final ImageLoaderCallback callback, final String url) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onFailed(url);
				
			}
		});
	}
	
	protected void fireOnSuccess(final ImageLoaderCallback callback, final Drawable drawable, final String url) {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				callback.onSuccess(drawable, url);
			}
		});
	}
	
	/**
	 * Returns the MD5 digest of the given URL excluding
	 * parameters previously specified in {@link #setIgnoreAttributes(String[])}
	 * @param url
	 * @return
	 */
	private String getUrlDigest(String url) {

		String key;
		
		// Only the part after the first '?' is parsed. For example, ".../i.png?id=7&udid=x" with
		// udid ignored is keyed as ".../i.png?id=7". The other parameters keep their order, one
		// without '=' or a repeated one is kept as it is, and empty ones are dropped.
		if(this.ignoreAttributes==null || !url.contains("?")) {
			
			key = Utils.encryptElementMD5(url);
			
		} else {
			
			String[] sep = url.split("\\?", 2);
			List<String> parameters = new ArrayList<String>();
			for(String parameter : Splitter.on("&").omitEmptyStrings().split(sep[1])) {
				if(!Arrays.asList(ignoreAttributes).contains(parameter.split("=", 2)[0])) {
					parameters.add(parameter);
				}
			}
			
			StringBuilder sb = new StringBuilder(sep[0]);
			sb.append("?").append(Joiner.on("&").join(parameters));
			
			key = Utils.encryptElementMD5(sb.toString());
		}
	
		return key;
	}
}
