/*
 * Helpers for the primary external storage. Each first checks that the storage state is
 * MEDIA_MOUNTED, meaning readable and writable, and otherwise gives null or false.
 */
package com.mirilia.utils.device;

import android.os.Environment;

import java.io.File;

public class StorageUtils {


    /**   
     * 获取存储卡的根目录(如果未插入SDCard, 或故障, 或只读, 都会返回null)    
     */
    public static String getExternalStorageRoot() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The trailing separator lets callers append a file name directly.
            return Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator; 
        } 

        return null;

    }  


    /**
     * SDCard是否已挂载可读可写
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * 获得指定文件名的SD卡上的文件
     **/
    public static File getExternalFile(String filename) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Only builds the path; the file is not created or checked for existence.
            file = new File(Environment.getExternalStorageDirectory(), filename);
        }
        return file;
    }



}
