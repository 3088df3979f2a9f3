/*
 * Routed screen that shows the guide layout. Only its start button records that the guide was
 * seen.
 */
package com.cyvonex.song.splash;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.constant.OtherConstant;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.router.RouterPath;

/**
 * First-launch guide: one screen whose button records the guide version and closes it.
 */
@Route(path = RouterPath.App.GUIDE)
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version is saved before finish. Leaving by the back key saves nothing, so
                // the guide is not marked as seen.
                SettingPreferences.setVersion(GuideActivity.this, OtherConstant.GUIDE_VERSION);
                finish();
            }
        });
    }
}
