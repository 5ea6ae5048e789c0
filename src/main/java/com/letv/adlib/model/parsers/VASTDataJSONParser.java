/*
 * Turns an ad-server JSON response, either bare or wrapped under "vast", into a VASTInfo tree: a
 * few required top-level strings, an optional cue-point policy, and a list of AdData whose InLine
 * holds impressions and creatives. parseVastInfo is the only public entry point; it calls
 * parsePolicy and then parseAdList, which calls parseInLine, which sends each creative to
 * parseLinearAd and/or parseNonLinearAds. Policy and ads keep a back-reference to the VASTInfo,
 * and both creative parsers can overwrite the shared AdData.index. The input object is also
 * modified (clienttime, ark) before being re-serialized into jsonString.
 */
package com.letv.adlib.model.parsers;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.AppBootType;
import com.letv.adlib.model.ad.types.CPUSupportVType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.ScreenQualityType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAdsDef;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.ad.vast.StaticResource;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.services.AdMasterService;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.utils.MediaTypeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据解析  
 *
 */
public class VASTDataJSONParser {

	/**
	 * 解析广告数据OJBECT
	 */
	public static VASTInfo parseVastInfo(String jsonObj, String ark) throws Exception{
		JSONObject jorg = new JSONObject(jsonObj);
		VASTInfo vst = new VASTInfo();
		JSONObject jobj = null;
		// When a "vast" wrapper exists, only the inner object is read, modified and later
		// serialized; the wrapper is dropped.
		if (jorg.has("vast")) {
			jobj = jorg.getJSONObject("vast");
		}else{
			jobj = jorg;
		}

		// Each getString throws JSONException when its key is missing, so these five keys are
		// mandatory and a missing one aborts the whole parse.
		vst.errorUrl = jobj.getString("ip");
		vst.adId = jobj.getString("area_id");
		vst.description = jobj.getString("code");
		vst.version = jobj.getString("version");
		vst.adTitle = jobj.getString("stime");
		// parsePolicy returns null when there is no "Policy" key; its JSONExceptions are not
		// caught per item and propagate to the caller.
		vst.policyData = parsePolicy(jobj,vst);
		vst.ads = parseAdList(jobj,vst);

		// A null argument always takes the JSON "ark" (optString yields an empty string if
		// absent); an empty argument defers to the JSON only when the key exists; any other
		// argument wins.
		if (ark == null
				|| (TextUtils.isEmpty(ark) && jobj.has("ark"))) {
			vst.ark = jobj.optString("ark");
		} else {
			vst.ark = ark;
		}

		// Long.parseLong throws NumberFormatException on non-numeric text, which escapes through
		// the throws Exception clause.
		if (jobj.has("clienttime")) {
			vst.clientTime = Long.parseLong(jobj.getString("clienttime"));
		}else{
			vst.clientTime = System.currentTimeMillis();
			jobj.put("clienttime", String.valueOf(System.currentTimeMillis()));
		}
		// Records the "stime" value stored in adTitle together with the chosen client time.
		AdMasterService.getInstance().recordTime(vst.adTitle, vst.clientTime);
		// This runs after the clienttime write so that jsonString holds both the ark argument, when
		// one is given, and the client time.
		if (ark != null) {
			jobj.put("ark", ark);
		}
		// Serializes only jobj, so with a "vast" wrapper the stored string lacks that outer level.
		vst.jsonString = jobj.toString();
		return vst;
	}

	/**
	 * Returns an empty list when "Ad" is absent; ad order follows the JSON array order.
	 */
	private static ArrayList<AdData> parseAdList(JSONObject jobj,VASTInfo vst)throws JSONException{
		AdData adDat = null;
		JSONArray jarrAd = null;
		if(jobj.has("Ad")){
			jarrAd = jobj.getJSONArray("Ad");
			int adListCount = jarrAd.length();
			ArrayList<AdData> aryAdDats = new ArrayList<AdData>(adListCount);
			for(int i=0;i<adListCount;i++){
				adDat = new AdData();
				// A JSONException in one ad is logged and parsing moves on to the next ad, so one
				// bad entry does not fail the batch.
				try {
					JSONObject jobjAd = jarrAd.getJSONObject(i);
					adDat.id = jobjAd.getString("id");
					adDat.orderId = jobjAd.getString("order_id");
					adDat.orderItemId = jobjAd.getString("order_item_id");
					adDat.cuepointType = jobjAd.getString("cuepoint_type");
					adDat.lc = jobjAd.getString("lc");
					adDat.impressionId = jobjAd.getString("impression_id");
					adDat.sub = jobjAd.getString("sub");
					// The back-reference is set before parseInLine so it is present even if InLine
					// parsing throws.
					adDat.vastInfo = vst;
					InLine inline = parseInLine(jobjAd.getJSONObject("InLine"),adDat);
					adDat.inline = inline;
				} catch (JSONException e) {
					ARKDebugManager.logError("解析广告JSON数据出错", e);
				}
				// adDat is never null at this point, so a partly parsed ad is still added with the
				// fields set before the failure, and with inline unset if InLine failed.
				if(adDat!=null){
					aryAdDats.add(adDat);
				}
			}
			return aryAdDats;
		}
		return new ArrayList<AdData>();
	}

