/*
 * Overlay age picker with a looping WheelView of twelve age labels. The confirm button reports the
 * choice and hides the view, and the close button only hides it. While shown, the view consumes
 * every touch so the content beneath does not react.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonex.song.R;

import java.util.ArrayList;

public class SelectAgeView extends LinearLayout {
    /**
     * Labels for ages 1 to 12 at indexes 0 to 11; ageList copies them in this order, so positions
     * from the wheel, setInit and getAge refer to it.
     */
    public static String[] ages = new String[]{"1岁", "2岁", "3岁", "4岁", "5岁", "6岁", "7岁", "8岁", "9岁", "10岁", "11岁", "12岁"};

    private WheelView layout_age;
    private Button btn_complete;
    private Button close;

    private ArrayList<String> ageList;
    private OnSelectedAge onSelectedAge;

    public SelectAgeView(Context context) {
        super(context);
        initView();
        initWheelView(0);
        setListener();
    }

    public SelectAgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initWheelView(0);
        setListener();
    }

    public SelectAgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initWheelView(0);
        setListener();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.select_age_layout, this);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        layout_age = (WheelView) findViewById(R.id.layout_age);
        close = (Button) findViewById(R.id.close);
    }

    /**
     * Rebuilds ageList from ages and starts the wheel at agePosition. Every constructor passes 0,
     * the first label.
     */
    private void initWheelView(int agePosition) {
        ageList = new ArrayList<>();
        for (int i = 0; i < ages.length; i++) {
            ageList.add(ages[i]);
        }
        layout_age.setItems(ageList, agePosition);
        layout_age.setIsLoop(true);
    }

    private void setListener() {
        btn_complete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read before the view hides and the wheel resets, so the
                // listener receives the picked item. A listener must be set before the confirm
                // button is pressed.
                onSelectedAge.onSelected(layout_age.getSelectedItem(), layout_age.getSelectedPosition());
                setVisibility(GONE);
                layout_age.reset();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close hides the picker without reporting a choice or resetting the wheel.
                setVisibility(GONE);
            }
        });
    }

    //消费所有触摸事件，防止穿透到下层视图
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setOnSelectedAge(OnSelectedAge onSelectedAge) {
        this.onSelectedAge = onSelectedAge;
    }

    /**
     * Reuses the existing list and only moves the starting selection.
     */
    public void setInit(int agePosition) {
        layout_age.setItems(ageList, agePosition);
    }

    public interface OnSelectedAge {
        void onSelected(String selectAge, int position);
    }

    public String getAge(int position) {
        // A negative position gives an empty string. Positions above 11 make ArrayList.get throw
        // IndexOutOfBoundsException.
        if (position < 0)
            return "";
        return ageList.get(position);
    }
}
