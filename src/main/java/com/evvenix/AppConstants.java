/*
 * Holds app-wide keys, size limits, storage paths and image-loading presets as static members,
 * along with mutable globals such as tokens and flags. Image presets come in two forms. Some are
 * final fields built once in the static initializer. Three others are built lazily by the getters
 * and kept in public static fields. The two listener factories return new callbacks that record
 * load state on the target view through tags and swap its background. Paths under rootPath are
 * joined once at class initialization, so they reflect only the value rootPath has at that moment.
 */
package com.evvenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.res.R;
import com.evvenix.glide.wrapper.core.ImageOptions;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.glide.wrapper.core.effect.RoundedCornersEffect;
import com.evvenix.glide.wrapper.core.ImageLoadCallback;
import com.evvenix.utils.DensityUtils;

public class AppConstants {
    public static final String deviceIdKey = "DEVICE_ID";
    public static final String userTagKey = "USER_TAG";
    public static final String downloadDirTagKey = "DOWNLOAD_DIR_TAG";
    public static final int maxListSize = 20;
    public static final String viewTempletLocalDataPath = "VIEWTEMPLET_LOCAL_DATA_PATH";
    public static final String viewTempletDataFlag = "VIEWTEMPLET_DATA_FLAG";
    public static final String viewTempletNativeView = "VIEWTEMPLET_NATVIE_VIEW";
    public static final String viewTempletNextTemplet = "VIEWTEMPLET_NEXT_TEMPLET";
    public static final String viewTempletFlag = "VIEWTEMPLET_FLAG";
    public static final String viewTempletApi = "VIEWTEMPLET_API";
    public static final String viewTempletItemView = "VIEWTEMPLET_ITEM_VIEW";
    public static final String viewTempletName = "VIEWTEMPLET_VIEW_TEMPLET_NAME";
    public static final String viewTempletPlugId = "VIEWTEMPLET_PLUG_ID";
    public static final String globalAdGameSwitch = "g_ad_game_switch";
    public static final String configGameName = "f_confi_game_name";
    public static final String configGameUrl = "f_confi_game_url";
    public static final String startFrom = "start_from";
    public static final String getuiReceiverName = "GetuiReceiver";
    public static final String isTips = "is_tips";
    public static final String closeAdvert = "close_advert";
    public static final String chStrategyMobgameOff = "f_ch_strategy_mobgame_off";
    public static final String hiddenSquare = "f_hidden_square";
    public static final String clickTips = "click_tips";
    public static final String tabThree = "3";
    public static final String code151 = "151";
    public static final String code152 = "152";
    public static final String configTemplateMobclick = "f_config_template_mobclick";
    public static final int imageHeightLarge = 560;
    public static final int imageHeightXLarge = 2400;
    public static final int zeroValue = 0;
    public static final int imageWidthSmall = 320;
    public static final int imageWidthMedium = 200;
    public static final int screenWidthDefault = 1080;
    public static final int gridSpanCount = 8;
    public static final String pageSizeDefault = "100";
    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final String viewTempletPrefix = "VIEWTEMPLET";
    public static final String viewTempletDataList = "VIEWTEMPLET_DATA_LIST";
    public static final String viewTempletParamId = "VIEWTEMPLET_PARAM_ID";
    public static final String viewTempletParamTitle = "VIEWTEMPLET_PARAM_TITLE";
    public static final String viewTempletParamPic = "VIEWTEMPLET_PARAM_PIC";
    public static final String viewTempletParamWebUrl = "VIEWTEMPLET_PARAM_WEBURL";
    public static final String viewTempletParamTemplateName = "VIEWTEMPLET_PARAM_VIEWTEMPLETNAME";
    public static final String viewTempletActivityPrefix = "com.evvenix.viewtemplet.ui.activity.";
    /**
     * isLoadingImage, deviceToken, userToken, channelName, packageName, isDebug and isReleased get
     * no value here or in the static block, so they start at the Java defaults of false or null.
     */
    public static boolean isLoadingImage;
    public static String deviceToken;
    public static String userToken;
    public static String channelName;
    public static final String typeA = "a";
    public static final String typeB = "b";
    public static final String typeC = "c";
    public static String packageName;
    public static boolean isDebug;
    public static boolean isReleased;
    public static final int maxFileSize = 1024;
    public static final String appLocalDataVersionKey = "APP_LOCAL_DATA_VERSION";
    /**
     * There are thirteen eager presets, all built in the static block below with both disk and
     * memory caching on. They differ only in which drawables fill the placeholder, error and
     * deprecated slots.
     */
    public static final ImageOptions defaultOptions;
    public static final ImageOptions avatarOptions;
    public static final ImageOptions failedOptions;
    public static final ImageOptions plainOptions;
    public static final ImageOptions largePlaceholderOptions;
    public static final ImageOptions smallPlaceholderOptions;
    public static final ImageOptions noPlaceholderOptions;
    public static final ImageOptions videoLoadingOptions;
    public static final ImageOptions emptyOptions;
    public static final ImageOptions emptyOptionsAlt;
    public static final ImageOptions videoDefaultOptions;
    public static final ImageOptions smallFailedOptions;
    public static final ImageOptions smallFailedFadeOptions;