	private static PolicyData parsePolicy(JSONObject jobj, VASTInfo vst) throws JSONException {
		PolicyData policyData = null;
		if (jobj.has("Policy")) {
			JSONObject jobjPolicy = jobj.getJSONObject("Policy");
			policyData = new PolicyData();
			policyData.vastInfo = vst;
			if (jobjPolicy.has("CuePoint")) {
				JSONArray jarrCuePoint = jobjPolicy.getJSONArray("CuePoint");
				// Each cue point maps "id" to position and "startTime" to sequence; all four keys
				// are required integers.
				int ll = jarrCuePoint.length();
				policyData.cuePoints = new ArrayList<PolicyCuePoint>(ll);
				for (int i = 0; i < ll; i++) {
					PolicyCuePoint cuePoint = new PolicyCuePoint();
					JSONObject jsonObject = jarrCuePoint.getJSONObject(i);
					if (jsonObject != null) {
						cuePoint.position = jsonObject.getInt("id");
                        cuePoint.type = CuePointType.fromValue(jsonObject.getInt("type"));
                        cuePoint.duration = jsonObject.getInt("duration");
						cuePoint.sequence = jsonObject.getInt("startTime");
						policyData.cuePoints.add(cuePoint);
					}
				}
			}
		}
		return policyData;
	}

	/**
	 * 解析InLine
	 * @throws JSONException
	 */
	private static InLine parseInLine(JSONObject jInline,AdData adDat)throws JSONException{
		InLine inline = new InLine();

		JSONObject jobjAdSystem = jInline.getJSONObject("AdSystem");
		inline.adSystem = jobjAdSystem.getString("cdata");
		JSONArray jarrImp = jInline.getJSONArray("Impression");
		int il = jarrImp.length();
		ArrayList<Impression> aryImprs = new ArrayList<Impression>(il);
		JSONObject jImp = null;

		for(int i=0;i<il;i++){
			jImp = jarrImp.getJSONObject(i);
			aryImprs.add(new Impression(jImp.getString("cdata")));
		}
		inline.impressions = aryImprs;

		JSONArray jarrCrt = jInline.getJSONObject("Creatives").getJSONArray("Creative");
		int cl = jarrCrt.length();
		ArrayList<Creative> aryCrt = new ArrayList<Creative>(cl);
		Creative crt = null;
		JSONObject jCrt = null;
		for(int i=0;i<cl;i++){
			jCrt = jarrCrt.getJSONObject(i);
			crt = new Creative();
			crt.adId = jCrt.getString("id");
			if(jCrt.has("Linear")){
				crt.linearAd = parseLinearAd(jCrt,adDat);
				// Each linear creative overwrites the InLine flag, so the last linear creative
				// decides; with creatives flagged true then false, isSAPC ends false.
				inline.isSAPC = crt.linearAd.isSAPC;
			}
			if(jCrt.has("NonLinearAds")){
				crt.nonLinearAds = parseNonLinearAds(jCrt,adDat);
			}
			aryCrt.add(crt);
		}
		inline.creatives = aryCrt;

		return inline;
	}

