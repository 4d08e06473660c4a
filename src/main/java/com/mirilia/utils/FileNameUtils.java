package com.mirilia.utils;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File names and small file jobs: extensions, the app's folder on shared storage, writing text and
 * copying a file in the background.
 */
public class FileNameUtils {

    private FileNameUtils() {
        throw new AssertionError();
    }

    /**
     * The lowercase extension without the dot, e.g. "mp4" for "a/b.MP4?x=1"; "" when there is
     * none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The name without its last extension, e.g. "voice" for "voice.amr".
     */
    public static String stripExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot <= fileName.lastIndexOf('/') ? fileName : fileName.substring(0, dot);
    }

    /**
     * The app's folder "mirilia" on shared storage; it is created when missing.
     */
    public static String getBaseDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "mirilia");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the text to the file, creating its folders; append adds to the end instead of
     * replacing. Returns false when the file can't be written.
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the file into dir under fileName on a background thread, then tells handler: what 1
     * with the new file's path as obj when the copy is complete, what 2 when it failed.
     */
    public static void copyFile(final String sourcePath, final File dir, final String fileName, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(sourcePath);
                File dest = dir == null ? null : new File(dir, fileName);
                boolean copied = false;
                if (dest != null && source.isFile() && (dir.exists() || dir.mkdirs())) {
                    AppUtils.copyFile(source, dest);
                    copied = dest.length() == source.length();
                }
                if (handler != null) {
                    handler.obtainMessage(copied ? 1 : 2, copied ? dest.getAbsolutePath() : null).sendToTarget();
                }
            }
        }).start();
    }
}
