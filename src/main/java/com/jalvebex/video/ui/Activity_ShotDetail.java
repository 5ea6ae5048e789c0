/*
 * Shows the screenshots of one video, named by an intent extra, by requesting them over the
 * network and then filling a list from the local shot table once loading completes. onCreate reads
 * the id and title, builds the views and adapter, and starts the request with a start message.
 * onMsg2 handles the start and complete messages only while lastPageIndex equals stateCode. It
 * updates the loading and status views and sets the adapter's row count from shotList. Tapping a
 * row opens a gallery of every shot. The info icon opens a popup of play choices, and the popup
 * listener acts on the row held in pendingPosition.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.capture.ActivityCaptureShow;
import com.jalvebex.video.ui.capture.CaptureItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

import java.util.ArrayList;

public class Activity_ShotDetail extends Activity_CategoryBase implements AdapterView.OnItemClickListener
{	
	/**
	 * Set to 31 in onCreate. onMsg2 drops every message while lastPageIndex differs from it.
	 */
	private int stateCode = 0;
	protected EfficientAdapter adapter = null;
	/**
	 * Filled from the shot table only on a successful complete message. The adapter, the row click
	 * and the info-icon handlers all read it.
	 */
	private ArrayList<ShotInfo> shotList = null;//all data of Shot
	private String shotId = null;
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = this;
		super.onCreate(savedInstanceState);
		// If the application is not initialised, the page closes before any view is built.
		if (!VideoBoxApp.mbInited)
		{
			this.finish();
			return;
		}
		setContentView(R.layout.shot_detail_page);
		String shotVideoTitle = "";
		Bundle myBundle = getIntent().getExtras();
		if(myBundle != null)
		{
			shotId = myBundle.getString("com.jalvebex.video.shotid");
			// String concatenation turns a missing title extra (null) into the text "null" rather
			// than leaving the title empty.
			shotVideoTitle += myBundle.getString("com.jalvebex.video.videotitle");
		}
		
		// Without a shot id there is nothing to request, so the page closes.
		if(shotId == null)
		{
			this.finish();
			return;
		}
		thumbWidth = VideoBox.getScreenWidth();
		// Thumbnails fill the screen width, with the height at 11/19 of it in integer math. For
		// example, 1080 wide gives 11880 / 19 = 625 high.
		thumbHeight = thumbWidth * 11/19;
		stateCode = 31;
		//initialize title bar
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(shotVideoTitle);	
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
					
		initViews();
		
		openPayUrl(shotId);
	}
	private void initViews()
	{
		// The empty-state image also serves as the retry button.
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		headerImage.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				retryRequest();				
			}
		});
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		
		listView = (ListView)findViewById(R.id.list);
		listView.setVisibility(View.VISIBLE);
		// The list shows rl_empty whenever the adapter count is 0.
		listView.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);
		listView.setNextFocusUpId(android.R.id.list);
		// The counter resets and the old adapter and listeners are detached, so the new adapter
		// starts with zero rows.
		counter = 0;
		adapter = null;
		listView.setAdapter(null);
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
		adapter = new EfficientAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		//init popupmenu -------
		showPopupMenu(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View itemView,int pos, long id) {
				popupWindow.dismiss();
				if(shotList == null || shotList.size() == 0)
					return;
				ShotInfo si = shotList.get(pendingPosition);
				if (si == null)
					return;
				// Maps the chosen label back to its play index by matching the first element of
				// each playChoices entry; the second element holds the Integer index. If no label
				// matches, playInx stays -1 and no case runs.
				String item = ((PopupListAdapter)av.getAdapter()).getNames().get(pos);
				if(item == null)
					return;
				int playInx = -1;
				for(Object[] info:KasGlobalDef.playChoices)
				{
					if(item.equals(info[0]))
					{
						playInx = (Integer)info[1];
						break;
					}
				}
				switch (playInx)
				{
					case 0:
						// Index 0 opens the source URL, and only when one exists.
						if(KasUtil.getLength(si.sourceUrl) > 0)
							KasUtil.openSourceUrl(context,si.sourceUrl,"1");
						break;
					case 1:
						// Index 1 plays directly, and only for itemType "0".
						if(si.itemType != null && si.itemType.equals("0"))
							KasUtil.playVideo(context, si.videoId,si.itemType, null,0,0);
						break;
					case 2:
						KasUtil.openVideoPage(context, si.videoId, si.itemType, si.sourceUrl,si.extraInfo);
						break;
				}
			}			
		});
	}
	private void refreshCount(int count)
	{
		// getView indexes shotList by position, so once shotList is set the count must not exceed
		// its size.
		if(adapter != null)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * open the detail page
	 * @param id
	 */
	private void openPayUrl(String id)
	{
		// With a network, the start message goes out before the request so the spinner shows
		// first. Without one, the page shows the no-network status and empties the list.
		if(KasUtil.isNetworkAvailable())
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_START,0,0,null));
			SNSManager.getInstance().getShotDetail(id, false);
		}
		else
		{
			showStatus(true, context.getString(R.string.s_no_available_network));
			counter = 0;
			refreshCount(counter);
		}
	}
	private void retryRequest()
	{
		// isNetworkReady is true between the start and complete messages, so a tap during a
		// request in flight is ignored.
		if(isNetworkReady)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_START,0,0,null));
			SNSManager.getInstance().getShotDetail(shotId, true);
		}
		else
		{
			// The toast appears only while the page is in the foreground.
			if(!isPaused)
				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}				
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The page type matches stateCode, the value onMsg2 checks against.
		setPageType(31);
		kasAnalyse.logSimpleEvent("VIEW_ShotDetail");
	}
	@Override
	protected void onDestroy()
	{		
		KasLog.info("Activity_ShotDetail","onDestroy() <-----");
		// Drops view references and empties the shot list before the base class tears down.
		clearViews();
		adapter = null;
		if(shotList != null)
		{
			shotList.clear();
			shotList = null;
		}		
		super.onDestroy();		
		KasLog.info("Activity_ShotDetail","onDestroy() ----->");
	}
	private void clearViews()
	{		
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		backClickListener = null;
		leftButton = null;		
		searchClickListener = null;
		playTouchListener = null;
		downloadTouchListener = null;
	}
	@Override
	public void onMsg2(IMsg msg)
	{
		if (lastPageIndex != stateCode)
			return;
		KasLog.debug("Activity_ShotDetail", "onMsg type: " + msg.getType());
		switch (msg.getType())
		{
			case TYPE_SHOTDETAIL_START:				
				// Marks a request in flight, which blocks retryRequest, and shows the spinner. The
				// row count takes the message id.
				isNetworkReady = true;
				isLoadingInProgress = true;
				showLoading(isLoadingInProgress);
				counter = msg.getId();
				refreshCount(counter);
				break;
			case TYPE_SHOTDETAIL_COMPLETE:				
				isLoadingInProgress = false;
				showLoading(isLoadingInProgress);
				// An arg of 0 means success, and the shots are then read from the detail table
				// built from shotId.
				if (0==msg.getArg())
				{
					shotList = DBManager_Shot.getInstance().getShotsFromTable(DBManager_Shot.detailTableName(shotId));
					// On an empty result the status shows and the break skips refreshCount, so the
					// row count keeps its earlier value.
					if (null == shotList ||shotList.size()==0)
					{
						KasLog.error("Activity_ShotDetail","mShotArrayList is null");
						showStatus(true, getString(R.string.str_no_shot_pic));
						isNetworkReady = false;
						break;
					}
					KasLog.debug("Activity_ShotDetail","mShotInfoList size = "+shotList.size());
					counter = shotList.size();
					if(counter <= 0)
					{
						KasLog.info("Activity_ShotDetail","=====no video");					
						showStatus(true, getString(R.string.str_no_shot_pic));
					}
					else
					{
						showStatus(false, null);
						KasLog.info("Activity_ShotDetail","=====count:" + counter);			
					}
					
					KasLog.debug("Activity_ShotDetail","check search, end search");
					refreshCount(counter);
				}
				else
				{					
					KasLog.error("Activity_ShotDetail","getShotList error " + msg.getArg());
					showStatus(true, getString(R.string.str_no_shot_pic));					
				}
				// Clearing the flag lets a tap on the empty image send a new request.
				isNetworkReady = false;
				break;
			default:
				break;
		}
	}	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
	{
		// Taps before any data is loaded do nothing.
		if(shotList == null || shotList.size() <= 0)
			return;
		ArrayList<CaptureItem> arrCImages = new ArrayList<CaptureItem>();
		CaptureItem citem = null;
		// Builds one CaptureItem per shot so the gallery can page through all of them, with
		// position picking the first one shown.
		for(ShotInfo info:shotList)
		{
			citem = new CaptureItem();
			citem.setImageUrl(info.filePath);
			citem.setUniqueId(KasUtil.getUniqueId(info.filePath));
			citem.setDescription(info.picDesc);
			arrCImages.add(citem);
		}
		Intent it = new Intent(this, ActivityCaptureShow.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("capture_data", arrCImages);
		mBundle.putInt("capture_data_inx", position);
		String title = ((TextView)findViewById(R.id.tv_title)).getText().toString();
		mBundle.putString("caputre_data_title", title);
		it.putExtras(mBundle);
		startActivity(it);
	}
	/**
	 * set empty view
	 * @param isVisible 
	 * @param strMsg if null, the text and image are left unchanged
	 */
	@Override
	protected void showStatus(boolean isVisible,String strMsg)
	{
		// With a null message only visibility changes, and the previous text and image stay. The
		// spinner is hidden in every case.
		if(isVisible)
		{
			headerImage.setVisibility(View.VISIBLE);
			if(strMsg != null)
			{
				statusText.setText(strMsg);
				headerImage.setImageResource(R.drawable.ic_gallery_empty);
				headerImage.setClickable(true);
			}
			statusText.setVisibility(View.VISIBLE);
		}
		else
		{
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}		
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * The row count comes only from setCount, not from shotList. getItem and getItemId both return
	 * the position.
	 */
	private final class EfficientAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private class ViewHolder
		{			
			HttpThumbnailView thumbnail;
			TextView descView;
			ImageView infoIcon;
		}
		
		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		private int count = 0;
		public void setCount(int c)
		{
			count = c;
		} 
		public int getCount()
		{
			return count;
		} 

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A new row is inflated and its thumbnail sized once. Recycled rows reuse the holder
			// kept in the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.shot_detail_page_list_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.infoIcon = (ImageView) convertView.findViewById(R.id.iv_info);
				holder.infoIcon.setOnTouchListener(infoTouchListener);
				//process thumbnail proportion
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
				params.height = thumbHeight;
				params.width = thumbWidth;
				holder.thumbnail.setLayoutParams(params);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is hidden first because a recycled row may carry the previous row's
			// visibility. It reappears only for shots with a videoId and itemType "0" or "1".
			holder.infoIcon.setVisibility(View.GONE);
			if(shotList != null)
			{
				ShotInfo si = shotList.get(position);
				if(si != null)
				{
					String thumbnailURL = si.filePath;
					String uniqueId = KasUtil.getUniqueId(thumbnailURL);
					// context is this activity, and the cast requires it to implement
					// IDispThumbnail. default_icon_big shows until the image loads.
					holder.thumbnail.loadView(thumbnailURL,(HttpThumbnailViewDispRunnable.IDispThumbnail)context,uniqueId,null,null,R.drawable.default_icon_big);
					//set desc
					if(si.picDesc != null && si.picDesc.length() > 0)
					{
						holder.descView.setText(si.picDesc);
						holder.descView.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.descView.setVisibility(View.GONE);
					}
					// The touch listener reads this tag to find which shot was touched.
					holder.infoIcon.setTag(Integer.valueOf(position));//set tag to get it in touchListener
					if(KasUtil.getLength(si.videoId) > 0 && 
							si.itemType != null && (si.itemType.equals("1") || si.itemType.equals("0")))
						holder.infoIcon.setVisibility(View.VISIBLE);
				}
			}									
			return convertView;
		}
	}
	private View.OnTouchListener infoTouchListener = new View.OnTouchListener() 
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int pos = (Integer)v.getTag();
			// Stores the row so the popup listener can look up the same shot after a choice is
			// made.
			pendingPosition = pos;//reset position
			ShotInfo si = shotList.get(pos);					
			ImageView infoView = (ImageView)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				infoView.setImageResource(R.drawable.shot_detail_info_p);
			}
			else if (MotionEvent.ACTION_UP == event.getAction())
			{
				infoView.setImageResource(R.drawable.shot_detail_info_n);
				ArrayList<String> popupList = null;
				if(si != null)
				{
					popupList = new ArrayList<String>();
					// A shot with a source URL offers choices 0, 1 and 2. Otherwise itemType "0"
					// offers 1 and 2. Any other shot offers only the first entry whose index is 2.
					if(KasUtil.getLength(si.sourceUrl) > 0)
					{
						for(Object[] o:KasGlobalDef.playChoices)
						{
							if(o[1].equals(0)
									|| o[1].equals(1)
									|| o[1].equals(2))
								popupList.add((String)o[0]);
						}
					}
					else if(si.itemType != null && si.itemType.equals("0"))
					{
						for(Object[] o:KasGlobalDef.playChoices)
						{
							if(o[1].equals(1)
									|| o[1].equals(2))
								popupList.add((String)o[0]);
						}
					}
					else
					{
						for(Object[] o:KasGlobalDef.playChoices)
						{
							if(o[1].equals(2))
							{
								popupList.add((String)o[0]);
								break;
							}
						}
					}
					togglePopup(v,0,0,popupList);
				}
			}
			else if(MotionEvent.ACTION_CANCEL == event.getAction())
			{
				infoView.setImageResource(R.drawable.shot_detail_info_n);
			}
			// Returning true on ACTION_DOWN keeps the later UP or CANCEL events of the same
			// gesture coming to this view.
			return (event.getAction() == MotionEvent.ACTION_DOWN);
		}
	};
}
