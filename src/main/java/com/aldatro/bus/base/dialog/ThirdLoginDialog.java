/*
 * Login dialog that signs a user in either with a phone number and a verification code or through
 * one of three social platforms started by ShareManager. onCreate builds the click, platform and
 * network listeners and hands them to the ShareManager and UserAuthDao it creates. onCreateView
 * shows the first screen, and the phone button swaps in a two-step layout whose mobile step slides
 * out for the code step. Every server call goes through UserAuthDao with an integer tag (100
 * platform login, 101 send code, 102 phone login), and the one AdvertDataListener switches on that
 * tag in onStart, onSuccess and onError. Both login paths end the same way: store the user in
 * AppManager, bind the push alias, call loginCallback.onSelect, post a LoginEvent on EventBus and
 * dismiss.
 */
package com.aldatro.bus.base.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.push.PushCommon;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.SharePlatformCallback;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.R;
import com.aldatro.bus.base.a.UserAuthDao;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.countdown.CountDownHelper;
import com.aldatro.bus.base.countdown.PhoneNumberValidator;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.base.ui.activity.WebViewBusActivity;
import com.aldatro.bus.base.ui.view.NumberInputView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * ThirdLoginDialog
 * <p>
 * desc:登录弹窗
 */
public class ThirdLoginDialog extends BusBaseDialog {

    private final int loginThirdPartyCode = 1001;
    private final int sendVerifyCode = 1002;
    private final int submitVerifyCode = 1003;

    /**
     * Container created in onCreateView that holds whichever screen is shown; showMobileLogin
     * empties and refills it, and it also anchors the transitions, the postDelayed calls and
     * keyboard hiding.
     */
    private FrameLayout rootLayout;
    private RelativeLayout mobileLayout, verifyLayout;
    private FrameLayout mobileActionLayout, verifyActionLayout;
    // 输入相关参数
    private EditText mobileInput, nicknameInput;
    private NumberInputView verifyCodeInput;
    // 手机号相关参数
    private final String mobileActionType = "1";
    private final String resendActionType = "2";
    // 发送验证码网络请求框
    private ProgressBar mobileProgress, verifyProgress;
    private TextView mobileActionText, verifyActionText;
    // 删除按钮,重新发送验证按钮,提示文本
    private ImageView deleteImage;
    private TextView sendVerifyButton, remindText;
    // 动作类型参数
    private String actionType;
    private String mobileNumber, nickname;
    // 登录方式
    private int loginType;
    /**
     * True from showMobileLogin until showVerifyStep; hideKeyboard only acts while it is set.
     */
    private boolean sendingInProgress = false;
    // 60-1倒计时自定义类
    private CountDownHelper countDownTimer;

    /**
     * Profile delivered by the platform COMPLETE callback; submitThirdPartyLogin reads it.
     */
    private ThirdLoginModel loginModel;
    private UserAuthDao loginManager;
    private TextView mobileNumberText;
    private ShareManager shareManager;

    /**
     * Optional receiver of the outcome: onSelect on login success, onCancel on close or a tag 100
     * error, each with the requestCode given in setLoginCallback.
     */
    private ItemTextListener loginCallback;


