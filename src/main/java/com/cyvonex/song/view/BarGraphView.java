/*
 * "Now playing" indicator that draws three white bars separated by bar-wide gaps. While playing,
 * every draw advances a frame counter and schedules the next redraw 150 ms later. The animation
 * keeps itself going until startBarGraph(false) stops the rescheduling.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "正在播放"的跳动竖条：startBarGraph(true) 让竖条跳动，false 让它们停在最低。
 */
public class BarGraphView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_DURATION = 150L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isPlay;
    private int frame;

    public BarGraphView(Context context) {
        this(context, null);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void startBarGraph(boolean isPlay) {
        this.isPlay = isPlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three bars and two gaps split the width into five equal parts. For example, a 100 px
        // view gives 20 px bars whose left edges sit at 0, 40 and 80.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Playing: each bar steps through five heights, out of phase with its neighbours.
            float level = isPlay ? ((frame + i * 2) % 5 + 1) / 5f : 0.2f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (isPlay) {
            // The frame counter is kept while stopped, so playing again continues the cycle from
            // where it paused.
            frame++;
            postInvalidateDelayed(FRAME_DURATION);
        }
    }
}
