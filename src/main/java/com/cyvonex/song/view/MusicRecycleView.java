/*
 * RecyclerView that measures each touch's vertical travel and reports a swipe up or down to a
 * listener. Every event is still passed on for normal scrolling.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MusicRecycleView extends RecyclerView {
    private OnScrollDownOrUp onScrollDownOrUp;
    public MusicRecycleView(Context context) {
        super(context);
    }

    public MusicRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Y of the last down and up, in the view's own coordinates.
     */
    private float yDown;
    private float yUp;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                yUp = ev.getY();
                // Travel over 50 px counts. For example, down at 400 and up at 300 moves the
                // finger up 100 and asks for the next item, while moving down by more than 50 asks
                // for the previous one. A listener must be set before the first such swipe.
                if (yDown - yUp > 50) {
                    onScrollDownOrUp.onLoadNext();
                } else if (yUp - yDown > 50) {
                    onScrollDownOrUp.onLoadPre();
                }
                break;
        }
        // Always delegates, so the list still scrolls and children still receive touches.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnScrollDownOrUp( OnScrollDownOrUp onScrollDownOrUp){
        this.onScrollDownOrUp = onScrollDownOrUp;
    }
    public interface OnScrollDownOrUp{
        void onLoadNext();
        void onLoadPre();
    }
}
