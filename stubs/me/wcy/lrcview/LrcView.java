/*
 * Stand-in for the lyrics view me.wcy.lrcview.LrcView, written from the app's caller
 * (MusicFragment): it parses LRC text and draws the lines, the current one highlighted and
 * centred, or a label ("暂无歌词" unless set) while there are none. A tap calls the
 * OnClickListener; with an OnPlayClickListener set, a drag scrolls the lines and releasing hands
 * it the time of the centred line.
 */
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {
    /** One "[mm:ss.xx]" time tag at the start of what is left of a line. */
    private static final Pattern TIME_TAG = Pattern.compile("^\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
    private static final int NORMAL_COLOR = 0x99FFFFFF;
    private static final int CURRENT_COLOR = 0xFFFFD54F;
    private static final int DRAG_COLOR = 0xFFFFFFFF;

    public interface OnPlayClickListener {
        /** Returns true if playback moved to the time, which then becomes the current line. */
        boolean onPlayClick(long time);
    }

    public interface OnClickListener {
        void onClick();
    }

    private static class Line {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /** The library's default label. */
    private String label = "暂无歌词";
    private int current;
    private OnPlayClickListener onPlayClickListener;
    private OnClickListener onClickListener;
    private boolean dragging;
    /** Scroll of the lines while dragging, in pixels from the first line. */
    private float dragOffset;
    private float downY;
    private float lastY;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(16));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Parses LRC text: each line may start with several time tags and is kept once per tag, all
     * sorted by time. Lines without a time tag (title, artist...) are left out.
     */
    public void loadLrc(String lrc) {
        reset();
        if (lrc != null) {
            for (String raw : lrc.split("\\r?\\n")) {
                List<Long> times = new ArrayList<>();
                String text = raw.trim();
                Matcher m = TIME_TAG.matcher(text);
                while (m.find()) {
                    times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
                    text = text.substring(m.end());
                    m = TIME_TAG.matcher(text);
                }
                for (long time : times) {
                    lines.add(new Line(time, text.trim()));
                }
            }
            Collections.sort(lines, new Comparator<Line>() {
                @Override
                public int compare(Line a, Line b) {
                    return Long.compare(a.time, b.time);
                }
            });
        }
        invalidate();
    }

    /**
     * Makes the last line starting at or before the time the current one, centred.
     */
    public void updateTime(long time) {
        int line = 0;
        for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) {
            line = i;
        }
        if (line != current) {
            current = line;
            invalidate();
        }
    }

    /**
     * Text drawn while there are no lyrics.
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void reset() {
        lines.clear();
        current = 0;
        dragging = false;
        invalidate();
    }

    /**
     * After the view was resized: loads the lyrics again and centres the line at the time. The
     * text size follows the view's height (see onSizeChanged).
     */
    public void changeSize(String lrc, long time) {
        loadLrc(lrc);
        updateTime(time);
    }

    /**
     * A non-null listener enables drag-to-seek.
     */
    public void setOnPlayClickListener(OnPlayClickListener listener) {
        onPlayClickListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Small in the player area, larger full screen.
        paint.setTextSize(Math.max(sp(14), Math.min(sp(20), h / 12f)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        if (lines.isEmpty()) {
            if (label != null) {
                paint.setColor(NORMAL_COLOR);
                canvas.drawText(label, x, centreY + baseline, paint);
            }
            return;
        }
        float lineHeight = lineHeight();
        float offset = dragging ? dragOffset : current * lineHeight;
        int centred = centredLine();
        for (int i = 0; i < lines.size(); i++) {
            float y = centreY + i * lineHeight - offset;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(dragging && i == centred ? DRAG_COLOR : i == current ? CURRENT_COLOR : NORMAL_COLOR);
            canvas.drawText(lines.get(i).text, x, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && onPlayClickListener != null && !lines.isEmpty()
                        && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    dragOffset = current * lineHeight();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float max = (lines.size() - 1) * lineHeight();
                    dragOffset = Math.max(0, Math.min(max, dragOffset - (y - lastY)));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int line = centredLine();
                    if (onPlayClickListener != null && onPlayClickListener.onPlayClick(lines.get(line).time)) {
                        current = line;
                    }
                    invalidate();
                } else if (Math.abs(y - downY) <= touchSlop && onClickListener != null) {
                    onClickListener.onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int centredLine() {
        return Math.max(0, Math.min(lines.size() - 1, Math.round(dragOffset / lineHeight())));
    }

    private float lineHeight() {
        return paint.getFontSpacing() * 1.6f;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
