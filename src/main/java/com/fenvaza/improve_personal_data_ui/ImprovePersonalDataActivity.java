/*
 * Screen for a nickname, an avatar image and a man/woman choice, acting as the ImproveView for an
 * ImprovePersonalDataPresenter obtained from UserLoginHelper. Clicks go through small listener
 * classes and keystrokes through a TextWatcher, and each of them calls the package-visible
 * presenter. The presenter answers through the view methods here, which change widget state, show
 * toasts or open other pages. onCreate builds the presenter before finding views, because
 * initViews ends with presenter.restoreState, and it attaches the listeners last. Results from the
 * image page and the crop screen come back through onActivityResult and are handed to the
 * presenter.
 */
package com.fenvaza.improve_personal_data_ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;
import com.fenvaza.improve.ImprovePersonalDataPresenter;
import com.fenvaza.improve.ImproveView;
import com.bumptech.glide.Glide;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;

public class ImprovePersonalDataActivity extends BaseActivity implements ImproveView {
    private CircleImageView userImage;
    private EmojiconEditText nameEdit;
    private ImageView deleteButton;
    private ImageView choiceImage;
    private ImageView reChoiceImage;
    private TextView errorText;
    private TextView backButton;
    private TextView manButton;
    private TextView womanButton;
    private TextView finishButton;
    private TextView finishButtonText;
    private ProgressBar finishProgress;
    /**
     * Package-private so the listener classes in this package can reach it; it is null until
     * initPresenter runs, which is why the listeners are attached after it.
     */
    ImprovePersonalDataPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_personal_data);

        // Translucent status and navigation bars are requested only on API 19 and later; older
        // devices skip this step.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        hiddenAcitonBar();
        // Order matters: initViews calls presenter.restoreState, so the presenter must exist
        // first, and initListeners needs the views that initViews finds.
        initPresenter();
        initViews();
        initListeners();
    }

    private void initPresenter() {
        presenter = UserLoginHelper.INSTANCE.createImprovePersonalDataPresenter(this);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.backButton);
        userImage = (CircleImageView) findViewById(R.id.UserImage);
        choiceImage = (ImageView) findViewById(R.id.choiceImage);
        reChoiceImage = (ImageView) findViewById(R.id.reChoiceImage);
        nameEdit = (EmojiconEditText) findViewById(R.id.edit_name);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        errorText = (TextView) findViewById(R.id.error_text);
        manButton = (TextView) findViewById(R.id.buttonMan);
        womanButton = (TextView) findViewById(R.id.buttonWoman);
        finishButton = (TextView) findViewById(R.id.finishButton);
        finishButtonText = (TextView) findViewById(R.id.finishButtonText);
        finishProgress = (ProgressBar) findViewById(R.id.finishProgress);

        // Runs after every findViewById, so any view callbacks the presenter makes while restoring
        // find their widgets already set.
        presenter.restoreState();
    }

    private void initListeners() {
        backButton.setOnClickListener(BackButtonClickListener.create(this));
        choiceImage.setOnClickListener(ChoiceImageClickListener.create(this));
        reChoiceImage.setOnClickListener(ReChoiceImageClickListener.create(this));
        deleteButton.setOnClickListener(DeleteButtonClickListener.create(this));
        manButton.setOnClickListener(ManButtonClickListener.create(this));
        womanButton.setOnClickListener(WomanButtonClickListener.create(this));
        finishButton.setOnClickListener(FinishButtonClickListener.create(this));

        // Each edit passes the whole current text, not just the changed range, to
        // updateSubmitState; the before and after hooks are left empty.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.updateSubmitState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        UserLoginHelper.INSTANCE.doDestroy();
    }

    @Override
    public String getNickName() {
        return nameEdit.getText().toString();
    }

    @Override
    public void clearError() {
        nameEdit.setText("");
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        if(enable){
            deleteButton.setVisibility(View.VISIBLE);
        }else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSexChecked(boolean isMan) {
        if(isMan){
            manButton.setBackgroundResource(R.drawable.wljx_xb_bg_p);
            manButton.setTextColor(ContextCompat.getColor(this, R.color.t_4));
            womanButton.setBackgroundResource(R.drawable.wljx_xb_bg_d);
            womanButton.setTextColor(ContextCompat.getColor(this, R.color.t_1));
        }else {
            manButton.setBackgroundResource(R.drawable.wljx_xb_bg_d);
            manButton.setTextColor(ContextCompat.getColor(this, R.color.t_1));
            womanButton.setBackgroundResource(R.drawable.wljx_xb_bg_p);
            womanButton.setTextColor(ContextCompat.getColor(this, R.color.t_4));
        }
    }

    @Override
    public void setActionEnabled(boolean enable) {
        userImage.setEnabled(enable);
        choiceImage.setEnabled(enable);
        reChoiceImage.setEnabled(enable);
        nameEdit.setEnabled(enable);
        deleteButton.setEnabled(enable);
        manButton.setEnabled(enable);
        womanButton.setEnabled(enable);
        finishButton.setEnabled(enable);
        finishButtonText.setEnabled(enable);
        if (enable) {
            finishProgress.setVisibility(View.GONE);
        } else {
            finishProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        Bundle bundle = new Bundle();
        bundle.putInt("max_pic", 1);
        AppManager.getInstance().getUserCache().openPageForResult(this, 19, bundle, 19999);
    }

    @Override
    public void setAvatar(String url) {
        // Glide loads the url asynchronously into the circular avatar view.
        Glide.with(this).load(url).into(userImage);
    }

    @Override
    public void setNickNameEnabled(boolean isValid) {
        if (isValid) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void setNextEnabled(boolean showEdit) {
        if (!showEdit) {
            choiceImage.setVisibility(View.GONE);
            reChoiceImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearSex() {
        womanButton.setBackgroundResource(R.drawable.wljx_xb_bg_d);
        womanButton.setTextColor(ContextCompat.getColor(this, R.color.t_1));
        manButton.setBackgroundResource(R.drawable.wljx_xb_bg_d);
        manButton.setTextColor(ContextCompat.getColor(this, R.color.t_1));
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void setNickName(String nickName) {
        nameEdit.setText(nickName);
    }

    @Override
    public void setSelectedOption(String url) {
        PhotoCropActivity.start(this,url,0,0,2,0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the photo crop screen
            case 3:
                // Only the presence of data is required here, so a result without the
                // CROP_IMAGE_URL extra passes null to setImagePath.
                if (data != null) {
                    String newPortraitPath = data.getStringExtra("CROP_IMAGE_URL");
                    presenter.setImagePath(newPortraitPath);
                }
                break;
            case 19999:
                // -1 is Activity.RESULT_OK, so cancelled results and results without data are
                // ignored.
                if (resultCode == -1 && data != null) {
                    ArrayList<String> image_path_array = data.getStringArrayListExtra("image_path_array");
                    // A null or empty list returns early, so onNickNamePicked always gets at least
                    // one path: a list of one path is passed on, and an empty list is not.
                    if (image_path_array == null || image_path_array.size() == 0) {
                        return;
                    }else{
                        presenter.onNickNamePicked(image_path_array);
                    }

                }
                break;
        }
    }
}
