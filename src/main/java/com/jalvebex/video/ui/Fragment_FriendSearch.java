/*
 * Shows a searchable list of users, and from each row lets the user add or cancel a friend or send
 * a greeting. The search button passes the keyword to FriendManager, and onMsg2 handles the
 * TYPE_SEARCHUSERLIST_* messages that set loadedCount, hasMore and the adapter's row count. The
 * adapter holds no data: each row reads its RelationItem from FriendManager by position. Scrolling
 * near the end of a full page asks for the next page, and loadingMore stops repeat requests. The
 * row's more icon stores its position in payPosition, which the popup click and the add or delete
 * completion message then use.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.ArrayList;

/**
 * @ClassName: Fragment_FriendSearch
 * @Description: 搜索好友、添加好友
 */
public class Fragment_FriendSearch extends Fragment_CategoryBase implements OnScrollListener
{
	private int currentTabPage = 0;
	private static final String TAG=KasLog.makeTag("Fragment_FriendSearch");
	private MyAdapter adapter=null;
	private ListView listView=null;
	private EditText searchInput=null;		//搜索关键字输入框
	/**
	 * Each entry is a label and an action id: 0 is add or cancel friend, 1 is say hello. The
	 * labels are read from the application context once, when the class loads. The list is built
	 * in this order, so the popup's item index matches the id.
	 */
	private static final Object[][] addFriendOptions=
		{
			{KasConfigManager.application.getString(R.string.str_useinfo_addfriend),0},
			{KasConfigManager.application.getString(R.string.str_useinfo_sayhello),1},
		};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_add_friend_page, null);
		initViews();
		// The empty view starts hidden; search messages show it again when a result is empty or
		// fails.
		showEmptyView(false,null);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		currentTabPage=23;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setItemMode(23);
		// Logs the analytics event on every resume, not just the first.
		kasAnalyse.logSimpleEvent("VIEW_AddFriend");
	}
	
	private void initViews()
	{
		bindSearchButtons(rootView);
		//返回
		rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() 
		{
			// The back button casts the host context to Activity_NewSearch, so the fragment must
			// be hosted by that activity.
			@Override
			public void onClick(View v) 
			{
				((Activity_NewSearch)mContext).finish();
			}
		});
		emptyIcon=(ImageView)rootView.findViewById(R.id.iv_empty);
		emptyText=(TextView)rootView.findViewById(R.id.tv_empty);
		loadingProgress=(ProgressBar)rootView.findViewById(R.id.pv_loading);
		searchInput=(EditText)rootView.findViewById(R.id.et_search_friend);
		Button btn=(Button)rootView.findViewById(R.id.btn_search_friend);
		btn.setOnClickListener(searchClickListener);
		// The popup works on the row whose position moreClickListener stored in payPosition. Index
		// 0 adds or deletes a friend: a relation of 1 or 3 counts as already a friend. The
		// progress dialog is dismissed in onMsg2 when the matching completion message arrives.
		// Index 1 opens the greeting dialog for that user.
		showPopupList(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				popupWindow.dismiss();
				RelationItem result=FriendManager.getInstance().getRelationItem(payPosition);
				if(result != null)
				{
					if(arg2 == 0)
					{//添加好友，取消好友
						int addFriend=KasUtil.parseInt(result.relation);
						boolean isFriend=(addFriend == 1 || addFriend == 3);
						//显示对话框
						showProgressDialog(getString(R.string.STR_HOLD_ON));
						if(isFriend)
							SNSManager.getInstance().delFriend(result.userId);
						else
							SNSManager.getInstance().addFriend(result.userId);
					}
					else if(arg2 == 1)
					{//说说话
						showReviewDialog(result.userId);
					}
				}
			}
		});
		listView=(ListView)rootView.findViewById(R.id.list);
		listView.setScrollingCacheEnabled(false);
		adapter=new MyAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// Tapping a row opens that user's info; a position with no RelationItem is ignored.
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				RelationItem item=FriendManager.getInstance().getRelationItem(position);
				if(item != null)
					KasUtil.showUserInfo(mContext, item.userId, (Bundle) null);
			}
		});
		// The empty view is shown by the ListView whenever the adapter count is zero.
		listView.setEmptyView(rootView.findViewById(R.id.rl_empty));
	}
	
	/**
	 * @Description: 搜索按钮点击事件
	 */
	protected View.OnClickListener searchClickListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			// Hides the keyboard before searching so the results are not covered.
			KasUtil.hideSoftInput(getActivity());
			doSearch();
		}
	};
	
	private void doSearch()
	{
		String key=searchInput.getText().toString();
		// Blank or whitespace-only input does nothing, but the untrimmed text is what gets passed
		// on.
		if(key != null && key.trim().length() != 0)
		{//开始搜索
			FriendManager.getInstance().searchUserList3(key,true);
		}
	}
	
	
	//显示更多
	private View.OnClickListener moreClickListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// getView tags each more icon with its row position. Storing it in payPosition lets
			// the popup click and the later completion message act on the same row.
			payPosition=(Integer)v.getTag();
			//是否已是好友
			RelationItem result=((DBManager_Friend)DBManager_Friend.getInstance()).queryRelationItem(payPosition);
			boolean isFriend=false;
			int addFriend=KasUtil.parseInt(result.relation);
			if ((addFriend==1) || (addFriend==3))
			{//已是好友
				isFriend=true;
			}
			ArrayList<String> list=new ArrayList<String>();
			int size=addFriendOptions.length;
			// Builds the popup labels in table order, and the entry with id 0 swaps in the cancel
			// label for friends. Example: relation "3" makes isFriend true, giving the
			// cancel-friend label followed by the say-hello label.
			for (int i=0;i < size;i++)
			{
				if(((Integer)addFriendOptions[i][1]).intValue()==0)
				{//添加好友
					String addFriend0=Fragment_FriendSearch.this.getString(R.string.str_useinfo_addfriend);
					if(isFriend)
					{//取消好友
						addFriend0=Fragment_FriendSearch.this.getString(R.string.str_useinfo_cancelfriend);
					}
					list.add(addFriend0);
				}
				else
				{
					list.add((String)addFriendOptions[i][0]);
				}
			}
			View pop=v;
			int height=0;
	    	int width=0;
	    	// The popup is anchored on the tapped icon, with zero passed for height and width.
	    	togglePopup(pop,height,width,list);
		}
	};
	
	/**
	 * Row count is set only through updateCount, and getItem returns the position itself, since
	 * row data is fetched from FriendManager by position.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		private int count=0;
		private int itemWidth=0,medalWidth=0,medalHeight=0;
		private LayoutInflater inflater;
		public void setCount(int count)
		{
			this.count=count;
		}
		public MyAdapter(Context context)
		{
			inflater=LayoutInflater.from(context);
			// Works out the width left for the name beside the property icons. Example: a 1080 px
			// screen, a 30 px margin and 50dp at density 3 (150 px) give 1080 − 120 − 150 = 810,
			// before the gender, level and more icon widths are taken off. The bitmaps are decoded
			// only to read their sizes and are recycled straight away.
			itemWidth=VideoBox.getScreenWidth()
			-context.getResources().getDimensionPixelSize(R.dimen.main_page_margin)*4
			-(int)KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50.0F, context);
			Bitmap medalBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
			medalWidth=medalBit.getWidth();
			medalHeight=medalBit.getHeight();
			medalBit.recycle();
			Bitmap genderBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
			int genderWidth=genderBit.getWidth();
			genderBit.recycle();
			// The level icon is looked up by its resource name, and its width stands in for every
			// level icon.
			int lvResId=context.getResources().getIdentifier("lv_1", "drawable", context.getPackageName());
			Bitmap lvBit=BitmapFactory.decodeResource(context.getResources(), lvResId);
			int lvWidth=lvBit.getWidth();
			lvBit.recycle();
			Bitmap moreBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_pop_up_n);
			int moreWidth=moreBit.getWidth();
			moreBit.recycle();
			itemWidth-=genderWidth+lvWidth+moreWidth;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public Object getItem(int pos) {
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder=null;
			// The holder and the more icon's listener are set up only when a new row view is
			// inflated; recycled views reuse them from the tag.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.friend_list_item, null);
				holder.loadingBar=(ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText=(TextView)convertView.findViewById(R.id.tv_ctrl);
				holder.viewLayout=(RelativeLayout)convertView.findViewById(R.id.rl_view);
				holder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
				holder.avatar=(UserHeadIcon)convertView.findViewById(R.id.iv_avatar);
				holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.rl_item);
				holder.stateIcon=(ImageView)convertView.findViewById(R.id.iv_state);
				holder.videoNameText=(TextView)convertView.findViewById(R.id.tv_video_name);
				holder.detailText=(TextView)convertView.findViewById(R.id.tv_video_detail);
				holder.countText=(TextView)convertView.findViewById(R.id.tv_count);
				holder.moreIcon=(ImageView)convertView.findViewById(R.id.iv_item_more);
				holder.moreIcon.setOnClickListener(moreClickListener);
				holder.moreIcon.setVisibility(View.VISIBLE);
				holder.propertyLayout=(UserPropertyLayout)convertView.findViewById(R.id.ll_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// The last row becomes a loading row when there are at least two rows, more may come,
			// and count − 1 is a multiple of PAGE_SIZE. Example: if PAGE_SIZE were 20 and count
			// were 21, position 20 gives 20 % 20 == 0, so the row shows the spinner instead of an
			// entry.
			boolean showLoadingRow=(position > 0)&&(position == (count - 1)&&(position < Integer.MAX_VALUE)&&hasMore&&(((count - 1)%PAGE_SIZE)==0));
			if(showLoadingRow)
			{//最后一页，显示"正在加载中..."
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.viewLayout.setPadding(0, 0, 0, 0);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				//设置分割线,和main_page_margin一致
				int padding=mContext.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
				int divider=mContext.getResources().getDimensionPixelSize(R.dimen.item_divider);
				// Only the first row gets a divider above it as well as below, so each gap between
				// rows is drawn once.
				if(position == 0)
				{
					holder.viewLayout.setPadding(padding, divider, padding, divider);
				}
				else
				{
					holder.viewLayout.setPadding(padding,0, padding, divider);
				}
			}
			// With no data for this position, the view keeps whatever a recycled row last showed.
			// On a loading row the data is still bound into the hidden item layout.
			RelationItem item=FriendManager.getInstance().getRelationItem(position);
			if(item != null)
			{//has data
				holder.moreIcon.setTag(position);
				// Falls back to userName when the nickname is null or empty.
				if(item.nickName != null && (item.nickName.length() > 0))
					holder.nameText.setText(item.nickName);
				else
					holder.nameText.setText(item.userName);
				String gender=item.gender;
				int defaultUserIcon=R.drawable.myinfo_default_icon;
				// A gender of "f", in any case, selects the female default avatar; any other
				// value, or null, uses the default one.
				if(gender != null && gender.equalsIgnoreCase("f"))
				{
					defaultUserIcon=R.drawable.myinfo_default_icon_f;
				}
				holder.propertyLayout.bindProperty(holder.nameText, gender, item.level, itemWidth, medalWidth, medalHeight);
				//头像
				String headIcon=item.avatarUrl;
				if(headIcon != null)
				{
					String filename=KasUtil.getFileName(headIcon);
					// The avatar loader needs the host context to implement IDispThumbnail, and
					// uses the URL's file name as its cache name.
					holder.avatar.loadView(headIcon,(HttpThumbnailViewDispRunnable.IDispThumbnail)mContext, filename, null, null, defaultUserIcon);
				}
				else
				{
					holder.avatar.setImageResource(defaultUserIcon);
				}
				holder.avatar.setUserId(item.userId);
				holder.videoNameText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.GONE);
				String detail=item.description;
				holder.detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12.0F);
				holder.detailText.setText(detail);
				holder.stateIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		private class ViewHolder 
		{
			ProgressBar loadingBar=null;					//加载中的图标
			TextView ctrlText=null;							//加载中的文字
			RelativeLayout itemLayout=null;					//视频条目
			RelativeLayout viewLayout=null;					//整个展示部分
			TextView nameText=null;							//名字
			UserHeadIcon avatar=null;							//头像
			ImageView stateIcon=null;						//视频状态
			TextView videoNameText=null;					//视频名字
			TextView detailText=null;						//简介
			TextView countText=null;						//次数
			ImageView moreIcon=null;						//更多
			UserPropertyLayout propertyLayout=null;			//用户性别、等级
		}
	}
	/**
	 * Before onCreateView creates the adapter, the count is dropped.
	 */
	public void updateCount(int number)
	{
		int size=number;
		if((adapter != null))
		{
			adapter.setCount(size);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Description:请求下一页用户列表
	 */
	private void requestFriendList()
	{
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager manager=LoginManager.getInstance();
			// With a LoginManager, the next page is requested only when logged in; without one it
			// is requested anyway. When offline, loadingMore is left as onScroll set it.
			if(null!=manager)
			{
				if(manager.isLoggedIn())
				{
					FriendManager.getInstance().nextPageSearchUserList2();
				}
			}
			else
			{
				FriendManager.getInstance().nextPageSearchUserList2();
			}
		}
		else
		{
			if(!isPaused)
				Toast.makeText(mContext, getString(R.string.s_no_available_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMsg2(IMsg msg) 
	{
		switch(msg.getType())
		{
			case TYPE_ADDFRIEND_COMPLETE:
			case TYPE_DELFRIEND_COMPLETE:
				{
					dismissProgressDialog(getString(R.string.STR_HOLD_ON));
					RelationItem item=null;
					// An extra of 0 means success; the return skips the failure toast.
					if(msg.getExtra() == 0)
					{
						Toast.makeText(mContext, getString(R.string.STR_ACTION_SUCCESS),
							Toast.LENGTH_SHORT).show();
						// Marks the row locally as friend (1) after adding, or not a friend (0)
						// after deleting, and saves it so the next popup shows the right label.
						item=FriendManager.getInstance().getRelationItem(payPosition);
						if(msg.getType() == IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE)
							item.relation=String.valueOf(1);
						else
							item.relation=String.valueOf(0);
						((DBManager_Friend)DBManager_Friend.getInstance()).updateRelationItem(item);
						return;
					}
					Toast.makeText(mContext, getString(R.string.STR_ACTION_FAILED),
						Toast.LENGTH_SHORT).show();
				}
				break;
			// A new search sets hasMore again, shows loading, and takes the starting row count
			// from the message code.
			case TYPE_SEARCHUSERLIST_START:
				{
					hasMore=true;
					showLoadingView(true);
					loadedCount=msg.getCode();
					updateLoadCount();
					updateCount(loadedCount);
				}
				break;
			// Here the code is the number of rows now in the database. A positive count leads to a
			// FriendManager query. Otherwise the list keeps loadedCount rows, or shows the empty
			// view when there are none, and paging stops.
			case TYPE_SEARCHUSERLIST_DB_READY:
				{
					if(msg.getExtra() == 0)
					{
						int count=msg.getCode();
						// While a page load is in progress, a positive loadedCount is cut by one.
						if ((loadedCount > 0)&&(loadingMore==true))
							loadedCount --;
						if (count > 0)
						{
							FriendManager.getInstance().query();
						}
						else
						{
							if (loadedCount > 0)
								updateCount(loadedCount);
							else//结果为空
								showEmptyView(true,getString(R.string.STR_NO_DATA));
							hasMore=false;
						}
					}
					else
					{
						showEmptyView(true,getString(R.string.STR_NO_DATA));//无数据
						hasMore=false;
					}
					// Clearing loadingMore in every branch lets onScroll ask for the next page
					// again.
					loadingMore=false;
					showLoadingView(false);
				}
				break;
			case TYPE_SEARCHUSERLIST_COMPLETE:
				{
					loadingMore=false;
					showLoadingView(false);
					// Here the code is the total number of loaded users; zero or less shows the
					// no-data view and ends paging.
					if(msg.getExtra() == 0)
					{//服务器已经响应
						loadedCount=msg.getCode();
						if (loadedCount <= 0)
						{
							KasLog.debug(TAG,  "=====no video");
							showEmptyView(true,getString(R.string.STR_NO_DATA));
							hasMore=false;
						}
						else
						{
							showEmptyView(false,null);
							KasLog.debug(TAG, "=====count:"+loadedCount);
							updateLoadCount();
						}
						KasLog.info(TAG, "check search, end search");
						updateCount(loadedCount);
					}
					else
					{
						// Any server failure shows the network-busy text and stops paging.
						showEmptyView(true,getString(R.string.s_network_busy));
						hasMore=false;
					}
				}
				break;
			case TYPE_SENDMESSAGE_START:
				{
					showProgressDialog(getString(R.string.STR_ADDING));
				}
				break;
			case TYPE_SENDMESSAGE_COMPLETE:
				{
					dismissProgressDialog(getString(R.string.STR_ADDING));
					// On success the greeting dialog closes; on failure it stays open so the user
					// can retry.
					if(msg.getExtra() == 0)
					{
						closeReviewDialog();
						Toast.makeText(mContext, getString(R.string.STR_SEND_MESSAGE_SUCCESS), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext, getString(R.string.STR_SEND_MESSAGE_FAILED), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
	  	}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	{
		int count=loadedCount-1;
		// Requests the next page once the visible rows reach the last loaded row, but only when
		// more may come and loadedCount − 1 is a multiple of PAGE_SIZE. Example: if PAGE_SIZE were
		// 20 and loadedCount were 21, count is 20, so seeing rows past 20 triggers the request.
		// loadingMore blocks repeats until a DB_READY or COMPLETE message clears it.
		if((firstVisibleItem + visibleItemCount > count)&&(loadedCount > 1)&&(loadedCount<Integer.MAX_VALUE)&&hasMore&&((count%PAGE_SIZE)==0)
			&&(!loadingMore))
		{
			loadingMore=true;
			KasLog.info(TAG,"=====next page node count:"+loadedCount);
			requestFriendList();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Scroll state changes go to the shared updateScrollState.
		updateScrollState(view,scrollState);
	}
}
