/*
 * Builds and sends user-behaviour tracking URLs for one ad playback. The constructor keeps the ad
 * data and whichever of the two client-info types it receives, creates an AdTrackingService to
 * send with, and reads the base URL from configuration. report calls buildTrackingUrl, which fills
 * the given UserLogInfo with client fields, burst-wide aggregates and fields chosen by log type;
 * buildUrl and buildParams then turn the filled fields into a query string. The data helpers read
 * either the first InLine of adData or the adBursts.secondVideo list, and isAltFormat, set once in
 * the constructor, decides whether durations and material locations come from the media block or
 * the linear media file.
 */
package com.letv.adlib.model.services;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.IPlayerStatusDelegate;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdUserTrackingService {

	/**
	 * When adData is non-null, its ad.inLines must hold at least one entry, because the
	 * isAltFormat check calls get(0) on it.
	 */
	public AdUserTrackingService(AdData adData, BaseClientInfo clientInfo) {
		this.adData = adData;
		if (clientInfo instanceof CommonClientInfo) {
			this.commonClientInfo = (CommonClientInfo) clientInfo;
		} else if (clientInfo instanceof MobileAppClientInfo) {
			this.mobileClientInfo = (MobileAppClientInfo) clientInfo;
		}
		trackingService = new AdTrackingService(adData, clientInfo);
		// 首个InLine带有媒体块时按该格式取时长与素材地址
		isAltFormat = this.adData == null ? false : this.adData.ad.inLines.get(0).adMediaBlock != null ? true : false;
		baseUrl = ConfigurationUtil.getInstance().GetUserTrackingUrl();
	}

	/**
	 * Every built URL starts with this prefix and pairs are appended to it directly as
	 * name=value&, so the configured value must already end where a query pair can begin. The
	 * constructor reads it again after this initializer runs, so the constructor's read is the
	 * value kept.
	 */
	private String baseUrl = ConfigurationUtil.getInstance().GetUserTrackingUrl();
	/**
	 * At most one of these two is set; buildTrackingUrl uses commonClientInfo whenever
	 * mobileClientInfo is null, so a client info of neither type makes it fail.
	 */
	private CommonClientInfo commonClientInfo;
	private MobileAppClientInfo mobileClientInfo;
	private AdData adData;
	private AdTrackingService trackingService;
	/**
	 * True when the first InLine has an adMediaBlock; durations then come from media blocks and
	 * locations from wapMaterialFiles, otherwise durations are "0" or "" and locations come from
	 * the linear media file.
	 */
	private boolean isAltFormat;

	/**
	 * 生成用户数据上报URL
	 * 
	 * @param userLogInfo
	 */
	public String buildTrackingUrl(UserLogInfo userLogInfo) {
		// The passed UserLogInfo is filled in place, so the caller sees every field written here
		// after the call.
		UserLogType userLogType = userLogInfo.logType;
		
		// err starts as the error type's code; the event branch may replace it with customErr, and
		// the TrackError branch sets it again.
		userLogInfo.err = userLogInfo.errorType.getCode();
		
		// ct is the number of secondVideo entries in the burst, or "0" without adData.
		userLogInfo.ct = String.valueOf(getItemCount());
		Map<String, String> playerKeyValues = null;

		// Only the common path sets ch, p1 to p3, pv, py, uid, uuid, vlen and atype from adData;
		// the mobile path keeps the caller's atype and forwards playerKeyValues as extra query
		// pairs.
		if (mobileClientInfo == null) {
			// 1、客户端信息相关
			userLogInfo.ch = commonClientInfo.ch;
			userLogInfo.cid = commonClientInfo.cid;
			userLogInfo.atype = adData.cuePointType;
			userLogInfo.mmsid = commonClientInfo.mmsid;
			userLogInfo.p1 = commonClientInfo.p1;
			userLogInfo.p2 = commonClientInfo.p2;
			userLogInfo.p3 = commonClientInfo.p3;
			userLogInfo.pid = commonClientInfo.pid;
			userLogInfo.pv = commonClientInfo.pv;
			userLogInfo.py = commonClientInfo.py;
			userLogInfo.uid = commonClientInfo.uid;
			userLogInfo.uuid = commonClientInfo.uuid;
			userLogInfo.vid = commonClientInfo.vid;
			userLogInfo.vlen = String.valueOf(commonClientInfo.vlen);
			userLogInfo.ontime = formatPlayerTime(commonClientInfo.playerStatusDelegate);
		}
		else {
			// 1、客户端信息相关
			playerKeyValues = mobileClientInfo.playerKeyValues;
			userLogInfo.cid = mobileClientInfo.cid;
			userLogInfo.pid = mobileClientInfo.pid;
			userLogInfo.vid = mobileClientInfo.vid;
			userLogInfo.mmsid = mobileClientInfo.mmsid;
			userLogInfo.ontime = formatPlayerTime(mobileClientInfo.playerStatusDelegate);
		}

		// 2、行为数据相关
		if (userLogInfo.atype.equals(CuePointType.Overlay.getValue())) {
			userLogInfo.atype = "14";
		} else if (userLogInfo.atype.equals(CuePointType.Standard.getValue())) {
			userLogInfo.atype = "13";
		}
		switch (userLogType) {
		// Availability logs describe the whole burst, so durations and oiid are collected over
		// every secondVideo entry.
		case ACSuccess:
		case ACFail:
			userLogInfo.act = "ac";
			userLogInfo.dur = getDurationList(true);
			userLogInfo.durSum = getDuration(true);
			userLogInfo.oiid = getOiid(true);
			// On success ry is "1" and ia "0"; on failure ry is "0" and ia carries the numeric
			// code for the error type, falling back to "0" for types not listed.
			if (userLogInfo.errorType == UserLogErrorType.NO_ERROR) {
				userLogInfo.ry = "1";
				userLogInfo.ia = "0";
			}
			else {
				userLogInfo.ry = "0";
				
				if (userLogInfo.errorType == UserLogErrorType.IS_VIP)
					userLogInfo.ia = "1";
				else if (userLogInfo.errorType == UserLogErrorType.IS_BAIDU_VIP)
					userLogInfo.ia = "2";
				else if (userLogInfo.errorType == UserLogErrorType.IS_VIP_MOVIE)
					userLogInfo.ia = "3";
				else if (userLogInfo.errorType == UserLogErrorType.DISABLED)
					userLogInfo.ia = "10";
				else if (userLogInfo.errorType == UserLogErrorType.NO_POLICY)
					userLogInfo.ia = "101";
				else if (userLogInfo.errorType == UserLogErrorType.AVD_PAUSE_NO_AD)
					userLogInfo.ia = "102";
				else if (userLogInfo.errorType == UserLogErrorType.PORTRAIT_NO_PAUSE)
					userLogInfo.ia = "100";
				else if (userLogInfo.errorType == UserLogErrorType.IS_HOT_VIDEO)
					userLogInfo.ia = "105";
				else if (userLogInfo.errorType == UserLogErrorType.IS_FROM_PUSH)
					userLogInfo.ia = "103";
				else if (userLogInfo.errorType == UserLogErrorType.IS_FROM_QR_CODE)
					userLogInfo.ia = "106";
				else if (userLogInfo.errorType == UserLogErrorType.NEWUSER_24H_NO_AD)
					userLogInfo.ia = "104";
				else
					userLogInfo.ia = "0";
			}
			break;
		// Event logs describe the current ad only, so the single-ad duration and oiid are used.
		case EventStart:
		case EventEnd:
		case EventClicked:
			userLogInfo.act = "event";
			userLogInfo.dur = getDurationList(false);
			userLogInfo.durSum = getDuration(false);
			userLogInfo.oiid = getOiid(false);
			userLogInfo.id = userLogType.getId();
			// ord is the one-based position of the ad, and ut is the number of milliseconds since
			// the burst started.
			userLogInfo.ord = getOrder();
			userLogInfo.ut = getElapsedTime();
			// Any failure along the chain, such as a null block or an empty list, leaves loc empty
			// instead of aborting the report.
			try {
				userLogInfo.loc = isAltFormat ? adData.ad.inLines.get(0)
						.adMediaBlock.wapMaterialFiles.get(0).src : adData
						.ad.inLines.get(0).linear.mediaFiles.get(0).mediaFile
						.tagChardata;
			} catch (Exception ex) {
				userLogInfo.loc = "";
			}
			if (userLogInfo.loc == null)
				userLogInfo.loc = "";
			if (userLogInfo.loc.matches(".*(mp4|letv|m3u8)"))
				userLogInfo.ftype = "video";
			else if (userLogInfo.loc.matches(".*(gif|jpg|jpeg|png|bmp)"))
				userLogInfo.ftype = "bitmap";
			else if (userLogInfo.loc.matches(".*(swf|flv)"))
				userLogInfo.ftype = "flash";
			else
				userLogInfo.ftype = "video";
			
			// On success loc is cleared so buildParams omits it, which means the material address
			// is reported only for failed events. On failure a non-empty customErr replaces the
			// code.
			if (userLogInfo.errorType == UserLogErrorType.NO_ERROR) {	
				userLogInfo.ry = "1";
				userLogInfo.loc = "";
			}
			else {
				userLogInfo.ry = "0";
				if (!TextUtils.isEmpty(userLogInfo.customErr))
					userLogInfo.err = userLogInfo.customErr;
			}
			break;
		case TrackError:			
			// Here loc holds the caller's failed monitoring URL. An empty one, or one containing
			// the tracking base URL, yields "" and nothing is built, so a failed report to this
			// service is not itself reported again.
			if (!isExternalLocation(userLogInfo.loc)) {
				ARKDebugManager.log("监测失败的上报，不在白名单，" + userLogInfo.loc);
				return "";
			}
			
			userLogInfo.act = "traf";
			userLogInfo.dur = getDurationList(false);
			userLogInfo.durSum = getDuration(false);
			userLogInfo.oiid = getOiid(false);
			userLogInfo.id = userLogType.resolveId(userLogInfo.id);
			userLogInfo.ord = getOrder();
			userLogInfo.ut = getElapsedTime();
			
			// The material address goes into a separate variable because loc must keep the failed
			// URL.
			String src = "";
			
			try {				
				src = isAltFormat ? adData.ad.inLines.get(0)
						.adMediaBlock.wapMaterialFiles.get(0).src : adData
						.ad.inLines.get(0).linear.mediaFiles.get(0).mediaFile
						.tagChardata;
			} catch (Exception ex) {
				src = "";
			}
			
			if (src == null)
				src = "";
			if (src.matches(".*(mp4|letv|m3u8)"))
				userLogInfo.ftype = "video";
			else if (src.matches(".*(gif|jpg|jpeg|png|bmp)"))
				userLogInfo.ftype = "bitmap";
			else if (src.matches(".*(swf|flv)"))
				userLogInfo.ftype = "flash";
			else if (src.equals("avd"))
				userLogInfo.ftype = "html";
			else
				userLogInfo.ftype = "video";			
			
			// customErr wins over the error type's code whenever it is non-empty.
			if (TextUtils.isEmpty(userLogInfo.customErr)) {
				userLogInfo.err = userLogInfo.errorType.getCode();
			}  
			else
				userLogInfo.err = userLogInfo.customErr;
			break;
		default:
			break;
		}

		// If encoding fails, the error is logged and "" is returned.
		String url = "";
		try {
			url = buildUrl(baseUrl, userLogInfo, playerKeyValues);
		} catch (UnsupportedEncodingException e) {
			ARKDebugManager.logError("Tracking error", e);
		}
		
		return url;
	}
	
	/** 调用真正的上报 **/
	public void report(UserLogInfo userLogInfo) {
		// Exceptions from track are logged rather than thrown, and the log type's name is passed
		// along as a label. Exceptions raised while building the URL are not caught here.
		String log = buildTrackingUrl(userLogInfo);
		try {
			trackingService.track(log, userLogInfo.logType.toString());
		} catch (Exception e) {
			ARKDebugManager.logError("Tracking error", e);
		}
	}

	/** Play Helper Method(http build) **/
	private String buildUrl(String prefix, UserLogInfo userLogInfo, Map<String, String> playerKeyValues) throws UnsupportedEncodingException {
		// Only cur_url, ref and loc were encoded in buildParams; the other values from it are
		// appended as they are, while the player values below are encoded here.
		StringBuilder url = new StringBuilder(prefix);
		ArrayList<NameValuePair> params = buildParams(userLogInfo);
		if (params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				// Empty values are skipped, so parameters with empty values such as aps and sys
				// never appear.
				if (!TextUtils.isEmpty(params.get(i).getValue())) {
					url.append(params.get(i).getName() + "=" + params.get(i).getValue() + "&");
				}
			}
		}
		if (playerKeyValues != null) {
			for (String playerKey : playerKeyValues.keySet()) {
				String playerValue = playerKeyValues.get(playerKey);
				if (playerValue != null && !TextUtils.isEmpty(playerValue)) {
					url.append(playerKey + "=" + URLEncoder.encode(playerValue, "UTF8") + "&");
				}
			}
		}
		// err and ver are always non-empty, so at least one pair is appended and the character
		// removed is always the trailing '&'.
		return url.substring(0, url.length() - 1);
	}

	private ArrayList<NameValuePair> buildParams(UserLogInfo userLogInfo) throws UnsupportedEncodingException {
		// Parameters appear in the URL in the order they are added here.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(userLogInfo.act))
			params.add(new BasicNameValuePair("act", userLogInfo.act));
		if (!TextUtils.isEmpty(userLogInfo.atype))
			params.add(new BasicNameValuePair("atype", userLogInfo.atype));
		if (!TextUtils.isEmpty(userLogInfo.ch))
			params.add(new BasicNameValuePair("ch", userLogInfo.ch));
		if (!TextUtils.isEmpty(userLogInfo.cid))
			params.add(new BasicNameValuePair("cid", userLogInfo.cid));
		if (!TextUtils.isEmpty(userLogInfo.ct))
			params.add(new BasicNameValuePair("ct", userLogInfo.ct));
		if (!TextUtils.isEmpty(userLogInfo.curUrl))
			params.add(new BasicNameValuePair("cur_url", URLEncoder.encode(userLogInfo.curUrl, "UTF-8")));
		if (!TextUtils.isEmpty(userLogInfo.dur))
			params.add(new BasicNameValuePair("dur", userLogInfo.dur));
		// err is never omitted; an empty value is sent as "0".
		if (!TextUtils.isEmpty(userLogInfo.err))
			params.add(new BasicNameValuePair("err", userLogInfo.err));
		else
			params.add(new BasicNameValuePair("err", "0"));
		if (!TextUtils.isEmpty(userLogInfo.ia))
			params.add(new BasicNameValuePair("ia", userLogInfo.ia));
		if (!TextUtils.isEmpty(userLogInfo.lc))
			params.add(new BasicNameValuePair("lc", userLogInfo.lc));
		if (!TextUtils.isEmpty(userLogInfo.mmsid))
			params.add(new BasicNameValuePair("mmsid", userLogInfo.mmsid));
		if (!TextUtils.isEmpty(userLogInfo.oiid))
			params.add(new BasicNameValuePair("oiid", userLogInfo.oiid));
		if (!TextUtils.isEmpty(userLogInfo.ontime))
			params.add(new BasicNameValuePair("ontime", userLogInfo.ontime));
		if (!TextUtils.isEmpty(userLogInfo.p1))
			params.add(new BasicNameValuePair("p1", userLogInfo.p1));
		if (!TextUtils.isEmpty(userLogInfo.p2))
			params.add(new BasicNameValuePair("p2", userLogInfo.p2));
		if (!TextUtils.isEmpty(userLogInfo.p3))
			params.add(new BasicNameValuePair("p3", userLogInfo.p3));
		if (!TextUtils.isEmpty(userLogInfo.pid))
			params.add(new BasicNameValuePair("pid", userLogInfo.pid));
		if (!TextUtils.isEmpty(userLogInfo.pv))
			params.add(new BasicNameValuePair("pv", userLogInfo.pv));
		if (!TextUtils.isEmpty(userLogInfo.py))
			params.add(new BasicNameValuePair("py", userLogInfo.py));
		if (!TextUtils.isEmpty(userLogInfo.ref))
			params.add(new BasicNameValuePair("ref", URLEncoder.encode(userLogInfo.ref, "UTF-8")));
		if (!TextUtils.isEmpty(userLogInfo.ry))
			params.add(new BasicNameValuePair("ry", userLogInfo.ry));
		if (!TextUtils.isEmpty(userLogInfo.ty))
			params.add(new BasicNameValuePair("ty", userLogInfo.ty));
		if (!TextUtils.isEmpty(userLogInfo.ut))
			params.add(new BasicNameValuePair("ut", userLogInfo.ut));
		if (!TextUtils.isEmpty(userLogInfo.uid))
			params.add(new BasicNameValuePair("uid", userLogInfo.uid));
		if (!TextUtils.isEmpty(userLogInfo.uuid))
			params.add(new BasicNameValuePair("uuid", userLogInfo.uuid));
		if (!TextUtils.isEmpty(userLogInfo.vid))
			params.add(new BasicNameValuePair("vid", userLogInfo.vid));
		if (!TextUtils.isEmpty(userLogInfo.vlen))
			params.add(new BasicNameValuePair("vlen", userLogInfo.vlen));
		if (!TextUtils.isEmpty(userLogInfo.loc))
			params.add(new BasicNameValuePair("loc", URLEncoder.encode(userLogInfo.loc, "UTF8")));
		if (!TextUtils.isEmpty(userLogInfo.ord))
			params.add(new BasicNameValuePair("ord", userLogInfo.ord));
		if (!TextUtils.isEmpty(userLogInfo.id))
			params.add(new BasicNameValuePair("id", userLogInfo.id));
		if (!TextUtils.isEmpty(userLogInfo.size))
			params.add(new BasicNameValuePair("size", userLogInfo.size));
		if (!TextUtils.isEmpty(userLogInfo.vParam))
			params.add(new BasicNameValuePair("v", userLogInfo.vParam));
		if (!TextUtils.isEmpty(userLogInfo.ftype))
			params.add(new BasicNameValuePair("ftype", userLogInfo.ftype));
		if (!TextUtils.isEmpty(userLogInfo.astatus))
			params.add(new BasicNameValuePair("astatus", userLogInfo.astatus));
		// aps, sys and ver are added whatever their values, and buildUrl then drops any that are
		// empty.
		params.add(new BasicNameValuePair("aps", ConfigurationUtil.getInstance()
				.getAps()));
		params.add(new BasicNameValuePair("sys", userLogInfo.sys));
		params.add(new BasicNameValuePair("ver", "2.0"));
		return params;
	}

	/** Data Helper Method **/
	public String getDuration(Boolean isCollection) {
		String duration = "";
		if (!isAltFormat)
			duration = "0";
		else {
			if (isCollection) {
				int sum = 0;
				for (int i = 0; i < getItemCount(); i++) {
					try {
						if (this.adData.adBursts.secondVideo.get(i)
								.ad.inLines.get(0)
								.adMediaBlock != null)
							sum += Integer.parseInt(this.adData.adBursts
									.secondVideo.get(i).ad
									.inLines.get(0).adMediaBlock
									.duration);
					} catch (Exception ex) {
					}
				}
				duration = String.valueOf(sum);
			} else {
				duration = this.adData.ad.inLines.get(0)
						.adMediaBlock.duration;
			}
		}
		return duration;
	}

	/**
	 * Without the alt format the result is "". For a collection, durations are joined with "_", so
	 * "15" and "30" give "15_30"; entries that throw are logged and skipped, and the trailing
	 * underscore is removed when the string is longer than one character. Otherwise it delegates
	 * to getDuration(false).
	 */
	public String getDurationList(Boolean isCollection) {

		String duration = "";
		if (!isAltFormat)
			duration = "";
		else {
			if (isCollection) {
				for (int i = 0; i < getItemCount(); i++) {
					try {
						if (this.adData.adBursts.secondVideo.get(i)
								.ad.inLines.get(0)
								.adMediaBlock != null)
							duration += this.adData.adBursts
									.secondVideo.get(i).ad
									.inLines.get(0).adMediaBlock
									.duration
									+ "_";
					} catch (Exception ex) {
						ARKDebugManager.logError("提取dur出错", ex);
					}
				}
				if (duration.length() > 1) {
					duration = duration.substring(0, duration.length() - 1);
				}
			} else {
				duration = getDuration(isCollection);
			}
		}
		return duration;
	}

	private int getItemCount() {
		return adData == null ? 0 : adData.adBursts.secondVideo
				.size();
	}

	/**
	 * Returns null without adData, so buildParams leaves oiid out. For a collection, non-null
	 * oiids are joined with "_", so "a" and "b" give "a_b". Otherwise it returns the ad's own
	 * oiid.
	 */
	private String getOiid(boolean isCollection) {
		String oiid = null;
		if (adData == null) {
			oiid = null;
		} else if (isCollection) {
			oiid = "";
			for (int i = 0; i < getItemCount(); i++) {
				try {
					if (adData.adBursts.secondVideo.get(i).oiid != null) {
						oiid += adData.adBursts.secondVideo.get(i).oiid
								+ "_";
					}
				} catch (Exception ex) {
					ARKDebugManager.logError("提取oiid出错", ex);
				}
			}
			if (oiid.length() > 1) {
				oiid = oiid.substring(0, oiid.length() - 1);
			}
		} else {
			oiid = adData.oiid;
		}
		return oiid;
	}

	private String formatPlayerTime(IPlayerStatusDelegate delegate) {
		// Without a delegate the result is "", so ontime is left out.
		return delegate == null ? "" : String.valueOf(delegate
				.getCurrentTime());
	}

	private String getOrder() {
		// index is zero-based and ord is one-based, so index 0 is sent as "1"; without adData the
		// result is also "1".
		return adData == null ? "1" : String.valueOf(adData.index + 1);
	}

	private boolean isExternalLocation(String location) {
		// True only for a non-empty location that does not contain the tracking base URL; "" and
		// the service's own URLs both give false.
		return (TextUtils.isEmpty(location) || location.contains(ConfigurationUtil
				.getInstance().GetUserTrackingUrl())) == false;
	}

	private String getElapsedTime() {
		Long etime = 0l;
		try {
			// Any failure here, such as missing adData, is logged and the result stays "0".
			etime = (System.currentTimeMillis() - adData.adBursts.startTime);
		} catch (Exception ex) {
			ARKDebugManager.logError("转换时间失败", ex);
		}
		return String.valueOf(etime);
	}
}
