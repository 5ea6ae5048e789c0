/*
 * Shows a list of captured images, passed in the intent extras, one at a time in a zoomable view,
 * with arrows that wrap around the ends. refreshView is the central step: it clamps the index,
 * updates the title and description, and either decodes the local file or starts a background
 * download from the item's URL. Download results come back as messages to the main-thread handler,
 * which redraws or shows a toast. Edit mode offers delete and share, and otherwise save; a delete
 * marks the activity so that finish returns RESULT_OK.
 */
package com.jalvebex.video.ui.capture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.capture.imagezoom.DecodeUtils;
import com.jalvebex.video.ui.capture.imagezoom.ImageViewTouch;
import com.jalvebex.video.ui.capture.imagezoom.ImageViewTouchBase;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.MultiTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/* 
 * Shows captured images one at a time, with delete/share/save actions.
 */
public class ActivityCaptureShow extends Activity implements 
MultiTouchListener.onMultiTouchListener
{
	private static String logTag="ActivityCaptureShow";
	private ImageViewTouch imageView;
	/**
	 * Index into captureItems; the arrow buttons can push it to -1 or to size, and refreshView
	 * wraps it back into range.
	 */
	private int currentIndex;
	/**
	 * Created lazily in refreshView; nothing in this file changes it, so it stays the identity and
	 * null is passed to the image view.
	 */
	private Matrix matrix;
	private TextView titleText;
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView deleteButton;
	private ImageView shareButton;
	private ImageView saveButton;
	/**
	 * Only one dialog is kept; showProgress releases the previous one before making a new one.
	 */
	private KasProgressDialog progressDialog;
	private TextView descriptionText;
	/**
	 * Read from the extras and shrunk by each delete; once it is empty, refreshView sends the
	 * finish message.
	 */
	private ArrayList<CaptureItem> captureItems;
	private String title="";
	private boolean editMode=false; //是否编辑状态
	private boolean deleted=false;//是否删除过
	private View emptyView=null;
	private ImageView emptyImage=null;
	private TextView emptyText=null;
	private ProgressBar loadingBar=null;
	
	/**
	 * Runs on the main thread and is set to null in finish, so download threads that end later
	 * find no handler and drop their result.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Sent by refreshView when the last item has been deleted.
			case 1://finish
				ActivityCaptureShow.this.finish();
				break;
			// Sent by copyInBackground when a download of a missing image to its local path ends;
			// arg1 is the index it was fetched for, arg2 is 1 on success.
			case 2:
				// The result is ignored if the user moved to another image before the download
				// ended.
				if (msg.arg1 == currentIndex)
				{
					if (msg.arg2 == 1)
					{
						refreshView();
					} else {
						// On failure the spinner and text are hidden, but the empty view and its
						// image stay shown.
						loadingBar.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
					}
				}
				break;
				
			// Sent by copyInBackground for a save started by saveImage when no local copy existed.
			case 3:
				if (msg.arg2 == 1)
				{
					Toast.makeText(getApplicationContext(), R.string.str_saveurl_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.str_saveurl_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captureshow);

		// The title key is read as spelled here and must match the sender's key exactly.
		Bundle bundle = getIntent().getExtras();
		captureItems = bundle.getParcelableArrayList("capture_data");
		currentIndex = bundle.getInt("capture_data_inx");
		editMode = bundle.getBoolean("capture_edit_mode");
		title = bundle.getString("caputre_data_title");

		if (captureItems==null || captureItems.size()==0)
		{
			Toast.makeText(this, getString(R.string.str_multiple_select_pic_none), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDeleteConfirm();
			}
		});
		
		saveButton=(ImageView) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveImage();
			}
		});
		
		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				CaptureItem item = captureItems.get(currentIndex);
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
				// The bucket id is derived from the hash of the local path, so the same path
				// always gives the same id.
				values.put(MediaStore.Images.ImageColumns.BUCKET_ID,item.getPath().hashCode());
				ContentResolver cr = getApplicationContext().getContentResolver();
				// Registering the picture in MediaStore yields a content URI other apps can open; its
				// bytes are written through that URI, as MediaStore takes no file path (_data) on newer
				// hosts. If the insert returns null, only the description is shared as text.
				Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
				try (java.io.OutputStream out = uri == null ? null : cr.openOutputStream(uri))
				{
					if (out != null)
						java.nio.file.Files.copy(new java.io.File(item.getPath()).toPath(), out);
				}
				catch (java.io.IOException e)
				{
					uri = null;
				}
				if (uri != null)
				{
					share.putExtra(Intent.EXTRA_STREAM,uri);
					share.setType("image/*");
				} else {
					share.setType("text/plain");
				}
				share.putExtra(Intent.EXTRA_TEXT,item.getDescription());
				startActivity(share);
			}
		});

		leftButton = (ImageView)findViewById(R.id.iv_left);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// From index 0 this gives -1, which refreshView turns into size - 1, the last
				// image.
				currentIndex = currentIndex - 1;
				refreshView();
			}
		});

		rightButton = (ImageView)findViewById(R.id.iv_right);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// From the last image this gives size, which refreshView turns into 0.
				currentIndex = currentIndex + 1;
				refreshView();
			}
		});
		
		descriptionText=(TextView) findViewById(R.id.tv_description);
		titleText=(TextView) findViewById(R.id.tv_title);
		if (title == null || title.length() == 0)
		{
			titleText.setText("");
		} else {
			titleText.setText(title);
		}
		
		// Delete and share appear only in edit mode; save appears only outside it.
		if (editMode)
		{
			deleteButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		}
		
		emptyView=findViewById(R.id.rl_empty);
		emptyImage=(ImageView) findViewById(R.id.iv_empty);
		emptyText=(TextView) findViewById(R.id.tv_empty);
		// The empty area first shows a loading text, used while a missing image is being
		// downloaded.
		emptyText.setText(R.string.s_loadingplay);
		loadingBar=(ProgressBar) findViewById(R.id.pv_loading);
		
		imageView = (ImageViewTouch)findViewById(R.id.iv_capture);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The first display happens here rather than in onCreate, and it runs again after every
		// return to this screen.
		refreshView();
	}
	
	//添加finish 状态通知
	@Override
	public void finish() {
		handler=null;
		if (deleted)
		{
			// RESULT_OK is set only if at least one image was deleted; otherwise the default
			// result stands.
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		refreshView();
	}
	
    /**
     * Switches between the spinner view and the image view; the non-loading branch leaves
     * emptyText's own visibility as it was.
     */
    private void setLoadingState(boolean loading)
    {
    	if (loading)
    	{
    		emptyView.setVisibility(View.VISIBLE);
    		loadingBar.setVisibility(View.VISIBLE);
    		emptyText.setVisibility(View.VISIBLE);
    		imageView.setVisibility(View.GONE);
    	} else {
    		emptyView.setVisibility(View.GONE);
    		loadingBar.setVisibility(View.GONE);
    		imageView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onTouchStart()
	{
		KasLog.debug(logTag, "onTouchDown");
	}

	@Override
	public void onTouchEnd()
	{
		KasLog.debug(logTag, "onTouchUp");
	}
	
	/**
	 * Deletes the current image's file off the UI thread, then removes the item from the list on
	 * the UI thread. The return value of delete is not checked, so the list entry is removed
	 * either way.
	 */
	private class DeleteVideoAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.str_mul_delete_video));
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			
			CaptureItem item = captureItems.get(currentIndex);
			new File(item.getPath()).delete();
			return null;
		}

		@Override
		protected void onPostExecute(Object re) {
			// With three items and index 2 deleted, the size becomes 2; refreshView then sees 2 >=
			// 2 and wraps to 0, or finishes if the list is now empty.
			captureItems.remove(currentIndex);
			deleted = true;
			// The dialog closes only if it still shows this same text, so a newer progress dialog
			// is not closed by mistake.
			dismissProgress(getString(R.string.str_mul_delete_video));
			refreshView();
		}
	}
	
	private void showDeleteConfirm()
	{
		showDeleteDialog(this, 1);	
	}
	
	private void showDeleteDialog(Context context, int num)
	{
		final KasEditorDialog msgDialog = new KasEditorDialog(context);
		// The count is formatted into the message; this activity always passes 1.
		String szTip = String.format(getString(R.string.str_dialog_delete_capture),num);
		msgDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
			public void onClick(View view) {
				//noinspection unchecked
				new DeleteVideoAsyncTask().execute();
				msgDialog.dismiss();	
			}
		});	
		msgDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener(){
			public void onClick(View view) {
			}	
		});
		msgDialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
		msgDialog.showMessage(szTip);
		msgDialog.show2();
		
	}
	
	protected void dismissProgress(String id) {
		if (progressDialog != null)
		{
			if (progressDialog.isShowing() && id.equals(progressDialog.getProgressText()))
			{
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * The id doubles as the shown text; dismissProgress matches on it.
	 */
	protected void showProgress(String id) {
		if (progressDialog != null)
		{
			progressDialog.release();
			progressDialog = null;
		}
		
		progressDialog = new KasProgressDialog(this, new KasProgressDialog.OnKasProgressCancelListener(){
			public void onCancel2(DialogInterface dialog) {
			}
		});
		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setProgressText(id);
		progressDialog.show();
	}
	
	private void refreshView()
	{
		
		// Sizes below zero cannot happen, so only the zero and positive branches matter.
		int size = captureItems.size();
		if (size == 0)
		{
			handler.sendEmptyMessage(1);			
		} else if (size > 0) {
			
			// Wrapping is checked in both directions; a value of size goes to 0 and a value of -1
			// goes to size - 1.
			if (currentIndex >= size)
			{
				currentIndex = 0;
			}
			
			if (currentIndex < 0)
			{
				currentIndex = size - 1;
			}
			
			CaptureItem item = captureItems.get(currentIndex);
			descriptionText.setText(item.getDescription());
			if (title == null || title.length() == 0)
			{
				// With no title, the second of five images shows "2/5"; with the title "Trip", it
				// shows "Trip(2/5)".
				titleText.setText(String.valueOf((currentIndex+1)+"/"+size));
			} else {
				titleText.setText(title+"("+(currentIndex+1)+"/"+size+")");
			}
			
			String url = item.getPath();
			File file = new File(url);
			
			if (file.exists())
			{
				setLoadingState(false);
				
				Bitmap bitmap;
				// The path is parsed as a Uri, and both size limits are passed as -1.
				bitmap = DecodeUtils.decode(this, Uri.parse(item.getPath()), -1, -1);
				
				if (bitmap != null)
				{
					if (matrix == null) matrix = new Matrix();
					// A null matrix is passed while the matrix is the identity, and a null bitmap
					// leaves the previous image in place.
					imageView.setImageBitmap(bitmap, matrix.isIdentity() ? null : matrix, -1F, -1F);
				}
			} else {
				
				setLoadingState(true);
				
				// The URL is downloaded to the item's own path; when it succeeds, message 2 makes
				// this method run again and find the file.
				copyInBackground(currentIndex, item.getUrl(), item.getPath(), 2);
			}
		}
	}
	
	private void copyInBackground(final int index, final String src, final String dst, final int what)
	{
		// An empty source or destination returns without sending a message, so the view stays in
		// the loading state.
		if ((src == null || src.length() == 0))
		{
			return;
		}
		
		if (dst == null || dst.length() == 0)
		{
			return;
		}
		
		new Thread()
		{
			public void run()
			{
				// A message reports the download result, success or failure.
				boolean isOk = KasUtil.download(src, dst);
				// The field is copied to a local first, so finish setting it to null between the
				// check and the send does no harm.
				Handler h = handler;
				if (h != null)
				{
					Message msg = h.obtainMessage();
					msg.what = what;
					msg.arg1 = index;
					msg.arg2 = isOk ? 1 : 0;
					h.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Consumes single taps and scrolls but lets flings pass; a double tap posts message 0 to the
	 * activity's handler after 100 ms.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent arg0)
		{
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			KasLog.debug(logTag, "onDoubleTap");
			activity.handler.sendEmptyMessageDelayed(0, 100);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0)
		{
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}
		
		ActivityCaptureShow activity;
	}
	
	/**
	 * The target name comes from the hash of the item's URL, so saving the same URL twice finds
	 * the existing file and shows the "already saved" toast.
	 */
	private void saveImage()
	{
		if (captureItems == null)
		{
			return;
		}
		
		if (captureItems != null && captureItems.size() == 0)
		{
			return;
		}
		
		CaptureItem item = captureItems.get(currentIndex);
		
		if (item == null)
		{
			return;
		}
		
		// This local shadows the title field and holds the URL, not a title.
		String title = item.getUrl();
		String source = item.getPath();
		File sourceFile = new File(source);
		
		String target = ShotManager.captureDir+title.hashCode()+".jpg";
		if (sourceFile.exists())
		{
			File targetFile = new File(target);
			if (targetFile.exists())
			{
				Toast.makeText(getApplicationContext(), R.string.str_saveurl_already, Toast.LENGTH_SHORT).show();
			} else {
				try
				{
					targetFile.createNewFile();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
				// Parent folders are made before the copy; if createNewFile failed first, the
				// FileOutputStream in copyFile creates the file.
				targetFile.getParentFile().mkdirs();
				try
				{
					copyFile(sourceFile, targetFile);
				} catch (IOException ioex) {
					ioex.printStackTrace();
					// A failed copy removes the partial file, so a later save does not report it
					// as already saved.
					targetFile.delete();
					Toast.makeText(getApplicationContext(), R.string.str_saveurl_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), R.string.str_saveurl_success, Toast.LENGTH_SHORT).show();
			}
		} else {
			// With no local copy, the URL is downloaded straight to the target, and message 3
			// reports the toast.
			copyInBackground(currentIndex, title, target, 3);
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports the end; try-with-resources closes both
	 * streams even when an IOException is thrown.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException {
	    try (InputStream input = new FileInputStream(sourceFile);
	         OutputStream output = new FileOutputStream(targetFile))
	    {
	    // 缓冲数组
	    byte[] b = new byte[1024];
	    int len;
	    while ((len = input.read(b)) > 0)
	    {
	    	output.write(b, 0, len);
	    }
	    }
	}
}
