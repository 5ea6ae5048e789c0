package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

class Activity_AlbumBase$18 implements AdapterView.OnItemClickListener
{
	final Activity_AlbumBase ctx;

	Activity_AlbumBase$18(Activity_AlbumBase myctx)
	{
		ctx = myctx;
	}

	/**
	 * The popup is dismissed first. Whatever branch runs, the positions are reset at the end so a
	 * later click cannot act on a stale row.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		ctx.popupWindow.dismiss();
		switch (ctx.popupWindowType)
		{
		case WEB:
			if (ctx.webPosition >= 0)
			{
				Activity_AlbumBase.Name item = ctx.nameList.get(ctx.webPosition);
				if(item != null)
				{
					// What pos means depends on playType. For type 1, row 0 is web and row 1
					// fullscreen. For types other than 1 and 2 the order is reversed. Type 2 is
					// always web, whatever was picked.
					if(item.playType == 1)
					{//这是指定的全屏视频
						if(pos == 0)
						{
							item.playMode = ctx.getString(R.string.str_web);
						}
						else if(pos == 1)
						{
							item.playMode = ctx.getString(R.string.str_fullscreen);
						}
					}
					else if(item.playType == 2)
					{//网页视频
						item.playMode = ctx.getString(R.string.str_web);
					}
					else
					{
						if(pos == 0)
						{
							item.playMode = ctx.getString(R.string.str_fullscreen);
						}
						else if(pos == 1)
						{
							item.playMode = ctx.getString(R.string.str_web);
						}
					}
					item.playModeSelected = true;
				}
				ctx.listAdapter.notifyDataSetChanged();
			}
			break;
		case SDI:
			if (ctx.sourcePosition >= 0)
			{
				Activity_AlbumBase.Name item = ctx.nameList.get(ctx.sourcePosition);
				VideoNode videoInfo = ctx.videoListManager.getVideoNode(ctx.getVideoIndex(ctx.sourcePosition));
				if(item != null)
				{
					//从视频列表中获取新的站点
					if(videoInfo.sources != null && videoInfo.sources.size()>pos)
					{
						SourceInfo si = videoInfo.sources.get(pos);
						item.sourceName = si.name;
						item.sourceSite = si.site;
						item.sourceLink = si.link;
						item.siteIcon = ctx.getSiteIcon(si.site);
						// playType is refreshed from the new source before playMode is rechecked.
						// An explicit choice survives unless the type is 2. With no choice, types
						// 1 and 2 get web and the others fullscreen. A non-numeric value becomes
						// 0.
						try
						{
							item.playType = Integer.parseInt(si.playType);
						}catch(NumberFormatException e)
						{
							item.playType = 0;
						}
						//根据当前指定的方式来设置按钮状态，同时也检查是否支持
						if (item.playModeSelected)
						{
							if(item.playType == 2)
							{//这是个网页视频，不支持全屏播放
								item.playMode = ctx.getString(R.string.str_web);
							}
						}
						else
						{
							if(item.playType == 2 || item.playType ==1)
							{
								item.playMode = ctx.getString(R.string.str_web);
							}
							else
								item.playMode = ctx.getString(R.string.str_fullscreen);
						}

						//更新绑定信息
						if(ctx.bindingMap != null)
						{
							ArrayList<Activity_AlbumBase.MapData> arrData = ctx.bindingMap.get(ctx.currentKey);
							if(arrData!=null)
							{
								Activity_AlbumBase.MapData md = arrData.get(ctx.sourcePosition);
								// Rows in state 3 are left alone. An unsupported source gives 6,
								// P2P types 2 and 3 give 4 and 5, and a row leaving 4 or 6 for an
								// ordinary supported site returns to 2.
								if(md != null && md.state != 3)
								{
									if(!ctx.isSourceSupported(si))
									{
										md.state = 6;
									}
									else
									{
										int isP2PSite = KasUtil.getP2PType(si.site);
										if(isP2PSite == 2)
											md.state = 4;
										else if(isP2PSite == 3)
											md.state = 5; 
										else if(md.state == 4 || md.state == 6)
											md.state = 2;
									}
							
									md.site = item.sourceSite;
									arrData.set(ctx.sourcePosition,md);
									ctx.bindingMap.put(ctx.currentKey, arrData);
								}
							}
						}
					}
					// Without an adapter, the pick goes through onSourceSelected instead of a list
					// refresh.
					if(ctx.listAdapter != null)
						ctx.listAdapter.notifyDataSetChanged();
					else
					{
						ctx.onSourceSelected(pos);
					}
				}
			}
			break;
		default:
			break;
		}
		ctx.webPosition = -1;
		ctx.sourcePosition = -1;
		ctx.selectedPosition = -100;
	}
}
