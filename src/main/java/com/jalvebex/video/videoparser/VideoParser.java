/*
 * Resolves a playable address for a video by packing its identifiers into a JSON command, asking
 * ParserMgr for the video info, and picking the quality saved in shared preferences, with a server
 * request as fallback. There are two routes. The static parseSource blocks and returns the result
 * to its caller, falling back to SNS_GetVideoPlayURL. A VideoParser thread's run() posts a
 * TYPE_GETVIDEOSOURCE message instead, or hands the work to SNSManager. For downloads, the chosen
 * address may be fetched over HTTP and, when it is an HLS playlist, expanded into joined segment
 * addresses and durations.
 */
package com.jalvebex.video.videoparser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNS_GetVideoPlayURL;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Each instance holds one node and source type for a single run. startParse starts the thread so
 * that parsing happens off the caller's thread.
 */
public class VideoParser extends Thread {
	private VideoNode node=null;
	/**
	 * 1 selects the download action and download quality, 3 the tv action, and any other value
	 * plain playback. It also travels as arg2 of the posted message.
	 */
	private int sourceType=0;
	
	public VideoParser(VideoNode node,int type){
		this.node=node;
		this.sourceType=type;
	}
	public static void startParse(VideoNode node,int type){
		VideoParser parser=new VideoParser(node,type);
		parser.start();
	}

