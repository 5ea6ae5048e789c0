/*
 * Reads a JSON config string and copies each known key it contains into the static fields of
 * LocalConfig. Keys that are absent leave their fields as they were, so repeated calls only
 * overwrite what each string supplies.
 */
package com.letv.adlib.model.parsers;

import android.text.TextUtils;

import com.letv.adlib.model.ad.LocalConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析配置数据，写入需要的参数值
 *
 */
public class ConfigParser {
	public static void parseConfig(String configDataStr){
		// A null or empty string changes nothing.
		if(!TextUtils.isEmpty(configDataStr)){
			try {
				// Malformed JSON throws here, before any field is written, and is only printed
				// below.
				JSONObject configData = new JSONObject(configDataStr);
				
				if(configData.has("APPTYPE"))
					LocalConfig.appType =  configData.getString("APPTYPE");
				
				if(configData.has("PVERSION"))
					LocalConfig.pVersion =  configData.getString("PVERSION");
				
				if(configData.has("PCODE"))
					LocalConfig.pCode =  configData.getString("PCODE");
				
				if(configData.has("DEVICE_TYPE"))
					LocalConfig.deviceType =  configData.getString("DEVICE_TYPE");
				
				if(configData.has("MMA_PATH"))
					LocalConfig.mmaPath =  configData.getString("MMA_PATH");
				
				if(configData.has("G3_DOMAIN"))
					LocalConfig.g3Domain =  configData.getString("G3_DOMAIN");
				
				if(configData.has("DC_DOMAIN"))
					LocalConfig.dcDomain =  configData.getString("DC_DOMAIN");
				
				if(configData.has("ARK_SHOW"))
					LocalConfig.arkShow =  configData.getString("ARK_SHOW");
				
				if(configData.has("ARK_PREVIEW"))
					LocalConfig.arkPreview =  configData.getString("ARK_PREVIEW");
				
				if(configData.has("ARK_DOMAIN"))
					LocalConfig.arkDomain =  configData.getString("ARK_DOMAIN");
				
				if(configData.has("ARK_KEYS"))
					LocalConfig.arkKeys =  configData.getString("ARK_KEYS");
				
			} catch (JSONException e) {
				// The parse failure goes no further, so callers get no signal and LocalConfig
				// keeps its prior values.
				e.printStackTrace();
			}
		}
	}
}
