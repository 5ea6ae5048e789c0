package com.jalvebex.video.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	private static final String logTag2 = KasLog.makeTag("Activity_AlbumBase");
	class Name
	{
		String title;
		String subtitle;
		boolean flag;
		String iconName;
		String author;
		String label;
		int count;
		String date;
	}
	protected int albumCount = 0;
	protected boolean autoRefresh = true;
	protected boolean needReload = false;
	protected boolean isEditing = false;
	protected String albumTitle = null;
	protected Button actionButton = null;
	protected int albumId = 0;
	protected String albumFlag2 = null;
	protected int albumPosition = 0;
	protected int albumType = 0;
	protected AlbumInfo albumInfo = null;
	protected AlbumAdapter albumAdapter = null;
	protected RelativeLayout headerLayout = null;
	protected RelativeLayout contentLayout = null;
	protected RelativeLayout footerLayout = null;
	protected LinearLayout dialogContainer = null;
	protected TextView dialogTitle = null;
	protected int dialogHeight = 0;
	protected ProgressBar loadingBar = null;
	protected ImageView backImage = null;
	protected TextView emptyText = null;
	protected boolean isFirstLoad = false;
	protected HashMap<Integer, ArrayList<MapData>> mapDataByPage = null;
	protected boolean	hasComments				= false;
	protected String sourceKey = null;
	protected int sourceIndex = 0;
	protected String albumFlag = null;
	protected Activity_CategoryBase.MultiAdapter multiAdapter = null;
	protected boolean refreshAlbum()
	{
		// The list is reset to state 0 before loading. A missing album switches it to state 2 with
		// the no-video text and returns false.
		setListState(0, null);
		boolean isRefreshSuccess = true;

		// The album source depends on lastPageIndex: values 8 and 49 read from AlbumManager, all
		// others from AlbumVideoManager.
		if (lastPageIndex == 8 || lastPageIndex == 49)
		{
			albumInfo = AlbumManager.getInstance().getAlbumInfo(albumId);
		}
		else
		{
			albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(albumId);
		}
		
		if (albumInfo == null)
		{
			setListState(2, getString(R.string.s_no_video));
			isRefreshSuccess = false;
		}
		else
		{
			albumFlag = albumInfo.mAlbumType;
			
			// albumFlag2 "0" or album type "1" uses the rl_review layout. Any other album switches
			// the page type to 8 and uses rl_album_review.
			if (albumFlag2 != null && albumFlag2.equalsIgnoreCase("0"))
			{
				contentLayout = (RelativeLayout) findViewById(R.id.rl_review);
			}
			else
			{
				if (albumFlag != null && albumFlag.equalsIgnoreCase("1"))
				{
					contentLayout = (RelativeLayout) findViewById(R.id.rl_review);
				}
				else
				{
					selectedIndex = 8;
					setPageType(selectedIndex);
					contentLayout = (RelativeLayout) findViewById(R.id.rl_album_review);
				}
			}
			
			initSummaryHead();
			albumCount = 0;
			// Play and SNS records are sent unless the status code is "1" or "-1"; mStatus.code
			// must not be null here.
			if(!(albumInfo.mStatus.code.equals("1")||albumInfo.mStatus.code.equals("-1"))){
				sendSnsRecord(String.valueOf(albumId), albumFlag2);
				sendPlayRecord(String.valueOf(albumId), albumFlag2);
			}
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			isPaused = false;
			// Without comments the adapter shows status 1. With comments, counter > 0 refreshes
			// the list, otherwise the no-comment text is shown.
			if (!hasComments)
			{
				albumAdapter.showStatus(1, null);
				if (multiAdapter != null)
				{
					multiAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				if (counter > 0)
				{
					refreshAdapter(counter);
				}
				else
				{
					albumAdapter.showStatus(2, this.getString(R.string.STR_NO_COMMENT_FOUND));
					if (multiAdapter != null)
					{
						multiAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		return isRefreshSuccess;

	}
	/**
	 * The sourceIndex parameter hides the field. Both are passed to getVideoNode, the field as
	 * this.sourceIndex.
	 */
	protected void downloadEpisode(int position,int sourceIndex)
	{
		if (lastPageIndex == 48)// 下载
		{
			VideoNode node = KasUtil.getVideoNode(albumInfo, this.sourceIndex, this.sourceKey, sourceIndex);
			if (node != null)
			{
				if (node.mDownloadable != 0)
				{
					Toast.makeText(context, getString(R.string.str_video_cannotdownload), Toast.LENGTH_SHORT).show();
				}
				else
				{
					tryDownload(node);
				}
			}
			else
			{
				Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
			}
		}
		else if (lastPageIndex == 49)
		{
			if (albumInfo != null)
			{
				VideoNode node = AlbumManager.getInstance().getVideoNode(position);
				KasLog.debug(logTag2, "node.mItemType = " + (node != null ? node.mItemType : null));
				// A null node passes this check and is rejected further down by the sources check.
				if (node != null && !node.mItemType.equals("0"))
				{
					Toast.makeText(context, R.string.physical_download_error, Toast.LENGTH_SHORT).show();
					return;
				}
				int pull = AlbumManager.getInstance().getOnlineState();
				if (pull == 0)
				{
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
					return;
				}
				// Download is allowed only when the restriction is null, empty or "0", ignoring
				// case.
				if (!(albumInfo.mDownloadRestrict == null || albumInfo.mDownloadRestrict.length() <= 0 || albumInfo.mDownloadRestrict.equalsIgnoreCase("0")))
				{
					Toast.makeText(context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
					return;
				}
				
				isFirstLoad = false;
				
				// sourceIndex must be below the node's source count.
				if (node == null || node.sources == null || node.sources.size() <= sourceIndex)
				{
					Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					SourceInfo sinfo = node.sources.get(sourceIndex);
					
					// The chosen source's URIs are copied onto the node before it is handed to
					// tryDownload.
					node.mstrWebUri = sinfo.webUri;
					node.mstrRemotePageUri = sinfo.remotePageUri;
					node.mstrSdiOnServer = sinfo.sdiOnServer;

					tryDownload(node);
				}
			}
		}
	}
	protected Dialog	dialog		= null;
	protected ArrayList<Name> nameList = null;
	protected GalleryAdapter galleryAdapter = null; 
	protected ListView contentList;
	protected ContentAdapter contentAdapter = null;
	protected boolean descending = false;
	protected int currentPage = 1;
	class MapData
	{
		String key;
		int state; //1 选中准备下载，2未选中，3已下载，4不支持P2P下载，5系统不支持P2P下载，6不支持该视频下载
		public MapData(int state)
		{
			this.state = state;
		}
	};
	/**
	 * 显示选集对话框
	 * 
	 * @param context
	 * @param isOnline 是否为在线播放，是：在线播放 ，否：下载
	 */
	@SuppressLint("WrongViewCast")
	protected void showSelectionDialog(Context context, boolean isOnline)
	{
		if (albumInfo == null)
			return;
		// Download mode needs a login. Without one the login flow starts and the dialog is not
		// shown.
		if (!isOnline)
		{
			LoginManager loginHandler = LoginManager.getInstance();
            if(loginHandler != null && !loginHandler.isLoggedIn())
			{
            	loginHandler.login(false, 139, this.context);
				return;
			}
		}
		final int videoNum = KasUtil.parseInt(albumInfo.mTotalCount);
		// Page count is the ceiling of videoNum / pageSize: 25 videos at 10 per page give 3 pages,
		// and 0 videos give 0 pages.
		final int videoPageNum = videoNum/pageSize + (videoNum%pageSize == 0?0:1);
		// The dialog is built only on the first call. The listeners created here keep videoNum,
		// videoPageNum and isOnline from that first call.
		if (dialog == null)
		{
			dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
			dialog.setOnCancelListener(new Dialog.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling drops every page's selections, so the next opening starts fresh.
					if (mapDataByPage != null)
					{
						mapDataByPage.clear();
					}
				}
			});

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.listdialog, (ViewGroup) findViewById(R.id.root));
			dialogContainer = (LinearLayout) layout.findViewById(R.id.ll_dlg);
			dialogTitle = (TextView) layout.findViewById(R.id.tv_dlg_title);
			Button btnDescend = (Button) layout.findViewById(R.id.btn_descend);
			btnDescend.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Flipping the order jumps to the last page when descending and to the first
					// page otherwise. Each page's selection list and nameList are rebuilt
					// reversed, so row positions still match the shown order.
					descending = !descending;
					int lastPageIndex = currentPage;
					if(descending){
						currentPage = videoPageNum;
					}else{
						currentPage = 1;
					}
					Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
					Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
					while( it.hasNext())
					{
						Entry<Integer,ArrayList<MapData>> et = it.next();
						ArrayList<MapData> rel = et.getValue();
						ArrayList<MapData> nList = new ArrayList<MapData>();
						for (int i = rel.size() - 1 ; i >= 0; i--) {
							nList.add(rel.get(i));
						}
						
						mapDataByPage.put(et.getKey(), nList);
					}
					ArrayList<Name> newNameList = new ArrayList<Name>(nameList.size());
					for(int i = nameList.size() - 1;i>=0;i--){
						newNameList.add(nameList.get(i));
					}
					nameList = newNameList;
					// The height is measured once and then fixed, so the dialog keeps its size
					// while pages reload.
					if(dialogHeight == 0){
						dialogHeight = dialogContainer.getMeasuredHeight();
					}
					dialogContainer.getLayoutParams().height = dialogHeight;
					// A page change reloads through the delayed message 2. With only one page the
					// page stays the same, so the reversed rows are loaded in place.
					if(lastPageIndex != currentPage){
						handler2.sendEmptyMessageDelayed(2, 150L);
					}else{
						int size = pageSize;
						if(currentPage == videoPageNum){
							size = videoNum - (currentPage -1)*pageSize;
						}
						loadNodes(size, isOnline);
						contentAdapter.setCount(size);
						contentAdapter.notifyDataSetChanged();
					}
					gallery.scrollToGalleryLeft();
					galleryAdapter.notifyDataSetChanged();
				}
				
			});

			gallery = (KasAndroidGallery) layout.findViewById(R.id.gallery);
			galleryAdapter = new GalleryAdapter(this);
			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(
						KasAdapterView<?> parent,
						View v,
						int position,
						long id) {
					if(dialogHeight == 0){
						dialogHeight = dialogContainer.getMeasuredHeight();
					}
					dialogContainer.getLayoutParams().height = dialogHeight;
					CheckBox allcheckbox = (CheckBox) dialog.findViewById(R.id.cb_allcheck);
					allcheckbox.setChecked(false);
					if(descending){
						// In descending order gallery position 0 is the last page: with 3 pages,
						// position 0 maps to page 3 and position 2 to page 1.
						if(currentPage != videoPageNum - position){
							currentPage = videoPageNum - position;
							handler2.sendEmptyMessageDelayed(2, 150L);
						}
					}else{
						if(currentPage != position + 1){
							currentPage = position + 1;
							handler2.sendEmptyMessageDelayed(2, 150L);
						}
					}
				}
				
			});
			
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					dialog.dismiss();
					if (mapDataByPage != null)
					{
						mapDataByPage.clear();
					}
				}

			});
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// Selections are counted across all pages. With none selected the dialog stays
					// open.
					int num = 0;
					Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
					Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
					while( it.hasNext())
					{
						Entry<Integer,ArrayList<MapData>> et = it.next();
						ArrayList<MapData> rel = et.getValue();
						for (MapData mData : rel)
						{
							MapData mapData = mData;
							if (mapData.state == 1)
							{
								num ++;
							}
							
						}
					}
					if (num == 0)
					{
						Toast.makeText(Activity_AlbumBase.this.context, R.string.str_nodownload_selected, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The selection map is passed on to startDownload without being cleared;
						// only cancel clears it.
						Activity_AlbumBase.this.dialog.dismiss();
						startDownload(mapDataByPage, num);
					}
				}

			});

			final CheckBox allcheckbox = (CheckBox) layout.findViewById(R.id.cb_allcheck);
			allcheckbox.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					boolean isChecked = ((CheckBox) v).isChecked();
					ArrayList<MapData> rel = mapDataByPage.get(currentPage);
					if (rel == null || rel.size() == 0)
						return;
					if (isChecked)
					{
						for (int i = 0; i < rel.size(); i++)
						{
							MapData mapData = rel.get(i);
							// Select-all changes only states 1 and 2 on the current page.
							// Downloaded and unsupported items (3 to 6) keep their state.
							if (mapData.state != 3 && mapData.state != 4 && mapData.state != 5 && mapData.state != 6)
							{
								mapData.state = 1;
							}
							rel.set(i, mapData);
						}
						mapDataByPage.put(currentPage, rel);
					}
					else
					{
						for (int i = 0; i < rel.size(); i++)
						{
							MapData mapData = rel.get(i);
							if (mapData.state != 3 && mapData.state != 4 && mapData.state != 5 && mapData.state != 6)
							{
								mapData.state = 2;
							}
							rel.set(i, mapData);
						}
						mapDataByPage.put(currentPage, rel);

					}
					contentAdapter.notifyDataSetChanged();
					updateDownloadButton();
				}

			});

		
			loadingBar =  (ProgressBar) layout.findViewById(R.id.pv_loading);
			backImage = (ImageView) layout.findViewById(R.id.iv_empty);
			backImage.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					if (!KasUtil.isNetworkAvailable())
					{
						if (!inBackground)
						{
							Toast.makeText(Activity_AlbumBase.this.context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
						return;
					}
					
					// Retry reloads only the current page and shows the loading bar until it
					// returns.
					AlbumManager.getInstance().refresh2(currentPage);
					isLoadingInProgress = true;
					showLoading(true);
				}

			});
			this.emptyText = (TextView) layout.findViewById(R.id.tv_empty);
			this.contentAdapter = new ContentAdapter(context);
			contentList = (ListView) layout.findViewById(R.id.lv_content);
			contentList.setAdapter(this.contentAdapter);
			RelativeLayout empty = (RelativeLayout) layout.findViewById(R.id.rl_empty);
			contentList.setEmptyView(empty);

			dialog.setContentView(layout);
		}
		// Online play has no selection, so the confirm button, the all-check box and their divider
		// lines are hidden.
		if (isOnline)
		{
			dialog.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
			dialog.findViewById(R.id.cb_allcheck).setVisibility(View.GONE);
			dialog.findViewById(R.id.iv_line).setVisibility(View.GONE);
			dialog.findViewById(R.id.iv_line2).setVisibility(View.GONE);
		}
		else
		{
			dialog.findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.cb_allcheck).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);
		}
		boolean isShowDownload = !isOnline;
		contentAdapter.setChoiceMode(isShowDownload);
		if(isOnline){
			dialogTitle.setText(getResources().getString(R.string.str_album_selections_play)+" "+String.format(getResources().getString(R.string.str_album_total_episodes), albumInfo.mTotalCount));
		}else{
			dialogTitle.setText(getResources().getString(R.string.str_album_selections_download)+" "+String.format(getResources().getString(R.string.str_album_total_episodes), albumInfo.mTotalCount));
		}
		// This listener is set again on every call, so it sees the isOnline of the current call.
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, final int index, long id)
			{
				// nameList and the page's MapData are read with the shown row index. The video
				// node is read with the index from reverseIndex.
				final int realIndex = reverseIndex(index);
				if (nameList != null && nameList.size() > index)
				{
					Name item = nameList.get(index);
					if (isOnline)
					{
						VideoNode node = AlbumManager.getInstance().getVideoNode(realIndex);
						if (node != null)
						{
							if (node.mPlayable != 0)
							{
									Toast.makeText(Activity_AlbumBase.this.context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
							}
							else
							{
									// Absolute episode index: row 4 on page 3 with pageSize 10
									// gives 4 + 2*10 = 24.
									node.mVideoIndex = realIndex + (currentPage - 1)*pageSize;
									node.mAlbumID = KasUtil.parseInt(albumInfo.mAlbumId);
							
									if (item != null)
									{
										node.mstrSdiOnServer = item.iconName;
										node.mstrRemotePageUri = item.author;
										// A subtitle equal to the fullscreen string plays in mode
										// 1, any other subtitle in mode 2, and a null item in mode
										// 0.
										if (item.subtitle.compareToIgnoreCase(getString(R.string.str_fullscreen)) == 0)
										{
											KasUtil.playVideo(Activity_AlbumBase.this.context, node, 1);
									}
									else
									{
											KasUtil.playVideo(Activity_AlbumBase.this.context, node, 2);
										}
									}
									else
									{
										KasUtil.playVideo(Activity_AlbumBase.this.context, node, 0);
								}

									shareAlbum2();
							}
						}
					}
					else
					{
						// Assumes the current page already has a MapData entry at this index.
						ArrayList<MapData> rel = mapDataByPage.get(currentPage);
								MapData mapData = rel.get(index);
						if (mapData.state == 6)
							{
								Toast.makeText(Activity_AlbumBase.this.context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 3)
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_double_download_check, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 4)
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_not_support_p2p, Toast.LENGTH_SHORT).show();
						}
						else if (mapData.state == 5)// 不支持p2p
						{
							Toast.makeText(Activity_AlbumBase.this.context, R.string.str_not_support_p2p_sys, Toast.LENGTH_SHORT).show();
						}
						else
						{
								// Only states 1 and 2 toggle here. States 3 to 6 only show a
								// message and stay unchanged.
								mapData.key = item.author;
							if (mapData.state == 1)
							{
								mapData.state = 2;
							}
							else
							{
								mapData.state = 1;
							}

							rel.set(index, mapData);
							mapDataByPage.put( currentPage, rel);
							contentAdapter.notifyDataSetChanged();
							onRefresh();
						}

					}
				}
			}

		});
		// Every page holds pageSize items except the last: with 25 videos and pageSize 10, page 3
		// holds 25 - 2*10 = 5.
		int size = pageSize;
		if(currentPage == videoPageNum){
			size = videoNum - (currentPage -1)*pageSize;
		}
		loadNodes(size, isOnline);
		if (!dialog.isShowing())
		{
			dialog.show();
		}
		galleryAdapter.setCount(videoPageNum);
		galleryAdapter.notifyDataSetChanged();
		contentAdapter.setCount(size);
		contentAdapter.notifyDataSetChanged();
	}
	protected void sendPlayRecord(String albumId,String albumFlag){
		SNSManager.getInstance().getShotVideoData2(albumId, albumFlag);
	}
	/**
	 * The favourite query runs only for a logged-in user.
	 */
	protected void sendSnsRecord(String albumId,String albumFlag)
	{
		LoginManager manager = LoginManager.getInstance();
        if (manager != null && manager.isLoggedIn())
		{
			SNSManager.getInstance().isFavorite2(albumId, 		// albumId
					String.valueOf(manager.getUserManager().getUserId()), 		// userId
					albumFlag);
		}
	}
	private void onRefresh()
	{
		// The all-check box is ticked when no item on the current page is in state 2. Locked
		// states count as ticked, and an empty page also ticks it.
		ArrayList<MapData> rel = mapDataByPage.get(currentPage);
		int count = 0;
		for (MapData mapData : rel)
		{
			if (mapData.state != 2)
			{
				count++;
			}
		}
		CheckBox cb_check = (CheckBox) dialog.findViewById(R.id.cb_allcheck);
		if (count == rel.size())
		{
			cb_check.setChecked(true);
		}
		else
		{
			cb_check.setChecked(false);
		}
		updateDownloadButton();
	}
	/**
	 * The count covers every page, not just the current one, and is shown in the button label as
	 * "(n)".
	 */
	private void updateDownloadButton(){
		int num = 0;
		Set<Entry<Integer,ArrayList<MapData>>> entry = mapDataByPage.entrySet();
		Iterator<Entry<Integer,ArrayList<MapData>>> it = entry.iterator();
		while( it.hasNext())
		{
			Entry<Integer,ArrayList<MapData>> et = it.next();
			ArrayList<MapData> rel = et.getValue();
			for (MapData mData : rel)
			{
				MapData mapData = mData;
				if (mapData.state == 1)
				{
					num ++;
				}
			} 
		}
		if(num>0){
			String strbtn = getString(R.string.str_download_video) + "(" + num + ")";
			((Button) dialog.findViewById(R.id.btn_confirm)).setText(strbtn);
		}else{
			((Button) dialog.findViewById(R.id.btn_confirm)).setText(getString(R.string.str_download_video));
		}
	}
	/**
	 * 打开评论界面
	 */
	protected void onCommentClicked()
	{
		// While data is dirty the editor is not opened; only a log line is written.
		if (isDataDirty)
		{
			KasLog.info(logTag2, "waiting channel comment");
		}
		else
		{
			showCommentEditor(context, null);
		}

	}
	
	/**
	 * 打开评论编辑框
	 * 
	 * @param context
	 *            context
	 * @param defaultdescription
	 *            输入框提示文字
	 */
	private void showCommentEditor(final Context context, String defaultdescription)
	{
		if (!KasUtil.isNetworkAvailable())
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginManager loginManager = LoginManager.getInstance();
		if (loginManager == null)
			return;
        if(!loginManager.isLoggedIn()){
        	loginManager.login(false, 118, context);
			return;
        }
		final KasEditorDialog editor = new KasEditorDialog(context);
		editor.hideBriefDescription();
		editor.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
		{

			@Override
			public void onCancelClick(View view)
			{
			}

		});
		editor.hideIcon();
		editor.setContentNumEnabled(true);
		editor.setTitleText(context.getString(R.string.str_review));

		editor.setBriefDescription(null);
		editor.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{

			@Override
			public void onOkClick(View view)
			{
				albumTitle = editor.getBriefDescription();
				if (albumTitle != null)
				{
					albumTitle = albumTitle.trim();
				}

				// A comment must have at least 4 characters after trimming. A shorter one keeps
				// the editor open.
				if (albumTitle == null || albumTitle.length() < 4)
				{
					if (!inBackground)
						Toast.makeText(Activity_AlbumBase.this.context, R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
					return;
				}
				// Without network the list shows the no-network state and the count is reset to 0,
				// and the editor still closes.
				if(!KasUtil.isNetworkAvailable()){
					setListState(2, getString(R.string.s_no_available_network));
					counter = 0;
					refreshAdapter(counter);
				}else{
					LoginManager loginManager = LoginManager.getInstance();
					if (loginManager != null)
					{
						// Login is checked again because it may have ended while the editor was
						// open. In that case the editor stays open.
						if(!loginManager.isLoggedIn()){
							loginManager.login(false, 118, Activity_AlbumBase.this.context);
							return;
						}
						CommentManager.getInstance().addComment2(Integer.valueOf(albumId).toString(),albumFlag2,albumTitle, 0, null);
					}
				}
				editor.close();
			}

		});
		if (defaultdescription != null)
		{
			editor.setBriefDescriptionHint(defaultdescription);
		}
		else
		{
			editor.setBriefDescriptionHint(context.getString(R.string.str_channelinput_hint));
		}
		editor.show2();
	}
}
