/*
 * Runs an online video home screen on one ListView in two modes: a category view (viewMode 0) with
 * a hot-video gallery header and two categories per row, and a channel view (viewMode 1) listing
 * videos in pages of 50, up to 150. Tapping a category calls loadChannel; the back key or back
 * button returns through showCategories. Search, download, login and network results arrive
 * asynchronously in onMessage from the message pump registered in onCreate. itemCount is shared
 * state: the channel adapter reports it as its size, and the paging code adds or removes one extra
 * row that serves as a loading footer.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.scenenavigator.ArcGallery;
import com.arcsoft.scenenavigator.BaseIdentifier;
import com.arcsoft.scenenavigator.SceneAdapter;
import com.jalvebex.video.HttpThumbnailViewDispRunnable.IDispThumbnail;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.HistoryDBManager;
import com.jalvebex.video.content.HistoryDBManagerAndroidWrapper;
import com.jalvebex.video.content.HistoryDBManagerAndroidWrapper.AlbumResume;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.engine.OnlineVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsg.TYPE;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback.TASKRESULT;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.sns.Category;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.widget.SyncFrameDecoder;
import com.jalvebex.video.widget.SyncFramebarAdapter;

import java.util.HashMap;

/**
 * 各站视频首页
 * 
 */
public class OnlineListView extends ExtendActivitys.List implements OnItemClickListener, IDispThumbnail, IMsgCallback
{
    public static final String TAG8 = Alog.getTag(OnlineListView.class.getSimpleName());

    /**
     * Derived by getDownloadStatus from the manager's download task for a node: IDLE when no task
     * exists, WAITING when the task's node has no download path yet, DOWNLOADING when a path is
     * set.
     */
    protected enum DownloadStatus
    {
        DOWNLOAD_STATUS_IDLE, DOWNLOAD_STATUS_WAITING, DOWNLOAD_STATUS_DOWNLOADING
    }

    /**
     * Selects which part of the hot-video header setHotVideoStatus shows: the gallery, a loading
     * text, or a retry icon with a no-network or no-video message.
     */
    private enum HotVideoUIstatus
    {
        LOADING, READY, NO_NETWORK, NO_VIDEO_FOUND
    }

    /**
     * Row count reported by EfficientAdapter. When a search returns exactly 50 or 100 results, it
     * holds one more than the node count so the last row can show a loading footer. In category
     * view, category search results add to it instead.
     */
    public int itemCount = 0;
    /**
     * Key returned by registerCallback; onDestroy passes it back to unregisterCallback.
     */
    protected String sessionId;
    protected EfficientAdapter adapter;
    protected String categoryId = null;
    private String channelType = null;
    /**
     * Set while categories are loading; together with loadingNextPage, it decides through
     * setLoading whether the progress row is shown.
     */
    boolean loadingCategory = false;
    protected Context context = this;
    private ImageView emptyIcon = null;
    private TextView emptyText = null;
    private ProgressBar loadingBar = null;
    private RelativeLayout titleBar = null;
    private TextView titleText = null;
    private ImageView backButton = null;
    protected boolean loadingNextPage = false;
    /**
     * List position captured on ACTION_DOWN by downloadTouchListener. The following UP and CANCEL
     * events read the status from it rather than from the view tag.
     */
    private int touchedPosition = 0;
    /**
     * Node index remembered when a download has to wait for login; requestDownload uses it again
     * after login succeeds, either in onActivityResult request 1 or in the login message.
     */
    private int pendingPosition;
    // 控制搜索session
    protected int searchSession = 0;
    /**
     * Shared by all instances. onMessage acts on search results only when this equals the
     * instance's searchSession, so results from another session are ignored.
     */
    private static int sActiveSearchSession = 0;
    protected boolean displayEnabled = false;

    // 手机屏幕密度
    private float density = 0;

