/*
 * Shows one billboard's channel lists. The billboard URL and the list of flows come from intent
 * extras, ChannelManager loads the billboard, and onMsg2 turns each load message into state on the
 * shared Billboard. That state is filled through DBManager_Channel and drawn as a category gallery
 * over a pager of View_BillBoard pages. loadType, taken from each start message, decides whether a
 * completed load fills categories (1), sub categories (2) or channel items (any other value).
 * currentSubCategoryIndex, pendingSelect and currentBillboardView tie the gallery, the pager and
 * the page that receives results. Paging of items is driven from onScroll through counter and
 * hasMoreData, and the title popup switches to another flow.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.Billboard;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own list scroll, list item click, gallery view change and pull-to-refresh
 * listener. Fields used but not declared here, such as context, gallery, viewPager, viewCache,
 * counter, hasMoreData, isDestroyed and currentSubCategoryIndex, are inherited from
 * Activity_CategoryBase and shared with it.
 */
public class Activity_BillboardDetail extends Activity_CategoryBase implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, OnCurrentViewChangedListener,PullToRefreshListView.OnRefreshListener{
    private static final String TAG = KasLog.makeTag("Activity_BillboardDetail");

    private TextView titleView = null;

    /**
     * Page that receives results for load types other than 1 and is reset after each load ends. It
     * stays null until the pager has built the selected page.
     */
    protected View_BillBoard currentBillboardView = null;

