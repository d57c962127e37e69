/*
 * Edits the signed-in user's profile. The nickname, sex and signature rows each open a dialog
 * through openDialog, seeded with the current value. When a dialog reports success, the new value
 * goes into userInfo, into the cached session user bean, back to the caller as RESULT_OK and out
 * as a UserInfoEvent. The avatar goes through onActivityResult: the picked path (request 19999) is
 * sent to PhotoCropActivity, and the crop result (request 3) is uploaded through UserDao, whose
 * reply updates the same places.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.callback.ItemActionListener;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.event.UserInfoEvent;
import com.aldatro.bus.sns.ui.dialog.SignDialog;
import com.veldaTia.dialog.NickNameDialog;
import com.veldaTia.dialog.SexualDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The signed-in user's own profile info (opened from their user page with "user_info" =
 * UserCenterBean, request 104): avatar, nickname, sex and signature; the rows open
 * NickNameDialog, SexualDialog and SignDialog, and a saved value gives RESULT_OK so the user page
 * reloads. The avatar row picks one picture (request 19999), crops it (request 3) and uploads it.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Dialog ids given to setCallback and returned as requestCode in onSuccess, where they choose
     * which field the dialog's tag is written to.
     */
    private static final int SIGN_DIALOG = 1;
    private static final int NICKNAME_DIALOG = 2;
    private static final int SEX_DIALOG = 3;
    /**
     * Request id passed to UserDao for the avatar upload; the upload listener does not check it.
     */
    private static final int AVATAR_UPLOAD = 4;
    private UserCenterBean userInfo;
    private ImageView avatar;
    private TextView signText;
    /**
     * Holds the most recently opened dialog; the callbacks read and dismiss this field, not the
     * dialog they were created for.
     */
    private BusBaseDialog signDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("编辑资料");
        // An intent without "user_info" gets an empty bean, so the getters below never run on
        // null.
        userInfo = (UserCenterBean) getIntent().getSerializableExtra("user_info");
        if (userInfo == null) {
            userInfo = new UserCenterBean();
        }
        avatar = (ImageView) findViewById(R.id.user_info_avatar);
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader.getInstance().loadImageWithOptions(this, userInfo.getAvatar(), avatar, AppConstants.avatarOptions);
        }
        findViewById(R.id.user_info_avatar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("max_pic", 1);
                // Opens page 19 for a result under request 19999, with "max_pic" 1 in the bundle;
                // the reply is handled in onActivityResult.
                AppManager.getInstance().getUserCache().openPageForResult(UserInfoActivity.this, 19, bundle, 19999);
            }
        });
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
                // Sex travels as its int written as a string; onSuccess turns the tag back into an
                // int with Integer.parseInt.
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
        // A null or empty signature shows the placeholder string instead.
        signText.setText(TextUtils.isEmpty(signature) ? getString(R.string.user_info_sign) : signature);
    }

    /**
     * Sex 2 shows 女, 1 shows 男, and any other value shows an empty text.
     */
    private void showNicknameAndSex() {
        ((TextView) findViewById(R.id.user_info_nickname)).setText(userInfo.getNickname());
        ((TextView) findViewById(R.id.user_info_sex)).setText(userInfo.getSex() == 2 ? "女" : userInfo.getSex() == 1 ? "男" : "");
    }

    /** The signature, nickname or sex dialog; a value it saved shows here and gives RESULT_OK. */
    private void openDialog(BusBaseDialog dialog, String value, int dialogId) {
        signDialog = dialog;
        // The dialog tag carries the value both ways: it is seeded with the current value here and
        // read back as the edited value in onSuccess.
        signDialog.setDialogTag(value);
        signDialog.setCallback(new ItemActionListener() {
            @Override
            public void onSuccess(int requestCode) {
                // Any id other than SIGN_DIALOG and NICKNAME_DIALOG is treated as sex, so the tag
                // must then hold an integer string or Integer.parseInt throws
                // NumberFormatException.
                if (requestCode == SIGN_DIALOG) {
                    userInfo.setSignature(signDialog.getDialogTag());
                    showSignature(userInfo.getSignature());
                } else if (requestCode == NICKNAME_DIALOG) {
                    userInfo.setNickname(signDialog.getDialogTag());
                } else {
                    userInfo.setSex(Integer.parseInt(signDialog.getDialogTag()));
                }
                // Runs for every dialog, since nickname and sex share one display method; the
                // signature branch has already refreshed its own text.
                showNicknameAndSex();
                // All three fields are copied into the cached session bean, not only the edited
                // one, and stored back through setUserBean; with no session bean the cache is left
                // alone.
                BusUserBean.UserMasterBean session = (BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean();
                if (session != null) {
                    session.setNickname(userInfo.getNickname());
                    session.setSex(userInfo.getSex());
                    session.setSignature(userInfo.getSignature());
                    AppManager.getInstance().getUserProvider().setUserBean(session);
                }
                // RESULT_OK tells the opening page to reload, and the event reaches any other
                // subscribers.
                setResult(RESULT_OK);
                EventBus.getDefault().post(new UserInfoEvent(true));
                signDialog.dismiss();
            }

            @Override
            public void onClose(int requestCode) {
                // Closing without saving only dismisses: userInfo, the session and the result stay
                // unchanged.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path of "image_path_array" goes on to the crop page; an empty or missing
        // list does nothing.
        if (requestCode == 19999 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("image_path_array");
            if (paths != null && !paths.isEmpty()) {
                // The crop result comes back under request 3, handled by the next branch.
                PhotoCropActivity.start(this, paths.get(0), 0, 0, 2, 0);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            // A new UserDao per upload; only onSuccess changes anything, so a failed upload leaves
            // the avatar, session and result as they were.
            UserDao userDao = new UserDao();
            userDao.setListener(new AdvertDataListener() {
                @Override
                public void onStart(int requestId) {
                }

                @Override
                public void onSuccess(int requestId, BaseBean bean) {
                    // A reply without data returns early and changes nothing.
                    BusUserBean.UserMasterBean reply = ((BusUserBean) bean).getData();
                    if (reply == null) {
                        return;
                    }
                    userInfo.setAvatar(reply.getAvatar());
                    ImageLoader.getInstance().loadImageWithOptions(UserInfoActivity.this, reply.getAvatar(), avatar, AppConstants.avatarOptions);
                    BusUserBean.UserMasterBean session = (BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean();
                    if (session != null) {
                        // Only the avatar is copied into the session bean here; the other fields
                        // keep their cached values.
                        session.setAvatar(reply.getAvatar());
                        AppManager.getInstance().getUserProvider().setUserBean(session);
                    }
                    setResult(RESULT_OK);
                    EventBus.getDefault().post(new UserInfoEvent(true));
                }

                @Override
                public void onError(VolleyError error, int requestId) {
                }
            });
            // The cropped file's path comes from EXTRA_IMAGE_URL and is sent with AVATAR_UPLOAD as
            // request id and the class name as tag.
            userDao.uploadAvatar(AVATAR_UPLOAD, "UserInfoActivity", new File(data.getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL)));
        }
    }
}
