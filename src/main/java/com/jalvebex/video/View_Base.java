/*
 * Abstract fragment base for timeline list screens that holds the list, paging, footer and popup
 * state, which subclasses and the nested DynamicAdapter read and write. DynamicAdapter draws each
 * row from DynamicManager by position, or a footer or placeholder row chosen from isAtEnd, the
 * page size and footerState. OptionsMenuClickListener sets selectedItem and fills the popup
 * through togglePopup. The popup's click handler maps the chosen label back to an action code and
 * runs replyToItem, the user page, shareItem or voteItem. Results come back as IMsg messages
 * through onMsg2, handleMsg and handleMessage2, which clear the busy flags, update vote counts,
 * show toasts and pass sharing results to KasShare. context must be set before init2, and
 * togglePopup does nothing until init2 has built the popup.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 动态列表的基础View
 */
public abstract class View_Base extends Fragment implements IMsgCallback
{
	/**
	 * bindViewHolder shows the footer only when count - 1 is a positive multiple of this size.
	 */
	protected static final int	DEFAULT_PAGE_SIZE = KasUtil.toInt("20");
	/**
	 * Used for inflating, resources and toasts, and handleMessage2 casts it to Activity, so it
	 * must be a non-null Activity before init2 or any message arrives.
	 */
	protected Context context = null;// activity 的content
	/**
	 * Set by onPause and cleared by onResume; while it is true, most result toasts are suppressed.
	 */
	protected boolean	isPaused = false;
	// 底部刷新
	protected ImageView imageView = null;
	protected TextView	loadingText = null;
	protected ProgressBar progressBar = null;
	protected ListView	listView = null;
	protected PullToRefreshListView pullToRefreshListView = null;
	protected View	listContainer = null;
	protected boolean	isLoading	= false;
	/**
	 * Zero means not yet measured; bindViewHolder computes it once on the first non-footer row and
	 * reuses it as the placeholder height.
	 */
	protected int	footerHeight = 0;
	/**
	 * One of the conditions bindViewHolder needs before it turns the last row into the loading
	 * footer.
	 */
	protected boolean	isAtEnd	= false;
	/**
	 * Rewritten on every bindViewHolder call, so it reflects only the row bound most recently.
	 */
	protected boolean	showFooter = false;
	protected DynamicAdapter	adapter	= null;
	protected int	pageIndex	= 0;
	protected boolean	isRefreshing = false;
	protected boolean	isLoadingMore = false;
	protected boolean	hasMore	= false;
	protected boolean	isListEmpty = false;//当前界面列表是否空
	protected boolean	isScrolling = false;
	/**
	 * True between the reply START and COMPLETE messages; replyToItem returns at once while it is
	 * set.
	 */
	private boolean	isReplying = false;//是否正在回复微博
	/**
	 * True between the vote START and COMPLETE messages; voteItem refuses while it is set.
	 */
	protected boolean	isVoting = false;//是否正在点赞
	//当前选中项
	TimeLineItem selectedItem = null;
	/**
	 * Null until createPopup runs, and togglePopup does nothing while it is null.
	 */
	protected PopupWindow popupWindow = null;
	protected PopupListAdapter popupAdapter = null;
	/**
	 * Created on the first shareItem and dropped by release3, so the next share builds a new one.
	 */
	protected KasShare	share = null;		// 微博分享
	
	
	public View_Base()
	{
	}

