package com.mirilia.utils.download;

/**
 * The common Listener interface of downloader
 * 
 */
public interface ProgressListener
{
	/**
	 * Called with the currently downloaded length
	 * @param progress
	 */
	void onProgress(int progress);
	
	/**
	 * Return the file path after downloading the file
	 * @param path absolute path of the downloaded file
	 */
	void onComplete(String path);
	
}
