/*
 * Holds the Universal Image Loader settings and builds image URLs. The DisplayImageOptions presets
 * pair placeholder drawables for loading, empty and failed URIs with scaling, caching, and
 * optional corner rounding or fade-in. A path that contains no "http" is prefixed with the active
 * domain's image URL prefix, plus a size segment chosen by a TYPE_ constant, before the shared
 * ImageLoader displays or loads it. ImageLoadCallback adapts the library's listener so that
 * callers only need to implement completion.
 */
package com.mirilia.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

public class ImageDisplayUtils {
	/**
	 * The size segments are inserted between the prefix and the path with no separator added.
	 */
	private static final String SMALL_DIR_SEGMENT = "s";
	private static final String BIG_DIR_SEGMENT = "b";
	private static final String EMPTY_PREFIX = "";
	
	/**
	 * These are compared with the first value of the height varargs. Any other value falls back to
	 * the unsized URL.
	 */
	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_SMALL = 1;
	public final static int TYPE_BIG = 2;
	/**
	 * RGB_565 stores two bytes per pixel and has no alpha. EXACTLY scales the decoded image down
	 * to the target view size.
	 */
	public static DisplayImageOptions smallLoadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_small_load_rectangle).showImageForEmptyUri(R.drawable.img_small_load_rectangle)
			.showImageOnFail(R.drawable.img_small_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Config.RGB_565)
			.build();

	public static DisplayImageOptions squareLoadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_square).showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	/**
	 * headOptions and girlHeadOptions are final, while the other presets are public static fields
	 * that callers can reassign. RoundedBitmapDisplayer(2) rounds corners with a 2 px radius.
	 */
	public static final DisplayImageOptions headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(2)).bitmapConfig(Config.RGB_565).build();

	/**
	 * Uses the girl placeholder while loading and for empty URIs, but default_head when loading
	 * fails.
	 */
	public static final DisplayImageOptions girlHeadOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_girl_head).showImageForEmptyUri(R.drawable.default_girl_head)
			.showImageOnFail(R.drawable.default_head).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(2)).bitmapConfig(Config.RGB_565).build();

	public static DisplayImageOptions rectangleLoadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_rectangle)
			.showImageForEmptyUri(R.drawable.img_public_def_load_rectangle).showImageOnFail(R.drawable.img_public_def_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	/**
	 * Sets no placeholder drawables for loading, empty or failed URIs.
	 */
	public static DisplayImageOptions exactlyOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	public static DisplayImageOptions squareRoundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_square).showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	/**
	 * Has the same settings as rectangleLoadingOptions but is a separate instance.
	 */
	public static DisplayImageOptions rectangleLoadingFallbackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_rectangle)
			.showImageForEmptyUri(R.drawable.img_public_def_load_rectangle).showImageOnFail(R.drawable.img_public_def_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	/**
	 * considerExifParams(true) makes the decoder apply the EXIF orientation of the file.
	 */
	public static DisplayImageOptions squareFadeLoadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_square).showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	
	/**
	 * IN_SAMPLE_POWER_OF_2 subsamples by powers of two, so the decoded size may stay larger than
	 * the view.
	 */
	public static DisplayImageOptions squareSampleOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_square).showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	//图书
	public static DisplayImageOptions bookOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_book).showImageForEmptyUri(R.drawable.default_book)
			.showImageOnFail(R.drawable.default_book).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	//电影
	public static DisplayImageOptions movieOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_movie).showImageForEmptyUri(R.drawable.default_movie)
			.showImageOnFail(R.drawable.default_movie).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	//音乐
	public static DisplayImageOptions musicOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_music).showImageForEmptyUri(R.drawable.default_music)
			.showImageOnFail(R.drawable.default_music).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	
	//音乐，封面圆角
	public static DisplayImageOptions musicRoundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_music).showImageForEmptyUri(R.drawable.default_music)
			.showImageOnFail(R.drawable.default_music).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).bitmapConfig(Config.RGB_565)
			.build();
	
	//头像
	public static DisplayImageOptions defaultHeadOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	
	//产品logo
	public static DisplayImageOptions productLogoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.p_logo_product).showImageForEmptyUri(R.drawable.p_logo_product)
			.showImageOnFail(R.drawable.p_logo_product).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();

	public static DisplayImageOptions girlHeadDefaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_girl_head).showImageForEmptyUri(R.drawable.default_girl_head)
			.showImageOnFail(R.drawable.default_girl_head).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	
	/**
	 * The 70 px corner radius is far larger than the radius used by the other rounded presets.
	 */
	public static DisplayImageOptions meTabOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tab_me_normal).showImageForEmptyUri(R.drawable.tab_me_normal)
			.showImageOnFail(R.drawable.tab_me_normal).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(70)).bitmapConfig(Config.RGB_565)
			.build();
	
	//国旗
	public static DisplayImageOptions countryOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_country).showImageForEmptyUri(R.drawable.default_country)
			.showImageOnFail(R.drawable.default_country).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Config.RGB_565)
			.build();
	
	public static DisplayImageOptions emoticonLoadingOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_bigemoticons_loading).showImageForEmptyUri(R.drawable.img_bigemoticons_loading).showImageOnFail(R.drawable.img_bigemoticons_loading).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(2))
			.bitmapConfig(Config.RGB_565)
			.build();

	public static DisplayImageOptions squareLoadingPlainOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_square).showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565)
			.build();
	/**
	 * Fades each loaded image in over 1000 ms and sets no placeholders.
	 */
	public static DisplayImageOptions delayedDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(1000))
			.bitmapConfig(Config.RGB_565)
			.build();

	/**
	 * IN_SAMPLE_INT subsamples by any integer factor, and no placeholders are set.
	 */
	public static DisplayImageOptions sampleIntOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * The height varargs is a size type, not pixels: only its first value is read and matched
	 * against the TYPE_ constants.
	 */
	public static void display(String uri, ImageView imageView, Integer... height) {
		displayWithOptions(uri, imageView, smallLoadingOptions, height);
	}

	/**
	 * 可传入的option
	 * 
	 * @param uri
	 * @param imageView
	 * @param options
	 * @param height
	 */
	public static void displayWithOptions(String uri, ImageView imageView, DisplayImageOptions options, Integer... height) {
		// A null or empty uri returns without calling the loader, leaving the view as it was.
		if (!TextUtils.isEmpty(uri)) {
			LogHelper.logSafely(uri);
			String url = buildImageUrl(uri, height);
			LogHelper.logSafely(url);
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}

	/**
	 * For example, "a/b.jpg" with TYPE_SMALL becomes prefix + "s" + "a/b.jpg", and a URL
	 * containing "http" is left unprefixed. A null uri throws in isLocalPath.
	 */
	public static String buildImageUrl(String uri, Integer... height) {
		String url = uri;
		if (isLocalPath(url)) {
			if (height.length > 0) {
				switch (height[0]) {
					case TYPE_DEFAULT:
						url = getOriginalUrl(url);
						break;
					case TYPE_SMALL:
						url = getSmallUrl(url);
						break;
					case TYPE_BIG:
						url = getBigUrl(url);
						break;
					default:
						url = getOriginalUrl(url);
						break;
				}
			} else {
				url = getOriginalUrl(url);
			}
		}
		// Cleanup runs only when a backslash appears after the first character.
		if (url.indexOf("\\") > 0) {
			url = StringUtils.removeBackslashes(url);
		}
		return url;
	}

	/**
	 * Picks the URL the same way as buildImageUrl, without the backslash step, and delivers the
	 * bitmap to the listener instead of a view.
	 */
	public static void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener, Integer... height) {
		if (!TextUtils.isEmpty(uri)) {
			String url = uri;
			if (isLocalPath(url)) {
				if (height.length > 0) {
					switch (height[0]) {
						case TYPE_DEFAULT:
							url = getOriginalUrl(url);
							break;
						case TYPE_SMALL:
							url = getSmallUrl(url);
							break;
						case TYPE_BIG:
							url = getBigUrl(url);
							break;
						default:
							url = getOriginalUrl(url);
							break;
					}
				} else {
					url = getOriginalUrl(url);
				}
			}

			LogHelper.logSafely(url);
			ImageLoader.getInstance().loadImage(url, options, listener);
		}
	}

	/** 判断url是图片路径还是完整的http url */
	public static boolean isLocalPath(String url) {
		// Matches "http" anywhere in the string, so "https" URLs and any path containing "http"
		// both count as full URLs.
		return url.indexOf("http") == -1;
	}

	/**
	 * A null or empty uri gives "" instead of the bare prefix.
	 */
	public static String getOriginalUrl(String uri) {
		String url = "";
		if (TextUtils.isEmpty(uri)) {
			return url;
		}
		url = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + uri;
		return url;
	}

	public static String getSmallUrl(String uri) {
		String url = "";
		if (TextUtils.isEmpty(uri)) {
			return url;
		}
		url = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + SMALL_DIR_SEGMENT + uri;
		return url;
	}

	/**
	 * Returns the small-size base for callers that append the path themselves.
	 */
	public static String getSmallBaseUrl() {
		return DomainCache.getActiveDomain().getImageUrlPrefix().toString() + SMALL_DIR_SEGMENT;
	}

	public static String getBigUrl(String uri) {
		String url = "";
		if (TextUtils.isEmpty(uri)) {
			return url;
		}
		url = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + BIG_DIR_SEGMENT + uri;
		return url;
	}

	/**
	 * Has no empty check, so "" yields the bare prefix and null appends the text "null".
	 */
	public static String getAbsoluteUrl(String uri) {
		return DomainCache.getActiveDomain().getImageUrlPrefix().toString() + uri;
	}

	/**
	 * Flags 0, 2 and 3 prefix the id. Flags 4 and 5 ignore the id and return fixed file names. Any
	 * other flag returns the empty EMPTY_PREFIX.
	 */
	public static String getAttachmentUrl(String attachmentId, int meleFlag) {
		String attachmentUrl = EMPTY_PREFIX;
		switch (meleFlag) {
			case 0:
				attachmentUrl = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + attachmentId;
				break;
			case 2:
				attachmentUrl = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + attachmentId;
				break;
			case 3:
				attachmentUrl = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + attachmentId;
				break;
			case 4:
				attachmentUrl = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + "attach_3.png";
				break;
			case 5:
				attachmentUrl = DomainCache.getActiveDomain().getImageUrlPrefix().toString() + "attach_4.png";
				break;
			default:
				break;
		}
		return attachmentUrl;
	}

	/**
	 * The URI is passed through without prefixing, so callers must supply a full URL.
	 */
	public static void displayHeadImage(String imageUri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageUri, imageView, headOptions);
	}

	public static void displayGirlHeadImage(String imageUri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageUri, imageView, girlHeadOptions);
	}
	
	/**
	 * No options are passed, so the loader's default display options apply.
	 */
	public static void loadImageWithCallback(String imageUrl,final ImageLoadCallback callback) {
		ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String s, View view) {}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				callback.onLoadingStarted(imageUri);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.onLoadingFailed(imageUri);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.onLoadingComplete(imageUri, loadedImage);
			}
		});
	}
	
	/**
	 * Only completion must be implemented. The other hooks default to no-ops, and the View
	 * argument is dropped because no target view is involved.
	 */
	public static abstract class ImageLoadCallback {
		public void onLoadingStarted(String imageUri) {}
		public void onLoadingFailed(String imageUri) {}
		public void onLoadingCancelled(String imageUri) {}
		public abstract void onLoadingComplete(String imageUri, Bitmap loadedImage);
	}
}
