package com.mirilia.utils;

import android.content.Context;
import android.net.Uri;

import com.mirilia.utils.text.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps serializable objects on disk under a key, in the app's cache folder, so they survive a
 * restart (search histories, the last location, default payment choices). One file per key.
 */
public class DataCache {

    private static DataCache instance;

    private final File dir;

    private DataCache(Context context) {
        dir = new File(context.getCacheDir(), "DataCache");
    }

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache(context.getApplicationContext());
        }
        return instance;
    }

    public static DataCache get(Context context) {
        return getInstance(context);
    }

    private File file(String key) {
        return new File(dir, Uri.encode(key));
    }

    /**
     * Replaces what the key held; a null value or one that can't be serialized removes it.
     */
    public synchronized void put(String key, Object value) {
        byte[] bytes = ObjectUtils.serialize(value);
        if (bytes == null) {
            remove(key);
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void saveObject(String key, Object value) {
        put(key, value);
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    /**
     * The object stored under the key; null when there is none or it can't be read back.
     */
    public synchronized Object get(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
        return ObjectUtils.deserialize(bytes);
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object getAsObject(String key) {
        return get(key);
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
