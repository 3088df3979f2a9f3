/*
 * Selection lives in two parts: selectedPosition is the committed index and offset is the drag
 * distance in pixels. Moves add to offset. On release, the offset is converted to whole rows,
 * applied to selectedPosition, and reset to zero. onDraw uses the same row conversion plus the
 * leftover fraction, so the items follow the finger. getSelectedItem needs a non-empty list from
 * setItems.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: dragging scrolls it, and on release the item nearest the middle
 * row is selected. In loop mode the items wrap around at both ends.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private boolean isLoop;
    private int initPosition;
    private int selectedPosition;
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, int initPosition) {
        this.items = items;
        // The position is not checked against the list; it becomes the selection through reset.
        this.initPosition = initPosition;
        reset();
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public String getSelectedItem() {
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects the initial position again.
     */
    public void reset() {
        selectedPosition = initPosition;
        offset = 0;
        invalidate();
    }

    private float itemHeight() {
        // Each row is a fifth of the height. Math.max(1, ...) keeps the row height positive before
        // layout, when the height is 0, so the offset divisions stay finite.
        return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
    }

    private int wrap(int position) {
        if (isLoop) {
            // The double modulo turns negative positions into valid indexes. With 10 items, -3
            // becomes (-3 + 10) % 10 = 7.
            return ((position % items.size()) + items.size()) % items.size();
        }
        // Without looping, the position is clamped to the first or last item.
        return Math.max(0, Math.min(items.size() - 1, position));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A downward drag (positive offset) moves to earlier items. With 40 px rows, an
                // offset of 90 rounds 2.25 to 2, so the selection moves back two items.
                selectedPosition = wrap(selectedPosition - Math.round(offset / itemHeight()));
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(itemHeight * 0.5f);
        int shift = Math.round(offset / itemHeight);
        // Draws rows -3 to 3, one more than the five visible rows on each side, so rows partly
        // scrolled into view are drawn too.
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int position = selectedPosition - shift + row;
            if (!isLoop && (position < 0 || position >= items.size())) {
                continue;
            }
            // offset / itemHeight - shift stays within ±0.5 rows, so each row sits near its slot
            // and moves smoothly with the finger.
            float y = getHeight() / 2f + (row + offset / itemHeight - shift) * itemHeight;
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            // Shifting the baseline down by a third of the text size roughly centres the glyphs on
            // y.
            canvas.drawText(items.get(wrap(position)), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }
}