    /**
     * Shows or hides the empty-list icon and text. A null errorMessage keeps the text already set.
     * The progress bar is hidden in both cases, so any call also ends the loading display.
     */
    protected void setEmptyState(boolean visible, String errorMessage)
    {
        if(visible)
        {
            emptyIcon.setVisibility(View.VISIBLE);
            if(errorMessage != null)
            {
                emptyText.setText(errorMessage);
            }
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyIcon.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only turns loading on. A false argument changes nothing here, so the spinner is removed
     * later by setEmptyState. The null check on loadingBar covers calls made before onCreate has
     * bound it.
     */
    protected void setLoading(boolean loading)
    {
        if(loadingBar != null && loading)
        {
            emptyIcon.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            emptyText.setText(Inst.getInstance().config.context.getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private int selectedSortIndex = 0;
    public int viewMode = 0;// 0 : category view, 1 : list view
    private SceneAdapter hotVideoAdapter = null;
    private SyncFrameDecoder frameDecoder = null;
    private int galleryPosition = 0;
    /**
     * Position captured when the context menu opens, used by onContextItemSelected. It is -1 for
     * the loading footer row, which then gets no menu items.
     */
    private int contextPosition = -1;
    private View headerView = null;
    public boolean hotVideoEnabled = true;
    private ImageView hotEmptyIcon = null;
    /**
     * True between starting a hot-video search and handling its completion. Completion and
     * DB-ready messages are ignored unless it is set, so stale hot results do not overwrite the
     * header.
     */
    private boolean hotVideoLoading = false;
    private SortAdapter sortAdapter = null;
    /**
     * Decoded category icons keyed by the integer form of the category id, so SortAdapter decodes
     * each icon file once per activity. It is cleared in onDestroy.
     */
    private HashMap<Integer, Bitmap> categoryIconCache = new HashMap<Integer, Bitmap>();
    /**
     * True between onResume and onPause; onMessage shows the next-page timeout toast only while
     * the screen is resumed.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set and its views are bound before super.onCreate, so getListView below
        // resolves the list inside online_page, and setEmptyState can run because every view it
        // touches is already found.
        super.setContentView(R.layout.online_page);

        // 空列表设置
        emptyIcon = (ImageView) findViewById(R.id.iv_empty);
        // Tapping the empty icon retries whatever the current mode loads: categories (plus hot
        // videos when enabled) in category view, or refresh(1) in channel view. Without a local IP
        // address it only shows a no-network toast.
        emptyIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if(AndroidUtil.getLocalIpAddress() != null)
                {
                    if(viewMode == 0)
                    {
                        OnlineVideoManager.getInstance().searchCategories();
                        if(hotVideoEnabled)
                        {
                            OnlineVideoManager.getInstance().searchHotVideos();
                        }
                    }
                    else
                    {
                        OnlineVideoManager.getInstance().refresh(1);
                    }
                }
                else
                {
                    Toast.makeText(context, getString(R.string.s_no_available_network), 0).show();
                }
            }
        });
        emptyText = (TextView) findViewById(R.id.tv_empty);

        // Builds the hot-video header and its gallery adapter before showCategories adds that
        // header to the list.
        initHotVideoHeader();

        loadingBar = (ProgressBar) findViewById(R.id.pv_loading);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        titleBar = (RelativeLayout) findViewById(R.id.rl_online_title);
        backButton = (ImageView) findViewById(R.id.iv_online_back);
        backButton.setOnClickListener(backClickListener);
        titleText = (TextView) findViewById(R.id.tv_online);
        // The ListView shows rl_empty by itself while the adapter reports zero rows; setEmptyState
        // then chooses what that panel shows.
        getListView().setEmptyView(this.findViewById(R.id.rl_empty));
        setEmptyState(false, null);

        super.onCreate(savedInstanceState);
        getListView().setNextFocusUpId(android.R.id.list);
        // The message pump is created lazily if no other screen has made it yet, because
        // registerCallback and later dispatch calls need it.
        if(AppEngine.msgPump == null)
        {
            Alog.d(TAG8, "AppEngine.mMsgPump is null");
            AppEngine.msgPump = MsgPump.getInstance("Android");
        }

        sessionId = AppEngine.msgPump.registerCallback(this);

        // Starts in category view, which also issues the first category and hot-video searches.
        showCategories();
    }

    /**
     * Returns from a channel to the category view and hides the channel title bar. The tab-string
     * message carries -1 where a category tap sends the category index.
     */
    OnClickListener backClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            showCategories();
            titleBar.setVisibility(View.GONE);
            AppEngine.msgPump.dispatch(new Msg(IMsg.TYPE.TYPE_UPDATE_TABSTRING, 0, 0, -1));

        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts the shared thumbnail loader thread and re-fits the hot-video empty image to the
        // current screen size, which may have changed while paused.
        HttpThumbnailView.resumeThumbnailThread();
        resumed = true;

        adjustHotEmptyImage();
    }

    @Override
    protected void onDestroy()
    {
        Alog.d(TAG8, "OnlineListView ondestroy");
        AppEngine.msgPump.unregisterCallback(sessionId);

        // onThumbnailLoaded reads this field and posts nothing once it is null, so thumbnails that
        // finish after destruction do not touch the views.
        handler = null;

        // The gallery adapter and frame decoder are released and nulled here so their resources
        // end with the activity. initHotVideoHeader only makes them again when the adapter is
        // null.
        if(hotVideoAdapter != null)
        {
            hotVideoAdapter.setPaused(false);
            hotVideoAdapter.release();
            hotVideoAdapter = null;
        }
        if(frameDecoder != null)
        {
            frameDecoder.release();
            frameDecoder = null;
        }
        adapter = null;
        sortAdapter = null;
        categoryIconCache.clear();
        setListAdapter(null);
        context = null;
        super.onDestroy();
    }

    /**
     * Opens VideoPlayer for the node at pos, passing resume data from the history database. When
     * no AlbumResume exists, title, source ids and resume point stay null or zero and playback
     * starts fresh. Nothing happens when the manager has no node at pos.
     */
    private static void playVideo(int pos, Context context)
    {
        VideoNode videoNode = null;
        videoNode = OnlineVideoManager.getInstance().getNode(pos);
        String sdi = null;
        String weburi = null;
        String uri = null;
        String hd = null;
        String videoTitle = null;
        int dragPos = 0;
        long dragTime = 0;
        int mid = 0;
        int albumId = 0;
        String webPageLink = null;

        if(videoNode != null)
        {
            // get video source ids
            HistoryDBManagerAndroidWrapper hdbm = (HistoryDBManagerAndroidWrapper) HistoryDBManager.getInstance();
            AlbumResume ar = hdbm.queryAlbumResume(videoNode);

            if(ar == null)
            {
                Alog.d(TAG8, "albumresume is null!");
                videoTitle = null;
                sdi = null;
                weburi = null;
                hd = null;
                mid = 0;
                albumId = 0;
            }
            else
            {
                // The last viewed video id and time become the resume extras, so the player can
                // continue an album where it was left.
                dragPos = ar.lastViewVid;
                dragTime = ar.lastViewTime;
                weburi = ar.webUri;
                uri = ar.uri;
                hd = ar.hd;
                sdi = ar.sdi;
                videoTitle = ar.title;
                mid = ar.mid;
                albumId = ar.albumId;
            }

            // The node's page URL is the intent data when present; otherwise a fixed page produced
            // by Global.onServer is used.
            if(videoNode.pageUrl != null && videoNode.pageUrl.length() > 0)
            {
                webPageLink = videoNode.pageUrl;
            }
            else
            {
                webPageLink = Global.onServer("http://www.videosite.example/videobox/");
            }
            Alog.v(TAG8, "Set Intent data Page play :" + webPageLink);
            Uri data = Uri.parse(webPageLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, data, context, VideoPlayer.class);

            intent.putExtra("com.jalvebex.video.videotitle", videoTitle);
            intent.putExtra("com.jalvebex.video.position", pos);
            intent.putExtra("com.jalvebex.video.isalbum", true);
            intent.putExtra("com.jalvebex.video.resumevid", dragPos);
            intent.putExtra("com.jalvebex.video.resumepos", dragTime);
            intent.putExtra("com.jalvebex.video.sdi", sdi);
            intent.putExtra("com.jalvebex.video.weburi", weburi);
            intent.putExtra("com.jalvebex.video.uri", uri);
            intent.putExtra("com.jalvebex.video.hd", hd);
            intent.putExtra("com.jalvebex.video.mid", mid);
            intent.putExtra("com.jalvebex.video.albumid", albumId);
            intent.putExtra("com.jalvebex.video.pagenumber", 8);
            context.startActivity(intent);
        }
    }

    /**
     * Plays the video at pos after network checks. On mobile data with prompting enabled, a dialog
     * asks first: OK turns the prompt off for good, saves settings and plays; Cancel does nothing.
     * With no network an info dialog is shown. Otherwise it plays at once.
     */
    private void playWithNetworkCheck(final int pos, final Context context)
    {
        Alog.i(TAG8, "resume play pso = " + pos);
        if(Inst.getInstance().config.promptMobileNetwork && !Inst.getInstance().config.wifiConnected
                && Inst.getInstance().config.mobileConnected)
        {
            // 网络是否连通
            Builder builder = new Builder(this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_open_3G_connection)).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The preference is saved before playback, so the mobile-data question
                            // is not asked again even if playback fails.
                            Inst.getInstance().config.promptMobileNetwork = false;
                            SettingConfig.getInstance().save();
                            playVideo(pos, context);
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
        else if(!AndroidUtil.isNetworkAvailable())
        {
            // 播放失败 无网络连接
            Builder builder = new Builder(this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_cannot_online_playback)).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
        else
        {
            playVideo(pos, context);
        }
    }

    /**
     * Plays the tapped row. While the next page is loading, the last row is the footer and is
     * skipped. For example, with itemCount 101, rows 0 to 99 play and row 100 does not. Position
     * 149 is always accepted.
     */
    @Override
    protected void onListItemClick(ListView alv, View v, final int pso, long id)
    {
        super.onListItemClick(alv, v, pso, id);

        if(pso >= 0)
        {
            if(loadingNextPage)
            {
                if((pso < (itemCount - 1) && pso < 149) || (pso == 149))
                    AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), pso, 1);
            }
            else
            {
                AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), pso, 1);
            }
        }
    }

    /**
     * Menu item ids as built in onCreateContextMenu: 1 play, 2 download, 3 share, 4 info, 5 cancel
     * download. Each acts on contextPosition; any other id goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        VideoNode node = null;
        switch(item.getItemId())
        {
            case 1:// play
                AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), contextPosition, 1);
                return true;
            case 2:// download
                startDownloadWithChecks(contextPosition);
                return true;
            case 3:
                node = OnlineVideoManager.getInstance().getNode(contextPosition);
                String title = null;
                String weburi = null;
                if(node != null)
                {
                    title = node.title;
                    weburi = node.webUri;
                }
                // Sharing needs both a title and a web URI. If the node is missing or lacks either
                // one, a failure toast is shown and the item still counts as handled.
                if(title == null || weburi == null)
                {
                    Alog.v(TAG8, "node.mstrTitle" + title);
                    Alog.v(TAG8, " node.mstrWebUri" + weburi);
                    Toast.makeText(this, R.string.str_share_failed, Toast.LENGTH_LONG).show();
                    return true;
                }
                AndroidUtil.shareVideo(this, title, weburi);
                return true;
            case 4:
                AndroidUtil.showVideoInfo(context, OnlineVideoManager.getInstance(), contextPosition, 1);
                return true;
            case 5:// cancel
                node = OnlineVideoManager.getInstance().getNode(contextPosition);
                if(node != null)
                {
                    // Cancel finds the download task by the key built from the node id, the same
                    // lookup the adapter uses to draw the download icon.
                    ITask current = OnlineVideoManager.getInstance().getTask(AndroidUtil.getTaskKey(node.id),
                            ITask.TASK_TYPE.DOWNLOAD);
                    if(current != null)
                    {
                        OnlineVideoManager.getInstance().cancelTask(current);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu from the row's download state. Idle rows offer play, download,
     * share and info; waiting rows omit download; downloading rows add cancel. Album channels
     * (channelType 1) get info only. The group id (0, 1 or 2) follows the status.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        boolean isAlbum = false;
        if(channelType != null && AndroidUtil.parseIntSafe(channelType) == 1) // 专辑
        {
            isAlbum = true;
        }
        contextPosition = info.position;
        // While a next page is loading, the last row below 149 is the footer. Setting -1 makes the
        // check below add no items for it.
        if(loadingNextPage && contextPosition == itemCount - 1 && contextPosition < 149)
            contextPosition = -1;
        if(contextPosition >= 0)
        {
            DownloadStatus status = getDownloadStatus(contextPosition);
            menu.setHeaderTitle(R.string.str_dialog_options);

            if(status == DownloadStatus.DOWNLOAD_STATUS_IDLE)
            {
                if(!isAlbum)
                {
                    menu.add(0, 1, 0, R.string.popmenu_play);
                    menu.add(0, 2, 0, R.string.popmenu_download);
                    menu.add(0, 3, 0, R.string.popmenu_liveshare);
                }
                menu.add(0, 4, 0, R.string.popmenu_information);
            }
            else if(status == DownloadStatus.DOWNLOAD_STATUS_WAITING)
            {
                if(!isAlbum)
                {
                    menu.add(1, 1, 0, R.string.popmenu_play);
                    menu.add(1, 3, 0, R.string.popmenu_liveshare);
                }
                menu.add(1, 4, 0, R.string.popmenu_information);
            }
            else if(status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING)
            {
                if(!isAlbum)
                {
                    menu.add(2, 1, 0, R.string.popmenu_play);
                    menu.add(2, 5, 0, R.string.popmenu_cancel);
                    menu.add(2, 3, 0, R.string.popmenu_liveshare);
                }
                menu.add(2, 4, 0, R.string.popmenu_information);
            }
        }
    }

    /**
     * Adapter for channel view. Each position maps straight to the manager's node at that index,
     * and the count comes from the outer itemCount, so notifyDataSetChanged after each itemCount
     * change is what updates the list.
     */
    final class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public EfficientAdapter(Context context)
        {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is the current video count.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount()
        {
            return itemCount;
        }

