/*
 * Drives a sign-in screen that uses a phone number and an SMS code, hosted by HomeActivity. Asking
 * for a code calls the OAuth service. When that succeeds, a 60-second countdown starts on the code
 * button, and a Handler loop redraws it every 250 ms. The server's reply can also prefill the code
 * field. Tapping login checks both fields and the contract box, shows the loading view and calls
 * AccountManager.login. The result comes back later through a LoginResultListener that is added in
 * onAttach and removed in onDetach. The field listeners, the countdown and the login results all
 * set the enabled state of the code and login buttons.
 */
package com.cyvonex.song.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.cyvonex.app.account.LoginResultListener;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseFragment;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.SmsCodeRequestInfo;
import com.cyvonex.song.home.activity.HomeActivity;
import com.cyvonex.song.interfaces.OnBackPressedListener;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.OAuthService;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.PatternChecker;
import com.cyvonex.song.view.ClearEditText;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.ToastView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Subscription;

public class LoginFragment extends BaseFragment implements OnBackPressedListener, View.OnClickListener {

    private static final String TAG = "LoginFragment";

    /**
     * Message code for every countdown tick. COUNT_DOWN_INTERVAL is the delay in milliseconds
     * between ticks, so the label refreshes four times a second.
     */
    private final static int REFRESH_TIMER = 0x01;
    private final static int COUNT_DOWN_INTERVAL = 250;

    private ClearEditText phoneEditText;
    private ClearEditText smsCodeEditText;
    private TextView getSmsCodeText;
    private TextView loginText;
    private LoadingView loadingView;
    private TextView confirmContractText;
    private TextView getUserContractText;
    private ImageView closeImg;
    private ImageView phoneImg;
    private ImageView smsCodeImg;
    private ImageView confirmContractImg;
    private ToastView toastView;
    private RelativeLayout rootView;
    private LinearLayout loginView;
    private ScrollView scrollView;

