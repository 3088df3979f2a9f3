/*
 * Collects a display name and an age from the user, sends them to the profile service and then
 * routes to the user center. onCreateView binds the views and wires the listeners. The name
 * field's state callback and the age picker callback both decide whether the enter button is
 * enabled, and in both a non-empty trimmed name is required and an age must have been picked. A
 * global layout listener guesses whether the soft keyboard is open by comparing the visible window
 * frame with the root height, and shifts the scroll view. The host must be a HomeActivity, cast in
 * onAttach and used by onClick, onDestroyView and the success path.
 */
package com.cyvonex.song.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseFragment;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.UserInfo;
import com.cyvonex.song.home.activity.HomeActivity;
import com.cyvonex.song.interfaces.OnBackPressedListener;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.ProfileService;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.view.ClearEditText;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.SelectAgeView;
import com.cyvonex.song.view.ToastView;

import rx.Subscription;

public class EditUserInfoFragment extends BaseFragment implements OnBackPressedListener, View.OnClickListener{

    private static final String TAG = "EditUserInfoFragment";
    private RelativeLayout rootView;
    private ScrollView scrollView;
    private LinearLayout editView;
    private ImageView skipImg;
    private ImageView nameImg;
    private ClearEditText nameEditText;
    private View ageView;
    private ImageView ageImg;
    private TextView ageText;
    private SelectAgeView selectAgeView;
    private TextView enterText;
    private LoadingView loadingView;
    private ToastView toastView;