        /**
         * Returns the position itself as the item.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }

        /**
         * Use the position as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        class ViewHolder
        {
            ProgressBar progressBar;
            TextView ctrlText;
            HttpThumbnailView thumbnail;
            TextView nameText;
            TextView durationText;
            TextView siteText;
            ImageView actionIcon;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            // Channel type 1 marks an album list. Album rows get a play icon that opens the
            // player; other rows get a download icon.
            boolean album = false;

            if(channelType != null && AndroidUtil.parseIntSafe(channelType) == 1)
            { // 专辑
                album = true;
            }

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if(convertView == null)
            {
                // New rows start with their content hidden. The footer-or-content branch below
                // sets the real visibility on every bind, including rows that are reused.
                convertView = inflater.inflate(R.layout.online_page_list_item, null);
                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.pb_loading));
                holder.ctrlText = ((TextView) convertView.findViewById(R.id.tv_ctrl));

                holder.thumbnail = ((HttpThumbnailView) convertView.findViewById(R.id.icon));
                holder.thumbnail.setVisibility(View.INVISIBLE);
                holder.nameText = ((TextView) convertView.findViewById(R.id.tv_name));
                holder.nameText.setVisibility(View.INVISIBLE);
                holder.durationText = ((TextView) convertView.findViewById(R.id.tv_duration));
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.siteText = ((TextView) convertView.findViewById(R.id.tv_site));
                holder.siteText.setVisibility(View.INVISIBLE);

                // The action icon and its touch listener are chosen only when the row is inflated,
                // so reused rows keep the choice made then.
                if(!album)
                {
                    holder.actionIcon = ((ImageView) convertView.findViewById(R.id.iv_download));
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                    holder.actionIcon.setOnTouchListener(downloadTouchListener);
                }
                else
                {
                    holder.actionIcon = ((ImageView) convertView.findViewById(R.id.iv_play));
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                    holder.actionIcon.setOnTouchListener(playTouchListener);
                }
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            }
            else
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            VideoNode videoInfo = null;
            // Footer test. With itemCount 51 (50 results plus one), position 50 is last, below
            // 150, and (51 - 1) % 50 == 0, so it shows the spinner and text instead of a video.
            // With 150 results itemCount is not raised, so no footer appears.
            if(position > 0 && position == (itemCount - 1) && position < 150 && (itemCount - 1) % 50 == 0)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.ctrlText.setVisibility(View.VISIBLE);

                holder.thumbnail.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                holder.siteText.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.GONE);
                ((ImageView) convertView.findViewById(R.id.video_back)).setVisibility(View.GONE);

            }
            else
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.ctrlText.setVisibility(View.GONE);

                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.siteText.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.video_back)).setVisibility(View.VISIBLE);

                // Only content rows read a node. The footer leaves videoInfo null, so the binding
                // below is skipped for it.
                videoInfo = OnlineVideoManager.getInstance().getNode(position);
            }

            if(videoInfo != null)
            {
                // Bind the data efficiently with the holder.
                holder.thumbnail.setSource(videoInfo.thumbnailUri, videoInfo.thumbnailPath, null, (int) videoInfo.duration);
                // The activity is the IDispThumbnail callback, so finished loads come back through
                // onThumbnailLoaded and are posted to the UI handler.
                holder.thumbnail.setThumbnail(videoInfo.thumbnailUri, (IDispThumbnail) context);
                if(videoInfo.thumbnailUri == null || videoInfo.thumbnailUri.length() <= 0)
                {
                    Alog.v(TAG8, "null thumb uri :" + videoInfo.thumbnailUri);
                    Alog.v(TAG8, "null thumb 's page :" + videoInfo.pageUrl);
                }
                holder.nameText.setText(videoInfo.title);

                // Album rows show episode information in the duration field: unavailable when
                // albumCount is 0 or less; artist and info when the category id parses to 14;
                // otherwise the formatted album count.
                if(album)
                {
                    if(videoInfo.albumCount <= 0)
                        holder.durationText.setText(R.string.str_video_duration_not_available);
                    else if(AndroidUtil.parseIntSafe(categoryId) == 14)// mv
                    {
                        String mvtext = videoInfo.mvArtist + "  " + videoInfo.mvInfo;
                        holder.durationText.setText(mvtext);
                    }
                    else
                    {
                        String count = String.format(getResources().getString(R.string.str_updated_album_count), videoInfo.albumCount);
                        holder.durationText.setText(count);
                    }
                }
                else
                {
                    if(videoInfo.duration <= 0)
                        holder.durationText.setText(R.string.str_video_duration_not_available);
                    else
                    {
                        holder.durationText.setText(Global.formatDuration((int) videoInfo.duration));
                    }
                }
                // The display name is written back into the shared node and then shown with a
                // source prefix, or left blank when no name is known.
                videoInfo.siteName = AndroidUtil.getWebSiteDisplayName(videoInfo.site);
                if(videoInfo.siteName != null)
                    holder.siteText.setText(OnlineListView.this.getString(R.string.str_video_info_videosource) + videoInfo.siteName);
                else
                    holder.siteText.setText("");

                if(!album)// 动态设置标识图
                {
                    holder.actionIcon.setImageResource(R.drawable.btn_download);
                    final ITask current = OnlineVideoManager.getInstance().getTask(
                            AndroidUtil.getTaskKey(videoInfo.id), ITask.TASK_TYPE.DOWNLOAD);
                    // When a download task exists and belongs to the user named in settings, the
                    // icon shows pressed for waiting or cancel for downloading. Otherwise the
                    // plain download icon set above stays.
                    if(current != null)
                    {
                        DownloadStatus status = DownloadStatus.DOWNLOAD_STATUS_IDLE;
                        VideoNode nodeTask = current.getNode();
                        if(nodeTask.downloadPath != null && nodeTask.downloadPath.length() > 0)
                        {
                            status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
                        }
                        else
                        {
                            status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
                        }
                        if(current.getOwner().equalsIgnoreCase(SettingConfig.getInstance().getUserName()))
                        {
                            if(status == DownloadStatus.DOWNLOAD_STATUS_IDLE)
                            {
                                holder.actionIcon.setImageResource(R.drawable.btn_download_normal);
                            }
                            else if(status == DownloadStatus.DOWNLOAD_STATUS_WAITING)
                            {
                                holder.actionIcon.setImageResource(R.drawable.btn_download_pressed);
                            }
                            else if(status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING)
                            {
                                holder.actionIcon.setImageResource(R.drawable.btn_cancel_download_normal);
                            }
                        }
                    }
                    // The row position is stored as the icon tag because the touch listeners are
                    // shared by all rows and read the position from the view they receive.
                    holder.actionIcon.setTag(Integer.valueOf(position));

                }
                else
                {
                    holder.actionIcon.setTag(Integer.valueOf(position));
                }

            }
            return convertView;
        }

        /**
         * Drives the download icon. DOWN shows the pressed image for the current status; UP
         * cancels an active download or starts one through the usual checks when idle; CANCEL
         * restores the normal image. Waiting rows get no action on UP. The status is read fresh on
         * every event.
         */
        View.OnTouchListener downloadTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Integer offset = (Integer) v.getTag();
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Only DOWN records the position, so every later event in the same gesture
                    // works on the row first pressed.
                    touchedPosition = offset.intValue();
                }

                DownloadStatus status = getDownloadStatus(touchedPosition);
                ITask current = null;
                VideoNode videoInfo = OnlineVideoManager.getInstance().getNode(touchedPosition);
                if(videoInfo != null)
                {
                    current = OnlineVideoManager.getInstance().getTask(AndroidUtil.getTaskKey(videoInfo.id), ITask.TASK_TYPE.DOWNLOAD);
                }