	/**
	 * Resolves the play url of a local-list node on a thread. The result goes out as the
	 * TYPE_GETVIDEOSOURCE message that run() sends, carrying the node's page uri so the screen can
	 * match it, and its play url to the callback.
	 */
	public static void parseVideoSource(final IGetVideoSource callback, final com.jalvebex.video.consts.VideoNode node){
		new Thread(){
			@Override
			public void run() {
				// Type 0 gives the "and_play" action and skips playlist expansion. When the result
				// is null, no message is sent and the callback is not called.
				VideoInfo vs=parseSource(node.sdiOnServer,node.pageUri,node.webUri,0,Integer.toString(node.videoId));
				if(vs!=null){
					vs.pageUri=node.pageUri;
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,0,0,vs));
					if(callback!=null)
						callback.onSourceReceived(vs.playUrl);
				}
			}
		}.start();
	}
	/**
	 * Blocks on parsing and possibly network I/O. strid is used only by the server fallback, and
	 * type picks both the command action and which preferred quality applies.
	 */
	public static VideoInfo parseSource(String str_sdi,String str_videoKey,String strWeburl,int type,String strid) {
		KasLog.debug("videoparser","----parseVideoSource()---sdi---"+str_sdi);
		KasLog.debug("videoparser","----parseVideoSource()---videoKey---"+str_videoKey);
		KasLog.debug("videoparser","----parseVideoSource()---from---"+type);
        
		VideoInfo vs=null;
		String strlog=str_sdi;
        ParserMgr pmgr=ParserMgr.getInstance();
        boolean bSdi=KasUtil.isSpecialSdi(str_sdi);
        if(pmgr!=null){
            long start=System.currentTimeMillis();
            Command cmd=new Command();
            cmd.sdi=str_sdi;
            cmd.videoKey=str_videoKey;
            cmd.webUrl=strWeburl;
            // This is null when the package lookup fails.
            cmd.versionCode=getVersionCode();
            if(bSdi){
                cmd.sdiFlag="1";
            }
            if(3==type){
            	cmd.action="tv_play";
            }else if(type==1){
            	cmd.action="and_down";
            }else{
            	cmd.action="and_play";
            }
            // strlog keeps the JSON command for error reports, or the raw sdi if serialization
            // gave null.
            strlog=Command.toJson(cmd);
            if(strlog==null){
                strlog=str_sdi;
            }
            // selectQuality ignores a null result, so no check is needed here.
            vs = pmgr.fetchVideoInfo(strWeburl,str_videoKey,strlog);
            if(type == 1){
            	selectQuality(vs,SharedPreference_Manager.getInstance().chooseDownloadSource);
            }else{
            	selectQuality(vs,SharedPreference_Manager.getInstance().chooseSource);
            }
            long end=System.currentTimeMillis();
            // A parse slower than 5000 ms is only reported; its result is still used.
            if(end-start>5000){
                kasAnalyse.reportParserError(strlog,"slow");
            }
        }else{//can not support this site
            kasAnalyse.reportParserError(str_sdi,"unsupport");
            KasLog.debug("videoparser","patch can't support this site:"+str_sdi);
        }
        // This is reached both when no parser exists and when parsing returned null. In the
        // unsupported case strlog is still the raw sdi, so the site is reported as both
        // "unsupport" and "fail".
        if(vs==null){
            kasAnalyse.reportParserError(strlog,"fail");
			vs = SNS_GetVideoPlayURL.requestPlayUrl(strid,str_sdi,str_videoKey,null,strWeburl);
        }
        // Expansion applies only to downloads of a non-special sdi outside debug builds. It may
        // return null even when vs was found, because a failed fetch yields null.
        if(!bSdi && type==1 && !KasGlobalDef.debugEnabled){
        	return resolvePlaylist(vs);
        }
		return vs;
	}
	/**
	 * Returns the app's versionCode as text, or null on NameNotFoundException.
	 */
	private static String getVersionCode() {
        PackageManager pm=KasConfigManager.application.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(KasConfigManager.application.getPackageName(), 0);
            if(pi != null){
                int version = pi.versionCode;
                return String.valueOf(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Follows parseSource but reads its inputs from the node and never expands playlists. It
		// delivers the result through messages instead of returning it.
		if(node!=null){
			VideoInfo vs=null;
			String strWeburl=node.mstrWebUri;
			String videoKey=node.mstrRemotePageUri;
			String str_sdi=node.mstrSdiOnServer;
			KasLog.debug("videoparser","----parseVideoSource()---webUrl---"+strWeburl);
			KasLog.debug("videoparser","----parseVideoSource()---videoKey---"+videoKey);
            
			String strlog=str_sdi;
            ParserMgr pmgr=ParserMgr.getInstance();
            if(pmgr!=null){
                long start=System.currentTimeMillis();
                Command cmd=new Command();
                cmd.sdi=str_sdi;
                cmd.videoKey=videoKey;
                cmd.webUrl=strWeburl;
                cmd.versionCode=getVersionCode();
                if(KasUtil.isSpecialSdi(str_sdi)){
                    cmd.sdiFlag="1";
                }
                if(3==sourceType){
                	cmd.action="tv_play";
                }else if(sourceType==1){
                	cmd.action="and_down";
                }else{
                	cmd.action="and_play";
                }
                strlog=Command.toJson(cmd);
                if(strlog==null){
                    strlog=str_sdi;
                }
                vs = pmgr.fetchVideoInfo(strWeburl,videoKey,strlog);
                if(sourceType == 1){
                	selectQuality(vs,SharedPreference_Manager.getInstance().chooseDownloadSource);
                }else{
                	selectQuality(vs,SharedPreference_Manager.getInstance().chooseSource);
                }
                long end=System.currentTimeMillis();
                if(end-start>5000){
                    kasAnalyse.reportParserError(strlog,"slow");
                }
            }else{//can not support this site
                kasAnalyse.reportParserError(str_sdi,"unsupport");
                KasLog.debug("videoparser","patch can't support this site:"+str_sdi);
            }
			if(vs!=null){
                vs.videoId = Integer.toString(node.mVideoID);
				// sourceType in arg2 lets receivers tell playback results from download results.
				Msg msg=new Msg(IMsg.TYPE.TYPE_GETVIDEOSOURCE,0,sourceType, vs);
				MsgManager.getInstance().sendMessage(msg);
			}else{
				KasLog.debug("videoparser", "use server to get play url vid:"+node.mVideoID);
                kasAnalyse.reportParserError(strlog,"fail");
				// On this path the server manager delivers the result, not this thread.
				SNSManager.getInstance().getVideoSource2(Integer.toString(node.mVideoID),sourceType,str_sdi);
			}
		}
	}
    /**
     * Acts only when there are at least two sources and the current quality is null or differs,
     * ignoring case. For example, with wanted "high" and sources [middle, low], nothing matches
     * and "high" is not "middle", so index 1 ("low") is used.
     */
    private static void selectQuality(VideoInfo info,String strq){
        if(info!=null&&(info.quality == null ||info.quality.compareToIgnoreCase(strq)!=0)&&
                info.sources!=null&&info.sources.size()>1){//quality not match,use another quality
        	String strPlayurl="";
        	String strDuration="";
        	String strSize="";
            boolean bFind=false;
            for (int i=0;i<info.sources.size();i++){
                VideoInfo.VideoSource videoSource=info.sources.get(i);
                if(videoSource.quality != null&&videoSource.quality.compareToIgnoreCase(strq)==0){
                	strPlayurl=videoSource.playUrl;
                	strDuration=videoSource.duration;
                	strSize=videoSource.size;
                	bFind=true;
                    break;
                }
            }
            // A matching source with an empty play address counts as not found.
            if(bFind && strPlayurl!=null&&strPlayurl.length()>0){
            	info.duration = strDuration;
            	info.quality = strq;
            	info.playUrl = strPlayurl;
            	info.size = strSize;
            }else{//can not find,use default
                if(strq.compareToIgnoreCase("middle")==0){//use the first source
                	VideoInfo.VideoSource vs=info.sources.get(0);
                	info.duration = vs.duration;
                	info.quality = vs.quality;
                	info.playUrl = vs.playUrl;
                	info.size = vs.size;
                }else{
                	VideoInfo.VideoSource vs=info.sources.get(1);
                	info.duration = vs.duration;
                	info.quality = vs.quality;
                	info.playUrl = vs.playUrl;
                	info.size = vs.size;
                }
            }
        }
    }
    private static boolean isHlsPlaylist(String urlString, String contentType) {
		boolean is_playlist = true;
		if (!contentType.contains("application/x-mpegurl")
				&& !contentType.contains("application/vnd.apple.mpegurl")
				&& !contentType.contains("application/mpegurl")) {
			String url_ext = urlString;
			int idx = url_ext.indexOf("?");
			if (idx > 0) {
				url_ext = url_ext.substring(0, idx);
			}
			idx = url_ext.lastIndexOf("/");
			if (idx > 0) {
				url_ext = url_ext.substring(idx, url_ext.length());
				
			}
			if (!url_ext.contains(".m3u8")) {
				is_playlist = false;
			}
		}
		return is_playlist;

	}
	// Segment urls are joined with "[=]", EXTINF values and sizes with ","
	private static VideoInfo parseM3u8(String strm3u8,String playlist_url) {
		String strtitle=null;
		String strurl=null;
		String strSize = null;
		if(strm3u8!=null){
			
			String lines[]=strm3u8.split("\n");
			for (String line : lines) {	
				if (line.startsWith("#EXTINF:")) {
	                String line2 = line.trim();
	            	line2=line2.substring("#EXTINF:".length());
	            	String strtitles[]=line2.split(",");
	            	// A value made only of commas splits to an empty array, which this check
	            	// skips.
	            	if(strtitles.length>=1){
	            		line=strtitles[0].trim();
	            		if(!line.equals("")){
	            			strtitle=strtitle==null?line:(strtitle+","+line);//add title,if title is empty,use before title
	            			
	            			strSize=strSize==null?("0"):(strSize+",0");
	            		}
	                }
				} else if (line.trim().length() > 0 && !line.startsWith("#")) {
					line=line.trim();
					if (!line.startsWith("http://") && !line.startsWith("https://")) {// relative url, prepend the playlist's base
						if (line.startsWith("/")) {
							String base = playlist_url.substring(0, playlist_url.indexOf("/", playlist_url.indexOf("//") + 2));
							line=base+line;
						}else {
							String base = playlist_url.substring(0, playlist_url.lastIndexOf("/"));
							try {
								// Encoding then restoring / ? = & and % leaves those characters as
								// they were and percent-encodes the rest. Spaces end up as %20
								// rather than "+".
								line=URLEncoder.encode(line,"UTF-8").replace("+","%20").replace("%2F","/")
										.replace("%3F","?").replace("%3D","=").replace("%26","&").replace("%25","%");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							line=base+"/"+line;
						}
					}
					strurl=strurl==null?line:(strurl+"[=]"+line);
				}
			}	
		}
		VideoInfo videosource=null;	
		if(strtitle!=null&&strurl!=null){ 
            videosource=new VideoInfo();
            videosource.duration = strtitle;
            videosource.playUrl = strurl;
            videosource.size = strSize;
		}		
		return videosource;
	}
	/**
	 * Returns vs unchanged when it is already expanded or the response is not a playlist, and a
	 * new VideoInfo with only duration, address and size when it is one. It returns null on a
	 * non-200 status or any exception.
	 */
	private static VideoInfo resolvePlaylist(VideoInfo vs) {
		if (vs == null) {
			return null;
		}
		// "[=]" marks an address that already lists joined segments, so no fetch is needed.
		if (vs.playUrl.contains("[=]")) {
			return vs;
		}
		HttpGet httpGet = null;
		String urlString = vs.playUrl;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Every request carries this fixed desktop browser user agent.
			httpclient.getParams().setParameter("http.useragent","Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");

			httpGet = new HttpGet(urlString);
			if(vs.headers != null){
				String referer = vs.headers.get("referer");
				if(referer != null && referer.length()>0){
					httpGet.addHeader("Referer", referer);
				}
			}
			HttpResponse httpResponse = httpclient.execute(httpGet);
			if (httpResponse == null) {
				return null;
			}
			KasLog.verbose("videoparser", "request-----getStatusCode---"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// A Content-Location header replaces the request address, both for playlist
				// detection and as the base for relative segments.
				String location = urlString;
				Header locationHeader = httpResponse
						.getFirstHeader("Content-Location");
				if (locationHeader != null) {
					location = locationHeader.getValue();
				}
				String contentType = "";
				Header contentTypeHeader = httpResponse
						.getFirstHeader("Content-Type");
				if (contentTypeHeader != null) {
					contentType = contentTypeHeader.getValue();
					contentType = contentType.toLowerCase(Locale.ENGLISH);
				}
				if (isHlsPlaylist(location, contentType)) {
					String strm3u8 = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					return parseM3u8(strm3u8,location);
				}
				return vs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpGet != null) {
				// Aborting in finally releases the connection on every path, including early
				// returns.
				httpGet.abort();
			}
		}
		// This is reached after a non-200 status or a caught exception.
		return null;
	}
}
