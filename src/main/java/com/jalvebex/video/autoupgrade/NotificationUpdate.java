/*
 * Turns the result of an update check and the progress of a download into user-facing prompts.
 * onUpdateFinished reads the server response and decodes its level as a set of MsgLevel bit flags.
 * It posts message codes to handler1, which turns codes 1, 3, 4 and 5 into an update dialog, a
 * mandatory dialog, a warning dialog or a toast. onProgress and onStart2 share one status-bar
 * notification, id 1, for download progress and failure. Between calls, state lives in the
 * "Update" preferences file: the version code the user chose to skip, and the last notify id
 * handled, which lets the once-only flags fire once per id.
 */
package com.jalvebex.video.autoupgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IUpdateListener;

import java.util.ArrayList;

public class NotificationUpdate implements IUpdateListener
{
	/**
	 * Used for dialogs, notifications and preferences alike; the mandatory dialog also casts it to
	 * Activity, so it must be an Activity when that dialog can appear.
	 */
	private Context context = null;
	private NotificationManager notificationManager = null;
	private Handler handler1 = null;
	public NotificationUpdate(Context context)
	{
		this.context = context;
		if (context != null)
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A Handler built with no Looper argument binds to the constructing thread's looper.
		// onUpdateFinished can therefore be called from any thread while the dialogs and toast are
		// built on this one, so the constructor must run on a looper thread, normally the UI
		// thread.
		handler1 = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:// Show update dialog
					// Each case checks the payload type, so a message without an UpdateResponse is
					// dropped without effect.
					if (msg.obj != null && msg.obj instanceof UpdateResponse)
					{
						UpdateResponse response2 = (UpdateResponse)msg.obj;
						showUpdateDialog(response2);
					}
					break;
				case 3:// Mendatory for update
					if (msg.obj != null && msg.obj instanceof UpdateResponse)
					{
						UpdateResponse response = (UpdateResponse)msg.obj;
						showMandatoryUpdateDialog(response);
					}
					break;
				case 4:// Warning to update
					if (msg.obj != null && msg.obj instanceof UpdateResponse)
					{
						UpdateResponse response = (UpdateResponse)msg.obj;
						showWarningDialog(response);
					}
					break;
				case 5:// Changelog to update
					if (msg.obj != null && msg.obj instanceof UpdateResponse)
					{
						UpdateResponse response1 = (UpdateResponse)msg.obj;
						String message = response1.getMessage();
						showToast(message);
					}
					break;
				default:
						break;
				}
			}
		};
	}

	@Override
	public void onProgress(int progress1)
	{
		if (notificationManager != null && context != null)
		{
			// Exactly 100 removes the ongoing notification rather than drawing a full bar; any
			// other value, including ones above 100 or below 0, redraws it.
			if (progress1 == 100)
			{
				notificationManager.cancel(1);
			}
			else
			{
				Notification notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				// set layout
				RemoteViews rv = new RemoteViews("com.jalvebex.video", R.layout.status_bar_ongoing_event_progress_bar);
				rv.setTextViewText(R.id.title, context.getString(R.string.update_notification_titile));
				// The maximum is fixed at 100, so progress1 is read as a percent: for 42 the bar
				// is 42 of 100 full and the text reads "42%".
				rv.setProgressBar(R.id.progress_bar, 100, progress1, false);
				rv.setTextViewText(R.id.progress_text, progress1 + "%");
				rv.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
				notification.contentView = rv;
				// Request code 0 and an empty Intent are the same on every call, so the system
				// hands back one matching PendingIntent each time.
				PendingIntent contentIntent = PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
				notification.contentIntent = contentIntent;
				// Posting under id 1 replaces the previous progress or failure notice instead of
				// stacking new ones.
				if (notificationManager != null)
					notificationManager.notify(1, notification);
			}
			ULog.debug(NotificationUpdate.class.getSimpleName(), "download progress:" + progress1);


		}
	}

	@Override
	public void onStart2()
	{
		if (context != null && notificationManager != null)
		{
			try
			{
				// Replaces the progress notification under the same id 1 with a one-line failure
				// notice.
				Notification notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download_done;
				PendingIntent contentIntent = PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, context.getString(R.string.update_notification_titile),
						context.getString(R.string.notification_download_failed), contentIntent);
				notificationManager.notify(1, notification);
				ULog.debug(NotificationUpdate.class.getSimpleName(), "download failed");
			}
			catch (Exception e)
			{
				// Any exception while building or posting the notice is logged here and not passed
				// to the caller.
				ULog.error(NotificationUpdate.class.getSimpleName(), "onFailed e=" + e.toString());
			}
		}
	}

	@Override
	public void onUpdateFinished(int updateStatus, UpdateResponse response)
	{
		// Only status 0 (data received) and 3 (no network) do anything; every other status is
		// ignored.
		switch (updateStatus)
		{
		case 0:// get data form server successfully
			boolean needUpdate=false;
			if (response != null)
			{
				String message = response.getMessage();
				String msgLevel = response.getLevel();
				String notifyId= response.getNotifyId();
				// If the message, level or notify id is missing or empty, the response is treated
				// as a plain version offer with no level flags, and no notify id is saved.
				if (message == null || message.length() == 0 || msgLevel == null || msgLevel.length() == 0 || notifyId==null || notifyId.length()==0)
				{
					if (response.getDownloadUri() == null || !response.getDownloadUri().startsWith("http://") || response.getVersionCode() == null
							|| response.getVersionCode().equalsIgnoreCase(getVersionCode()))
					{
					}
					else
					{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						handler1.sendMessage(msg);
					}
				}
				else
				{
					String historyNotifyId=getNotifyId();
					// -1 means no stored id, so a first response counts as new unless its own id
					// is also -1.
					int nIDInfile=-1;
					if(null!=historyNotifyId && historyNotifyId.length()>0)
					{
						// Integer.valueOf throws NumberFormatException for a non-numeric stored
						// id, notify id or level, and the exception leaves onUpdateFinished before
						// anything is saved.
						nIDInfile=Integer.valueOf(historyNotifyId);
					}
					int nNotifyID = Integer.valueOf(notifyId);
					// The level is a sum of MsgLevel bits: "6" is WARNING (2) plus CHANGELOG (4),
					// and "1" is MENDATORY alone.
					int level = Integer.valueOf(msgLevel);
					if (level == MsgLevel.NONE)
					{
						// no level bits: mandatory update, the notify id is not saved
						if (response.getDownloadUri() != null && response.getDownloadUri().startsWith("http://"))
						{
							Message msg = new Message();
							msg.what = 3;
							msg.obj = response;
							handler1.sendMessage(msg);
						}
						// Leaving the switch here skips the needUpdate check and saveNotifyId, so
						// a level-0 response raises the mandatory dialog again on every check.
						break;
					}
					else
					{
						// This value is used only when the WARNING bit is clear; the MENDATORY bit
						// makes it false because the warning dialog will itself post the update
						// dialog.
						boolean needUpdateByLevel;
						if ((level & MsgLevel.MENDATORY) == MsgLevel.MENDATORY)
						{
							/**
							 * Warning to update
							 */

							Message msg = new Message();
							msg.what = 4;
							msg.obj = response;
							handler1.sendMessage(msg);
							needUpdateByLevel=false;

						}
						else
						{
							needUpdateByLevel=true;
						}
						// For a new notify id, the warning dialog is shown, and its buttons and
						// cancel post the update dialog. For an id already handled, the warning is
						// skipped and needUpdate is set directly.
						if ((level & MsgLevel.WARNING) == MsgLevel.WARNING)
						{
							/**
							 * Warning to update, once per notify id
							 */
							if(nNotifyID!=nIDInfile)
							{
								Message msg = new Message();
								msg.what = 4;
								msg.obj = response;
								handler1.sendMessage(msg);
							}
							else
							{
								needUpdate=true;
							}
						}
						else
						{
							// With WARNING clear, level 1 gives false here and level 4 gives true;
							// any later flag can still set needUpdate to true.
							needUpdate=needUpdateByLevel;
						}

						// Worked case, level 6 with a new id: the MENDATORY bit is clear, so
						// needUpdateByLevel is true. WARNING posts code 4. CHANGELOG posts code 5
						// and sets needUpdate, so code 1 follows if the version test below passes.
						if ((level & MsgLevel.CHANGELOG) == MsgLevel.CHANGELOG)
						{
							/**
							 * Show Change log to update
							 */
							Message msg = new Message();
							msg.what = 5;
							msg.obj = response;
							handler1.sendMessage(msg);
							needUpdate=true;
						}
						// The toast is shown once per notify id, but needUpdate is set whether or
						// not the id was seen.
						if ((level & MsgLevel.ONLYONCE) == MsgLevel.ONLYONCE)
						{
							if(nNotifyID!=nIDInfile)
							{
								Message msg = new Message();
								msg.what = 5;
								msg.obj = response;
								handler1.sendMessage(msg);
							}
							needUpdate=true;
						}
						if ((level & MsgLevel.NEWSPAPER) == MsgLevel.NEWSPAPER)
						{
							/**
							 * Show Newspaper to update
							 */
							Message msg = new Message();
							msg.what = 6;
							msg.obj = response;
							handler1.sendMessage(msg);
							needUpdate=true;
						}
						// Same once-per-id pattern as ONLYONCE, posting code 6 only for a new id.
						if ((level & MsgLevel.NEWSPAPERONLYONCE) == MsgLevel.NEWSPAPERONLYONCE)
						{
							if(nNotifyID!=nIDInfile)
							{
								Message msg = new Message();
								msg.what = 6;
								msg.obj = response;
								handler1.sendMessage(msg);
							}
							needUpdate=true;
						}
					}
					// Applies the same version and URI test as the branch for responses without
					// flags.
					if(needUpdate)
					{
						if (response.getDownloadUri() != null && response.getDownloadUri().startsWith("http://") && response.getVersionCode() != null
								&& !response.getVersionCode().equalsIgnoreCase(getVersionCode()))
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = response;
							handler1.sendMessage(msg);
						}
					}
					// Stored after every flagged response, so the next response with the same id
					// finds nNotifyID equal to nIDInfile and the once-only messages are skipped.
					saveNotifyId(notifyId);

				}

			}
			else
			{
				ULog.error(NotificationUpdate.class.getSimpleName(), "response==null");
			}
			break;
		case 3:// No Network available
			{
				Message msg = new Message();
				msg.what = 2;
				handler1.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the update dialog from update_dialog.xml: it fills in the title and change log,
	 * optionally lists market items, and wires the two buttons. When the user ticks the "no tip"
	 * box, either button saves the offered version code, so that version stops triggering the
	 * dialog.
	 */
	private void showUpdateDialog(final UpdateResponse response)
	{
		final Dialog dialog1 = new Dialog(context, R.style.Theme_Dialog_Alert);
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialogView1 = factory.inflate(R.layout.update_dialog, null);
		if (dialogView1 != null)
		{
			final String version = response.getVersion();
			final String version_code = response.getVersionCode();
			final String change_log = response.getChangeLog();
			ArrayList<UpdateResponse.MarketItem> marketItems = response.getMarketItems();
			boolean needDownFromKas = true;
			TextView tv_update_title = (TextView)dialogView1.findViewById(R.id.text_update_title);
			TextView tv_update_change_log = (TextView)dialogView1.findViewById(R.id.text_update_change_log);
			// set change log info
			if (tv_update_change_log != null && change_log != null)
			{
				tv_update_change_log.setText(change_log);
			}
			else
			{
				// With no change log text, the whole scrolling change-log area is hidden, not just
				// left empty.
				View view = dialogView1.findViewById(R.id.sv_changelog);
				view.setVisibility(View.GONE);
			}
			
			if (marketItems != null && marketItems.size() > 0)
			{
				// have some market
				needDownFromKas = false;
				LinearLayout ll = (LinearLayout)dialogView1.findViewById(R.id.ll_market);
				ll.setVisibility(View.VISIBLE);
				int nCount1 = marketItems.size();
				for (int k = 0; k < nCount1; k++)
				{
					UpdateResponse.MarketItem item1 = marketItems.get(k);
					View mV = UpdateManager.createMarketItemView(context, item1, dialog1);
					ll.addView(mV);
				}
				// After the server's markets, one more entry for the app's own package is added,
				// so the list always offers a direct download as well.
				UpdateResponse.MarketItem item1 = response.new MarketItem();
				item1.name = "com.jalvebex.video";
				item1.description = context.getString(R.string.download_fromkas);
				View mV = UpdateManager.createMarketItemView(context, item1, dialog1);
				ll.addView(mV);
			}
			final CheckBox cBoxNoTip = (CheckBox)dialogView1.findViewById(R.id.cb_update);
			Button btn_left = (Button)dialogView1.findViewById(R.id.btn_left);
			Button btn_right = (Button)dialogView1.findViewById(R.id.btn_right);
			// The right button only closes the dialog, saving the version first when the box is
			// ticked.
			btn_right.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (cBoxNoTip != null && cBoxNoTip.isChecked())
					{
						saveVersionCode(version_code);
					}
					dialog1.dismiss();
				}
			});
			// With no market items, the left button starts the download directly through
			// UpdateManager.
			if (needDownFromKas)
			{
				// Download form kas
				tv_update_title.setText(context.getString(R.string.update_dialog_msg, version));
				btn_left.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (UpdateManager.getInstance() != null)
						{
							if (UpdateManager.getInstance() != null)
							{
								// The same own-package item the market list would add is passed
								// straight to updateItem.
								UpdateResponse.MarketItem item1 = response.new MarketItem();
								item1.name = "com.jalvebex.video";
								item1.description = context.getString(R.string.download_fromkas);
								UpdateManager.getInstance().updateItem(item1);
							}
							if (cBoxNoTip != null && cBoxNoTip.isChecked())
							{
								saveVersionCode(version_code);

							}
							dialog1.dismiss();
						}

					}
				});
			}
			else
			{
				// With markets shown, the choices live in the list, so the left button is hidden.
				tv_update_title.setText(context.getString(R.string.update_dialog_msg2, version));
				btn_left.setVisibility(View.GONE);
			}
			dialog1.setContentView(dialogView1);
			dialog1.show();
		}
	}

	/**
	 * Shows the server message in the update layout without a title and without the "no tip" box,
	 * so the version cannot be skipped. Download choices work as in the update dialog, but the
	 * right button closes the current Activity.
	 */
	private void showMandatoryUpdateDialog(final UpdateResponse response)
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "showMandatoryUpdateDialog");
		if (response != null)
		{
			final Dialog dialog1 = new Dialog(context, R.style.Theme_Dialog_Alert);
			LayoutInflater factory = LayoutInflater.from(context);
			final View dialogView1 = factory.inflate(R.layout.update_dialog, null);
			if (dialogView1 != null)
			{
				ArrayList<UpdateResponse.MarketItem> marketItems = response.getMarketItems();
				boolean needDownFromKas = true;
				final TextView tv_update_title = (TextView)dialogView1.findViewById(R.id.text_update_title);
				final TextView tv_update_change_log = (TextView)dialogView1.findViewById(R.id.text_update_change_log);
				final CheckBox cBoxNoTip = (CheckBox)dialogView1.findViewById(R.id.cb_update);

				tv_update_title.setVisibility(View.GONE);
				tv_update_change_log.setText(response.getMessage());
				dialog1.setContentView(dialogView1);
				cBoxNoTip.setVisibility(View.GONE);
				if (marketItems != null && marketItems.size() > 0)
				{
					// have some market
					needDownFromKas = false;
					LinearLayout ll = (LinearLayout)dialogView1.findViewById(R.id.ll_market);
					ll.setVisibility(View.VISIBLE);
					int nCount1 = marketItems.size();
					for (int k = 0; k < nCount1; k++)
					{
						UpdateResponse.MarketItem item1 = marketItems.get(k);
						View mV = UpdateManager.createMarketItemView(context, item1, dialog1);
						ll.addView(mV);
					}
					UpdateResponse.MarketItem item1 = response.new MarketItem();
					item1.name = "com.jalvebex.video";
					item1.description = context.getString(R.string.download_fromkas);
					View mV = UpdateManager.createMarketItemView(context, item1, dialog1);
					ll.addView(mV);
				}
				Button btn_left = (Button)dialogView1.findViewById(R.id.btn_left);
				Button btn_right = (Button)dialogView1.findViewById(R.id.btn_right);
				btn_right.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The cast needs context to be an Activity; any other Context throws
						// ClassCastException here.
						dialog1.dismiss();
						((Activity)context).finish();
					}
				});
				// Download form kas
				if (needDownFromKas)
				{
					btn_left.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (UpdateManager.getInstance() != null)
							{
								UpdateResponse.MarketItem item1 = response.new MarketItem();
								item1.name = "com.jalvebex.video";
								item1.description = context.getString(R.string.download_fromkas);
								UpdateManager.getInstance().updateItem(item1);
							}
							dialog1.dismiss();
						}
					});
				}
				else
				{
					btn_left.setVisibility(View.GONE);
				}
				dialog1.show();
			}
		}
	}

	/**
	 * Shows the server message with no title and no checkbox. Every way out of the dialog posts
	 * code 1 when an update is still due, so a warning always leads into the update dialog.
	 */
	private void showWarningDialog(final UpdateResponse response)
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "showWarningDialog");
		if (response != null && response.getMessage() != null)
		{
			final Dialog dialog1 = new Dialog(context, R.style.Theme_Dialog_Alert);
			LayoutInflater factory = LayoutInflater.from(context);
			final View dialogView1 = factory.inflate(R.layout.update_dialog, null);
			if (dialogView1 != null)
			{
				final TextView tv_update_title = (TextView)dialogView1.findViewById(R.id.text_update_title);
				final TextView tv_update_change_log = (TextView)dialogView1.findViewById(R.id.text_update_change_log);
				tv_update_title.setVisibility(View.GONE);
				tv_update_change_log.setText(response.getMessage());
				dialog1.setContentView(dialogView1);
				final CheckBox cBoxNoTip = (CheckBox)dialogView1.findViewById(R.id.cb_update);
				cBoxNoTip.setVisibility(View.GONE);

				Button btn_left = (Button)dialogView1.findViewById(R.id.btn_left);
				Button btn_right = (Button)dialogView1.findViewById(R.id.btn_right);
				// Both buttons apply the same version and URI test before asking for the update
				// dialog, then dismiss.
				btn_left.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (response.getDownloadUri() != null && response.getDownloadUri().startsWith("http://") && response.getVersionCode() != null
								&& !response.getVersionCode().equalsIgnoreCase(getVersionCode()))
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = response;
							handler1.sendMessage(msg);
						}
						dialog1.dismiss();
					}
				});
				btn_right.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (response.getDownloadUri() != null && response.getDownloadUri().startsWith("http://") && response.getVersionCode() != null
								&& !response.getVersionCode().equalsIgnoreCase(getVersionCode()))
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = response;
							handler1.sendMessage(msg);
						}
						dialog1.dismiss();
					}
				});
				// dismiss() from the buttons does not fire this listener, so only back or an
				// outside touch reaches it, and code 1 is not posted twice.
				dialog1.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0)
					{
						if (response.getDownloadUri() != null && response.getDownloadUri().startsWith("http://") && response.getVersionCode() != null
								&& !response.getVersionCode().equalsIgnoreCase(getVersionCode()))
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = response;
							handler1.sendMessage(msg);
						}
					}
				});
				dialog1.show();
			}
		}
	}

	/**
	 * A null message shows nothing; any other string is shown as a long toast.
	 */
	private void showToast(String message)
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "showWarningDialog");
		if (message != null)
		{
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * when (No Tip) is selected,save the version code in preferences
	 *
	 * @param version_code version code
	 */
	private void saveVersionCode(String version_code)
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "writePreferences");
		// commit writes synchronously, so a getVersionCode call made right after sees the new
		// value.
		SharedPreferences preferences1 = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences1.edit();
		editor.putString("VersionCode", version_code);
		editor.commit();
	}

	/**
	 * read the version code saved in preferences when (No Tip) was selected.
	 *
	 * @return version code
	 */
	private String getVersionCode()
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "getVersionCodeByPreferences");
		String versionCode = null;
		SharedPreferences preferences1 = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		// Returns null when nothing was saved, which the callers' equalsIgnoreCase test treats as
		// no version skipped.
		if (preferences1 != null && preferences1.getString("VersionCode", null) != null)
		{
			versionCode = preferences1.getString("VersionCode", null);
		}
		ULog.debug(NotificationUpdate.class.getSimpleName(), "getVersionCodeByPreferences:" + versionCode);
		return versionCode;
	}

	/**
	 * Stores the notify id string as received from the server, under its own key beside
	 * "VersionCode".
	 */
	private void saveNotifyId(String nNotifyID)
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "writeNotifyID2SP");
		SharedPreferences preferences1 = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences1.edit();
		editor.putString("notifyid", nNotifyID);
		editor.commit();
	}

	private String getNotifyId()
	{
		ULog.debug(NotificationUpdate.class.getSimpleName(), "getNotifyIDFromSP");
		String notifyid=null;
		// Returns null until saveNotifyId has run once, which onUpdateFinished reads as no stored
		// id.
		SharedPreferences preferences1 = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		if (preferences1 != null )
		{
			notifyid = preferences1.getString("notifyid", null);
		}
		ULog.debug(NotificationUpdate.class.getSimpleName(), "getNotifyIDFromSP: "+notifyid);
		return  notifyid;
	}

	/**
	 * release the resource
	 */
	public void release()
	{
		// After release, onProgress and onStart2 do nothing because of their null checks on
		// context and notificationManager.
		if (handler1 != null)
			handler1 = null;
		if (notificationManager != null)
			notificationManager = null;
		if (context != null)
			context = null;
	}

	/**
	 * Each flag is a single bit, so NONE through NEWSPAPERONLYONCE are 0, 1, 2, 4, 8, 16 and 32,
	 * and a level can combine any of them.
	 */
	private static class MsgLevel
	{
		public static final int NONE=                   0x0000;
		public static final int MENDATORY =             0x0001;
		public static final int WARNING =               MENDATORY << 1;
		public static final int CHANGELOG =             WARNING << 1;
		public static final int ONLYONCE =              CHANGELOG << 1;
		public static final int NEWSPAPER=              ONLYONCE << 1;
		public static final int NEWSPAPERONLYONCE=      NEWSPAPER << 1;
	}

}
