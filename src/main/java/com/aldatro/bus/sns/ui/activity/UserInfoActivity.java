package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BusUserBean;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.callback.ItemActionListener;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.ui.dialog.SignDialog;
import com.veldaTia.dialog.NickNameDialog;
import com.veldaTia.dialog.SexualDialog;

/**
 * The signed-in user's own profile info (opened from their user page with "user_info" =
 * UserCenterBean, request 104): avatar, nickname, sex and signature; the rows open
 * NickNameDialog, SexualDialog and SignDialog, and a saved value gives RESULT_OK so the user page
 * reloads.
 */
public class UserInfoActivity extends BaseActivity {
    private static final int SIGN_DIALOG = 1;
    private static final int NICKNAME_DIALOG = 2;
    private static final int SEX_DIALOG = 3;
    private UserCenterBean userInfo;
    private TextView signText;
    private BusBaseDialog signDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("编辑资料");
        userInfo = (UserCenterBean) getIntent().getSerializableExtra("user_info");
        if (userInfo == null) {
            userInfo = new UserCenterBean();
        }
        ImageView avatar = (ImageView) findViewById(R.id.user_info_avatar);
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader.getInstance().loadImageWithOptions(this, userInfo.getAvatar(), avatar, AppConstants.avatarOptions);
        }
        showNicknameAndSex();
        findViewById(R.id.user_info_nickname_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(new NickNameDialog(), userInfo.getNickname(), NICKNAME_DIALOG);
            }
        });
        findViewById(R.id.user_info_sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(new SexualDialog(), String.valueOf(userInfo.getSex()), SEX_DIALOG);
            }
        });
        signText = (TextView) findViewById(R.id.user_info_signature);
        showSignature(userInfo.getSignature());
        findViewById(R.id.user_info_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(new SignDialog(), userInfo.getSignature(), SIGN_DIALOG);
            }
        });
    }

    private void showSignature(String signature) {
        signText.setText(TextUtils.isEmpty(signature) ? getString(R.string.user_info_sign) : signature);
    }

    private void showNicknameAndSex() {
        ((TextView) findViewById(R.id.user_info_nickname)).setText(userInfo.getNickname());
        ((TextView) findViewById(R.id.user_info_sex)).setText(userInfo.getSex() == 2 ? "女" : userInfo.getSex() == 1 ? "男" : "");
    }

    /** The signature, nickname or sex dialog; a value it saved shows here and gives RESULT_OK. */
    private void openDialog(BusBaseDialog dialog, String value, int dialogId) {
        signDialog = dialog;
        signDialog.setDialogTag(value);
        signDialog.setCallback(new ItemActionListener() {
            @Override
            public void onSuccess(int requestCode) {
                if (requestCode == SIGN_DIALOG) {
                    userInfo.setSignature(signDialog.getDialogTag());
                    showSignature(userInfo.getSignature());
                } else if (requestCode == NICKNAME_DIALOG) {
                    userInfo.setNickname(signDialog.getDialogTag());
                } else {
                    userInfo.setSex(Integer.parseInt(signDialog.getDialogTag()));
                }
                showNicknameAndSex();
                BusUserBean.UserMasterBean session = (BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean();
                if (session != null) {
                    session.setNickname(userInfo.getNickname());
                    session.setSex(userInfo.getSex());
                    session.setSignature(userInfo.getSignature());
                    AppManager.getInstance().getUserProvider().setUserBean(session);
                }
                setResult(RESULT_OK);
                signDialog.dismiss();
            }

            @Override
            public void onClose(int requestCode) {
                signDialog.dismiss();
            }

            @Override
            public void onShow(int itemId) {
            }

            @Override
            public void onHide(int itemId) {
            }

            @Override
            public void onPlay(int itemId) {
            }

            @Override
            public void onStop(int itemId) {
            }
        }, dialogId);
        signDialog.show(this);
    }
}
