/*
 * Profile screen with two tabs: user info, where a name and an age are edited and saved, and
 * settings, which holds about and logout. onCreate builds the views and listeners, then creates
 * UserPresenter and asks it for the user's info. The presenter sets the data with setUserInfo and
 * picks which pane is visible through the show methods. Save is clickable only when both the name
 * marker (mUserImg) and the age marker (mAgeImg) are selected. The text watcher, the age picker
 * and setUserInfo each update a marker and then call checkClicked. A global layout listener shifts
 * the content up slightly while the soft keyboard is open.
 */
package com.cyvonex.song.user.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.bean.UserInfo;
import com.cyvonex.song.user.UserContract;
import com.cyvonex.song.user.presenter.UserPresenter;
import com.cyvonex.song.utils.DialogUtils;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.NetErrorView;
import com.cyvonex.song.view.SelectAgeView;
import com.cyvonex.song.view.ServerErrorView;

@Route(path = "/user/center")
public class UserInfoActivity extends BaseActivity implements UserContract.View, View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    private ImageView iv_back;
    private TextView tv_info, tv_setting;
    private LinearLayout layout_userinfo, layout_setting, mLayoutName;
    private EditText edt_user_name;
    private TextView mAgeImg, mUserImg;
    private RelativeLayout layout_age, layout_about;
    private SelectAgeView mAgeSelected;
    private Button btn_save,btn_logout;
    /**
     * Label of the last age chosen in the picker; it is only stored here.
     */
    public String stringAge;
    /**
     * Zero-based index into the picker's age list; the age that is saved and loaded is this index
     * plus one.
     */
    public int agePosition;

    private LinearLayout ll_content;
    private LoadingView layout_loading;
    private NetErrorView layout_netError;
    private ServerErrorView layout_serverError;

    private TextView tv_age;
    private RelativeLayout rl_root;

    /**
     * Created in onCreate; setPresenter can replace it.
     */
    private UserContract.Presenter presenter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        setListener();
        // Views and listeners are set up before the presenter is created and asked for data, so
        // any view callback it makes finds the fields assigned.
        presenter = new UserPresenter(this,this);
        presenter.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view so the presenter stops calling back into a destroyed activity.
        presenter.detachView();
    }

    private void initView() {
        layout_userinfo = (LinearLayout) findViewById(R.id.layout_userinfo);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        edt_user_name = (EditText) findViewById(R.id.edt_user_name);
        mAgeImg = (TextView) findViewById(R.id.mAgeImg);
        mUserImg = (TextView) findViewById(R.id.mUserImg);
        tv_age = (TextView) findViewById(R.id.tv_age);
        mLayoutName = (LinearLayout) findViewById(R.id.mLayoutName);
        layout_age = (RelativeLayout) findViewById(R.id.layout_age);
        mAgeSelected = (SelectAgeView) findViewById(R.id.mAgeSelected);
        btn_save = (Button) findViewById(R.id.btn_save);
        layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
        layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        btn_logout = (Button) findViewById(R.id.btn_lougot);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        layout_loading = (LoadingView) findViewById(R.id.layout_loading);
        layout_netError = (NetErrorView) findViewById(R.id.layout_netError);
        layout_serverError = (ServerErrorView) findViewById(R.id.layout_serverError);

        tv_info.setSelected(true);
        // Starts on the info tab with the settings panel hidden.
        updateSelectInfo();

        rl_root = (RelativeLayout) findViewById(R.id.rl_root);

        /**
         * 监听软键盘的弹起
         */
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rl_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = rl_root.getRootView().getHeight();
                // The keyboard height is estimated as the root view height minus the bottom of the
                // visible window area.
                int keypadHeight = screenHeight - r.bottom;
                DebugLog.e(TAG, "keypadHeight = " + keypadHeight);
                // The keyboard counts as open above 15% of the root height, e.g. with a 2000 px
                // root a 300 px gap or less is treated as closed and 800 px as open.
                if (keypadHeight > screenHeight * 0.15) {
                    DebugLog.e(TAG, "keyboard open");
                    // The shift is posted 10 ms later rather than applied inside this layout pass.
                    ll_content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the content up by 10 dp while the keyboard is open; the close
                            // branch resets it to 0.
                            ll_content.setTranslationY(DisplayUtil.dip2px(UserInfoActivity.this, -10));
                        }
                    }, 10);
                } else {
                    DebugLog.e(TAG, "keyboard close");
                    ll_content.setTranslationY(0);
                }
            }
        });

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        mLayoutName.setOnClickListener(this);
        layout_age.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        edt_user_name.addTextChangedListener(watcher);
        mAgeSelected.setOnSelectedAge(onSelectedAge);
        // setOnClickListener made save clickable; it stays off until a name and an age are set.
        checkClicked();
        layout_netError.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same fetch as onCreate; the server error retry below does the
                // same.
                presenter.getUserInfo();
            }
        });
        layout_serverError.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getUserInfo();
            }
        });
    }

    /**
     * The info tab's selected state alone decides which panel is shown, so callers must set both
     * tabs' selection before calling this.
     */
    private void updateSelectInfo() {
        if (tv_info.isSelected()) {
            layout_userinfo.setVisibility(View.VISIBLE);
            layout_setting.setVisibility(View.GONE);
        } else {
            layout_userinfo.setVisibility(View.GONE);
            layout_setting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info:
                tv_info.setSelected(true);
                tv_setting.setSelected(false);
                updateSelectInfo();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setting:
                tv_setting.setSelected(true);
                tv_info.setSelected(false);
                updateSelectInfo();
                break;
            case R.id.layout_age:
                mAgeSelected.setVisibility(View.VISIBLE);
                // Opens the picker at the current index, which is 0 when no age has been set.
                mAgeSelected.setInit(agePosition);
                break;
            case R.id.layout_about:
                Router.getInstance().build("/user/about_us").navigation();
                break;
            case R.id.btn_save:
                // Reached only while checkClicked keeps save clickable, i.e. a name and an age are
                // both set.
                presenter.putUserInfo(getUserInfoBean());
                break;
            case R.id.btn_lougot:
                logout();
                break;
            default:
                break;
        }
    }

    private UserInfo getUserInfoBean(){
        String name = edt_user_name.getText().toString();
        // The picker index is zero-based, so e.g. index 0 is saved as age 1.
        int age = agePosition + 1;

        UserInfo userInfo = new UserInfo();
        userInfo.setAge(age);
        userInfo.setName(name);

        return userInfo;
    }

    /**
     * 判断是否可以点击save
     */
    private void checkClicked() {
        // Both markers must be selected; each is set by the name watcher, the age picker or
        // setUserInfo.
        boolean result = mUserImg.isSelected() && mAgeImg.isSelected();
        if (result) {
            btn_save.setSelected(true);
            btn_save.setClickable(true);
        } else {
            btn_save.setSelected(false);
            btn_save.setClickable(false);
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // checkInput may truncate the text with setText, which runs this watcher again on the
            // shorter text before the name check below.
            checkInput();
            String name = edt_user_name.getText().toString();
            // The untrimmed text is tested, so a name of only spaces still marks the name as set.
            if (!TextUtils.isEmpty(name)) {
                mUserImg.setSelected(true);
            } else {
                mUserImg.setSelected(false);
            }
            checkClicked();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Picker callback: it stores the label and index, shows the label, marks the age as set and
     * re-evaluates save.
     */
    SelectAgeView.OnSelectedAge onSelectedAge = new SelectAgeView.OnSelectedAge() {
        @Override
        public void onSelected(String age, int postion) {
            stringAge = age;
            agePosition = postion;
            tv_age.setText(age);
            tv_age.setSelected(true);
            mAgeImg.setSelected(true);
            checkClicked();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes an open age picker instead of leaving the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && mAgeSelected.getVisibility() == View.VISIBLE){
            mAgeSelected.setVisibility(View.GONE);
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void setPresenter(UserContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        // A null result leaves the form unchanged.
        if(userInfo != null) {
            edt_user_name.setText(userInfo.getName());
            // setText above has already run the watcher. The name counts as set only when it is
            // not empty, and checkClicked below re-evaluates once the age is applied.
            mUserImg.setSelected(!TextUtils.isEmpty(edt_user_name.getText().toString()));

            int age = userInfo.getAge();
            // Ages of 0 or less leave the age unset; e.g. age 1 shows ages[0] and sets agePosition
            // to 0.
            if(age > 0) {
                tv_age.setText(SelectAgeView.ages[age - 1]);
                mAgeImg.setSelected(true);
                tv_age.setSelected(true);
                agePosition = age-1;
            }
            checkClicked();
        }
    }

    @Override
    public void showLoading() {
        ll_content.setVisibility(View.GONE);
        layout_loading.setVisibility(View.VISIBLE);
        layout_netError.setVisibility(View.GONE);
        layout_serverError.setVisibility(View.GONE);
    }

    @Override
    public void showNetError() {
        ll_content.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.VISIBLE);
        layout_serverError.setVisibility(View.GONE);
    }

    @Override
    public void showServerError() {
        ll_content.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.GONE);
        layout_serverError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        ll_content.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.GONE);
        layout_serverError.setVisibility(View.GONE);
    }

    @Override
    public void setErrorMessage(String message) {
        layout_serverError.setErrorMessage(message);
    }

    @Override
    public void showUpLoadLoading() {
        // Unlike showLoading, the form stays visible with the loading view shown along with it
        // during a save.
        ll_content.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.VISIBLE);
        layout_netError.setVisibility(View.GONE);
        layout_serverError.setVisibility(View.GONE);
    }

    /**
     * Weighted limit used by checkInput: characters from space to 'z' count 1 and any other
     * character counts 2.
     */
    private int mTextMaxlenght = 30;   //设置EditText输入最大长度为mTextMaxlenght,汉字长度为2

    /**
     * Walks the trimmed text, adding each character's weight, and cuts it just before the first
     * character that pushes the total over the limit. E.g. 29 ASCII letters followed by one
     * Chinese character reach 31 at index 29, so the first 29 letters are kept. Because the
     * trimmed string is what is written back, a cut also drops leading and trailing spaces.
     */
    private void checkInput(){
        Editable editable = edt_user_name.getText();
        String st = editable.toString().trim();
        int len = 0;
        // The cursor position is read before setText, which replaces the content and its
        // selection.
        int selEndIndex =  Selection.getSelectionEnd(editable);
        for (int i = 0; i < st.length(); i++) {
            char charAt = st.charAt(i);
            if ((charAt >= ' ') && (charAt <= 'z')) {
                len++;
            } else {
                len += 2;
            }
            if (len > mTextMaxlenght) {
                String newStr = st.substring(0, i);//截取最大输入长度的字符串,赋值给输入框
                edt_user_name.setText(newStr);
                editable = edt_user_name.getText();

                int newLen = editable.length();//新字符串的长度

                // After the cut the old cursor may lie beyond the end, so it is clamped to the new
                // length.
                if (selEndIndex > newLen) {//旧光标位置超过字符串长度
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);//设置新光标所在位置
                break;
            }

        }
    }


    /**
     * Asks for confirmation first; confirming logs out through AccountManager and closes the
     * screen, and cancelling only dismisses the dialog.
     */
    private void logout() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountManager.getInstance(UserInfoActivity.this).logout(true);
                finish();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogUtils.createAndShowChooseDialog(this, getString(R.string.msg_logout),
                getString(R.string.confirm), positiveListener,
                getString(R.string.cancel), negativeListener, null);
    }
}
