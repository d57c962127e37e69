package com;

import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareEnum;

import io.reactivex.Flowable;

/**
 * Signs in through a share platform for the login screens.
 */
public interface ShareHelper {

    /**
     * Emits the platform account once the platform reports it; any other outcome ends the Flowable
     * with a {@link ShareHelperImpl.ThirdLoginThrowable} carrying that outcome.
     */
    Flowable<ThirdLoginModel> login(ShareEnum.PlatformType type);
}