                ImageView actionIcon = (ImageView) v;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(DownloadStatus.DOWNLOAD_STATUS_IDLE == status)
                    {
                        actionIcon.setImageResource(R.drawable.btn_download_pressed);
                    }
                    else if(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == status)
                    {
                        actionIcon.setImageResource(R.drawable.btn_cancel_download_pressed);
                    }
                }
                else if(MotionEvent.ACTION_UP == event.getAction())
                {
                    if(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == status)
                    {
                        // The task was looked up from the node at touchedPosition. DOWNLOADING
                        // status requires that task, so it is present here.
                        OnlineVideoManager.getInstance().cancelTask(current);
                        actionIcon.setImageResource(R.drawable.btn_cancel_download_normal);
                    }
                    else if(DownloadStatus.DOWNLOAD_STATUS_IDLE == status)
                    {
                        startDownloadWithChecks(touchedPosition);
                    }
                }
                else if(MotionEvent.ACTION_CANCEL == event.getAction())
                {
                    if(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == status)
                    {
                        actionIcon.setImageResource(R.drawable.btn_cancel_download_normal);
                    }
                    else if(DownloadStatus.DOWNLOAD_STATUS_IDLE == status)
                    {
                        actionIcon.setImageResource(R.drawable.btn_download_normal);
                    }

                }
                // Returning true only for DOWN makes the icon receive the rest of the gesture,
                // including the UP that triggers the action.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        };

        /**
         * Album rows: the play icon shows its pressed image while held, and on release starts
         * playback through playWithNetworkCheck with the tagged row position.
         */
        View.OnTouchListener playTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Integer offset = (Integer) v.getTag();
                ImageView actionIcon = (ImageView) v;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    actionIcon.setImageResource(R.drawable.btn_play_dir_pressed);
                }
                else if(MotionEvent.ACTION_UP == event.getAction())
                {
                    actionIcon.setImageResource(R.drawable.btn_play_dir_normal);
                    playWithNetworkCheck(offset.intValue(), OnlineListView.this);
                }
                else if(MotionEvent.ACTION_CANCEL == event.getAction())
                {
                    actionIcon.setImageResource(R.drawable.btn_play_dir_normal);
                }
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        };
    }

    /**
     * Called when a thumbnail load finishes. Display is posted to the UI thread through the
     * handler, read once into a local so a concurrent onDestroy cannot null it between the check
     * and the post.
     */
    @Override
    public void onThumbnailLoaded(HttpThumbnailView itemView, String uri, int pagePosition)
    {
        Handler h = handler;
        if(h != null)
        {
            Runnable run = new HttpThumbnailViewDispRunnable(itemView, uri, pagePosition);
            h.post(run);
        }

    }

    /**
     * Request 1 resumes the single download saved in pendingPosition after a successful login;
     * request 2 starts the bulk download of routineNum items. Both need RESULT_OK and a logged-in
     * config. Request 300 with result 0 only redraws rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case 1:
                if(resultCode == RESULT_OK)
                {
                    if(Inst.getInstance().config.loggedIn)
                    {
                        requestDownload(pendingPosition);
                    }
                    else
                    {
                        Alog.d(TAG8, "failed to login to download");
                    }
                }
                // Rows are redrawn even when login failed, so download icons drop any pressed
                // state.
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case 2:
                if(resultCode == RESULT_OK)
                {
                    if(Inst.getInstance().config.loggedIn)
                    {
                        routineDownload(Inst.getInstance().config.routineNum);
                    }
                    else
                    {
                        Alog.d(TAG8, "failed to login to download2");
                    }
                }
                break;
            case 300:
                if(resultCode == 0)
                {
                    Alog.d(TAG8, "install cancelled......................");
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 手动下载 需要登陆
     */
    protected int requestDownload(final int nodeIndex)
    {
        // Downloads the node at nodeIndex. When the login manager reports no login, it saves the
        // index, starts login type 105 and returns -1; the download resumes from the login message
        // or onActivityResult. A page URL the inbox already knows triggers a confirmation dialog
        // instead of an immediate download.
        LoginManager lg = LoginManager.getInstance();
        if(lg != null)
        {
            if(!lg.isLoggedIn())
            {
                pendingPosition = nodeIndex;
                lg.login(false, 105, OnlineListView.this);
                return -1;
            }
        }
        // 下载
        VideoNode video = OnlineVideoManager.getInstance().getNode(nodeIndex);
        if(video != null)
        {
            // A separate VideoNode gets the display site name, and that node is what gets queued.
            final VideoNode node = new VideoNode(video);
            node.siteName = "";
            if(video.site != null)
            {
                node.siteName = AndroidUtil.getWebSiteDisplayName(video.site);
            }

            // 检测是否已经下载过
            int dest = InBoxVideoManager.getInstance().queryIdByPath(node.pageUrl);
            if(dest > 0)// 已经下载过 再次询问
            {
                showDuplicateDownloadDialog(node);
            }
            else
            {
                OnlineVideoManager.getInstance().download(node);
            }
        }
        return 0;
    }

    /*
     * 手动下载 需要登陆
     */
    protected int startDownloadWithChecks(final int nodeIndex)
    {
        // Checks before a manual download, in this order: storage present, some network connected,
        // then the mobile-data prompt. Each failing check shows a dialog, redraws rows and returns
        // -1. Confirming the mobile prompt turns it off, saves settings and continues to
        // requestDownload. The return value says only whether the download was handed on right
        // away.
        Alog.v(TAG8, "download" + nodeIndex);
        if(!Inst.getInstance().config.sdcardAvailable) // 没有SD卡 不能下载
        {
            new AlertDialog.Builder(OnlineListView.this)
                    .setTitle(R.string.str_dialog_warning_title)
                    .setMessage(R.string.str_insert_sdcard)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }).show();
            return -1;
        }

        if(!Inst.getInstance().config.wifiConnected && !Inst.getInstance().config.mobileConnected)
        {
            // 当前下载需要网络连接
            Builder builder = new AlertDialog.Builder(context).setTitle(context.getText(R.string.str_dialog_warning_title))
                    .setMessage(context.getText(R.string.r_e_code_undefined)).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
            return -1;
        }

        if(Inst.getInstance().config.promptMobileNetwork && !Inst.getInstance().config.wifiConnected
                && Inst.getInstance().config.mobileConnected)
        {
            // 网络是否连通
            Builder builder = new Builder(OnlineListView.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_open_3G_connection)).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Inst.getInstance().config.promptMobileNetwork = false;
                            SettingConfig.getInstance().save();
                            requestDownload(nodeIndex);
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
            return -1;
        }
        requestDownload(nodeIndex);
        return 0;
    }

    /**
     * Bulk download of the first count nodes, capped at itemCount. For example, count 10 with
     * itemCount 51 queues nodes 0 to 9. Without storage only the warning dialog is shown. Unlike
     * requestDownload, it does not check login or the network.
     */
    protected void routineDownload(int count)
    {
        Alog.v(TAG8, "check routine download, routineDownload");
        if(!Inst.getInstance().config.sdcardAvailable) // 没有SD卡 不能下载
        {
            new AlertDialog.Builder(OnlineListView.this)
                    .setTitle(R.string.str_dialog_warning_title)
                    .setMessage(R.string.str_insert_sdcard)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }).show();
        }
        else
        {
            Alog.v(TAG8, "check routine download, count=" + count + ", miCount=" + itemCount);
            // The smaller of count and itemCount. itemCount may include the footer row, but
            // autoDownloadItem skips any index that has no node.
            int seward = itemCount > count ? count : itemCount;
            for(int i = 0; i < seward; i++)
            {
                autoDownloadItem(i);
            }
        }
    }

    /**
     * Queues one node for download unless the inbox already finds its page URL. Bulk downloads
     * skip duplicates silently, whereas requestDownload asks the user.
     */
    protected void autoDownloadItem(final int nodeIndex)
    {
        // 下载
        VideoNode video = OnlineVideoManager.getInstance().getNode(nodeIndex);
        if(video != null)
        {
            final VideoNode node = new VideoNode(video);
            node.siteName = "";
            if(video.site != null)
            {
                node.siteName = AndroidUtil.getWebSiteDisplayName(video.site);
            }

            // 检测是否已经下载过
            int dest = InBoxVideoManager.getInstance().queryIdByPath(node.pageUrl);
            if(!(dest > 0))// 已经下载过 不做任何动作
            {
                OnlineVideoManager.getInstance().download(node);
            }
        }
    }

    /**
     * Asks before downloading a video that is already in the inbox. The dialog does not block, so
     * the row redraw below runs at once, before the user answers.
     */
    private void showDuplicateDownloadDialog(final VideoNode node)
    {
        // 询问是否下载
        new AlertDialog.Builder(OnlineListView.this).setTitle(getText(R.string.str_dialog_warning_title)).setMessage(R.string.str_double_download_check)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        OnlineVideoManager.getInstance().download(node);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                }).show();
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Handles every pump message for this screen. Search results for the channel list need a
     * matching session and viewMode 1; hot-video results need viewMode 0; download, login and
     * network events update rows or restart searches.
     */
    @Override
    public void onMessage(IMsg msg)
    {
        Alog.v(TAG8, "onMsg type: " + msg.getType());
        if(msg.getType() == TYPE.TYPE_START_SEARCH_ONLINE)
        {
            // Search start gives the known count early. The same rule as on completion adds the
            // footer row when the count is 50 or 100.
            if(searchSession == sActiveSearchSession && viewMode != 0)
            {
                itemCount = msg.getHPara();
                if(itemCount < 150 && itemCount % 50 == 0 && itemCount > 0)
                {
                    itemCount++;
                    Alog.i(TAG8, "staRT SEARCH+++++count:" + itemCount);
                }
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            if(viewMode != 0)
            {
                // The title shows the category chosen last, using the index saved when its tile
                // was tapped.
                if(titleBar.getVisibility() == View.VISIBLE)
                    titleText.setText(OnlineVideoManager.getInstance().getCategory(selectedSortIndex).getTitle());
            }
        }
        else if(msg.getType() == TYPE.TYPE_START_SEARCH_HOTVIDEO)
        {
            if(hotVideoEnabled && viewMode == 0)
            {
                setHotVideoStatus(HotVideoUIstatus.LOADING);
                hotVideoLoading = true;
            }
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_ONLINE_COMPLETED)
        {
            if(searchSession == sActiveSearchSession && viewMode != 0)
            {
                loadingNextPage = false;
                loadingCategory = false;
                // Both flags are false here, so this call changes nothing visible; the spinner is
                // cleared by the setEmptyState calls below.
                setLoading(loadingCategory | loadingNextPage);
                itemCount = msg.getHPara();
                // A count of zero or less shows the empty panel. Its message depends on whether a
                // category id was set for the search.
                if(itemCount <= 0)
                {
                    Alog.i(TAG8, "=====no video");
                    if(categoryId != null && categoryId.length() > 0)
                    {
                        setEmptyState(true, getString(R.string.s_no_video_found));
                    }
                    else
                    {
                        setEmptyState(true, getString(R.string.s_no_video));
                    }
                }
                else
                {
                    setEmptyState(false, null);
                    Alog.i(TAG8, "=====count:" + itemCount);
                    // For example, 100 results give itemCount 101; the extra row is the footer,
                    // and scrolling to it asks for the next page. At 150 the list is complete and
                    // nothing is added.
                    if(itemCount < 150 && itemCount % 50 == 0 && itemCount > 0)
                    {
                        itemCount++;
                        Alog.i(TAG8, "+++++count:" + itemCount);
                    }
                }
                Alog.v(TAG8, "check search, end search");
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_HOTVIDEO_COMPLETED)
        {
            // Applied only in category view, and only while a hot search is pending, so a late
            // result after leaving for a channel is dropped.
            if(searchSession == sActiveSearchSession && viewMode == 0 && hotVideoLoading)
            {
                hotVideoLoading = false;
                if(hotVideoEnabled && hotVideoAdapter != null)
                {
                    setHotVideoStatus(HotVideoUIstatus.READY);
                    hotVideoAdapter.setItemCount(msg.getHPara(), true);
                    hotVideoAdapter.notifyDataSetChanged();
                }
            }
        }
        else if(msg.getType() == TYPE.TYPE_UPDATE_ONLINE)
        {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if(msg.getType() == TYPE.TYPE_UPDATE_ONLINE_TASK)
        {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if(msg.getType() == TYPE.TYPE_SHAREVIDEO_ONLINE)
        {
            Alog.i(TAG8, "server code " + msg.getHPara());
            // The result object is read before the code check. A nonzero server code shows its
            // error text; a zero code with COMPLETE shows the success toast.
            TASKRESULT result = (TASKRESULT) msg.getObject();
            if(msg.getHPara() != 0)
            {
                Toast.makeText(this, AndroidUtil.getErrorMessage(msg.getHPara()), Toast.LENGTH_SHORT).show();
            }
            else if(result == TASKRESULT.COMPLETE)
            {
                Toast.makeText(this, getString(R.string.s_ok_share_video), Toast.LENGTH_SHORT).show();
            }
        }
        else if(msg.getType() == TYPE.EVENT_NETWORK_AVALIABLE)
        {
            // When the network returns, category view reloads categories and, if enabled, hot
            // videos through search with category "0" from the first page. Channel view repeats
            // the search for the current category.
            if(viewMode == 0)
            {
                if(AndroidUtil.getLocalIpAddress() != null)
                {
                    OnlineVideoManager.getInstance().searchCategories();
                    if(hotVideoEnabled)
                    {
                        OnlineVideoManager.getInstance().search("0", 0, 0);
                    }
                }
            }
            else
            {
                OnlineVideoManager.getInstance().search(categoryId, 0, 0);
            }
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_ONLINE_DB_READY)
        {
            // Database results for a channel page. While a next page was loading, the footer row
            // is dropped first. A positive source count asks the manager to requery, which is
            // expected to be followed by another count message; otherwise the current rows stay,
            // or the empty panel shows if none are left.
            if(searchSession == sActiveSearchSession && viewMode != 0)
            {
                int dbsource = msg.getHPara();
                // For example, itemCount 51 with loadingNextPage set becomes 50, removing the
                // footer before the new data arrives.
                if(itemCount > 0 && loadingNextPage)
                    itemCount--;
                if(dbsource > 0)
                {
                    OnlineVideoManager.getInstance().requery();
                }
                else if(itemCount > 0)
                {
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    if(categoryId != null && categoryId.length() > 0)
                    {
                        setEmptyState(true, getString(R.string.s_no_video_found));
                    }
                    else
                    {
                        setEmptyState(true, getString(R.string.s_no_video));
                    }
                }
                loadingNextPage = false;
                loadingCategory = false;
                setLoading(loadingCategory | loadingNextPage);
            }
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_HOTVIDEO_DB_READY)
        {
            // For hot videos, a positive source count requeries the manager; zero shows the
            // no-video state in the header. This applies only while a hot search is pending in
            // category view.
            if(searchSession == sActiveSearchSession)
            {
                int dbsource = msg.getHPara();
                if(viewMode == 0 && hotVideoEnabled && hotVideoLoading)
                {

                    if(dbsource > 0)
                    {
                        OnlineVideoManager.getInstance().requery();
                    }
                    else
                    {
                        setHotVideoStatus(HotVideoUIstatus.NO_VIDEO_FOUND);
                    }
                }
            }
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_NO_NETWORK)
        {
            // No network empties the channel count. Category view shows the no-network state in
            // the hot header; channel view shows the empty panel and redraws.
            if(searchSession == sActiveSearchSession)
            {
                itemCount = 0;
                if(viewMode == 0)
                {
                    setHotVideoStatus(HotVideoUIstatus.NO_NETWORK);
                }
                else
                {
                    setEmptyState(true, getString(R.string.s_no_available_network));
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if(msg.getType() == TYPE.TYPE_ADDITEM)
        {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if(msg.getType() == TYPE.TYPE_SCREEN_ORIENTATION)
        {
            adjustHotEmptyImage();
        }
        else if(msg.getType() == TYPE.TYPE_SEARCH)
        {
            // A nonzero code from a search request means the search failed. With no rows shown,
            // codes 501 to 504 read as network busy when a connection is up, or as no Wi-Fi when
            // none is; other codes show no-video. With rows present it is taken as a next-page
            // timeout.
            if(msg.getHPara() != 0)
            {
                if(itemCount <= 0)
                {
                    if(msg.getHPara() == 504 || msg.getHPara() == 503 || msg.getHPara() == 501 || msg.getHPara() == 502)
                    {
                        if(Inst.getInstance().config.wifiConnected || Inst.getInstance().config.mobileConnected)
                        {
                            setEmptyState(true, getString(R.string.s_network_busy));
                        }
                        else
                        {
                            setEmptyState(true, getString(R.string.s_no_wifi));
                        }
                    }
                    else
                    {
                        setEmptyState(true, getString(R.string.s_no_video));
                    }
                }
                else
                {
                    Alog.v(TAG8, "next page time out");
                    if(resumed)
                        Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
                    // Selecting one row above the first visible one pulls the list back from the
                    // footer. Clearing the loading flags lets the scroll listener ask for the page
                    // again.
                    int position = getListView().getFirstVisiblePosition();

                    getListView().setSelection(position - 1);
                    loadingNextPage = false;
                    loadingCategory = false;
                }
            }
        }
        else if(msg.getType() == TYPE.TYPE_USERMANAGER_LOGIN)
        {
            // After a successful login for the active session, the login type says what to resume:
            // 104 resumes the bulk download, 105 the single download saved in pendingPosition. A
            // redraw follows 105 or a failed login so icons show the new state.
            if(msg.getHPara() == 0)// 登录成功 检验是否下载过这个视频 是否继续下载
            {
                if(searchSession == sActiveSearchSession)
                {
                    int loginType = msg.getLPara();
                    switch(loginType)
                    {
                        case 104:
                            routineDownload(Inst.getInstance().config.routineNum);
                            break;
                        case 105:
                            requestDownload(pendingPosition);
                            AppEngine.msgPump.dispatch(new Msg(TYPE.TYPE_UPDATE_ONLINE, 0, 0, null));
                            break;
                    }
                }
            }
            else
            {
                Alog.d(TAG8, "login failed");
                AppEngine.msgPump.dispatch(new Msg(TYPE.TYPE_UPDATE_ONLINE, 0, 0, null));
            }
        }
        else if(msg.getType() == TYPE.TYPE_START_SEARCH_CATEGORY)
        {
            // Category loading starts with zero rows, so the old tiles are cleared and the loading
            // display shows.
            if(null != sortAdapter)
            {
                sortAdapter.setCount(0);
                sortAdapter.notifyDataSetChanged();
            }
            loadingCategory = true;
            setLoading(loadingCategory);

        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_CATEGORY_COMPLETED)
        {
            Alog.v(TAG8, " msg.getHPara()" + msg.getHPara());
            // Category counts add to itemCount; once the total is positive, the manager is asked
            // to refresh its categories, which leads to TYPE_SEARCH_CATEGORY_FINISH.
            itemCount += msg.getHPara();
            if(itemCount > 0)
            {
                OnlineVideoManager.getInstance().refreshCategories();
            }

        }
        else if(msg.getType() == TYPE.TYPE_SEARCH_CATEGORY_FINISH)
        {
            Alog.v(TAG8, "msg.getHPara():" + msg.getHPara());
            if(msg.getHPara() > 0)
            {
                setEmptyState(false, null);
                if(sortAdapter != null)
                {// 每行显示两个分类
                    // Two categories fill each row, so the row count is the total divided by two,
                    // rounded up. For example, 7 categories give (7 + 1) / 2 = 4 rows, and the
                    // last row has only a left tile.
                    if(msg.getHPara() % 2 == 0)
                    {
                        sortAdapter.setCount(msg.getHPara() / 2);
                    }
                    else
                    {
                        sortAdapter.setCount((msg.getHPara() + 1) / 2);
                    }
                    sortAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if(Inst.getInstance().config.wifiConnected || Inst.getInstance().config.mobileConnected)
                {
                    setEmptyState(true, getString(R.string.s_network_busy));
                }
                else
                {
                    setEmptyState(true, getString(R.string.s_no_wifi));
                }
            }
        }
    }

    /**
     * Back in channel view returns to categories and consumes the key. Back in category view
     * returns false, so the key is left to the system. Either way the title bar is hidden first.
     * Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Alog.d(TAG8, "onKeyDown");
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            titleBar.setVisibility(View.GONE);
            if(viewMode == 1)
            {
                showCategories();
                result = true;
                AppEngine.msgPump.dispatch(new Msg(TYPE.TYPE_UPDATE_TABSTRING, 0, 0, -1));
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Maps the node at nodeIndex to a DownloadStatus. IDLE covers both a missing node and a
     * missing download task.
     */
    private DownloadStatus getDownloadStatus(int nodeIndex)
    {
        DownloadStatus status = DownloadStatus.DOWNLOAD_STATUS_IDLE;
        VideoNode node = OnlineVideoManager.getInstance().getNode(nodeIndex);
        if(node != null)
        {
            ITask current = OnlineVideoManager.getInstance().getTask(AndroidUtil.getTaskKey(node.id),
                    ITask.TASK_TYPE.DOWNLOAD);
            if(current != null)
            {
                VideoNode nodeTask = current.getNode();
                if(nodeTask.downloadPath != null && nodeTask.downloadPath.length() > 0)
                {
                    status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
                }
                else
                {
                    status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
                }
            }
        }
        return status;
    }

    /**
     * Sets the session all instances compare against before acting on search messages.
     */
    static protected void setSearchSession(int session)
    {
        sActiveSearchSession = session;
    }

    /**
     * Switches the list to channel view for category cid. It drops the old adapter, removes the
     * hot header, installs a new EfficientAdapter with item click and paging scroll listeners,
     * enables the context menu, and starts a first-page search. Without a local IP address it
     * shows the no-network state with zero rows instead.
     */
    private void loadChannel(String cid, String type)
    {
        hotVideoLoading = false;
        itemCount = 0;
        adapter = null;
        titleBar.setVisibility(View.VISIBLE);
        // The adapter and listeners are detached before the header is removed and the new adapter
        // is set, so the old category adapter is not left bound to the list.
        getListView().setAdapter(null);
        getListView().setOnItemClickListener(null);
        getListView().setOnScrollListener(null);
        getListView().setDivider(this.getResources().getDrawable(R.drawable.ic_line));
        if(hotVideoEnabled && null != headerView)
        {
            getListView().removeHeaderView(headerView);
        }
        // A new adapter for each channel means rows inflated for the old channel type are not
        // reused, because the list clears its recycled views when the adapter changes.
        adapter = new EfficientAdapter(context);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        viewMode = 1;
        this.registerForContextMenu(getListView());

        getListView().setOnScrollListener(new OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            // Requests the next page once the visible range reaches the footer. With itemCount 51,
            // first 45 and 7 visible gives 52 > 50, so loadNextPage runs once, and loadingNextPage
            // blocks repeats until a result or timeout clears it. Lists of 150 rows or counts not
            // of the form 50k + 1 never page.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // 加载下一页
                if((firstVisibleItem + visibleItemCount) > (itemCount - 1) && itemCount > 1 && itemCount < 150
                        && (itemCount - 1) % 50 == 0 && loadingNextPage == false)
                {
                    loadingNextPage = true;

                    Alog.v(TAG8, "=====next page node count:" + itemCount);

                    OnlineVideoManager.getInstance().loadNextPage();
                }
            }
        });

        categoryId = cid;
        channelType = type;
        Alog.d(TAG8, "cid = " + categoryId);
        if(AndroidUtil.getLocalIpAddress() != null)
        {
            OnlineVideoManager.getInstance().search(categoryId, 0, 0);
        }
        else
        {
            Alog.d(TAG8, "check network, 11111111111111111");
            setEmptyState(true, getString(R.string.s_no_available_network));
            itemCount = 0;
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the album screen for the tapped row, passing only its position; the album screen reads
     * the node from there.
     */
    private void openAlbum(int position)
    {
        Intent intent = new Intent();
        intent.setClass(this, OnlineAlbum.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoposition", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Switches the list back to category view. The context menu and paging are removed, the hot
     * header is re-added, and SortAdapter is installed. The first call creates the adapter and
     * starts the category and hot searches; later calls keep the loaded categories and only reload
     * hot videos.
     */
    private void showCategories()
    {
        getListView().setAdapter(null);
        this.unregisterForContextMenu(getListView());
        getListView().setOnItemClickListener(null);
        getListView().setOnScrollListener(null);
        getListView().setDivider(this.getResources().getDrawable(R.drawable.ic_line_category));

        // The header is removed before being added, so it never appears twice. It is added while
        // no adapter is set because older Android versions allow addHeaderView only before
        // setAdapter.
        if(hotVideoEnabled && null != headerView)
        {
            getListView().removeHeaderView(headerView);
            getListView().addHeaderView(headerView);
        }
        if(sortAdapter == null)
        {
            sortAdapter = new SortAdapter(context);
            if(AndroidUtil.getLocalIpAddress() != null)
            {
                OnlineVideoManager.getInstance().searchCategories();
                if(hotVideoEnabled)
                {
                    hotVideoLoading = true;
                    OnlineVideoManager.getInstance().search("0", 0, 0);
                }
            }
            else
            {
                setEmptyState(true, getString(R.string.s_no_available_network));
                if(null != sortAdapter)
                {
                    sortAdapter.setCount(0);
                    sortAdapter.notifyDataSetChanged();
                }

            }
        }
        else
        {
            // Categories are kept from the first load, so only the hot gallery is refreshed, or
            // marked as having no network.
            if(AndroidUtil.getLocalIpAddress() != null)
            {
                if(hotVideoEnabled)
                {
                    hotVideoLoading = true;
                    setHotVideoStatus(HotVideoUIstatus.LOADING);
                    OnlineVideoManager.getInstance().search("0", 0, 0);
                }
            }
            else
            {
                if(hotVideoEnabled)
                    setHotVideoStatus(HotVideoUIstatus.NO_NETWORK);
            }
        }
        getListView().setAdapter(sortAdapter);
        viewMode = 0;
    }

    /**
     * Item click listener set by loadChannel. Album channels open the album screen; other channels
     * play the row, using the same footer guard as onListItemClick while a page is loading.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(channelType != null && AndroidUtil.parseIntSafe(channelType) == 1)// 专辑列表
        {
            openAlbum(position);
        }
        else
        {
            if(position >= 0)
            {
                if(loadingNextPage)
                {
                    if((position < (itemCount - 1) && position < 149) || (position == 149))
                        AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), position, 1);
                }
                else
                {
                    AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), position, 1);
                }
            }
        }
    }

    /**
     * Category view adapter. Row n shows categories 2n and 2n + 1 from the manager, and its count
     * is set from outside by the category-finish message instead of being read from the manager.
     */
    class SortAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private int count;
        private Context context;

        public SortAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * The number of rows, each holding two categories.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount()
        {
            return count;
        }

        /**
         * Row count, not category count. Callers must call notifyDataSetChanged afterward for the
         * list to change.
         */
        public void setCount(int count)
        {
            this.count = count;
        }

        /**
         * Returns the position itself as the item.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }

        /**
         * Use the position as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Alog.v(TAG8, "getView:start:" + position);
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            Category category1 = null;
            Category category2 = null;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.online_page_list_item_sort, null);
                holder = new ViewHolder();
                holder.leftBg = ((ImageView) convertView.findViewById(R.id.iv_sort_bg_left));
                holder.leftThumbnail = ((HttpThumbnailView) convertView.findViewById(R.id.iv_sort_img_left));
                holder.leftIcon = ((ImageView) convertView.findViewById(R.id.iv_sort_icon_left));
                holder.leftTitle = ((TextView) convertView.findViewById(R.id.tv_sort_title_left));

                holder.rightBg = ((ImageView) convertView.findViewById(R.id.iv_sort_bg_right));
                holder.rightThumbnail = ((HttpThumbnailView) convertView.findViewById(R.id.iv_sort_img_right));
                holder.rightIcon = ((ImageView) convertView.findViewById(R.id.iv_sort_icon_right));
                holder.rightTitle = ((TextView) convertView.findViewById(R.id.tv_sort_title_right));

                holder.leftLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_sort_left));
                holder.rightLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_sort_right));
                holder.emptyView = (View) convertView.findViewById(R.id.sort_empty);

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            }
            else
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
                // Reused rows are reset to the default icon first, so a row waiting on a download
                // task does not keep showing the icon of the category it held before.
                holder.leftIcon.setImageResource(R.drawable.ic_sort_cid_default);
                holder.rightIcon.setImageResource(R.drawable.ic_sort_cid_default);
            }
            category1 = OnlineVideoManager.getInstance().getCategory(position * 2);
            category2 = OnlineVideoManager.getInstance().getCategory(position * 2 + 1);
            // Both slots empty means the row lies beyond the loaded categories.
            if(category1 == null && category2 == null)
            {
                convertView = null;
            }
            else
            {
                holder.emptyView.setVisibility(View.GONE);
                // A category is shown only when it has at least one video, because the tile
                // thumbnail uses its first video. Otherwise the left tile is made invisible, which
                // keeps its space.
                if(category1 != null && category1.getVideos().size() > 0)
                {

                    holder.leftLayout.setVisibility(View.VISIBLE);
                    holder.leftTitle.setText(category1.getTitle());
                    final Category category = category1;
                    holder.leftBg.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opening a category loads its channel with the description as channel
                            // type, tells the tab the category index, and saves that index for the
                            // title set in onMessage.
                            loadChannel(category.getCid(), category.getDescription());
                            AppEngine.msgPump.dispatch(new Msg(TYPE.TYPE_UPDATE_TABSTRING, 0, 0, position * 2));
                            selectedSortIndex = position * 2;
                        }
                    });
                    // Icons are found in three steps: the memory cache, then a file already saved
                    // by CategoryIconDownloadTask, then an async download aimed straight at this
                    // ImageView.
                    int categoryKey = AndroidUtil.parseIntSafe(category.getCid());
                    Bitmap icon = categoryIconCache.get(categoryKey);
                    if(null != icon)
                    {
                        holder.leftIcon.setImageBitmap(icon);
                    }
                    else if(CategoryIconDownloadTask.iconExists(categoryKey))
                    {
                        icon = CategoryIconDownloadTask.decodeFile(CategoryIconDownloadTask.getIconPath(categoryKey));
                        if(null != icon)
                        {
                            holder.leftIcon.setImageBitmap(icon);
                        }
                        // The decode result is cached even when null, so the lookup above returns
                        // null for that key and the file check runs again next time.
                        categoryIconCache.put(categoryKey, icon);
                    }
                    else
                    {
                        CategoryIconDownloadTask task = new CategoryIconDownloadTask();
                        task.setTarget(holder.leftIcon, categoryKey);
                        task.execute();
                    }

                    // The tile thumbnail is the category's first video. Its duration is stored as
                    // a string here and parsed safely.
                    holder.leftThumbnail.setSource(category1.getVideos().get(0).thumbnailUri, category1.getVideos().get(0).getThumbnailLocal(), null, AndroidUtil.parseIntSafe(category1.getVideos().get(0).duration));
                    holder.leftThumbnail.setThumbnail(category1.getVideos().get(0).thumbnailUri, (IDispThumbnail) context);
                }
                else
                {
                    holder.leftLayout.setVisibility(View.INVISIBLE);
                }

                if(category2 != null && category2.getVideos().size() > 0)
                {

                    holder.rightLayout.setVisibility(View.VISIBLE);
                    holder.rightTitle.setText(category2.getTitle());
                    final Category category = category2;
                    holder.rightBg.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            loadChannel(category.getCid(), category.getDescription());
                            AppEngine.msgPump.dispatch(new Msg(TYPE.TYPE_UPDATE_TABSTRING, 0, 0, position * 2 + 1));

                            selectedSortIndex = position * 2 + 1;
                        }
                    });
                    int categoryKey = AndroidUtil.parseIntSafe(category.getCid());
                    Bitmap icon = categoryIconCache.get(categoryKey);
                    if(null != icon)
                    {
                        holder.rightIcon.setImageBitmap(icon);
                    }
                    else if(CategoryIconDownloadTask.iconExists(categoryKey))
                    {
                        icon = CategoryIconDownloadTask.decodeFile(CategoryIconDownloadTask.getIconPath(categoryKey));
                        if(null != icon)
                        {
                            holder.rightIcon.setImageBitmap(icon);
                        }
                        categoryIconCache.put(categoryKey, icon);
                    }
                    else
                    {
                        CategoryIconDownloadTask task = new CategoryIconDownloadTask();
                        task.setTarget(holder.rightIcon, categoryKey);
                        task.execute();
                    }
                    holder.rightThumbnail.setSource(category2.getVideos().get(0).thumbnailUri, category2.getVideos().get(0).getThumbnailLocal(), null, AndroidUtil.parseIntSafe(category2.getVideos().get(0).duration));
                    holder.rightThumbnail.setThumbnail(category2.getVideos().get(0).thumbnailUri, (IDispThumbnail) context);
                }
                else
                {
                    // A missing right category collapses the right tile and shows the filler view
                    // in its place.
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.emptyView.setOnClickListener(null);
                }

                Alog.d(TAG8, "getView:end");
            }
            return convertView;
        }

        class ViewHolder
        {
            HttpThumbnailView leftThumbnail;
            ImageView leftIcon;
            ImageView leftBg;
            TextView leftTitle;
            HttpThumbnailView rightThumbnail;
            ImageView rightIcon;
            ImageView rightBg;
            TextView rightTitle;
            RelativeLayout leftLayout;
            RelativeLayout rightLayout;
            View emptyView;
        }
    }

    /**
     * Builds the hot-video header once: it inflates the layout when needed, wires the retry icon,
     * fits the empty image, and creates the gallery adapter and frame decoder only if no adapter
     * exists.
     */
    private void initHotVideoHeader()
    {
        if(hotVideoEnabled)
        {
            if(headerView == null)
            {
                headerView = LayoutInflater.from(context).inflate(R.layout.online_page_list_item_hotvideo, null);
            }
            hotEmptyIcon = (ImageView) headerView.findViewById(R.id.iv_hotvideo_empty);
            hotEmptyIcon.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    if(AndroidUtil.getLocalIpAddress() != null)
                    {
                        if(viewMode == 0 && hotVideoEnabled)
                        {
                            OnlineVideoManager.getInstance().searchHotVideos();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, getString(R.string.s_no_available_network), 0).show();
                    }
                }
            });
            adjustHotEmptyImage();
            if(hotVideoAdapter == null)
            {
                Resources res = this.getResources();
                // The gallery frames are sized from the intrinsic width and height of the content
                // frame image.
                BitmapDrawable bmp = (BitmapDrawable) res.getDrawable(R.drawable.image_content_frame);
                int w = bmp.getIntrinsicWidth();
                int h = bmp.getIntrinsicHeight();

                ArcGallery gallery = (ArcGallery) headerView.findViewById(R.id.hotvidegallery);
                // The activity is both the context and the owner passed to the gallery adapter and
                // decoder, so the cast is valid only while context still refers to this activity.
                hotVideoAdapter = new SyncFramebarAdapter((OnlineListView) context, gallery, w, h);
                frameDecoder = new SyncFrameDecoder((OnlineListView) context);
                hotVideoAdapter.setNavigatorListener(hotVideoNavigatorListener);
                hotVideoAdapter.setItemCount(0, true);
                hotVideoAdapter.setPaused(false);
            }
        }
    }

    /**
     * Gallery callbacks. The focus position is kept in galleryPosition so the adapter can read
     * back the frame it last focused. A frame click plays the hot video at that frame's position;
     * the other callbacks do nothing.
     */
    SyncFramebarAdapter.OnHotVideoNavigatorListener hotVideoNavigatorListener = new SyncFramebarAdapter.OnHotVideoNavigatorListener()
    {
        @Override
        public void setFocusPosition(int position)
        {
            galleryPosition = position;
        }

        @Override
        public int getFocusPosition()
        {
            return galleryPosition;
        }

        @Override
        public void onFrameClick(BaseIdentifier frame)
        {
            // Negative positions, for frames with no video, are ignored.
            int pos = frame.getPosition();
            if(pos >= 0)
            {
                AndroidUtil.playOnlineVideo(context, OnlineVideoManager.getInstance(), pos, 1);
            }
        }

        @Override
        public void onScrollStarted()
        {

        }

        @Override
        public void onFrameLongClick(BaseIdentifier frame)
        {

        }

        @Override
        public void onScrollFinished()
        {
        }

        @Override
        public void onDrag(float offsetX, float width)
        {

        }

        @Override
        public void onFling(float offsetX, float width)
        {

        }

        @Override
        public void onTouchReleased()
        {
        }

        @Override
        public void onFrameSelected(int index)
        {

        }
    };

    /**
     * Fills a view with a content thumbnail and name view from the manager's node at position; the
     * view is left unchanged when there is no node.
     */
    public void bindVideoItem(View convertView, int position)
    {
        VideoNode mr = OnlineVideoManager.getInstance().getNode(position);
        if(mr != null)
        {
            HttpThumbnailView iv = (HttpThumbnailView) convertView.findViewById(R.id.ImageView_Content_Thumbnail);
            iv.setSource(mr.thumbnailUri, mr.thumbnailPath, null, (int) mr.duration);
            iv.setThumbnail(mr.thumbnailUri, (IDispThumbnail) context);

            TextView tv = (TextView) convertView.findViewById(R.id.TextView_Content_Name);
            tv.setText(mr.title);
        }
    }

    /**
     * Shows one hot-header state. READY shows the gallery. The other states show the empty panel:
     * LOADING shows a loading text with a non-clickable icon, while NO_NETWORK and NO_VIDEO_FOUND
     * show a message with a clickable icon that retries the hot search.
     */
    private void setHotVideoStatus(HotVideoUIstatus status)
    {
        if(headerView != null)
        {
            RelativeLayout rl_hotvideo = (RelativeLayout) headerView.findViewById(R.id.rl_hotvideo);
            RelativeLayout rl_hotvideo_empty = (RelativeLayout) headerView.findViewById(R.id.rl_hotvideo_empty);
            LinearLayout ll_hotvideo_empty = (LinearLayout) headerView.findViewById(R.id.ll_hotvideo_empty);
            TextView tv_hotvideo_empty1 = (TextView) headerView.findViewById(R.id.tv_hotvideo_empty1);
            TextView tv_hotvideo_empty2 = (TextView) headerView.findViewById(R.id.tv_hotvideo_empty2);
            TextView tv_hotvideo_empty3 = (TextView) headerView.findViewById(R.id.tv_hotvideo_empty3);
            if(HotVideoUIstatus.LOADING == status)
            {
                rl_hotvideo.setVisibility(View.INVISIBLE);
                rl_hotvideo_empty.setVisibility(View.VISIBLE);

                ll_hotvideo_empty.setVisibility(View.VISIBLE);
                hotEmptyIcon.setVisibility(View.VISIBLE);
                // Taps during loading are ignored, so a retry cannot start a second hot search.
                hotEmptyIcon.setClickable(false);
                tv_hotvideo_empty1.setVisibility(View.VISIBLE);
                tv_hotvideo_empty1.setText(Inst.getInstance().config.context.getString(R.string.str_dialog_loading_content));
                tv_hotvideo_empty2.setVisibility(View.INVISIBLE);
                tv_hotvideo_empty3.setVisibility(View.INVISIBLE);
            }
            else if(HotVideoUIstatus.READY == status)
            {
                rl_hotvideo.setVisibility(View.VISIBLE);
                rl_hotvideo_empty.setVisibility(View.INVISIBLE);
            }
            else if(HotVideoUIstatus.NO_NETWORK == status)
            {
                rl_hotvideo.setVisibility(View.INVISIBLE);
                rl_hotvideo_empty.setVisibility(View.VISIBLE);

                ll_hotvideo_empty.setVisibility(View.INVISIBLE);
                hotEmptyIcon.setVisibility(View.VISIBLE);
                hotEmptyIcon.setClickable(true);
                tv_hotvideo_empty2.setText(Inst.getInstance().config.context.getString(R.string.s_no_available_network));
                tv_hotvideo_empty2.setVisibility(View.VISIBLE);
                tv_hotvideo_empty3.setVisibility(View.VISIBLE);
            }
            else if(HotVideoUIstatus.NO_VIDEO_FOUND == status)
            {
                rl_hotvideo.setVisibility(View.INVISIBLE);
                rl_hotvideo_empty.setVisibility(View.VISIBLE);

                ll_hotvideo_empty.setVisibility(View.INVISIBLE);
                hotEmptyIcon.setVisibility(View.VISIBLE);
                hotEmptyIcon.setClickable(true);
                tv_hotvideo_empty2.setText(Inst.getInstance().config.context.getString(R.string.s_no_video_found));
                tv_hotvideo_empty2.setVisibility(View.VISIBLE);
                tv_hotvideo_empty3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fits the hot empty image to the screen width. When the image is wider than the available
     * space, it is shifted left to align its right edge instead of being scaled. Called from
     * onCreate, onResume and orientation messages.
     */
    private void adjustHotEmptyImage()
    {
        // It may run before initHotVideoHeader has made the header, so the header is inflated here
        // when missing.
        if(headerView == null)
        {
            headerView = LayoutInflater.from(context).inflate(R.layout.online_page_list_item_hotvideo, null);
        }
        ImageView hotemptyimg = (ImageView) headerView.findViewById(R.id.iv_hotvideo_empty);
        Drawable bgDrawable = hotemptyimg.getDrawable();
        int bgw = 0;
        int width = 0;
        int height = 0;

        bgw = bgDrawable.getMinimumWidth();
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // The orientation is taken from the display size rather than from configuration; landscape
        // means the width is greater than the height.
        boolean isOrientationLandscape = width > height ? true : false;
        if(isOrientationLandscape)
        {
            // landgray
            Drawable landgraybg = this.getResources().getDrawable(R.drawable.myvideo_gray_land);
            int landgraywidth = landgraybg.getIntrinsicWidth();
            // In landscape a gray panel of landgraywidth takes part of the width. For example,
            // width 800 and panel 300 leave 500; an image 600 wide does not fit and is shifted by
            // 500 - 600 = -100.
            if((width - landgraywidth) >= bgw)
            {
                hotemptyimg.setScaleType(ScaleType.FIT_XY);
            }
            else
            {// 放大
                hotemptyimg.setScaleType(ScaleType.MATRIX);
                Matrix matrix = hotemptyimg.getImageMatrix();
                matrix.setTranslate(width - landgraywidth - bgw, 0);
                hotemptyimg.setImageMatrix(matrix);
            }
        }
        else
        {
            // In portrait the whole width is available. For example, width 480 with an image 600
            // wide shifts it by -120, so the right side of the image stays on screen.
            if(width >= bgw)
            {
                hotemptyimg.setScaleType(ScaleType.FIT_XY);
            }
            else
            {// 放大
                hotemptyimg.setScaleType(ScaleType.MATRIX);
                Matrix matrix = hotemptyimg.getImageMatrix();
                matrix.setTranslate(width - bgw, 0);
                hotemptyimg.setImageMatrix(matrix);
            }

        }
    }

    static class Page
    {
    }

    /**
     * Created with the activity, so it posts to the main thread's looper; onDestroy sets it to
     * null to stop thumbnail posts.
     */
    Handler handler = new Handler();
}
