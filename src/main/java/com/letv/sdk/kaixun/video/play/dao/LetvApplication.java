/*
 * Keeps process-wide SDK state in one lazily created shared instance. Callers store the P2P
 * service handle and the IP record here and read them back later. The instance also passes through
 * partner configuration values from LetvConfiguration and checks device capability with
 * NativeInfos. The service and IP getters return null until their setters have been called.
 */
package com.letv.sdk.kaixun.video.play.dao;

import android.os.Build;

import com.letv.pp.service.LeService;
import com.letv.sdk.kaixun.video.play.bean.IP;
import com.letv.sdk.kaixun.video.play.utils.LetvConfiguration;
import com.media.NativeInfos;

public class LetvApplication {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static LetvApplication instance;

	private float ratio = 0;

    /**
     * Stays null until setLeService is called.
     */
    private LeService leService = null;

    public static LetvApplication getInstance() {
        if (null == instance) {
    		instance = new LetvApplication();
    	}
        return instance;
    }

    public LeService getLeService() {
        return leService;
    }

    public void setLeService(LeService leService) {
        this.leService = leService;
    }

    /** "no" when the partner's config turns the P2P play service off. */
    public String getUtpConfig() {
        return LetvConfiguration.getUtpConfig();
    }

    /** Whether the partner's config turns HD playing off by default. */
    public boolean isSwitchOff() {
        // The match ignores case, so "OFF" also switches HD off. The literal is the receiver, so a
        // null config value yields false instead of throwing.
        return "off".equalsIgnoreCase(LetvConfiguration.getHdPlayConfig());
    }

    /**
     * Stays null until setIp is called.
     */
    private IP ip;

    public IP getIp() {
        return ip;
    }

    public void setIp(IP ip) {
        this.ip = ip;
    }

    public String getPreferredFormat(){
        // The result is "mp4" whatever support level or device model is reported.
        int level = NativeInfos.getSupportLevel();
        if (level == 0 || !NativeInfos.ifSupportVfpOrNeon() || level == 1) {
        }else if(level == 2) {
			String phoneDataName = Build.MODEL.replaceAll(" ", "");
			if (phoneDataName.equalsIgnoreCase("vivoxplay") || phoneDataName.contains("sony")) {
			}
        }
    	return "mp4";
    }

    public boolean isSupportedDevice(){
        // Returns true when the level is 0 or 1, or when the CPU lacks VFP/NEON. Every other case
        // returns false, including level 2 on any model. For example, level 3 with NEON gives
        // false, and level 3 without VFP/NEON gives true.
        int level = NativeInfos.getSupportLevel();
        if (level == 0 || !NativeInfos.ifSupportVfpOrNeon() || level == 1) {
            return true;
        }else if(level == 2) {
			String phoneDataName = Build.MODEL.replaceAll(" ", "");
			if (phoneDataName.equalsIgnoreCase("vivoxplay") || phoneDataName.contains("sony")) {
                return false;
			}
        }
        return false;
    }
}
