/*
 * Static getters and setters that pass player preferences straight to PlayerSettings, plus the
 * sub-partner code kept as a static field in SdkConfig. Each setter pairs with a getter of
 * matching name. Only setPreferDefinition checks its input before storing it; the rest pass values
 * on as given.
 */
package com.valsaro.api;

import com.valsaro.player.config.PlayerSettings;
import com.valsaro.player.config.SdkConfig;

/**
 * 播放器参数设置
 */
public class SohuPlayerSetting {

    /**
     * 设置是否需要下载前弹出提醒窗口
     * 
     * @param need
     */
    public static final void setNeedDownloadDialog(boolean need) {
        PlayerSettings.setShowDownloadDialog(need);
    }
    
    /**
     * 设置是否跳过片头
     */
    public static final void setNeedSkipHeader(boolean need) {
        PlayerSettings.setSkipHeader(need);
    }
    
    /**
     * 设置是否跳过片尾
     */
    public static final void setNeedSkipTail(boolean need) {
        PlayerSettings.setSkipTail(need);
    }
    
    /**
     * 设置是否需要自动续播
     * @param need
     */
    public static final void setNeedContinuePlay(boolean need) {
        PlayerSettings.setContinuePlay(need);
    }
    
    /**
     * 设置是否自动连播
     * @param need
     */
    public static final void setNeedAutoNext(boolean need) {
        PlayerSettings.setAutoNext(need);
    }

    /**
     *  设置当text和video同时存在时，默认采用so下载还是text和video所指定的播放方式(中转模式)
     * 
     * @param withSo
     */
    public static final void setDownloadWithSo(boolean withSo) {
        PlayerSettings.setDownloadWithSo(withSo);
    }
    
    /**
     * 设置默认解码模式
     * @param type
     */
    public static final void setDecodeType(int type) {
        // The int is passed through without any range check.
        PlayerSettings.setDecodeType(type);
    }

    /**
     * 设置默认清晰度
     * @param definition
     */
    public static final void setPreferDefinition(int definition) {
        // Accepts 0 through 8 inclusive; e.g. -1 or 16 throw IllegalArgumentException and nothing
        // is stored. Values inside the range such as 3 pass even though SohuPlayerAPI reports
        // definitions only as 1, 2, 4 or 8.
        if (definition < 0 || definition > 8) {
            throw new IllegalArgumentException("Invalid deinition value");
        }

        PlayerSettings.setPreferDefinition(definition);
    }
    
    /**
     * 获取默认解码模式
     * @return
     */
    public static final int getDecodeType() {
        return PlayerSettings.getDecodeType();
    }
    
    /**
     * 是否需要下载前弹出提醒窗口
     * 
     * @return
     */
    public static final boolean getNeedDownloadDialog() {
        return PlayerSettings.isShowDownloadDialog();
    }
    
    /**
     * 是否跳过片头
     */
    public static final boolean getNeedSkipHeader() {
        return PlayerSettings.isSkipHeader();
    }
    
    /**
     * 是否跳过片尾
     */
    public static final boolean getNeedSkipTail() {
        return PlayerSettings.isSkipTail();
    }
    
    /**
     * 获取是否自动续播
     * @return
     */
    public static final boolean getNeedContinuePlay() {
        return PlayerSettings.isContinuePlay();
    }
    
    /**
     * 获取是否自动连播
     * @return
     */
    public static final boolean getNeedAutoNext() {
        return PlayerSettings.isAutoNext();
    }

    /**
     * 获取当text和video同时存在时，默认采用so下载还是text和video所指定的播放方式(中转模式)
     * 
     * @return
     */
    public static final boolean getDownloadWithSo() {
        return PlayerSettings.isDownloadWithSo();
    }

    /**
     * 获取默认清晰度
     * @return
     */
    public static final int getPreferDefinition() {
        return PlayerSettings.getPreferDefinition();
    }
    
    /**
     * 获取子商用分配码
     * 
     * @return
     */
    public static final String getSubPartner() {
        // Reads the static field directly, so it shows the last setSubPartner call or any other
        // write to SdkConfig.subPartner.
        return SdkConfig.subPartner;
    }
    
    /**
     * 设置子商用分配码
     * 
     * @param subPartner
     */
    public static final void setSubPartner(String subPartner) {
        // Stored unchecked; null or an empty string is kept as is.
        SdkConfig.subPartner = subPartner;
    }
    
}
