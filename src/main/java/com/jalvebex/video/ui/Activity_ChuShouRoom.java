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

    private List<Fragment_ChuShouRoom> fragments = null;
    private Fragment_ChuShouRoom currentFragment = null;
    private int currentPosition = 0;

    private List<SGSource> sources = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aP = this;
        setContentView(R.layout.activity_show_girl_layout);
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
        tv.setText(ctitle!=null?ctitle:getString(R.string.chushou_title));
        tv.setOnClickListener(cc);
    }

    /**
     * 选择当前的栏目
     *
     * @param sources
     * @param pager
     */
    private void selectCurrentItem(List<SGSource> sources, ViewPager pager) {
        // currentPosition keeps its previous value when no source matches the itemtype extra,
        // which defaults to 0.
        if (null == sources || null == pager) return;
        Intent intent = getIntent();
        if(null==intent) return;
        int currendId = intent.getIntExtra("com.jalvebex.video.itemtype", 0);
        int tmpPosition = 0;
        // The first source whose id matches wins; its index becomes the position, e.g. a match on
        // the third entry gives position 2.
        for (SGSource source : sources) {
            if (source.a() == currendId) {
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
        if (null == aP) return;
        ViewPager viewPage = (ViewPager) findViewById(R.id.view_pager);
        viewPage.setVisibility(View.VISIBLE);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_tab);

        DBManager_ShowGirl manager = (DBManager_ShowGirl) DBManager_ShowGirl.a();
        sources = manager.a(false);
        if (null != sources && sources.size() > 0) {
            //有数据时隐藏空白提示
            b(false, null);
            findViewById(R.id.rl_empty).setVisibility(View.GONE);
            // One fragment per source in the same order, so an index means the same page in
            // fragments, sources and the pager.
            fragments = new ArrayList<Fragment_ChuShouRoom>(sources.size());
            int size = sources.size();
            for (int i=0;i<size;i++) {
                fragments.add(Fragment_ChuShouRoom.c(sources.get(i).a()));
            }
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, sources);
            viewPage.setAdapter(adapter);
            // Keeps every page alive: 4 sources give a limit of 3. A single source gives 0, which
            // ViewPager raises to its minimum of 1.
            viewPage.setOffscreenPageLimit(sources.size()-1);
            // The tab strip is shown only for more than one source.
            if (size > 1) {
                tabs.a(viewPage);
                tabs.a(this);
                tabs.a(Color.WHITE);//白色
            } else {
                tabs.setVisibility(View.GONE);
            }
            //如果有多个view显示的时候，直接显示相应的
            selectCurrentItem(sources, viewPage);
            // Must follow selectCurrentItem so the current fragment and the request match the item
            // asked for in the intent.
            currentFragment = fragments.get(currentPosition);
            this.requestShowGirlList(String.valueOf(sources.get(currentPosition).a()), false);
        } else {//全部数据都没有的情况
            b(true, getString(R.string.STR_NO_DATA));
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment_ChuShouRoom> fragments = null;
        private List<SGSource> sources = null;

        public TabPagerAdapter(FragmentManager fm, List<Fragment_ChuShouRoom> fragments, List<SGSource> sources) {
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
            return sources != null ? sources.get(position).b() : "";
        }

    }

    /**
     * 请求房间列表
     *
     * @param csId
     * @param isInit 是否是首次加载
     */
    private void requestShowGirlList(String csId, boolean isInit) {
        if (KasUtil.b()) {
            ShowGirlManager.a().b(csId, isInit);
        } else {
            // A null sources means the first load, so the error fills the whole screen.
            if(null==sources){//第一次加载的时候
                b(true, getString(R.string.s_network_busy));
            } else {
                // An empty fragment shows the error inline; one that already has content gets only
                // a toast.
                if(null!=currentFragment && currentFragment.u()<=0){//第二次加载的时候
                    currentFragment.a(true, getString(R.string.s_network_busy));
                } else {
                    Toast.makeText(aP, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void a(IMsg msg) {
        switch (msg.c()) {
            case TYPE_GETCSLIST_START://从提交请求到回调返回前
            {
                if (null == sources) {
                    c(true);
                }
                if (null != currentFragment) {
                    currentFragment.b(false);
                }
                break;
            }
            case TYPE_GETCSLIST_DB_READY://timeline返回后
            {
                if (0 == msg.b()) {
                    bX = false;
                    // On an empty result bg is decremented only when positive and
                    // currentFragment.x() holds, so it never drops below 0 here.
                    if (msg.a() > 0) {
                        ShowGirlManager.a().b();
                    } else {//没有查到数据就认为失败了
                        if (bg > 0) {
                            if (currentFragment != null) {
                                if(currentFragment.x())
                                bg--;
                            }
                        }
                        KasLog.b("Activity_ChuShouRoom", "TYPE_GETCSLIST_DB_READY miCount = " + bg);
                        this.refreshFragmentCount();
                    }
                    // Pages are built only on the first successful DB_READY; later ones refresh
                    // the current fragment.
                    if (null == sources) {//第一次加载的时候
                        this.loadPages();
                    }
                } else {//服务器返回错误直接显示加载失败
                    if (bg <= 0) {
                        if (null == sources) {
                            b(true, getString(R.string.s_network_busy));
                        } else {
                            if (null != currentFragment) {
                                if(currentFragment.u()<=0){
                                    currentFragment.a(true, getString(R.string.s_network_busy));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(aP, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for both success and error results.
                if (null != currentFragment) {
                    currentFragment.w();
                    if(currentFragment.y()){
                        currentFragment.v();
                    }
                }
                break;
            }
            case TYPE_GETCSLIST_COMPLETE://timeline返回前
            {
                if (0 == msg.b()) {
                    bg = msg.a();
                    KasLog.b("Activity_ChuShouRoom", "TYPE_GETCSLIST_COMPLETE miCount = " + bg);
                    // bg is bumped by one only when it is a positive multiple of aM, e.g. with aM
                    // 10, bg 20 becomes 21; the MAX_VALUE check keeps the increment from
                    // overflowing.
                    if (bg < Integer.MAX_VALUE && (bg % aM == 0) && (bg > 0)) {
                        bg++;
                        if (currentFragment == null) {

                        } else {
                            currentFragment.b(true);
                        }
                    } else {
                        if (currentFragment == null) {

                        } else {
                            currentFragment.b(false);
                        }
                    }
                    this.refreshFragmentCount();
                } else {//服务器返回错误直接显示加载失败
                    // The same error handling as DB_READY: full screen on first load, inline when
                    // the fragment is empty, otherwise a toast.
                    if (bg <= 0) {
                        if (null == sources) {
                            b(true, getString(R.string.s_network_busy));
                        } else {
                            if (null != currentFragment) {
                                if(currentFragment.u()<=0){
                                    currentFragment.a(true, getString(R.string.s_network_busy));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(aP, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
        // The base class still sees every message after the cases above.
        super.a(msg);
    }

    /**
     * 刷新Fragment对象统计信息
     */
    private void refreshFragmentCount() {
        if (null != currentFragment) {
            // Passes bg halved and rounded up: 41 gives 21, 40 gives 20, 0 gives 0.
            currentFragment.d(bg / 2 + (bg % 2));
            currentFragment.t();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sends an empty id with isInit true; later resumes refresh the current
        // tab.
        this.requestShowGirlList(sources == null ? "" : String.valueOf(sources.get(currentPosition).a()), sources == null);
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
        if (null == fragments || sources == null) return;
        currentPosition = position;
        currentFragment = fragments.get(position);
        // bg is reset so a count from the previous tab does not carry over.
        bg = 0;
        requestShowGirlList(String.valueOf(sources.get(position).a()), false);
    }

    private void initEmptyViews(){
        aQ = (ImageView) findViewById(R.id.iv_empty);
        aR = (TextView) findViewById(R.id.tv_empty);
        aS = (ProgressBar) findViewById(R.id.pv_loading);
    }
}
