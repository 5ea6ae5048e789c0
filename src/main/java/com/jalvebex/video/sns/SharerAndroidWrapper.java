/*
 * Starts sharing videoNode and reports each step through notifyResult. A local video (source
 * "myvideo:…") first has its video and thumbnail files checked. If its outbox entry already has a
 * URL, those URLs are reused; otherwise an upload is queued with UploadService under this task's
 * id. Online, inbox and search videos, and local videos that were already uploaded, then get a
 * site name and are synced through SNSManager. cancel withdraws the queued or running upload by
 * that same task id.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.MyVideoDBManager;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.OutBoxVideoManager;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Alog;

import java.io.File;

final class SharerAndroidWrapper extends Sharer
{
	public static final String TAG = Alog.makeTag("SharerAndroidWrapper");
	String text;
	public SharerAndroidWrapper()
	{
	}
	@Override
	public int getProgress()
	{
		// No progress is tracked here, so this always reports 0.
		return 0;
	}
	@Override
	public void setText(String txt)
	{
		this.text = txt;
	}
	@Override
	public int start()
	{
		Alog.log(TAG,"SharerAndroidWrapper: [start]");
		SNSManager snsMgr = SNSManager.getInstance();
		// Without a video there is nothing to share: FAIL is reported and -1 returned before any
		// lookup.
		if(null == videoNode)
		{
			Alog.log(TAG,"SharerAndroidWrapper: [start]:null pointer has taken place!");
			notifyResult(ITaskCallback.TASKRESULT.FAIL,0,0);
			return -1;
		}
		//获得视频封面
		int nRet = 0;
		boolean isExitDbData = false;
		// resumePosition is set on this copy only, while the thumbnail path and URLs below are
		// written to videoNode itself.
		VideoNode node = new VideoNode(videoNode);
		if(node.source!=null && node.source.startsWith("myvideo:")){
			// The local video's row (the id after "myvideo:") holds where its play stopped.
			VideoNode local = ((MyVideoDBManager) MyVideoManager.getInstance().getDbManager()).getNodeById(
					AndroidUtil.parseIntSafe(node.source.substring(("myvideo:").length())));
			// If no database row matches, the resume position falls back to 0.
			node.resumePosition = local != null ? local.resumePos : 0;
			String savedThumbnail = AndroidUtil.getThumbnailPath(local != null ? local : node);
			if(savedThumbnail!=null)
				videoNode.thumbnailPath = savedThumbnail;
			String videoFilePath = videoNode.filePath;//视频文件物理路径
			String thumbnailFilePath = videoNode.thumbnailPath;//封面文件物理路径
			String videoTitle = videoNode.title;
			// Milliseconds become whole seconds by integer division, e.g. 125400 gives "125".
			String videoDurate = Long.toString(videoNode.duration/1000);//视频长度，单位(秒)
			String videoDesc = videoNode.description;//视频描述
			// A null or empty path skips the existence check; only a path that is given but
			// missing fails the share.
			if (videoFilePath!=null && videoFilePath.length()>0){
				File vFile = new File(videoFilePath);
				if (!vFile.exists()){
					Alog.d(TAG, "SharerAndroidWrapper: [start] video file does't exist.");
					notifyResult(ITaskCallback.TASKRESULT.FAIL,0,0);
					return -1;
				}
			}
			if (thumbnailFilePath!=null && thumbnailFilePath.length()>0){
				File tFile = new File(thumbnailFilePath);
				if (!tFile.exists()){
					Alog.d(TAG, "SharerAndroidWrapper: [start] Fail to generate thumbnail");
					notifyResult(ITaskCallback.TASKRESULT.FAIL,0,0);
					return -1;
				}
			}
			String wUri  = null;
			String sUri  = null;
			//从上传列表视频中，得到标清视频文件的flv地址和缩略图地址
			if (videoFilePath!=null){
				// A non-null videoUrl in the outbox entry marks the video as already uploaded, and
				// that decides between reusing URLs and uploading.
				VideoNode outbox = OutBoxVideoManager.getInstance().getByPath(videoFilePath);
				wUri = outbox.videoUrl;
				sUri = outbox.thumbnailUrl;
				if (wUri!=null)
					isExitDbData = true;
			}
			//本地片库视频，如果在上传列表中存在，既不需要上传，直接与服务器同步该视频数据
			if (isExitDbData){
				// pageUrl and webUrl both take the outbox video URL.
				videoNode.pageUrl = wUri;
				videoNode.thumbnailUrl = sUri;
				videoNode.webUrl = wUri;
			}else{
				//本地片库视频在上传列表中不存在，既需要上传
				if (videoNode.source.startsWith("myvideo:")){
					UploadService uploadService = UploadService.getInstance();
					// The task id is passed so cancel can find this upload later. upload returns
					// -1 when the video path, thumbnail path, title or duration is null, and that
					// ends the share with FAIL.
					nRet  = uploadService.upload(videoFilePath, thumbnailFilePath, videoTitle,
							videoDurate, videoDesc, this,getTaskId());
					if(0 != nRet)
					{
						Alog.log(TAG,"SharerAndroidWrapper: [start] fail!");
						notifyResult(ITaskCallback.TASKRESULT.FAIL,0,0);
						return -1;
					}
				}
			}
		}//有效性检查
		// START is reported even when only an upload was queued; a local video that still needs
		// uploading is not synced here.
		notifyResult(ITaskCallback.TASKRESULT.START,0,0);
		//在线视频和离线视频，是先同步到服务器，此时将sdi字段设置给服务器，用来标示视频来源
		if (nRet == 0 && videoNode.source != null && (videoNode.source.startsWith("online::")||videoNode.source.startsWith("inbox::")||videoNode.source.startsWith("search::")||(videoNode.source.startsWith("myvideo:")&&isExitDbData))){
			// Taken when sdi is non-null and not "1100", ignoring case: siteName is looked up in
			// the configured siteInfos by sdi and stays unchanged if there is no match. A null
			// sdi, or "1100", gets the fixed name.
			if(videoNode.sdi!=null &&(videoNode.sdi==null ||videoNode.sdi.compareToIgnoreCase("1100")!=0)){
				if(Inst.getInstance().config.siteInfos!=null && videoNode.sdi!=null){
					SiteInfo siteInfo = Inst.getInstance().config.siteInfos.get(videoNode.sdi);
					if (siteInfo != null)
						videoNode.siteName = siteInfo.name;
				}
			}else{
				videoNode.siteName = "ExampleVideo";
			}
			// This wrapper is passed as the task, so SNSManager's progress reaches the same
			// callback.
			snsMgr.syncVideo(videoNode, this, 10, null);
		}
		return 0;
	}
	@Override
	public int cancel()
	{
		UploadService uploadService = UploadService.getInstance();
		// Works whether the upload is still pending or already running, since cancelUpload
		// searches both queues.
		uploadService.cancelUpload(getTaskId());
		notifyResult(ITaskCallback.TASKRESULT.CANCEL,0,0);
		return 0;
	}
}
