/*
 * Loading panel that plays a frame animation from a drawable, running it while the panel is set
 * visible and stopping it otherwise.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvonex.song.R;

public class LoadingView extends FrameLayout {
	private ImageView mAnimationIV;
	private AnimationDrawable mAnimationDrawable;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView();
	}

	public LoadingView(Context context) {
		super(context);
		intView();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		intView();
	}

	private void intView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, this);
		mAnimationIV = (ImageView) findViewById(R.id.animation_iv);
		mAnimationIV.setImageResource(R.drawable.loading_animlist);
		// The cast relies on the resource being an AnimationDrawable, and the animation starts as
		// soon as the view is built.
		mAnimationDrawable = (AnimationDrawable) mAnimationIV.getDrawable();
		mAnimationDrawable.start();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			mAnimationDrawable.start();
		} else {
			mAnimationDrawable.stop();
		}
	}

}
