/*
 * Shows a tabbed pager with one show-girl list fragment per source stored in the local database,
 * and drives list loading for the selected tab. onResume asks ShowGirlManager for data, and the
 * answers come back as messages to onMsg2. COMPLETE stores the item count in the inherited counter
 * and sets the fragment's more-data flag. DB_READY either queries stored rows or, on the first
 * successful reply, builds the pages through loadPages. sources stays null until the pages are
 * built, and several branches use that to choose between the full-screen status view and the
 * current fragment's own empty view or a toast.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.datastruct.SGSource;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.ui.showgirl.Fragment_ShowGirl;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据配置展示的看的妹子列表
 * @description 显示的姐姐根据后台配置决定
 */
public class Activity_ChuShouRoom extends Activity_CategoryBase implements ViewPager.OnPageChangeListener {

    /**
     * Parallel to sources: the fragment at index i shows the source at index i, and both lists are
     * indexed by pager position.
     */
    private List<Fragment_ShowGirl> fragments = null;
    private Fragment_ShowGirl currentFragment = null;
    private int currentPosition = 0;

    /**
     * Stays null until loadPages reads it from the database; null is the sign that the pages have
     * not been built yet.
     */
    private List<SGSource> sources = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_show_girl_layout);
        // Calling finish in onCreate makes Android skip onStart and onResume, so no request is
        // sent when the app is not initialised.
        if(!VideoBoxApp.mbInited){//如果没有Init，直接Finish掉
            finish();
        }else {
            initTitle();        //标题栏
            initEmptyViews();
        }
    }

    private void initTitle() {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        Bundle bd = getIntent().getExtras();
        String ctitle = null;
        if(null!=bd){
            ctitle = bd.getString("com.jalvebex.video.videotitle");
        }
        // Falls back to the default title string when the intent has no extras or no title extra.
        tv.setText(ctitle!=null?ctitle:getString(R.string.chushou_title));
        tv.setOnClickListener(backClickListener);
    }

    /**
     * 选择当前的栏目
     *
     * @param sources
     * @param pager
     */
    private void selectCurrentItem(List<SGSource> sources, ViewPager pager) {
        if (null == sources || null == pager) return;
        Intent intent = getIntent();
        if(null==intent) return;
        // Takes the first source whose type equals the itemtype extra, which defaults to 0; for
        // types 3, 5, 7 and extra 5 the pager moves to position 1. With no match, currentPosition
        // keeps its value and the pager is not moved.
        int currendId = intent.getIntExtra("com.jalvebex.video.itemtype", 0);
        int tmpPosition = 0;
        for (SGSource source : sources) {
            if (source.getType() == currendId) {
                currentPosition = tmpPosition;
                pager.setCurrentItem(currentPosition);
                break;
            }
            tmpPosition++;
        }
    }

    /**
     * 加载所有的Pages
     */
    private void loadPages() {
        if (null == context) return;
        ViewPager viewPage = (ViewPager) findViewById(R.id.view_pager);
        viewPage.setVisibility(View.VISIBLE);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_tab);

        // Once sources is set here, later messages no longer treat the screen as a first load, so
        // loadPages is not called again.
        DBManager_ShowGirl manager = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
        sources = manager.getSources();
        if (null != sources && sources.size() > 0) {
            //有数据时隐藏空白提示
            showStatus(false, null);
            findViewById(R.id.rl_empty).setVisibility(View.GONE);
            fragments = new ArrayList<Fragment_ShowGirl>(sources.size());
            int size = sources.size();
            for (int i=0;i<size;i++) {
                // Each fragment is created with its source's type, so fragment i lists the data
                // for sources.get(i).
                fragments.add(Fragment_ShowGirl.newInstance(sources.get(i).getType()));
            }
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, sources);
            viewPage.setAdapter(adapter);
            // Keeps every other page alive, so switching tabs does not destroy fragments that
            // already hold items.
            viewPage.setOffscreenPageLimit(sources.size()-1);
            // The tab strip is shown, and reports page changes to onPageSelected, only when there
            // are at least two sources.
            if (size > 1) {
                tabs.setViewPager(viewPage);
                tabs.setOnPageChangeListener(this);
                tabs.setIndicatorColor(Color.WHITE);//白色
            } else {
                tabs.setVisibility(View.GONE);
            }
            //如果有多个view显示的时候，直接显示相应的
            selectCurrentItem(sources, viewPage);
            // Must run after selectCurrentItem so that the current fragment and the request below
            // match the selected tab.
            currentFragment = fragments.get(currentPosition);
            this.requestShowGirlList(String.valueOf(sources.get(currentPosition).getType()), false);
        } else {//全部数据都没有的情况
            showStatus(true, getString(R.string.STR_NO_DATA));
        }
    }

    /**
     * Serves the shared fragment and source lists to the pager; each tab title is its source's
     * getUrl value.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment_ShowGirl> fragments = null;
        private List<SGSource> sources = null;

        public TabPagerAdapter(FragmentManager fm, List<Fragment_ShowGirl> fragments, List<SGSource> sources) {
            super(fm);
            this.fragments = fragments;
            this.sources = sources;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return null != fragments ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sources != null ? sources.get(position).getUrl() : "";
        }

    }

    /**
     * 请求房间列表
     *
     * @param csId
     * @param isInit 是否是首次加载
     */
    private void requestShowGirlList(String csId, boolean isInit) {
        // Online, the request goes to ShowGirlManager and its results return through onMsg2.
        // Offline, the message depends on progress: full-screen before the pages exist, the
        // fragment's empty view when the current tab has no items, otherwise a toast.
        if (KasUtil.isNetworkAvailable()) {
            ShowGirlManager.getInstance().loadSgList(csId, isInit);
        } else {
            if(null==sources){//第一次加载的时候
                showStatus(true, getString(R.string.s_network_busy));
            } else {
                if(null!=currentFragment && currentFragment.getItemCount()<=0){//第二次加载的时候
                    currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
                } else {
                    Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onMsg2(IMsg msg) {
        switch (msg.getType()) {
            case TYPE_GETSGLIST_START://从提交请求到回调返回前
            {
                // The full-screen spinner is used only before the pages exist; after that the
                // fragment keeps its content visible.
                if (null == sources) {
                    showLoading(true);
                }
                if (null != currentFragment) {
                    // More-data stays off while a request is in flight; COMPLETE sets it again
                    // from the new count.
                    currentFragment.setHasMoreData(false);
                }
                break;
            }
            case TYPE_GETSGLIST_DB_READY://timeline返回后
            {
                // An extra of 0 is handled as success; any other value takes the error branch
                // below.
                if (0 == msg.getExtra()) {
                    isLoadingMore = false;
                    // On an empty result counter is decremented only when positive and
                    // currentFragment.isLoading() holds, so it never drops below 0 here.
                    if (msg.getCode() > 0) {
                        // With a positive code the manager is asked to query; with zero or less
                        // the fragment is redrawn with the current count.
                        ShowGirlManager.getInstance().query();
                    } else {//没有查到数据就认为失败了
                        if (counter > 0) {
                            if (currentFragment != null) {
                                if(currentFragment.isLoading())
                                counter--;
                            }
                        }
                        KasLog.debug("Activity_ChuShouRoom", "TYPE_GETSGLIST_DB_READY miCount = " + counter);
                        this.refreshFragmentCount();
                    }
                    // Runs on the first successful reply, with or without data; loadPages then
                    // sends a request for the selected tab, whose reply finds sources already set.
                    if (null == sources) {//第一次加载的时候
                        this.loadPages();
                    }
                } else {//服务器返回错误直接显示加载失败
                    // counter <= 0 means nothing has been counted for this tab, so the failure
                    // replaces the content; once items are counted, only a toast is shown.
                    if (counter <= 0) {
                        if (null == sources) {
                            showStatus(true, getString(R.string.s_network_busy));
                        } else {
                            if (null != currentFragment) {
                                if(currentFragment.getItemCount()<=0){
                                    currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every DB_READY, success or error, so the fragment's loading and
                // refresh indicators are always cleared.
                if (null != currentFragment) {
                    currentFragment.resetLoading();
                    if(currentFragment.isRefreshing()){
                        currentFragment.finishRefresh();
                    }
                }
                break;
            }
            case TYPE_GETSGLIST_COMPLETE://timeline返回前
            {
                if (0 == msg.getExtra()) {
                    // On a successful COMPLETE, the message code is the item count for the current
                    // request.
                    counter = msg.getCode();
                    KasLog.debug("Activity_ChuShouRoom", "TYPE_GETSGLIST_COMPLETE miCount = " + counter);
                    // counter is bumped by one only when it is a positive multiple of pageSize, e.g. with pageSize
                    // 10, counter 20 becomes 21; the MAX_VALUE check keeps the increment from
                    // overflowing.
                    if (counter < Integer.MAX_VALUE && (counter % pageSize == 0) && (counter > 0)) {
                        counter++;
                        if (currentFragment == null) {

                        } else {
                            // A count that is a positive multiple of pageSize, such as 20 with
                            // pageSize 10, leaves more data to offer.
                            currentFragment.setHasMoreData(true);
                        }
                    } else {
                        if (currentFragment == null) {

                        } else {
                            // A count of zero, a partial page such as 15 with pageSize 10, or
                            // MAX_VALUE turns more data off.
                            currentFragment.setHasMoreData(false);
                        }
                    }
                    this.refreshFragmentCount();
                } else {//服务器返回错误直接显示加载失败
                    // Same failure handling as the DB_READY error branch above.
                    if (counter <= 0) {
                        if (null == sources) {
                            showStatus(true, getString(R.string.s_network_busy));
                        } else {
                            if (null != currentFragment) {
                                if(currentFragment.getItemCount()<=0){
                                    currentFragment.showEmptyView(true, getString(R.string.s_network_busy));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Called after the local handling so the base class also sees every message.
        super.onMsg2(msg);
    }

    /**
     * 刷新Fragment对象统计信息
     */
    private void refreshFragmentCount() {
        if (null != currentFragment) {
            // Passes counter halved and rounded up: 41 gives 21, 40 gives 20, 0 gives 0.
            currentFragment.setItemCount(counter / 2 + (counter % 2));
            currentFragment.refreshView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the pages exist this sends an empty id with isInit true; afterwards it reloads
        // the selected tab with isInit false.
        this.requestShowGirlList(sources == null ? "" : String.valueOf(sources.get(currentPosition).getType()), sources == null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignores page changes until loadPages has built both lists.
        if (null == fragments || sources == null) return;
        currentPosition = position;
        currentFragment = fragments.get(position);
        // counter is reset so a count from the previous tab does not carry over.
        counter = 0;
        requestShowGirlList(String.valueOf(sources.get(position).getType()), false);
    }

    private void initEmptyViews(){
        // Assigns the inherited empty-state widgets from this activity's layout.
        headerImage = (ImageView) findViewById(R.id.iv_empty);
        statusText = (TextView) findViewById(R.id.tv_empty);
        loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
    }
}
