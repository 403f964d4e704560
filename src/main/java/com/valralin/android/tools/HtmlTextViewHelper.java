package com.valralin.android.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.valralin.android.client.my.R;

import org.xml.sax.XMLReader;

/**
 * Helper usable to show an html string into a text view. It provides:
 * 
 * 1) Image retrieving and caching
 * 
 * 2) Removal of script, noscript and meta tags
 * 
 * 3) Replacement of URL spans with spans that tolerate missing activities
 * 
 * 4) IFrame video markup generation
 * 
 * 5) Text cleanup
 */
public class HtmlTextViewHelper {

	private static final int MAX_IMAGES = 4;
	private static final double HEIGHT_STRETCH_FACTOR = 1.3;

	private Context context;
	private ImageService imageService;
	private int destDimension;

	private Integer counter;

	public HtmlTextViewHelper(Context context, int imgDestinationDimension) {
		this.context = context;
		this.destDimension = imgDestinationDimension;

		this.counter = 0;
		this.imageService = new ImageService();
	}

	/**
	 * Returns a {@link Spanned} object built from the {@link String} passed.
	 * 
	 * This method does the following:
	 * <ul>
	 * <li>removes/handles HTML tags that behave differently across Android
	 * versions like: &lt;ul&gt; or &lt;ol&gt;</li>
	 * <li>removes &lt;script&gt; and &lt;noscript&gt; and &lt;meta&gt; tags</li>
	 * <li>removes multiple blank lines</li>
	 * <li>adds support for iframe video parsing</li>
	 * <li>queues images that are not cached yet for loading</li>
	 * </ul>
	 * 
	 * @param text
	 *            html text string to parse
	 * @param imageManager
	 * @param preload
	 *            whether images that are not cached should be retrieved
	 * @return the parsed HTML text
	 */
	public Spanned fromHtml(String text, final ImageManager imageManager,
			final boolean preload) {

		String correctedText = sanitizeText(text);

		Spanned spanned = Html.fromHtml(correctedText, new Html.ImageGetter() {

			public Drawable getDrawable(String source) {

				// "iframe-video" is the src that sanitizeText writes in place of YouTube and Vimeo
				// iframes. Such sources get the local icon and never reach the image service.
				if (source.equals("iframe-video")) {

					// Loading icon for iframe video
					Drawable img = context.getResources().getDrawable(
							R.drawable.iframe_icon);
					// A drawable with empty bounds would be drawn at zero size, so the intrinsic
					// size is set here.
					img.setBounds(0, 0, img.getIntrinsicWidth(),
							img.getIntrinsicHeight());
					return img;

				} else {

					Drawable img = null;
					// The same sized URL is used for the cache check and for the queued load, so
					// both resolve to the same cache key. For example, destDimension 300 asks for
					// 300x390.
					String url = imageService.getUrlForImageId(source,
							destDimension,
							(int) (destDimension * HEIGHT_STRETCH_FACTOR));

					// An uncached image returns null on this pass. With preload it is queued and
					// counted, and decreaseCounter is the matching call once a load ends.
					if (imageManager.isImageCached(url)) {
						img = getImageFromCache(url, imageManager);
					} else if (preload) {
						increaseCounter();
						imageManager.retrieveImage(url);
					}
					return img;
				}
			}
		}, new Html.TagHandler() {
			public void handleTag(boolean opening, String tag,
					Editable output, XMLReader xmlReader) {

				replaceListTags(opening, tag, output);
				removeNonsense(opening, tag, output);
			}
		});

		// Both steps cast the result to Spannable and edit it in place.
		replaceSpans(spanned);
		removeImageSpans(spanned);

		return spanned;
	}

	/**
	 * Limits the number of images we load to {@link #MAX_IMAGES}, replacing
	 * the further ones with a blank placeholder.
	 * 
	 * @param spanned
	 */
	private void removeImageSpans(Spanned spanned) {

		// Images after the MAX_IMAGES-th keep their range and flags but show a blank drawable. For
		// example, six images leave two blanks.
		ImageSpan[] spans = spanned.getSpans(0, spanned.length(),
				ImageSpan.class);

		int length = spans.length;

		if (length > MAX_IMAGES) {
			for (int i = MAX_IMAGES; i < length; i++) {
				int startSpan = spanned.getSpanStart(spans[i]);
				int endSpan = spanned.getSpanEnd(spans[i]);
				int flags = spanned.getSpanFlags(spans[i]);

				ImageSpan blankSpan = new ImageSpan(context, R.drawable.blank);
				((Spannable) spanned).removeSpan(spans[i]);
				((Spannable) spanned).setSpan(blankSpan, startSpan, endSpan,
						flags);
			}
		}
	}

	/**
	 * Does some extra text sanitization not always taken care of by the
	 * {@link Html#fromHtml(String)} method
	 * 
	 * @param text
	 * @return
	 */
	private String sanitizeText(String text) {

		String cleanedText = text.trim().replace("\r\n", "\n");

		/*
		 * Remove initial newline characters (especially since we replace \n\n
		 * with <br><br>
		 */
		while (cleanedText.startsWith("\n")) {
			cleanedText = cleanedText.substring(1);
		}

		cleanedText = cleanedText.replaceAll("\n{1,}<li>", "<li>")
				.replaceAll("\n{2,}", "<br><br>").replace("\n", "<br>")
				.replaceAll("<p[^>]*?>&nbsp;</p>", "")
				.replace("<ul>", "")
				.replace("</ul>", "").replace("<ol>", "").replace("</ol>", "")
				.replace("<strong>", "<b>").replace("</strong>", "</b>")
				.replaceAll("<iframe.+?src\\s*=\\s*\"http://www\\.youtube\\.com/embed/([^\"?]+).*?(/>|>.*?</iframe>)",
						"<a href=\"http://www.youtube.com/watch?v=$1\"><img src=\"iframe-video\" /></a>")
				.replaceAll("<iframe.+?src\\s*=\\s*\"http://player\\.vimeo\\.com/video/([^\"?]+).*?(/>|>.*?</iframe>)",
						"<a href=\"http://vimeo.com/$1\"><img src=\"iframe-video\" /></a>");

		return cleanedText;
	}

