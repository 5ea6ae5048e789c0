/*
 * Shows the signed-in account's inbox video list with no search key and filter type 4, and handles
 * the delete-all and back-key flows. Each resume registers with the message pump, and each pause
 * unregisters using the key kept in content. A TYPE_REMOVE_ALL_INBOXVIDEO message opens a
 * confirmation dialog. On OK it cancels that user's download tasks, clears cached nodes and
 * database rows, notifies the SNS manager and re-runs the search.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.content.AndroidDatabaseHelper;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;

public class InBoxPage extends InBoxListView implements HttpThumbnailViewDispRunnable.IDispThumbnail,IMsgCallback
{
	public static final String TAG5 = Alog.makeTag("InBoxPage");
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, and pageIndex is set
		// before the superclass's onCreate runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		pageIndex=3;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause()
	{
		Alog.d(TAG5, "onPause");
		// Releases the registration made in onResume; content holds the key that registerCallback
		// returned.
		AppEngine.msgPump.unregisterCallback(content);
		super.onPause();
	}
	
	
	@Override
	protected void onResume()
	{
		Alog.d(TAG5, "onResume");
		// The pump is created here if the engine has none, so registerCallback below has a pump to
		// run on.
		if (AppEngine.msgPump == null)
		{
			Alog.d(TAG5, "AppEngine.mMsgPump is null");
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}
		content=AppEngine.msgPump.registerCallback(this);
		// Each resume resets the page to every video with no search key before the superclass
		// resumes.
		searchKey = null;
		// 4: all videos
		search_type = 4;
		setCurrentPage(3);
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		// The manager is reached through getInstance, so its state is shared; when this page goes
		// away, updating is switched off and its nodes are cleared.
		InBoxVideoManager.getInstance().setUpdating(false);
		InBoxVideoManager.getInstance().clearNodes();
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
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onMessage(IMsg pMsg)
	{
		// The superclass handles every message first; only the delete-all message also asks for
		// confirmation through updateListView.
		super.onMessage(pMsg);
		if (IMsg.TYPE.TYPE_REMOVE_ALL_INBOXVIDEO == pMsg.getType())
		{
			updateListView();
		}
	}
	/**
	 * Backslash is escaped first, so the backslashes added for % and _ are not doubled; for
	 * example a_b% becomes a\_b\% and a\b becomes a\\b. Null passes through as null.
	 */
	private static String escapeLike(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	private void updateListView()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getText(R.string.str_dialog_warning_title))
			.setMessage(R.string.str_dialog_delete_all_message)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				//取消所有下载
				ITask[] aTasks = InBoxVideoManager.getInstance().getTasks(ITask.TASK_TYPE.DOWNLOAD);
				if (null != aTasks)
				{
					for (int i = 0; i < aTasks.length; i++)
					{
						// Only tasks whose account equals the current user name, ignoring case,
						// are cancelled; tasks of other accounts keep running.
						String userName = SettingConfig.getInstance().getUserName();
						if (aTasks[i].getAccount().compareToIgnoreCase(userName)==0)
						{
							InBoxVideoManager.getInstance().cancelTask(aTasks[i]);
						}
					}
				}
				//删除所有缓存信息
				InBoxVideoManager.getInstance().deleteAllNodes();
				
				ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
				// % and _ in the user name are escaped so LIKE matches them literally. In SQLite it also ignores
				// ASCII case, which mirrors the compareToIgnoreCase check above.
				String whereClause = "account like ? escape '\\'";
				// After the current account's rows are deleted, searchVideos re-runs with the
				// current key and type so the list redraws without them.
				cr.delete(AndroidDatabaseHelper.CONTENT_URI, whereClause, new String[] { escapeLike(SettingConfig.getInstance().getUserName()) });
				SNSManager.getInstance().notifyTasks(null, true, 5);
				searchVideos(searchKey,  search_type);
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
			}
		}).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		Alog.d(TAG5,"onKeyDown==========================");
		boolean rtn;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// The prompt text depends on whether the app reports itself busy; a null app status
			// counts as not busy.
			String exit=null;
			if(Global.getAppStatus()!=null && Global.getAppStatus().isBusy())
			{
				exit=this.getString(R.string.exit);
			}
			else
			{
				exit=this.getString(R.string.quit);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(InBoxPage.this).setTitle(R.string.str_dialog_tip_title).setMessage(exit);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Refreshing stops and the adapter is dropped before the login manager is
					// stopped and, if logged in, logged out; then the activity finishes.
					stopRefresh();
					adapter=null;
					setListAdapter(null);
					
					LoginManager temlm=LoginManager.getInstance();
					if(temlm!=null)
					{
						temlm.stop();
						if(temlm.isLoggedIn())
							temlm.logout();
					}
					finish();
				}
			});
			builder.show();
			// Returning true consumes the back key, so the activity closes only through the
			// dialog's confirm button.
			rtn=true;
		}
		else
		{
			rtn = super.onKeyDown(keyCode, msg);
		}
		return rtn;
	}
}
