package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * A clickable ImageViewWithRotation for the card photo grids: each photo gets the white polaroid
 * frame, is turned by the start angle (the rotation attribute unless setStartDegrees is called)
 * and is drawn scaled to fit and centred in the view. Further photos are fanned out 10 degrees
 * apart.
 */
public class MyRotationView extends ImageViewWithRotation {

    private static final float FAN_DEGREES = 10f;

    private float startDegrees;
    private Bitmap[] framedImgs = new Bitmap[0];
    private final Matrix drawMatrix = new Matrix();

    public MyRotationView(Context context) {
        this(context, null);
    }

    public MyRotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken from the inherited rotation once, here; a later setStartDegrees replaces it.
        startDegrees = rotation;
        setClickable(true);
    }

    public void setStartDegrees(float startDegrees) {
        this.startDegrees = startDegrees;
    }

    /**
     * May be called from any thread once the bitmaps are loaded; null entries are skipped.
     */
    public void setImgs(Bitmap[] imgs) {
        Bitmap[] framed = new Bitmap[imgs.length];
        for (int i = 0; i < imgs.length; i++) {
            if (imgs[i] == null) {
                continue;
            }
            Bitmap withBorder = addBorder(imgs[i]);
            Matrix rotate = new Matrix();
            // Photo i turns by startDegrees + 10 * i, e.g. a start of 5 gives 5, 15 and 25 for
            // three photos. The angle is fixed here, so setStartDegrees must come before setImgs.
            rotate.setRotate(startDegrees + i * FAN_DEGREES);
            framed[i] = Bitmap.createBitmap(withBorder, 0, 0, withBorder.getWidth(), withBorder.getHeight(), rotate, true);
        }
        // Filled in a local array and assigned only once complete; postInvalidate because callers
        // may be off the UI thread.
        framedImgs = framed;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (Bitmap img : framedImgs) {
            // Null slots left by setImgs are skipped, and nothing is drawn when padding leaves no
            // room.
            if (img == null || width <= 0 || height <= 0) {
                continue;
            }
            // The smaller ratio keeps the whole rotated bitmap inside, e.g. 200x100 of room and a
            // 400x400 bitmap give 0.25: drawn 100x100 with 50px gaps left and right.
            float scale = Math.min((float) width / img.getWidth(), (float) height / img.getHeight());
            // setScale resets the shared matrix, so the last photo's translation does not carry
            // over.
            drawMatrix.setScale(scale, scale);
            drawMatrix.postTranslate(getPaddingLeft() + (width - img.getWidth() * scale) / 2f,
                    getPaddingTop() + (height - img.getHeight() * scale) / 2f);
            canvas.drawBitmap(img, drawMatrix, paint);
        }
    }
}
