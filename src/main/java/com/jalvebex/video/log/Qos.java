/*
 * Gathers timing and speed figures for one play and sends them in a single signed feedback
 * request. Callers mark start, ready, buffering start and end, and segment start and end using
 * SystemClock.uptimeMillis, while recordSpeed keeps running maxima and averages. reportEnd or
 * reportPlayStop then builds the URL with buildFeedbackUrl and requests it, skipping plays shorter
 * than 5 s since markStart. A value of -1 in a cost or speed field means it was not measured, and
 * the URL leaves it out.
 */
package com.jalvebex.video.log;

import android.os.SystemClock;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;


public class Qos{
	private int				albumId		= 0;
	private int				videoId 	= 0;
	private String			sourceId 	= null;
	private long 			playStartTime = 0;
	private String			videoType		=null;//vstype
	private String			srcType		= null;//bp2
	/**
	 * Milliseconds from markStart until playback first began; -1 until markBufferingEnd or
	 * reportEnd decides it.
	 */
	private long			firstPlayCost = -1;
	/**
	 * Milliseconds from markStart to markReady, or -1 before ready or if the difference came out
	 * negative.
	 */
	private long			readHeadCost = -1;
	private String			videoKey = null;
	/**
	 * 0 when no buffering is open; markBufferingEnd resets it.
	 */
	private long 			bufferStartTime = 0;
	private int 			bufferCount = 0;
	private long 			bufferCostTotal = 0;
	private int 			speedSampleCount = 0;
	/**
	 * The speed and seed fields start at -1, and recordSpeed's first sample replaces them.
	 */
	private int 			maxSpeed = -1;
	private int 			avgSpeed = -1;
	private int 			maxSeed = -1;
	private int 			avgSeed = -1;
	private long 			totalPlayTime = 0;// totaltime
	private long 			segmentStartTime = 0;
	private String			engineType = null;//enginetype
	private String			qosType = null;
	private boolean			memoryTask = false;
	private String			channelId = null;//channelid
	private String			topicId = null;//topicid
	
	public Qos(String qostype, int aid, int vid, String etype, String sdi, String videotype,String videokey, boolean bmemoryTask, String cid, String tid){
		this.albumId = aid;
		this.videoId = vid;
		this.sourceId = sdi;
		this.videoType = videotype;
		this.videoKey = videokey;
		this.qosType = qostype;
		this.engineType = etype;
		this.memoryTask = bmemoryTask;
		this.channelId = cid;
		this.topicId = tid;
		// srcType is sent as srctype only when there is a videoKey.
		if(KasUtil.getVideoKeyType(this.videoKey) !=0)
			this.srcType = "1";
		else
			this.srcType = "0";
	}
	
	public void markStart(){
		// Base time for readHead, firstPlay and the 5 s check, so it must be set first.
		playStartTime = SystemClock.uptimeMillis();
	}
	
	public void markReady(){
		long ctime = SystemClock.uptimeMillis();
		readHeadCost = ctime - playStartTime;
		if(readHeadCost < 0)
			readHeadCost = -1;
		// Integer division logs whole seconds, so 2999 ms shows as 2s.
		KasLog.d("Qos","video ready ,read headindex cost : "+ readHeadCost/1000 +"s");
	}
	
	public void markBuffering(){
		bufferStartTime = SystemClock.uptimeMillis();
	}
	
	public void markBufferingEnd(){
		if(firstPlayCost == -1){
			// If no buffering began, or it began more than 2 s after ready, play is taken to have
			// started at ready: with ready at 3000 and buffering at 6000 (> 5000), firstPlayCost
			// is 3000 and this buffering counts as a rebuffer.
			if(bufferStartTime == 0 || (bufferStartTime > (playStartTime + readHeadCost + 2000))){
				firstPlayCost = readHeadCost;
			}
		}
		if(firstPlayCost == -1){
			long ctime = SystemClock.uptimeMillis();
			firstPlayCost = ctime - playStartTime;
			KasLog.d("Qos", "bufferring_end video first play cost: "+ firstPlayCost/1000 +"s");
		}else if(bufferStartTime > 0){
			long ctime = SystemClock.uptimeMillis();
			long tc = ctime - bufferStartTime;
			if(tc > 0){
				bufferCount ++;
				bufferCostTotal = bufferCostTotal + tc;
			}
			KasLog.d("Qos","bufferring_end video buffering cost: "+ tc/1000 +"s");
		}
		// Reset, so a later end with no start adds nothing.
		bufferStartTime = 0;
	}
	