    // gallery adapter(sub category list)
    protected CategoryAdapter categoryAdapter = null;
    /**
     * Replaced each time showPages is called with useAdapter true. It also serves as the pager's
     * page change listener.
     */
    protected OnePageAdapter onePageAdapter = null;
    /**
     * Read from the intent. Its order matches flowNames, so one popup position indexes both lists.
     */
    protected ArrayList<MainBillboardFlow> billboardFlows = null;
    /**
     * Built once from the flow titles by copyFlowNames, in the same order as billboardFlows.
     */
    private ArrayList<String> flowNames = null;
    /**
     * Shared model filled by DBManager_Channel.fillBillboard. image names the billboard, link
     * holds the chosen category name and subtitle holds the chosen sub category name.
     */
    private Billboard billboard = null;
    /**
     * True while the page to be made current has not been built yet. createItemView consumes it.
     */
    private boolean pendingSelect = false;
    // selected sub category of each category
    private HashMap<String, String> selectedIds = new HashMap<String, String>();
    /**
     * Set on a start message and cleared when a load completes or fails. While set, onResume
     * queries OnlineVideoManager again.
     */
    private boolean needRefresh = false;
    /**
     * Holds -1 until the first start message sets it from the message's extra value.
     */
    private int loadType = -1;
    /**
     * Handler on the main looper; a message with what 1 scrolls the gallery to
     * currentSubCategoryIndex, and every other value is ignored.
     */
    private Handler messageHandler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the base class's
        // onCreate runs.
        context = this;
        super.onCreate(savedInstanceState);
        // If the application is not initialized yet, the activity closes at once and none of the
        // views or loads are set up.
        if(!VideoBoxApp.mbInited){
            finish();
            return;
        }
        setContentView(R.layout.billboard_detail_page);
        Bundle extra = getIntent().getExtras();
        // The image URL identifies the billboard and is the key passed to every later
        // ChannelManager call.
        String imageURL = extra.getString("com.jalvebex.video.type");
        this.billboardFlows = extra.getParcelableArrayList("com.jalvebex.video.billboardlist");
        // With a missing URL or an empty flow list the method returns after setting the layout, so
        // no load is started and no views are wired.
        if(imageURL==null||imageURL.length()==0||this.billboardFlows==null||this.billboardFlows.size()<1){
            //invalid parameters
            return;
        }
        // The new billboard knows only its image. Categories, link and subtitle stay empty until a
        // completed load of type 1 fills them.
        if(this.billboard==null){
            this.billboard = new Billboard();
            this.billboard.image = imageURL;
            this.billboard.link = null;
            this.billboard.subtitle = null;
            this.billboard.categories = null;
        }
        this.selectedIndex = 52;
        // Makes the first page the pager builds, when it sits at currentSubCategoryIndex, the
        // current page.
        this.pendingSelect = true;
        initViews();
        // The result arrives later through onMsg2 as start, DB-ready and complete messages.
        ChannelManager.getInstance().loadBillboard(imageURL);
        createHandler();
    }
    
    private void initViews(){
        this.headerImage = (ImageView) findViewById(R.id.iv_empty);
        // Tapping the empty-state image retries the load. When offline it shows a toast instead,
        // and only if the activity is in the foreground.
        this.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(KasUtil.isNetworkAvailable()){
                    refreshData();
                }else{
                    if(!inBackground){
                        Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
        });
        this.statusText = (TextView) findViewById(R.id.tv_empty);
        this.loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
        View backBtn = findViewById(R.id.iv_back_icon);
        if(backBtn!=null){
            backBtn.setOnClickListener(backClickListener);
        }
        Bundle extra = getIntent().getExtras();
        String title = extra.getString("com.jalvebex.video.videotitle");
        initTitleBar(title);
        // Hides the empty status until a load reports a state.
        showStatus(false, null);
        
        // Resets the item counter that onScroll and the message handling use to track how many
        // rows are loaded.
        this.counter = 0; 
        this.gallery = (KasAndroidGallery)findViewById(R.id.gallery_category);
        this.categoryAdapter = new CategoryAdapter(this);
        this.gallery.setAdapter(this.categoryAdapter);
        // A gallery tap switches the category through selectCategory, which also moves the pager.
        this.gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick2(KasAdapterView<?> adapterView, View view, int position, long id) {
                selectCategory(position);
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the timed analytics event that onResume starts, so each visible period is timed
        // once.
        kasAnalyse.stopTimedEvent("BillBoard");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh){
            // A load that was still running when the activity left the foreground is queried again
            // on return.
            OnlineVideoManager.getInstance().query();
        }
        // The page type and the log path value are passed through unchanged to the base class and
        // LogPath.
        setPageType(52);
        kasAnalyse.startTimedEvent("BillBoard");
        LogPath.pushPath(106,false);
    }
    
    /**
     * init the title bar (including flow button)
     * @param title the initial title to be shown
     */
    @Override
    protected void initTitleBar(String title){
        this.titleView = (TextView)findViewById(R.id.tv_title_list);
        // Tapping the title toggles the flow popup built below.
        this.titleView.setOnClickListener(this.titleClickListener);
        if(title!=null&&title.length()>0){
            this.titleView.setText(title);
            // The title is kept on the billboard as well as shown in the view.
            if(this.billboard!=null){
                this.billboard.title = title;
            }
        }
        // The flow names must be copied before the popup list is built from them.
        copyFlowNames();
        showPopupList(this.flowNames, this.flowItemClickListener);
    }
    
    private void copyFlowNames(){
        // Runs only once; later calls keep the existing list even if billboardFlows changes.
        if(this.billboardFlows!=null&&this.flowNames==null){
            this.flowNames = new ArrayList<String>(this.billboardFlows.size());
            for(MainBillboardFlow flow:this.billboardFlows){
                this.flowNames.add(new String(flow.title));
            }
        }
    }

    /**
     * show all sub categories
     * <p/>
     * if useAdapter is true, a new adapter is created and the current index is reset to the first one<br>
     * anyway, the pager is shown at the current index
     * @param useAdapter create the adapter or not
     * @param categoryList the sub category list
     */
    private void showPages(boolean useAdapter, ArrayList<Category> categoryList) {
        // With useAdapter true the index goes back to 0. On the first call viewPager is still
        // null, so the first block skips attaching and the second block finds the pager and
        // attaches the new adapter. Later calls attach in the first block.
        if (useAdapter) {
            this.onePageAdapter = new OnePageAdapter(categoryList);
            this.currentSubCategoryIndex = 0;
            if(this.viewPager!=null){
                this.viewPager.setAdapter(this.onePageAdapter);
                this.viewPager.setOnPageChangeListener(this.onePageAdapter);
            }
        }
        if(this.viewPager==null){
            this.viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_category);
            this.viewPager.setAdapter(this.onePageAdapter);
            this.viewPager.setOnPageChangeListener(this.onePageAdapter);
        }
        this.viewPager.setVisibility(View.VISIBLE);
        // The pager always ends on currentSubCategoryIndex, whether or not a new adapter was made.
        this.viewPager.setCurrentItem(this.currentSubCategoryIndex);
    }
    
    private void createHandler(){
        this.messageHandler = new Handler(this.context.getMainLooper()){
            @Override
            public void handleMessage(android.os.Message msg){
                switch(msg.what){
                    case 1:
                        // scroll the gallery to the current category
                        if(gallery!=null){
                            // Keeps the gallery's visible position in step with the current page.
                            gallery.scrollToPos(currentSubCategoryIndex);
                        }
                    break;
                }
            }
        };
    }
    
    /**
     * Drops view references and detaches listeners and adapters. viewCache must still be set here,
     * since it is read for the page release loop.
     */
    private void releaseViews(){
        if(this.headerImage!=null){
            this.headerImage.setOnClickListener(null);
            this.headerImage = null;
        }
        this.statusText = null;
        this.loadingProgress = null;
        this.backClickListener = null;
        if(this.gallery!=null){
            this.gallery.setAdapter(null);
            this.gallery = null;
        }
        if(this.viewPager!=null){
            if(this.subCategories!=null){
                int nSize = this.subCategories.size();
                // Releases each cached page for indexes 0 up to subCategories.size() - 1. A null
                // slot, from a page the pager has destroyed, is skipped.
                for(int i=0;i<nSize;i++){
                    View_Online view = (View_Online)this.viewCache.get(i);
                    if(view!=null){
                        view.release();
                    }
                }
            }
            this.viewPager = null;
        }
    }
    
    private void selectCategory(int selected){
        // Ignores a reselect of the current index, a missing cache or category list, and indexes
        // outside the range of viewCache.size().
        if(this.currentSubCategoryIndex==selected||this.viewCache==null||
                selected<0||selected>=this.viewCache.size()||this.billboard.categories==null){
            return;
        }
        Category category = this.billboard.categories.get(selected);
        // The category name becomes the link for every later load and DB table name.
        this.billboard.link = category.getName();
        this.billboard.subCategories = null;
        // Restores the sub category last chosen under this category, or null when none was stored.
        // For example, after choosing sub category "x" under link "a", coming back to "a" reloads
        // "x".
        String mediaType = openPayPage(this.billboard.link);
        this.billboard.subtitle = mediaType;
        this.currentBillboardView = (View_BillBoard)this.viewCache.get(selected);
        // A page not built yet becomes the current one when the pager creates it.
        this.pendingSelect = this.currentBillboardView==null;
        this.currentSubCategoryIndex = selected;
        // The pager moves before the load starts, so results go to the page chosen here.
        this.viewPager.setCurrentItem(selected);
        ChannelManager.getInstance().loadCategory(this.billboard.image,this.billboard.link,mediaType);
    }
    
    @Override
    public void onMsg2(IMsg msg){
        // Every message is logged with its type, code, extra value and payload.
        KasLog.error(TAG, "type = "+msg.getType()+" H = "+msg.getCode()+" L = "+msg.getExtra()+" obj = "+msg.getData());
        switch (msg.getType()) {
            // Start of a load. When a next-page load is running (hasMoreData), counter takes the
            // message code. Otherwise isDestroyed is set, and bindItem then hides the loading
            // footer.
            case TYPE_GETBILLBOARD_START:
                this.needRefresh = true;
                this.loadType = msg.getExtra();
                Object obj = msg.getData();
                if(this.hasMoreData){
                    this.counter = msg.getCode();
                }else{
                    this.isDestroyed = true;
                }
                incrementCounter();
                boolean shouldShowWait = true;
                // A Boolean payload overrides the default of true; any other payload or null keeps
                // it.
                if(obj!=null&&obj instanceof Boolean){
                    shouldShowWait = ((Boolean)obj).booleanValue();
                }
                // Paging with rows already counted shows the list as is (state 0). Otherwise a
                // false flag, or paging with counter 0, shows state 1. A first load with the flag
                // true changes nothing on screen.
                if(this.hasMoreData&&this.counter>0){
                    showState(0,null,this.loadType);
                } else if(!shouldShowWait||(this.hasMoreData&&this.counter==0)){
                    showState(1,null,this.loadType);
                }
            break;
            // The database stage of a load. The extra value 0 means success and the code is the
            // number of rows stored.
            case TYPE_GETBILLBOARD_DB_READY:
                // One step of paging is undone here, and clearing isDestroyed lets the loading
                // footer show again.
                if(this.hasMoreData&&this.counter>0){
                    this.counter--;
                    this.isDestroyed = false;
                }
                if(msg.getExtra()==0){
                    // With rows stored, the query table is switched to this billboard, category
                    // and sub category, and the rows are read through ChannelManager.query.
                    if(msg.getCode()>0){
                        String billboardTable = DBManager_Channel.billboardTableName(this.billboard.image, this.billboard.link, this.billboard.subtitle);
                        DBManager_Channel.getInstance().setQueryTable(billboardTable);
                        ChannelManager.getInstance().query();
                    }else{
                        showState(2,getString(R.string.STR_NO_DATA),this.loadType);
                    }
                }else{
                    // On failure during paging the loaded rows stay on screen. Otherwise
                    // handleLoadFailure chooses the message.
                    if(this.hasMoreData){
                        this.isDestroyed = true;
                        showState(0,getString(R.string.STR_NO_DATA),this.loadType);
                    }else{
                        handleLoadFailure(msg);
                    }
                    this.needRefresh = false;
                    // Ends a pull-to-refresh that is still running on the current page.
                    if(this.currentBillboardView != null && this.currentBillboardView.isLoading()){
                        this.currentBillboardView.refresh();
                        this.currentBillboardView.setLoading(false);
                    }
                    if(this.currentBillboardView != null && this.currentBillboardView.getListView() != null) {
                    	ListView listView = this.currentBillboardView.getListView();
                    	// Moves the list selection up one row; for example, first visible row 10
                    	// selects row 9.
                    	listView.setSelection(listView.getFirstVisiblePosition()- 1);
                    }
                    // Clearing the flag allows onScroll to request another page.
                    this.hasMoreData = false;
                }
            break;
            // Load finished. isDestroyed hides the loading footer and needRefresh stops the query
            // on resume.
            case TYPE_GETBILLBOARD_COMPLETE:
                this.isDestroyed = true;
                this.needRefresh = false;
                if(msg.getExtra()==0){
                    this.counter = msg.getCode();
                    DBManager_Channel dbManager = (DBManager_Channel) DBManager_Channel.getInstance();
                    int totalCount = 0;
                    // The load type picks what is filled. Type 1 fills categories and resets the
                    // index to 0, type 2 fills sub categories for the current link, and other
                    // types fill items, using the message code as the count.
                    if(this.loadType==1){
                        dbManager.fillBillboard(this.billboard,this.billboard.image,null,null,true,true);
                        totalCount = this.billboard.categories!=null?this.billboard.categories.size():0;
                        this.currentSubCategoryIndex = 0;
                    }else if(this.loadType==2){
                        dbManager.fillBillboard(this.billboard,this.billboard.image,this.billboard.link,this.billboard.subtitle,false,true);
                        totalCount = this.billboard.subCategories!=null?this.billboard.subCategories.size():0;
                    }else{
                        dbManager.fillBillboard(this.billboard,this.billboard.image,this.billboard.link,this.billboard.subtitle,false,false);
                        totalCount = msg.getCode();
                    }
                    incrementCounter();
                    // For example, a type 2 load returning 5 sub categories gives totalCount 5. It
                    // stores the choice for the link and shows state 0 on the current page, since
                    // showState routes type 2 there.
                    if(totalCount>0){
                        if(this.billboard.link!=null&&this.billboard.link.length()>0&&
                                this.billboard.subtitle!=null&&this.billboard.subtitle.length()>0){
                            //save selected subtitle
                            putSelectedId(this.billboard.link, this.billboard.subtitle);
                        }
                        showState(0,getString(R.string.STR_NO_DATA),this.loadType);
                    }else{
                        showState(2,getString(R.string.STR_NO_DATA),this.loadType);
                    }
                }else{
                    if(this.hasMoreData){
                        showState(0,getString(R.string.STR_NO_DATA),this.loadType);
                    }else{
                        handleLoadFailure(msg);
                    }
                }
                // These steps run after success and failure alike, so the refresh spinner and the
                // paging flag are always reset when a load ends.
                if(this.currentBillboardView != null && this.currentBillboardView.isLoading()) {
                    this.currentBillboardView.refresh();
                    this.currentBillboardView.setLoading(false);
                }
                if(this.currentBillboardView != null && this.currentBillboardView.getListView() != null) {
                	ListView listView = this.currentBillboardView.getListView();
                	listView.setSelection(listView.getFirstVisiblePosition()- 1);
                }
                this.hasMoreData = false;
            break;
            default:
                super.onMsg2(msg);
            break;
        }
    }
    
    /**
     * State 0 shows data, 1 shows loading and 2 shows a message. Type 1 is drawn at activity level
     * on the gallery and pager; every other type goes to the current page's handleResult.
     */
    private void showState(int state,String info,int type){
        //state of the category list
        if(type==1){
            if(this.gallery!=null){
                this.gallery.setVisibility(View.GONE);
            }
            if(this.viewPager!=null){
                this.viewPager.setVisibility(View.GONE);
            }
            switch(state){
                case 0:
                    showStatus(false,info);
                    if(this.viewPager!=null){
                        this.viewPager.setVisibility(View.VISIBLE);
                    }
                    // Works on a copy of the categories. It returns early when no categories
                    // exist, so the page data binding below is skipped.
                    ArrayList<Category> arrayList = getCategories();
                    if(arrayList==null){
                        return;
                    }
                    int count = arrayList.size();
                    // The gallery appears only with two or more categories. For example, a single
                    // category hides the gallery and shows one page.
                    if(this.categoryAdapter!=null&&count>1){
                            this.gallery.setVisibility(View.VISIBLE);
                        this.categoryAdapter.setCount(count);
                    }else{
                        this.categoryAdapter.setCount(0);
                        this.gallery.setVisibility(View.GONE);
                    }
                    if(count>0){
                        // Rebuilds the pager and resets the index to 0.
                        showPages(true,arrayList);
                    }
                    // The current page drops any message and binds its data.
                    if(this.currentBillboardView!=null){
                        this.currentBillboardView.showMessage(false, info);
                        this.currentBillboardView.bindData();
                    }
                break;
                case 1:
                    if(type==1&&this.gallery!=null){
                        this.gallery.setVisibility(View.GONE);
                    }
                    showLoading(true);
                break;
                case 2:
                    showStatus(true,info);
                break;
                default:
                break;
            }
        }else{//show status in items of sub category
            if(this.currentBillboardView!=null){
                this.currentBillboardView.handleResult(state, info, type);
            }
        }
    }
    
    private void handleLoadFailure(IMsg msg){
        // If data for the failed load type is already held, only a toast appears, and only in the
        // foreground. The old data stays visible.
        if((loadType==1&&this.billboard.categories!=null)||
                (loadType==2&&this.billboard.subCategories!=null)||
                (loadType==3&&this.billboard.channelItems!=null)){
            if(!inBackground){
                Toast.makeText(context,getString(R.string.s_network_busy),Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Codes 501 to 504 give a network-busy message when Wi-Fi or mobile data is connected and
        // a no-Wi-Fi message when neither is. For example, 503 on Wi-Fi with no categories for
        // type 1 shows the busy text at activity level. Other codes give the no-video message.
        if(msg.getCode()==504||msg.getCode()==503||msg.getCode()==501||msg.getCode()==502){
            if(KasConfigManager.getInstance().wifiConnected||KasConfigManager.getInstance().mobileConnected){
                showState(2,getString(R.string.s_network_busy),this.loadType);
            }else{
                showState(2,getString(R.string.s_no_wifi),this.loadType);
            }
        }else{
            showState(2,getString(R.string.s_no_video),this.loadType);
        }
    }
    
    //load next page of video list
    private void loadNextPage() {
        // Offline, state 0 is reported with type 3, so the current page shows its list with the
        // no-data text instead of loading more.
        if(KasUtil.isNetworkAvailable()){
            ChannelManager.getInstance().loadMoreItems(this.billboard.image,this.billboard.link,this.billboard.subtitle);
        }else{
            showState(0,getString(R.string.STR_NO_DATA),3);
        } 
    }
    
    /** {@inheritDoc} */
    @Override
   	public void onRefresh() {
    	// Marks the current page as loading. The flag is cleared when the load ends in onMsg2.
    	currentBillboardView.setLoading(true);
    	refreshData();
    }
    //refresh data
    public void refreshData(){
    	// Refreshes the current billboard, category and sub category. Offline, it shows a toast
    	// and redraws a page that is still in the loading state.
    	if(KasUtil.isNetworkAvailable()){
    		ChannelManager.getInstance().refresh(this.billboard.image,this.billboard.link,this.billboard.subtitle);
    	}else{
    		Toast.makeText(context,R.string.s_no_available_network,Toast.LENGTH_SHORT).show();
    		if(this.currentBillboardView != null && this.currentBillboardView.isLoading()){
    			currentBillboardView.refresh();
    		}
    	}
    }
    
    /**
     * Item count is set only through setCount, not from the list. getView reads a fresh copy of
     * the categories for each row. A position past the list end keeps the recycled row's old
     * title.
     */
    private class CategoryAdapter extends BaseAdapter{
        private LayoutInflater inflater = null;
        private int count = 0;
        
        public CategoryAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.count;
        }
        
        public void setCount(int count){
            this.count = count;
            // Notifying makes the gallery rebuild its rows for the new count.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if(convertView==null){
                view = this.inflater.inflate(R.layout.online_page_gallery_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView)view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            ArrayList<Category> arrayList = getCategories();
            if(arrayList!=null&&position<arrayList.size()){
                Category category = arrayList.get(position);
                String title = category.title;
                holder.nameView.setText(title);
            }
            return view;
        }
        
        private class ViewHolder{
            TextView nameView;
        }       
    }
    
    /**
     * Holds the list passed to setCategories by reference. getCount is 0 until setCategories gets
     * a non-null list, so getView is not called before that.
     */
    protected class SubTabAdapter extends BaseAdapter{
        private ArrayList<Category> categories = null;
        private LayoutInflater inflater = null;
        
        public SubTabAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return this.categories!=null?this.categories.size():0;
        }
        
        public void setCategories(ArrayList<Category> categories){
            this.categories = categories; 
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if(convertView==null){
                // Rows are inflated once and then reused through the holder stored in the view's
                // tag.
                view = this.inflater.inflate(R.layout.topic_gallery_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView)view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            Category category = this.categories.get(position);
            if(category!=null){
                holder.nameView.setText(category.title);
            }
            return view;
        }
        
        private class ViewHolder{
            TextView nameView;
        }
    }
    
    /**
     * Builds one page per category. As the page change listener it also scrolls the gallery to
     * follow swipes.
     */
    private class OnePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
        private ArrayList<Category> categories = null;
        
        public OnePageAdapter(ArrayList<Category> categories){
            if(this.categories!=null){
                this.categories.clear();
            }
            this.categories = categories;
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            View_BillBoard billboardView = (View_BillBoard)((View)object).getTag();
            billboardView.release();
            if(viewCache!=null&&billboardView.equals(viewCache.get(position))){
                viewCache.put(position, null);
            }
            ((KasViewPager)container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return this.categories!=null?this.categories.size():0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            KasLog.error(TAG, "instantiateItem position = "+position);
            Category category = this.categories.get(position);
            View view = createItemView(position,category);
            ((KasViewPager)container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	Category objCategory = this.categories.get(position);
            if(objCategory!=null){
                gallery.onScroll2Screen(position);
            }
        }
    }
    
    /**
     * Returns null for a null category. Otherwise it inflates a page and attaches a View_BillBoard
     * bound to the category name.
     */
    private View createItemView(int position,Category category){
        View viewItem = null;
        KasLog.info(TAG, "initialing Item view and the position is "+position);
        if(category!=null){
            viewItem = LayoutInflater.from(this.context).inflate(R.layout.billboard_view, null);
            View_BillBoard billboardView = new View_BillBoard();
            billboardView.init(this.context,this,viewItem,category.getName());
            // The first page built while pendingSelect is set clears the flag, but it becomes
            // current and is bound only if its position equals currentSubCategoryIndex. For
            // example, with index 0 the page at position 0 is bound and the flag clears.
            if(this.pendingSelect){
                if(this.currentSubCategoryIndex==position){
                    this.currentBillboardView = billboardView;
                    this.currentBillboardView.bindData();
                }
                this.pendingSelect = !this.pendingSelect;
            }
            // The tag lets destroyItem find the View_BillBoard, and the cache lets selectCategory
            // and releaseViews find it by position.
            viewItem.setTag(billboardView);
            this.viewCache.put(position, billboardView);
        }
        return viewItem;
    }
    
    public Billboard getBillboard(){
        // Returns the shared billboard itself, not a copy.
        return this.billboard;
    }
    
    /**
     * get the copy of the category list
     */
    public ArrayList<Category> getCategories(){
        // The copy is shallow, so Category objects are shared; callers can change the list without
        // changing the billboard. Returns null when there is no billboard or category list.
        return this.billboard!=null&&this.billboard.categories!=null?new ArrayList<Category>(this.billboard.categories):null;
    }
    
    public ArrayList<Category> getSubCategories(){
        // Shallow copy of the sub categories, or null when absent.
        return this.billboard!=null&&this.billboard.subCategories!=null?new ArrayList<Category>(this.billboard.subCategories):null;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Asks for the next page when the view is within three rows of the loaded end. counter - 1
        // must be a whole multiple of pageSize, meaning the last page came back full, and no page
        // may be loading. For example, with pageSize 20 and counter 21, first visible row 10 and 8
        // visible rows give 21 > 20 and load.
        if(firstVisibleItem+3+visibleItemCount>this.counter-1&&this.counter>1&&
                this.counter<Integer.MAX_VALUE&&(this.counter-1)%pageSize==0&&
                this.batchReached&&!this.hasMoreData){
                // Set before the request so further scroll events do not trigger the load again.
                // It is cleared when the load ends in onMsg2.
                this.hasMoreData = true;
                KasLog.info(TAG, "=====next page node count:" + this.counter);
                loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The scroll state is handled by the base class.
        setScrollState(view,scrollState);
    }
    
    /**
     * Gallery Current view change 
     */
    @Override
    public void onViewSelected(View view, int iLastView, int currentview) {
        KasLog.debug(TAG, "iLastView="+iLastView+"  currentview="+currentview);
        // Reacts only to a real change. It needs a category list and a non-empty name at the new
        // index before scrolling the gallery.
        if(iLastView != currentview){
            ArrayList<Category> categoryList = getCategories();
            if(categoryList==null){
                return;
            }
            Category objCategory = categoryList.get(currentview);
            if(objCategory==null||objCategory.getName()==null||objCategory.getName().length()==0){
                return;
            }
            gallery.onScroll2Screen(currentview);
        }
    }
    
    @Override
    public void onViewUnselected(View view, int iLastView, int currentview){
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter,View view,int position,long id) {
        //open the clicked channel
        view = view.findViewById(R.id.ll_item);
        if(view!=null&&view.getVisibility()==View.VISIBLE){
            ChannelItem item = (ChannelItem)view.getTag();
            openChannel(item);
        }
    }
    
    @Override
    public void onItemClick2(KasAdapterView<?> adapterView, View view,int position, long id) {
        // A tap on the page's head gallery switches the sub category, unless it is already
        // selected. billboard.subCategories must hold the tapped position.
        if(currentBillboardView!=null&&position!=this.currentBillboardView.getHeadGallery().getSelectedItemPosition()&&this.billboard!=null){
            Category category = this.billboard.subCategories.get(position);
            String mediaType = category.getName();
            this.billboard.subtitle = mediaType;
            // Remembers the choice under the current link, so selectCategory can restore it later.
            putSelectedId(this.billboard.link, mediaType);
            // Old items are dropped so handleLoadFailure does not treat them as loaded data for
            // this sub category.
            this.billboard.channelItems = null;
            ChannelManager.getInstance().loadSubCategory(this.billboard.image,this.billboard.link,mediaType);
        }
    }
    
    private String openPayPage(String api){
        // Returns the sub category remembered for a category link, or null when none is stored.
        return this.selectedIds!=null?this.selectedIds.get(api):null;
    }
    
    private void putSelectedId(String api, String mediaType){
        if(this.selectedIds!=null){
            // Each link keeps only its latest sub category. HashMap also accepts a null link as a
            // key.
            if(selectedIds.containsKey(api)){
                selectedIds.remove(api);
            }
            selectedIds.put(api, mediaType);
        }
    }
    
    public ArrayList<ChannelItem> getChannelItems(){
        // Shallow copy of the channel items, or null when absent.
        return this.billboard!=null&&this.billboard.channelItems!=null?new ArrayList<ChannelItem>(this.billboard.channelItems):null;
    }
    
    public void openChannel(ChannelItem item){
        // Opens the channel screen only for an item with a non-blank id, passing the id as an
        // extra.
        if(item!=null&&item.id.trim().length()>0){
            Intent intent = null;
            intent = new Intent(this.context, Activity_KasChannel.class);
            intent.putExtra("com.jalvebex.video.channelid",item.id);
            this.context.startActivity(intent);
        }else{
            return;
        }
    }
    
    /**
     * List adapter for channel items of a page. The first three items are left out, so count is
     * size - 3. For example, 10 items give count 7, and position 0 shows items.get(3) numbered 4.
     * A non-zero state shows a single loading or message row.
     */
    public final class ViewAdapter extends BaseAdapter{
        private ArrayList<ChannelItem> items = null;
        private int count = 0;
        private Context context = null;
        private LayoutInflater inflater = null;
        private int state = 0;
        private String stateText = null;
        
        @Override
        public Object getItem(int position) {
            return getChannelItem(position);
        }

        public ViewAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }
        
        @Override
        public int getCount() {
            return this.count;
        }
        
        public void setItems(ArrayList<ChannelItem> items){
            // The held list is cleared before it is replaced. Passing the same list back therefore
            // empties it first and gives count 0.
            if(this.items!=null){
                this.items.clear();
            }
            this.items = items;
            // Three items or fewer give count 0.
            if(this.items.size()>3){
                this.count = this.items.size() - 3;
            }else{
                this.count = 0;
            }
            notifyDataSetChanged();
        }
        
        public void setState(int state,String info){
            this.state = state;
            this.stateText = info;
            // A non-zero state forces one row for the loading or message cell. setState(0) changes
            // neither count nor the view; the next setItems call does.
            if(state!=0){
                this.count = 1;
                notifyDataSetChanged();
            }
        }
        
        // the first three items are skipped
        public ChannelItem getChannelItem(int position){
            // Returns null when the position is at or past count, otherwise the item three places
            // further on.
            return this.items!=null&&position<this.getCount()?this.items.get(position + 3):null;
        }

        @Override
        public long getItemId(int position) {
            // The id is offset by the same three items, and bindItem shows it plus one as the row
            // number.
            return position + 3;
        }
        
        private void bindViews(SubViewHolder viewHolder,View view){
            viewHolder.emptyLayout = (RelativeLayout) view.findViewById(R.id.ic_emptyview);
            viewHolder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
            viewHolder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
            viewHolder.emptyIcon = (ImageView) view.findViewById(R.id.iv_item_empty);
            if(viewHolder.emptyIcon!=null){
                // Tapping the empty icon retries the load of the current billboard selection.
                viewHolder.emptyIcon.setOnClickListener(new View.OnClickListener() { 

                    @Override
                    public void onClick(View view) {
                        refreshData();
                    }
                });
            }
            viewHolder.loadingView = view.findViewById(R.id.ic_loadingview);
            viewHolder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            viewHolder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.ll_item);
            if(viewHolder.itemLayout!=null){
                // The item layout gets side padding from the dimension resource and a one-pixel
                // bottom inset.
                int padding = (int)getResources().getDimension(R.dimen.classify_view_list_owner_margin);
                viewHolder.itemLayout.setPadding(padding, 0, padding, 1);
            }
            viewHolder.indexView = (TextView) view.findViewById(R.id.tv_item_index);
            viewHolder.headIcon = (HttpThumbnailView) view.findViewById(R.id.head_icon) ;
            viewHolder.channelView = (TextView) view.findViewById(R.id.tv_channel);
            viewHolder.descView = (TextView) view.findViewById(R.id.tv_des);
            viewHolder.moreView = view.findViewById(R.id.iv_more);
        }
        
        private void bindItem(SubViewHolder viewHolder,int position,View view){
            // Recycled rows may still show another state, so the item, empty and loading sections
            // are all hidden first.
            if(viewHolder.itemLayout!=null){
                viewHolder.itemLayout.setVisibility(View.GONE);
            }
            if(viewHolder.emptyLayout!=null){
                viewHolder.emptyLayout.setVisibility(View.GONE);
            }
            if(viewHolder.loadingView!=null){
                viewHolder.loadingView.setVisibility(View.GONE);
            }
            switch (this.state) {
                case 0:
                    // In state 0 the last row becomes a loading footer unless isDestroyed is set.
                    // For example, with count 7, position 6 is the footer while a page is loading.
                    // The row at position 0 is never a footer.
                    if(isDestroyed){
                        isLoadingMore = false;
                    }else{
                        isLoadingMore = position>0&&position==this.count-1&&position<Integer.MAX_VALUE;
                    }
                    if(isLoadingMore){
                        if(viewHolder.loadingView!=null){
                            viewHolder.loadingView.setVisibility(View.VISIBLE);
                        }
                        viewHolder.loadingBar.setVisibility(View.VISIBLE);
                        viewHolder.ctrlText.setVisibility(View.VISIBLE);
                        if(viewHolder.itemLayout!=null){
                            viewHolder.itemLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    if(viewHolder.loadingView!=null){
                        viewHolder.loadingView.setVisibility(View.GONE);
                    }
                    if(viewHolder.itemLayout!=null){
                        viewHolder.itemLayout.setVisibility(View.VISIBLE);
                    }
                    if(viewHolder.itemLayout!=null){
                        // Row height comes from a dimension resource, and the width is the screen
                        // width less the channel padding on both sides.
                        ViewGroup.LayoutParams params = viewHolder.itemLayout.getLayoutParams();
                        params.height = (int)getResources().getDimension(R.dimen.classify_view_list_item_height);
                        int padding = (int) this.context.getResources().getDimension(R.dimen.channel_item_padding);
                        params.width = VideoBox.getScreenWidth() - padding*2;
                        viewHolder.itemLayout.setLayoutParams(params);
                    }
                    
                    ChannelItem item = getChannelItem(position);
                    if(item!=null){
                        if(viewHolder.indexView!=null){
                            int itemId = (int) getItemId(position);
                            viewHolder.indexView.setText(String.valueOf(itemId+1));
                        }
                        if(viewHolder.headIcon!=null){
                            // The adapter's context is cast to
                            // HttpThumbnailViewDispRunnable.IDispThumbnail, so the context given
                            // to the constructor must implement it.
                            viewHolder.headIcon.loadView(item.iconUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)this.context,KasUtil.getThumbnailPath(item.iconUrl),null,null,R.drawable.default_channel_icon);
                        }
                        if(viewHolder.channelView!=null){
                            viewHolder.channelView.setText(item.name);
                        }
                        if(viewHolder.descView!=null){
                            viewHolder.descView.setText(item.description);
                        }
                        if(viewHolder.moreView!=null){
                            viewHolder.moreView.setTag(item);
                        }
                        if(viewHolder.itemLayout!=null){
                            // The item tag on the layout is what onItemClick reads to open the
                            // channel.
                            viewHolder.itemLayout.setTag(item);
                        }
                    }
                break;
                case 1:
                    if(viewHolder.emptyLayout!=null){
                        viewHolder.emptyLayout.setVisibility(View.VISIBLE);
                        // The loading row fills the list below the page's head gallery. For
                        // example, a list bottom of 1200 and a gallery bottom of 200 give a height
                        // of 1000.
                        if(currentBillboardView!=null){
                            ListView listView = currentBillboardView.getListView();
                            int titleHeight =  currentBillboardView.getHeadGallery().getBottom();
                            int viewHeight = listView.getBottom();                     
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.emptyLayout.getLayoutParams();
                            params.height = viewHeight-titleHeight ;
                            viewHolder.emptyLayout.setLayoutParams(params);
                        }
                        viewHolder.itemLoading.setVisibility(View.VISIBLE);
                        viewHolder.emptyText.setVisibility(View.VISIBLE);
                        viewHolder.emptyIcon.setVisibility(View.GONE);
                        viewHolder.emptyText.setText(getResources().getString(R.string.loading_more));
                    }
                break;
                case 2:
                    if(viewHolder.emptyLayout!=null){
                        viewHolder.emptyLayout.setVisibility(View.VISIBLE); 
                        // The message row uses the same fill height, shows stateText and makes the
                        // retry icon visible.
                        if(currentBillboardView!=null){
                            ListView listView = currentBillboardView.getListView();
                            int titleHeight =  currentBillboardView.getHeadGallery().getBottom();
                            int viewHeight = listView.getBottom();                     
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.emptyLayout.getLayoutParams();
                            params.height = viewHeight-titleHeight ;
                            viewHolder.emptyLayout.setLayoutParams(params);
                        }
                        viewHolder.itemLoading.setVisibility(View.GONE);
                        viewHolder.emptyText.setVisibility(View.VISIBLE);
                        viewHolder.emptyText.setText(this.stateText);
                        viewHolder.emptyIcon.setVisibility(View.VISIBLE);
                    }
                break;
                default:
                break;
                }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubViewHolder viewHolder = null;
            View view = null;
            // A row is built once and its holder kept in the tag, so recycled rows skip
            // findViewById.
            if(convertView==null){
                viewHolder = new SubViewHolder();
                view = this.inflater.inflate(R.layout.classify_subject_list_child_item, null);
                bindViews(viewHolder,view);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (SubViewHolder)view.getTag();
            }
            bindItem(viewHolder,position,view);
            return view;
        }
        
        private class SubViewHolder{
            ViewGroup itemLayout;
            TextView indexView;
            HttpThumbnailView headIcon;
            TextView channelView;
            TextView descView;
            View moreView;
            RelativeLayout emptyLayout;
            ProgressBar itemLoading;
            TextView emptyText;
            ImageView emptyIcon;
            View loadingView;
            ProgressBar loadingBar;
            TextView ctrlText;
        }
    }
    
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // The popup opens just below the title, offset down by the title's height.
            togglePopupAt(view,Gravity.LEFT|Gravity.TOP,0,view.getHeight());
        }
    };
    
    AdapterView.OnItemClickListener flowItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes billboardFlows, whose order matches the popup's names.
            MainBillboardFlow flow =  Activity_BillboardDetail.this.billboardFlows.get(position);
            // Choosing the flow already shown, or a null entry, only closes the popup.
            if(flow==null||flow.image.equals(Activity_BillboardDetail.this.billboard.image)){
                Activity_BillboardDetail.this.popupWindow.dismiss();
                return;
            }
            String image = flow.title;
            Activity_BillboardDetail.this.titleView.setText(image);
            // Clears the category selection so the load of the new image starts from empty. The
            // next completed type 1 load resets the index to 0.
            if(Activity_BillboardDetail.this.billboard!=null){
                Activity_BillboardDetail.this.billboard.title = image;
                Activity_BillboardDetail.this.billboard.image = flow.image;
                Activity_BillboardDetail.this.billboard.link = null;
                Activity_BillboardDetail.this.billboard.subtitle = null;
                Activity_BillboardDetail.this.billboard.categories = null;
            }
            // The first page built for the new flow becomes current.
            Activity_BillboardDetail.this.pendingSelect = true;
            ChannelManager.getInstance().loadBillboard(flow.image);
            Activity_BillboardDetail.this.popupWindow.dismiss();
        }
    };
    @Override
    protected void onDestroy(){
        KasLog.debug(TAG, "ondestroy");
        if(this.videoManager!=null){
            this.videoManager.close();
        }
        // Views are released while viewCache is still set, because releaseViews reads it to
        // release cached pages.
        releaseViews();
        if(this.viewCache!=null){
            this.viewCache.clear();
            this.viewCache = null;
        }
        // The category lists are cleared on the billboard object itself, so copies from the
        // getters keep their elements.
        if(this.billboard!=null){
            if(this.billboard.categories!=null){
                this.billboard.categories.clear();
                this.billboard.categories = null;
            }
            if(this.billboard.subCategories!=null){
                this.billboard.subCategories.clear();
                this.billboard.subCategories = null;
            }
        }
        super.onDestroy();
    }
    
}
