/*
 * Draws a vertical timeline of cards, the selected one as a big circle at the center and the
 * others as small circles above and below it, and lets the user drag it to change the selection. A
 * drag adds its movement to offset. Each time offset passes half of the tick spacing,
 * selectedIndex steps by one and offset shifts back by a full spacing. On release, a ScrollTask on
 * the Timer posts a message every 10 ms to scrollHandler, which walks offset to zero, then reports
 * the index to the listener and shows a popup with that card's babytime, closed a second later by
 * dismissHandler. The timer exists only between attach and detach, and nothing is drawn until
 * onMeasure has sized the view.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.bean.CardBean;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(int selectedIndex);
    }

    private List<CardBean> cards;

    private OnSelectListener listener;

    private Context context;

    private PopupWindow popupWindow;

    /**
     * Runs on the looper of the thread that built the view, so every offset change from the timer
     * lands there. Each message moves offset 2 px toward zero, for example 7, 5, 3, 1 and then 0.
     * Only the message that finds scrollTask still set notifies, so messages queued before a
     * cancel just redraw.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(offset) < 2) {
                offset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                offset = offset - offset / Math.abs(offset) * 2;
            }
            invalidate();
        }
    };

    /**
     * Handled one second after showPopup, it dismisses whatever popup the popupWindow field holds
     * at that moment.
     */
    private Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            AppHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });

        }
    };

    /**
     * While true, a downward drag past the threshold shifts offset by a spacing but keeps the
     * index and skips the first-card stop.
     */
    private boolean locked = false;

    private int selectedIndex;
    private Timer timer;
    private Paint paint;
    private ScrollTask scrollTask;

    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private float lastTouchY;
    private int textColor = 0x333333;
    /**
     * Pixel shift of the whole timeline from its rest position, where positive moves it down. It
     * stays within about half a tick spacing while dragging, except at the ends of the list.
     */
    private float offset = 0;

    /**
     * Measured size in pixels, zero until onMeasure runs.
     */
    private int height, width;
    private boolean measured = false;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    /**
     * Falls off as a parabola from 1 at offset 0 to 0 at offset ±max and is clamped there. With
     * max 100, offset 50 gives 0.75 and offset 140 gives 0.
     */
    private float computeScale(float max, float offset) {
        float scale = (float) (1 - Math.pow(offset / max, 2));

        if (scale < 0)
            scale = 0;

        return scale;
    }

    private void init() {
        cards = new ArrayList<CardBean>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    /**
     * Draws the small circle and line for the card that is distance steps from the selection,
     * above it for direction -1 and below it for 1. Its distance from center is distance times the
     * 2.8*minTextSize spacing, moved by offset. With height 400 (spacing 140) the first tick above
     * sits at y 60+offset, and that far out its scale is 0, so alpha is 120.
     */
    private void drawTick(float x, Canvas canvas, int distance, int direction) {

        float y = 2.8f * minTextSize * distance + direction * offset;

        float scale = computeScale(height / 4f, y);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;

        paint.setTextSize(size);
        float alpha = (maxAlpha - minAlpha) * scale + minAlpha;
        paint.setAlpha((int) alpha);
        y = (float) (height / 2.0 + direction * y);

        paint.setAntiAlias(true);
        // The color carries the alpha, since setting an opaque color would reset it.
        paint.setColor(Color.argb((int) alpha, 255, 255, 255));

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_line_small_circle);

        canvas.drawBitmap(bitmap, x - DensityUtils.dpToPx(getContext(), 5), y, paint);

        // Below the center the line runs down from the circle toward the next tick; above the
        // center it runs up from the circle.
        if (direction == 1) {
            canvas.drawLine(x + DensityUtils.dpToPx(getContext(), 4),
                    y + DensityUtils.dpToPx(getContext(), 15),
                    x + DensityUtils.dpToPx(getContext(), 4),
                    y + DensityUtils.dpToPx(getContext(), 90), paint);
        } else {
            canvas.drawLine(x + DensityUtils.dpToPx(getContext(), 4),
                    y,
                    x + DensityUtils.dpToPx(getContext(), 4),
                    y - DensityUtils.dpToPx(getContext(), 60), paint);
        }

    }

    /**
     * Shows the card's babytime in a 130x38 dp popup placed 115 dp left of and 92 dp above the
     * view's bottom-left corner, then queues its dismissal. An index outside cards makes get
     * throw, which is why notifySelected checks it first.
     */
    private void showPopup(int selectedIndex, final Context context) {

        this.selectedIndex = selectedIndex;
        invalidate();

        View contentView = AppHelper.inflate(context,R.layout.pop_show_time);

        TextView timeText = (TextView) contentView.findViewById(R.id.pop_show_time);

        String babyTime = cards.get(selectedIndex).getBabytime();

        timeText.setText(babyTime);

        popupWindow = new PopupWindow(contentView,
                DensityUtils.dpToPx(context, 130),
                DensityUtils.dpToPx(context, 38));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(this,
                -DensityUtils.dpToPx(context, 115),
                -DensityUtils.dpToPx(context, 92));

        dismissHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Draws the selected card as the big circle with line stubs above and below, moved by offset
     * and scaled like the ticks. It then draws one tick above for each earlier card and one below
     * for each later card.
     */
    private void drawSelector(Canvas canvas) {

        float scale = computeScale(height / 4f, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        float alpha = (maxAlpha - minAlpha) * scale + minAlpha;
        paint.setAlpha((int) alpha);
        // Horizontal position of the timeline, 15 px left of center, shared by every tick.
        float x = (float) (width / 2.0 - 15);

        float y = (float) (height / 2.0 + offset);

        paint.setAntiAlias(true);
        paint.setColor(Color.argb((int) alpha, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3));

        canvas.drawLine(x + DensityUtils.dpToPx(getContext(), 4),
                y - DensityUtils.dpToPx(getContext(), 5),
                x + DensityUtils.dpToPx(getContext(), 4),
                y - DensityUtils.dpToPx(getContext(), 42), paint);

        canvas.drawLine(x + DensityUtils.dpToPx(getContext(), 4),
                y + DensityUtils.dpToPx(getContext(), 20),
                x + DensityUtils.dpToPx(getContext(), 4),
                y + DensityUtils.dpToPx(getContext(), 58), paint);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_line_big_circle);
        canvas.drawBitmap(bitmap,
                x - DensityUtils.dpToPx(getContext(), 12),
                y - DensityUtils.dpToPx(getContext(), 8), paint);

        // Draws selectedIndex ticks above the center; the next loop draws cards.size() -
        // selectedIndex - 1 below it.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            if (selectedIndex > selectedIndex - i)
                drawTick(x, canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < cards.size(); i++) {
            if (selectedIndex < selectedIndex + i)
                drawTick(x, canvas, i, 1);

        }

    }

    /**
     * A new touch stops any running settle without notifying anyone and records where the drag
     * starts.
     */
    private void onTouchDown(MotionEvent e) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = e.getY();

    }

    private void notifySelected() {
        // An empty list has no card to report, and a drag on it can leave the index past its end.
        if (null != listener && selectedIndex < cards.size()) {
            listener.onSelect(selectedIndex);
            LogUtils.logInfo(selectedIndex + "");
            showPopup(selectedIndex, context);
        }
    }

    /**
     * A release with offset already at zero ends at once and reports nothing; otherwise a fresh
     * ScrollTask replaces any running one. It needs the timer from onAttachedToWindow, because
     * once onDetachedFromWindow has cancelled that timer, Timer.schedule throws
     * IllegalStateException.
     */
    private void onTouchUp(MotionEvent e) {
        if (Math.abs(offset) < .0001) {
            offset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(scrollHandler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    // The settle timer's thread runs only while the view is attached, so a closed screen does not
    // keep it, and the view, alive.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new Timer on each attach, since a cancelled Timer cannot schedule again.
        timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before onMeasure, while height is still zero.
        if (measured) {
            drawSelector(canvas);
        }
    }

    /**
     * Derives every size from the height: with height 400, maxTextSize is 100, minTextSize 50, the
     * tick spacing 140 and the step threshold 70.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        maxTextSize = height / 4f;
        minTextSize = maxTextSize / 2;
        measured = true;

        invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event, so dragging down moves the
                // timeline down.
                offset += (event.getY() - lastTouchY);
                // Past half a spacing the previous card becomes selected and offset jumps back a
                // full spacing, so offset 75 with spacing 140 becomes -65 and the timeline stays
                // under the finger.
                if (offset > (2.8f * minTextSize / 2)) {

                    if (!locked) {

                        // At the first card the index stops and offset keeps growing; the settle
                        // after release pulls it back.
                        if (selectedIndex == 0) {
                            lastTouchY = event.getY();
                            invalidate();
                            break;
                        }
                        selectedIndex--;
                    }

                    offset -= 2.8f * minTextSize;
                } else if (offset < (-2.8f * minTextSize / 2)) {

                    // At the last card the index stops just as at the first, and this check runs
                    // whether or not locked is set.
                    if (selectedIndex == cards.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }

                    if (!locked)
                        selectedIndex++;

                    offset += 2.8f * minTextSize;
                }
                lastTouchY = event.getY();

                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

        }
        // Consumes every event so the view receives the rest of the gesture.
        return true;
    }

    /**
     * Copies the given cards into the view's own list and selects the first.
     */
    public void setData(List<CardBean> cardBeans) {
        cards.clear();
        cards.addAll(cardBeans);
        selectedIndex = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the Timer thread and only posts a message, so all view state changes happen in
     * scrollHandler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            this.handler.sendMessage(handler.obtainMessage());
        }
    }
}
