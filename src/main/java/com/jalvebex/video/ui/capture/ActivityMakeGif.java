/*
 * Lets the user pick, reorder and preview at least two captured frames, then encodes the selected
 * ones into an animated GIF. The frame list comes from the launching intent; the grid adapter and
 * the tap and drag listeners all read and change the shared gifItems list in place. Preview
 * playback and the encoding callbacks both run through _handler, so that UI work happens on the
 * main thread. MakeGifTask builds scaled copies of the frames and encodes them in the background,
 * registers the result with ShotManager, and reports start, progress and the final result back
 * through its listener.
 */
package com.jalvebex.video.ui.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.gif.AnimatedGifEncoder;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.Activity_CaptureSelect;
import com.jalvebex.video.ui.Activity_CategoryBase;
import com.jalvebex.video.ui.capture.ActivityAlbum.GridItemData;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DragGridView;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 制作Gif图
 * 
 */
public class ActivityMakeGif extends Activity_CategoryBase implements View.OnClickListener
{
	private static final String TAG = "ActivityMakeGif";
	/**显示容器**/
	private HttpThumbnailView previewView 	= null;
	/**gif截图显示容器*/
	private DragGridView gridView 			= null;
	/**播放按钮*/
	private ImageView playButton 			= null;
	/**抓拍截图列表*/
	private List<GridItemData> gifItems 	= null;
	/**播放的数据*/
	private List<GridItemData> playItems 	= null;
	/**轮播时间间隔*/
	private int frameDelay 					= 200;
	/**轮播索引*/
	private int playIndex 					= 0;
	/**适配器*/
	private DragGridAdapter listAdapter 	= null;
	/**是否制作*/
	private boolean isMaking 				= false;
	/**Dialog*/
	private KasProgressDialog mDialogWaiting = null;
	
	/**
	 * The three speed buttons map to 300, 200 and 100 ms through setSpeed, which highlights the
	 * chosen one and stores it in frameDelay; that value sets both the preview playback interval
	 * and the delay passed to the encoder.
	 */
	private Button slowButton = null;
	private Button moderationButton = null;
	private Button quickButton = null;
	
