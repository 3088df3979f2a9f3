/*
 * Shows a title and message overlay that hides itself three seconds after show, or at once when
 * tapped. A single pending DISMISS message on the handler carries the timeout; show replaces it,
 * while a tap or detaching from the window cancels it.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvonex.song.R;

public class ToastView extends FrameLayout {
    private static final int DISMISS = 1;
    private TextView titleTxt;
    private TextView msgTxt;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * hide runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS) {
                setVisibility(GONE);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public ToastView(Context context) {
        super(context);
        initView(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_toast, this, true);
        titleTxt = (TextView) findViewById(R.id.tv_toast_title);
        msgTxt = (TextView) findViewById(R.id.tv_toast_msg);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending timeout here keeps a stale message from firing after the
                // tap already hid the view.
                handler.removeMessages(DISMISS);
                setVisibility(GONE);
            }
        });
    }

    public void setTitle(String text) {
        titleTxt.setText(text);
    }

    public void setMsg(String text) {
        msgTxt.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing any queued DISMISS first restarts the countdown, so calling show twice one
        // second apart hides the view three seconds after the second call.
        handler.removeMessages(DISMISS);
        Message msg = Message.obtain();
        msg.what = DISMISS;
        handler.sendMessageDelayed(msg, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(DISMISS);
    }
}
