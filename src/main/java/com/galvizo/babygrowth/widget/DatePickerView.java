/*
 * Shows a vertical wheel of strings: the selected item is drawn at the centre at full size and
 * opacity, and its neighbours shrink and fade with distance. A drag accumulates into offset, and
 * each time offset passes half an item spacing the selection moves one step. In loop mode the list
 * itself is rotated so selectedIndex stays put; otherwise selectedIndex changes and stops at the
 * ends. On release, a Timer task posts to handler every 10 ms until offset returns to zero, and
 * then the listener is told. The timer exists only while the view is attached, and drawing waits
 * for onMeasure to size the text.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvizo.babygrowth.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {

    /**
     * Kept by reference from setData; loop mode reorders this same list in place.
     */
    private List<String> items;
    private int viewHeight;
    private int viewWidth;
    private Paint sidePaint;
    private Paint centerPaint;
    private Context context;
    private Timer timer;
    private boolean isLoop = true;
    private ScrollTask scrollTask;
    private OnSelectListener selectListener;
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    /**
     * Vertical pixels the centre item is displaced from the view centre by the current drag;
     * positive means downward.
     */
    private float offset = 0;
    private int selectedIndex;
    private boolean measured = false;
    private float lastTouchY;
    private boolean canScroll = true;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Parabolic falloff 1 - (delta/half)^2, clamped at 0. With half 100 and delta 50 the scale is
     * 0.75. From delta 100 onward it stays 0.
     */
    private float computeScale(float half, float delta) {
        // Delta is squared, so items above and below the centre fade in the same way.
        float scale = (float) (1 - Math.pow(delta / half, 2));
        if (scale < 0) {
            return 0;
        } else {
            return scale;
        }
    }

    private void notifySelected() {
        if (selectListener != null) {
            // In loop mode selectedIndex stays fixed while the list rotates, so the item reported
            // is whatever has been rotated into that slot.
            selectListener.onSelected(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // Falloff half-width is a quarter of the height. With height 700 (half 175, text 100 to
        // about 45.5), offset 0 gives scale 1, size 100 and alpha 255; offset 87.5 gives scale
        // 0.75 and size about 86.4.
        float scale = computeScale(viewHeight / 4f, this.offset);
        float size = minTextSize + (maxTextSize - minTextSize) * scale;
        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + this.offset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Font top is negative, so subtracting the mean of top and bottom puts the text's vertical
        // middle on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, centerPaint);
        // Every item on both sides is drawn, including ones off screen; beyond the falloff they
        // stay at minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * distance counts steps away from the selected item; direction is -1 for items above and 1 for
     * items below.
     */
    private void drawItem(Canvas canvas, int distance, int direction) {
        // Items are spaced 2.8 times the minimum text size apart
        float itemOffset = 2.8f * minTextSize * distance + direction * this.offset;
        // With min size 45.5, distance 1 and offset 0, itemOffset is about 127.3, so scale is 1 -
        // (127.3/175)^2, about 0.47, and size is about 71.
        float scale = computeScale(viewHeight / 4f, itemOffset);
        float size = minTextSize + (maxTextSize - minTextSize) * scale;
        sidePaint.setTextSize(size);
        sidePaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
        // itemOffset already carries the drag offset with direction's sign, so every item follows
        // the finger. Above: y = h/2 - spacing*distance + offset.
        float y = (float) (viewHeight / 2.0 + direction * (itemOffset));
        Paint.FontMetricsInt fmi = sidePaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        float x = (float) (viewWidth / 2.0);
        // The loops in drawItems stop at either end of the list, so this index always stays in
        // range.
        String text = items.get(selectedIndex + direction * distance);
        canvas.drawText(text, x, baseline, sidePaint);
    }

    private void onTouchDown(MotionEvent event) {
        // Cancelling the settle task lets the finger take over from the current offset instead of
        // fighting the ease-back.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        this.lastTouchY = event.getY();
    }

    private void rotateUp() {
        // Moving the first item to the end shifts every item one index up, so the item below the
        // centre slides into selectedIndex.
        if (this.isLoop) {
            String first = this.items.get(0);
            this.items.remove(0);
            this.items.add(first);
        }
    }

    private void rotateDown() {
        if (this.isLoop) {
            String last = this.items.get(this.items.size() - 1);
            this.items.remove(this.items.size() - 1);
            this.items.add(0, last);
        }
    }

    private void initPaints() {
        items = new ArrayList<String>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.text1));
        sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.CENTER);
        sidePaint.setColor(ContextCompat.getColor(context, R.color.text2));
    }

    private void startSmoothScroll() {
        // A near-zero offset is snapped without starting the task, so the listener is not called
        // in that case.
        if (Math.abs(this.offset) < 0.0001) {
            this.offset = 0;
        } else {

            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
            }
            this.scrollTask = new ScrollTask(handler);
            // The timer thread only posts messages; offset is changed on the handler's thread. The
            // timer is created on attach, so this needs the view to be attached.
            this.timer.schedule(scrollTask, 0, 10);
        }
    }

    // The settle timer's thread runs only while the view is attached, so a closed screen does not
    // keep it, and the view, alive.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When scrolling is off, super is never called, so onTouchEvent sees no events.
        return canScroll && super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewHeight = this.getMeasuredHeight();
        this.viewWidth = this.getMeasuredWidth();
        // Text sizes follow the height: height 700 gives a max of 100, a min of about 45.5 and an
        // item spacing (2.8 times min) of about 127.3.
        maxTextSize = this.viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;
        measured = true;
        invalidate();
    }

    // Eases the offset back toward zero, then reports the selection
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps 10 px toward zero per tick. From 45 it goes 35, 25, 15 and 5, and the next
            // tick sets it to 0 and reports the selection.
            if (Math.abs(DatePickerView.this.offset) < 10f) {
                DatePickerView.this.offset = 0;
                // Messages already queued after the cancel still arrive; this null check makes
                // sure the listener fires only once.
                if (DatePickerView.this.scrollTask != null) {
                    DatePickerView.this.scrollTask.cancel();
                    DatePickerView.this.scrollTask = null;
                    notifySelected();
                }
            } else {
                DatePickerView.this.offset -= DatePickerView.this.offset / Math.abs(DatePickerView.this.offset) * 10;
            }
            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset follows the finger by the change in Y since the last event.
                offset += (event.getY() - this.lastTouchY);
                // The threshold is half the spacing, about 63.6 px with min 45.5. Only one step is
                // taken per move event, and a larger overshoot is handled on later events.
                if (offset > minTextSize * 2.8f / 2.0) {
                    // At the first item of a non-looping list the move is refused: offset keeps
                    // its value and only lastTouchY is updated.
                    if (isLoop || this.selectedIndex != 0) {
                        if (!isLoop)
                            this.selectedIndex--;
                    } else {
                        this.lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    rotateDown();
                    // Subtracting one spacing keeps the text in place on screen; for example, 70
                    // becomes about -57.3, now measured from the new centre item.
                    offset -= minTextSize * 2.8f;
                } else if (offset < -2.8f * minTextSize / 2.0) {
                    // At the last item of a non-looping list the move is refused, the same way as at
                    // the top.
                    if (isLoop || this.selectedIndex != items.size() - 1) {
                        if (!isLoop)
                            this.selectedIndex++;
                    } else {
                        this.lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    rotateUp();
                    offset += minTextSize * 2.8f;
                }
                this.lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                startSmoothScroll();
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events of this gesture coming.
        return true;
    }


    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setData(List<String> datas) {
        // The list must be non-empty before drawing, because drawItems always reads selectedIndex.
        // The start index is size/4, so 12 items start at 3.
        this.items = datas;
        this.selectedIndex = datas.size() / 4;
        invalidate();
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setSelected(int selected) {
        this.selectedIndex = selected;
        if (this.isLoop) {
            // Loop mode rotates the chosen item to size/2 so that items fill both sides. With 12
            // items and selected 9, distance is -3, so there are three rotateUp calls and the
            // index goes to 6.
            int distance = this.items.size() / 2 - this.selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    rotateUp();
                    this.selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    rotateDown();
                    this.selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String selected) {
        // Picks the first equal item; with no match the selection is left unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                this.setSelected(i);
                break;
            }
        }
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the timer thread and only hands a message to the handler.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {
        void onSelected(String selected);
    }

}
