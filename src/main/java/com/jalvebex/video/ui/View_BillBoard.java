/*
 * Drives one billboard page of the detail activity, identified by the billboard id passed to init.
 * It keeps its own context, empty-state views and loading flag instead of the base class's, and
 * overrides showLoading, showMessage, isLoading and setLoading to use them. The activity reports
 * each load through handleResult, which chooses between the list, the spinner and a message. On
 * success, bindData pulls the billboard, sub-categories and channel items from the activity, shows
 * the sub-category gallery when there are several, fills the three-slot header from the first
 * channels and gives the list to the adapter. Tapping a header slot opens that channel through the
 * activity.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.Billboard;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;

/**
 * @ClassName: View_BillBoard
 * @Description: 自定义排行榜页面类
 */
public class View_BillBoard extends View_AbsBase
{
	private Activity_BillboardDetail.ViewAdapter	adapter				= null;
	private ViewGroup								headContainer		= null;
	/** 页面上下文 */
	private Context									boardContext		= null;
	private Activity_BillboardDetail				activity			= null;
	/**空页面图标 */
	private ImageView								boardEmptyImage		= null;
	/**页面文本标签 */
	private TextView								boardEmptyText		= null;
	/** 加载进度 */
	private ProgressBar								boardProgressBar	= null;
	/** 是否正在加载 */
	private boolean									boardLoading		= false;
	/**
	 * 排行榜头部
	 */
	private KasAndroidGallery						headGallery			= null;
	private Activity_BillboardDetail.SubTabAdapter	tabAdapter			= null;
	/**
	 * The billboard link this page belongs to; bindData ignores the activity's data unless the
	 * current billboard's link equals it.
	 */
	private String									billboardId			= null;
	/**
	 * Kept so showMessage can put the retry listener back after the login prompt has replaced it.
	 */
	private View.OnClickListener					emptyClickListener	= null;
	/**
	 * The layout's own empty image, restored by showMessage after the login prompt has swapped in
	 * another icon.
	 */
	private Drawable								emptyDrawable		= null;

