package com.jalvebex.video.ui;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.PullToRefreshListView;

public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener,
IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static final String logTag = KasLog.identity("Activity_CategoryBase");
	/**
	 * Page size used for paging; the footer rule relies on count - 1 being a multiple of it.
	 */
	protected static final int pageSize = KasUtil.toInt("50");
	protected Context context = null;
	protected String keyword = null;
	protected View.OnTouchListener listTouchListener = null;
	protected BaseVideoManager videoManager = null;
	protected boolean isLoadingMore = false;
	protected boolean batchReached = false;
	protected View_Online onlineView = null;
	protected boolean searchMode = false;

	private KasEditorDialog editorDialog = null;
	private KasEditorDialog editDialog = null;
	private JalvebexMenu optionsMenu = null;
	private KasEditorDialog inputDialog = null;
	
	/**
	 * Layout variant for the adapter. Only STYLE_RECOMMEND changes row padding and margins in the
	 * code here.
	 */
	public enum ADAPTER_STYLE{
		STYLE_NONE,
		STYLE_RECOMMEND,
		STYLE_SUBJECT,
		STYLE_NOTICE,
	}
	
    private static int[] dimensionIds;
    /**
     * List adapter that picks one of four row layouts (video, live, subject, channel) per
     * position. It also draws loading, empty and "load more" states driven by loadState and
     * batchReached.
     */
    public final class EfficientAdapter extends BaseAdapter implements PullToRefreshListView.PullPinnedSectionListAdapter{
        private int count = 0;
        private int rowCount = 4;
        private LayoutInflater inflater;
        private BaseVideoManager videoManager = null;
        private ADAPTER_STYLE style = ADAPTER_STYLE.STYLE_NONE;
        private int loadState = 0;
        private String loadMessage = null;

        /**
         * Holds a row's child views so binding skips repeated lookups. The empty-state fields
         * exist in every holder so any row can switch to a loading or empty display.
         */
        private class ViewHolderVideo{
        	RelativeLayout container;
        	ProgressBar itemLoading;
        	TextView emptyText;
        	ImageView emptyIcon;
        	LinearLayout emptyLayout;
    		ProgressBar loadingBar;
    		TextView ctrlText;
    		HttpThumbnailView thumbnail;
    		TextView nameText;
    		TextView durationText;
    		TextView descText;
    		TextView siteText;
    		ImageView playButton;
    		ImageView payIcon;
    		LinearLayout scoreLayout;
    		ImageView scoreBig;
    		ImageView scoreSmall;
    		RelativeLayout.LayoutParams videoIconParams;
    		RelativeLayout.LayoutParams albumIconParams;

    		ImageView rankingIcon;
    		ImageView newFlag;
    		TextView rewordText;
            TextView detailText;
            TextView selectDateText;
            RelativeLayout pinnedLayout;
        }
        
        private class ViewHolderLive{
        	RelativeLayout container;
        	ProgressBar itemLoading;
        	TextView emptyText;
        	ImageView badge;
        	
        	ProgressBar loadingBar;
        	TextView ctrlText;
    		TextView liveTitleText;
    		TextView count;
    		TextView alarmText;
    		HttpThumbnailView thumbnail;
    		TextView dateText;
    		ImageView liveBadge;
        }
        
        private class ViewHolderSubject{
        	RelativeLayout container;
        	ProgressBar itemLoading;
        	TextView emptyText;
        	ImageView badge;
        	
        	ProgressBar loadingBar;
        	TextView ctrlText;
    		TextView titleText;
    		HttpThumbnailView thumbnail;
    		TextView countText;
    		ImageView iconImage;
        }
        
        private class ViewHolderChaneel{
        	RelativeLayout container;
        	ProgressBar itemLoading;
        	TextView emptyText;
        	ImageView emptyIcon;
        	
        	ProgressBar loadingBar;
        	TextView ctrlText;
    		TextView titleText;
    		HttpThumbnailView thumbnail;
    		TextView commentCountText;
        }
        
        @Override
        public int getViewTypeCount() {
        	// Must stay greater than the largest value getItemViewType returns (3). Otherwise the
        	// list's recycler receives a type it has no slot for.
        	return rowCount;
        }
        
        /**
         * Returns 0 for plain video, 1 for live (liveFlag "1"), 2 for subject (nodeType "5") and 3
         * when the adapter has no manager and keyword is "1". Subject is checked after live, so a
         * node that is both gets type 2. A negative position, or a missing node, gives 0.
         */
        @Override
        public int getItemViewType(int position) {
        	int feedType = 0;
        	//异常处理
        	if(position < 0)
        	{
            	return feedType;
        	}
        	VideoNode vn = null;
        	if(videoManager != null)
        	{
        		vn = videoManager.getNode(position);
        	}
        	else if(keyword != null && keyword.equals("1"))
        	{
            	return 3;
        	}
        	else if(onlineView != null && onlineView.isOnline())//在线
        	{
        		if(searchMode)
        			vn = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
        		else
        			vn = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position); 	
        	}
        	else
        	{
        		// Qualified with the outer class because the adapter's own videoManager field
        		// shadows the activity's. At this point the adapter's field is known to be null.
        		vn = Activity_CategoryBase.this.videoManager.getNode(position);
        	}
        	if(vn != null)
        	{
        		if(vn.liveFlag != null && vn.liveFlag.equals("1"))
        		{
        			feedType = 1;
        		}
        		if(vn.nodeType != null && vn.nodeType.equals("5"))//专题
        		{
        			feedType = 2;
        		}
        	}
        	return feedType;
        }
        
		private ViewHolderLive createLiveHolder(View convertView)
		{
			// The inflated view is tagged with its holder. A recycled view is recognised by that
			// tag, so every create method must set it.
			convertView = inflater.inflate(R.layout.online_physical_item_direct_style, null);
        	if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
        	{
				RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.rl_image); 
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				// The recommend style insets the image and the bottom block by
				// channel_item_padding on both sides. Other styles keep the layout's own margins.
				params.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
				container.setLayoutParams(params);
				
				container = (RelativeLayout) convertView.findViewById(R.id.rl_bottom); 
				params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.setMargins((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
				container.setLayoutParams(params);
        	}
			ViewHolderLive holder = new ViewHolderLive();
			initLiveViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}

		private ViewHolderSubject createSubjectHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_subject_item, null);
			ViewHolderSubject holder = new ViewHolderSubject();
			initSubjectViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}
		
		private ViewHolderChaneel createChannelHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_chaneel_item, null);
			ViewHolderChaneel holder = new ViewHolderChaneel();
			initChannelViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}
		
		private ViewHolderVideo createVideoHolder(View convertView)
		{
			convertView = inflater.inflate(R.layout.online_page_list_item, null);
        	if(style == ADAPTER_STYLE.STYLE_RECOMMEND)
        	{
				View container = convertView.findViewById(R.id.rl_convertview); 
				// The recommend style pads the row sides by channel_item_padding and adds 1 px at
				// the bottom.
				container.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 0, (int)getResources().getDimension(R.dimen.channel_item_padding), 1);
        	}
			ViewHolderVideo holder = new ViewHolderVideo();
			initVideoViews(convertView, holder);
			convertView.setTag( holder );
			return holder;
		}

		private void initChannelViews(View view, ViewHolderChaneel holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.emptyIcon = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnail_image);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);

            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // Thumbnail width is the screen width less both side margins, and the height is half
            // of that, giving a 2:1 box. With 1080 px and a 20 px margin: width 1040, height 520.
            // The height truncates first, then divides as an integer.
            imgParam.width = (int)(VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.dynamic_margin) * 2);
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.dynamic_margin) * 2) * 1F) / 2;
            holder.thumbnail.setLayoutParams(imgParam);
		}
		
		/**
		 * 专题
		 * @param view
		 * @param holder
		 */
		private void initSubjectViews(View view, ViewHolderSubject holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.badge = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnail_image);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.countText = (TextView) view.findViewById(R.id.tv_count);
			holder.iconImage = (ImageView) view.findViewById(R.id.iv_flag);
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // Same 2:1 sizing as the channel row, but inset by channel_item_padding instead of
            // dynamic_margin.
            imgParam.width = (int)(VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.channel_item_padding) * 2);
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.channel_item_padding) * 2) * 1F) / 2;
            holder.thumbnail.setLayoutParams(imgParam);
		}
		
		/**
		 * 为保持convertView的一致性，需要对所有的元素进行初始化
		 * 
		 * @param view
		 * @param holder
		 */
		private void initVideoViews(View view, ViewHolderVideo holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.emptyIcon = (ImageView) view.findViewById(R.id.iv_item_empty);
			holder.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.icon);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
			holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
			// The listener is read when the holder is built. Assigning listTouchListener later
			// does not reach rows that were already inflated.
			holder.playButton.setOnTouchListener(listTouchListener);
			holder.descText = (TextView) view.findViewById(R.id.tv_desc);
			holder.siteText = (TextView) view.findViewById(R.id.tv_site);
			// 付费图标
			holder.payIcon = (ImageView) view.findViewById(R.id.iv_pay_icon);
			holder.scoreLayout = (LinearLayout) view.findViewById(R.id.lin_score);
			holder.scoreBig = (ImageView) view.findViewById(R.id.iv_score_big);
			holder.scoreSmall = (ImageView) view.findViewById(R.id.iv_score_small);
			holder.detailText = (TextView) view.findViewById(R.id.tv_detail);
			// Both icon sizes are built once per holder with the same width and different heights,
			// one for videos and one for albums.
			holder.videoIconParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));
			holder.albumIconParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width),
					(int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));
			holder.rankingIcon = (ImageView) view.findViewById(R.id.iv_ranking);
			holder.newFlag = (ImageView) view.findViewById(R.id.iv_newflag);
			holder.rewordText = (TextView) view.findViewById(R.id.tv_reword);
			holder.selectDateText = (TextView) view.findViewById(R.id.tv_select_date);
			holder.pinnedLayout = (RelativeLayout) view.findViewById(R.id.rl_pinned);
		}
		
		/**
		 * 物理直播
		 * @param view
		 * @param holder
		 */
		private void initLiveViews(View view, ViewHolderLive holder)
		{
			holder.container = (RelativeLayout) view.findViewById(R.id.rl_item_empty);
			holder.itemLoading = (ProgressBar) view.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) view.findViewById(R.id.tv_item_empty);
			holder.badge = (ImageView) view.findViewById(R.id.iv_item_empty);
			
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) view.findViewById(R.id.tv_ctrl);
			holder.liveTitleText = (TextView) view.findViewById(R.id.tv_live_title);
			holder.count = (TextView) view.findViewById(R.id.tv_live_count);
			holder.alarmText = (TextView) view.findViewById(R.id.tv_live_alarm);
			holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.hv_live_img);
			holder.liveBadge = (ImageView) view.findViewById(R.id.iv_live_flag);
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // Thumbnail height is 7/20 of the screen width less four margins. With a 1080 px
            // screen and a 15 px margin: (1080 - 60) * 7 = 7140, and 7140 / 20 = 357. The cast
            // truncates before the integer division.
            imgParam.height = (int) ((VideoBox.getScreenWidth() - getResources().getDimension(R.dimen.main_page_margin) * 4) * 7F) / 20;
            holder.thumbnail.setLayoutParams(imgParam);
            
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		}
		
		private void bindLive(final int position, View view, final ViewHolderLive holder)
		{
            holder.loadingBar.setVisibility(View.GONE);
    		holder.ctrlText.setVisibility(View.GONE);
    		final VideoNode vn;
    		// The live content is hidden before any state is checked. Rows that return early in
    		// states 1, 2 or unknown therefore never show stale content from a recycled view.
    		view.findViewById(R.id.rl_live_view).setVisibility(View.GONE);
            boolean bNeedBindDetail = false;
            // loadState 1 shows a single "loading more" placeholder, 2 shows the empty state with
            // its badge, and 0 binds real data. Any other value leaves the container as the
            // recycled row had it and binds nothing.
            switch(loadState)
            {
            case 1:
            	holder.container.setVisibility(View.VISIBLE);
            	holder.itemLoading.setVisibility(View.VISIBLE);
            	holder.emptyText.setVisibility(View.VISIBLE);
            	holder.badge.setVisibility(View.GONE);
            	holder.emptyText.setText(getResources().getString(R.string.loading_more));
            	if(onlineView != null)
            	{
            		ListView listView = onlineView.getListView();
            		//占满剩余空间
					int top = listView.getTop();
					int bottom = listView.getBottom();
					RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
					args.height = bottom - top;
					holder.container.setLayoutParams(args);
            	}
            	break;
            default:
            	break;
            case 2:
            	holder.container.setVisibility(View.VISIBLE);
            	holder.itemLoading.setVisibility(View.GONE);
            	holder.emptyText.setVisibility(View.VISIBLE);
            	holder.badge.setVisibility(View.VISIBLE);
            	break;
            case 0:
            	bNeedBindDetail = true;
            	holder.container.setVisibility(View.GONE);
            	break;
            }
            // Only state 0 goes on to bind node details.
            if(!bNeedBindDetail)
            	return;
            // Marks the last row as the "load more" footer instead of a video. With pageSize 50
            // and count 101, position 100 qualifies because (101 - 1) % 50 == 0, but only while
            // batchReached is set. Position 0 never qualifies, so a one-row list always binds a
            // real node.
            isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE && (count-1) % pageSize == 0 && batchReached;
            // Node lookup order: this adapter's own videoManager first, then the online search or
            // online video database depending on searchMode, then the activity's videoManager.
            // getItemViewType uses the same order, so the type and the bound node agree. The
            // footer row gets no node.
            vn = (isLoadingMore) ? null
            		: (videoManager != null) ? videoManager.getNode(position) 
    				: (onlineView != null && onlineView.isOnline()) ?
    						((searchMode) ? ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position) : ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position))
    								: Activity_CategoryBase.this.videoManager.getNode(position);  
            if(isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
	            holder.ctrlText.setVisibility(View.VISIBLE);
	            view.findViewById(R.id.rl_live_view).setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
	            holder.ctrlText.setVisibility(View.GONE);
	            view.findViewById(R.id.rl_live_view).setVisibility(View.VISIBLE);
			}
			// Reached with no node for the footer row, or when the lookup finds nothing.
			// Visibility has already been set for both cases.
			if(vn == null)
				return;
			
            //显示缩略图
            holder.thumbnail.loadView(vn.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, vn.thumbnailKey, null, null, R.drawable.default_thumbnail);
            // Status "-1" is a not-yet-started broadcast and shows the start time with a reminder
            // action. "1" is live now and "0" is finished; both show the viewer count.
            if(vn.liveInfo.status.equals("-1")){
            	holder.liveBadge.setVisibility(View.GONE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_wait);
            	holder.count.setVisibility(View.GONE);
            	holder.alarmText.setVisibility(View.VISIBLE);
            	holder.alarmText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format), KasUtil.parseDate(vn.liveInfo.startTime)));
            	// The node is stored on the view, and the listener reads it back at click time. A
            	// recycled row therefore reports the node it currently shows, not the one bound
            	// when the listener was created.
            	holder.alarmText.setTag(vn);
            	holder.alarmText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reportWatching((VideoNode)holder.alarmText.getTag());
					}
				});
            }else if(vn.liveInfo.status.equals("1")){
            	holder.liveBadge.setVisibility(View.VISIBLE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_ing);
            	holder.count.setVisibility(View.VISIBLE);
            	holder.alarmText.setVisibility(View.GONE);
            }else if(vn.liveInfo.status.equals("0")){
            	holder.liveBadge.setVisibility(View.VISIBLE);
            	holder.liveBadge.setImageResource(R.drawable.physical_live_over);
            	holder.alarmText.setVisibility(View.GONE);
            	holder.count.setVisibility(View.VISIBLE);
            }
            holder.liveTitleText.setText( vn.title );
            
            // 日期分组标题：与上一条日期不同时显示
            String weekDay = KasUtil.getWeekDay(KasUtil.parseDate(vn.liveInfo.startTime));
            // The first row always carries the date header.
            if(position == 0)
            {
            	holder.dateText.setVisibility(View.VISIBLE);
        		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
            }
            else
            {              
				VideoNode vnPrevious = (videoManager != null) ? videoManager.getNode(position - 1) 
						:(onlineView != null && onlineView.isOnline()) ? 
							((searchMode) ? ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position - 1) : ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position - 1))
							:Activity_CategoryBase.this.videoManager.getNode(position - 1);
				// A missing previous node, or one not flagged as live, starts a new date group.
				if (vnPrevious == null || vnPrevious.liveFlag.equals("0"))
				{
					holder.dateText.setVisibility(View.VISIBLE);
            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
				}
				else if (vnPrevious != null && vnPrevious.liveInfo != null&& vnPrevious.liveInfo.startTime != null) 
	            {
					// Dates are compared after formatting, so two broadcasts on the same day at
					// different times share one header.
					if(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vnPrevious.liveInfo.startTime)).
							equals(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))))
					{
						holder.dateText.setVisibility(View.GONE);
					}
					else
					{
						holder.dateText.setVisibility(View.VISIBLE);
	            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
					}
	            }
            	else
            	{
            		// A previous live node without a start time cannot be compared, so the header
            		// is shown.
            		holder.dateText.setVisibility(View.VISIBLE);
            		holder.dateText.setText(KasUtil.formatDate(getResources().getString(R.string.str_date_format_2), KasUtil.parseDate(vn.liveInfo.startTime))+" "+weekDay);
            	}
            }
		}
    }
}
