/*
 * Main online video list, built on OnlineListView with search session 1 and no category. A static
 * needRefresh flag, set by other screens such as OnlineSearchPage, makes the next onResume rerun
 * the search or show a no-network state, then clears it. onMessage reacts to search-start and
 * routine-download messages, then passes every message to the superclass. The back key ends in a
 * confirm dialog that tears down the adapter, cancels or ends login, and finishes.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.engine.OnlineVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.usermanager.LoginManager;

public class OnlinePage extends OnlineListView implements HttpThumbnailViewDispRunnable.IDispThumbnail,IMsgCallback
{
	public final static String logTag = Alog.makeTag("OnlinePage");
	private static boolean needRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Both fields are set before super.onCreate so they are already in place when the
		// superclass setup runs.
		categoryId = null;
		super.searchSession = 1;
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.setSearchSession(1);
		if(needRefresh)
		{
			// A non-null local IP address is taken as network availability; without one the list
			// is emptied by zeroing itemCount and notifying the adapter.
			if(AndroidUtil.getLocalIpAddress() != null)
			{
				OnlineVideoManager.getInstance().search(categoryId, 0, 0);
			}
			else
			{
				Alog.d(logTag, "check network, 222222222222222222222");
				setEmptyState(true, getString(R.string.s_no_available_network));
				itemCount = 0;
				adapter.notifyDataSetChanged();
			}
		}
		// Cleared whether or not the refresh ran, so one call to setNeedRefresh(true) triggers at
		// most one refresh.
		needRefresh = false;
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the shared OnlineVideoManager nodes before the superclass teardown.
		OnlineVideoManager.getInstance().clearNodes();
		super.onDestroy();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}
	public void onMessage(IMsg msg)
	{
		if(msg.getType() == IMsg.TYPE.TYPE_START_SEARCH_ONLINE)
		{
			super.loadingCategory = true;
			// The loading indicator stays on while either a category load or a next-page load is
			// in progress.
			super.setLoading(super.loadingCategory | super.loadingNextPage);
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_START_ROUTINE_DOWNLOAD)
		{
			Alog.i(logTag, "check routine download, get message");
			LoginManager mgr = LoginManager.getInstance();
			if(mgr != null)
			{
				if(!mgr.isLoggedIn())//未登录
				{
					// When not logged in, a login is started with this screen as callback;
					// otherwise the pending routine id stored in config is downloaded.
					mgr.login(false, 104, OnlinePage.this);
				}
				else
				{
					super.routineDownload(Inst.getInstance().config.pendingRoutineId);
				}
			}
		}
		super.onMessage(msg);
	}

	/**
	 * 当需要刷新的时候，设置该标志为true，下次resume时刷新
	 */
	public static void setNeedRefresh(boolean bNeed)
	{
		needRefresh = bNeed;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Alog.d(logTag, "onKeyDown");
		boolean boolRet = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The superclass gets first chance at back; the quit prompt appears only when it does
			// not consume the key, and back is reported as handled either way.
			if(!super.onKeyDown(keyCode, event))
			{
				String strText = getString(R.string.quit);
				if(null != UpdateManager.getInstance() && UpdateManager.getInstance().isChecking())
				{
        			// While an update check is running the prompt uses the exit text instead of
        			// the quit text.
        			strText = getString(R.string.exit);
        		}
				AlertDialog.Builder abr=new AlertDialog.Builder(this).setTitle(R.string.str_dialog_tip_title).setMessage(strText);
				abr.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
					}
				});
				abr.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						// Detaches both adapter references, cancels any login in progress and logs
						// out if logged in, all before finishing.
						OnlinePage.this.adapter = null;
						OnlinePage.super.setListAdapter(null);
						LoginManager objLogin = LoginManager.getInstance();
						if(null != objLogin)
						{
							objLogin.cancelLogin();
							if(objLogin.isLoggedIn())
								objLogin.logout();
						}
						OnlinePage.this.finish();
					}
				});
				abr.show();
			}
        	break;
		default:
			boolRet = super.onKeyDown(keyCode, event);
			break;
        }
		return boolRet;
	}
}
