/*
 * Shows the rooms of one category as a pull-to-refresh list with two rooms per row, read by index
 * from DBManager_ShowGirl. Loading is driven from outside: ShowGirlManager is asked to refresh or
 * to fetch the next page, and the caller reports back through setItemCount, setHasMoreData,
 * refreshView, finishRefresh and resetLoading. The loadingMore and refreshing flags are set here
 * when a request starts and are cleared only by those callbacks. Scrolling to the last row, with
 * more data and no page load pending, requests the next page.
 */
package com.jalvebex.video.ui.showgirl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.ui.Fragment_CategoryBase;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.ViewHolder;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;

/**
 * 
 * 类名称: Fragment_ShowGirl <br/>
 * 功能描述:秀场——某一分类下的所有房间列表 <br/>
 * 修改备注： <br/>
 */
public class Fragment_ShowGirl extends Fragment_CategoryBase implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
    /**
     * Created in onCreateView; showEmptyView and showLoadingView dereference it, so they must not
     * run before the view exists.
     */
    private PullToRefreshListView listView18 = null;
    private ListAdapter adapter = null;
    /**
     * Category whose rooms are listed; sent to ShowGirlManager as a string.
     */
    private int categoryId5;
    /**
     * Starts true, so the first load counts as a refresh until finishRefresh clears it.
     */
    private boolean refreshing = true;

    /**
     * 
     * 方法名称: newInstance <br/>
     * 功能描述: creates a Fragment for the given category. <br/>
     * 修改备注： <br/>
     * 
     * @param categoryId
     *            the category to list
     * @return one instance of Fragment
     */
    public static Fragment_ShowGirl newInstance(int categoryId)
    {
        Fragment_ShowGirl f = new Fragment_ShowGirl();
        // The field is set for immediate use and also saved in the arguments, because when the
        // system re-creates the fragment it uses the no-arg constructor and only the arguments
        // survive; onCreate restores the value from them.
        f.categoryId5 = categoryId;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null)
        {
            categoryId5 = getArguments().getInt("categoryId", categoryId5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_show_girl_fragment, container, false);
        listView18 = (PullToRefreshListView) view.findViewById(android.R.id.list);
        adapter = new ListAdapter(inflater);
        // The adapter starts with count 0, so no rows appear until refreshView supplies a count.
        listView18.setRefreshAdapter(adapter);
        listView18.setOnScrollListener(this);
        listView18.setRefreshListener(this);
        // Runs after listView18 is assigned, since initViews calls showLoadingView, whose override
        // changes the list's visibility.
        initViews(view);
        return view;
    }

    private void initViews(View view)
    {
        emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        loadingProgress = (ProgressBar) view.findViewById(R.id.pv_loading);
        showLoadingView(true);
    }

    @Override
    public void showEmptyView(boolean show, String statusinfo)
    {
        super.showEmptyView(show, statusinfo);
        // The list and the empty overlay are shown one at a time: the list is hidden while the
        // overlay is visible.
        listView18.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void showLoadingView(boolean show)
    {
        super.showLoadingView(show);
        listView18.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * 
     * 方法名称: refreshView <br/>
     * 功能描述: 刷新当前的页面 <br/>
     * 修改备注： <br/>
     */
    public void refreshView()
    {
        if (adapter != null)
        {
            // Callers set the count with setItemCount before calling this; a count of 0 shows the
            // no-data message instead of the list.
            if (loadedCount > 0)
            {
                showEmptyView(false, null);
            }
            else
            {
                showEmptyView(true, getString(R.string.STR_NO_DATA));
            }
            // The count is a number of rows, not rooms: getView fills row n with rooms 2n and
            // 2n+1.
            adapter.setCount(loadedCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 
     * 方法名称: setItemCount <br/>
     * 功能描述: set the current loaded data count.<br/>
     * 修改备注： <br/>
     * 
     * @param count
     *            the loaded data count.
     */
    public void setItemCount(int count)
    {
        this.loadedCount = count;
    }

    /**
     * 
     * 方法名称: getItemCount <br/>
     * 功能描述: get the current loaded data count. <br/>
     * 修改备注： <br/>
     * 
     * @return the current loaded data count.
     */
    public int getItemCount()
    {
        return this.loadedCount;
    }

    /**
     * 
     * 方法名称: setHasMoreData <br/>
     * 功能描述: set whether or not it should load more Data. <br/>
     * 修改备注： <br/>
     * 
     * @param has
     *            whether or not it should load more Data.
     */
    public void setHasMoreData(boolean has)
    {
        this.hasMore = has;
    }

    /**
     * 
     * 方法名称:loadMore <br/>
     * 功能描述:加载更多 <br/>
     * 修改备注： <br/>
     */
    private void loadMore()
    {
        // Without a network only a toast is shown, and loadingMore keeps the true value set by
        // onScroll, so no further page is requested until resetLoading is called.
        if (KasUtil.isNetworkAvailable())
        {
            ShowGirlManager.getInstance().loadNextPage(String.valueOf(categoryId5));
        }
        else
        {
            Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish refresh.
     */
    public void finishRefresh()
    {
        //刷新完成，返回listview初始化状态
        if (listView18 != null)
        {
            // Returns the pull header to its idle state; skipped when the view has not been
            // created yet.
            listView18.refreshComplete();
        }
        this.refreshing = false;
    }

    /**
     * set loading state false.
     */
    public void resetLoading()
    {
        // Must be called once a page request ends, since onScroll requests no further page while
        // loadingMore is true.
        this.loadingMore = false;
    }

    public boolean isLoading()
    {
        return this.loadingMore;
    }

    /**
     * 
     * 方法名称:isRefreshing <br/>
     * 功能描述:判断当前是否是刷新状态 <br/>
     * 修改备注： <br/>
     * 
     * @return boolean
     */
    public boolean isRefreshing()
    {
        return refreshing;
    }

    /*
     * 实现自定义的RefreshListener,不用调用AsyncTack
     */
    @Override
    public void onRefresh()
    {
        //开始手动刷新数据
        refreshing = true;
        if (KasUtil.isNetworkAvailable())
        {
            // The result arrives later; refreshing stays true until finishRefresh is called.
            ShowGirlManager.getInstance().refreshSgList(String.valueOf(categoryId5));
        }
        else
        {
            Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
            // Ends the refresh at once so the pull header does not stay in its refreshing state.
            finishRefresh();
        }
    }

    /*
     * 滚动状态改变时的调用方法 优化滚动
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        updateScrollState(view, scrollState);
    }

    /*
     * 滚动时的调用方法
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The first test is true once the last visible row reaches index loadedCount - 1, the
        // final row; lists of one row or fewer never load more.
        if ((firstVisibleItem + visibleItemCount > (loadedCount - 1)) && (loadedCount > 1)
                && (loadedCount < Integer.MAX_VALUE))
        {
            // PAGE_SIZE / 2 + PAGE_SIZE % 2 is PAGE_SIZE halved and rounded up, so with PAGE_SIZE
            // 20 the divisor is 10 and a page is only requested when loadedCount is 11, 21, 31 and
            // so on; any other count is taken as a final, partial page. getView applies the same
            // test to show its loading row.
            if ((((loadedCount - 1) % (PAGE_SIZE / 2 + PAGE_SIZE % 2)) == 0) && hasMore && !loadingMore)
            {
                //页码逐渐增大
                loadingMore = true;
                loadMore();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
    }

    /**
     * Supplies row views: count comes from loadedCount, getItem and getItemId carry no data, and
     * each row reads its two rooms directly from the database.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        private int count;

        public ListAdapter(LayoutInflater mInflater)
        {
            inflater = mInflater;
        }

        public void setCount(int num)
        {
            count = num;
        }

        @Override
        public int getCount()
        {
            return this.count;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent)
        {
            if (converView == null)
            {
                //如果没有convertView被传进来
                converView = inflater.inflate(R.layout.show_girl_item_layout, null);
            }

            // Same condition as in onScroll: the final row becomes a loading placeholder, with its
            // content section hidden, when the count sits on a half-page boundary and more data
            // exists.
            boolean showLoading = (position > 0) && (position == count - 1) && (((count - 1) % (PAGE_SIZE / 2 + PAGE_SIZE % 2)) == 0)
                    && hasMore;
            if (showLoading)
            {
                ViewHolder.findView(converView, R.id.item_loading).setVisibility(View.VISIBLE);
                ViewHolder.findView(converView, R.id.item_content).setVisibility(View.GONE);
            }
            else
            {
                ViewHolder.findView(converView, R.id.item_loading).setVisibility(View.GONE);
                ViewHolder.findView(converView, R.id.item_content).setVisibility(View.VISIBLE);
            }
            DBManager_ShowGirl dbManager = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
            int left_index = position * 2;
            int right_index = position * 2 + 1;
            // Row 3 reads rooms 6 and 7; a null right room means the total is odd and that column
            // is hidden below.
            final RoomInfo left = dbManager.getRoom(left_index, false);
            final RoomInfo right = dbManager.getRoom(right_index, false);
            if (left != null)
            {
                //左边封面
                HttpThumbnailView thumb = (HttpThumbnailView) ViewHolder.findView(converView, R.id.icon);
                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                // Each cover is half the screen width minus 15dp, with height a fixed fraction of
                // the width; on a 1080-pixel screen at density 3 that is 540 - 45 = 495 wide and
                // (int)(495 * 0.7589...) = 375 high.
                params.width = (VideoBox.getScreenWidth() / 2 - KasUtil.dip2px(15.0F));
                params.height = (int) (params.width * 0.7589285969734192);
                // The size is applied before the cover load that follows, which casts mContext to
                // IDispThumbnail, so the hosting activity must implement that interface or a
                // ClassCastException is thrown.
                thumb.setLayoutParams(params);
                //加载封面
                thumb.loadView(left.coverUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) mContext,
                        KasUtil.getThumbnailPath(left.coverUrl), null, null, R.drawable.default_thumbnail);
                //名字
                ((TextView) ViewHolder.findView(converView, R.id.tv_name)).setText(left.name);
                //看过的人数
                ((TextView) ViewHolder.findView(converView, R.id.tv_watch)).setText(KasUtil.formatNumber(left.watchCount));
                //级别
                ((TextView) ViewHolder.findView(converView, R.id.tv_level)).setText(String.valueOf(left.level));
                //点击事件
                RelativeLayout rlLeft = (RelativeLayout) ViewHolder.findView(converView, R.id.rl_column);
                // The listener captures this row's room and replaces any listener the recycled
                // view carried for this column.
                rlLeft.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        ShowGirlUtil.openShowGirl(mContext, left);
                    }
                });
            }

            RelativeLayout rlRight = (RelativeLayout) ViewHolder.findView(converView, R.id.rl_column_2);
            if (right != null)
            {
                rlRight.setVisibility(View.VISIBLE);
                //封面
                HttpThumbnailView thumb = (HttpThumbnailView) ViewHolder.findView(converView, R.id.icon_2);
                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                params.width = (VideoBox.getScreenWidth() / 2 - KasUtil.dip2px(15.0F));
                params.height = (int) (params.width * 0.7589285969734192);
                thumb.setLayoutParams(params);
                //加载封面
                thumb.loadView(right.coverUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) mContext,
                        KasUtil.getThumbnailPath(right.coverUrl), null, null, R.drawable.default_thumbnail);
                //名字
                ((TextView) ViewHolder.findView(converView, R.id.tv_name_2)).setText(right.name);
                //看过的人数
                ((TextView) ViewHolder.findView(converView, R.id.tv_watch_2)).setText(KasUtil.formatNumber(right.watchCount));
                ((TextView) ViewHolder.findView(converView, R.id.tv_level_2)).setText(String.valueOf(right.level));
                //点击事件
                rlRight.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        ShowGirlUtil.openShowGirl(mContext, right);
                    }
                });
            }
            else
            {
                // INVISIBLE rather than GONE keeps the empty column's space, so the left cover
                // stays on its half of the row.
                rlRight.setVisibility(View.INVISIBLE);
            }
            return converView;
        }
    }
}
