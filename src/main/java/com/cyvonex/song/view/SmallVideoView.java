/*
 * Hosts a small video surface with overlays for loading and three kinds of error, and turns user
 * input into two callbacks. Touches on the floating controller layer go through a gesture
 * detector, and a single tap there asks the listener to expand; a retry click on any error overlay
 * asks it to reload. Each show method sets the visibility of all four overlays, so at most one
 * overlay is visible at a time. addVideoView, removeVideoView and release manage the one surface
 * kept in the inner container.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvonex.song.R;

public class SmallVideoView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private FrameLayout smallVideoContainerParent;
    private FrameLayout smallVideoContainer;
    private FrameLayout smallVideoControllerFloat;

    private LoadingView smallLoadingView;
    private PlayerErrorView smallPlayerErrorView;
    private ServerErrorView smallServerErrorView;
    private NetErrorView smallNetErrorView;

    private SmallVideoClickListener listener;

    private TextureView videoView;
    /**
     * Built in a field initializer, which runs after the super constructor, so getContext()
     * already returns the view's context here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the rest of the gesture coming, since onTouch passes
            // this result back and a touch listener that declines ACTION_DOWN gets no more of that
            // gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null) {
                listener.onExpand();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }
    });

    public SmallVideoView(Context context) {
        super(context);
        initView(context);
    }

    public SmallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_small, this, true);

        smallVideoContainerParent = (FrameLayout) findViewById(R.id.fl_video_container_small_parent);
        smallVideoContainer = (FrameLayout) findViewById(R.id.fl_video_container_small);
        smallVideoControllerFloat = (FrameLayout) findViewById(R.id.fl_video_small_controller_float);

        smallLoadingView = (LoadingView) findViewById(R.id.view_small_loading);
        smallPlayerErrorView = (PlayerErrorView) findViewById(R.id.view_small_player_error);
        smallServerErrorView = (ServerErrorView) findViewById(R.id.view_small_server_error);
        smallNetErrorView = (NetErrorView) findViewById(R.id.view_small_network_error);

        // The loading overlay starts with the same color_coffee background that showInitLoading
        // uses, while the error overlays get color_black_40_transparent.
        smallLoadingView.setBackgroundResource(R.color.color_coffee);
        smallPlayerErrorView.setBackgroundResource(R.color.color_black_40_transparent);
        smallServerErrorView.setBackgroundResource(R.color.color_black_40_transparent);
        smallNetErrorView.setBackgroundResource(R.color.color_black_40_transparent);

        // Clickable overlays consume taps, so touches on a visible overlay do not reach views
        // behind it.
        smallLoadingView.setClickable(true);
        smallPlayerErrorView.setClickable(true);
        smallServerErrorView.setClickable(true);
        smallNetErrorView.setClickable(true);

        // Only the floating controller layer feeds the gesture detector; the three error views
        // share this class's onClick as their retry handler.
        smallVideoControllerFloat.setOnTouchListener(this);
        smallPlayerErrorView.setRetryClickListener(this);
        smallServerErrorView.setRetryClickListener(this);
        smallNetErrorView.setRetryClickListener(this);

        videoView = (TextureView) findViewById(R.id.tv_player);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onReload();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void showVideo() {
        smallVideoContainerParent.setVisibility(VISIBLE);
        smallPlayerErrorView.setVisibility(GONE);
        smallLoadingView.setVisibility(GONE);
        smallServerErrorView.setVisibility(GONE);
        smallNetErrorView.setVisibility(GONE);
    }

    /**
     * Differs from showInitLoading only in the loading background: the translucent tint here,
     * color_coffee there. Neither changes the video container's visibility.
     */
    public void showLoading() {
        smallPlayerErrorView.setVisibility(GONE);
        smallLoadingView.setBackgroundResource(R.color.color_black_40_transparent);
        smallLoadingView.setVisibility(VISIBLE);
        smallServerErrorView.setVisibility(GONE);
        smallNetErrorView.setVisibility(GONE);
    }

    public void showInitLoading() {
        smallPlayerErrorView.setVisibility(GONE);
        smallLoadingView.setBackgroundResource(R.color.color_coffee);
        smallLoadingView.setVisibility(VISIBLE);
        smallServerErrorView.setVisibility(GONE);
        smallNetErrorView.setVisibility(GONE);
    }

    /**
     * A null or empty message shows the default server error text.
     */
    public void showServerError(String errorMessage) {
        smallPlayerErrorView.setVisibility(GONE);
        smallLoadingView.setVisibility(GONE);
        smallServerErrorView.setVisibility(VISIBLE);
        smallServerErrorView.setErrorMessage(errorMessage);
        smallNetErrorView.setVisibility(GONE);
    }

    public void showNetError() {
        smallPlayerErrorView.setVisibility(GONE);
        smallLoadingView.setVisibility(GONE);
        smallServerErrorView.setVisibility(GONE);
        smallNetErrorView.setVisibility(VISIBLE);
    }

    public void showPlayerError() {
        smallPlayerErrorView.setVisibility(VISIBLE);
        smallLoadingView.setVisibility(GONE);
        smallServerErrorView.setVisibility(GONE);
        smallNetErrorView.setVisibility(GONE);
    }

    public void addVideoView(TextureView view) {
        // Only one surface is kept: if the container already has a child, the call is ignored and
        // videoView still refers to the earlier view.
        if (smallVideoContainer.getChildCount() <= 0) {
            videoView = view;
            smallVideoContainer.addView(view);
        }
    }

    public void removeVideoView() {
        if (videoView != null) {
            smallVideoContainer.removeView(videoView);
        }
    }

    public void release() {
        // Clearing the listener stops further reload and expand callbacks, and emptying the
        // container lets a later addVideoView accept a new surface.
        listener = null;
        videoView = null;
        smallVideoContainer.removeAllViews();
    }

    public void setClickListener(SmallVideoClickListener listener) {
        this.listener = listener;
    }

    public interface SmallVideoClickListener {
        void onReload();

        void onExpand();
    }
}
