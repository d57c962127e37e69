package com.fenvaza.improve;

/**
 * The screen operations ImprovePersonalDataPresenter uses to read the typed nickname and to update
 * the avatar, nickname, sex choice, controls, errors, loading state and toasts, and to close the
 * screen.
 */
public interface ImproveView {
    String getNickName();

    void setAvatar(String url);

    void setSubmitEnabled(boolean t);

    void clearError();

    void showToast(String text);

    void setSexChecked(boolean sex);

    void showLoading();

    void setNickName(String mNickName);

    void setActionEnabled(boolean enabled);

    void finishView();

    void setSelectedOption(String nickName);

    void setNickNameEnabled(boolean enabled);

    void clearSex();

    void setNextEnabled(boolean enabled);
}
