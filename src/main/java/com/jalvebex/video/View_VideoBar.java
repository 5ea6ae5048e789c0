/*
 * Loads a list of groups from SNSManager's main-page request and shows each group as a row: a
 * title with an online count, then up to four tiles that are either videos or live rooms,
 * depending on the group's type string. refresh, or a tap on the empty image, calls fetchVideobar,
 * which shows loading and sends the request. The answer arrives later in onMessage, which stores
 * the list in the shared profiles field and sets the adapter's row count through reply. The
 * adapter reads profiles by row position. Click listeners read that position back from view tags
 * to open a group screen, a video detail screen or a join-room dialog.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_VideoBar;
import com.jalvebex.video.ui.Activity_VideoBarDetail;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasJoinRoomDialog;

import java.util.ArrayList;

public class View_VideoBar extends View_Base
{
	/**
	 * Created in init2; reply does nothing until then.
	 */
	private VideoBarAdapter adapter = null;
	/**
	 * Group list from the last successful response. The adapter, the click listeners and openItem
	 * all index into it by row position. It is only replaced when the response data is non-null,
	 * so a success with null data keeps the old list while the row count drops to 0.
	 */
	private ArrayList<ProfileItem> profiles = null;
	/**
	 * Set when a fetch starts and when a room dialog opens; openItem ignores room taps within 800
	 * ms of either.
	 */
	private long lastRefreshTime = 0;

	public View_VideoBar(Context context)
	{
		super(context);
	}

	@Override
	public void init2(View v)
	{
		// emptyImage, loadingText, loadingBar and listView are not declared in this class, so they
		// come from View_Base. This method must run before showEmptyState or reply touch them.
		KasLog.debug("View_VideoBar", "init() <-----");
		emptyImage = (ImageView) v.findViewById(R.id.iv_empty);
        loadingText = (TextView) v.findViewById(R.id.tv_empty);
        loadingBar = (ProgressBar) v.findViewById(R.id.pv_loading);
        
		listView = (ListView) v.findViewById(R.id.videobar_list);
		adapter = new VideoBarAdapter(context);
		listView.setAdapter(adapter);
		// The list shows rl_empty by itself whenever the adapter count is 0, so reply(0) is enough
		// to reveal that container.
		listView.setEmptyView(v.findViewById(R.id.rl_empty));
		listView.setScrollingCacheEnabled(false);
		KasLog.debug("View_VideoBar", "init() ----->");
	}

	public void refresh(boolean bsilent)
	{
        // With bsilent true the current rows stay on screen while the reload runs. Without a
        // network no request is sent and lastRefreshTime is left unchanged.
        if(KasUtil.isNetworkAvailable())
		{
	        fetchVideobar(bsilent);
			lastRefreshTime = System.currentTimeMillis();
		}
		else
		{
			showEmptyState(true, context.getString(R.string.s_no_available_network));
		}
        //分析,视频吧view
        kasAnalyse.logView("VIEW_Main_VideoBar");
	}

	@Override
	public void release3()
	{
		KasLog.debug("View_VideoBar", "release() <-----");
		KasLog.debug("View_VideoBar", "release() ----->");
	}

	/**
	 * 跟新显示列表
	 */
	public void reply(int iCount)
	{
		// The count decides how many rows the adapter asks for. It must not exceed
		// profiles.size(), because bindHolder calls profiles.get(position) for each row.
		if (adapter != null)
		{
			adapter.setCount(iCount);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessage(IMsg msg)
	{
		// Only TYPE_GETMAINPAGE_COMPLETE is handled; an arg of 0 marks success, and any other
		// value shows the empty state.
		switch (msg.getType())
		{		
			case TYPE_GETMAINPAGE_COMPLETE: // 请求视频吧信息完成
			{
				int iResult = msg.getArg();
				if (iResult == 0)
				{
					Object data = msg.getData();
					if (data != null)
					{
						// Unchecked cast; the message data must be an ArrayList of ProfileItem.
						profiles = (ArrayList<ProfileItem>) data;
					}
					// A non-empty list hides the empty state and shows one row per group. A null
					// or empty list shows STR_NO_VIDEOBAR with 0 rows.
					if (data != null && profiles != null && profiles.size() > 0)
					{
						showEmptyState(false, null);
						reply(profiles.size());
					}
					else
					{
						showEmptyState(true, context.getString(R.string.STR_NO_VIDEOBAR));
						reply(0);
					}
				}
				else
				{
					showEmptyState(true, context.getString(R.string.STR_NO_VIDEOBAR));
					reply(0);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 显示或隐藏空状态, 并隐藏正在加载
	 */
	public void showEmptyState(boolean bEmpty, String str)
	{
        // The hint string picks the image and the tap action by a case-insensitive match against
        // resource strings. No-wifi and no-network make the image non-clickable, the login hint
        // makes a tap start login, and any other text makes a tap retry the fetch. A null str
        // keeps the previous text, image and listener.
        if (bEmpty)
        {
            emptyImage.setVisibility(View.VISIBLE);
            if (null != str)
            {
            	loadingText.setText(str);
				if (str.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
				{	// no wifi
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if (str.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0)
				{	// no available network	
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				}
				else if (str.compareToIgnoreCase(context.getString(R.string.str_inbox_login_notify)) == 0)
				{	// no login
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyImage.setOnClickListener(new View.OnClickListener(){
    					@Override
    					public void onClick(View v)
    					{
    						LoginManager lm = LoginManager.getInstance();
    						// Login only starts when a LoginManager exists and the user is not
    						// already logged in.
    						if(lm != null && !lm.isLoggedIn())
    						{
    							lm.login(false, 132, context);
    						}
    					}
    				});
				}	
				else
				{
					emptyImage.setImageResource(R.drawable.ic_gallery_empty);				
					emptyImage.setClickable(true);
					emptyImage.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View v) 
						{
							if(KasUtil.isNetworkAvailable())
							{
								// A non-silent fetch, so the empty state is replaced by the
								// loading bar and the list is cleared.
								fetchVideobar(false);
							}
							else
							{
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(context, context.getString(R.string.s_no_available_network), 0).show();
							}
						}
					});
				}
            }    
            loadingText.setVisibility(View.VISIBLE);
        }
        else
        {
        	emptyImage.setVisibility(View.GONE);
        	loadingText.setVisibility(View.GONE);
        }
        //正在加载不显示
        loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 获取视频吧列表
	 */
	public void fetchVideobar(boolean bsilent)
	{
		KasLog.verbose("View_VideoBar", "getVideobar() <-----");
		// The silent path changes nothing on screen. showLoading must come after showEmptyState,
		// because showEmptyState hides loadingBar. The result comes back later through onMessage.
		if (!bsilent)
		{
			showEmptyState(false, null);
			showLoading(true);
			reply(0);
		}
        SNSManager.getInstance().requestMainPage();
		KasLog.verbose("View_VideoBar", "getVideobar() ----->");
	}

	/**
	 * 列表展示adapter
	 * 
	 */
	private final class VideoBarAdapter extends BaseAdapter
	{
		/**
		 * count is kept apart from profiles and changes only through setCount, so the list can be
		 * emptied before new data arrives.
		 */
		private LayoutInflater inflater;
		private int count = 0;
		/** 直播间type */
		private int roomMode = 0;
		/** 宝贝视频type */
		private int profileMode = 1;

		public VideoBarAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Row count as last set by reply, not read from profiles.
			return count;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the ProfileItem.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public int getViewTypeCount()
		{
			// Two layouts, matching the two values from getItemViewType.
			return 2;
		}
		@Override
		public int getItemViewType(int position)
		{
			// Even rows use videobar_list_item2 and odd rows use videobar_list_item, so a recycled
			// view always has the layout its row needs. For example, position 3 gives type 1.
			return position%2==0 ? 0:1;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated and set up by initViews. A recycled row takes its ViewHolder
			// from the view tag. Either way the holder is then filled by bindHolder.
			ViewHolder holder1 = null;
			ViewHolder holder2 = null;
		    int type = getItemViewType(position);
		    if (convertView == null) 
	        {
		        switch (type)
				{
				case 0:
					holder1 = new ViewHolder();
					convertView = inflater.inflate(R.layout.videobar_list_item2, null);
					initViews(holder1, convertView);
					break;
				case 1:
					holder2 = new ViewHolder();
					convertView = inflater.inflate(R.layout.videobar_list_item, null);
					initViews(holder2, convertView);
					break;
				}
            } 
            else 
            {
            	switch (type)
				{
				case 0:
					holder1= (ViewHolder) convertView.getTag();
					bindHolder(holder1, position);
					break;
				case 1:
					holder2 = (ViewHolder) convertView.getTag();
					bindHolder(holder2, position);
					break;
				}
            }
            
            switch (type)
			{
			case 0:
				bindHolder(holder1, position);
				break;
			case 1:
				bindHolder(holder2, position);
				break;
			}
            
            return convertView;
		}

		private void initViews(final ViewHolder holder, View v)
		{
			// Looks up every child view, hides all four tiles and attaches listeners that read
			// positions from tags at click time, so the listeners never need rebinding.
			holder.rlGroup = (RelativeLayout) v.findViewById(R.id.rl_group);
			holder.rlGroup.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// bindHolder sets the row position as this tag. The tap opens
					// Activity_VideoBar with the group's title, type and cid.
					int position = (Integer) view.getTag();
					ProfileItem item = View_VideoBar.this.profiles.get(position);
					if (item != null)
					{
						Intent intent = new Intent();
						intent.setClass(context, Activity_VideoBar.class);
						Bundle data = new Bundle();
						data.putString("com.jalvebex.video.videotitle", item.title);
						data.putString("com.jalvebex.video.profiletype", item.type);
						data.putString("com.jalvebex.video.cid", item.cid);
						intent.putExtras(data);
						context.startActivity(intent);
					}
				}
			});
			holder.tvGroupTitle = (TextView) v.findViewById(R.id.tv_group_title);
			holder.linItem1 = (LinearLayout) v.findViewById(R.id.lin_item1);
			holder.thumbnail1 = (HttpThumbnailView) v.findViewById(R.id.thumbnail1);
			holder.linContent1 = (LinearLayout) v.findViewById(R.id.lin_content1);
			holder.tvName1 = (TextView) v.findViewById(R.id.tv_name1);
			holder.tvCount1 = (TextView) v.findViewById(R.id.tv_count1);
			holder.tvDetail1 = (TextView) v.findViewById(R.id.tv_detail1);
			holder.rlCount1 = (RelativeLayout) v.findViewById(R.id.rl_count1);
			holder.tvPeople1 = (TextView) v.findViewById(R.id.tv_people1);
			// Tiles start hidden and bindHolder shows only filled slots. A tag of -1 makes
			// openItem ignore the tap.
			holder.linItem1.setVisibility(View.GONE);
			holder.linItem1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					// The tag holds the row position; the second argument is the fixed tile slot,
					// 0 to 3.
					openItem(index,0);
				}
			});
			holder.linItem2 = (LinearLayout) v.findViewById(R.id.lin_item2);
			holder.thumbnail2 = (HttpThumbnailView) v.findViewById(R.id.thumbnail2);
			holder.linContent2 = (LinearLayout) v.findViewById(R.id.lin_content2);
			holder.tvName2 = (TextView) v.findViewById(R.id.tv_name2);
			holder.tvCount2 = (TextView) v.findViewById(R.id.tv_count2);
			holder.tvPeople2 = (TextView) v.findViewById(R.id.tv_people2);
			holder.tvDetail2 = (TextView) v.findViewById(R.id.tv_detail2);
			holder.rlCount2 = (RelativeLayout) v.findViewById(R.id.rl_count2);
			holder.linItem2.setVisibility(View.GONE);
			holder.linItem2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					openItem(index,1);
				}
			});
			holder.linItem3 = (LinearLayout) v.findViewById(R.id.lin_item3);
			holder.thumbnail3 = (HttpThumbnailView) v.findViewById(R.id.thumbnail3);
			holder.linContent3 = (LinearLayout) v.findViewById(R.id.lin_content3);
			holder.tvName3 = (TextView) v.findViewById(R.id.tv_name3);
			holder.tvCount3 = (TextView) v.findViewById(R.id.tv_count3);
			holder.tvPeople3 = (TextView) v.findViewById(R.id.tv_people3);
			holder.tvDetail3 = (TextView) v.findViewById(R.id.tv_detail3);
			holder.rlCount3 = (RelativeLayout) v.findViewById(R.id.rl_count3);
			holder.linItem3.setVisibility(View.GONE);
			holder.linItem3.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					openItem(index,2);
				}
			});
			holder.linItem4 = (LinearLayout) v.findViewById(R.id.lin_item4);
			holder.thumbnail4 = (HttpThumbnailView) v.findViewById(R.id.thumbnail4);
			holder.linContent4 = (LinearLayout) v.findViewById(R.id.lin_content4);
			holder.tvName4 = (TextView) v.findViewById(R.id.tv_name4);
			holder.tvCount4 = (TextView) v.findViewById(R.id.tv_count4);
			holder.tvPeople4 = (TextView) v.findViewById(R.id.tv_people4);
			holder.tvDetail4 = (TextView) v.findViewById(R.id.tv_detail4);
			holder.rlCount4 = (RelativeLayout) v.findViewById(R.id.rl_count4);
			holder.linItem4.setVisibility(View.GONE);
			holder.linItem4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					openItem(index,3);
				}
			});
			holder.ivDividerCenter = (ImageView) v.findViewById(R.id.iv_divider_center);
			holder.ivDividerBottom = (ImageView) v.findViewById(R.id.iv_divider_bottom);
			holder.ivDividerBottom.setVisibility(View.GONE);
			
			// videoBoxValueQ comes from View_Base. When it is non-zero, thumbnails and content
			// boxes become squares of that side, and tiles get twice the width. For example, 150
			// gives 150x150 boxes and 300x150 tiles. Zero keeps the sizes from the layout XML.
			if (videoBoxValueQ != 0)
			{
				// 缩略图
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
				p.height = videoBoxValueQ;
				p.width = videoBoxValueQ;
				holder.thumbnail1.setLayoutParams(p);
				holder.thumbnail2.setLayoutParams(p);
				holder.thumbnail3.setLayoutParams(p);
				holder.thumbnail4.setLayoutParams(p);
				// 内容
				holder.linContent1.setLayoutParams(p);
				holder.linContent2.setLayoutParams(p);
				holder.linContent3.setLayoutParams(p);
				holder.linContent4.setLayoutParams(p);
				// 条目, 宽度加倍
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, 0);
				p2.height = videoBoxValueQ;
				p2.width = videoBoxValueQ<<1;
				holder.linItem1.setLayoutParams(p2);
				holder.linItem2.setLayoutParams(p2);
				holder.linItem3.setLayoutParams(p2);
				holder.linItem4.setLayoutParams(p2);
			}
			// getView reads this tag when the row is recycled.
			v.setTag(holder);
		}

		protected void bindHolder(ViewHolder holder, int position)
		{
			// Type "0" selects room tiles. Any other type, or a null type, selects video tiles.
			int type = profileMode;
			if (profiles != null && profiles.size() > 0)
			{
				ProfileItem item = profiles.get(position);
				if (item != null && item.type != null)
				{
					if (item.type.equals("0"))
					{
						type = roomMode;
					}
				}
			}
			// Each bind resets the tile tags to -1, so a recycled row can't open a slot this row
			// leaves empty. Filled slots get the row position below.
			holder.rlGroup.setTag(position);
			holder.linItem1.setTag(-1);
			holder.linItem2.setTag(-1);
			holder.linItem3.setTag(-1);
			holder.linItem4.setTag(-1);
			if (profiles != null && profiles.size() > 0)
			{
				ProfileItem item = profiles.get(position);
				if (item != null)
				{
					String strOnline;
					// A missing or empty onlineCount is shown as "0" through the same
					// str_online_people format.
					if (null != item.onlineCount && item.onlineCount.length() > 0)
					{
						strOnline = String.format(context.getResources().getString(R.string.str_online_people), item.onlineCount);
					}
					else
					{
						strOnline = String.format(context.getResources().getString(R.string.str_online_people), "0");
					}
					holder.tvGroupTitle.setText(item.title + strOnline);
					//最后一行显示底部分隔线
					if(position == (getCount()-1))
					{
						holder.ivDividerBottom.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.ivDividerBottom.setVisibility(View.GONE);
					}
					if (type == profileMode)
					{
						if (item.items != null)
						{
							int iSize = item.items.size();
							// Tile visibility follows the list size, and the center divider
							// appears from three entries up. For example, size 2 shows tiles 1 and
							// 2 only, with no center divider. Entries after the fourth match no
							// slot and are not shown.
							holder.linItem1.setVisibility((iSize >= 1)?View.VISIBLE:View.GONE);
							holder.linItem2.setVisibility((iSize >= 2)?View.VISIBLE:View.GONE);
							holder.linItem3.setVisibility((iSize >= 3)?View.VISIBLE:View.GONE);
							holder.linItem4.setVisibility((iSize >= 4)?View.VISIBLE:View.GONE);
							holder.ivDividerCenter.setVisibility((iSize >= 3)?View.VISIBLE:View.GONE);
							for (int i = 0; i < item.items.size(); i++)
							{
								ItemInfo info = item.items.get(i);
								String strEncode = KasUtil.encode(info.thumbnailUrl);
								//宝贝视频
								String count = "0";
								boolean bBigNumber = false;
								if (info.viewCount != null && info.viewCount.length() > 0)
								{
									// formatCount shortens the number. At 100000 or more, tvPeople
									// is hidden and only the STR_TOO_MANY text shows.
									count = formatCount(info.viewCount);
									if (KasUtil.parseInt(info.viewCount) >= 100000)
									{
										bBigNumber = true;
									}
								}
								if (i == 0)
								{
									// The hosting context is cast to IDispThumbnail, so it must
									// implement that interface or this throws ClassCastException.
									holder.thumbnail1.loadView(info.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.videobar_default_icon);
									holder.linItem1.setTag(position);
									holder.linItem1.setVisibility(View.VISIBLE);
									holder.tvName1.setText(info.name);
									holder.tvCount1.setText(count);
									holder.rlCount1.setVisibility(View.VISIBLE);
									// Video tiles show the count row and hide tvDetail. Room tiles
									// do the opposite, so each mode sets both because views are
									// recycled between modes.
									holder.tvDetail1.setVisibility(View.GONE);
									holder.tvCount1.setVisibility(View.VISIBLE);
									holder.tvPeople1.setVisibility(bBigNumber?View.GONE:View.VISIBLE);
								}
								else if (1 == i)
								{
									holder.thumbnail2.loadView(info.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.videobar_default_icon);
									holder.linItem2.setTag(position);
									holder.linItem2.setVisibility(View.VISIBLE);
									holder.tvName2.setText(info.name);
									holder.tvCount2.setText(count);
									holder.rlCount2.setVisibility(View.VISIBLE);
									holder.tvDetail2.setVisibility(View.GONE);
									holder.tvCount2.setVisibility(View.VISIBLE);
									holder.tvPeople2.setVisibility(bBigNumber?View.GONE:View.VISIBLE);
								}
								else if (2 == i)
								{
									holder.thumbnail3.loadView(info.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.videobar_default_icon);
									holder.linItem3.setTag(position);
									holder.linItem3.setVisibility(View.VISIBLE);
									holder.tvName3.setText(info.name);
									holder.tvCount3.setText(count);
									holder.rlCount3.setVisibility(View.VISIBLE);
									holder.tvDetail3.setVisibility(View.GONE);
									holder.tvCount3.setVisibility(View.VISIBLE);
									holder.tvPeople3.setVisibility(bBigNumber?View.GONE:View.VISIBLE);
								}
								else if (3 == i)
								{
									holder.thumbnail4.loadView(info.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.videobar_default_icon);
									holder.linItem4.setTag(position);
									holder.linItem4.setVisibility(View.VISIBLE);
									holder.tvName4.setText(info.name);
									holder.tvCount4.setText(count);
									holder.rlCount4.setVisibility(View.VISIBLE);
									holder.tvDetail4.setVisibility(View.GONE);
									holder.tvCount4.setVisibility(View.VISIBLE);
									holder.tvPeople4.setVisibility(bBigNumber?View.GONE:View.VISIBLE);
								}
							}
						}
					}
					else if (type == roomMode)
					{
						if (item.rooms != null)
						{
							int iSize = item.rooms.size();
							holder.linItem1.setVisibility((iSize >= 1)?View.VISIBLE:View.GONE);
							holder.linItem2.setVisibility((iSize >= 2)?View.VISIBLE:View.GONE);
							holder.linItem3.setVisibility((iSize >= 3)?View.VISIBLE:View.GONE);
							holder.linItem4.setVisibility((iSize >= 4)?View.VISIBLE:View.GONE);
							holder.ivDividerCenter.setVisibility((iSize >= 3)?View.VISIBLE:View.GONE);
							for (int i = 0; i < item.rooms.size(); i++)
							{
								RoomInfo info = item.rooms.get(i);
								// Room tiles use the default icon myinfo_default_icon and show
								// detailInfo.text as the detail line in place of a view count.
								String topic = info.thumbnailUrl;
								String strEncode = KasUtil.encode(info.thumbnailUrl);
								//直播间
								String name = info.name;
								String count = info.detailInfo.text;
								if (i == 0)
								{
									holder.thumbnail1.loadView(topic, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.myinfo_default_icon);
									holder.linItem1.setTag(position);
									holder.linItem1.setVisibility(View.VISIBLE);
									holder.tvName1.setText(name);
									// The count row is hidden for rooms and the detail text is
									// shown in its place.
									holder.rlCount1.setVisibility(View.GONE);
									holder.tvDetail1.setText(count);
									holder.tvDetail1.setVisibility(View.VISIBLE);
								}
								else if (1 == i)
								{
									holder.thumbnail2.loadView(topic, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.myinfo_default_icon);
									holder.linItem2.setTag(position);
									holder.linItem2.setVisibility(View.VISIBLE);
									holder.tvName2.setText(name);
									holder.rlCount2.setVisibility(View.GONE);
									holder.tvDetail2.setText(count);
									holder.tvDetail2.setVisibility(View.VISIBLE);
								}
								else if (2 == i)
								{
									holder.thumbnail3.loadView(topic, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.myinfo_default_icon);
									holder.linItem3.setTag(position);
									holder.linItem3.setVisibility(View.VISIBLE);
									holder.tvName3.setText(name);
									holder.rlCount3.setVisibility(View.GONE);
									holder.tvDetail3.setText(count);
									holder.tvDetail3.setVisibility(View.VISIBLE);
								}
								else if (3 == i)
								{
									holder.thumbnail4.loadView(topic, (HttpThumbnailViewDispRunnable.IDispThumbnail)View_VideoBar.this.context, strEncode, null, null,
											R.drawable.myinfo_default_icon);
									holder.linItem4.setTag(position);
									holder.linItem4.setVisibility(View.VISIBLE);
									holder.tvName4.setText(name);
									holder.rlCount4.setVisibility(View.GONE);
									holder.tvDetail4.setText(count);
									holder.tvDetail4.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * One holder per inflated row, stored as the row's tag. It holds four identical sets of
		 * tile views plus the title, group button and dividers.
		 */
		private class ViewHolder
		{
			/** 组标题 */
			TextView tvGroupTitle;
			/** 组种查看全部button */
			RelativeLayout rlGroup;
			/** 第一个视频 */
			LinearLayout linItem1;
			HttpThumbnailView thumbnail1;
			LinearLayout linContent1;
			TextView tvName1;
			TextView tvCount1;
			TextView tvPeople1;
			TextView tvDetail1;
			RelativeLayout rlCount1;
			/** 第二个视频 */
			LinearLayout linItem2;
			HttpThumbnailView thumbnail2;
			LinearLayout linContent2;
			TextView tvName2;
			TextView tvCount2;
			TextView tvPeople2;
			TextView tvDetail2;
			RelativeLayout rlCount2;
			/** 第三个视频 */
			LinearLayout linItem3;
			HttpThumbnailView thumbnail3;
			LinearLayout linContent3;
			TextView tvName3;
			TextView tvCount3;
			TextView tvPeople3;
			TextView tvDetail3;
			RelativeLayout rlCount3;
			/** 第四个视频 */
			LinearLayout linItem4;
			HttpThumbnailView thumbnail4;
			LinearLayout linContent4;
			TextView tvName4;
			TextView tvCount4;
			TextView tvPeople4;
			TextView tvDetail4;
			RelativeLayout rlCount4;
			/** 分割线 */
			ImageView ivDividerCenter;
			ImageView ivDividerBottom;
		}
	}

	/**
	 * 视频操作
	 */
	private void openItem(int iPosition, int iIndex)
	{
		// Tiles not filled by bindHolder carry -1 and stop here.
		if (iPosition < 0 || iIndex < 0)
		{
			return;
		}
		// iPosition selects the group and iIndex the tile slot, which is also the index into rooms
		// or items.
		ProfileItem item = profiles.get(iPosition);
		if(item == null)
		{
			KasLog.error("View_VideoBar", "item is null");
			return;
		}
		String type = item.type;
		// Room tap: opens a join-room dialog unless less than 800 ms have passed since the last
		// fetch or dialog. For example, a fetch at t and a tap at t+500 is ignored; a tap at t+900
		// opens the dialog and resets the timer.
		if ("0".equals(type))
		{
			long now = System.currentTimeMillis();
			if(now - lastRefreshTime > 800)
			{
				lastRefreshTime = now;
				RoomInfo info = item.rooms.get(iIndex);
				KasJoinRoomDialog dialog = new KasJoinRoomDialog(context, info, null);
				dialog.show4();
			}
		}
		else if ("1".equals(type))
		{
			// Type "1" opens the video detail screen with the item's id and type. Any other type
			// does nothing.
			ItemInfo item2 = item.items.get(iIndex);
			Intent intent = new Intent(context, Activity_VideoBarDetail.class);
			intent.putExtra("com.jalvebex.video.itemid", item2.itemId);
			intent.putExtra("com.jalvebex.video.itemtype", item2.itemType);
			context.startActivity(intent);
		}
	}

	/**
	 * 格式化计数
	 */
	private String formatCount(String strCount)
	{
		// At 100000 or more the text becomes STR_TOO_MANY. From 1000 up, the digits are truncated,
		// not rounded: "12345" becomes "12K", and "1999" becomes "1.9K".
		int iCount = KasUtil.parseInt(strCount);
		if (iCount >= 100000)
		{
			strCount = context.getString(R.string.STR_TOO_MANY);
		}
		else if (iCount >= 1000)
		{
			int iLen = strCount.length();
			// Only 4- and 5-character strings are shortened. Others in the 1000 to 99999 range,
			// and anything below 1000 such as "999", are returned unchanged.
			if (5 == iLen)
			{
				strCount = strCount.substring(0, 2) + "K";
			}
			else if (4 == iLen)
			{
				strCount = strCount.substring(0, 1) + "." + strCount.substring(1, 2) + "K";
			}
		}
		return strCount;
	}
}
