package com.jalvebex.video.ui;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 节目 -- 分类
 */
public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener, IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail{
	private static int[] dimensionIds;
	private static final String logTag = KasLog.identity("Activity_CategoryBase");
	
	protected Context	context			= null;
	protected ArrayList<SubCategory> mSubCategories = null;
	/** 当前显示的第二级分类**/
	protected int 						currentSubCategoryIndex = -1;
	protected BaseVideoManager 			m_objVideoManager	= null;
	protected ArrayList<TagInfo> mTagInfos = null;
	/**
	 * null means no tag filter. Otherwise the selected tag values are joined as "{v1,v2}".
	 */
	protected String 					currentTag = null;
	/** 各个标签对应的ID**/
	protected SparseArray<String> m_mapIdsToName = new SparseArray<String>();
	/**
	 * Display name of the chosen item per group, with "" for "All".
	 */
	protected HashMap<Integer, String> m_mapIntToString = new HashMap<Integer, String>();
	protected KasViewPager m_viewPager = null;
	protected View_Online m_Online = null;
	// 查找状态
	protected boolean m_bSearchMode = false;
	private KasEditorDialog mEditorDialog = null;
	// 各个标签选中项的位置
	protected HashMap<Integer, Integer> m_mapIndex = new HashMap<Integer, Integer>();
	
    /**
     * Grid of one tag group's items. Cell 0 is "All" and cell n is item n-1.
     */
    protected class GridAdapter extends BaseAdapter
	{
		private LayoutInflater m_oInflater = null;
		private int mGroupIndex = 0;
		private int mCount = 0;
		public GridAdapter(Context context)
		{
			m_oInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return mCount;
		}
		
		public void setGroupIndex(int iIndex)
		{
			mGroupIndex = iIndex;
		}
		
		public void setCount(int iCount)
		{
			mCount = iCount;
		}

		@Override
		public Object getItem(int arg0)
		{
			 return arg0;
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = m_oInflater.inflate(R.layout.search_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Position 0 is always the "All" entry, so item data is read at index - 1.
			if (index == 0){
				viewHolder.title.setText(getResources().getString(R.string.str_all));
			  }
			else {
					// With an empty item list, only the "All" cell gets its text set.
					if(mTagInfos.get(mGroupIndex).items.size() > 0 )
					{
						String strName = mTagInfos.get(mGroupIndex).items.get(index - 1).name;
						viewHolder.title.setText(strName);	
					}
			}
			//编辑筛选条件对应的背景
			if(m_mapIndex.containsKey(mGroupIndex))
			{
				if(index == m_mapIndex.get(mGroupIndex) + 1)
				{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_p);
					viewHolder.title.setTextColor(Color.WHITE);
				}else{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_n);
					viewHolder.title.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}else
			{
				if(index == 0)
				{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_p);
					viewHolder.title.setTextColor(Color.WHITE);
				}else{
					viewHolder.title.setBackgroundResource(R.drawable.btn_search_item_n);
					viewHolder.title.setTextColor(getResources().getColor(R.color.search_filter_item_text_n));
				}
			}
			viewHolder.title.setPadding(0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top), 0, (int) getResources().getDimension(R.dimen.search_filter_item_padding_top));
			return convertView;
		}
		private class ViewHolder {
			TextView title;
		}
	}
    /**
     * 分组列表适配器
     */
    public final class ExpandableListAdapter extends BaseExpandableListAdapter {
    	private LayoutInflater inflater = null;
		private int groupCount = 0;
		private ChildViewHolder childHolder = null;
		public ExpandableListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public void setGroupCount(int group){
			groupCount = group;
		}
		
		@Override
		public int getGroupCount() {
			return groupCount;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
				return 1;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
		    	return null;
		}
		@Override
		public long getGroupId(int groupPosition) {
		    return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
		    return childPosition;
		}
		@Override
		public boolean hasStableIds() {
		    return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;

			/**
			 * 当View为空时
			 */
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_groupview, null); 
				holder = new ViewHolder();
				//分类名
				holder.title = ((TextView) convertView.findViewById(R.id.tv_name));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	   	
			}
			KasLog.info(logTag, "Get GroupVIew:groupPosition = " + groupPosition);
			// Groups beyond mTagInfos keep whatever title the recycled view had.
			if(groupPosition < mTagInfos.size()){
				holder.title.setText(mTagInfos.get(groupPosition).name);
			}
			return convertView;
		}
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_childview, null);
				childHolder = new ChildViewHolder();
				childHolder.grid = ((KasGridView) convertView.findViewById(R.id.search_grid));
				childHolder.gridAdapter = new GridAdapter(context); 
			    childHolder.grid.setAdapter(childHolder.gridAdapter);
			    // Stops the view pager from intercepting touches while a finger is on the grid, so
			    // grid gestures are not taken as page swipes. Interception comes back on ACTION_UP
			    // (1) or ACTION_CANCEL (3). Returning false lets the grid still handle the event.
			    childHolder.grid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (m_viewPager == null) {
							return false;
						}
						if(MotionEvent.ACTION_DOWN == event.getAction())
						{
							m_viewPager.setInterceptDisabled(true);
						}else if(1 == event.getAction())
						{
							m_viewPager.setInterceptDisabled(false);
						}else if(3 ==event.getAction())
						{
							m_viewPager.setInterceptDisabled(false);
						}
						return false;
					}
				});
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildViewHolder) convertView.getTag();	   	
			}
			//设置Grid标题
			childHolder.gridAdapter.setGroupIndex(groupPosition);
			// One extra cell for the leading "All" entry.
			childHolder.gridAdapter.setCount(mTagInfos.get(groupPosition).items.size() + 1);
			childHolder.gridAdapter.notifyDataSetChanged();
			
			// Scrolls to the chosen cell. Without a stored choice it scrolls to "All".
			if(m_mapIndex.containsKey(groupPosition))
			{
				childHolder.grid.setSelection(m_mapIndex.get(groupPosition) + 1);
			}else{
				childHolder.grid.setSelection(0);
			}
			//搜索条件筛选
			childHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Stores the item index, not the grid position. Cell 0 ("All") is stored as
					// -1, and GridAdapter adds 1 back when it highlights the cell.
					m_mapIndex.put(groupPosition, arg2 - 1);
					String strML = null;
					String strID = null;
					if(arg2 == 0)
					{
						strML = "";
						strID = "";
					}
					else{
						strML = mTagInfos.get(groupPosition).items.get(arg2 - 1).value;
						strID = mTagInfos.get(groupPosition).items.get(arg2 - 1).name;
					}
					// "All" is stored as "" rather than removed, so the key stays present and the
					// loop below treats it as an empty value.
					m_mapIdsToName.put(groupPosition, strML);
					String strProperty = "";
					// Joins the chosen values of all groups in group order, separated by commas.
					// Example: values "a", "" and "c" give "a,c". An "All" value of "" is appended
					// with no comma, so it adds nothing. Groups never clicked have no entry and
					// are skipped.
					for(int i = 0; i < mTagInfos.size(); i++){
						if(m_mapIdsToName.get(i) != null){
							if(strProperty.length() > 0){
								if(m_mapIdsToName.get(i).equalsIgnoreCase("")){
									strProperty += m_mapIdsToName.get(i);
								}else {
									strProperty += ",";
									strProperty += m_mapIdsToName.get(i);
								}
							}else {
								strProperty += m_mapIdsToName.get(i);
							}
						}
					}
					// When every group is on "All", currentTag stays null. Otherwise the joined
					// values are wrapped in braces, e.g. "{a,c}".
					if(strProperty.equalsIgnoreCase("")){
						currentTag = null;
					}else {
						strProperty =  "{"+ strProperty +"}";
						currentTag = strProperty;
					}
					
					KasLog.info(logTag, "String:mProperty =" + currentTag);

					// Keeps the chosen display name per group, or "" for "All", next to the value
					// stored in m_mapIdsToName.
					m_mapIntToString.put(groupPosition, strID);
					// Runs the search first, then refreshes both adapters so the new highlight is
					// drawn.
					onSearchText(getSearchKeywords());
					childHolder.gridAdapter.notifyDataSetChanged();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
		    return true;
		}	
		class ViewHolder {
			TextView title;
		}
		private class ChildViewHolder {
			GridAdapter gridAdapter = null;
			KasGridView grid = null;
		}
		
    }
    protected final class PopupListAdapter extends BaseAdapter
	{
		private int count = 0;
		private ArrayList<String> names = null;
		private ArrayList<Integer> icons = null;
		private boolean showIcons = false;
		private LayoutInflater inflater;

		public PopupListAdapter(Context c)
		{
			inflater = LayoutInflater.from(c);
		}

		public PopupListAdapter(Context c, ArrayList<String> names)
		{
			inflater = LayoutInflater.from(c);
			this.names = names;
			showIcons = false;
		}

		/**
		 * Icon and text modes are exclusive. Whichever setter was called last decides what getView
		 * shows.
		 */
		public void setIcons(ArrayList<Integer> icons)
		{
			this.icons = icons;
			showIcons = true;
		}

		public void setNames(ArrayList<String> names)
		{
			this.names = names;
			showIcons = false;
		}
		
		public ArrayList<String> getNames()
		{
			return this.names;
		}
		

		/**
		 * The count is set separately and must not exceed the size of the list that is shown, or
		 * getView reads past its end.
		 */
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

			ViewHolder holderView;
			if (convertView == null)
			{
				holderView = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
				holderView.title = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.icon = (ImageView) convertView.findViewById(R.id.iv_name);
				convertView.setTag(holderView);
			}
			else
			{
				holderView = (ViewHolder) convertView.getTag();
			}

			if (showIcons)
			{
				holderView.title.setVisibility(View.GONE);
				holderView.icon.setVisibility(View.VISIBLE);
				if (icons != null)
				{
					holderView.icon.setImageResource(icons.get(position));
				}
			}
			else
			{
				holderView.title.setVisibility(View.VISIBLE);
				holderView.icon.setVisibility(View.GONE);
				if (names != null)
				{
					holderView.title.setText(names.get(position));
				}
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView title;
			ImageView icon;
		}
	}

    /**
	 * <p>说明：类型（列表）显示
	 */
    protected class GalleryAdapter extends BaseAdapter {
    	private LayoutInflater inflater = null;
		private int count = 0;
		
		public GalleryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return count;
		}
		public void setCount(int count){
			this.count = count;
		}
		@Override
		public Object getItem(int index) {
			return index;
		}
		
		@Override
		public long getItemId(int index) {
		    return index;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.online_page_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Positions beyond mSubCategories leave the recycled view's text unchanged.
			if(mSubCategories == null || index >= mSubCategories.size()) {
				return convertView;
			}
			viewHolder.title.setText(mSubCategories.get(index).title);
			return convertView;
		}
		
		private class ViewHolder {
			TextView title;
		}
		
    }
    /**
   	 * <p>说明：当前分类的子分类显示
   	 */
       protected class SubGalleryAdapter extends BaseAdapter 
       {
       	private LayoutInflater inflater = null;
   		private int count = 0;
   		
   		public SubGalleryAdapter(Context context) {
   			inflater = LayoutInflater.from(context);
   		}
   		
   		@Override
   		public int getCount() {
   			return count;
   		}
   		public void setCount(int count){
   			this.count = count;
   		}
   		@Override
   		public Object getItem(int index) {
   			return index;
   		}
   		
   		@Override
   		public long getItemId(int index) {
   		    return index;
   		}
   		
   		@Override
   		public View getView(int index, View convertView, ViewGroup parent) {
   			ViewHolder viewHolder = null;
   			if (convertView == null) {
   				convertView = inflater.inflate(R.layout.topic_gallery_item, null);
   				viewHolder = new ViewHolder();
   				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
   				convertView.setTag(viewHolder);
   			} else {
   				viewHolder = (ViewHolder) convertView.getTag();
   			}
   			// Shows the children of the sub category at currentSubCategoryIndex, so that index
   			// must point into mSubCategories.
   			if(mSubCategories == null || mSubCategories.get(currentSubCategoryIndex) == null)
   				return convertView;
   			SubCategory subCategory = mSubCategories.get(currentSubCategoryIndex);
   			if(subCategory == null || subCategory.children == null || subCategory.children.size() <=index)
   				return convertView;
   			SonSubCategory sonSubCategory = subCategory.children.get(index);
   			if(sonSubCategory != null)
   			{
   				viewHolder.title.setText(sonSubCategory.title);
   			}
   			return convertView;
   		}
   		
   		private class ViewHolder {
   			TextView title;
   		}
       }
	/**
	 * CategoryList
	 * <p>说明：列表种类适配器
	 */
	public final class EfficientAdapter extends BaseAdapter implements PullToRefreshListView.PullPinnedSectionListAdapter{
		private LayoutInflater inflater = null;
		private int count = 0;
		private int rowCount = 4;
		private ADAPTER_STYLE style = ADAPTER_STYLE.STYLE_NONE;
		private int loadState = 0;
		// 是否需要在该项上方显示分组标题
		@Override
		public boolean isPinnedItem(int position) {
			// Data index is one less than the list position, so list position 0 never gets a
			// header.
			position -= 1;
			if(position< 0)
				return false;
			if (getItemViewType(position) == 3)
				return false;
			VideoNode videoNode = null;
			// While m_Online is loading, nodes come from the search or online-video database,
			// chosen by m_bSearchMode. Otherwise they come from m_objVideoManager. The previous
			// node is looked up the same way below.
			if(m_Online != null && m_Online.isLoading())
			{
				if(m_bSearchMode)
					videoNode = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position);
				else
					videoNode = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position);
			}else
				videoNode = m_objVideoManager.getNode(position);
			if (videoNode == null)
				return false;
			if (videoNode.sourceFormat != null) {
				// sourceFormat "1" rows are grouped by day. A header starts a new group at the
				// first row, after a row of format "0", after a row without a match date, or when
				// the formatted day changes.
				if (videoNode.sourceFormat.equals("1")) {
					if (position == 0) {
						return true;
					}
					VideoNode nodePrev = null;
					if(m_Online != null && m_Online.isLoading())
					{
						if(m_bSearchMode)
							nodePrev = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position - 1);
						else
							nodePrev = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1);
					}
					else
					{
						nodePrev = m_objVideoManager.getNode(position - 1);
					}
					if (nodePrev != null && nodePrev.sourceFormat.equals("0")) {
						return true;
					}
					if (nodePrev == null || nodePrev.match == null || nodePrev.match.date == null) {
						return true;
					}
					String datePrev = KasUtil.formatDate(getResources().getString(R.string.str_date_format_2),KasUtil.parseDate(nodePrev.match.date));
					String date = KasUtil.formatDate(getResources().getString(R.string.str_date_format_2),KasUtil.parseDate(videoNode.match.date));
					if (datePrev.equals(date)) {
						return false;
					} else {
						return true;
					}
				} else {
					// Other rows are grouped by owner name. A header starts when the name differs
					// from the previous row's name, ignoring case. No header is shown when the
					// previous row has an empty owner id.
					if (videoNode.ownerId != null&& videoNode.ownerId.length() > 0) {
						String ownerId = KasUtil.getOwnerName(videoNode.ownerId);
						if (position == 0) {
							return true;
						}
						VideoNode nodePrev = null;
						if(m_Online != null && m_Online.isLoading())
						{
							if(m_bSearchMode)
								nodePrev = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position - 1);
							else
								nodePrev = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1);
						}
						else
							nodePrev = m_objVideoManager.getNode(position - 1);
						if (nodePrev != null && nodePrev.ownerId.length() > 0) {
							if (KasUtil.getOwnerName(nodePrev.ownerId).equalsIgnoreCase(ownerId)) {
								return false;
							} else {
								return true;
							}
						} else {
							return false;
						}
					}
				}
			}
			return false;
		}
		// 分组标题：日期或所属名称
		@Override
		public View getPinnedItemView(int position)
		{
			if (position < 0)
				return null;
			// No header view while loadState is non-zero.
			if (loadState != 0)
				return null;
			// A new view is inflated on every call; nothing is recycled here.
			View convertView = inflater.inflate(R.layout.online_pinned_item, null);
			TextView date = (TextView) convertView.findViewById(R.id.tv_select_date);
			if (date != null) {
				VideoNode videoNode = null;
				if(m_Online != null && m_Online.isLoading())
				{
					if(m_bSearchMode)
						videoNode = ((DBManager_OnlineSearch)DBManager_OnlineSearch.getInstance()).getNode(position);
					else
						videoNode = ((DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance()).getVideoNode(position);
				}else
					videoNode = m_objVideoManager.getNode(position);
				if (videoNode != null) {
					// Day headers show the formatted date plus the weekday. Owner headers show
					// only the owner name.
					if (videoNode.sourceFormat.equals("1")){
						String strDay = KasUtil.getWeekDay(KasUtil.parseDate(videoNode.match.date));
						date.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(videoNode.match.date)) + " " + strDay);
					} else {
						if (videoNode.ownerId != null&& videoNode.ownerId.length() > 0) {
							String ownerId = KasUtil.getOwnerName(videoNode.ownerId);
							date.setText(ownerId);
						}
					}
				}
			}
			return convertView;
		}

		private class ViewHolderChaneel {
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView commentCountText;
			TextView titleText;
			RelativeLayout container;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView emptyIcon;
		}

		private class ViewHolderLive {
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView dateText;
			TextView liveTitleText;
			TextView countText;
			ImageView badge;
			TextView alarmText;
			RelativeLayout container;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView emptyIcon;
		}

		private class ViewHolderSubject {
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView countText;
			ImageView iconImage;
			TextView titleText;
			RelativeLayout container;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView emptyIcon;
		}

		private class ViewHolderVideo {
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView titleText;
			TextView infoText;
			TextView durationText;
			TextView authorText;
			ImageView coverImage;
			ImageView favIcon;
			LinearLayout iconLayout;
			ImageView arrowIcon;
			ImageView bigScoreIcon;
			ImageView badgeImage;
			ImageView playIcon;
			TextView dateText;
			TextView secondDurationText;
			RelativeLayout.LayoutParams badgeParams;
			RelativeLayout.LayoutParams coverParams;
			TextView bottomText;
			RelativeLayout bottomLayout;
			RelativeLayout container;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView emptyIcon;
			LinearLayout bottomIconLayout;
		}
	}
	/**
	 * One page per row of arrIds. Page views are built by createItemView, and page selection is
	 * forwarded to onPageChanged.
	 */
	protected class KasPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		private Object[][] arrIds = null;

		public KasPageAdapter(Context objContext, Object[][] objData)
		{
			arrIds = objData;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			// Every page's root view carries its View_AbsBase in its tag. It is released before
			// the page is removed.
			View_AbsBase view = (View_AbsBase) ((View)object).getTag();
			view.release();
			((KasViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View arg0) {}
		
		@Override
		public int getCount()
		{
			return arrIds != null ? arrIds.length : 0;
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			View view = createItemView(position, arrIds); 
			((KasViewPager) container).addView(view, 0);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable data, ClassLoader arg1) {}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int iIndex)
		{
			onPageChanged(iIndex);
		}
	}
	/**
	 * 多个适配器组合，只显示当前选中的适配器内容
	 */
	protected final class MultiAdapter extends BaseAdapter
	{
		private List<BaseAdapter> adapters = null;
		private int current = 0;

		public MultiAdapter()
		{
			adapters = new ArrayList<BaseAdapter>();
		}

		public void addAdapter(BaseAdapter adapter)
		{
			adapters.add(adapter);
		}

		public void setCurrent(int current)
		{
			this.current = current;
		}

		@Override
		public int getCount()
		{
			// An out-of-range current index shows an empty list.
			return current >= 0 && current < adapters.size() ? adapters.get(current).getCount() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return current < adapters.size() ? adapters.get(current).getView(position, convertView, parent) : null;
		}

		/**
		 * Each adapter's view types are shifted by the type counts of the adapters before it.
		 * Example: if the first adapter has 2 types, the second adapter's type 0 becomes 2. This
		 * way a recycled view is never handed to a different adapter.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int index = 0;
			int typeOffset = 0;
			for (Adapter adapter : adapters)
			{
				int count = adapter.getCount();
				if (position < count && current == index)
				{
					return adapter.getItemViewType(position) + typeOffset;
				}
				position -= count;
				typeOffset += adapter.getViewTypeCount();
				index++;
			}
			return -1;
		}

		@Override
		public int getViewTypeCount()
		{
			// Sums the types of all adapters, not just the current one, so the count stays fixed
			// when setCurrent switches adapters.
			int typeCount = 0;
			for (Adapter adapter : adapters)
			{
				typeCount = adapter.getViewTypeCount() + typeCount;
			}
			return typeCount;
		}
	}
}
