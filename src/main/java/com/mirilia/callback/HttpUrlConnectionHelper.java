/*
 * Uploads a local file to the active domain's upload URL through HttpHelper, and downloads a URL
 * into a file over HttpURLConnection. A download is done either in one pass with percentage
 * progress, or in up to MAX_RETRY attempts that resume into a ".bak" file. Both download methods
 * report to a caller-supplied Handler with message codes: 3 for failure, 5 for progress and 6 for
 * completion. sendIntMessage and sendLongMessage put extra values into the message Bundle. After
 * an attempt that ends without an exception, each download method removes one entry from the
 * shared CSConstants.changeDomainTaskQueue if it is not empty.
 */
package com.mirilia.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUrlConnectionHelper {
	/**
	 * Read buffer for downloadFile: 5 * 1024 = 5120 bytes per read call.
	 */
	public static final int BUFFER_SIZE = 5 * 1024;
	/**
	 * Read timeout in both download methods, and also the connect timeout in downloadWithResume.
	 */
	public static final int TIMEOUT_MS = 20000;
	public static final int HTTP_OK = 200;
	/**
	 * Upper bound on download attempts in downloadWithResume; only IOExceptions use up an attempt.
	 */
	public static final int MAX_RETRY = 5;

	private static final String TAG = "HttpUrlConnectionHelp";
	private static final String UPLOAD_ID_KEY = "uploadid";
	private static final String FLAGS_KEY = "flags";
	private static final String FLAGS_EXTRA_KEY = "flags";

	/**
	 * The flags are fixed to "s,b". The file map is keyed by its own path, and its length is
	 * passed as the total size for progress. An IOException is logged and swallowed, so the caller
	 * just gets false.
	 */
	public static boolean uploadFileWithConfig(String filePath, String uploadId, String script, String identifier, Handler uiHandler, String image_flag){
		boolean result = false;
		LogHelper.logDebug(TAG, "fp:\t" + filePath);
		
		String uploadUrl = DomainCache.getActiveDomain().getUploadUrl().toString();
		LogHelper.logDebug(TAG, "uploadUrl:\t" + uploadUrl);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(UPLOAD_ID_KEY, uploadId);
		parameters.put(FLAGS_KEY, "s,b");

		Map<String, File> files = new HashMap<String, File>();
		File upFile = new File(filePath);
		files.put(filePath, upFile);
		try {
			LogHelper.logDebug(TAG, "try postFile");
			result = HttpHelper.postFileWithProgress(uploadUrl, parameters, files, upFile.length(), uiHandler, image_flag);	//请求到该url
		} catch (IOException ioError) {
			LogHelper.logError(TAG, "postFile IOException:" + ioError.getMessage());
			ioError.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Decodes the image at path at full size, re-encodes it as JPEG at quality 20 in memory, and
	 * decodes those bytes again. The returned bitmap keeps the original dimensions but carries the
	 * lower-quality JPEG data.
	 */
	public static Bitmap loadCompressedBitmap(File localFile,String path) {
		byte[] bt = null;
		
		BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
		bfoOptions.inJustDecodeBounds = false;
		Bitmap bmpNews = BitmapFactory.decodeFile(path, bfoOptions);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		bmpNews.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		bt = baos.toByteArray();
		
		return BitmapFactory.decodeByteArray(bt, 0 ,bt.length);
	}
	
	/**
	 * 上传文件
	 * @param filePath 上传文件的路径
	 * @param uiHandler 控件消息
	 * @return true or false
	 */
	public static boolean uploadFileWithFlags(String filePath, String uploadId, Handler uiHandler, String image_flags){
		// Same flow as uploadFileWithConfig, except that the caller's flags are sent and
		// HttpHelper.postFile is used. An IOException yields false.
		boolean result = false;

		LogHelper.logDebug(TAG, "fp:\t" + filePath);
		
		String uploadUrl = DomainCache.getActiveDomain().getUploadUrl().toString();
		LogHelper.logDebug(TAG, "uploadUrl:\t" + uploadUrl);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(UPLOAD_ID_KEY, uploadId);
		parameters.put(FLAGS_KEY, image_flags);

		Map<String, File> files = new HashMap<String, File>();
		File upFile = new File(filePath);
		files.put(filePath, upFile);
		try {
			LogHelper.logDebug(TAG, "try postFile");
			result = HttpHelper.postFile(uploadUrl, parameters, files, upFile.length(), uiHandler);	//请求到该url
		} catch (IOException ioError) {
			LogHelper.logError(TAG, "postFile IOException:" + ioError.getMessage());
			ioError.printStackTrace();
		}
		return result;
	}

	/**
	 * Streams the URL into targetFile and returns the number of bytes written. Any response other
	 * than 200 is turned into an exception. Every exception sends message 3 to the handler, when
	 * there is one, and is rethrown to the caller.
	 */
	@SuppressWarnings("null")
	public static long downloadFile(String localFile, File targetFile, Handler uiHandler) throws Exception {
		long mFileSize = 0, mDownloadedSize = 0;
		int mProgress = 0, mProgressBack;
		int readSize = -1; final int byteSize = BUFFER_SIZE;
		HttpURLConnection connection = null;
		InputStream connectionInputStream = null;
		FileOutputStream outputStream = null;
		try {
			byte[] byte_data = new byte[byteSize];
			URL url = new URL(localFile);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			// Both a connect timeout and a read timeout are set.
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(TIMEOUT_MS);
	//		获取文件大小
			mFileSize = connection.getContentLength();
			HttpHelper.printResponseHeaders(connection);
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
				connectionInputStream = connection.getInputStream();
				outputStream = new FileOutputStream(targetFile);
				while ((readSize = connectionInputStream.read(byte_data)) != -1) {
					LogHelper.logDebug(TAG, "readSize is "+readSize);
					outputStream.write(byte_data, 0, readSize);
					mDownloadedSize += readSize;
					// 进度每次只加一，仅在计算出的进度超过已通知的进度时才通知
					mProgressBack = (int) (mDownloadedSize * 100 / mFileSize) -1;
					if((mProgress == 0 || mProgressBack > mProgress) && uiHandler != null){
						mProgress ++;
						Message msg_update = uiHandler.obtainMessage();
						msg_update.what = 5;
						msg_update.arg1 = mProgress;
						uiHandler.sendMessage(msg_update);
					}
				}
				// The queue entry is removed only after the whole body has been written.
				if(CSConstants.changeDomainTaskQueue.size() != 0){
					CSConstants.changeDomainTaskQueue.poll();
				}
			} else {
				LogHelper.logDebug(TAG, "conection net 404");
				throw new Exception("conection net 404！");
			}
		} catch (Exception ex) {
			LogHelper.logDebug(TAG, "ex is "+ex.getMessage());
			if(ex instanceof ConnectException || ex instanceof SocketTimeoutException){
				CSConstants.changeDomainTaskQueue.size();
			}
			ex.printStackTrace();
			if(uiHandler != null){
				Message msg = uiHandler.obtainMessage();
				msg.what = 3;
				uiHandler.sendMessage(msg);
			}
			throw ex;
		} finally{
			if (connection != null) {
	            connection.disconnect();
	        }
			if (connectionInputStream != null) {
				connectionInputStream.close();
	        }
	        if (outputStream != null) {
	        	outputStream.close();
	        }
		}
		
		return mDownloadedSize;
	}

	/**
	 * Does nothing and returns false if either the final file or its ".bak" temp file already
	 * exists. Otherwise it downloads into the temp file and renames it to savedPath on success.
	 * Success sends message 6 with the PsMessage and a Bundle of hash, orientation, path and
	 * gender.
	 */
	public static boolean downloadWithResume(PsMessage message, String localFile, String savedPath, Handler uiHandler, int hash, int orientaion, int gender) {
		boolean result = false;
		FileOutputStream fos = null;
		InputStream in = null;
		int loop = 0; 
		File file = new File(savedPath);
		File tmpFile = new File(savedPath+".bak");//临时保存路径
		HttpURLConnection connection = null;
		int downloadSize = 0;//已下载多少字节
		
		if(!tmpFile.exists() && !file.exists()){

			while(loop < MAX_RETRY)
			{
				try {
					URL url = new URL(localFile);
					connection = (HttpURLConnection)url.openConnection();
					url.openConnection();

					// 设置超时时间为20秒  
					connection.setConnectTimeout(TIMEOUT_MS);  
					//从已下载的位置开始下
					if(downloadSize>0){
						connection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
						LogHelper.logDebug(TAG, "again");
					}
					connection.connect();
					connection.setReadTimeout(TIMEOUT_MS);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						int fileSize = connection.getContentLength();//获取文件大小
						
						LogHelper.logDebug(TAG, "size:"+fileSize);
						if (fileSize > 0) {
							in = connection.getInputStream();
							// A plain 200 means the server sent the whole body, so the count is
							// reset and the temp file is overwritten. A 206 keeps the count and
							// appends to the temp file.
							if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
								downloadSize = 0;
							}
							fos = new FileOutputStream(tmpFile, downloadSize > 0);//创建文件 
							byte[] buffer = new byte[1024]; 
							int len; 
							while ((len = in.read(buffer)) != -1)
							{ 	
								fos.write(buffer, 0, len);
								downloadSize += len;
							}
							
							HttpHelper.closeFileResources(in, fos, connection);
							tmpFile.renameTo(file);
							if(uiHandler != null){
								Message msg = new Message();
								msg.what = 6;
								msg.obj = message;
								Bundle bundle = new Bundle();
								bundle.putInt("hashCode", hash);
								bundle.putInt("orientaion", orientaion);
								bundle.putString("localFilePath", savedPath);
								bundle.putInt("gender", gender);
								msg.setData(bundle);
								uiHandler.sendMessage(msg);
							}
							result = true;
						}else{
							sendIntMessage(3, 0 ,uiHandler, hash, orientaion, gender);
							// An empty or unknown length counts as a final failure: setting loop
							// to 5 together with the break below ends all attempts.
							loop=5;
						}
					}
					if(CSConstants.changeDomainTaskQueue.size() != 0){
						CSConstants.changeDomainTaskQueue.poll();
					}
				}catch (IOException FNFex) {
					LogHelper.logDebug(TAG, "2:"+FNFex.getMessage());
					if(uiHandler != null){
						sendIntMessage(3, 0 ,uiHandler, hash, orientaion, gender);
					}
					HttpHelper.closeFileResources(in, fos, connection);
					// Each failed attempt also sends message 3, so the handler can get up to
					// MAX_RETRY failure messages before the loop gives up.
					loop ++;
					continue;
				}catch (Exception ex) {
					if(ex instanceof ConnectException || ex instanceof SocketTimeoutException){
						CSConstants.changeDomainTaskQueue.size();
					}
					file.delete();
					if(uiHandler != null){
						sendIntMessage(3, 0 ,uiHandler, hash, orientaion, gender);
					}
					LogHelper.logDebug(TAG, "kan:"+ex.getMessage());
					ex.printStackTrace();
				}
				// 只有IO异常才重试
				break;
			}
			// On success the temp file has already been renamed away. On failure this removes the
			// partial download.
			if(tmpFile != null){
				//删除临时文件
				tmpFile.delete();
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Sends a message with the given code and object, plus the long value stored under "key".
	 * Nothing is sent when the handler is null.
	 */
	public static void sendLongMessage(int type, Object obj ,Handler uiHandler, long data){
		if(uiHandler != null){
			Message msgUI = new Message();
			msgUI.what = type;
			msgUI.obj = obj;
			Bundle bundle = new Bundle();
			bundle.putLong("key", data);
			msgUI.setData(bundle);
			uiHandler.sendMessage(msgUI);
		}
	}
	
	/**
	 * Sends the given code and object, plus hash, orientation and gender in a Bundle, using the
	 * same keys as the completion message in downloadWithResume.
	 */
	public static void sendIntMessage(int type, Object obj ,Handler uiHandler, int hash, int orientaion, int gender){
		if(uiHandler != null){
			Message msgUI = new Message();
			msgUI.what = type;
			msgUI.obj = obj;
			Bundle bundle = new Bundle();
			bundle.putInt("hashCode", hash);
			bundle.putInt("orientaion", orientaion);
			bundle.putInt("gender", gender);
			msgUI.setData(bundle);
			uiHandler.sendMessage(msgUI);
		}
	}
}