	/**
	 * 解析LinearAD
	 * @throws JSONException
	 */
	private static LinearAd parseLinearAd(JSONObject jCrt,AdData adDat)throws JSONException{
		LinearAd lad = new LinearAd();
		JSONObject jlad = jCrt.getJSONObject("Linear");
		lad.duration = jlad.getString("Duration");
		lad.adzoneId = jlad.getString("adzone_id");
		AdParameters adparam = new AdParameters(jlad.getString("AdParameters"));
		lad.adParameters = adparam;
		JSONObject jParams = new JSONObject(adparam.value);
		lad.mediaFiles = new ArrayList<MediaFile>(); ///media file
		if(jParams.has("url")){
			String url = jParams.getString("url");
			String mediaType = MediaTypeUtil.getMediaType(url);
			MediaFile mf = new MediaFile();
			mf.mimeType = mediaType;
			// hdurl is used only when the device CPU level reaches the TS800K level and the key
			// exists; the mime type is still derived from the plain url.
			if(ConfigurationUtil.getInstance().getCpuSupportVType().getLevel() >= CPUSupportVType.SUPPORT_TS800K_LEVEL.getLevel() && jParams.has("hdurl")){
				mf.url = jParams.getString("hdurl");
			}else{
				mf.url = url;
			}
			lad.mediaFiles.add(mf);
		}

		if (jParams.has("isSAPC")) {
			String isSAPC = jParams.getString("isSAPC");
			// Only the text "1" after trimming sets the flag, so " 1 " gives true while "true"
			// leaves it false.
			if (!TextUtils.isEmpty(isSAPC) && isSAPC.trim().equals("1")) { // SAPC广告
				lad.isSAPC = true;
			}
		}


		// The hpg entry is added even when hpg_url is empty, leaving that MediaFile without a url
		// or mime type.
		if (jParams.has("hpg_url")) {
			String urlHPG= jParams.getString("hpg_url");
			MediaFile mfHPG = new MediaFile();
			if(!TextUtils.isEmpty(urlHPG)){
				mfHPG.url = urlHPG.trim();
				mfHPG.mimeType = "hpg";
			}
			lad.mediaFiles.add(mfHPG);
		}
		if(jParams.has("index")){
			// A non-numeric index throws NumberFormatException, which is not a JSONException, so
			// parseAdList does not catch it and it ends the whole parse.
			int index = Integer.parseInt(jParams.getString("index"));
			adDat.index = index;
		}

		VideoClick vc = new VideoClick();
		// videoClick is attached only when VideoClicks exists; a missing ClickThrough becomes an
		// empty-string ClickThrough.
		if(jlad.has("VideoClicks")){
			JSONObject jVarc = jlad.getJSONObject("VideoClicks");
			if(jVarc.has("ClickTracking")){
		        JSONArray jarrCT = jVarc.getJSONArray("ClickTracking");
		        int lent = jarrCT.length();
		        ArrayList<String> cts = new ArrayList<String>(lent);
		        for(int i=0;i<lent;i++){
		        	JSONObject jobj = jarrCT.getJSONObject(i);
		        	if(jobj!=null){
		        		cts.add(jobj.getString("cdata"));
		        	}
		        }
		        vc.clickTrackings = cts;
			}
			//ClickThrough
			ClickThrough ctt = new ClickThrough(jVarc.has("ClickThrough")?jVarc.getString("ClickThrough"):"");
			vc.clickThrough = ctt;
			lad.videoClick = vc;
		}

		// Without TrackingEvents the ad returns early with trackings left unset; with it,
		// "Tracking" becomes mandatory.
		JSONObject jobjTrackings = jlad.optJSONObject("TrackingEvents");
		if(jobjTrackings==null){
			return lad;
		}
		JSONArray jarrTracking = jobjTrackings.getJSONArray("Tracking");
		int tl = jarrTracking.length();
		Tracking track = null;
		ArrayList<Tracking> arrTracking = new ArrayList<Tracking>(tl);
		for(int i=0;i<tl;i++){
			track = new Tracking();
			JSONObject jSonObj = jarrTracking.getJSONObject(i);
			track.event = jSonObj.getString("event");
			// The event name "reachs" is stored as "start"; other names pass through unchanged.
			if(track.event.equals("reachs"))
			{
				track.event = "start";
			}
			if(jSonObj.has("offset")){
				track.offset = jSonObj.getString("offset");
			}
			track.url = jSonObj.getString("cdata");

			arrTracking.add(track);
		}
		lad.trackings = arrTracking;
		return lad;
	}

