/*
 * Overlay that inflates the network-error layout into itself and passes retry-button clicks to a
 * listener supplied later. Until a listener is set, clicks do nothing.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvonex.song.R;

/**
 * Network error overlay with a retry button. Like ServerErrorView, only the retry button is wired
 * to the retry listener.
 */
public class NetErrorView extends FrameLayout implements View.OnClickListener {
    private OnClickListener mOnClickListener;

    public NetErrorView(Context context) {
        super(context);
        initView();
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With this view as the root, the layout's views are attached as children, which lets the
        // next line find btn_retry.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_net_error, this);
        // Because the overlay itself is the button's listener, setRetryClickListener can be
        // called, or called again, at any time after construction.
        findViewById(R.id.btn_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // The callback receives the retry button, not this overlay.
            mOnClickListener.onClick(v);
        }
    }

    public void setRetryClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
