package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener, IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static int[]						indexTable;
	private static final String logTag = KasLog.identity("Activity_CategoryBase");

	protected Context							context						= null;
	protected boolean							hasMoreData					= false;
	protected boolean							isLoadingMore				= false;
	protected boolean							inBackground				= false;
	protected PopupWindow						popupWindow					= null;
	protected PopupListAdapter					popupAdapter				= null;
	protected View_Online						onlineView					= null;
	private KasEditorDialog						editDialog					= null;
	private JalvebexMenu							optionsMenu					= null;
	private KasEditorDialog						inputDialog					= null;
	protected KasShare							shareHelper					= null;
	protected boolean							isDestroyed					= false;
	protected boolean							isLocked					= false;

	protected static enum DownloadStatus
	{
		DOWNLOAD_STATUS_IDLE, DOWNLOAD_STATUS_WAITING, DOWNLOAD_STATUS_DOWNLOADING
	};

	public static enum ADAPTER_STYLE
	{
		STYLE_NONE, STYLE_RECOMMEND, STYLE_SUBJECT, STYLE_NOTICE
	};

	/**
	 * 弹出popupWindow，传进来项目的Icon.
	 *
	 */
	protected void togglePopupWithIds(View view, int x, int y, ArrayList<Integer> arrValue)
	{
		// A second call while the popup is showing only dismisses it, and arrValue is ignored.
		// popupAdapter must be set whenever popupWindow is.
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupAdapter.setIcons(arrValue);
				popupAdapter.setCount(arrValue.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(view, x, y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * 弹出popupWindow,传进来项目的文字.
	 *
	 * @param view
	 *            定位参照的View
	 * @param x
	 * @param y
	 * @param arrValue
	 *            展示的条目
	 * @param gravity
	 *            显示的位置
	 * @param parent
	 *            popupWindow所依附的View
	 */
	protected void togglePopupWithNames(View view, int x, int y, ArrayList<String> arrValue, int gravity, View parent)
	{
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupAdapter.setNames(arrValue);
				popupAdapter.setCount(arrValue.size());
				popupAdapter.notifyDataSetChanged();
				int count = arrValue.size();
				int popupWindowBottomPadding = (int) KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
						getApplicationContext());
				int popupWindowTop = 36;
				// Each row is 45dp converted to pixels, plus 36 for the top. The 36 is not
				// converted, so it stays in raw pixels. For example, with 3 names at density 2.0:
				// 3 * 90 + 36 = 306 px.
				int popupHeight = count * popupWindowBottomPadding + popupWindowTop;
				int offsetY = calcPopupY(view, popupHeight);
				KasLog.info(logTag, "offsetY = " + offsetY);
				// offsetY is measured from the screen top. The caller's y is added on top of it as
				// an extra shift.
				popupWindow.showAtLocation(parent, gravity, x, offsetY + y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Returns the screen y for the popup's top edge. The popup goes below the anchor when it fits
	 * and above it otherwise. For example, with screenHeight 1280, anchor top 1100, anchor height
	 * 60 and popupHeight 200: 1100 + 200 + 60 > 1280, so the result is 900. With anchor top 400
	 * the result is 460.
	 */
	private int calcPopupY(View view, int popupHeight)
	{
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);
		int popupY = viewRect.top;
		int screenHeight = VideoBox.getScreenHeight();
		KasLog.d(logTag, "viewRect top = " + viewRect.top);
		KasLog.d(logTag, "screenHeight/2 = " + screenHeight / 2);
		KasLog.d(logTag, "");
		if (popupY + popupHeight + view.getHeight() > screenHeight)
		{
			popupY -= popupHeight;
		}
		else
		{
			popupY += view.getHeight();
		}
		return popupY;
	}

	/**
	 * 在指定位置弹出popupWindow
	 */
	protected void togglePopupAt(View parent, int gravity, int x, int y)
	{
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				popupWindow.showAtLocation(parent, gravity, x, y);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}

	protected void putConfigFlag(String key, boolean value)
	{
		// The shared flag map is created on first use. A later put with the same key overwrites
		// the earlier value.
		if (KasConfigManager.getInstance().flagMap == null)
		{
			KasConfigManager.getInstance().flagMap = new HashMap<>();
		}
		KasConfigManager.getInstance().flagMap.put(key, value);
	}

	/**
	 * 关闭keyboard, 关闭Review编辑对话框.
	 *
	 */
	protected void hideKeyboardAndEditor()
	{
		// context must be an Activity, or this cast throws.
		KasUtil.hideSoftKeyboard((Activity) context);
		if (inputDialog != null)
			inputDialog.hideDialog();
	}

	/**
	 * 显示发送消息对话框.
	 */
	protected void showReplyDialog(final String strID)
	{
		if (inputDialog == null)
		{
			inputDialog = new KasEditorDialog(context);
			inputDialog.hideBriefDescription();
			inputDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			inputDialog.hideIcon();
			inputDialog.setTitle(getString(R.string.str_useinfo_sayhello));
		}
		// The dialog is built once, but the OK listener is replaced on every call so it always
		// sends to the latest strID. Text that is empty after trimming sends nothing and shows a
		// toast.
		inputDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strContent = inputDialog.getBriefDescription();
				if (strContent != null)
					strContent = strContent.trim();
				if (strContent != null && strContent.length() > 0)
				{
					SNSManager.getInstance().sendMessage(strID, strContent);
				}
				else
				{
					Toast.makeText(context, getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputDialog.show2();
	}

	protected View createItemView(int position, Object[][] data)
	{
		return null;
	}

	protected void onPageChanged(int pos)
	{
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		kasAnalyse.onActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		kasAnalyse.onActivityStop(this);
	}

	/**
	 * 分享时间线条目,未登录时先登录.
	 *
	 * @return 是否需要登录
	 */
	protected boolean shareTimeLineItem(TimeLineItem item, Class<?> shareActivityClass)
	{
		boolean needLogin = false;
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager mgr = LoginManager.getInstance();
			if (mgr != null)
			{
				if (!mgr.isLoggedIn()) {
					mgr.login(false, 0, context);
					needLogin = true;
				}else {
					if (item != null && item.shareUrl != null && item.shareUrl.length() > 0)
					{
						String thumbURL = null;
						String cacheName = null;
						// The share helper is built on the first share and then reused, so a
						// shareActivityClass passed in later calls has no effect.
						if (shareHelper == null)
						{// 第一次启动,初始化分享对话框.
							shareHelper = new KasShare(this, shareActivityClass);
						}
						String str = item.type;
						// Types "2", "102" and "202" use the video thumbnail. Type "4" uses the
						// picture, or else the first shot. Any other type is shared with no
						// thumbnail.
						if (str != null && (str.equals("2") || str.equals("4") || str.equals("102") || str.equals("202")))
						{
							if (str.equals("2") || str.equals("102") || str.equals("202"))
							{
								if (item.video != null)
								{
									cacheName = item.video.thumbCacheName;
									thumbURL = item.video.thumbUrl;
								}
							}
							else
							{
								// A type "4" item with permission "-2" cannot be shared. A toast
								// is shown and false is returned.
								if (item.permission != null && item.permission.equals("-2"))
								{
									Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
									return needLogin;
								}
								if (item.picture != null && item.picture.url != null && item.picture.url.length() > 0)
								{
									cacheName = KasUtil.getPictureCacheName(item.picture.url);
									thumbURL = item.picture.url;
								}
								else if (item.shots != null && item.shots.size() > 0)
								{
									ShotInfo shot = item.shots.get(0);
									if (shot != null)
									{
										cacheName = KasUtil.getShotCacheName(shot.url);
									}
									thumbURL = shot.url;
								}
							}
						}
						boolean isMine = false;
						if (item.owner != null && item.owner.userId != null)
						{
							isMine = item.owner.userId.equals(SharedPreference_Manager.getInstance().getUserId());
						}
						shareHelper.setShareContent(item.id, item.type, item.shareUrl, item.title, null, cacheName, isMine, true, thumbURL);
					}
					else
					{
						Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (!inBackground)
		{
			String strFormat = context.getString(R.string.s_no_available_network);
			Toast.makeText(context, strFormat, Toast.LENGTH_SHORT).show();
		}
		return needLogin;
	}

	/**
	 * 判断List是否滚动到底部.
	 */
	protected boolean isAtListEnd(AbsListView absListView)
	{
		int count = absListView.getCount();
		int lastVisiblePosition = absListView.getLastVisiblePosition();
		int iCount = KasUtil.toInt("20");
		if (count >= iCount && lastVisiblePosition > 0 && !isDestroyed)
		{
			if (lastVisiblePosition == count - 1)
			{// 翻到底部了
				if (!hasMoreData)
				{
					return true;
				}
			}
		}
		return false;
	}

	private void reportWatching(WatchingNotify notify)
	{
		// Nothing is reported while the activity is locked.
		if (!isLocked)
		{
			if (KasUtil.isNetworkAvailable())
			{
				String userId = String.valueOf(LoginManager.getInstance().getAccount().getId());
				SNSManager.getInstance().reportWatching(notify, userId);
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void reportVideoWatching(VideoNode node)
	{
		if (node != null)
		{
			WatchingNotify notify = new WatchingNotify();
			notify.type = node.type;
			// Type "1" reports the album id, and every other type reports the video id. node.type
			// and node.category must be non-null.
			if (node.type.equals("1"))
			{
				notify.id = String.valueOf(node.albumId);
			}
			else
			{
				notify.id = String.valueOf(node.videoId);
			}
			// Only the first source is reported. If there are no sources, sourceId stays unset.
			if (node.sources != null && node.sources.size() > 0)
			{
				notify.sourceId = node.sources.get(0).id;
			}
			notify.categoryId = node.category.id;
			notify.title = node.title;
			notify.subtitle = node.subtitle;
			notify.thumbnail = node.thumbnail;
			reportWatching(notify);
		}
	}

	protected void reportAlbumWatching(AlbumInfo info)
	{
		if (info != null)
		{
			WatchingNotify notify = new WatchingNotify();
			notify.type = info.type;
			notify.id = info.id;
			if (info.sources != null && info.sources.size() > 0)
			{
				notify.sourceId = info.sources.get(0).id;
			}
			notify.categoryId = info.category.id;
			notify.title = info.title;
			notify.subtitle = info.subtitle;
			notify.thumbnail = info.thumbnail;
			reportWatching(notify);
		}
	}

	protected boolean isSourceOk(SourceInfo info)
	{
		// True only when the state is exactly "0". A null info or a null state gives false.
		return info != null && info.state != null ? info.state.equals("0") : false;
	}

	/**
	 * Row count comes from m_iCount, which is set from outside the adapter, not from the data.
	 * getItem and getItemId both return the position.
	 */
	public final class EfficientAdapter extends BaseAdapter implements PullToRefreshListView.PullPinnedSectionListAdapter
	{
		private class ViewHolderChaneel
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						commentCountText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
		}

		private class ViewHolderLive
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						countText;
			TextView						dateText;
			ImageView						liveBadge;
			TextView						alarmText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
		}

		private class ViewHolderSubject
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			ImageView						iconImage;
			TextView						countText;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
		}

		private class ViewHolderVideo
		{
			ProgressBar						loadingBar;
			TextView						ctrlText;
			HttpThumbnailView				thumbnail;
			TextView						titleText;
			TextView						durationText;
			TextView						infoText;
			TextView						authorText;
			ImageView						badgeImage;
			ImageView						coverImage;
			LinearLayout					infoLayout;
			ImageView						arrowIcon;
			ImageView						scoreIcon;
			ImageView						favIcon;
			ImageView						markIcon;
			TextView						dateText;
			TextView						countText;
			RelativeLayout.LayoutParams		coverParams;
			RelativeLayout.LayoutParams		badgeParams;
			TextView						tagText;
			RelativeLayout					bottomLayout;
			RelativeLayout					container;
			ProgressBar						itemLoading;
			TextView						emptyText;
			ImageView						emptyIcon;
			LinearLayout					emptyLayout;
		}

		private LayoutInflater inflater;
		private int	m_iCount	=0;
		private int m_iRowCount = 4;
		private BaseVideoManager videoManager = null;
		private ADAPTER_STYLE m_eStyle = ADAPTER_STYLE.STYLE_NONE;
		private int m_loadState = 0;
		private String m_loadTitle = null;
		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public void setVideoManager(BaseVideoManager videoManager)
		{
			this.videoManager = videoManager;
		}
		
		public void setStyle(ADAPTER_STYLE style)
		{
			this.m_eStyle = style;
		}
		public void setLoadState(int state)
		{
			this.m_loadState = state;
		}
		
		public int getLoadState()
		{
			return m_loadState;
		}
		
		/**
		 * Forces the count to 1 so that a single placeholder row shows the loading or empty state
		 * given by loadState.
		 */
		public void setLoading(int loadState, String title)
		{
			this.m_loadState = loadState;
			this.m_loadTitle = title;
			m_iCount = 1;
			this.notifyDataSetChanged();
		}

		/**
		 * Only stores the count. The caller must call notifyDataSetChanged for the list to update.
		 */
		public void setItemCount(int iCount)
		{
			m_iCount = iCount;
		}
		
		@Override
		public int getCount()
		{
			return m_iCount;
		}

		@Override
		public Object getItem(int pos)
		{
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup)
		{
			ViewHolderVideo viewHolderVideo = null;
			ViewHolderLive viewHolderLive = null;
			ViewHolderSubject viewHolderSubject = null;
			ViewHolderChaneel viewHolderChanel = null;
			int type = getItemViewType(pos);
			// The first switch finds or builds the holder for the row's view type, and the second
			// switch binds data to it. A recycled view whose tag holds a different holder class
			// gets a new holder from the matching createXHolder call.
			switch(type)
			{
				case 0:
					if (convertView == null)
					{
						convertView = inflater.inflate(R.layout.online_page_list_item, null);
						// Side padding for the recommend style is applied only when the view is
						// inflated. A later style change does not reach views that are already
						// recycled.
						if(m_eStyle == ADAPTER_STYLE.STYLE_RECOMMEND)
						{
							View llBackgound = convertView.findViewById(R.id.rl_convertview);
							int margin = (int)getResources().getDimension(R.dimen.channel_item_padding);
							llBackgound.setPadding(margin, 0, margin, 1);
						}
						viewHolderVideo = new ViewHolderVideo();
						initVideoViews(convertView,viewHolderVideo);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderVideo);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderVideo){
							viewHolderVideo = (ViewHolderVideo) convertView.getTag();
						}
						else
						{
							viewHolderVideo = createVideoHolder(convertView);
						}
					}
					break;
				case 1:{
					if (convertView == null)
					{
						convertView = inflater.inflate(R.layout.online_physical_item_direct_style, null);
						
						if(m_eStyle == ADAPTER_STYLE.STYLE_RECOMMEND)
						{
							RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.rl_image);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout.getLayoutParams();
							lp.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
							layout.setLayoutParams(lp);
							
							
							RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_bottom);
							RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
							rllp.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
							rl.setLayoutParams(rllp);
						}
						
						
						viewHolderLive = new ViewHolderLive();
						initLiveViews(convertView,viewHolderLive);

						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderLive);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderLive){
							viewHolderLive = (ViewHolderLive) convertView.getTag();
						}
						else
						{
							viewHolderLive = createLiveHolder(convertView);
						}
					}
				}
				break;
				case 2:{
					if (convertView == null)
					{
						convertView = inflater.inflate(R.layout.online_subject_item, null);
						viewHolderSubject = new ViewHolderSubject();
						initSubjectViews(convertView,viewHolderSubject);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderSubject);
					}
					else
					{// 取出缓存
						if (convertView.getTag()instanceof ViewHolderSubject){
							viewHolderSubject = (ViewHolderSubject) convertView.getTag();
						}
						else
						{
							viewHolderSubject = createSubjectHolder(convertView);
						}
					}
				}
				break;
				case 3:
					if (convertView == null)
					{
						convertView = inflater.inflate(R.layout.online_chaneel_item, null);
						viewHolderChanel = new ViewHolderChaneel();
						initChannelViews(convertView,viewHolderChanel);
						// 结果放入缓存，以便后面使用
						convertView.setTag(viewHolderChanel);
					}
					else
					{
						// 取出缓存
						if (convertView.getTag()instanceof ViewHolderChaneel){
							viewHolderChanel = (ViewHolderChaneel) convertView.getTag();
						}
						else
						{
							viewHolderChanel = createChannelHolder(convertView);
						}
					}
					break;
			    default:
				break;
			}
			switch(type)
			{
				case 0:
					bindVideo(pos, convertView, viewHolderVideo);
					break;
				case 1:
					bindLive(pos, convertView, viewHolderLive);
					break;
				case 2:
					bindSubject(pos, convertView, viewHolderSubject);
					break;
				case 3:
					bindChannel(pos, convertView, viewHolderChanel);
					break;
				default:
					break;
			}
			return convertView;
		}
		private void bindChannel(int pos, View convertView, ViewHolderChaneel viewHolderChanel) {
			boolean bShowItem = false;
			// Rows are recycled, so footer views are reset to hidden before each bind. The code
			// below shows them again only when needed.
			viewHolderChanel.loadingBar.setVisibility(View.GONE);
			viewHolderChanel.ctrlText.setVisibility(View.GONE);
			convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			// State 0 shows the row's content. State 1 stretches the placeholder to the full list
			// height so it fills the list while loading. State 2 shows the empty icon and text.
			// Any other state leaves the container's visibility as it was and shows no content.
			switch(m_loadState)
			{
				case 0:
					viewHolderChanel.container.setVisibility(View.GONE);
					bShowItem = true;
				break;
				case 1:
					viewHolderChanel.container.setVisibility(View.VISIBLE);
					viewHolderChanel.itemLoading.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyText.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyIcon.setVisibility(View.GONE);
					viewHolderChanel.emptyText.setText(getResources().getString(R.string.loading_more));
					if(onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolderChanel.container.getLayoutParams();
						lp.height = bottom - top;
						viewHolderChanel.container.setLayoutParams(lp);
					}
				break;
				case 2:
					viewHolderChanel.container.setVisibility(View.VISIBLE);
					viewHolderChanel.itemLoading.setVisibility(View.GONE);
					viewHolderChanel.emptyText.setVisibility(View.VISIBLE);
					viewHolderChanel.emptyIcon.setVisibility(View.VISIBLE);
				break;
			}
			// 只有在正常状态下才显示条目内容
			if(bShowItem)
			{
				if(isDestroyed)
					isLoadingMore = false;
				else
					isLoadingMore = (pos > 0) && (pos == m_iCount - 1)&&(pos < Integer.MAX_VALUE);
				ChannelItem item = null;
				TopicItem topic = null;
				if(!isLoadingMore)
				{
					// The database is read by list position only for data rows. The footer row
					// binds with no item, so its topic stays null.
					item = ((DBManager_OnlineVideo)OnlineVideoManager.getInstance().getDatabase()).getChannelItem(pos);
				}
				if(item != null)
				{
					topic = item.topic;
				}
				if(isLoadingMore)
				{
					viewHolderChanel.loadingBar.setVisibility(View.VISIBLE);
					viewHolderChanel.ctrlText.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					viewHolderChanel.loadingBar.setVisibility(View.GONE);
					viewHolderChanel.ctrlText.setVisibility(View.GONE);
					convertView.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}
				if(topic != null)
				{
					String strURL = topic.imageUrl;
					// Rows after the first take the image of the topic item at the same position,
					// when there is one. Row 0 and positions past the end of items keep the
					// topic's own image.
					if(topic.items != null&&pos>0 && pos < topic.items.size())
					{
						strURL = topic.items.get(pos).imageUrl;
					}
					String thumbNail = KasUtil.getThumbnailCacheName(strURL);
					// The activity context must implement IDispThumbnail, or this cast throws.
					viewHolderChanel.thumbnail.loadView(strURL, (HttpThumbnailViewDispRunnable.IDispThumbnail) Activity_CategoryBase.this.context, thumbNail,null,null,R.drawable.default_thumbnail);
					viewHolderChanel.titleText.setText(topic.title);

					StringBuilder str = new StringBuilder();
					if (KasUtil.toInt(topic.playCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_play_count), KasUtil.formatCount(topic.playCount)));
					}
					if (KasUtil.toInt(topic.upCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_up_count), KasUtil.formatCount(topic.upCount)));
					}
					if (KasUtil.toInt(topic.commentCount) > 0)
					{
						str.append(String.format(Activity_CategoryBase.this.context.getString(R.string.str_channel_comment_count), KasUtil.formatCount(topic.commentCount)));
					}
					// Counts are appended in this order: play, up, comment. Only counts whose
					// toInt value is above zero are included. When none qualify, the generic
					// description is shown instead.
					if (str.length() <= 0)
					{
						str.append(Activity_CategoryBase.this.context.getString(R.string.str_channel_desc_detail));
					}
					viewHolderChanel.commentCountText.setText(str);
				}
			}
		}
	}

}
