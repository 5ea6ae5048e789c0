/*
 * Runs a video search screen with these parts: a keyword box that offers suggestions and takes
 * voice input, a cloud of hot keywords, a category picker, an expandable filter panel, and a paged
 * result list. User actions send requests through SNSManager or SearchVideoManager. The replies
 * come back as IMsg messages in onMsg2, which updates the shared paging state (loadedCount,
 * hasMore, refreshing, loadingMore) and switches the page between the hot keywords, the list and
 * the empty or loading views. The category and filter choices are kept in categoryId4, property,
 * confirmedFilter and previousCid, and every search reads them. Keyword searches and item clicks
 * are also reported back through searchFeedback.
 */
package com.jalvebex.video.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.database.DBManager_HotKeywordList;
import com.jalvebex.video.database.DBManager_OnlineFilter;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.JalvebexKeyWordsFlow;
import com.jalvebex.video.widget.TouchWarning;

import java.util.ArrayList;
import java.util.List;

public class Fragment_VideoSearch extends Fragment_CategoryBase implements AdapterView.OnItemClickListener{
	/**
	 * Cleared in releaseViews. No other line shown here assigns it.
	 */
	private View extraView = null;
	private View.OnTouchListener gridTouchListener = null;
	private View.OnTouchListener itemTouchListener = null;
	/**
	 * Row position captured on ACTION_DOWN by itemTouchListener. The matching ACTION_UP downloads
	 * the node at this position.
	 */
	private int pendingCount = 0;
	/**
	 * Holds a keyword from setSearchText when it arrives before onCreateView has built searchEdit.
	 * initViews then writes it into the box instead of the hint.
	 */
	private String pendingKeyword = null;
	public static final String logTag = KasLog.makeTag("Fragment_VideoSearch");
	/**
	 * A null category id stands for all categories. search passes it on as is, while
	 * requestSearchPage turns it into "0".
	 */
	private static final String allCategoryId = null;
	private JalvebexKeyWordsFlow hotKeyFlow;
	private ImageView closeIcon; 
	private Button classButton;
	private TextView searchNumText;
	private RelativeLayout listLayout; 
	private RelativeLayout emptyLayout; 
	/**
	 * Category id of the current search. It is null for all categories, and otherwise it is a
	 * Category name from the local category table.
	 */
	private String categoryId4 = null; 
	/**
	 * Keyword of the last search, read from searchEdit in search(). Feedback reports, the
	 * network-restored retry and the empty-result message all use it.
	 */
	private String keyword = null; 
	private TouchWarning touchWarning = null; 
	private ArrayList<Category> categories = null; 
	private HistoryAdapter historyAdapter = null; 
	/**
	 * When false, the next text change skips the suggestion request. A hot keyword click sets it
	 * false just before writing the keyword, and the watcher sets it back to true.
	 */
	private boolean skipNextTextChange = true;
	