    private HomeActivity context;
    private LoginResultListener mLoginResultListener;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Runs the countdown loop on the main thread. Each REFRESH_TIMER message redraws the label and
     * posts the next tick only while updateTimeView returns true, so the loop ends by itself once
     * 60 seconds pass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_TIMER) {
                long runTime = SystemClock.uptimeMillis();
                if(updateTimeView(runTime)){
                    Message message = Message.obtain();
                    message.what = REFRESH_TIMER;
                    handler.sendMessageDelayed(message, COUNT_DOWN_INTERVAL);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Uptime in milliseconds when the last code request succeeded, or -1 before any has.
     * updateTimeView measures elapsed time from this value.
     */
    private long mLastTime = -1;
    /**
     * True while the countdown label shows. The phone field's listener checks it, so typing cannot
     * re-enable the code button during a countdown.
     */
    private boolean isOnCountDownTimer = false;
    private final int COUNTDOWN_TIMER_NORMAL = 0;
    private final int COUNTDOWN_TIMER_START = 1;
    private final int COUNTDOWN_TIMER_STOP = 2;
    /**
     * Becomes START when a code request succeeds and STOP when the 60 seconds run out.
     * updateTimeView asks for another tick only while it is START.
     */
    private int countdownTimerState = COUNTDOWN_TIMER_NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        // Views are bound before initView because initView attaches listeners to them.
        bindView(root);
        initView();
        return root;
    }

    private void bindView(View root) {
        closeImg = (ImageView) root.findViewById(R.id.iv_back);
        phoneImg = (ImageView) root.findViewById(R.id.iv_phone);
        phoneEditText = (ClearEditText) root.findViewById(R.id.et_phone);
        smsCodeImg = (ImageView) root.findViewById(R.id.iv_sms_code);
        smsCodeEditText = (ClearEditText) root.findViewById(R.id.et_sms_code);
        getSmsCodeText = (TextView) root.findViewById(R.id.tv_get_sms_code);
        loginText = (TextView) root.findViewById(R.id.tv_login);
        confirmContractImg = (ImageView) root.findViewById(R.id.iv_confirm_contract);
        confirmContractText = (TextView) root.findViewById(R.id.tv_confirm_contract);
        getUserContractText = (TextView) root.findViewById(R.id.tv_user_contract);
        loadingView = (LoadingView) root.findViewById(R.id.view_loading);
        toastView = (ToastView) root.findViewById(R.id.view_toast);
        rootView = (RelativeLayout)root.findViewById(R.id.root);
        scrollView = (ScrollView)root.findViewById(R.id.sv_login);
        loginView = (LinearLayout)root.findViewById(R.id.ll_login);
    }

    private void initView() {
        // The screen height below the visible window frame is taken as the keyboard height, and
        // more than 15% of the screen counts as open. Example: a root height of 1920 gives a
        // threshold of 288; a frame ending at 1100 leaves 820, so the form moves up. The listener
        // is kept in keyboardListener so onDestroyView can remove that same instance.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                DebugLog.e(TAG, "keypadHeight = " + keypadHeight);
                if (keypadHeight > screenHeight * 0.15) {
                    DebugLog.e(TAG, "keyboard open");
                    // The 10 dp upward shift is posted 10 ms later instead of being applied inside
                    // the layout pass; closing the keyboard resets it at once.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.setTranslationY(DisplayUtil.dip2px(context, -10f));
                        }
                    }, 10);
                } else {
                    DebugLog.e(TAG, "keyboard close");
                    scrollView.setTranslationY(0);
                }
            }
        });

        closeImg.setOnClickListener(this);

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneImg.setSelected(hasFocus);
            }
        });
        // Login is enabled only when both fields are non-blank after trimming and the reported
        // state equals IME_ACTION_DONE; any other state disables it. The code button follows the
        // same rule for the phone field alone, but is left as it is while a countdown runs.
        phoneEditText.setEditTextStateListener(new ClearEditText.EditTextStateListener() {
            @Override
            public void editTextStateChange(int state) {
                if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim())
                        && !TextUtils.isEmpty(smsCodeEditText.getText().toString().trim()) && state == EditorInfo.IME_ACTION_DONE) {
                    loginText.setEnabled(true);
                } else {
                    loginText.setEnabled(false);
                }

                if (!isOnCountDownTimer) {
                    if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim()) && state == EditorInfo.IME_ACTION_DONE) {
                        getSmsCodeText.setEnabled(true);
                    } else {
                        getSmsCodeText.setEnabled(false);
                    }
                }
            }
        });
        // Both action buttons start disabled until a field listener enables them.
        getSmsCodeText.setEnabled(false);
        getSmsCodeText.setOnClickListener(this);

        smsCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                smsCodeImg.setSelected(hasFocus);
            }
        });
        // Uses the same login rule as the phone listener, so either field can enable login, but
        // this one never touches the code button.
        smsCodeEditText.setEditTextStateListener(new ClearEditText.EditTextStateListener() {
            @Override
            public void editTextStateChange(int state) {
                if (!TextUtils.isEmpty(smsCodeEditText.getText().toString().trim())
                        && !TextUtils.isEmpty(phoneEditText.getText().toString().trim()) && state == EditorInfo.IME_ACTION_DONE) {
                    loginText.setEnabled(true);
                } else {
                    loginText.setEnabled(false);
                }
            }
        });
        loginText.setEnabled(false);
        loginText.setOnClickListener(this);

        // The contract box starts checked. Both the icon and its label toggle it in onClick.
        confirmContractImg.setSelected(true);
        confirmContractImg.setOnClickListener(this);
        confirmContractText.setOnClickListener(this);
        getUserContractText.setOnClickListener(this);

        // The root and form containers listen for clicks only so that a tap outside the fields
        // reaches onClick. There it hides the keyboard and then falls through to the default case.
        loginView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        context.clearFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click, whatever its target, hides the soft keyboard first.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.iv_back:
                context.popFragment();
                break;

            case R.id.tv_get_sms_code:
                // If the phone check fails, only a toast is shown and no request is sent.
                if(checkPhoneNumber()) {
                    SmsCodeRequestInfo info = new SmsCodeRequestInfo();
                    info.setMobile(phoneEditText.getText().toString().trim());
                    getSmsCode("jingle_app",info);
                }else {
                    showCustomToast(getString(R.string.login_toast_phone_number_error));
                }
                break;

            case R.id.tv_login:
                final String phoneNumber = phoneEditText.getText().toString().trim();
                final String smsCode = smsCodeEditText.getText().toString().trim();
                // When both fields pass and the contract is checked, login is disabled and the
                // loading view shown; the listener's onResult undoes both. If the contract is
                // unchecked, only a toast is shown. If a field check fails, login is re-enabled
                // without any message.
                if (checkPhoneNumber() && checkSmsCode()) {
                    if (confirmContractImg.isSelected()) {
                        loginText.setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                        AccountManager.getInstance(context).login(phoneNumber, smsCode);
                    } else {
                        showCustomToast(getString(R.string.login_please_confirm_user_contract));
                    }
                } else {
                    loginText.setEnabled(true);
                }
                break;

            case R.id.iv_confirm_contract:
            case R.id.tv_confirm_contract:
                confirmContractImg.setSelected(!confirmContractImg.isSelected());
                break;
            case R.id.tv_user_contract:
                context.addFragment("/user/contract");
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a HomeActivity. The login listener is added here so that
        // results arriving while attached reach this fragment.
        context = (HomeActivity) activity;
        registerLoginListener();
        DebugLog.e(TAG, "attach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterLoginListener();
        // Drops any pending tick so the countdown loop stops touching views after detach.
        handler.removeMessages(REFRESH_TIMER);
        DebugLog.e(TAG, "detach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // The listener sits on the window's observer, which outlives this view.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        DebugLog.e(TAG, "destroy view");
    }

    /**
     * Disables the code button for the whole request so repeated taps cannot send it again. The
     * subscription is passed to BaseFragment's addSubscription.
     */
    private void getSmsCode(String clientId, SmsCodeRequestInfo info){

        getSmsCodeText.setEnabled(false);

        OAuthService getSmsCodeService = ReHttpUtils.getRetrofit(false).create(OAuthService.class);
        Subscription subscription = getSmsCodeService.getSmsCode(clientId,info)
                .subscribe(new ReSubscriber<ResponseBody>(false) {

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        // Any failure re-enables the button. It shows the server's message, or the
                        // default error text when that message is empty.
                        getSmsCodeText.setEnabled(true);
                        if(TextUtils.isEmpty(errorMessage.getError().getMessage())){
                            showCustomToast(getString(R.string.error_msg_default));
                        }else {
                            showCustomToast(errorMessage.getError().getMessage());
                        }
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        getSmsCodeText.setEnabled(true);
                        showCustomToast(getString(R.string.exception_msg_default));
                        return true;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The countdown starts as soon as the request succeeds, before the body is
                        // read.
                        countdownTimerState = COUNTDOWN_TIMER_START;
                        mLastTime = SystemClock.uptimeMillis();
                        setCountDownTimer();

                        String code = "";
                        // Reads the body as JSON and takes its "code" value. If parsing fails or
                        // the key is missing, code stays empty and the field is not changed.
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            code = jsonObject.getString("code");
                        } catch (Exception e){
                        }

                        // prefill the code when the server returns it
                        if (!TextUtils.isEmpty(code)) {
                            smsCodeEditText.setText(code);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Creates the listener only once and reuses it, so unregisterLoginListener removes the same
     * instance that was added.
     */
    private void registerLoginListener() {
        if (mLoginResultListener == null) {
            mLoginResultListener = generateLoginResultListener();
        }
        AccountManager.getInstance(context).addLoginResultListener(mLoginResultListener);
    }

    private void unregisterLoginListener() {
        if (mLoginResultListener != null) {
            AccountManager.getInstance(context).removeLoginResultListener(mLoginResultListener);
        }
    }

    /**
     * Both callbacks first hide the loading view and re-enable login, undoing what the login click
     * set.
     */
    private LoginResultListener generateLoginResultListener() {
        return new LoginResultListener() {
            @Override
            public void onResult(int result) {
                loadingView.setVisibility(View.GONE);
                loginText.setEnabled(true);

                DebugLog.d(TAG, "onResult(int)");
                DebugLog.d(TAG, "param[result]: " + result);

                switch (result) {
                    case AccountManager.LOGIN_SUCCESS:
                        // The account is marked as logged in before routing. An age of 0 opens
                        // "/user/edit". Any other age clears the fragments and routes to
                        // "/user/center".
                        AccountManager.getInstance(context).changeStatusToLogin();
                        int age = AccountManager.getInstance(context).getAge();
                        if (age == 0) {
                            context.switchFragment("/user/edit");
                        } else {
                            context.clearFragmentWithoutBGM();
                            Router.getInstance().build("/user/center").navigation();
                        }
                        break;

                    // Results 12 and 14 and LOGIN_EXCEPTION each show their own toast. Any other
                    // value only resets the loading state.
                    case 12:
                        showCustomToast(getString(R.string.login_toast_account_error));
                        break;

                    case 14:
                        showCustomToast(getString(R.string.login_toast_account_not_found));
                        break;

                    case AccountManager.LOGIN_EXCEPTION:
                        showCustomToast(getString(R.string.exception_msg_default));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onResult(int code, String resultCode, String msg) {
                loadingView.setVisibility(View.GONE);
                loginText.setEnabled(true);
                // A code of 401 shows the account-error toast. Any other code shows the server's
                // message, or the default error when that message is empty.
                if (code == 401) {
                    showCustomToast(getString(R.string.login_toast_account_error));
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        showCustomToast(msg);
                    } else {
                        showCustomToast(getString(R.string.error_msg_default));
                    }
                }
            }
        };
    }

    /**
     * Redraws the code button from elapsed time and returns whether another tick is needed.
     */
    private boolean updateTimeView(long runTime) {
        boolean ret = false;

        String sGetVerificationCodeAgain = getResources().getString(R.string.login_get_verification_code_again);
        String sMillisUntilFinished;

        // After 60 seconds the original label comes back. The button is enabled only if the phone
        // field has text. The state becomes STOP, so the method returns false and the loop ends.
        if (runTime - mLastTime >= 60000) { // normal state
            countdownTimerState = COUNTDOWN_TIMER_STOP;
            getSmsCodeText.setText(R.string.login_get_identify_code);
            if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                getSmsCodeText.setEnabled(true);
            } else {
                getSmsCodeText.setEnabled(false);
            }
            isOnCountDownTimer = false;
            ret = countdownTimerState == COUNTDOWN_TIMER_START;

        } else { // countdown state
            // Example: 52300 ms elapsed gives (61000 - 52300) / 1000 = 8, shown as "08". At 500 ms
            // it gives 60. The button stays disabled throughout.
            int rest = (int) ((61000 - (runTime - mLastTime)) / 1000);
            if (rest < 10) {
                sMillisUntilFinished = String.format(sGetVerificationCodeAgain,
                        "0" + rest);
            } else {
                sMillisUntilFinished = String.format(sGetVerificationCodeAgain,
                        rest + "");
            }
            getSmsCodeText.setText(sMillisUntilFinished);
            getSmsCodeText.setEnabled(false);

            isOnCountDownTimer = true;
            ret = countdownTimerState == COUNTDOWN_TIMER_START;
        }
        return ret;
    }

    /**
     * Sends the first tick with no delay; the handler schedules every later tick.
     */
    private void setCountDownTimer() {
        Message message = Message.obtain();
        message.what = REFRESH_TIMER;
        handler.sendMessage(message);
    }

    /**
     * Accepts trimmed text that PatternChecker.isNumber approves and that has at most 11
     * characters. No minimum length is checked here.
     */
    private boolean checkPhoneNumber() {
        String phoneNumber = phoneEditText.getText().toString().trim();
        return PatternChecker.isNumber(phoneNumber) && phoneNumber.length() <= 11;
    }

    private boolean checkSmsCode() {
        return !TextUtils.isEmpty(smsCodeEditText.getText().toString().trim());
    }

    /**
     * Every message goes through the single ToastView from the layout.
     */
    private void showCustomToast(String msg) {
        toastView.setMsg(msg);
        toastView.show();
    }

}
