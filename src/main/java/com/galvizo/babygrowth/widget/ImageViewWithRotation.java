/*
 * Draws one bitmap inside a white frame, rotated by an angle read from layout attributes. The
 * constructor reads the paddings, draw position and rotation; setBitmap then frames the image with
 * addBorder and rotates the framed copy through matrix into the bitmap field. onDraw puts that
 * result at drawLeft/drawTop, with anti-aliasing and bitmap filtering turned on for the whole
 * canvas.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvizo.babygrowth.R;

public class ImageViewWithRotation extends View {
    Bitmap bitmap;
    Paint paint;
    Matrix matrix;
    int rotation = 0;
    private int paddingSide;
    private int paddingBottom;
    private int paddingTop;
    private int drawLeft;
    private int drawTop;
    private int borderInset;
    private int imageWidth;
    private int imageHeight;
    protected Path clipPath = new Path();
    PaintFlagsDrawFilter drawFilter;

    public ImageViewWithRotation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithRotation);
        // Attributes are read by their generated indices, which follow the attribute ids and not
        // the declaration order.
        rotation = a.getInt(R.styleable.ImageViewWithRotation_rotation, 0);
        paddingTop = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_paddingTop, 20);
        paddingBottom = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_paddingBottom, 40);
        paddingSide = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_paddingSide, 8);
        drawLeft = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_drawLeft, 0);
        borderInset = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_borderInset, 0);
        drawTop = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_drawTop, 0);
        imageWidth = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_imageWidth, 80);
        imageHeight = a.getDimensionPixelSize(R.styleable.ImageViewWithRotation_imageHeight, 80);
        a.recycle();
    }

    protected Bitmap addBorder(Bitmap bmp) {
        // The frame is side padding on left and right, plus top and bottom padding. With the
        // defaults, a 100x100 image becomes 116x160 with the picture at (8, 20), leaving a wider
        // strip at the bottom.
        Bitmap framed = Bitmap.createBitmap(bmp.getWidth() + paddingSide * 2, bmp.getHeight() + paddingBottom + paddingTop, bmp.getConfig());
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, paddingSide, paddingTop, paint);
        return framed;
    }

    protected void initPaint() {
        // Applies anti-aliasing and bitmap filtering to everything drawn on the canvas, which
        // smooths the edges of the rotated image.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        // This runs before readAttributes, so rotation is still 0 here; setBitmap sets the
        // rotation again from the attribute value.
        matrix.setRotate(rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared with addBorder, so it is reset to known flags before each draw.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(drawFilter);
        if (bitmap != null) {
            // For angles that are not multiples of 90 degrees, the rotated bitmap is its bounding
            // box, so drawLeft/drawTop place that box's corner.
            canvas.drawBitmap(bitmap, drawLeft, drawTop, paint);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        matrix.reset();
        matrix.setRotate(rotation);
        // A null argument keeps the previously set bitmap on screen.
        if (bitmap != null) {
            Bitmap bmpWithBorder = addBorder(bitmap);
            this.bitmap = Bitmap.createBitmap(bmpWithBorder, 0, 0, bmpWithBorder.getWidth(), bmpWithBorder.getHeight(), matrix, true);
            // postInvalidate works from any thread, so setBitmap need not be called on the UI
            // thread.
            postInvalidate();
        }
    }
}
