/*
 * Drives the profile-completion screen. It restores the avatar, nickname and sex it was given,
 * tracks the sex toggle and checks the nickname locally. It then asks the server whether the name
 * is available, uploads any newly picked avatar and binds the account. Submission runs onSubmit,
 * then checkNickNameAvailable, then submitProfile, and each step starts only when the one before
 * it succeeds; every failure turns the action control back on. Subscriptions go into the inherited
 * disposables, so detachView drops pending results.
 */
package com.fenvaza.improve;

import android.text.TextUtils;

import com.evvenix.support.component.volley.VolleyError;
import com.fenvaza.RxPresenter;
import com.fenvaza.UserLoginHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImprovePersonalDataPresenter extends RxPresenter {
    ImproveView view;

    String phoneNumber;
    String imageUrl;
    private String userName;
    /**
     * The value "0" means no choice, "1" means setSexChecked(true) and "2" means
     * setSexChecked(false). This is the value sent on submit.
     */
    String sexSelection = "0";

    private String sex;
    private String imagePath;

    String code;
    private boolean thirdLogin;
    String thirdType;

    public ImprovePersonalDataPresenter(ImproveView view,
                                        String phoneNumber,
                                        String imageUrl,
                                        String userName,
                                        String sex) {
        this.view = view;
        this.phoneNumber = phoneNumber;
        this.imageUrl = imageUrl;
        this.userName = userName;
        this.sex = sex;
    }

    public void setThirdLogin(boolean thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void restoreState() {
        if (!TextUtils.isEmpty(imageUrl)) {
            view.setNextEnabled(false);
            view.setAvatar(imageUrl);
        }
        if (!TextUtils.isEmpty(userName)) {
            view.setNickName(userName);
        }

        if (!TextUtils.isEmpty(sex)) {
            // Any value other than "0", "1" or "2" leaves sexSelection at "0" and does not touch
            // the view.
            if ("0".equals(sex)) {
                view.clearSex();
                sexSelection = "0";
            }
            if ("1".equals(sex)) {
                view.setSexChecked(true);
                sexSelection = "1";
            }
            if ("2".equals(sex)) {
                view.setSexChecked(false);
                sexSelection = "2";
            }
        }
    }

    public void setImagePath(String path){
        // Once a path is set, prepareAvatarUpload uploads this file instead of reusing imageUrl.
        imagePath = path;
        view.setAvatar(path);
        view.setNextEnabled(false);
    }

    public void onBackClick() {
        UserLoginHelper.INSTANCE.loginFail();
        view.finishView();
    }

    public void resetView() {
        view.showLoading();
    }

    public void onNickNamePicked(List<String> options) {
        // Only the first option is used, so an empty list throws.
        view.setSelectedOption(options.get(0));
    }


    public void resetErrors() {
        view.clearError();
        view.setNickNameEnabled(false);
    }

    public void onSubmit(){
        if (TextUtils.isEmpty(view.getNickName().trim())) {
            view.showToast("请输入用户名");
        } else if (validateNickName(view.getNickName())) {
            // The action is disabled until the nickname check finishes, and every failure branch
            // below enables it again.
            view.setActionEnabled(false);
            checkNickNameAvailable();
        }
    }

    final void submitProfile() {
        // "4" is sent for a third-party login and "2" otherwise.
        String login_type = thirdLogin ? "4" : "2";

        // sexSelection is sent rather than the sex passed to the constructor.
        disposables.add(prepareAvatarUpload().flatMap(avaterUrl ->
                UserLoginHelper.INSTANCE.bindUser(phoneNumber,
                        code,
                        thirdType,
                        login_type,
                        view.getNickName(),
                        avaterUrl,
                        sexSelection)).subscribe(bindUserBean -> {

                    // Success is the string code "200". Any other code re-enables the action and
                    // shows the server's message.
                    if ("200".equals(bindUserBean.getCode())) {
                        UserLoginHelper.INSTANCE.loginSuccess(bindUserBean.getData().getUserInfo());
                        view.showToast("登录成功");//用户登录成功
                        view.finishView();
                    } else {
                        view.setActionEnabled(true);
                        view.showToast(bindUserBean.getMessage());
                    }
                }, throwable -> {
                    view.setActionEnabled(true);
                    view.showToast("提交失败，请检查网络" + throwable.getMessage());
                }));
    }

    public void toggleSex(boolean checked) {
        if (checked) {
            // Choosing the current selection again clears it. For example, a checked call with "1"
            // gives "0", and a checked call with "2" gives "1".
            if (sexSelection.equals("1")) {
                view.clearSex();
                sexSelection = "0";
            } else {
                view.setSexChecked(true);
                sexSelection = "1";
            }
        } else {
            if (sexSelection.equals("2")) {
                view.clearSex();
                sexSelection = "0";
            } else {
                view.setSexChecked(false);
                sexSelection = "2";
            }
        }
    }

    public void updateSubmitState(String text) {
        // This only disables: non-empty text leaves the state as it is.
        if (TextUtils.isEmpty(text)) {

            view.setNickNameEnabled(false);
        }
    }

    private void checkNickNameAvailable() {
        disposables.add(
                UserLoginHelper.INSTANCE.checkNickName(view.getNickName())
                        .subscribe(normalBean -> {
                                    // The name counts as free only when the code is "200" and the
                                    // data is the string "true". Otherwise the nickname field is
                                    // enabled again with no toast.
                                    if ("200".equals(normalBean.getCode()) && "true".equals(normalBean.getData())) {

                                        submitProfile();
                                    } else {
                                        view.setActionEnabled(true);
                                        view.setNickNameEnabled(true);
                                    }
                                },
                                throwable -> {
                                    if (throwable instanceof VolleyError) {
                                        // Error code "717" is handled like an unavailable name.
                                        // Every other error shows the network toast.
                                        if (((VolleyError) throwable).getmErrorCode().equals("717")) {
                                            view.setActionEnabled(true);
                                            view.setNickNameEnabled(true);
                                        } else {
                                            view.setActionEnabled(true);
                                            view.showToast("提交失败，请检查网络");
                                        }
                                    } else {
                                        view.setActionEnabled(true);
                                        view.showToast("提交失败，请检查网络");
                                    }
                                }
                        ));
    }

    // Uploads the picked image, or falls back to the existing avatar url
    private Flowable<String> prepareAvatarUpload() {
        if (imagePath != null) {
            File file = new File(imagePath);
            return UserLoginHelper.INSTANCE.uploadImage(file)
                    .map(imageBean -> imageBean.getData().getUrl());
        } else {
            if (imageUrl == null) {
                // The null is replaced with an empty string so the emitted value is never null,
                // because RxJava 2 rejects null in onNext.
                imageUrl = "";
            }

            // Emits the URL once and never completes, and flatMap passes it on as soon as it
            // arrives.
            return Flowable.create((FlowableOnSubscribe<String>)
                    emitter -> emitter.onNext(imageUrl), BackpressureStrategy.BUFFER);
        }
    }

    private boolean validateNickName(String nickName) {
        String name = nickName.trim();
        // Removes line breaks and ASCII spaces before counting, so " a b " becomes "ab", which has
        // length 2 and passes.
        name = name.replaceAll("\r\n|\r|\n|\n\r| ", "");
        int length = name.length();
        // The length counts UTF-16 chars, so both limits apply to characters after the spaces and
        // line breaks are removed.
        if (length < 2) {
            view.showToast("昵称最少2个字");
            return false;
        }
        if (length > 10) {
            view.showToast("昵称最多10个字");
            return false;
        }

        // Any single character from this set of ASCII and full-width punctuation rejects the name.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Matcher matcher = Pattern.compile(regEx).matcher(name);

        if (matcher.find()) {
            view.showToast("昵称不能包含特殊字符");
            return false;
        }
        return true;
    }
}
