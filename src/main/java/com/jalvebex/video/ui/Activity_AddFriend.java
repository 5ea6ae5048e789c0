/*
 * Lets the user search for other users, page through the results, and add, remove or greet any of
 * them. A search button or load-more scroll asks FriendManager for data. The replies come back as
 * messages to onMsg2, which keeps the shared counter and the adapter's row count in step, and each
 * row is read back from FriendManager by position. A row's menu button stores that row in
 * selectedItemIndex before the popup opens. The popup's handler then calls SNSManager, and the
 * completion message writes the new relation type through DBManager_Friend.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.UserHeadIcon;

import java.util.ArrayList;

/**
 * 加好友
 */
public class Activity_AddFriend extends Activity_CategoryBase implements AbsListView.OnScrollListener {
	private static final String		TAG	= KasLog.makeTag("Activity_AddFriend");

	/** 列表Adapter */
	private MyAdapter				adapter			= null;

	/** 好友ListView */
	private ListView				listView3		= null;

	/** 微博好友区域 */
	private LinearLayout			weiboLayout		= null;

	/** 搜索提示 */
	private LinearLayout			tipLayout		= null;

	/** 搜索框 */
	private EditText				searchEdit		= null;

	/** menu 定义 */
	private static final Object[][]	menuItems	= new Object[][]
												{
			{ KasConfigManager.app.getString(R.string.str_useinfo_addfriend), Integer.valueOf(0) },
			{ KasConfigManager.app.getString(R.string.str_useinfo_sayhello), Integer.valueOf(1) } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the init check, so a page that closes early still has a content
		// view. When the app is not initialized, initViews never runs and every view field stays
		// null.
		setContentView(R.layout.addfriend_page);
		if (!VideoBoxApp.mbInited) {
			finish();
			return;
		}
		this.context = this;
		// onMsg2 handles messages only while selectedIndex equals lastPageIndex. This page uses 23
		// here and in onResume's setPageType call.
		this.selectedIndex = 23;
		initViews();
		showStatus(false, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPageType(23);
		kasAnalyse.logSimpleEvent("VIEW_AddFriend");
	}

	/**
	 * 查找viewitem，并初始化
	 */
	private void initViews() {
		initTitleBar(getString(R.string.str_addfriend));
		leftButton.setVisibility(View.INVISIBLE);
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
		// The weibo area is hidden, and its two click handlers below do nothing.
		weiboLayout.setVisibility(View.GONE);
		findViewById(R.id.rl_sina_weibo_friend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 暂无操作
			}
		});
		findViewById(R.id.rl_qq_weibo_friend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 暂无操作
			}
		});

		searchEdit = (EditText) findViewById(R.id.et_search_friend);
		tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
		tipLayout.setVisibility(View.GONE);
		ImageView iv = (ImageView) findViewById(R.id.iv_search_close);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the search tip also drops counter to 0 and shrinks the adapter to zero
				// rows, so the list empties and its empty view shows.
				tipLayout.setVisibility(View.GONE);
				counter = 0;
				updateCount(counter);
			}
		});

		Button b = (Button) findViewById(R.id.btn_search_friend);
		b.setOnClickListener(searchClickListener2);

		showPopupMenu(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where the
															// click
															// happened
					View view, // The view within the AdapterView that
								// was clicked
					int position, // The position of the view in the
									// adapter
					long id // The row id of the item that was clicked
			) {
				popupWindow.dismiss();
				// selectedItemIndex was set from the row's menu-button tag in moreClickListener
				// before the popup opened.
				RelationItem item = FriendManager.getInstance().getRelationItem(selectedItemIndex);
				if (item != null) {
					if (position == 0) {// 添加好友/取消好友
						int isFriend = 0;
						// A relation type of 1 or 3 means the user is already a friend, so the
						// first entry removes them; any other value, e.g. 0, adds them. The result
						// arrives later as TYPE_DELFRIEND_COMPLETE or TYPE_ADDFRIEND_COMPLETE.
						int num = KasUtil.parseLongAsInt(item.relationType);
						if (num == 1 || num == 3)
							isFriend = 1;

						// The progress shown here is dismissed with the same STR_HOLD_ON text when
						// the add or delete completes in onMsg2.
						showProgress(getString(R.string.STR_HOLD_ON));
						if (isFriend != 0) {
							// 删除好友
							SNSManager.getInstance().delFriend(item.userId);
						} else {
							// 	添加好友
							SNSManager.getInstance().addFriend(item.userId);
						}
					} else if (position == 1) {// 打招呼
						showReplyDialog(item.userId);
					}
				}
			}
		});

		listView3 = (ListView) findViewById(R.id.list);
		listView3.setScrollingCacheEnabled(false);
		adapter = new MyAdapter(context);
		listView3.setAdapter(adapter);
		listView3.setOnScrollListener(this);
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView
															// where the
															// click
															// happened
					View view, // The view within the AdapterView that
								// was clicked
					int position, // The position of the view in the
									// adapter
					long id // The row id of the item that was clicked
			) {
				// Rows are read from FriendManager by list position; the adapter holds only a
				// count. Rows with no item do not respond to a click.
				RelationItem item = FriendManager.getInstance().getRelationItem(position);
				if (item != null) {
					Intent intent = new Intent();
					intent.setClass(context, Activity_UserInfo.class);
					intent.putExtra("com.jalvebex.video.userid", item.userId);
					context.startActivity(intent);
				}
			}
		});
		// rl_empty is shown whenever the adapter's count is 0.
		listView3.setEmptyView(findViewById(R.id.rl_empty));
	}

	/**
	 * 搜索
	 */
	private void doSearch() {
		String key = searchEdit.getText().toString();
		// A blank or whitespace-only keyword such as "  " trims to length 0 and starts no search.
		// A valid one is passed to searchUserList3, whose progress comes back as the
		// TYPE_SEARCHUSERLIST_* messages.
		if (key == null || key.trim().length() == 0) {
			return;
		}
		FriendManager.getInstance().searchUserList3(key, true);
	}

	/**
	 * 更新列表数量
	 * 
	 * @param count
	 */
	public void updateCount(int count) {
		if (adapter != null) {
			// The list shows exactly count rows, and getView fetches each row's data itself.
			// notifyDataSetChanged is what makes the ListView pick up a new count.
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		// 判断网络
		if (KasUtil.isNetworkAvailable()) {
			LoginManager lm = LoginManager.getInstance();
			// Loading goes ahead when there is no LoginManager instance or the user is logged in.
			// With no network, the toast is skipped while the page is paused.
			if (lm == null || lm.isLoggedIn()) {
				// 加载数据
				FriendManager.getInstance().nextPageSearchUserList2();
			}
		} else {
			if (!isPaused) {
				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * 点击搜索
	 */
	protected View.OnClickListener	searchClickListener2	= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																// The keyboard is hidden and the old result tip
																// cleared before the new search starts.
																KasUtil.hideSoftInput(Activity_AddFriend.this);
																// 隐藏搜索提示
																tipLayout.setVisibility(View.GONE);
																// 搜索
																doSearch();
															}
														};

	/** 菜单按钮 */
	private android.view.View.OnClickListener	moreClickListener	= new View.OnClickListener() {

																			@Override
																			public void onClick(View arg0) {
																				// The tag is the row position that getView stored on
																				// this button. It stays in selectedItemIndex for the
																				// popup's handler and for the add/delete completion.
																				selectedItemIndex = (Integer) arg0
																						.getTag();

																				boolean isFriend = false;
																				// The friend state for the label is read from
																				// DBManager_Friend. Because the completion handler
																				// writes the new relation type there, the next open
																				// shows add or cancel correctly.
																				RelationItem relaitem = ((DBManager_Friend) DBManager_Friend
																						.getInstance())
																						.queryRelationItem(selectedItemIndex);
																				int num = KasUtil.parseLongAsInt(relaitem.relationType);
																				if (num == 1 || num == 3)
																					isFriend = true;
																				int state = 0;
																				if (isFriend)
																					state = 1;
																				ArrayList<String> menu = new ArrayList<String>();
																				for (int i = 0, l = menuItems.length; i < l; i++) {
																					if (((Integer) menuItems[i][1])
																							.intValue() == 0) {
																						String text = getString(R.string.str_useinfo_addfriend);
																						if (state > 0)
																							text = getString(R.string.str_useinfo_cancelfriend);
																						menu.add(text);
																					} else
																						menu.add((String) menuItems[i][0]);
																				}
																				// The labels are built fresh on every tap, in
																				// menuItems order, so the popup position 0 or 1
																				// matches the action codes its handler checks.
																				togglePopup(arg0, 0, 0, menu);
																			}
																		};

	@Override
	public void onMsg2(IMsg msg) {
		// 判断是否为当前页面
		if (selectedIndex != lastPageIndex) {
			return;
		}
		switch (msg.getType()) {
		case TYPE_SEARCHUSERLIST_START:// 开始搜索
			isLoadingInProgress = true;
			showLoading(true);
			// The message id carries the row count, and counter is set from it before being
			// incremented and pushed to the adapter.
			counter = msg.getId();
			incrementCounter();
			updateCount(counter);
			break;
		case TYPE_SEARCHUSERLIST_COMPLETE:// 搜索结束
			isLoadingMore = false;
			showLoading(false);
			int errCode = msg.getArg();
			if (errCode == 0) {// 返回成功
				counter = msg.getId();
				// A count of 0 or less shows the no-data status. Otherwise the tip reads the
				// search_result text followed by the keyword in brackets, e.g. "(tom)" for keyword
				// tom.
				if (counter <= 0) {// 没有数据
					KasLog.debug(TAG, "=====no video");
					showStatus(true, getString(R.string.STR_NO_DATA));
				} else {
					tipLayout.setVisibility(View.VISIBLE);
					if (msg.getData() != null) {
						String keyword = (String) msg.getData();
						TextView t = (TextView) tipLayout.findViewById(R.id.tv_friend);
						StringBuilder sb = new StringBuilder(getString(R.string.search_result));
						sb.append("(").append(keyword).append(")");
						t.setText(sb.toString());
					}
					showStatus(false, null);// 隐藏提示信息
					KasLog.debug(TAG, "=====count:" + counter);
					incrementCounter();
				}
				KasLog.info(TAG, "check search, end search");
				// The adapter is updated on both success paths, including an empty result. On
				// error the previous count stays.
				updateCount(counter);// 更新数量
			} else {// 返回错误
				showStatus(true, getString(R.string.s_network_busy));
			}
			isLoadingInProgress = false;
			break;
		case TYPE_SEARCHUSERLIST_DB_READY:// 本地数据完毕
			errCode = msg.getArg();
			if (errCode == 0) {
				int dbcount = msg.getId();
				// 正在加载更多
				if (counter > 0 && isLoadingMore) {
					counter--;
				}
				// Database rows mean FriendManager.query() still has work to do. For that reason
				// isLoadingInProgress is cleared only in the other branches.
				if (dbcount > 0) {// 有数据
					// 查询
					FriendManager.getInstance().query();
				} else {
					if (counter > 0) {// 已经有内容了
						// 显示正确返回数量
						tipLayout.setVisibility(View.VISIBLE);
						updateCount(counter);
					} else {// 没有数据
						showStatus(true, getString(R.string.STR_NO_DATA));
					}
					isLoadingInProgress = false;
				}
			} else {// 无数据
				showStatus(true, getString(R.string.STR_NO_DATA));
				isLoadingInProgress = false;
			}
			// 停止加载
			isLoadingMore = false;
			// 隐藏加载
			showLoading(false);
			break;
		// Add and delete share one handler. On success the selected item gets relation type "1"
		// after an add and "0" after a delete, and it is saved, which changes the label
		// moreClickListener builds next time.
		case TYPE_ADDFRIEND_COMPLETE:// 添加好友完成
		case TYPE_DELFRIEND_COMPLETE:// 删除好友完成
			dismissProgressFor(getString(R.string.STR_HOLD_ON));
			errCode = msg.getArg();
			if (errCode == 0) {
				Toast.makeText(this, getString(R.string.STR_ACTION_SUCCESS), Toast.LENGTH_SHORT).show();
				RelationItem item = FriendManager.getInstance().getRelationItem(selectedItemIndex);
				if (msg.getType() == IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE)
					item.relationType = String.valueOf(1);
				else
					item.relationType = String.valueOf(0);
				((DBManager_Friend) DBManager_Friend.getInstance()).updateRelationItem(item);
			} else
				Toast.makeText(this, getString(R.string.STR_ACTION_FAILED), Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SENDMESSAGE_START:
			// 显示正在添加
			showProgress(getString(R.string.STR_ADDING));
			break;
		// The progress is dismissed with the same STR_ADDING text that TYPE_SENDMESSAGE_START used
		// to show it.
		case TYPE_SENDMESSAGE_COMPLETE:
			dismissProgressFor(getString(R.string.STR_ADDING));
			errCode = msg.getArg();
			if (errCode == 0) {// 打招呼成功
				KasUtil.hideSoftKeyboard(this);
				Toast.makeText(context, getString(R.string.STR_SEND_MESSAGE_SUCCESS), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, getString(R.string.STR_SEND_MESSAGE_FAILED), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 判断是否到末尾行
		if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE
				&& batchReached && (counter - 1) % pageSize == 0 && !isLoadingMore) {
			// The flag is set before loadNextPage so later scroll callbacks cannot start a second
			// load. It is cleared by the COMPLETE and DB_READY messages. Loading starts only when
			// the last row (index counter - 1) is visible and counter - 1 is a whole number of
			// pages. For example, with pageSize 20, counter 21, firstVisibleItem 12 and 9 visible
			// rows: 21 > 20 and 20 % 20 == 0, so loading starts if batchReached holds.
			isLoadingMore = true;
			KasLog.info(TAG, "=====next page node count:" + counter);
			// 执行加载更多
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll-state changes go to the base class's onListScrollState handler.
		onListScrollState(view, scrollState);
	}

	/**
	 * The adapter stores only a row count. getItem and getItemId both return the position, and
	 * getView reads the data from FriendManager.
	 */
	private final class MyAdapter extends BaseAdapter {
		private LayoutInflater	inflater;
		private int				count	= 0;

		/**
		 * 设置数量
		 * 
		 * @param ct
		 */
		public void setCount(int ct) {
			this.count = ct;
		}

		public MyAdapter(Context context) {

			// 获得LayoutInflater实例
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return count;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_list_item, null);
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.avatar = (UserHeadIcon) convertView.findViewById(R.id.iv_avatar);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state);
				holder.videoNameText = (TextView) convertView.findViewById(R.id.tv_video_name);
				holder.detailText = (TextView) convertView.findViewById(R.id.tv_video_detail);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
				holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_item_more);
				// The menu listener and its visibility are set once, when a row view is first
				// created. Recycled views keep them.
				holder.moreButton.setOnClickListener(moreClickListener);
				holder.moreButton.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 判断是否是"加载更多"行
			boolean isLoadMoreRow = ((position > 0) && position == count - 1) && position < Integer.MAX_VALUE && batchReached
					&& ((count - 1) % pageSize == 0);
			// Both branches set all three visibilities, because a recycled view may last have been
			// used as the other kind of row.
			if (isLoadMoreRow) {
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);
			} else {
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
			}
			RelationItem item = FriendManager.getInstance().getRelationItem(position);
			if (item != null) {
				int defaultPic = R.drawable.myinfo_default_icon;
				// The position tag tells moreClickListener which row's button was tapped.
				holder.moreButton.setTag(Integer.valueOf(position));

				// When the nickname is null or empty, the account name is shown instead.
				if (item.nickname != null && item.nickname.length() > 0)
					holder.nameText.setText(item.nickname);
				else
					holder.nameText.setText(item.account);
				String sex = item.gender;
				// Only a gender of "f" or "F" gets the female icon and default picture. Any other
				// value, including null, gets the male ones.
				if (sex != null && sex.equalsIgnoreCase("f")) {
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
					defaultPic = R.drawable.myinfo_default_icon_f;
				} else
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
				// thumbnail
				String sURL = item.headIcon;
				if (sURL != null) {
					// The avatar's file name is derived from the URL with KasUtil.encode. Passing
					// context as IDispThumbnail relies on this activity implementing that
					// interface.
					String imgFileName = KasUtil.encode(sURL);
					holder.avatar.loadView(sURL, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, imgFileName,
							null, null, defaultPic);
				} else {
					holder.avatar.setImageResource(defaultPic);
				}
				holder.avatar.setUserId(item.userId);

				// These views are hidden on every bind, so recycled rows never show video fields
				// on this page.
				holder.videoNameText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.GONE);

				String detail = item.signName;
				holder.detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				holder.detailText.setText(detail);
				holder.stateIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ProgressBar		loadingBar;
			TextView		ctrlText;
			RelativeLayout	itemLayout;
			UserHeadIcon	avatar;
			TextView		nameText;
			TextView		videoNameText;
			TextView		detailText;
			ImageView		stateIcon;
			TextView		countText;
			ImageView		moreButton;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed here, so the base class never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