	private AutoCompleteTextView searchEdit = null;  
	private Button searchButton = null;  
	private String[] categoryNames = null; 
	private KasProgressDialog progressDialog3 = null; 
	/**
	 * True from the category-list request until its completion or cancel. It blocks duplicate
	 * requests, and it decides whether a completion may open the picker.
	 */
	private boolean waitingCategoryList = false; 
	private boolean categoryDialogShowing = false; 
	private ArrayList<String> searchHistory = null; 
	private KasListViewDialog categoryDialog = null; 
	/**
	 * Set to true by reportVideoClick, so the next search does not also send a keyword-only
	 * report. Each search entry point resets it.
	 */
	private boolean suppressSearch = false; //是否抑制搜索反馈 
	private Dialog legalDialog = null; 
	private ExpandableListAdapter filterAdapter = null; 
	private RelativeLayout filterLayout = null; //option内容 
	private ImageView onlineEmptyIcon = null; //网络视频为空时的image 
	private TextView onlineEmptyText = null; //网络视频为空时的文本 
	private ProgressBar onlineLoadingBar = null; //option列表加载提示
	private ExpandableListView filterList = null; //选项列表 
	private Button filterOkButton = null; //filter开关 
	private ImageView filterCloseIcon = null; //filter panel关闭按钮 
	private RelativeLayout listTitleLayout = null;
	private TextView bottomSearchText = null; //低栏搜索按钮中间的文本 
	/**
	 * Filter string sent with each search. closeFilterPanel copies property into it, and it is
	 * cleared when the category changes.
	 */
	private String confirmedFilter = null; //已最終确认的filter条目 
	/**
	 * Category id for which the filter data was last loaded. It is compared with categoryId4 to
	 * tell when the filter selection must be dropped.
	 */
	private String previousCid = null; //上次搜索使用的cid 
	private boolean filterOpen = false; //filter是否已开启 
	/**
	 * Set by loadFilterList and cleared by the filter-list completion. The panel therefore
	 * requests the filter list again the next time it opens after a load finishes.
	 */
	private boolean categoryLoaded = false; //是否已加载filter条件 
	/**
	 * The all flag of the last search() call. A tap on the empty icon repeats the search with it.
	 */
	private boolean lastForceSearch = false; 
	private Button backButton = null;
	/**
	 * classButton is looked up before readIntentCategory runs, because that method writes the
	 * category title into it. initViews comes after so it can request hot keywords for the
	 * category just chosen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_search_page, null);

		classButton = (Button) rootView.findViewById(R.id.btn_search_class);
		readIntentCategory();
		initViews();
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mContext = getActivity();
		// mContext is taken from the activity before the base onCreate runs. itemMode 7 is applied
		// again by setItemMode in onResume.
		super.onCreate(savedInstanceState);
		videoManager = SearchVideoManager.getInstance();
		searchHistory = new ArrayList<String>();
		itemMode = 7;
	}
	private void readIntentCategory() {
		// Picks the starting category from the intent extras. The cid is accepted only if it
		// matches, case-insensitively, the name of a category in the local table, and the tag flag
		// is accepted only in that case too. Any other cid, or no extras at all, selects all
		// categories. If no tag flag is set by then, it defaults to "0".
		boolean isContained = false;
		//read category and tag flag
		Bundle extras = getActivity().getIntent().getExtras();
		if(extras != null){
			String cid = extras.getString("com.jalvebex.video.cid");
			categories = ((DBManager_Home)DBManager_Home.getInstance()).queryCategory2("cttable",true);
			if(categories != null){
				for(int k = 0; k < categories.size(); ++k)
				{
					if(categories.get(k).getName().equalsIgnoreCase(cid)){
						classButton.setText(categories.get(k).getTitle());
						isContained = true;
						break;
					}
				}
			}
			if(isContained){
				categoryId4 = cid;
				tagFlag = extras.getString("com.jalvebex.video.tagflag");
			}else{
				categoryId4 = Fragment_VideoSearch.allCategoryId;
				tagFlag = "0";
				classButton.setText(R.string.str_all);
			}
		}else{
			categoryId4 = Fragment_VideoSearch.allCategoryId;
			classButton.setText(R.string.str_all);
		}
		if(tagFlag == null){
			tagFlag = "0";//初始值
		}
		// Starting previousCid equal to the chosen category means the first filter load will not
		// clear any selection.
		previousCid = categoryId4; 
	}
	/**
	 * 初始化界面控件及监听器
	 */
	private void initViews() {
		// Wires every view and listener, then shows the no-network state if the network is down.
		// It queues the search tip 300 ms later and asks for the hot keywords of categoryId4.
		// searchEdit is assigned partway through, so the listeners set up here are the only code
		// that may read it.
		bindSearchButtons(rootView);
		filterLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter); 
		filterOkButton = (Button)rootView.findViewById(R.id.btn_class_ok);
		filterCloseIcon = (ImageView)rootView.findViewById(R.id.iv_filter_close);
		filterCloseIcon.setOnClickListener(closeClickListener);
		listTitleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_list_title);
		bottomSearchText = (TextView)rootView.findViewById(R.id.tv_bottom_search_center);
		RelativeLayout filterEmptyLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter_empty); 
		onlineEmptyIcon = (ImageView)rootView.findViewById(R.id.iv_online_empty);
		onlineEmptyText = (TextView)rootView.findViewById(R.id.tv_online_empty);
		onlineLoadingBar = (ProgressBar)rootView.findViewById(R.id.pv_online_loading);
		filterList = (ExpandableListView)rootView.findViewById(R.id.el_search);
		filterList.setEmptyView(filterEmptyLayout);
		filterAdapter = this.new ExpandableListAdapter(mContext); 
		filterList.setAdapter(filterAdapter);
		filterList.setGroupIndicator(null);
		searchListView = (ListView) rootView.findViewById(R.id.list);
		emptyIcon = (ImageView) rootView.findViewById(R.id.iv_empty);
		emptyText = (TextView)rootView.findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)rootView.findViewById(R.id.pv_loading);
		emptyIcon.setImageResource(R.drawable.no_video_icon);
		emptyIcon.setClickable(true);
		emptyIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Repeats the last search with its original all flag. showEmptyView makes the icon
				// clickable only for the network-error texts.
				search(lastForceSearch);
			}
		});
		closeIcon = (ImageView)rootView.findViewById(R.id.iv_close);
		closeIcon.setOnClickListener(closeClickListener);
		searchNumText = (TextView)rootView.findViewById(R.id.tv_search_num); 
		listLayout = (RelativeLayout)rootView.findViewById(R.id.rl_list);
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.rl_empty);
		classButton.setOnClickListener(classClickListener);
		// hot key words
		hotKeyFlow = (JalvebexKeyWordsFlow) rootView.findViewById(R.id.hotkeyflow);
		hotKeyFlow.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (v instanceof TextView)
				{
					String key = ((TextView)v).getText().toString();
					// The hot keyword is written into the box without asking for suggestions, and
					// the old suggestion list is emptied. It is then searched at once.
					skipNextTextChange = false;
					if (searchHistory != null)
					{
						searchHistory.clear();
					}
					searchEdit.setText(key);
					search(false);
				}

			}
		});
		Button btn = (Button)rootView.findViewById(R.id.btn_audio);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showVoiceRecognizer();
			}
		});
		TextView tv_legal = (TextView)rootView.findViewById(R.id.tv_legal); 
		tv_legal.setText(Html.fromHtml("<u>" +getString(R.string.str_legal_statement) + "</u>"));
		tv_legal.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showLegalDialog();
			}
		});
		filterOkButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The first click opens the panel and loads the filter list if it is not loaded
				// yet. The second click closes the panel and searches. filterOpen must be true
				// before setFilterVisible(true), because that method does nothing while filterOpen
				// is false.
				if(KasUtil.isNetworkAvailable()){
					if(!filterOpen){
						updateFilterButton(filterOpen);
						filterOpen = true; 
						setFilterVisible(true); 
						if(!categoryLoaded){//若未加载分类，进行加载
							loadFilterList(); 
						}
					}else{
						// Closing with no filter property and an empty keyword does not search.
						// Otherwise the search is forced (all = true) only when the box is empty,
						// so filters alone can drive a search.
						if(property == null && searchEdit.getText().toString().trim().length() <= 0){
							Toast.makeText(mContext,getString(R.string.str_select_condition),Toast.LENGTH_SHORT).show();
							closeFilterPanel(); 
						}else{
							closeFilterPanel(); 
							if(!suppressSearch && keyword != null && keyword.length() > 0){
								reportSearchKeyword();
							}
							suppressSearch = false; 					
							search(searchEdit.getText().toString().trim().length() > 0 ? false : true);
						}
					}
				}else{
					Toast.makeText(mContext, getString(R.string.s_no_available_network),Toast.LENGTH_SHORT).show();
				}
			}
		});
		filterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id)
			{
				// Returning true consumes group clicks, so groups cannot be collapsed by tapping
				// their header.
				return true; 
			}
		});
		filterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id)
			{
				v.setFocusable(true);
				return false;
			}
		}); 
		backButton = (Button)rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((Activity_NewSearch)mContext).finish();
			}
		});
		hideClassify();
		// Hides the filter close icon and the bottom search text. Both become visible only through
		// setSearchBarVisible(true), which nothing in this class calls with true.
		setSearchBarVisible(false); 
		searchEdit = (AutoCompleteTextView)rootView.findViewById(R.id.search_edit);
		// A keyword set through setSearchText before the view existed is applied here.
		if(pendingKeyword != null && pendingKeyword.length() > 0){
			searchEdit.setText(pendingKeyword);
		}else{
			searchEdit.setHint(getResources().getString(R.string.search_video_hint));
		}
		searchButton = (Button)rootView.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener4);
		searchListView.setEmptyView(rootView.findViewById(R.id.rl_empty));
		showEmptyView(false,null);
		
		// A threshold of 1 lets the history drop-down appear after a single typed character.
		searchEdit.setThreshold(1);
		historyAdapter = new HistoryAdapter(mContext.getApplicationContext(),0, searchHistory);
		searchEdit.setAdapter(historyAdapter);
		searchEdit.addTextChangedListener(searchTextWatcher);

		searchEdit.setOnClickListener(new ShowDownDropListener());
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					hideKeyboard();
					// The IME search key reports the keyword only if no item click has been
					// reported since the last search. It then runs an unforced search, so an empty
					// box only shows a toast.
					if(!suppressSearch && keyword != null && keyword.length() > 0){
						reportSearchKeyword();
					}
					suppressSearch = false; 					
					search(false);
					result = true;
				}
				return result;
			}
		});
         
		listAdapter = new EfficientAdapter(mContext);
		searchListView.setAdapter(listAdapter);
		searchListView.setOnItemClickListener(this);
		registerForContextMenu(searchListView);	// a row's long press: its menu (onCreateContextMenu)
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Loads the next page when the footer row becomes visible. updateLoadCount adds
				// that footer when a full page arrived. With a page size of 20, say, 20 results
				// give loadedCount 21, and (21 - 1) % 20 is 0. Once firstVisibleItem +
				// visibleItemCount exceeds 20, row 20 is on screen, so nextPage runs. loadingMore
				// blocks repeat calls until the page's reply clears it.
				if(firstVisibleItem + visibleItemCount > loadedCount - 1&&loadedCount > 1
						&& loadedCount < Integer.MAX_VALUE 
						&& ((loadedCount - 1) % PAGE_SIZE == 0)&&hasMore&&!loadingMore)
				{
					loadingMore = true;
					refreshing = true;
					KasLog.debug(logTag, "=====next page node count:" + loadedCount);
					SearchVideoManager.getInstance().nextPage();
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				updateScrollState(view, scrollState);
			}
		});
		searchListView.setNextFocusUpId(android.R.id.list);
		keyword = null;
		// With no network at start the list is emptied and the no-network text is shown. Because
		// that text is a network-error text, the empty icon becomes a retry button.
		if(!KasUtil.isNetworkAvailable()){
			showEmptyView(true,getString(R.string.s_no_available_network));
			loadedCount = 0;
			if(listAdapter != null){
				listAdapter.setCount(loadedCount);
				listAdapter.notifyDataSetChanged();
			}
		}
		
		hideKeyboard();
		itemTouchListener = new View.OnTouchListener()
		{

			
			public boolean onTouch(View v, MotionEvent event)
			{
				// The row position is read from the view's tag, which must hold an Integer.
				Integer pos = (Integer) v.getTag();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN){	
					// The position is stored on ACTION_DOWN and used on ACTION_UP. The download
					// therefore goes to the row where the touch began.
					pendingCount = pos;
				}
				
				ImageView iv = (ImageView) v;					
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					iv.setImageResource(R.drawable.btn_download_pressed);
				}					
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_download_normal);	
					VideoNode node = videoManager.getNode(pendingCount);					
					if(node != null)
					{
						// A node may be downloaded only when its downloadStatus is 0. Any other
						// value shows the cannot-download toast.
						if (node.downloadStatus != 0)
						{
							Toast.makeText(mContext, getString(R.string.str_video_cannotdownload),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							downloadVideo(pendingCount,videoManager);
						}						
					}
						
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_download_normal);				
				}
					
				// Returning true only for ACTION_DOWN claims the gesture, so this listener also
				// receives the UP or CANCEL event that resets the image. The same pattern is used
				// by the two listeners below.
				return (event.getAction() == MotionEvent.ACTION_DOWN);
			}
		};
						
		playTouchListener = new View.OnTouchListener()
		{

			
			public boolean onTouch(View v, MotionEvent event)
			{
				Integer pos = (Integer) v.getTag();				
					
				ImageView iv = (ImageView) v;					
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					iv.setImageResource(R.drawable.btn_play_dir_pressed);
				}					
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_play_dir_normal);
					VideoNode node = SearchVideoManager.getInstance().getNode(pos);
					if(node != null){
						// Playing needs playStatus 0 and at least one source. A node with showMode
						// "1" goes to showMessage with its album id instead of playing directly.
						if (node.playStatus != 0 || node.sources == null || node.sources.size() <= 0)
						{
							Toast.makeText(mContext, R.string.str_video_cannotplay,Toast.LENGTH_SHORT).show();
						}
						else
						{
							if (node.showMode.equals("1"))
							{
								showMessage(String.valueOf(node.albumId),node.showMode);
							}
							else
							{
								KasUtil.playVideo(mContext, node,0);	
							}
						}
						// The click is reported even when the play was refused.
						reportVideoClick(node,pos); 
					}
					
						
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_play_dir_normal);				
				}
					
				return (event.getAction() == MotionEvent.ACTION_DOWN);
			}
		};

		gridTouchListener = new View.OnTouchListener()
		{

			
			public boolean onTouch(View v, MotionEvent event)
			{
				Integer pos = (Integer) v.getTag();				
				ImageView iv = (ImageView) v;					
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					iv.setImageResource(R.drawable.btn_albuminfo_p);
				}					
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_albuminfo_n);
					VideoNode nodec = SearchVideoManager.getInstance().getNode(pos);
					// Albums call showWarning with their album id and mode "1". Other nodes call
					// showError with their item id and own showMode. This listener does not check
					// the node for null.
					if(KasUtil.isAlbum(nodec)){
						showWarning(String.valueOf(nodec.albumId),"1");
					}else {
						showError(String.valueOf(nodec.itemId),nodec.showMode);
					}
					
					reportVideoClick(nodec,pos);
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					iv.setImageResource(R.drawable.btn_albuminfo_n);				
				}
					
				return (event.getAction() == MotionEvent.ACTION_DOWN);
			}
		};
		messageHandler.sendEmptyMessageDelayed(1, 300); //初始载入时，300毫秒后显示搜索提示
		requestSearchPage(null,categoryId4);
	} 
	/**
	 * True selects the search_filter_btn_select background, and false selects
	 * search_filter_ok_btn_select. Callers pass filterOpen as it stands before they change it.
	 */
	private void updateFilterButton(boolean flag){
		if(flag){
			filterOkButton.setBackgroundResource(R.drawable.search_filter_btn_select); 
		}else{
			filterOkButton.setBackgroundResource(R.drawable.search_filter_ok_btn_select); 
		}
	}
	private void closeFilterPanel(){
		// The order matters. setFilterVisible only acts while filterOpen is still true, so it must
		// run before filterOpen is cleared. The property chosen in the panel is then confirmed for
		// later searches.
		updateFilterButton(filterOpen); 
		setFilterVisible(false);
		filterOpen = false;  
		confirmedFilter = property; 
	}
	/**
	 * Message 1 is sent 300 ms after initViews and shows the first-run search tip. No other
	 * message code is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1: //第一次载入时，做搜索提示
					showSearchTip();
					break;
			}
		}
	};
	
	private void hideClassify()
	{
		rootView.findViewById(R.id.rl_clasify).setVisibility(View.GONE);
	}
	private void setSearchBarVisible(boolean visible){
		if(visible){
			filterCloseIcon.setVisibility(View.VISIBLE); 
			bottomSearchText.setVisibility(View.VISIBLE); 
		}else{
			filterCloseIcon.setVisibility(View.GONE); 
			bottomSearchText.setVisibility(View.GONE); 
		}
	}
	/**
	 * The class button opens the category picker by way of requestCategoryList.
	 */
	private View.OnClickListener classClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			requestCategoryList();
		}
	};
	private View.OnClickListener searchClickListener4 = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The search button follows the same report-then-search steps as the IME search
			// action.
			if(!suppressSearch && keyword != null && keyword.length() > 0)
			{
				reportSearchKeyword();
			}
			suppressSearch = false; 
			search(false);
		}
	};
	View.OnClickListener closeClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Resets the page to its starting look: the list is emptied, the hot keywords come
			// back, the text is cleared with the short hint, and the drop-down is closed.
			showEmptyView(false,null);
			listAdapter.setCount(0);
			showHotKeys();
			searchEdit.setText(null);
			searchEdit.setHint(R.string.search_hint);
			searchEdit.dismissDropDown();
			setSearchBarVisible(false);
		}
	};
	/**
	 * categoryLoaded is set before the request, so reopening the panel during the load does not
	 * ask again. A missing network shows a toast and leaves categoryLoaded as it was.
	 */
	private void loadFilterList(){
		if(KasUtil.isNetworkAvailable()){
			categoryLoaded = true; 
			SearchVideoManager.getInstance().getFilterList(categoryId4);
		}else{
			Toast.makeText(mContext,R.string.s_no_available_network,Toast.LENGTH_SHORT).show();
		}
	}
	private void showSearchNum(String num){
		// num is the total from the reply's arg2, shown in parentheses next to the list title, for
		// example "(35)".
		if(num != null && mContext != null){
			listTitleLayout.setVisibility(View.VISIBLE); 
			searchNumText.setText("(" + num + ")");
		}
	}
	private void setFilterVisible(boolean visible){
		// Has no effect while the panel is closed. For this reason callers set filterOpen to true
		// before showing the panel and clear it after hiding it.
		if(filterOpen && filterLayout != null){
			if(visible){
				filterLayout.setVisibility(View.VISIBLE); 
			}else{
				filterLayout.setVisibility(View.GONE); 
			}
		}
	}
	private boolean isFilterVisible(){
		boolean result = false; 
		if(filterOpen && filterLayout != null){
			result = (filterLayout.getVisibility() == View.VISIBLE); 
		}
		return result; 
	}
	//展开所有分组
	private void expandAllGroups(){
		// Expands every filter group so all options are shown at once, but only while the panel is
		// open.
		if(filterOpen && filterList != null && filterAdapter != null){
			int size = filterAdapter.getGroupCount();
			for(int count = 0; count < size; count++){
				filterList.expandGroup(count);
			}
		}
	}
	//总条目个数
	private void setFilterSelection(int position, boolean notify){
		// Passes the number of filter groups to the adapter, despite the parameter's name. The
		// notify flag lets the caller skip the refresh when expandAllGroups follows.
		if(filterOpen){
			if(filterAdapter != null){
				filterAdapter.SetGroupCount(position); 
			}
			if(notify){
				filterAdapter.notifyDataSetChanged(); 
			}
		}
	}
	private void showOnlineEmpty(boolean show, String emptyText){
		// Ignored while the panel is closed. When the text equals the no-wifi string (compared
		// without case), the list's empty icon is switched to the no-wifi image and made not
		// clickable.
		if(filterOpen){
			if(show){
				onlineEmptyIcon.setVisibility(View.VISIBLE); 									
				if(emptyText != null){
					onlineEmptyText.setText(emptyText); 
					if(emptyText.compareToIgnoreCase(mContext.getString(R.string.s_no_wifi)) == 0){
						emptyIcon.setClickable(false); 
						emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon); 
					}
				}
				onlineEmptyText.setVisibility(View.VISIBLE); 									
			}else{
				onlineEmptyIcon.setVisibility(View.GONE); 									
				onlineEmptyText.setVisibility(View.GONE); 									
			}
			onlineLoadingBar.setVisibility(View.GONE); 
		}	
	}
	private void showOnlineLoading(boolean loading){
		// Shows the bar and the loading text in the panel's empty area. A false argument changes
		// nothing here; showOnlineEmpty hides the bar instead.
		if(filterOpen){
			if(loading){
				onlineEmptyIcon.setVisibility(View.GONE); 
				onlineLoadingBar.setVisibility(View.VISIBLE); 
				onlineEmptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content)); 
				onlineEmptyText.setVisibility(View.VISIBLE); 
			}
		}
	}

	private void showLegalDialog(){
		// The dialog object is reused, but a new content view is inflated on each call. The left
		// button is hidden, so the single OK button is the only way the listener dismisses the
		// dialog.
		if(legalDialog == null){
			legalDialog =new Dialog(mContext,R.style.Theme_Dialog_Alert);
		}
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.legal_statement_dialog, null); 
		legalDialog.setContentView(dialogView); 
		TextView content = (TextView)dialogView.findViewById(R.id.tv_content); 
		content.setText(getResources().getString(R.string.str_legal_search)); 
		
		Button leftBtn = (Button)dialogView.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.GONE); 
		Button rightBtn = (Button)dialogView.findViewById(R.id.btn_right); 
		rightBtn.setText(getString(R.string.str_ok)); 
		rightBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				legalDialog.dismiss(); 	
			}
		});
		if(!legalDialog.isShowing()){
			legalDialog.show(); 
		}
	}
	/** 显示语音识别框 */
	@Override
	protected void showVoiceRecognizer() {
		// The recognizer dialog is built once, with this fragment as its listener, and shown again
		// on later taps.
		if (recognizerDialog == null) {
			recognizerDialog = new RecognizerDialog(mContext, "appid=YOUR_APP_ID");
			recognizerDialog.setListener(this);
			recognizerDialog.setEngine("video", null, null);
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}
		recognizerDialog.show();

	}
	@Override
	public void onEnd(SpeechError error)
	{
		super.onEnd(error);
	}
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
	{
		// The recognized text pieces are joined and appended to the box, and the cursor is moved
		// to the end. The text watcher then asks for suggestions on the new text.
		StringBuilder sbuilder = new StringBuilder();
		for (RecognizerResult result : results)
		{
			sbuilder.append(result.text);
		}
		searchEdit.append(sbuilder); 
		searchEdit.setSelection(searchEdit.length()); 
	}
	private void releaseViews(){
		// Detaches click listeners and drops view references so the destroyed fragment no longer
		// holds its widgets.
		if(emptyIcon != null){
			emptyIcon.setOnClickListener(null); 
			emptyIcon = null; 
		}
		emptyText = null; 
		loadingProgress = null; 

		if(closeIcon != null){
			closeIcon.setOnClickListener(null); 
			closeIcon = null; 
		}
		searchNumText = null; 
		listLayout = null; 
		emptyLayout = null; 
		extraView = null; 
		touchWarning = null; 
		if(classButton != null){
			classButton.setOnClickListener(null); 
			classButton = null; 
		}
		filterLayout = null; 
		filterList = null; 
		onlineEmptyIcon = null; 
		onlineEmptyText = null; 
		onlineLoadingBar = null; 
		if(filterOkButton != null){
			filterOkButton.setOnClickListener(null); 
			filterOkButton = null; 
		}
		if(filterCloseIcon != null){
			filterCloseIcon.setOnClickListener(null); 
			filterCloseIcon = null; 
		}
		listTitleLayout = null; 
		bottomSearchText = null; 
	}
	private void requestCategoryList(){
		// Tapping the class button or the tip dismisses the tip for good. An open filter panel is
		// closed before the category picker is requested.
		dismissSearchTip();
		if(isFilterVisible()){
			closeFilterPanel(); 
		}
		if(KasUtil.isNetworkAvailable()){
			// A request is sent only when none is pending and the picker is not on screen. The
			// START message makes onMsg2 show a progress dialog, and cancelling that dialog clears
			// waitingCategoryList, so a late reply will not open the picker.
			if(!waitingCategoryList && (!categoryDialogShowing || !categoryDialog.isShowing())){ // closed by its X, the dialog opens again
				hideKeyboard();
				waitingCategoryList = true;
				MsgManager.getInstance().sendMessage(new Msg(
						IMsg.TYPE.TYPE_GETCATEGORYLIST_START_SEARCH,0,0,null));
				SNSManager.getInstance().searchCategory2(7,false);
			}				
		}
		else{
			if(!isPaused){
				Toast.makeText(mContext, getString(R.string.s_no_available_network),
						Toast.LENGTH_SHORT).show();	
			}
		}
	}
	private void buildCategoryNames(){
		// The list is read again from the local category table. categoryNames gets one extra
		// leading entry, so with 5 categories the array holds 6 titles, "all" first.
		if(categories == null){
			categories = new ArrayList<Category>();
		}
		categories.clear();
		categories = ((DBManager_Home)DBManager_Home.getInstance()).queryCategory2("cttable",true);
		final int sizeCategory = categories.size();
		categoryNames = new String[sizeCategory + 1];
		categoryNames[0] = getString(R.string.str_all);
		for(int i = 0; i < sizeCategory; i++){
			categoryNames[i + 1] = categories.get(i).getTitle();
		}
		showCategoryDialog();
	}
	private void showCategoryDialog(){
		// The picker is shown only while the activity's current index is 0.
		if(((Activity_NewSearch)mContext).getCurrentIndex() ==0){// 正在搜索页，显示分类选择框
			if(categoryDialog == null){
				categoryDialog = new KasListViewDialog(mContext);
				categoryDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
					@Override
					public void onItemClick3(DialogInterface dialog, View v, int which) {					
						// which indexes both categoryNames and categories, because the "all" entry
						// is added at index 0 of categories below. For example, which = 2 selects
						// the second real category.
						classButton.setText(categoryNames[which]); 
						showEmptyView(false,null);
						setSearchBarVisible(false);
						showHotKeys();
						// Picking "all" drops the confirmed filter unless the previous category
						// was already all. Picking another category drops it only when the id
						// differs from the last one loaded.
						if(which == 0){
							categoryId4 = Fragment_VideoSearch.allCategoryId;
							if(previousCid != null){
								confirmedFilter = null; 
								categoryLoaded = false; 
							}
						}else{
							categoryId4 = categories.get(which).getName(); 
							if(previousCid != null && !previousCid.equals(categoryId4)){
								confirmedFilter = null; 
								categoryLoaded = false; 
							}
						}
						tagFlag = categories.get(which).getThumb();
						// Hot keywords are then requested again for the new category, and the list
						// and empty view give way to them.
						updateFilterButton(!filterOpen); 
						hideClassify();
						categoryDialog.dismiss();
						requestSearchPage(null,categoryId4);
						categoryDialogShowing = false;
					}
				});
				categoryDialog.setCancelListener(new KasListViewDialog.OnKasCancelListener(){
					@Override
					public void onCancel4(DialogInterface dialog) {
						categoryDialogShowing = false;
					}
				});
				categoryDialog.setCreateFolderListener((KasListViewDialog.OnCreateFolderListener)null);
				categoryDialog.setTitle(getString(R.string.str_dialog_options));				
			}
			// data is the same list as categories, so adding the "all" Category also shifts
			// categories. This keeps the indexes in line with categoryNames for the click handler.
			// buildCategoryNames replaces the list before each show, so the entry is not added
			// twice.
			ArrayList<Category> data = categories;
			Category all = new Category();
			all.setTitle(getString(R.string.str_all));
			data.add(0,all);
			categoryDialog.setCategories(data,2);
			categoryDialog.show();
			categoryDialogShowing = true;
		}
	}
	/**
	 * 搜索相关视频.
	 * @param all 关键词为空时是否仍然搜索
	 */
	private void search(boolean all)
	{
		// Runs a first-page search for categoryId4 with the box's text and the confirmed filter. A
		// false all needs a non-empty keyword, and an empty box only shows a toast. refreshing is
		// set to true so that an error reply through handleSearchTimeout is treated as a failed
		// search. The open filter panel is closed first.
		lastForceSearch = all; 
		if(isFilterVisible()){
			closeFilterPanel(); 
		}
		if (!KasUtil.isNetworkAvailable())
		{
			if(!isPaused){
				Toast.makeText(mContext, R.string.s_no_available_network,Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			keyword = searchEdit.getText().toString();
			KasLog.info(logTag, "search key =" + keyword);
			if (all || keyword != null && keyword.length() > 0)
			{
				refreshing = true;
				loadingMore = false;
				showLoadingView(true);
				String cid = categoryId4;
				SearchVideoManager.getInstance().search(cid,keyword,null,confirmedFilter,0,true); 
				hideKeyboard(); 
				if(!all || keyword != null)
					KasLog.info(logTag, "searchCID = " + cid);
			}
			else 
			{
				if(!isPaused)
					Toast.makeText(mContext, R.string.search_keyword_empty ,Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void showHotKeys()
	{
		// The hot keyword cloud and the result list take turns in the same area. Hiding the list
		// shows the cloud.
		listLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		hotKeyFlow.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示或隐藏空列表提示，并根据提示文本设置图标
	 * @param all　是否显示
	 * @param emptyTxt 提示文本
	 */
	@Override
	protected void showEmptyView(boolean all,String emptyTxt)
	{
		// The icon is chosen by how the text ends. The no-network, no-wifi and network-busy texts
		// get a clickable icon that retries the search. The no-video text and any other text get a
		// plain icon. When the first argument is true, the text must not be null, since its suffix
		// is tested. The loading bar is hidden in every case.
		if (all)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			emptyIcon.setVisibility(View.VISIBLE);
			if (emptyTxt != null)
			{
				emptyText.setText(emptyTxt);
			}
			emptyText.setVisibility(View.VISIBLE);
			if(emptyTxt.endsWith(getString(R.string.s_no_available_network))){
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon); 
			}else if (emptyTxt.endsWith(getString(R.string.s_no_wifi)))
			{
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
			}			
			else if (emptyTxt.endsWith(getString(R.string.s_network_busy)))
			{
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
			}
			else if (emptyTxt.endsWith(getString(R.string.s_no_video)))
			{
				emptyIcon.setImageResource(R.drawable.no_video_icon);
				emptyIcon.setClickable(false);
			}
			else
			{
				emptyIcon.setImageResource(R.drawable.no_video_icon);
				emptyIcon.setClickable(false);
			}
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}		
		loadingProgress.setVisibility(View.GONE);
		
	}
	@Override
	public void onPause()
	{
		super.onPause();
		hideKeyboard();
		// A timed analytics event named "search" covers the time between onResume and onPause.
		kasAnalyse.stopTimedEvent("search");
	}
	@Override
	public void onResume()
	{
		super.onResume();
		setItemMode(7);
		kasAnalyse.startTimedEvent("search");
		
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	@Override
	public void onDestroy()
	{
		KasLog.debug(logTag, "OnlineListView ondestroy");
		// cleanup reads keyword before it clears it, so a keyword not yet reported is sent when
		// the screen is destroyed.
		cleanup();
		super.onDestroy();
	}
	private void cleanup(){
		if(hotKeyFlow != null){
			hotKeyFlow.release(); 
			hotKeyFlow = null; 
		}
		// Runs before keyword is cleared further down, so the last typed search can still be
		// reported.
		if(!suppressSearch && keyword != null && keyword.length() > 0){
			reportSearchKeyword();
		}
		if(progressDialog3 != null){
			progressDialog3.release(); 
			progressDialog3 = null; 
		}
		releaseViews();
		listAdapter = null; 
		if(searchListView != null){
			searchListView = null; 
		}
		keyword = null; 
		searchEdit = null; 
		historyAdapter = null; 
		if(categories != null){
			categories.clear();
			categories = null; 
		}
		if(categoryDialog != null){
			categoryDialog.release(); 
			categoryDialog = null; 
		}
		confirmedFilter = null; 
		previousCid = null;  
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Item ids 1 to 6 are the ids given to menu.add in onCreateContextMenu. payPosition holds
		// the long-pressed row. Cases 1, 2 and 4 read node fields without checking the node for
		// null.
		int itemId = item.getItemId();
		VideoNode node = SearchVideoManager.getInstance().getNode(payPosition);
		boolean isAlbum = KasUtil.isAlbum(node);
		reportVideoClick(node,payPosition); 
		switch (itemId) {
		case 1:
			if (node.playStatus != 0 || node.sources == null || node.sources.size() <= 0)
			{
				Toast.makeText(mContext, R.string.str_video_cannotplay,Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (isAlbum)
				{
					showMessage(String.valueOf(node.albumId),node.showMode);
				}
				else
				{
					KasUtil.playVideo(mContext, node,0);	
				}
			}
				
			break;
		case 2:
			if (node.downloadStatus != 0)
			{
				Toast.makeText(mContext, getString(R.string.str_video_cannotdownload),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				downloadVideo(payPosition,videoManager);
			}

			break;
		case 3:
			// The share dialog gets the album id and type "1" for an album, and the item id and
			// type "0" for anything else. The album id is also passed as the first argument in
			// both cases.
			if(node != null){
				int id = node.itemId;
				String type = "0";									
				if(isAlbum){ 
					id = node.albumId;
					type = "1";	
				}
				if(share == null)
					share = new KasShare(mContext,Activity_NewSearch.class);
				share.showShareDialog(node.albumId,id,type,null,node.mstrTitle,node.thumbnail,node.description);
			}
			break;
		case 4:
			if (isAlbum)
			{
				showWarning(String.valueOf(node.albumId),node.showMode);
			}
			else
			{
				showError(String.valueOf(node.itemId),node.showMode);
			}				 

			break;
		// Looks up the download task by the id that KasUtil builds from the node's remote play
		// URI. If such a task exists, it is cancelled and removed from the inbox list.
		case 5:
			if(node != null){
				ITask mTask = TaskManager.getInstance().getTask(KasUtil.makeTaskId(node.mstrRemotePlayUri),ITask.TASK_TYPE.DOWNLOAD);
				if(mTask != null){
					String taskId = TaskManager.getInstance().cancelTask(mTask);
					InBoxVideoManager.getInstance().removeTask(taskId);
				}
			}
			break;
		case 6:
			LoginManager lmanager = LoginManager.getInstance();
			if(lmanager != null){
				// A user who is not logged in gets a login with request code 116. The login reply
				// in onMsg2 then fetches the favourite folders. Returning true here skips that
				// fetch until the login succeeds.
				if(!lmanager.isLogin()){
					Toast.makeText(mContext, R.string.STR_JOINING_TOAST,Toast.LENGTH_SHORT).show();
					lmanager.login(false, 116, mContext);	
					return true;
				}
				SNSManager.getInstance().getFavCategory2(SharedPreference_Manager.getInstance().getUserId(),false);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
		// The back key first closes the filter panel, then brings back the hot keywords if they
		// are hidden. If neither applies, it falls through to default and returns false, so the
		// activity handles back.
		boolean code = true; 
		switch(keycode){
		case KeyEvent.KEYCODE_BACK:
			if(isFilterVisible()){
				closeFilterPanel(); 
				break; 
			}
			if(hotKeyFlow.getVisibility()==View.GONE){
				showHotKeys();
				emptyLayout.setVisibility(View.GONE); 
				break; 
			}
		default:
			code = false; 
		}
		return code; 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Albums go to showWarning. Free items with showMode "2" or "3" play at once when
		// playStatus is 0, and other free items go to showError. Paid items go to payVideo. The
		// click is reported unless the play was refused, in which case the method returns early.
		VideoNode node = SearchVideoManager.getInstance().getNode(position);
		if(node == null){
			KasLog.debug(logTag, "Activity online------node is null--");
		}else{
			if(KasUtil.isAlbum(node)){
				showWarning(String.valueOf(node.albumId),node.showMode);	
			}else if(node.payType == 0){
				if(node.showMode.equalsIgnoreCase("3") || node.showMode.equalsIgnoreCase("2")){
					if(node.playStatus != 0){
						Toast.makeText(mContext, getString(R.string.str_video_cannotplay),Toast.LENGTH_SHORT).show();
						return; 
					}else{
						KasUtil.playVideo(mContext, node,0);
					}
				}else{
					showError(String.valueOf(node.itemId),node.showMode);	
				}
			}else{ //VOD 视频
				if(node.playStatus != 0){
					Toast.makeText(mContext, getString(R.string.str_video_cannotplay),Toast.LENGTH_SHORT).show();	
					return; 
				}
				payVideo(node.itemId,position); 
			}
			reportVideoClick(node,position); 
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// A long press on the footer row while a page is loading sets payPosition to -1, and no
		// menu is built.
		payPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		if(loadingMore&&payPosition == loadedCount-1&&payPosition<Integer.MAX_VALUE-1)
		{
			payPosition = -1;	
		}
		if(payPosition>=0)
		{
			VideoNode node = SearchVideoManager.getInstance().getNode(payPosition);
			// The menu is offered only for free items whose showMode is neither "2" nor "3". Those
			// two modes play directly from onItemClick. Download is left out for albums, and share
			// needs a web address (webUri, the first source's, as the old search screen reads it).
			if(node != null && node.payType == 0&&!node.showMode.equalsIgnoreCase("3")&&!node.showMode.equalsIgnoreCase("2"))
			{
				boolean isAlbum = KasUtil.isAlbum(node);
				menu.setHeaderTitle(R.string.str_dialog_options);
				menu.add(0, 1, 0, R.string.popmenu_play);
				// Ids 1, 2, 3, 6 and 4 are added in that order, so the menu lists Information
				// last.
				if(!isAlbum)
					menu.add(0, 2, 0, R.string.popmenu_download);
				if(node.webUri!=null&&node.webUri.length()!=0)
					menu.add(0, 3, 0, R.string.popmenu_liveshare);
				menu.add(0, 6, 0, R.string.popmenu_addfavorite);
				menu.add(0, 4, 0, R.string.popmenu_information);
			}
		}
	}
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent mIntent)
	{
		
		switch (reqCode)
		{
			case 114:
			{
				getActivity();
				// Request code 114 is handled only when cancelled. The adapter count is then set
				// again so the list redraws.
				if(resCode == Activity.RESULT_CANCELED)
				{
					KasLog.error(logTag, "install cancelled......................");
					if(listAdapter != null)
					{
						listAdapter.setCount(loadedCount);
						listAdapter.notifyDataSetChanged();
					}
				}				
			}
			break;
		}
		super.onActivityResult(reqCode, resCode, mIntent);
	}	
	/**
	 * 根据needShow(显示或者隐藏),设置播放列表状态.
	 * @param needShow
	 */
	@Override
	protected void showLoadingView(boolean needShow)
	{
		// Only showing is handled here. The views are hidden by showEmptyView, which also hides
		// the loading bar. The whole method does nothing once releaseViews has cleared
		// loadingProgress.
		if(loadingProgress != null)
		{
			if(needShow){
				emptyIcon.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.str_dialog_loading_content));				
				emptyText.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE); 
				hotKeyFlow.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onMsg2(IMsg iMsg)
	{
		// Set only by a successful hot keyword reply with at least one keyword. Otherwise null is
		// passed to the keyword cloud.
		ArrayList keyWordList = null;
		switch(iMsg.getType())
		{ 
			case EVENT_NETWORK_AVALIABLE:
				// When the network comes back, the last keyword is searched again with the same
				// category and filter.
				if(keyword != null&&keyword.length()>0)
				{
					SearchVideoManager.getInstance().search(categoryId4,keyword,null,confirmedFilter,0,true); 
				}
				break;
			case TYPE_SEARCHPAGE_START_SEARCH:
				// arg1 is the number of rows already available. updateLoadCount may add a footer
				// row to it before the adapter is sized.
				loadedCount = iMsg.getArg1();
				hasMore = true;
				updateLoadCount();
				if(listAdapter != null)
				{
					listAdapter.setCount(loadedCount);
					listAdapter.notifyDataSetChanged();
				}
			break;
			case TYPE_SEARCHPAGE_START_REFLASH:
				loadedCount = 0;							
				if( listAdapter != null)
				{
					listAdapter.setCount(loadedCount);
					listAdapter.notifyDataSetChanged();
				}
				refreshing = true;
				loadingMore = false;
				hasMore = true;
				showLoadingView(refreshing|loadingMore);
			break;
			case TYPE_SEARCHPAGE_SEARCH_COMPLETED:
				loadingMore = false;	
				refreshing = false;
				showLoadingView(refreshing|loadingMore);
				// arg1 is the number of rows loaded and arg2 is the total shown in the title. Zero
				// rows give an empty message that contains the keyword when there is one.
				loadedCount = iMsg.getArg1();
				if(loadedCount <= 0){
					hasMore = false;
					if(keyword != null && keyword.length() > 0)
					{
						showEmptyView(true,getString(R.string.s_no_video_found1) + 
								keyword + getString(R.string.s_no_video_found2));
					}
					else
						showEmptyView(true,getString(R.string.s_no_video));							
				}
				else{
					showEmptyView(false,null);
					KasLog.debug(logTag, "=====count:" + loadedCount);
					updateLoadCount();
				}				
				if(listAdapter != null)
				{
					listAdapter.setCount(loadedCount);
					listAdapter.notifyDataSetChanged();
				}
				listLayout.setVisibility(View.VISIBLE); 
				hotKeyFlow.setVisibility(View.GONE);
				showSearchNum(String.valueOf(iMsg.getArg2())); 
				break;
			case TYPE_SEARCHPAGE_SEARCH_DB_READY:
			{
				int add_count = iMsg.getArg1();
				// Removes the footer row that was added for the page now arriving. For example, 21
				// becomes 20 before the new rows are queried.
				if(loadedCount > 0&&loadingMore){
					loadedCount --;
				}	
				if (add_count > 0)
				{					
					SearchVideoManager.getInstance().query();
				}
				else
				{
					if (loadedCount > 0)
					{
						if(listAdapter != null)
						{
							listAdapter.setCount(loadedCount);
							listAdapter.notifyDataSetChanged();
						}						
					}
					else
					{
						showEmptyView(true,getString(R.string.s_no_video));	
						showSearchNum(String.valueOf(iMsg.getArg2()));
					}
					hasMore = false;
				}
				// A non-zero total is reported as a negative position, so 35 is sent as -35. This
				// lets keyword feedback carry the result count.
				if(iMsg.getData() != null){
					int total = (Integer)iMsg.getData();
					if(total != 0){
						suppressSearch = false;
						if(total > 0){
							total = 0 - total;
						}
						SNSManager.getInstance().searchFeedback(keyword, null,null, total); 
					}
				}
				loadingMore = false;	
				showLoadingView(loadingMore);
			}
				break;
			case TYPE_SEARCH:
				if(progressDialog3 != null && progressDialog3.isShowing()){
					progressDialog3.dismiss(); 
				}
				// A non-zero arg1 marks a failed search, which handleSearchTimeout turns into the
				// right empty text or toast.
				if(iMsg.getArg1() != 0){
					handleSearchTimeout(iMsg); 
				}
				break;
			case TYPE_USERMANAGER_LOGIN:
				// arg2 carries the request code passed to login. 112 resumes a pending play, 116
				// fetches the favourite folders, and 125 continues a share for the long-pressed
				// row.
				if(iMsg.getArg1() == 0)
				{
					switch(iMsg.getArg2())
					{
						case 112:
							playVideo(pendingPlayPosition, videoManager);
							break;
						case 116:
							UserManager um = LoginManager.getInstance().getUserManager(); 
							if(um != null){
								String userId = String.valueOf(um.getUserId());
								SNSManager.getInstance().getFavCategory2(userId,false);
							}
							break;
						case 125:
							VideoNode node = videoManager.getNode(payPosition);
							boolean isAlbum = KasUtil.isAlbum(node);
							int id = node.itemId;
							String type = "0";
							if(isAlbum){
								id = node.albumId;
								type = "1";
							}
							int result = (Integer)iMsg.getData();
							if(share != null){
								share.continueShare(result,node.albumId,id,type,null);
							}
							break; 
						default:
					}	
				}else{
					KasLog.error(logTag, "login failed");
				}
			break;
			case TYPE_ADD_FAVORITE_START:
				showProgressDialog(getString(R.string.str_add_favorite));
				break; 
			case TYPE_ADD_FAVORITE_COMPLETE:
				dismissProgressDialog(getString(R.string.str_add_favorite)); 
				// arg1 0 means success. The folder dialog is then closed and the config flag "1"
				// is set.
				if(iMsg.getArg1() != 0){
					if(!isPaused){
						Toast.makeText(mContext, getString(R.string.str_add_favorite_fail),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					hideFolderDialog(); 
					if(!isPaused){
						Toast.makeText(mContext, getString(R.string.str_add_favorite_succeed), 
								Toast.LENGTH_SHORT).show();
					}
					putConfigFlag("1",true); 
				}
				break; 
			case TYPE_GET_FILTER_LIST_START:
				if(filterGroups != null){
					filterGroups.clear(); 
					setFilterSelection(0,true); 
				}
				showOnlineEmpty(false,null); 
				showOnlineLoading(true); 
				break; 
			case TYPE_GET_FILTER_LIST_COMPLETE:
				// When the category changed since the last load, the selected filter options and
				// the confirmed filter are cleared before the new groups are shown.
				categoryLoaded = false; 
				if(categoryId4 != null && previousCid != null && !categoryId4.equals(previousCid)){
					confirmedFilter = null; 
					property = null; 
					selectedPositions.clear(); 
				}
				previousCid = categoryId4; 
				showOnlineLoading(false);  
				// arg2 0 means success and arg1 is the number of conditions. Groups are read from
				// the local filter table only when none are held, and with a non-zero count all
				// groups are expanded.
				if(iMsg.getArg2() == 0){
					int conditionNum = iMsg.getArg1(); 
					if(conditionNum > 0){
						showOnlineEmpty(false,null); 
						if(filterGroups == null || filterGroups.size() == 0){
							filterGroups = ((DBManager_OnlineFilter)DBManager_OnlineFilter.getInstance()).loadTags(categoryId4);
						}
					}else{
						showOnlineEmpty(true,getString(R.string.str_no_filter_list)); 
					}
					if(conditionNum != 0){
						setFilterSelection(conditionNum,false);  
						expandAllGroups(); 
					}else{
						setFilterSelection(conditionNum,true);  
					}
				}else{
					showOnlineEmpty(true,getString(R.string.str_no_filter_list));			
					break;
				} 
				break; 
			case TYPE_GETCATEGORYLIST_START_SEARCH:
				waitingCategoryList = true; 
				if(progressDialog3 != null){
					progressDialog3.release(); 	
					progressDialog3 = null; 
				}
				// Any earlier progress dialog is released before a new one is made. Cancelling the
				// new one marks the category request as no longer awaited.
				progressDialog3 = new KasProgressDialog(mContext,new KasProgressDialog.OnKasProgressCancelListener(){

					@Override
					public void onCancel2(DialogInterface dialog) {
						waitingCategoryList = false;	
					}});
				progressDialog3.setTitle((getResources().getString(R.string.str_dialog_waiting_title)));
				progressDialog3.show();
				break;
			case TYPE_GETCATEGORYLIST_COMPLETE_SEARCH:
				if(progressDialog3 != null && progressDialog3.isShowing())
				{
					progressDialog3.dismiss();
				}
				// The picker opens only when arg2 is 0, arg1 is non-zero and the request is still
				// awaited. Both error paths show a system-error toast unless the screen is paused.
				if(iMsg.getArg2() == 0)
				{
					if(iMsg.getArg1() != 0)
					{
						if(waitingCategoryList){
							buildCategoryNames();
						}
					}
					else
					{
						if(!isPaused){
							Toast.makeText(mContext, R.string.str_system_error,Toast.LENGTH_SHORT).show();	
						}
					}
				}
				else
				{
					if(!isPaused){
						Toast.makeText(mContext, R.string.str_system_error,Toast.LENGTH_SHORT).show();
					}
				}
				waitingCategoryList = false;	
				break;
			case TYPE_UPDATESNSACCESSINFO:
			{
				// the row's ids, as TYPE_BONDWEIBO gives them
				VideoNode node = videoManager.getNode(payPosition);
				boolean isAlbum = KasUtil.isAlbum(node);
				onShareError(iMsg, node.albumId, isAlbum ? node.albumId : node.itemId, isAlbum ? "1" : "0", null);
			}
			break;
			case TYPE_BONDWEIBO:
			{
				// the row's ids as its share sheet (the menu's Share) and the login's path (125) give them
				VideoNode node = videoManager.getNode(payPosition);
				boolean isAlbum = KasUtil.isAlbum(node);
				onShareResult(iMsg, node.albumId, isAlbum ? node.albumId : node.itemId, isAlbum ? "1" : "0", null);
			}
			break;
			
			case TYPE_ADDUSERCATEGORY_START:
				String text=getString(R.string.STR_ADDING);
				showProgressDialog(text);
			break;
			case TYPE_ADDUSERCATEGORY_COMPLETE:
			{
				VideoNode node = videoManager.getNode(payPosition);
				String showMode = node.showMode;
				if(showMode != null)
				{
					// Albums (showMode "1") pass their album id. Other items pass their item id.
					int Cid1 = node.itemId;
					if(showMode.equals("1"))
					{
						Cid1 = node.albumId;
					}
					onAddCategoryResult(iMsg, Cid1, showMode);
				}
			}
			break;
			case TYPE_SNSSHARE_COMPLETE:
				onShareClass(iMsg,Activity_NewSearch.class);
				break;
			case TYPE_HOTKEYWORDLIST_COMPLETE:
				if(iMsg.getArg2() == 0){
					if(iMsg.getArg1() > 0){
						showEmptyView(false,null);
						keyWordList = ((DBManager_HotKeywordList)DBManager_HotKeywordList.getInstance()).getHotKeyWords();
						if (keyWordList != null)
		            	{
		                    KasLog.info("hotKey", "the number of hot keywords is "+ keyWordList.size());
		                    KasLog.info("hotKey", "the hotkeyword is "+ keyWordList.toString());
		            	}
					}
				}
				if(hotKeyFlow != null){
					hotKeyFlow.setKeyWords(keyWordList);
				}
				break;
			case TYPE_SHOW_ADDFAV_DLG:
				VideoNode snode = SearchVideoManager.getInstance().getNode(payPosition);
				if(snode != null){
					ArrayList<Category> data = getUserCategories(null);
					String mode = snode.showMode;
					if(mode != null){
						int grid = snode.itemId;
						// The folder dialog receives the album id for showMode "1" and the item id
						// otherwise. Nothing is shown when the node or its mode is null.
						if(mode.equals("1")){
							grid = snode.albumId;
						}					
						showFolderDialog(mContext,grid,mode,data,getString(R.string.str_add_favorite));
					}
				}
				break; 
			case TYPE_SUGGESTER_COMPLETE:
				// The suggestion list from the reply replaces the history held by the adapter, and
				// the drop-down is opened.
				if(iMsg.getArg2() == 0){
					if(iMsg.getData() != null){
						if(searchHistory==null){
							searchHistory = new ArrayList<String>();
						}
						searchHistory.clear();
					searchHistory = (ArrayList<String>)iMsg.getData();
					historyAdapter.setHistory(searchHistory);
					historyAdapter.notifyDataSetChanged();
					showHistoryDropDown();
					}
				}
				break;
			default:
				super.onMsg2(iMsg);
		}
	}
	private void hideKeyboard(){
		KasUtil.hideSoftInput(getActivity());
	}
	private void showHistoryDropDown(){
		// Shows the drop-down only while the screen is active and searchEdit exists. Any exception
		// raised while showing it is caught and ignored.
		try{
			if(!isPaused
					&& !isDetached()
				&& !getActivity().isFinishing()
				&& searchEdit != null && !searchEdit.isPopupShowing())
			{
				searchEdit.showDropDown();
			}
		}catch(Exception ex){
			
		}
	}
	private void handleSearchTimeout(IMsg iMsg){
		// Has an effect only while a search is refreshing. With no rows loaded it picks the empty
		// text. With rows loaded it shows a busy toast and moves the list up by one row. Either
		// way no more pages are requested.
		waitingCategoryList = false; 
		if(refreshing)
		{
			if(iMsg.getArg1() != 0)
			{
				if(loadedCount <= 0)
				{
					emptyLayout.setVisibility(View.VISIBLE);
					// When there is a keyword, the busy text is shown. Without one, codes 501 to
					// 504 show no-wifi when neither wifi nor mobile is connected and busy
					// otherwise. Any other code shows no-video.
					if(keyword != null && keyword.length()>0)
					{
						showEmptyView(true,getString(R.string.s_network_busy));
					}
					else if (iMsg.getArg1() == 504 || iMsg.getArg1() == 503 || iMsg.getArg1() == 501 || iMsg.getArg1() == 502)
					{
						if(!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected )
						{
							showEmptyView(true,getString(R.string.s_no_wifi));
						}
						else 
						{
							showEmptyView(true,getString(R.string.s_network_busy));
						}
								
					}					
					else
					{
						showEmptyView(true,getString(R.string.s_no_video));
					}
				}
				else
				{
					KasLog.info(logTag, "next page time out");
					if(!isPaused)
						Toast.makeText(mContext, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
					int index = searchListView.getFirstVisiblePosition(); 
					searchListView.setSelection(index-1);
					loadingMore = false;
					refreshing = false;
				}					
			}
			hasMore = false;
		}
	}
	private void reportVideoClick(VideoNode node,int position){
		// The clicked id is sent with its position and type: the album id with "1" for an album,
		// the item id with "0" otherwise. A negative position, such as a payPosition of -1, sends
		// nothing.
		if(node != null && position >= 0){
			suppressSearch = true; 
			String exclude = null; 
			String type = "0"; 
			if(KasUtil.isAlbum(node)){
				type = "1"; 
				exclude = String.valueOf(node.albumId); 
			}else{
				exclude = String.valueOf(node.itemId); 
			}
			SNSManager.getInstance().searchFeedback(keyword,exclude,type, position); 
		}
	}
	private void reportSearchKeyword(){
		// Position -1 with no id marks a report about the keyword alone, not about a clicked item.
		suppressSearch = false; 
		SNSManager.getInstance().searchFeedback(keyword,null,null, -1); 
	}
	@Override
	protected void updateLoadCount(){
		// A full page gets one extra footer row, which the scroll listener uses to trigger the
		// next page. With a page size of 20, 40 rows become 41 and hasMore is true, while 37 rows
		// leave hasMore false.
		if(loadedCount < Integer.MAX_VALUE && loadedCount % PAGE_SIZE == 0 && loadedCount > 0){
			loadedCount++;
			KasLog.debug(logTag, "+++++count:" + loadedCount);
			hasMore = true;
		}else{
			hasMore = false;
		}
	}
	private void requestSearchPage(String key, String cid){
		// Asks for 50 hot keywords, page 1, for the category. A null id, meaning all categories,
		// is sent as "0".
		String cidParam = cid == null ? "0" : cid;
		SNSManager.getInstance().getHotKeywordList(key, cidParam, 1, 50);
	}
	private final TextWatcher searchTextWatcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// A change marked to skip by the hot keyword click only resets the flag. Otherwise any
			// non-blank text asks for suggestions.
			if(!skipNextTextChange)
			{
				skipNextTextChange = true;
			}
			else if(s != null&&s.toString().trim().length()>0)
			{
				SNSManager.getInstance().getSuggester2(s.toString());
			}		
		}
	};
	 private class ShowDownDropListener implements View.OnClickListener
	    {
	        @Override
	        public void onClick(View v)
	        {
	         
	            	// Tapping the box reopens the history drop-down under the same guards as
	            	// showHistoryDropDown.
	            	showHistoryDropDown();
	          
	        }
	    }
	 
	/**
	 * Count and items come from the history field, not from the list handed to ArrayAdapter, so
	 * setHistory alone swaps the data. A position out of range returns an empty string.
	 */
	private class HistoryAdapter extends ArrayAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<String> history = null; 
		@Override
		public Object getItem(int position){
			return getItemAt(position);
		}
		public HistoryAdapter(Context context, int textViewResourceId,List<String> objects)
		{
			super(context, textViewResourceId, objects);
			initInflater(context, textViewResourceId,0, objects);
		}
		private void initInflater(Context context, int resource,
				int textViewResourceId, List<String> objects)
		{	
			inflater = LayoutInflater.from(context);
			history = (ArrayList<String>)objects;
		}
		public void setHistory(ArrayList<String> history){
			this.history = history; 
		}
		@Override
		public int getCount(){
			return history != null ? history.size() : 0; 
		}
		public String getItemAt(int position)
		{		
			return (position >= 0 && position < history.size()) ? history.get(position) : ""; 
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;			
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.dropdown_item, parent,
						false);
				holder.historyText = (TextView) convertView
						.findViewById(R.id.online_search_histtory);
		        holder.clearIcon = (ImageView)convertView
		        		.findViewById(R.id.online_search_clear_iv);
		        // The clear icon is hidden on every row, so rows only show text.
		        holder.clearIcon.setVisibility(View.GONE);
				convertView.setTag(holder);		
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}		
			// A position past the end of the history leaves the recycled row's old text in place.
			if(history != null && position < history.size()){
				String historyTxt = history.get(position); 
				holder.historyText.setText(historyTxt);
			}
			return convertView;
		}
	}
	
	public class ViewHolder
	{				
		TextView historyText;
		ImageView clearIcon;
	}
	private void showSearchTip(){
		// Shows the tip only while the stored "show_search_notify" flag is true. Tapping the tip
		// opens the category picker.
		if(mContext != null&&SharedPreference_Manager.getInstance().getBoolean(mContext,"show_search_notify"))
		{
			if(touchWarning == null){
				touchWarning = (TouchWarning)rootView.findViewById(R.id.touch_warning);
				touchWarning.setOnWarningClickListener(new TouchWarning.onClickListener(){
					@Override
					public void onClick(View v) {
						requestCategoryList();
					}});
			}
			touchWarning.show();
		}
	}	
	private void dismissSearchTip(){
		// Hides the tip and saves the flag as false, so the tip does not appear again.
		if(SharedPreference_Manager.getInstance().getBoolean(mContext,"show_search_notify")&&touchWarning!=null){
			touchWarning.hide();
			SharedPreference_Manager.getInstance().putBoolean(mContext,"show_search_notify",false);
		}
	}

	public String getSearchText()
	{
		return searchEdit!=null?searchEdit.getText().toString():null;
	}
	public void setSearchText(String vid){
		// Blank values are ignored. A visible box is filled only when it is empty, so text the
		// user typed is kept. Before the view exists, the value waits in pendingKeyword.
		if(vid != null&&vid.trim().length() != 0){
			if(searchEdit != null){
				String search = searchEdit.getText().toString();
				if(search == null||search.trim().length() == 0){
					searchEdit.setText(vid);
				}		
			}else{
				pendingKeyword = vid; 
			}
		}
	}
}
