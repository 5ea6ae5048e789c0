package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.database.DBManager_Notify;
import com.jalvebex.video.datastruct.NotifyItem;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.uimanager.NotifyManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.MsgDlgAdapter;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.Map;

/**
 * @ClassName: Activity_Message
 * @Description: 我的消息界面
 * 
 */
public class Activity_Message extends Activity_CategoryBase implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener ,PullToRefreshListView.OnRefreshListener
{
	private static final String TAG = KasLog.makeTag("Activity_Message");
	private String lastAccount = null;
	private String currentType = "1";
	private View_Message currentView = null;
	private int replyNewCount = 0;
	private int systemNewCount = 0;
	private int replyBaseCount = 0;
	private int systemBaseCount = 0;
	private KasListViewDialog itemMenuDialog = null;

	private MsgDlgAdapter menuAdapter = null;
	/**
	 * Each tab is {label, type code}. The index is the pager page. The code becomes currentType
	 * and is the key into KasConfigManager valueMap for badge counts. Page 1 is "8" and page 2 is
	 * "4".
	 */
	private static final String[][] tabs =
	{
			{ KasConfigManager.application.getString(R.string.STR_REPLY),  "1"},
			{ KasConfigManager.application.getString(R.string.STR_PERSONAL_MSG),  "8" },
			{ KasConfigManager.application.getString(R.string.STR_SYSTEM_MESSAGE),  "4" } };
	/**
	 * Each row is {action id, string resource}. Dialog rows follow this order, so onKasItemClick
	 * maps the clicked index back to an action id through this table.
	 */
	private static final Integer[][] popMenuItems =
	{
			{ 2011 , R.string.str_view_reply}, 
			{ 2012 , R.string.STR_REPLY},
			{ 2013 , R.string.popmenu_delete}};
	private TextView replyTab = null;
	private TextView systemTab = null;
	private TextView atMeTab = null;
	private TextView replyBadge = null;
	private TextView systemBadge = null;
	private TextView atMeBadge = null;
	private boolean needRefresh = false;
	private String savedTable = null;
	private int currentPage = 0;
	/**
	 * Message 1 loads the current tab and drops cached rows. onCreate posts it, so the first load
	 * runs after onCreate returns.
	 */
	private android.os.Handler handler = new android.os.Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1:
					requestData(true);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_page);
		// Without app initialisation the screen closes right after setting the layout.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}

		context = this;
		// 18 is this screen's page index. onMsg only handles messages while it matches
		// lastPageIndex.
		selectedIndex = 18;
		initViews();
		lastAccount = SharedPreference_Manager.getInstance().getAccountName();
		handler.sendEmptyMessage(1);

	}

	@Override
	protected void handleMenuAction(View view, int menuAction) {
		if (menuAction == R.id.refresh){
			refresh();
		}
		else {
			super.handleMenuAction(view, menuAction);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Views are released before the pager and cache are dropped. A page that was never created
		// is skipped.
		if(viewPager != null){
			for(int i=0;i<tabs.length;i++){
				View_Message view = (View_Message) viewCache.get(i);
				if(view != null){
					view.release();
				}
			}
			viewPager = null;
		}
		if (viewCache != null)
		{
			viewCache.clear();
			viewCache = null;
		}
		if (itemMenuDialog != null)
		{
			itemMenuDialog.release();
			itemMenuDialog = null;
		}
		replyBadge = null;
		systemBadge = null;
		atMeBadge = null;
		replyTab = null;
		systemTab = null;
		atMeTab = null;
	}
	
	@Override
	protected void onPause()
	{

		super.onPause();
		// The friend database's current table is remembered only when leaving temporarily.
		// onResume switches back to it if another screen selected a different table meanwhile.
		if (!isFinishing())
		{
			savedTable = FriendManager.getInstance().getDatabase().getCurrentTable();
		}
	}

	@Override
	protected void onResume()
	{
		// A loading footer was showing when the screen was left, so the current tab's rows are
		// re-read from the database before resuming.
		if (isLoadingMore)
		{
			isLoadingMore = false;

			if (currentType.equals("8"))
				FriendManager.getInstance().query();
			else
				NotifyManager.getInstance().queryNotify(currentType);
		}
		super.onResume();
		setPageType(18);
		if (savedTable != null) {
			DBManager_Friend db = (DBManager_Friend) FriendManager.getInstance().getDatabase();
			String url = db.getCurrentTable();
			KasLog.info(TAG, "mOrgDBTable = " + savedTable + "  curTable = " + url);
			if (!savedTable.equals(url))
			{
				db.selectTable(savedTable);
				FriendManager.getInstance().query();
			}
		}
		if (lastAccount != null)
		{
			String account = SharedPreference_Manager.getInstance().getAccountName();
			// A different account is logged in. The tab is reloaded now and the badges are hidden.
			// needRefresh makes the next tab switch refetch as well.
			if (!lastAccount.equals(account))
			{
				needRefresh = true;
				lastAccount = account;
				requestData(true);
				replyBadge.setVisibility(View.GONE);
				systemBadge.setVisibility(View.GONE);
				atMeBadge.setVisibility(View.GONE);
			}
		}
		//统计
		kasAnalyse.logSimpleEvent("VIEW_Message");
	}

	private void initViews()
	{
		// init title
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.STR_MY_MESSAGE);

		title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		

		findViewById(R.id.btn_title_right).setVisibility(View.GONE);
		
		if(viewPager == null){
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_message);
			KasPageAdapter adapter = new KasPageAdapter(context, tabs);
			viewPager.setAdapter(adapter);
	        viewPager.setOnPageChangeListener(adapter);
	        viewPager.setVisibility(View.VISIBLE);
		}
        currentPage = 0;
        viewPager.setCurrentItem(0, false);
		
		
		replyTab = (TextView) findViewById(R.id.btn_reply_msg);
		findViewById(R.id.rl_reply_msg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
				String str = valueMap != null ? valueMap.get("1") : null;
				int badgeCount = KasUtil.toInt(str);
				// Tapping the tab that is already selected reloads only when its badge count is
				// non-zero. Tapping another tab just moves the pager, and onPageChanged then
				// selects it.
				if (replyTab.isSelected())
				{
					if (badgeCount != 0)
						selectTab(0);
				}
				else
					viewPager.setCurrentItem(0, false);
			}
		});
		
		systemTab = (TextView) findViewById(R.id.btn_system_msg);
		findViewById(R.id.rl_system_msg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
				String str = valueMap != null ? valueMap.get("4") : null;
				int badgeCount = KasUtil.toInt(str);
				if (systemTab.isSelected())
				{
					if (badgeCount != 0)
						selectTab(2);
				}
				else
					viewPager.setCurrentItem(2, false);
			}
		});
		
		atMeTab = (TextView) findViewById(R.id.btn_atme);
		findViewById(R.id.rl_atme).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
				String str = valueMap != null ? valueMap.get("8") : null;
				int badgeCount = KasUtil.toInt(str);
				if (atMeTab.isSelected())
				{
					if (badgeCount != 0)
						selectTab(1);
				}
				else
					viewPager.setCurrentItem(1, false);
			}
		});
		
		replyBadge = (TextView) findViewById(R.id.tv_notify_reply);
		systemBadge = (TextView) findViewById(R.id.tv_notify_system);
		atMeBadge = (TextView) findViewById(R.id.tv_atme);

		Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
		if (valueMap != null) {
			for (Map.Entry<String, String> entry : valueMap.entrySet()) {
				String str = entry.getValue();
				String key = entry.getKey();
				if (key.equals("1")) {
					setBadgeText(replyBadge, str);
				} else if (key.equals("4")) {
					setBadgeText(systemBadge, str);
				} else if (key.equals("8")) {
					setBadgeText(atMeBadge, str);
				}
			}
		}
		setTabSelected(0);
	}
	
	/**
	 * The index follows the pager: 0 is the reply tab, 1 the at-me tab, 2 the system tab.
	 */
	private void setTabSelected(int actIndex){
		switch (actIndex) {
		case 0:
			replyTab.setSelected(true);
			systemTab.setSelected(false);
			atMeTab.setSelected(false);
			break;
		case 1:
			replyTab.setSelected(false);
			systemTab.setSelected(false);
			atMeTab.setSelected(true);
			break;
		case 2:
			replyTab.setSelected(false);
			systemTab.setSelected(true);
			atMeTab.setSelected(false);
			break;
		default:
			break;
		}
	}
	private void refresh()
	{

		// Skipped while a list load started in onSearchStart has not finished.
		if (isPaused)
			return;
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if (lm != null)
			{
				if (!lm.isLoggedIn())
				{
					showEmptyState(true, getString(R.string.str_inbox_login_notify));
					if (currentView != null && currentView.isLoading())
					{
						currentView.refresh();
						currentView.setLoading(false);
					}
				}
				else if (currentType.equals("8"))
				{
					FriendManager.getInstance().loadMsgUserList(true);
				}
				else
				{
					NotifyManager.getInstance().loadNotifyList(currentType, true);
				}
	
			}

		}
		else
		{
			showEmptyState(true, getString(R.string.s_no_available_network));
			// Without network the list is emptied and any pull-to-refresh spinner is stopped,
			// because no request is sent.
			counter = 0;
			setItemCount(counter);
			if (currentView != null && currentView.isLoading())
			{
				currentView.refresh();
				currentView.setLoading(false);
			}
		}

	}

	private void loadMore()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			// Unlike refresh, a missing LoginManager does not block loading the next page.
			if (lm == null || lm.isLoggedIn())
			{
				if (currentType.equals("8"))
					FriendManager.getInstance().nextPageMsgUserList2();
				else
				{
					// Reply and system pages pass their unseen count along with the next-page
					// request.
					int newCount = 0;
					if(currentType.equals("1")){
						newCount = replyNewCount;
					}else if(currentType.equals("4")){
						newCount = systemNewCount;
					}
					NotifyManager.getInstance().nextPage5(currentType, newCount);
				}
				return;
			}
		}
		else
		{
			if (!inBackground)
			{
				Toast.makeText(this,getString(R.string.s_no_available_network),Toast.LENGTH_SHORT).show();
			}
		}
		// No request went out, so no result will clear hasMoreData; the footer asks again.
		hasMoreData = false;
	}

	/**
	 * 设置高亮文字
	 * @param strNew
	 * @param context
	 * @param strBegin
	 * @param strEnd
	 * @param imgId 
	 * @return
	 */
	private Spanned highlightText(String strNew, Context context, String strBegin, String strEnd, int imgId)
	{
		// Returns null when any of the three strings is null. Each run from strBegin through the
		// first strEnd after it, inclusive, is wrapped in a font tag. For "hi @bob ok" with "@"
		// and " " the result is "hi <font color=N>@bob </font>ok". A strBegin with no strEnd after
		// it is highlighted to the end of the text.
		String strRe = null;
		if (strNew != null && strBegin != null && strEnd != null)
		{
			strRe = strNew;
			strRe = KasUtil.normalizeText(strRe);
			if (strRe.contains(strBegin))
			{
				int nIndex = strRe.indexOf(strBegin);
				if (-1 != nIndex)
				{
					nIndex = strRe.indexOf(strEnd, nIndex);
					if (-1 != nIndex)
					{
						// The color resource is written into the tag as its decimal int value.
						int nColor = context.getResources().getColor(R.color.name_green);
						StringBuilder builder = new StringBuilder();
						builder.append(strRe.subSequence(0, strRe.indexOf(strBegin)));
						builder.append("<font color=").append(nColor).append(">");
						builder.append(strRe.substring(strRe.indexOf(strBegin), nIndex + 1));
						builder.append("</font>");
						// strRe keeps only the unprocessed remainder, while builder holds
						// everything already emitted.
						strRe = strRe.substring(nIndex + 1, strRe.length());
						// highlight every further mention in the remaining text
						while (true)
						{
							// bContinue means no further match starts in the remainder, which is
							// then appended unchanged. Otherwise the unterminated match has
							// already been written to the end of the text.
							boolean bContinue = false;
							if (strRe.contains(strBegin))
							{
								nIndex = strRe.indexOf(strBegin);
								if (-1 != nIndex)
								{
									nIndex = strRe.indexOf(strEnd, nIndex);
									if (-1 != nIndex)
									{
										builder.append(strRe.subSequence(0, strRe.indexOf(strBegin)));
										builder.append("<font color=").append(nColor).append(">");
										builder.append(strRe.substring(strRe.indexOf(strBegin), nIndex + 1));
										builder.append("</font>");
										strRe = strRe.substring(nIndex + 1, strRe.length());
										// Looks for the next complete match in the shortened
										// remainder.
										continue;
									}
									builder.append(strRe.subSequence(0, strRe.indexOf(strBegin)));
									builder.append("<font color=").append(nColor).append(">");
									builder.append(strRe.substring(strRe.indexOf(strBegin), strRe.length()));
									builder.append("</font>");
								}
								else
									bContinue = true;
							}
							else
								bContinue = true;
							if (bContinue)
							{
								strRe = builder.append(strRe).toString();
							}
							else
							{
								strRe = builder.toString();
							}
							break;
						}
					}
				}
			}
			
			Spanned spanRet = null;
			if (imgId != 0)
			{
				// The resource id travels as the img src and is parsed back to an int by the
				// ImageGetter below.
				String safetyString = "<img src=\"" + imgId + "\" />" + strRe;
			    Html.ImageGetter imageGetter = new Html.ImageGetter() {
			        
			        @Override
			        public Drawable getDrawable(String source) {
			            int id = Integer.parseInt(source);
			              Drawable image = getResources().getDrawable(id);
			              // A drawable with no bounds draws at zero size, so its intrinsic size is
			              // applied.
			              image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			              return image;
			        }

				};
				spanRet = Html.fromHtml(safetyString, imageGetter, null);
			}
			else
			{
				spanRet = Html.fromHtml(strRe);
			}
			return spanRet;
		
		}

		return null;
	}
	private void onSearchStart(IMsg imsg)
	{
		// counter is updated even when the method returns below, but the list is resized only
		// after that check.
		counter = imsg.getArg1();
		// A pull-to-refresh already in progress owns the list, so this start event does not show a
		// second loading state.
		if (currentView == null || currentView.isLoading())
			return;
		isLoadingInProgress = true;
		// isPaused makes refresh() return early until a result or an empty outcome clears it.
		isPaused = true;
		setLoadingVisible(isLoadingInProgress || hasMoreData);
		// The personal-message list counts its footer row through incrementCounter. The
		// notification lists add one row when the count is a non-zero multiple of pageSize: if
		// pageSize were 20, 20 rows become 21.
		if (currentType.equals("8"))
			incrementCounter();
		else if (counter < Integer.MAX_VALUE
				&& (counter % pageSize) == 0 && counter > 0)
		{
			++counter;
			KasLog.debug(TAG, "staRT SEARCH+++++count:" + counter);
		}

		setItemCount(counter);
	}
	
	private void onSearchFinished(IMsg imsg)
	{
		if (imsg.getArg2() == 0)
		{
			int mCount = imsg.getArg1();
			// Removes the footer row added in onSearchStart while a page fetch was pending.
			if (counter > 0 && hasMoreData)
			{
				--counter;
			}
			// A non-empty result is read back from the database through the managers. An empty one
			// shows the empty state and ends any pull-to-refresh here.
			if (mCount > 0)
			{
				if (currentType.equals("8"))
					FriendManager.getInstance().query();
				else
					NotifyManager.getInstance().queryNotify(currentType);
			}
			else
			{
				if (currentType.equals("1"))
					showEmptyState(true, getString(R.string.STR_NO_REPLY));
				else
					showEmptyState(true, getString(R.string.STR_NO_MESSAGE));
				counter = 0;
				setItemCount(counter);
				if (currentView != null && currentView.isLoading())
				{
					currentView.refresh();
					currentView.setLoading(false);
				}
				isPaused = false;
			}
		}
		else
		{
			if (currentType.equals("1"))
				showEmptyState(true, getString(R.string.STR_NO_REPLY));
			else
				showEmptyState(true, getString(R.string.STR_NO_MESSAGE));
			if (currentView != null && currentView.isLoading())
			{
				currentView.refresh();
				currentView.setLoading(false);
			}
			isPaused = false;
		}
		hasMoreData = false;
		isLoadingInProgress = false;
		setLoadingVisible(isLoadingInProgress || hasMoreData);
	}
	
	private void onNotifyResult(IMsg imsg)
	{
		hasMoreData = false;
		isLoadingInProgress = false;
		setLoadingVisible(isLoadingInProgress || hasMoreData);
		int rc = imsg.getArg2();
		if (rc == 0)
		{
			counter = imsg.getArg1();
			if (counter <= 0)
			{
				KasLog.debug(TAG, "=====no video");
				if (currentType.equals("1"))
					showEmptyState(true, getString(R.string.STR_NO_REPLY));
				else
					showEmptyState(true, getString(R.string.STR_NO_MESSAGE));
			}
			else
			{
				showEmptyState(false, null);
				KasLog.debug(TAG, "=====count:" + counter);
				// The base count is taken from the top item's serialNo only when the result holds
				// at most 50 rows.
				if (counter <= KasUtil.toInt("50"))
				{
					NotifyItem item = NotifyManager.getInstance().getNotifyItem(0);
					if (item != null){
						if (currentType.equals("1"))
							replyBaseCount = KasUtil.toInt(item.serialNo);
						else if (currentType.equals("4"))
							systemBaseCount = KasUtil.toInt(item.serialNo);
					}
				}
				int count = 0;
				// serialNo of the last loaded item minus the base taken from the top item gives
				// the unseen count. A base of 30 and a last serialNo of 35 yields 5. A last
				// serialNo at or below the base yields 0.
				NotifyItem item = NotifyManager.getInstance().getNotifyItem(counter - 1);
				if (item != null)
				{
					count = KasUtil.toInt(item.serialNo);
				}
				
				int baseCount = 0;
				if (currentType.equals("1")){
					baseCount = replyBaseCount;
					if(count > replyBaseCount){
						replyNewCount = count - replyBaseCount;
					}else{
						replyNewCount = 0;
					}
				}else if (currentType.equals("4")){
					baseCount = systemBaseCount;
					if(count > systemBaseCount){
						systemNewCount = count - systemBaseCount;
					}else{
						systemNewCount = 0;
					}
				}
				batchReached = true;
				// When the row count equals the stored base, batchReached is cleared and no footer
				// row or further page is offered. Otherwise a non-zero multiple of pageSize gets
				// one extra row for the loading footer, so 40 rows become 41.
				if (counter == baseCount)
				{
					batchReached = false;
				}
				else if (counter < Integer.MAX_VALUE
						&& (counter % pageSize) == 0 && counter > 0)
				{
					++counter;
					KasLog.debug(TAG, "+++++count:" + counter);
				}
			}
			KasLog.info(TAG, "check search, end search");
			setItemCount(counter);
			// The badge count for this tab is reset only if the map already has the key. The
			// TYPE_NOTIFY message sent next reaches onMsg, which redraws all three badges from the
			// map.
			if (KasConfigManager.getInstance().valueMap != null && KasConfigManager.getInstance().valueMap.containsKey(currentType))
				KasConfigManager.getInstance().valueMap.put(currentType, "0");
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
		}
		else
		{
			showEmptyState(true, getString(R.string.s_network_busy));
		}
		if (currentView != null && currentView.isLoading())
		{
			currentView.refresh();
			currentView.setLoading(false);
		}
		isPaused = false;
	}
	
	private void onMsgListResult(IMsg imsg)
	{
		hasMoreData = false;
		setLoadingVisible(false);
		int rc = imsg.getArg2();
		if (rc == 0)
		{
			counter = imsg.getArg1();
			if (counter <= 0)
			{
				KasLog.debug(TAG, "=====no video");				
				showEmptyState(true, getString(R.string.STR_NO_MESSAGE));
			}
			else
			{
				showEmptyState(false, null);
				KasLog.debug(TAG, "=====count:" + counter);
				incrementCounter();
			}
			KasLog.info(TAG, "check search, end search");
			setItemCount(counter);
			if (KasConfigManager.getInstance().valueMap != null && KasConfigManager.getInstance().valueMap.containsKey(currentType))
				KasConfigManager.getInstance().valueMap.put(currentType, "0");
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
		}
		else
		{
			showEmptyState(true, getString(R.string.s_network_busy));
		}
		if (currentView != null && currentView.isLoading())
		{
			currentView.refresh();
			currentView.setLoading(false);
		}
		isPaused = false;
	}

	@Override
	public void onMsg2(IMsg imsg)
	{
		// Messages are ignored unless this screen, page 18 as set in onCreate, is the page
		// currently shown.
		if (selectedIndex != lastPageIndex)
			return;
		switch (imsg.getType())
		{
		case TYPE_USERMANAGER_LOGIN:
		{
			int rc = imsg.getArg1();
			if (rc == 0)
			{

				int actionid = imsg.getArg2();
				switch (actionid)
				{
				// 136 is the action id passed to login from the empty-state image, so a login
				// started there reloads the current tab.
				case 136:
					requestData(true);
					break;

				}
			}
			else
			{
				KasLog.error(TAG, "login failed");
			}
		}
			break;
		case TYPE_REPLYCOMMENT_COMPLETE:
			super.onMsg2(imsg);
			if (imsg.getArg1() == 0)
			{
				Toast.makeText(Activity_Message.this, R.string.STR_REPLY_MESSAGE_SUCCESS,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case TYPE_NOTIFY:
		{
			int rc = imsg.getArg2();
			if (rc == 0)
			{
				Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
				if (valueMap != null) {
					for (Map.Entry<String, String> entry : valueMap.entrySet()) {
						String str = entry.getValue();
						String key = entry.getKey();
						if (key.equals("1")) {
							setBadgeText(replyBadge, str);
						} else if (key.equals("4")) {
							setBadgeText(systemBadge, str);
						} else if (key.equals("8")) {
							setBadgeText(atMeBadge, str);
						}
					}
				}
			}
			else
			{
				KasLog.error(TAG, "TYPE_NOTIFY error, rc = " + rc);
			}
		}
			break;

		// Each list event is handled only while its own tab is selected, so results for another
		// tab never land in the current view.
		case TYPE_REPLYNOTIFYLIST_START:
			if (currentType.equals("1"))
				onSearchStart(imsg);
			break;
			
		case TYPE_REPLYNOTIFYLIST_DB_READY:
			if (currentType.equals("1"))
				onSearchFinished(imsg);
			break;
		case TYPE_REPLYNOTIFYLIST_COMPLETE:
			if (currentType.equals("1"))
				onNotifyResult(imsg);
			break;
		case TYPE_SYSNOTIFYLIST_START:
			if (currentType.equals("4"))
				onSearchStart(imsg);
			break;
			
		case TYPE_SYSNOTIFYLIST_DB_READY:
			if (currentType.equals("4"))
				onSearchFinished(imsg);
			break;
		case TYPE_SYSNOTIFYLIST_COMPLETE:
			if (currentType.equals("4"))
				onNotifyResult(imsg);
			break;
		case TYPE_DELUSERNOTIFY_START:
			showProgress(getString(R.string.STR_DELETING));
			break;
		case TYPE_DELUSERNOTIFY_COMPLETE:
			dismissProgressFor(getString(R.string.STR_DELETING));
			if (imsg.getArg2() == 0)
			{
				refresh();
			}
			else
			{
				if (!inBackground)
				{
					Toast.makeText(Activity_Message.this, getString(R.string.s_network_busy),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case TYPE_SENDMESSAGE_START:

			showProgress(getString(R.string.STR_ADDING));
			break;
		case TYPE_SENDMESSAGE_COMPLETE:

			dismissProgressFor(getString(R.string.STR_ADDING));
			if (imsg.getArg2() == 0)
			{
				hideKeyboardAndEditor();
				Toast.makeText(context, getString(R.string.STR_SEND_MESSAGE_SUCCESS),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, getString(R.string.STR_SEND_MESSAGE_FAILED),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_MSGUSERLIST_START:
			if (currentType.equals("8"))
				onSearchStart(imsg);
			break;
		case TYPE_MSGUSERLIST_DB_READY:
			if (currentType.equals("8"))
				onSearchFinished(imsg);
			break;
		case TYPE_MSGUSERLIST_COMPLETE:
			if (currentType.equals("8"))
				onMsgListResult(imsg);
			break;
		default:
			super.onMsg2(imsg);
			break;
		}
	}

	private final View.OnClickListener replyClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(isDataDirty)
				return;
			if(currentType.equals("8")){
				RelationItem item = (RelationItem) v.getTag();
				showReplyDialog(item.userId);
			}else{
				// Rows tag the reply button with the row position, or with the RelationItem on tab
				// "8". This cast depends on that.
				int position = (Integer) v.getTag();
				NotifyItem item = NotifyManager.getInstance().getNotifyItem(position);
				if (item != null && item.line != null)
				{
					String title = getString(R.string.STR_REPLY) + item.userName +":";
					shareContent(item.line.lineId, item.line.lineType, item.commentId, item.userId, title);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is ignored, and data indices are position - 1.
		if (position == 0)
			return;
		if(currentType.equals("8")){
			RelationItem item = FriendManager.getInstance().getRelationItem(position - 1);
			if (item == null)
				return;
			Intent intent = new Intent();
			intent.setClass(context, Activity_PersonalMSG.class);
			Bundle bundle = new Bundle();				
			bundle.putString("com.jalvebex.video.userid", item.userId);
			bundle.putString("com.jalvebex.video.videotitle", item.nickname);
			bundle.putString("com.jalvebex.video.headicon", item.headIcon);
			bundle.putString("com.jalvebex.video.gender", item.gender);

			intent.putExtras(bundle);
			startActivity(intent);
		}
		else{
			NotifyItem item = NotifyManager.getInstance().getNotifyItem(position - 1);
			if (item == null)
				return;
			// Type "1" opens the action menu. Type "4" opens its H5 page only when a URL is
			// present. Any other type shows the get-new-version toast.
			if (item.type.equals("1"))
			{
				showItemMenu(item);
			}
			else if(item.type.equals("4"))
			{
				if(item.h5Url != null && item.h5Url.length() > 0 )
				{
					Intent intent = new Intent(context, Activity_H5.class);
					Bundle bundle = new Bundle();		
					bundle.putString("com.jalvebex.video.videotitle",( item.userName));
					bundle.putString("com.jalvebex.video.h5url", item.h5Url);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				
			}
			else
			{
				Toast.makeText(context, R.string.str_toast_getnewversion,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setLoadingVisible(boolean visible) {
		if(currentView != null){
			currentView.showLoading(visible);
		}
	}
	
	private void showEmptyState(boolean show, String info) {
		if(currentView != null){
			currentView.showMessage(show, info);
		}else{
			// Before a page view exists, the message goes to the activity-level status display.
			showStatus(show, info);
		}
	}
	
	private void setItemCount(int count) {
		if(currentView != null){
			currentView.setItemCount(count);
		}
	}
	
	@Override
	protected View createItemView(int itemIndex, Object[][] menuItems)
	{
		KasLog.info(TAG, "initItemView position is " + itemIndex);
		View view = null;
		// Only indices that have a tab get a view. The view for currentPage becomes currentView.
		// Every view is cached for selectTab and onDestroy.
		if (itemIndex < menuItems.length)
		{
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.message_view, null);
			View_Message viewRel = new View_Message();
			if (itemIndex == currentPage)
				currentView = viewRel;
			viewRel.init(context,Activity_Message.this, view);
			view.setTag(viewRel);
			viewCache.put(itemIndex, viewRel);
		}
		return view;
	}
	
	@Override
	protected void onPageChanged(int position) {
		// Moving to the page already shown does not reselect it; the tab click handlers cover that
		// case.
		if(position != currentPage){
			currentPage = position;
			selectTab(currentPage);
		}
	}

	private void selectTab(int position){
		currentType = tabs[position][1];
		currentView = (View_Message) viewCache.get(position);
		setTabSelected(position);
		// A pending account change forces a full reload. Otherwise a non-zero badge reloads.
		// Otherwise cached rows in this tab's table are shown, and only a missing or empty table
		// triggers a load that keeps the database.
		if(needRefresh){
			needRefresh = false;
			requestData(true);
		}else{
			Map<String, String> valueMap = KasConfigManager.getInstance().valueMap;
			String str = valueMap != null ? valueMap.get(currentType) : null;
			int badgeCount = KasUtil.toInt(str);
			if (badgeCount > 0)
				requestData(true);
			else
			{
				boolean dataExist = false;
				if (currentType.equals("8"))
				{
					DBManager_Friend db = (DBManager_Friend) FriendManager.getInstance().getDatabase();
					String table = DBManager_Friend.msgUserTableName();
					if (db.tableExists(table))
					{
						db.selectTable(table);
						if (db.getRowCount() > 0)
						{
							dataExist = true;
							FriendManager.getInstance().query();
						}
					}
	
				}
				else
				{
					DBManager_Notify db = (DBManager_Notify) NotifyManager.getInstance().getDatabase();
					String table = DBManager_Notify.notifyTableName(currentType);
					if (db.tableExists(table))
					{
						db.selectTable(table);
						if (db.getRowCount() > 0)
						{
							dataExist = true;
							NotifyManager.getInstance().queryNotify(currentType);
						}
					}
				}
				if (!dataExist)
					requestData(false);
			}
		}
	}
	
	private void setBadgeText(TextView badge, String str){
		// null, empty and "0" all hide the badge; any other text is shown as it is.
		if (str == null || str.length() == 0)
			badge.setVisibility(View.GONE);
		else
		{
			if (str.equals("0"))
				badge.setVisibility(View.GONE);
			else
			{
				badge.setVisibility(View.VISIBLE);
				badge.setText(str);
			}
		}
	}
	@Override
	public void onRefresh()
	{
		// Marked loading first so the result handlers call stopRefresh and clear the flag.
		currentView.setLoading(true);
		refresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		int count = counter - 1;
		if(currentType.equals("1")){
			if(replyNewCount > 0){
				count = counter + replyNewCount;
			}
		}else if(currentType.equals("4")){
			if(systemNewCount > 0){
				count = counter + systemNewCount;
			}
		}
		// Fetches the next page only when all of these hold: the row at counter - 1 is in view,
		// the list has more than one row, the last batch was full, and no fetch is pending. count
		// is normally counter minus the footer row. For replies and system messages with unseen
		// items it is counter plus the unseen count instead. If pageSize were 20 and counter 41
		// with nothing unseen, count is 40 and a page is requested.
		if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE
				&& batchReached && (count % pageSize) == 0 && !hasMoreData){
			// Set before loadMore so that scroll events during the fetch do not request the same
			// page again. onSearchFinished and onNotifyResult clear it, and loadMore when it sends
			// no request.
			hasMoreData = true;
			KasLog.info(TAG, "=====next page node count:" + counter);
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		setScrollState(view, scrollState);
	}

	private void showItemMenu(final NotifyItem item)
	{
		if (itemMenuDialog == null)
		{
			itemMenuDialog = new KasListViewDialog(context);
			itemMenuDialog.setTitle(getString(R.string.str_choose_oper));
			int size = popMenuItems.length;
			String[] items = new String[size];
			for (int i = 0; i < size; i++)
			{
				items[i] = getString(popMenuItems[i][1]);
			}

			menuAdapter = new MsgDlgAdapter(context, items);
			itemMenuDialog.setAdapter(menuAdapter);
			itemMenuDialog.setDividerDrawable(R.drawable.dialog_divider);
		}
		itemMenuDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{

			@Override
			public void onItemClick(DialogInterface dialog, View view, int which)
			{
				switch (popMenuItems[which][0])
				{
				case 2011:
					if (item != null && item.line != null && item.line.lineType != null)
					{
						KasUtil.openTarget(context, item.line);
					}
					break;
				case 2012:
					if (item != null && item.line != null)
					{
						String title = getString(R.string.STR_REPLY) + item.userName +":";
						shareContent(item.line.lineId, item.line.lineType, item.commentId, item.userId, title);
					}
					break;
				case 2013:
					if (item != null)
					{
						NotifyManager.getInstance().deleteUserNotify(item.notifyId, item.type);
					}
					break;
				}
				itemMenuDialog.dismiss();
			}
		});
		itemMenuDialog.show();
	}
	
	private void requestData(boolean dropDB){
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if (lm != null)
			{
				if (!lm.isLoggedIn())
					showEmptyState(true, getString(R.string.str_inbox_login_notify));
				else if (currentType.equals("8"))
				{
					FriendManager.getInstance().loadMsgUserList(dropDB);
				}
				else
				{
					NotifyManager.getInstance().loadNotifyList(currentType, dropDB);
				}
	
			}

		}
		else
		{
			showEmptyState(true, getString(R.string.s_no_available_network));
			counter = 0;
			setItemCount(counter);
		}
	}
	
	/**
	 * count includes the loading footer row when one is shown. Rows read their data from
	 * FriendManager or NotifyManager by position.
	 */
	private final class MyAdapter extends BaseAdapter {
		private int count = 0;
		private LayoutInflater mInflater;
		private int W3 = 0;
		private int W2 = 0;
		private int H2 = 0;
		public void setCount(int num)
		{
			count = num;
		}

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// W3 is the width left for the title. It is the screen width minus five margins, 36dp
			// and three reply icons, further reduced below by the gender and level icons. W2 and
			// H2 are the medal bitmap size.
			W3 = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.main_page_margin)*5 - (int)KasUtil.dpToPx(1, 36.0F, context) - context.getResources().getDrawable(R.drawable.reply_icon_n).getIntrinsicWidth()*3;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_medal);
			W2 = bitmap.getWidth();
			H2 = bitmap.getHeight();
			// The bitmaps are decoded only to read their sizes.
			bitmap.recycle();
			bitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.gender_m);
			int w1 = bitmap.getWidth();
			bitmap.recycle();
			
			int id = context.getResources().getIdentifier("lv_1", "drawable", context.getPackageName());
			bitmap = BitmapFactory.decodeResource(
					context.getResources(),
					id);
			
			int w = bitmap.getWidth();
			bitmap.recycle();
			W3 = W3 - (w1 + w);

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
				convertView = mInflater.inflate(R.layout.msg_list_item, null);
				holder.loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrl = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.viewLayout = (RelativeLayout) convertView.findViewById(R.id.rl_view);
				holder.review = (TextView) convertView.findViewById(R.id.tv_review);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.moreDesc = (TextView) convertView.findViewById(R.id.tv_mordesc);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.avatar = (UserHeadIcon) convertView
						.findViewById(R.id.iv_avatar);
				holder.includeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_include);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.includeThumb = (HttpThumbnailView) convertView.findViewById(R.id.iv_include_title);
				holder.includeText = (TextView) convertView.findViewById(R.id.tv_include);

				holder.forwardIn = (TextView) convertView.findViewById(R.id.tv_forward_in);
				holder.recommendIn = (TextView) convertView.findViewById(R.id.tv_recommend_in);
				holder.itemIcon = (HttpThumbnailView) convertView.findViewById(R.id.item_icon);
				holder.itemName = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.itemContent = (TextView) convertView.findViewById(R.id.tv_item_content);

				holder.replyButton = (TextView) convertView.findViewById(R.id.tv_recommend);
				holder.replyButton.setOnClickListener(replyClickListener);
				holder.properties = (UserPropertyLayout) convertView
						.findViewById(R.id.ll_icon);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int count2 = count -1;
			if(currentType.equals("1")){
				holder.replyButton.setVisibility(View.VISIBLE);
				if(replyNewCount > 0){
					count2 = count + replyNewCount;
				}
			}else if(currentType.equals("4")){
				holder.replyButton.setVisibility(View.GONE);
				if(systemNewCount > 0){
					count2 = count + systemNewCount;
				}
			}
			// The last row becomes the loading footer only when count2 is a multiple of pageSize
			// and batchReached is set. count2 is adjusted the same way as in onScroll. onResume
			// reads this flag to re-query the rows that were showing while a page load was under
			// way.
			isLoadingMore = (position > 0 && position == count - 1 && position < Integer.MAX_VALUE) && batchReached && (count2 % pageSize) ==0;

			if (isLoadingMore) {
				holder.loading.setVisibility(View.VISIBLE);
				holder.ctrl.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.viewLayout.setPadding(0, 0, 0, 0);
			} else {
				holder.loading.setVisibility(View.GONE);
				holder.ctrl.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				int left = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
				int top = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
				// The first row also gets top padding; later rows get only bottom padding, so rows
				// are one margin apart.
				if(position == 0){
					holder.viewLayout.setPadding(left,top,left,top);
				}else{
					holder.viewLayout.setPadding(left,0,left,top);
				}
			}
			// The default tag is the position; the tab "8" branch replaces it with the
			// RelationItem.
			holder.replyButton.setTag(position);
			holder.properties.setVisibility(View.GONE);
			holder.moreDesc.setVisibility(View.GONE);
			if(currentType.equals("8")){	
				RelationItem item = FriendManager.getInstance().getRelationItem(position);
				if (item != null) {
					holder.includeLayout.setVisibility(View.GONE);
					String gender = item.gender;
					int icon = R.drawable.myinfo_default_icon;
					if (gender != null && gender.equalsIgnoreCase("f")) {
						icon = R.drawable.myinfo_default_icon_f;
					} else if (gender != null && gender.equalsIgnoreCase("m")) {
						icon = R.drawable.myinfo_default_icon;
					} else {
						icon = R.drawable.myinfo_default_icon;
					}
					holder.properties.setVisibility(View.VISIBLE);

					holder.properties.setProperties(holder.title,
							gender, item.property,
							W3, W2,H2);
					
					String nickName = item.nickname;
					// Falls back to userName when there is no nickname.
					if(nickName == null || nickName.length() == 0){
						nickName = item.userName;
					}
					holder.title.setText(nickName);
					holder.avatar.setUserId(item.userId);
					String name = KasUtil.getThumbPath(item.headIcon);
					holder.avatar.loadView(item.headIcon, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, name, null, null, icon);
					Spanned str = KasUtil.formatMentions(item.latestMsg.content,context, "@", " ");
					String text;
					if(item.latestMsg.type.equalsIgnoreCase("1")){
						text = String.format(getResources().getString(R.string.str_send_msg), str);
					}else if(item.latestMsg.type.equalsIgnoreCase("0")){
						text = String.format(getResources().getString(R.string.str_receive_msg), str);
					}else{
						text = String.valueOf(str);
					}
					holder.review.setText(text);
					String time = KasUtil.formatDate(KasUtil.parseDate(item.latestMsg.createdTime));
					holder.time.setText(time);
					holder.replyButton.setTag(item);
					
					View rlCommentIn = convertView.findViewById(R.id.rl_comment_in);
					rlCommentIn.setVisibility(View.GONE);
					View rlItemIn = convertView.findViewById(R.id.rl_item_in);
					rlItemIn.setVisibility(View.GONE);
				}
			}else{
				
				NotifyItem item = NotifyManager.getInstance().getNotifyItem(position);
				if (item != null) {				
					int icon = R.drawable.myinfo_default_icon;
					if (item.gender != null && item.gender.equalsIgnoreCase("f")) {
						icon = R.drawable.myinfo_default_icon_f;
					} else if (item.gender != null && item.gender.equalsIgnoreCase("m")) {
						icon = R.drawable.myinfo_default_icon;
					} else {
						icon = R.drawable.myinfo_default_icon;
					}
					// System messages use a fixed icon and show no user properties.
					if (currentType.equals("4")) {
						icon = R.drawable.default_system_icon;
						holder.properties.setVisibility(View.GONE);
					} else {
						holder.avatar.setUserId(item.userId);
						holder.properties.setVisibility(View.VISIBLE);
						holder.properties.setProperties(holder.title,
								item.gender, item.property,
								W3, W2,H2);
					}

					holder.title.setText(item.userName);
					String name = KasUtil.getThumbPath(item.headIcon);
					holder.avatar.loadView(item.headIcon,(HttpThumbnailViewDispRunnable.IDispThumbnail) context,name, null, null, icon);
					Spanned str = KasUtil.formatMentions(item.content,context, "@", " ");
					holder.review.setText(str);
					String time = KasUtil.formatDate(KasUtil.parseDate(item.time));
					holder.time.setText(time);
					if(item.h5Url != null && item.h5Url.length() > 0)
					{
						holder.moreDesc.setVisibility(View.VISIBLE);
					}
					if(item.line != null && item.line.lineId != null && item.line.lineId.length() != 0)
					{
						holder.includeLayout.setVisibility(View.VISIBLE);
						View rlItemIn = convertView.findViewById(R.id.rl_item_in);
						rlItemIn.setVisibility(View.GONE);
						String url = item.line.content;
						if(url != null && url.length() > 0)
						{
							convertView.findViewById(R.id.rl_comment_in).setVisibility(View.VISIBLE);
							String type = item.line.lineType;
							int iconId = 0;
							// The target type code picks the icon shown before the quoted text. An
							// unlisted type gives 0 and no icon.
							if(type.equalsIgnoreCase("1") || type.equals("101"))
							{
								iconId = R.drawable.dy_favortie_icon;
							}
							else if(type.equalsIgnoreCase("2") || type.equals("102")|| type.equals("202"))
							{
								iconId = R.drawable.dy_reply_icon;
							}
							else if(type.equalsIgnoreCase("3")|| type.equals("103") || type.equals("203"))
							{
								iconId = R.drawable.dy_share_icon;
							}
							else if(type.equalsIgnoreCase("4"))
							{
								iconId = R.drawable.dy_shot_icon;
							}
							Spanned name_comment1 = highlightText(url, context, "@", " ",iconId);
							holder.includeText.setText(name_comment1);
							
						}
						else
						{
							holder.includeLayout.setVisibility(View.GONE);
						}
						
						
					}
					else
					{
						holder.includeLayout.setVisibility(View.GONE);
					}							
				}
			}
			return convertView;
		}

		private class ViewHolder
		{
			UserHeadIcon avatar;
			RelativeLayout itemLayout;
			TextView title;
			TextView time;
			TextView review;
			TextView moreDesc;
			TextView replyButton;
			UserPropertyLayout properties;
			ProgressBar loading;
			TextView ctrl;
			RelativeLayout includeLayout;
			RelativeLayout viewLayout;
			HttpThumbnailView includeThumb;
			TextView includeText;
			
			
			TextView forwardIn;
			TextView recommendIn;
			HttpThumbnailView itemIcon;
			TextView itemName;
			TextView itemContent;
			
		}

	}
	
	/**
	 * One pager page, holding the list, its empty-state views and a busy flag set while a
	 * pull-to-refresh is in progress.
	 */
	private class View_Message extends View_AbsBase
	{
		private PullToRefreshListView listView = null;
		private MyAdapter adapter = null;
		private Context ownerContext = null;
		private Activity_Message activity = null;
		private ImageView emptyImage = null;
		private TextView emptyText = null;
		private ProgressBar progressBar = null;
		private boolean busy = false;
		private Drawable defaultEmptyImage = null;
		private View.OnClickListener refreshListener = null;

		protected void init(Context context, Activity_Message activity, View rootView){
			if(context == null || activity == null || rootView == null)
				return;
			this.ownerContext = context;
			this.activity = activity;
			
			listView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
			emptyImage = (ImageView) rootView.findViewById(R.id.iv_empty);
			defaultEmptyImage = emptyImage.getDrawable();
			emptyImage.setOnClickListener(refreshListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (KasUtil.isNetworkAvailable())
					{
						View_Message.this.activity.refresh();
					}
					else
					{
						Toast toast = Toast.makeText(View_Message.this.ownerContext, View_Message.this.ownerContext.getResources().getString(
								R.string.s_no_available_network), Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
			progressBar = (ProgressBar) rootView.findViewById(R.id.pv_loading);
			
			adapter = activity.new MyAdapter(ownerContext);
			listView.setRefreshAdapter(adapter);
			listView.setEmptyView(rootView.findViewById(R.id.rl_empty));
			listView.setOnItemClickListener(activity);
			listView.setOnScrollListener(activity);
			listView.setRefreshListener(activity);			
		}

		@Override
		protected void release(){
			// Drops all references so the page no longer holds the activity.
			adapter = null;
			listView = null;
			ownerContext = null;
			activity = null;
			emptyImage = null;
			emptyText = null;
			progressBar = null;			
		}
		
		@Override
		protected void showLoading(boolean info) {
			// Only turns the loading state on; showMessage hides it.
			if(progressBar != null && info){
				emptyImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				emptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void showMessage(boolean show, String info) {
			if(show){
				emptyImage.setVisibility(View.VISIBLE);
	
				if (info != null)
				{
					emptyText.setText(info);
					if (info.equalsIgnoreCase(Activity_Message.this.getString(R.string.STR_NO_COMMENT_FOUND)))
					{
						emptyImage.setVisibility(View.GONE);
					}
					else if (info.equalsIgnoreCase(Activity_Message.this.getString(R.string.str_inbox_login_notify)))
					{
						// The no-login image starts login with action 136, which onMsg turns into
						// a reload.
						emptyImage.setClickable(true);
						emptyImage.setImageResource(R.drawable.no_login_icon);
						emptyImage.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								LoginManager lm = LoginManager.getInstance();
								if (lm != null && !lm.isLoggedIn())
									lm.login(false, 136, Activity_Message.this);
							}
						});
					}
					else
					{
						emptyImage.setImageDrawable(defaultEmptyImage);
						emptyImage.setOnClickListener(refreshListener);
					}
				}
				emptyText.setVisibility(View.VISIBLE);
			}else{
				emptyImage.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
			// Any message replaces the loading indicator.
			progressBar.setVisibility(View.GONE);
		}
		
		public void setItemCount(int count){
			if(adapter != null){
				adapter.setCount(count);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void refresh() {
			if(listView != null){
				listView.refreshComplete();
			}
		}

		@Override
		public boolean isLoading() {
			return busy;
		}

		@Override
		public void setLoading(boolean loading) {
			busy = loading;
		}

		
	}

}
