/*
 * Offers two static lookups: which definitions a video supports, and a recommended download
 * address. fetchOpenVideoInfo runs a video-detail request and, if the detail names a preview vid,
 * a preview request as well. Only when both yield results does it build a SohuOpenVideoInfo with
 * the vid and one definition code per quality that has a URL. Any exception turns into a null
 * result.
 */
package com.valsaro.api;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.player.core.AppContext;
import com.valsaro.player.helper.DownloadUrlHelper;
import com.valsaro.player.net.entity.PreviewInfo;
import com.valsaro.player.net.entity.VideoDetail;
import com.valsaro.player.net.request.RequestVideoAPIAction;
import com.valsaro.player.net.request.RequestVideoPreviewAction;
import com.valsaro.player.util.ArrayUtil;
import com.valsaro.player.util.VideoInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SohuPlayer API类
 *
 */
public class SohuPlayerAPI {

    /**
     * 获取视频信息
     * 
     * @param vid 视频vid
     * @param pa
     * @return 视频信息，如果获取失败这返回null
     */
    public static SohuOpenVideoInfo fetchOpenVideoInfo(long vid, int pa) {
        // Stays null on each failure path: invalid detail, missing preview, or an exception.
        SohuOpenVideoInfo video = null;
        try {
            RequestVideoAPIAction r = new RequestVideoAPIAction(AppContext.getContext(), vid, pa, 0L);
            VideoDetail info = (VideoDetail) r.execute();

            if (!VideoInfoUtil.isInvalid(info)) {
                boolean resp = true;

                // A positive preview vid makes the preview a precondition; a null preview result
                // makes the whole lookup return null.
                if (info.getPreviewVid() > 0) {
                    RequestVideoPreviewAction rvp = new RequestVideoPreviewAction(AppContext.getContext(), info.getPreviewVid());

                    PreviewInfo previewInfo = (PreviewInfo) rvp.execute();
                    if (previewInfo == null) {
                        resp = false;
                    }
                }

                if (resp) {
                    video = new SohuOpenVideoInfo();
                    video.setVid(info.getVid());

                    // Codes go in rising order 1, 2, 4, 8 for normal, high, super and original; a
                    // quality counts if its main or its backup URL is non-empty. E.g. only high
                    // and original URLs gives {2, 8}.
                    List<Integer> definitionList = new ArrayList<Integer>();
                    if (!TextUtils.isEmpty(info.getNormalUrl()) || !TextUtils.isEmpty(info.getNormalBackupUrl())) {
                        definitionList.add(1);
                    }

                    if (!TextUtils.isEmpty(info.getHighUrl()) || !TextUtils.isEmpty(info.getHighBackupUrl())) {
                        definitionList.add(2);
                    }

                    if (!TextUtils.isEmpty(info.getSuperUrl()) || !TextUtils.isEmpty(info.getSuperBackupUrl())) {
                        definitionList.add(4);
                    }

                    if (!TextUtils.isEmpty(info.getOriginalUrl()) || !TextUtils.isEmpty(info.getOriginalBackupUrl())) {
                        definitionList.add(8);
                    }

                    int size = definitionList.size();
                    // With no URLs at all, the vid is still set but supportDefinitions stays null.
                    if (size > 0) {
                        Integer[] tmp = new Integer[size];
                        definitionList.toArray(tmp);

                        video.setSupportDefinitions(ArrayUtil.toIntArray(tmp));
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers a ClassCastException from the casts on execute()
            // results.
            e.printStackTrace();
            video = null;
        }

        return video;
    }

    /**
     * 获取推荐下载地址
     * 
     * @param context
     * @return 推荐的下载url
     */
    public static String getDownloadUrl(Context context) {
        String[] urls = DownloadUrlHelper.getDownloadUrls(context);
        // Only a null array becomes an empty string; otherwise element 0 is read directly.
        if (urls == null) {
            return "";
        }

        // 取第一个下载地址
        return urls[0];
    }

    /**
     * Result holder filled by fetchOpenVideoInfo; its setters are protected, so code outside this
     * package and its subclasses can only read it.
     */
    public static class SohuOpenVideoInfo {
        private int[] mSupportDefinitions = null; // 支持的清晰度
        /**
         * -1 until setVid runs.
         */
        private long mVid = -1; // vid

        /**
         * 取得开放平台视频支持清晰度
         * 
         * @return 清晰度列表
         */
        public int[] getSupportDefinitions() {
            // Returns the stored array itself, so a caller's changes to it show in later reads.
            return mSupportDefinitions;
        }

        /**
         * 取视频的vid
         * 
         * @return 视频的vid
         */
        public long getVid() {
            return mVid;
        }

        protected void setSupportDefinitions(int... definitions) {
            mSupportDefinitions = definitions;
        }

        protected void setVid(long vid) {
            mVid = vid;
        }
    }

}
