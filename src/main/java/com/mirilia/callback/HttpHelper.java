/*
 * Static helpers for blocking HTTP over HttpURLConnection. They cover posting raw bytes and
 * parsing a JSON reply, opening preconfigured POST or HTTPS connections, GET with a query string,
 * and a raw upload of prefix bytes plus a file. Two multipart uploads report progress through an
 * Android Handler and return success from the Result field of the first response line. In each
 * opener the caller writes the body afterwards, and getResponseCode sends the request. A
 * successful upload removes one entry from the shared CSConstants.changeDomainTaskQueue. The
 * static saveUserInfo flag controls whether postFile stores the returned user info.
 */
package com.mirilia.callback;

import android.content.Context;
import android.os.Handler;

import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.message.util.ProgressMessage;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.smart.httplibrary.ssl.HostWhitelistVerifier;
import com.smart.httplibrary.ssl.SslContextFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpHelper {
	public static final String TAG = HttpHelper.class.getSimpleName();
	/**
	 * Read only by postFile, before it writes the response's Info field to shared preferences. The
	 * flag is static, so one setting applies to every caller.
	 */
	public static boolean saveUserInfo = true; // 是否保存上传接口返回的用户信息

	public static boolean getSaveUserInfo() {
		return saveUserInfo;
	}

	public static void setSaveUserInfo(boolean saveUserInfo) {
		HttpHelper.saveUserInfo = saveUserInfo;
	}

	/**
	 * Entries with a null key, such as the status line HttpURLConnection reports at index 0, are
	 * logged as the bare value with no colon.
	 */
	public static void printResponseHeaders(HttpURLConnection conn) {
		for (Map.Entry<String, String> entry : getResponseHeaders(conn).entrySet()) {
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
			LogHelper.logInfo(TAG, key + entry.getValue());
		}
	}

	/**
	 * Walks header indexes from 0 until getHeaderField returns null, which marks the end. The
	 * LinkedHashMap keeps wire order. A repeated name, such as two Set-Cookie headers, keeps only
	 * the last value, at the position of the first one.
	 */
	public static Map<String, String> getResponseHeaders(HttpURLConnection conn) {
		Map<String, String> header = new LinkedHashMap<>();
		for (int i = 0; ; i++) {
			String value = conn.getHeaderField(i);
			if (value == null) {
				break;
			}
			header.put(conn.getHeaderFieldKey(i), value);
		}
		return header;
	}

	/** 连接超时时间 */
	public static final int CONNECT_TIMEOUT = 20000;
	/** 读取流超时时间 */
	public static final int READ_TIMEOUT = 30000;
	/** 上传文件时的读取超时时间 */
	public final static int UPLOAD_TIMEOUT = 60 * 1000;
	/** 数据读取Buffer Size */
	public static final int BUFFER_SIZE = 1024 * 5;
	public static final int DELAY_MS = 1000;
	/** http 返回数据流正确状态码 */
	public static final int HTTP_OK = 200;

	/**
	 * Posts the raw bytes and returns the parsed body only on HTTP 200; any other status returns
	 * null. The response is decoded as UTF-8, one char at a time.
	 */
	public static JSONObject postJson(String urlString, byte data[], Context mContext)
			throws Exception {
		// Stays null and is what the caller gets for any status other than 200.
		JSONObject body = null;
		// Decoded with the platform default charset and used only for logging.
		String jsonRequest = new String(data);
		LogHelper.logDebug(TAG, urlString); // 输出传送地址
		LogHelper.logSafely(jsonRequest); // 输出请求内容
		HttpURLConnection httpsURLConnection = null;
		// An "https" prefix takes the openHttpsConnection route, which has already connected and
		// uses a form content type. Other URLs get a text/xml POST whose Content-Length is
		// data.length.
		if (isHttps(urlString)) {
			httpsURLConnection = openHttpsConnection(urlString, mContext);
		} else {
			httpsURLConnection = openPostConnection(new URL(urlString), data.length);
		}
		try {
		// The body is written and closed before getResponseCode, because that call sends the
		// request and then waits for the status.
		OutputStream outputStream = httpsURLConnection.getOutputStream();
		outputStream.write(data);
		outputStream.flush();
		outputStream.close();
		int res = httpsURLConnection.getResponseCode();
		LogHelper.logDebug(TAG, "httpsURLConnection.getResponseCode() " + res);
		if (res == HTTP_OK) {
			InputStream inputStream = httpsURLConnection.getInputStream();
			InputStreamReader utf8Reader = new InputStreamReader(inputStream, "UTF-8");
			StringBuffer sb = new StringBuffer();
			int ceshi;
			// Each read returns one UTF-16 unit from the UTF-8 decoder, so multi-byte characters
			// survive even though chars are appended one at a time.
			while((ceshi=utf8Reader.read())!=-1){
				sb.append((char)ceshi);
			}
			inputStream.close();
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			// A body that is not a JSON object throws JSONException to the caller; the finally
			// block still disconnects.
			return new JSONObject(sb.toString());
		}
		return body;
		} finally {
			// Runs on every exit, including exceptions thrown while writing, reading or parsing.
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
		}
	}

	/**
	 * Like openPostConnection, but timeOut is used for both connect and read. The long argument
	 * only fills the Content-Length header; it does not switch on fixed-length streaming mode.
	 */
	public static HttpURLConnection openPostConnectionWithTimeout(URL url,
			long fixedLengthStreamingMode, int timeOut) throws Exception {
		HttpURLConnection tempConn = null;
		tempConn = (HttpURLConnection) url.openConnection();
		tempConn.setRequestMethod("POST");
		tempConn.setConnectTimeout(timeOut);
		tempConn.setReadTimeout(timeOut);

		tempConn.setDoOutput(true);
		tempConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		tempConn.setRequestProperty("Content-Length",
				String.valueOf(fixedLengthStreamingMode));

		return tempConn;
	}

	/**
	 * Uses CONNECT_TIMEOUT (20000 ms) for both connect and read, not READ_TIMEOUT. Nothing is
	 * connected yet; the caller writes through getOutputStream.
	 */
	public static HttpURLConnection openPostConnection(URL url,
			long fixedLengthStreamingMode) throws Exception {
		HttpURLConnection tempConn = null;
		tempConn = (HttpURLConnection) url.openConnection();
		tempConn.setRequestMethod("POST");
		tempConn.setConnectTimeout(CONNECT_TIMEOUT);
		tempConn.setReadTimeout(CONNECT_TIMEOUT);

		tempConn.setDoOutput(true);
		tempConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		tempConn.setRequestProperty("Content-Length",
				String.valueOf(fixedLengthStreamingMode));

		return tempConn;
	}

	/**
	 * Creates a fresh SSLContext from SslContextFactory on every call and applies
	 * HostWhitelistVerifier for host name checks. Because connect() runs before returning, the
	 * caller can no longer change headers; HttpURLConnection throws IllegalStateException on
	 * setRequestProperty once connected.
	 */
	public static HttpsURLConnection openHttpsConnection(String url,
			Context mContext) throws java.io.IOException,
			GeneralSecurityException {

		SSLContext sslcontext = SslContextFactory
				.createSslContext(mContext);

		URL mURL = new URL(url);
		HttpsURLConnection conn = (HttpsURLConnection) mURL.openConnection();

		// 设置主机名验证
		conn.setHostnameVerifier(new HostWhitelistVerifier());

		// 使用SSLContext的SocketFactory
		conn.setSSLSocketFactory(sslcontext.getSocketFactory());

		conn.setConnectTimeout(CONNECT_TIMEOUT);// 设置连接超时
		conn.setReadTimeout(READ_TIMEOUT);
		// 设置Content-Type
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// 模拟客户端浏览器访问
		conn.setRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
		// No request method is set; with doOutput on, HttpURLConnection sends the written body as
		// a POST.
		conn.setDoOutput(true);// 表示往服务器端写数据
		conn.setDoInput(true);// 表示从服务器获取数据
		conn.connect();// 连接
		return conn;
	}

	/**
	 * Writes js, then fs, then the file's bytes as one POST body, and returns the HTTP status. It
	 * returns 0 when any exception is caught, such as a bad URL, a missing file or an I/O failure.
	 * Content-Length is fs.length + file.length() + 2, for example 100 + 4000 + 2 = 4102.
	 */
	public static int uploadFile(String urlPath, byte[] js, byte[] fs, File file) {
		int resultCode = 0;
		URL url = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlPath);
			LogHelper.logDebug(TAG, " uploadLog   " + urlPath);
			conn = openPostConnection(url, (fs.length + file.length()) + 2);
			os = conn.getOutputStream();
			os.write(js);
			os.write(fs);

			// The inner finally closes the file stream even when a write to the connection throws.
			FileInputStream fis = new FileInputStream(file);
			try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			} finally {
				fis.close();
			}
			os.flush();
			os.close();
			int res = conn.getResponseCode();
			LogHelper.logDebug(TAG, "conn.getResponseCode() " + res);
			if (res != HttpURLConnection.HTTP_OK) {
				LogHelper.logDebug(TAG, "res != 200");
				resultCode = conn.getResponseCode();
			} else {
				// Only a 200 status removes one entry from the shared queue, and only when the
				// queue is not empty; other statuses leave it unchanged.
				if (CSConstants.changeDomainTaskQueue.size() != 0) {
					CSConstants.changeDomainTaskQueue.poll();
				}
				resultCode = conn.getResponseCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException
					|| e instanceof SocketTimeoutException) {
				CSConstants.changeDomainTaskQueue.size();
			}
		} finally {
			// Closes os again and disconnects; the null input stream is skipped.
			closeResources(null, os, conn);
		}
		return resultCode;
	}

	/**
	 * Closes each non-null argument in turn. An IOException from one close is printed and does not
	 * stop the remaining closes or the disconnect.
	 */
	public static void closeResources(InputStream is, OutputStream baos,
			HttpURLConnection conn) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Same pattern as closeResources, typed for a FileOutputStream.
	 */
	public static void closeFileResources(InputStream is, FileOutputStream fos,
			HttpURLConnection conn) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	public static boolean isHttps(String url) {
		return url.startsWith("https");
	};

	/**
	 * Builds the query from params, copies header entries into request properties, and returns the
	 * body on status 200 or "" on any other status. Exceptions from the URL, the connection or the
	 * read propagate to the caller.
	 */
	public static String sendGetRequest(String reqUrl,
			Map<String, String> params, Map<String, String> header) throws Exception {
		StringBuilder urlBuff = new StringBuilder(reqUrl);

		if (params != null && !params.isEmpty()) {
			urlBuff.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				urlBuff.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
						.append("&");
			}
			urlBuff.deleteCharAt(urlBuff.length() - 1);
		}
		String response = null;
		HttpURLConnection httpUrlConnection = null;
		// These are process-wide system properties. This connection's own timeouts are set to
		// READ_TIMEOUT (30000 ms) just below.
		System.setProperty("sun.net.client.defaultConnectTimeout", "3000");
		System.setProperty("sun.net.client.defaultReadTimeout", "3000");
		URL url = new URL(urlBuff.toString());
		httpUrlConnection = (HttpURLConnection) url.openConnection();
		httpUrlConnection.setRequestMethod("GET");
		httpUrlConnection.setConnectTimeout(READ_TIMEOUT);
		httpUrlConnection.setReadTimeout(READ_TIMEOUT);

		if (header != null && !header.isEmpty()) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// getResponseCode sends the request. A non-200 status gives an empty string rather than
		// null.
		if (httpUrlConnection.getResponseCode() != HTTP_OK){
			response = "";
			httpUrlConnection.disconnect();
		}else {
			InputStream in = httpUrlConnection.getInputStream();
			// Bytes are decoded with the platform default charset.
			response = new String(com.mirilia.utils.StreamUtils.readBytes(in));
			LogHelper.logDebug(TAG, "sendGetRequest result "+response);
			if (in != null) {
				try {
					in.close();
					if (httpUrlConnection != null) {
						httpUrlConnection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * Sends keyValue as text parts and each files entry as a part named "file", reporting
	 * ProgressMessage objects to handler. Returns true only when the first response line is JSON
	 * whose Result is 1. Every caught exception returns false, including a null keyValue and
	 * getInputStream on a status of 400 or above. The closes after the catch can still throw
	 * IOException to the caller.
	 */
	public static boolean postFileWithProgress(String requestUrl,
			Map<String, String> keyValue, Map<String, File> files, long count,
			Handler handler, String progressType) throws IOException {
		int num = 0;
		// A new random boundary is made per call. It must match the value in the Content-Type
		// header and the closing "--BOUNDARY--" line.
		final String BOUNDARY = UUID.randomUUID().toString();
		DataOutputStream ds = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		boolean isResult = true;
		final String END = "\r\n";

		// 只执行一次
		for (num = 0; num < 2; num = 3) {
			String line = "";
			try {
				URL url = new URL(requestUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(UPLOAD_TIMEOUT);
				conn.setDoInput(true); // 允许输入流
				conn.setDoOutput(true); // 允许输出流
				conn.setUseCaches(false); // 不允许适用缓存
				conn.setRequestMethod("POST"); // 请求方式
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + BOUNDARY);
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> entry : keyValue.entrySet()) {
					builder.append("--");
					builder.append(BOUNDARY);
					builder.append(END);
					builder.append("Content-Disposition: form-data; "
							+ "name=\"" + entry.getKey() + "\"" + END);
					builder.append("Content-Type: text/plain; charset="
							+ "UTF-8" + END);
					builder.append("Content-Transfer-Encoding: 8bit" + END);
					builder.append(END);
					builder.append(entry.getValue());
					builder.append(END);
				}
				ds = new DataOutputStream(conn.getOutputStream());
				// The part headers and text values are encoded with the platform default charset.
				ds.write(builder.toString().getBytes());

				long pos = 0;
				long fileLength = 0;
				if (files != null) {
					for (Map.Entry<String, File> entry : files.entrySet()) {
						StringBuilder sb = new StringBuilder();
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append(END);

						// The map key becomes the file name: "photo" is sent as "photo.jpg", while
						// "a.png" is unchanged.
						String fileName = entry.getKey();
						if (fileName.indexOf('.') == -1) {
							fileName += ".jpg";
						}
						sb.append("Content-Disposition: form-data; "
								+ "name=\"file\"; filename=\"" + fileName
								+ "\"" + END);
						sb.append("Content-Type: application/octet-stream; charset="
								+ "UTF-8" + END);
						sb.append(END);

						ds.write(sb.toString().getBytes());

						InputStream fis = new FileInputStream(entry.getValue());
						try {

						fileLength = entry.getValue().length();

						// Message 4 opens each file with its total length and position 0.
						if (handler != null) {
							AppUtils.sendHandlerMessage(
									handler,
									4,
									new ProgressMessage(fileLength, 0,
											progressType));
						}
						byte[] bytes = new byte[BUFFER_SIZE];
						int bl;
						LogHelper.logDebug(TAG, "try write start2");
						long old_time = System.currentTimeMillis();
						while ((bl = fis.read(bytes)) != -1) {
							ds.write(bytes, 0, bl);
							if (handler != null) {
								pos += bl;
								// Integer division means "> 1" needs at least 100 ms since the
								// last report: 99 ms gives 1 and 100 ms gives 2. pos is not reset
								// between files, but fileLength is the current file's.
								if ((System.currentTimeMillis() - old_time) / 50 > 1) {
									AppUtils.sendHandlerMessage(
											handler,
											5,
											new ProgressMessage(fileLength,
													(int) pos, progressType));
									old_time = System.currentTimeMillis();
								}
							}
						}
						} finally {
							fis.close();
						}
						// CRLF ends this file part before the next boundary or the closing marker.
						ds.write(END.getBytes());
					}
				}
				// 请求结束标志
				byte[] end_data = ("--" + BOUNDARY + "--" + END).getBytes();
				ds.write(end_data);
				ds.flush();
				// getResponseCode sends the flushed body. For a status of 400 or above,
				// getInputStream throws, and the catch makes the result false.
				int res = conn.getResponseCode();
				is = conn.getInputStream();
				isr = new InputStreamReader(is);
				// line keeps the first response line, which is later parsed for Result.
				reader = new BufferedReader(isr);
				String responseJson = "OK";
				if ((line = reader.readLine()) == null) {
					responseJson = responseJson + line;
					LogHelper.logDebug(TAG, "postFile data ::" + responseJson);
				}

				// On 200 the rest of the stream is read for logging, and message 6 reports
				// completion with fileLength as both size and position.
				if (res == HTTP_OK) {
					int j =0;
					StringBuilder stringBuffer = new StringBuilder() ;
					while((j=is.read())!=-1){
						stringBuffer.append((char)j);
					}
					if (handler != null) {
						AppUtils.sendHandlerMessage(
								handler,
								6,
								new ProgressMessage(fileLength, fileLength, progressType));
					}
					LogHelper.logDebug(TAG, "  postFile "+stringBuffer.toString());
				}

				// Any response that gets this far removes one queue entry, whatever its status.
				if (CSConstants.changeDomainTaskQueue.size() != 0) {
					CSConstants.changeDomainTaskQueue.poll();
				}

				// getInt throws JSONException when Result is missing or not numeric, which ends in
				// false. 1 gives true and any other number gives false.
				if (!StringUtils.isEmpty(line)) {
					JSONObject jsonObj = new JSONObject(line);
					int result = jsonObj.getInt("Result");
					if (1 == result) {
						isResult = true;
					} else {
						isResult = false;
					}
				} else {
					isResult = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException
						|| e instanceof SocketTimeoutException) {
					CSConstants.changeDomainTaskQueue.size();
				}
				LogHelper.logDebug(TAG, "exc:" + e.getMessage());
				isResult = false;
			}
			// This cleanup follows the try/catch rather than a finally block, and nulls each
			// reference after closing it.
			if (ds != null) {
				ds.close();
				ds = null;
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return isResult;
	}

	/**
	 * Same multipart upload as postFileWithProgress, with one difference in progress reporting:
	 * messages carry plain byte increments under code 5 instead of ProgressMessage objects. It
	 * also stores the parsed response in shared preferences.
	 */
	public static boolean postFile(String requestUrl,
			Map<String, String> keyValue, Map<String, File> files, long count,
			Handler handler) throws IOException {
		int num = 0;
		final String BOUNDARY = UUID.randomUUID().toString();
		DataOutputStream ds = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		boolean isResult = true;
		final String END = "\r\n";

		// 只执行一次
		for (num = 0; num < 2; num = 3) {
			String line = "";
			try {
				URL url = new URL(requestUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(UPLOAD_TIMEOUT);
				conn.setDoInput(true); // 允许输入流
				conn.setDoOutput(true); // 允许输出流
				conn.setUseCaches(false); // 不允许适用缓存
				conn.setRequestMethod("POST"); // 请求方式
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + BOUNDARY);
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> entry : keyValue.entrySet()) {
					builder.append("--");
					builder.append(BOUNDARY);
					builder.append(END);
					builder.append("Content-Disposition: form-data; "
							+ "name=\"" + entry.getKey() + "\"" + END);
					builder.append("Content-Type: text/plain; charset="
							+ "UTF-8" + END);
					builder.append("Content-Transfer-Encoding: 8bit" + END);
					builder.append(END);
					builder.append(entry.getValue());
					builder.append(END);
				}
				ds = new DataOutputStream(conn.getOutputStream());
				ds.write(builder.toString().getBytes());

				long pos = 0;
				if (files != null) {
					for (Map.Entry<String, File> entry : files.entrySet()) {
						StringBuilder sb = new StringBuilder();
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append(END);

						String fileName = entry.getKey();
						if (fileName.indexOf('.') == -1) {
							fileName += ".jpg";
						}

						sb.append("Content-Disposition: form-data; "
								+ "name=\"file\"; filename=\"" + fileName
								+ "\"" + END);
						sb.append("Content-Type: application/octet-stream; charset="
								+ "UTF-8" + END);
						sb.append(END);

						ds.write(sb.toString().getBytes());

						InputStream fis = new FileInputStream(entry.getValue());
						try {

						byte[] bytes = new byte[BUFFER_SIZE];
						int bl;
						LogHelper.logDebug(TAG, "try write start2");
						while ((bl = fis.read(bytes)) != -1) {
							ds.write(bytes, 0, bl);
							if (handler != null) {
									// 先上报写入量的4/5，其余在请求结束后上报
									int spD = bl / 5 * 4;
									pos += bl - spD;
									AppUtils.sendHandlerMessage(
											handler,
											5,
											spD);
							}
						}
						} finally {
							fis.close();
						}
						ds.write(END.getBytes());
					}
				}
				// 请求结束标志
				byte[] end_data = ("--" + BOUNDARY + "--" + END).getBytes();
				ds.write(end_data);
				ds.flush();
				// The cast applies to pos before the division. Half of the withheld bytes are
				// reported once the body is flushed and the rest only on status 200. For example,
				// pos 2049 sends 1024 now and 1025 later. So the increments add up to the total
				// file bytes only when the server answers 200.
				int divP = (int) pos / 2;
				if (handler != null) {
					AppUtils.sendHandlerMessage(handler,
							5,
							divP);
				}
				int res = conn.getResponseCode();
				is = conn.getInputStream();
				isr = new InputStreamReader(is);
				reader = new BufferedReader(isr);
				String responseJson = "OK";
				if ((line = reader.readLine()) == null) {
					responseJson = responseJson + line;
				}

				if (res == HTTP_OK) {
					if (handler != null) {
						AppUtils.sendHandlerMessage(
								handler,
								5,
								(int) pos - divP);
					}
					int j =0;
					StringBuilder stringBuffer = new StringBuilder() ;
					while((j=is.read())!=-1){
						stringBuffer.append((char)j);
					}
					LogHelper.logDebug(TAG, "  postFile "+stringBuffer.toString());
				}

				if (CSConstants.changeDomainTaskQueue.size() != 0) {
					CSConstants.changeDomainTaskQueue.poll();
				}

				if (!StringUtils.isEmpty(line)) {
					JSONObject jsonObj = new JSONObject(line);
					int result = jsonObj.getInt("Result");
					// optString yields "" when Info is absent. The whole line is stored under
					// "uploadProductPicture" even when Result is not 1; a missing Result throws
					// earlier, before either store.
					String user = jsonObj.optString("Info");
					if (saveUserInfo) {
						SharedPrefs.putString(AppApplication.getInstance(), "userInfoPicture", user);
					}

					SharedPrefs.putString(AppApplication.getInstance(), "uploadProductPicture", line);
					if (1 == result) {
						isResult = true;
					} else {
						isResult = false;
					}
				} else {
					isResult = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException
						|| e instanceof SocketTimeoutException) {
					CSConstants.changeDomainTaskQueue.size();
				}
				LogHelper.logDebug(TAG, "exc:" + e.getMessage());
				isResult = false;
			}
			// Same cleanup as postFileWithProgress; a failing close propagates as IOException.
			if (ds != null) {
				ds.close();
				ds = null;
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return isResult;
	}
}
