package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 波浪View
 * Two sine waves (a lighter one behind, a stronger one in front) filling a circle or a square up
 * to the water level. WaveAnimator drives waveShiftRatio, waterLevelRatio and amplitudeRatio
 * through ObjectAnimator, so their setters are looked up by name.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    // The wave bitmap is drawn once with these values; other ratios are reached by scaling it.
    private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
    private static final float DEFAULT_WATER_LEVEL_RATIO = 0.5f;

    /**
     * Translucent white, the front wave more opaque than the one behind.
     */
    private static final int BEHIND_WAVE_COLOR = 0x28FFFFFF;
    private static final int FRONT_WAVE_COLOR = 0x3CFFFFFF;

    private boolean showWave;
    private BitmapShader waveShader;
    private final Matrix shaderMatrix = new Matrix();
    private final Paint viewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint;
    private ShapeType shapeType = ShapeType.CIRCLE;

    private float defaultWaterLevel;
    private float amplitudeRatio = DEFAULT_AMPLITUDE_RATIO;
    private float waterLevelRatio = DEFAULT_WATER_LEVEL_RATIO;
    private float waveShiftRatio = 0f;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 水波平移，1 moves the waves by one view width.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // Equal values skip invalidate; ObjectAnimator calls these setters on every frame.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    /**
     * 水位高度，0 is empty and 1 is full.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /**
     * 波浪起伏，as a share of the view height.
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setBorder(int width, int color) {
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createShader(w, h);
    }

    /**
     * Draws one wave length across the width, behind wave first, the front wave a quarter length
     * ahead of it.
     */
    private void createShader(int width, int height) {
        // With no size yet there is no shader, and onDraw draws nothing until a real size arrives.
        if (width <= 0 || height <= 0) {
            return;
        }
        // One full sine period per view width, so the horizontally repeated bitmap joins without a
        // step.
        double angularFrequency = 2.0f * Math.PI / width;
        // e.g. height 200: crests 10px above and below a default water line at 100px.
        float amplitude = height * DEFAULT_AMPLITUDE_RATIO;
        defaultWaterLevel = height * DEFAULT_WATER_LEVEL_RATIO;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStrokeWidth(2);

        // One past the right and bottom edges, so the last column is drawn and every line reaches
        // the bottom.
        int endX = width + 1;
        int endY = height + 1;
        float[] waveY = new float[endX];

        wavePaint.setColor(BEHIND_WAVE_COLOR);
        for (int x = 0; x < endX; x++) {
            float y = (float) (defaultWaterLevel + amplitude * Math.sin(x * angularFrequency));
            canvas.drawLine(x, y, x, endY, wavePaint);
            waveY[x] = y;
        }

        wavePaint.setColor(FRONT_WAVE_COLOR);
        // The front wave reads the behind wave's height a quarter width further on, e.g. width 400
        // shifts by 100 samples; the modulo wraps back to the start.
        int shift = width / 4;
        for (int x = 0; x < endX; x++) {
            canvas.drawLine(x, waveY[(x + shift) % endX], x, endY, wavePaint);
        }

        // REPEAT across lets waveShiftRatio slide the wave without end; CLAMP down repeats the
        // filled bottom row and the empty top row when the level moves.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        viewPaint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while hidden or before the first size; the shader is put back on the
        // next shown frame.
        if (!showWave || waveShader == null) {
            viewPaint.setShader(null);
            return;
        }
        if (viewPaint.getShader() == null) {
            viewPaint.setShader(waveShader);
        }
        int width = getWidth();
        int height = getHeight();
        // Stretches the bitmap vertically about the default water line, e.g. amplitudeRatio 0.1
        // doubles its 5% crests.
        shaderMatrix.setScale(1f, amplitudeRatio / DEFAULT_AMPLITUDE_RATIO, 0, defaultWaterLevel);
        // Applied after the scale, so it is not stretched. Shift 0.25 moves right a quarter width;
        // level 0.7 on height 200 moves up 40px, as (0.5 - 0.7) * 200 = -40.
        shaderMatrix.postTranslate(waveShiftRatio * width, (DEFAULT_WATER_LEVEL_RATIO - waterLevelRatio) * height);
        waveShader.setLocalMatrix(shaderMatrix);

        float borderWidth = borderPaint == null ? 0f : borderPaint.getStrokeWidth();
        switch (shapeType) {
            case CIRCLE:
                if (borderWidth > 0) {
                    // The stroke is centred on its path, so this radius ends its outer edge 1px
                    // inside the view. Only the width sets the radius.
                    canvas.drawCircle(width / 2f, height / 2f, (width - borderWidth) / 2f - 1f, borderPaint);
                }
                canvas.drawCircle(width / 2f, height / 2f, width / 2f - borderWidth, viewPaint);
                break;
            case SQUARE:
                if (borderWidth > 0) {
                    // Half-width inset keeps the centred stroke inside, e.g. a 4px border runs its
                    // path from 2 to width - 2.5.
                    canvas.drawRect(borderWidth / 2f, borderWidth / 2f,
                            width - borderWidth / 2f - 0.5f, height - borderWidth / 2f - 0.5f, borderPaint);
                }
                canvas.drawRect(borderWidth, borderWidth, width - borderWidth, height - borderWidth, viewPaint);
                break;
            default:
                break;
        }
    }
}
