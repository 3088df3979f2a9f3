/*
 * Shows a server error message with a retry button inside a frame layout. Each constructor
 * inflates the layout and wires the button, retry clicks are relayed to the listener the owner
 * registered, and setErrorMessage falls back to a default text.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvonex.song.R;

public class ServerErrorView extends FrameLayout implements View.OnClickListener {
    private Button retryBtn;
    private TextView errorMsgTxt;
    private OnClickListener mOnClickListener;

    public ServerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView();
    }

    public ServerErrorView(Context context) {
        super(context);
        intView();
    }

    public ServerErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView();
    }

    /**
     * Inflates the layout directly into this frame so its children can be found on this view; the
     * button must be looked up before its listener is attached.
     */
    private void intView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_server_error, this);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        errorMsgTxt = (TextView) findViewById(R.id.tv_error_message);
        retryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Until setRetryClickListener is called, or after it is given null, retry clicks are
        // dropped.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    public void setRetryClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setErrorMessage(String errorMessage) {
        // Null and empty messages both fall back to the server_error string resource.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMsgTxt.setText(getContext().getString(R.string.server_error));
        } else {
            errorMsgTxt.setText(errorMessage);
        }
    }

}
