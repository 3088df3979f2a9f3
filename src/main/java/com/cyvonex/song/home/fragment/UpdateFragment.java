/*
 * Shows an app-update prompt whose title, detail and force flag come from an UpdateBean passed in
 * the arguments under UPDATE_BEAN. When the update is forced, cancelling ends the activity through
 * callFinish, and choosing update opens the store while this page stays. Otherwise both buttons
 * pop the fragment; the update button opens the store first.
 */
package com.cyvonex.song.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseFragment;
import com.cyvonex.song.bean.UpdateBean;
import com.cyvonex.song.home.activity.HomeActivity;

public class UpdateFragment extends BaseFragment implements View.OnClickListener {

    private View root;

    /**
     * Argument key under which onCreate reads the UpdateBean.
     */
    public static final String UPDATE_BEAN = "UpdateBean";

    private HomeActivity context;

    private UpdateBean updateData;

    private TextView tv_title;
    private TextView tv_content;
    private Button btn_update;
    private Button btn_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onCreateView, so updateData is set before initView reads it.
            // The fragment therefore has to be created with this argument.
            updateData = getArguments().getParcelable(UPDATE_BEAN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_update, container, false);
        initView();
        setListener();
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (HomeActivity) activity;
    }

    private void setListener() {
        btn_cancel.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    /**
     * Fills the title and detail at once and finds the buttons. It must run before setListener,
     * which attaches the click handlers to those buttons.
     */
    private void initView() {
        tv_title = (TextView) root.findViewById(R.id.tv_title);
        tv_title.setText(updateData.getUpdateTitle());
        tv_content = (TextView) root.findViewById(R.id.tv_content);
        tv_content.setText(updateData.getUpdateDetail());
        btn_update = (Button) root.findViewById(R.id.btn_uptate);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // A forced update cannot simply be dismissed: cancelling closes the activity
                // instead of returning to the previous screen.
                if (updateData.isForceUpdate()) {
                    context.callFinish();
                } else {
                    context.popFragment();
                }
                break;
            case R.id.btn_uptate:
                context.goAppShop();
                // 如果是强制更新时，点击下载则不销毁当前页面
                if (!updateData.isForceUpdate()) {
                    context.popFragment();
                }
                break;
            default:
                break;
        }
    }
}
