/*
 * Turns a URI into a display file name, a base name and extension, or a filesystem path, asking
 * the content resolver first and falling back to the URI path.
 */
package com.galvizo.babygrowth.compress;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

public class UriFileUtils {
    static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for DISPLAY_NAME; other schemes, a missing row and a query
        // error all fall through to the last path segment below.
        if (uri.getScheme().equals("content")) {
            Cursor cursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // Keeps the text after the last separator, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Splits at the last dot and keeps the dot with the extension: "a.b.jpg" gives "a.b" and
     * ".jpg", and a name without a dot gives itself and "".
     */
    static String[] splitFileNameAndExtension(String fileName) {
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            String fName = fileName.substring(0, i);
            extension = fileName.substring(i);
            fileName = fName;
        }
        return new String[]{fileName, extension};
    }


    /**
     * Reads the "_data" column when the resolver returns a cursor; with no cursor, an empty one or
     * one without that column it falls back to the URI path.
     */
    public static String getRealPath(Context context, Uri uri) {
        String realPath;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            realPath = uri.getPath();
        } else {
            int column = cursor.getColumnIndex("_data");
            realPath = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : uri.getPath();
            cursor.close();
        }
        return realPath;
    }


}
