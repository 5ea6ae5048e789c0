package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.kasbanner.kasBannerMgr;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import java.util.HashMap;

/**
 * Activity Base Class
 */
public class Activity_CategoryBase extends FragmentActivity implements
																RecognizerDialogListener, IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static final String logTag = KasLog.getTag("Activity_CategoryBase");
	
	protected String categoryId = null;
	protected Context context = null;
	protected ImageView headerImage = null;
	protected TextView statusText = null;
	protected ProgressBar loadingProgress = null;
	
	// H A N D L E R,线程消息处理
	protected Handler handler = new Handler();	
	// A D A P T E R
	protected EfficientAdapter adapter = null;
	protected int counter = 0;
	// [data]: 管理器
	protected BaseVideoManager videoManager = null;
	protected int currentSubIndex = 0;		// 当前操作的数据项
	// [logic]: 当前操作的管理器
	protected BaseVideoManager pendingManager = null;
	protected boolean isPlaying = false;
	protected boolean isLoadingMore = false;
	
	protected KasProgressDialog progressDialog = null;
	/**************** pageType *******************/
	protected static int lastPageIndex = 0;														// 当前页面类型
	// [data]: key to string mapping
	protected SparseArray<String> idToNameMap = new SparseArray<String>();	
	protected HashMap<Integer, String> intToStringMap = new HashMap<Integer, String>();
	protected boolean inBackground = false;	// [logic]: 是否在后台
	// 语音识别界面
	protected RecognizerDialog recognizerDialog = null;		
	// 弹出操作界面
	protected PopupWindow popupWindow = null;
	protected PopupListAdapter popupAdapter = null;
	// 弹出编辑界面
	private KasEditorDialog editorDialog = null;	
	// 弹出列表界面
	protected KasListViewDialog listDialog = null;
	// 弹出编辑界面
	private KasEditorDialog editDialog = null;
	// 弹出菜单
	private JalvebexMenu optionsMenu = null;
	// 弹出输入框
	private KasEditorDialog inputDialog = null;
	protected HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
	// 分享管理器
	protected KasShare shareHelper = null;
	protected boolean isDataDirty = false;
	
	protected void onItemClick2(KasAdapterView<?> a, View v, int position, long id){};
	
	/**
	 * Whenever loadingProgress is set, headerImage and statusText must also be set. A null
	 * strStatus keeps the previous text. The two network statuses make the header image
	 * unclickable, while any other status makes it clickable. The progress bar is always hidden.
	 */
	protected void showStatus(boolean show, String strStatus)
	{
		if(loadingProgress != null)
		{
			if(show)
			{
				if(strStatus != null)
				{
					statusText.setText(strStatus);
					if(strStatus.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
					{
						headerImage.setClickable(false);
						headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else if(strStatus.compareToIgnoreCase(getString(R.string.s_no_available_network)) == 0)
					{
						headerImage.setClickable(false);
						headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else
					{
						headerImage.setImageResource(R.drawable.no_video_icon);
						headerImage.setClickable(true);
					}
				}
				statusText.setVisibility(View.VISIBLE);
				headerImage.setVisibility(View.VISIBLE);
			}
			else
			{
				headerImage.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
			}
			loadingProgress.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.debug(logTag, "onCreate <----");
		// requestWindowFeature must run before any content view is set. Subclasses therefore need
		// to call super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		KasLog.debug(logTag, "onCreate ---->");
	}
	
	@Override
	protected void onPause()
	{
		KasLog.debug(logTag, "onPause <----");
		// Unregistering first means no messages arrive while the activity is paused. registered
		// again in onResume.
		MsgManager.getInstance().unregister(categoryId);
		super.onPause();
		// While this is true, onMsg2 suppresses the comment-result toasts.
		inBackground = true;
		// banner 广告
		kasBannerMgr.getInstance().onPause(this);
		KasLog.debug(logTag, "onPause ---->");
	}
	
	@Override
	protected void onResume()
	{
		KasLog.debug(logTag, "onResume <----");
		super.onResume();
		inBackground = false;
		// The id returned here is the one onPause unregisters. A subclass must set context to an
		// object implementing IMsgCallback before onResume, or this cast throws.
		categoryId = MsgManager.getInstance().register((IMsgCallback) context);
		if(isLoadingMore && videoManager != null)
		{
			// A load-more that was in progress when the activity paused is resumed.
			videoManager.resumeLoad();
		}
		// 重新加载缩略图
		HttpThumbnailView.resumeThread();
		kasBannerMgr.getInstance().onResume(this);
		KasLog.debug(logTag, "onResume ---->");
	}
	
	@Override
	protected void onDestroy()
	{
		KasLog.debug(logTag, "onDestroy <----");
		if(indexMap != null)
		{
			indexMap.clear();
			indexMap = null;
		}
		if(optionsMenu != null)
		{
			optionsMenu.dismiss();
			optionsMenu = null;
		}
		if(handler != null)
		{
			// Once this is null, display() stops posting thumbnail updates.
			handler = null;
		}

		// 关闭进度对话框
		if(progressDialog != null)
		{
			progressDialog.release();
			progressDialog = null;
		}
		if(editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
		if(listDialog != null)
		{
			listDialog.release();
			listDialog = null;
		}
		if(editDialog != null) 
		{
			editDialog.release();
			editDialog = null;
		}
		if(inputDialog != null) 
		{
			inputDialog.release();
			inputDialog = null;
		}
		if(idToNameMap != null)
		{
			idToNameMap.clear();
			idToNameMap = null;
		}
		if(intToStringMap != null)
		{
			intToStringMap = null;
			intToStringMap = null;
		}
		if(popupWindow != null)
		{
			popupWindow = null;
		}
		if(popupAdapter != null)
		{
			popupAdapter = null;
		}
		recognizerDialog = null;
		if(shareHelper != null)
		{
			shareHelper.release();
			shareHelper = null;
		}
		// From here on, any callback that uses context, such as a toast or a dialog, can no longer
		// run.
		context = null;
		// banner 广告
		kasBannerMgr.getInstance().onDestroy(this);
		super.onDestroy();
		KasLog.debug(logTag, "onDestroy ---->");
	}
	
	/**
	 * 初始化菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		boolean ret = true;
		LoginManager lm = LoginManager.getInstance();
		if(lm == null)
		{
			return ret;
		}
		// 部分页面类型不显示菜单
		if(lm.isLogin() == false)
		{	
			// Page types 3, 4 and 9 get no menu. When logged in, 34 is excluded as well. Page type
			// 8 anchors the menu to ll_album, and every other page anchors it to lin_online.
			if(lastPageIndex != 3
				&& lastPageIndex != 4
				&& lastPageIndex != 9)
			{
				if(lastPageIndex == 8)
				{
					showMenu(R.menu.onlinenosignin, R.id.ll_album);
				}
				else
				{
					showMenu(R.menu.onlinenosignin, R.id.lin_online);
				}
			}
		}
		else
		{
			if(lastPageIndex != 3 
		   		&& lastPageIndex != 4
		   		&& lastPageIndex != 9
				&& lastPageIndex != 34)
			{
				if(lastPageIndex == 8)
				{
					showMenu(R.menu.online, R.id.ll_album);
				}
				else
				{
					showMenu(R.menu.online, R.id.lin_online);
				}
			}
		}
		// When LoginManager exists, this always returns false. The menu is then shown through
		// JalvebexMenu instead of the system menu. When LoginManager is missing, the method returns
		// true earlier.
		return false;
	}
	
	/**
	 * 显示菜单
	 * @param idRida 菜单资源id
	 * @param id 菜单依附的view id
	 */
	private void showMenu(int idRida, int id)
	{
		// The existing menu is reused only if it was built from the same menu resource. Otherwise
		// it is dismissed and rebuilt, so a stale layout never shows.
		if(optionsMenu != null && optionsMenu.getMenuId() != idRida)
		{
			optionsMenu.dismiss();
			optionsMenu = null;
		}
		if(optionsMenu == null)
		{
			optionsMenu = new JalvebexMenu(context,idRida);
			optionsMenu.setOnMenuItemClickListener(new JalvebexMenu.OnMenuItemClickListener()
			{
				@Override
				public void onItemClick(View v, int itemid)
				{
					handleMenuAction(v,itemid);
				}
				
			});
		}
		optionsMenu.show(findViewById(id));
	}
	
	/**
	 * 按钮处理消息
	 * @param v
	 * @param itemid 菜单子项的id
	 */
	protected void handleMenuAction(View v, int itemid) 
	{
		switch (itemid) 
		{			
			case R.id.setting:	// 进入设置界面
			{	
				Intent i = new Intent( context,Activity_Setting.class);
				startActivity(i);
			}
			break;
			
			case R.id.signin:	// 登陆
			{
				KasLog.debug(logTag,"sign in");
				// Login starts only if mobile or wifi use is enabled in the config.
				if(KasConfigManager.getInstance().mobileEnabled || KasConfigManager.getInstance().wifiEnabled)
				{
					LoginManager lm = LoginManager.getInstance();
					if(lm != null)
					{
						lm.login(false, 105, context);
					}
				}
				else
				{
					Toast.makeText(context, R.string.r_e_code_undefined, Toast.LENGTH_SHORT).show();
				}
			}
			break;		
			case R.id.refresh:
			{
				KasLog.info(logTag,"refresh is showing in categroyBase");
				// Page types 1 and 8 ignore refresh here.
				if(lastPageIndex == 1
					|| lastPageIndex == 8)
				{
					// 这些页面类型不在此处刷新
				}
				else
				{
					if(KasUtil.isNetworkAvailable() && videoManager != null)
					{
						videoManager.reload(1);
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// This single item keeps the options menu non-empty, so the menu key still opens it and
		// reaches onMenuOpened.
		menu.add( "menu");
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// Handle context menu item events here if required, by v.getId();
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Thumbnails are posted to the UI thread only while nothing is playing and before onDestroy
	 * clears the handler.
	 */
	@Override
	public void display(HttpThumbnailView v)
	{
		// 通过Handler在ui线程更新缩略图显示
		if(handler != null && !isPlaying)
		{
			HttpThumbnailViewDispRunnable dispRunnable = new HttpThumbnailViewDispRunnable(v);
			handler.post(dispRunnable);
		}
	}
	
	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with, 
	 * the resultCode it returned, and any additional data from it. The resultCode will be 
	 * RESULT_CANCELED if the activity explicitly returned that, didn't return any result, or crashed 
	 * during its operation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to WeiboManager, whatever the request code.
		WeiboManager.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 显示进度条
	 * @param isInitialLoad
	 */
	protected void showLoading(boolean isInitialLoad)
	{
		// Only initial loads show the progress view. A false argument changes nothing.
		if(isInitialLoad)
		{
			if(loadingProgress != null)
			{
				headerImage.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.str_dialog_loading_content));
				statusText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 接受消息
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		int wParam = 0;
		Msg msgT = null;
		switch(msg.getType())
		{
		case TYPE_ACCC_COMMENT:
			isDataDirty = true;
			KasUtil.hideSoftInput((Activity) context);
			break;
		case TYPE_ACCC_COMMENT_CALLBACK:
			// The comment is pending from TYPE_ACCC_COMMENT until this callback. The flag is
			// cleared whatever the result.
			isDataDirty = false;
			wParam = msg.getArg1();
			// An arg1 of 0 means the comment succeeded and shows nothing. Known codes map to
			// specific messages, and any other nonzero code falls back to the network-busy toast.
			if(wParam != 0)
			{
				if(wParam == 1363)
				{
					if(!inBackground)
					{
						Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
					}							
				}
				else if(wParam == 4336 || wParam == 4341)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
					}
				}
				else if(wParam == 1364)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
					}
				}
				else if(wParam == 4337)
				{
					if(!inBackground)
					{
						Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if(!inBackground)
					{
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}		
				}
			}
			break;
		case TYPE_SINA_SHARED_CALLBACK:
			Toast.makeText(context, R.string.str_forward_start, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SINA_DETAILS_CALLBACK:
			// The details result is read from arg2, not arg1, and 0 means success.
			wParam = msg.getArg2();
			if(wParam == 0)	// success
			{
				Toast.makeText(context, R.string.str_forward_success, Toast.LENGTH_SHORT).show();								
			}
			else			
			{
				Toast.makeText(context, R.string.str_forward_fail, Toast.LENGTH_SHORT).show();					
			}
			break;
		case TYPE_GET_USERFAVORITE:	// 获取用户分组列表
			showProgress(context.getString(R.string.STR_GET_USERCATEGORY));
			break;
		case TYPE_GET_USERFAVORITE_CALLBACK:	// 获取用户分组列表回调
			// This uses the same text that TYPE_GET_USERFAVORITE passed to showProgress.
			dismissProgressFor(context.getString(R.string.STR_GET_USERCATEGORY));
			wParam = msg.getArg2();
			if(wParam == 0)		// success
			{
				// 显示输入对话框，输入分组名
				msgT = new Msg(IMsg.TYPE.TYPE_SHOW_ADDFAV_DLG, 0, 0, null);
				// On success, the add-favourite dialog is requested through MsgManager rather than
				// opened here.
				MsgManager.getInstance().sendMsg(msgT);
			}
			else
			{
				Toast.makeText(context, R.string.STR_GET_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
			}
			break;			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置页面
	 * @param pageType
	 */
	public static void setPageType(int pageType) 
	{
		// lastPageIndex is static, so the last page type set applies to whichever activity opens
		// its menu next.
		lastPageIndex = pageType;
	}
	
	/**
	 * 格式化时长 
	 * @param Seconds 时长，单位毫秒，格式化为 mm:ss
	 */
	protected String formatDuration(int Seconds)
	{
		// The argument is in milliseconds despite its name, and integer division drops the
		// remainder. For example, 125000 gives 125 seconds, so m = 2 and s = 5, formatted as
		// "02:05". Anything under 60000 returns the fixed str_play_to_ex text. Minutes are not
		// capped at 59, so 3725000 gives "62:05".
		int time = (int) (Seconds / 1000);
		int s = time % 60;
		int m = time / 60;
		String strTime = "";
		if(m == 0)
		{
			strTime = getString(R.string.str_play_to_ex);
		}
		else
		{
			String mm = m < 10 ? "0" + m : "" + m;
			String ss = s < 10 ? "0" + s : "" + s;
			strTime = mm + ":" + ss;
			strTime = String.format(getString(R.string.str_play_to), strTime);
		}
		return strTime;
	}
	
	/**
	 * [method]: shareToWeibo  微博分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToWeibo(String title, String imgPath) 
	{
		KasUtil.shareToWeibo(context, title, imgPath);
	}
	
	/**
	 * [method]: shareToQq   qq分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToQq(String title, String imgPath) 
	{
		KasUtil.shareToQq(context, title, imgPath);
	}	
	
	/**
	 * [method]: shareToSms  短信分享
	 * @param title 标题
	 * @param imgPath 图片路径
	 */
	protected void shareToSms(String title, String imgPath) 
	{
		KasUtil.shareToSms(context, title, imgPath);
	}
	
	/**
	 * @param index 数据项位置
	 * @param mgr 操作的管理器
	 */
	protected int playVideoAt(final int index, BaseVideoManager mgr)
	{
		// Returns -1 when a login is started first. Otherwise it returns 0, including when the
		// node has no URLs or a dialog refuses the source type.
		int nRet = 0;
		// 判断是否登录
		LoginManager lm = LoginManager.getInstance();
		// Before starting the login with code 102, the index and manager are stored in
		// currentSubIndex and pendingManager.
		if(lm != null && !lm.isLogin())
		{
			currentSubIndex = index;
			pendingManager = mgr;
			lm.login(false, 102, context);
			nRet = -1;
			return nRet;
		}
		
		//[data]: 当前数据项
		VideoNode node = mgr.getNode(index);
		// A node needs at least one play URL to be played.
		if(node == null || node.playUrls == null || node.playUrls.size()<=0)
		{
			Toast.makeText(context, R.string.STR_VIDEO_DISABLE, Toast.LENGTH_SHORT).show();
			return nRet;
		}
		// Source types 2 and 3 only show a refusal dialog. Nothing is played for them.
		final int scheme = KasUtil.getSourceType(node.url);
		// 判断是否为P2P
		if(scheme == 2)
		{				
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else if(scheme == 3)
		{				
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p_sys))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else			
		{
			//[data]: 深度拷贝
			VideoNode nodenew = new VideoNode(node);
			// Album fields below are set on nodenew, not on the node held by mgr.
			if(nodenew.albumId>0)
			{
				AlbumInfo info = AlbumManager.getInstance().getAlbumInfo(nodenew.albumId);
				if(info != null)
				{
					nodenew.albumTitle = info.title;
					// The album position counts earlier pages at the step size, then adds the
					// position inside the page. With a step size of 50, pageIndex 3 and
					// indexInPage 7 give 2 * 50 + 7 = 107. pageIndex 0 and pageIndex 1 both add
					// nothing for earlier pages.
					nodenew.albumIndex = (Math.max(0,nodenew.pageIndex-1)) * KasUtil.getStepSize("50") + nodenew.indexInPage;
					nodenew.albumCover = info.cover;
				}
				else
				{
					// A node with no album info gets its video id negated as albumId. Because
					// albumId is then never above 0, it is treated as a standalone item, and
					// albumIndex, title and cover are cleared to match.
					nodenew.albumId = 0 - nodenew.videoId;
					nodenew.albumIndex = 0;
					nodenew.albumTitle = null;
					nodenew.albumCover = null;
				}
			}
			else
			{
				nodenew.albumId = 0 - nodenew.videoId;
				nodenew.albumIndex = 0;
				nodenew.albumTitle = null;
				nodenew.albumCover = null;
			}
			confirmDownload(nodenew);
		}
		return nRet;
	}
	
	/**
	 * @param srcNode 要操作的数据源
	 */
	protected int playVideo(VideoNode srcNode)
	{
		int nRet =0;
		// 判断是否登录
		LoginManager lm = LoginManager.getInstance();
		// Unlike playVideoAt, this login uses code 0 and stores no pending index or manager.
		if(lm != null && !lm.isLogin())
		{
			lm.login(false, 0, context);
			nRet = -1;
			return nRet;
		}
		// The login check comes before the null check, so a logged-out user is sent to login even
		// for a null node.
		if (srcNode == null) {
			return nRet;
		}
		final VideoNode node = srcNode;
		final int scheme = KasUtil.getSourceType(srcNode.url);
		// 判断是否为P2P
		if(scheme == 2)
		{							
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else if(scheme == 3)
		{							
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_not_support_p2p_sys))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create().show();
		}
		else			
		{
			//[data]: 深度拷贝
			VideoNode nodenew = new VideoNode(node);
			if(nodenew.albumId>0)
			{
				// Unlike playVideoAt, nodes whose albumType is "200" skip the album lookup and
				// keep their album fields and albumId exactly as they came in.
				if(nodenew.albumType == null || !nodenew.albumType.equals("200"))
				{
					AlbumInfo info = AlbumManager.getInstance().getAlbumInfo(nodenew.albumId);
					if(info != null)
					{
						nodenew.albumTitle = info.title;
						nodenew.albumIndex = (Math.max(0,nodenew.pageIndex-1)) * KasUtil.getStepSize("50") + nodenew.indexInPage;
						nodenew.albumCover = info.cover;
					}
					else
					{
						nodenew.albumId = 0 - nodenew.videoId;
						nodenew.albumIndex = 0;
						nodenew.albumTitle = null;
						nodenew.albumCover = null;
					}
				}
			}
			else
			{
				nodenew.albumId = 0 - nodenew.videoId;
				nodenew.albumIndex = 0;
				nodenew.albumTitle = null;
				nodenew.albumCover = null;
			}								
			confirmDownload(nodenew);
		}
		return nRet;
	}
	/**
	 * @param index  当前点击的位置
	 * @param mgr     操作的管理器
	 */
	protected int downloadVideo(final int index, final BaseVideoManager mgr)
	{
		// Checks run in order: storage card, network settings, mobile-only confirmation, then free
		// space. Returns 0 only when playback starts directly, and -1 in every other case,
		// including when a dialog may still start playback later.
		KasLog.info(logTag,"download pos="+index);
		if(KasConfigManager.getInstance().sdcardAvailable == false)
		{
			new AlertDialog.Builder(context).setTitle(R.string.str_dialog_warning_title)
				.setMessage(R.string.str_insert_sdcard)
				.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The list item is restored by counter, not by index.
						if(adapter != null)
						{
							// 恢复列表项状态
							adapter.resetItem(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).show();
		}
		else if(KasConfigManager.getInstance().wifiEnabled == false && KasConfigManager.getInstance().mobileEnabled == false)
		{
			new AlertDialog.Builder(context).setTitle( context.getText(R.string.str_dialog_warning_title))
				.setMessage(context.getText(R.string.r_e_code_undefined))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 恢复列表项状态
						if(adapter != null)
						{
							adapter.resetItem(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
		}
		else if(KasUtil.isMobileNetwork() && KasConfigManager.getInstance().wifiEnabled == false
			&& KasConfigManager.getInstance().mobileEnabled == true)
		{
			new AlertDialog.Builder(context).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.str_open_3G_connection))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Confirming turns off wifiOnly before playback continues.
						KasConfigManager.getInstance().wifiOnly = false;
						playVideoAt(index, mgr);
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 恢复列表项状态
						if(adapter != null)
						{
							adapter.resetItem(counter);
							adapter.notifyDataSetChanged();
						}
					}
				}).create().show();
		}
		else
		{
			// 查看剩余空间
			long deltaFreeSpace = KasUtil.compareFreeSpace(SharedPreference_Manager.getInstance().getDownloadPath(), 10000000L);
			// The 10 in the message goes with the 10000000L threshold, so change both together.
			if (deltaFreeSpace <= 0)
			{
				KasLog.error(logTag, "Error: Memory full!");
				String strNotify  = String.format(getString(R.string.STR_STORAGE_NOTIFY), 10);			
				
				new AlertDialog.Builder(context).setCancelable(false)
													.setIcon(R.drawable.alert_dialog_icon)
													.setTitle(getString(R.string.app_name))
													.setMessage(strNotify)
													.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
												{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																// With low space, OK still goes on to play. Cancel
																// here leaves the adapter item unchanged.
																playVideoAt(index, mgr);
															}
												}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
												{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																
															}
												}).create().show();
					return -1;	
			}	
			else
			{
				playVideoAt(index, mgr);
				return 0;
			}
		}
		return -1;
	}
}
