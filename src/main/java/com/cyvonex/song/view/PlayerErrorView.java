/*
 * Error panel with a message and a retry button; the button forwards its clicks to the listener
 * set through setRetryClickListener.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvonex.song.R;

public class PlayerErrorView extends FrameLayout implements View.OnClickListener {

    private TextView errorMsgTxt;
    private Button retryBtn;

    /**
     * Separate from View's own click listener. setOnClickListener on this view covers the whole
     * panel, while this one covers only the retry button.
     */
    private OnClickListener mOnClickListener;

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView();
    }

    public PlayerErrorView(Context context) {
        super(context);
        intView();
    }

    public PlayerErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView();
    }

    private void intView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_server_error, this);
        errorMsgTxt = (TextView) findViewById(R.id.tv_error_message);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry clicks are ignored until a listener is set.
        if (mOnClickListener != null)
            mOnClickListener.onClick(v);
    }

    public void setRetryClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setErrorMessage(String errorMessage) {
        // An empty message shows the default player-error string. The argument must not be null,
        // because isEmpty is called on it.
        if (errorMessage.isEmpty()) {
            errorMsgTxt.setText(getContext().getString(R.string.player_error));
        } else {
            errorMsgTxt.setText(errorMessage);
        }
    }
}
