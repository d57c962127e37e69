package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.callback.ItemActionListener;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.sns.ui.dialog.SignDialog;

/**
 * The signed-in user's own profile info (opened from their user page with "user_info" =
 * UserCenterBean, request 104): avatar, nickname, sex and signature; the signature row opens
 * SignDialog, and a saved signature gives RESULT_OK so the user page reloads.
 */
public class UserInfoActivity extends BaseActivity {
    private static final int SIGN_DIALOG = 1;
    private UserCenterBean userInfo;
    private TextView signText;
    private SignDialog signDialog;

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
        ((TextView) findViewById(R.id.user_info_nickname)).setText(userInfo.getNickname());
        ((TextView) findViewById(R.id.user_info_sex)).setText(userInfo.getSex() == 2 ? "女" : userInfo.getSex() == 1 ? "男" : "");
        signText = (TextView) findViewById(R.id.user_info_signature);
        showSignature(userInfo.getSignature());
        findViewById(R.id.user_info_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignDialog();
            }
        });
    }

    private void showSignature(String signature) {
        signText.setText(TextUtils.isEmpty(signature) ? getString(R.string.user_info_sign) : signature);
    }

    private void openSignDialog() {
        signDialog = new SignDialog();
        signDialog.setDialogTag(userInfo.getSignature());
        signDialog.setCallback(new ItemActionListener() {
            @Override
            public void onSuccess(int requestCode) {
                userInfo.setSignature(signDialog.getDialogTag());
                showSignature(userInfo.getSignature());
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
        }, SIGN_DIALOG);
        signDialog.show(this);
    }
}
