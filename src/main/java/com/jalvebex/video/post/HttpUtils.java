/*
 * Returns a drawable for a URL by decoding the local cache file that KasUtil maps the URL to, when
 * that file exists and decodes; otherwise it hands the URL and cache path to
 * KasUtil.downloadDrawable.
 */
package com.jalvebex.video.post;

import android.graphics.drawable.Drawable;

import com.jalvebex.video.utils.KasUtil;

import java.io.File;

public class HttpUtils {   
    
    public static Drawable loadDrawable(String url){    
    	Drawable drawable = null;
    	String filePath = null;
    	// A null URL, or a null cache path, returns null without any download.
    	if(url!=null)filePath = KasUtil.getLocalCachePath(url);
        if(filePath!=null){
        	File f = new File(filePath);
        	if(f.exists()){
        		drawable = Drawable.createFromPath(filePath);
        		if(drawable!=null){
        			return drawable;
        		}     		
        	}
        	drawable = KasUtil.downloadDrawable(url, filePath);
        }
        return drawable;
    }    
       
}
