/*
 * Builds and sends the SDK's server requests and returns each parsed result hull. Each public
 * method collects query parameters, takes a host from getStaticUrl or getDynamicUrl according to
 * the test flag in PreferencesManager, and wraps everything with the caller's parser and method
 * code. The result goes through executeRequest. The static calls use a NameValuePair list plus the
 * index suffix, and the dynamic calls use a Bundle. The shared static platformCode and appVersion
 * must be set through setCommonParams before requests are made, otherwise those two parameters
 * stay null.
 */
package com.letv.sdk.kaixun.video.play.http.api;

import android.os.Bundle;

import com.letv.ads.util.LogInfo;
import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.http.impl.LetvHttpBaseParameter;
import com.letv.http.impl.LetvHttpParameter;
import com.letv.http.impl.LetvHttpStaticParameter;
import com.letv.http.impl.LetvHttpTool;
import com.letv.http.parse.LetvMainParser;
import com.letv.sdk.kaixun.video.play.dao.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LetvHttpApi {

    /**
     * Both are set only by setCommonParams. Every request except getIpGeo sends them as pcode and
     * version.
     */
    private static String platformCode;
    private static String appVersion;

    /**
     * The test flag is read on every call, so a later setTestEnvironment call redirects the
     * requests that follow it without rebuilding anything.
     */
    private static String getDynamicUrl() {
        return PreferencesManager.getInstance().isTest() ? "http://test2.m.sdkapi.example/android/dynamic.php"
                : "http://dynamic.app.m.sdkapi.example/android/dynamic.php";
    }

    private static String getStaticUrl() {
        return PreferencesManager.getInstance().isTest() ? "http://test2.m.sdkapi.example/android"
                : "http://static.app.m.sdkapi.example/android";
    }

    private static String getIndexSuffix() {
        // test and production use the same suffix
        return PreferencesManager.getInstance().isTest() ? ".mindex.html" : ".mindex.html";
    }

    /**
     * Stored through PreferencesManager, where the three URL helpers read it when each request is
     * built.
     */
    public static void setTestEnvironment(boolean isTest) {
        PreferencesManager.getInstance().setTest(isTest);
    }

    public static void setCommonParams(String pcode, String version) {
        platformCode = pcode;
        appVersion = version;
    }
    
    /**
     * Key names for the timestamp and sdkconfig calls. They hold the same strings as the matching
     * PUBLIC_PARAMETERS keys.
     */
    private interface TIMESTAMP_PARAMETERS {
        String MOD = "mod";
        String CTL = "ctl";
        String ACT = "act";
        String PCODE = "pcode";
        String VERSION = "version";
    }

    /**
     * 通用API参数
     *
     */
    private interface PUBLIC_PARAMETERS {
        String MOD = "mod";
        String CTL = "ctl";
        String ACT = "act";
        String ID = "id";
        String PCODE = "pcode";
        String VERSION = "version";
        String MARKID = "markid";
    }

    private interface VIDEO_INFO_PARAMETERS {
    }

    /**
     * 视频列表API参数
     *
     */
    private interface VIDEOS_LIST_PARAMETERS {
        String ID = "id";
        String POSITIVE = "o";
        String ABBR = "b";
        String COUNT = "s";
        String VID = "vid";
        /**
         * This list-specific key is "m", not "markid", so getVideoList can send both the caller's
         * m and markId without either one replacing the other.
         */
        String MARKID = "m";
    }

    /**
     * 视频文件API参数
     *
     */
    private interface VIDEO_FILE_PARAMETERS {
        public static final String FROM = "from";
        public static final String SPLATID = "splatid";
        public static final String TIME = "tm";
        public static final String KEY = "key";
        public static final String TSS = "tss";
        public static final String PLAYID = "playid";
        public static final String MMSID = "mmsid";
    }


    /**
     * Shared by every request method. Each call uses a new LetvHttpTool, so requests share no tool
     * instance.
     */
    private static <T extends LetvBaseBean, D> LetvDataHull<T> executeRequest(LetvHttpBaseParameter<T, D, ?> parameter) {

        return new LetvHttpTool<T>().request(parameter);
    }

    public static <T extends LetvBaseBean, D> LetvDataHull<T> getIpGeo(int method, LetvMainParser<T, D> parser) {
        // Passes no parameter Bundle, so this request carries neither pcode nor version, unlike
        // the other calls.
        LetvHttpParameter<T, D, ?> baseParameter = new LetvHttpParameter<>("http://api.sdkapi.example/getipgeo", null, 8194, parser, method);
        return executeRequest(baseParameter);
    }



    /**
     * 获取专辑详情数据
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getAlbumDetail(int method, String id, String markId, LetvMainParser<T, D> parser) {
        LetvHttpStaticParameter<T, D, ?> baseParameter;
        String staticUrl = getStaticUrl();
        String indexSuffix = getIndexSuffix();
        List<NameValuePair> nvps = new ArrayList<>();
        // mod, ctl and act select the handler on the static host. Here ctl is fixed to
        // getalbumbyid, while getAlbumVideo takes ctl from its caller.
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MOD, "mob"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.CTL, "getalbumbyid"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ACT, "detail"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ID, id));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.PCODE, platformCode));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.VERSION, appVersion));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MARKID, markId));

        baseParameter = new LetvHttpStaticParameter<>(staticUrl, indexSuffix, nvps, parser, method);
        // Logs the final base URL followed by the query, which is the address the request is sent
        // to.
        LogInfo.log("devuser", "--->>>audio video request:  " + baseParameter.getBaseUrl()+ baseParameter.getQuery());
        return executeRequest(baseParameter);
    }

    /**
     * 获取专辑视频数据
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getAlbumVideo(int method, String id,String ctl, String markId, LetvMainParser<T, D> parser) {
        LetvHttpStaticParameter<T, D, ?> baseParameter;
        String staticUrl = getStaticUrl();
        String indexSuffix = getIndexSuffix();
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MOD, "mob"));
        // The only difference from getAlbumDetail is that the caller chooses ctl. The host, suffix
        // and other parameters are built the same way.
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.CTL, ctl));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ACT, "detail"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ID, id));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.PCODE, platformCode));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.VERSION, appVersion));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MARKID, markId));

        baseParameter = new LetvHttpStaticParameter<>(staticUrl, indexSuffix, nvps, parser, method);
        LogInfo.log("devuser", "--->>>album video request:  " + baseParameter.getBaseUrl()+ baseParameter.getQuery());

        return executeRequest(baseParameter);
    }

    /**
     * 获取视频文件数据
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getVideoFile(int method, String mmsId, String playId, String tss, String time, String key, String splatId, LetvMainParser<T, D> parser) {
        LetvHttpParameter<T, D, ?> baseParameter;
        // Video file lookups use the dynamic host and a Bundle instead of the static host with its
        // index suffix.
        String dynamicUrl = getDynamicUrl();
        Bundle params = new Bundle();
        params.putString(PUBLIC_PARAMETERS.MOD, "minfo");
        params.putString(PUBLIC_PARAMETERS.CTL, "videofileapi");
        params.putString(PUBLIC_PARAMETERS.ACT, "index");
        params.putString(VIDEO_FILE_PARAMETERS.MMSID, mmsId);
        params.putString(VIDEO_FILE_PARAMETERS.PLAYID, playId);
        params.putString(VIDEO_FILE_PARAMETERS.TSS, tss);
        params.putString(VIDEO_FILE_PARAMETERS.KEY, key);
        params.putString(VIDEO_FILE_PARAMETERS.TIME, time);
        // from is always "PartnerApp". The mmsid, playid, tss, key, tm and splatid values pass
        // straight through from the arguments.
        params.putString(VIDEO_FILE_PARAMETERS.FROM, "PartnerApp");
        params.putString(VIDEO_FILE_PARAMETERS.SPLATID, splatId);
        params.putString(PUBLIC_PARAMETERS.PCODE, platformCode);
        params.putString(PUBLIC_PARAMETERS.VERSION, appVersion);
        baseParameter = new LetvHttpParameter<>(dynamicUrl, params, 8194, parser, method);
        LogInfo.log("devuser", "video file request:  " + baseParameter.getBaseUrl()+ baseParameter.getQuery());

        return executeRequest(baseParameter);
    }


    /**
     * 获取视频列表数据
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getVideoList(int method, String id, String vid, String b, String s, String o, String m, String markId, LetvMainParser<T, D> parser) {
        LetvHttpStaticParameter<T, D, ?> baseParameter;
        String staticUrl = getStaticUrl();
        String indexSuffix = getIndexSuffix();
        // Single-letter arguments map to single-letter keys. For example, b="x" and s="20" add b=x
        // and s=20, alongside vid, o and m.
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MOD, "mob"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.CTL, "videolist"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ACT, "detail"));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.ID, id));
        nvps.add(new BasicNameValuePair(VIDEOS_LIST_PARAMETERS.VID, vid));
        nvps.add(new BasicNameValuePair(VIDEOS_LIST_PARAMETERS.ABBR, b));
        nvps.add(new BasicNameValuePair(VIDEOS_LIST_PARAMETERS.COUNT, s));
        nvps.add(new BasicNameValuePair(VIDEOS_LIST_PARAMETERS.POSITIVE, o));
        nvps.add(new BasicNameValuePair(VIDEOS_LIST_PARAMETERS.MARKID, m));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.PCODE, platformCode));
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.VERSION, appVersion));
        // markId goes out under "markid" in addition to m, so both appear in one query.
        nvps.add(new BasicNameValuePair(PUBLIC_PARAMETERS.MARKID, markId));
        baseParameter = new LetvHttpStaticParameter<>(staticUrl, indexSuffix, nvps, parser, method);
        LogInfo.log("devuser", "album video list request:  " + baseParameter.getBaseUrl()+ baseParameter.getQuery());
        return executeRequest(baseParameter);
    }

    /**
     * 获取服务器时间戳
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getTimestamp(int method, LetvMainParser<T, D> parser) {
        LetvHttpParameter<T, D, ?> baseParameter;
        String dynamicUrl = getDynamicUrl();
        Bundle params = new Bundle();
        // The timestamp request shares getSdkConfig's host and keys. Only ctl and act differ:
        // timestamp/timestamp here, sdkconfig/index there.
        params.putString(TIMESTAMP_PARAMETERS.MOD, "mob");
        params.putString(TIMESTAMP_PARAMETERS.CTL, "timestamp");
        params.putString(TIMESTAMP_PARAMETERS.ACT, "timestamp");
        params.putString(TIMESTAMP_PARAMETERS.PCODE, platformCode);
        params.putString(TIMESTAMP_PARAMETERS.VERSION, appVersion);
        baseParameter = new LetvHttpParameter<>(dynamicUrl, params, 8194, parser, method);
        return executeRequest(baseParameter);
    }

    /**
     * 获取服务器配置数据
     */
    public static <T extends LetvBaseBean, D> LetvDataHull<T> getSdkConfig(int method, LetvMainParser<T, D> parser) {
        LetvHttpParameter<T, D, ?> baseParameter;
        String dynamicUrl = getDynamicUrl();
        Bundle params = new Bundle();
        // Same structure as getTimestamp. The parser passed in decides how the config response is
        // read.
        params.putString(TIMESTAMP_PARAMETERS.MOD, "mob");
        params.putString(TIMESTAMP_PARAMETERS.CTL, "sdkconfig");
        params.putString(TIMESTAMP_PARAMETERS.ACT, "index");
        params.putString(TIMESTAMP_PARAMETERS.PCODE, platformCode);
        params.putString(TIMESTAMP_PARAMETERS.VERSION, appVersion);
        baseParameter = new LetvHttpParameter<>(dynamicUrl, params, 8194, parser, method);
        return executeRequest(baseParameter);
    }

}
