/*
 * Search screen for online videos. Until a query runs it shows hot keywords. It sends the query
 * through SearchVideoManager and redraws its result list as progress and completion messages reach
 * onMessage. Typed keywords are kept in two lists: a lower-cased list of up to six entries, saved
 * through SharedPreference_Manager, that feeds the drop-down under the edit box, and a list read
 * from suggestions.db that is mirrored into the recent-suggestions provider. The row count lives
 * in counter, which gets one extra row after a full page so that scrolling onto it requests the
 * next page. Taps on results, and searches left without such a tap, are reported through
 * SNSManager.searchFeedback, with isNodeActionPending keeping the two kinds of report apart.
 */
package com.jalvebex.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.database.DBManager_HotKeywordList;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsg.TYPE;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITask.TASK_TYPE;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasListViewDialog.OnCreateFolderListener;
import com.jalvebex.video.widget.KasListViewDialog.OnKasItemClickListener;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.JalvebexKeyWordsFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class Activity_Search extends Activity_CategoryBase implements OnItemClickListener
{
	/**
	 * Touch handlers for the per-row album-info, download and play buttons, created in onCreate;
	 * each reads the row position from the touched view's Integer tag.
	 */
	private View.OnTouchListener albumTouchListener = null;
	private View.OnTouchListener downloadTouchListener = null;
	private View.OnTouchListener playTouchListener = null;
	/**
	 * Set to lastPageIndex in onCreate; onMessage drops every message while the two values differ.
	 */
	private int stateCode = 0;
	/**
	 * Row position captured by the download button on ACTION_DOWN and used when the matching
	 * ACTION_UP arrives.
	 */
	private int tempCount = 0;
	public static final String logTag = KasLog.makeTag("Activity_Search");
	/*当前可用分类*/
	private ArrayList<Category> categories = null;
	/*界面组建*/
	/*搜索分类按钮*/
	private Button categoryButton;
	/*提示信息组件*/
	private ImageView closeButton;
	private TextView resultCountView;
	private RelativeLayout listLayout;
	private RelativeLayout emptyLayout;
	/*热门关键字容器*/
	private JalvebexKeyWordsFlow hotKeyFlow;
	/*传入的分类*/
	private static final String DEFAULT_CID = null;
	/**
	 * Category name sent with each search; null means all categories, and loadSearchPage sends it
	 * as "0" in that case.
	 */
	private String cid = DEFAULT_CID;
	/*搜索的关键字*/
	private String searchKey = null;
	/*搜索时的提示页面*/
	private View notifyView = null;
	/**
	 * Drop-down adapter over searchHistory, attached to searchEdit in onCreate.
	 */
	private HistoryAdapter historyAdapter = null;
	private AutoCompleteTextView searchEdit = null;
	private Button submitButton = null;
	/*分类名*/
	private String[] categoryNames = null;
	/*读取动画容器（等待窗）*/
	private KasProgressDialog progressDialog = null;
	/*user categories (folder)初始化标志*/
	private boolean isLoadingCategories = false;
	/*当前选择分类窗口的显示状态(需要屏蔽搜索事件)*/
	private boolean isCategoryDialogShowing = false;
	/*已保存的搜索关键字*/
	private ArrayList<String> searchHistory = null;
	/*已上报结果点击，离开时不再上报取消*/
	private boolean isNodeActionPending = false;
	/**
	 * Starts a category fetch. The START message is handled by onMessage, which shows the waiting
	 * dialog; the list then arrives as DB_READY or COMPLETE messages that call loadCategories.
	 */
	private View.OnClickListener categoryClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!KasUtil.isNetworkAvailable())
			{
				if (!isPaused)
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				return;
			}
			// Blocks a second fetch while one is running or the category dialog is open; both
			// flags are cleared in onMessage or by the dialog cancel listeners.
			if (isLoadingCategories || isCategoryDialogShowing)
				return;
			hideKeyboard();
			isLoadingCategories = true;
			MsgManager.getInstance().sendMessage(new Msg(TYPE.TYPE_GETCATEGORYLIST_START_SEARCH, 0, 0, null));
			SNSManager.getInstance().searchCategory2(7, false);
		}
	};
	/**
	 * If the previous search had a key and no result tap was reported for it, a cancel report (-1)
	 * goes out before performSearch replaces searchKey.
	 */
	private OnClickListener searchClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!isNodeActionPending && null != searchKey && searchKey.length() > 0)
				cancelSearch();
			isNodeActionPending = false;
			performSearch();
		}

	};
	/**
	 * Returns the screen to the hot-keyword view. Clearing searchKey here means a later search or
	 * onDestroy sends no cancel report for the cleared key.
	 */
	OnClickListener closeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//显示热词
			showStatus(false, null);
			adapter.setItemCount(0);
			searchKey = null;
			listLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			hotKeyFlow.setVisibility(View.VISIBLE);
			searchEdit.setText(null);
			searchEdit.setHint(R.string.search_hint);
			searchEdit.dismissDropDown();
		}
	};
	/*自动补全界面*/
	private List<String> suggestionList = null;
	/**
	 * Cached child views of one drop-down row, stored as the row view's tag.
	 */
	public class ViewHolder
	{
		TextView textView;
		ImageView clearButton;
	}

	/**
	 * Reopens the history drop-down when the box is emptied, because with a threshold of 1 the
	 * AutoCompleteTextView shows nothing for empty text by itself.
	 */
	private final TextWatcher textWatcher = new TextWatcher()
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
			if (s.toString().equals(""))
			{
				showSearchDropDown();
			}
		}
	};

	/**
	 * Bound to one row's clear icon together with that row's keyword; a null or empty keyword is
	 * ignored.
	 */
	private class DeleteHistoryListener implements OnClickListener
	{
		String keyword = null;
		DeleteHistoryListener(String s)
		{
			keyword = s;
		}

		@Override
		public void onClick(View v)
		{
			KasLog.info(logTag, "[onClick]" + searchHistory.size());
			if (null != keyword && !keyword.equals(""))
			{
				historyAdapter.removeItem(keyword);
			}
			KasLog.info(logTag, "size: " + searchHistory.size() + keyword);
		}

	}

	/**
	 * Opens the history drop-down when the edit box is tapped, unless it is already open.
	 */
	private class ShowDownDropListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showSearchDropDown();
		}
	}

	/**
	 * Shows keywords newest first by reading items back to front. items starts as the very list
	 * passed in, which in onCreate is searchHistory itself, and is replaced by each filter result.
	 */
	private class HistoryAdapter extends ArrayAdapter implements Filterable
	{
		private LayoutInflater inflater;
		private ArrayFilter filter;
		private ArrayList<String> items = null;

		@Override
		public Object getItem(int position)
		{
			// Routed through getItemAt so the value the AutoCompleteTextView puts in the box
			// matches the reversed order shown.
			return getItemAt(position);
		}

		@Override
		public void remove(Object object)
		{
			removeItem((String) object);
		}

		public HistoryAdapter(Context context, int textViewResourceId, List<String> items)
		{
			super(context, textViewResourceId, items);
			// getView inflates its own row layout, so the resource id passed here is not used by
			// it.
			initAdapter(context, textViewResourceId, 0, items);
		}

		private void initAdapter(Context context, int resource, int textViewResourceId, List<String> items)
		{
			inflater = LayoutInflater.from(context);
			// Keeps the caller's list object rather than a copy, so keywords added to that list
			// show up in the adapter.
			this.items = (ArrayList<String>) items;
		}

		@Override
		public int getCount()
		{
			return (null == items) ? 0 : items.size();
		}

		public String getItemAt(int index)
		{
			// Reverse index: with 3 items, position 0 reads index 2, which is the newest keyword
			// appended by recordSearchHistory.
			return items.get(items.size() - index - 1);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			KasLog.debug(logTag, searchHistory.size() + "");
			ViewHolder holder;
			/*缓存年xml转为view*/
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.online_search_histtory);
				holder.clearButton = (ImageView) convertView.findViewById(R.id.online_search_clear_iv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position past a list that a filter result or a delete has shrunk
			// before the drop-down redraws.
			if (null != items && position < items.size())
			{
				String keyword = getItemAt(position);
				holder.textView.setText(keyword);
				// A new listener is bound on every call, because a recycled row may now show a
				// different keyword.
				holder.clearButton.setOnClickListener(new DeleteHistoryListener(keyword));
			}
			return convertView;
		}

		public void removeItem(String str)
		{
			// Locks on the activity, the same monitor the filter thread, recordSearchHistory and
			// onDestroy use for searchHistory.
			synchronized (Activity_Search.this)
			{
				if (null != searchHistory)
				{
					searchHistory.remove(str);
				}
				if (null != items)
				{
					items.remove(str);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public Filter getFilter()
		{
			// Created on first use and reused afterwards.
			if (null == filter)
			{
				filter = new ArrayFilter();
			}
			return filter;
		}

		/**
		 * Matches case-insensitively, either by prefix of the whole keyword or by the typed text
		 * occurring anywhere inside one space-separated word; typed "bb" matches "aa bbc" through
		 * its word "bbc".
		 */
		private class ArrayFilter extends Filter
		{		
			@Override
			protected FilterResults performFiltering(CharSequence prefix)
			{
				FilterResults results = new FilterResults();
				final ArrayList<String> snapshot;
				// performFiltering runs on the Filter's worker thread, so searchHistory is copied
				// under the activity lock and scanned without holding it. If the history has been
				// set to null, it is rebuilt from items first.
				synchronized (Activity_Search.this)
				{
					if (null == searchHistory)
					{
						searchHistory = new ArrayList<String>(items);
					}
					snapshot = new ArrayList<String>(searchHistory);
				}
				if (null != prefix && prefix.length() != 0)
				{
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<String> keyWordsCache = snapshot;
					final int count = keyWordsCache.size();
					final ArrayList<String> newValues = new ArrayList<String>(count);
					for (int i = 0; i < count; i++)
					{
						final String value = keyWordsCache.get(i);
						final String valueText = value.toString().toLowerCase();
						if (valueText.startsWith(prefixString))
						{
							newValues.add(value);
						}
						else
						{
							final String[] words = valueText.split(" ");
							final int wordCount = words.length;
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
				else
				{
					// Null or empty text returns the whole history, which the text watcher relies
					// on to list everything for an empty box.
					ArrayList<String> list = snapshot;
					results.values = list;
					results.count = list.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Swaps the shown list for the filter result; an empty result invalidates the
				// drop-down instead of redrawing it.
				items = (ArrayList<String>) results.values;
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
	}
	
	/**
	 * Shows or hides the empty-state panel. With bshow true, strShow must be non-null, because its
	 * suffix picks the picture. No network or no Wi-Fi shows the no-Wi-Fi image and makes it
	 * tappable to retry. Network busy stays tappable and keeps the current image. Anything else
	 * shows the empty image and is not tappable. The loading spinner is hidden in every case.
	 */
	@Override
	protected void showStatus(final boolean bshow, String strShow)
	{
		if (bshow)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			headerImage.setVisibility(View.VISIBLE);
			if (null != strShow)
				statusText.setText(strShow);
			statusText.setVisibility(View.VISIBLE);
			if (strShow.endsWith(getString(R.string.s_no_available_network)))
			{
				headerImage.setClickable(true);
				headerImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
			}
			else if (strShow.endsWith(getString(R.string.s_no_wifi)))
			{
				headerImage.setClickable(true);
				headerImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
			}
			else if (strShow.endsWith(getString(R.string.s_network_busy)))
			{
				headerImage.setClickable(true);
			}
			else if (strShow.endsWith(getString(R.string.s_no_video)))
			{
				headerImage.setImageResource(R.drawable.ic_gallery_empty);
				headerImage.setClickable(false);
			}
			else
			{
				headerImage.setImageResource(R.drawable.ic_gallery_empty);
				headerImage.setClickable(false);
			}
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * Builds the screen, restores both keyword lists, wires the edit box, list and row buttons,
	 * shows the one-time notice and requests hot keywords. If the application has not finished
	 * initializing, the activity finishes at once and none of this runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = this;
		super.onCreate(savedInstanceState);
		if (false == VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		videoManager = SearchVideoManager.getInstance();
		setContentView(R.layout.search_page);

		suggestionList = new ArrayList<String>();
		revertSearchKeywords();

		// 7 identifies the search page; onResume passes the same value to setPageType, and the
		// category button passes it to searchCategory2.
		lastPageIndex = 7;
		stateCode = lastPageIndex;
		initViews();
		// A cid extra selects a category. Its label goes on the button when a stored category's
		// name matches it case-insensitively; with no match the button keeps its layout text.
		Bundle bundleOne = getIntent().getExtras();
		if (null != bundleOne)
		{
			cid = bundleOne.getString("com.jalvebex.video.cid");
			ArrayList<Category> categoryList = ((DBManager_Home) DBManager_Home.getInstance())
					.queryCategory2("category", false);
			//切换名称
			for (int i = 0; i < categoryList.size(); i++)
			{
				if (categoryList.get(i).getName().equalsIgnoreCase(cid))
					categoryButton.setText(categoryList.get(i).getLabel());
			}
		}
		else
		{
			cid = DEFAULT_CID;
			categoryButton.setText(R.string.str_all);
		}
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
		submitButton = (Button) findViewById(R.id.search_button);
		submitButton.setOnClickListener(searchClickListener);
		listView.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);

		// One typed character is enough to start filtering the history.
		searchEdit.setThreshold(1);
		searchHistory = SharedPreference_Manager.getInstance().getSearchKeywords(getApplicationContext());
		// The adapter and the history share one list object, so keywords recorded by performSearch
		// appear in the drop-down.
		historyAdapter = new HistoryAdapter(getApplicationContext(), 0, searchHistory);
		searchEdit.setAdapter(historyAdapter);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnClickListener(new ShowDownDropListener());
		// The Done key acts like the search button, including the cancel report for an untouched
		// previous search.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					hideKeyboard();
					if (!isNodeActionPending && null != searchKey && searchKey.length() > 0)
						cancelSearch();
					isNodeActionPending = false;
					performSearch();
					return true;
				}
				return false;
			}
		});

		/*设置adapter*/
		adapter = new EfficientAdapter(this.context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);//设置长按菜单
		/*滚屏监听器（下拉加载更多列表）*/
		listView.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// counter includes the extra row added by incrementCounter, so (counter - 1) is a
				// multiple of pageSize only after a full page. With a page size of 20 and 20
				// results, counter is 21; when row 20 scrolls into view, first plus visible
				// exceeds 20 and the next page is requested. isLoadingMore stops repeat requests.
				if (((firstVisibleItem + visibleItemCount) > (counter - 1)) && (counter > 1)
						&& (counter < Integer.MAX_VALUE) && (((counter - 1) % pageSize) == 0) && batchReached
						&& !isLoadingMore)
				{
					//最后一行滚入view,开始prefetch下一页
					isLoadingMore = true;
					isLoadingInProgress = true;
					KasLog.verbose(logTag, "=====next page node count:" + counter);
					SearchVideoManager.getInstance().nextPage();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				onListScrollState(view, scrollState);
			}
		});
		listView.setNextFocusUpId(android.R.id.list);
		searchKey = null;
		// With no network the no-network panel shows at once and the list is emptied.
		if (!KasUtil.isNetworkAvailable())
		{
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
		}
		hideKeyboard();

		/*按钮监听器*/
		downloadTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				/*根据当前状态判断按钮图片*/
				final Integer index = (Integer) v.getTag();
				// The position is taken on ACTION_DOWN and kept in tempCount for the download
				// started on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					tempCount = index;
				final ImageView button = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					button.setImageResource(R.drawable.btn_download_pressed);
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					button.setImageResource(R.drawable.btn_download_normal);
					/*点击下载按钮*/
					downloadVideo(tempCount, videoManager);
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					button.setImageResource(R.drawable.btn_download_normal);
				}
				// Consuming only ACTION_DOWN is what keeps the following UP or CANCEL events
				// coming to this view.
				return event.getAction() == MotionEvent.ACTION_DOWN ? true : false;
			}
		};
		playTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				/*根据当前状态判断按钮图片*/
				final Integer index = (Integer) v.getTag();
				final ImageView button = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					button.setImageResource(R.drawable.btn_play_dir_pressed);
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					button.setImageResource(R.drawable.btn_play_dir_normal);
					/*点击播放按钮*/
					VideoNode node = SearchVideoManager.getInstance().getNode(index);
					// Alias "1" nodes play as albums; other nodes play by video id. The tap is
					// then reported as a result action, and reportNodeAction ignores a null node.
					if (node != null && node.alias.equals("1"))
					{
						playAlbum(String.valueOf(node.albumId), node.alias);
					}
					else if (node != null)
					{
						KasUtil.playVideo(context, String.valueOf(node.mVideoID), node.alias,node.sdiOnServer);
					}
					reportNodeAction(node, index);
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					button.setImageResource(R.drawable.btn_play_dir_normal);
				}
				return event.getAction() == MotionEvent.ACTION_DOWN ? true : false;
			}
		};
		albumTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				/*根据当前状态判断按钮图片*/
				final Integer index = (Integer) v.getTag();
				final ImageView button = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					button.setImageResource(R.drawable.btn_albuminfo_p);
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					button.setImageResource(R.drawable.btn_albuminfo_n);
					/*点击详情按钮*/
					VideoNode node = SearchVideoManager.getInstance().getNode(index);
					// Album nodes open album info; other nodes open video info with their row
					// position.
					if ( KasUtil.isAlbum(node))
					{
						showAlbumInfo(String.valueOf(node.albumId), "1");
					}
					else
					{
						showVideoInfo(String.valueOf(node.mVideoID), node.alias,node.sdiOnServer, index,
								String.valueOf(node.albumId));
					}
					reportNodeAction(node, index);
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction())
				{
					button.setImageResource(R.drawable.btn_albuminfo_n);
				}
				return event.getAction() == MotionEvent.ACTION_DOWN ? true : false;
			}
		};
		/*显示提示页面*/
		if (SharedPreference_Manager.getInstance().isShowSearchNotify(getApplicationContext()))
		{
			SharedPreference_Manager.getInstance().setShowSearchNotify(this, false);
			if (null == notifyView)
			{
				notifyView = findViewById(R.id.vs_notify);
			}
			notifyView = ((ViewStub) notifyView).inflate();
			notifyView.setVisibility(View.VISIBLE);
		}
		// Loads hot keywords for the chosen category; the result arrives as
		// TYPE_HOTKEYWORDLIST_COMPLETE.
		loadSearchPage(null, cid);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews()
	{
		// Must run before any showStatus or showLoading call, since those use the views found here
		// without null checks.
		listView = (ListView) findViewById(R.id.list);
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		headerImage.setImageResource(R.drawable.ic_gallery_empty);
		headerImage.setClickable(true);
		// Tapping the empty-state picture runs the search again with whatever the box now holds.
		headerImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performSearch();
			}
		});
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(closeClickListener);
		resultCountView = (TextView) findViewById(R.id.tv_search_num);
		listLayout = (RelativeLayout) findViewById(R.id.rl_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		initTitleBar(getString(R.string.search_search));
		leftButton.setVisibility(View.INVISIBLE);
		categories = new ArrayList<Category>();
		categoryButton = (Button) findViewById(R.id.btn_search_class);
		categoryButton.setOnClickListener(categoryClickListener);
		hotKeyFlow = (JalvebexKeyWordsFlow) findViewById(R.id.hotkeyflow);
		// Tapping a hot keyword copies it into the edit box and searches for it.
		hotKeyFlow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v instanceof TextView)
				{
					String s = ((TextView) v).getText().toString();
					searchEdit.setText(s);
					performSearch();
				}
			}
		});
		Button search_audio = (Button) findViewById(R.id.btn_audio);
		search_audio.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startVoiceSearch();
			}
		});
		TextView statement = (TextView) findViewById(R.id.tv_legal);
		// The statement label is underlined through HTML markup.
		statement.setText(Html.fromHtml("<u>" + getString(R.string.str_legal_statement) + "</u>"));
		statement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLegalStatement();
			}
		});
	}

	private Dialog legalDialog = null;
	/**
	 * Reuses one dialog but inflates a fresh content view each time; only the right-hand button is
	 * shown, and it closes the dialog.
	 */
	private void showLegalStatement()
	{
		if (null == legalDialog)
		{
			legalDialog = new Dialog(Activity_Search.this, R.style.Theme_Dialog_Alert);
		}
		View view = LayoutInflater.from(Activity_Search.this).inflate(R.layout.legal_statement_dialog, null);
		legalDialog.setContentView(view);
		TextView text = (TextView) view.findViewById(R.id.tv_content);
		text.setText(getResources().getString(R.string.str_legal_search));
		Button button1 = (Button) view.findViewById(R.id.btn_left);
		button1.setVisibility(View.GONE);
		Button button2 = (Button) view.findViewById(R.id.btn_right);
		button2.setText(getString(R.string.str_ok));
		button2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				legalDialog.dismiss();
			}
		});
		if (!legalDialog.isShowing())
			legalDialog.show();
	}

	/**
	 * The recognizer dialog is built once, with this activity as listener and a 16 kHz sample
	 * rate, and is then reused.
	 */
	@Override
	protected void startVoiceSearch()
	{
		if (null == recognizerDialog)
		{
			recognizerDialog = new RecognizerDialog(Activity_Search.this, "appid=YOUR_APP_ID");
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

	/**
	 * Recognized text is appended to what is already typed and the cursor moves to the end; no
	 * search starts until the user submits.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, final boolean isLast)
	{
		StringBuilder sb = new StringBuilder();
		for (RecognizerResult result : results)
		{
			sb.append(result.text);
		}
		searchEdit.append(sb);
		searchEdit.setSelection(searchEdit.length());
	}

	/**
	 * Called from onDestroy; drops view references and first detaches the click listeners of
	 * headerImage, closeButton and categoryButton.
	 */
	private void releaseViews()
	{
		if (null != headerImage)
		{
			headerImage.setOnClickListener(null);
			headerImage = null;
		}
		statusText = null;
		loadingProgress = null;
		if (null != closeButton)
		{
			closeButton.setOnClickListener(null);
			closeButton = null;
		}
		resultCountView = null;
		listLayout = null;
		emptyLayout = null;
		leftButton = null;
		notifyView = null;
		if (null != categoryButton)
		{
			categoryButton.setOnClickListener(null);
			categoryButton = null;
		}
	}

	/**
	 * 从数据库重加载分类
	 */
	private void loadCategories()
	{
		// The old list is emptied and then replaced by a new query result, so an "All" entry
		// inserted by an earlier showCategoryDialog does not carry over.
		categories.clear();
		DBManager_Home dbManager = (DBManager_Home) DBManager_Home.getInstance();
		// Reads the categoryex table when it exists, otherwise category.
		String tableName = dbManager.hasTable("categoryex") ? "categoryex" : "category";
		categories = dbManager.queryCategory2(tableName, false);
		int size = categories.size();
		// One slot larger than categories: index 0 holds "All" and index i + 1 holds the label of
		// category i.
		categoryNames = new String[size + 1];
		categoryNames[0] = getString(R.string.str_all);
		for (int i = 0; i < size; i++)
		{
			categoryNames[i + 1] = categories.get(i).getLabel();
		}
		//加载分类成功后,显示对话框
		showCategoryDialog();
	}

	/**
	 * Built once in showCategoryDialog and released in onDestroy.
	 */
	private KasListViewDialog categoryDialog = null;
	/**
	 * 显示分类对话框
	 */
	private void showCategoryDialog()
	{
		if (null == categoryDialog)
		{
			categoryDialog = new KasListViewDialog(context);
			categoryDialog.setOnItemClickListener(new OnKasItemClickListener()
			{
				@Override
				public void onItemClick(DialogInterface dialog, View view, int position)
				{
					// Positions match categoryNames because showCategoryDialog inserts the All
					// entry at index 0 of categories. Position 0 clears cid, any other position
					// takes that entry's name, and the hot keywords reload for the new category.
					categoryButton.setText(categoryNames[position]);
					//显示搜索的界面
					showStatus(false, null);
					listLayout.setVisibility(View.GONE);
					if (position == 0)
					{
						cid = DEFAULT_CID;
					}
					else
					{
						cid = categories.get(position).getName();
					}
					categoryDialog.dismiss();
					loadSearchPage(null, cid);
					isCategoryDialogShowing = false;
				}
			});
			categoryDialog.setOnCancelListener(new KasListViewDialog.OnKasCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					isCategoryDialogShowing = false;
				}
			});
			categoryDialog.setOnCreateFolderListener((OnCreateFolderListener) null);
			categoryDialog.setTitle(getString(R.string.str_dialog_options));
		}

		ArrayList<Category> list = categories;
		Category cg = new Category();
		cg.setLabel(getString(R.string.str_all));
		// Inserting the All entry at 0 shifts every category up by one, which lines the list up
		// with categoryNames.
		list.add(0, cg);
		categoryDialog.setItems(list, 2);
		categoryDialog.show();
		// Cleared by the item and cancel listeners; while it is set, category-button clicks are
		// ignored.
		isCategoryDialogShowing = true;
	}

	/**
	 * 开始搜索
	 */
	private void performSearch()
	{
		// Searches for the edit box text in category cid, shows loading, records the keyword and
		// updates the recent-suggestion store. An empty box only shows a toast.
		if (!KasUtil.isNetworkAvailable())
		{
			if (!isPaused)
				Toast.makeText(Activity_Search.this, R.string.s_no_available_network, Toast.LENGTH_LONG).show();
			return;
		}
		searchKey = searchEdit.getText().toString();
		KasLog.info(Activity_Search.logTag, "search key =" + searchKey);
		if (null != searchKey && searchKey.length() > 0)
		{
			isLoadingInProgress = true;
			isLoadingMore = false;
			showLoading(isLoadingInProgress);
			// Results come back as TYPE_SEARCHPAGE_* messages handled in onMessage.
			SearchVideoManager.getInstance().search(cid, searchKey, null, null, 0);
			hideKeyboard();
			// The history keeps the trimmed keyword, while the search and the suggestion store use
			// it as typed.
			recordSearchHistory(searchKey.trim());
			KasLog.info(logTag, "searchCID = " + cid);
			/*search suggestion*/
			List<String> l = suggestionList;
			if (null == l)
				return;
			boolean bfind = false;
			// suggestionList holds six entries, newest last. Below six, the query is saved and any
			// matching entry moves to the end. At six or more, a match moves to the end, or else
			// the oldest is dropped, and the provider is rewritten from the first six: [a..f] plus
			// "g" becomes [b..g].
			if (l.size() < 6)
			{
				/*insert into suggest table*/
				new SearchRecentSuggestions(Activity_Search.this, "com.jalvebex.video.SuggestionProvider",
						1).saveRecentQuery(searchKey, null);
				for (int i = 0; i < l.size(); i++)
				{
					if (l.get(i).compareToIgnoreCase(searchKey) == 0)
					{
						bfind = true;
						l.remove(i);
						break;
					}
				}
				/*insert into suggestion list*/
				l.add(searchKey);
			}
			else
			{
				for (int i = 0; i < l.size(); i++)
				{
					if (l.get(i).compareToIgnoreCase(searchKey) == 0)
					{
						bfind = true;
						l.remove(i);
						break;
					}
				}
				if (bfind == false)
					/*remove the first one*/
					l.remove(0);
				/*insert into suggestion list*/
				l.add(searchKey);
				/*clean table*/
				SearchRecentSuggestions ssg = new SearchRecentSuggestions(Activity_Search.this,
						"com.jalvebex.video.SuggestionProvider", 1);
				ssg.clearHistory();
				/*insert into suggest table*/
				for (int i = 0; i < 6; i++)
				{
					ssg.saveRecentQuery(l.get(i), null);
				}
			}
		}
		else
		{
			if (!isPaused)
				Toast.makeText(Activity_Search.this, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Moves the lower-cased keyword to the end of searchHistory, keeping at most six. With
	 * [a,b,c,d,e,f], recording "C" removes c, leaving five, then appends c; recording "g" drops a
	 * first. Blank keywords are ignored, and the list is edited under the activity lock shared
	 * with the drop-down filter.
	 */
	private void recordSearchHistory(String keyWord)
	{

		KasLog.debug(logTag, searchHistory.toString());
		if (null == keyWord || keyWord.trim().length() <= 0)
		{
			KasLog.info(logTag, "" + searchHistory.size());
			return;
		}
		synchronized (Activity_Search.this)
		{
			if (searchHistory.contains(keyWord.toLowerCase()))
			{
				searchHistory.remove(keyWord.toLowerCase());
			}
			if (searchHistory.size() >= 6)
			{
				searchHistory.remove(0);
			}
			searchHistory.add(keyWord.toLowerCase());
		}
		KasLog.info(logTag, "" + searchHistory.size());
	}

	/**
	 * Stops the timed "search" analytics event started in onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		hideKeyboard();
		kasAnalyse.stopTimedEvent("search");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(7);
		kasAnalyse.startTimedEvent("search");
	}

	/**
	 * Sends a cancel report for a search that has a key and no reported result tap, then tears the
	 * screen down.
	 */
	@Override
	protected void onDestroy()
	{
		KasLog.debug(logTag, "OnlineListView ondestroy");
		//清除热词并释放内存
		if (null != hotKeyFlow)
		{
			hotKeyFlow.release();
			hotKeyFlow = null;
		}
		if (!isNodeActionPending && null != searchKey && searchKey.length() > 0)
			cancelSearch();
		if (null != progressDialog)
		{
			progressDialog.release();
			progressDialog = null;
		}
		// The history is saved here, before the clear further down empties that same list.
		SharedPreference_Manager.getInstance().saveSearchKeywords(getApplicationContext(), searchHistory);
		releaseViews();
		adapter = null;
		if (null != listView)
		{
			unregisterForContextMenu(listView);
			listView = null;
		}
		searchKey = null;
		searchEdit = null;
		historyAdapter = null;
		if (null != suggestionList)
		{
			suggestionList.clear();
			suggestionList = null;
		}
		if (null != categories)
		{
			categories.clear();
			categories = null;
		}
		// Cleared under the lock because the drop-down filter may still be copying this list on
		// its worker thread.
		synchronized (Activity_Search.this)
		{
			if (null != searchHistory)
			{
				searchHistory.clear();
				searchHistory = null;
			}
		}
		if (null != categoryDialog)
		{
			categoryDialog.release();
			categoryDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Acts on the row stored as pendingPosition by onCreateContextMenu, and every choice is first
	 * reported as a result action. Item ids: 1 play, 2 download, 3 share, 4 details, 5 cancel this
	 * node's download task, 6 add to a favorite folder.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{

		final int id = item.getItemId();
		boolean isAlbum = false;
		VideoNode node = SearchVideoManager.getInstance().getNode(pendingPosition);
		isAlbum= KasUtil.isAlbum(node);
		reportNodeAction(node, pendingPosition);
		switch (id)
		{
		case 1:
			if (isAlbum)
			{
				playAlbum(String.valueOf(node.albumId), node.alias);
			}
			else
				KasUtil.playVideo(context, String.valueOf(node.mVideoID), node.alias,node.sdiOnServer);
			break;
		case 2:
			downloadVideo(pendingPosition, videoManager);
			break;
		case 3:
			if (null != node)
			{
				// Albums are shared by album id with type "1"; videos by video id with type "0".
				int albumOrVideoId = node.mVideoID;
				String strType = "0";
				if (isAlbum)
				{
					albumOrVideoId = node.albumId;
					strType = "1";
				}
				if (null == shareHelper)
					shareHelper = new KasShare(Activity_Search.this, Activity_Search.class);
				shareHelper.share(node.albumId, albumOrVideoId, strType, null, node.mstrTitle, node.description,
						node.thumbPath);
			}
			break;
		case 4:
			if (isAlbum)
			{
				showAlbumInfo(String.valueOf(node.albumId), node.alias);
			}
			else
			{
				showVideoInfo(String.valueOf(node.mVideoID), node.alias, node.sdiOnServer,pendingPosition, String.valueOf(node.albumId));
			}
			break;
		case 5:
			if (null != node)
			{
				String videoID = KasUtil.toVideoId(node.id);
				ITask dtask = TaskManager.getInstance().getTask(videoID, TASK_TYPE.DOWNLOAD);
				if (null != dtask)
				{
					// The id returned by cancelTask is used to remove the same task from the inbox
					// list.
					String taskID = TaskManager.getInstance().cancelTask(dtask);
					InBoxVideoManager.getInstance().removeTask(taskID);
				}
			}
			break;
		case 6:
			LoginManager lgm = LoginManager.getInstance();
			if (lgm != null)
			{
				// When not logged in, a login is requested with code 116; a successful login comes
				// back to onMessage with that code.
				if (!lgm.isLoggedIn())
				{
					//ask login
					lgm.requestLogin(false, 116, context);
					return true;
				}
				ArrayList<Category> userCategories = loadUserCategories(null, "1");
				String strAlias = node.alias;
				if (null != strAlias)
				{
					int albumOrVideoId = node.mVideoID;
					// Alias "1" nodes are added by album id, all others by video id.
					if (strAlias.equals("1"))
					{
						albumOrVideoId = node.albumId;
					}
					showFolderPicker(Activity_Search.this, albumOrVideoId, strAlias, userCategories,
							getString(R.string.str_add_favorite));
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Stores the long-pressed row as pendingPosition. While a next page loads, the last row is the
	 * loading row, so pendingPosition becomes -1 and no items are added. Items are added only for
	 * non-episode nodes whose alias is neither 2 nor 3; download is left out for albums, and share
	 * when webUri is empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		pendingPosition = info.position;
		if (isLoadingMore && pendingPosition == (counter - 1) && pendingPosition < Integer.MAX_VALUE - 1)
		{
			pendingPosition = -1;
		}
		if (pendingPosition >= 0)
		{
			VideoNode n = SearchVideoManager.getInstance().getNode(pendingPosition);
			if (null != n && n.episodeFlag == 0 && !n.alias.equalsIgnoreCase("3") && !n.alias.equalsIgnoreCase("2"))
			{
				boolean bAlbum = KasUtil.isAlbum(n);
				menu.setHeaderTitle(R.string.str_dialog_options);
				menu.add(0, 1, 0, R.string.popmenu_play);
				if (!bAlbum)
					menu.add(0, 2, 0, R.string.popmenu_download);
				if (null != n.webUri && n.webUri.length() != 0)
				{
					menu.add(0, 3, 0, R.string.popmenu_liveshare);
				}
				menu.add(0, 6, 0, R.string.popmenu_addfavorite);
				menu.add(0, 4, 0, R.string.popmenu_information);
			}
		}
	}

	/**
	 * When request 114 comes back cancelled, the list is redrawn with the current count.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 114:
			if (resultCode == RESULT_CANCELED)
			{
				KasLog.debug(logTag, "install cancelled......................");
				if (null != adapter)
				{
					adapter.setItemCount(counter);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Acts only when bshow is true; hiding the spinner is left to showStatus.
	 */
	@Override
	protected void showLoading(boolean bshow)
	{
		if (loadingProgress != null && bshow)
		{
			/*根据显示状态设置界面*/
			headerImage.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			statusText.setText(getString(R.string.str_dialog_loading_content));
			statusText.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			hotKeyFlow.setVisibility(View.GONE);
		}
	}

	/**
	 * Drives the screen from MsgManager messages. counter holds the number of result rows, plus
	 * one extra row when incrementCounter finds a full page, and each change is pushed to the
	 * adapter with setItemCount.
	 */
	@Override
	public void onMessage(final IMsg msgObj)
	{
		/*判断是否在当前栏目*/
		if (stateCode != lastPageIndex)
			return;
		TYPE msgType = msgObj.getType();
		switch (msgType)
		{
		case EVENT_NETWORK_AVALIABLE:
			/*如果没有数据刷新界面*/
			if (null != searchKey && searchKey.length() > 0)
			{
				SearchVideoManager.getInstance().search(cid, searchKey, null, null, 0);
			}
			break;
		case TYPE_SEARCHPAGE_START_SEARCH:
			// The message id carries the row count.
			counter = msgObj.getId();
			isNetworkReady = true;
			incrementCounter();
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
			break;
		case TYPE_SEARCHPAGE_START_REFLASH:
			counter = 0;
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
			isLoadingInProgress = true;
			isLoadingMore = false;
			isNetworkReady = true;
			showLoading(isLoadingInProgress | isLoadingMore);
			break;
		// id is the number of rows loaded and arg the total shown in brackets; zero rows show a
		// not-found message that includes the keyword, or a plain no-video message when there is
		// no key.
		case TYPE_SEARCHPAGE_SEARCH_COMPLETED:
			isLoadingMore = false;
			isLoadingInProgress = false;
			showLoading(isLoadingInProgress | isLoadingMore);
			counter = msgObj.getId();
			if (counter <= 0)
			{
				if (null != searchKey && searchKey.length() > 0)
					showStatus(true, new StringBuilder(getString(R.string.s_no_video_found1)).append(searchKey)
							.append(getString(R.string.s_no_video_found2)).toString());
				else
					showStatus(true, getString(R.string.s_no_video));
			}
			else
			{
				showStatus(false, null);
				KasLog.verbose(logTag, "=====count:" + counter);
				incrementCounter();
			}
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
			// Results replace the hot keywords whatever the count.
			listLayout.setVisibility(View.VISIBLE);
			hotKeyFlow.setVisibility(View.GONE);
			resultCountView.setText("(" + String.valueOf(msgObj.getArg()) + ")");
			isNetworkReady = false;

			break;
		case TYPE_UPDATE_SEARCH:
		case TYPE_UPDATE_SEARCH_DOWNLOAD_TASK:
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
			break;
		case TYPE_SEARCHPAGE_SEARCH_DB_READY:
			int newCount = msgObj.getId();
			// While a next page loads, the extra loading row is taken off counter first.
			if (counter > 0 && isLoadingMore)//下一页取DB,减去计数.
				counter--;
			// A positive id means new rows are in the database, so they are queried, which leads
			// to further messages; otherwise the list is redrawn or the empty panel shown.
			if (newCount > 0)//需要胖页取数据库
				SearchVideoManager.getInstance().query();
			else
			{
				if (counter > 0)
				{
					if (null != adapter)//更新列表
					{
						adapter.setItemCount(counter);
						adapter.notifyDataSetChanged();
					}
				}
				else
					showStatus(true, getString(R.string.s_no_video));
				isNetworkReady = false;
			}

			//建议反馈
			if (null != msgObj.getData())
			{
				// A non-zero Integer payload is sent as negative feedback for the current key (3
				// becomes -3) and clears isNodeActionPending.
				int coin = (Integer) msgObj.getData();
				if (0 != coin)
				{
					isNodeActionPending = false;
					if (coin > 0)
						coin = -coin;
					SNSManager.getInstance().searchFeedback(searchKey, null, null, coin);
				}
			}

			isLoadingMore = false;
			showLoading(isLoadingMore);
			break;
		case TYPE_SEARCHPAGE_NO_NETWORK:
			showStatus(true, getString(R.string.s_no_available_network));//无数据时显示空页面
			counter = 0;
			if (null != adapter)
			{
				adapter.setItemCount(counter);
				adapter.notifyDataSetChanged();
			}
			isNetworkReady = false;
			break;
		case TYPE_SEARCH:
			if (null != progressDialog)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
			// A non-zero id is handled as an error by handleSearchError.
			if (0 != msgObj.getId())
			{
				handleSearchError(msgObj);
			}
			break;
		case TYPE_USERMANAGER_LOGIN:
			// On success, arg is the request code given with the login request: 112 plays the
			// pending row, 116 sets the player flag and shows the category progress, and 125
			// shares the pending row to the SNS type in the payload.
			if (0 == msgObj.getId())
			{
				//login success
				switch (msgObj.getArg())
				{
				case 112:
					playVideoAt(pendingPosition, videoManager);
					MsgManager.getInstance().sendMessage(new Msg(TYPE.TYPE_UPDATE_SEARCH, 0, 0, null));
					break;
				case 116:
					KasConfigManager.getInstance().isPlayerReady = true;
					showProgress(getString(R.string.STR_GET_USERCATEGORY));
					break;
				case 125:
					VideoNode n = videoManager.getNode(pendingPosition);
					boolean bAlbum = KasUtil.isAlbum(n);
					int fid = n.mVideoID;
					String strType = "0";
					if (bAlbum)
					{
						fid = n.albumId;
						strType = "1";
					}
					int snsType = (Integer) msgObj.getData();
					if (null != shareHelper)
						shareHelper.shareToSns(snsType, n.albumId, fid, strType, null);
					break;
				default:
					break;
				}
			}
			else
			{
				KasLog.debug(logTag, "login failed");
				MsgManager.getInstance().sendMessage(new Msg(TYPE.TYPE_UPDATE_SEARCH, 0, 0, null));
			}
			break;
		case TYPE_ADD_FAVORITE_START:
			showProgress(getString(R.string.str_add_favorite));
			break;
		case TYPE_ADD_FAVORITE_COMPLETE:
			dismissProgressFor(getString(R.string.str_add_favorite));
			if (0 != msgObj.getId())
			{
				if (!isPaused)
					Toast.makeText(this, getString(R.string.str_add_favorite_fail), Toast.LENGTH_SHORT).show();
			}
			else
			{
				dismissFolderPicker();
				if (!isPaused)
					Toast.makeText(this, getString(R.string.str_add_favorite_succeed), Toast.LENGTH_SHORT).show();
				putConfigFlag("1", true);
			}
			break;
		case TYPE_GETCATEGORYLIST_START_SEARCH:
			// Any earlier waiting dialog is released before a new one is made; cancelling it
			// clears isLoadingCategories, so a late COMPLETE message does not open the category
			// dialog.
			isLoadingCategories = true;
			if (null != progressDialog)
			{
				progressDialog.release();
				progressDialog = null;
			}
			progressDialog = new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener()
			{
				@Override
				public void onCancel2(DialogInterface dialog)
				{
					isLoadingCategories = false;
				}
			});
			progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
			progressDialog.show();
			break;
		case TYPE_GETCATEGORYLIST_DB_READY_SEARCH:
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();
			isLoadingCategories = false;
			// A DB_READY with rows loads them and clears isLoadingCategories, so the COMPLETE
			// message that may follow does not load them again.
			if (msgObj.getId() > 0)
			{
				loadCategories();
			}
			break;
		case TYPE_GETCATEGORYLIST_COMPLETE_SEARCH:
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();
			// arg 0 means the request finished. An id of 0 is reported as a system error;
			// otherwise categories load if no DB_READY has already loaded them. A non-zero arg is
			// reported as an error.
			if (0 == msgObj.getArg())
			{
				if (0 == msgObj.getId())
				{
					if (!isPaused)
						Toast.makeText(getApplicationContext(), R.string.str_system_error, Toast.LENGTH_SHORT).show();
				}
				else if (isLoadingCategories)
				{
					loadCategories();
				}
			}
			else if (!isPaused)
			{
				Toast.makeText(getApplicationContext(), R.string.str_system_error, Toast.LENGTH_SHORT).show();
			}
			isLoadingCategories = false;
			break;
		case TYPE_UPDATESNSACCESSINFO:
			// Album nodes (alias "1") use the album id for both ids; other nodes use the video id
			// with an album id of 0.
			VideoNode node = videoManager.getNode(pendingPosition);
			String strType = node.alias;
			if (null != strType)
			{
				int fid = node.mVideoID;
				int albumOrVideoId = 0;
				if (strType.equals("1"))
				{
					fid = node.albumId;
					albumOrVideoId = node.albumId;
				}
				forwardToShareWithFlag(msgObj, albumOrVideoId, fid, strType, null);
			}
			break;
		case TYPE_BONDWEIBO:
			// Same id choice as the previous case, passed to forwardToShare.
			VideoNode n = videoManager.getNode(pendingPosition);
			String str = n.alias;
			if (null != str)
			{
				int fid = n.mVideoID;
				int aid = 0;
				if (str.equals("1"))
				{
					fid = n.albumId;
					aid = n.albumId;
				}
				forwardToShare(msgObj, aid, fid, str, null);
			}
			break;
		case TYPE_ADDUSERCATEGORY_START:
			showProgress(getString(R.string.STR_ADDING));
			break;
		case TYPE_ADDUSERCATEGORY_COMPLETE:
			// The pending row's id and alias go to the shared handler; album nodes use their album
			// id.
			VideoNode func = videoManager.getNode(pendingPosition);
			String func_type = func.alias;
			int func_id = 0;
			if (null != func_type)
			{
				func_id = func.mVideoID;
				if (func_type.equals("1"))
				{
					func_id = func.albumId;
				}
				onAddCategoryResult(msgObj, func_id, func_type);
			}
			break;
		case TYPE_USERCATEGORY_UPDATED:
			VideoNode gfunc = videoManager.getNode(pendingPosition);
			String gfunc_type = gfunc.alias;
			int gfunc_id = 0;
			if (null != gfunc_type)
			{
				gfunc_id = gfunc.mVideoID;
				if (gfunc_type.equals("1"))
				{
					gfunc_id = gfunc.albumId;
				}
				onGetCategoryComplete(msgObj, gfunc_id, gfunc_type);
			}
			break;
		case TYPE_SNSSHARE_START:
			if (!isPaused)
				Toast.makeText(Activity_Search.this, getString(R.string.STR_START_SHARE), Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SNSSHARE_COMPLETE:
			forwardToShareClass(msgObj, Activity_Search.class);
			break;
		case TYPE_HOTKEYWORDLIST_COMPLETE:
			// arraylist stays null unless arg is 0 and id is positive, in which case the hot
			// keywords are read from their table; the flow receives the result either way.
			ArrayList<String> arraylist = null;
			if (msgObj.getArg() == 0)
			{
				if (msgObj.getId() > 0)
				{
					showStatus(false, null);
					arraylist = ((DBManager_HotKeywordList) DBManager_HotKeywordList.getInstance()).queryHotKeywords();
					if (null != arraylist)
					{
						KasLog.info("hotKey", "the number of hot keywords is " + arraylist.size());
						KasLog.info("hotKey", "the hotkeyword is " + arraylist.toString());
					}
				}
			}
			hotKeyFlow.setKeywords(arraylist);
			break;
		case TYPE_QQ_ACCESS:
			if (0 != msgObj.getId())
			{
				//授权出错
				if (!isPaused)
					Toast.makeText(Activity_Search.this, R.string.STR_UPDATE_SNSFAIL, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While the one-time notice is visible, any key only hides it and is consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if ((notifyView != null) && notifyView.getVisibility() == View.VISIBLE)
		{
			notifyView.setVisibility(View.GONE);
			SharedPreference_Manager.getInstance().setShowSearchNotify(this, false);
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Back while results are shown returns to the hot keywords instead of leaving the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		KasLog.verbose(logTag, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK && hotKeyFlow.getVisibility() == View.GONE)
		{
			hotKeyFlow.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	private void hideKeyboard()
	{
		KasUtil.hideSoftInput(this);
	}

	/**
	 * 显示正在使用的搜索关键字
	 */
	private void showSearchDropDown()
	{
		// Skipped while finishing, after onDestroy has set searchEdit to null, or when the
		// drop-down is already open.
		if (!isFinishing())
			if (null != searchEdit && !searchEdit.isPopupShowing())
				searchEdit.showDropDown();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Refresh does not search again; it only warns when there is no keyword. Other items go to the
	 * base class.
	 */
	@Override
	protected void handleMenuAction(View v, int itemId)
	{
		if (itemId == R.id.refresh)
		{
			if ((null == searchKey || searchKey.length() <= 0) && !isPaused)
				Toast.makeText(this, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
		}
		else
			super.handleMenuAction(v, itemId);
	}

	/**
	 * Has effect only while a load is in progress. With no rows yet, a set keyword shows network
	 * busy. Without a keyword, codes 501 to 504 show no Wi-Fi when neither Wi-Fi nor mobile is
	 * connected and network busy otherwise, and other codes show no video. With rows shown, a
	 * failed next page toasts, scrolls back one row and clears the loading flags so scrolling can
	 * retry.
	 */
	private void handleSearchError(IMsg msgObj)
	{
		isLoadingCategories = false;
		if (isLoadingInProgress)
		{
			if (msgObj.getId() != 0)
			{
				if (counter <= 0)
				{
					emptyLayout.setVisibility(View.VISIBLE);
					if (null != searchKey && searchKey.length() > 0)
					{
						showStatus(true, getString(R.string.s_network_busy));
					}
					else if (msgObj.getId() == 504 || msgObj.getId() == 503 || msgObj.getId() == 501
							|| msgObj.getId() == 502)
					{
						//显示相应的请求无结果错误
						if ((KasConfigManager.getInstance().wifiConnected == false)
								&& (KasConfigManager.getInstance().mobileConnected == false))
							showStatus(true, getString(R.string.s_no_wifi));
						else
							showStatus(true, getString(R.string.s_network_busy));
					}
					else
						showStatus(true, getString(R.string.s_no_video));
				}
				else
				{
					KasLog.info(logTag, "next page time out");
					if (!isPaused)
						Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
					int firstpos = listView.getFirstVisiblePosition();
					listView.setSelection(firstpos - 1);
					isLoadingMore = false;
					isLoadingInProgress = false;
				}
			}
			isNetworkReady = false;
		}
	}

	/**
	 * Fills suggestionList from the stored suggestions so that performSearch can keep the list and
	 * the suggestion provider at six entries.
	 */
	private void revertSearchKeywords()
	{

		KasLog.info(logTag, "revertSearchKeyword");
		// Suggestions are read from suggestions.db where the app's databases are, which is
		// opened or created here.
		String dir = getDatabasePath("suggestions.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir, null);
		if (null != db)
			readSuggestions(db);
		db.close();

	}

	/**
	 * Walks the table names in sqlite_master. When one named suggestions in any case is found,
	 * every value of its query column is appended to suggestionList in stored order; a database
	 * with no tables leaves the list untouched.
	 */
	private void readSuggestions(SQLiteDatabase db)
	{		
		List<String> tables = new ArrayList<String>();
		String[] collumns = new String[] { "name" };
		KasLog.info(logTag, "onQuerySuggestDBTable");
		Cursor c = db.query("sqlite_master", collumns, "type=\"table\"", null, null, null, null);
		if (c == null)
		{
			KasLog.debug(logTag, "onQuerySuggestDBTable fail to query the table sqlite_master");
			return;
		}
		if (!c.moveToFirst())
			return;
		do
		{

			if (c.getString(0).compareToIgnoreCase("suggestions") == 0)
			{
				collumns[0] = "query";
				Cursor cu = db.query("suggestions", collumns, null, null, null, null, null);
				if (cu == null)
					KasLog.debug(logTag, "query suggestions table failed!");
				else if (cu.moveToFirst())
				{
					do
					{
						suggestionList.add(cu.getString(0));
					} while (cu.moveToNext());
				}
				if (cu != null)
					cu.close();
			}
			tables.add(c.getString(0));
		} while (c.moveToNext());
		c.close();
	}

	/**
	 * Sends the keyword, the album or video id and the row position as result-tap feedback, and
	 * sets isNodeActionPending so no cancel goes out for this search. Null nodes and negative
	 * positions, such as the -1 for a loading row, are ignored.
	 */
	private void reportNodeAction(VideoNode node, int pos)
	{
		if (null != node && pos >= 0)
		{
			int aid = 0;
			String type = "0";
			isNodeActionPending = true;
			if (KasUtil.isAlbum(node))
			{
				aid = node.albumId;
				type = "1";
			}
			else
			{
				aid = node.mVideoID;
				type = "0";
			}			
			SNSManager.getInstance().searchFeedback(searchKey, String.valueOf(aid), type, pos);
		}
	}

	/**
	 * Reports the current key as abandoned, with position -1.
	 */
	private void cancelSearch()
	{
		isNodeActionPending = false;
		SNSManager.getInstance().searchFeedback(searchKey, null, null, -1);
	}

	/**
	 * 检查是否要显示查看更多项
	 */
	@Override
	protected void incrementCounter()
	{
		// A positive multiple of pageSize means a full page arrived and more may exist, so one
		// extra row is added and batchReached is set for the scroll prefetch. With a page size of
		// 20, 40 becomes 41, while 35 stays 35 and clears batchReached.
		if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0)
		{
			counter++;
			KasLog.verbose(logTag, "+++++count:" + counter);
			batchReached = true;
		}
		else
		{
			batchReached = false;
		}
	}

	/**
	 * Requests hot keywords for a category, sending "0" when cid is null; key, 1 and 50 are passed
	 * through unchanged.
	 */
	private void loadSearchPage(String key, String cid)
	{
		if (null == cid)
			cid = "0";
		SNSManager.getInstance().hotKeywordList2(key, cid, 1, 50);
	}

	/**
	 * Albums open album info. Non-episode videos with alias 2 or 3 play at once, other non-episode
	 * videos open video info, and episodic nodes open their episode list. Each tap on an existing
	 * node is reported as a result action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
	{


		VideoNode node = SearchVideoManager.getInstance().getNode(position);
		if (null == node)
		{
			KasLog.verbose(logTag, "Activity online------node is null--");
			return;
		}
		if (KasUtil.isAlbum(node))
		{
			showAlbumInfo(String.valueOf(node.albumId), node.alias);
		}
		else
		{
			if (node.episodeFlag == 0)
			{
				if (node.alias.equalsIgnoreCase("3") || node.alias.equalsIgnoreCase("2"))
					KasUtil.playVideo(context, String.valueOf(node.mVideoID), node.alias,node.sdiOnServer);
				else
					showVideoInfo(String.valueOf(node.mVideoID), node.alias,node.sdiOnServer, position, String.valueOf(node.albumId));
			}//分集
			else
				showEpisodes(node.mVideoID, position);
		}
		reportNodeAction(node, position);
	}
}
