/*
 * Downloads one URL into a file with several threads, each owning one fixed-size block, and
 * resumes from progress that DownloadDb stores under the URL. A constructor makes one GET to learn
 * the content length and target file, loads the saved per-thread positions and computes the block
 * size. download then sizes the file, starts a DownloadThread for each unfinished block and polls
 * them until all are done. The threads are given this object; addDownloaded, saveProgress and
 * saveState update the progressMap and downloadedBytes that the polling loop reads.
 */
package com.mirilia.utils.download;

import android.content.Context;
import android.util.Log;

import com.mirilia.utils.download.db.DownloadDb;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common downloader
 * 
 */
public class FileDownloader
{
	
	private static final String TAG = "FileDownloader";
	
	/**
	 * Suffix of temp file
	 */
	public static final String TEMP_SUFFIX = "tmp";
	
	/**
	 * Database helper
	 */
	private DownloadDb dbHelper;
	
	/**
	 * Download thread
	 */
	private DownloadThread[] threads;
	
	/**
	 * The local downloaded file
	 */
	private File targetFile;
	
	/**
	 * The cached download progress
	 */
	private Map<Integer, Integer> progressMap = new ConcurrentHashMap<Integer, Integer>();
	
	/**
	 * Block size(单个线程的下载长度)
	 */
	private int blockSize;
	
	/**
	 * Download URL
	 */
	private String url;
	
	/**
	 * The currently downloaded file length
	 */
	private int downloadedBytes = 0;
	
	/**
	 * Original file length
	 */
	private int totalLength = 0;
	/**
	 * Context
	 */
	private Context context;