    /**
     * Zero-based index last chosen in the age picker; the picker reopens at it and the request
     * sends it plus one.
     */
    public int agePosition;
    /**
     * Label of the picked age, the same text written into ageText.
     */
    public String stringAge;
    /**
     * Set in onAttach; onClick and onDestroyView dereference it, so they assume the fragment is
     * attached.
     */
    private HomeActivity context;
    /**
     * Kept so onDestroyView can remove exactly the instance that initView registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindView must run before initView, because initView reads every field that bindView
        // assigns.
        View view = inflater.inflate(R.layout.fragment_edit_user_info, container, false);
        bindView(view);
        initView();
        return view;
    }

    private void bindView(View v) {
        rootView = (RelativeLayout) v.findViewById(R.id.root);
        scrollView = (ScrollView) v.findViewById(R.id.sv_edit_user_info);
        editView = (LinearLayout) v.findViewById(R.id.ll_edit_user_info);
        skipImg = (ImageView) v.findViewById(R.id.iv_skip);
        nameImg = (ImageView) v.findViewById(R.id.iv_name);
        nameEditText = (ClearEditText) v.findViewById(R.id.et_name);
        ageView = v.findViewById(R.id.rl_select_age);
        ageImg = (ImageView) v.findViewById(R.id.iv_age);
        ageText = (TextView) v.findViewById(R.id.tv_age_hint);
        selectAgeView = (SelectAgeView) v.findViewById(R.id.view_select_age);
        enterText = (TextView) v.findViewById(R.id.tv_enter);
        loadingView = (LoadingView) v.findViewById(R.id.view_loading);
        toastView = (ToastView) v.findViewById(R.id.view_toast);
    }

    private void initView() {

        // add keyboard listener
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The visible frame's bottom drops when the keyboard covers the window, so
                        // screen height minus r.bottom approximates the keyboard height.
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rootView.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);

                        DebugLog.e(TAG,"keypadHeight = " + heightDifference);

                        // The 15% threshold ignores small gaps such as a navigation bar: with a
                        // 2000px screen and r.bottom at 1400 the gap is 600, above 300, so the
                        // keyboard counts as open.
                        if (heightDifference > (screenHeight * 0.15)) {
                            DebugLog.e(TAG,"keyboard open");

                            // After a 10 ms delay the scroll view is lifted by 10dp through a
                            // negative translation, not by scrolling.
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.setTranslationY(DisplayUtil.dip2px(context,-10));
                                }
                            },10);
                        } else {
                            DebugLog.e(TAG,"keyboard close");
                            // Any gap at or below the threshold counts as closed and restores the
                            // original position.
                            scrollView.setTranslationY(0);
                        }

                    }

                });

        // The root and the edit container match no case in onClick, so tapping them only hides the
        // keyboard.
        rootView.setOnClickListener(this);

        editView.setOnClickListener(this);

        skipImg.setOnClickListener(this);

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name icon's selected state tracks the field's focus.
                nameImg.setSelected(hasFocus);
            }
        });

        nameEditText.setEditTextStateListener(new ClearEditText.EditTextStateListener() {
            @Override
            public void editTextStateChange(int state) {

                // Truncation runs first so the emptiness check below sees the shortened text.
                checkInput();

                // This path also requires the Done action and a picked age, since ageImg becomes
                // selected only in the age callback.
                if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())
                        && ageImg.isSelected()
                        && state == EditorInfo.IME_ACTION_DONE) {
                    enterText.setEnabled(true);
                } else {
                    enterText.setEnabled(false);
                }
            }
        });

        ageView.setOnClickListener(this);

        // The age hint stays disabled until a value is picked.
        ageText.setEnabled(false);

        selectAgeView.setOnSelectedAge(onSelectedAge);

        enterText.setEnabled(false);

        enterText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on every click before the switch, including clicks that match no
        // case.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.iv_skip:
                // go to user center
                context.clearFragmentWithoutBGM();
                Router.getInstance().build("/user/center").navigation();
                break;
            case R.id.rl_select_age:
                // repeat select age
                selectAgeView.setVisibility(View.VISIBLE);
                // The picker is reopened at the last picked position instead of the start.
                selectAgeView.setInit(agePosition);
                break;
            case R.id.tv_enter:
                // update user name and age
                updateUserInfo();
                break;
        }
    }

    private void checkInput() {

        // Counts a weighted length: characters 32 to 122 count 1 and all others count 2, with a
        // limit of 30. For sixteen two-weight characters the weight reaches 32 at index 15, so the
        // first 15 are kept.
        int mTextMaxlenght = 0;

        Editable editable = nameEditText.getText();
        String str = editable.toString().trim();

        // The caret is saved before setText moves it and is later clamped to the new length.
        int selEndIndex = Selection.getSelectionEnd(editable);

        for (int i = 0; i < str.length (); i++) {

            char c = str.charAt(i);
            if (c >= 32 && c <= 122) {
                mTextMaxlenght += 1;
            } else {
                mTextMaxlenght += 2;
            }

            if (mTextMaxlenght > 30) {
                // The trimmed string is written back, so truncation also drops leading and
                // trailing spaces.
                String newStr = str.substring(0, i);
                nameEditText.setText(newStr);
                editable = nameEditText. getText();

                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }

                Selection.setSelection(editable, selEndIndex);
                break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a HomeActivity.
        context = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides any open keyboard when the view goes away.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // The listener sits on the window's observer, which outlives this view.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public boolean onBackPressed() {
        // An open picker consumes the back press; otherwise false lets the host handle it.
        if (selectAgeView.getVisibility() == View.VISIBLE) {
            selectAgeView.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Stores the picked age, shows it, marks the age icon selected and re-evaluates the enter
     * button.
     */
    SelectAgeView.OnSelectedAge onSelectedAge = new SelectAgeView.OnSelectedAge() {
        @Override
        public void onSelected(String age, int position) {
            stringAge = age;
            agePosition = position;
            ageText.setText(age);
            ageText.setEnabled(true);
            ageImg.setSelected(true);

            // Unlike the name listener, this path needs no Done action, only a non-empty trimmed
            // name.
            if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                enterText.setEnabled(true);
            } else {
                enterText.setEnabled(false);
            }
        }
    };

    private void updateUserInfo() {

        // The loading view stays up until one of the three callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);

        UserInfo userInfo = new UserInfo();
        userInfo.setName(nameEditText.getText().toString().trim());
        // The picker position is zero-based, so position 0 sends age 1.
        userInfo.setAge(agePosition + 1);


        ProfileService profileService = ReHttpUtils.getRetrofit(true).create(ProfileService.class);
        Subscription subscription = profileService.putMe(userInfo)
                .subscribe(new ReSubscriber<Void>(true) {
                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        loadingView.setVisibility(View.GONE);
                        // An empty server message falls back to the default error string.
                        if (TextUtils.isEmpty(errorMessage.getError().getMessage())) {
                            showCustomToast(getString(R.string.error_msg_default));
                        } else {
                            showCustomToast(errorMessage.getError().getMessage());
                        }
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable throwable) {
                        DebugLog.e("aaa", throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        // Network or parsing failures show a generic exception message, not a
                        // server message.
                        showCustomToast(getString(R.string.exception_msg_default));
                        return true;
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The response body is Void; success only hides loading and routes on.
                        loadingView.setVisibility(View.GONE);

                        // go to user center
                        context.clearFragmentWithoutBGM();
                        Router.getInstance().build("/user/center").navigation();
                    }
                });
        // The subscription is handed to the inherited addSubscription instead of being discarded.
        addSubscription(subscription);
    }

    /**
     * All feedback goes through the in-layout ToastView, which takes the message and is then
     * shown.
     */
    private void showCustomToast(String msg){
        toastView.setMsg(msg);
        toastView.show();
    }

}