    /**
     * These three fields are filled by the lazy getters below; null means the preset is not built
     * yet. Assigning one from outside changes what every later getter call returns.
     */
    public static ImageOptions defaultOptionsCache;

    public static ImageOptions roundedSmallOptionsCache;

    public static ImageOptions roundedMediumOptionsCache;

    /**
     * versionCode starts at 1 and hasUpdated at false, both set in the static block rather than at
     * the declaration.
     */
    public static int versionCode;

    public static boolean hasUpdated;
    public static String baseUrl;
    public static int sessionCount;
    public static String rootPath;
    public static String appPath;
    public static String versionTag;
    public static String sdkTag;
    public static String imagePath;
    public static String versionPath;
    /**
     * userDirectory, cacheDirectory and photoDirectory get no value in the static block, so they
     * read null until assigned.
     */
    public static String userDirectory;
    public static String jsonPath;
    public static String cachePath;
    public static String indexPath;
    public static String videoPath;
    public static String plugsPath;
    public static String plugBackupPath;
    public static String patchPath;
    public static String rnPath;
    public static String tempPath;
    public static String cacheDirectory;
    public static String audioPath;
    public static String photoTempPath;
    public static String photoDirectory;
    public static String talentPath;
    public static String downloadPath;
    public static String cacheRootPath;
    public static String topicTipCacheKey;
    public static String downloadPathKey;
    public static String emojiPath;
    public static String facesJsonSuffix;
    public static String emojiSpPath;
    public static int emojiPerRow;
    public static int maxEmojiCount;
    public static int emojiWidth;
    public static int emojiHeight;
    public static String appKeyPrimary;
    public static String appKeySecondary;

    /**
     * This is the only private field, reached through getSessionToken and setSessionToken, and it
     * starts as "" rather than null.
     */
    private static String sessionToken;
    public static String hideFlag;
    public static String lastVersion;
    public static String lastChannel;

    /**
     * On its first call this builds a preset with caching but no placeholder or error drawable,
     * unlike the final defaultOptions, which uses global_avatar.
     */
    public static ImageOptions getDefaultOptions(Context context) {
        if (defaultOptionsCache == null) {
            defaultOptionsCache = new ImageOptions.Builder()
                    .setUseDiskCache(true)
                    .setUseMemoryCache(true)
                    .build();
        }
        return defaultOptionsCache;
    }

    /**
     * The 2 dp corner radius is turned into pixels using the first caller's context and then
     * cached. Later calls get that same radius even when their context has another density.
     */
    public static ImageOptions getRoundedSmallOptions(Context context) {
        if (roundedSmallOptionsCache == null) {
            roundedSmallOptionsCache = new ImageOptions.Builder()
                    .setUseDiskCache(true)
                    .setUseMemoryCache(true)
                    .setEffect(new RoundedCornersEffect(DensityUtils.dip2px(context, 2.0F)))
                    .build();
        }
        return roundedSmallOptionsCache;
    }