	public void recordSpeed(int cspeed, int cseed){
		speedSampleCount ++;
		// Both maxima use <=, and starting at -1 lets a first sample of 0 count.
		if(maxSpeed <= cspeed){
			maxSpeed = cspeed;
		}
		if(maxSeed <= cseed){
			maxSeed = cseed;
		}
		int c = speedSampleCount > 1000 ? 1000 : speedSampleCount;
		// The divisor stops at 1000, so after 1000 samples each one moves the average by a
		// thousandth of the gap; with avg 1000, sample 2000 and count 2, avg becomes 1500. The
		// first sample gives -1 + (cspeed + 1) = cspeed.
		avgSpeed = avgSpeed + (cspeed - avgSpeed)/c;
		
		// The exact running mean, truncated: avg 4, third sample 7 gives (4*2 + 7) / 3 = 5.
		avgSeed = (avgSeed * (speedSampleCount - 1) + cseed)/(speedSampleCount);
		// >>10 divides by 1024 to log k/s.
		KasLog.d("Qos","recordSpeed c="+(cspeed>>10)+"k/s avg="+(avgSpeed>>10)+"k/s max="+(maxSpeed>>10)+"k/s cseed="+cseed+" avg="+avgSeed+" max="+maxSeed);
	}
	
	public void markSegmentStart(){
		segmentStartTime = SystemClock.uptimeMillis();
	}
	
	public void markSegmentEnd(){
		// 0 means no segment is open; closing one adds a positive span and resets it.
		if(segmentStartTime != 0){
			long ctime = SystemClock.uptimeMillis();
			long tc = ctime - segmentStartTime;
			if(tc > 0){
				totalPlayTime = totalPlayTime + tc;
			}
			segmentStartTime = 0;
		}
	}
	
	public void reportEnd(int playto, int duration ){
		//最后再加
		if(segmentStartTime != 0){
			long ctime = SystemClock.uptimeMillis();
			long tc = ctime - segmentStartTime;
			if(tc > 0){
				totalPlayTime = totalPlayTime + tc;
			}
		}
		long ctime = SystemClock.uptimeMillis();
		long totalTime = ctime - playStartTime;
		// Plays shorter than 5000 ms since markStart send nothing.
		if(totalTime < 5000)return;
		// If no buffering ever ended and none is open, startup is taken to be the read-head time.
		if(firstPlayCost == -1 && bufferStartTime == 0){
			firstPlayCost = readHeadCost;
		}
		String url = buildFeedbackUrl();
		KasUtil.requestUrl(url);
		KasLog.d("Qos","end  playto="+(playto/1000)+"s duration="+(duration/1000)+"s totalinplay="+(totalPlayTime/1000)+"s");
		KasLog.d("Qos","end  avg="+(avgSpeed>>10)+"k/s max="+(maxSpeed>>10)+"k/s avg="+avgSeed+" max="+maxSeed+" buftimes="+bufferCount+" totalbufcost="+(bufferCostTotal/1000)+"s readhead="+(readHeadCost/1000)+"s startplay="+(firstPlayCost/1000)+"s");
		KasLog.d("Qos","end  aid="+albumId+" vid="+videoId+" sdi="+sourceId+" vstype="+videoType+ " bp2="+srcType);
	}
	
	public void reportPlayStop(){
		long ctime = SystemClock.uptimeMillis();
		long totalTime = ctime - playStartTime;
		if(totalTime < 5000)return;
		// Replaces the summed segment time with the full time since markStart.
		totalPlayTime = totalTime;
		String url = buildFeedbackUrl();
		KasUtil.requestUrl(url);
		KasLog.d("Qos","end  totalinplay="+(totalPlayTime/1000)+"s");
		KasLog.d("Qos","end  avg="+(avgSpeed>>10)+"k/s max="+(maxSpeed>>10)+"k/s avg="+avgSeed+" max="+maxSeed+" buftimes="+bufferCount+" totalbufcost="+(bufferCostTotal/1000)+"s readhead="+(readHeadCost/1000)+"s startplay="+(firstPlayCost/1000)+"s");
		KasLog.d("Qos","end  aid="+albumId+" vid="+videoId+" sdi="+sourceId+" vstype="+videoType+ " bp2="+srcType);
		
	}
	
