package com.galvizo.babygrowth.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.galvizo.babygrowth.utils.LogUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func0;

/**
 * Process-wide singleton holding one compression config; output files go to a "Compressor"
 * directory under the app cache dir.
 */
public class ImageCompressor {

    private static volatile ImageCompressor instance = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Compression config start
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // max Width of output bitmap. defaults to 612.0f
    private float maxWidth = 612.0f;
    // max Height of output bitmap. defaults to 816.0f
    private float maxHeight = 816.0f;
    // The format of bitmap. defaults to Bitmap.CompressFormat.JPEG
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    // The config to custom output bitmap. defaults to ARGB_8888
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    // The quality of last compressed image. defaults to 100
    private int quality = 100;
    // file name
    private String fileName;
    //name prefix
    private String namePrefix;
    private String cachePath;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Compression config end
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Context context;

    private ImageCompressor(Context context) {
        this.context = context;
        // The directory is not created here; buildOutputPath creates it on the first compression.
        cachePath = context.getCacheDir().getPath() + File.separator + "Compressor";
        LogUtils.logInfo(cachePath);
    }

    /**
     * Double-checked locking, with volatile so other threads see the built instance. Only the
     * first caller's context is kept; later contexts are ignored.
     */
    public static ImageCompressor getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor(context);
                }
            }
        }
        return instance;
    }


    /**
     * Runs synchronously on the calling thread. The returned File always names the target path,
     * even if nothing was written.
     */
    public File compressToFile(File imageFile) {
        return BitmapCompressUtils.compressImage(context, Uri.fromFile(imageFile), maxWidth, maxHeight, compressFormat, bitmapConfig, quality, cachePath, namePrefix, fileName);
    }

    public Observable<File> compressToObservable(final File imageFile) {
        // defer postpones compression until subscription, so the work runs on the subscriber's
        // scheduler rather than at call time.
        return Observable.defer(new Func0<Observable<File>>() {
            @Override
            public Observable<File> call() {
                return Observable.just(compressToFile(imageFile));
            }
        });
    }


}
