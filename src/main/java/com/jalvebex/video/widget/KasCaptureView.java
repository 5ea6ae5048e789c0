/*
 * Shows the shots held by ShotManager as a thumbnail bar, with buttons to hide the bar, open the
 * shot-select screen, or open the album for picking GIF frames. The two share buttons only proceed
 * when there are shots and the user is logged in. Tapping a thumbnail opens a preview dialog with
 * pinch and drag, plus a delete button that removes the file, renumbers the shots and rewrites the
 * shot table. The share dialog takes a selection of shots, asks for a title and a note per shot,
 * saves them and uploads them. The adapters re-read ShotManager's list on every getView, but their
 * counts are set by hand, so each list change must be followed by setCount and
 * notifyDataSetChanged.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.gif.GifView;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.Activity_CaptureSelect;
import com.jalvebex.video.ui.capture.ActivityAlbum;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// 抓图缩略图栏及分享对话框
public class KasCaptureView extends RelativeLayout implements
		MultiTouchListener.onMultiTouchListener {
	/**
	 * Inflated once in initView. Because inflation attaches to this view, it ends up referring to
	 * this view itself.
	 */
	private View layoutView = null;
	/**
	 * Package-visible so the listener classes in this package can show toasts through
	 * owner.context.
	 */
	Context context = null;

	public KasCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public KasCaptureView(Context context) {
		super(context);
		initView(context);
	}

	public KasCaptureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Rebuilt on every thumbnail tap. release() and clearSelection() dismiss it if it is showing.
	 */
	private Dialog videoDialog = null;
	private KasAndroidGallery gallery = null;
	private CaptureGalleryAdapter galleryAdapter = null;
	private ShareListAdapter shareListAdapter = null;
	/**
	 * Built lazily on the first showShareDialog call and reused after that, together with
	 * shareListAdapter.
	 */
	private Dialog shareDialog = null;
	/**
	 * Package-visible so SelectDialogCancelClickListener, SelectDialogCancelListener and
	 * SelectDoneClickListener can dismiss it.
	 */
	Dialog selectDialog = null;
	ShareAllListAdapter shareAllAdapter = null;
	/**
	 * Keyed by ShotInfo.index, so the TreeMap iterates in shot order. It is null until the first
	 * pick, and clearSelection() sets it back to null.
	 */
	TreeMap<Integer, ShotInfo> selectedShots = null;
	private GifView bigGifView = null;
	private onCaptureViewChangedListener changedListener = null;
	/**
	 * Told when the share or select dialogs show or close. The share dialog calls it without a
	 * null check, so it must be set before sharing.
	 */
	onShowDlgListener showDlgListener = null;
	private onGalleryItemClickListener galleryClickListener = null;

	/**
	 * Posts the scroll instead of doing it at once. release() removes a message that is still
	 * pending.
	 */
	public void scrollGalleryToEnd() {
		if (handler != null)
			handler.sendEmptyMessageDelayed(3001, 400);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001: {
				if (gallery != null) {
					// 抓图Gallery滑到最后面
					gallery.scrollToGalleryRight();
					gallery.setCallbackDuringFling(false);
				}
			}
				break;
			}
		}
	};

	/**
	 * Runs from every constructor. It reloads the shots, inflates the layout, wires the three
	 * buttons and the gallery, and leaves the bar hidden.
	 */
	private void initView(Context context) {
		this.setId(R.id.captureview);
		this.setBackgroundResource(R.drawable.downbar);
		// The shots are reloaded here, but the gallery shows nothing until refresh() gives the
		// adapter a count.
		ShotManager.getInstance().reloadShots();
		this.context = context;
		if (null == layoutView) {
			// With attachToRoot set to true, inflate returns this view, so the children are added
			// directly to this layout.
			layoutView = LayoutInflater.from(this.context).inflate(
					R.layout.capture_view, this, true);
			Button button = (Button) layoutView.findViewById(R.id.btn_cancel_capture);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideCapture();
				}
			});
			// Share button: with no shots it shows a toast, when logged out it starts a login,
			// otherwise it opens the select screen and hides the bar.
			button = (Button) layoutView.findViewById(R.id.btn_capture_share);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ArrayList<ShotInfo> captureList = ShotManager.getInstance()
							.getShots();
					if (null == captureList || captureList.size() == 0) {
						Toast.makeText(context, R.string.str_no_capture,
								Toast.LENGTH_SHORT).show();
					} else {
						LoginManager loginmanager = LoginManager.getInstance();
						if (null != loginmanager) {
							if (!loginmanager.isLoggedIn()) {
								Toast.makeText(context, R.string.STR_JOINING_TOAST,
										Toast.LENGTH_SHORT).show();
								loginmanager.login(false, 0, context);
							} else {
								Intent intent = new Intent(context,
										Activity_CaptureSelect.class);
								context.startActivity(intent);
								setCaptureVisible(false);
							}
						}
					}
				}
			});
			// Looking this up on this view finds the same button as layoutView would, because
			// layoutView is this view.
			button = (Button) findViewById(R.id.btn_capture_gif_share);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ArrayList<ShotInfo> captureList = ShotManager.getInstance()
							.getShots();
					if (null == captureList || captureList.size() == 0) {
						Toast.makeText(context, R.string.pick_gif_empty_error,
								Toast.LENGTH_SHORT).show();
					} else {
						LoginManager loginmanager = LoginManager.getInstance();
						if (null != loginmanager) {
							if (!loginmanager.isLoggedIn()) {
								Toast.makeText(context, R.string.STR_JOINING_TOAST,
										Toast.LENGTH_SHORT).show();
								loginmanager.login(false, 0, context);
							} else {
								// The album screen gets the capture folder path and a title
								// through these extras, plus a fixed action string.
								Intent intent = new Intent(context,
										ActivityAlbum.class);
								Bundle bundle = new Bundle();
								bundle.putString(
										"picture_folder_path",
										ShotManager.captureDir);
								bundle.putString(
										"com.jalvebex.video.videotitle",
										getResources().getString(
												R.string.pick_gif_title));
								intent.putExtras(bundle);
								intent.setAction("com.jalvebex.video.videoplayer");
								context.startActivity(intent);
								setCaptureVisible(false);
							}
						}
					}
				}
			});
			// The gallery set-up is repeated in refresh() so that refresh() works even if this
			// branch did not run.
			if (null == gallery) {
				gallery = (KasAndroidGallery) layoutView
						.findViewById(R.id.capture_gallery);
				galleryAdapter = new CaptureGalleryAdapter(context);
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemClickListener(itemClickListener);
			}
			// The view is hidden directly, so changedListener is not called at construction.
			setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the gallery to the current shot count and shows the bar, which notifies
	 * changedListener. When getShots returns null, neither step happens.
	 */
	public void refresh() {
		if (null == gallery) {
			gallery = (KasAndroidGallery) findViewById(R.id.capture_gallery);
			galleryAdapter = new CaptureGalleryAdapter(context);
			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemClickListener(itemClickListener);
		}
		ArrayList<ShotInfo> captureList = ShotManager.getInstance().getShots();
		if (null != captureList) {
			galleryAdapter.setCount(captureList.size());
			galleryAdapter.notifyDataSetChanged();
			setCaptureVisible(true);
		}
	}

	public void show() {
		setCaptureVisible(true);
	}

	public void setVisible(boolean bShow) {
		setCaptureVisible(bShow);
	}

	/**
	 * Whether a shot may be taken now: 0 yes, else the ShotManager storage state (2 too many
	 * shots, 3 no capture folder, 4 an upload is being made, 5 no free space).
	 */
	public int capture() {
		return ShotManager.getInstance().getStorageState();
	}

	/** Closes the open dialogs and drops pending gallery scrolls. */
	public void release() {
		// Dropping the pending scroll keeps a posted message from reaching the gallery after
		// release.
		handler.removeMessages(3001);
		if (videoDialog != null && videoDialog.isShowing())
			videoDialog.dismiss();
		if (shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
		if (selectDialog != null && selectDialog.isShowing())
			selectDialog.dismiss();
	}

	private void hideCapture() {
		setCaptureVisible(false);
	}

	/**
	 *
	 * @see(),根据是否要显示快照界面，设置快照的显示
	 */
	public void setCaptureVisible(boolean bShow) {
		// changedListener is called on every call, even when the visibility does not actually
		// change.
		if (bShow)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.GONE);
		if (null != changedListener)
			changedListener.onCaptureViewChanged(bShow);
	}

	/**
	 * @param l
	 * @see(),快照界面显示变化时的回调
	 */
	public void setOnCaptureViewChangedListener(onCaptureViewChangedListener l) {
		// A null argument is ignored, so a listener that is already set cannot be cleared this
		// way. setOnShowDlgListener and setOnGalleryItemClickListener behave the same.
		if (null != l)
			changedListener = l;
	}

	/**
	 * @param l
	 * @see(),快照共享时，弹出共享dialog时的回调
	 */
	public void setOnShowDlgListener(onShowDlgListener l) {
		if (null != l)
			showDlgListener = l;
	}

	/**
	 * @param l
	 * @see(),快照界面，Gallery条目点击时的回调
	 */
	public void setOnGalleryItemClickListener(onGalleryItemClickListener l) {
		if (null != l)
			galleryClickListener = l;
	}

	/**
	 * @param path
	 * @see(),删除文件
	 */
	private void deleteFile(String path) {
		// A missing file is skipped, and the result of delete is not checked.
		File fp = new java.io.File(path);
		if (fp.exists())
			fp.delete();
	}

	/**
	 * Builds a preview dialog for the shot at position in ShotManager's list. The list is captured
	 * once here and reused by the delete button.
	 */
	private void showVideoDialog(final int position) {
		final ArrayList<ShotInfo> captureList = ShotManager.getInstance()
				.getShots();
		if (null == captureList) {
			KasLog.error("KasCaptureView", "captureList is null");
			return;
		}
		if (null != videoDialog)
			videoDialog = null;
		// A new dialog is built on every call, and the field is pointed at it.
		videoDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		View viewLayout = LayoutInflater.from(context).inflate(
				R.layout.capture_video_dialog, null);
		videoDialog.setContentView(viewLayout);
		Button button = null;
		button = (Button) viewLayout.findViewById(R.id.btn_cancel);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				videoDialog.dismiss();
			}
		});
		button = (Button) viewLayout.findViewById(R.id.btn_delete);

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The position is checked again because the list may have shrunk while the dialog
				// was open.
				if (position < captureList.size()) {
					ShotInfo item = captureList.get(position);
					// The entry is removed from the list that getShots returned, and then its file
					// is deleted.
					captureList.remove(position);
					deleteFile(item.filePath);
					int len = captureList.size();
					// Indexes are renumbered from 1. For example, deleting position 0 out of
					// indexes 1,2,3 leaves two shots numbered 1 and 2.
					for (int i = 0; i < len; i++) {
						ShotInfo info = captureList.get(i);
						info.index = i + 1;
						captureList.set(i, info);
					}
					DBManager_Shot dbshot = DBManager_Shot.getInstance();
					// The table is emptied before saving, so the stored rows match the renumbered
					// list exactly.
					dbshot.clearTable("shot");
					dbshot.saveShots(captureList);
					// The adapter does not track the list, so its count must be set from the new
					// size.
					galleryAdapter.setCount(captureList.size());
					galleryAdapter.notifyDataSetChanged();
					videoDialog.dismiss();
				}
			}
		});

		// One detector is created lazily and shared by every preview dialog.
		if (null == gestureDetector)
			gestureDetector = new GestureDetector(context,
					new MyGestureListener());
		bigGifView = (GifView) viewLayout.findViewById(R.id.iv_capture_big);
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) bigGifView
				.getLayoutParams();
		// The preview is three quarters of the screen height, with a width of 5/3 of that height.
		// A 720 px high screen gives 540 by 900.
		layoutParams.height = VideoBox.getScreenHeight() * 3 / 4;
		layoutParams.width = layoutParams.height * 5 / 3;
		bigGifView.setLayoutParams(layoutParams);
		ShotInfo item = captureList.get(position);
		String picPath = item.filePath;
		bigGifView.load(picPath);
		bigGifView.play();
		MultiTouchListener multiTouchListener = new MultiTouchListener(
				bigGifView, this, gestureDetector);
		multiTouchListener.requestReset();
		bigGifView.setOnTouchListener(multiTouchListener);
		bigGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// On dismiss the GIF view is released and the field cleared, so the next tap starts with a
		// fresh view.
		videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (null != bigGifView) {
					bigGifView.release();
					bigGifView = null;
				}
			}
		});
		videoDialog.show();
	}

	/**
	 * The gallery click listener is notified before the preview opens.
	 */
	private KasAdapterView.OnItemClickListener itemClickListener = new KasAdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(KasAdapterView<?> parent, View view, int position,
				long id) {
			if (null != galleryClickListener)
				galleryClickListener.onGalleryItemClick();
			showVideoDialog(position);
		}
	};
	private GestureDetector gestureDetector;

	/**
	 * Tells the detector that taps and scrolls are handled. A fling returns false, which marks it
	 * as not handled.
	 */
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Math.abs(velocityX) < 500) {
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}
	}

	/**
	 * getCount returns a number set from outside, not the list size. Rows whose position is past
	 * the end of the list are returned without loading an image.
	 */
	private class CaptureGalleryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;

		public CaptureGalleryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * The item and its id are both just the position. The data itself comes from ShotManager
		 * in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.capture_video_gallery_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView
						.findViewById(R.id.view_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ArrayList<ShotInfo> captureList = ShotManager.getInstance()
					.getShots();
			if (null != captureList && position < captureList.size()) {
				ShotInfo item = captureList.get(position);
				if (null != item && null != item.filePath) {
					try {
						String picPath = item.filePath;
						// Loads the local file as a 124 by 70 thumbnail, showing default_thumbnail
						// until it is ready.
						holder.thumbnail.loadLocalImage(picPath,
								R.drawable.default_thumbnail, holder.thumbnail,
								124,
								70, true);
					} catch (Exception de) {
						// A failed load is logged, and the row is still returned.
						KasLog.error("KasCaptureView", "Exception = " + de.toString());
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			HttpThumbnailView thumbnail;
		}
	}

	/**
	 * Multi-touch start and end need no action here.
	 */
	@Override
	public void onTouchStart() {
	}

	@Override
	public void onTouchEnd() {
	}

	// 供同包的选图监听器打开共享对话框
	static void openShareDialog(KasCaptureView view, TreeMap<Integer, ShotInfo> shots) {
		view.showShareDialog(shots);
	}

	/**
	 * Copies the map values in ascending key order. For example, {3:a, 1:b} becomes [b, a], and
	 * the title is pre-filled from b. The dialog and its handlers are built only on the first
	 * call.
	 */
	private void showShareDialog(TreeMap<Integer, ShotInfo> challengedShots) {
		if (null == challengedShots || challengedShots.size() == 0) {
			Toast.makeText(context, R.string.str_no_capture, Toast.LENGTH_SHORT)
					.show();
			KasLog.error("KasCaptureView", "captureList is null");
			return;
		}
		ArrayList<ShotInfo> captureList = new ArrayList<ShotInfo>();
		for (Map.Entry<Integer, ShotInfo> entry : challengedShots
				.entrySet())
			captureList.add(entry.getValue());
		ShotInfo item = captureList.get(0);
		if (null == shareDialog) {
			shareDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
			View viewLayout = LayoutInflater.from(context).inflate(
					R.layout.capture_share_video_dialog, null);
			shareDialog.setContentView(viewLayout);

			// The dialog is three quarters of the screen width and the screen height minus 14 dp.
			// At density 2 that gap is 28 px, so a 720 px screen gives a 692 px dialog.
			final int space = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources()
							.getDisplayMetrics());
			WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
			params.width = VideoBox.getScreenWidth() * 3 / 4;
			params.height = VideoBox.getScreenHeight() - space;
			shareDialog.getWindow().setAttributes(params);
			KasLog.info("KasCaptureView", "Dialog width = " + params.width);
			KasLog.info("KasCaptureView", "Dialog height = " + params.height);

			EditText textEdit = (EditText) viewLayout.findViewById(R.id.et_dec);
			if (item.title != null && item.title.length() > 0)
				textEdit.setText(item.title);

			Button button = null;
			button = (Button) viewLayout.findViewById(R.id.btn_right);
			// Confirm button: a blank or whitespace-only title is refused with a toast and focus
			// on the field.
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					EditText editTextTitle = (EditText) shareDialog
							.findViewById(R.id.et_dec);
					if (null == editTextTitle.getText()
							|| editTextTitle.getText().toString().trim()
									.length() == 0) {
						editTextTitle.requestFocus();
						Toast.makeText(context, R.string.str_theme_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						shareDialog.dismiss();
						showDlgListener.onDialogDismiss();
						// Applies the title to every shot in ShotManager's list, not only the
						// selected ones, and passes null as desc, which clears desc on each of
						// them.
						updateShotInfo(editTextTitle.getText().toString(), null);
						DBManager_Shot dbshot = DBManager_Shot.getInstance();
						dbshot.saveShots(ShotManager.getInstance().getShots());
						if (KasUtil.isNetworkAvailable()) {
							// The selection is read from the button's tag, which is set on every
							// show. This way an upload uses the latest selection and not the one
							// from when this listener was created.
							ArrayList<ShotInfo> captureList = (ArrayList<ShotInfo>) view
									.getTag();
							ShotManager.getInstance().uploadShots(
									editTextTitle.getText().toString(), null,
									captureList);
						} else {
							Toast.makeText(context,
									R.string.s_no_available_network,
									Toast.LENGTH_SHORT).show();
						}
						// The bar is hidden whether or not the upload was started.
						setCaptureVisible(false);
					}
				}
			});
			button = (Button) viewLayout.findViewById(R.id.btn_left);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					shareDialog.dismiss();
					showDlgListener.onDialogDismiss();
				}
			});
			// Cancelling, for example with the back key, closes the dialog the same way as the
			// left button.
			shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					shareDialog.dismiss();
					showDlgListener.onDialogDismiss();
				}
			});
			ListView listView = (ListView) viewLayout.findViewById(R.id.list);
			shareListAdapter = new ShareListAdapter(context);
			listView.setAdapter(shareListAdapter);
		}
		// Runs on every show. If the first shot has no title, the field keeps the text it last
		// held.
		EditText textEdit = (EditText) shareDialog.findViewById(R.id.et_dec);
		if (item.title != null && item.title.length() > 0)
			textEdit.setText(item.title);
		Button button = null;
		button = (Button) shareDialog.findViewById(R.id.btn_right);
		button.setTag(captureList);
		// The adapter gets the new list and count on each show, before notifyDataSetChanged.
		shareListAdapter.setShots(captureList);
		shareListAdapter.setCount(captureList.size());
		shareListAdapter.notifyDataSetChanged();
		shareDialog.show();
		// The listener is told only after show() has been called.
		showDlgListener.onDialogShow();
	}

	/**
	 * Sets title and desc on every entry in ShotManager's list. An empty or null list leaves
	 * everything unchanged.
	 */
	private void updateShotInfo(String title, String desc) {
		KasLog.d("KasCaptureView", "updateShotInfo title=" + title + "  desc="
				+ desc);
		ArrayList<ShotInfo> captureList = ShotManager.getInstance().getShots();
		if (null != captureList && captureList.size() != 0) {
			int len = captureList.size();
			for (int i = 0; i < len; i++) {
				ShotInfo info = captureList.get(i);
				info.title = title;
				info.desc = desc;
				captureList.set(i, info);
			}
		}
	}

	/**
	 * Each row shows a shot's thumbnail and an editable note. Typed notes are written back into
	 * ShotInfo.note by MyTextWatcher.
	 */
	private class ShareListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;
		private ArrayList<ShotInfo> shots = null;

		public void setShots(ArrayList<ShotInfo> shots) {
			this.shots = shots;
		}

		public ShareListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.capture_share_list_item,
						null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView
						.findViewById(R.id.view_icon);
				holder.textEdit = (EditText) convertView
						.findViewById(R.id.et_view);
				// One watcher per inflated row. It writes into the list most recently set on the
				// adapter.
				holder.textEdit.addTextChangedListener(new MyTextWatcher(holder,
						shots));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row whose position is past the list end keeps its previous thumbnail and
			// text.
			if (null != shots && position < shots.size()) {
				ShotInfo item = shots.get(position);
				if (null != item) {
					try {
						if (item.filePath != null) {
							String picPath = item.filePath;
							holder.thumbnail.loadLocalImage(picPath,
									R.drawable.default_thumbnail,
									holder.thumbnail,
									124,
									70, true);
						}
					} catch (Exception de) {
						KasLog.error("KasCaptureView", "Exception = " + de.toString());
					}
				}
				// The position is tagged before setText, so the watcher fired by setText writes to
				// this row's shot and not to a recycled row's old one.
				holder.textEdit.setTag(position);
				holder.textEdit.setText(item.note);
			}
			return convertView;
		}

		private class ViewHolder {
			HttpThumbnailView thumbnail;
			EditText textEdit;
		}

		/**
		 * Finds the row's shot through the position tagged on the EditText, so one watcher follows
		 * its row through recycling.
		 */
		private class MyTextWatcher implements TextWatcher {
			private ViewHolder holder;
			private ArrayList<ShotInfo> shots = null;

			public MyTextWatcher(ViewHolder holder, ArrayList<ShotInfo> shots) {
				this.holder = holder;
				this.shots = shots;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing the field keeps the old note.
				if (null != s && !"".equals(s.toString())) {
					// The adapter's current list is re-read, so notes reach the list given by the
					// latest setShots. For example, typing "hi" in the row tagged 2 sets the note
					// of shots[2] to "hi".
					shots = ShareListAdapter.this.shots;
					int index = (Integer) holder.textEdit.getTag();
					if (null != shots && index < shots.size()) {
						ShotInfo item = shots.get(index);
						if (null != item) {
							item.note = s.toString();
							shots.set(index, item);
						}
					}
				}
			}
		}
	}

	public interface onCaptureViewChangedListener {
		/**
		 * @param isVisible
		 * @see(),快照界面显示变化时的回调
		 */
		void onCaptureViewChanged(boolean isVisible);
	}

	public interface onShowDlgListener {
		/**
		 * 共享对话框显示、关闭时的回调
		 */
		void onDialogShow();

		void onDialogDismiss();
	}

	public interface onGalleryItemClickListener {
		/**
		 * 快照界面Gallery条目点击时的回调
		 */
		void onGalleryItemClick();
	}

	/**
	 * With selectedShots set to null, ShotSelectItemClickListener starts a new map on its next
	 * click.
	 */
	public void clearSelection() {
		if (null != selectedShots) {
			selectedShots.clear();
			selectedShots = null;
		}
		if (null != videoDialog && videoDialog.isShowing())
			videoDialog.dismiss();
	}

	/**
	 * Returns the storage state, the same value as capture().
	 */
	public int getShotCount() {
		return ShotManager.getInstance().getStorageState();
	}

	/**
	 * A grid of all shots. A row gets a select mark when its file path equals the path of any
	 * entry in owner.selectedShots.
	 */
	class ShareAllListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count;
		KasCaptureView owner;

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shotall_gridview_item,
						null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView
						.findViewById(R.id.iv_thumb);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ArrayList<ShotInfo> captureList = ShotManager.getInstance()
					.getShots();
			if (null != captureList && position < captureList.size()) {
				ShotInfo item = captureList.get(position);
				if (null != item && null != item.filePath) {
					String picPath = item.filePath;
					holder.thumbnail.loadLocalImage(picPath,
							R.drawable.default_thumbnail, holder.thumbnail,
							124, 70,
							true);
				}
				// The mark is hidden first because rows are recycled, and a reused row must not
				// keep the mark of a previous shot.
				holder.selectIcon.setVisibility(View.GONE);
				if (null != owner.selectedShots
						&& owner.selectedShots.size() > 0) {
					Set<Map.Entry<Integer, ShotInfo>> entrys = owner.selectedShots
							.entrySet();
					ShotInfo sItem = null;
					// Matching is by file path, not by map key, so a shot is marked even if its
					// index changed after it was picked.
					for (Map.Entry<Integer, ShotInfo> entry : entrys) {
						sItem = entry.getValue();
						if (item.filePath.equals(sItem.filePath)) {
							holder.selectIcon.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			HttpThumbnailView thumbnail;
			ImageView selectIcon;
		}
	}
}
