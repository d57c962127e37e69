/*
 * Wraps the UcmManager remote-configuration store behind one lazily created instance, adding named
 * config keys, fallback values and a per-channel check. Callers get the instance and call init
 * with a Context, which initializes the manager and registers the fallback values below. After
 * that they read values through getConfig2 or isEnabledForChannel. All config state lives in
 * UcmManager; this class holds only the key names and the instance reference.
 */
package com.aldatro.bus.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evvenix.support.lib.ucm.UcmManager;

public class RemoteConfig {
    /**
     * Created on the first getInstance call; because the getter is synchronized on the class,
     * concurrent first calls share one object.
     */
    private static RemoteConfig instance = null;
    public static final String walletSwitch = "g_esports_my_wallet";//我的钱包
    public static final String storeSwitch= "g_esports_my_store";  //积分商城
    public static final String taskConfig= "g_config_task";  //任务中心
    public static final String baoDouShow= "g_baodoushow";  //我的豆子
    public static final String zhangDouShow= "g_zhangdoushow";  //我的豆子
    public static final String storeConfig= "g_config_store";  //商品兑换
    public static final String walletDetailWeb= "g_walletDetailWeb";  //钱包明细
    public static final String userInviteConfig= "f_config_user_invite";  //用户邀请规则
    public static final String publishVideo= "g_publish_video";
    public static final String videoParserConfig= "f_config_video_parser";
    public static final String dolitParserTimeout= "f_dolit_parser_timeout ";  //解析超时
    public static final String dolitParserCache= "f_dolit_parser_cache";  //dolit 解析缓存
    public static final String shareWebUrl="g_share_web_url";  //第三方分享的h5地址
    public static final String zixunFlashboxAdvertSwitch="f_switch_advert_zixun_flashbox";  //资讯快讯广告的功能开关
    public static final String h5Decoration="g_h5_decoration";  //h5修饰
    public static final String commonReportMaxCount="g_common_report_max_count";  //上传最大数
    public static final String lytxPz="g_lytx_pz";//lytx频道配置
    public static final String lytxXs="g_lytx_xs";
    public static final String busBigbang="g_bus_bigbang";
    public static final String tujiAdvertIndex="f_advert_tuji_index";
    public static final String verifyThirdShare="f_verify_thirdShare";//验证第三方分享合法性
    public static final String storeUrl="g_store_url";
    public static final String commonReportTime= "g_common_report_time";  //上传频率
    public static final String verifyThirdShareCopy="f_verify_thirdShare";//验证第三方分享合法性

    public synchronized static RemoteConfig getInstance() {

        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    private RemoteConfig() {


    }

    /**
     * Initializes the manager before adding defaults, so the defaults go into an initialized
     * store; calling init again repeats both steps.
     */
    public void init(Context context){
        UcmManager.getInstance().init(context);
        registerDefaults();
    }

    /**
     * Defaults are strings, with numbers written as text: most switches default to "0", lytxXs to
     * "1", tujiAdvertIndex to "9" and lytxPz to a one-element JSON array. One key is passed as a
     * literal instead of a field.
     */
    private void registerDefaults(){
        UcmManager.getInstance().addDefaultMap(walletSwitch,"0");
        UcmManager.getInstance().addDefaultMap(publishVideo,"0");
        UcmManager.getInstance().addDefaultMap(storeSwitch,"0");
        UcmManager.getInstance().addDefaultMap(taskConfig,"0");
        UcmManager.getInstance().addDefaultMap(baoDouShow,"0");
        UcmManager.getInstance().addDefaultMap(zhangDouShow,"0");
        UcmManager.getInstance().addDefaultMap(storeConfig,"0");
        UcmManager.getInstance().addDefaultMap(walletDetailWeb,"0");
        UcmManager.getInstance().addDefaultMap(userInviteConfig,"0");
        UcmManager.getInstance().addDefaultMap(zixunFlashboxAdvertSwitch,"0");
        UcmManager.getInstance().addDefaultMap("g_push_only_by_getui","0");
        UcmManager.getInstance().addDefaultMap(lytxXs,"1");
        UcmManager.getInstance().addDefaultMap(busBigbang,"0");
        UcmManager.getInstance().addDefaultMap(lytxPz,"[{\"sectionHeader\":\"美女直播\",\"sectionFooter\":\"更多直播\",\"item\":\"KK直播\",\"flag\":\"0\",\"type\":\"1\",\"review\":\"\"}]");
        UcmManager.getInstance().addDefaultMap(tujiAdvertIndex,"9");
        UcmManager.getInstance().addDefaultMap(verifyThirdShare,"0");
        UcmManager.getInstance().addDefaultMap(dolitParserTimeout,"20");
        UcmManager.getInstance().addDefaultMap(dolitParserCache,"180");
    }

    /**
     * Lets callers register a fallback for keys that registerDefaults does not cover, in the same
     * store.
     */
    public void putDefault(String key, String defaultValue){
        UcmManager.getInstance().addDefaultMap(key, defaultValue);
    }

    /**
     * Returns the manager's value for the key as a raw string, with no parsing.
     */
    public String getConfig2(String key){
        return  UcmManager.getInstance().getConfig(key);
    }


    /**
     * 判断渠道是否已启用
     */
    public boolean isEnabledForChannel(Context context,String key){
        // Reads the config value as a comma-separated channel list, e.g. "c1,all"; a null or empty
        // value returns false without looking up the channel.
        String channels = UcmManager.getInstance().getConfig(key);
        if(!TextUtils.isEmpty(channels)){
            String channel = null;
            // If the package lookup fails, channel stays null; equalsIgnoreCase(null) returns
            // false, so only an "all" entry can then match.
            try {
                channel = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Entries are not trimmed, so in "c1, all" the second entry is " all" and does not
            // match "all"; the first matching entry returns true.
            String[] cs = channels.split(",");
            for (String item:cs){
                if(null!=item){
                    if(item.equalsIgnoreCase("all") || item.equalsIgnoreCase(channel)){
                        return true;
                    }
                }
            }
        }

        return false;
    }


}
