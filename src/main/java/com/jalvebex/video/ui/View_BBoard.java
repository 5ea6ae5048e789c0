/*
 * Binds the billboard activity's list page. init looks up the list, the empty-state views and an
 * optional header gallery inside a root view, creates the activity's inner adapters, and registers
 * the activity as item-click, scroll and refresh listener. After that the activity drives the page
 * through updateItems, showEmptyMessage, showLoadingState and updateGallery, which pass counts and
 * load states on to the adapters. release drops the list, adapter and view references.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

/**
 * @ClassName: View_BBoard 
 * @Description: 自定义PullToRefreshListView类
 */
public class View_BBoard extends View_AbsBase
{
	private Activity_Billboard.EfficientAdapter		adapter				= null;
	private Activity_Billboard						billboardActivity	= null;
	/**
	 * 排行榜头部
	 */
	private KasAndroidGallery						headGallery			= null;
	private Activity_CategoryBase.SubGalleryAdapter	galleryAdapter		= null;

	protected View_BBoard()
	{
	}

	/**
	* Title:init
	* @Description: 初始化
	 */
	protected void init(Context mContext, Activity_Billboard activity, View root)
	{
		// Any null argument leaves every field null; the public methods all null-check, so they
		// then do nothing.
		if(mContext == null || activity == null || root == null)
		{
			return;
		}
		context = mContext;
		billboardActivity = activity;
		listView = (PullToRefreshListView) root.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		emptyImage = (ImageView) root.findViewById(R.id.iv_empty);
		emptyImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the empty image reloads through the activity only when the network is
				// available; otherwise a toast explains why nothing happens.
				if(KasUtil.isNetworkAvailable())
				{
					billboardActivity.refreshData();
				}
				else
				{
					Toast.makeText(context, context.getResources().getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		emptyText = (TextView) root.findViewById(R.id.tv_empty);
		progressBar = (ProgressBar) root.findViewById(R.id.pv_loading);
		// Both adapters are inner classes of the activity, so they are created through the
		// activity instance.
		adapter = billboardActivity.new EfficientAdapter(context);
		headGallery = (KasAndroidGallery) root.findViewById(R.id.head_gallery);
		//子目录
		if(headGallery != null)
		{
			galleryAdapter = billboardActivity.new SubGalleryAdapter(context);
			headGallery.setAdapter(galleryAdapter);
			headGallery.setOnItemClickListener(billboardActivity.itemClickListener);
			// The gallery starts hidden and is shown by updateGallery once it receives a positive
			// count.
			headGallery.setVisibility(View.GONE);
		}
		listView.setRefreshAdapter(adapter);
		listView.setEmptyView(root.findViewById(R.id.rl_empty));
		listView.setOnItemClickListener(billboardActivity);
		listView.setOnScrollListener(billboardActivity);
		listView.setRefreshListener(billboardActivity);
	}

	/**
	 * @Title: updateGallery
	 * @Description: 更新排行榜存在子目录的情况
	 */
	public void updateGallery(int count)
	{
		// A count of zero or below hides the gallery; a positive count shows it, passes the count
		// to its adapter and refreshes it.
		if(headGallery != null && count > 0)
		{
			headGallery.setVisibility(View.VISIBLE);
			galleryAdapter.setCount(count);
			galleryAdapter.notifyDataSetChanged();
		}
		else if(headGallery != null)
		{
			headGallery.setVisibility(View.GONE);
		}
	}

	public boolean isGalleryVisible()
	{
		if(headGallery != null && headGallery.getVisibility() == View.VISIBLE)
		{
			return true;
		}
		return false;
	}

	/**
	 * @Title: scrollGalleryTo
	 */
	public void scrollGalleryTo(int index)
	{
		if(headGallery != null)
		{
			headGallery.onScroll2Screen(index);
		}
	}

	/**
	 * headGallery and galleryAdapter are not cleared, so the gallery methods still reach them
	 * after release, while the adapter-based methods become no-ops.
	 */
	@Override
	protected void release()
	{
		listView = null;
		adapter = null;
		context = null;
		billboardActivity = null;
		emptyImage = null;
		emptyText = null;
		progressBar = null;
	}

	/**
	* @Title:updateItems
	* @Description: 更新列表长度
	 */
	public void updateItems(int size)
	{
		if(adapter != null)
		{
			// Load state 0 with no message goes with a new item count. showEmptyMessage uses state
			// 2 with its text, and showLoadingState uses state 1.
			adapter.setLoadState(0, null);
			adapter.setItemCount(size);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	* @Title:showEmptyMessage
	* @Description: 显示一个空的界面
	 */
	public void showEmptyMessage(String msg)
	{
		if(adapter != null)
		{
			adapter.setLoadState(2, msg);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	* @Title:showLoadingState
	* @Description: 显示加载状态
	*/
	public void showLoadingState()
	{
		if(adapter != null)
		{
			adapter.setLoadState(1, null);
			adapter.notifyDataSetChanged();
		}
	}
}