	/**
	 * These two get the shared click listener, but onClick has no case for their ids, so their
	 * taps fall through to the default branch and change nothing.
	 */
	private Button standardButton = null;
	private Button highButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_make_layout);
		initData();
		initViews();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mDialogWaiting!=null){
			mDialogWaiting.release();
			mDialogWaiting=null;
		}
		if(gifItems!=null){
			gifItems.clear();
			gifItems=null;
		}
		if(playItems!=null){
			playItems.clear();
			playItems=null;
		}
		// Removing all four message kinds stops pending playback frames and task updates; the task
		// callbacks check _handler for null, so once it is cleared they no longer post anything.
		if(_handler!=null){
			_handler.removeMessages(VC_HANDLER_INIT_LIST);
			_handler.removeMessages(VC_HANDLER_GIF_START);
			_handler.removeMessages(VC_HANDLER_GIF_MAKEING);
			_handler.removeMessages(VC_HANDLER_GIF_MAKEEND);
			_handler=null;
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Kept for the progress dialog, the encoding task, the failure toast and
		// gotoCaptureSelect.
		context=this;
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			gifItems = bundle.getParcelableArrayList("com.jalvebex.video.list");
		}
		// A GIF needs at least two frames, so a missing or shorter list closes the screen; the
		// adapter and playItems are only created when the list is long enough.
		if(gifItems==null||gifItems.size()<2){
			finish();
		}else{
			listAdapter=new DragGridAdapter(this);
			playItems=new ArrayList<GridItemData>();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		initTitleBar();
		previewView=(HttpThumbnailView)findViewById(R.id.show_gif);
		gridView=(DragGridView )findViewById(android.R.id.list);
		playButton=(ImageView)findViewById(R.id.iv_play);
		RelativeLayout.LayoutParams lparams=(RelativeLayout.LayoutParams) previewView.getLayoutParams();
		float leftMargin=getResources().getDimension(R.dimen.dynamic_margin);
		// The width fills the screen minus both margins and the height keeps a 260:460 ratio using
		// integer math; for example, a 1080 screen with a 20 margin gives 1040 × 587.
		lparams.width=(int) (VideoBox.getScreenWidth()-leftMargin*2);
		lparams.height=lparams.width*260/460;
		previewView.setLayoutParams(lparams);
		
		slowButton=(Button)findViewById(R.id.btn_slow);
		moderationButton=(Button)findViewById(R.id.btn_moderation);
		quickButton=(Button)findViewById(R.id.btn_quick);
		
		standardButton=(Button)findViewById(R.id.btn_standard);
		highButton=(Button)findViewById(R.id.btn_high);
		
		slowButton.setOnClickListener(this);
		moderationButton.setOnClickListener(this);
		quickButton.setOnClickListener(this);
		
		standardButton.setOnClickListener(this);
		highButton.setOnClickListener(this);
		// The initial delay of 200 highlights the moderate button.
		setSpeed(frameDelay);
		
		playButton.setOnClickListener(this);
		gridView.setAdapter(listAdapter);
		gridView.setDragReorderListener(dragLestener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// 轮播时不允许切换选中状态
				if (playIndex <= 0)
				{
					// The position indexes gifItems directly; this matches the grid because the
					// adapter renders the same list in the same order.
					gifItems.get(arg2).setSelected(!gifItems.get(arg2).isSelected());
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		// The listener is never removed, so the firstLayout flag makes sure the first frame is
		// loaded once, after the preview has been laid out at its new size.
		previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			boolean firstLayout=true;
			@Override
			public void onGlobalLayout()
			{
				if(firstLayout)
				{
					firstLayout=false;
					if (gifItems!=null&&gifItems.size() > 0)
					{
						openPayPage(gifItems.get(0).getPath());
					}
				}
			}
		});
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		TextView title=(TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.make_gif_title));
		title.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ActivityMakeGif.this.finish();
			}
		});
		Button ok=(Button)findViewById(R.id.ab_align_right);
		ok.setVisibility(View.VISIBLE);
		ok.setText(getResources().getString(R.string.make_gif_done));
		ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(isMaking){
					return;
				}
				// The array is sized for every item but filled only with selected paths, then
				// trimmed, so thumbPaths and makeItems stay in the same order; for example, 5
				// items with the 2nd and 4th selected give index 2 and a two-element array.
				String[] thumbPaths = new String[gifItems.size()];
				int index=0;
				List<GridItemData> makeItems=new ArrayList<GridItemData>();
				for(GridItemData item:gifItems){
					if (item.isSelected())
					{
						makeItems.add(item);
						thumbPaths[index]=item.getPath();
						index++;
					}
				}
				// 只保留已选中的路径
				thumbPaths = Arrays.copyOf(thumbPaths, index);
				// Only 2 to 20 selected frames are accepted; outside that range a toast is shown
				// and no task starts.
				if(makeItems.size()<2){
					Toast.makeText(ActivityMakeGif.this, String.format(getResources().getString(R.string.pick_gif_low_error), 2), Toast.LENGTH_SHORT).show();
					return;
				}
				if(makeItems.size()>20){
					Toast.makeText(ActivityMakeGif.this, String.format(getResources().getString(R.string.pick_gif_over_error), 20), Toast.LENGTH_SHORT).show();
					return;
				}
				if(listAdapter!=null){
					listAdapter.notifyDataSetChanged();
				}
				// onStart and onFinish run on the main thread, but onProgress is called from the
				// background thread; all three only post messages so that handleMessage does the
				// UI work.
				new MakeGifTask(context, makeItems, new MakeGifTask.onMakeLestener()
				{
					
					@Override
					public void onStart()
					{
						if(_handler!=null){
							_handler.sendEmptyMessage(VC_HANDLER_GIF_START);
						}
					}
					
					@Override
					public void onProgress(int progress)
					{
						if(_handler!=null){
							Message msg=_handler.obtainMessage(VC_HANDLER_GIF_MAKEING);
							msg.arg1=progress;
							_handler.sendMessage(msg);
						}
					}
					
					@Override
					public void onFinish(int result)
					{
						if(_handler!=null){
							Message msg=_handler.obtainMessage(VC_HANDLER_GIF_MAKEEND);
							msg.arg1=result;
							_handler.sendMessage(msg);
						}
					}
				}, frameDelay).execute(thumbPaths);
			}
		});
	}
	private void dismissProgressDialog(){
		if(mDialogWaiting!=null&&mDialogWaiting.isShowing()){
			mDialogWaiting.dismiss();
		}
	}
	/**
	 * Any earlier dialog is released before a fresh one is built. The new dialog cannot be
	 * cancelled and starts at "0%".
	 */
	private void showProgressDialog(){
		if(mDialogWaiting!=null){
			mDialogWaiting.release();
			mDialogWaiting=null;
		}
		mDialogWaiting = new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener()
		{
			@Override
			public void onCancel2(DialogInterface dialog2)
			{
			}
		});
		mDialogWaiting.setCancelable(false);
		mDialogWaiting.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		mDialogWaiting.setProgressText(String.format(getResources().getString(R.string.make_gif_wait),"0%"));
		mDialogWaiting.show();
	}

	/**
	 * Only reached after a successful encode; it opens the capture selection screen and closes
	 * this one.
	 */
	private void gotoCaptureSelect(){
		Intent intent = new Intent(this, Activity_CaptureSelect.class);
		context.startActivity(intent);
		finish();
	}
	/**
	 * 在预览区显示图片
	 */
	private void openPayPage(String path){
		// Shows a local image in the preview, falling back to the default thumbnail.
		previewView.loadLocalImageNoshowImageOnLoading(path, R.drawable.default_thumbnail, previewView, 0, 0, false);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_slow:
				setSpeed(300);
				break;
			case R.id.btn_moderation:
				setSpeed(200);
				break;
			case R.id.btn_quick:
				setSpeed(100);
				
				break;
			// Playback uses the currently selected items in their current grid order, starting
			// from index 0; with none selected, the first message immediately resets playIndex and
			// shows the button again.
			case R.id.iv_play:
				playButton.setVisibility(View.GONE);
				playItems.clear();
				playIndex=0;
				for(GridItemData item:gifItems){
					if(item.isSelected()){
						playItems.add(item);
					}
				}
				_handler.sendEmptyMessage(VC_HANDLER_INIT_LIST);
				break;
			default:
				break;
		}
	}
	
	/**
	 * All three buttons are reset first, then the matching one is highlighted; any other value
	 * highlights none but is still stored as the delay.
	 */
	private void setSpeed(int speed){
		quickButton.setTextColor(getResources().getColor(R.color.gif_operate_text_nomal));
		moderationButton.setTextColor(getResources().getColor(R.color.gif_operate_text_nomal));
		slowButton.setTextColor(getResources().getColor(R.color.gif_operate_text_nomal));
		switch (speed)
		{
			case 300:
				slowButton.setTextColor(getResources().getColor(R.color.gif_operate_text_select));
				break;
			case 200:
				moderationButton.setTextColor(getResources().getColor(R.color.gif_operate_text_select));
				break;
			case 100:
				quickButton.setTextColor(getResources().getColor(R.color.gif_operate_text_select));
				break;
			default:
				break;
		}
		frameDelay=speed;
	}
	
	/*********************************** 适配器start *********************************************/
	/**
	 * 拖动排序监听
	 */
	private DragGridView.DragReorderListener dragLestener=new DragGridView.DragReorderListener()
	{
		
		@Override
		public void onDragStarted()
		{
			// A 50 ms vibration marks the start of a drag.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		
		@Override
		public void onItemMoved(int oldIndex, int newIndex)
		{
			// The drag is made permanent by reordering the backing list itself.
			listAdapter.moveItem(oldIndex, newIndex);
		}
		
		@Override
		public void onDragFinished()
		{
			
		}
	};
	
	private final class DragGridAdapter extends BaseAdapter  implements DragGridView.DragReorderListAdapter
	{
		private LayoutInflater inflater = null;
		
		public DragGridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * The item is removed and then inserted at the new index; for example, [A,B,C] with 0→2
		 * becomes [B,C] and then [B,C,A].
		 */
		public void moveItem(int oldPosition, int newPosition) {
			if (oldPosition != newPosition) {
				// 拖动改变位置函数编写（数据上保存替换的位置）
				GridItemData item = gifItems.remove(oldPosition);
				gifItems.add(newPosition, item);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount()
		{
			int count = 0;
			if (gifItems != null)
			{
				count = gifItems.size();
			}
			return count;
		}

		@Override
		public Object getItem(int index)
		{
			// getItem and getItemId carry no data; the view and click code read gifItems by
			// position instead.
			return null;
		}
		
		@Override
		public long getItemId(int index)
		{
			return (long) 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			// A new row is inflated only when there is no view to recycle; reused rows get their
			// holder back from the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.gridview_item, null);
				holder = new Holder();
				holder.thumb = (HttpThumbnailView) convertView
						.findViewById(R.id.iv_thumb);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.thumb.loadLocalImageNoshowImageOnLoading(
					gifItems.get(position).getPath(),
					R.drawable.default_thumbnail, holder.thumb,
					152, 88,
					true);
			// Both branches set the icon explicitly because a recycled row may still show the
			// state of the item it displayed before.
			if (gifItems.get(position).isSelected()) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		@Override
		public boolean isItemDraggable(int position)
		{
			// A positive playIndex means playback is running, and reordering is blocked until
			// playback resets it to 0.
			return playIndex<=0;
		}
		
	}
	
	private class Holder
	{
		HttpThumbnailView thumb; 
		ImageView selectedIcon;
	}
	/********************************** 适配器end *********************************************/
	
	/*********************************** 生成动态图片start *********************************************/
	/**
	 * 处理动态图生成任务
	 */
	public static class MakeGifTask extends AsyncTask<String, Integer, Integer>{
		private List<GridItemData> items=null;
		private Context context =null;
		private String outputPath=null;
		private onMakeLestener listener=null;
		private int frameDelay=0;
		@Override
		protected Integer doInBackground(String... args)
		{
			return encodeGif(args);
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			handleResult(result);
		}
		
		/**
		 * The output file sits in captureDir and is named by the time of construction in
		 * milliseconds.
		 */
		public MakeGifTask(Context context, List<GridItemData> items,onMakeLestener listener,int frameDelay){
			this.items=items;
			outputPath=ShotManager.captureDir + System.currentTimeMillis() + ".gif";
			this.context=context;
			this.listener=listener;
			this.frameDelay=frameDelay;
		}
		/**
		 * Works in two phases, creating a thumbnail for each path (about 0–29% of progress) and
		 * then encoding the frames (30% and up). It returns 0 on success and 1 if there is no
		 * input, a thumbnail fails, or anything throws.
		 */
		protected Integer encodeGif(String... imagePaths) {
			boolean made=true;
			if (imagePaths != null&&imagePaths.length>0)
			{
				try{
					int inputLength=imagePaths.length;
					KasUtil.makeDir(ShotManager.tempDir);
					int progress=0;
					String[] bitmapPaths = new String[inputLength];
					for(int index=0;index<inputLength;index++){
						// A null thumbnail stops the loop with made still true, so nothing is
						// encoded and the result is 1.
						String savePath = ShotManager.getInstance().createThumbnail(imagePaths[index]);
						if (savePath != null){
							bitmapPaths[index]=savePath;
							if (listener != null)
							{
								// With 4 paths, the progress values are 0, 7, 15 and 22.
								progress=(index*30/(inputLength));
								listener.onProgress(progress);
							}
						}else{
							break;
						}
						// made is cleared only after the last path succeeds; with a single path,
						// index 0 already meets this test.
						if(index>=(inputLength-1)){
							made=false;
							break;
						}
					}
					if (!made)
					{
						AnimatedGifEncoder encoder1 = new AnimatedGifEncoder();
						encoder1.setQuality(1);
						encoder1.start(outputPath);
						for (int index2 = 0; index2 < bitmapPaths.length; index2++)
						{
							encoder1.setDelay(frameDelay);// / 设置播放频率
							// Each frame is decoded from its thumbnail copy, and the delay is set
							// again before each frame is added.
							encoder1.addFrame(BitmapFactory.decodeFile(bitmapPaths[index2])); // 将图片写入gif流
							if (listener != null)
							{
								// With 4 frames, the progress values are 30, 47, 65 and 82.
								progress=(index2*70/(inputLength))+30;
								listener.onProgress(progress);
							}
						}
						encoder1.finish();// 流结束 输出文件
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception or out-of-memory error produces the failure result 1.
					made=true;
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					made=true;
				}
			}
			return made?1:0;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the main thread before the background work, which lets the activity show its
			// dialog.
			if(listener!=null){
				listener.onStart();
			}
		}
		protected void handleResult(Integer result)
		{
			// On success the GIF is registered and the shot list reloaded; the listener gets the
			// result whether or not it succeeded.
			super.onPostExecute(result);
			if(result==0){
				KasLog.debug(TAG, "make gif success");
				addGifCapture();
				ShotManager.getInstance().reloadShots();
			}
			if(listener!=null){
				listener.onFinish(result);
			}
		}
		/**
		 * 删除抓拍
		 */
		private void saveShotInfo(String path)
		{
			// Builds a ShotInfo that carries only the path and passes it to removeShot;
			// addGifCapture calls this for each source frame.
			ShotInfo info = new ShotInfo();
			info.filePath = path;
			ShotManager.getInstance().removeShot(info);
		}
		
		private void addGifCapture()
		{
			if(items==null||items.size()<=0){
				return;
			}
			KasLog.debug(TAG, "start addGifCapture");
			// Builds four brace-wrapped, comma-joined strings with one entry per distinct
			// subtitle, e.g. "{x,y}", and stores them with the output path as a single new shot.
			ShotInfo info = new ShotInfo();
			StringBuilder mGifIDs = new StringBuilder();
			StringBuilder mGifNames = new StringBuilder();
			StringBuilder mTipTexts = new StringBuilder();
			StringBuilder mGifAuthor = new StringBuilder();
			List<String> ids = new ArrayList<String>();
			mGifIDs.append("{");
			mGifNames.append("{");
			mTipTexts.append("{");
			mGifAuthor.append("{");
			for(GridItemData item:items){
				saveShotInfo(item.getPath());
				// Duplicate subtitles are skipped, so items with subtitles x, x and y give ids
				// "{x,y}" and only two entries in each string.
				if (!ids.contains(item.subtitle))
				{
					ids.add(item.subtitle);
					mGifIDs.append(item.subtitle);
					mGifIDs.append(",");
					
					mGifNames.append(item.title);
					mGifNames.append(",");
					
					// A blank author or description is written as "0", so each string gets exactly
					// one entry per distinct id.
					if(item.author!= null&&!item.author.trim().equals("")){
						mGifAuthor.append(item.author);
						mGifAuthor.append(",");
					}else{
						mGifAuthor.append("0");
						mGifAuthor.append(",");
					}
					
					if(item.description!=null&&!item.description.trim().equals("")){
						mTipTexts.append(item.description);
						mTipTexts.append(",");
					}else{
						mTipTexts.append("0");
						mTipTexts.append(",");
					}
				}
			}
			// Removes the trailing comma before the closing brace is added; "{x,y," becomes
			// "{x,y", then "{x,y}".
			if(mGifNames.length()>0){
				mGifNames.delete(mGifNames.length() - 1,mGifNames.length());
			}
			// 删除","
			if(mGifIDs.length()>0){
				mGifIDs.delete(mGifIDs.length() - 1, mGifIDs.length());
			}
			
			// 删除","
			if(mGifAuthor.length()>0){
				mGifAuthor.delete(mGifAuthor.length()-1, mGifAuthor.length());
			}
			
			// 删除","
			if(mTipTexts.length()>0){
				mTipTexts.delete(mTipTexts.length() - 1, mTipTexts.length());
			}
			// 加"}"
			mGifIDs.append("}");
			mGifNames.append("}");
			mGifAuthor.append("}");
			mTipTexts.append("}");
			
			// Anything shorter than three characters holds no entries and is stored as an empty
			// string.
			if(mGifAuthor.length() > 0&&mGifAuthor.length()<3)
			{
				mGifAuthor.delete(0,mGifAuthor.length());
			}
			if(mTipTexts.length() > 0&&mTipTexts.length()<3){
				mTipTexts.delete(0, mTipTexts.length());
			}
			info.mName = mGifNames.toString();
			info.mID = mGifIDs.toString();
			info.mAuthor = mGifAuthor.toString();
			// The description string is stored in mChannelID.
			info.mChannelID = mTipTexts.toString();
			info.filePath = outputPath;
			ShotManager.getInstance().addShot(info);
			
			KasLog.debug(TAG, "info.mChannelID = " + info.mChannelID);
			ids.clear();
		}
		
		/**
		 * Callbacks the activity uses to follow the encode; onFinish receives 0 for success and 1
		 * for failure.
		 */
		public interface onMakeLestener
		{
			public void onProgress(int progress);
			public void onStart();
			public void onFinish(int result);
		}
	}
	/*********************************** 生成动态图片end *********************************************/
	/*********************************** 轮播start *********************************************/
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case VC_HANDLER_INIT_LIST:
					// Each message shows one frame and schedules the next after frameDelay; with 3
					// frames at 200 ms they appear at 0, 200 and 400 ms, and at 600 ms playback
					// resets and the button returns.
					if (playIndex<playItems.size())
					{
						openPayPage(playItems.get(playIndex).getPath());
						playIndex++;
						sendEmptyMessageDelayed(VC_HANDLER_INIT_LIST,frameDelay);
					}
					else
					{
						playIndex=0;
						playButton.setVisibility(View.VISIBLE);
					}
					break;
				case VC_HANDLER_GIF_START:
					// Drops any other queued messages of the same kind so that only the one being
					// handled takes effect.
					removeMessages(VC_HANDLER_GIF_START);
					showProgressDialog();
					isMaking=true;
					break;
				case VC_HANDLER_GIF_MAKEING:
					removeMessages(VC_HANDLER_GIF_MAKEING);
					if(mDialogWaiting!=null){
						int arg = msg.arg1;
						mDialogWaiting.setProgressText(String.format(getString(R.string.make_gif_wait),arg + "%"));
					}
					break;
				case VC_HANDLER_GIF_MAKEEND:
					removeMessages(VC_HANDLER_GIF_MAKEEND);
					dismissProgressDialog();
					// A result of 0 leaves this screen; any other value keeps it open with a
					// failure toast.
					if(msg.arg1==0){
						gotoCaptureSelect();
					}else{
						KasLog.error(TAG, "make gif fail");
						Toast.makeText(context,getResources().getString(R.string.make_gif_fail), Toast.LENGTH_SHORT).show();
					}
					// The done button accepts taps again after either outcome.
					isMaking=false;
					break;
				default:
					break;
			}
		}
	};
	
	/**轮播下一帧*/
	private static final int VC_HANDLER_INIT_LIST		  	= 1;
	/**开始生成*/
	private static final int VC_HANDLER_GIF_START 			= 2;
	/**生成中*/
	private static final int VC_HANDLER_GIF_MAKEING 		= 3;
	/**生成完成*/
	private static final int VC_HANDLER_GIF_MAKEEND 		= 4;
	/*********************************** 轮播end *********************************************/
}
