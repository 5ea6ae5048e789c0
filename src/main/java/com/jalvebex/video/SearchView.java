/*
 * Activity where the user types a keyword, can pick a category from a popup grid, and sees the
 * matching videos from SearchVideoManager in a list. A search is started here, but its results
 * arrive later as messages through AppEngine.msgPump into onMessage, which updates resultCount and
 * refreshes EfficientAdapter; the adapter then reads each row's node back from SearchVideoManager
 * by position. resultCount is shared by the adapter, the scroll listener and the context menu, and
 * it carries one extra footer row while another page of 50 can still be fetched, up to 150. A
 * download passes through startDownload, which checks storage and network, and then
 * downloadPosition, which starts a login first if needed and resumes after the login message or
 * activity result. Keyword history is loaded in onCreate, kept oldest-first in searchHistory under
 * historyLock, shown newest-first by HistoryAdapter and stored again in onDestroy.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.engine.SearchVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.Category;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchView extends ExtendActivitys.List implements
        HttpThumbnailViewDispRunnable.IDispThumbnail, IMsgCallback {
    /**
     * Value of instanceId under which the page-specific messages in onMessage are handled;
     * instanceId also starts at 0.
     */
    private static int stateNone = 0;

    public final static String TAG9 = Alog.makeTag("SearchView");

    /**
     * Static, so it is shared by every instance and read through hasSearchKeyword; onCreate and
     * onDestroy both reset it to null, and the retry images and the network-available message
     * reuse it to repeat the last search.
     */
    protected static String searchKeyword = null;// 搜索关键字

    /**
     * Handle returned by msgPump.registerCallback in onCreate and passed back to
     * unregisterCallback in onDestroy.
     */
    protected String listenerId;
    protected Context context = this;
    // 检索得到的视频数量
    int resultCount = 0;
    /**
     * Category id passed to SearchVideoManager.setCids on the next search; null means all
     * categories, and it is set by the first popup cell or by an index of -1 in
     * TYPE_UPDATE_TABSTRING.
     */
    String categoryId = null;
    // 用于标记是否正在搜索
    boolean searching = false;
    // 下一页
    // 用于标记是否正在搜索下一页
    protected boolean loadingNextPage = false;
    // 点击时保留的序号
    private int touchedPosition = 0;
    // handle public message
    protected int instanceId = 0;
    // 是否保留
    protected boolean reserved = false;
    // 缓存搜索关键字
    private ArrayList<String> searchHistory = null;
    /**
     * Guards searchHistory and the adapter's item list, because ArrayFilter.performFiltering reads
     * them on the Filter's worker thread while clicks change them on the UI thread.
     */
    private final Object historyLock = new Object();
    private int reservedCount = 0;

    /**
     * Backs the AutoCompleteTextView dropdown; it is built over the same searchHistory list, so
     * removals made through it also change what onDestroy stores.
     */
    HistoryAdapter historyAdapter;// 保存searchkeyword的适配器

    /**
     * Main result adapter; its row count is resultCount and its rows read nodes from
     * SearchVideoManager by position.
     */
    protected EfficientAdapter adapter;
    GridView popupGrid;
    // 用于显示搜索条件
    private PopupWindow categoryPopup = null;
    ImageView emptyImage;
    TextView emptyText;
    /**
     * Category list from SNSManager; null or empty until categories arrive, and the popup grid
     * indexes it with an offset of one for the All cell.
     */
    private List<Category> categories = null;
    /**
     * Category titles keyed by grid position, filled by SearchMenuAdapter.getView and read back
     * when that cell is clicked, so a title is present only once its cell has been drawn.
     */
    private HashMap<Integer, String> iconTitles = new HashMap<Integer, String>();
    private AutoCompleteTextView searchEdit = null;
    private Button searchButton = null;
    ProgressBar loadingBar;
    ImageView closeButton;
    ImageView classButton;
    TextView resultCountText;
    RelativeLayout listLayout;
    RelativeLayout emptyLayout;
    ImageView menuIcon;
    TextView menuText;
    /**
     * True until initPopup first runs; the category-completed message builds the popup only while
     * this is still true, so the popup is built once.
     */
    private boolean popupInitialized = true;
    /**
     * Number of cells in the category grid: the categories plus the leading All cell, rounded up
     * to a multiple of 5 by initPopup.
     */
    int menuItemCount = 0;
    private SearchMenuAdapter menuAdapter;

    // 更新显示为空时the message
    protected void showEmptyState(boolean show, String string) {
        // Picks the picture and the click behaviour by matching the end of the message against
        // string resources. The no-network, no-Wi-Fi and busy texts get a clickable image that
        // retries the search, while the no-video text and any other text, such as the
        // keyword-specific not-found text, get a plain image. When show is true the message must
        // be non-null, because endsWith is called on it.
        if (show) {
            emptyImage.setVisibility(View.VISIBLE);
            if (string != null) {
                emptyText.setText(string);
            }
            emptyText.setVisibility(View.VISIBLE);
            if (string.endsWith(getString(R.string.s_no_available_network))) {
                emptyImage.setImageResource(R.drawable.btn_gallery_empty);
                emptyImage.setClickable(true);
                // Retry needs a non-empty keyword and a live network, and otherwise only shows a
                // toast; search(keyword, 0, 0) restarts from the first page, and its results come
                // back as messages to onMessage.
                emptyImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (searchKeyword != null && searchKeyword.length() > 0) {
                            if (!AndroidUtil.isNetworkAvailable()) { // 没有网络时
                                Toast.makeText(SearchView.this,
                                        R.string.s_no_available_network, Toast.LENGTH_LONG).show();
                                return;
                            } else if (searchKeyword != null && searchKeyword.length() > 0) {
                                SearchVideoManager.getInstance().search(searchKeyword, 0,
                                        0);
                            }
                        }
                        else {
                            Toast.makeText(SearchView.this,
                                    R.string.search_keyword_empty, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else if (string.endsWith(getString(R.string.s_no_wifi))) {
                emptyImage.setImageResource(R.drawable.btn_gallery_empty);
                emptyImage.setClickable(true);
                // Same retry behaviour as the no-network image above.
                emptyImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (searchKeyword != null && searchKeyword.length() > 0) {
                            if (!AndroidUtil.isNetworkAvailable()) { // 没有网络时
                                Toast.makeText(SearchView.this,
                                        R.string.s_no_available_network, Toast.LENGTH_LONG).show();
                                return;
                            } else if (searchKeyword != null && searchKeyword.length() > 0) {
                                SearchVideoManager.getInstance().search(searchKeyword, 0,
                                        0);
                            }
                        } else {
                            Toast.makeText(SearchView.this,
                                    R.string.search_keyword_empty, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else if (string.endsWith(getString(R.string.s_network_busy))) {
                emptyImage.setImageResource(R.drawable.btn_gallery_empty);
                emptyImage.setClickable(true);
                emptyImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (searchKeyword != null && searchKeyword.length() > 0) {
                            if (!AndroidUtil.isNetworkAvailable()) { // 没有网络时
                                Toast.makeText(SearchView.this,
                                        R.string.s_no_available_network, Toast.LENGTH_LONG).show();
                                return;
                            } else if (searchKeyword != null && searchKeyword.length() > 0) {
                                SearchVideoManager.getInstance().search(searchKeyword, 0,
                                        0);
                            }
                        } else {
                            Toast.makeText(SearchView.this,
                                    R.string.search_keyword_empty, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else if (string.endsWith(getString(R.string.s_no_video))) {
                emptyImage.setImageResource(R.drawable.btn_gallery_empty_myvideo);
                emptyImage.setClickable(false);
            } else {
                emptyImage.setImageResource(R.drawable.btn_gallery_empty_myvideo);
                emptyImage.setClickable(false);
            }
        } else {
            emptyImage.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
        // The progress bar is hidden in both cases, which is how a finished or failed load stops
        // the spinner; showLoading(false) does not hide it.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.searchview_page);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        loadingBar = (ProgressBar) findViewById(R.id.pv_loading);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(closeClickListener);
        resultCountText = (TextView) findViewById(R.id.tv_search_num);
        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        menuIcon = (ImageView) findViewById(R.id.iv_search_menu);
        menuText = (TextView) findViewById(R.id.tv_search_menu);

        // init popup window

        categories = SNSManager.getInstance().getCategories();
        // With no cached categories the popup is not built yet: requestCategories is sent only
        // when a network exists, and initPopup runs later when TYPE_SEARCH_CATEGORY_COMPLETED
        // arrives. If categories are already present, the popup is built at once.
        if (categories == null || categories.size() == 0) {
            // initialize category list
            if (AndroidUtil.getActiveNetworkInfo() != null) {
                if (categories != null) {
                    categories.clear();
                }
                SNSManager.getInstance().requestCategories(0);
            }
        } else {
            Alog.info(TAG9, "initPopup in onCreate!");
            initPopup();
        }

        classButton = (ImageView) findViewById(R.id.iv_search_class);
        classButton.setOnClickListener(classClickListener);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchClickListener);

        // The list shows the empty layout by itself whenever the adapter reports zero rows, that
        // is, whenever resultCount is 0.
        getListView().setEmptyView(findViewById(R.id.rl_empty));
        // Starts with the empty picture and text hidden; passing null is allowed only because show
        // is false.
        showEmptyState(false, null);

        // A threshold of 1 lets a single typed character filter the history dropdown through
        // HistoryAdapter's ArrayFilter.
        searchEdit.setThreshold(1);

        // 缓存搜索关键字，为适配器提供数据源
        searchHistory = AndroidUtil.loadSearchHistory(getApplicationContext());

        // 显示适配器内容
        historyAdapter = new HistoryAdapter(getApplicationContext(), 0, searchHistory);
        // The adapter wraps the loaded list itself, so edits from saveSearchHistory and
        // DeleteHistoryListener are seen by it and stored by onDestroy.
        searchEdit.setAdapter(historyAdapter);
        searchEdit.addTextChangedListener(textWatcher);

        // set listener to dropdown
        searchEdit.setOnClickListener(new ShowDownDropListener());
        // Only the Done action is handled: it hides the keyboard and consumes the event but does
        // not start a search, and other actions fall through to default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideInputMethod();
                    handled = true;

                }

                return handled;
            }
        });

        // The adapter is set before super.onCreate and before the scroll listener; resultCount is
        // 0 at this point, so the list starts on its empty view.
        setListAdapter(adapter = new EfficientAdapter(this));
        super.onCreate(savedInstanceState);
        registerForContextMenu(getListView());

        // listen the scrolling to load data
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Asks for the next page when the visible bottom nears the end of a list that ends
                // in the footer row. The count checks accept only 51 and 101, that is a full 50 or
                // 100 results plus the footer, below 150. Example: resultCount 51 gives 51 - 10 -
                // 1 = 40, so loading starts once firstVisibleItem + visibleItemCount exceeds 40.
                // loadingNextPage blocks repeat requests until TYPE_SEARCHPAGE_SEARCH_DB_READY
                // clears it.
                if (firstVisibleItem + visibleItemCount > resultCount - resultCount / 5 - 1
                        && resultCount > 1 && resultCount < 150 && (resultCount - 1) % 50 == 0
                        && !loadingNextPage) {
                    loadingNextPage = true;
                    Alog.info(TAG9, "=====next page node count:" + resultCount);
                    SearchVideoManager.getInstance().loadNextPage();
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // Pressing up from the list keeps focus on the list.
        getListView().setNextFocusUpId(android.R.id.list);

        // The pump is created on demand so that registerCallback below is not called on a null
        // field; every later message for this screen arrives through onMessage.
        if (AppEngine.msgPump == null) {
            Alog.debug(TAG9, "AppEngine.mMsgPump is null");
            AppEngine.msgPump = MsgPump.getInstance("Android");
        }
        listenerId = AppEngine.msgPump.registerCallback(this);

        // Clears a keyword left in the static field by an earlier instance, so retries and
        // network-available searches do nothing until the user searches here.
        searchKeyword = null;

        // Without an active network the no-network picture shows at once, and it becomes a retry
        // button once a keyword exists.
        if (AndroidUtil.getActiveNetworkInfo() == null) {
            Alog.debug(TAG9, "check network, 11111111111111111");
            showEmptyState(true, getString(R.string.s_no_available_network));
            resultCount = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化popup window
     */
    public void initPopup() {
        // The flag is cleared first so that later category-completed messages skip rebuilding the
        // popup.
        popupInitialized = false;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.search_menu_popup, null);
        // 加载popupWindow
        categoryPopup = new PopupWindow(layout, VideoBox.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        categoryPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_sort_bg_left));
        categoryPopup.update();

        // 获取grid view的item个数
        int count = categories.size();
        // One extra cell for All at position 0, then rounded up to a multiple of 5. For example, 7
        // categories give 8 and then (8 / 5 + 1) * 5 = 10 cells, and SearchMenuAdapter draws the
        // two spare cells blank; 9 categories give exactly 10.
        count++;
        if (count % 5 == 0) {
            menuItemCount = count;
        } else {
            menuItemCount = (count / 5 + 1) * 5;
        }

        Alog.verbose("test", "SearchView msCount = " + menuItemCount);
        popupGrid = (GridView) layout.findViewById(R.id.gv_search_menu);
        // An existing adapter is reused; it reads categories and menuItemCount when it draws, so a
        // rebuild only needs the new count.
        if (menuAdapter == null) {
            menuAdapter = new SearchMenuAdapter(context);
        }
        popupGrid.setAdapter(menuAdapter);
        // Selecting a cell by key closes the popup without changing the category; only a click,
        // handled below, applies one.
        popupGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryPopup.dismiss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 添加listener
        popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the All cell and clears the category; any other position maps to
                // categories[position - 1]. The chosen id is applied at once, but the header icon
                // and title change only when the cached icon file decodes, and the title comes
                // from iconTitles as filled during getView.
                if (position == 0) {
                    menuIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_cid));
                    menuText.setText(getString(R.string.str_all));
                    categoryId = null;
                } else {
                    categoryId = categories.get(position - 1).getId();
                    Bitmap bitmap = null;
                    bitmap = CategoryIconDownloadTask.decodeFile(CategoryIconDownloadTask
                            .getIconPath(AndroidUtil.getCategoryIndex(categories.get(position - 1).getId())));
                    if (bitmap != null) {
                        menuIcon.setImageBitmap(bitmap);
                        menuText.setText(iconTitles.get(position));
                    }
                }
                categoryPopup.dismiss();
            }
        });
    }

    // 搜索框写入搜索记录
    private void saveSearchHistory(String keyword) {
        Alog.debug(TAG9, searchHistory.toString());
        // Blank keywords are ignored. The keyword is stored in lower case: an equal entry is
        // removed and re-added at the end, and when 6 entries are already present the oldest, at
        // index 0, is dropped first. Example: [a, b, c, d, e, f] plus g gives [b, c, d, e, f, g],
        // while adding c gives [a, b, d, e, f, c].
        if (keyword != null && keyword.trim().length() > 0) {
            synchronized (historyLock) {
                if (searchHistory.contains(keyword.toLowerCase())) {
                    searchHistory.remove(keyword.toLowerCase());
                }
                if (searchHistory.size() >= 6) {
                    searchHistory.remove(0);
                }
                searchHistory.add(keyword.toLowerCase());
            }
        }
        Alog.verbose(TAG9, searchHistory.size() + "");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is closed whenever the screen leaves the foreground.
        hideInputMethod();

    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpThumbnailView.resumeThumbnailThread();
    }

    @Override
    protected void onDestroy() {
        Alog.debug(TAG9, "OnlineListView ondestroy");
        // The callback is unregistered before the fields below are cleared.
        AppEngine.msgPump.unregisterCallback(listenerId);

        // 离开界面的时候保存搜索关键字
        AndroidUtil.storeSearchHistory(getApplicationContext(), searchHistory);

        // With handler set to null, onThumbnailLoaded drops thumbnails that finish after this
        // point, because it posts only when the handler is non-null.
        if (handler != null) {
            handler = null;
        }
        adapter = null;
        setListAdapter(null);
        context = null;
        // The keyword is static, so it is reset here as well as in onCreate.
        searchKeyword = null;
        super.onDestroy();
    }

    // 处理右键点击菜单的处理方法
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item ids match those added in onCreateContextMenu, and every action uses the
        // contextPosition saved there, not the menu info.
        String album = null;
        String link = null;

        VideoNode node = null;
        String id = null;
        switch (item.getItemId()) {
            case 1:
                // 播放
                AndroidUtil.playVideo(context, SearchVideoManager.getInstance(),
                        contextPosition, 7);
                break;
            case 2:
                // 下载
                startDownload(contextPosition);
                break;
            case 3:
                // 分享
                node = SearchVideoManager.getInstance().getNode(contextPosition);
                if (node != null) {
                    album = node.title;
                    link = node.webUri;
                }
                if (album != null && link != null) {
                    AndroidUtil.shareVideo(this, album, link);
                } else {
                    if (node != null) {
                        Alog.debug(TAG9, "node.mstrTitle" + node.title);
                        Alog.debug(TAG9, " node.mstrWebUri" + node.webUri);
                    }
                    Toast.makeText(this, R.string.str_share_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                // 信息
                AndroidUtil.showVideoInfo(context, SearchVideoManager.getInstance(),
                        contextPosition, 7);
                break;
            case 5:
                // 取消下载
                node = SearchVideoManager.getInstance().getNode(contextPosition);
                if (node != null) {
                    id = AndroidUtil.toTaskId(node.id);
                    ITask task = SearchVideoManager.getInstance().getTask(id, ITask.TASK_TYPE.DOWNLOAD);
                    if (task != null) {
                        SearchVideoManager.getInstance().cancelTask(task);
                    }
                }
                break;
            default:
                // Unknown ids go to the superclass, and only handled ids return true.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    // 创建右键点击的菜单
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Saves the long-pressed row for onContextItemSelected.
        contextPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        // While the next page loads, the last row is the loading footer, so the position is set to
        // -1 and no menu items are added. Example: resultCount 51 makes row 50 the footer.
        if (loadingNextPage && contextPosition == resultCount - 1 && contextPosition < 149) {
            contextPosition = -1;
        }
        if (contextPosition >= 0) {
            DownloadStatus ds = getDownloadStatus(contextPosition);
            menu.setHeaderTitle(R.string.str_dialog_options);
            // The menu depends on the state from getDownloadStatus: idle offers play, download,
            // share and info; waiting drops download; downloading adds cancel. Group ids 0 to 2
            // only separate these cases, and item ids 1 to 5 are what onContextItemSelected
            // switches on.
            if (ds == DownloadStatus.DOWNLOAD_STATUS_IDLE) {
                menu.add(0, 1, 0, R.string.popmenu_play);
                menu.add(0, 2, 0, R.string.popmenu_download);
                menu.add(0, 3, 0, R.string.popmenu_liveshare);
                menu.add(0, 4, 0, R.string.popmenu_information);
            } else if (ds == DownloadStatus.DOWNLOAD_STATUS_WAITING) {
                menu.add(1, 1, 0, R.string.popmenu_play);
                menu.add(1, 3, 0, R.string.popmenu_liveshare);
                menu.add(1, 4, 0, R.string.popmenu_information);
            } else if (ds == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
                menu.add(2, 1, 0, R.string.popmenu_play);
                menu.add(2, 5, 0, R.string.popmenu_cancel);
                menu.add(2, 3, 0, R.string.popmenu_liveshare);
                menu.add(2, 4, 0, R.string.popmenu_information);
            }
        }
    }

    // 加载图片
    @Override
    public void onThumbnailLoaded(HttpThumbnailView view, String url, int status) {
        // The handler is read once into a local, so onDestroy setting the field to null between
        // the check and the post cannot lead to a null call; the runnable then updates the view on
        // the thread that built the activity.
        Handler h = handler;
        if (h != null) {
            HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(view, url, status);
            h.post(r);
        }
    }

    /**
     * Row picked by the last long press; -1 when no valid row was picked.
     */
    private int contextPosition = -1;
    /**
     * Created together with the activity, so posts from onThumbnailLoaded run on the thread that
     * built it; onDestroy sets it to null.
     */
    Handler handler = new Handler();

    /**
     * Row holder for HistoryAdapter's dropdown rows; the result list and the category grid each
     * use their own nested holder.
     */
    public class ViewHolder {

        TextView label;
        ImageView icon;
    }

    /**
     * Download state of a row's video, worked out from its download task: no task means idle, a
     * task whose node has no vidOnServer means waiting, and one with a vidOnServer means
     * downloading.
     */
    protected enum DownloadStatus {
        DOWNLOAD_STATUS_IDLE,
        DOWNLOAD_STATUS_WAITING,
        DOWNLOAD_STATUS_DOWNLOADING
    }

    // 列表的数据管理
    final class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // resultCount may include one footer row, so this can be one more than the number of
            // nodes in SearchVideoManager.
            return resultCount;
        }

        @Override
        public Object getItem(int position) {
            // Items are only the position; the row data is read from SearchVideoManager in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row starts with every video part hidden; views are reused, so the code below
            // sets each part's visibility on every call instead of relying on this.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.online_page_list_item, null);
                // Creates a ViewHolder and stores references to the children
                holder = new ViewHolder();
                holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.controlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
                holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
                holder.thumbnail.setVisibility(View.INVISIBLE);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.nameText.setVisibility(View.INVISIBLE);
                holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
                holder.siteText.setVisibility(View.INVISIBLE);
                holder.downloadButton = (ImageView) convertView.findViewById(R.id.iv_download);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setOnTouchListener(touchListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            VideoNode node = null;
            // 最后一项为加载下一页的提示
            if (position > 0 && position == resultCount - 1 && position < 150
                    && (resultCount - 1) % 50 == 0) {
                // This row is the loading footer, the last of 51 or 101 rows: the spinner and
                // control text show, the video parts are hidden, and node stays null so no data is
                // bound.
                holder.loadingBar.setVisibility(View.VISIBLE);
                holder.controlText.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                holder.siteText.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);

                ImageView iv = (ImageView) convertView.findViewById(R.id.video_back);
                iv.setVisibility(View.GONE);
            } else {
                // A normal row undoes every visibility the footer branch may have set on this
                // reused view, then reads its node by row position.
                holder.loadingBar.setVisibility(View.GONE);
                holder.controlText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.siteText.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                ImageView iv = (ImageView) convertView.findViewById(R.id.video_back);
                iv.setVisibility(View.VISIBLE);

                node = SearchVideoManager.getInstance().getNode(position);
            }

            if (node != null) {

                // The thumbnail view gets this activity as its loaded callback, so a finished
                // thumbnail reaches onThumbnailLoaded and is drawn through the handler.
                holder.thumbnail.setSource(node.thumbUri, node.thumbPath, null, (int) node.duration);
                holder.thumbnail.setThumbnail(node.thumbUri,
                        (HttpThumbnailViewDispRunnable.IDispThumbnail) context);
                if (node.thumbUri == null || node.thumbUri.length() <= 0) {
                    Alog.debug(TAG9, "null thumb uri :" + node.thumbUri);
                    Alog.debug(TAG9, "null thumb 's page :" + node.pageUri);
                }
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.nameText.setText(node.title);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.durationText.setText(Global.formatDuration((int) node.duration));
                // A non-positive duration replaces the formatted text with the not-available text.
                if (node.duration <= 0) {
                    holder.durationText.setText(R.string.str_video_duration_not_available);
                }
                holder.durationText.setVisibility(View.VISIBLE);
                // The site name is worked out again from sourceUri on every bind and written back
                // onto the node.
                node.siteName = AndroidUtil.getSiteName(node.sourceUri);
                if (node.siteName != null) {
                    holder.siteText.setText(getString(R.string.str_video_info_videosource)
                            + node.siteName);
                } else {
                    holder.siteText.setText("");
                }
                // Default download picture; it is replaced only when a download task exists and
                // belongs to the current user name, compared ignoring case.
                holder.downloadButton.setImageResource(R.drawable.btn_download);
                DownloadStatus ds = DownloadStatus.DOWNLOAD_STATUS_IDLE;
                Alog.info(TAG9, "*******************************");
                Alog.debug(TAG9, "node.miId: " + node.id);
                Alog.debug(TAG9, "SearchVideoManager.Instance(): " + SearchVideoManager.getInstance());
                Alog.debug(TAG9, "download task: " + SearchVideoManager.getInstance()
                        .getTasks(ITask.TASK_TYPE.DOWNLOAD));
                ITask task = SearchVideoManager.getInstance().getTask(AndroidUtil.toTaskId(node.id),
                        ITask.TASK_TYPE.DOWNLOAD);
                // Same waiting or downloading test as getDownloadStatus: a non-empty vidOnServer
                // on the task's node means downloading.
                if (task != null) {
                    VideoNode TaskNode = task.getNode();
                    if (TaskNode.vidOnServer != null && TaskNode.vidOnServer.length() > 0) {
                        Alog.debug(TAG9, "TaskNode.mstrVidOnServer" + TaskNode.vidOnServer);
                        ds = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;// 下载中
                    } else {
                        ds = DownloadStatus.DOWNLOAD_STATUS_WAITING;// 等待下载
                    }
                    if (task.getUser().equalsIgnoreCase(
                            SettingConfig.getInstance().getUserName())) { // taskUser和当前User一致
                        Alog.debug(TAG9, "user==user");
                        Alog.debug(TAG9, "ds:" + ds);
                        if (ds == DownloadStatus.DOWNLOAD_STATUS_IDLE) {
                            holder.downloadButton
                                    .setImageResource(R.drawable.btn_download_normal);
                        } else if (ds == DownloadStatus.DOWNLOAD_STATUS_WAITING) {// 等待下载
                            holder.downloadButton
                                    .setImageResource(R.drawable.btn_download_pressed);
                        } else if (ds == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {// 正在下载
                            holder.downloadButton
                                    .setImageResource(R.drawable.btn_cancel_download_normal);
                        }
                    } else { // taskUser 和CurrentUser不一致
                        Alog.debug(TAG9, "user!=user");
                    }
                } else {// task==null
                    Alog.debug(TAG9, "task==null;");
                }
                holder.downloadButton.setVisibility(View.VISIBLE);
                // The position tag is how touchListener finds this row's node.
                holder.downloadButton.setTag(position);
                Alog.info(TAG9, "*******************************");

            }

            return convertView;
        }

        /**
         * Holds one result row's parts so getView looks them up once per inflated view.
         */
        class ViewHolder {

            ProgressBar loadingBar;
            TextView controlText;
            HttpThumbnailView thumbnail;
            TextView nameText;
            TextView durationText;
            TextView siteText;
            ImageView downloadButton;
        }

        // 点击下载按钮监听
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Row position set by getView on the download button.
                Integer integer = (Integer) v.getTag();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The position is saved only on ACTION_DOWN; the later events of the same
                    // gesture use the saved touchedPosition.
                    touchedPosition = integer;
                }
                // Status and task are looked up again on every event, so the release acts on the
                // state at that moment.
                DownloadStatus ds = getDownloadStatus(touchedPosition);
                VideoNode node = null;
                String id = null;
                ITask task = null;
                node = SearchVideoManager.getInstance().getNode(touchedPosition);
                if (node != null) {
                    id = AndroidUtil.toTaskId(node.id);
                    task = SearchVideoManager.getInstance().getTask(id, ITask.TASK_TYPE.DOWNLOAD);
                }

                ImageView imageView = (ImageView) v;
                // DOWN shows the pressed picture, UP (action 1) starts a download when idle or
                // cancels one when downloading, and CANCEL (action 3) restores the normal picture;
                // a waiting row changes nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (DownloadStatus.DOWNLOAD_STATUS_IDLE == ds) {
                        imageView.setImageResource(R.drawable.btn_download_pressed);
                    } else if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == ds) {
                        imageView.setImageResource(R.drawable.btn_cancel_download_pressed);
                    }
                } else if (1 == event.getAction()) {
                    if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == ds) {
                        SearchVideoManager.getInstance().cancelTask(task);
                        imageView.setImageResource(R.drawable.btn_cancel_download_normal);
                    } else if (DownloadStatus.DOWNLOAD_STATUS_IDLE == ds) {
                        startDownload(touchedPosition);
                    }

                } else if (3 == event.getAction()) {
                    if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == ds) {
                        imageView.setImageResource(R.drawable.btn_cancel_download_normal);
                    } else if (DownloadStatus.DOWNLOAD_STATUS_IDLE == ds) {
                        imageView.setImageResource(R.drawable.btn_download_normal);
                    }
                }

                // Returning true for ACTION_DOWN claims the gesture so that the following UP or
                // CANCEL reaches this listener.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }

        };
    }

    // 获取下载状态
    private DownloadStatus getDownloadStatus(int position) {
        // Starts idle and stays idle when the position has no node or no download task under
        // AndroidUtil.toTaskId of the node id.
        DownloadStatus ds = DownloadStatus.DOWNLOAD_STATUS_IDLE;
        String id;
        VideoNode node = null;
        node = SearchVideoManager.getInstance().getNode(position);
        if (node != null) {
            id = AndroidUtil.toTaskId(node.id);
            ITask task = SearchVideoManager.getInstance().getTask(id, ITask.TASK_TYPE.DOWNLOAD);
            if (task != null) {

                VideoNode taskNode = task.getNode();
                // A task whose node has no vidOnServer yet is waiting; a non-empty one means
                // downloading.
                if (taskNode.vidOnServer == null || taskNode.vidOnServer.length() <= 0) {
                    ds = DownloadStatus.DOWNLOAD_STATUS_WAITING;
                } else {
                    ds = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;// 正在下载中
                }
            }
        }
        return ds;
    }

    // 点击列表项播放
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // While a next page loads, the last row is the footer, so a click plays only a row before
        // it, or row 149; otherwise any row plays. Example: resultCount 51 plays rows 0 to 49 and
        // ignores row 50.
        if (position >= 0) {
            if (loadingNextPage) {
                if ((position < resultCount - 1 && position < 149) || position == 149) {
                    AndroidUtil.playVideo(this.context, SearchVideoManager.getInstance(),
                            position, 7);
                }
            } else {
                AndroidUtil.playVideo(this.context, SearchVideoManager.getInstance(),
                        position, 7);
            }
        }
    }

    /**
     * Row waiting for a login to finish; set by downloadPosition and read by onActivityResult and
     * by the login message.
     */
    private int pendingPosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 resumes the pending download after an OK result, but only if the config now
        // shows a login, and the list is refreshed either way. Request 300 refreshes the list when
        // the result code is 0, the value of RESULT_CANCELED.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if ((Inst.getInstance().config.loggedIn)) {
                        downloadPosition(pendingPosition);
                    } else {
                        Alog.debug(TAG9, "failed to login to download");
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 300: {
                // 取消安装
                if (resultCode == 0) {
                    Alog.debug(TAG9, "install cancelled......................");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击下载按钮之后直接去下载，未登录时先登录
    protected int downloadPosition(int position) {
        // When a LoginManager exists and is not logged in, the position is kept in pendingPosition
        // and login starts with 115, the code that TYPE_USERMANAGER_LOGIN matches in arg2 to
        // resume; -1 reports that nothing was queued yet. A null LoginManager takes the logged-in
        // path.
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager != null && !loginManager.isLoggedIn()) {
            pendingPosition = position;
            loginManager.login(false, 115, SearchView.this);
            return -1;
        } else {
            // set the download node as current node that selected by user.
            VideoNode pendingNode = null;
            // A new VideoNode is built from the selected one, with siteName filled from sourceUri
            // or left empty.
            pendingNode = SearchVideoManager.getInstance().getNode(position);
            if (pendingNode != null) {
                VideoNode downloadNode = new VideoNode(pendingNode);

                downloadNode.siteName = "";
                if (pendingNode.sourceUri != null) {
                    downloadNode.siteName = AndroidUtil.getSiteName(pendingNode.sourceUri);
                }
                Alog.debug(TAG9, "downloadNode.mstrRemotePageUri:" + downloadNode.pageUri);
                // InBoxVideoManager is asked how many stored videos share this page URI; any match
                // goes through the confirmation dialog instead of being queued directly. A missing
                // node still returns 0.
                int dbC = InBoxVideoManager.getInstance().getVideoCount(downloadNode.pageUri);
                if (dbC > 0) {
                    confirmDuplicateDownload(downloadNode);
                } else {
                    SearchVideoManager.getInstance().addDownload(downloadNode);
                }
            }

            return 0;
        }
    }

    // 下载方法
    protected int startDownload(final int position) {
        Alog.verbose(TAG9, "download" + position);

        // The checks run in order, and each one that shows a dialog returns -1: no SD card, then
        // neither Wi-Fi nor mobile, then mobile-only while the prompt setting is on. Their buttons
        // refresh the list so that the row redraws from its real download state.
        if (!Inst.getInstance().config.sdcardAvailable) {
            new AlertDialog.Builder(this).setTitle(R.string.str_dialog_warning_title)
                    .setMessage(R.string.str_insert_sdcard)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).show();
            return -1;
        }
        if (!Inst.getInstance().config.wifiConnected
                && !Inst.getInstance().config.mobileConnected) {
            AlertDialog ad = new AlertDialog.Builder(context)
                    .setTitle(context.getText(R.string.str_dialog_warning_title))
                    .setMessage(context.getText(R.string.r_e_code_undefined))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }).create();
            ad.show();
            return -1;
        }
        // On mobile data alone the user must agree first; agreeing turns the prompt off, saves the
        // setting and downloads, so later downloads skip this dialog. setCancelable(false) forces
        // a choice between the two buttons.
        if (Inst.getInstance().config.promptMobileNetwork && !Inst.getInstance().config.wifiConnected
                && Inst.getInstance().config.mobileConnected) {
            AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_open_3G_connection))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Inst.getInstance().config.promptMobileNetwork = false;
                            SettingConfig.getInstance().save();
                            downloadPosition(position);
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }).create();
            dlg.show();
            return -1;
        } else {
            // Returns 0 once downloadPosition is reached, even if that call only parks the request
            // behind a login.
            downloadPosition(position);
            return 0;
        }

    }

    // 已存在下载的过程,Dialog提示，是否继续下载
    private void confirmDuplicateDownload(final VideoNode node) {
        // show() does not block, so the list refresh below runs before the user answers; OK queues
        // the node and cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.str_dialog_warning_title))
                .setMessage(R.string.str_double_download_check)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SearchVideoManager.getInstance().addDownload(node);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when show is true: it hides the empty picture, shows the spinner and loading text
     * and hides the list. Passing false changes nothing; showEmptyState is what hides the spinner.
     */
    protected void showLoading(boolean show) {
        if (loadingBar != null && show) {
            emptyImage.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            emptyText.setText(Inst.getInstance().config.context
                    .getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    // 各类消息接受处理及显示
    @Override
    public void onMessage(IMsg msg) {

        // START_SEARCH carries an early count in arg1; a count of 50 or 100 gets one footer row
        // added, so 50 becomes 51.
        if (msg.getType() == IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH) {
            // 开始搜索后视频的数量
            resultCount = msg.getArg1();
            if (resultCount < 150 && resultCount % 50 == 0 && resultCount > 0) {
                resultCount++;
                Alog.info(TAG9, "staRT SEARCH+++++count:" + resultCount);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCHPAGE_START_REFLASH) {// 再次显示
            // A refresh empties the list and shows the loading state until the search completes.
            resultCount = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            searching = true;
            loadingNextPage = false;
            // searching | loadingNextPage is a non-short-circuit OR of the two flags; it is true
            // here because searching was just set.
            showLoading(searching | loadingNextPage);
            Alog.debug(TAG9, "refresh");
        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED) {
            // Results are handled only while instanceId equals stateNone. The completed count
            // replaces resultCount, and zero shows a not-found text naming the keyword when there
            // is one, otherwise the generic no-video text.
            if (instanceId == stateNone) {
                loadingNextPage = false;
                searching = false;
                showLoading(searching | loadingNextPage);
                resultCount = msg.getArg1();
                if (resultCount <= 0) {
                    Alog.info(TAG9, "=====no video");

                    // 如果是用户搜索关键字，则修改文案
                    if (searchKeyword != null && searchKeyword.length() > 0) {
                        showEmptyState(true, getString(R.string.s_no_video_found1)
                                + searchKeyword + getString(R.string.s_no_video_found2));
                    } else {
                        showEmptyState(true, getString(R.string.s_no_video));
                    }

                } else {
                    showEmptyState(false, null);
                    Alog.info(TAG9, "=====count:" + resultCount);
                    // Same footer rule as START_SEARCH: 50 or 100 results leave room for another
                    // page.
                    if (resultCount < 150 && resultCount % 50 == 0 && resultCount > 0) {
                        resultCount++;
                        Alog.info(TAG9, "+++++count:" + resultCount);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The list layout is shown again after showLoading or the close button hid it.
                listLayout.setVisibility(View.VISIBLE);

                // hint 显示个数
                resultCountText.setText("(" + String.valueOf(msg.getArg1()) + ")");
                // The count label and the hint use the raw arg1, without the footer row added to
                // resultCount.
                searchEdit.setHint(getString(R.string.searchview_hint_result_1) + msg.getArg1()
                        + getString(R.string.searchview_hint_result_2));
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_SEARCH) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_SEARCH_DOWNLOAD_TASK) {
            // Task changes only need the rows redrawn, since getView looks up each row's task
            // again.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if (msg.getType() == IMsg.TYPE.TYPE_SEARCHVIDEO_SEARCHPAGE) {
            // arg1 is a server code: non-zero shows the matching error text, while zero with a
            // COMPLETE result shows the share-success toast.
            Alog.info(TAG9, "server code " + msg.getArg1());
            ITaskCallback.TASKRESULT result = (ITaskCallback.TASKRESULT) msg.getObject();
            if (msg.getArg1() != 0) {
                Toast.makeText(this, AndroidUtil.getErrorMessage(msg.getArg1()),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result == ITaskCallback.TASKRESULT.COMPLETE) {
                    Toast.makeText(this, getString(R.string.s_ok_share_video),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }  else if (msg.getType() == IMsg.TYPE.EVENT_NETWORK_AVALIABLE) {
            // When the network comes back, the last keyword is searched again from the first page.
            if (searchKeyword != null && searchKeyword.length() > 0) {
                SearchVideoManager.getInstance().search(searchKeyword, 0, 0);
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY) {
            if (instanceId == stateNone) {
                int size = msg.getArg1();
                // DB_READY ends a page load, and the footer row is removed first by decrementing
                // resultCount. A positive size asks SearchVideoManager to load the stored results;
                // zero keeps the current rows, or shows the empty state and a hint of 0 when there
                // are none.
                if (resultCount > 0 && loadingNextPage) {
                    resultCount--;
                }
                if (size > 0) {
                    SearchVideoManager.getInstance().loadSearchResults();
                } else {
                    if (resultCount > 0) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        searchEdit.setHint(getString(R.string.searchview_hint_result_1)
                                + "0" + getString(R.string.searchview_hint_result_2));
                        showEmptyState(true, getString(R.string.s_no_video));
                    }
                }
                // The flag is cleared so onScroll can ask again; showLoading(false) leaves the
                // views as they are.
                loadingNextPage = false;
                showLoading(loadingNextPage);
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCHPAGE_NO_NETWORK) {
            if (instanceId == stateNone) {
                // Empties the list and shows the clickable no-network picture.
                showEmptyState(true, getString(R.string.s_no_available_network));
                resultCount = 0;
                adapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_ADDITEM) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_SCREEN_ORIENTATION) {
            if (categoryPopup != null) {
                hideInputMethod();
                // Resizes the category popup to the new screen width, anchored at the class
                // button, and hides the keyboard.
                categoryPopup.update(classButton, 0, 0, VideoBox.getScreenWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH) {
            // A non-zero arg1 during a search is an error code. With a keyword the not-found text
            // is shown; without one, codes 501 to 504 show the no-Wi-Fi or busy text depending on
            // the connection flags, and other codes show the no-video text.
            if (searching && msg.getArg1() != 0) {
                // 如果是用户搜索关键字，则修改文案
                if (searchKeyword != null && searchKeyword.length() > 0) {
                    showEmptyState(true, getString(R.string.s_no_video_found1)
                            + searchKeyword + getString(R.string.s_no_video_found2));
                } else {
                    if (msg.getArg1() == 504
                            || msg.getArg1() == 503
                            || msg.getArg1() == 501
                            || msg.getArg1() == 502) {
                        if (!Inst.getInstance().config.wifiConnected
                                && !Inst.getInstance().config.mobileConnected) {
                            showEmptyState(true, getString(R.string.s_no_wifi));
                        } else {
                            showEmptyState(true, getString(R.string.s_network_busy));
                        }
                    } else {
                        showEmptyState(true, getString(R.string.s_no_video));
                    }
                }

            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_USERMANAGER_LOGIN) {
            // arg1 0 is a successful login, and arg2 115 is the code downloadPosition passed, so
            // the parked download resumes. Both that path and a failed login post
            // TYPE_UPDATE_SEARCH, which comes back to this method and refreshes the list.
            if (msg.getArg1() == 0) {
                if (instanceId == stateNone) {
                    switch (msg.getArg2()) {
                        case 115:
                            downloadPosition(pendingPosition);
                            AppEngine.msgPump.postMsg(new Msg(
                                    IMsg.TYPE.TYPE_UPDATE_SEARCH, 0, 0, null));
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Alog.debug(TAG9, "login failed");
                AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_UPDATE_SEARCH, 0, 0, null));
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_CATEGORY_COMPLETED) {
            // reinitialize category list
            categories = SNSManager.getInstance().getCategories();
            // Categories are fetched again from SNSManager, and the popup is built only if it has
            // not been built yet.
            if (categories != null && categories.size() != 0) {
                Alog.debug("test", "initPopup in onMsg!");
                if (popupInitialized) {
                    initPopup();
                } else {
                    Alog.debug("test", "popupwindow has init!");
                }
            }
        } else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_TABSTRING) {
            // The message object is turned into a category index: -1 selects All, and any other
            // index selects that category and shows its cached icon and name.
            int index = AndroidUtil.getCategoryIndex(msg.getObject()
                    .toString());
            if (index == -1) {
                menuIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_cid));
                menuText.setText(getString(R.string.str_all));
                categoryId = null;
            } else {

                categoryId = categories.get(index).getId();
                menuIcon.setImageBitmap(CategoryIconDownloadTask
                        .decodeFile(CategoryIconDownloadTask.getIconPath(AndroidUtil
                                .getCategoryIndex(categoryId))));
                menuText.setText(categories.get(index).getName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        Alog.debug(TAG9, "onKeyDown");

        // Back is always consumed and asks for confirmation, with a different text when the app
        // state reports busy. Confirming stops any login in progress, logs out if logged in and
        // finishes the activity; cancel leaves everything as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String warning_str = null;
            if (Global.getAppState() != null && Global.getAppState().isBusy()) {
                warning_str = getString(R.string.exit);
            } else {
                warning_str = getString(R.string.quit);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.str_dialog_tip_title).setMessage(warning_str);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    LoginManager loginManager = LoginManager.getInstance();
                    if (loginManager != null) {
                        loginManager.stopLogin();
                        if (loginManager.isLoggedIn()) {
                            loginManager.logout();
                        }
                    }
                    finish();
                }
            });
            dialog.show();
            return true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }

    /**
     * 隐藏输入法
     */
    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive and a non-null searchEdit are checked first, because this runs from onPause,
        // from popups and from messages.
        if (inputMethodManager.isActive() && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 是否有搜索关键字
    public static boolean hasSearchKeyword() {
        // Reads the static keyword, so it reflects the last search on any instance until onCreate
        // or onDestroy clears it.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // 显示搜索历史下拉框
    private void showDropDown() {
        Alog.debug(TAG9, "[showDropDown]");
        // Skips the call while finishing or when the dropdown is already showing, so repeated
        // clicks on the box do not reopen it.
        if (!isFinishing() && searchEdit != null && !searchEdit.isPopupShowing()) {
            searchEdit.showDropDown();
        }
    }


    // 搜索框的文字变化监听，目前不做处理
    private final TextWatcher textWatcher = new TextWatcher() {
        // All three callbacks are empty; filtering is done by the AutoCompleteTextView through
        // HistoryAdapter.getFilter.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 点击搜索历史框

    private class ShowDownDropListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Alog.debug(TAG9, "2");
            showDropDown();
        }

    }

    // 删除搜索历史
    private class DeleteHistoryListener implements View.OnClickListener {
        /**
         * Keyword shown in the row whose clear icon owns this listener.
         */
        String item = null;

        DeleteHistoryListener(String str) {
            item = str;
        }

        @Override
        public void onClick(View v) {
            Alog.verbose(TAG9, "[onClick]" + searchHistory.size());
            // Null or empty items are ignored; removal goes through HistoryAdapter.remove, which
            // edits both lists under historyLock.
            if (item != null && !item.equals("")) {
                historyAdapter.remove(item);
            }

            Alog.verbose(TAG9, "size: " + searchHistory.size() + item);
        }
    }

    /**
     * Dropdown adapter over the keyword history. items starts as the same list as searchHistory
     * and is replaced by each filter result, so the rows shown can be a filtered copy while
     * deletions still reach both lists.
     */
    private class HistoryAdapter extends ArrayAdapter<String> implements Filterable {
        private LayoutInflater inflater;
        private ArrayFilter filter;
        private ArrayList<String> items = null;

        public HistoryAdapter(Context context, int textViewResourceId, List<String> item) {
            super(context, textViewResourceId, item);
            setData(context, textViewResourceId, 0, item);
        }

        private void setData(Context context, int resource, int textViewResourceId,
                List<String> item) {
            inflater = LayoutInflater.from(context);
            // The list is kept by reference, so changes to searchHistory show up here until the
            // first filter result replaces it.
            items = (ArrayList<String>) item;
        }

        @Override
        public int getCount() {
            // Counts items rather than the list given to the superclass, so a filtered result
            // changes the row count.
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Reads from the end, so the newest keyword, which saveSearchHistory appends last, is
            // row 0. Example: [a, b, c] shows c, b, a.
            return items.get(items.size() - position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Alog.debug(TAG9, searchHistory.size() + "");
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.online_search_histtory);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.online_search_clear_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against a row requested after items shrank; such a row keeps its old text.
            if (items != null && position < items.size()) {
                String item = getItem(position);
                holder.label.setText(item);
                // A new listener on each bind ties the clear icon to the keyword now in this
                // reused row.
                holder.icon.setOnClickListener(new DeleteHistoryListener(item));
            }
            return convertView;
        }

        @Override
        public void remove(String object) {
            // Removes from both lists because items can be a filtered copy separate from
            // searchHistory, then redraws the dropdown.
            synchronized (historyLock) {
                if (searchHistory != null) {
                    searchHistory.remove(object);
                }
                if (items != null) {
                    items.remove(object);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            // One filter is created on first use and then reused.
            if (filter == null) {
                filter = new ArrayFilter();
            }
            return filter;
        }

        /**
         * <p>
         * An array filter constrains the content of the array adapter with a prefix. Items whose text or any
         * space-separated word starts with the supplied prefix are kept.
         * </p>
         */
        private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList<String> snapshot;
                // Runs on the Filter's worker thread, so the history is copied under historyLock
                // and matched without holding the lock; a null searchHistory is first rebuilt from
                // items.
                synchronized (historyLock) {
                    if (searchHistory == null) {
                        searchHistory = new ArrayList<String>(items);
                    }
                    snapshot = new ArrayList<String>(searchHistory);
                }
                // An empty prefix returns the whole history.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<String> list = snapshot;
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Search historys
                    String searchStrLowerCase = prefix.toString().toLowerCase();

                    ArrayList<String> historys = snapshot;
                    int count = historys.size();
                    final ArrayList<String> newValues = new ArrayList<String>(count);
                    // Matching ignores case: a value matches if it starts with the prefix or if
                    // any space-separated word does. Example: the prefix ca keeps funny cats
                    // through its second word, and the break adds each value at most once.
                    for (int i = 0; i < count; i++) {
                        final String value = historys.get(i);
                        final String valueLowerCase = value.toString().toLowerCase();
                        if (valueLowerCase.startsWith(searchStrLowerCase)) {
                            newValues.add(value);
                        } else {
                            // 将搜索字以" "进行划分，搜索其子串
                            final String[] words = valueLowerCase.split(" ");
                            final int wordCount = words.length;
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(searchStrLowerCase)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and swaps in the filtered list; zero matches invalidate
                // the adapter instead of notifying a change.
                items = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    // 关闭按钮：清空搜索框
    View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the box and its hint, hides the results and shows the empty layout; the
            // stored keyword and resultCount are left as they are.
            showEmptyState(false, null);
            listLayout.setVisibility(View.GONE);
            searchEdit.setText(null);
            searchEdit.setHint(null);
            searchEdit.dismissDropDown();
            emptyLayout.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener classClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network only a toast is shown. With no category list a new request is sent
            // and the popup comes later; otherwise the button toggles the popup and hides the
            // keyboard before showing it.
            if (AndroidUtil.getActiveNetworkInfo() != null) {
                if (categories == null) {
                    Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT)
                            .show();
                    SNSManager.getInstance().requestCategories(0);
                } else {
                    if (categoryPopup != null) {
                        if (categoryPopup.isShowing()) {
                            categoryPopup.dismiss();
                        } else {
                            hideInputMethod();
                            categoryPopup.showAsDropDown(classButton, 0, 0);
                            categoryPopup.update();
                        }
                    }

                }
            } else {
                Toast.makeText(context, getString(R.string.s_no_available_network),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyword is taken as typed; only the copy saved to the dropdown history is
            // trimmed.
            searchKeyword = searchEdit.getText().toString();
            Alog.verbose("test", "search key =" + searchKeyword);

            // Empty input or no network stops here with a toast and leaves the screen unchanged.
            if (searchKeyword == null || searchKeyword.length() <= 0) {
                Toast.makeText(SearchView.this, R.string.search_keyword_empty,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!AndroidUtil.isNetworkAvailable()) { // 没有网络时
                Toast.makeText(SearchView.this, R.string.s_no_available_network,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The loading state is shown before the request is sent; the completion and DB-ready
            // messages end it.
            searching = true;
            loadingNextPage = false;
            showLoading(searching | loadingNextPage);

            hideInputMethod();// search 隐藏输入法
            // 保存历史搜索记录
            saveSearchHistory(searchKeyword.trim());
            SearchVideoManager.getInstance().setRegion(SettingConfig.getInstance().getRegion());
            SearchVideoManager.getInstance().setCids(categoryId);
            Alog.verbose(TAG9, "searchCID = " + categoryId);
            SearchVideoManager.getInstance().search(searchKeyword, 0, 0);
            // This local list hides the searchHistory field: it holds VideoBox's recent queries,
            // kept in step with the SearchRecentSuggestions provider and separate from the
            // dropdown history.
            List<String> searchHistory = VideoBox.getRecentQueries();
            if (searchHistory == null) {

            } else {
                // Under 6 entries the query is saved to the provider and moved or added to the end
                // of the list. At 6 or more, a matching entry, or else the oldest one, is removed
                // and the query appended, then the provider is cleared and refilled with the first
                // 6 entries. Matching ignores case.
                if (searchHistory.size() < 6) {
                    SearchRecentSuggestions suggestion = new SearchRecentSuggestions(
                            SearchView.this, "com.jalvebex.video.SuggestionProvider",
                            SearchSuggestionSampleProvider.DATABASE_MODE_QUERIES);
                    suggestion.saveRecentQuery(searchKeyword, null);
                    boolean found = false;
                    int index = 0;
                    for (index = 0; index < searchHistory.size(); index++) {
                        if (searchHistory.get(index).compareToIgnoreCase(searchKeyword) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        searchHistory.remove(index);
                    }
                    searchHistory.add(searchKeyword);
                } else {
                    boolean found = false;
                    int index = 0;
                    for (index = 0; index < searchHistory.size(); index++) {
                        if (searchHistory.get(index).compareToIgnoreCase(searchKeyword) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        searchHistory.remove(index);
                    } else {
                        searchHistory.remove(0);
                    }
                    searchHistory.add(searchKeyword);
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                            SearchView.this, "com.jalvebex.video.SuggestionProvider",
                            SearchSuggestionSampleProvider.DATABASE_MODE_QUERIES);
                    suggestions.clearHistory();
                    for (int i = 0; i < 6; i++) {
                        suggestions.saveRecentQuery(searchHistory.get(i), null);
                    }
                }
            }
        }
    };

    /**
     * Grid adapter for the category popup: menuItemCount cells, where cell 0 is All, cell n is
     * categories[n - 1], and cells past the category count are blank.
     */
    class SearchMenuAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public SearchMenuAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return menuItemCount;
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

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_menu_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_item);
                holder.labelText = (TextView) convertView.findViewById(R.id.tv_menu_item);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
                holder.emptyView = convertView.findViewById(R.id.rl_empty);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置icon和title
            if (categories == null || position > categories.size()) {
                // A blank cell hides the item layout, shows the empty view and drops any click
                // listener.
                holder.layout.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.emptyView.setOnClickListener(null);
            } else {
                if (position == 0) {
                    Alog.verbose("test", "getview position = 0");
                    holder.emptyView.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.all_cid));
                    holder.labelText.setText(getString(R.string.str_all));
                } else {

                    holder.emptyView.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.VISIBLE);
                    // 设置item的title
                    String mIconTitle = categories.get(position - 1).getName();
                    if (mIconTitle != null) {
                        holder.labelText.setText(mIconTitle);
                    }
                    // The title is recorded for this position so the popup's click handler can
                    // show it.
                    iconTitles.put(position, mIconTitle);
                    Alog.info(TAG9, "String mIconTitle = " + mIconTitle);

                    // 设置icons
                    int id = AndroidUtil.getCategoryIndex(categories.get(position - 1).getId());
                    // Icons are indexed by AndroidUtil.getCategoryIndex of the category id: a
                    // cached file is decoded directly, and otherwise a CategoryIconDownloadTask
                    // fetches the icon into this cell's image view.
                    if (CategoryIconDownloadTask.iconExists(id)) {
                        Bitmap bitmap = null;
                        bitmap = CategoryIconDownloadTask.decodeFile(CategoryIconDownloadTask.getIconPath(id));
                        if (bitmap != null) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    } else {
                        CategoryIconDownloadTask task = new CategoryIconDownloadTask();
                        task.setTarget(holder.icon, id);
                        task.execute();
                    }
                    Alog.verbose("test", "holder.tvIcon = " + holder.labelText.getText());
                }
            }

            return convertView;
        }

        class ViewHolder {

            ImageView icon;
            TextView labelText;
            RelativeLayout layout;
            View emptyView;
        }
    }
}
