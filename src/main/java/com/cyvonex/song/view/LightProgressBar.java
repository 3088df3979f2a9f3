/*
 * Wraps an inflated ProgressBar and shows a brightness fraction on a 0–100 scale.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvonex.song.R;

public class LightProgressBar extends FrameLayout {

	private static final int MAX_PROGRESS = 100;
	private ProgressBar lightProgressBar;

	public LightProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public LightProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LightProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_light_progress, this, true);
		lightProgressBar = (ProgressBar) findViewById(R.id.progress_light);
		lightProgressBar.setMax(MAX_PROGRESS);
	}

	public void setLightness(float percent) {
		// The cast truncates rather than rounds, so 0.456 becomes 45.
		lightProgressBar.setProgress((int) (percent * MAX_PROGRESS));
	}
}
