/*
 * Lists saved shot groups, one row per key from ShotManager.getAllShotPaths(), each showing share
 * progress, a status line and a thumbnail taken from the group's first shot. loadShareList()
 * replaces shotKeys and videoCount and then pushes the count into EfficientAdapter. getView() and
 * both click handlers look up shotKeys by row position, so the list and the adapter count must
 * change together. Tapping a row opens a menu that reshares or deletes that group. A timer reloads
 * the list every two seconds so progress stays current.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MsgDlgAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_ShareShot extends Activity_CategoryBase {
	private static final String TAG = KasLog.identity("Activity_ShareShot");
			
	/**
	 * Equals shotKeys.size(), or 0 when the key list is null or empty; updateListView() copies it
	 * into the adapter as the row count.
	 */
	protected int			videoCount = 0;														  	
	/**
	 * Replaced as a whole on every reload; row positions in the list, the click listener and the
	 * menu all index into it.
	 */
	private ArrayList<String> shotKeys = null;
	/**
	 * Created on first use and kept for the activity's life; its adapter and item listener are
	 * replaced each time a menu is shown.
	 */
	private KasListViewDialog operationDialog = null;	// 操作对话框
	private MsgDlgAdapter dialogAdapter = null;				// 菜单适配器

	private Timer refreshTimer = null;	// 刷新上传进度	
	private TimerTask refreshTask = null;
	private Handler refreshHandler = null;
	
	protected EfficientAdapter adapter;	
							
	// 分享作品列表的点击事件
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, final int position,long id) 
		{
			// The first numeric state found in any non-null shot, other than 3, sets bHasFailed,
			// and that includes shots still in progress. For example, states {3, 0} give a
			// two-item menu offering reshare and delete, while {3, 3} offer delete only.
			KasLog.info(TAG, "onItemClick = " + position);
			if(null != shotKeys)
			{
				final String aShotKey = shotKeys.get(position);
				ArrayList<ShotInfo> shots = ShotManager.getInstance().queryShots(aShotKey);
				boolean bHasFailed = false;
				if(null != shots)
				{
					int nLen = shots.size();
					for(int i=0;i<nLen;i++)
					{
						ShotInfo shot = shots.get(i);
						if(null != shot)
						{
							if(3 != shot.state)
							{
								bHasFailed = true;
								break;
							}
						}
					}
				}
				if(bHasFailed)			// 有分享失败的
				{
					// Each pair is {operation code, label resource}; onItemClick3 switches on the
					// first column, so menu order does not decide the action.
					final Integer[][] items = {{0, R.string.str_restart_share},{1,R.string.popmenu_delete},};
					showOperationMenu(items,position);
				}
				else
				{
					final Integer[][] items = {{1,R.string.popmenu_delete},};
					showOperationMenu(items,position);
				}
			}
		}
	};
	
	@Override
	public void showStatus(boolean bShow, String status) {
		// The status text is matched case-insensitively against known strings to pick the icon and
		// click behaviour. A null status leaves the previous image and listener in place but still
		// shows the text view.
		if (bShow) {
			headerImage.setVisibility(View.VISIBLE);
			if (null != status) {
				statusText.setText(status);
				if (status.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0) {
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.no_login_icon);
					headerImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginManager loginManager = LoginManager.getInstance();
							if (loginManager != null && !loginManager.isLoggedIn()) {
								// Login is started only when the user is not already logged in.
								loginManager.login(false,143,context);
							}
						}
	
					});
				} else if (status.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0) {
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					headerImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
	
					});
				} else {
					headerImage.setImageResource(R.drawable.no_video_icon);
					headerImage.setClickable(false);
				}
			}
			statusText.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} else {
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, so it is already available when the base class's onCreate runs.
		this.context = Activity_ShareShot.this;
		super.onCreate(savedInstanceState);
		// When the app is not initialised, the activity closes before any view or timer is set up.
		if (VideoBoxApp.mbInited != true)
		{
			this.finish();
			return;
		}
		setContentView(R.layout.dynamic_share_shot_page);
		Bundle extras = this.getIntent().getExtras();
		videoManager = InBoxVideoManager.getInstance();
		// 初始化空状态视图
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		String videoTitle = getString(R.string.str_menu_shareshot);
		// The default title is kept only when the intent carries no extras at all.
		if (null != extras) {
			videoTitle = extras.getString("com.jalvebex.video.videotitle");
		}
		// Uses the same page number that onResume passes to setPageType. onMsg2 acts only while
		// lastPageIndex equals this value.
		selectedIndex = 30;
		openPayPage(videoTitle);
		listView = (ListView) findViewById(R.id.list);
		// The ListView itself shows this view whenever the adapter count is 0, so loadShareList
		// never has to hide it again.
		listView.setEmptyView(findViewById(R.id.rl_empty));
		// The empty-state view stays hidden until loadShareList finds that there are no shots.
		showStatus(false, null);
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state is passed on to the base class; this page adds nothing for any
				// state.
				setScrollState(view, scrollState);
				switch (scrollState) {
				default:
					break;
				}
			}
		});
		// The first load runs at once, before the timer is started.
		loadShareList();
		// Poll for upload progress every 2000 ms, starting 2000 ms after creation. The TimerTask
		// runs on the timer's thread, so it only posts message 1001. The handler, created here on
		// the UI thread, does the reload. The timer is cancelled in onPause when finishing, or in
		// onDestroy, so polling continues while the page is merely paused.
		refreshTimer = new Timer();
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message _msg) {

				switch (_msg.what) {
				case 1001:
					loadShareList();
					break;

				default:
					break;
				}
			}
		};
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				KasLog.debug(TAG, "handler message!!!");
				refreshHandler.sendEmptyMessage(1001);
			}
		};
		refreshTimer.schedule(refreshTask, 2000, 2000);
	}

	private void openPayPage(String videoTitle) {
		initTitleBar(videoTitle);
		leftButton.setVisibility(View.INVISIBLE);
	}


	/**
	* 加载分享列表
	*/
	private void loadShareList() {
		// Called from onCreate, on every timer tick, and 50 ms after a delete. The "no share"
		// status is shown only while headerImage is non-null, and releaseEmptyViews() clears it
		// once the page is finishing.
		shotKeys = ShotManager.getInstance().getAllShotPaths();
		if (null != shotKeys && shotKeys.size() > 0) {
			videoCount = shotKeys.size();
		} else {
			videoCount = 0;
			if (null != headerImage) {
				showStatus(true, getString(R.string.str_no_share_video));
			}
		}
		updateListView();
	}
	
	/**
	 * 列表中某一项的操作菜单
	 * @param items 菜单项
	 * @param index 序号
	 */
	private void showOperationMenu(final Integer[][] items,final int index)
	{
		// The title and divider are set only once. The menu strings are built in the same order as
		// items, so dialog row i maps to items[i].
		if(operationDialog==null)
		{
			operationDialog = new KasListViewDialog(context);
			operationDialog.setTitle(getString(R.string.str_choose_oper));	// 弹出对话框标题
			operationDialog.setDividerDrawable(R.drawable.dialog_divider);
		}
		int nLength = items.length;
		String[] menuString = new String[nLength];
		for(int i=0;i<nLength;i++)
		{
			menuString[i] = getString(items[i][1]);
		}
		dialogAdapter = new MsgDlgAdapter(context,menuString);
		operationDialog.setAdapter(dialogAdapter);
		operationDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{
			@Override
			public void onItemClick3(DialogInterface dialog, View v, int position)
			{
				// For example, with items {{0,…},{1,…}} a tap on dialog row 1 gives operation 1
				// (delete). With the delete-only menu, row 0 also gives 1.
				final int nOper = items[position][0];
				// The key is looked up when the menu item is chosen, using the row index captured
				// when the menu opened.
				final String aShotKey = shotKeys.get(index);
				switch(nOper)
				{
				case 0:		// 重新分享
				{
					ArrayList<ShotInfo> shots = ShotManager.getInstance().queryShots(aShotKey);
					// All shots under the key are handed back for resharing. The row shows the new
					// states on the next timer reload.
					ShotManager.getInstance().reshareShots(shots);
					break;
				}
				case 1:		// 删除
				{
					DBManager_Shot.getInstance().deleteShots(aShotKey);
					// Reuses the timer's reload message, so the deleted row disappears about 50 ms
					// later without waiting for the next tick.
					refreshHandler.sendEmptyMessageDelayed(1001, 50);
					break;
				}
				default:
					break;
				}
				// The dialog is closed for every choice, unknown codes included.
				operationDialog.dismiss();
			}
			
		});
		operationDialog.show();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// View references are released and the timer stopped only when the activity is actually
		// closing. A plain pause keeps polling.
		if (isFinishing()) {
			releaseListView();
			if(this.isSubmitting){
				KasUtil.handleExit(context);
			}
			// 停止刷新定时器
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// When a submission is in progress, closing this page also asks the application to finish
		// the main activity with code 3.
		if(this.isSubmitting){
			((VideoBoxApp)KasConfigManager.application).finishMainActivity(3);
		}
	}

	@Override
	protected void onResume() {
		// 设置当前页面类型
		setPageType(30);
		super.onResume();
		kasAnalyse.logSimpleEvent("VIEW_ShareShot");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause may already have cancelled the timer and set it to null, so the check avoids
		// cancelling it twice.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(operationDialog != null){
			operationDialog.release();
			operationDialog = null;
		}
	}
	
	private void releaseListView() {
		// After this, updateListView and the empty-state code in loadShareList skip their UI work
		// because of their null checks.
		adapter = null;
		releaseEmptyViews();
		if (null != listView) {
			unregisterForContextMenu(listView);
			listView = null;
		}
	}
	
	private void releaseEmptyViews(){
		headerImage = null;
		statusText = null;
		loadingProgress = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onMsg2(IMsg _msg) {
		// Messages are handled only while this page is the current one, and no message type has an
		// action yet.
		if (lastPageIndex == selectedIndex) {
			KasLog.info(TAG, "onMsg, currentpage=" + lastPageIndex + ", do onMsg:" + _msg.getType());
			switch (_msg.getType()) {
			default:
				break;
			}
		}
	}
	
	/**
	 * 更新视频列表数据
	 */
	private void updateListView() {
		KasLog.info(TAG, "updateListView");
		// Changing the count and notifying makes the ListView re-bind its visible rows, and each
		// bind queries ShotManager again for fresh states.
		if (null != adapter) {
			adapter.setCount(videoCount);
			adapter.notifyDataSetChanged();

		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Efficient adapter
	 *
	 */
	private final class EfficientAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Row count set from outside through setCount. It does not follow shotKeys on its own.
		 */
		private int count = 0;

		public EfficientAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * 设置列表数目
		 * @param count - 列表数目
		 */
		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items are just their positions; the row data is fetched from shotKeys inside
			// getView.
			return (Integer) position;
		}

		@Override
		public long getItemId(int position) {
			return (Integer) position;
		}

		/**
		 * 绑定列表item样式
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView is null
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shareshot_page_list_item, null);

				holder = new ViewHolder();

				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.nameView.setText("");

				holder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
				holder.percentView.setText("");
				
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag(); 	
			}
			
			if(null != shotKeys)
			{
				final String aShotKey = shotKeys.get(position);
				ArrayList<ShotInfo> shots = ShotManager.getInstance().queryShots(aShotKey);
				// When a key has no shots, a recycled row keeps whatever text and image it last
				// showed.
				if(null != shots && shots.size() > 0)
				{
					// Counts the shots in state 3. These drive the percentage, and each one counts
					// equally regardless of its size.
					int nSuccessCnt = 0;
					int nLen = shots.size();
					for(int i=0;i<nLen;i++)
					{
						ShotInfo shot = shots.get(i);
						if(shot.state == 3)
						{
							nSuccessCnt++;
						}
					}
					String aStatus = getString(R.string.str_shareshot_complete);
					// The status starts as complete. Any state-0 shot switches it to sharing, and
					// the first state-2 shot sets failed and stops the scan. For example, states
					// {0, 2, 3} give failed, while {0, 3} give sharing.
					for(int i=0;i<nLen;i++)
					{
						ShotInfo shot = shots.get(i);
						if(shot.state == 0)		// 正在分享当中
						{
							aStatus = getString(R.string.str_shareshot_ing);
						}
						if(shot.state == 2)		// 分享失败
						{
							aStatus = getString(R.string.str_shareshot_failed);
							break;
						}
					}
					// Integer division rounds down, so 2 successes out of 3 shots give 66%, and
					// the bar only reaches 100 when every shot is in state 3.
					int percent = 0;
					if(0 != nSuccessCnt)
					{
						percent = (nSuccessCnt*100/nLen);
					}
					
					holder.progressBar.setProgress(percent);
					holder.percentView.setText(percent+"%");
					
					// The first shot supplies the row's name and thumbnail. If its filePath
					// is null, the default thumbnail is shown.
					ShotInfo shot = shots.get(0);		// 取列表中的第一个作为缩略图
					holder.nameView.setText(shot.title);// 视频名称
					if(null != shot)
					{
						if(null != shot.filePath)
						{
							File thumbnail = new File(shot.filePath);
							// The image is decoded from the local file only if the file exists.
							// Otherwise the default image is shown rather than an empty view.
							if(thumbnail.exists())
							{
								holder.thumbnail.setImageDrawable(Drawable.createFromPath(shot.filePath));	// 缩略图
							}
							else
							{
								holder.thumbnail.setImageResource(R.drawable.default_thumbnail);	// 默认缩略图
							}
						}
						else
						{
							holder.thumbnail.setImageResource(R.drawable.default_thumbnail);	// 默认缩略图
						}
					}
					holder.statusView.setText(aStatus);
				}
	
			}
			return convertView;
		}

		/**
		 * Holds the row's child views once, so recycled rows skip findViewById on later binds.
		 */
		class ViewHolder {
			HttpThumbnailView thumbnail;	// 视频缩略图
			TextView nameView;		// 视频名称
			TextView percentView;	// 分享百分比
			TextView statusView;	// 分享状态
			ProgressBar progressBar;
		}
	}

}
