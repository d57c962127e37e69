package com;

import android.content.Context;

import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareEnum;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * ShareHelper over ShareManager's platform sign-in: the platform callback's COMPLETE with an
 * account is the one success; START is passed over; everything else (cancel, errors, a COMPLETE
 * without an account, no platform given) fails with its action type.
 */
public class ShareHelperImpl implements ShareHelper {

    private final ShareManager shareManager;

    public ShareHelperImpl(Context context) {
        shareManager = new ShareManager(context);
    }

    @Override
    public Flowable<ThirdLoginModel> login(final ShareEnum.PlatformType type) {
        return Flowable.create(emitter -> {
            if (type == null) {
                emitter.tryOnError(new ThirdLoginThrowable(ShareEnum.ActionType.ERROR_EMPYT_PLATFORM));
                return;
            }
            shareManager.setPlatformCallback((platform, action, model) -> {
                if (action == ShareEnum.ActionType.START) {
                    return;
                }
                if (action == ShareEnum.ActionType.COMPLETE && model != null) {
                    emitter.onNext(model);
                    emitter.onComplete();
                } else {
                    emitter.tryOnError(new ThirdLoginThrowable(action));
                }
            });
            shareManager.sharePlatform(type);
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * A platform sign-in that gave no account; getActionType tells why.
     */
    public static class ThirdLoginThrowable extends Throwable {

        private final ShareEnum.ActionType actionType;

        public ThirdLoginThrowable(ShareEnum.ActionType actionType) {
            super("third login: " + actionType);
            this.actionType = actionType;
        }

        public ShareEnum.ActionType getActionType() {
            return actionType;
        }
    }
}
