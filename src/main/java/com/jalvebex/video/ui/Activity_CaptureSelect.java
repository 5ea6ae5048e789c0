/*
 * Lets the user review captured shots before posting them: each shot is listed in a drag-sortable
 * list with a checkbox, thumbnail and description, and can be reordered, deleted, previewed or
 * given a description. The list is the one ShotManager returns, and each removal of shots rewrites
 * the "shot" table through DBManager_Shot so the stored set follows the screen. Selection is
 * capped at six, both when the screen opens and when boxes are ticked. Upload needs a title, sends
 * the selected shots through ShotManager, drops them from the local list and starts sharing
 * through KasShare. Upload results arrive later as messages in onMsg2, which hands them to the
 * share helper and closes the waiting dialogs.
 */
package com.jalvebex.video.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.gif.GifView;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.floating.ViewFloating;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MultiTouchListener;
import com.jalvebex.video.widget.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the multi-touch callbacks so this screen can be passed to the MultiTouchListener that
 * the preview dialogs attach to the GIF view; both callbacks do nothing.
 */
public class Activity_CaptureSelect extends Activity_CategoryBase implements MultiTouchListener.onMultiTouchListener
{
	/**
	 * list of caputure gif files
	 */
	private DragSortListView dragListView = null;
	/**
	 * adapter
	 */
	private myAdapter adapter4 = null;
	/**
	 * the shots
	 */
	private ArrayList<ShotInfo> shots = null;
	/**
	 * gesture Detector
	 */
	private GestureDetector gestureDetector = null;
	/**
	 * the title edit text
	 */
	private EditText titleEdit = null;
	/**
	 * selected shot
	 */
	private ArrayList<ShotInfo> selectedShots = null;
	/**
	 * count text view
	 */
	private TextView countView = null;
	/**
	 * upload progress dialog
	 */
	private ProgressDialog uploadDialog = null;
	/**
	 * floating view
	 */
	private ViewFloating floatingView = null;
	/**
	 * Dialog for share waiting
	 */
	private KasProgressDialog shareProgressDialog;
	/**
	 * the complete info
	 */
	private ShotManager.completeinfo uploadResult = null;
	/**
	 * animate gif
	 */
	private GifView gifView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captureselect);
		// If the application has not finished initialising, the screen closes at once, before any
		// other state is set.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		context = this;
		// The same value is passed to setPageType in onResume; onMsg2 acts on messages only while
		// selectedIndex equals lastPageIndex.
		selectedIndex = 33;

		// create list of shots
		shots = ShotManager.getInstance().getShots();
		// With no shots there is nothing to review, so a null or empty list closes the screen.
		if (shots == null || shots.size() == 0)
		{
			KasLog.error("Activity_CaptureSelect", "no captured image");
			finish();
			return;
		}
		// select all shots when there are at most 6, otherwise select none
		countView = (TextView) findViewById(R.id.tv_count);
		// Start with every shot selected when the whole list fits the cap of six that the checkbox
		// handler enforces, e.g. 4 shots open as 4 selected; with 7 or more none start selected
		// and the user picks up to six.
		if (shots.size() <= 6)
		{
			for (ShotInfo ss : shots)
			{
				ss.selected = true;
			}
			countView.setText(String.format(this.getString(R.string.str_shot_pic_select), shots.size()));
		}
		else
		{
			for (ShotInfo ss : shots)
			{
				ss.selected = false;
			}
			countView.setText(String.format(this.getString(R.string.str_shot_pic_select), 0));
		}

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.str_post_capture);
		// Tapping the title closes the screen without uploading.
		titleView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button upload = (Button) findViewById(R.id.btn_mutiple);
		upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_post, 0, 0, 0);
		upload.setText(R.string.str_upload);
		upload.setVisibility(View.VISIBLE);
		upload.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				upload();
			}
		});
		TextView clearTV = (TextView) findViewById(R.id.tv_clearall);
		clearTV.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The clear-all dialog is offered only when there is at least one shot to clear.
				if (shots != null && shots.size() != 0)
					showClearAllDialog();
			}
		});
		titleEdit = (EditText) findViewById(R.id.et_title);
		// The title is limited to 140 characters by myTW.
		titleEdit.addTextChangedListener(new myTW(titleEdit, 140));

		// list
		dragListView = (DragSortListView) findViewById(R.id.lv_list);
		dragListView.setVisibility(View.VISIBLE);
		// Dragging a row reorders the list through showMenu; removing a row deletes the shot
		// through removeShot.
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		dragListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3)
			{
				// The dialog is pre-filled with the trimmed description currently shown on the
				// tapped row.
				String descstr = ((TextView) view.findViewById(R.id.tv_desc)).getText().toString().trim();
				showDescriptionDialog(postion, descstr);

			}
		});
		adapter4 = new myAdapter(this);
		dragListView.setAdapter(adapter4);
		// setItems must run before notifyDataSetChanged because the adapter caches the item count
		// there.
		adapter4.setItems(shots);
		adapter4.notifyDataSetChanged();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(33);
		kasAnalyse.logSimpleEvent("VIEW_CaptureSelect");
		//恢复gif
		if(gifView!=null)
		{
			// A preview GIF left open in a dialog was paused by onPause and restarts here.
			gifView.resume();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(gifView!=null)
			gifView.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the floating view, the selection list and any open preview GIF so nothing
		// outlives the screen.
		if (floatingView != null)
		{
			floatingView.release();
			floatingView = null;
		}
		if (selectedShots != null)
		{
			selectedShots.clear();
			selectedShots = null;
		}
		if(gifView!=null)
			gifView.destroy();
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			showMenu(from, to);
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which)
		{
			removeShot(which);
		}
	};

	private void showMenu(int from, int to)
	{
		// Dropping a row where it started changes nothing.
		if (from == to)
		{
			return;
		}
		KasLog.debug("Activity_CaptureSelect", "Drag: from=" + from + "  to=" + to);
		// Moving up, e.g. from=3, to=1 on [A,B,C,D,E]: D is removed giving [A,B,C,E], then
		// inserted at 1 giving [A,D,B,C,E].
		if (from > to)// up
		{
			ShotInfo s = shots.get(from);
			shots.remove(from);
			shots.add(to, s);
		}
		else
		// down
		{
			// Moving down the item is inserted first and the old copy removed after, e.g. from=1,
			// to=3 on [A,B,C,D,E]: insert B at 4 gives [A,B,C,D,B,E], remove index 1 gives
			// [A,C,D,B,E], so B lands at index 3.
			ShotInfo s = shots.get(from);
			shots.add(to + 1, s);
			shots.remove(from);
		}
		// Only notify is needed because the adapter holds this same list object and the item count
		// has not changed.
		adapter4.notifyDataSetChanged();
	}

	private void removeShot(int position)
	{
		// Positions past the end of the list are ignored.
		if (position < shots.size())
		{
			ShotInfo s = shots.get(position);
			shots.remove(position);
			// Deletes the shot's file on disk as well as its list entry.
			openPayPage(s.filePath);
			// Removing the last shot empties the table and closes the screen, since there is
			// nothing left to post.
			if (shots.size() == 0)
			{
				DBManager_Shot.getInstance().clearTable("shot");
				finish();
				return;
			}
			// The selection count is recomputed because the removed shot may have been one of the
			// selected ones.
			int index = 0;
			for (ShotInfo ss : shots)
			{
				if (ss.selected)
					index++;
			}
			index = Math.max(0, index);
			countView.setText(String.format(context.getString(R.string.str_shot_pic_select), index));
			DBManager_Shot dbManager = DBManager_Shot.getInstance();
			// Clearing before saving makes the table match the remaining list exactly, in its
			// current order.
			dbManager.clearTable("shot");
			dbManager.saveShots(shots);
			// setItems refreshes the adapter's cached count after the list shrank.
			adapter4.setItems(shots);
			adapter4.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows an enlarged, zoomable preview of the shot at position with cancel and delete buttons;
	 * delete goes through removeShot, so the file, list and table are all updated.
	 */
	private void showCaptureDialog(final int position)
	{
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		LayoutInflater factory = LayoutInflater.from(context);
		View v = factory.inflate(R.layout.capture_video_dialog, null);
		dialog.setContentView(v);
		Button cButton = (Button) v.findViewById(R.id.btn_cancel);
		cButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		Button oButton = (Button) v.findViewById(R.id.btn_delete);
		oButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				removeShot(position);
				dialog.dismiss();
			}
		});
		
		
		// The gesture detector is created once and reused by both preview dialogs.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(context, new MyGestureListener());
		// Kept in the field so onPause, onResume and onDestroy can reach the preview that is open.
		gifView = (GifView) v.findViewById(R.id.iv_capture_big);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) gifView.getLayoutParams();
		// The preview is 90% of the screen width with a 5:3 aspect, e.g. a 1080-pixel screen gives
		// 972 by 583.
		params.width = VideoBox.getScreenWidth() * 9 / 10;
		params.height = params.width * 3 / 5;
		gifView.setLayoutParams(params);
		String strurl=shots.get(position).filePath;
		gifView.setPath(strurl);
		gifView.play();
		MultiTouchListener mt = new MultiTouchListener(gifView, this, gestureDetector);
		mt.requestReset();
		gifView.setOnTouchListener(mt);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Closing the dialog destroys the GIF and clears the field so the lifecycle
				// methods no longer touch it.
				KasLog.debug("Activity_CaptureSelect", "captureDlg dismiss then destory gif");
				if (gifView != null)
				{
					gifView.destroy();
					gifView = null;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reports scrolls, single taps and double taps as handled and flings as not handled, for the
	 * detector passed to MultiTouchListener.
	 */
	private class MyGestureListener extends SimpleOnGestureListener
	{

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0)
		{
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent arg0)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (Math.abs(velocityX) < 500)
			{

			}
			return false;
		}
	}

	/**
	 * Deletes the file at path when it exists; a path with no file is skipped.
	 */
	private void openPayPage(String path)
	{
		File f = new File(path);
		if (f.exists())
		{
			f.delete();
		}
	}
	
	/**
	 * Binds the shot list to rows; it keeps a reference to the list it is given and a cached size,
	 * so callers must call setItems after the list changes size.
	 */
	private class myAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int count = 0;
		private ArrayList<ShotInfo> items = null;
		private ViewHolder holder;

		public myAdapter(Context mContext)
		{
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			// Returns the size cached by setItems, not the live list size.
			return count;
		}

		public void setItems(ArrayList<ShotInfo> items)
		{
			// A null list leaves the old reference in place but sets the count to 0, so no rows
			// are shown.
			if (items != null)
			{
				this.items = items;
				count = this.items.size();
			}
			else
				count = 0;
		}

		public Object getItem(int arg0)
		{
			// Returns the position itself rather than the shot.
			return arg0;
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Listeners are created once per new row view; because row views are recycled, each
			// listener finds its row through the position tag set during binding.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.captrueselect_list_item, parent, false);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choice);
				holder.checkBox.setOnClickListener(new OnClickListener()
				{// 选择处理
					public void onClick(View v)
					{
						CheckBox cb = (CheckBox) v;
						boolean ischeck = cb.isChecked();
						int index = (Integer) v.getTag();
						// at most 6 shots can be selected
						int size = 0;
						// Counts the selections across the whole list before this click is
						// applied.
						for (ShotInfo ss : items)
						{
							if (ss.selected)
								size++;
						}
						if (ischeck)
						{// 选中
							// Ticking a seventh shot when six are already selected undoes the
							// tick, shows a toast and leaves the count at 6.
							if (size >= 6)
							{
								cb.setChecked(false);
								Toast.makeText(Activity_CaptureSelect.this, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
								return;
							}
							else if (items.size() > index)
							{
								// The bounds check keeps a stale tag from indexing past the list;
								// only a valid index changes the count and the shot.
								size++;
								(items.get(index)).selected = ischeck;
							}
						}
						else
						{// 取消
							if (items.size() > index)
							{
								size--;
								(items.get(index)).selected = ischeck;
							}
						}
						size = Math.max(0, size);
						// The label shows the count after this click, e.g. 3 selected and one
						// unticked shows 2.
						countView.setText(String.format(context.getString(R.string.str_shot_pic_select), size));
					}
				});
				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.thumbnail.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The thumbnail's tag holds the row position, so the preview opens for the
						// shot currently bound to this row.
						int index=(Integer) v.getTag();
						showCaptureDialog(index);
					}
				});
				holder.descText=(TextView) convertView.findViewById(R.id.tv_desc);
				holder.gifIcon=(ImageView) convertView.findViewById(R.id.gif_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows past the end of the list are returned without binding.
			if (items != null && position < items.size())
			{
				ShotInfo shot = items.get(position);
				try
				{
					if (shot != null && shot.filePath != null)
					{
						String url = shot.filePath;
						// Thumbnails are loaded from the local path at 150 by 93, with the default
						// thumbnail as placeholder.
						holder.thumbnail.loadLocalImage(url, R.drawable.default_thumbnail, holder.thumbnail, 150, 93, true);
						// The GIF badge is shown only for paths ending in ".gif".
						if(url.endsWith(".gif"))
							holder.gifIcon.setVisibility(View.VISIBLE);
						else
							holder.gifIcon.setVisibility(View.GONE);
					}
					else
					{// 当前没有
						holder.gifIcon.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					KasLog.error("Activity_CaptureSelect", "Exception = " + e.toString());
				}
				// Every bound field is reset on each call so a recycled row does not keep the
				// previous shot's state.
				holder.checkBox.setChecked(shot.selected);
				holder.thumbnail.setTag(position);
				// Cleared first so a shot without a description does not show the text of the
				// row's previous shot.
				holder.descText.setText("");
				if(shot.description!=null&&shot.description.trim().length()>0)
					holder.descText.setText(shot.description);
				// The position tag is read back by the checkbox handler.
				holder.checkBox.setTag(position);
			}
			return convertView;
		}

		private class ViewHolder
		{
			CheckBox checkBox;
			HttpThumbnailView thumbnail;
			EditText descEdit;
			TextView descText;
			ImageView gifIcon;
		}
		
		/**
		 * Copies non-empty text from the holder's descEdit into the description of the shot whose
		 * index is tagged on that field; empty text leaves the description unchanged.
		 */
		private class MyTextWatcher implements TextWatcher
		{
			private ArrayList<ShotInfo> items;
			private ViewHolder holder;

			@Override
			public void afterTextChanged(Editable arg0)
			{
				if (arg0 != null && !"".equals(arg0.toString()))
				{
					int index = (Integer) holder.descEdit.getTag();
					if (items != null && index < items.size())
					{
						ShotInfo shot = items.get(index);
						if (shot != null)
						{
							shot.description = arg0.toString();
							items.set(index, shot);
						}
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	

	/**
	 * Uploads the selected shots under the entered title and starts the share flow; nothing is
	 * sent when the title is blank, no shot is selected or there is no network.
	 */
	private void upload()
	{
		// Clearing the previous result makes ensureShareProgress wait for this upload's result.
		uploadResult = null;
		KasUtil.hideSoftInput(this);
		// check title input
		if (titleEdit.getText() == null || titleEdit.getText().toString().trim().length() == 0)
		{
			titleEdit.requestFocus();
			Toast.makeText(context, R.string.str_theme_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String title = titleEdit.getText().toString().trim();
		// assign title to all of shots
		int size = shots.size();
		if (selectedShots == null)
			selectedShots = new ArrayList<ShotInfo>();
		selectedShots.clear();
		for (int i = 0; i < size; i++)
		{
			ShotInfo shot = shots.get(i);
			// The title is written to every shot, selected or not.
			shot.title=title;
			if (shot.selected)
			{
				selectedShots.add(shot);
			}
			shots.set(i, shot);
		}
		// Without a selection nothing is saved or sent.
		if (selectedShots.size() == 0)
		{
			Toast.makeText(this, R.string.str_no_select_shot, Toast.LENGTH_SHORT).show();
			return;
		}
		// save to DB
		DBManager_Shot.getInstance().saveShots(ShotManager.getInstance().getShots());
		
		// The save above happens before this check, so titles are kept even when there is no
		// network.
		if (KasUtil.isNetworkAvailable())
		{// network available
			// upload
			ShotManager.getInstance().uploadShots(title, null, selectedShots);
			titleEdit.setText("");
			// Uploaded shots leave both the local list and the ShotManager.
			for (ShotInfo i : selectedShots)
			{
				shots.remove(i);
				ShotManager.getInstance().removeShot(i);
			}
			size = shots.size();
			// The count resets to 0 because every selected shot was just removed, so all remaining
			// shots are unselected.
			countView.setText(String.format(context.getString(R.string.str_shot_pic_select), 0));
			adapter4.setItems(shots);
			adapter4.notifyDataSetChanged();
			// The share helper is created once and reused by later uploads.
			if (shareHelper == null)
			{
				shareHelper = new KasShare(this, Activity_CaptureSelect.class);
			}
			shareHelper.setCaptureActivity(this);
			shareHelper.shareContent(null, null, "", "", null, "", true, "");
		}
		else
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public void onTouchStart()
	{
		
	}

	@Override
	public void onTouchEnd()
	{
		
	}
	
	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are ignored unless this page is the current one.
		if (selectedIndex == lastPageIndex)
		{
			switch (msg.getType())
			{
				case TYPE_UPDATESNSACCESSINFO:
				{// 刷新sns的绑定信息
					// SNS updates are forwarded with the web address of the floating view's
					// complete info, only when both the view and that info exist.
					if (floatingView != null)
					{
						ShotManager.completeinfo cinfo = floatingView.getCompleteInfo();
						if (cinfo != null)
							forwardToShareWithFlag(msg, 0, 0, null, cinfo.webUrl);
					}
				}
				break;
				case TYPE_BONDWEIBO:
				{// 重新登录
					if (floatingView != null)
					{
						ShotManager.completeinfo cinfo = floatingView.getCompleteInfo();
						if (cinfo != null)
							forwardToShare(msg, 0, 0, null, cinfo.webUrl);
					}
				}
				break;
				case TYPE_SNSSHARE_COMPLETE:
					forwardToShareClass(msg,Activity_CaptureSelect.class);
					break;
				case TYPE_UPLOAD_START:
				{// upload started
					Toast.makeText(this, R.string.str_upload_start, Toast.LENGTH_SHORT).show();
				}
				break;
				case TYPE_UPLOAD_COMPLETE:
				{// upload completed
					// dismiss upload progress
					if (uploadDialog != null && uploadDialog.isShowing())
						uploadDialog.dismiss();
					// An arg2 of 0 marks success; any other value is handled as a failure.
					if (msg.getArg2() == 0)
					{// success
						Toast.makeText(this, R.string.str_upload_success, Toast.LENGTH_SHORT).show();
						Object obj = msg.getObject();
						if (obj != null && obj instanceof ShotManager.completeinfo)
						{
							// Storing the result makes later calls to ensureShareProgress return
							// true without showing the waiting dialog.
							uploadResult = (ShotManager.completeinfo) obj;
							if (shareProgressDialog != null)
							{
								shareProgressDialog.dismiss();
								shareProgressDialog = null;
							}
							if (shareHelper != null)
								shareHelper.onShotComplete(uploadResult);
						}
					}
					else
					{// fail
						// On failure the waiting dialog is closed, the share helper's dialogs are
						// dismissed and the user is told.
						if (shareProgressDialog != null)
						{
							shareProgressDialog.dismiss();
							shareProgressDialog = null;
						}
						if (shareHelper != null)
							shareHelper.dismissDialogs();
						Toast.makeText(this, R.string.str_upload_fail, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				case TYPE_UPLOAD_PROGRESS:
				{// progress
					if (uploadDialog != null && uploadDialog.isShowing())
					{
						// Multiplying before dividing keeps integer precision, e.g. arg1=30 and
						// arg2=120 give 3000/120 = 25, while 30/120 would give 0.
						int progress = (msg.getArg1() * 100) / msg.getArg2();
						ProgressBar pb = (ProgressBar) uploadDialog.findViewById(R.id.pb_dialog);
						pb.setProgress(progress);
						TextView tv = (TextView) uploadDialog.findViewById(R.id.tv_dialog_progress);
						tv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
					}
				}
				break;
				default:
					break;
			}
		}
	}
	
	/*------------------------------------------------------------------
	  show the share progress dialog, creating it if necessary,
	  unless the upload result has already arrived
	 ------------------------------------------------------------------*/
	public boolean ensureShareProgress()
	{
		// The result has already arrived, so there is nothing to wait for and true is returned.
		if (uploadResult != null)
		{
			return true;
		}
		// The waiting dialog is created once and reused; onMsg2 dismisses it and clears the field
		// when the upload finishes.
		if (shareProgressDialog == null)
		{
			shareProgressDialog = new KasProgressDialog(this, new KasProgressDialog.OnKasProgressCancelListener()
				{
					@Override
					public void onCancel2(DialogInterface dialog)
					{
						shots.size();
					}
			});
			shareProgressDialog.setTitle(getString(R.string.str_share_progress_title));
			shareProgressDialog.setProgressText(getString(R.string.str_share_progress_msg));
		}
		shareProgressDialog.show();
		return false;
	}

	/**
	 * Closes the screen when no shots remain; returns true in every case.
	 */
	public boolean finishIfEmpty()
	{
		if (shots.size() == 0)
			finish();
		return true;
	}

	/* *********************************************************************
	 * 
	 * popup add description dialog
	 * @param str
	 * 
	 ********************************************************************* */
	private void showDescriptionDialog(final int position,String str)
	{
		// Positions past the end of the list are ignored.
		if (position < shots.size())
		{
			final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
			dialog.getWindow().setSoftInputMode(21);
			LayoutInflater factory = LayoutInflater.from(context);
			// Reuses the preview dialog layout, showing its description field and relabelling its
			// delete button as OK.
			View v = factory.inflate(R.layout.capture_video_dialog, null);
			dialog.setContentView(v);
			final EditText editText = (EditText) v.findViewById(R.id.et_desc);
			editText.setVisibility(View.VISIBLE);
			// Descriptions are limited to 50 characters.
			editText.addTextChangedListener(new myTW(editText, 50));
			editText.requestFocus();
			// Existing text is placed in the field with the cursor at its end.
			if (str != null&&str.length()>0)
			{
				editText.setText(str);
				editText.setSelection(str.length());
			}

			Button cButton = (Button) v.findViewById(R.id.btn_cancel);
			cButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 2);// 隐藏键盘
					dialog.dismiss();
				}
			});
			Button oButton = (Button) v.findViewById(R.id.btn_delete);
			oButton.setText(getString(R.string.str_ok));
			oButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 2);// 隐藏键盘
					String newstr=editText.getText().toString().trim();
					// Blank or whitespace-only input leaves the shot's existing description
					// unchanged.
					if(newstr!=null&&newstr.length()>0)
					{
						ShotInfo s=shots.get(position);
						if(s!=null)
						{
							s.description=newstr;
							shots.set(position, s);
							// The row is rebound so the new description appears in the list.
							adapter4.setItems(shots);
							adapter4.notifyDataSetChanged();
						}
					}
					dialog.dismiss();
				}
			});
			if (gestureDetector == null)
				gestureDetector = new GestureDetector(context, new MyGestureListener());
			// Sets up the same zoomable 90%-wide preview as showCaptureDialog.
			gifView = (GifView) v.findViewById(R.id.iv_capture_big);
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) gifView.getLayoutParams();
			params.width = VideoBox.getScreenWidth() * 9 / 10;
			params.height = params.width * 3 / 5;
			gifView.setLayoutParams(params);
			String strurl=shots.get(position).filePath;
			gifView.setPath(strurl);
			gifView.play();
			MultiTouchListener mt = new MultiTouchListener(gifView, this, gestureDetector);
			mt.requestReset();
			gifView.setOnTouchListener(mt);
			gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The dialog's own GIF is captured so that closing it destroys this view and clears
			// the field only if no other dialog has since replaced it.
			final GifView descGif = gifView;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface d)
				{
					descGif.destroy();
					if (gifView == descGif)
						gifView = null;
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Limits an EditText to maxLength characters: when an edit makes the text longer than the
	 * limit, a toast names the limit and the extra characters are deleted.
	 */
	private class myTW implements TextWatcher
	{
		private EditText editText;
		private int selStart, selEnd;
		private int maxLength = 140;
		private CharSequence lastText;

		public myTW(EditText edt, int maxLen)
		{
			this.editText = edt;
			this.maxLength = maxLen;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// The text recorded here is what afterTextChanged measures against maxLength.
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The cursor position decides which characters are deleted.
			selStart = editText.getSelectionStart();
			selEnd = editText.getSelectionEnd();
			if (lastText.length() > maxLength)
			{
				String info = String.format(KasConfigManager.application.getString(R.string.STR_MAX_INPUT), maxLength);
				Toast.makeText(Activity_CaptureSelect.this.context, info, Toast.LENGTH_SHORT).show();
				// With the cursor inside the limit, the character just before it is deleted, e.g.
				// maxLength 50 and a character typed at 10 deletes 9..10; otherwise everything
				// from maxLength to the cursor goes, e.g. a cursor at 51 deletes 50..51.
				if (selStart < maxLength && selEnd <= maxLength)
					s.delete(selStart - 1, selEnd);
				else
					s.delete(maxLength, selEnd);
				// Puts the trimmed text back into the field while keeping its state.
				editText.setTextKeepState(s);
			}
		}

	}

	/**
	 * Asks before clearing all shots; confirming empties the list and the "shot" table and closes
	 * the screen, optionally deleting the files.
	 */
	private void showClearAllDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Alert);
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.dlg_delete_video, null);
		dialog.setContentView(v);
		// title
		TextView dlgTitle = (TextView) v.findViewById(R.id.tv_dlg_title);
		dlgTitle.setText(R.string.str_dialog_warning_title);
		// set message
		TextView msg_dlg = (TextView) v.findViewById(R.id.tv_msg_dlg);
		msg_dlg.setText(R.string.str_clear_warning);
		// set message choice
		TextView msg_choice = (TextView) v.findViewById(R.id.tv_msg_choose_hint);
		msg_choice.setText(R.string.str_dialog_delete_local_message);
		// delete local or not
		final ImageView checkIcon = (ImageView) v.findViewById(R.id.iv_choose_icon);
		// File deletion starts switched on; tapping the icon toggles it.
		checkIcon.setSelected(true);
		checkIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkIcon.isSelected())
					checkIcon.setSelected(false);
				else
					checkIcon.setSelected(true);
			}
		});
		// left button
		Button left_button = (Button) v.findViewById(R.id.btn_left);
		left_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// delete local file or not
				if (checkIcon.isSelected())
				{
					// Each shot's file is deleted only while the icon is selected.
					for (ShotInfo s : shots)
					{
						openPayPage(s.filePath);
					}
				}
				// The list and the table are cleared whether or not the files were deleted.
				shots.clear();
				DBManager_Shot.getInstance().clearTable("shot");
				dialog.dismiss();
				finish();
			}
		});
		// right button
		Button right_button = (Button) v.findViewById(R.id.btn_right);
		right_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
