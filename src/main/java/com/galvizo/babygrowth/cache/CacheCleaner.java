package com.galvizo.babygrowth.cache;

import android.content.Context;
import android.os.Environment;

import com.galvizo.babygrowth.utils.LogUtils;

import java.io.File;

/**
 * Clear some Caches
 * <p/>
 * <ul>
 * <li><b>App cache</b>
 * <ul>
 * <code>context.getCacheDir();</code>
 * </ul>
 * </li>
 * <li><b>App file storage</b>
 * <ul>
 * <code>context.getFilesDir();</code>
 * </ul>
 * </li>
 * <li><b>External storage cache</b>
 * <ul>
 * <code>context.getExternalCacheDir();</code>
 * </ul>
 * </li>
 * </ul>
 */
public class CacheCleaner {
    /**
     * Clear context.getCacheDir() content
     *
     * @param context context
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Clear context.getCacheDir(), context.getExternalCacheDir() and context.getFilesDir() content,
     * then the given custom paths
     *
     * @param context  context
     * @param dataPath custom cache path
     */
    public static void clearAllCaches(Context context, String... dataPath) {
        LogUtils.logInfo(dataPath);
        clearCache(context);
        clearExternalCache(context);
        clearFilesDir(context);
        // A null array is skipped; a null element would still reach new File and throw.
        if (dataPath != null) {
            for (String path : dataPath) {
                clearPath(path);
            }
        }
    }

    /**
     * 删除文件夹内的所有文件
     *
     * @param filePath 取得filePath路径中所有的文件
     */
    private static void deleteContents(File filePath) {
        // Deletes only direct children: a subdirectory that is not empty is left in place because
        // File.delete fails on it.
        if (filePath != null && filePath.exists() && filePath.isDirectory()) {
            // listFiles can return null on an I/O error even after the directory checks.
            for (File file : filePath.listFiles()) {
                file.delete();
            }
        }
    }

    /**
     * Clear the directory contents.
     *
     * @param path String dir or file path
     */
    public static void clearPath(String path) {
        deleteContents(new File(path));
    }

    /**
     * clear the app's FilesDir from /data/data/{package_name}/
     *
     * @param context context
     */
    public static void clearFilesDir(Context context) {
        deleteContents(context.getFilesDir());
    }

    /**
     * 清除app外部缓存目录
     *
     * @param context context
     */
    public static void clearExternalCache(Context context) {
        // The external cache is touched only while storage is mounted, since getExternalCacheDir
        // can be null otherwise.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            deleteContents(context.getExternalCacheDir());
        }
    }
}
