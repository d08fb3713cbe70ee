package com.galvizo.babygrowth.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.babygrowth.compress.UriFileUtils;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers over the application context: toasts, resources, inflating, images.
 */
public class AppHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 11 digits starting with 13x-19x.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static void showToast(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the text in an overlay window for about two seconds. Without the overlay permission
     * (API 23+) the settings screen is opened instead, with request code 10, which BaseActivity
     * handles on return; context must then be an Activity.
     */
    public static void showOverlayToast(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 10);
            return;
        }
        final WindowManager windowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        final TextView textView = new TextView(App.getContext());
        int padding = DensityUtils.dpToPx(App.getContext(), 12);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC333333);
        textView.setText(resId);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = padding * 6;
        windowManager.addView(textView, params);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(textView);
            }
        }, 2000);
    }

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getContext(), resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getContext(), resId);
    }

    /**
     * {widthPixels, heightPixels} of the default display.
     */
    public static int[] getScreenSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public static View inflate(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    /**
     * Megabytes with one decimal, e.g. 12897485 gives "12.3M".
     */
    public static String formatSize(long bytes) {
        return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
    }

    /**
     * Size with the largest fitting unit, e.g. 2048 gives "2.00KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", bytes / 1024f / 1024f / 1024f);
    }

    /**
     * Opens UCrop for a square crop; the output goes to a new file in the cache dir and comes back
     * with UCrop.REQUEST_CROP.
     */
    public static void startCrop(Uri source, Activity activity) {
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        UCrop.of(source, destination).withAspectRatio(1, 1).start(activity);
    }

    /**
     * A file uri gives its path; a content uri gives its "_data" column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return UriFileUtils.getRealPath(context, uri);
    }

    /**
     * Draws the view into a bitmap and writes it as <external storage>/screenshot.png (the file
     * ShareDialog deletes after a share). Returns that path, or null if writing failed.
     */
    public static String saveViewAsImage(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Chinese mobile number: 11 digits, spaces already removed by the caller.
     */
    public static boolean isMobileNumber(String digits) {
        return MOBILE_PATTERN.matcher(digits).matches();
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