	private String buildFeedbackUrl()
	{
		KasLog.i("Qos", "createRequest() ");
		SNSOperator operator = new SNSOperator();
		operator.setMethod("video.feedback");
		operator.setUrl(SNSManager.getInstance().sessionId);
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "YOUR_APP_KEY");
		// qostype "1" leaves out the buffering and startup fields below.
		boolean q1 = false;
		if(this.qosType != null){
			operator.addParam("qostype", this.qosType);
			if(qosType.equals("1"))
				q1 = true;
		}
			
		if(this.topicId != null && this.topicId.length() > 0)
			operator.addParam("topicid", this.topicId);
		if(this.channelId != null && this.channelId.length() > 0)
			operator.addParam("channelid", this.channelId);
		if(videoId != 0)
			operator.addParam("itemid", Integer.toString(videoId));
		if(albumId != 0)
			operator.addParam("albumid", Integer.toString(albumId));
		if(sourceId != null)
			operator.addParam("sourceid", sourceId);
		
		// Engine type "2" or "3" reports enginetype 0; other engines report 0, or 1 with
		// memorytask and, when it is above 0, engineversion while debug is on.
		if(this.engineType!=null && (this.engineType.equals("3") || this.engineType.equals("2"))){
			operator.addParam("enginetype", "0");
		}else{
			String etstr = "0";
			if(KasGlobalDef.debugEnabled){
				int ver = SharedPreference_Manager.getInstance().getP2psoVersion();
				if(ver > 0)
					operator.addParam("engineversion", String.valueOf(ver));
				operator.addParam("memorytask", (this.memoryTask?"1":"0"));
				etstr = "1";
			}
			operator.addParam("enginetype", etstr);
		}
		operator.addParam("type","8");

			// Sent in whole seconds, truncated.
			operator.addParam("totaltime", Long.toString(totalPlayTime/1000));

			if(!q1){
				operator.addParam("buftimes",Integer.toString(bufferCount));
				operator.addParam("bufcost", Long.toString(bufferCostTotal/1000));
				if(readHeadCost >= 0)
					operator.addParam("readhead",Long.toString((readHeadCost/1000)));
				if(firstPlayCost >= 0)
					operator.addParam("firstplay",Long.toString((firstPlayCost/1000)));
			}
		if(avgSpeed >= 0)
			operator.addParam("avgkps",Integer.toString((avgSpeed>>10)));
		if(maxSpeed >= 0)
			operator.addParam("maxkps",Integer.toString((maxSpeed>>10)));

		if(maxSeed >= 0)
			operator.addParam("maxseed",Integer.toString(maxSeed));
		if(avgSeed >= 0)
			operator.addParam("avgseed",Integer.toString(avgSeed));
		if(videoKey != null)
			operator.addParam("videokey", videoKey);
		
		if(videoKey != null)
			operator.addParam("srctype", srcType);
		if(videoType != null)
			operator.addParam("content", videoType);
		String nt = KasConfigManager.getInstance().getNetworkType();
		// Only "w" is sent as is; any other network type is sent as "g".
		if( nt.equals("w")){
			operator.addParam("net", "w");
		}else{
			operator.addParam("net", "g");
		}
		String timestamp = "YOUR_SIGN_SALT";
		String params = KasUtil.buildParamString(operator.params);
		// Signed like CallBack's requests: a salt plus the param string, hashed with MD5, before
		// appsig is added.
		String sign = timestamp + params;
		sign = MD5Digest.hash(sign);
		operator.addParam("appsig", sign);
		
		// The base is SNSManager's sessionId, with appsig appended by hand.
		String url = SNSManager.getInstance().sessionId + params + "&" + "appsig" + "=" + sign;
		
		KasLog.i("Qos", "URL = "+url);
		return url;
	}

}
