/*
 * Collects the app's shared static helpers: a single app-wide progress dialog, bitmap download,
 * decode, scale, rotate and save routines, storage directory builders, Uri-to-path resolution,
 * time and distance text, feed JSON parsing into model objects, and the <mirilia> share-tag markup
 * used in feed text. Every method of the outer class is static. Shared state lives in the
 * progressDialog field and in CSConstants.account, CSConstants.sessionId and
 * CSConstants.SOUND_SWITCH_STATE, which loadAccount and isSoundEnabled fill lazily. Share tags go
 * one way through replaceNamesWithTags or buildShareTags, and come back through
 * replaceTagsWithNames, replaceTagsWithLinks or collectContacts, each rendering the first tag and
 * then recursing over the rest.
 */
package com.mirilia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.School;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Book;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.CommunityTopic;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.Movie;
import com.mirilia.model.feed.StringPair;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.LoadingDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.custom_views.PageViewHolder;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.LoginUtil;
import com.soundcloud.android.crop.CropUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AppUtils {

	/**
	 * Log tag used by loadAccount's debug messages.
	 */
	private static final String TAG = "Utils";
	/**
	 * Eagerly created shared instance; the class keeps no instance fields, so the instance carries
	 * no state of its own.
	 */
	private static AppUtils INSTANCE = new AppUtils();
	/**
	 * The one progress dialog for the whole app: showProgressDialog replaces it, dismissDialog
	 * clears it and isDialogShowing reads it, so showing a new one always dismisses the previous
	 * one first.
	 */
	private static LoadingDialog progressDialog = null;
	private static Pattern patternOne = Pattern.compile("");
	private static Pattern patternTwo = Pattern.compile("");

	/**
	 * @return the INSTANCE
	 */
	public static AppUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * True only while a dialog object exists and reports itself showing; a dialog created for a
	 * non-Activity context is never shown, so this stays false for it.
	 */
	public static boolean isDialogShowing() {
		if (progressDialog != null && progressDialog.isShowing())
			return true;

		return false;
	}

	/**
	 * Dismiss errors, such as a window that has already gone, are printed and ignored; the
	 * reference is cleared either way, so a second call does nothing.
	 */
	public static void dismissDialog() {
		if (null != progressDialog) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = null;
		}
	}

	/**
	 * Cuts from the last slash with the slash kept, so "/sdcard/pics/b.jpg" gives "/b.jpg"; a path
	 * with no slash comes back whole and a null path throws NullPointerException.
	 */
	public static String getFileName(String path) {
		int indexOf = path.lastIndexOf("/");
		if (indexOf != -1) {
			return path.substring(indexOf);
		}
		return path;
	}

	public static synchronized void showProgressDialog(String aTitle,
			String aMesg, Context context) {
		// When the activity is embedded in a parent (getParent is non-null only for such child
		// activities), the dialog is attached to the parent instead of the child.
		Context realctx = context;
		if (context instanceof Activity) {
			Activity that = (Activity) context;
			if (that.getParent() != null) {
				realctx = that.getParent();
			}
		}

		Activity activity = realctx instanceof Activity ? (Activity) realctx : null;
		// A finishing activity drops any old dialog; when progressDialog is already null the
		// dismiss call throws NullPointerException, which the catch absorbs before the field is
		// set to null.
		if (activity != null && activity.isFinishing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = null;
		}

		// Any dialog still held is dismissed before it is replaced, so at most one progress dialog
		// is ever referenced.
		if (null != progressDialog) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = null;
		}

		// The new dialog is never cancelable, so only dismissDialog or a later showProgressDialog
		// removes it; it is shown only for a live Activity, so a plain Context leaves it created
		// but hidden.
		progressDialog = new LoadingDialog(realctx);
		progressDialog.setCancelable(false);

		if (activity != null && !activity.isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Downloads the image twice: the first connection reads only the bounds to pick a power-of-two
	 * sample size, the second decodes the pixels at that size. Returns null for a malformed URL,
	 * for any I/O failure and when the decoder cannot read the data.
	 */
	public static Bitmap loadBitmapFromUrl(String url, int reqWidth,
			int reqHeight) {
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// A connect timeout of 0 tells HttpURLConnection to wait indefinitely.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream imageStream = conn.getInputStream();

			int height, width;
			int inSampleSize = 1;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decode allocates no pixels; it consumes the first stream, which cannot
			// be rewound, and that is why a second connection is opened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(imageStream, null, options);
			width = options.outWidth;
			height = options.outHeight;
			// Doubles the sample size while either side is still more than twice the request:
			// width 2000 and reqWidth 400 gives 2000 > 800 then 1000 > 800, stopping at 4 with
			// 500. Non-positive requests keep the sample at 1.
			if (reqWidth > 0 && reqHeight > 0) {
				while ((width / inSampleSize > 2 * reqWidth)
						|| (height / inSampleSize > 2 * reqHeight)) {
					inSampleSize *= 2;
				}
			}
			// A fresh Options object, so inJustDecodeBounds is false and the second decode returns
			// pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			conn.disconnect();

			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			imageStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			// A null result is only logged; the method still returns null to the caller.
			if (null == bitmap) {
				LogHelper.logError("UTILS", "NULL BITMAP:\t" + url);
			}
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Shows a yes/no AlertDialog whose buttons post empty messages yesWhat or noWhat to the
	 * handler, so the reaction runs on the handler's Looper thread. The handler must be non-null,
	 * and the AlertDialog buttons dismiss the dialog themselves.
	 */
	public static void showConfirmDialog(final Activity activity,
			int titleResourceId, int messageResourceId, final Handler handler,
			final int yesWhat, final int noWhat) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(titleResourceId);
		builder.setMessage(messageResourceId);
		builder.setPositiveButton(R.string.str_common_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(yesWhat);
					}
				});
		builder.setNegativeButton(R.string.str_common_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(noWhat);
					}
				});

		builder.create().show();
	}

	/**
	 * With a null listener the positive button only closes the dialog.
	 */
	public static void showAlert(final Activity activity, int titleId,
			int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.str_common_yes, null);
		builder.create().show();
	}

	/**
	 * Same as showAlert but takes the message as literal text instead of a resource id.
	 */
	public static void showAlertText(final Activity activity, int titleId,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.str_common_yes, null);
		builder.create().show();
	}

	/**
	 * Reads the whole response byte by byte into a growing buffer and decodes it as UTF-8. Any
	 * exception, from a bad URL to a network error, yields an empty string instead of being
	 * thrown.
	 */
	public static String fetchUrlContent(String urlString) {
		String result = "";
		InputStream istr = null;

		try {
			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			istr = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(istr);
			// available() only sets the starting capacity; the buffer grows as bytes are appended,
			// so a 0 estimate still works.
			ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
			int current;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copies in 1 KB chunks until end of stream. Exceptions are swallowed without a trace, so a
	 * partial copy looks like success, and neither stream is closed; the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		try {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, len);
			}
		} catch (Exception ioex) {
		}
	}

	/**
	 * Same copy loop as copyStream but prints the exception; the output keeps whatever bytes
	 * arrived before a failure.
	 */
	public static void copyStreamToBuffer(InputStream input, ByteArrayOutputStream output) {
		try {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, len);
			}
		} catch (Exception ioex) {
		    ioex.printStackTrace();
		}
	}

	/**
	 * Returns an empty string unless external storage is mounted; otherwise the storage root with
	 * no trailing slash, which the getMy*Dir methods extend.
	 */
	public static String getExternalStoragePath() {
		String root = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			root = Environment.getExternalStorageDirectory().toString();
		}
		return root;
	}

	/**
	 * Builds the MyFile folder under the storage root; mkdir creates only the last level and its
	 * failure is ignored. The result ends in a slash, so callers append file names directly.
	 */
	public static String getMyFileDir() {
		String dir = getExternalStoragePath() + "/MyFile/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Same pattern as getMyFileDir for the MyDocument folder.
	 */
	public static String getMyDocumentDir() {
		String dir = getExternalStoragePath() + "/MyDocument/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Same pattern as getMyFileDir for the MyPicture folder.
	 */
	public static String getMyPictureDir() {
		String dir = getExternalStoragePath() + "/MyPicture/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Returns the platform's DCIM folder name constant, not a full path.
	 */
	public static String getDcimDirName() {
		return Environment.DIRECTORY_DCIM;
	}

	/**
	 * Same pattern as getMyFileDir for the MyMusic folder.
	 */
	public static String getMyMusicDir() {
		String dir = getExternalStoragePath() + "/MyMusic/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Same pattern as getMyFileDir for the MyVideo folder.
	 */
	public static String getMyVideoDir() {
		String dir = getExternalStoragePath() + "/MyVideo/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Same pattern as getMyFileDir for the MyResource folder.
	 */
	public static String getMyResourceDir() {
		String dir = getExternalStoragePath() + "/MyResource/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * Stretches to exactly with by height without keeping aspect: 200x100 scaled to 100x100 uses
	 * factors 0.5 and 1.0. The input bitmap is not recycled, and the true flag turns on filtering.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int with, int height) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(with / (float) bitmapWidth, height
				/ (float) bitmapHeight);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
		return bitmap;
	}

	/**
	 * A null or empty name returns false without asking the PackageManager.
	 */
	public static boolean isPackageInstalled(Context context, String packName) {
		boolean installed = false;
		if ((packName == null) || ("".equals(packName))) {
			return installed;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so such
			// a package also counts as installed here.
			packageManager.getApplicationInfo(packName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String identityString(String str) {
		return str;
	}

	/**
	 * 删除文件夹所有文件
	 * 
	 * @param path
	 */
	public static void deleteRecursive(String path) {
		// Depth-first delete: children go first because File.delete cannot remove a non-empty
		// directory, and then the path itself is removed, not just its contents.
		if (path == null || ("").equals(path)) {
			return;
		}

		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error or an unreadable directory; the method then
			// stops without deleting the directory.
			if (children == null) {
				return;
			}
			for (File child : children) {
				deleteRecursive(child.getPath());
			}
		}

		// Also removes a plain file; for a missing path delete simply returns false and nothing is
		// reported.
		file.delete();
	}

	/**
	 * Empties a directory but keeps it; for a plain file listFiles is null and nothing happens.
	 * The argument must be non-null.
	 */
	public static void deleteChildren(File file) {
		File[] children = file.listFiles();
		if (null == children || 0 == children.length) {
			return;
		}
		for (File child : children) {
			deleteRecursive(child.getPath());
		}
	}

	/**
	 * Deletes one direct child by name; File.delete does not recurse, so a non-empty child
	 * directory stays.
	 */
	public static void deleteChildFile(File file, String name) {
		File path = new File(file, name);
		if (!path.exists()) {
			return;
		}
		path.delete();
	}

	/**
	 * Shows a non-cancelable warning whose confirm action closes the calling activity.
	 */
	public static void showAuthWarning(final Activity activity) {
		class AuthWarningDialog extends CommonDialog {

			public AuthWarningDialog(Context context) {
				super(context);
			}

			@Override
			public void onConfirm() {
				activity.finish();
				this.dismiss();
			}

			/**
			 * Calls showDoneButton so the dialog offers its single done action.
			 */
			public void hideExtraViews() {
				showDoneButton();
			}
		}
		AuthWarningDialog mWaringDialog = new AuthWarningDialog(activity);
		mWaringDialog.showMessage("Warning",
				"No authentication, please login and try again.");
		mWaringDialog.hideExtraViews();
		// Non-cancelable, so the back key cannot close it; only confirm does.
		mWaringDialog.setCancelable(false);
		mWaringDialog.show();
	}

	/**
	 * Pads each one-digit hex component with a zero: (10, 255, 0) gives "#0aff00". Values are not
	 * clamped, so 256 adds a three-digit part and a negative value adds eight hex digits, which
	 * Color.parseColor would reject.
	 */
	public static String rgbToHexColor(int red, int green, int blue) {
		StringBuilder builder = new StringBuilder("#");
		String hex = Integer.toHexString(red);
		if (1 == hex.length()) {
			builder.append("0").append(hex);
		} else {
			builder.append(hex);
		}

		hex = Integer.toHexString(green);
		if (1 == hex.length()) {
			builder.append("0").append(hex);
		} else {
			builder.append(hex);
		}

		hex = Integer.toHexString(blue);
		if (1 == hex.length()) {
			builder.append("0").append(hex);
		} else {
			builder.append(hex);
		}

		return builder.toString();
	}

	/**
	 * Estimates a text color from a strip of the bitmap: averages the non-black pixels there and
	 * then shifts each channel so the result differs from the background.
	 */
	public static int getAverageTextColor(Bitmap bitmap) {
		int red = 0, green = 0, blue = 0, totalCount = 0;
		// The strip is the row at height/3, from x = width/4 up to but excluding width/3: width
		// 120 samples x = 30..39, ten pixels. A bitmap under 3 pixels wide samples nothing.
		int startX = bitmap.getWidth() / 4;
		int endX = bitmap.getWidth() / 3;
		int height = bitmap.getHeight();
		int y = height / 3;

		int r = 0, g = 0, b = 0;
		int pixel = 0;
		for (int x = startX; x < endX; x++) {
			pixel = bitmap.getPixel(x, y);
			r = Color.red(pixel);
			g = Color.green(pixel);
			b = Color.blue(pixel);
			// Pure black pixels, including fully transparent ones whose channels read 0, are
			// skipped so a dark background does not pull the average down.
			if (r + g + b > 0) {
				red += r;
				green += g;
				blue += b;
				totalCount++;
			}
		}

		// With no usable pixels the channels stay 0, and the shift below turns them into (30, 30,
		// 50).
		if (0 != totalCount) {
			red /= totalCount;
			green /= totalCount;
			blue /= totalCount;
		}

		// Adds 30 to red and green and 50 to blue, or subtracts it when the sum would pass 255:
		// red 240 becomes 210 and red 100 becomes 130. Averages stay in 0..255, so each result
		// does too and parseColor always accepts the string.
		return Color.parseColor(rgbToHexColor(
				(255 < red + 30) ? (red - 30) : (red + 30), (255 < green + 30) ? (green - 30) : (green + 30),
				(255 < blue + 50) ? (blue - 50) : (blue + 50)));
	}

	/**
	 * Checks only the pixel at (5, 5), so the bitmap must be at least 6x6 or getPixel throws
	 * IllegalArgumentException; alpha is ignored.
	 */
	public static boolean isSamplePixelNonBlack(Bitmap bitmap) {
		boolean isNoneBlack = false;
		int pixel = bitmap.getPixel(5, 5);
		int r = Color.red(pixel);
		int g = Color.green(pixel);
		int b = Color.blue(pixel);
		if (r + g + b > 0) {
			isNoneBlack = true;
		}

		return isNoneBlack;
	}

	/**
	 * Scales both axes by 1.25 * 2 = 2.5: 100x80 becomes 250x200, 6.25 times the pixels. The
	 * source is not recycled.
	 */
	public static Bitmap enlargeBitmap(Bitmap src) {
		int bitmapWidth = src.getWidth();
		int bitmapHeight = src.getHeight();
		Matrix matrix = new Matrix();
		float enlargeFactor = 1.25f;
		matrix.postScale(enlargeFactor * 2, enlargeFactor * 2);
		src = Bitmap.createBitmap(src, 0, 0, bitmapWidth, bitmapHeight, matrix,
				true);
		return src;
	}

	/**
	 * Copies src onto a new ARGB_8888 bitmap of the same size and draws the number as white 15 px
	 * bold text; x is the left edge and y the baseline. src is left untouched and is not recycled.
	 */
	public static Bitmap drawWatermark(Bitmap src, int watermark, float x,
			float y) {
		Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint();
		p.setDither(true);
		p.setFilterBitmap(true);
		canvas.drawBitmap(src,
				new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0,
						src.getWidth(), src.getHeight()), p);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(15f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		canvas.drawText(String.valueOf(watermark), x, y, paint);
		return newBitmap;
	}

	/**
	 * Same as drawWatermark but with the caller's text color.
	 */
	public static Bitmap drawWatermarkWithColor(Bitmap src, int watermark,
			float x, float y, int markerColor) {
		Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint();
		p.setDither(true);
		p.setFilterBitmap(true);
		canvas.drawBitmap(src,
				new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0,
						src.getWidth(), src.getHeight()), p);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setColor(markerColor);
		paint.setTextSize(15f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		canvas.drawText(String.valueOf(watermark), x, y, paint);
		return newBitmap;
	}

	/**
	 * Treats null and size 0 alike.
	 */
	public static boolean isEmpty(Collection aCollection) {
		if (aCollection == null || aCollection.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Concatenates picType, the current epoch milliseconds and a random number from 10000 to
	 * 99999, always five digits, so the suffix keeps a fixed width; two calls in the same
	 * millisecond clash only when both draws match.
	 */
	public static String generateUniqueName(int picType) {
		Date now = new Date();
		long randomNum = Math.round(Math.random() * 89999 + 10000);

		return picType + "" + now.getTime() + randomNum;
	}

	/**
	 * Compresses at quality 100; for PNG the quality is ignored because that format is lossless.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap,
			Bitmap.CompressFormat format) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * Performs a full compression only to measure the encoded length, so it costs as much as
	 * bitmapToBytes.
	 */
	public static int getBitmapSize(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, 100, stream);
		int length = stream.size();
		return length;
	}

	/**
	 * An empty array returns null and undecodable bytes return null from BitmapFactory; a null
	 * array throws NullPointerException on length.
	 */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		Bitmap bitmap = null;
		if (bytes.length != 0) {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return bitmap;
	}

	/**
	 * Builds <storage>/mirilia/<dirname><account index>, so "photo" with index 2 gives "photo2",
	 * creating parents with mkdirs. It depends on loadAccount finding an account.
	 */
	public static File getIndexedDir(Context context, String dirname) {
		/*
		 * 创建文件目录 如果是SD卡不可用创建结果为null，程序要处理这种异常
		 */
		File indexdir = null;
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File parent = new File(Environment.getExternalStorageDirectory(),
					"mirilia");
			int index = loadAccount(context).getIndex();
			indexdir = new File(parent, dirname + index);
			if (!indexdir.exists()) {
				indexdir.mkdirs();
			}
		}
		return indexdir;
	}

	/**
	 * Same folder scheme as getIndexedDir but without the account index suffix.
	 */
	public static File getMiriliaDir(Context context, String dirname) {
		/*
		 * 创建文件目录 如果是SD卡不可用创建结果为null，程序要处理这种异常
		 */
		File miriliaDir = null;
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File parent = new File(Environment.getExternalStorageDirectory(),
					"mirilia");
			miriliaDir = new File(parent, dirname);
			if (!miriliaDir.exists()) {
				miriliaDir.mkdirs();
			}
		}
		return miriliaDir;
	}

	/**
	 * Sends a fresh Message with the given what and obj to the handler's queue.
	 */
	public static void sendHandlerMessage(Handler handler, int what, Object object) {
		Message message = new Message();
		message.what = what;
		message.obj = object;
		handler.sendMessage(message);
	}

	/**
	 * Shows a CommonDialog built with gentle, with one done button.
	 */
	public static void showDialogWithButton(String title, String message, int gentle,
			Context context) {
		CommonDialog dialog = new CommonDialog(context, gentle);
		dialog.showMessage(title, message);
		dialog.showDoneButton();
		dialog.show();
	}

	/**
	 * Like showDialogWithButton but the done button carries buttonText.
	 */
	public static void showDialogWithText(String title, String message, int gentle,
			Context context, String buttonText) {
		CommonDialog dialog = new CommonDialog(context, gentle);
		dialog.showMessage(title, message);
		dialog.showDoneWithText(buttonText);
		dialog.show();
	}
	
	/**
	 * Like showDialogWithButton but passes targetClass into the CommonDialog constructor.
	 */
	public static void showDialogWithClass(String title, String message, int gentle,
			Context context, Class targetClass) {
		CommonDialog dialog = new CommonDialog(context, gentle, targetClass);
		dialog.showMessage(title, message);
		dialog.showDoneButton();
		dialog.show();
	}

	/**
	 * Lazily caches the default account in CSConstants.account and returns it; later calls reuse
	 * the cache without touching the database.
	 */
	public static Account loadAccount(Context context) {
		if (null == CSConstants.account) {
			LogHelper.logDebug(TAG, "CSConstants.account == null  ");
			// When the database has no default account the field stays null and the next call
			// queries again; sessionId is set to the email only when an account was found.
			CSConstants.account = AccountDBService.getInstance(context).getDefaultAccount();
			if (null != CSConstants.account) {
				CSConstants.sessionId = CSConstants.account.getEmail();
			}
		} else {
			LogHelper.logDebug(TAG, "getAccount  CSConstants.account != null");
		}

		return CSConstants.account;
	}

	/**
	 * For user 12 this gives "12.feedm".
	 */
	public static String getFeedMFileName(int userId) {
		return userId + ".feedm";
	}

	/**
	 * Decimal text of i, e.g. -7 gives "-7".
	 */
	public static String intToString(int i) {
		StringBuilder builder = new StringBuilder();
		builder.append(i);
		return builder.toString();
	}

	/**
	 * For user 12 this gives "12myfeedcomment", with no separator or extension.
	 */
	public static String getCommentFileName(int userId) {
		return userId + "myfeedcomment";
	}

	/**
	 * Checks in order: first input too short, first input too long, then equality. Each failure
	 * writes its message, the error color and the wrong icon into errorText. Returns true only
	 * when the length is in range and both inputs match.
	 */
	public static boolean validatePasswordInput(String inputOne,
			String inputTwo, TextView errorText, Context context) {
		boolean ok = false;
		if (inputOne.length() < LoginUtil.minPasswordLength) {
			errorText.setText(context.getResources().getString(
					R.string.passwordLess));
			errorText.setTextColor(context.getResources().getColor(
					R.color.error_color));
			errorText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.wrong_chick_common, 0, 0, 0);
		} else if (inputOne.length() > LoginUtil.maxPasswordLength) {
			errorText.setText(context.getResources().getString(
					R.string.passwordMore));
			errorText.setTextColor(context.getResources().getColor(
					R.color.error_color));
			errorText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.wrong_chick_common, 0, 0, 0);
		} else {
			// The second input's length is never checked on its own; it only has to equal the
			// first.
			if (!inputOne.equals(inputTwo)) {
				errorText.setText(context.getResources().getString(
						R.string.password_input_notice));
				errorText.setTextColor(context.getResources().getColor(
						R.color.error_color));
				errorText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.wrong_chick_common, 0, 0, 0);
			} else {
				// Success shows the same notice string as a mismatch, but in the ok color with the
				// check icon.
				errorText.setText(context.getResources().getString(
						R.string.password_input_notice));
				errorText.setTextColor(context.getResources().getColor(
						R.color.ok_color));
				errorText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.right_chick_common, 0, 0, 0);
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * use logical xor. not recommend
	 */
	public static String xorStrings(String original, String key) {
		if (original == null) {
			return null;
		} else {
			char[] o = original.toCharArray();
			char[] k = key.toCharArray();

			StringBuffer ret = new StringBuffer();
			for (int i = 0, j = 0; i < o.length; i++, j = j < k.length - 1 ? j + 1
					: 0) {
				ret.append((char) (o[i] ^ k[j]));
			}

			return ret.toString();
		}
	}

	public static String formatTimeAgo(String sourceTime,
			Context context) {

		// Parses sourceTime with the date_ymd_hms resource pattern and renders the elapsed time: a
		// date for a day or more, otherwise an hour or minute count.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context
				.getResources().getString(R.string.date_mdy));

		Date date = null;
		long sourceTimeLong = 0;
		try {
			// A parse failure or a missing pattern resource returns an empty string.
			date = new SimpleDateFormat(context.getResources().getString(
					R.string.date_ymd_hms)).parse(sourceTime);
			sourceTimeLong = date.getTime();
		} catch (Resources.NotFoundException e2) {
			e2.printStackTrace();
			return "";
		} catch (ParseException e2) {
			e2.printStackTrace();
			return "";
		}

		long now = System.currentTimeMillis();
		// Splits the elapsed milliseconds into whole days, leftover hours and leftover minutes:
		// 9,000,000 ms gives day 0, hour 2, min 30.
		long cha = now - sourceTimeLong;
		long day = cha / (24 * 60 * 60 * 1000);
		long hour = (cha / (60 * 60 * 1000) - day * 24);
		long min = ((cha / (60 * 1000) - day * 24 * 60 - hour * 60));

		// Order decides the text: one day or more shows the date_mdy date, 2 to 23 hours and
		// exactly 1 hour both use hours_ago, 2 to 59 minutes show the count, and everything else,
		// including a future time whose difference is negative, shows 1 minute.
		if (day >= 1) {
			return dateFormat.format(new Date(sourceTimeLong));
		} else if (hour > 1) {
			String hour_ago = context.getResources().getString(
					R.string.hours_ago);
			return "" + hour + " " + hour_ago;
		} else if (hour == 1) {
			String hour_ago = context.getResources().getString(
					R.string.hours_ago);
			return "" + 1 + " " + hour_ago;
		} else if (min > 1) {
			String min_ago = context.getResources().getString(R.string.mins_ago);
			return "" + min + " " + min_ago;
		} else {
			String min_ago = context.getResources().getString(R.string.mins_ago);
			return "" + 1 + " " + min_ago;
		}
	}

	/**
	 * In 24-hour mode the time uses the date_hm resource pattern.
	 */
	public static String formatClockTime(long time, Context ctx) {
		StringBuffer builder = new StringBuffer("");
		if (DateFormat.is24HourFormat(ctx)) {
		    SimpleDateFormat sdf = new SimpleDateFormat(ctx.getResources().getString(R.string.date_hm));
			builder.append(sdf.format(new Date(time)));
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			SimpleDateFormat sdf = new SimpleDateFormat("");
			builder.append(sdf.format(c.getTime()).replaceFirst("^0", ""));
			if (c.get(Calendar.HOUR_OF_DAY) >= 12) {
				builder.append("");
			} else {
				builder.append("");
			}
		}

		return builder.toString();
	}

	/**
	 * Picks a text by distance from today: same calendar date shows only the clock time, less than
	 * 7 whole days shows a weekday, older shows month and day. isLong appends ", " and the clock
	 * time to the last two forms.
	 */
	public static String formatDateTime(long time, Context ctx,
			boolean isLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		// Whole days elapsed, truncated: 6.9 days counts as 6 and stays in the weekday branch.
		long delta = ((System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24));

		Calendar now = Calendar.getInstance();
		StringBuffer builder = new StringBuffer("");
		// Compares year, month and date against now, so late yesterday is not treated as today
		// even when under 24 hours have passed.
		if ((c.get(Calendar.YEAR) == now.get(Calendar.YEAR))
				&& (c.get(Calendar.MONTH) == now.get(Calendar.MONTH))
				&& (c.get(Calendar.DATE) == now.get(Calendar.DATE))) {
			builder.append(formatClockTime(time, ctx));
		} else {
			if (delta < 7) {
				switch (c.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					builder.append("");
					break;
				case Calendar.TUESDAY:
					builder.append("");
					break;
				case Calendar.WEDNESDAY:
					builder.append("");
					break;
				case Calendar.THURSDAY:
					builder.append("");
					break;
				case Calendar.FRIDAY:
					builder.append("");
					break;
				case Calendar.SATURDAY:
					builder.append("");
					break;
				case Calendar.SUNDAY:
					builder.append("");
					break;
				}
				if (isLong) {
					builder.append(", ").append(formatClockTime(time, ctx));
				}
			} else {
				// Calendar.MONTH runs from 0, so mon + 1 matches the 1 to 12 cases.
				int mon = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);
				switch (mon + 1) {
				case 1:
					builder.append("");
					break;
				case 2:
					builder.append("");
					break;
				case 3:
					builder.append("");
					break;
				case 4:
					builder.append("");
					break;
				case 5:
					builder.append("May");
					break;
				case 6:
					builder.append("");
					break;
				case 7:
					builder.append("");
					break;
				case 8:
					builder.append("");
					break;
				case 9:
					builder.append("");
					break;
				case 10:
					builder.append("");
					break;
				case 11:
					builder.append("");
					break;
				case 12:
					builder.append("Dec");
					break;
				}
				builder.append(" ").append(day);
				if (isLong) {
					builder.append(", ").append(formatClockTime(time, ctx));
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Same split and branches as formatTimeAgo but takes raw milliseconds and uses the singular
	 * one_hour_ago and one_min_ago resources for counts of 1. DateFormat.format accepts the long
	 * because it takes any Number.
	 */
	public static String formatFeedTime(long time, Context context) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				context.getResources().getString(R.string.feed_date_format));

		long now = System.currentTimeMillis();
		long cha = now - time;
		long day = cha / (1000 * 60 * 60 * 24);
		long hour = (cha / (1000 * 60 * 60) - day * 24);
		long min = ((cha / (60 * 1000) - day * 24 * 60 - hour * 60));
		if (day >= 1) {
			return dateFormat.format(time);
		} else if (hour > 1) {
			String hour_ago = context.getResources().getString(
					R.string.hours_ago);
			return "" + hour + " " + hour_ago;
		} else if (hour == 1) {
			String hour_ago = context.getResources().getString(
					R.string.one_hour_ago);
			return "" + 1 + " " + hour_ago;
		} else if (min > 1) {
			String min_ago = context.getResources().getString(R.string.mins_ago);
			return "" + min + " " + min_ago;
		} else {
			String min_ago = context.getResources().getString(
					R.string.one_min_ago);
			return "" + 1 + " " + min_ago;
		}
	}
	
	/**
	 * Counts whole days since millis: 0 or 1 day gives user_online, 2 or 3 days give just_now.
	 */
	public static String getOnlineStatus(long millis, Context ctx) {
		long delta = ((System.currentTimeMillis() - millis) / (1000 * 60 * 60 * 24));
		if (delta <= 1) {
			return ctx.getResources().getString(R.string.user_online);
		} else if (1 <= delta && delta <= 3) {
			return ctx.getResources().getString(R.string.just_now);
		} else if (3 < delta) {
			return String.format(ctx.getResources().getString(
					R.string.one_days_ago), 1);
		} else {
			return ctx.getResources().getString(R.string.user_online);
		}
	}

	public static byte[] encodeUtf8(char[] chRead) {// 编码 ：字符chRead序列-----> 字节bWrite序列
		byte[] bWrite;// 定义字节数组，非Unicode字节码
		Charset cs; // 定义字符集对象
		CharBuffer cb;// 定义字符缓冲区，临时存放 要编码 的字符序列
		cs = Charset.forName("UTF-8");// 将charsetName所指的字符集名称转化为字符集对象
		cb = CharBuffer.allocate(chRead.length);// 初始化字符缓冲区
		cb.put(chRead); // 将数组全存入字符缓冲
		((Buffer) cb).flip();// 翻转缓冲区，准备读取
		bWrite = cs.encode(cb).array();// 字符缓冲---->字节缓冲---->字节数组
		return bWrite;// 返回编码后的字节序列
	}

	/**
	 * Returns a rotated copy and recycles the input, so the caller must drop its old reference; on
	 * OutOfMemoryError the original comes back unrotated. Rotating 400x300 by 90 gives 300x400. A
	 * null bitmap returns null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(orientationDegree);

		Bitmap dstBitmap = null;
		try {
			dstBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (java.lang.OutOfMemoryError e) {

		}

		if (dstBitmap != null) {
			bitmap.recycle();
			// A hint to collect the recycled pixels sooner; the runtime may ignore it.
			System.gc();
			bitmap = dstBitmap;
		}

		return bitmap;
	}

	/**
	 * Matches the fully qualified class name exactly against every running service reported by the
	 * ActivityManager.
	 */
	public static boolean isServiceRunning(Context context,
			String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(
					serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the file up under the hashed name from getBitmapPath, the same name buildUploadInfo
	 * and saveCameraBitmap write, and returns a thumbnail of at most 80x80. Null dir, a missing
	 * file or a failed decode all return null.
	 */
	public static Bitmap getPicFromDir(File dir, String fileName) {
		Bitmap bmp = null;
		if (dir == null) {
			return bmp;
		}

		String filePath = getBitmapPath(dir, fileName);

		File f = new File(filePath);
		if (!f.exists()) {
			return bmp;
		}

		bmp = decodeFileSafely(f, new BitmapFactory.Options());
		if (null == bmp) {
			LogHelper.logDebug("getPicFromDir", "filePath is " + filePath
					+ " bmp is null");
			return null;
		}
		int w = 0, h = 0;
		w = bmp.getWidth();
		h = bmp.getHeight();
		// Caps each side at 80 independently: 200x50 becomes 80x50, and extractThumbnail
		// center-crops to that size.
		int wR = 80, hR = 80;
		if (wR < w) {
			w = wR;
		}
		if (hR < h) {
			h = hR;
		}
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(bmp, w, h);
		// The full-size decode is recycled once the thumbnail is cut.
		bmp.recycle();
		LogHelper.logDebug("getPicFromDir", "filePath is " + filePath
				+ " bmp is not null");
		return bitmap;
	}

	public static Bitmap getThumbnailFromFile(String fileName, int w, int h,
			File dir) {

		// The path is dir plus the plain file name, with no hashing, unlike getPicFromDir.
		String path = dir.getAbsolutePath() + "/" + fileName;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.outHeight = w;
		op.inJustDecodeBounds = true;// 设置为true 来加载尺寸大小和类型 不用加载图片

		int scale = op.outHeight / 10;
		Bitmap bitmap = BitmapFactory.decodeFile(path, op);

		int HEIGHT = op.outHeight / scale;
		if (HEIGHT % 10 != 0) {
			HEIGHT += 10;
		}

		op.inJustDecodeBounds = false;// 不加载有 必须设置为false
		int inSimpleSize = (HEIGHT) / 10;// 来按比例缩放
		if (inSimpleSize <= 0) {
			inSimpleSize = 1;
		}
		op.inSampleSize = inSimpleSize;
		// OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap once the w by h center crop
		// has been made.
		bitmap = ThumbnailUtils
				.extractThumbnail(
						decodeFileSafely(new File(path), op),
						w,
						h,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;
	}

	/**
	 * Asks the media scanner to scan the storage root, with no MIME types and no completion
	 * callback.
	 */
	public static void scanExternalStorage(Context context) {
		MediaScannerConnection.scanFile(context,
				new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
	}

	/**
	 * Resolves the file path and stored orientation of a MediaStore Uri, decodes the file, and
	 * rotates it when the stored orientation is positive. A null cursor returns null.
	 */
	public static Bitmap loadBitmapFromUri(Uri uri, Activity activity) {
		Bitmap bitmap = null;
		Cursor cursor = activity.managedQuery(uri, null, null, null, null);
		if (cursor != null) {
			// Only the first row is read; getColumnIndexOrThrow throws IllegalArgumentException
			// when the provider has no _data column.
			int columnIndex = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);
			int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
			LogHelper.logDebug("orientation", "orientation8 is " + orientation);
			cursor.close();
			File file = new File(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			int sampleSize;
			// Sample size is the longer side divided by 802, truncated: 3264x2448 gives 4, and any
			// side under 802 gives 0, which becomes 1.
			if (options.outWidth > options.outHeight) {
				sampleSize = (int) (options.outWidth / 802.0F);
			} else {
				sampleSize = (int) (options.outHeight / 802.0F);
			}
			options.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
			bitmap = decodeFileSafely(file, options);
			if (orientation > 0) {
				LogHelper.logDebug("orientation", "orientation9 is " + orientation);
				bitmap = rotateBitmap(bitmap, orientation);
			}
		}
		return bitmap;
	}

	/**
	 * Resolves the Uri to a file, decodes it aimed at 500x500, applies the EXIF rotation, saves it
	 * as JPEG in rootDir, and optionally saves a 96x96 thumbnail in thumbDir. Returns null when no
	 * path resolves, the file is missing, or the save yields an empty path.
	 */
	public static UploadFileInfo buildUploadInfo(Uri uri,
			Activity activity, int type, File rootDir, File thumbDir) {
		File selFile = null;
		String sourcePath = AppUtils.getPathFromUri(activity
				.getApplicationContext(), uri);
		// getPathFromUri covers document Uris; getDataPath covers plain content and file Uris.
		if (TextUtils.isEmpty(sourcePath)) {
		    sourcePath = AppUtils.getDataPath(activity.getApplicationContext(), uri);
		}
		if (!TextUtils.isEmpty(sourcePath)) {
		    selFile = new File(sourcePath);
		}
		if (null == selFile) {
			return null;
		}
		if (!selFile.exists()) {
			return null;
		}

		int imageHeight = 500;
        int imageWidth = 500;
        Bitmap decodeBmp = null;
        // Rotation is read from the original file's EXIF data, not from a MediaStore column.
        int orientation = CropUtil.getExifRotation(selFile);
        decodeBmp = decodeFileScaled(selFile, imageHeight, imageWidth);
        if (orientation > 0) {
            LogHelper.logDebug("orientation", orientation + "");
            decodeBmp = AppUtils.rotateBitmap(decodeBmp, orientation);
        }
		String fileTitle = buildPhotoName(type, decodeBmp);
		String filename = fileTitle + ".jpg";
		// The stored file name is the decimal hashCode of "<title>.jpg", which can be negative
		// such as "-123456"; getBitmapPath builds the same name.
		String path = saveBitmapToDir(rootDir, decodeBmp, "" + filename.hashCode());

		if (StringUtils.isEmpty(path)) {
			return null;
		}

		if (null != thumbDir) {
			// The thumbnail's save result is not checked, so a failed thumbnail still returns info
			// for the main file.
			Bitmap thumbBit = ThumbnailUtils.extractThumbnail(decodeBmp, 96, 96);
			saveBitmapToDir(thumbDir, thumbBit, hashString(ThumbnailFlag.getSmoothThumbFlag() + filename));

		}
		// The size is the length of the main saved file, cast to int.
		File thumbFile = new File(path);
		UploadFileInfo info = new UploadFileInfo();
		info.setTitle(fileTitle);
		info.setFileName(filename);
		info.setPath(path);
		info.setSize((int)thumbFile.length());

		return info;
	}

    /**
     * On KitKat and newer, maps document Uris from the external storage, downloads and media
     * providers to a file path. Every other Uri returns null.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
	    String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDoc(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // A docId such as "primary:DCIM/a.jpg" maps to the storage root plus
                    // "/DCIM/a.jpg"; other volumes leave the path null.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                }
                // DownloadsProvider
                else if (isDownloadsDoc(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The document id must be numeric; otherwise Long.parseLong throws
                    // NumberFormatException.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));

                    path = queryDataColumn(context, contentUri, null, null);
                }
                // MediaProvider
                else if (isMediaDoc(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // A docId such as "image:42" is split on the colon; the type picks the
                    // MediaStore table, and an unknown type leaves contentUri null.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }

                    final String selection = "";
                    final String[] selectionArgs = {};

                    path = queryDataColumn(context, contentUri, selection, selectionArgs);

                }
            }
        } else {
            // the result is not used here; callers fall back to getDataPath themselves
            getDataPath(context, uri);
        }
        return path;
    }

	/**
	 * Content Uris are resolved through the _data column and file Uris give their path directly;
	 * any other scheme returns null.
	 */
	public static String getDataPath(Context context, Uri uri) {
        String path = null;
        // MediaStore (and general)
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
	    return path;
	}

	/**
	 * Queries only the _data column and returns its value from the first row, or null when the
	 * cursor is null or empty.
	 */
	public static String queryDataColumn(final Context context, final Uri uri, final String selection,
            final String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (null == cursor) {
                return null;
            }
            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDoc(Uri uri) {
	    return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * True when the Uri's authority is the Downloads document provider.
	 */
	public static boolean isDownloadsDoc(Uri uri) {
	    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	* @param uri The Uri to check.
	* @return Whether the Uri authority is MediaProvider.
	*/
	public static boolean isMediaDoc(Uri uri) {
	    return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Decimal text of String.hashCode: "a" gives "97"; other inputs can give negative text.
	 */
	public static String hashString(String string) {
		StringBuilder hashCode = new StringBuilder();
		hashCode.append(string.hashCode());
		return hashCode.toString();
	}

	/**
	 * Copies source to dest through a 5 KB buffer. Failures are only printed: the caller gets no
	 * signal, and dest may be left partly written.
	 */
	public static void copyFile(File source, File dest) {
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(source));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			// When dest cannot be opened, the already opened input is closed before returning.
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dest));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				bufferedInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
		try {
			byte[] buffer = new byte[5 * 1024];
			int readCount = 0;
			try {
				// A read or write error ends the loop, but the flush and both closes still run.
				while((readCount = bufferedInputStream.read(buffer)) != -1) {
					bufferedOutputStream.write(buffer, 0, readCount);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text after the last slash: "a/b/c.jpg" gives "c.jpg", and "a/b/" gives "b"
	 * because split drops trailing empty parts.
	 */
	public static String getLastSegment(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}

		String[] segments = path.split("/");
		return segments[segments.length - 1];
	}

	/**
	 * Returns a unique name for type, with a prefix chosen by which of the 3:4, 4:3 or 1:1 ratios
	 * the bitmap's width/height is nearest; images under 200 pixels on either side get no prefix.
	 */
	public static String buildPhotoName(int type, Bitmap decodeBmp) {
		String imageName = generateUniqueName(type);
		int w = decodeBmp.getWidth();
		int h = decodeBmp.getHeight();
		if (200 > w || 200 > h) {
			return "" + imageName;
		}

		// For 640x480 the ratio is 1.333, the distances are 0.583, 0 and 0.333, and the second
		// branch keeps the 4:3 choice.
		float wh = (float) w / h;
		float deltaOne = Math.abs(wh - 0.75f);
		float deltaTwo = Math.abs(wh - (4.0f / 3));
		float deltaThree = Math.abs(wh - 1.0f);

		String prefix = "";
		if (0 < deltaOne - deltaTwo) {
			prefix = "";
			if (0 < deltaTwo - deltaThree) {
				prefix = "";
			}
		} else if (0 < deltaOne - deltaThree) {
			prefix = "";
		}

		return prefix + imageName;
	}

	/**
	 * Same naming as buildPhotoName, from dimensions instead of a bitmap.
	 */
	public static String buildPhotoNameBySize(int type, int w, int h) {
		String imageName = generateUniqueName(type);
		if (200 > w || 200 > h) {
			return "" + imageName;
		}

		float wh = (float) w / h;
		float deltaOne = Math.abs(wh - 0.75f);
		float deltaTwo = Math.abs(wh - (4.0f / 3));
		float deltaThree = Math.abs(wh - 1.0f);

		String prefix = "";
		if (0 < deltaOne - deltaTwo) {
			prefix = "";
			if (0 < deltaTwo - deltaThree) {
				prefix = "";
			}
		} else if (0 < deltaOne - deltaThree) {
			prefix = "";
		}

		return prefix + imageName;
	}

	/**
	 * Same save, thumbnail and info steps as the end of buildUploadInfo, for a bitmap already in
	 * memory; returns null when the save yields an empty path.
	 */
	public static UploadFileInfo saveCameraBitmap(Bitmap decodeBmp,
			int type, File rootDir, File thumbDir) {
		String fileTitle = buildPhotoName(type, decodeBmp);
		String filename = fileTitle + ".jpg";
		String path = saveBitmapToDir(rootDir, decodeBmp, "" + filename.hashCode());

		if (StringUtils.isEmpty(path)) {
			return null;
		}

		if (null != thumbDir) {
			Bitmap thumbBit = ThumbnailUtils.extractThumbnail(decodeBmp, 96, 96);
			saveBitmapToDir(thumbDir, thumbBit, hashString(ThumbnailFlag.getSmoothThumbFlag() + filename));

		}
		File thumbFile = new File(path);
		UploadFileInfo info = new UploadFileInfo();
		info.setTitle(fileTitle);
		info.setFileName(filename);
		info.setPath(path);
		info.setSize((int)thumbFile.length());

		LogHelper.logDebug("getPicFromCamera", "fileTitle is " + fileTitle
				+ " path is " + path + " size is "
				+ thumbFile.length());

		return info;
	}

	/**
	 * Joins dir and the decimal hashCode of fileName, so "a" gives "<dir>/97"; a null dir returns
	 * null.
	 */
	public static String getBitmapPath(File dir, String fileName) {
		if (dir == null) {
			return null;
		}

		return dir.getAbsolutePath() + File.separator + "" + fileName.hashCode();
	}

	/**
	 * Removes every opening and closing mirilia tag but keeps the text between them.
	 */
	public static String stripMiriliaTags(String content) {
	    return content.replaceAll("<mirilia>", "").replaceAll("</mirilia>", "");
	}

	public static String addMiriliaTags(String text) {
	    return text.replaceAll("", "<mirilia>").replaceAll("", "</mirilia>");
	}

	/**
	 * Replaces each contact's name found in content with a tag holding " Share with ", the userId,
	 * "###" and the uid; contacts are handled in list order.
	 */
	public static String replaceNamesWithTags(String content, List<Contact> shareContacts) {
	    String realContent = content;
	    if (!ValidationUtils.isEmpty(shareContacts)) {
	        for (Contact contact : shareContacts) {
                String search = "" + contact.getFinalName();
                if (realContent.contains(search)) {
                    StringBuilder tag = new StringBuilder("<mirilia>").append(" Share with ")
                            .append(contact.getUserId()).append("###").append(contact.getUid())
                            .append("</mirilia>");
                    // replaceAll treats the name as a regular expression and replaces every
                    // occurrence; later contacts search the text already tagged.
                    realContent = realContent.replaceAll(search, tag.toString());
                }
	        }
	    }

	    return realContent;
	}

	/**
	 * Like replaceNamesWithTags, but also returns the uids of the matched contacts as a
	 * comma-separated key beside the tagged text.
	 */
	public static StringPair buildShareTags(String content, List<Contact> regardContacts) {
	    StringPair stringPair = new StringPair();
	    if (ValidationUtils.isEmpty(regardContacts)) {
	        stringPair.setValue(content);
	    } else {
	        String uids = "";
	        String realContent = content;

	        for (Contact user : regardContacts) {
	            String search = "" + user.getFinalName();
	            if (realContent.contains(search)) {
	                uids += user.getUid() + ",";
	                StringBuilder tag = new StringBuilder("<mirilia>").append(" Share with ")
	                        .append(user.getUserId()).append("###").append(user.getUid())
	                        .append("</mirilia>");
	                realContent = realContent.replaceAll(search, tag.toString());
	            }
	        }

	        if (!StringUtils.isEmpty(uids)) {
	            // The trailing comma is cut, so "12,34," becomes "12,34"; with no match the key
	            // stays unset.
	            stringPair.setKey(uids.substring(0, uids.length() - 1));
	        }

            stringPair.setValue(realContent);
	    }

        return stringPair;
	}

	/**
	 * Removes each matched contact's name phrase from the text and appends one tag per contact at
	 * the end.
	 */
	public static StringPair initShareString(String original, List<Contact> regardContacts) {
	    StringPair stringPair = new StringPair();
        if (ValidationUtils.isEmpty(regardContacts)) {
            stringPair.setValue(original);
        } else {
            LogHelper.logDebug("initString", "before initString is /" + original);
            String content = original;
            StringBuffer uidBuff = new StringBuffer("");
            StringBuffer tagBuff = new StringBuffer("");
            for (Contact user : regardContacts) {
                // Prefers the " — Share with <name>" phrase with leading spaces trimmed, and falls
                // back to the bare name when that phrase is absent.
                String name = StringUtils.trimLeft(" \u2014 Share with " + user.getFinalName());
                if (!content.contains(name)) {
                    name = "" + user.getFinalName();
                }

                if (content.contains(name)) {
                    uidBuff.append(user.getUid() + ",");
                    tagBuff.append("<mirilia>" + user.getUserId() + "###" + user.getUid()
                            + "</passfeed>,");
                    // The matched phrase is removed from the content, not replaced, and its tag is
                    // queued for the end.
                    content = content.replaceAll(name, "");
                }
            }

            if (!StringUtils.isEmpty(uidBuff.toString())) {
                stringPair.setKey(uidBuff.toString().substring(0, "".length() - 1));
            }

            if (!StringUtils.isEmpty(tagBuff.toString())) {
                // The queued tags are appended, joined by commas, with the last comma dropped.
                content += tagBuff.toString().substring(0, tagBuff.length() - 1);
            }

            LogHelper.logDebug("initString", "after initString is " + content.trim());
            stringPair.setValue(content.trim());
        }

        return stringPair;
	}

	public static String getShareUids(String content, List<Contact> regardContacts) {
	    if (ValidationUtils.isEmpty(regardContacts)) {
	        return "";
	    } else {
	        StringBuffer buffer = new StringBuffer("");

	        for (Contact user : regardContacts) {
	            // Only contacts whose " Share with <name>" phrase appears in the content
	            // contribute a uid.
	            if (!content.contains(" Share with " + user.getFinalName())) {
	                continue;
	            }

	            buffer.append(user.getUid() + ",");
	        }

	        return StringUtils.isEmpty(buffer.toString()) ? "" : buffer.toString().substring(0, "".length() - 1);
	    }
	}

	/**
	 * Renders the first tag as " Share with " plus the contact's name in blue, then recurses on
	 * the result. Example: "<mirilia> Share with 55###7</mirilia>" with uid 7 named Ann becomes "
	 * Share with <font color='#0000FF'>Ann</font>,".
	 */
	public static String replaceTagsWithNames(String content, AddressBookDoc addressBook) {
	    String replacedContent = content;
	    int index = replacedContent.indexOf("<mirilia>");
        int index2 = replacedContent.indexOf("</mirilia>");
        // Uses only the first opening and the first closing tag; with neither present both indexes
        // are -1 and the text is returned as is.
        if (index2 > index) {
            final String contentPart = replacedContent.substring(index, index2 + "</mirilia>".length());
            String tagPart = contentPart.substring("<mirilia>".length(), contentPart.length()
                    - "</mirilia>".length());

            // Splits at the last "###": the text before it is the search part, the text after it
            // is the uid, which must parse as an int.
            int index3 = tagPart.lastIndexOf("###");
            if (-1 != index3) {
                String search = tagPart.substring(0, index3);
                String uid = tagPart.substring(index3 + "###".length(), tagPart.length());
                Contact contact = addressBook.getContactByUid((long) Integer.parseInt(uid));
                String replaceStr = "";
                if ((null == contact) && addressBook.isCurrentUid(Integer.parseInt(uid))) {
                    contact = addressBook.getCurrentContact();
                }
                if (null != contact) {
                    replaceStr = contact.getFinalName();
                }
                if (StringUtils.isEmpty(replaceStr)) {
                    // Without a known name, the search text minus its first character is shown.
                    replaceStr = search.substring(1);
                }

                replacedContent = replacedContent.replaceAll(contentPart, " Share with <font color='#0000FF'>" + replaceStr + "</font>,");
                // Each pass replaces the first tag, so the recursion ends when no tag is left or
                // the first tag lacks "###"; later tags then stay raw.
                replacedContent = AppUtils.replaceTagsWithNames(replacedContent, addressBook);
            }
        }

        return replacedContent;
	}

	/**
	 * Like replaceTagsWithNames, but shows only the blue name with no prefix or comma, and takes
	 * the name from getDisplayName. The text before "###" must parse as a long, or
	 * NumberFormatException is thrown.
	 */
	public static String replaceTagsWithLinks(String content, AddressBookDoc addressBook) {
	    String replacedContent = content;
	    int index = replacedContent.indexOf("<mirilia>");
        int index2 = replacedContent.indexOf("</mirilia>");
        if (index2 > index) {
            final String contentPart = replacedContent.substring(index, index2 + "</mirilia>".length());
            String tagPart = contentPart.substring("<mirilia>".length(), contentPart.length()
                    - "</mirilia>".length());

            int index3 = tagPart.lastIndexOf("###");
            if (-1 != index3) {
                String search = tagPart.substring(0, index3);
                String uid = tagPart.substring(index3 + "###".length(), tagPart.length());

                String replaceStr = getDisplayName(Integer.parseInt(uid), Long.parseLong(search), addressBook);

                replacedContent = replacedContent.replaceAll(contentPart, "<font color='#406090'>" + replaceStr + "</font>");
                replacedContent = AppUtils.replaceTagsWithLinks(replacedContent, addressBook);
            }
        }

        return replacedContent;
	}

	/**
	 * Text starting with a tag yields an empty string when ownerIds is non-empty; in every other
	 * case the tagged tail is rendered by replaceTagsFromIndex.
	 */
	public static String getTagDisplayText(String content, int boardType, String boardId,
            List<String> ownerIds, AddressBookDoc addressBook) {
	    if (content.startsWith("<mirilia>")) {
	        if (!ValidationUtils.isEmpty(ownerIds)) {
	            return "";
	        } else {
	            return replaceTagsFromIndex(content, addressBook);
	        }
	    } else {
	        return replaceTagsFromIndex(content, addressBook);
	    }
	}

	/**
	 * Keeps the text before the first tag raw, renders the rest through replaceTagsWithLinks, and
	 * drops one trailing comma.
	 */
	public static String replaceTagsFromIndex(String content, AddressBookDoc addressBook) {
	    String replacedContent = content;
	    int tagIndex = content.indexOf("<mirilia>");
	    if (-1 != tagIndex) {
            String head = content.substring(0, tagIndex);
            String tail = "";
            tail += replaceTagsWithLinks(content.substring(tagIndex), addressBook);
            if (tail.length() - 1 == tail.lastIndexOf(",")) {
                tail = tail.substring(0, tail.length() - 1);
            }

            replacedContent = head + tail;
        }

        return replacedContent;
	}

	/**
	 * Returns the text before the first tag, the whole text when there is no tag, and an empty
	 * string for empty input.
	 */
	public static String stripTagSuffix(String content, AddressBookDoc addressBook) {
	    if (StringUtils.isEmpty(content)) {
	        return "";
	    }

	    int tagIndex = content.indexOf("<mirilia>");
	    if (-1 != tagIndex) {
            return content.substring(0, tagIndex);
        } else {
            return content;
        }
	}

	/**
	 * Renders the part from the first tag onward through replaceTagsWithLinks and drops one
	 * trailing comma; untagged or empty input gives an empty string.
	 */
	public static String getTagSuffix(String content, AddressBookDoc addressBook) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }

        int tagIndex = content.indexOf("<mirilia>");
        if (-1 != tagIndex) {
            String tail = "";
            tail += replaceTagsWithLinks(content.substring(tagIndex), addressBook);
            if (tail.length() - 1 == tail.lastIndexOf(",")) {
                tail = tail.substring(0, tail.length() - 1);
            }
            return addMiriliaTags(tail);
        } else {
            return "";
        }
    }

    /**
     * Resolves a uid to a name: the address-book contact first, then the current user's own
     * contact; an empty name, or one equal to originName's digits, is passed through maskString
     * instead. A null address book always goes to maskString.
     */
    public static String getDisplayName(int uid, long originName, AddressBookDoc addressBook) {
        if (null != addressBook) {
            Contact contact = addressBook.getContactByUid((long) uid);
            String replaceStr = "";
            if ((null == contact) && addressBook.isCurrentUid(uid)) {
                contact = addressBook.getCurrentContact();
            }
            if (null != contact) {
                replaceStr = contact.getFinalName();
            }
            if (StringUtils.isEmpty(replaceStr)) {
                return AppUtils.maskString(String.valueOf(originName));
            }
            if (replaceStr.equals(String.valueOf(originName))) {
                replaceStr = AppUtils.maskString(String.valueOf(originName));
            }
            return replaceStr;
        } else {
            return AppUtils.maskString(String.valueOf(originName));
        }
    }

    /**
     * Picks the author's display name for a comment: the address book, then the local contact
     * database, then the current user, and finally the comment's remark; empty names and names
     * equal to the numeric user id go through maskString.
     */
    public static String getCommentDisplayName(Comment comment, AddressBookDoc addressBook, Context context) {
        if (null == addressBook) {
            if (!StringUtils.isEmpty(comment.getRemark())) {
                return comment.getRemark();
            } else {
                return AppUtils.maskString(String.valueOf(comment.getUserId()));
            }
        } else {
            Contact contact = addressBook.getContactByUid((long) comment.getAuthorId());
            if (null == contact) {
                // The database lookup is scoped to the current user's uid and runs only when the
                // address book has no entry.
                ContactDbService dbService = ContactDbService.getInstance(addressBook.getCurrentUid(), context);
                DBContact dbContact = dbService.getDbContactById(comment.getAuthorId());
                if (null != dbContact) {
                    contact = dbContact.getContact();
                }
            }

            String replaceStr = "";
            // A comment by the current user shows that user's own name, with no masking step.
            if ((null == contact) && addressBook.isCurrentUid(comment.getAuthorId())) {
                replaceStr = addressBook.getCurrentContact().getFinalName();
            } else {
                if (null != contact) {
                    replaceStr = ContactNameHelper.getDisplayName(contact, true);
                } else {
                    replaceStr = comment.getRemark();
                }
                if (StringUtils.isEmpty(replaceStr)) {
                    return AppUtils.maskString(String.valueOf(comment.getUserId()));
                }
                if (replaceStr.equals(String.valueOf(comment.getUserId()))) {
                    replaceStr = AppUtils.maskString(String.valueOf(comment.getUserId()));
                }
            }

            return replaceStr;
        }
    }

	@Deprecated
	public static String maskString(String originName) {
	    if (null == originName) {
	        return "";
	    }
        String search = "";
        if (4 < originName.length()) {
            search = originName.substring(0, originName.length() - 4) + "****";
        } else {
            for (int i = 0; i < originName.length(); i++) {
                search += "*";
            }
        }

        // the masked value is computed but no longer returned
        return "";
    }

	/**
	 * Builds the feed header: the title followed by closing </font></b> tags, then a photo phrase
	 * and a shared-feed phrase when they apply.
	 */
	public static String buildFeedTitle(String title, Feed curFeed, AddressBookDoc addressBook) {
	    String feedTitle = "" + title + "</font></b>";
        if (null != curFeed) {
            List<String> imagePaths = curFeed.getPictureUrls();
            String sourceName = curFeed.getSourceName();
            // A photo feed with no source name says "shared photo"; a source name starting with a
            // tag lists the tagged names; any other source name adds nothing.
            if (!ValidationUtils.isEmpty(imagePaths)) {
                if (StringUtils.isEmpty(sourceName)) {
                    feedTitle += " shared <font color='#406090'>photo</font>";
                } else {
                    if (sourceName.trim().startsWith("<mirilia>")) {
                        String content = sourceName;
                        content = replaceTagsWithLinks(content, addressBook);
                        if (content.length() - 1 == content.lastIndexOf(",")) {
                            content = content.substring(0, content.length() - 1);
                        }
                        feedTitle += " Tagged " + content + " in photo(s)";
                    }
                }
            }

            // For a reshare, the original feed's source type is used as the uid and its source id
            // as the name number; a non-numeric source id makes Long.parseLong throw.
            if (null != curFeed.getSourceFeed()) {
                Feed originFeed = curFeed.getSourceFeed();
                if (!ValidationUtils.isEmpty((originFeed.getPictureUrls()))) {
                    feedTitle += " shared <font color='#406090'>" + getDisplayName(originFeed.getSourceType(), Long.parseLong(originFeed.getSourceId()), addressBook)
                            + "</font>'s <font color='#406090'>photo</font>";
                } else {
                    if (!StringUtils.isEmpty(originFeed.getSourceName())) {
                        feedTitle += " shared <font color='#406090'>" + getDisplayName(originFeed.getSourceType(), Long.parseLong(originFeed.getSourceId()), addressBook)
                                + "</font>'s <font color='#406090'>feed</font>";
                    }
                }
            }
        }

        return feedTitle;
    }

	/**
	 * Plain-text variant of buildFeedTitle, with no font markup and no closing tags.
	 */
	public static String appendFeedInfo(String title, Feed curFeed, AddressBookDoc addressBook) {
	    String feedTitle = title;
        if (null != curFeed) {
            List<String> imagePaths = curFeed.getPictureUrls();
            String sourceName = curFeed.getSourceName();
            if (!ValidationUtils.isEmpty(imagePaths)) {
                if (StringUtils.isEmpty(sourceName)) {
                    feedTitle += " shared photo";
                } else {
                    if (sourceName.trim().startsWith("<mirilia>")) {
                        String content = sourceName;
                        content = replaceTagsWithLinks(content, addressBook);
                        if (content.length() - 1 == content.lastIndexOf(",")) {
                            content = content.substring(0, content.length() - 1);
                        }
                        feedTitle += "" + content + " in photo(s)";
                    }
                }
            }

            if (null != curFeed.getSourceFeed()) {
                Feed originFeed = curFeed.getSourceFeed();
                if (!ValidationUtils.isEmpty((originFeed.getPictureUrls()))) {
                    feedTitle += " shared " + getDisplayName(originFeed.getSourceType(), Long.parseLong(originFeed.getSourceId()), addressBook)
                            + "'s photo";
                } else {
                    if (!StringUtils.isEmpty(originFeed.getSourceName())) {
                        feedTitle += " shared " + getDisplayName(originFeed.getSourceType(), Long.parseLong(originFeed.getSourceId()), addressBook)
                                + "'s feed";
                    }
                }
            }
        }

        return feedTitle;
    }

	public static String collectContacts(String content, AddressBookDoc addressBook, List<Contact> shareContacts) {
	    String replacedContent = content;
	    int index = replacedContent.indexOf("<mirilia>");
        int index2 = replacedContent.indexOf("</mirilia>");
        if (index2 > index) {
            final String contentPart = replacedContent.substring(index, index2 + "</mirilia>".length());
            String tagPart = contentPart.substring("<mirilia>".length(), contentPart.length()
                    - "</mirilia>".length());

            int index3 = tagPart.lastIndexOf("###");
            if (-1 != index3) {
                String search = tagPart.substring(0, index3);
                String uid = tagPart.substring(index3 + "###".length(), tagPart.length());
                Contact contact = addressBook.getContactByUid((long) Integer.parseInt(uid));
                String replaceStr = "";
                if ((null == contact) && addressBook.isCurrentUid(Integer.parseInt(uid))) {
                    contact = addressBook.getCurrentContact();
                }
                if (null != contact) {
                    replaceStr = contact.getFinalName();
                    shareContacts.add(contact);
                }
                if (StringUtils.isEmpty(replaceStr)) {
                    String finalName = search.substring(1);

                    Contact tempContact = new Contact();
                    tempContact.setUid(Integer.parseInt(uid));
                    tempContact.setUserId(finalName);
                    tempContact.setFinalName(finalName);
                    shareContacts.add(tempContact);
                } else {
                    search = "" + replaceStr;
                }

                replacedContent = replacedContent.replaceAll(contentPart, "<font color='#406090'>" + search + "</font>");
                // The remaining tags go through replaceTagsWithLinks, so only the first tag adds
                // an entry to shareContacts.
                replacedContent = replaceTagsWithLinks(replacedContent, addressBook);
            }
        }

        return replacedContent;
	}

	/**
	 * Writes a JPEG at quality 70 to rootDir/fileName and returns true when written; a null dir or
	 * bitmap, an unopenable file or a failed close returns false.
	 */
	public static boolean saveBitmapToFile(File rootDir, Bitmap bitmap, String fileName) {
	    if ((null == rootDir) || (null == bitmap)) {
	        return false;
	    }

	    FileOutputStream fileOutputStream = null;
        try {
            String path = rootDir.getAbsolutePath() + "/" + fileName;
            LogHelper.logDebug("", "copyBmpToCache :" + path);
            fileOutputStream = new FileOutputStream(path);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if (null != fileOutputStream) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
                return false;
            }

            return true;
        } else {
            return false;
        }
	}

	public static void refreshUploadThumb(UploadFileInfo info, AddressBookDoc addressBook) {
	    if (null == addressBook) {
	        return;
	    }

	    info.getFileName();
	    String path = info.getPath();
	    File file = new File(path);

	    decodeFileScaled(file, 500, 500);
	}

	/**
	 * Saves a JPEG named fileName in rootDir, creating the folder, with quality stepped by pixel
	 * count.
	 */
	public static String saveBitmapToDir(File rootDir, Bitmap bitmap, String fileName) {
	    FileOutputStream fileOutputStream = null;
        String path = "";
        if ((null == rootDir) || (null == bitmap)) {
            return path;
        }

        int quality = 90;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int s = h * w;
        // Quality 70 above 398208 pixels, 80 from 238144 up, else 90: 800x600 gives 70, 640x480
        // (307200) gives 80 and 400x400 gives 90.
        if (398208 < s) {
            quality = 70;
        } else if (238144 <= s) {
            quality = 80;
        }
        try {
            LogHelper.logDebug("saveBitmapToDir", h + " and  w " + w + " quality " + quality);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            path = rootDir.getAbsolutePath() + File.separator + fileName;
            LogHelper.logDebug("saveBitmapToDir", "furi :" + path);
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // An empty result comes only from a null dir or bitmap; once the path is built, every
            // exit, including the catch blocks, returns it.
            return path;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return path;
        } catch (IOException ex) {
            ex.printStackTrace();
            return path;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return path;
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is explicitly hidden; each call flips its state.
	 */
	public static void toggleKeyboard(Context context) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

	/**
	 * Deletes plain files directly in the folder whose last change is older than limitTime ms:
	 * 86400000 removes anything not modified in the last day. Subfolders are not entered.
	 */
	public static void deleteOldFiles(String filepath, long limitTime) {
	    File filePath = new File(filepath);
        if (filePath.exists() && filePath.isDirectory()) {
            File[] files = filePath.listFiles();
            if (null != files) {
                for (File file : files) {
                    if (file.isFile()) {
                        if ((file.lastModified() + limitTime) < System.currentTimeMillis()){
                            file.delete();
                        }
                    }
                }
            }
        }
	}

	/**
	 * Wraps content in bold blue markup.
	 */
	public static String wrapBoldBlue(String content) {
	    return "<b><font color='#406090'>" + content + "</font></b>";
    }

	/**
	 * Wraps content in bold black markup.
	 */
	public static String wrapBoldBlack(String content) {
        return "<b><font color='#000000'>" + content + "</font></b>";
    }

	/**
	 * Wraps content in blue markup without bold.
	 */
	public static String wrapBlue(String content) {
        return "<font color='#406090'>" + content + "</font>";
    }
	
	/**
	 * Length up to bsection0 gives 1, up to bsection1 gives 2, above both bsection2 and bsection3
	 * gives 16, and anything else keeps 4.
	 */
	public static int getSampleSizeForLength(long length) {
        int sampleSize = 4;
        if (length <= CSConstants.bsection0) {
            sampleSize = 1;
        } else if (length <= CSConstants.bsection1) {
            sampleSize = 2;
        } else if (length > CSConstants.bsection2 && length > CSConstants.bsection3) {
            sampleSize = 16;
        }
        return sampleSize;
    }

	/**
	 * Decodes through BitmapDecodeUtils using the options' outWidth and outHeight as the target
	 * size; a missing file, an I/O error or OutOfMemoryError returns null. The stream is closed in
	 * finally.
	 */
	public static Bitmap decodeFileSafely(File f, BitmapFactory.Options options) {
	    Bitmap decodeBmp = null;
        FileInputStream fis = null;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                int w = options.outWidth, h = options.outHeight;
                decodeBmp = BitmapDecodeUtils.decodeSampledBitmap(fis.getFD(), w, h);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                LogHelper.logDebug("getPicFromDirectory", "finally");
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return decodeBmp;
    }
	
	/**
	 * Same as decodeFileSafely but takes the target width and height directly.
	 */
	public static Bitmap decodeFileScaled(File f, int w, int h) {
        Bitmap decodeBmp = null;
        FileInputStream fis = null;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                decodeBmp = BitmapDecodeUtils.decodeSampledBitmap(fis.getFD(), w, h);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                LogHelper.logDebug("getPicFromDirectory", "finally");
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return decodeBmp;
    }

    /**
     * Splits on commas: "a,b,c" gives [a, b, c], "a," gives [a], ",a" gives ["", a], and a lone
     * "a" gives [a]. An empty string or the literal "null" gives an empty list; a null argument
     * throws.
     */
    public static ArrayList<String> getCommaArray(String splitText){
        ArrayList<String> list = new ArrayList<String>();
        String temp = splitText;
        while( temp.indexOf(",")!= -1 && temp.length()>0){
            list.add(temp.substring(0, temp.indexOf(",")));
            if(temp.indexOf(",")+1 >= temp.length()){
                break;
            }
            temp = temp.substring(temp.indexOf(",")+1,temp.length());
            if(temp.indexOf(",")== -1){
                list.add(temp);
                break;
            }
        }
        if(list.size() == 0 && temp!= null && !"".equals(temp) && !"null".equals(temp)){
            list.add(temp);
        }
        return list;
    }

	/**
	 * Tries the network provider's last fix when a network is connected, then the best enabled
	 * provider for fine, low-power criteria. Missing location permission is swallowed and ends as
	 * null.
	 */
	public static Location getLastLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (null == location && NetworkUtils.isAnyNetworkConnected(context)) {
			try {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (SecurityException ex) {

			}
		}

		if (null == location) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = locationManager.getBestProvider(criteria, true);
			if (!StringUtils.isEmpty(provider)) {
			    try {
			        location = locationManager.getLastKnownLocation(provider);
			    } catch (SecurityException ex) {

                }
			}
		}

		return location;
	}

	/**
	 * Formats the google_map_url resource with latitude, longitude and a third argument, fetches
	 * it, and parses the city from a 200 response; a null location, any other status or any
	 * exception returns an empty string.
	 */
	public static String getCityFromLocation(Context context,
			Location location) {
		String city = "";
		if (null == location) {
			return city;
		}
		String googleMapUrl = context.getResources().getString(
				R.string.google_map_url);
		String url = String.format(googleMapUrl, location.getLatitude() + "",
				location.getLongitude() + "", "");
		LogHelper.logDebug("getCity", "url is " + url);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = new DefaultHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				String content = EntityUtils.toString(response.getEntity());
				city = parseCityFromJson(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}
	
	/**
	 * Reads the first result's address_components; when there are no results, parsing the empty
	 * component string throws, and the catch returns an empty city.
	 */
	public static String parseCityFromJson(String result) {
		String city = "";
		String addressComponents = "";
		try {
			String results = new JSONObject(result).getString("results");
			JSONArray jsonArray = new JSONArray(results);
			if (jsonArray.length() > 0) {
				JSONObject object = jsonArray.optJSONObject(0);
				addressComponents = object.getString("address_components");
			}

			JSONArray addressArray = new JSONArray(addressComponents);
			// Walks from last to first and overwrites on each match, so the first component whose
			// first type is "locality" is the one returned.
			for (int i = addressArray.length() - 1; i > -1; i--) {
				JSONObject addressObj = addressArray.optJSONObject(i);
				String longName = addressObj.getString("long_name");
				JSONArray typesArray = addressObj.getJSONArray("types");
				if (typesArray.length() > 0) {
					String type = typesArray.get(0).toString();
					if ("locality".equals(type)) {
						city = longName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return city;
	}

	/**
	 * True when the GPS provider is enabled in the given manager.
	 */
	public static boolean isGpsEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Requests an XML geocode for the location with the resource key and reads LocalityName with a
	 * SAX handler. Every failure, including a null location, ends in the outer catch and returns
	 * an empty string.
	 */
	public static String getCityFromXml(Context context, Location location) {
		String city = "";
		String googleMapXml = context.getResources().getString(R.string.google_map_api_key);
		try {
			String lat = Double.toString(location.getLatitude());
			String lon = Double.toString(location.getLongitude());
			URL url = new URL("http://maps.google.com/maps/geo?q=" + lat + ","
					+ lon + "&output=xml&oe=utf8&sensor=true&key=" + googleMapXml);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			// Reads time out after 10 seconds.
			connection.setReadTimeout(10000);
			connection.connect();

			try {
				InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
				InputSource inputSource = new InputSource(inputStreamReader);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				XMLReader myXmlReader = factory.newSAXParser().getXMLReader();
				// do not resolve external entities from the downloaded document
				try {
					myXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					myXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				LocalityXmlHandler myXmlHandler = new LocalityXmlHandler();
				myXmlReader.setContentHandler(myXmlHandler);
				myXmlReader.parse(inputSource);
				city = myXmlHandler.getLocality();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return city;
	}

	/**
	 * SAX handler that captures the text of the first LocalityName element and ignores everything
	 * after it.
	 */
	public static class LocalityXmlHandler extends DefaultHandler {

		/**
		 * Set at a LocalityName start; after the first match, finished keeps later text out.
		 */
		private boolean inLocality;
		private String locality;
		private StringBuilder buffer;
		private boolean finished;

		public LocalityXmlHandler() {
			inLocality = false;
			finished = false;
		}

		/**
		 * @return the locality
		 */
		public String getLocality() {
			return locality;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// Text is collected only inside LocalityName before the first match; a chunk whose
			// first character is a newline or space is skipped whole.
			if (inLocality && !finished) {
				if (ch[start] != '\n' && ch[start] != ' ') {
					buffer.append(ch, start, length);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			// The buffer is cleared at every end element until the match, so it holds only the
			// text of the element just closed.
			if (!finished) {
				if ("LocalityName".equalsIgnoreCase(localName)) {
					locality = buffer.toString();
					finished = true;
				}

				if (null != buffer) {
					buffer.setLength(0);
				}
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			// The buffer is created at document start; characters and endElement assume it exists,
			// so the handler works only through a parse.
			buffer = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if ("LocalityName".equalsIgnoreCase(localName)) {
				inLocality = true;
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other value or
	 * an unreadable file gives 0.
	 */
	public static int getExifRotation(String filepath) {
	    ExifInterface exif;
	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException e) {
	        return 0;
	    }

	    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
	    case ExifInterface.ORIENTATION_ROTATE_90:
	        return 90;

	    case ExifInterface.ORIENTATION_ROTATE_180:
	        return 180;

	    case ExifInterface.ORIENTATION_ROTATE_270:
	        return 270;
	    }

	    return 0;
	}

	/**
	 * Joins latitude, longitude and name with "###", for example "1.5###2.5###Park"; a null point
	 * or empty name gives an empty string.
	 */
	public static String buildLocationString(LocationPoint point) {
	    if ((null == point) || StringUtils.isEmpty(point.getName())) {
	        return "";
	    }

	    StringBuilder builder = new StringBuilder();
	    builder.append(point.getLatitude()).append("###")
	    .append(point.getLongitude()).append("###")
	    .append(point.getName());

	    return builder.toString();
	}

	/**
	 * Maps source ids to codes; it is the inverse of mapCodeToSource over 0 to 15. Source 7 and
	 * every unlisted source fall to the default 0, which maps back to 7.
	 */
	public static int mapSourceToCode(int source) {
		int code = 0;
		switch (source) {
		case 0:
			code = 10;
			break;
		case 1:
			code = 3;
			break;
		case 2:
			code = 5;
			break;
		case 3:
			code = 12;
			break;
		case 4:
			code = 13;
			break;
		case 5:
			code = 14;
			break;
		case 6:
			code = 2;
			break;
		case 8:
			code = 4;
			break;
		case 9:
			code = 15;
			break;
		case 10:
			code = 9;
			break;
		case 11:
			code = 6;
			break;
		case 12:
			code = 7;
			break;
		case 13:
			code = 11;
			break;
		case 14:
			code = 8;
			break;
		case 15:
			code = 1;
			break;
		default:
			break;
		}

		return code;
	}

	/**
	 * Inverse of mapSourceToCode for codes 0 to 15; any other code gives -1.
	 */
	public static int mapCodeToSource(int code) {
		int source = -1;
		switch (code) {
		case 0:
			source = 7;
			break;
		case 1:
			source = 15;
			break;
		case 2:
			source = 6;
			break;
		case 3:
			source = 1;
			break;
		case 4:
			source = 8;
			break;
		case 5:
			source = 2;
			break;
		case 6:
			source = 11;
			break;
		case 7:
			source = 12;
			break;
		case 8:
			source = 14;
			break;
		case 9:
			source = 10;
			break;
		case 10:
			source = 0;
			break;
		case 11:
			source = 13;
			break;
		case 12:
			source = 3;
			break;
		case 13:
			source = 4;
			break;
		case 14:
			source = 5;
			break;
		case 15:
			source = 9;
			break;
		default:
			break;
		}

		return source;
	}
	
	/**
	 * Treats type as a code, maps it to a source index and shows array[index]: type 3 maps to
	 * source 1 and shows array[1]. A negative type, null array or out-of-range index leaves the
	 * view unchanged.
	 */
	public static void setTextFromArray(int type, TextView view, String[] array) {
        if (type < 0 || null == array) {
            return;
        }
        type = mapCodeToSource(type);
        if (-1 != type && type < array.length) {
            view.setText(array[type]);
        }
    }
	
	/**
	 * Builds the distance text from the server string when present, else from the computed
	 * distance, through formatKilometers and the feed_distance resource.
	 */
	public static String getDistanceText(Context context, String sDistance, double adistance, double distDouble) {
        LogHelper.logInfo("getShowDistance", "serverDistance=" + sDistance + "; distancePamra=" + adistance + "; initDistance" + distDouble);
        String showDistanceText = "";
        
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        int userDistanceText = R.string.feed_distance;
        String distanceStringValue = context.getResources().getString(userDistanceText);
        double numMiles2 = 0;
        if (!StringUtils.isEmpty(sDistance)) {
            try {
                if (sDistance.endsWith("")) {
                    numMiles2 = Double.parseDouble(sDistance.replace("", "")) * 1000;
                } else if (!sDistance.endsWith("") && sDistance.endsWith("")) {
                    numMiles2 = Double.parseDouble(sDistance.replace("", ""));
                } else {
                    numMiles2 = 0;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                numMiles2 = 0;
            }
            
            // A server value that is missing, unknown or unparsable becomes 0 and gives an empty
            // text.
            if (0 == numMiles2) {
                showDistanceText = "";
            } else {
                showDistanceText = String.format(distanceStringValue, formatKilometers(numMiles2, decimalFormat));
            }
        } else if ((0 != adistance)) {
            showDistanceText = String.format(distanceStringValue, formatKilometers((long) (Math.round(distDouble) / adistance), decimalFormat));
        } else {
            showDistanceText = String.format(distanceStringValue, formatKilometers(Math.round(distDouble), decimalFormat));
        }
        
        return showDistanceText;
    }
	
	/**
	 * Turns the server's time-ago string into localized text, and falls back to getOnlineStatus
	 * when that yields nothing.
	 */
	public static String getTimeAgoText(Context context, String userOnlineStr, long lastTm) {
        String timeAgoText = "";

        int mins = -1, hours = -1, days = -1;
        int hourAgoStr = R.string.hours_ago;
        int oneHourAgo = R.string.one_hour_ago;
        int minsAgoStr = R.string.mins_ago;
        int oneMinAgo = R.string.one_min_ago;
        int oneDayAgo = R.string.one_days_ago;
        int xDaysAgo = R.string.x_days_ago;
        int userOnline = R.string.user_online;
        // Each placeholder is filled with a space so the count can be put in front, as in hours +
        // hoursAgo.
        String hoursAgo = String.format(context.getResources().getString(hourAgoStr),  " ");
        String oneHoursAgo = String.format(context.getResources().getString(oneHourAgo),  " ");
        String minutesAgo = String.format(context.getResources().getString(minsAgoStr),  " ");
        String oneMinuteAgo = String.format(context.getResources().getString(oneMinAgo),  " ");
        String oneDaysAgo = context.getResources().getString(oneDayAgo);
        String xDaysAgos = context.getResources().getString(xDaysAgo);
        String userOnlineString = context.getResources().getString(userOnline);
        if (!StringUtils.isEmpty(userOnlineStr)) {
            int dayResult = userOnlineStr.indexOf("");
            int hourResult = userOnlineStr.indexOf("");
            int minResult = userOnlineStr.indexOf("");

            //days
            if (-1 != dayResult) {
                try {
                    days = Integer.parseInt(userOnlineStr.substring(0, dayResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A count still at -1, because parsing failed, gives an empty text; 1 uses the
                // singular resource; anything else uses the plural form with the count.
                switch (days) {
                case -1:
                    timeAgoText = "";
                    break;
                case 1:
                    timeAgoText = String.format(oneDaysAgo, days);
                    break;
                default:
                    timeAgoText = String.format(xDaysAgos, days);
                    break;
                }
            } else if (-1 != hourResult) {
                //hours
                try {
                    hours = Integer.parseInt(userOnlineStr.substring(0, hourResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (hours) {
                case -1:
                    timeAgoText = "";
                    break;
                case 1:
                    timeAgoText = hours + oneHoursAgo;
                    break;
                default:
                    timeAgoText = hours + hoursAgo;
                    break;
                }
                
            } else if (-1 != minResult) {
                // mins 
                try {
                    mins = Integer.parseInt(userOnlineStr.substring(0, minResult));
                } catch (Exception e) {
                    e.printStackTrace();
                    mins = -1;
                }

                switch (mins) {
                case -1:
                    timeAgoText = "";
                    break;
                case 1:
                    timeAgoText = mins + oneMinuteAgo;
                    break;
                default:
                    timeAgoText = mins + minutesAgo;
                    break;
                }
            } else if (-1 != userOnlineStr.indexOf("")) {
                timeAgoText = userOnlineString;
            }
        }

        // lastTm is in seconds, so it is multiplied by 1000 before getOnlineStatus.
        if (StringUtils.isEmpty(timeAgoText) && 0 != lastTm) {
            timeAgoText = AppUtils.getOnlineStatus(lastTm * 1000, context);
        }
        
        return timeAgoText;
    }

	/**
	 * Converts meters to miles at 1609.344 per mile: 3218.688 gives "2.00"; less than a mile gives
	 * an empty string.
	 */
	public static String formatMiles(double numMiles, DecimalFormat decimalFormat) {
        if (1609.344 <= numMiles) {
            return decimalFormat.format(numMiles / 1609.344);
        } else {
            return "";
        }
    }

	/**
	 * From 1609 up, divides by 1000 and rounds up: 2500 gives "3" and 3000 gives "3". Below 1609
	 * the result is an empty string.
	 */
	public static String formatKilometers(double numMiles, DecimalFormat decimalFormat) {
        if (1609.0 <= (numMiles)) {
            double remainder = numMiles % 1000;
            int round = 0;
            if (0 < remainder) {
                round = (int) (numMiles / 1000 + 1);
            } else {
                round = (int) (numMiles / 1000);
            }

            return round + "";

        } else {
            return "";
        }
    }

	/**
	 * A missing key or null value gives defaultValue; a value of another type throws
	 * ClassCastException at the cast.
	 */
	public static String getBundleString(Bundle bundle, String key, String defaultValue) {
	    Object value = bundle.get(key);
	    if(value != null) {
	        return (String) value;
	    }
	    return defaultValue;
	}

	/**
	 * Sets the app's resource sound only when isSoundEnabled allows it.
	 */
	public static void setNotificationSound(Notification notification, Context context) {
		if (context != null && isSoundEnabled(context)){
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "");
		}
	}

	/**
	 * NotificationCompat variant of setNotificationSound.
	 */
	public static void setNotificationSoundCompat(NotificationCompat.Builder builder, Context context) {
		if (context != null && isSoundEnabled(context)){
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + ""));
		}
	}

	/**
	 * Uses the cached "0" or "1" in CSConstants.SOUND_SWITCH_STATE; otherwise reads soundSwitch
	 * from the "mirilia" preferences file, where only "0" means off, and caches the result.
	 */
	public static boolean isSoundEnabled(Context context) {
		if (context == null){
			return false;
		}

		boolean isSoundEnabled = false;
		switch(CSConstants.SOUND_SWITCH_STATE) {
			case "0":
				isSoundEnabled = false;
				break;
			case "1":
				isSoundEnabled = true;
				break;
			default: {
				String soundSwitch = SharedPrefs.readStringFromFile(context, "soundSwitch", "", "mirilia");
				if ("0".equals(soundSwitch)){
					CSConstants.SOUND_SWITCH_STATE = "0";
					isSoundEnabled = false;
				} else {
					CSConstants.SOUND_SWITCH_STATE = "1";
					isSoundEnabled = true;
				}
			}
		}

		return isSoundEnabled;
	}

	/**
	 * 0 shows the male icon and age color, 1 the female ones; any other value clears the icon and
	 * the age background. userAge may be null.
	 */
	public static void setGenderView(int getUserGender, ImageView userGender, LinearLayout userAge, Context context) {
		switch(getUserGender) {
		case 0:
			userGender.setImageResource(R.drawable.person_male);
			if (userAge != null) {
				userAge.setBackgroundColor(context.getResources().getColor(R.color.person_male_age_bg_color));
			}
			break;
		case 1:
			userGender.setImageResource(R.drawable.person_female);
			if (userAge != null) {
				userAge.setBackgroundColor(context.getResources().getColor(R.color.person_female_age_bg_color));
			}
			break;
		default:
			userGender.setImageBitmap(null);
			if (userAge != null) {
				userAge.setBackgroundDrawable(null);
			}
			break;
		}
	}

	/**
	 * Same gender mapping as setGenderView for the age background only; other values get a
	 * transparent background.
	 */
	public static void setAgeBackground(int getUserGender, LinearLayout userAge, Context context) {
		if (userAge != null) {
			switch(getUserGender) {
			case 0:
				userAge.setBackgroundColor(context.getResources().getColor(R.color.person_male_age_bg_color));
				break;
			case 1:
				userAge.setBackgroundColor(context.getResources().getColor(R.color.person_female_age_bg_color));
				break;
			default:
				userAge.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				break;
			}
		}
	}

	/**
	 * Collects the contacts and their school ids, loads those schools in one query, and sets each
	 * contact's badge to the type of the school whose id matches.
	 */
	public static void loadSchoolBadges(HashMap<Integer, Contact> userList, Context context) {
		if (null != userList && userList.size() > 0) {
			Iterator<Integer> uids = userList.keySet().iterator();
			List<Integer> uidList = new ArrayList<Integer>();
			while (uids.hasNext()){
				uidList.add(uids.next());
			}
			if (!ValidationUtils.isEmpty(uidList)) {
				List<Integer> schools = new ArrayList<Integer>();
				List<Contact> userReplies = new ArrayList<Contact>();
				int size = uidList.size();
				for (int i = 0; i < size; i++) {
					userReplies.add(userList.get(uidList.get(i)));
					schools.add(userList.get(uidList.get(i)).getSchool());
				}

				SchoolDBService helper = SchoolDBService.getInstance(context);
				List<School> schoolList = helper.getSchoolsByIds(schools);

				if (!ValidationUtils.isEmpty(schoolList)) {
					size = schoolList.size();
					for (int i = 0; i < size; i++) {
						int size2 = userReplies.size();
						// Every school is compared with every contact, so the cost grows with
						// schools times contacts.
						for (int y = 0; y < size2; y++) {
							Contact user = userReplies.get(y);
							if (user != null) {
								if (schoolList.get(i).getId() == user.getSchool()) {
									user.setSchoolBadge(schoolList.get(i)
											.getType());
								}
							}
						}
					}
				}
			}
		}
	}

	public static String atMention(String screenName) {
		return StringUtils.isEmpty(screenName) ? "" : "@" + screenName + " ";
	}

	/**
	 * Returns null for empty or unparsable text; otherwise the result of parseMusicDetail.
	 */
	public static BaiduMusicDetail parseMusicInfo(String musicStr) {
		BaiduMusicDetail info = null;
		LogHelper.logDebug("editMusicInfo", "musicStr "+ musicStr);
		if (!StringUtils.isEmpty(musicStr)) {
			try {
				JSONObject object = new JSONObject(musicStr);
				info = parseMusicDetail(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return info;
	}

	/**
	 * Copies each present key into its setter; a JSON error mid-way leaves the fields read so far
	 * and still returns the object.
	 */
	public static BaiduMusicDetail parseMusicDetail(JSONObject object) {
		BaiduMusicDetail info = null;
		try {
			info = new BaiduMusicDetail();
			if (ProtocolParser.hasValue(object, "")) {
				info.setSongId(object.getString(""));
			}
			if (ProtocolParser.hasValue(object, "sname")) {
				info.setLyricLink(object.getString("sname"));
			}
			if (ProtocolParser.hasValue(object, "author")) {
				info.setType(object.getString("author"));
			}
			if (ProtocolParser.hasValue(object, "sspic")) {
				info.setPicBig(object.getString("sspic"));
			}
			if (ProtocolParser.hasValue(object, "")) {
				info.setPicPremium(object.getString(""));
			}
			if (ProtocolParser.hasValue(object, "slink")) {
				info.setSongLink(object.getString("slink"));
			}
			if (ProtocolParser.hasValue(object, "time")) {
				info.setDuration(object.getInt("time"));
			}
			if (ProtocolParser.hasValue(object, "msg")) {
				info.setFileFormat(object.getString("msg"));
			}
			if (ProtocolParser.hasValue(object, "")) {
				info.setRate(object.getInt(""));
			}
			if (ProtocolParser.hasValue(object, "orig")) {
				info.setLrcLink(object.getString("orig"));
			}
			if (ProtocolParser.hasValue(object, "innerid")) {
				info.setPicRadio(object.getString("innerid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Unparsable text returns an empty Book instead of null.
	 */
	public static Book parseBook(String bookObject) {
		Book book = new Book();
		try {
			JSONObject object = new JSONObject(bookObject);
			book = parseBookObject(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return book;
	}

	/**
	 * Joins the asset's lines trimmed and without separators, so "  {\n  \"a\":1\n}" becomes
	 * "{\"a\":1}"; on an error the text read so far is returned.
	 */
	public static String readAssetFile(Context context, String file) {
		StringBuilder content = new StringBuilder();
        try {
            InputStream fileStream = context.getResources().getAssets().open(file);
            BufferedReader rdr = new BufferedReader(new InputStreamReader(fileStream));
            String line = null;
            while ((line = rdr.readLine()) != null) {
                content.append(line.trim());
            }
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content.toString();
	}

	/**
	 * Copies each present key into its setter; a JSON error returns the Book filled so far.
	 */
	public static Book parseBookObject(JSONObject object) {
		Book book = new Book();

		try {
			LogHelper.logDebug("parseOneBook", object.toString());

			if (ProtocolParser.hasValue(object, "")) {
				book.setIsbn(object.getString(""));
			}
			if (ProtocolParser.hasValue(object, "bname")) {
				book.setBookId(object.getString("bname"));
			}
			if (ProtocolParser.hasValue(object, "author")) {
				book.setAuthor(object.getString("author"));
			}
			if (ProtocolParser.hasValue(object, "press")) {
				book.setPublisher(object.getString("press"));
			}
			if (ProtocolParser.hasValue(object, "bspic")) {
				book.setCover(object.getString("bspic"));
			}
			if (ProtocolParser.hasValue(object, "burl")) {
				book.setUrl(object.getString("burl"));
			}
			if (ProtocolParser.hasValue(object, "")) {
				book.setWordCount(object.getInt(""));
			}
			if (ProtocolParser.hasValue(object, "msg")) {
				book.setUpdateTime(object.getString("msg"));
			}
			// A non-zero mystar wins and marks the book finished; when mystar is missing or 0,
			// star is used and finished is false. mystar 0 with star 4 gives 4 chapters,
			// unfinished.
			int star = 0;
			if (ProtocolParser.hasValue(object, "mystar")) {
				star = object.getInt("mystar");
				book.setChapters(star);

				book.setFinished(true);
			}
			if (0 == star && ProtocolParser.hasValue(object, "star")) {
				book.setChapters(object.getInt("star"));

				book.setFinished(false);
			}
			if (ProtocolParser.hasValue(object, "des")) {
				book.setSubtitle(object.getString("des"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return book;
	}

	/**
	 * Unparsable text returns null, unlike parseBook and parseMovie.
	 */
	public static CommunityTopic parseCommunityTopic(String topic) {
		CommunityTopic communityTopic = null;
		try {
			JSONObject object = new JSONObject(topic);
			communityTopic = parseCommunityTopicObject(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return communityTopic;
	}

	public static CommunityTopic parseCommunityTopicObject(JSONObject object) {
		CommunityTopic info = new CommunityTopic();
		try {
			if (ProtocolParser.hasValue(object, "uid")) {
				info.setTopicId(object.getInt("uid"));
			}
			if (ProtocolParser.hasValue(object, "community_id")) {
				info.setFollowCount(object.getInt("community_id"));
			}
			if (ProtocolParser.hasValue(object, "title")) {
				info.setTitle(object.getString("title"));
			}
			if (ProtocolParser.hasValue(object, "cont")) {
				info.setDescription(object.getString("cont"));
			}
			if (ProtocolParser.hasValue(object, "community_name")) {
				info.setCreatorName(object.getString("community_name"));
			}
			if (ProtocolParser.hasValue(object, "owner")) {
				info.setPostCount(object.getInt("owner"));
			}
			if (ProtocolParser.hasValue(object, "pics")) {
				// The pics value is split with getCommaArray into a list of URLs.
				info.setImageUrls(getCommaArray(object.getString("pics")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Unparsable text returns an empty Movie instead of null.
	 */
	public static Movie parseMovie(String movieObject) {
		Movie movie = new Movie();
		try {
			JSONObject object = new JSONObject(movieObject);
			movie = parseMovieObject(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return movie;
	}

	public static Movie parseMovieObject(JSONObject object) {
		Movie movie = new Movie();
		try {
			if (ProtocolParser.hasValue(object, "")) {
				movie.setCover(object.getString(""));
			}
			if (ProtocolParser.hasValue(object, "name")) {
				movie.setName(object.getString("name"));
			}
			if (ProtocolParser.hasValue(object, "director")) {
				movie.setDirector(object.getString("director"));
			}
			if (ProtocolParser.hasValue(object, "actors")) {
				movie.setActors(object.getString("actors"));
			}
			if (ProtocolParser.hasValue(object, "types")) {
				movie.setGenre(object.getString("types"));
			}
			if (ProtocolParser.hasValue(object, "")) {
				movie.setRegion(object.getString(""));
			}
			if (ProtocolParser.hasValue(object, "buyurl")) {
				movie.setUrl(object.getString("buyurl"));
			}
			if (ProtocolParser.hasValue(object, "runtime")) {
				movie.setDuration(object.getString("runtime"));
			}
			if (ProtocolParser.hasValue(object, "showdate")) {
				movie.setReleaseDate(object.getString("showdate"));
			}
			if (ProtocolParser.hasValue(object, "sharenum")) {
				movie.setYear(object.getInt("sharenum"));
			}
			if (ProtocolParser.hasValue(object, "point")) {
				movie.setTrailer(object.getString("point"));
			}
			if (ProtocolParser.hasValue(object, "msg")) {
				movie.setMessage(object.getString("msg"));
			}
			if (ProtocolParser.hasValue(object, "enrollnum")) {
				movie.setEnrollCount(object.getInt("enrollnum"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return movie;
	}

	/**
	 * Non-empty time is shown through the format_movie_length resource; empty time hides the view
	 * with GONE.
	 */
	public static void setMovieLength(Context context, String time, TextView movieTime) {
		if (!StringUtils.isEmpty(time)) {
			movieTime.setText(String.format(context.getResources().getString(R.string.format_movie_length), time));
			movieTime.setVisibility(View.VISIBLE);
		} else {
			movieTime.setText("");
			movieTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the feed label from the prefix, city and app name, adds the friend flag, and sets the
	 * icon by whether a topic is present.
	 */
	public static void setFeedLabel(Context context, TextView feedLabel, String 
			appName, String city, String prefixLabel, Feed feed, CommunityTopic topic) {
		String friendFlag = "";
		// The friend flag is added only when the praise count is exactly 2.
		if (2 == feed.getPraiseCount()) {
			friendFlag = context.getResources().getString(R.string.around_friend_flag);
		}
		String label = "";

		// Combinations that include appName use every non-empty part; without appName only the
		// prefix label is kept, and the city is dropped.
		if (!StringUtils.isEmpty(appName) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(prefixLabel)) {
			label = prefixLabel + "" + city + "" + appName;
		} else if (!StringUtils.isEmpty(appName) && !StringUtils.isEmpty(prefixLabel)) {
			label = prefixLabel + "" + appName;
		} else if (!StringUtils.isEmpty(appName) && !StringUtils.isEmpty(city)) {
			label = city + "" + appName;
		} else if (!StringUtils.isEmpty(appName)) {
			label = appName;
		} else if (!StringUtils.isEmpty(prefixLabel)) {
			label = prefixLabel;
		}

		if (!StringUtils.isEmpty(label)) {
			if (!StringUtils.isEmpty(friendFlag)) {
				label += friendFlag;
			}
		} else {
			label = friendFlag;
		}

		if (!StringUtils.isEmpty(label)) {
			feedLabel.setText(label);
			feedLabel.setVisibility(View.VISIBLE);
		} else {
			feedLabel.setText("");
			// INVISIBLE, not GONE, so the empty label still takes its space.
			feedLabel.setVisibility(View.INVISIBLE);
		}

		// With a topic the icon is removed, and the label is replaced by the creator name whenever
		// the topic id differs from the post count.
		if (null != topic) {
			feedLabel.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
			if (topic.getTopicId() != topic.getPostCount()) {
				feedLabel.setText(topic.getCreatorName());
			}
		} else {
			feedLabel.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_location_feed, 0, 0, 0);
		}
	}

	public static void toggleSoundSwitch(Context context) {
		if ("1".equals(SharedPrefs.readStringFromFile(
				context, "soundSwitch", "", "mirilia"))) {
		    SharedPrefs.putStringToFile(context, "soundSwitch", "1", "mirilia");
		} else {
		    SharedPrefs.putStringToFile(context, "soundSwitch", "0", "mirilia");
		}
	}

	/**
	 * Returns true when ownerId was already present; otherwise adds it and returns false, so each
	 * id is added at most once.
	 */
	public static boolean addOnce(ArrayList<Integer> updatedUids, int ownerId) {
		boolean isOwnerIdUpdated = false;
		if (updatedUids.contains(ownerId)) {
			isOwnerIdUpdated = true;
		} else {
			updatedUids.add(ownerId);
		}

		return isOwnerIdUpdated;
	}

	/**
	 * With replyTo, builds HTML of reply text, name, colon and comment in three grey shades; both
	 * language branches build the same string. Without replyTo the comment text is returned plain.
	 */
	public static String buildReplyText(Context context, String replyTo,  String commentText) {
		String text = "";
		if (!StringUtils.isEmpty(replyTo)) {
			String reply = context.getResources().getString(R.string.comment_reply_text);
			String colon = context.getString(R.string.colon);
			String  language = Locale.getDefault().getLanguage();
			if (!"".equals(language) && !"".equals(language)) {
				text = "<font color='#9d9d9d'>" + reply
						+ "</font>" + "<font color='#5c5c5c'>"
						+ replyTo + "</font>"+ colon +"<font color='#868686'>"
						+ commentText + "</font>";
			} else {
				text = "<font color='#9d9d9d'>" + reply
						+ "</font>" + "<font color='#5c5c5c'>"
						+ replyTo + "</font>"+ colon + "<font color='#868686'>"
						+ commentText + "</font>";
			}
		} else {
			text = commentText;
		}

		return text;
	}
	
	/**
	 * Chooses among time-and-distance, time only, distance only or empty; a latitude or longitude
	 * of 0 counts as missing.
	 */
	public static void setContactStatus(Context context, Contact user, TextView tv, LocationPoint point) {
        if (0 != user.getLastTm() 
                && 0 != user.getLat() && 0 != user.getLng()) {
            String status = AppUtils.getTimeAgoText(context, user.getShowTime(), user.getLastTm());

            if (point != null) {
                // greatCircleDistance takes longitude before latitude for both points.
                double delta = GeoUtils.greatCircleDistance(Double.valueOf(point.getLongitude()), Double.valueOf(point.getLatitude()), user.getLng(), user.getLat());
                String distance = getDistanceText(context, user.getServerDistance(), user.getDistancePamra(), delta);
                tv.setText(String.format(
                        context.getString(R.string.distance_time_b), status, distance));
            } else {
                tv.setText(status);
            }
        } else if (0 != user.getLastTm()) {
            tv.setText(AppUtils.getTimeAgoText(context, user.getShowTime(), user.getLastTm()));
        } else if (0 != user.getLat() && 0 != user.getLng()) {
            if (point != null) {
                double delta = GeoUtils.greatCircleDistance(Double.valueOf(point.getLongitude()), Double.valueOf(point.getLatitude()), user.getLng(), user.getLat());
                String distance = getDistanceText(context, user.getServerDistance(), user.getDistancePamra(), delta);
                tv.setText(distance);
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }
	
	/**
	 * Same four cases as setContactStatus, from raw values; lastTm is in seconds and is multiplied
	 * by 1000.
	 */
	public static void setDistanceStatus(TextView tv, long lastTm, double lat, double lng, LocationPoint point, Context context) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (0 != lastTm && 0 != lat && 0 != lng) {
            String status = AppUtils.getOnlineStatus(lastTm * 1000, context);
            if (point != null) {
                double delta = GeoUtils.greatCircleDistance(Double.valueOf(point.getLongitude()), Double.valueOf(point.getLatitude()), lng, lat);
                int userDistanceText = R.string.distance_time_a;
                String onlineText = context.getString(userDistanceText);
                String distance = String.format(onlineText, AppUtils.formatKilometers(Math.round(delta), decimalFormat));
                tv.setText(String.format(context.getString(R.string.distance_time_b), status, distance));
            } else {
                tv.setText(String.format(context.getString(R.string.distance_time_b), status, ""));
            }
        } else if (0 != lastTm) {
            tv.setText(AppUtils.getOnlineStatus(lastTm * 1000, context));
        } else if (0 != lat && 0 != lng) {
            if (point != null) {
                double delta = GeoUtils.greatCircleDistance(Double.valueOf(point.getLongitude()), Double.valueOf(point.getLatitude()), lng, lat);
                int userDistanceText = R.string.distance_time_a;
                String distance = context.getString(userDistanceText);
                tv.setText(String.format(distance, AppUtils.formatKilometers(Math.round(delta), decimalFormat)));
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }
	
	/**
	 * Disables all five stars, then either lights the first myScore stars and shows the score, or,
	 * with no score and no request, lights three and shows "3".
	 */
	public static void updateScoreButtons(PageViewHolder viewHolder, int myScore, boolean showMyScore, Context context) {
		viewHolder.image0.setEnabled(false);
		viewHolder.image1.setEnabled(false);
		viewHolder.image2.setEnabled(false);
		viewHolder.image3.setEnabled(false);
		viewHolder.image4.setEnabled(false);

		if (0 != myScore || showMyScore) {
			if (viewHolder.title != null) {
				String scored = context.getResources().getString(R.string.format_score);
				viewHolder.title.setText(String.format(scored, "" + myScore));
				viewHolder.title.setVisibility(View.VISIBLE);
			}
			// Scores outside 1 to 5 light no star, so 0 with showMyScore shows "0" and all stars
			// off.
			switch (myScore) {
			case 1:
				viewHolder.image0.setEnabled(true);
				break;
			case 2:
				viewHolder.image0.setEnabled(true);
				viewHolder.image1.setEnabled(true);
				break;
			case 3:
				viewHolder.image0.setEnabled(true);
				viewHolder.image1.setEnabled(true);
				viewHolder.image2.setEnabled(true);
				break;
			case 4:
				viewHolder.image0.setEnabled(true);
				viewHolder.image1.setEnabled(true);
				viewHolder.image2.setEnabled(true);
				viewHolder.image3.setEnabled(true);
				break;
			case 5:
				viewHolder.image0.setEnabled(true);
				viewHolder.image1.setEnabled(true);
				viewHolder.image2.setEnabled(true);
				viewHolder.image3.setEnabled(true);
				viewHolder.image4.setEnabled(true);
				break;
			}
			return;
		} else {
			viewHolder.image0.setEnabled(true);
			viewHolder.image1.setEnabled(true);
			viewHolder.image2.setEnabled(true);
			
			if (viewHolder.title != null) {
				String score3 = context.getResources().getString(R.string.format_score);
				viewHolder.title.setText(String.format(score3, "3"));
				viewHolder.title.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 0 and 1 set the gender background and load a fixed drawable into myPicView; any other value
	 * sets the male background and leaves myPicView untouched.
	 */
	public static void setGenderImage(Resources resources, int dimension, int gender, ImageView avatarView, ImageView myPicView, DisplayImageOptions options) {
		switch (gender) {
		case 0:
			avatarView.setImageResource(R.drawable.gender_bg_male);
			ImageLoader.getInstance().displayImage("drawable://2131233031", myPicView, options);
			break;
		case 1:
			avatarView.setImageResource(R.drawable.gender_bg_female);
			ImageLoader.getInstance().displayImage("drawable://2131233057", myPicView, options);
			break;
		default:
			avatarView.setImageResource(R.drawable.gender_bg_male);
			break;
		}
	}
	
	/**
	 * Formats as month name, two-digit day and four-digit year, for example a 5th gives "05"; null
	 * gives an empty string.
	 */
	public static String formatMonthDay(Date date) {
	    if (null == date) {
	        return "";
	    }
	    
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");

        String sDate = simpleDateFormat.format(date);
        simpleDateFormat.applyPattern("MM");

        String sMonth = "";
        // The month comes from formatting with "MM" and parsing the result as an int from 1 to 12.
        int enMon = Integer.parseInt(simpleDateFormat.format(date));
        switch (enMon) {
        case 1:
            sMonth = "";
            break;

        case 2:
            sMonth = "";
            break;

        case 3:
            sMonth = "";
            break;

        case 4:
            sMonth = "";
            break;

        case 5:
            sMonth = "";
            break;

        case 6:
            sMonth = "";
            break;

        case 7:
            sMonth = "";
            break;

        case 8:
            sMonth = "";
            break;

        case 9:
            sMonth = "";
            break;

        case 10:
            sMonth = "";
            break;

        case 11:
            sMonth = "";
            break;

        case 12:
            sMonth = "";
            break;

        default:
            break;
        }
        simpleDateFormat.applyPattern("dd");
        String sDay = simpleDateFormat.format(date);
        
        return sMonth + " " + sDay + ", " + sDate; 
    }
	
	/**
	 * Adds through the decimal text of each double, so 0.1 + 0.2 gives 0.3 instead of
	 * 0.30000000000000004.
	 */
	public static double addDoubles(double num1, double num2) {
	    BigDecimal bg = new BigDecimal(Double.toString(num1));
        BigDecimal bg2 = new BigDecimal(Double.toString(num2));
        return bg.add(bg2).doubleValue();
	}
	
	/**
	 * Always two decimals: 3.14159 gives "3.14" and 2.5 gives "2.50".
	 */
	public static String formatTwoDecimals(double realDis) {
	    DecimalFormat decimalFormat = new DecimalFormat("0.00");
        LogHelper.logInfo("get2PointDouble", "" + realDis + "; format:" + decimalFormat.format(realDis));
        return decimalFormat.format(realDis);
	}
	
	/**
	 * Rounds half up at two places from the exact binary value: 1.125 gives 1.13.
	 */
	public static double roundTwoDecimals(double value) {
	    return (new BigDecimal(value)).setScale(2 , BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static boolean matchesPatternOne(String uidStr) {
        return patternOne.matcher(uidStr).matches();
	}

	public static boolean matchesPatternTwo(String uidStr) {
        return patternTwo.matcher(uidStr).matches();
    }
	
	/**
	 * Hides the loading indicator when there is one, then builds an error dialog whose OK button
	 * dismisses it.
	 */
	public static void showErrorDialog(String hk, Context context, LoadingIndicator indicator) {
	    if (null != indicator) {
	        indicator.hide();
	    }
        final ConfirmDialog2 err_dialog = new ConfirmDialog2(context, context.getResources().getString(R.string.error_message), hk, true, false);
        err_dialog.setOkButton(context.getResources().getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                err_dialog.dismiss();
            }
        });
    }
	
	/**
	 * Adds each item through addUnique; a null array adds nothing.
	 */
	public static void addAllUnique(List<String> aList, String[] aItems, boolean multipleAllowed) {
        if (aItems != null) {
            for (String lItem : aItems) {
                addUnique(aList, lItem, multipleAllowed);
            }
        }
    }

    /**
     * A null list or an empty item is ignored; a duplicate is added only when multipleAllowed, so
     * ["a"] plus "a" stays ["a"] unless it is true.
     */
    public static void addUnique(List<String> aList, String aItem, boolean multipleAllowed) {
        if (aList != null && !TextUtils.isEmpty(aItem)) {
            if (!aList.contains(aItem)) {
                aList.add(aItem);
            } else if (multipleAllowed) {
                aList.add(aItem);
            }
        }
    }
}