	private void replaceSpans(Spanned spanned) {

		URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);

		for (URLSpan span : spans) {
			int startSpan = spanned.getSpanStart(span);
			int endSpan = spanned.getSpanEnd(span);
			int flags = spanned.getSpanFlags(span);

			// The replacement keeps the original range and flags, so only click behaviour changes.
			FailsafeURLSpan replacementSpan = new FailsafeURLSpan(span.getURL());

			((Spannable) spanned).removeSpan(span);
			((Spannable) spanned).setSpan(replacementSpan, startSpan, endSpan,
					flags);
		}
	}

	/**
	 * Each opening <li> starts a new line with a dash. Closing tags add nothing, since <ul>/<ol>
	 * were already stripped.
	 */
	private void replaceListTags(boolean opening, String tag, Editable output) {
		if (tag.equals("li") && opening) {
			output.append("\n- ");
		}
	}

	private void removeNonsense(boolean opening, String tag, Editable output) {

		if (tag.equalsIgnoreCase("script") || tag.equalsIgnoreCase("noscript")
				|| tag.equalsIgnoreCase("meta")) {
			int len = output.length();
			if (opening) {
				// A zero-length marker records where the tag's content starts. The closing tag
				// deletes everything after the latest marker.
				output.setSpan(new Object(), len, len, Spannable.SPAN_MARK_MARK);
			} else {
				Object marker = getLast(output);
				if (marker != null) {
					int where = output.getSpanStart(marker);
					output.removeSpan(marker);
					// Delete everything we iterated through in between
					output.delete(where, output.length());
					// Remove trailing newlines
					removeTrailingNewlines(output);
				}
			}
		}
	}

	/**
	 * Strips every trailing newline. A buffer of only newlines ends up
	 * empty.
	 */
	private void removeTrailingNewlines(Editable output) {

		int len = output.length();
		while (len > 0 && output.charAt(len - 1) == '\n') {
			len--;
		}

		output.delete(len, output.length());
	}

	private Object getLast(Editable text) {
		Object lastObject = null;
		Object[] objs = text.getSpans(0, text.length(), Object.class);
		if (objs.length == 0) {
			return null;
		}

		// Scans from the end so the most recently set marker wins, which pairs a closing tag with
		// the nearest open one. With no marker it returns null and nothing is deleted.
		for (int i = objs.length; i > 0; i--) {
			if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
				lastObject = objs[i - 1];
				break;
			}
		}
		return lastObject;
	}

	private Drawable getImageFromCache(final String source,
			ImageManager imageManager) {

		Drawable img;
		BitmapDrawable unscaledImage = (BitmapDrawable) imageManager
				.getImage(source);

		if (unscaledImage == null) {
			img = null;
		} else {

			int imageWidth = unscaledImage.getBitmap().getWidth();
			int imageHeight = unscaledImage.getBitmap().getHeight();

			int leewayDifference = 20;

			unscaledImage.setBounds(0, 0, imageWidth, imageHeight);

			/*
			 * The scaling is performed EXCLUSIVELY if both the image width and
			 * the image height are outside the leeway: the width is not within
			 * [destination_width - 20, destination_width] AND the height is not
			 * within [destination_height - 20, destination_height]. The image
			 * is then scaled to the destination width, or to the destination
			 * height where the width would make it taller.
			 */
			boolean scaleImage = ((destDimension - imageWidth < 0) || (destDimension
					- imageWidth > leewayDifference))
					&& (((int) (destDimension * HEIGHT_STRETCH_FACTOR) - imageHeight < 0) || ((int) (destDimension * HEIGHT_STRETCH_FACTOR)
							- imageHeight > leewayDifference));

			if (scaleImage) {

				float scale = (float) destDimension / imageWidth;

				if (imageHeight * scale > (int) (destDimension * HEIGHT_STRETCH_FACTOR)) {
					scale = (float) (destDimension * HEIGHT_STRETCH_FACTOR)
							/ imageHeight;
				}

				Bitmap b = scaleBitmap(unscaledImage, scale);
				img = new BitmapDrawable(context.getResources(), b);
				img.setBounds(0, 0, img.getIntrinsicWidth(),
						img.getIntrinsicHeight());
			} else {
				img = unscaledImage;
			}
		}

		return img;
	}

	/**
	 * Both axes use the given scale, which keeps the aspect ratio. For example, 600x400 with
	 * destDimension 300 gives 300x200, and 600x1200 (capped at 390 high) gives 195x390.
	 */
	private Bitmap scaleBitmap(BitmapDrawable image, float scale) {

		Bitmap tempImage = image.getBitmap();

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap resizedBitmap = Bitmap.createBitmap(tempImage, 0, 0,
				tempImage.getWidth(), tempImage.getHeight(), matrix, true);

		return resizedBitmap;
	}

	public int decreaseCounter() {

		synchronized (this) {
			// The counter never goes below zero.
			this.counter = this.counter > 0 ? this.counter - 1 : 0;
			return this.counter;
		}
	}

	public int increaseCounter() {

		synchronized (this) {
			this.counter++;
			return this.counter;
		}
	}

	/**
	 * A link with no activity to handle it logs the error instead of crashing the click.
	 */
	private class FailsafeURLSpan extends URLSpan {

		public FailsafeURLSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			try {
				super.onClick(widget);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
