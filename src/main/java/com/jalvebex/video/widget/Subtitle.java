/*
 * Shows subtitle text in a TextView from a subtitle file found next to a local video. Call
 * loadSubtitle first; it locates the file, opens it with the ARCSubtitle engine and stores the
 * track handle and view. During playback, showSubtitleAt maps a position to a cue index and writes
 * that cue's text only when the index changes. release closes the track and zeroes the handle,
 * after which position updates do nothing.
 */
package com.jalvebex.video.widget;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import arcsoft.android.libsubtitle.ARCSubtitle;

import com.jalvebex.video.utils.KasLog;

import java.io.File;

public class Subtitle
{
	// subtitle file type passed to the engine
	private long subtitleType = 2;
	/**
	 * Positive only while an engine track is open; -1 before any load and 0 after release.
	 */
	private long trackHandle = -1;
	private ARCSubtitle subtitleEngine = null;
	private TextView subtitleView = null;
	/**
	 * Index of the cue last written to the view; -1 forces the next lookup to render.
	 */
	private int currentIndex = -1;
	
	/**
	 * Returns -1 when an argument or the subtitle file is missing, otherwise the engine's handle,
	 * which is positive on success. The engine instance is created once and reused by later loads.
	 */
	public long loadSubtitle(String videoFile, TextView view)
	{	
		long ret = -1;
		if(videoFile == null)
		{
			KasLog.d("Subtitle", "video file path is null!");
			return ret;
		}
		if(view == null)
		{
			KasLog.d("Subtitle", "text view is null, can not show subtitle");
			return ret;
		}
		String subtitleFile = findSubtitleFile(videoFile);
		if(subtitleFile == null)
		{
			KasLog.d("Subtitle", "Can not find supported subtitle file!");
			return ret;
		}
		
		if(subtitleEngine == null)
		{
			subtitleEngine = new ARCSubtitle();
		}
		// subtitleType was set by findSubtitleFile just above from the matched file's extension.
		trackHandle = subtitleEngine.ARCSubtitleInitFromFile("", subtitleFile, subtitleType);
		if(trackHandle > 0)
		{
			int versionLevel = getAndroidVersionLevel();
			subtitleEngine.ARCSubtitleSetConfig(trackHandle, 
					1111L, 3347L);
			subtitleEngine.ARCSubtitleSetConfig(trackHandle, 
					1115L, versionLevel);
			subtitleEngine.ARCSubtitleSelectTrack(trackHandle, 0, 0, 3347L);
			subtitleView = view;
		}
		else
		{
			KasLog.d("Subtitle","Init subtitle error!");
		}
		return trackHandle;
	}
	
	public long load(String videoFile, TextView view)
	{
		return loadSubtitle(videoFile, view);
	}

	public void update(int position)
	{
		showSubtitleAt(position);
	}

	public void start()
	{
		showSubtitle();
	}

	/** After a playback ends: hidden, and the next update shows its cue even if it is the same. */
	public void reset()
	{
		currentIndex = -1;
		hideSubtitle();
	}

	public void release()
	{
		// Zeroing the handle makes showSubtitleAt a no-op until the next successful load.
		if(0 < trackHandle)
		{
			subtitleEngine.ARCSubtitleUnInit(trackHandle);
			trackHandle = 0;
		}
	}
	
	public void showSubtitleAt(long postion)
	{
		if(0 < trackHandle)
		{
			
			// The text is rewritten only when this index differs from the last one, so repeated
			// updates inside one cue cost no view work.
			int index = subtitleEngine.ARCSubtitleTime2Index(trackHandle, postion);
			if(index != currentIndex)
			{
				currentIndex = index;
				String text = subtitleEngine.ARCSubtitleGetString(trackHandle, index);
				subtitleView.setText(text);
				if(subtitleView.getVisibility() != View.VISIBLE)
				{
					subtitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void hideSubtitle()
	{
		if(subtitleView != null)
		{
			subtitleView.setVisibility(View.GONE);
		}
	}
	
	public void showSubtitle()
	{
		if(subtitleView != null)
		{
			subtitleView.setVisibility(View.VISIBLE);
		}
	}

	//查找字幕文件
	private String findSubtitleFile(String videoFile)
	{
		String ret = null;
		if(videoFile == null)
		{
			return ret;
		}

		if(videoFile.startsWith("file://"))
		{
			videoFile = videoFile.replaceFirst("file://", "");
			videoFile = Uri.decode(videoFile);
		}
		else
		{
			return ret;
		}
		String videoName = null;
		String videoPath = null;
		int index =videoFile.lastIndexOf("/");
		int dot = videoFile.lastIndexOf(".");
		// Example: /sdcard/a.mp4 gives the name /sdcard/a. and the directory /sdcard/. A file name
		// without a dot gets one appended.
		videoName = dot > index ? videoFile.substring(0, dot+1) : videoFile + ".";
		videoPath = videoFile.substring(0, index+1);
		
		File path= new File(videoPath);
		if(path != null)
		{
			File file[] = path.listFiles();
			if(file != null)
			{
				// The first file in listing order whose path contains the name and ends in .sub,
				// .srt or .smi wins, and its type is stored as 2, 1 or 0.
				for (File f : file)
				{
					if (f.isFile())
					{
						ret = f.getAbsolutePath();
						if(ret.contains(videoName))
						{
							if (ret.endsWith(".sub"))
							{
								subtitleType = 2;
								return ret;
							}
							else if (ret.endsWith(".srt"))
							{
								subtitleType = 1;
								return ret;
							}
							else if (ret.endsWith(".smi"))
							{
								subtitleType = 0;
								return ret;
							}
						}
					}
				}
			}
		}
		ret = null;
		return ret;
	}
	
	private int getAndroidVersionLevel()
	{
		int ret = 0;
		String androidVersion = android.os.Build.VERSION.RELEASE;
		
		try
		{
			// Reads the single digits on either side of the first dot: "2.3" gives 2, "2.2" gives
			// 1, "4.0" gives 1 and "1.6" gives 0. A version with no dot, or any exception, leaves
			// 0.
			int index = androidVersion.indexOf(".");
			if(index != -1)
			{
				char dig1 = androidVersion.charAt(index-1);
				char dig2 = androidVersion.charAt(index+1);
				if(dig1 < '2')
				{
					ret = 0;
				}
				else if(dig1 > '2')
				{
					ret = 1;
				}
				else //dig1 == 2
				{
					if(dig2 < '2')
					{
						ret = 0;
					}
					else if(dig2 > '2')
					{
						ret = 2;
					}
					else //dig2 == 2
					{
						ret = 1;
					}
				}
			}	
		}
		catch(Exception e)
		{
			
		}
		return ret;
	}
}