	/**
	 * 解析浮层广告
	 * @throws JSONException
	 */
	private static NonLinearAdsDef parseNonLinearAds(JSONObject jCrt,AdData adDat)throws JSONException{
		NonLinearAdsDef nlda = new NonLinearAdsDef();
		JSONObject nLads = jCrt.getJSONObject("NonLinearAds");
		JSONArray nonlinearArray = nLads.getJSONArray("NonLinear");
		int len = nonlinearArray.length();
		ArrayList<NonLinearAd> nonlinearAdList = new ArrayList<NonLinearAd>(len);
		JSONObject jnadObj = null;
		for(int i=0;i<len;i++){
			jnadObj = nonlinearArray.getJSONObject(i);
			NonLinearAd nad = new NonLinearAd();
			nad.adzoneId = jnadObj.getString("adzone_id");
			nad.minSuggestedDuration = jnadObj.getString("minSuggestedDuration");
		    String nadParams = jnadObj.getString("AdParameters");
		    AdParameters adp = new AdParameters(nadParams);
		    nad.adParameters = adp;
		    if(jnadObj.has("NonLinearClickThrough")){
		    	nad.clickThrough = new ClickThrough(jnadObj.getString("NonLinearClickThrough"));
		    }
		    if(jnadObj.has("NonLinearClickTracking")){
		    	JSONArray ncArray = jnadObj.getJSONArray("NonLinearClickTracking");
		    	int tlen = ncArray.length();
		    	ArrayList<String> tracks = new ArrayList<String>(tlen);
		    	for(int t=0;t<tlen;t++){
		    		JSONObject jobjTrack = ncArray.getJSONObject(t);
		    		if(jobjTrack!=null){
		    			tracks.add(jobjTrack.getString("cdata"));
		    		}
		    	}
		    	nad.clickTrackings = tracks;
		    }else{
		    	// An empty list is stored rather than null when there is no click tracking, so
		    	// callers can iterate it directly.
		    	nad.clickTrackings = new ArrayList<String>();
		    }
		    JSONObject jobjParam = new JSONObject(nadParams); 
		    if(jobjParam.has("url")){
		    	String staticUrl = jobjParam.getString("url");
		    	String mediaType = MediaTypeUtil.getMediaType(staticUrl);
		    	String finalUrl = staticUrl;
		    	//如果是HD或最清晰的屏幕,且含有hdurl 则使用hdurl
		    	if(ConfigurationUtil.getInstance().getScreenQuality() == ScreenQualityType.HIGH && jobjParam.has("hdurl")){
		    		finalUrl = jobjParam.getString("hdurl");
		    	}
		    	StaticResource sr = new StaticResource(mediaType, finalUrl);
		    	nad.staticResource = sr;
		    }
		    
		    // Writes the same AdData.index as the linear parser, so the creative parsed last wins.
		    if(jobjParam.has("index")){
		    	adDat.index = Integer.parseInt(jobjParam.getString("index"));
			}

            // specialCreativeType replaces any url-based resource with a video/mp4 one built from
            // that value.
            if(jobjParam.has("specialCreativeType")){
		    	String specialCreativeType = jobjParam.getString("specialCreativeType");
		    	StaticResource sr = new StaticResource("video/mp4", specialCreativeType);
		    	nad.staticResource = sr;
		    }

			if (jobjParam.has("type"))

			{

				AppBootType bootType = AppBootType.fromType(jobjParam.getString("type"));

				// The type only adjusts an existing resource; without a url, specialCreativeType
				// or message earlier, nothing changes here.
				switch (bootType) {
					case VIDEO:
						if (nad.staticResource!=null) {
							nad.staticResource.mimeType = "video/mp4";
							nad.staticResource.isVideo = true;
							nad.staticResource.resourceType = bootType;
						}
						break;
					case HTML:
						if (nad.staticResource!=null) {
							nad.staticResource.mimeType = "text/html";
							nad.staticResource.isVideo = false;
							nad.staticResource.resourceType = bootType;
						}
					default:
						break;
				}
			}



			// A "duration" inside AdParameters overrides the minSuggestedDuration attribute read
			// above.
			if (jobjParam.has("duration"))
			{
				nad.minSuggestedDuration = jobjParam.getString("duration");

			}

			if (jobjParam.has("message")) {

				String message = jobjParam.getString("message");

				// When no resource exists yet, a message alone creates one with null mime type and
				// url.
				if (nad.staticResource != null) {
					nad.staticResource.message = message;
				}else {
					StaticResource sr = new StaticResource(null, null);
					sr.message = message;
					nad.staticResource = sr;
				}



            }
            // staticResource is never null after this step: an item with no url, special type or
            // message ends up with StaticResource("", "").
            if (nad.staticResource ==null) {
				nad.staticResource = new StaticResource("", "");
			}


			nonlinearAdList.add(nad);
		}
		
		nlda.nonLinearAds = nonlinearAdList;

		return nlda;
	}
}