    /**
     * This uses the same lazy pattern as the small variant, with a 5 dp radius.
     */
    public static ImageOptions getRoundedMediumOptions(Context context) {
        if (roundedMediumOptionsCache == null) {
            roundedMediumOptionsCache = new ImageOptions.Builder()
                    .setUseDiskCache(true)
                    .setUseMemoryCache(true)
                    .setEffect(new RoundedCornersEffect(DensityUtils.dip2px(context, 5.0F)))
                    .build();
        }
        return roundedMediumOptionsCache;
    }

    /**
     * Each call returns a new callback that keeps no state of its own, and every handler ignores a
     * null view. On success it sets the view's tag_image_loaded tag to true and removes its
     * background. On failure it shows the failed drawable as the background. On cancel it does the
     * same and also sets the tag to false.
     */
    public static ImageLoadCallback createLoadListener() {
        return new ImageLoadCallback() {
            @Override
            public void onLoadingStarted(String paramString, View paramView) {
            }

            @Override
            public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
                if (paramView == null) {
                    return;
                }
                paramView.setTag(R.id.tag_image_loaded, true);
                paramView.setBackgroundDrawable(null);
            }

            @Override
            public void onLoadingFailed(String paramString, View paramView, ImageLoadException paramFailReason) {
                if (paramView == null) {
                    return;
                }
                paramView.setBackgroundResource(R.drawable.mid_global_default_failed);
            }

            @Override
            public void onLoadingCancelled(String paramString, View paramView) {
                if (paramView == null) {
                    return;
                }
                paramView.setTag(R.id.tag_image_loaded, false);
                paramView.setBackgroundResource(R.drawable.mid_global_default_failed);
            }
        };
    }

    /**
     * Unlike createLoadListener, a failure leaves the view untouched, and a cancel only resets the
     * loaded tag without showing a failed background.
     */
    public static ImageLoadCallback createScaleListener() {
        return new ImageLoadCallback() {
            @Override
            public void onLoadingStarted(String paramString, View paramView) {
            }

            @Override
            public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
                if (paramView == null) {
                    return;
                }
                paramView.setTag(R.id.tag_image_loaded, true);
                paramView.setBackgroundDrawable(null);
                // The scale type stored in the tag_image_scale_type tag is applied only after a
                // successful load. The tag must hold an ImageView.ScaleType or the cast throws. A
                // missing tag, or a view that is not an ImageView, keeps its current scale type.
                Object localObject = paramView.getTag(R.id.tag_image_scale_type);
                if ((paramView instanceof ImageView) && (localObject != null))
                    ((ImageView) paramView).setScaleType((ImageView.ScaleType) localObject);
            }

            @Override
            public void onLoadingFailed(String paramString, View paramView, ImageLoadException paramFailReason) {
            }

            @Override
            public void onLoadingCancelled(String paramString, View paramView) {
                if (paramView == null) {
                    return;
                }
                paramView.setTag(R.id.tag_image_loaded, false);
            }
        };
    }

    /**
     * This returns "" until setSessionToken is called, and returns null after
     * setSessionToken(null).
     */
    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        AppConstants.sessionToken = sessionToken;
    }

    /**
     * It returns true in every case and checks neither the device nor the app state.
     */
    public static boolean isSupported() {
        return true;
    }

    static {
        // defaultOptions and avatarOptions are built identically, with global_avatar in all three
        // drawable slots. plainOptions, noPlaceholderOptions, emptyOptions and emptyOptionsAlt are
        // also identical to one another and set no drawables.
        defaultOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.global_avatar).setErrorResId(R.drawable.global_avatar).setDeprecatedValue(R.drawable.global_avatar).build();
        avatarOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.global_avatar).setErrorResId(R.drawable.global_avatar).setDeprecatedValue(R.drawable.global_avatar).build();
        failedOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.max_global_game_default_failed).setErrorResId(R.drawable.max_global_game_default_failed).setDeprecatedValue(R.drawable.max_global_game_default_failed).build();
        plainOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).build();
        largePlaceholderOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.img_placeholder_large).setErrorResId(R.drawable.img_placeholder_large).setDeprecatedValue(R.drawable.img_placeholder_large).build();
        smallPlaceholderOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.img_placeholder_small).setErrorResId(R.drawable.img_placeholder_small).setDeprecatedValue(R.drawable.img_placeholder_small).build();
        noPlaceholderOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).build();
        videoLoadingOptions = new ImageOptions.Builder().setUseDiskCache(true).setPlaceholderResId(R.drawable.bg_video_loading_d).setErrorResId(R.drawable.bg_video_loading_d).setDeprecatedValue(R.drawable.bg_video_loading_d).setUseMemoryCache(true).build();
        emptyOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).build();
        emptyOptionsAlt = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).build();
        videoDefaultOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.bg_video_defalut_d).setDeprecatedValue(R.drawable.bg_video_defalut_d).setErrorResId(R.drawable.bg_video_defalut_d).build();
        smallFailedOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.small_global_default_failed).setErrorResId(R.drawable.small_global_default_failed).setDeprecatedValue(R.drawable.small_global_default_failed).build();
        // This differs from smallFailedOptions only in having no error drawable, so a failed load
        // gets no fallback image from this preset.
        smallFailedFadeOptions = new ImageOptions.Builder().setUseDiskCache(true).setUseMemoryCache(true).setPlaceholderResId(R.drawable.small_global_default_failed).setDeprecatedValue(R.drawable.small_global_default_failed).build();
        // The explicit null makes each lazy getter build its preset on the first call.
        defaultOptionsCache = null;
        roundedSmallOptionsCache = null;
        roundedMediumOptionsCache = null;
        versionCode = 1;
        hasUpdated = false;
        baseUrl = "";
        sessionCount = 0;
        // rootPath is "" at this point, so each derived path is relative: imagePath becomes
        // "image/", versionPath "image/version/" and photoTempPath "cache/photo.tmp". Later
        // changes to rootPath do not update these strings.
        rootPath = "";
        appPath = "";
        versionTag = "examplecorp supportExamplecorpSdk 2016";
        sdkTag = "examplecorp supportPartnerSdk 2016";
        imagePath = rootPath + "image/";
        versionPath = imagePath + "version/";
        jsonPath = rootPath + "json/";
        // cachePath and cacheRootPath both come out as "cache/", since both are built from the
        // same rootPath and suffix.
        cachePath = rootPath + "cache/";
        indexPath = rootPath + "index/";
        videoPath = rootPath + "Video/";
        plugsPath = rootPath + "plugs/";
        plugBackupPath = rootPath + "plug_bak/";
        patchPath = rootPath + "patch/";
        rnPath = rootPath + "rn/";
        tempPath = rootPath + ".temp/";
        audioPath = rootPath + "audio/";
        talentPath = rootPath + "talent/";
        downloadPath = rootPath + "download/";
        photoTempPath = cachePath + "photo.tmp";
        cacheRootPath = rootPath + "cache/";
        topicTipCacheKey = "TOPIC_TIP_CACHE_KEY";
        downloadPathKey = "DOWNLOAD_PATH";
        emojiPath = "emoji/";
        facesJsonSuffix = "/faces.json";
        emojiSpPath = "emoji/sp/emoji";
        emojiPerRow = 30;
        maxEmojiCount = 800;
        emojiWidth = 140;
        emojiHeight = 300;
        appKeyPrimary = "YOUR_PRIMARY_APP_KEY";
        appKeySecondary = "YOUR_SECONDARY_APP_KEY";
        sessionToken = "";
        hideFlag = "hide";
        lastVersion = "";
        lastChannel = "";
    }
}