    /**
     * Passes loginManager the same name string that every request made by this dialog carries.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginManager != null) {
            loginManager.onDestroy("ThirdLoginDialog");
        }
    }

    /**
     * initListeners must run first, because ShareManager and UserAuthDao receive the shareListener
     * and volleyListener references here; in the other order both would get null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
        // share managers
        shareManager = new ShareManager(activity);
        shareManager.setPlatformCallback(shareListener);
        loginManager = new UserAuthDao();
        loginManager.setListener(volleyListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first screen closes with back or an outside touch again after a phone step.
        setCancelable(true);
        // Wrapping the inflated layout in a fresh FrameLayout lets showMobileLogin later replace
        // the whole content with removeAllViews.
        rootLayout = new FrameLayout(activity);
        inflater.inflate(R.layout.dialog_third_login, rootLayout, true);
        // All six first-screen views share clickListener, which dispatches on the view id.
        for (int id : new int[]{R.id.login_mobile, R.id.login_wechat, R.id.login_qq, R.id.login_sina,
                R.id.login_user_agreement, R.id.login_close_dialog}) {
            rootLayout.findViewById(id).setOnClickListener(clickListener);
        }
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Switches to the phone screen: the mobile and code layouts come from one inflate, and
     * showVerifyStep later slides between them. The dialog's own cancel is turned off here while
     * the cancelable field is left alone, so the close buttons still dismiss.
     */
    private void showMobileLogin() {
        sendingInProgress = true;
        setCancelable(false);
        // The first screen's views are dropped, so their listeners are not reached again.
        rootLayout.removeAllViews();
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_mobile_login, null);
        rootLayout.addView(root);

        mobileLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_mobile);
        verifyLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_verify);
        initMobileViews();
        initVerifyViews();
    }

    /**
     * Runs after the first code send succeeds: starts a 60 s countdown with 1 s ticks on the
     * resend button, then animates from the mobile layout to the code layout.
     */
    private void showVerifyStep() {
        countDownTimer = new CountDownHelper(60000, 1000);
        countDownTimer.setTickListener(new CountDownHelper.TickListener() {

            @Override
            public void onTimerFinish() {
                // At the end of the countdown the resend button, disabled when tapped, becomes
                // usable again.
                sendVerifyButton.setText("重新发送验证码");
                sendVerifyButton.setEnabled(true);
            }

            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Integer division floors the seconds, so 59400 ms remaining shows 59.
                sendVerifyButton.setText("重新发送验证码(" + millisUntilFinished / 1000 + ")");
            }
        });
        countDownTimer.start();

        // Focus moves to the code input before the layouts swap, so typing goes to it.
        verifyCodeInput.setFocusable(true);
        verifyCodeInput.setFocusableInTouchMode(true);
        verifyCodeInput.requestFocus();

        //render the animation
        TransitionManager.beginDelayedTransition(rootLayout, new Slide(Gravity.LEFT));
        // The mobile layout is only made INVISIBLE here so the left slide can play while it keeps
        // its space; the number field is disabled, so mobileNumber stays the number the code went
        // to.
        mobileLayout.setVisibility(View.INVISIBLE);
        mobileInput.setEnabled(false);

        // After 400 ms the exit transition is ended, the mobile layout is taken out of the layout
        // with GONE, and only then does the code layout slide in from the right, so the two slides
        // run one after the other.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionManager.endTransitions(rootLayout);
                mobileLayout.setVisibility(View.GONE);

                TransitionManager.beginDelayedTransition(rootLayout, new Slide(Gravity.RIGHT));
                verifyLayout.setVisibility(View.VISIBLE);
            }
        }, 400);
        // From here hideKeyboard does nothing, and the back arrow of the phone screen is hidden
        // for the code step.
        sendingInProgress = false;
        rootLayout.findViewById(R.id.back_dialog_mobile).setVisibility(View.GONE);
    }

    /**
     * Binds the mobile step, opens the keyboard on the number field and installs a key listener on
     * the dialog itself.
     */
    private void initMobileViews() {
        mobileInput = (EditText) rootLayout.findViewById(R.id.dialog_edit_mobile);
        mobileInput.setFocusable(true);
        mobileInput.setFocusableInTouchMode(true);
        mobileInput.requestFocus();
        KeyboardUtils.showKeyboard(mobileInput);
        remindText = (TextView) rootLayout.findViewById(R.id.dialog_remind_mobile);
        mobileActionText = (TextView) rootLayout.findViewById(R.id.dialog_action_mobile);
        mobileActionLayout = (FrameLayout) rootLayout.findViewById(R.id.dialog_action_layout_mobile);
        mobileProgress = (ProgressBar) rootLayout.findViewById(R.id.dialog_action_progress_mobile);
        mobileActionLayout.setOnClickListener(clickListener);
        rootLayout.findViewById(R.id.close_dialog_mobile).setOnClickListener(clickListener);
        deleteImage = (ImageView) rootLayout.findViewById(R.id.dialog_delete_image_mobile);

        rootLayout.findViewById(R.id.back_dialog_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Clearing the field resets the delete icon and hides the hint, the same state
        // onTextChanged sets for empty text.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText("");
                deleteImage.setImageResource(R.drawable.ksc_delete_all_d);
                remindText.setVisibility(View.GONE);
            }
        });
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input resets the action text color, icon and hint; any text switches the
                // action text to the other color. The number is only validated when the action
                // layout is tapped.
                if (TextUtils.isEmpty(s)) {
                    mobileActionText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_1));
                    deleteImage.setImageResource(R.drawable.ksc_delete_all_d);
                    remindText.setVisibility(View.GONE);
                } else {
                    mobileActionText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_7));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only ACTION_DOWN of Back is consumed: it hides the keyboard if it shows, otherwise goes
        // to hideKeyboard. ACTION_UP and all other keys return false and fall through to the
        // dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (KeyboardUtils.isKeyboardShowing(getActivity())) {
                            KeyboardUtils.hideKeyboard(rootLayout);
                        } else {
                            hideKeyboard();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Binds the code step. A code is submitted two ways: by the action layout when exactly four
     * characters are entered, or automatically once the input reports completion.
     */
    private void initVerifyViews() {
        verifyActionText = (TextView) rootLayout.findViewById(R.id.dialog_action_verify);
        verifyActionLayout = (FrameLayout) rootLayout.findViewById(R.id.dialog_action_layout_verify);
        verifyProgress = (ProgressBar) rootLayout.findViewById(R.id.dialog_action_progress_verify);
        verifyCodeInput = (NumberInputView) rootLayout.findViewById(R.id.input_box);
        sendVerifyButton = (TextView) rootLayout.findViewById(R.id.bnt_send_verify);
        mobileNumberText = (TextView) rootLayout.findViewById(R.id.dialog_text_mobile_number);

        verifyActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly four characters are required; for example three digits give the toast
                // and no request.
                if (verifyCodeInput.getInputText().length() == 4) {
                    submitVerifyCode(verifyCodeInput.getInputText());
                } else {
                    ToastUtils.showShortToast(activity, "请输入正确的验证码");
                }
            }
        });

        sendVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next tag 101 callbacks as a resend, so onStart restarts the countdown
                // instead of showing the mobile spinner; the button stays disabled until the
                // countdown finishes or the resend fails.
                actionType = resendActionType;
                requestVerifyCode(mobileNumber);
                sendVerifyButton.setEnabled(false);
            }
        });
        // The listener is cleared after the first completion, so the automatic submit fires once;
        // later attempts go through the action layout.
        verifyCodeInput.setListener(new NumberInputView.InputListener() {
            @Override
            public void onInputComplete(String text) {
                submitVerifyCode(text);
                verifyCodeInput.clearListener();
            }
        });
    }

    /**
     * requestCode comes back unchanged in every loginCallback call.
     */
    public void setLoginCallback(ItemTextListener callback, int requestCode) {
        this.loginCallback = callback;
        this.requestCode = requestCode;
    }

    /**
     * Turns the platform profile into a tag 100 login request. The sex string maps
     * case-sensitively: 男, 1 or m give 1, 女, 2 or f give 2, and anything else, including null or
     * M, gives 0.
     */
    private void submitThirdPartyLogin() {
        if (loginModel != null && loginManager != null) {
            String nickname = loginModel.getNickname();
            String openid = loginModel.getOpenId();
            String unionid = loginModel.getUnionId();
            String accessToken = loginModel.getAccessToken();
            String avatar = loginModel.getAvatar();
            String sexstr = loginModel.getSex();
            int sex = 0;
            if ("男".equals(sexstr) || "1".equals(sexstr) || "m".equals(sexstr)) {
                sex = 1;
            } else if ("女".equals(sexstr) || "2".equals(sexstr) || "f".equals(sexstr)) {
                sex = 2;
            }

            // A missing loginType, open id or access token stops here with a toast; the union id
            // may be empty.
            if (loginType == 0 || TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
                ToastUtils.showShortToast(activity, "三方登录信息错误");
            } else {
                // The JSON is built by concatenation; for example sex 1, avatar a and nickname b
                // give {"sex":1,"avatar":"a","nickname":"b"}.
                String extraInfo = "{\"sex\":" + sex + ",\"avatar\":\"" + avatar + "\",\"nickname\":\"" + nickname + "\"}";
                loginManager.loginWithThird(100, "ThirdLoginDialog", openid, unionid, extraInfo, accessToken, loginType, false);
            }
        } else {
            ToastUtils.showShortToast(activity, "三方登录信息为空");
        }
    }

    /**
     * Tag 101; the callbacks route the response by actionType, so callers set actionType before
     * calling this.
     */
    private void requestVerifyCode(String mobileNumber) {
        if (loginManager != null) {
            loginManager.sendVerifyCode(101, "ThirdLoginDialog", mobileNumber, "2");
        }
    }

    /**
     * Tag 102; uses the stored mobileNumber rather than the field text, so the login goes with the
     * number the code was sent to.
     */
    private void submitVerifyCode(String verifytCode) {
        if (loginManager != null) {
            loginManager.loginWithPhone(102, "ThirdLoginDialog", mobileNumber, "1", verifytCode);
        }
    }

    /**
     * Empty input returns false without any hint; an invalid number shows the invalid hint and
     * swaps the delete icon; a valid one hides the hint and returns true.
     */
    private boolean validateMobile() {
        boolean isValid = false;
        if (!TextUtils.isEmpty(mobileInput.getText())) {
            if (!PhoneNumberValidator.isValid(mobileInput.getText().toString())) {
                remindText.setText(getString(R.string.mobile_number_Invalid));
                remindText.setVisibility(View.VISIBLE);
                deleteImage.setImageResource(R.drawable.ksc_delete_all_p);
            } else {
                remindText.setVisibility(View.GONE);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Checks run in order and the first failure shows its hint and returns false: empty, shorter
     * than 2 or longer than 10 characters, equal to the platform nickname, or holding a listed
     * symbol. For example a fails as too short. Only a passing name is written back to loginModel.
     */
    private boolean validateNickname() {
        boolean isValid = false;
        if (TextUtils.isEmpty(nicknameInput.getText())) {
            remindText.setText(getString(R.string.user_nick_empty));
            remindText.setVisibility(View.VISIBLE);
        } else {
            nickname = nicknameInput.getText().toString();
            if (TextUtils.isEmpty(nickname)) {
                remindText.setText(getString(R.string.user_nick_empty));
                remindText.setVisibility(View.VISIBLE);
            } else if (nickname.length() < 2) {
                remindText.setText(getString(R.string.user_nick_short));
                remindText.setVisibility(View.VISIBLE);
            } else if (nickname.length() > 10) {
                remindText.setText(getString(R.string.user_nick_long));
                remindText.setVisibility(View.VISIBLE);
            } else if (nickname.equals(loginModel.getNickname())) {
                remindText.setText(getString(R.string.user_nick_used));
                remindText.setVisibility(View.VISIBLE);
            } else {
                // One character class of ASCII and full-width punctuation; find() rejects the name
                // if any of them appears anywhere, as in ab!c.
                String regx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p;
                Matcher m;
                p = Pattern.compile(regx);
                m = p.matcher(nickname);
                if (m.find()) {
                    remindText.setText(getString(R.string.user_nick_symbols));
                } else {
                    loginModel.setNickname(nickname);
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Gates the three platform buttons; when offline it toasts and the platform is not started.
     */
    private boolean checkNetwork() {
        boolean result = true;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
            result = false;
        }
        return result;
    }

    /**
     * Decides whether the close buttons may dismiss; only setCancelableState changes it, so it can
     * differ from the dialog's own cancel setting that showMobileLogin turns off.
     */
    private boolean cancelable = true;
    private SharePlatformCallback shareListener;
    private View.OnClickListener clickListener;
    private AdvertDataListener volleyListener;

    /**
     * Builds the listener objects that onCreate hands to ShareManager and UserAuthDao and that
     * onCreateView and initMobileViews attach to views.
     */
    private void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.login_user_agreement) {
                    Intent intent = new Intent(getActivity(), WebViewBusActivity.class);
                    intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", "http://static.cdn.example/html/user-protocol.html");
                    intent.putExtra("VIEWTEMPLET_PARAM_TITLE", "用户协议");
                    startActivity(intent);
                } else if (id == R.id.login_mobile) {
                    showMobileLogin();
                } else if (id == R.id.login_wechat) {
                    // Each platform button records its loginType code (2, 1 or 3) for
                    // submitThirdPartyLogin, and only when the network check passes.
                    if (checkNetwork()) {
                        shareManager.sharePlatform(ShareEnum.PlatformType.WX_FRIEND);
                        loginType = 2;
                    }
                } else if (id == R.id.login_qq) {
                    if (checkNetwork()) {
                        shareManager.sharePlatform(ShareEnum.PlatformType.QQ);
                        loginType = 1;
                    }
                } else if (id == R.id.login_sina) {
                    if (checkNetwork()) {
                        shareManager.sharePlatform(ShareEnum.PlatformType.SINA_WEIBO);
                        loginType = 3;
                    }
                } else if (id == R.id.dialog_action_layout_mobile) {
                    // On a valid number the action is disabled until the tag 101 callbacks
                    // re-enable it, and mobileNumber is stored for the resend and the phone login.
                    if (validateMobile()) {
                        mobileActionLayout.setEnabled(false);
                        actionType = mobileActionType;
                        requestVerifyCode(mobileInput.getText().toString());
                        mobileNumber = mobileInput.getText().toString();
                        mobileNumberText.setText(mobileNumber);
                    }
                } else if (id == R.id.close_dialog_mobile || id == R.id.close_dialog
                        || id == R.id.login_close_dialog) {
                    // Ignored while a platform login is between START and its result.
                    if (cancelable) {
                        KeyboardUtils.hideKeyboard(rootLayout);
                        // Dismiss waits 100 ms after hiding the keyboard, checks the dialog is
                        // still added and showing, and reports onCancel even when it was already
                        // gone.
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && isShowing2()) {
                                    dismiss();
                                }
                                if (loginCallback != null) {
                                    loginCallback.onCancel(requestCode, "cancel");
                                }
                            }
                        }, 100);
                    }
                }
            }
        };

        // START blocks closing and every other result restores it. COMPLETE with a model stores it
        // and submits the platform login; with null it only toasts.
        shareListener = new SharePlatformCallback() {
            @Override
            public void onPlatformResult(ShareEnum.PlatformType platformType, ShareEnum.ActionType actionType, ThirdLoginModel loginModel) {
                switch (actionType) {
                    case START:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_start));
                        ThirdLoginDialog.this.setCancelableState(false);
                        break;
                    case ERROR:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_error_login));
                        ThirdLoginDialog.this.setCancelableState(true);
                        break;
                    case ERROR_EMPYT_PLATFORM:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_empty_platform));
                        ThirdLoginDialog.this.setCancelableState(true);
                        break;
                    case ERROR_NO_WX_CLIENT:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_error_no_wx_client));
                        ThirdLoginDialog.this.setCancelableState(true);
                        break;
                    case ERROR_NO_QZONE_CLIENT:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_error_no_qzone_client));
                        ThirdLoginDialog.this.setCancelableState(true);
                        break;
                    case CANCEL:
                        ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.share_login_cancel));
                        ThirdLoginDialog.this.setCancelableState(true);
                        break;
                    case COMPLETE:
                        ThirdLoginDialog.this.setCancelableState(true);
                        if (loginModel == null) {
                            ToastUtils.showShortToast(ThirdLoginDialog.this.activity, ThirdLoginDialog.this.getString(R.string.third_login_empty));
                        } else {
                            ThirdLoginDialog.this.loginModel = loginModel;
                            ThirdLoginDialog.this.submitThirdPartyLogin();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // One listener serves all three requests, told apart by tag.
        volleyListener = new AdvertDataListener() {
            @Override
            public void onSuccess(int tag, BaseBean baseDataBean) {
                switch (tag) {
                    case 100:
                        // A null bean or null user counts as failure and dismisses; otherwise the
                        // user is stored, the push alias bound to the user id, the caller and
                        // EventBus subscribers told, and the dialog dismissed.
                        if (baseDataBean != null) {
                            BusUserBean.UserMasterBean user = ((BusUserBean) baseDataBean).getData();
                            if (user == null) {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), getString(R.string.login_failed));
                                dismiss();
                                return;
                            }
                            AppManager.getInstance().getUserProvider().setUserBean(user);
                            PushCommon.bindAlias(AppManager.getInstance().getContext(), user.getUserId());
                            ToastUtils.showShortToast(AppManager.getInstance().getContext(), getString(R.string.login_success));
                            if (loginCallback != null) {
                                loginCallback.onSelect(requestCode, "登录成功");
                            }
                            LoginEvent event = new LoginEvent();
                            event.setLogined(true);
                            EventBus.getDefault().post(event);
                            dismiss();
                        } else {
                            ToastUtils.showShortToast(AppManager.getInstance().getContext(), getString(R.string.login_failed));
                            dismiss();
                        }
                        break;
                    case 101:
                        // Only a first send reacts here, since for a resend the countdown was
                        // already restarted in onStart. Success moves on to the code step.
                        if (actionType.equals(mobileActionType)) {
                            if (baseDataBean != null) {
                                showVerifyStep();
                                mobileActionLayout.setEnabled(true);
                            } else {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "提交失败，请检查网络后重试");
                                mobileProgress.setVisibility(View.GONE);
                                mobileActionLayout.setEnabled(true);
                            }
                        }
                        break;
                    case 102:
                        // A null bean or user puts the code step back into its idle state: action
                        // text shown, input and action enabled, so the user can try again.
                        if (baseDataBean != null) {
                            BusUserBean.UserMasterBean user = ((BusUserBean) baseDataBean).getData();
                            if (user == null) {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "提交失败，请检查网络后重试");
                                showActionButton();
                                verifyCodeInput.setInputEnabled(true);
                                verifyActionLayout.setEnabled(true);
                                return;
                            }
                            AppManager.getInstance().getUserProvider().setUserBean(user);
                            PushCommon.bindAlias(AppManager.getInstance().getContext(), user.getUserId());
                            ToastUtils.showShortToast(AppManager.getInstance().getContext(), getString(R.string.login_success));
                            KeyboardUtils.hideKeyboard(verifyCodeInput);
                            if (loginCallback != null) {
                                loginCallback.onSelect(requestCode, "登录成功");
                            }
                            LoginEvent event = new LoginEvent();
                            event.setLogined(true);
                            EventBus.getDefault().post(event);
                            // Dismiss waits 150 ms after the keyboard is hidden.
                            verifyCodeInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 150);
                        } else {
                            ToastUtils.showShortToast(AppManager.getInstance().getContext(), "提交失败，请检查网络后重试");
                            showActionButton();
                            verifyCodeInput.setInputEnabled(true);
                            verifyActionLayout.setEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStart(int tag) {
                switch (tag) {
                    case 100:
                        // The phone views exist only after showMobileLogin, so a platform login
                        // reaches here with mobileProgress null.
                        if (mobileProgress != null) {
                            mobileProgress.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 101:
                        if (actionType.equals(mobileActionType)) {
                            mobileProgress.setVisibility(View.VISIBLE);
                        } else {
                            // A resend cancels the running countdown and starts it again from 60
                            // s.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }
                        }
                        break;
                    case 102:
                        // The phone login shows the spinner on the code action while the request
                        // runs.
                        mobileActionLayout.setEnabled(false);
                        showLoading();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(VolleyError volleyError, int tag) {
                // Errors only touch the views while the dialog is added and showing; otherwise a
                // plain failure toast is all that happens.
                if (isAdded() && isShowing2()) {
                    switch (tag) {
                        case 100:
                            String errorCode = volleyError.getmErrorCode();
                            // Error codes 717, 718 and 719 go to validateNickname; any other code
                            // toasts and reports onCancel with the error message.
                            if ("717".equals(errorCode) || "718".equals(errorCode) || "719".equals(errorCode)) {
                                validateNickname();
                            } else {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "登录失败");
                                if (loginCallback != null) {
                                    loginCallback.onCancel(requestCode, volleyError.getMessage());
                                }
                            }
                            break;
                        case 101:
                            ToastUtils.showShortToast(AppManager.getInstance().getContext(), "提交失败，请检查网络后重试");
                            // A failed first send restores the mobile action; a failed resend
                            // stops the countdown and re-enables the resend button at once.
                            if (actionType.equals(mobileActionType)) {
                                mobileProgress.setVisibility(View.GONE);
                                mobileActionLayout.setEnabled(true);
                            } else {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                sendVerifyButton.setText("重新发送验证码");
                                sendVerifyButton.setEnabled(true);
                            }
                            break;
                        case 102:
                            // 706 and 705 get their own toasts, and null or other codes the
                            // generic one; in every case the code action is re-enabled and its
                            // text shown again.
                            if (volleyError.getmErrorCode() != null && volleyError.getmErrorCode().equals("706")) {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "验证码过期");
                            } else if (volleyError.getmErrorCode() != null && volleyError.getmErrorCode().equals("705")) {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "验证码错误");
                            } else {
                                ToastUtils.showShortToast(AppManager.getInstance().getContext(), "提交失败，请检查网络后重试");
                            }
                            verifyActionLayout.setEnabled(true);
                            showActionButton();
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showShortToast(AppManager.getInstance().getContext(), "登录失败");
                }
            }
        };
        nicknameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isValid = validateNickname();
                if (!isValid) {
                    remindText.setVisibility(View.VISIBLE);
                } else {
                    remindText.setVisibility(View.GONE);
                }
            }
        };
    }

    private TextWatcher nicknameWatcher;

    /**
     * Keeps the cancelable field and the dialog's own cancel setting in step.
     */
    private void setCancelableState(boolean state) {
        this.cancelable = state;
        setCancelable(state);
    }

    /**
     * Stops the countdown started by showVerifyStep or by a resend when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows the code action's text and hides its spinner, the idle state after a failed phone
     * login.
     */
    private void showActionButton() {
        verifyActionLayout.setVisibility(View.VISIBLE);
        verifyProgress.setVisibility(View.GONE);
        verifyActionText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the code action's spinner in place of its text while tag 102 runs.
     */
    private void showLoading() {
        verifyActionLayout.setVisibility(View.VISIBLE);
        verifyProgress.setVisibility(View.VISIBLE);
        verifyActionText.setVisibility(View.GONE);
    }

    /**
     * Only hides the keyboard while sendingInProgress, that is between showMobileLogin and
     * showVerifyStep.
     */
    private void hideKeyboard() {
        if (sendingInProgress) {
            KeyboardUtils.hideKeyboard(rootLayout);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 150);

        }
    }

}
