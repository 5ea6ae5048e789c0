/*
 * Runs a channel search screen built from a text box with a recent-search dropdown, a hot keyword
 * cloud, voice input, a category picker, an expandable filter panel and a paged result list. A
 * search trims the box text and calls ChannelManager.searchChannel with the current category id
 * and filter string. Results arrive later as messages in onMsg2 (search start, DB ready,
 * complete), which set loadedCount, hasMore and the adapter's row count. Rows are read by position
 * from the DBManager_Channel singleton, so ChannelAdapter holds only a count, and scrolling onto a
 * full page's footer row asks loadSearchItems for the next page. Search history lives in
 * historyList, capped at six and mirrored into the SearchRecentSuggestions store; onCreate reloads
 * it from suggestions.db before initViews hands it to the dropdown adapter.
 */
package com.jalvebex.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsg.TYPE;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable.IDispThumbnail;
import com.jalvebex.video.widget.KasGridView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasListViewDialog.OnKasItemClickListener;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.JalvebexKeyWordsFlow;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fragment_ChannelSearch extends Fragment_CategoryBase
{
	/**
	 * Keyword passed to setSearchText before the views exist; initViews puts it into the search
	 * box, and shows the hint only when it is null or empty.
	 */
	private String pendingKeyword = null;
	private Button videoSearchButton = null;
	/**
	 * While true, subscribeItem keeps the earlier subscribeChannel and subscribeChannel refuses to
	 * send a second request; it is cleared when TYPE_SUBSCRIBE_COMPLETE arrives, whether the
	 * request succeeded or failed.
	 */
	private boolean waitingSubscribe = false;//正在订阅标签
	/**
	 * Channel whose subscribe result is pending; the TYPE_SUBSCRIBE_COMPLETE handler sets its type
	 * and isSubscribed and writes it to both the channel and topic databases.
	 */
	private ChannelItem subscribeChannel = null;//当前被订阅者
	/**
	 * Category id sent with every search; resetFilterState sets it to "0", and the category dialog
	 * replaces it with the id of the picked sub category.
	 */
	private String categoryId3 = null;//分类id
	/**
	 * Trimmed text of the last search; reportSearch sends it, and the empty-result message quotes
	 * it.
	 */
	private String searchKey = null;//搜索的关键字
	private HistoryAdapter historyAdapter = null;
	private AutoCompleteTextView searchEdit = null;
	private Button searchButton = null;
	private KasProgressDialog progressDialog2 = null;
	/**
	 * Oldest entry first, newest last; search() keeps it at no more than six entries, and
	 * HistoryAdapter shows it reversed so the newest is on top.
	 */
	private ArrayList<String> historyList = null;//记录历史6条
	private KasListViewDialog optionsDialog = null;//分类选项对话框
	/**
	 * While false, each submit path (IME search, search button, filter OK, destroy) reports the
	 * previous searchKey before a new search overwrites it, then sets it back to false.
	 */
	private boolean skipSubmit = false;//最后一次搜索关键字是否已经向后台反馈
	private Dialog legalDialog = null;
	private ExpandableListAdapter expandAdapter = null;
	private RelativeLayout filterLayout = null;
	private ImageView onlineEmptyIcon = null;
	private TextView onlineEmptyText = null;
	private ProgressBar onlineLoading = null;
	private ExpandableListView searchList = null;
	private Button filterOkButton = null;
	private ImageView filterCloseView = null;
	private JalvebexKeyWordsFlow hotKeywordFlow;
	private RelativeLayout listTitleLayout = null;
	private TextView bottomCenterText = null;
	private ImageView closeView;
	private TextView searchNumText;
	private RelativeLayout listLayout;
	private RelativeLayout emptyLayout;
	/**
	 * Filter string actually sent to searchChannel. It takes the value of property only in
	 * hideFilter, so picks made in an open panel affect no search until the panel closes.
	 */
	private String curProperty = null;
	/**
	 * Category the filter panel was last opened for; when categoryId3 differs from it on the next
	 * open, the chosen properties and grid selections are cleared.
	 */
	private String lastCategoryId = null;
	/**
	 * setFilterVisible, isFilterShowing, expandAllGroups, updateFilterGroup, showFilterEmpty and
	 * showFilterLoading do nothing while this is false, so callers set it before showing the
	 * panel.
	 */
	private boolean filterShowing = false;// Filter是否显示(在listview显示的情况下)
	
	/**
	 * The bcheck flag of the last search() call; tapping the empty-view icon repeats the search
	 * with the same flag.
	 */
	private boolean searchAllowEmpty = false;
	/**
	 * Shared by the category dialog and the filter grid: filled by getSubCategories(null) after
	 * categories load, and by getSubCategories(categoryId3) when the filter panel opens.
	 */
	private ArrayList<SubCategory> subCategories3 = null;
	private ChannelAdapter channelAdapter = null;
	private Button backButton = null;
	private PullToRefreshListView listView15 = null;
	
	private Button classButton;
	/**
	 * Page size, parsed from "20"; pagination treats a row count that is a multiple of it as a
	 * full page that may have more after it.
	 */
	private final static int pageSize4 = KasUtil.toInt("20");

	/**
	 * 显示或隐藏空view
	 * @param bShow
	 * @param str
	 */
	@Override
	protected void showEmptyView(boolean bShow,String str)
	{
		// The icon follows the message's ending: the no-network, no-wifi and network-busy messages
		// get the wifi/busy icon and a clickable icon whose click repeats the search, while the
		// no-video message and any other text get the no-video icon, not clickable.
		if(bShow)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			emptyIcon.setVisibility(View.VISIBLE);
			if(str != null)
			{
				emptyText.setText(str);	
			}
			emptyText.setVisibility(View.VISIBLE);
			if(str.endsWith(getString(R.string.s_no_available_network)))
			{
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
			}
			else if(str.endsWith(getString(R.string.s_no_wifi)))
			{
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
			}
			else if(str.endsWith(getString(R.string.s_network_busy)))
			{
				emptyIcon.setClickable(true);
				emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
			}
			else if(str.endsWith(getString(R.string.s_no_video)))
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
		// Both the show and hide branches end with the loading spinner hidden, which is how a
		// finished load clears the spinner that showLoadingView(true) put up.
		loadingProgress.setVisibility(View.GONE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; initViews then looks up and wires every widget from this
		// root, so it must run before any other view access.
		rootView = inflater.inflate(R.layout.fragment_channel_search_page, null);
		initViews();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// mContext is set before super.onCreate runs; initViews, which runs later from
		// onCreateView, depends on it and on the history list filled below.
		mContext = getActivity();
		
		super.onCreate(savedInstanceState);
		videoManager = ChannelManager.getInstance();
	
		// 搜索历史
		historyList = new ArrayList<String>();
		// Fills historyList from suggestions.db so the dropdown adapter built in initViews starts
		// with the stored queries.
		loadSearchHistory();
		itemMode = 44;
	}
	private void resetFilterState()
	{
		// lastCategoryId is set equal to the category so that the first opening of the filter
		// panel does not count as a category change; both properties are nulled so the first
		// search sends no filter.
		categoryId3 = "0";
		lastCategoryId = categoryId3;
		property = null;
		curProperty = null;
	}
	private final void initViews()
	{
		// Wiring order matters: resetFilterState and setCloseVisible below need the filter views
		// found first, and the search box listeners refer to historyList, which onCreate has
		// already filled.
		bindSearchButtons(rootView);
		filterLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter);
		filterOkButton = (Button)rootView.findViewById(R.id.btn_class_ok);
		filterCloseView = (ImageView)rootView.findViewById(R.id.iv_filter_close);
		filterCloseView.setOnClickListener(closeClickListener);
		listTitleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_list_title);
		bottomCenterText = (TextView)rootView.findViewById(R.id.tv_bottom_search_center);
		RelativeLayout filterEmptyLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter_empty);
		onlineEmptyIcon = (ImageView)rootView.findViewById(R.id.iv_online_empty);
		onlineEmptyText = (TextView)rootView.findViewById(R.id.tv_online_empty);
		onlineLoading = (ProgressBar)rootView.findViewById(R.id.pv_online_loading);
		searchList = (ExpandableListView)rootView.findViewById(R.id.el_search);
		// The filter list shows filterEmptyLayout while its adapter reports zero groups, which
		// holds until onFilterOkClick sets the group count to 1.
		searchList.setEmptyView(filterEmptyLayout);
		expandAdapter = new ExpandableListAdapter(mContext);
		searchList.setAdapter(expandAdapter);
		searchList.setGroupIndicator(null);
		
		listView15 = (PullToRefreshListView) rootView.findViewById(R.id.list);
		emptyIcon = (ImageView) rootView.findViewById(R.id.iv_empty);
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.pv_loading);
		emptyIcon.setImageResource(R.drawable.no_video_icon);
		emptyIcon.setClickable(true);
		// Repeats the last search with the same allow-empty flag, so a failed load can be retried
		// by tapping the icon.
		emptyIcon.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				search(searchAllowEmpty);
			}
		});

		closeView = (ImageView) rootView.findViewById(R.id.iv_close);
		closeView.setOnClickListener(closeClickListener);
		searchNumText = (TextView)rootView.findViewById(R.id.tv_search_num);
		listLayout = (RelativeLayout)rootView.findViewById(R.id.rl_list);
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.rl_empty);
	
		classButton = (Button)rootView.findViewById(R.id.btn_search_class);
		classButton.setOnClickListener(classClickListener);
		hotKeywordFlow = (JalvebexKeyWordsFlow) rootView.findViewById(R.id.hotkeyflow);
		hotKeywordFlow.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only taps on TextView children count; the tapped word replaces the box text and
				// a search runs that rejects an empty key.
				if(v instanceof TextView)
				{
					String tag = ((TextView)v).getText().toString();
					searchEdit.setText(tag);
					search(false);
				}
			}
		});
		// 语音搜索
		Button audioButton = (Button)rootView.findViewById(R.id.btn_audio);
		audioButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showVoiceRecognizer();
			}
		});
		TextView legalTextView = (TextView)rootView.findViewById(R.id.tv_legal);
		legalTextView.setText(Html.fromHtml("<u>" + getString(R.string.str_legal_statement) + "</u>"));
		legalTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showLegalDialog();
			}
		});
		filterOkButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onFilterOkClick();
			}
		});
		// Returning true consumes every group click, so the single filter group can never be
		// collapsed by the user.
		searchList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				//组名不点折叠
				return true;
			}
		});
		searchList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				// Returning false leaves the child click unhandled here; the grid inside the child
				// does its own item handling.
				v.setFocusable(true);
				return false;
			}
		});
		backButton = (Button)rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((Activity_NewSearch)mContext).finish();
			}
		});
		// The share helper is created once and kept across view re-creation.
		if(share == null)
		{
			share = new KasShare(mContext, Activity_NewSearch.class);
		}
		resetFilterState();
		if(tagFlag == null)
			tagFlag = "0";
		hideClassifyLayout();
		setCloseVisible(false);
		// ============================================= 搜索
		searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
	
        // A keyword stored by setSearchText before the views existed is shown now; otherwise the
        // box shows the channel search hint.
        if(pendingKeyword != null && pendingKeyword.length() > 0 )
        {
        	searchEdit.setText(pendingKeyword);
        }
        else
        {
        	searchEdit.setHint(getResources().getString(R.string.search_channel_hint));
        }
		searchButton = (Button) rootView.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener2);
        listView15.setEmptyView(rootView.findViewById(R.id.rl_empty));
		showEmptyView(false,null);
        // With threshold 1 the dropdown filters from the first typed character; the empty-box case
        // is covered by textWatcher and the click listener, both calling showSuggestions.
        searchEdit.setThreshold(1);
        // The adapter wraps the same list object as historyList, so entries that search() adds or
        // drops show up in the dropdown without copying.
        historyAdapter = new HistoryAdapter(mContext.getApplicationContext(), 0, historyList);
        searchEdit.setAdapter(historyAdapter);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnClickListener(new ShowDownDropListener());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2)
			{
				boolean ret = false;
				if(EditorInfo.IME_ACTION_SEARCH == actionId)
				{
					// The previous searchKey is reported before search() overwrites it with the
					// box text.
					hideSoftKeyboard();
					if(!skipSubmit)
					{
						if(searchKey != null && searchKey.length() > 0)
							reportSearch();
					}
					skipSubmit = false;
					search(false);
					ret = true;
				}
				return ret;
			}
        });
		listView15.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
	
				// The store is read at position minus one; a null item or a blank id leaves
				// topicItem null, so nothing opens.
				ChannelItem r = ((DBManager_Channel)DBManager_Channel.getInstance()).getItemAt(position - 1);
				TopicItem topicItem = null;
				if(r != null && r.id.trim().length()>0){
					topicItem = r.topic;
				}
				if (topicItem != null)
				{
					KasUtil.openTopic(mContext,r.id, topicItem.id, null);
				}
			}
		});
		channelAdapter = new ChannelAdapter(mContext);
		listView15.setRefreshAdapter(channelAdapter);
        listView15.setOnScrollListener(new OnScrollListener()
        {
        	public void onScrollStateChanged(AbsListView view, int scrollState) {}
  
        	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount)
        	{
        		// Loads the next page once the last loaded row comes into view. Example: a full
        		// first page of 20 makes updateLoadCount set loadedCount to 21 (20 rows plus a
        		// footer); (21 - 1) % 20 == 0, so when firstVisibleItem + visibleItemCount exceeds
        		// 20 the request goes out. loadingMore blocks repeat calls until a DB_READY or
        		// COMPLETE message clears it, and a count like 37 never qualifies.
        		if (firstVisibleItem + visibleItemCount > loadedCount - 1
        				&& loadedCount > 1
        				&& loadedCount < Integer.MAX_VALUE
        				&& (loadedCount - 1) % pageSize4 == 0
        				&& hasMore
        				&& !loadingMore)
        		{
        			loadingMore = true;
        			refreshing = true;
        			KasLog.debug("Fragment_ChannelSearch", "=====next page node count:" + loadedCount);
        			ChannelManager.getInstance().loadSearchItems();
        		}
        	}
    	});
        // Moving focus up from the result list keeps it on the list itself.
        listView15.setNextFocusUpId(android.R.id.list);
		searchKey = null;
		// The field is reset after the box may have been filled from pendingKeyword, so no report
		// is made for text that was never searched.
		hideSoftKeyboard();
	}
	/**
	 * 设置过滤按钮的背景
	 * @param bCompete 请求数据是否已经完成
	 */
	private void setFilterButtonBackground(boolean bCompete)
	{
		// hideFilter passes true (panel was open) and the opening path passes false, so the button
		// shows one look while the panel is open and the other while it is closed.
		if(bCompete)
		{
			filterOkButton.setBackgroundResource(R.drawable.search_filter_btn_select);
		}
		else
		{
			filterOkButton.setBackgroundResource(R.drawable.search_filter_ok_btn_select);
		}
	}
	/**
	 * 隐藏过滤框
	 */
	private void hideFilter()
	{
		// setFilterVisible must run while filterShowing is still true, since it acts only then;
		// the flag is cleared after, and curProperty takes the property picked in the grid so the
		// next search uses it.
		setFilterButtonBackground(filterShowing);
		setFilterVisible(false);
		filterShowing = false;
		curProperty = property;
	}
	/**
	 * 隐藏分类按钮
	 */
	private void hideClassifyLayout()
	{
		// Hidden unconditionally; no code here shows it again.
		rootView.findViewById(R.id.rl_clasify).setVisibility(View.GONE);
	}

	/**
	 * 设置关闭按钮是否显示
	 */
	private void setCloseVisible(boolean bVisible)
	{
		// The result-count title is always hidden here; only setSearchCount makes it visible
		// again.
		listTitleLayout.setVisibility(View.GONE);
		if(bVisible)
		{
			filterCloseView.setVisibility(View.VISIBLE);
			bottomCenterText.setVisibility(View.VISIBLE);
		}
		else
		{
			filterCloseView.setVisibility(View.GONE);
			bottomCenterText.setVisibility(View.GONE);
		}
	}
	
	private void requestCategories()
	{
		// The start message makes onMsg2 show a progress dialog; the category list then arrives as
		// TYPE_GETALLCATEGORY_COMPLETE, which opens the category dialog. Offline, a toast appears
		// only while the fragment is not paused.
		if (KasUtil.isNetworkAvailable())
		{
			MsgManager.getInstance().sendMessage(new Msg(TYPE.TYPE_GETALLCATEGORY_START, 0, 0, null));
			SNSManager.getInstance().getAllChannelCategory2();
		}
		else if (!isPaused)
		{
			Toast.makeText(mContext, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}	
	}
	private void setSearchCount(String count)
	{
		// A null count leaves the title as it was; the count is shown in parentheses, so "12"
		// becomes "(12)".
		if (count!=null)
		{
			listTitleLayout.setVisibility(View.VISIBLE);
			searchNumText.setText("("+count+")");
		}
	}
	/**
	 * 设置过滤框内容是否显示
	 * @param bVisible
	 */
	private void setFilterVisible(boolean bVisible)
	{
		// Does nothing unless the panel is marked as showing, so opening needs filterShowing set
		// first and closing needs it still set.
		if(filterShowing && filterLayout != null)//过滤框已经显示
		{
			if(bVisible)
			{
				filterLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				filterLayout.setVisibility(View.GONE);
			}
		}
			
	}
	/**
	 * 过滤框显示
	 * @return
	 */
	private boolean isFilterShowing()
	{
		// True only when the panel is marked as showing and its layout is actually visible;
		// back-key handling and search() rely on this to decide whether to close it.
		if(filterShowing && filterLayout != null)//过滤框已经显示
		{
			if(filterLayout.getVisibility() == View.VISIBLE)//内容可见
				return true;
		}
		return false;
	}
	/**
	 * 展开所有组
	 */
	private void expandAllGroups()
	{
		// The adapter has at most one group, set by onFilterOkClick, so this expands that one
		// group when it exists.
		if(filterShowing && searchList != null && expandAdapter != null)
		{
			int groupCount = expandAdapter.getGroupCount();
			for(int i = 0;i<groupCount;i++)
			{
				searchList.expandGroup(i);
			}
		}
	}
	private void updateFilterGroup(int groupCount,boolean bnotify)
	{
		// Does nothing while the panel is closed, so the group count set here only matters during
		// an open panel.
		if(filterShowing)
		{
			if(this.expandAdapter != null)
			{
				this.expandAdapter.setGroupCount(groupCount);	
			}
			
			if(bnotify)
				this.expandAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 是否显示空view
	 * @param bShow
	 */
	private void showFilterEmpty(boolean bShow,String strDesc)
	{
		// Runs only while the panel is marked as showing; in both cases the panel's own spinner is
		// hidden, so this also ends the loading state of showFilterLoading.
		if(filterShowing)
		{
			if(bShow)
			{
				onlineEmptyIcon.setVisibility(View.VISIBLE);
				if(strDesc != null)
				{
					onlineEmptyText.setText(strDesc);
					if (strDesc.compareToIgnoreCase(mContext.getString(R.string.s_no_wifi)) == 0)
					{
						emptyIcon.setClickable(false);
						emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
					}
				}
				onlineEmptyText.setVisibility(View.VISIBLE);	
			}
			else
			{
				onlineEmptyIcon.setVisibility(View.GONE);
				onlineEmptyText.setVisibility(View.GONE);	
			}
			onlineLoading.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示等待loading
	 * @param bShow
	 */
	private void showFilterLoading(boolean bShow)
	{
		// Only the show case acts; the spinner is hidden again by showFilterEmpty.
		if(filterShowing)
		{
			if(bShow)
			{
				onlineEmptyIcon.setVisibility(View.GONE);
				onlineLoading.setVisibility(View.VISIBLE);
				onlineEmptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
				onlineEmptyText.setVisibility(View.VISIBLE);	
			}
		}
	}
	/**
	 * 法律声明
	 */
	private void showLegalDialog()
	{
		// The dialog object is reused, but its content is re-inflated on every call, so the OK
		// listener is always bound to the current view; the left button is hidden and the right
		// one dismisses the dialog.
		if(legalDialog == null)
			legalDialog = new Dialog(mContext, R.style.Theme_Dialog_Alert);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layoutView = inflater.inflate(R.layout.legal_statement_dialog,null);

		legalDialog.setContentView(layoutView);
		TextView contetText = (TextView) layoutView.findViewById(R.id.tv_content);
		contetText.setText(getResources().getString(R.string.str_legal_search));
		Button allButton = (Button)layoutView.findViewById(R.id.btn_left);
		allButton.setVisibility(View.GONE);
		Button colButton = (Button)layoutView.findViewById(R.id.btn_right);
		colButton.setText(getString(R.string.str_ok));
		colButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				legalDialog.dismiss();
			}
		});

		if(!legalDialog.isShowing())
			legalDialog.show();	
	}
	/**
	 * 语音
	 */
	@Override
	protected void showVoiceRecognizer()
	{
		// Created once with this fragment as its listener and a 16 kHz sample rate; recognized
		// text is delivered to onResults.
		if (recognizerDialog == null)
		{
			recognizerDialog = new RecognizerDialog(mContext, "appid=YOUR_APP_ID");
			recognizerDialog.setListener(this);
			recognizerDialog.setEngine("video", null, null);
			recognizerDialog.setSampleRate(RATE.rate16k);
		}
		recognizerDialog.show();
	}

	@Override
	public void onEnd(SpeechError speechError)
	{
		super.onEnd(speechError);
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> iRet, boolean isLast)
	{
		// Joins the text of every result in the batch and appends it to the box, then moves the
		// caret to the end; isLast is not checked, so each batch is appended as it comes.
		StringBuilder sb = new StringBuilder();
		Iterator<RecognizerResult> iterable = iRet.iterator();
		while(iterable.hasNext())
		{
			RecognizerResult rst = iterable.next();
			sb.append(rst.text);
		}
		searchEdit.append(sb);
		searchEdit.setSelection(searchEdit.length());
	}

	/**
	 * 释放资源
	 */
	private void releaseViews()
	{
		// Clears listeners and drops view references; onDestroy calls it before super.onDestroy.
		if(emptyIcon != null)
		{
			emptyIcon.setOnClickListener(null);
			emptyIcon = null;
		}
		emptyText = null;
		loadingProgress = null;
		if(closeView != null)
		{
			closeView.setOnClickListener(null);
			closeView = null;
		}
		searchNumText = null;
		listLayout = null;
		emptyLayout = null;
		videoSearchButton = null;
		
		if(classButton != null)
		{
			classButton.setOnClickListener(null);
			classButton = null;
		}
		filterLayout = null;
		searchList = null;
		onlineEmptyIcon = null;
		onlineEmptyText = null;
		onlineLoading = null;
		if(filterOkButton != null)
		{
			filterOkButton.setOnClickListener(null);
			filterOkButton = null;
		}
		if(filterCloseView != null)
		{
			filterCloseView.setOnClickListener(null);
			filterCloseView = null;
		}
		listTitleLayout = null;
		bottomCenterText = null;
	}
	/**
	 * Opens the category picker through onClassButtonClick, which starts the category request.
	 */
	private OnClickListener classClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			onClassButtonClick();
		}
	};
	private void onClassButtonClick()
	{
		// An open filter panel is closed first so its picks become curProperty before the category
		// request goes out.
		if(isFilterShowing())
			hideFilter();
		hideSoftKeyboard();
		requestCategories();
	}
	OnClickListener closeClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
        	// Returns the screen to its start state: the result list shows zero rows, searchKey is
        	// cleared so no report is made for it, the hot keyword cloud replaces the list and the
        	// box gets the generic search hint.
        	showEmptyView(false,null);
        	channelAdapter.setItemCount(0);
			searchKey = null;
			showHotKeywords();
			searchEdit.setText(null);
			searchEdit.setHint(R.string.search_hint);
			searchEdit.dismissDropDown();
			setCloseVisible(false);
			onRefresh();
		}
	};
	 /**
	 * 过滤框确定按钮
	 */
	private void onFilterOkClick()
	{
		// Two-step button: the first press, while the panel is closed, opens it and loads the sub
		// categories of categoryId3; a press while it is open closes it and runs a search.
		// Offline, both steps only show a toast.
		if(KasUtil.isNetworkAvailable())
		{
			if(!filterShowing)
			{
				setFilterButtonBackground(filterShowing);
				filterShowing = true;
				setFilterVisible(true);
				// An older list is cleared and the panel briefly shows its loading state before
				// the new list replaces it.
				if(subCategories3 != null)
				{
					subCategories3.clear();
					updateFilterGroup(0,true);
					showFilterEmpty(false,null);
					showFilterLoading(true);
				}
				//不同的分类清除选项
				if(!categoryId3.equals(lastCategoryId))
				{
					curProperty = null;
					property = null;
					selectedPositions.clear();
					KasLog.debug("Fragment_ChannelSearch", "Clear property");
				}
				// The fetched list is for the current category; one group is shown, whose single
				// child is a grid of every entry, and an empty or null list shows the no-filter
				// message instead.
				DBManager_Channel dbChannel = (DBManager_Channel)DBManager_Channel.getInstance();
				subCategories3 = dbChannel.getSubCategories(categoryId3);
				if(subCategories3 == null || subCategories3.size() == 0)
				{
					Toast.makeText(mContext, R.string.STR_NO_DATA, Toast.LENGTH_SHORT).show();
					showFilterEmpty(true,getString(R.string.str_no_filter_list));
				}
				else
				{
					showFilterEmpty(false,null);
					expandAdapter.setGroupCount(1);
					expandAdapter.notifyDataSetChanged();
					expandAllGroups();
	
				}
				// Recorded so that reopening the panel for the same category keeps the grid
				// selections.
				lastCategoryId = categoryId3;	
			}
			else
			{
				// 搜索
				if(searchEdit.getText().toString().trim().length()<=0)
				{
					// The search refuses to run on an empty box while the panel is open.
					Toast.makeText(mContext, getString(R.string.search_keyword_empty), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// hideFilter copies the grid's property into curProperty before search() reads
					// it; the argument to search is false here because the box was just checked to
					// be non-empty.
					hideFilter();
					if(!skipSubmit)
					{
						if(searchKey != null && searchKey.length() > 0)
							reportSearch();
					}
					skipSubmit = false;
					search(searchEdit.getText().toString().trim().length()<=0?true:false);
				}	
			}
		}
		else
		{
			Toast.makeText(mContext, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	/** 物理按钮
	 * @param keyCode
	 * @param msg
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// The back key is consumed only when the filter panel is visible, closing it; otherwise
		// false lets the activity handle the key.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isFilterShowing())
			{
				hideFilter();
				ret = true;
			}
		}
		return ret;
	}
	private OnClickListener searchClickListener2 = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Same submit sequence as the IME search action: report the previous key, reset the
			// flag, then search with empty keys rejected.
			if(!skipSubmit)
			{
				if(searchKey != null && searchKey.length() > 0)
					reportSearch();
			}
			skipSubmit = false;
			search(false);
		}
	};
	/**
	 * 分类按钮
	 */
	private void showCategoryDialog()
	{
		// Acts only when the host activity's current index is 1. The dialog and its click listener
		// are built once; the listener reads subCategories3 at click time, and the names below are
		// rebuilt on every show in list order so a clicked position maps to the same index.
		if(((Activity_NewSearch)mContext).getCurrentIndex() == 1)
		{
			if(optionsDialog == null)
			{
				optionsDialog = new KasListViewDialog(mContext);
				optionsDialog.setTitle(getString(R.string.str_dialog_options));
				optionsDialog.setItemClickListener(new OnKasItemClickListener()
				{
					
					@Override
					public void onItemClick3(DialogInterface arg0, View arg1,int position)
					{
						optionsDialog.dismiss();
						showEmptyView(false,null);
						setCloseVisible(false);
						// The picked entry sets the category id and the button text; when the
						// category changes, both properties are cleared so no filter from the old
						// category is sent.
						if (subCategories3 != null && subCategories3.size() > 0)
						{
							categoryId3 = subCategories3.get(position).id;
							classButton.setText(subCategories3.get(position).name);	
							hideClassifyLayout();	
							//由上次过滤的状态决定选中还是不选中
							setFilterButtonBackground(!filterShowing);
							//不同的分类清除选项
							if (lastCategoryId != null && categoryId3 != null && !lastCategoryId.equals(categoryId3))
							{
								curProperty = null;
								property = null;
							}
						}
					}
				});
			}
			ArrayList<String> nameList = new ArrayList<String>(subCategories3.size());
			for (SubCategory t : subCategories3)
			{
				nameList.add(t.name);
			}
			optionsDialog.setFolderNamesAndIcons(nameList, null, 2);
			optionsDialog.show();
		}		
	}
	/** 搜索
	 * @param bcheck
	 */
	private void search(boolean bcheck)
	{
		// Stored so the empty-view icon can repeat the search with the same flag. An open filter
		// panel is closed first, which moves the grid's property into curProperty.
		searchAllowEmpty = bcheck;
		if(isFilterShowing())
		{
			hideFilter();
		}
		// Offline, nothing else changes: searchKey keeps its old value and the history is left
		// alone.
		if (!KasUtil.isNetworkAvailable())
		{
			if (!isPaused)
			{
				Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		searchKey = searchEdit.getText().toString().trim();
		KasLog.info("Fragment_ChannelSearch", "search key =" + searchKey);
		// With bcheck true an empty key still searches; otherwise an empty key only shows a toast
		// and returns before the history is touched.
		if (bcheck || (searchKey != null && searchKey.length() > 0))
		{
			// The loading view hides the list and keyword cloud; the results come back through the
			// TYPE_CHANNELITEM_SEARCH_* messages in onMsg2.
			showLoadingView(true);
			onRefresh();
			ChannelManager.getInstance().searchChannel(categoryId3, searchKey, curProperty, true);
			KasLog.debug("Fragment_ChannelSearch", "mCid = "+categoryId3+" mstrSearchKey="+searchKey+" mCurProperty= "+curProperty);
		}
		else// 搜索词为空
		{
			if (!isPaused)
			{
				Toast.makeText(mContext, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
			}
			return;
		}		
		hideSoftKeyboard();
		// 保存历史

		if (!bcheck || searchKey != null)// 空搜索不保存

		{
			// Keeps at most six entries, compared without regard to case. Example with room: [a,
			// b, c] and a search for "B" drops "b" and appends "B", giving [a, c, B]. Example when
			// full: [a, b, c, d, e, f] and "x" drop the oldest "a" and append, giving [b, c, d, e,
			// f, x], and the suggestion store is cleared and rewritten with these six in order.
			KasLog.info("Fragment_ChannelSearch", "searchCID = " + categoryId3);
			List<String> keys = historyList;
			int size = 0;

			if (keys != null)
			{
				size = keys.size();

				// 记录最新6条历史
				if (size < 6)// 搜索记录不足6条
				{
					// With room left, the query is added to the store directly; the store is not
					// cleared in this branch.
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, "com.jalvebex.video.SuggestionProvider",
							1);
					suggestions.saveRecentQuery(searchKey, null);
					for (int i = 0; i < size; i++)
					{
						if (keys.get(i).compareToIgnoreCase(searchKey) == 0)
						{
							keys.remove(i);
							break;
						}
					}
					keys.add(searchKey);
				}
				else
				// 历史记录已满，更新同时保证正确性
				{
					// If the key is already present it is moved to the end instead of dropping the
					// oldest entry, so the list size stays at six.
					int i = 0;
					boolean bExist = false;
					for (; i < size; i++)
					{
						if (keys.get(i).compareToIgnoreCase(searchKey) == 0)
						{
							keys.remove(i);
							bExist = true;
							break;
						}
					}
					
					if (!bExist)
						keys.remove(0);
					keys.add(searchKey);
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, "com.jalvebex.video.SuggestionProvider",
							1);
					suggestions.clearHistory();
					for (i = 0; i < 6; i++)
					{
						suggestions.saveRecentQuery(keys.get(i), null);
					}
				}
			}
		}
	}

	/**
	 * 显示热词
	 */
	private void showHotKeywords()
	{
		// Hides both the list container and the list itself so only the keyword cloud is visible.
		listLayout.setVisibility(View.GONE);
		listView15.setVisibility(View.GONE);
		hotKeywordFlow.setVisibility(View.VISIBLE);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		hideSoftKeyboard();
		// The timed "search" event runs from onResume to onPause.
		kasAnalyse.stopTimedEvent("search");
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Reapplies item mode 44 each time the fragment returns to the foreground.
		setItemMode(44);
		kasAnalyse.startTimedEvent("search");
	}

	@Override
	public void onDestroy()
	{
		KasLog.debug("Fragment_ChannelSearch", "OnlineListView ondestroy");
		// The keyword flow is released first; the last searched key is then reported if it was not
		// already, before views and dialogs are freed and super.onDestroy runs last.
		if (hotKeywordFlow != null)
		{
			hotKeywordFlow.release();
			hotKeywordFlow = null;
		}
		
		if(!skipSubmit)
		{
			if(searchKey != null && searchKey.length() > 0)
				reportSearch();
		}
		if(progressDialog2 != null)
		{
			progressDialog2.release();
			progressDialog2 = null;
		}
		releaseViews();
		channelAdapter = null;
		listView15 = null;
		searchKey = null;
		searchEdit = null;
		historyAdapter = null;
		
		if(optionsDialog != null)
		{
			optionsDialog.release();
			optionsDialog = null;
		}
		curProperty = null;
		lastCategoryId = null;
		super.onDestroy();
	}

	/**
	 * 显示等待loading
	 * 
	 * @param bShow
	 *            是否显示
	 */
	@Override
	protected void showLoadingView(boolean bShow)
	{
		// Only the show case acts: it hides the icon, list and keyword cloud and shows a spinner
		// with loading text; showLoadingView(false) leaves the screen unchanged, and the spinner
		// is hidden by showEmptyView.
		if (loadingProgress != null)
			if (bShow)
			{
				emptyIcon.setVisibility(View.GONE);	
				loadingProgress.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				hotKeywordFlow.setVisibility(View.GONE);	
			}
	}
	@Override
	protected void updateLoadCount()
	{
		// A positive multiple of the page size means a full page, so one extra row is added for
		// the loading footer and hasMore is set. Example with page size 20: 20 becomes 21 with
		// hasMore true; 37 stays 37 with hasMore false; 0 gives hasMore false.
		if(loadedCount < Integer.MAX_VALUE && loadedCount%pageSize4 == 0 && loadedCount > 0)
		{
			loadedCount += 1;
			KasLog.debug("Fragment_ChannelSearch", "+++++count:" + loadedCount);
			hasMore = true;
		}
		else
		{
			hasMore = false;
		}
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		// The base class handles the message first; the cases below then update this screen's
		// views and counters.
		super.onMsg2(msg);
		TYPE type = msg.getType();
		switch (type)
		{
			case TYPE_USERMANAGER_LOGIN:
			{
				msg.getCode();
				break;
			}
			case TYPE_GETALLCATEGORY_START:
				// Started by requestCategories; the dialog is dismissed by the complete case
				// whatever its outcome.
				showProgressDialog(getString(R.string.str_dialog_loading));
				break;
			case TYPE_GETALLCATEGORY_COMPLETE:
			{	
				// A nonzero extra means failure; a String payload is shown as the error text,
				// otherwise a generic failure toast.
				if(msg.getExtra() != 0)
				{
					Object str = msg.getData();
					if(str != null && str instanceof String)
					{
						Toast.makeText(mContext, (String)str, Toast.LENGTH_SHORT).show();

					}
					else
					{
						Toast.makeText(mContext, R.string.str_opt_fail, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					DBManager_Channel dbChannel = (DBManager_Channel)DBManager_Channel.getInstance();
					// On success the full sub category list is read from the channel store, and
					// the picker opens only if it has entries.
					subCategories3 = dbChannel.getSubCategories(null);
					if(subCategories3 == null || subCategories3.size() == 0)
						Toast.makeText(mContext, R.string.STR_NO_DATA, Toast.LENGTH_SHORT).show();
					else
						showCategoryDialog();
				}
				dismissProgressDialog(getString(R.string.str_dialog_loading));
				break;
			}
			case TYPE_SUBSCRIBE_START:
				// Marks a subscription as in flight so ChannelAdapter will not start another until
				// the completion message arrives.
				waitingSubscribe = true;
				Toast.makeText(mContext, R.string.STR_HOLD_ON, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SUBSCRIBE_COMPLETE:
				// On failure nothing is written and only the waiting flag is cleared below.
				if(msg.getExtra() != 0)
					Toast.makeText(mContext, R.string.str_opt_fail, Toast.LENGTH_SHORT).show();
				else
				{
					// Code 1 means subscribed. type, the state the channel store keeps, becomes "1"
					// or "2" and is stored before the list is re-queried; isSubscribed becomes "1"
					// or "0" and is then written to the topic tables.
					boolean bSubscribe = (msg.getCode() ==1);
					Toast.makeText(mContext, R.string.STR_ACTION_SUCCESS, Toast.LENGTH_SHORT).show();
					if(bSubscribe)
					{
						subscribeChannel.type = "1";
					}
					else
					{
						subscribeChannel.type = "2";
					}
					((DBManager_Channel)DBManager_Channel.getInstance()).upsertCurrentItem(subscribeChannel);
					ChannelManager.getInstance().query();
					if(bSubscribe)
					{
						subscribeChannel.isSubscribed = "1";
					}
					else
					{
						subscribeChannel.isSubscribed = "0";
					}
					((DBManager_Topic)DBManager_Topic.getInstance()).updateTopicAndChannel(subscribeChannel, false);
					//话题也订阅
					((DBManager_Topic)DBManager_Topic.getInstance()).saveChannel(subscribeChannel);
				}
				waitingSubscribe = false;
				break;
			case TYPE_CHANNELITEM_SEARCH_START:
				// The code carries the initial row count; updateLoadCount then adds the footer row
				// if it is a full page.
				loadedCount = msg.getCode();	
				hasMore = true;
				refreshing = true;
				loadingMore = false;
				updateLoadCount();
				if (channelAdapter != null)
				{
					channelAdapter.setItemCount(loadedCount);
					channelAdapter.notifyDataSetChanged();
				}
				break;
			case TYPE_CHANNELITEM_SEARCH_DB_READY:
			{
				// Errors go to handleLoadError, which acts only while refreshing is set.
				if(msg.getExtra() != 0)
				{
					handleLoadError(msg);
					break;
				}
				int code = msg.getCode();
				// While a next page is loading, the footer row is dropped from the count. Example:
				// 21 becomes 20. A positive code then triggers a new query; a zero code means no
				// more rows, so the existing rows are kept or, with none, the no-video view and a
				// zero count appear.
				if (loadedCount > 0 && loadingMore)
				{
					loadedCount--;
				}
				if(code > 0)
				{
					ChannelManager.getInstance().query();
				}
				else
				{
					if (loadedCount > 0)
					{
						if (channelAdapter != null)
						{
							channelAdapter.setItemCount(loadedCount);
							channelAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						showEmptyView(true,getString(R.string.s_no_video));
						setSearchCount("0");
					}
						
					hasMore = false;
				}
				loadingMore = false;
				// loadingMore was just cleared, so this call changes nothing on screen.
				showLoadingView(loadingMore);
				
				break;
			}
			case TYPE_CHANNELITEM_SEARCH_COMPLETE:
				// Errors go to handleLoadError, which keeps the current flags for its own checks.
				if (msg.getExtra() != 0)
				{
					handleLoadError(msg);
					break;
				}
				loadingMore = false;
				refreshing = false;
				// Both flags were just cleared, so the argument is false and the call changes
				// nothing; the spinner is hidden by showEmptyView below.
				showLoadingView(refreshing | loadingMore);
				// The code is the number of rows now in the store; an empty result quotes the
				// searched key in its message when there is one.
				loadedCount = msg.getCode();
				if (loadedCount <= 0)
				{
					if (searchKey != null && searchKey.length() > 0)
					{
						showEmptyView(true,getString(R.string.s_no_video_found1) + searchKey
								+ getString(R.string.s_no_video_found2));		
					}
					else
					{
						showEmptyView(true,getString(R.string.s_no_video));
					}
				}
				else
				{
					showEmptyView(false, null);
					KasLog.debug("Fragment_ChannelSearch", "=====count:" + loadedCount);
					updateLoadCount();					
				}
				if (channelAdapter != null)
				{
					channelAdapter.setItemCount(loadedCount);
					channelAdapter.notifyDataSetChanged();
				}
				// The payload, when present, is the count shown in the title; without one the
				// title shows (0).
				Object obj = msg.getData();
				if(obj != null)
				{
					String countStr = obj.toString();
					setSearchCount(countStr);
				}
				else
				{
					setSearchCount("0");
				}
				// Results replace the keyword cloud even when empty, so the empty view inside the
				// list area is what shows.
				listLayout.setVisibility(View.VISIBLE);
				hotKeywordFlow.setVisibility(View.GONE);
				
				if (loadedCount <= 0)
					hasMore = false;
				break;
			default:
				break;
		}
	}

	 /*上报搜索关键字*/
	private void reportSearch()
	{
		// The flag is cleared and the current searchKey is sent as search feedback.
		skipSubmit = false;
		SNSManager.getInstance().searchFeedback(searchKey, null, null, -1);
	}
	/**
	 * 隐藏输入法
	 */
	private void hideSoftKeyboard()
	{
		KasUtil.hideSoftInput(getActivity());
	}
	private void showSuggestions()
	{
		// Opens the dropdown only while the activity is still alive, the box exists and the popup
		// is not already open.
		if (!getActivity().isFinishing() && searchEdit != null && !searchEdit.isPopupShowing())
		{
			searchEdit.showDropDown();
		}
	}

	/**
	 * 处理加载错误
	 * @param msg
	 */
	private void handleLoadError(IMsg msg)
	{
		// Acts only while refreshing is set. With no rows yet, a non-empty key always shows
		// network-busy; without a key, codes 501 to 504 show no-wifi when neither wifi nor mobile
		// is connected and network-busy otherwise, and any other code shows no-video. With rows
		// already shown, a toast appears and the list scrolls back one row.
		if (refreshing)// 第一页加载失败
		{
			if (loadedCount <= 0)
			{
				emptyLayout.setVisibility(View.VISIBLE);
				if (searchKey != null && searchKey.length() > 0)
				{
					showEmptyView(true,getString(R.string.s_network_busy));
				}
				else
				{
					int errorCode = msg.getExtra();
					if (errorCode == 504 || errorCode == 503 || errorCode == 501
							|| errorCode == 502)// 网络超时
					{
						if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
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
			}
			else
			{
				KasLog.info("Fragment_ChannelSearch", "next page time out");
				if (!isPaused)
				{
					Toast.makeText(mContext, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
				}
				// Scrolling up one row moves the footer out of view, so the scroll listener can
				// request the page again when it reappears.
				int pos = listView15.getFirstVisiblePosition();
				listView15.setSelection(pos - 1);
				loadingMore = false;
				refreshing = false;	
			}
			listLayout.setVisibility(View.VISIBLE);
			hotKeywordFlow.setVisibility(View.GONE);
			
			// The list replaces the keyword cloud in both cases; hasMore stays set when rows exist
			// so a retry is possible.
			if (loadedCount <= 0)
				hasMore = false;
		}
	}
	/**
	 * 获取历史
	 */
	private void loadSearchHistory()
	{
		KasLog.info("Fragment_ChannelSearch", "revertSearchKeyword");
		// Opens, or creates if missing, the app database file suggestions.db and fills historyList
		// from it; historyList must already exist, as onCreate makes sure.
		String filename = getActivity().getDatabasePath("suggestions.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(filename, null);
		if (db != null)
		{
			onQuerySuggestDBTable(db);
		}
		db.close();
	}

	/**
	 * 查看数据库表
	 * 
	 * @param pDB
	 */
	private void onQuerySuggestDBTable(SQLiteDatabase pDB)
	{
		// Lists table names from sqlite_master; when one is named suggestions, ignoring case, its
		// query column is read row by row into historyList in table order.
		String queryTable = "";
		List<String> columns = new ArrayList<String>();
		String[] projection = { "name", };
		String sSelection = null;
		String tableName;
		KasLog.info("Fragment_ChannelSearch", "onQuerySuggestDBTable");

		queryTable = "sqlite_master";
		sSelection = "type=\"table\"";
		Cursor cursor = pDB.query(queryTable, projection, sSelection, null, null, null, null);
		if (cursor == null)
		{
			KasLog.error("Fragment_ChannelSearch", "onQuerySuggestDBTable fail to query the table " + queryTable);
			return;
		}
		if (cursor.moveToFirst())
		{
			do
			{
				tableName = cursor.getString(0);
				if (tableName.compareToIgnoreCase("suggestions") == 0)
				{
					// 只需要取suggestion字段
					projection[0] = "query";
					sSelection = null;
					queryTable = "suggestions";
					Cursor tableCursor = pDB.query(queryTable, projection, sSelection, null, null, null, null);
					if (tableCursor == null)
					{
						KasLog.error("Fragment_ChannelSearch", "query suggestions table failed!");
					}
					else if (tableCursor.moveToFirst())
					{
						do
						{
							historyList.add(tableCursor.getString(0));

						}
						while (tableCursor.moveToNext());
					}
					if (tableCursor != null)
						tableCursor.close();
				}
				columns.add(cursor.getString(0));
			}
			while (cursor.moveToNext());
			cursor.close();
		}
	}

	/**
	 * Empty here; search() and the close button call it before and after their own work.
	 */
	public void onRefresh()
	{
		
	}
	private final TextWatcher textWatcher = new TextWatcher()
	{

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{}

		public void afterTextChanged(Editable s)
		{
			// Shows the history dropdown when the box becomes empty, which the threshold of 1
			// alone would not do.
			if (s.toString().equals(""))
			{
				showSuggestions();
			}
		}
	};
	private class ShowDownDropListener implements OnClickListener
	{

		/**
		 * Tapping the box opens the history dropdown.
		 */
		public void onClick(View v)
		{
			showSuggestions();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取搜索内容
	 * @return
	 */
	public String getSearchText()
	{
		// Returns null before the views exist and after onDestroy.
		if(searchEdit != null)
			return searchEdit.getText().toString();
		return null;
	}
	public void setSearchText(String strId)
	{
		// Blank input is ignored. Before the views exist the keyword is kept for initViews;
		// afterwards it fills the box only when the box is blank, so typed text is never
		// overwritten.
		if(strId == null || strId.trim().length()==0)
			return;
		if(searchEdit == null)
		{
			pendingKeyword = strId;
		}
		else
		{
			String keyword = searchEdit.getText().toString();
			if(keyword == null || keyword.trim().length()==0)
			{
				searchEdit.setText(strId);
			}
		}
	}
	/**
	 * Starts on the same list object as historyList; after a filter run, items is the new list
	 * from publishResults. Rows are shown newest first.
	 */
	private class HistoryAdapter extends ArrayAdapter<String> implements Filterable
	{
		private ArrayList<String> items = null;
		private LayoutInflater inflater;
		public HistoryAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
			initAdapter(context, textViewResourceId, 0, objects);
		}

		private void initAdapter(Context context, int resource, int textViewResourceId, List<String> strings)
		{
			inflater = LayoutInflater.from(context);
			items = (ArrayList<String>) strings;
		}

		public int getCount()
		{
			// A null list, which publishResults could set, counts as zero rows.
			return items != null ? items.size() : 0;
		}

		public String getHistoryAt(int position)
		{
			// Reverses the order. Example: items [a, b, c] give position 0 as c and position 2 as
			// a.
			return items.get(items.size() - position - 1);
		}

		public String getItem(int position)
		{
			return getHistoryAt(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.online_search_histtory);
				holder.clearIcon = (ImageView) convertView.findViewById(R.id.online_search_clear_iv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The guard skips binding for positions past the list, leaving a recycled row's old
			// content in place.
			if (items != null && position < items.size())
			{
				String item = getHistoryAt(position);
				holder.text.setText(item);
				// A new listener per bind carries the keyword shown in this row.
				holder.clearIcon.setOnClickListener(new DeleteHistoryListener(item));
			}
			return convertView;
		}

		/**
		 * ArrayAdapter's remove is routed here so that a removal also rewrites the suggestion
		 * store.
		 */
		public void remove(String object)
		{
			removeHistory(object);
		}

		/**
		 * Removes the first equal entry (case-sensitive) from historyList, clears the suggestion
		 * store and rewrites it with what is left in order; items is also updated, which matters
		 * when a filter run has given it a separate list.
		 */
		public void removeHistory(String keyword)
		{
			// 清除历史搜索记录
			if (historyList != null)
			{
				historyList.remove(keyword);
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, "com.jalvebex.video.SuggestionProvider",
						1);
				suggestions.clearHistory();
				int size = historyList.size();
				for (int i = 0; i < size; i++)
					suggestions.saveRecentQuery(historyList.get(i), null);
			}
			if (items != null)
			{
				items.remove(keyword);
			}
			notifyDataSetChanged();
		}

		/**
		 * <p>
		 * Keeps the history entries that start with the typed text or that have a word containing it.
		 * </p>
		 */
		private Filter filter;
		/**
		 * Filters against historyList rather than items, so earlier filter runs do not narrow
		 * later ones.
		 */
		private class ArrayFilter extends Filter
		{

			protected FilterResults performFiltering(CharSequence prefix)
			{
				FilterResults results = new FilterResults();

				if (historyList == null)
				{
					// Rebuilt from the current items only when historyList is null.
					historyList = new ArrayList<String>(items);
				}

				if (prefix == null || prefix.length() == 0)
				{
					// An empty prefix returns a copy of the full history, so publishResults never
					// gets the shared list itself.
					ArrayList<String> list = new ArrayList<String>(historyList);
					results.values = list;
					results.count = list.size();
				}
				else
				{
					// Both sides are lowercased. Example: typing "Ma" gives "ma"; "drama show"
					// does not start with it, but its word "drama" contains it, so the entry is
					// kept.
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<String> values = historyList;
					int count = values.size();
					ArrayList<String> newValues = new ArrayList<String>(count);
					for (int i = 0; i < count; i++)
					{
						String value = values.get(i);
						String valueText = value.toString().toLowerCase();
						// First match against the whole, non-splitted value
						if (valueText.startsWith(prefixString))
						{
							newValues.add(value);
						}
						else
						{
							// Splitting on a single space gives empty words for repeated spaces;
							// they never contain a non-empty prefix, so they are harmless.
							final String[] words = valueText.split(" ");
							final int wordCount = words.length;
							// Start at index 0, in case valueText starts with
							// space(s)
							for (int k = 0; k < wordCount; k++)
							{
								if (words[k].indexOf(prefixString) != -1)
								{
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
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Do not use runOnUiThread() here, because publishResults is
				// already done on UI thread
				items = (ArrayList<String>) results.values;
				// Zero matches invalidate the view, so the dropdown shows no rows.
				if (results.count > 0)
				{
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetInvalidated();
				}

			}
		}

		public Filter getFilter()
		{
			// Created on first use and reused for every later filter run.
			if (filter == null)
			{
				filter = new ArrayFilter();
			}
			return filter;
		}

	}

	public class ViewHolder
	{
		 TextView text;
		 ImageView clearIcon;
	}
	/**
	 * Holds the keyword of the row it was bound to; an empty or null keyword removes nothing.
	 */
	private class DeleteHistoryListener implements OnClickListener
	{
		String keyword = null;
		DeleteHistoryListener(String keyword)
		{
			this.keyword = keyword;
		}
		@Override
		public void onClick(View v)
		{
			KasLog.info("Fragment_ChannelSearch", "[onClick]" + historyList.size());
			if (keyword != null && !keyword.equals(""))
			{
				historyAdapter.removeHistory(keyword);
			}
			KasLog.info("Fragment_ChannelSearch", "size: " + historyList.size() + keyword);
		}
	}

	/**
	 * Group count is set from outside (0 or 1); every group has exactly one child, a grid of all
	 * sub categories, and group headers show no title.
	 */
	private final class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater inflater;
		private int groupCount = 0;
		private ChildViewHolder childHolder = null;
		public ExpandableListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setGroupCount(int count)
		{
			this.groupCount = count;
		}
		public int getGroupCount()
		{
			return this.groupCount;
		}

		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		public Object getGroup(int groupPosition)
		{
			return null;
		}

		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{	
			// The holder is stored as a field so the grid click listener below can refresh the
			// grid adapter.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.search_childview,null);
				childHolder = new ChildViewHolder();
				childHolder.gridView = (KasGridView)convertView.findViewById(R.id.search_grid);
				childHolder.gridAdapter = new GridAdapter(mContext);
				childHolder.gridView.setAdapter(childHolder.gridAdapter);
				convertView.setTag(childHolder);
			}
			else
			{
				childHolder = (ChildViewHolder)convertView.getTag();
			}
			// The grid gets one cell per entry of subCategories3, and the stored selection is
			// restored.
			childHolder.gridAdapter.setSelectedGroup(groupPosition);
			childHolder.gridAdapter.setCount(subCategories3.size());
			childHolder.gridAdapter.notifyDataSetChanged();
			if(selectedPositions.containsKey(groupPosition))
			{
				// selectedPositions holds the clicked position minus one, so adding one turns it
				// back into a grid position; "All" is stored as -1 and restores to 0.
				childHolder.gridView.setSelection(selectedPositions.get(groupPosition) + 1);
			}
			else
			{
				childHolder.gridView.setSelection(0);
			}
			childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id)
				{
					//选择的分类下标
					selectedPositions.put(groupPosition, position - 1);
					String tagStr = null;
					String filterName = null;
					if(position == 0)
					{
						tagStr = "";
						filterName = "";
					}
					else
					{
						tagStr = subCategories3.get(position).id;
						filterName = subCategories3.get(position).name;
					}
					filterValues.put(groupPosition, tagStr);
					// Joins the per-group filter values in group order, using each group index as
					// the key. Example: {0: "12"} gives "12"; {0: ""} gives "", which becomes a
					// null property, so no filter is sent; an empty value after the first adds
					// nothing and no comma.
					String property = "";
					//计算各个分类选择的filter参数
					for(int i = 0;i<subCategories3.size();i++)
					{
						if(filterValues.get(i) != null)
						{
							if(property.length() > 0)
							{
								if(filterValues.get(i).equalsIgnoreCase(""))
									property += filterValues.get(i);
								else
									property += ("," + filterValues.get(i));
							}
							else
							{
								property = filterValues.get(i);
							}
						}
					}
					if(property.equalsIgnoreCase(""))
					{
						Fragment_ChannelSearch.this.property = null;
					}
					else
					{
						Fragment_ChannelSearch.this.property =property;
					}
					KasLog.info("Fragment_ChannelSearch", "String:mProperty =" + property);
					// The name of the picked filter is kept per group; the grid and list are then
					// redrawn so the new highlight appears.
					filterNames.put(groupPosition, filterName);
					childHolder.gridAdapter.notifyDataSetChanged();
					expandAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			//组名
			TextView titleView = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.search_groupview, null);
				titleView = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(titleView);
			}
			else
			{
				titleView = (TextView)convertView.getTag();
			}
			// Group headers stay in the list but show no title.
			titleView.setVisibility(View.GONE);
			KasLog.info("Fragment_ChannelSearch", "Get GroupVIew:groupPosition = " + groupPosition);
			return convertView;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
	}
	private class ChildViewHolder
	{
		KasGridView gridView;
		GridAdapter gridAdapter;
	}
	/**
	 * 属性gallery
	 *
	 */
	private class GridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int count = 0;
		private int selectedGroup = 0;
		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setCount(int count)
		{
			this.count = count;
		}
		@Override
		public int getCount()
		{
			return count;
		}

		public void setSelectedGroup(int groupPosition)
		{
			this.selectedGroup = groupPosition;
		}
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
			GridHolder holder = null;
			if (convertView == null)
			{
				holder = new GridHolder();
				convertView = inflater.inflate(R.layout.search_gallery_item,null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				holder.content = (LinearLayout)convertView.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GridHolder) convertView.getTag();
			}
			if(position == 0)
				holder.title.setText(getResources().getString(R.string.str_all));
			else
				holder.title.setText(subCategories3.get(position).name);
			if (selectedPositions.containsKey(selectedGroup))
			{
				if (position == selectedPositions.get(selectedGroup) + 1)
					holder.title.setBackgroundResource(R.drawable.btn_search_item_p);
				else
					holder.title.setBackgroundResource(R.drawable.btn_search_item_n);
			}
			else
			{
				if (position == 0)
					holder.title.setBackgroundResource(R.drawable.btn_search_item_p);
				else
					holder.title.setBackgroundResource(R.drawable.btn_search_item_n);
			}
			//padding
			holder.content.setPadding(0, (int)getResources().getDimension(R.dimen.search_filter_item_layout_padding), 0, 0);
			return convertView;
		}
		
	}
	private class GridHolder
	{
		TextView title;
		LinearLayout content;
	}
	/**
	 * Holds only a row count; each row's data is read from DBManager_Channel at the row's
	 * position, and the last row of a full page is a loading footer.
	 */
	private final class ChannelAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int itemCount = 0;
		/**
		 * Rows carry their ChannelItem as the tag, set in bindItem; a tap opens that channel.
		 */
		private OnClickListener itemClickListener = new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ChannelItem item = (ChannelItem) v.getTag();
				if (item != null)
				{
					KasUtil.openChannel(mContext, item.id, (Bundle) null);
				}
			}
		};
		public ChannelAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void setItemCount(int count)
		{
			this.itemCount = count;
		}

		@Override
		public int getCount()
		{
			return itemCount;
		}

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

		public void subscribeItem(ChannelItem value)
		{
			// The channel is remembered only when no subscribe is in flight, so a pending result
			// is applied to the channel that started it. A request goes out only when type is not
			// "1" and does not end in "-1", the same cases bindItem shows as already subscribed.
			if(value != null)
			{
				//记录当前被订阅的
				if(!waitingSubscribe)
				{
					subscribeChannel = value;
				}
				if(!value.type.equals("1") && !value.type.endsWith("-1"))//没有订阅, 需带过来
				{
					KasLog.info("Fragment_ChannelSearch", "===========CHANNEL_SUBSCRIB======");
					subscribeChannel(value.id,true);
				}
			}
		}
		/**
		 * 频道订阅
		 * @param cid
		 * @param subscribe
		 */
		public void subscribeChannel(String cid,boolean subscribe)
		{
			if (waitingSubscribe)
			{
				KasLog.error("Fragment_ChannelSearch", "waiting channel subscribe");
			}
			else
			{
				doSubscribe(mContext, cid, subscribe);
			}	
		}
		private boolean doSubscribe(Context mContext, String cid, boolean bsubcribe)
		{
			boolean flash = false;
			// A null id does nothing. Offline, a toast only. When not logged in, the login flow
			// starts with request code 148 and true is returned; when logged in, the subscribe
			// request is sent and its result comes back as TYPE_SUBSCRIBE_* messages.
			if (cid != null)
			{
				if (KasUtil.isNetworkAvailable())
				{
					LoginManager LM = LoginManager.getInstance();
					if (LM != null)
					{
						if (!LM.isLoggedIn())
						{
							LM.login(false, 148, mContext);
							flash = true;
						}
						else
						{
							SNSManager.getInstance().setChannelSubscribed(bsubcribe, cid);
						}
					}
				}
				else
					Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();	
			}
			return flash;

		}
		public void initHolder(TopicAdapterTool.ViewHolder holder,View v)
		{
			holder.loadingBar = (ProgressBar) v.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) v.findViewById(R.id.tv_ctrl);
			holder.emptyLayout = (RelativeLayout)v.findViewById(R.id.rl_emptyitem);
			holder.emptyIcon = (ImageView)v.findViewById(R.id.iv_emptyitem);
			holder.emptyText = (TextView)v.findViewById(R.id.tv_emptyitem);
			holder.emptyLoading = (ProgressBar)v.findViewById(R.id.pb_emptyloading);
			holder.convertLayout = (RelativeLayout)v.findViewById(R.id.rl_convertView);
			holder.textLayout = (RelativeLayout)v.findViewById(R.id.rl_textView);
			// The owner layout is inflated once per holder and added at the top of the text
			// layout; its child views are then looked up from it.
			if(holder.ownerLayout == null)
			{
				holder.ownerLayout = (RelativeLayout)inflater.inflate(R.layout.channel_rl_owner, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.textLayout.addView(holder.ownerLayout,params);
			}
			if(holder.ownerLayout != null)
			{
				holder.headIcon = (HttpThumbnailView)holder.ownerLayout.findViewById(R.id.head_icon);
				holder.channelText = (TextView)holder.ownerLayout.findViewById(R.id.tv_channel);
				holder.countText = (TextView)holder.ownerLayout.findViewById(R.id.tv_count);
				holder.subscribeText = (TextView)holder.ownerLayout.findViewById(R.id.tv_subscribe_entrance);
			}
			
			// Cover and thumbnail are the screen width minus a margin on each side, at half that
			// height. Example: width 720 and margin 20 give 680 by 340.
			int width = VideoBox.getScreenWidth() - 2 *mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_margin);
			int height = width *1/2;
			//背景
			holder.coverLayout = (RelativeLayout)v.findViewById(R.id.rl_cover);
			android.widget.RelativeLayout.LayoutParams ladParams = (android.widget.RelativeLayout.LayoutParams)holder.coverLayout.getLayoutParams();
			ladParams.width = width;
			ladParams.height = height;
			if(holder.ownerLayout != null)
				ladParams.addRule(RelativeLayout.BELOW, holder.ownerLayout.getId());
			holder.coverLayout.setLayoutParams(ladParams);
			
			holder.flagIcon = (ImageView)v.findViewById(R.id.iv_flag);
			holder.periodText = (TextView)v.findViewById(R.id.tv_period);
			
			holder.thumbnailView = (HttpThumbnailView)v.findViewById(R.id.icon);
			ladParams = (android.widget.RelativeLayout.LayoutParams)holder.thumbnailView.getLayoutParams();
			ladParams.width = width;
			ladParams.height = height;
			holder.thumbnailView.setLayoutParams(ladParams);
			
			holder.nameText = (TextView)v.findViewById(R.id.tv_name);
			holder.commentCountText = (TextView)v.findViewById(R.id.tv_comment_count);
			v.setTag(holder);
		}
		public void bindItem(final TopicAdapterTool.ViewHolder holder,ChannelItem item,int position)
		{	
			TopicItem topicItem = null;
			// Footer-only views and the flag icon are hidden first, since the holder may be
			// recycled from a footer row.
			if(holder.loadingBar != null)
				holder.loadingBar.setVisibility(View.GONE);
			if(holder.ctrlText != null)
				holder.ctrlText.setVisibility(View.GONE);
			if(holder.flagIcon != null)
			{
				holder.flagIcon.setVisibility(View.GONE);
			}

			if(holder.headIcon != null)
			{
				holder.headIcon.setOnClickListener(itemClickListener);
			}
			if(holder.ownerLayout != null)
			{
				holder.ownerLayout.setOnClickListener(itemClickListener);
			}
			if(holder.subscribeText != null)
			{
				holder.subscribeText.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						ChannelItem value = (ChannelItem) v.getTag();
						subscribeItem(value);
					}
				});
			}
			if(holder.ownerLayout != null)
			{
				holder.ownerLayout.setOnTouchListener(new OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// ACTION_DOWN falls through into ACTION_MOVE's break, so a press tints the
						// owner row and up, cancel or outside restore white; returning false lets
						// the click listener still fire.
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								holder.ownerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.channel_item_click));
							}
							case MotionEvent.ACTION_MOVE:
							{
							
							}
								
								break;
							case MotionEvent.ACTION_UP:
							{
								holder.ownerLayout.setBackgroundColor(Color.WHITE);
								break;
							}
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
							{
								holder.ownerLayout.setBackgroundColor(Color.WHITE);
								break;
							}
						}
						return false;
					}
				});
				holder.ownerLayout.setVisibility(View.VISIBLE);
			}

			if (item != null)
			{
				topicItem = item.topic;
				if(holder.ownerLayout != null)
				{
					holder.ownerLayout.setTag(item);
				}
				if(holder.headIcon != null)
				{
					String headUrl = item.iconUrl;
					String iconName = KasUtil.getHeadIconName(headUrl);
					holder.headIcon.loadView(headUrl, ((IDispThumbnail)mContext), iconName, null, null, R.drawable.default_channel_icon);
				}
				if(holder.channelText != null)
				{
					holder.channelText.setText(item.name);
				}
				if(holder.countText != null)
				{
					holder.countText.setText(String.format(mContext.getString(R.string.str_column_totalcount), item.totalCount));
				}
				if(holder.subscribeText != null)
				{
					
					// Shown as already subscribed, and not clickable, when isSubscribed is "1",
					// type is "1" or type ends in "-1"; otherwise a subscribe icon and text are
					// shown and the entry is clickable.
					if (item.isSubscribed.equals("1") || item.type.equals("1") || item.type.endsWith("-1"))
					{
						holder.subscribeText.setClickable(false);
						holder.subscribeText.setCompoundDrawables(null, null, null, null);
						holder.subscribeText.setTextColor(mContext.getResources().getColor(R.color.channel_item_subcribe_text));
						holder.subscribeText.setText(mContext.getResources().getString(R.string.str_subscribe_already));
					}
					else
					{
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.channel_subscribe_entrance_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						holder.subscribeText.setCompoundDrawables(drawable,null,null,null);
						holder.subscribeText.setTextColor(mContext.getResources().getColor(R.color.channel_item_text_nomal));
						holder.subscribeText.setText(mContext.getResources().getString(R.string.str_subscribe));
						holder.subscribeText.setClickable(true);
					}
					
					// The subscribe entry carries its item as the tag, which its click listener
					// reads.
					holder.subscribeText.setTag(item);
				}
			}
			
			if(topicItem != null)
			{
				if(holder.nameText != null)
					holder.nameText.setText(topicItem.title);
				if(holder.thumbnailView != null)
				{
					String imageUrl = topicItem.cover;
					// The cover is the default image; for a position p above 0 that is inside the
					// topic's image list, image p is used instead, so row 0 always shows the
					// cover.
					if(topicItem.images != null)
					{
						if(position > 0 && position < topicItem.images.size())
						{
							imageUrl = topicItem.images.get(position).imageUrl;
						}
					}
					String iconName = KasUtil.getThumbnailName(imageUrl);
					holder.thumbnailView.loadView(imageUrl, ((IDispThumbnail)mContext), iconName, null, null, R.drawable.default_thumbnail);
				}
				
				if(holder.commentCountText != null)
				{
					// Joins up to three formatted counts (plays, ups, comments), each only when
					// above zero; with none, a default description is shown.
					StringBuilder builder = new StringBuilder();
					if(KasUtil.toInt(topicItem.playCount) > 0)
					{
						builder.append(String.format(mContext.getString(R.string.str_channel_play_count), KasUtil.formatCount(topicItem.playCount)));
					}
					
					if(KasUtil.toInt(topicItem.upCount) > 0)
					{
						builder.append(String.format(mContext.getString(R.string.str_channel_up_count), KasUtil.formatCount(topicItem.upCount)));
					}
					if (KasUtil.toInt(topicItem.commentCount) > 0)
					{
						builder.append(String.format(mContext.getString(R.string.str_channel_comment_count), KasUtil.formatCount(topicItem.commentCount)));
					}
					if (builder.length() <= 0)
					{
						builder.append(mContext.getString(R.string.str_channel_desc_detail));
					}
					holder.commentCountText.setText(builder.toString());
				}
				if(holder.periodText != null)
				{
					// The period label appears only for a positive period and is hidden otherwise,
					// so recycled rows do not keep an old value.
					if(KasUtil.toInt(topicItem.period) > 0)
					{
						holder.periodText.setVisibility(View.VISIBLE);
						holder.periodText.setText(String.format(mContext.getString(R.string.str_period), topicItem.period));	
					}
					else
					{
						holder.periodText.setVisibility(View.GONE);
					}
					holder.periodText.setTag(topicItem);	
				}
			}
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TopicAdapterTool.ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new TopicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.new_topic_item, null);
				initHolder(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (TopicAdapterTool.ViewHolder) convertView.getTag();
			}
			// The footer is the last row of a full page while more may follow. Example: itemCount
			// 21 and position 20 give 20 % 20 == 0, so with hasMore set the row shows the spinner
			// and text and hides the content block.
			boolean footerRow = position > 0 && position == itemCount - 1 && (itemCount - 1) % pageSize4 == 0
					&& hasMore;
			if(footerRow)
			{
				viewHolder.loadingBar.setVisibility(View.VISIBLE);
				viewHolder.ctrlText.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			}
			else
			{
				viewHolder.loadingBar.setVisibility(View.GONE);
				viewHolder.ctrlText.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
			}
			ChannelItem r = null;
			if(footerRow == false)
			{
				// The store is read only for content rows; a footer row, or a position the store
				// does not return, binds no data.
				r = ((DBManager_Channel)DBManager_Channel.getInstance()).getItemAt(position);
			}
			if (r !=null)
			{
				bindItem(viewHolder, r, position);
			}
			// Row 0 gets a margin on all four sides and every other row is reset to none, which
			// recycled rows need.
			if (position == 0)
			{
				convertView.setPadding((int)getResources().getDimension(R.dimen.dynamic_margin), (int)getResources().getDimension(R.dimen.dynamic_margin),
						(int)getResources().getDimension(R.dimen.dynamic_margin),(int) getResources().getDimension(R.dimen.dynamic_margin));
			}
			else
				convertView.setPadding(0, 0, 0, 0);
			return convertView;
		}
		
		
	}
}
