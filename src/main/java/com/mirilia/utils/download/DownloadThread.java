package com.mirilia.utils.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one block of a FileDownloader's file: block threadId (from 1) covers the bytes from
 * blockSize * (threadId - 1) on, and the thread resumes after the downloadedLength bytes it already
 * has. Each chunk written is added to the downloader's total and its position saved.
 */
public class DownloadThread extends Thread {

    private final FileDownloader downloader;
    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private int downloadedLength;
    private volatile boolean done = false;
    /** 0 while running or done, -1 once the block failed (the downloader then starts a new thread). */
    private volatile int status = 0;

    public DownloadThread(FileDownloader downloader, URL url, File file, int blockSize,
                          int downloadedLength, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloadedLength = downloadedLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        if (downloadedLength >= blockSize) {
            done = true;
            return;
        }
        HttpURLConnection con = null;
        RandomAccessFile out = null;
        try {
            int start = blockSize * (threadId - 1) + downloadedLength;
            int end = blockSize * threadId - 1;
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            con.setRequestProperty("Range", "bytes=" + start + "-" + end);
            InputStream in = con.getInputStream();
            out = new RandomAccessFile(file, "rwd");
            out.seek(start);
            byte[] buffer = new byte[8192];
            int len;
            while (downloadedLength < blockSize && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloadedLength += len;
                downloader.saveProgress(threadId, downloadedLength);
                downloader.addDownloaded(len);
            }
            in.close();
            downloader.saveState();
            done = true;
        } catch (Exception e) {
            status = -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public boolean isDone() {
        return done;
    }

    public int getStatus() {
        return status;
    }
}
