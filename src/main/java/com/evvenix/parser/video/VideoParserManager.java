/*
 * Turns a source video URL into playable lines grouped by quality. It runs LuaParserManage,
 * DolitParserManager's parse module, or both in parallel, chosen per URL from a remote config.
 * Each request gets a millisecond timeKey that indexes its listener, its reported flag and its
 * merged quality list, and every task carries that key through parsing, merging and callbacks. Raw
 * JSON from a task goes through dataOpration and parserDataOpration, which sort streams into sd,
 * hd and shd buckets and expand segments and backup URLs into numbered lines; succuess then merges
 * them into the key's list. Only one task per request reports to the listener, an error is
 * reported at most once per key, a countdown timer cancels the reporting task on timeout, and
 * destroy cancels everything.
 */
package com.evvenix.parser.video;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.mirono.LuaParserManage;
import com.evvenix.bean.MultiVideoBean;
import com.evvenix.bean.QualityContast;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.bean.WQVideoModel;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoParserManager {
    private String TAG = "VideoParserManager";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static VideoParserManager instance;
    /**
     * Request parameters for the Dolit module. Because it is a field, it keeps entries from
     * earlier calls, so keys from a previous config map stay until they are overwritten.
     */
    private Map<String, String> DefaultMap = new HashMap<>();
    /**
     * Every task and timer started by startCountDown, kept so destroy can cancel them.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    private List<DefineCountDownTimer> timers = new ArrayList<>();
    private static final String MUTIL_VIDEO_INDEX_FILE_NAME = "index.concat";
    public static final String PARSER_TYPE = "parser_type";//线路模式
    public static final String PARSER_MODEL = "parser_model";//解析方式
    /**
     * Values of the parser_model config. They decide which engines run and which one reports to
     * the listener; 2 and 3 run both in parallel.
     */
    private static final int DOLIT = 0;
    private static final int LUA = 1;
    private static final int DOLIT_LUA = 2;
    private static final int LUA_DOLIT = 3;
    /**
     * Values of the parser_type config that pick LuaParserManage's single or multi entry point.
     */
    private static final int SINGLE_PARSER = 0;//一条线路
    private static final int MULTI_PARSER = 1;//多条线路
    /**
     * Seconds before a reporting task times out when the UCM timeout key is blank.
     */
    private static final String DEFAULT_TIME = "20";
    /**
     * Seconds a parsed VideoData stays fresh in isInvalid when the cache key is missing, zero or
     * not a number.
     */
    private static final int OVERDUE_TIME = 10;
    /**
     * Slot order of qualities in a merged list: index 0 is sd, 1 is hd, 2 is shd. addVideoList
     * uses these indexes as insert positions.
     */
    private static final String[] qualitys = {"sd", "hd", "shd"};
    /**
     * Set only by the three-argument parser and read by getDolitParams and oprationDataByQuality,
     * so a later two-argument call reuses the last mode.
     */
    private boolean isLive;
    /**
     * Parsed f_config_video_parser config, loaded once by initParserConfig; it stays null while
     * loading fails.
     */
    private JSONObject parseConfig;
    private static final String VIDEO_WAY_NAME = "线路";

    /**
     * Labels matched against an upper-cased stream quality in parserDataOpration.
     */
    private static String SD = "SD";
    private static String HD = "HD";
    private static String SUPERHD = "SUPERHD";
    private static String SHD = "SHD";
    private static String P720 = "720P";
    private static final String UCM_DOLIT_TIMEOUT = "f_dolit_parser_timeout";
    /**
     * These three maps are keyed by the timeKey of one parser call. They hold its listener,
     * whether an outcome was already reported, and its merged quality list.
     */
    private Map<String, VideoParserStatusListener> listenerMap = new HashMap<>();
    private Map<String, Boolean> isReportMap = new HashMap<>();
    /**
     * Result object of the latest parser call. A new call replaces it, and succuess fills it for
     * whichever request reports.
     */
    private VideoData videoData;
    private Map<String, List<VideoQualityModel>> dataMap = new HashMap<>();
    /**
     * True from the start of a parse until the first error or success is delivered to a listener.
     */
    private boolean isParsing;

    public static VideoParserManager getInstance() {
        if (instance == null) {
            synchronized (VideoParserManager.class) {
                instance = new VideoParserManager();
            }
        }
        return instance;
    }

    public boolean isParsing() {
        return isParsing;
    }

    /**
     * Mode "1" selects live parsing; any other value, including null, selects video on demand.
     */
    public void parser(String sourceUrl, String mode, VideoParserStatusListener listener) {
        if ("1".equals(mode)) {
            isLive = true;
        } else {
            isLive = false;
        }
        parser(sourceUrl, listener);
    }

    public void parser(String sourceUrl, VideoParserStatusListener listener) {
        Logger.error("sourceUrl", sourceUrl);
        // The request key is the current time in milliseconds as a string.
        String timeKey = "" + System.currentTimeMillis();
        listenerMap.put(timeKey, listener);
        isReportMap.put(timeKey, false);
        // With a null listener the key is registered but no task starts.
        if (listener != null) {
            // The mode comes from the URL's match in parser_model. Example: config {"abc":"3"} and
            // a URL containing abc give LUA_DOLIT, so both tasks start and the Lua task reports. A
            // value outside 0–3 starts nothing and leaves isParsing true.
            int type = getParserType(sourceUrl, PARSER_MODEL);
            ArrayList<VideoQualityModel> list = new ArrayList<>();
            // Empty list that succuess fills with each task's lines for this key.
            dataMap.put(timeKey, list);
            videoData = new VideoData();
            isParsing = true;
            switch (type) {
                case DOLIT:
                    useDolitWay(sourceUrl, type, timeKey);//只有dolit解析接口
                    break;
                case LUA:
                    useLuaWay(sourceUrl, type, timeKey);//只有lua解析脚本
                    break;
                case DOLIT_LUA://先dolit后lua
                    userLuaAndDolit(sourceUrl, type, timeKey);
                    break;
                case LUA_DOLIT://先lua后dolit
                    userLuaAndDolit(sourceUrl, type, timeKey);
                    break;
            }
        }
    }

    /**
     * 获取解析方式和线路模式
     * @param sourceUrl
     * @param key
     * @return 0-只有dolit解析接口 1-只有lua解析脚本 2-先dolit后lua 3-先lua后dolit | 0-默认单条解析 1-多条解析
     */
    public int getParserType(String sourceUrl, String key) {
        int type = 0;//默认单条解析
        initParserConfig();
        if (parseConfig != null) {
            // The config value is itself a JSON string that maps URL fragments to number strings.
            String str = parseConfig.getString(key);
            if (!TextUtils.isEmpty(str)) {
                try {
                    Map<String, String> taxMap = JSON.parseObject(str, new TypeReference<Map<String, String>>() {
                    });
                    Set<String> set = taxMap.keySet();
                    // The first fragment found in the URL wins, in the parsed map's iteration
                    // order. No match, a missing key, or a value that is not a number leaves 0.
                    for (String keyStr : set) {
                        if (sourceUrl.contains(keyStr)) {
                            type = Integer.valueOf(taxMap.get(keyStr).trim());
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return type;
    }

    /**
     * 获取配置信息
     */
    public void initParserConfig() {
        // Loads only while null, so a failed load is retried on the next call.
        if (parseConfig == null) {
            try {
                parseConfig = JSON.parseObject(UcmManager.getInstance().getConfig("f_config_video_parser"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs LuaParserManage off the main thread for one request. setSourceUrl, setTimeKey and
     * setType must be called before execution, and the mode set by setType decides whether this
     * task reports to the listener.
     */
    public class LuaParserTask extends AsyncTask {
        private ParserResultData parserResultData;
        private String sourceUrl;
        private String timeKey;
        private DefineCountDownTimer countDownTimer;
        private boolean isCallBack = false;
        private int type;
        private long lastTime;

        public void setTimeKey(String timeKey) {
            this.timeKey = timeKey;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }


        public void setType(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The Lua task reports only in LUA or LUA_DOLIT mode; in DOLIT_LUA mode it only adds
            // its lines to the shared list.
            if (LUA_DOLIT == type || LUA == type) {
                isCallBack = true;
            }
            lastTime = System.currentTimeMillis();
            // The timer starts before the background work, so it covers the whole parse.
            countDownTimer = startCountDown(this, isCallBack, timeKey);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // This local type is the line mode from parser_type, not the task's engine mode.
                // Any value other than 0 or 1 leaves result empty, which dataOpration reports as
                // an error.
                int type = getParserType(sourceUrl, PARSER_TYPE);
                String result = "";
                Logger.debug("videoResult_lua", "start:" + sourceUrl);
                if (type == SINGLE_PARSER) {//单条
                    result = LuaParserManage.getInstance().parserVideo(sourceUrl);
                } else if (MULTI_PARSER == type) {//多条
                    result = LuaParserManage.getInstance().parserVideoMulti(sourceUrl);
                }
                Logger.debug("videoResult_lua", "result:" + result);
                long current = System.currentTimeMillis();
                Logger.debug("videoResult_lua", "[time] " + (current - lastTime) / 1000);
                // On failure, dataOpration has already reported CODE_ONE; the repeat in
                // onPostExecute is dropped by isReportMap.
                parserResultData = dataOpration(result, timeKey, isCallBack);
            } catch (Exception e) {
                error(isCallBack, timeKey, VideoStatus.CODE_SIX, "parser unkown error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Stops the timeout first, so it cannot fire after the result is in.
            countDownTimer.cancel();
            // Tasks cancelled by timeout or destroy deliver nothing here.
            if (!isCancelled()) {
                if (parserResultData == null) {//错误
                    error(isCallBack, timeKey, VideoStatus.CODE_ONE, "parserResultData is null");
                } else {//成功
                    // Merges even when this task does not report; see succuess.
                    succuess(isCallBack, timeKey, getmVideoQualityModelList(parserResultData));
                    super.onPostExecute(o);
                }
            }
        }
    }

    /**
     * Same lifecycle as LuaParserTask, but it sends the getDolitParams output to
     * DolitParserManager's parse module and reports in DOLIT or DOLIT_LUA mode.
     */
    public class DoliteParserTask extends AsyncTask {
        private ParserResultData parserResultData;
        private String sourceUrl;
        private String timeKey;
        private DefineCountDownTimer countDownTimer;
        private boolean isCallBack = false;
        private int type;
        private long lastTime;

        public void setTimeKey(String timeKey) {
            this.timeKey = timeKey;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //解析失败优先回调
            if (DOLIT_LUA == type || DOLIT == type) {
                isCallBack = true;
            }
            lastTime = System.currentTimeMillis();
            //启动多久清除
            countDownTimer = startCountDown(this, isCallBack, timeKey);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                //url为直播链接也可以设置backupUrl
                Logger.debug("videoResult_dolit", "start:" + sourceUrl);
                String parseResult = DolitParserManager.getInstance().getParseModule().parse(getDolitParams(sourceUrl));
                Logger.debug("videoResult_dolit", "result:" + parseResult);
                long current = System.currentTimeMillis();
                Logger.debug("videoResult_dolit", "[time] " + (current - lastTime) / 1000);
                parserResultData=dataOpration(parseResult,timeKey,isCallBack);
            } catch (Exception e) {
                error(isCallBack,timeKey,VideoStatus.CODE_SIX, "parser unkown error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            countDownTimer.cancel();
            if (!isCancelled()) {
                if (parserResultData == null) {//错误
                    error(isCallBack, timeKey, VideoStatus.CODE_ONE, "parserResultData is null");
                } else {//成功
                    succuess(isCallBack, timeKey, getmVideoQualityModelList(parserResultData));
                    super.onPostExecute(o);
                }
            }
        }
    }

    /**
     * 只有lua解析
     */
    public void useLuaWay(String sourceUrl, int type, String timeKey) {
        LuaParserTask task = new LuaParserTask();
        task.setSourceUrl(sourceUrl);
        task.setTimeKey(timeKey);
        task.setType(type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 只有dolit解析接口
     */
    public void useDolitWay(String sourceUrl, int type, String timeKey) {
        DoliteParserTask task = new DoliteParserTask();
        task.setSourceUrl(sourceUrl);
        task.setTimeKey(timeKey);
        task.setType(type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both tasks run in parallel on the thread pool with the same key and mode. The mode alone
     * decides which one reports; the other only merges its lines.
     */
    public void userLuaAndDolit(String sourceUrl, int type, String timeKey) {
        useLuaWay(sourceUrl, type, timeKey);
        useDolitWay(sourceUrl, type, timeKey);
    }

    /**
     * 超过几秒清除任务
     *
     * @param task
     * @param isCallBack
     * @param timeKey
     * @return
     */
    public DefineCountDownTimer startCountDown(final AsyncTask task, final boolean isCallBack, final String timeKey) {
        int parseTime = 0;
        String ucmValue = UcmManager.getInstance().getConfig(UCM_DOLIT_TIMEOUT);
        // A missing or blank UCM value falls back to 20 seconds; a value that is not an integer
        // leaves parseTime at 0.
        if (TextUtils.isEmpty(ucmValue) || TextUtils.isEmpty(ucmValue.trim())) {
            ucmValue = DEFAULT_TIME;
        }
        try {
            parseTime = Integer.valueOf(ucmValue);
        } catch (Exception e) {

        }
        // The duration is parseTime seconds converted to milliseconds, with 1-second ticks; the
        // default 20 gives 20000 ms.
        DefineCountDownTimer timer = new DefineCountDownTimer(parseTime * 1000, 1000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Only the reporting task is cancelled and reported on timeout. A silent task
                // keeps running until it finishes or destroy cancels it.
                if (isCallBack) {
                    task.cancel(true);
                    error(isCallBack, timeKey, VideoStatus.CODE_SIX, "timeout");
                }
            }
        };
        timer.start();
        tasks.add(task);
        timers.add(timer);
        return timer;
    }

    /**
     * 获取请求参数
     *
     * @param url
     * @return
     */
    private String getDolitParams(String url) {
        String type;
        if (isLive) {
            type = "live";
        } else {
            type = "vod";
        }
        // Default request body, in which JSON.toJSONString quotes and escapes the URL. Example:
        // vod mode and URL abc give {"type":"vod","url":"abc","backupUrl":true}.
        String params = "{\"type\":\"" + type + "\"" + ",\"url" + "\":" + JSON.toJSONString(url) + ",\"backupUrl\":true}";
        // Without config, the default body is sent. With config, the dolit_config entry for live
        // or vod is merged in, and type and url are put afterwards so the config cannot override
        // them.
        if (parseConfig != null) {
            initParserConfig();
            // In this path backupUrl is the string "true", not a boolean, unless the config map
            // sets it.
            DefaultMap.put("backupUrl", "true");
            JSONObject jsStr = parseConfig.getJSONObject("dolit_config");
            String json="";
            try {
                if (isLive) {
                    json = jsStr.getString("live");
                } else {
                    json = jsStr.getString("vod");
                }
                // An empty config entry keeps the default body. A missing dolit_config object
                // throws and is caught, which gives the same result.
                if (!TextUtils.isEmpty(json)) {
                    Map<String, String> taxMap = JSON.parseObject(json, new TypeReference<Map<String, String>>() {
                    });
                    DefaultMap.putAll(taxMap);
                    DefaultMap.put("type", type);
                    DefaultMap.put("url", url);
                    params = JSONObject.toJSONString(DefaultMap);
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    /**
     * Returns null and reports CODE_ONE when the text is empty, is not DolitParserData JSON, or
     * has no streams. Otherwise it sorts the streams by quality.
     */
    public ParserResultData dataOpration(String result, String timeKey, boolean isCallBack) {
        if (TextUtils.isEmpty(result)) {//错误
            error(isCallBack, timeKey, VideoStatus.CODE_ONE, "parser result is null");
            return null;
        } else {
            DolitParserData data = null;
            try {
                data = JSON.parseObject(result, DolitParserData.class);
            } catch (Exception e) {
            }
            if (data == null || data.getData() == null || data.getData().getStreams() == null || data.getData().getStreams().isEmpty()) {//错误
                error(isCallBack, timeKey, VideoStatus.CODE_ONE, "parser failed");
                return null;
            } else {
                return parserDataOpration(data.getData());//获取不同质量的视频列表
            }
        }
    }

    /**
     * Keeps only non-empty qualities, in sd, hd, shd order. The list can therefore have fewer than
     * three entries, and positions need not match the quality slots.
     */
    public List<VideoQualityModel> getmVideoQualityModelList(ParserResultData parserResultData) {
        List<VideoQualityModel> list = new ArrayList<>();
        if (parserResultData.getmSdList().size() > 0) {
            list.add(getVideoQualityModel(QualityContast.QUALITY_SD, parserResultData));
        }
        if (parserResultData.getmHdList().size() > 0) {
            list.add(getVideoQualityModel(QualityContast.QUALITY_HD, parserResultData));
        }
        if (parserResultData.getmShdList().size() > 0) {
            list.add(getVideoQualityModel(QualityContast.QUALITY_SHD, parserResultData));
        }
        return list;
    }

    /**
     * The switch matches the literal names sd, hd and shd. Each line becomes a WQVideoModel titled
     * with VIDEO_WAY_NAME plus its 1-based position, with size and seconds stored as strings.
     */
    public VideoQualityModel getVideoQualityModel(String quality, ParserResultData parserResultData) {
        List<ParserResultData.VideoData> list = null;
        switch (quality) {
            case "sd":
                list = parserResultData.getmSdList();
                break;
            case "hd":
                list = parserResultData.getmHdList();
                break;
            case "shd":
                list = parserResultData.getmShdList();
                break;
        }
        VideoQualityModel qualityModel = new VideoQualityModel(quality);
        ArrayList<WQVideoModel> wanquanList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ParserResultData.VideoData videoData = list.get(i);
            WQVideoModel model = new WQVideoModel();
            model.setUrl(videoData.getUrl());
            model.setTitle(VIDEO_WAY_NAME + (i + 1));
            model.setmSize(videoData.getSize() + "");
            model.setmSeconds(videoData.getSeconds() + "");
            Map<String, String> headerMap = headerOpration(videoData.getHeader());
            model.setHeader(headerMap);
            wanquanList.add(model);
        }
        qualityModel.setVideoLineUrls(wanquanList);
        return qualityModel;
    }

    //请求头数据处理
    public Map<String, String> headerOpration(String json) {
        // Blank input returns null rather than an empty map.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            // The input is a JSON array of "Name: value" strings.
            List<String> list = JSON.parseObject(json, List.class);
            for (String s : list) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                // Splits at the first colon only, so colons inside the value are kept. Example:
                // "Referer: a:b" becomes "Referer@@ a:b", splits to Referer and " a:b", and is
                // stored as Referer → "a:b".
                String key = s.replaceFirst(":", "@@");
                String[] keys = key.split("@@");
                String value = keys.length > 1 ? keys[1] : null;
                // Entries without a colon or with a blank value are skipped; the name is kept
                // untrimmed.
                if (keys != null && keys.length > 1 && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                    map.put(keys[0], value.trim());
                }
            }
            return map;
        } catch (Exception e) {
            // On a parse error, the headers gathered so far are returned.
            Log.e("", "");
        }
        return map;
    }


    /**
     * 根据清晰度筛选线路数据
     *
     * @param parseResultData
     * @return
     */
    public ParserResultData parserDataOpration(DolitParserData.DataBean parseResultData) {
        ParserResultData resultData = new ParserResultData();
        List<ParserResultData.VideoData> sdList = new ArrayList<>();
        List<ParserResultData.VideoData> hdList = new ArrayList<>();
        List<ParserResultData.VideoData> superShdList = new ArrayList<>();
        List<ParserResultData.VideoData> p720List = new ArrayList<>();
        for (DolitParserData.DataBean.StreamsBean streamsBean : parseResultData.getStreams()) {
            if (streamsBean == null) {
                continue;
            }
            String quality = streamsBean.getQuality();
            if (TextUtils.isEmpty(quality)) {
                continue;
            }
            // The order of tests matters: SUPERHD and SHD both contain HD, so they are tested
            // first. A label that matches none is dropped.
            String qu = quality.toUpperCase();
            if (qu.contains(SUPERHD) || qu.contains(SHD)) {//超清
                oprationDataByQuality(streamsBean, superShdList);
            } else if (qu.contains(HD)) {//高清
                oprationDataByQuality(streamsBean, hdList);
            } else if (qu.contains(SD)) {//标清
                oprationDataByQuality(streamsBean, sdList);
            } else if (qu.contains(P720)) {
                oprationDataByQuality(streamsBean, p720List);
            }
        }
        resultData.setmSdList(sdList);
        resultData.setmHdList(hdList);
        // 720P streams are used as super-HD only when no SHD stream exists; otherwise they are
        // discarded.
        if (superShdList.isEmpty() && !p720List.isEmpty()) {
            superShdList.addAll(p720List);
        }
        resultData.setmShdList(superShdList);
        return resultData;
    }

    /**
     * 线路数据处理
     *
     * @param streamsBean
     * @param resoultList
     */
    public void oprationDataByQuality(DolitParserData.DataBean.StreamsBean streamsBean, List<ParserResultData.VideoData> resoultList) {
        List<DolitParserData.DataBean.StreamsBean.SegsBean> segBeanList = streamsBean.getSegs();
        // Live streams carry their URL on the stream itself, so it is appended as one more segment
        // with its backups. If the stream already has segments, this makes the list longer and can
        // send it down the multi-segment path.
        if (isLive) {//直播
            DolitParserData.DataBean.StreamsBean.SegsBean segsBean = new DolitParserData.DataBean.StreamsBean.SegsBean();
            if (!TextUtils.isEmpty(streamsBean.getUrl())) {
                segsBean.setUrl(streamsBean.getUrl());
                segsBean.setBackupUrl(streamsBean.getBackupUrl());
                if (segBeanList == null) {
                    segBeanList = new ArrayList<>();
                    streamsBean.setSegs(segBeanList);
                }
                segBeanList.add(segsBean);
            }
        }
        // A stream with no segments adds nothing.
        if (segBeanList == null || segBeanList.isEmpty()) {
            return;
        }
        // More than one segment means one video split into parts, which are stitched into a concat
        // index per line.
        if (isMultiVideo(segBeanList)) {//多条
            resoultList.addAll(getMultiDataList(segBeanList, streamsBean.getHeaders()));
        } else {
            //单条
            resoultList.addAll(getSingleDataList(segBeanList, streamsBean.getHeaders()));
        }
    }

    //判断解析出来的数据时单条还是多条
    public boolean isMultiVideo(List<DolitParserData.DataBean.StreamsBean.SegsBean> segBeanList) {
        // Only a count above 1 is multi; an empty list is treated as single.
        boolean isMulti = false;
        int size = segBeanList.size();
        if (size > 1) {
            isMulti = true;
        }
        return isMulti;
    }

    /**
     * 单条数据处理
     *
     * @param segBeanList
     * @return
     */
    public List<ParserResultData.VideoData> getSingleDataList(List<DolitParserData.DataBean.StreamsBean.SegsBean> segBeanList, String header) {
        List<ParserResultData.VideoData> list = new ArrayList<>();
        // Only the first segment is used: its main URL and each of its backup URLs become separate
        // lines. Example: two backups give three lines, with the main URL first.
        DolitParserData.DataBean.StreamsBean.SegsBean segsBean = segBeanList.get(0);
        List<String> backupUrlList = segsBean.getBackupUrl();
        int size = 0;
        if (backupUrlList != null && !backupUrlList.isEmpty()) {
            size = backupUrlList.size();

        }
        //处理主地址,判断是否判断备用地址
        for (int i = 0; i < size + 1; i++) {
            ParserResultData.VideoData videoData = new ParserResultData.VideoData();
            String url;
            if (i == 0) {
                url = segsBean.getUrl();
            } else {
                url = backupUrlList.get(i - 1);
            }
            videoData.setMulti(false);//是否时多条
            videoData.setUrl(url);
            videoData.setSeconds((int) segsBean.getDuration());
            videoData.setSize(segsBean.getSize());
            videoData.setHeader(header);
            list.add(videoData);
        }
        return list;
    }

    /**
     * 多条数据处理
     *
     * @param segBeanList
     * @return
     */
    public List<ParserResultData.VideoData> getMultiDataList(List<DolitParserData.DataBean.StreamsBean.SegsBean> segBeanList, String header) {
        List<ParserResultData.VideoData> list = new ArrayList<>();
        // The number of lines is one more than the most backups any segment has.
        int size = getSegList(segBeanList);
        //多少个备用地址,多少条主线路
        //拼接主地址
        for (int i = 0; i <= size; i++) {
            ParserResultData.VideoData videoData = new ParserResultData.VideoData();
            videoData.setMulti(true);
            List<MultiVideoBean> dataList = new ArrayList<>();
            int longTime = 0;
            int bytes = 0;
            for (DolitParserData.DataBean.StreamsBean.SegsBean segsBean : segBeanList) {
                String url;
                if (i == 0) {//主地址
                    url = segsBean.getUrl();
                } else {//备用地址
                    List<String> backupUrlList = segsBean.getBackupUrl();
                    if (backupUrlList == null || backupUrlList.isEmpty()) {
                        url = segsBean.getUrl();
                    } else if (backupUrlList != null && !backupUrlList.isEmpty() && backupUrlList.size() > i - 1) {
                        url = backupUrlList.get(i - 1);
                    } else {
                        url = segsBean.getUrl();
                    }
                }
                MultiVideoBean multiVideoBean = new MultiVideoBean();
                multiVideoBean.setUrl(url);
                multiVideoBean.setSeconds(segsBean.getDuration() + "");
                multiVideoBean.setBytes(segsBean.getSize() + "");
                dataList.add(multiVideoBean);

                // Totals over all segments give the line's seconds and size; the compound
                // additions narrow to int.
                longTime += segsBean.getDuration();
                bytes += segsBean.getSize();
            }
            videoData.setHeader(header);
            videoData.setSeconds(longTime);
            videoData.setSize(bytes);
            videoData.setMultiList(dataList);
            // The playable URL comes from an index built from the segments and named after the
            // current time in milliseconds.
            videoData.setUrl(getMultiUrl(dataList, "", System.currentTimeMillis() + ""));
            list.add(videoData);
        }
        return list;
    }

    /**
     * 获取拼接视频url
     *
     * @param multiList
     * @param parent
     * @param fileName
     * @return
     */
    public String getMultiUrl(List<MultiVideoBean> multiList, String parent, String fileName) {
        String url = "";
        // An empty segment list yields an empty URL without building an index.
        if (multiList.size() == 0) {
            url = "";
        } else {
            url = AssetCopier.buildConcatIndex(multiList, parent, fileName, MUTIL_VIDEO_INDEX_FILE_NAME);
        }
        return url;
    }

    /**
     * 获取备用地址个数
     *
     * @param segBeanList
     * @return
     */
    public int getSegList(List<DolitParserData.DataBean.StreamsBean.SegsBean> segBeanList) {
        // Returns the largest backup count over all segments, or 0 when none have backups.
        int size = 0;
        for (DolitParserData.DataBean.StreamsBean.SegsBean segBean : segBeanList) {
            List<String> backupUrl = segBean.getBackupUrl();
            if (backupUrl == null || backupUrl.isEmpty()) {
                continue;
            }
            if (size < backupUrl.size()) {
                size = backupUrl.size();
            }
        }
        return size;
    }

    /**
     * Reports only for the reporting task and only once per key, so timeout, exception and
     * empty-result errors for one request collapse into one callback. Without a listener, nothing
     * is sent and the key stays unreported.
     */
    public void error(boolean isCallBack, String timeKey, int code, String msg) {
        if (!isCallBack) {
            return;
        }
        if (isReportMap.get(timeKey)) {
            return;
        }
        VideoParserStatusListener statusListener = listenerMap.get(timeKey);
        if (statusListener != null) {
            isParsing = false;
            isReportMap.put(timeKey, true);
            statusListener.error(code, msg);
        }

    }

    /**
     * The task's lines are merged into the key's list whether or not this task reports. Only the
     * reporter then passes videoData with the merged list to the listener. Unlike error, this path
     * does not check isReportMap.
     */
    public void succuess(boolean isCallBack, String timeKey, List<VideoQualityModel> list) {
        // If the key has no list, getDataList returns a new one that is not put in dataMap, so
        // this merge is not kept for the other task.
        List<VideoQualityModel> lastList = getDataList(timeKey);
        addVideoList(list, lastList, isCallBack);
        if (!isCallBack) {
            return;
        }
        VideoParserStatusListener statusListener = listenerMap.get(timeKey);
        if (statusListener != null) {
            isParsing = false;
            videoData.setList(lastList);
            statusListener.parserVideoData(videoData);
        }

    }

    /**
     * 添加线路到集合
     *
     * @param videoQualityModel
     * @param list
     * @param isCallBack
     */
    public void addPreviousPos(VideoQualityModel videoQualityModel, List<VideoQualityModel> list, boolean isCallBack, int index) {
        // index is the quality's slot (sd 0, hd 1, shd 2). When the model at that slot has the
        // same quality, its lines are merged in. Otherwise the whole model is inserted at the
        // slot, or appended when the list is shorter.
        VideoQualityModel model = null;
        if (index < list.size()) {
            model = list.get(index);
        }
        if (model != null && qualitys[index].equals(videoQualityModel.getQuality())) {
            // A silent task's lines go after the existing ones.
            if (!isCallBack) {
                model.getVideoLineUrls().addAll(videoQualityModel.getVideoLineUrls());
            } else {
                // The reporting task's lines are inserted at position index among the existing
                // lines, or appended when there are too few. Example: existing hd lines [x,y,z]
                // and new [p] give [x,p,y,z].
                if (index >= model.getVideoLineUrls().size()) {
                    model.getVideoLineUrls().addAll(videoQualityModel.getVideoLineUrls());
                } else {
                    model.getVideoLineUrls().addAll(index, videoQualityModel.getVideoLineUrls());
                }
            }
        } else {
            if (index >= list.size()) {
                list.add(videoQualityModel);
            } else {
                list.add(index, videoQualityModel);
            }
        }
    }

    /**
     * 添加所有线路到列表中
     *
     * @param newList    新数据
     * @param lastList   之前的全部数据
     * @param isCallBack
     */
    public void addVideoList(List<VideoQualityModel> newList, List<VideoQualityModel> lastList, boolean isCallBack) {
        // The first result for a key is taken as it is, in its own order. Later results are merged
        // quality by quality, and then all lines are renumbered.
        if (lastList.size() == 0) {
            lastList.addAll(newList);
        } else {
            for (VideoQualityModel videoQualityModel : newList) {
                if (videoQualityModel == null) {
                    continue;
                }
                List<WQVideoModel> dataList = videoQualityModel.getVideoLineUrls();
                if (dataList == null || dataList.isEmpty()) {
                    continue;
                }
                String quality = videoQualityModel.getQuality();
                // Qualities other than sd, hd and shd, and models with no lines, are ignored.
                if (qualitys[0].equals(quality)) {
                    addPreviousPos(videoQualityModel, lastList, isCallBack, 0);
                } else if (qualitys[1].equals(quality)) {
                    addPreviousPos(videoQualityModel, lastList, isCallBack, 1);
                } else if (qualitys[2].equals(quality)) {
                    addPreviousPos(videoQualityModel, lastList, isCallBack, 2);
                }
            }
            resetWayTitle(lastList);
        }
    }

    /**
     * 线路设置名称
     *
     * @param list
     */
    public void resetWayTitle(List<VideoQualityModel> list) {
        // Renumbers each quality's lines from 1 so titles stay in sequence after inserts.
        for (VideoQualityModel videoQualityModel : list) {
            ArrayList<WQVideoModel> dataList = videoQualityModel.getVideoLineUrls();
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setTitle(VIDEO_WAY_NAME + (i + 1));
            }
        }
    }

    /**
     * Returns true while the cached result is still within the cache window; a null argument gives
     * false.
     */
    public static boolean isInvalid(VideoData videoData) {
        boolean is = false;
        if (videoData != null) {
            long currentTime = System.currentTimeMillis();
            long lastTime = videoData.getParserTime();
            // The window in seconds comes from f_dolit_parser_cache; a missing, zero or
            // non-numeric value gives 10. Example: a result parsed 5 s ago with the default gives
            // 5000 < 10000, so true.
            String time = UcmManager.getInstance().getConfig("f_dolit_parser_cache");
            int ucm = 0;
            try {
                ucm = Integer.valueOf(time);
            } catch (Exception e) {

            }
            int outDateTime = ucm == 0 ? OVERDUE_TIME : ucm;
            if (currentTime - lastTime < (outDateTime * 1000)) {
                is = true;
            }
        }
        return is;
    }

    public List<VideoQualityModel> getDataList(String timeKey) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // A missing key yields a fresh list that is not stored in the map.
        List<VideoQualityModel> list = dataMap.get(timeKey);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Cancels every tracked task and timer and forgets all requests; videoData, isParsing and
     * isLive are left as they are.
     */
    public void destroy() {
        try {
            for (AsyncTask task : tasks) {
                task.cancel(true);
            }
            for (DefineCountDownTimer timer : timers) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
        tasks.clear();
        timers.clear();
        listenerMap.clear();
        isReportMap.clear();
        dataMap.clear();
    }
}
