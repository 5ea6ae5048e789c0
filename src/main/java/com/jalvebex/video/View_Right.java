/*
 * Shows the home screen's category list in a fragment kept as one static instance, and opens an
 * activity when a category is tapped. On each resume the categories come from the home database
 * table "cttable", which is filled from all categories when it is missing. The adapter's item
 * count is set from that list, and getView reads the same shared list by position. Dragging a row
 * reorders the list, renumbers its sort indexes and writes it to both "cttable" and "cttableex".
 * The view is inflated in onCreateView and wired in onActivityCreated, so the adapter exists
 * before onResume uses it.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_KKTV;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.dslv.DragSortListView;

import java.util.ArrayList;

/**
 *@fileName View_Right.java
 *@description 首页右侧列表(分类列表)
 */
public class View_Right extends Fragment 
{
	private static Context appContext = null;							// 上下文关系
	private static View_Right instance = null;
	private MenuAdapter menuAdapter = null;									// 分类列表适配器
	@SuppressWarnings("unused")
	private boolean loaded = false;																			
	private View rootView = null;											// 保存View
	private ArrayList<Category> categories = null;							// 分类
	private boolean pendingSnsUpdate = false;
	
	/**
	 * Creates the instance on the first call only, but every call replaces the stored context,
	 * which the adapter and click handler later use.
	 */
	public static View_Right getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new View_Right();
		}
		appContext = context;
		return instance;
	}
	
	/**
	 * Returns the instance without creating it, so the result is null before any getInstance call
	 * or after release2.
	 */
	public static View_Right peekInstance()
	{
		return instance;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews(rootView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.pendingSnsUpdate = true;
	}
	@Override
	public void onResume()
	{
		// 从本地获取分类信息
		DBManager_Home manager = (DBManager_Home)DBManager_Home.getInstance();
		// When the table is missing it is filled from the full category list, so later resumes
		// read the stored order.
		if(manager.hasTable("cttable"))
		{
			categories = manager.getCategories("cttable", false);
		}
		else
		{
			categories = manager.getAllCategories();
			manager.clearTable("cttable");//删除已有的旧表
			manager.saveCategories(categories,"cttable");
		}
		if(categories != null)
		{
			int nSize = categories.size();
			// The count is updated for every list, empty or not. getView indexes categories by
			// position, so itemCount must never exceed categories.size().
			if(nSize >= 0)
			{
				menuAdapter.setItemCount(nSize);
				menuAdapter.notifyDataSetChanged();
			}
		}
		// 仅在创建后的第一次恢复时刷新通知
		if (pendingSnsUpdate)
		{
			pendingSnsUpdate = false;
			updateSnsNotify(true);
		}	
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.home_view_right, null);
		return rootView;
	}
	
	/** 初始化  */
	public void initViews(View view)
	{
		KasLog.debug("View_Right", "init() <-----");
		// 界面
		View one = view.findViewById(R.id.ll_panel);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		params.width = FrameLayout.LayoutParams.FILL_PARENT;
		params.height = FrameLayout.LayoutParams.FILL_PARENT;
		one.setLayoutParams(params);
		// 分类列表
		DragSortListView lv = (DragSortListView)view.findViewById(R.id.lv_list);
		menuAdapter = new MenuAdapter(appContext);
		lv.setOnItemClickListener(itemClickListener);
		lv.setAdapter(menuAdapter);
		lv.setDropListener(dropListener);
		KasLog.debug("View_Right", "init() ----->");
	}
	/**
	 * Called by the list when a drag ends, with the row's old and new positions.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			moveCategory(from, to);			
		}
	};
	/**
	 * Moves one category so that it ends at index to. Moving down, for example from=1 and to=3 in
	 * [A,B,C,D,E], first inserts B at index 4, giving [A,B,C,D,B,E]. Removing index 1 then gives
	 * [A,C,D,B,E], so B sits at index 3. Inserting first keeps index from valid. Moving up removes
	 * first, because an earlier insert point does not shift.
	 */
	private void moveCategory(int from, int to)
	{
		if (from == to)
			return;
		KasLog.debug("View_Right", "Drag: from="+from+"  to="+to);
		if(from>to)
		{
			Category one = categories.get(from);
			categories.remove(from);
			categories.add(to, one);
		}
		else
		{
			Category one = categories.get(from);
			categories.add(to+1, one);
			categories.remove(from);
		}
		saveCategories(categories);
		menuAdapter.notifyDataSetChanged();
	}
	/**
	 * Sets each sort index to the category's list position (0, 1, 2, ...) and stores the list in
	 * both tables, so either table gives back the dragged order.
	 */
	private void saveCategories(ArrayList<Category> categories)
	{
		DBManager_Home manager = (DBManager_Home)DBManager_Home.getInstance();
		int index = 0;
		for (Category category:categories) 
		{
			category.setSortIndex(String.valueOf(index));
			index++;
		}
		manager.saveCategories(categories, "cttable");
		manager.saveCategories(categories, "cttableex");
	}
	/**
	 * 清空静态变量
	 */
	public static void release2()
	{
		// Afterwards peekInstance returns null, and the next getInstance builds a new fragment.
		KasLog.debug("View_Right", "release() <-----");
		appContext = null;
		instance = null;
		KasLog.debug("View_Right", "release() ----->");
	}
	/**
	 * 分类列表适配器
	 *
	 */
	private final class MenuAdapter extends BaseAdapter
	{
		/** 分类列表项数量 */
		private int itemCount = 0;
		private Context context = null;
		public MenuAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			this.context = context;
		}
		/**
		 * Reports only the count last given to setItemCount, which starts at zero, so the list
		 * stays empty until onResume or onMessage sets it.
		 */
		@Override
		public int getCount()
		{
			return itemCount;
		}
		
		/**
		 * 设置分类列表项数量
		 * @param num 列表项数量
		 */
		public void setItemCount(int num)
		{
			itemCount = num;
		}

		/**
		 * Returns the position, not the Category; the click handler reads categories by position
		 * itself.
		 */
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
			ViewHolder holder;
			// Only a new row is inflated and gets a holder; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.home_view_right_listitem, null);
				holder = new ViewHolder();
				holder.icon = (HttpThumbnailView)convertView.findViewById(R.id.iv_online_icon);
				holder.icon.setVisibility(View.VISIBLE);
				holder.name = (TextView)convertView.findViewById(R.id.tv_home_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			if (categories != null) 
			{
				Category one = categories.get(position);
				String sCTCode = one.getCid();
				// A code with a bundled icon uses the drawable found under the cticon_ prefix, and
				// it is applied only when that id is nonzero.
				if(KasUtil.hasLocalIcon(sCTCode))
				{
					int nIcon = KasUtil.getDrawableId(context, sCTCode, "cticon_");
					if (nIcon != 0) 
					{
						holder.icon.setImageResource(nIcon);
					}
				}
				else
				{
					// Otherwise the icon is loaded from the category's URL, with a derived
					// thumbnail URL and cticon_default as the fallback image.
					String strImageURL = one.iconUrl;
					String strThumbImageURL = KasUtil.getThumbnailUrl(strImageURL);
					holder.icon.loadView(strImageURL, null, strThumbImageURL, null, null, R.drawable.cticon_default);
				}
				holder.name.setText(one.getName());
			}
			return convertView;
		}
		private LayoutInflater inflater;
		class ViewHolder
		{
			HttpThumbnailView icon;
			TextView name;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			if(categories != null && categories.get(position) != null)
			{
				Category one = categories.get(position);
				String tagflag = one.getCid();
				// Only code "23" opens Activity_KKTV, with the title and code. Every other
				// category opens Activity_Online, which also receives the tag flag.
				if(tagflag.equals("23"))
				{
					Intent itVideo = new Intent(appContext, Activity_KKTV.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.videotitle", one.getName());
					bundle.putString("com.jalvebex.video.cid", one.getCid());
					itVideo.putExtras(bundle);
					appContext.startActivity(itVideo);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(appContext, Activity_Online.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.cid", one.getCid());
					bundle.putString("com.jalvebex.video.tagflag", one.getTagFlag());
					bundle.putString("com.jalvebex.video.videotitle", one.getName());
					intent.putExtras(bundle);
					appContext.startActivity(intent);
				}
			}
		}
	};
	private void updateSnsNotify(boolean bTimeout)
	{
		// The refresh is requested only for a logged-in user; otherwise nothing happens.
		if (KasUtil.isLoggedIn())
		{
			SNSManager.getInstance().refreshNotify(13, bTimeout);
		}
	}
	/**
	 * Reloads the list when loading ends with result 0 and at least one entry. It prefers
	 * cttableex, which the drag path also writes, over cttable. Here the count comes straight from
	 * categories.size(). All other message types are ignored.
	 */
	public void onMessage(IMsg msg)
	{
		switch (msg.getType())
		{		
			case TYPE_GETCATEGORYLIST_COMPLETE_HOME:
			{
				if (msg.getResult() == 0 && msg.getCount() > 0)
				{
					DBManager_Home dbhome = (DBManager_Home)DBManager_Home.getInstance();
					String sTableName = "cttable";
					if(dbhome.hasTable("cttableex"))
					{
						sTableName = "cttableex";
					}
					categories = dbhome.getCategories(sTableName, false);
					menuAdapter.setItemCount(categories.size());
					menuAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:
			{
				break;
			}
		} 
	}
}