	/**
	 * Title:init
	 * @Description: 初始化
	 */
	protected void init(Context mContext, Activity_BillboardDetail activity, View root, String id)
	{
		// A null argument returns before any field is set, so init must succeed before bindData or
		// handleResult are called.
		if(mContext == null || activity == null || root == null)
		{
			return;
		}
		billboardId = id;
		boardContext = mContext;
		this.activity = activity;
		listView = (PullToRefreshListView) root.findViewById(android.R.id.list);
		boardEmptyImage = (ImageView) root.findViewById(R.id.iv_empty);
		// Captured before anything changes the image, so showMessage can restore it later.
		emptyDrawable = boardEmptyImage.getDrawable();
		// The retry listener is stored in emptyClickListener in the same statement that installs
		// it.
		boardEmptyImage.setOnClickListener(emptyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(KasUtil.isNetworkAvailable())
				{
					View_BillBoard.this.activity.refreshData();
				}
				else
				{
					Toast.makeText(boardContext, boardContext.getResources().getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		boardEmptyText = (TextView) root.findViewById(R.id.tv_empty);
		boardProgressBar = (ProgressBar) root.findViewById(R.id.pv_loading);
		headGallery = (KasAndroidGallery) root.findViewById(R.id.head_gallery);
		//子目录
		if(headGallery != null)
		{
			tabAdapter = activity.new SubTabAdapter(boardContext);
			headGallery.setAdapter(tabAdapter);
			headGallery.setOnItemClickListener(activity.itemClickListener);
			headGallery.setVisibility(View.GONE);
		}
		// The header container is cast to RelativeLayout, so the layout has to declare it as one.
		headContainer = (RelativeLayout) root.findViewById(R.id.head_listheads);
		adapter = activity.new ViewAdapter(boardContext);
		listView.setRefreshAdapter(adapter);
		listView.setEmptyView(root.findViewById(R.id.rl_empty));
		listView.setOnItemClickListener(activity);
		listView.setOnScrollListener(activity);
		listView.setRefreshListener(activity);
	}

	/**
	 * This should be the last call: bindData, showMessage and the click listeners all use fields
	 * cleared here; headGallery, headContainer and tabAdapter stay set.
	 */
	@Override
	protected void release()
	{
		adapter = null;
		listView = null;
		boardContext = null;
		activity = null;
		boardEmptyImage = null;
		boardEmptyText = null;
		boardProgressBar = null;
	}

	public KasAndroidGallery getHeadGallery()
	{
		return headGallery;
	}

	/**
	 * @Title: showLoading
	 * @Description: 显示加载动画
	 */
	@Override
	protected void showLoading(boolean isShow)
	{
		// Like the base version this only shows the spinner; hiding it is done by showMessage.
		if(boardProgressBar != null && isShow)
		{
			boardEmptyImage.setVisibility(View.GONE);
			boardProgressBar.setVisibility(View.VISIBLE);
			boardEmptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
			boardEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示空数据
	 * @param isShow 是否显示图标
	 * @param strMsg 显示文字
	 */
	@Override
	protected void showMessage(boolean isShow, String strMsg)
	{
		if(isShow)
		{
			// Each call first restores the original image and retry listener, so a message that
			// follows the login prompt no longer shows the login icon or starts a login.
			boardEmptyImage.setVisibility(View.VISIBLE);
			boardEmptyImage.setImageDrawable(emptyDrawable);
			boardEmptyImage.setOnClickListener(emptyClickListener);
			if(strMsg != null)
			{
				boardEmptyText.setText(strMsg);
				// The text picks the image. The no-comment text hides it, and the login-notify
				// text swaps in the login icon, whose tap starts a login only when the user is not
				// logged in. Any other text keeps the retry image.
				if(strMsg.equalsIgnoreCase(boardContext.getString(R.string.STR_NO_COMMENT_FOUND)))
				{
					boardEmptyImage.setVisibility(View.GONE);
				}
				else if(strMsg.equalsIgnoreCase(boardContext.getString(R.string.str_inbox_login_notify)))
				{
					//没有登录提示
					boardEmptyImage.setClickable(true);
					boardEmptyImage.setImageResource(R.drawable.no_login_icon);
					boardEmptyImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LoginManager lM = LoginManager.getInstance();
							if(lM != null && !lM.isLoggedIn())
							{
								lM.login(false, 136, boardContext);
							}
						}
					});
				}
			}
			boardEmptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			boardEmptyImage.setVisibility(View.GONE);
			boardEmptyText.setVisibility(View.GONE);
		}
		// The spinner is hidden whichever branch ran.
		boardProgressBar.setVisibility(View.GONE);
	}

	public void bindData()
	{
		final Billboard board = activity.getBillboard();
		// A missing billboard or id, or data for a different billboard link, is ignored, so this
		// page never shows another billboard's results.
		if(board == null || billboardId == null || !billboardId.equals(board.link))
		{
			return;
		}
		if(listView != null)
		{
			listView.setVisibility(View.VISIBLE);
		}
		//加载列表头部gallery 
		ArrayList<Category> cates = activity.getSubCategories();
		int cateN = 0;
		if(cates != null)
		{
			cateN = cates.size();
		}
		// For example, three sub-categories show the gallery filled with them and one hides it.
		// None hides the list, shows the no-data message and skips the item binding below.
		if(cateN > 1)
		{
			//说明需要显示头部排行榜列表
			headGallery.setVisibility(View.VISIBLE);
			if(tabAdapter != null)
			{
				tabAdapter.setCategories(cates);
			}
		}
		else if(cateN == 1)
		{
			headGallery.setVisibility(View.GONE);
		}
		else
		{
			//没有子分类，说明没有数据，需要显示空界面
			if(listView != null)
			{
				listView.setVisibility(View.GONE);
			}
			showMessage(true, boardContext.getString(R.string.STR_NO_DATA));
		}
		// With at least one sub-category the first channels fill the header and the full list goes
		// to the adapter. Without items the adapter gets state 2 with the no-data text, and an
		// empty, non-null list still shows the header container with all three slots hidden.
		if(cateN > 0)
		{
			ArrayList<ChannelItem> items = activity.getChannelItems();
			//bind head view
			bindHeadItems(items,headContainer);
			if(items != null && items.size() > 0)
			{
				adapter.setItems(items);
			}
			else
			{
				adapter.setState(2, boardContext.getString(R.string.STR_NO_DATA));
			}
		}
	}
	
	/**
	 * @Title: handleResult
	 * @Description: 不同的状态显示不同的状态界面
	 */
	public void handleResult(int state,String message,int type)
	{
		// The list is hidden first and made visible again only by the branches that display data.
		if(listView != null)
		{
			listView.setVisibility(View.GONE);
		}
		// For type 3 the list stays visible and the adapter receives every state. State 0 clears
		// the message and binds data; any other state hides the header. For other types, state 0
		// binds data, 1 shows the spinner and 2 shows the message with the list left hidden.
		if(type == 3)
		{
			if(listView != null)
			{
				listView.setVisibility(View.VISIBLE);
			}
			adapter.setState(state, message);
			if(state == 0)
			{
				showMessage(false, message);
				bindData();
			}
			else
			{
				bindHeadItems((ArrayList<ChannelItem>)null, headContainer);
			}
		}
		else
		{
			switch(state)
			{
				case 0:
					if(listView != null)
					{
						listView.setVisibility(View.VISIBLE);
					}
					adapter.setState(state, message);
					showMessage(false, message);
					bindData();
					break;
				case 1:
					showLoading(true);
					break;
				case 2:
					showMessage(true, message);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void refresh()
	{
		if(listView != null)
		{
			listView.refreshComplete();
		}
	}

	@Override
	public boolean isLoading()
	{
		// Backed by boardLoading, which is separate from the base class's loading field.
		return boardLoading;
	}

	@Override
	public void setLoading(boolean loading)
	{
		boardLoading = loading;
	}
	
	/**
	 * @Description: 把频道列表前3个节目填充到页面的头部中
	 */
	private void bindHeadItems(ArrayList<ChannelItem> items, View group)
	{
		// Fills up to three header slots: the first gets a full-width thumbnail, and the second
		// and third share a row at half width each. All slots are hidden first, so with fewer
		// items the remaining slots stay hidden.
		if(group!=null)
		{
			int childCount = 0;
			if( items==null)
			{
				group.setVisibility(View.GONE);
			}
			else
			{
				childCount = items.size();
				int headPadding = (int) boardContext.getResources().getDimension(R.dimen.channel_item_padding);
				group.setVisibility(View.VISIBLE);
				group.setPadding(headPadding, 0, headPadding, 0);
				RelativeLayout left = (RelativeLayout) group.findViewById(R.id.ll_item_head);
				LinearLayout right1 = (LinearLayout) group.findViewById(R.id.list_item_1);
				LinearLayout right2 = (LinearLayout) group.findViewById(R.id.list_item_2);
				//影藏子view，需要数据的时候在显示
				if(left != null)
				{
					left.setVisibility(View.GONE);
				}
				if(right1 != null)
				{
					right1.setVisibility(View.GONE);
				}
				if(right2 != null)
				{
					right2.setVisibility(View.GONE);
				}
				double leftWidth, leftHeight;
				if(childCount > 0)
				{
					// For example, a screen width of 1080 and a padding of 20 give a first
					// thumbnail 1040 wide and 416 high, a 5:2 ratio.
					leftWidth = (VideoBox.getScreenWidth() - headPadding * 2);
					leftHeight = (leftWidth * 2f / 5f);
					if(left != null)
					{
						left.setVisibility(View.VISIBLE);
						HttpThumbnailView thumbnail = (HttpThumbnailView) left.findViewById(R.id.ht_thumbnail);
						if(thumbnail != null)
						{
							ViewGroup.LayoutParams param = thumbnail.getLayoutParams();
							param.height = (int) (leftHeight);
							param.width = (int) (leftWidth);
							thumbnail.setLayoutParams(param);
						}
					}
					double rightWidth, rightHeight;
					int space = (int) boardContext.getResources().getDimension(R.dimen.classify_view_list_heads_margin);
					if(childCount > 1)
					{
						//创建右边部分
						rightWidth = (VideoBox.getScreenWidth() - boardContext.getResources().getDimension(R.dimen.channel_item_padding) * 2f - space) / 2f;
						rightHeight = (rightWidth * 2f / 5f);
						if(right1 != null)
						{
							right1.setVisibility(View.VISIBLE);
							HttpThumbnailView thumb = (HttpThumbnailView) right1.findViewById(R.id.ht_thumbnail);
							if(thumb != null)
							{
								ViewGroup.LayoutParams param = thumb.getLayoutParams();
								param.height = (int) (rightHeight);
								param.width = (int) (rightWidth);
								thumb.setLayoutParams(param);
							}
							//设置分割线
							View textLayout = right1.findViewById(R.id.ll_text_item);
							// One pixel of right and bottom padding here, and left and bottom
							// padding on the third slot, form the divider lines between the two.
							textLayout.setPadding(0, 0, 1, 1);
						}
						if(childCount > 2)
						{
							//设置第3个
							if(right2 != null)
							{
								right2.setVisibility(View.VISIBLE);
								HttpThumbnailView thumb = (HttpThumbnailView) right2.findViewById(R.id.ht_thumbnail);
								if(thumb != null)
								{
									ViewGroup.LayoutParams param = thumb.getLayoutParams();
									param.height = (int) (rightHeight);
									param.width = (int) (rightWidth);
									thumb.setLayoutParams(param);
								}
								ImageView index = (ImageView) right2.findViewById(R.id.iv_index);
								if(index != null)
								{
									// Only the third slot is given its rank image here; the first
									// two keep the one from the layout.
									index.setImageResource(R.drawable.classify_item_index_3);
								}
								//设置分割线
								View textLayout = right2.findViewById(R.id.ll_text_item);
								textLayout.setPadding(1, 0, 0, 1);
							}
						}
					}
				}
				//更新其他数据
				if(childCount > 0)
				{
					// Binding uses the same count checks as the sizing above, so each slot made
					// visible receives its item.
					bindItem(items.get(0),left);
					if(childCount > 1)
					{
						bindItem(items.get(1), right1);
						if(childCount > 2)
						{
							bindItem(items.get(2), right2);
						}
					}
				}
			}
		}
	}
	/**
	 * @Title: bindItem
	 * @Description: 绑定指定的数据到对应的页面元素上
	 */
	private void bindItem(ChannelItem item, ViewGroup group)
	{
		// A null item leaves the slot untouched. The item is stored as the slot's tag, which
		// itemClickListener reads back to open the channel.
		if(item != null)
		{
			group.setTag(item);
			group.setOnClickListener(itemClickListener);
			//缩略图
			HttpThumbnailView thumbnail = (HttpThumbnailView) group.findViewById(R.id.ht_thumbnail);
			if(thumbnail != null)
			{
				// boardContext is cast to the thumbnail display interface, so the context passed
				// to init must implement it; the cache path is derived from the thumbnail URL.
				thumbnail.loadView(item.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)boardContext, KasUtil.getThumbnailCachePath(item.thumbnailUrl), null, null, R.drawable.default_thumbnail);
			}
			//频道logo
			HttpThumbnailView logo = (HttpThumbnailView) group.findViewById(R.id.head_icon);
			if(logo != null)
			{
				logo.loadView(item.iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)boardContext, KasUtil.getIconCachePath(item.iconUrl), null, null, R.drawable.default_channel_icon);
			}
			//频道名
			TextView channel = (TextView) group.findViewById(R.id.tv_channel);
			if(channel != null)
			{
				channel.setText(item.name);
			}
			//节目名
			TextView des = (TextView) group.findViewById(R.id.tv_des);
			if(des != null)
			{
				// A null, empty or whitespace-only description hides the text view.
				if(item.description == null || item.description.trim().length() <= 0)
				{
					des.setVisibility(View.GONE);
				}
				else
				{
					des.setVisibility(View.VISIBLE);
					des.setText(item.description);
				}
			}
			View more = group.findViewById(R.id.iv_more);
			// Every slot is expected to contain iv_more, which also carries the item as its tag.
			more.setTag(item);
		}
	}
	
	/**
	 * Reads the channel that bindItem stored as the tapped slot's tag and asks the activity to
	 * open it.
	 */
	private final View.OnClickListener	itemClickListener		= new View.OnClickListener()
															{
																@Override
																public void onClick(View v)
																{
																	ChannelItem ci = (ChannelItem) v.getTag();
																	activity.openChannel(ci);
																}
															};
}
