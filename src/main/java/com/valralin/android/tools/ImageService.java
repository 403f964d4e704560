/*
 * Builds image URLs for the Android client: thumbnail URLs come from rewriting a server file path
 * so it points at a pregenerated cache folder sized by the requested width, and QR code URLs are
 * joined onto the mobile apps base URL. Both getUrlForImageId overloads end in
 * getUrlForImageThumbnailPregenerate, which picks the folder through getPathUrlOsAndroid. The two
 * base URLs are read from CountryUtils once per instance, when it is created.
 */
package com.valralin.android.tools;

import android.util.Log;

import com.google.common.base.Preconditions;

public class ImageService
{
	
	public static final String IMAGE_SERVICE_QUALITY_HIGH = "high";
	public static final String IMAGE_SERVICE_QUALITY_LOW = "low";
	public static final String IMAGE_SERVICE_FORMAT_PNG = "png";
	public static final String IMAGE_SERVICE_FORMAT_JPG = "jpg";
	public static final String DEFAULT_IMAGE_SERVICE_QUALITY = IMAGE_SERVICE_QUALITY_HIGH;
	public static final String DEFAULT_IMAGE_SERVICE_FORMAT = IMAGE_SERVICE_FORMAT_JPG;
	private static final String PROPERTY_ID = "id";
	private static final String PROPERTY_WIDTH = "width";
	private static final String PROPERTY_HEIGHT = "height";
	private static final String PROPERTY_QUALITY = "quality";
	public static final String PATH_FILES_DIRECTORY = "/sites/default/files/";
	public static final String URL_OS_ANDROID = "imagecache/140x70_android/";
	public static final String PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID = "/sites/default/files/imagecache/140x70_android/";
	public static final String URL_OS_ANDROID_MEDIUM = "imagecache/280x140_android/";
	public static final String PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID_MEDIUM = "/sites/default/files/imagecache/280x140_android/";
	public static final String URL_OS_ANDROID_HIGH = "imagecache/420x210_android/";
	public static final String PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID_HIGH = "/sites/default/files/imagecache/420x210_android/";
	private static final String PROPERTY_FORMAT = "format";
	private static final String PROPERTY_QR_CODES = "qr_codes";
	private static final int THUMBNAIL_WIDTH = 140;
	private static final int THUMBNAIL_HEIGHT = 70;
	private static final int THUMBNAIL_WIDTH_MAX = 504;
	private static final int THUMBNAIL_HEIGHT_MAX = 252;
	private static final int THUMBNAIL_WIDTH_MEDIUM = 280;
	private static final int THUMBNAIL_HEIGHT_MEDIUM = 140;
	private static final int THUMBNAIL_WIDTH_HIGH = 420;
	private static final int THUMBNAIL_HEIGHT_HIGH = 210;
	
	

	/**
	 * Read when the instance is constructed, so a value CountryUtils returns later is not seen by
	 * this instance.
	 */
	private String baseImageServiceUrl = CountryUtils.getImageServiceUrl();
	private String baseImageServiceMobileApps = CountryUtils.getImageServiceMobileApps();

	/**
	 * The result depends only on id, width and height.
	 */
	public String getUrlForImageId(String id,
			int width, int height, String quality, String format)
	{
		return getUrlForImageThumbnailPregenerate(id, width, height);
	}

	public String getUrlForImageId(String id,
			int width, int height)
	{
		return getUrlForImageId(id, width, height, DEFAULT_IMAGE_SERVICE_QUALITY, DEFAULT_IMAGE_SERVICE_FORMAT);
	}
	
	/**
	 * Width alone picks the cache segment: below 280 gives the 140x70 folder, above 420 the
	 * 420x210 one, and 280 through 420 inclusive the 280x140 one, so 420 gives the medium folder
	 * here.
	 */
	public String getUrlImageCacheAndroid(int width, int height)
	{
		if(width < THUMBNAIL_WIDTH_MEDIUM){
			return URL_OS_ANDROID;
		}
		else if (width > THUMBNAIL_WIDTH_HIGH){
			return URL_OS_ANDROID_HIGH;
		}
		else {
			return URL_OS_ANDROID_MEDIUM;
		}
	}
	
	/**
	 * Width ranges: below 280 small, 280 to 419 medium, 420 to 503 high, and 504 or more the plain
	 * files directory, which leaves the id as it is; height is ignored.
	 */
	public String getPathUrlOsAndroid(int width, int height)
	{
		if(width < THUMBNAIL_WIDTH_MEDIUM){
			return PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID;
		}
		else if (width >= THUMBNAIL_WIDTH_MEDIUM && width < THUMBNAIL_WIDTH_HIGH){
			return PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID_MEDIUM;
		}
		else if (width >= THUMBNAIL_WIDTH_HIGH && width < THUMBNAIL_WIDTH_MAX){
			return PATH_FILES_DIRECTORY_WITH_URL_OS_ANDROID_HIGH;
		} else {
			return PATH_FILES_DIRECTORY;
		}
	}	
	
	public String getUrlForImageThumbnailPregenerate(String id, int width, int height)
	{
		
		Preconditions.checkArgument(id != null);
		
		Log.d("THUMBNAIL_ID  ", id);

		
		// Replaces every occurrence of the files directory, so width 300 turns
		// /sites/default/files/a.jpg into /sites/default/files/imagecache/280x140_android/a.jpg;
		// an id without that directory comes back unchanged.
		String newUrlPictures = id.replace(PATH_FILES_DIRECTORY, getPathUrlOsAndroid(width, height));
		Log.d("THUMBNAIL_PREGENERATE ", newUrlPictures);
		
		return newUrlPictures;
	}
	

	public String getUrlForQrCode(String trackingUid, String couponCode)
	{
		Preconditions.checkArgument(trackingUid != null);
		Preconditions.checkArgument(couponCode != null);
		
		// Example: trackingUid t1 and couponCode c9 give base/qr_codes/t1/c9; a null argument has
		// already thrown IllegalArgumentException.
		StringBuilder url = new StringBuilder(baseImageServiceMobileApps).append('/').append(PROPERTY_QR_CODES)
				.append('/').append(trackingUid).append('/')
				.append(couponCode);

		return url.toString();
	}

}
