/*
 * Holds the pull-to-refresh list, the empty-state views and the loading and refreshing flags
 * shared by the list pages. Subclasses assign the protected view fields in their own init and
 * clear them in release. The two flags are plain state that callers set and read; nothing in this
 * class changes them.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.widget.PullToRefreshListView;

/**
 * @ClassName: View_AbsBase
 * @Description: 自定义PullToRefreshListView父类
 */
public abstract class View_AbsBase
{
	/**页面的列表 */
	protected PullToRefreshListView	listView		= null;
	/**上下文 */
	protected Context				context			= null;
	/**
	 * The empty-state views are assigned by subclasses. showMessage uses all three without null
	 * checks, so it must not run before they are set.
	 */
	protected ImageView				emptyImage		= null;
	protected TextView				emptyText		= null;
	protected ProgressBar			progressBar		= null;
	/** 正在loading数据big loading是否在加载中*/
	protected boolean				loading			= false;
	/** 下拉刷新是否进行中 */
	protected boolean				refreshing		= false;

	protected View_AbsBase()
	{
	}

	/**
	* @Title: refresh
	* @Description: 更新
	 */
	public void refresh()
	{
		// refresh only ends a pull-to-refresh gesture on the list; it does not reload any data.
		if(listView != null)
		{
			listView.refreshComplete();
		}
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}

	/** 下拉刷新结束 */
	public void onRefreshComplete()
	{
		refresh();
	}

	/**
	 * @return the loading
	 */
	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * @param loading the loading to set
	 */
	public void setLoading(boolean loading)
	{
		this.loading = loading;
	}
	
	/**
	 * @return the listView
	 */
	public ListView getListView()
	{
		return listView;
	}

	/**
	* @Title: showLoading
	* @Description: 显示加载动画
	 */
	protected void showLoading(boolean isShow)
	{
		// Only showing is handled here: false does nothing, and hiding the spinner is left to
		// showMessage.
		if(progressBar != null && isShow)
		{
			emptyImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示空数据
	 * @param isShow 是否显示图标
	 * @param strMsg 显示文字
	 */
	protected void showMessage(boolean isShow, String strMsg)
	{
		if(isShow)
		{
			emptyImage.setVisibility(View.VISIBLE);
			// A null message keeps whatever text is already in the view, such as the loading text.
			if(strMsg != null)
			{
				emptyText.setText(strMsg);
			}
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		// The progress bar is hidden in both branches, so any message replaces the loading state.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * @Title: release
	 * @Description: 资源释放
	 */
	protected abstract void release();
}
