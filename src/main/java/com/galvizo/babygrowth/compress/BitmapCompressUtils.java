/*
 * Shrinks an image given by a URI so it fits inside a maximum width and height, then writes it to
 * a file. decodeSampledBitmap resolves the URI to a path through UriFileUtils, reads only the
 * image bounds, fits a target size that keeps the aspect ratio, decodes a subsampled copy sized by
 * calculateInSampleSize, draws it scaled to the exact target and rotates it by the EXIF
 * orientation. compressImage chooses the output path with buildOutputPath and encodes that bitmap
 * into it. All methods are static and share no state.
 */
package com.galvizo.babygrowth.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class BitmapCompressUtils {

    /**
     * Picks the subsampling factor: the smaller of the rounded height and width ratios, then
     * raised until the sampled pixel count is at most twice the requested area. Example: 1000x100
     * against 100x100 gives ratios 1 and 10, so 1; 100000 pixels is over the 20000 cap, 2 leaves
     * 25000, still over, and 3 leaves about 11111, so 3 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // RAW图片大小
        final int h = options.outHeight;
        final int w = options.outWidth;
        int inSampleSize = 1;

        if (h > reqHeight || w > reqWidth) {
            final int heightRatio = Math.round((float) h / (float) reqHeight);
            final int widthRatio = Math.round((float) w / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // 原图总像素数
        final float totalPixels = w * h;
        // 允许的最大内存
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }


    static Bitmap decodeSampledBitmap(Context context, Uri imageUri, float maxWidth, float maxHeight, Bitmap.Config bitmapConfig) {
        String pathName = UriFileUtils.getRealPath(context, imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, BitmapFactory returns no bitmap and only fills outWidth and
        // outHeight, so the stream decode below runs as well and fills the same options.
        Bitmap tempBitmap = BitmapFactory.decodeFile(pathName, options);
        if (tempBitmap == null) {
            try {
                InputStream inputStream = new FileInputStream(pathName);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // BitmapFactory reports -1 sizes when it cannot read the header, so the whole image is
        // decoded once just to learn its size.
        if (actualWidth < 0 || actualHeight < 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(pathName);
            actualWidth = bitmap.getWidth();
            actualHeight = bitmap.getHeight();
        }

        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // 宽和高大于最大高度和宽度
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // 设置inSampleSize
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // After a real decode, outWidth and outHeight hold the sampled bitmap's size, which
            // the scale ratios below divide by.
            tempBitmap = BitmapFactory.decodeFile(pathName, options);
            if (tempBitmap == null) {
                try {
                    InputStream inputStream = new FileInputStream(pathName);
                    tempBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, bitmapConfig);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Stretches the sampled bitmap, whose size is only near the target, onto the exact target
        // size; FILTER_BITMAP_FLAG smooths the scaling.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0.0f, 0.0f);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(tempBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // 检查图片方向
        try {
            ExifInterface exif = new ExifInterface(pathName);
            // Any orientation but the three rotations below, including the default
            // ORIENTATION_UNDEFINED, leaves an identity matrix.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // A 90 or 270 degree rotation swaps the result's width and height.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }


    static File compressImage(Context context, Uri imageUri, float maxWidth, float maxHeight,
                              Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig,
                              int quality, String cacheDirPath, String namePrefix, String fileName) {
        FileOutputStream out = null;
        String filename = buildOutputPath(context, cacheDirPath, imageUri, compressFormat.name().toLowerCase(), namePrefix, fileName);
        try {
            out = new FileOutputStream(filename);
            Bitmap newBmp = BitmapCompressUtils.decodeSampledBitmap(context, imageUri, maxWidth, maxHeight, bitmapConfig);
            newBmp.compress(compressFormat, quality, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }

        }
        return new File(filename);
    }


    private static String buildOutputPath(Context context, String cacheDirPath, Uri imageUri, String outputExtension,
                                          String fileNamePrefix, String outputFileName) {
        File file = new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (TextUtils.isEmpty(fileNamePrefix)) {
            fileNamePrefix = "";
        }

        // The prefix is only applied to a name derived from the source; an explicit outputFileName
        // is used as given. Example: source "IMG_1.png", prefix "s_", format JPEG gives the cache
        // directory plus "s_IMG_1.jpeg".
        if (TextUtils.isEmpty(outputFileName)) {
            String fullName = UriFileUtils.getFileName(context, imageUri);
            String[] split = UriFileUtils.splitFileNameAndExtension(fullName);
            outputFileName = fileNamePrefix + split[0];
        }
        return file.getAbsolutePath() + File.separator + outputFileName + "." + outputExtension;
    }


}
