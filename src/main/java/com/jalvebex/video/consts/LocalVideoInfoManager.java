/*
 * Reads a local video's metadata through VideoThumbnailUtils, stores it on the VideoNode and
 * through MyVideoManager, and makes sure a thumbnail file exists at node.thumbnailPath. An
 * existing file is reused; otherwise a captured frame is saved, or, if no frame is obtained, a
 * bundled default image is copied there. createThumbnail is synchronized on the class, so only one
 * call runs at a time.
 */
package com.jalvebex.video.consts;

import android.graphics.Bitmap;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.jalvebex.video.R;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.log.Alog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalVideoInfoManager {
	/**
	 * 判断缩略图文件是否存在
	 * @param thumbnailPath 缩略图路径
	 * @return true,文件存在，false不存在
	 */
	public static boolean thumbnailExists(String thumbnailPath)
	{
		File file = new File(thumbnailPath);
		Alog.debug("LocalVideoInfoManager", "thumbnailPath:" + thumbnailPath + " file:" + file.exists());
		return file.exists();
	}
	/**
	 * 读取视频信息并创建缩略图
	 * @param node - 视频信息
	 * @return 缩略图地址，失败或使用默认缩略图时为null
	 */
	public static synchronized String createThumbnail(VideoNode node)
	{
		if (null == node) {
			return null;
		}
		String result = null;
		VideoThumbnailUtils utils = new VideoThumbnailUtils();
		
		//get mediaplayer log configPath
		String ConfigPath = Global.configPath + "MV2Plugin.ini";
		utils.setConfigFile(ConfigPath);
		try {
			// A failure to open the source is only logged; the metadata reads below still run and
			// decide the outcome.
			utils.setDataSource(node.filePath);
		} catch (IOException e) {
			Alog.info("LocalVideoInfoManager", "create thumbnail setDataSource err");
		} catch(Exception e){
			Alog.debug("LocalVideoInfoManager", "e"+e.toString());
		} catch(Error e){
			Alog.debug("LocalVideoInfoManager", "error:"+e.toString());
		}
		node.width = AndroidUtil.toInt(utils.extractMetadata(3002));
		// A positive width marks the node as having video. Otherwise only the duration is read,
		// and height, fps and bitrate keep the node's previous values.
		if(node.width > 0){
			node.hasVideo = 1;
			node.height = AndroidUtil.toInt(utils.extractMetadata(3003));
			node.duration = AndroidUtil.toLong(utils.extractMetadata(9));
			node.fps = AndroidUtil.toInt(utils.extractMetadata(17));
			node.bitrate = AndroidUtil.toInt(utils.extractMetadata(3001));
		}else{
			Alog.info("LocalVideoInfoManager", "the media has no video");
			node.hasVideo = 0;
			node.duration= AndroidUtil.toLong(utils.extractMetadata(9));
		}
		Alog.info("LocalVideoInfoManager", "player myvideo, update to database, duration="+node.duration+", width="+node.width+", height="+node.height+", fps="+node.fps+", Bitrate="+node.bitrate+", hasvideo="+node.hasVideo+", nodeId="+node.id);
		// The database is updated before any thumbnail work, whatever happens to the thumbnail.
		MyVideoManager.getInstance().updateNode(node.id, node);
		if (new File(node.thumbnailPath).exists()) {
			Alog.info("LocalVideoInfoManager", "thumbnail exsits, nodeId="+node.id);
			result = node.thumbnailPath;
		} else {
			Alog.info("LocalVideoInfoManager", "create thumbnail srcfile "+node.filePath);

			Bitmap bitmap = null;
			if(node.hasVideo == 1 ) {
				utils.setAllowBlankOutput(false);
				utils.setFillStyle(2);
				utils.setRotation(0);
				// Large screens get a bigger thumbnail than other screens.
				if(Global.isLargeScreen()) {
					utils.setTargetSize(108,92);				
				} else {	
					utils.setTargetSize(72,60);				
				}
				utils.setOutputFormat(4);
				utils.prepare();
				try {
					bitmap = utils.captureFrame(10000);
				} catch (IOException e) {
					Alog.info("LocalVideoInfoManager", "create thumbnail captureFrame err");
				} catch (OutOfMemoryError e) {
					Alog.debug("LocalVideoInfoManager", "create thumbnail OOM erroe");
				}
			}		

			if (bitmap != null) {
				String sImageName = node.thumbnailPath;
				boolean bJPEG = false;
				bJPEG = AndroidUtil.saveBitmap(bitmap, sImageName);
				// The path is returned only if saveBitmap reports success; the bitmap is recycled
				// in both cases.
				result = (bJPEG)?sImageName:null;	
				bitmap.recycle();
			} else {
				//没有截到图时写入默认缩略图
				Alog.debug("LocalVideoInfoManager", "thumbnail is null ");
				// The default image is copied in 1 KB chunks. A partial file is deleted on error,
				// and the result stays null even when the copy succeeds.
				InputStream in = Inst.getInstance().config.context.getResources().openRawResource(R.drawable.default_thumbnail);
				File thumbnails = new File(node.thumbnailPath);
				byte[] b = new byte[1024];
				int len = 0;
				BufferedOutputStream bos = null;
				try {
					thumbnails.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(thumbnails));
					while(true) { 
						len = in.read(b, 0, b.length);
						if (len < 0) {
							break;
						}
						bos.write(b, 0, len);
					}
					bos.close();
					bos = null;
				} catch (IOException e) {
					e.printStackTrace();
					thumbnails.delete();
				} catch (Exception e) {
					thumbnails.delete();
					
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
						}
					}
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				result = null;
			}
		}
		// The utility is released at the end of a normal run, including the paths that reuse an
		// existing thumbnail or fall back to the default.
		utils.release();
		return result;
	}
}