	/**
	 * Builds the options popup and wires its click handler; it needs context, since createPopup
	 * inflates and reads resources through it.
	 */
	protected void init2(View root)
	{
		KasLog.debug("View_Base", "init() <-----");
		//创建气泡
		createPopup(new AdapterView.OnItemClickListener() 
		{
			/**
			 * Hides the popup and runs the action of the clicked entry on the selected item.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Dismissed first so the popup closes even when no item is selected.
				popupWindow.dismiss();
				final TimeLineItem item = selectedItem;
				if(item != null)
				{
					PopupListAdapter adapter2 = (PopupListAdapter) parent.getAdapter();
					String strItem = adapter2.getItems().get(position);
					// The label is matched against column 0 of every entry without stopping, so if
					// two entries shared a label, each matching action would run.
					for (Object[] commentAction : KasGlobalDef.commentActions)
					{
						if(commentAction[0].equals(strItem))
						{
							// Code 2 replies, 1 opens the author's page, 4 shares and 3 votes with
							// isUseful false; any other code does nothing.
							final int actionType =  (Integer)commentAction[1];
							switch(actionType)
							{
								case 2:
									replyToItem(item);
									break;
								case 1:
									KasUtil.openUserPage(context, item.user.userId);
									break;
								case 4:
									shareItem(item);
									break;
								case 3:
									voteItem(item, false);
									break;
							}
						}
					}
				}
			}
		});
		KasLog.debug("View_Base", "init() ----->");
	}

	/**
	 * Closes any open share dialogs and drops the KasShare instance.
	 */
	public void release3()
	{
		KasLog.debug("View_Base", "release() <-----");
		if(share != null)
		{
			share.dismissDialogs();
			share = null;
		}
		KasLog.debug("View_Base", "release() ----->");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		isPaused = true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		isPaused = false;
	}
	
	/**
	 * Empty hook that DynamicAdapter's empty-state image calls on click, so a subclass can
	 * override it to reload.
	 */
	public void onRetry()
	{
		
	}
	
	/**
	 * Acts only when isShow is true and progressBar is set; imageView and loadingText must then be
	 * non-null too. Passing false changes nothing.
	 */
	protected void showLoading(boolean isShow)
	{
		if(progressBar != null)
		{
			if(isShow)
			{
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setText(context.getString(R.string.str_dialog_loading_content));
				loadingText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 监听滚动状态的变化
	 * @param view
	 * @param scrollState
	 */
	protected  void updateScrollState(AbsListView view, int scrollState)
	{
    	// Only a fling counts as scrolling; touch scrolling and idle both clear the flag before it
    	// is passed to HttpThumbnailView.
    	switch(scrollState)
    	{
	    	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	    		isScrolling = false;
	    		break;
	    	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	    		isScrolling = true;
	    		break;
	    	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	    		isScrolling = false;
	    		break;
	    	default:
	    		isScrolling = false;
	    		break;
    	}
    	HttpThumbnailView.SetHttpThumbnailStatus(isScrolling);
	}
	
	/** The main screen hands each message to its pages here. */
	public void handleMsg(IMsg msg)
	{
		handleMessage2(msg);
	}

	/** A message the main screen passes on goes to handleMsg. */
	@Override
	public void onMsg2(IMsg msg)
	{
		handleMsg(msg);
	}

	/**
	 * Dispatches on the message type; each START and COMPLETE pair sets and clears the matching
	 * busy flag.
	 */
	public void handleMessage2(IMsg msg)
	{
		switch (msg.getType())
		{
			case TYPE_VOTETIMELINE_START:
				{
					isVoting = true;
				}
				break;
			case TYPE_VOTETIMELINE_COMPLETE:
				{
					// Code 0 is success, 4120 marks the item in switchMap and shows STR_VOTED, and
					// any other code shows the network-busy toast. A 4120 with no selected item
					// does nothing.
					int iRet = msg.getCode();
					String[] vote = null;
					if(msg.getData() != null)
					{
						// Read as two strings: index 0 is compared with goodCount and index 1 with
						// badCount.
						vote = (String[])msg.getData();
					}
					isVoting = false;
					if(iRet == 0)
					{
						if(vote != null	&& selectedItem != null)
						{// 不是重复的评分就刷新简图
							// Writes only when either count changed. The updated item is stored in
							// the table, its switchMap key is set (itemId "57" with type "2" gives
							// "57_2"), DynamicManager is queried again and the list is redrawn.
							if(!selectedItem.goodCount.equals(vote[0])|| !selectedItem.badCount.equals(vote[1]))
							{
								KasLog.debug("View_Base", "good="+vote[0] + "  bad=" + vote[1]);
								selectedItem.goodCount = vote[0];
								selectedItem.badCount = vote[1];
								String table = DBManager_Dynamic.getInstance().getTableName();
								((DBManager_Dynamic) DBManager_Dynamic.getInstance()).updateTimeLine(selectedItem, table);
								KasConfigManager.getInstance().switchMap.put(selectedItem.itemId + "_" + selectedItem.type, true);
								//刷新底层
								DynamicManager.getInstance().query();
								adapter.notifyDataSetChanged();
							}
							else
							{
								KasLog.error("View_Base", "same value");
							}
						}
					}
					else if(iRet == 4120 && selectedItem != null)
					{
						KasConfigManager.getInstance().switchMap.put(selectedItem.itemId + "_" + selectedItem.type, true);
						if(!isPaused)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
						}
					}
					else if(iRet != 4120)
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
				
			case TYPE_REPLYCOMMENT_START:
				{
					isReplying = true;
					// The cast needs the context to be an Activity so the soft keyboard can be
					// hidden.
					Activity activity = (Activity) context;
					KasUtil.hideSoftInput(activity);
				}
				break;
			case TYPE_REPLYCOMMENT_COMPLETE:
				{
					isReplying = false;
					// The success toast shows even while paused; codes 1363, 4336 or 4341, 1364
					// and 4337 get their own toasts, and anything else gets the network-busy
					// toast.
					if(msg.getCode() == 0 )
					{
						Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
					}
					else if(msg.getCode() == 1363)
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
						}
					}
					else if(msg.getCode() == 4336 || msg.getCode() == 4341)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
						}
					}
					else if(msg.getCode() == 1364)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
						}
					}
					else if(msg.getCode() == 4337)
					{
						if(!isPaused)
						{
							Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
						}
					}
					else 
					{
						if(!isPaused)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case TYPE_UPDATESNSACCESSINFO:  // 应用微博
				{
					if (share != null) {
						// selectedItem must be non-null whenever share exists, because its text is
						// passed on.
						share.onUpdateAccessInfoComplete(msg, 0, 0, null, selectedItem.text);
					}
				}
				break;
			case TYPE_BONDWEIBO:    // 应用微博授权
				{
					if (share != null) {
						share.onBindComplete(msg, 0, 0, null, selectedItem.text);
					}
				}
				break;
			case TYPE_SNSSHARE_COMPLETE:// 微博分享完毕
				{
					if (share != null)
						share.onShareComplete(msg, VideoBox.class);
				}
				break;
			case TYPE_FORWARD_START://视频信息完善好，提示可以转发了
				Toast.makeText(context, R.string.str_forward_start, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_FORWARD_COMPLETE://转发成功
				// An extra of 0 means the forward succeeded; any other value shows the failure
				// toast.
				if (msg.getExtra() == 0) {
					Toast.makeText(context, R.string.str_forward_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.str_forward_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * isUseful is true from the row's good button and false from popup action 3. Both callers set
	 * selectedItem first, which the vote result handler updates.
	 */
	protected void voteItem(TimeLineItem timeLineItem, boolean isUseful)
	{
		// The same log line is written whether a vote is pending or the item is null.
		if (isVoting || timeLineItem == null) {
			KasLog.error("View_Base", "waiting vote");
			return ;
		}
		KasUtil.vote(context, isUseful, timeLineItem.itemId, timeLineItem.type);
	}
	
	/**
	 * Checks the network, then login, then starts the reply. When logged out, it asks LoginManager
	 * to log in with request value 128 and does not start the reply in this call.
	 */
	protected void replyToItem(TimeLineItem item) {
		if (isReplying) {
			return;
		}
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager loginMgr = LoginManager.getInstance();
			if (loginMgr != null)
			{
				if (!loginMgr.isLoggedIn()) {
					loginMgr.login(false,
							128, context);
				} else {
					if (item != null) {
						// The prefill is STR_REPLY, the author's name and a colon; for example,
						// "Reply " and "Ann" give "Reply Ann:".
						String str = context.getString(R.string.STR_REPLY)
								+ item.user.name + ":";
						KasUtil.replyComment(context, item.itemId, item.type, null, null, str);
					}
				}
			}
		} else {
			if (!isPaused) {
				Toast.makeText(
						context,
						context.getString(R.string.s_no_available_network),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	 /**
	  * Follows the same network and login order as replyToItem. Only an item with non-empty text
	  * is shared; otherwise the not-supported toast is shown.
	  */
	 protected void shareItem(TimeLineItem item)
	 {
		 if (KasUtil.isNetworkAvailable())
		 {
			 LoginManager loginMgr = LoginManager.getInstance();
			 if (loginMgr != null)
			 {	// 登录后做的操作
				 if (! loginMgr.isLoggedIn()){
					 loginMgr.login(false, 0, context);
				 }
				 else
				 {
					 if ((item != null) && (item.text != null) && item.text.length() > 0)
					 {
						 if (share == null)
							 share = new KasShare(context, VideoBox.class);
						 String img = null;//视频的缩略图
						 String videoUrl = null;
						 // Types 2, 102 and 202 take the video's thumbnail and url, and type 4
						 // takes its tvInfo url. Any other type is shared with a null image and
						 // url.
						 if(item.type != null && (item.type.equals("2") || item.type.equals("4") 
								 || item.type.equals("102") || item.type.equals("202")))
						 {
							 if(item.type.equals("2") || item.type.equals("102") || item.type.equals("202"))
							 {
								 if(item.video != null)
								 {
									 img = item.video.thumbnail;
									 videoUrl = item.video.url;
								 }
							 }
							 else
							 {
								 // A type-4 item with status "-2" stops the share with the
								 // not-supported toast.
								 if(item.status != null && item.status.equals("-2"))
								 {
									 Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
									 return;
								 }
								 if(item.tvInfo != null)
								 {
									 img = KasUtil.getThumbnailUrl(item.tvInfo.url);
									 videoUrl = item.tvInfo.url;
								 }
							 }
						 }
						 // Stays false when the author or the author id is missing.
						 boolean isSelf = false;
						 if(item.user != null && item.user.userId != null)
						 {
							 isSelf = item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
						 }
						 share.setShareContent(item.itemId, item.type, item.text, item.title, null, img, isSelf, true, videoUrl);
					 }
					 else
					 {
						 Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
					 }
				 }
			 }
		 }
		 else
		 {
			 if(!isPaused)
			 {
				 Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			 }
		 }
	 }
	 
	/**
	 * Builds the popup and keeps its adapter in popupAdapter for togglePopup; a null listener
	 * leaves the list without click handling.
	 */
	protected void createPopup(AdapterView.OnItemClickListener listener)
	{
		//创建PopupWindow
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.friend_popup, null);
		ListView popupList = (ListView) popupView.findViewById(R.id.popup_list);
		PopupListAdapter adapter = new PopupListAdapter(context);
		//设置adapter
		popupList.setAdapter(adapter);
		if(listener != null)
		{
			popupList.setOnItemClickListener(listener);
		}
		int width = context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		int heigth = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The width comes from a dimension resource, and the height wraps the rows.
		popupWindow = new PopupWindow(popupView, width,heigth);
		popupWindow.setFocusable(true);//点击外部popup自动关闭
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.friend_popup_bg));
        popupWindow.update();
        popupAdapter = adapter;
	}
	
	/**
	 * When the popup is already showing, this only dismisses it and ignores items. Otherwise it
	 * loads items, which must be non-null, and drops the popup below v at the given offsets.
	 */
	protected void togglePopup(View v, int offx, int offy, ArrayList<String> items)
	{
		if(popupWindow != null)
		{
			if(!popupWindow.isShowing())
			{
				popupAdapter.setItems(items);
				// The count is kept apart from the list, so it must match items.size() or getView
				// would read past the end.
				popupAdapter.setCount(items.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(v, offx, offy);
			}
			else
			{
				popupWindow.dismiss();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//weibo
		WeiboManager.dispatchActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws one text row per label; getCount returns the stored count, not the list size.
	 */
	protected final class PopupListAdapter extends BaseAdapter
	{
		private int count = 0;
		private LayoutInflater inflater = null;
		private ArrayList<String> items = null;
		public PopupListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public void setItems(ArrayList<String> items)
		{
			this.items = items;
		}
		public ArrayList<String> getItems()
		{
			return items;
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the label; the click handler reads labels through
			// getItems.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item,
						null);
				// 得到各个控件的对象
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else
			{
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
			}
			holder.nameView.setText(items.get(position));
			return convertView;
		}

		// ViewHolder类
		private class ViewHolder
		{
			TextView nameView;
		}
	}
	
	/**
	 * The listener fields start null, so the rows' more and thumbnail views take no action.
	 */
	public final class DynamicAdapter extends BaseAdapter {

		/**
		 * The enclosing fragment, whose state and actions the row listeners use.
		 */
		View_Base fragment = null;
		private LayoutInflater	inflater = null;
		private int count = 0;
		private DynamicAdapterTool adapterTool = null;
		
		/**
		 * Read only by bindViewHolder: 0 draws the timeline item, 1 a loading placeholder and 2 a
		 * message placeholder.
		 */
		private int footerState = 0;
		/**
		 * In state 2, it selects the placeholder icon by comparing it with resource strings.
		 */
		private String footerText = null;
		
		//global listener
		private View.OnClickListener commentClickListener = null;
		private View.OnClickListener likeClickListener = null;
		
		public DynamicAdapter(Context context)
		{
			fragment = View_Base.this;
			inflater = LayoutInflater.from(context);
			adapterTool = new DynamicAdapterTool(context);
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		@Override
		public int getCount() 
		{
			return count;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			DynamicAdapterTool.ViewHolder holder = null;
			// Listeners are attached only to new views and kept through recycling. They read the
			// row index from each view's Integer tag, so binding must set those tags.
			if(convertView == null)
			{
				holder = new DynamicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.dynamic_page_newlist_item, null);
				//find views for view holder
				adapterTool.bindViews(holder, convertView);
				//special listener 
				//网络未加载时，点击重新加载
				holder.emptyImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						fragment.onRetry();
					}
				});
				holder.goodView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						int index = (Integer) v.getTag();
						fragment.selectedItem = DynamicManager.getInstance().getTimeLineItem(index);
						fragment.voteItem(fragment.selectedItem, true);
					}
				});
				holder.forwardLayout.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						int index = (Integer)v.getTag();
						TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(index);
						// Rows without forward data or a source id ignore the click.
						if (item == null || item.forwardInfo == null || item.forwardInfo.sourceId == null) {//无转发数据
							return;
						}
						KasUtil.openDetail(fragment.context, item.forwardInfo.sourceId, null);
					}
				});
				
				holder.moreView.setOnClickListener(commentClickListener);
				
				holder.thumbnail.setOnClickListener(likeClickListener);
			}
			else
			{
				holder = (DynamicAdapterTool.ViewHolder)convertView.getTag();
			}
			// Runs for new and recycled views alike, so every visible field is set again each
			// time.
			bindViewHolder(holder, position);
			return convertView;
		}
	
		protected void bindViewHolder(DynamicAdapterTool.ViewHolder holder, int position)
		{
			// With a page size of 20 and isAtEnd set, count 21 turns row 20 into the footer, while
			// count 15 never does. Position 0 never does either.
			if (position > 0 && (count - 1) == position && (position < Integer.MAX_VALUE)&& fragment.isAtEnd && (count - 1) % fragment.DEFAULT_PAGE_SIZE == 0)
			{
				//显示底部加载项
				fragment.showFooter = true;
			}
			else
			{
				fragment.showFooter = false;
			}
			
			if(fragment.showFooter)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlView.setVisibility(View.VISIBLE);
				holder.dynamicLayout.setVisibility(View.GONE);
				//预留底部高度为0, loading时再预留
				holder.itemLayout.setPadding(0, 0, 0, 0);
			}
			else
			{
				// The measurement needs listContainer and pullToRefreshListView to be set and
				// already laid out.
				if(fragment.footerHeight == 0)
				{
					//计算底部预留的高度
					fragment.footerHeight = fragment.listContainer.getHeight() - fragment.pullToRefreshListView.getHeaderView().getBottom(); 
				}
				if(footerState == 0)
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlView.setVisibility(View.GONE);
					holder.emptyLayout.setVisibility(View.GONE);
					// The row position doubles as the index in DynamicManager.
					TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(position);
					adapterTool.bindDynamic(holder, position, item);
				}
				else if(2 == footerState)
				{
					// Fills the footer height with a message. With a null footerText, the icon
					// stays hidden and the text keeps whatever it last showed.
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlView.setVisibility(View.GONE);
					holder.dynamicLayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
					param.height = fragment.footerHeight;
					holder.emptyLayout.setLayoutParams(param);
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoadingBar.setVisibility(View.GONE);
					holder.emptyImage.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					if(footerText != null)
					{
						holder.emptyText.setText(footerText);
						holder.emptyImage.setVisibility(View.VISIBLE);
						// The login notice gets the login icon, the two network messages get the
						// no-wifi icon, and any other text gets the no-video icon.
						if(footerText.equals(fragment.context.getString(R.string.str_inbox_login_notify)))
						{
							holder.emptyImage.setImageResource(R.drawable.no_login_icon);
						}
						else if(footerText.equals(fragment.context.getString(R.string.s_no_wifi)) || footerText.equals(fragment.context.getString(R.string.s_no_available_network)))
						{
							holder.emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
						}
						else//已经没有数据了
						{
							holder.emptyImage.setImageResource(R.drawable.no_video_icon);
						}
					}
				}
				else if(1 == footerState)
				{
					// Fills the footer height with a spinner and the loading text.
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlView.setVisibility(View.GONE);
					holder.dynamicLayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
					param.height = fragment.footerHeight;
					holder.emptyLayout.setLayoutParams(param);
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.emptyLoadingBar.setVisibility(View.VISIBLE);
					holder.emptyImage.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.emptyText.setText(fragment.context.getString(R.string.str_dialog_loading_content));
				}
			}
		}
	}
}