	/**
	 * Throws RuntimeException on any failure, including a non-200 reply or a missing or zero
	 * Content-Length, so a constructed object always has totalLength above zero and a target file.
	 * outFile is treated as the directory and is created if absent.
	 */
	public FileDownloader(Context context, String strPath, File outFile, int threadNum)
	{
		HttpURLConnection probe = null;
		try
        {
			this.context = context;
			this.url = strPath;
			
			dbHelper = DownloadDb.getInstance(context);
			URL url = new URL(this.url);

			if (!outFile.exists())
            {
				outFile.mkdirs();
			}
			
			this.threads = new DownloadThread[threadNum];
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", 
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, " +
					"application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, " +
					"application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, " +
					"application/msword, */*");
			con.setRequestProperty("Accept-Language", "zh-CN");
			con.setRequestProperty("Referer", strPath);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("User-Agent", 
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; " +
					"Trident/4.0; .NET CLR 1.1.4322; " +
                    ".NET CLR 2.0.50727; .NET CLR 3.0.04506.30; " +
					".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setRequestProperty("Connection", "Keep-Alive");
			// Stored in probe, which is declared before the try, so the finally block can
			// disconnect the connection even when connect or a later step throws.
			probe = con;
			con.connect();
			logHeaders(con);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				this.totalLength = con.getContentLength();
				if (this.totalLength <= 0)
				{
					throw new RuntimeException("Unkown file size ");
				}
				
				String fileName = resolveFileName(con);
				this.targetFile = new File(outFile, fileName);

				// Read the download progress from the database, calculate the download size 
				// of each thread and processing the breakpoints
				Map<Integer, Integer> areaMap = dbHelper.getProgress(this.url);
				if (areaMap.size() > 0)
				{
					for (Map.Entry<Integer, Integer> entry :areaMap.entrySet())
                    {
						this.progressMap.put(entry.getKey(), entry.getValue());
					}
				}
				
				// Ceiling division so the blocks cover the whole file: 10 bytes over 3 threads
				// gives 10 % 3 = 1, so blockSize is 3 + 1 = 4 and three blocks of 4 reach all 10
				// bytes.
				if (this.totalLength % this.threads.length == 0)
				{
					this.blockSize = this.totalLength / this.threads.length;
				}
				else
				{
					this.blockSize = this.totalLength / this.threads.length + 1;
				}

				// Saved progress counts only when there is one entry per thread, keyed 1 to n; a
				// file resumed with a different thread count starts from zero because download
				// resets the map.
				if (this.progressMap.size() == this.threads.length)
				{
					for (int i = 0; i < this.threads.length; i++)
					{
						this.downloadedBytes += this.progressMap.get(i + 1);
					}
					Log.d("free","download len "+this.downloadedBytes);
				}
			}
			else
            {
				throw new RuntimeException("server no response ");
			}
		}
        catch (Exception e)
		{
			Log.d("free",e.toString());
			throw new RuntimeException("don't connection this url");
		}
		finally
		{
			if (probe != null)
			{
				probe.disconnect();
			}
		}
	}


	/**
	 * Same probe and resume setup as the other constructor, but the caller supplies the file name,
	 * which is used as given without the temporary suffix.
	 */
	public FileDownloader(Context context, String strPath, File outFile, int threadNum,String fileName)
	{
		HttpURLConnection probe = null;
		try
		{
			this.context = context;
			this.url = strPath;

			dbHelper = DownloadDb.getInstance(context);
			URL url = new URL(this.url);

			if (!outFile.exists())
			{
				outFile.mkdirs();
			}

			this.threads = new DownloadThread[threadNum];
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, " +
							"application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, " +
							"application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, " +
							"application/msword, */*");
			con.setRequestProperty("Accept-Language", "zh-CN");
			con.setRequestProperty("Referer", strPath);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; " +
							"Trident/4.0; .NET CLR 1.1.4322; " +
							".NET CLR 2.0.50727; .NET CLR 3.0.04506.30; " +
							".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setRequestProperty("Connection", "Keep-Alive");
			probe = con;
			con.connect();
			logHeaders(con);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				this.totalLength = con.getContentLength();
				if (this.totalLength <= 0)
				{
					throw new RuntimeException("Unkown file size ");
				}


                this.targetFile = new File(outFile, fileName);

				// Read the download progress from the database, calculate the download size
				// of each thread and processing the breakpoints
				Map<Integer, Integer> areaMap = dbHelper.getProgress(this.url);
				if (areaMap.size() > 0)
				{
					for (Map.Entry<Integer, Integer> entry :areaMap.entrySet())
					{
						this.progressMap.put(entry.getKey(), entry.getValue());
					}
				}

				if (this.totalLength % this.threads.length == 0)
				{
					this.blockSize = this.totalLength / this.threads.length;
				}
				else
				{
					this.blockSize = this.totalLength / this.threads.length + 1;
				}

				if (this.progressMap.size() == this.threads.length)
				{
					for (int i = 0; i < this.threads.length; i++)
					{
						this.downloadedBytes += this.progressMap.get(i + 1);
					}
					Log.d("free","download len "+this.downloadedBytes);
				}
			}
			else
			{
				throw new RuntimeException("server no response ");
			}
		}
		catch (Exception e)
		{
			Log.d("free",e.toString());
			throw new RuntimeException("don't connection this url");
		}
		finally
		{
			if (probe != null)
			{
				probe.disconnect();
			}
		}
	}

	/**
	 * Get thread number
	 */
	public int getThreadCount()
	{
		return this.threads.length;
	}
	
	
	public int getContentLength()
	{
		return this.totalLength;
	}
	

	/**
	 * Collect and update the total length of file downloaded
	 * @param len
	 */
	protected synchronized void addDownloaded(int len)
	{
		// Synchronized so concurrent += calls are not lost; this total drives the completion check
		// and the progress value in download.
		this.downloadedBytes += len;
	}
	
	
	/**
	 * Cache the state of download process
	 * @param threadId thread ID
	 * @param pos the position of the current download
	 */
	protected void saveProgress(int threadId, int pos)
	{
		// Only updates memory; the database sees it when saveState runs.
		this.progressMap.put(threadId, pos);
	}
	
	/**
	 * Persist the cached download progress to the database
	 */
	protected synchronized void saveState()
	{
		// Writes the whole map for this URL, which a later constructor call reads back through
		// getProgress.
		dbHelper.updateProgress(url, this.progressMap);
	}

	/**
	 * Find file name from URL address or HTTP Header
	 * @param conn
	 */
	private String resolveFileName(HttpURLConnection conn)
	{
		// Uses the last URL path segment plus ".tmp". When the URL ends with '/', the
		// Content-Disposition header is tried instead. The value after its last "filename=", without
		// quotes or further parameters, is cut to its final path component. That name is returned without the suffix
		// unless it is blank, "." or "..". If no usable name is found, a random UUID name is used.
		String fileName = this.url.substring(this.url.lastIndexOf('/') + 1);
		// A URL ending in /files/app.apk gives app.apk.tmp; a URL ending in '/' leaves an empty
		// segment and goes to the header search.
		if (fileName == null || "".equals(fileName.trim()))
		{
			for (int i = 0;; i++)
			{
				// getHeaderField returns null past the last header, which ends the scan.
				String mine = conn.getHeaderField(i);
				if (mine == null)
				{
					break;
				}
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key
						.toLowerCase()))
				{
					Matcher m = Pattern.compile(".*filename=\"?([^\";]*)", Pattern.CASE_INSENSITIVE).matcher(
							mine);
					if (m.find())
					{
						// getName keeps only the last path component, so a header value such as
						// ../x.apk becomes x.apk.
						String headerName = new File(m.group(1).trim()).getName();
						if (!"".equals(headerName.trim()) && !".".equals(headerName) && !"..".equals(headerName))
						{
							return headerName;
						}
						// A matching header with an unusable name stops the search rather than
						// trying later headers.
						break;
					}
				}
			}
			fileName = UUID.randomUUID() + "." + TEMP_SUFFIX;
		}
		else
		{
			fileName += "." + TEMP_SUFFIX;
		}
		
		return fileName;
	}
	
	
	/**
	 * Start downloading
	 * @param listener The listener of download progress
	 * @return the downloaded length
	 */
    public int download(ProgressListener listener) throws Exception
    {
        try
        {
            // Creates the target file if needed and sets it to the full length before any block is
            // written.
            RandomAccessFile randOut = new RandomAccessFile(this.targetFile, "rw");
            if (this.totalLength > 0)
            {
                randOut.setLength(this.totalLength);
            }
            randOut.close();
            URL url = new URL(this.url);
            // A missing or mismatched saved map is replaced by zeros for ids 1 to n, giving every
            // thread a fresh start.
            if (this.progressMap.size() != this.threads.length)
            {
                this.progressMap.clear();
                for (int i = 0; i < this.threads.length; i++)
                {
                    this.progressMap.put(i + 1, 0);
                }
            }

            for (int i = 0; i < this.threads.length; i++)
            {
                int downloadedLength = this.progressMap.get(i + 1);
                // A block is started only if its thread has written less than blockSize and the
                // overall total is still short; otherwise its slot stays null and the polling loop
                // skips it.
                if (downloadedLength < this.blockSize && this.downloadedBytes < this.totalLength)
                {
                    this.threads[i] = new DownloadThread(this, url, this.targetFile,
                            this.blockSize, this.progressMap.get(i + 1), (i + 1));
                    this.threads[i].setPriority(7);
                    this.threads[i].start();
                }
                else
                {
                    this.threads[i] = null;
                }
            }

            // Records the starting positions for this URL before any progress is reported.
            dbHelper.saveProgress(this.url, this.progressMap);
            boolean notFinished = true;
            while (notFinished)
            {
                // Polls every 900 ms; the loop ends only when every non-null thread reports
                // isDone.
                Thread.sleep(900);
                notFinished = false;
                for (int i = 0; i < this.threads.length; i++)
                {
                    if (this.threads[i] != null && !this.threads[i].isDone())
                    {
                        notFinished = true;  // unfinished tag
                        // If download failed, retry download
                        if (this.threads[i].getStatus() == -1)
                        {
                            // A thread whose status is -1 is replaced by a new one that resumes
                            // from its last cached position.
                            this.threads[i] = new DownloadThread(this, url, this.targetFile,
                                    this.blockSize, this.progressMap.get(i + 1), (i + 1));
                            this.threads[i].setPriority(7);
                            this.threads[i].start();
                        }
                    }
                }

                if (listener != null)
                {
                    // onComplete fires on every poll after the total reaches totalLength,
                    // including the last one, and onProgress follows it each time.
                    if (this.downloadedBytes >= this.totalLength )
                    {
                        listener.onComplete(this.targetFile.getAbsolutePath());
                    }
                    listener.onProgress(this.downloadedBytes);

                }
            }
            // Saved progress is removed only after all threads finish; an exception skips this, so
            // a later run can resume.
            dbHelper.clearProgress(this.url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logInfo(e.toString());
            // Any failure, including an interrupted sleep, is logged and rethrown as a plain
            // Exception without the cause.
            throw new Exception("file download fail");
        }
        return this.downloadedBytes;
    }


	/**
	 * Get all of the http response headers
	 */
	public static Map<String, String> readHeaders(HttpURLConnection conn)
    {
		// Header keys keep their arrival order. A repeated key keeps its last value, and index 0
		// is usually the status line, which has a null key.
		Map<String, String> headMap = new LinkedHashMap<String, String>();
		for (int i = 0;; i++)
        {
			String allinea = conn.getHeaderField(i);
			if (allinea == null) break;
			headMap.put(conn.getHeaderFieldKey(i), allinea);
		}
		return headMap;
	}
	
	/**
	 * Output response header information
	 */
	public static void logHeaders(HttpURLConnection conn)
    {
		Map<String, String> headMap = readHeaders(conn);
		for (Map.Entry<String, String> entry : headMap.entrySet())
		{
			// Null keys, such as the status line's, are logged as the value alone.
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
			logInfo(key + entry.getValue());
		}
	}
	
	private static void logInfo(String log)
	{
		Log.i(FileDownloader.TAG, log);
	}
	
	public File getTargetFile()
	{
		return this.targetFile;
	}


	public static void main(String[] args) {

	}
	
}
