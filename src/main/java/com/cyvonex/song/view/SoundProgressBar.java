/*
 * Keeps a fraction as state and mirrors it on a progress bar with 100 steps; addProgress shifts it
 * by a delta, setProgress replaces it.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvonex.song.R;

public class SoundProgressBar extends FrameLayout {
    private static final int MAX_PROGRESS = 100;
    private float percent;
    private ProgressBar soundProgressBar;

    public SoundProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public SoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sound_progress, this, true);

        soundProgressBar = (ProgressBar) findViewById(R.id.progress_sound);

        soundProgressBar.setMax(MAX_PROGRESS);
    }

    public void addProgress(float percent) {
        this.percent += percent;
        // The running sum is clamped to 0..1; for example 0.9 plus 0.25 gives 1.15, stored as 1
        // and shown as 100, and the int cast truncates, so 0.456 shows as 45.
        this.percent = Math.max(0, Math.min(1, this.percent));

        soundProgressBar.setProgress((int) (MAX_PROGRESS * this.percent));
    }

    public float getProgress() {
        return percent;
    }

    public void setProgress(float percent) {
        // Stores the value as given; the bar shows it times 100, so 0.5 becomes 50.
        this.percent = percent;

        soundProgressBar.setProgress((int) (MAX_PROGRESS * this.percent));
    }
}
