/*
 * Shows the detail page for an online album, or for a single video when the intent's itemtype
 * extra is "0". A header view is inflated into the pull-to-refresh list listView2, and below it a
 * MultiAdapter shows either the comment timeline (adapter 0) or recommendations (adapter 1). Tabs
 * switch between the timeline, recommendations, a per-episode source list and team voting;
 * switchTab first undoes the old tab and then builds the new one. Shared managers come from
 * getInstance. onPause saves their database table names and onResume restores and re-queries them.
 * Manager results arrive through onMsg2, which ignores messages when selectedIndex differs from
 * lastPageIndex.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnRefreshListener so that a pull on listView2 reaches refreshList through onRefresh.
 */
public class Activity_NewOnlineSummary extends Activity_AlbumBase implements PullToRefreshListView.OnRefreshListener
{
	/**
	 * The cover image in the header. Clicks on it or on playIcon go to onCoverPlayClick, and it is
	 * passed to topicAdapterTool as the place where playback is shown.
	 */
	private HttpThumbnailView coverThumbnail = null;
	
	/**
	 * teamVoteLayout and voteLayout stay null until inflateVoteView inflates the vote ViewStub.
	 */
	private LinearLayout teamVoteLayout = null;
	private LinearLayout voteLayout = null;
	
	/**
	 * Made visible by applyVoteType for every vote type except VOTE_TYPE_NONE.
	 */
	private TextView voteExpandToggle = null;
	/**
	 * Which container this points to depends on albumFlag2 in initHeaderView2. buildVideoList
	 * fills it with one row per episode, each followed by a one-pixel divider.
	 */
	private LinearLayout videoListLayout = null;
	private HorizontalScrollView voteGalleryScroll = null;
	
	private RelativeLayout thumbnailLayout = null;
	private LinearLayout voteGalleryLayout = null;
	private ImageView playIcon = null;
	private HttpThumbnailView ownerHeadIcon = null;
	
	/**
	 * One row view per nameList entry, in the same order as sourceIndexes and the videoManager
	 * nodes, so a single index addresses all four.
	 */
	private List<View> videoItemViews = null;
	
	/**
	 * Set back to false by ExpandCollapseAnimation when its last frame is applied.
	 */
	private boolean animating = false;
	/**
	 * Index of the row whose title shows the playing icon; -1 means no row is marked. Only
	 * setPlayingIndex changes it.
	 */
	private int playingIndex = -1;

	/**
	 * At most one "+1"/"-1" popup is kept. showVoteAnimation dismisses any previous one, and the
	 * popup's own animation end dismisses it.
	 */
	private PopupWindow votePopup = null;

	/**
	 * Set by a vote click listener just before submitVote and read when TYPE_VOTETEAM_COMPLETE
	 * arrives to pick which score to bump; -1 means no team chosen yet.
	 */
	private int selectedTeamIndex = -1;
	/**
	 * The layout last applied by applyVoteType; onMsg2 uses it to decide whether a successful vote
	 * updates the gallery or the two-team bar.
	 */
	private VOTE_TYPE voteType = VOTE_TYPE.VOTE_TYPE_NONE;
	
	/**
	 * Per row, the index of the source chosen for that episode. buildVideoList resets every entry
	 * to 0, onItemSelected overwrites one, and the row's download button reads it.
	 */
	private List<Integer> sourceIndexes = null;

	/** Told by handler9 when its timer message (1) fires. */
	private interface TimedTarget
	{
		void onTimer();
	}
	/**
	 * Stays null unless assigned; handler9 checks for null before calling it.
	 */
	private TimedTarget timedTarget = null;

	/**
	 * Dispatches three codes on the thread that created the activity: 1 calls timedTarget, 2 loads
	 * the next AlbumManager page at currentPage, and 3 shows the "no comment found" status on
	 * albumAdapter.
	 */
	private Handler handler9 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Removing any further pending messages with the same code means a burst of sends
				// runs the work once.
				removeMessages(1);
				if (null != timedTarget)
				{
					timedTarget.onTimer(); 
				}
				break;
			case 2:
				removeMessages(2);
				AlbumManager.getInstance().loadMore(currentPage);
				break;
			case 3:
				albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// context is assigned before the base class's onCreate runs.
		context = this;
		super.onCreate(savedInstanceState);
		// When the app is not initialised, the page closes before any layout is set, so none of
		// the view fields are filled.
		if (!VideoBoxApp.mbInited)
		{
			KasLog.error("Activity_NewOnlineSummary","recycle by system!");
			finish();
			return ;
		}
		// initFromIntent may itself call finish() for a bad intent; onCreate still goes on to set
		// the layout and views.
		initFromIntent();
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.new_albumvideosummary_page);
		initViews();
	}
	
	private void initFromIntent() {
		// Starting values of the flags that gate refreshList and refreshManagers: refresh allowed,
		// comments present, not paused.
		canRefresh = true;
		hasComments = true;
		isPaused = false;
		Intent theIntent = getIntent();
		// Opening from the notification action sets isSubmitting. That later makes onPause launch
		// the main activity when the page finishes, and makes finish() ask the app to finish its
		// main activity.
		if (theIntent!=null && theIntent.getAction()!=null&&theIntent.getAction().equals("com.jalvebex.video.intent.notification"))
		{
			isSubmitting = true;
		}
		KasLog.debug("Activity_NewOnlineSummary","action="+theIntent.getAction()+"  mbFromNotification="+isSubmitting);
		canShare = theIntent.getBooleanExtra("com.jalvebex.video.fromrecommend", false);
		pageTitle = theIntent.getStringExtra("com.jalvebex.video.orgitemid");
		pageUrl = theIntent.getStringExtra("com.jalvebex.video.orgitemtype");
		activityClass = Activity_NewOnlineSummary.class;
		descending = false;
		albumFlag2= theIntent.getStringExtra("com.jalvebex.video.itemtype");
		// Itemtype "0" selects the single-video page (48, AlbumVideoManager); any other value,
		// including null, selects the album page (49, AlbumManager).
		if (albumFlag2 != null && albumFlag2.equals("0")) {
			selectedIndex = 48;
			videoManager = AlbumVideoManager.getInstance();
		} else {
			selectedIndex = 49;
			videoManager = AlbumManager.getInstance();
		}
		// KasUtil.toInt turns the item id into an int; a result of 0 is treated as missing just
		// below.
		albumId = KasUtil.toInt(theIntent.getStringExtra("com.jalvebex.video.itemid"));
		sourceKey = theIntent.getStringExtra("com.jalvebex.video.albumid");
		sourceIndex = theIntent.getIntExtra("com.jalvebex.video.videoindex", 0);
		lastItemId = theIntent.getStringExtra("com.jalvebex.video.sdi");

		// Without an item type or a non-zero id the page finishes and no adapters or listeners are
		// created.
		if (albumFlag2 == null || albumId == 0) {
			finish();
		} else {
			topicAdapterTool = new TopicAdapterTool(context,selectedIndex, null,null);

			// multiAdapter holds albumAdapter at position 0 and efficientAdapter at position 1;
			// setCurrent(0) or setCurrent(1) elsewhere picks which one the list shows.
			efficientAdapter = new Activity_CategoryBase.EfficientAdapter(this);
			efficientAdapter.setStyle(Activity_CategoryBase.ADAPTER_STYLE.STYLE_RECOMMEND);
			efficientAdapter.setVideoManager(RecommendManager.getInstance());
			
			albumAdapter = new Activity_AlbumBase.AlbumAdapter(this);
			
			multiAdapter = new Activity_CategoryBase.MultiAdapter();
			multiAdapter.addAdapter(albumAdapter);
			multiAdapter.addAdapter(efficientAdapter);
			// Touch handler for play images in the recommendation list. Each view's tag is the
			// node's index in RecommendManager.
			listTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Integer nIndex = (Integer) v.getTag();
					ImageView theimageView = (ImageView) v;
					// Only ACTION_DOWN returns true, which keeps the rest of the gesture (up or
					// cancel) coming to this view.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						theimageView.setImageResource(R.drawable.btn_play_dir_pressed);
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						theimageView.setImageResource(R.drawable.btn_play_dir_normal);
						VideoNode node = RecommendManager.getInstance().getNode(nIndex);
						if (node!=null) {
							// A recommended node plays only when mPlayable is 0 and it has at
							// least one source; otherwise a "cannot play" toast is shown.
							if (node.mPlayable == 0 && node.sources != null && node.sources.size() > 0) {
								// An author value of "1" marks the node as live: it goes to
								// shareToWeibo with the album id instead of playing, and the
								// report sends the album id rather than the video id.
								boolean isLive = (node.author != null && node.author.equalsIgnoreCase("1")) ? true : false;
								if (isLive) {
									shareToWeibo(String.valueOf(node.mAlbumID), node.author);
								} else {
									KasUtil.playVideo(context, node,0);
								}
								SNSManager.getInstance().reportRecommendPlay(String.valueOf(albumId), albumFlag2, isLive ? String.valueOf(node.mAlbumID) : String.valueOf(node.mVideoID),
										node.author,node.category);
							} else {
									Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
							}
						}
					} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
						theimageView.setImageResource(R.drawable.btn_play_dir_normal);
					}
					return event.getAction() == MotionEvent.ACTION_DOWN;
				}
			};
		}
	}

	/**
	 * Builds the shared maps and the play and download listeners once; each is created only while
	 * it is still null. Both listeners need albumInfo and a non-zero AlbumManager count2,
	 * otherwise the video is reported as pulled off.
	 */
	private void createClickListeners() {
		if (mapDataByPage == null) {
			mapDataByPage = new HashMap<>();
		}
		if (nameList == null) {
			nameList = new ArrayList<>();
		}
		if (playClickListener == null) {
			playClickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(albumInfo == null)
						return;
					
					if (AlbumManager.getInstance().getCount2() != 0) {
						// A non-empty playLimit other than "0" blocks playback.
						if (null != albumInfo.playLimit && albumInfo.playLimit.length() > 0 && !albumInfo.playLimit.equalsIgnoreCase("0")) {
							Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT).show();
						} else {
							// isFirstLoad is true on the play path and false on the download path,
							// matching the boolean passed to showSelectionDialog.
							isFirstLoad = true;
							// A seriesFlag of "1" or more than one video opens the episode
							// chooser; seriesFlag is dereferenced here, so it must be non-null. A
							// single video plays node 0 directly.
							if (albumInfo.seriesFlag.compareToIgnoreCase("1") == 0 || KasUtil.toInt(albumInfo.videoCount) > 1) {
								showSelectionDialog(context, true);
							} else {
								VideoNode node = AlbumManager.getInstance().getNode(0);
								if (node != null && node.sources != null && node.sources.size() > 0) {
									// Starts playback from the first episode of the node.
									node.mVideoIndex = 0;
									KasUtil.playVideo(context, node,0);
									shareAlbum2();

								} else {
									Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
					}

				}
			};
		}
		if (downloadClickListener == null) {
			downloadClickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(albumInfo == null)
						return;
					if (AlbumManager.getInstance().getCount2() != 0) {
						// A non-empty downloadLimit other than "0" blocks downloading the same way
						// playLimit blocks playing.
						if (null != albumInfo.downloadLimit && albumInfo.downloadLimit.length() > 0 && !albumInfo.downloadLimit.equalsIgnoreCase("0")) {
							Toast.makeText(context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
						} else {
							isFirstLoad = false;
							if (albumInfo.seriesFlag.compareToIgnoreCase("1") == 0 || KasUtil.toInt(albumInfo.videoCount) > 1) {
								showSelectionDialog(context, false);
							} else {
								downloadVideo(0,AlbumManager.getInstance());
							}
						}
					}else{
						Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
	}

	/**
	 * Builds the single-video header once, guarded by emptyView being null, and attaches it and
	 * multiAdapter to listView2.
	 */
	private void initHeaderView2() {
		if (emptyView == null) {
			emptyView = LayoutInflater.from(this).inflate(R.layout.physical_online_head_layout, null);
			listView2.addHeaderView(emptyView);
			listView2.setRefreshAdapter(multiAdapter);

			contentLayout = (RelativeLayout) findViewById(R.id.rl_review);

			// For itemtype "0" the top episode container is shown at once; otherwise the lower
			// container stays hidden until the video-source tab shows it.
			if (albumFlag2.equalsIgnoreCase("0")) {
				videoListLayout = (LinearLayout) emptyView.findViewById(R.id.ll_video_cotent_top);
				videoListLayout.setVisibility(View.VISIBLE);
			} else {
				videoListLayout = (LinearLayout) emptyView.findViewById(R.id.ll_video_cotent);
				videoListLayout.setVisibility(View.GONE);
			}
			coverThumbnail = (HttpThumbnailView) emptyView.findViewById(R.id.online_album_cover_thumbnail);
			coverThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCoverPlayClick();
				}
			});
			playIcon = (ImageView) findViewById(R.id.iv_click_play);
			playIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCoverPlayClick();
				}
			});
			
			// The cover fills the screen width minus the item margin at 16:9. For example, 1080 px
			// minus a 40 px margin gives 1040 wide and 1040*9/16 = 585 high.
			RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverThumbnail.getLayoutParams();
			coverParams.width = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_item_margin);
			coverParams.height = coverParams.width * 9 / 16;
			coverThumbnail.setLayoutParams(coverParams);
			
			thumbnailLayout = (RelativeLayout) emptyView.findViewById(R.id.thumbnailLayout);
			// Both entries hold the same LayoutParams instance from thumbnailLayout, so only the
			// values set through layout[1] end up applied.
			LinearLayout.LayoutParams[] layout = new LinearLayout.LayoutParams[2];
			layout[0] = (LinearLayout.LayoutParams) thumbnailLayout.getLayoutParams();
			layout[1] = (LinearLayout.LayoutParams) thumbnailLayout.getLayoutParams();
			 
			layout[1].width = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_item_margin);
			layout[1].height = layout[1].width * 9 / 16;
			thumbnailLayout.setLayoutParams(layout[1]);
				
			
			// coverThumbnail carries thumbnailLayout as its tag, and thumbnailLayout carries index
			// 0 as its own tag.
			thumbnailLayout.setTag(0);
			coverThumbnail.setTag(thumbnailLayout);
			initShotVideoItem();
			initReviewInput();
		}
	}


	/**
	 * Inflates the vote ViewStub once, guarded by voteLayout being null, and only when the header
	 * exists. Both vote containers start hidden until applyVoteType shows them.
	 */
	private void inflateVoteView() {
		if (voteLayout == null) {

			if(emptyView != null)
			{
				ViewStub viewStub = (ViewStub)emptyView.findViewById(R.id.vs_vote);
				viewStub.inflate();
				teamVoteLayout = (LinearLayout)emptyView.findViewById(R.id.ll_team_vote);
				voteLayout = (LinearLayout)emptyView.findViewById(R.id.ll_vote_layout);
				voteLayout.setVisibility(View.GONE);
				voteGalleryScroll = (HorizontalScrollView)emptyView.findViewById(R.id.hs_vote_gallery);
				
				voteExpandToggle = (TextView)emptyView.findViewById(R.id.tv_expand_toggle);
				voteExpandToggle.setVisibility(View.GONE);
				
				voteGalleryLayout = (LinearLayout) emptyView.findViewById(R.id.vote_gallery);
			}
		}
	}

	/**
	 * && binds tighter than ||, so playback is refused when the play limit is set, or
	 * independently when the album has no sources. Otherwise the episode list is handed to
	 * topicAdapterTool and the album is shared.
	 */
	private void onCoverPlayClick() {
		if(albumInfo == null)
			return;
		if (null != albumInfo.playLimit && albumInfo.playLimit.length() > 0 && !albumInfo.playLimit.equalsIgnoreCase("0") ||
				(albumInfo.sources == null || albumInfo.sources.size() == 0)) {
			Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<VideoNode> nodes = loadVideoNodes();
			topicAdapterTool.onTopicClick(coverThumbnail, nodes);
			shareAlbum2();
		}
	}

	/**
	 * Called with the source index picked for row lastTabIndex. Nothing happens for an
	 * out-of-range row, or when that row is already playing with the same source. An unplayable
	 * row only shows a toast.
	 */
	@Override
	protected void onItemSelected(int nIndex) {
		if (lastTabIndex < 0 || videoItemViews == null
				|| videoItemViews.size() <= lastTabIndex
				) {
			return;
		}
		// sourceIndexes holds Integer objects; the comparison with the int nIndex unboxes it, so
		// the values are compared.
		if ((lastTabIndex == playingIndex) && (sourceIndexes.get(lastTabIndex) == nIndex) )
		{
			return;
		}
		ArrayList<VideoNode> temps=loadVideoNodes();
		if(temps.get(lastTabIndex).mPlayable != 0)
		{
			Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The choice is stored before playback so the row's download button uses the same source.
		sourceIndexes.set(lastTabIndex, nIndex);
		// The new icon comes from nameList's entry for the row, which is also what updateTopicNode
		// receives.
		int imageId = KasUtil.getSourceIconId(nameList.get(lastTabIndex).iconName);

		ImageButton imageBtn = (ImageButton) (videoItemViews.get(lastTabIndex)).findViewById(R.id.ib_video_source);
		imageBtn.setImageResource(imageId);
		
		if(topicAdapterTool != null)
		{
			// topicAdapterTool gets the full node list the first time, before one node is updated
			// and played.
			if(topicAdapterTool.getTopicItem() == null)
				topicAdapterTool.setTopicItems(temps);
			topicAdapterTool.updateTopicNode(lastTabIndex, nameList.get(lastTabIndex).iconName, 
					nameList.get(lastTabIndex).author,nameList.get(lastTabIndex).label);
			topicAdapterTool.playTopicAt(lastTabIndex, coverThumbnail,temps);
		
			shareAlbum2();
		}
	}

	/**
	 * Inflates the vote views if needed and shows the toggle and container, then VOTE_TYPE_NONE
	 * hides them again. The gallery and progress types each show their own layout, hide the other
	 * one, and bind team data.
	 */
	private void applyVoteType(VOTE_TYPE voteType) {
		inflateVoteView();

		this.voteType = voteType;
		voteExpandToggle.setVisibility(View.VISIBLE);
		voteLayout.setVisibility(View.VISIBLE);
		
		switch (voteType) {
		case VOTE_TYPE_NONE:
			voteExpandToggle.setVisibility(View.GONE);
			voteLayout.setVisibility(View.GONE);
			break;
		case VOTE_TYPE_GALLERY:
			teamVoteLayout.setVisibility(View.GONE);
			voteGalleryScroll.setVisibility(View.VISIBLE);
			bindVoteGallery();

			break;
		case VOTE_TYPE_PROGRESS:
			
			teamVoteLayout.setVisibility(View.VISIBLE);
			voteGalleryScroll.setVisibility(View.GONE);
			bindTeamVote();
			break;
		default:
			break;
		}


	}

	/**
	 * The bar max is 200, so an even split sits at 100 and each side has 100 steps.
	 */
	private void setVoteScores(int totalOne, int totalTwo) {
		ProgressBar pb = (ProgressBar) emptyView.findViewById(R.id.pb_vote_scale);
		pb.setMax(200);

		TextView tv1 = (TextView) emptyView.findViewById(R.id.tv_left_team_vote);
		TextView tv2 = (TextView) emptyView.findViewById(R.id.tv_right_team_vote);
		
		tv1.setText(KasUtil.formatCount(totalOne+""));
		tv2.setText(KasUtil.formatCount(totalTwo+""));

		int progress = computeVoteBarProgress(totalOne, totalTwo);
		
		pb.setProgress(progress);
	}

	// Share of a 200-step bar for the left team, kept away from both ends
	private int computeVoteBarProgress(int totalOne, int totalTwo) {
		float progress = 0;
		if (totalOne == totalTwo) {
			progress = 100;
		} else if (totalOne == 0) {
			progress = 200 * (totalOne + 1) / (totalOne + 1 + totalTwo)-totalTwo%200/totalTwo;
		} else if (totalTwo == 0) {
			progress = 200 * totalOne / (totalOne + totalTwo + 1)+totalOne%100/totalOne;
		} else {
			progress = 200 * totalOne / (totalOne + totalTwo);
		}
		// Clamping to 1..199 keeps a sliver of each side visible. Left 0 and right 300 computes
		// 200/301 - 0 = 0, which becomes 1.
		if (progress < 1) {
			progress = 1;
		} else if (progress > 199) {
			progress = 199;
		}
		return (int) progress;
	}

	/**
	 * Reads teams 0 and 1 without a size check. switchTab calls it only when there are exactly two
	 * teams. The click listeners re-check the team count before voting, since albumInfo may change
	 * later.
	 */
	private void bindTeamVote() {
		HttpThumbnailView leftIcon = (HttpThumbnailView) emptyView.findViewById(R.id.hv_team_left_icon);
		HttpThumbnailView rightIcon = (HttpThumbnailView) emptyView.findViewById(R.id.hv_team_right_icon);
		TextView leftName = (TextView) emptyView.findViewById(R.id.tv_left_team_name);
		TextView rightName = (TextView) emptyView.findViewById(R.id.tv_right_team_name);
		leftName.setText(albumInfo.matchInfo.teams.get(0).name);
		rightName.setText(albumInfo.matchInfo.teams.get(1).name);

		String leftKey = KasUtil.getCacheName(albumInfo.matchInfo.teams.get(0).iconUrl);
		String rightKey = KasUtil.getCacheName(albumInfo.matchInfo.teams.get(1).iconUrl);
		leftIcon.loadView(albumInfo.matchInfo.teams.get(0).iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,
				leftKey, null, null, R.drawable.myinfo_default_icon_c);
		rightIcon.loadView(albumInfo.matchInfo.teams.get(1).iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,
				rightKey, null, null, R.drawable.myinfo_default_icon_c);

		LinearLayout leftTeam = (LinearLayout) emptyView.findViewById(R.id.ll_team_left);
		LinearLayout rightTeam = (LinearLayout) emptyView.findViewById(R.id.ll_team_right);
		leftTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albumInfo != null && albumInfo.matchInfo != null && albumInfo.matchInfo.teams != null
						&& albumInfo.matchInfo.teams.size() > 0) {
					selectedTeamIndex = 0;
					submitVote(albumInfo.matchInfo.teams.get(0).teamId, albumInfo.matchInfo.teams.get(0).matchId);
				}
			}
		});
		rightTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albumInfo != null && albumInfo.matchInfo != null && albumInfo.matchInfo.teams != null
						&& albumInfo.matchInfo.teams.size() > 1) {
					selectedTeamIndex = 1;
					submitVote(albumInfo.matchInfo.teams.get(1).teamId, albumInfo.matchInfo.teams.get(1).matchId);
				}
			}
		});

		// Scores start from the stored vote strings; KasUtil.toInt turns them into ints.
		setVoteScores(KasUtil.toInt(albumInfo.matchInfo.teams.get(0).votes), KasUtil.toInt(albumInfo.matchInfo.teams.get(1).votes));
	}

	/**
	 * Rebuilds the gallery from scratch: one item per team followed by a one-pixel divider, so
	 * children alternate item, divider, item. Each item's tag is its team index.
	 */
	private void bindVoteGallery() {
		int count = albumInfo.matchInfo.teams.size();
		voteGalleryLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < count; i++) {
			final View itemView = inflater.inflate(R.layout.online_vote_gallery_item_layout, null);
			HttpThumbnailView headIcon = (HttpThumbnailView) itemView.findViewById(R.id.hv_head_icon);
			String iconKey = KasUtil.getCacheName(albumInfo.matchInfo.teams.get(i).iconUrl);
			headIcon.loadView(albumInfo.matchInfo.teams.get(i).iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,
					iconKey, null, null, R.drawable.myinfo_default_icon_c);
			((TextView) itemView.findViewById(R.id.tv_name)).setText(albumInfo.matchInfo.teams.get(i).name);
			((TextView) itemView.findViewById(R.id.tv_vote_count)).setText(String.format(
					getResources().getString(R.string.physical_live_vote_piao),
					KasUtil.formatCount(albumInfo.matchInfo.teams.get(i).votes)));

			// Fewer than five items share the width, otherwise four fit on screen
			if (count < 5) {
				// For example, a 1080 px screen, 20 px padding and 3 teams give (1080 - 40) / 3 -
				// 1 = 345 px per item. With 6 teams each item is 1040 / 4 - 1 = 259 px and the
				// rest scroll.
				voteGalleryLayout.addView(itemView, new LinearLayout.LayoutParams((int) ((VideoBox.getScreenWidth()
						- getResources().getDimension(R.dimen.channel_item_padding) * 2.0F) / count - 1.0F),
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				voteGalleryLayout.addView(itemView, new LinearLayout.LayoutParams((int) ((VideoBox.getScreenWidth()
						- getResources().getDimension(R.dimen.channel_item_padding) * 2.0F) / 4.0F - 1.0F),
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			ImageView divider = new ImageView(this);
			divider.setBackgroundColor(getResources().getColor(R.color.background));
			voteGalleryLayout.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

			// The click listener reads the team index back from this tag.
			itemView.setTag(i);
			itemView.setClickable(true);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (albumInfo != null && albumInfo.matchInfo != null && albumInfo.matchInfo.teams != null
							&& albumInfo.matchInfo.teams.size() > (Integer) itemView.getTag()) {
						selectedTeamIndex = (Integer) itemView.getTag();
						submitVote(albumInfo.matchInfo.teams.get((Integer) itemView.getTag()).teamId,
								albumInfo.matchInfo.teams.get((Integer) itemView.getTag()).matchId);
					}
				}
			});
		}
	}

	/**
	 * Chooses the single-video header when itemtype is "0" or albumFlag is "1", and the album
	 * header otherwise. Share buttons are then set up, followed by the base header and the
	 * download counters. The return value is always true.
	 */
	@Override
	protected boolean initSummaryHead() {

		if (albumFlag2 != null && albumFlag2.equalsIgnoreCase("0")){
			initVideoViews();
		}else if (albumFlag!=null && albumFlag.equalsIgnoreCase("1")){
			initVideoViews();
		}else{
			initAlbumViews();
		}
		 
		initShareButtons();
		super.initSummaryHead();
		updateDownloadButton();
		return true;
	}

	/**
	 * Listeners must exist before the header binds its actions to them.
	 */
	private void initAlbumViews() {
		createClickListeners();

		initHeaderView();
		initVoteViews();
		bindHeaderActions();

		bindDynamicTabs();
	}

	/**
	 * refreshCover runs buildVideoList, which creates videoItemViews; autoPlayLiveVideo needs that
	 * list and returns early while it is null.
	 */
	private void initVideoViews() {
		initHeaderView2();
		initVoteViews();
		refreshCover();
		autoPlayLiveVideo();
		bindOwnerChannel();
	}

	/**
	 * Refreshes vote and bad counts on every call, but the view, download and favourite counters
	 * only on page type 8. A non-empty noDownload other than "0" hides the download button.
	 * Returns early while albumInfo is null.
	 */
	protected void updateDownloadButton() {
		if (albumInfo == null) {
			return;
		}
		albumType = KasUtil.toInt(albumInfo.type);
		badCount = KasUtil.toInt(albumInfo.badCount);
		showVoteCount(KasUtil.toInt(albumInfo.goodCount),badCount);
		
		if (lastPageIndex == 8) {
			actionButton.setText(KasUtil.formatCount(albumInfo.viewCount));
			if (albumInfo.noDownload!=null 
					&& albumInfo.noDownload.length() > 0 && !albumInfo.noDownload.equals("0")) {
				downloadButton.setVisibility(View.GONE);
			}else{
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(KasUtil.formatCount(albumInfo.downloadCount));
			}
			favoriteButton.setText(KasUtil.formatCount(albumInfo.favoriteCount));
		}
		refreshHeaderLines();
	}
	
	/**
	 * Shows the owner channel row only for a channel with a non-empty id. The text is the channel
	 * name followed by the formatted period. Tapping the row opens that channel.
	 */
	private void bindOwnerChannel() {
		if (albumInfo != null && albumInfo.channel != null && !albumInfo.channel.id.equals("")) {
			emptyView.findViewById(R.id.include_view_owner).setVisibility(View.VISIBLE);

			// Assigned before loadOwnerIcon, which does nothing while ownerHeadIcon is null.
			ownerHeadIcon = (HttpThumbnailView) emptyView.findViewById(R.id.head_icon);
			
			
			TextView tv = (TextView) emptyView.findViewById(R.id.tv_channel);
			String text = albumInfo.channel.name;
			StringBuilder sb = new StringBuilder();
			sb.append(text);
			sb.append(String.format(context.getString(R.string.str_period), albumInfo.channel.period));
			tv.setText(sb.toString());
			
			loadOwnerIcon();

			RelativeLayout layout = (RelativeLayout) emptyView.findViewById(R.id.include_view_owner);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelItem channelItem = albumInfo.channel;
					if(channelItem != null){
						KasUtil.openChannel(context,channelItem.id,(Bundle) null);
					}
				}
			});
		} else {
			emptyView.findViewById(R.id.include_view_owner).setVisibility(View.GONE);
		}
	}

	/**
	 * Also called from switchTab. It loads the channel icon only after bindOwnerChannel has found
	 * ownerHeadIcon, and only when there is an icon URL and a non-empty channel id.
	 */
	private void loadOwnerIcon() {
		if(albumInfo.channel != null)
		{
			if (ownerHeadIcon != null && albumInfo.channel.iconUrl != null && !albumInfo.channel.id.equals("")) {
				String url = albumInfo.channel.iconUrl;
	
				String idx = KasUtil.getCacheName(url);
	
				ownerHeadIcon.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context,
						idx, null, null, R.drawable.default_channel_icon);
			}
		}
	}

	/**
	 * Album layout: shows the tab bar (the parent of the dynamic tab) and wires the dynamic and
	 * recommend tabs to switchTab.
	 */
	private void bindDynamicTabs() {
		RadioButton dynamic = (RadioButton) emptyView.findViewById(R.id.rb_tab_dynamic);
		RadioButton recommend = (RadioButton) emptyView.findViewById(R.id.rb_tab_recommend);
		((View) dynamic.getParent()).setVisibility(View.VISIBLE);

		dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(KAS_TAB.DYNAMIC);
			}
		});

		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(KAS_TAB.RECOMMEND);
			}
		});
	}

	/**
	 * Single-video layout: the dynamic tab is always wired. albumFlag "0" shows recommend, "1"
	 * shows the source list, and any other value hides every tab but dynamic.
	 */
	private void bindTabButtons() {
		RadioButton dynamic = (RadioButton) emptyView.findViewById(R.id.rb_tab_dynamic);
		RadioButton source = (RadioButton) emptyView.findViewById(R.id.rb_tab_video_resource);
		RadioButton vote = (RadioButton) emptyView.findViewById(R.id.rb_tab_vote);
		RadioButton recommend = (RadioButton) emptyView.findViewById(R.id.rb_tab_video_recommend);
		
		dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(KAS_TAB.DYNAMIC);
			}
		});
		if (albumFlag2.equalsIgnoreCase("0")) {
			source.setVisibility(View.GONE);
		} 

		if (albumFlag != null && albumFlag.equalsIgnoreCase("0")) {
			recommend.setVisibility(View.VISIBLE);
			source.setVisibility(View.GONE);

			recommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(KAS_TAB.RECOMMEND);
				}
			});
		} else if (albumFlag != null && albumFlag.equalsIgnoreCase("1")) {
			source.setVisibility(View.VISIBLE);
			recommend.setVisibility(View.GONE);

			source.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(KAS_TAB.VIDEO_SOURCE);
				}
			});
		} else {
			source.setVisibility(View.GONE);
			recommend.setVisibility(View.GONE);
			source.setVisibility(View.GONE);
			vote.setVisibility(View.GONE);
		}
		vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(KAS_TAB.VOTE);
			}
		});
		// Voting needs at least two teams, so with fewer the vote tab stays hidden even though its
		// listener is set.
		if (albumInfo == null || albumInfo.matchInfo == null || albumInfo.matchInfo.teams == null || albumInfo.matchInfo.teams.size() < 2) {
			vote.setVisibility(View.GONE);
		}
		
		// The source tab is hidden when buildVideoList produced no rows.
		if(videoItemViews==null || videoItemViews.size()==0)
			source.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when the tab is already current. It first undoes the current tab, then stores
	 * the new one, then sets it up; the order matters because the teardown switch reads
	 * currentTab.
	 */
	private void switchTab(Activity_AlbumBase.KAS_TAB tab) {
		if (tab != currentTab) {
			// This local shadows the field and is looked up again from emptyView under the same
			// id.
			HttpThumbnailView coverThumbnail ;
			switch (currentTab){
				case DYNAMIC:
				case RECOMMEND:
					// -1 selects neither adapter while switching.
					multiAdapter.setCurrent(-1);
					multiAdapter.notifyDataSetChanged();
	
					if (currentTab == KAS_TAB.DYNAMIC)
						removeHotLineViews();
					
					coverThumbnail = (HttpThumbnailView)emptyView.findViewById(R.id.online_album_cover_thumbnail);
					// Video pages (itemtype "0") use the black placeholder and album pages the
					// summary background.
					int placeholder = (albumFlag2 != null && albumFlag2.equalsIgnoreCase("0"))? R.drawable.default_thumbnail_black:R.drawable.summary_thumb_bg;

					coverThumbnail.loadView(albumInfo.thumbnailUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)context, albumInfo.thumbnailKey,null,null,placeholder);
					emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.GONE);
					loadOwnerIcon();
					break;
				case VIDEO_SOURCE:
					videoListLayout.setVisibility(View.GONE);
					break;
				case VOTE:
					applyVoteType(VOTE_TYPE.VOTE_TYPE_NONE);
					break;
				default:
					break;
			}

			currentTab = tab;
			
			switch (tab) {
			case DYNAMIC:
				// The timeline load runs while albumAdapter shows the loading status (1); the list
				// jumps back to the top under the header.
				CommentManager.getInstance().loadTimeLine(String.valueOf(albumId), albumFlag2, false);
				albumAdapter.showStatus(1, null);
				multiAdapter.setCurrent(0);
				multiAdapter.notifyDataSetChanged();
				listView2.setSelection(0);
				refreshHeaderLines();

				coverThumbnail = (HttpThumbnailView) emptyView.findViewById(R.id.online_album_cover_thumbnail);
				
				coverThumbnail.loadView(albumInfo.thumbnailUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)context, albumInfo.thumbnailKey,null,null,
						(albumFlag2 != null && albumFlag2.equalsIgnoreCase("0"))? R.drawable.default_thumbnail_black:R.drawable.summary_thumb_bg);
				// The shot-video strip appears only when shotItem has at least one video.
				if (shotItem != null && shotItem.videos != null && shotItem.videos.size() > 0)
				{
					emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.VISIBLE);

					updateShotVideos(shotItem);
				}
				break;
			case RECOMMEND:
				efficientAdapter.setLoading(1, null);
				multiAdapter.setCurrent(1);
				multiAdapter.notifyDataSetChanged();
				listView2.setSelection(0);
				RecommendManager.getInstance().getSameItems(String.valueOf(albumId),albumFlag2);

				coverThumbnail = (HttpThumbnailView) emptyView.findViewById(R.id.online_album_cover_thumbnail);
				
				coverThumbnail.loadView(albumInfo.thumbnailUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)context, albumInfo.thumbnailKey,null,null,
						(albumFlag2 != null && albumFlag2.equalsIgnoreCase("0"))? R.drawable.default_thumbnail_black:R.drawable.summary_thumb_bg);

				emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.GONE);
				SNSManager.getInstance().reportRecommendShow(String.valueOf(albumId),albumFlag2);
				break;
			case VIDEO_SOURCE:
				videoListLayout.setVisibility(View.VISIBLE); 
				break;
			case VOTE:
					
					// More than two teams use the gallery and exactly two the progress bar. With
					// one team neither branch runs. albumInfo.matchInfo is dereferenced without a
					// check, which relies on bindTabButtons hiding this tab when there are fewer
					// than two teams.
					if(albumInfo.matchInfo.teams != null && albumInfo.matchInfo.teams.size() > 0)
					{
						if (albumInfo.matchInfo.teams.size() > 2) {
							applyVoteType(VOTE_TYPE.VOTE_TYPE_GALLERY);
				
						} else if (albumInfo.matchInfo.teams.size() == 2) {
							applyVoteType(VOTE_TYPE.VOTE_TYPE_PROGRESS);
				
						}
					} else {
						applyVoteType(VOTE_TYPE.VOTE_TYPE_NONE);
					}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Treats the header as a LinearLayout and removes the hot-line rows tagged "taghotline0" to
	 * "taghotline2" and their title and bottom views; any tag not found is skipped.
	 */
	private void removeHotLineViews() {
		LinearLayout layout = (LinearLayout) emptyView;
		View view ;
		for(int i=0;i<3;++i)
		{
			view = layout.findViewWithTag("taghotline"+i);
			if(view != null)
				layout.removeView(view);
		}
		
		view = layout.findViewWithTag("taghotlinetitle");
		if(view != null)
			layout.removeView(view);
		
		view = layout.findViewWithTag("taghotlinebottom");
		if(view != null)
			layout.removeView(view);
		
		view = layout.findViewWithTag("taglinetitle");
		if(view != null)
			layout.removeView(view);
	}

	/**
	 * Runs only for a match whose status is "1". It picks the first row whose node author is "3"
	 * (the same value buildVideoList marks with the live icon), records it as lastTabIndex and
	 * plays it. node.author must be non-null here.
	 */
	private void autoPlayLiveVideo() {
		if(albumInfo == null || albumInfo.matchInfo==null|| albumInfo.matchInfo.status==null || videoItemViews==null ||  
				!albumInfo.matchInfo.status.equals("1"))
			return ;
		
		int i=0;
		for(;i<videoItemViews.size();++i)
		{
			VideoNode node = videoManager.getNode(i);
			if(node!=null && node.author.equals("3"))
			{
				lastTabIndex = i;
				topicAdapterTool.playTopicAt(i,coverThumbnail,loadVideoNodes());
				shareAlbum2();
				break;
			}
		}
	}

	@Override
	protected void initHeaderView() {
		// The base header is built first so headerImage exists before the click listener is
		// attached.
		super.initHeaderView();

		headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the toast is skipped while the page is in the background.
				if (KasUtil.isNetworkAvailable() ){
					AlbumManager.getInstance().refresh2(1);
				}else{
					if (!inBackground) {
						Toast.makeText(context, getString(R.string.s_no_available_network),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Rebuilds the episode rows, then shows either the start-time alarm (status "-1") or the cover
	 * image. Tabs are bound last so the source tab can see how many rows were built. matchInfo and
	 * its status must be non-null.
	 */
	private void refreshCover() {
		if(albumInfo == null)
			return;
		
		buildVideoList();
		// Only the single-video page (48) shows the source summary line.
		if (selectedIndex == 48) {
			showSourceInfo();
		}
		LinearLayout linerAlarm = (LinearLayout) emptyView.findViewById(R.id.ll_live_alarm);

		if (albumInfo.matchInfo.status.equals("-1")) {
			RelativeLayout layoutCover = (RelativeLayout) emptyView.findViewById(R.id.rl_cover);
			TextView tvClock = (TextView) emptyView.findViewById(R.id.tv_clock);

			// The alarm panel reuses the cover's LayoutParams instance, sized to the screen width
			// minus both paddings at 16:9. For example, 1080 - 2*20 = 1040 wide and 585 high.
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutCover.getLayoutParams();
			layoutParams2.width = VideoBox.getScreenWidth() - 2 * context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding);
			layoutParams2.height = layoutParams2.width * 9 / 16;
			linerAlarm.setLayoutParams(layoutParams2);
			linerAlarm.setVisibility(View.VISIBLE);

			String timeString = String.format(getResources().getString(R.string.physical_live_start_time),
					KasUtil.formatTime("yyyy-MM-dd HH:mm", KasUtil.toLong(albumInfo.matchInfo.startTime)));
													
			SpannableString ss = new SpannableString(timeString);
			// The highlight colour covers everything except the last four characters of the
			// formatted text.
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_alarm_text_high)), 0,
					ss.length() - 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			
			tvClock.setText(ss);

			// Before the match starts neither the cover nor the play icon is shown, so no playback
			// can be started from them.
			coverThumbnail.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);


			TextView tvAlarm = (TextView) emptyView.findViewById(R.id.tv_alarm);
			tvAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportAlbumWatching(albumInfo);
				}
			});
		} else {

			coverThumbnail.setVisibility(View.VISIBLE);
			linerAlarm.setVisibility(View.GONE);
			
			coverThumbnail.loadView(albumInfo.thumbnailUrl,(HttpThumbnailViewDispRunnable.IDispThumbnail)context, albumInfo.thumbnailKey,null,null,
					R.drawable.default_thumbnail_black);
		}

		bindTabButtons();
	}

	/**
	 * Moves the playing icon to another row. It ignores the current index, a missing row list, and
	 * an index past the last row. The old row gets back its live or normal icon based on node
	 * author "3". A negative index only clears the old marker.
	 */
	public void setPlayingIndex(int currentPageIndex) {
		if (currentPageIndex == playingIndex 
				||videoItemViews == null || currentPageIndex > (videoItemViews.size() - 1) ||
				context == null) {
			return;
		}
		if (playingIndex >= 0) {
			
			Drawable topicIconDrawable;
			VideoNode node=videoManager.getNode(playingIndex);
			if (node!=null && node.author.equals("3")) {
				topicIconDrawable = context.getResources().getDrawable(R.drawable.live_video_icon);
				// setBounds is required because setCompoundDrawables, unlike the intrinsic-bounds
				// variant, draws with whatever bounds the drawable already has.
				topicIconDrawable.setBounds(0, 0, topicIconDrawable.getMinimumWidth(), topicIconDrawable.getMinimumHeight());
			} else {
				topicIconDrawable = context.getResources().getDrawable(R.drawable.topic_detail_video_icon);
				topicIconDrawable.setBounds(0, 0, topicIconDrawable.getMinimumWidth(), topicIconDrawable.getMinimumHeight());
			}
			TextView tvTitle = (TextView) videoItemViews.get(playingIndex).findViewById(R.id.tv_title);
			tvTitle.setCompoundDrawables(topicIconDrawable, null, null, null);
		}

		if (currentPageIndex >= 0) {
			Drawable topicIconDrawable = context.getResources().getDrawable(R.drawable.topic_detail_video_playing_icon);
			topicIconDrawable.setBounds(0, 0, topicIconDrawable.getMinimumWidth(), topicIconDrawable.getMinimumHeight());

			TextView tvTitle = (TextView) videoItemViews.get(currentPageIndex).findViewById(R.id.tv_title);
			tvTitle.setCompoundDrawables(topicIconDrawable, null, null, null);
		}

		playingIndex = currentPageIndex;
	}

	@Override
	protected void onResume() {
	    // The page type is set before the base class's onResume.
	    setPageType(selectedIndex);
		super.onResume();
		boolean isRecommend = false;
		
		// Page types 8 and 49 use the album manager tables; other page types use the album-video
		// tables.
		if (lastPageIndex == 8 || lastPageIndex == 49)
			isRecommend = true;
		
		// With no album data yet, the first load starts here when the network is up: the album or
		// video search, plus the comment timeline, with both lists in the loading state. Without a
		// network the list shows the error text and the counter is reset to 0.
		if (albumInfo == null) {
			if(KasUtil.isNetworkAvailable())
			{
				if (isRecommend)
				{
					AlbumManager.getInstance().search(Integer.valueOf(albumId).toString(), albumFlag2,null,1,true);
				} else {
					AlbumVideoManager.getInstance().search(Integer.valueOf(albumId).toString(), albumFlag2, lastItemId,true);
				}
				CommentManager.getInstance().loadTimeLine(String.valueOf(albumId),albumFlag2,true);
				setListState(1, (String) null);
				efficientAdapter.setLoading(1, null);
			}else{
				setListState(2,getString(R.string.s_no_available_network));
				counter = 0;
				refreshAdapter(counter);
			}
		} else {
			if (lastPageIndex == 8) {
				updateResumeButton();
			}
			refreshManagers();
		}
		
		// A load-more interrupted by the pause is redone as a plain query on the current tab's
		// manager.
		if(isLoadingMore)
		{
			isLoadingMore = false;
			if(currentTab == Activity_AlbumBase.KAS_TAB.DYNAMIC)
				CommentManager.getInstance().query();
			else
				RecommendManager.getInstance().query();
		}
		// albumDesc, albumCover and albumAuthor hold the table names saved in onPause. When a
		// manager's table no longer matches, it is set back and re-queried so this page shows its
		// own data again.
		if (albumDesc != null) {
			String curTable = null;
			if(isRecommend){
				curTable = ((DBManager_Album)AlbumManager.getInstance().getDatabase()).getTableName();
			}else{
				curTable = ((DBManager_AlbumVideo)AlbumVideoManager.getInstance().getDatabase()).getTableName();
			}
			KasLog.info("Activity_NewOnlineSummary","mOrgDBTable = "+albumDesc+"  curTable = "+curTable);
			if(!albumDesc.equals(curTable))
			{
				if(isRecommend){
					((DBManager_Album )AlbumManager.getInstance().getDatabase()).setTableName(albumDesc);
				AlbumManager.getInstance().query();
				}else{
					((DBManager_AlbumVideo )AlbumVideoManager.getInstance().getDatabase()).setTableName(albumDesc);
					AlbumVideoManager.getInstance().query();
				}
			}
		}
		if (albumCover != null) {
			String curTable = ((DBManager_Comment)CommentManager.getInstance().getDatabase()).getTableName();
			KasLog.info("Activity_NewOnlineSummary","mOrgCommentDBTable = "+albumCover+"  curTable = "+curTable);
			if(!albumCover.equals(curTable))
			{
				
				((DBManager_Comment) CommentManager.getInstance().getDatabase()).setTableName(albumCover);
				CommentManager.getInstance().query();
			}
		}

		if (albumAuthor != null) {
			String curTable = ((DBManager_Recommend)RecommendManager.getInstance().getDatabase()).getTableName();
			KasLog.info("Activity_NewOnlineSummary","morgRecommendTable = "+albumAuthor+"  curTable = "+curTable);
			if(!albumAuthor.equals(curTable))
			{
				
				((DBManager_Recommend )RecommendManager.getInstance().getDatabase()).setTableName(albumAuthor);
				RecommendManager.getInstance().query();
			}
		}
		
		// Restores the height measured in onPause on the open dialog's container.
		if(dialog!=null && dialog.isShowing() && dialogHeight!=0)
		{
			dialogContainer.getLayoutParams().height = dialogHeight;
			contentAdapter.notifyDataSetChanged();
		}
		if(this.topicAdapterTool!=null)
			topicAdapterTool.onResume();
		kasAnalyse.startTimedEvent("VideoDetail");
	}

	@Override
	protected void onPause() {
		// Table names are saved only when the page is not finishing. A finishing page opened from
		// the notification launches the main activity instead.
		if (!isFinishing()) {
			boolean isRecommend = false;
			if (lastPageIndex == 8 || lastPageIndex == 49)
				isRecommend = true;
			if(isRecommend)
				albumDesc = ((DBManager_Album) AlbumManager.getInstance().getDatabase()).getTableName();
			else
				albumDesc = ((DBManager_AlbumVideo) AlbumVideoManager.getInstance().getDatabase()).getTableName();
			albumCover = ((DBManager_Comment) CommentManager.getInstance().getDatabase()).getTableName();
			albumAuthor = ((DBManager_Recommend )RecommendManager.getInstance().getDatabase()).getTableName();
		} else if (isSubmitting) {
			KasUtil.launchMainActivity(context);
		}
		super.onPause();
		
		// Measured after the base onPause so onResume can give the dialog container the same
		// height.
		if(dialog!=null && dialog.isShowing())
			dialogHeight = dialogContainer.getMeasuredHeight();
		
		if(this.topicAdapterTool!=null)
			topicAdapterTool.onPause();
	}

	@Override
	protected void onDestroy() {
		// After the base teardown, handler9 drops pending timer messages and is released, and the
		// recommendation manager and topicAdapterTool are closed.
		super.onDestroy();
		RecommendManager.getInstance().close();
		albumAdapter = null;
		releaseViews();
		if(handler9 != null){
			handler9.removeMessages(1);
			handler9 = null;
		}
		if(this.topicAdapterTool!=null)
			topicAdapterTool.release();
	}

	@Override
	public void finish() {
		// For a page opened from the notification, the app is also told to finish its main
		// activity with code 8.
		super.finish();
		
		KasLog.debug("Activity_NewOnlineSummary","finish mbFromNotification="+isSubmitting);
		if(isSubmitting)
			((VideoBoxApp)KasConfigManager.application).finishMainActivity(8);
	}
	@Override
	public void onMsg2(IMsg msg) {
		// Manager messages are shared, so anything arriving while lastPageIndex names another page
		// type is ignored.
		if (selectedIndex != lastPageIndex) {
			return;
		}

		switch (msg.getType()) {
		case TYPE_ISFAVORITE_COMPLETE:
			// The favourite state is applied only for a success extra (0) carrying a Boolean.
			if(msg.getExtra() == 0 && msg.getData() instanceof Boolean)
			{
				Boolean isfavorite = (Boolean) msg.getData();
				isFavorite = isfavorite;
				if(favoriteButton != null)
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, isfavorite?  R.drawable.album_like_fav : R.drawable.album_like_selector, 0, 0);
			}
			break;
		case EVENT_NETWORK_AVALIABLE:
		case TYPE_SUBSCRIBE_COMPLETE:
			break;
		case TYPE_VOTETEAM_START:
			// finished is true from the vote start until its completion message arrives.
			finished = true;
			break;
		case TYPE_VOTETEAM_COMPLETE:
			if(emptyView != null && albumInfo != null)
			{
				int errorCode = msg.getExtra();
				// On success the score is shown locally as stored votes + 1. albumInfo is not
				// changed, so later refreshes recompute from the stored count. The match is then
				// recorded as voted under "match_type" + its match id.
				if (errorCode == 0) {
					if (voteType == VOTE_TYPE.VOTE_TYPE_GALLERY) {
						refreshGalleryVote();
					} else if (voteType == VOTE_TYPE.VOTE_TYPE_PROGRESS) {
						if (selectedTeamIndex == 0) {
							setVoteScores(KasUtil.toInt(albumInfo.matchInfo.teams.get(0).votes) + 1, KasUtil.toInt(albumInfo.matchInfo.teams.get(1).votes));

							showVoteAnimation(true, emptyView.findViewById(R.id.ll_team_left));
						} else {
							setVoteScores(KasUtil.toInt(albumInfo.matchInfo.teams.get(0).votes), KasUtil.toInt(albumInfo.matchInfo.teams.get(1).votes) + 1);
							showVoteAnimation(true, emptyView.findViewById(R.id.ll_team_right));
						}
					}
					KasConfigManager.getInstance().votedMatches.put("match_type" + albumInfo.matchInfo.matchId, true);
				} else if (errorCode == 4120) {
					KasConfigManager.getInstance().votedMatches.put("match_type" + albumInfo.matchInfo.matchId, true);
					if(!inBackground){
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
					}
				} else {
					if(!inBackground){
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}
				}
				finished = false;
			}
			break;
		default:
			super.onMsg2(msg);
			break;
		}
	}

	/**
	 * Re-queries cached data instead of fetching: album data when isPaused is set, comments when
	 * hasComments is false, and recommendations when canRefresh is false.
	 */
	private void refreshManagers() {
		if (isPaused) {
			if (lastPageIndex == 8 || lastPageIndex == 49)
			{
				AlbumManager.getInstance().query();
			} else {
				AlbumVideoManager.getInstance().query();
			}
		}

		if (!hasComments) {
			CommentManager.getInstance().query();
		}
		
		if(!canRefresh)
		{
			RecommendManager.getInstance().query();
		}
	}

	/**
	 * Builds the source line: a "source: " prefix, then each distinct source id with its icon
	 * drawn over the id text, then the album info, a newline and the album label. Tapping the line
	 * opens the full video info.
	 */
	private void showSourceInfo() {
		if(albumInfo == null)
			return;
		
		TextView tv1 = (TextView) emptyView.findViewById(R.id.tv_top_filmInfo1);
		tv1.setVisibility(View.GONE);

		String sourceString = getString(R.string.str_source);
		StringBuilder s = new StringBuilder();
		s.append(sourceString);
		s.append(": ");
		sourceString = s.toString();

		SpannableStringBuilder sb = new SpannableStringBuilder();
		if(albumInfo.sources !=null){
            // The prefix is added only when at least one source exists.
            if(albumInfo.sources.size()>0)
                sb.append(sourceString);
			for (SourceInfo sourceInfo : albumInfo.sources) {
				String source = sourceInfo.id;
				String sbString = sb.toString();
				// Sources 1017 and 1207 are shown only once between them
				if (sbString.contains(source) || 
						(sbString.contains(String.valueOf(1017)) && source.equals(String.valueOf(1207))) ||
						(sbString.contains(String.valueOf(1207)) && source.equals(String.valueOf(1017))) ) {
					continue;
				}

				int imageId = KasUtil.getSourceIconId(source);

				sb.append(source);

				// The span covers exactly the id just appended. If the builder held 8 characters
				// and "1017" is added, the icon spans 8 to 12.
				int start = sb.length() - source.length();
				int flag = sb.length();

				ImageSpan conn = new ImageSpan(context, imageId);
				sb.setSpan(conn, start, flag, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The trailing space keeps the next id's span from touching this one.
				sb.append(" ");
			}
		}

		String albumInfoString = null;
		if (albumInfo.info != null && albumInfo.info.length() > 0) {
            KasLog.info("AlbumInfo", "the albumInfo is " + albumInfo.info);
            albumInfoString = albumInfo.info;

            sb.append(albumInfoString);
		}
		
		// Kept final so the click listener shows the same label text.
		final String theInfo = buildAlbumLabel();
		sb.append('\n');
		sb.append(theInfo);
		
		tv1.setText(sb);

		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideoInfo(buildTitleText(), theInfo, null);
			}
		});
	}
	
	/**
	 * The pull gesture on listView2 starts the same refresh as refreshList.
	 */
	@Override
	public void onRefresh() {
		refreshList();
	}
	@Override
	protected void refreshList()
	{
		// Refreshes only when not paused, refresh is allowed and comments are present; otherwise
		// the pull indicator is closed at once.
		if (!isPaused && canRefresh && hasComments) {
			if (KasUtil.isNetworkAvailable() ){
				// Album pages (8 and 49) refresh the current page; the single-video page (48)
				// refreshes page 1.
				if (lastPageIndex == 8 || lastPageIndex == 49) {
					AlbumManager.getInstance().refresh2(currentPage);
				} else if(lastPageIndex == 48){
					AlbumVideoManager.getInstance().refresh2(1);
				}
				
				albumCount = 0;

				// The list part that follows the tab is refreshed: recommendations on the
				// recommend tab, the comment timeline otherwise.
				if(currentTab == Activity_AlbumBase.KAS_TAB.RECOMMEND)
					RecommendManager.getInstance().refresh();
				else
					CommentManager.getInstance().refresh2(1);
			} else {
				// In the background neither the toast nor refreshComplete runs, so the pull
				// indicator is left as it is.
				if(!inBackground){
					Toast.makeText(context, getString(R.string.s_no_available_network),
							Toast.LENGTH_SHORT).show();
					listView2.refreshComplete();
				}
			}
			// Playback stops whenever a refresh is tried, with or without a network.
			if(topicAdapterTool!=null)
				topicAdapterTool.stopPlayback();
		} else {
			listView2.refreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from request 101 reloads the recommendation list when that tab is showing.
		if (requestCode == 101)
		{
			if(currentTab == Activity_AlbumBase.KAS_TAB.RECOMMEND)
			{
				efficientAdapter.setLoading(1, null);
				multiAdapter.setCurrent(1);
				multiAdapter.notifyDataSetChanged();
				listView2.setSelection(0);
				
				RecommendManager.getInstance().getSameItems(String.valueOf(albumId),albumFlag2);
			}
		}
	}
	
	/**
	 * Animates a view's bottom margin. Mode 0 expands it from -height to 0; any other mode
	 * collapses it from 0 to -height and then hides the view. With height 200 at time 0.25, mode 0
	 * gives -150 and the other mode gives -50.
	 */
	private final class ExpandCollapseAnimation extends Animation {
		private View view;
		private int height;
		private int mode;
		private LinearLayout.LayoutParams layoutParams;

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0F) {
				if (mode == 0) {
					layoutParams.bottomMargin = -height + (int) (height * interpolatedTime);
				} else {
					layoutParams.bottomMargin = -(int) (height * interpolatedTime);
				}
				Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin);
				// requestLayout is needed because changing the margin alone does not redraw the
				// view.
				view.requestLayout();
			} else {
				if (mode == 0) {
					layoutParams.bottomMargin = 0;
					view.requestLayout();
				} else {
					layoutParams.bottomMargin = -height;
					view.setVisibility(View.GONE);
					view.requestLayout();
				}
				animating = false;
			}
		}
	}

	/**
	 * NONE hides voting, GALLERY is used for more than two teams and PROGRESS for exactly two.
	 */
	private enum VOTE_TYPE {
		VOTE_TYPE_NONE,
		VOTE_TYPE_GALLERY,
		VOTE_TYPE_PROGRESS
	}
	
	
	/**
	 * Bumps the chosen gallery item's count by one and plays the "+1" popup over it.
	 */
	private void refreshGalleryVote()
	{
		if(voteGalleryLayout!=null && selectedTeamIndex!=-1)
		{
			// Gallery children alternate with divider views
			selectedTeamIndex *= 2;
			View anchorView = voteGalleryLayout.getChildAt(selectedTeamIndex);
			if (anchorView != null) {
				TextView tv = (TextView) anchorView.findViewById(R.id.tv_vote_count);
				// The team comes from the child's tag, and the shown count is the stored vote
				// string plus one.
				String count = String.valueOf( KasUtil.toInt(albumInfo.matchInfo.teams.get((Integer)anchorView.getTag()).votes) + 1 );
				tv.setText(String.format(getResources().getString(R.string.physical_live_vote_piao), KasUtil.formatCount(count)));
				
				showVoteAnimation(true,anchorView);
			}
		}
	}
	/**
	 * Shows a small popup with "+1" (supported) or "-1" that slides in and dismisses itself when
	 * its animation ends. The popup is 48 by 100 dp and centred horizontally on the anchor.
	 */
	private void showVoteAnimation(boolean supported, View anchorView) {
		if (anchorView != null) {
			View popupView = LayoutInflater.from(context).inflate(R.layout.comment_pop_push_layout, null);
			LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.llayout);
			TextView tv = (TextView) popupView.findViewById(R.id.tv_one);

			LayoutAnimationController controller;

			if (supported)
			{
				controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context,
						R.anim.comment_push_in_up), 0);
				tv.setText("+1");
				tv.setTextColor(context.getResources().getColor(R.color.channel_comment_up_1));
			} else
			{
				controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context,
						R.anim.comment_push_in_down), 0);
				tv.setText("-1");
				tv.setTextColor(context.getResources().getColor(R.color.channel_comment_down_1));
			}
			layout.setLayoutAnimation(controller);
			layout.setLayoutAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (votePopup != null) {
						votePopup.dismiss();
						votePopup = null;
					}
				}
			});

			// A popup still on screen is dismissed first, so quick votes never stack popups.
			if (votePopup != null) {
				votePopup.dismiss();
				votePopup = null;
			}

			int popupWidth = KasUtil.dipToPx(48);
			int popupHeight = KasUtil.dipToPx(100);
			votePopup = new PopupWindow(popupView,popupWidth,popupHeight);
			if (supported) {
				// showAsDropDown places the popup under the anchor's bottom-left corner. For
				// example, a 200 px anchor and 144 px popup give xoff = 100 - 72 = 28. yoff =
				// -height lifts the popup so its bottom lines up with the anchor's bottom.
				int xoff = anchorView.getWidth() / 2 - votePopup.getWidth() / 2;
				int yoff = -votePopup.getHeight();
				votePopup.showAsDropDown(anchorView, xoff, yoff);
			} else {
				int xoff = anchorView.getWidth() / 2 - votePopup.getWidth() / 2;
				// Adding the anchor's height pushes the "-1" popup down by the anchor's full
				// height compared with the "+1" case.
				int yoff = -votePopup.getHeight() + anchorView.getHeight();
				votePopup.showAsDropDown(anchorView, xoff, yoff);
			}
		}
	}
	
	
	/**
	 * Loads the nodes for videoCount episodes, then rebuilds one row per nameList entry, along
	 * with videoItemViews and sourceIndexes at the same indexes. Every row starts on source 0.
	 */
	private void buildVideoList()
	{
		if(albumInfo != null)
			loadNodes(KasUtil.toInt(albumInfo.videoCount), true);

		if(nameList != null)
		{
			int nIndex = 0, count = nameList.size();
			
			LayoutInflater inflater = LayoutInflater.from(this);
			videoListLayout.removeAllViews();
			if (videoItemViews == null) {
				videoItemViews = new ArrayList<View>(count);
			}
			videoItemViews.clear();
			if(sourceIndexes == null){
				sourceIndexes = new ArrayList<Integer>(count);
			}
			sourceIndexes.clear();
			for (; nIndex < count; ++nIndex) {
				sourceIndexes.add(0);
				View view = inflater.inflate(R.layout.video_play_status_layout, null);
				view.setTag(nIndex);
				String str = "";
				int imageId;
				// The single-video page shows the album title and the first source's icon on every
				// row. Album pages use each entry's own title and icon.
				if (selectedIndex == 48) {
					
					str  = albumInfo.title;

					if (albumInfo.sources !=null && albumInfo.sources.size() > 0 ) {
						
						imageId = KasUtil.getSourceIconId(albumInfo.sources.get(0).id);
					} else {
						imageId = 0;
					}
				} else {

					str = nameList.get(nIndex).title;
					imageId = KasUtil.getSourceIconId(nameList.get(nIndex).iconName);
				}
				TextView tTextView = (TextView) view.findViewById(R.id.tv_title);

				tTextView.setText(str);
				VideoNode videoNode = videoManager.getNode(nIndex);
				// Rows whose node author is "3" get the live icon; setPlayingIndex later restores
				// this same icon.
				if (videoNode!=null && videoNode.author.equals("3")) {
					Drawable topicIconDrawable;
					topicIconDrawable = context.getResources().getDrawable(R.drawable.live_video_icon);
					topicIconDrawable.setBounds(0, 0, topicIconDrawable.getMinimumWidth(), topicIconDrawable.getMinimumHeight());
					tTextView.setCompoundDrawables(topicIconDrawable, null, null, null);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same limit and no-source check as the cover. A blocked tap does not
						// change lastTabIndex.
						if (null != albumInfo.playLimit && albumInfo.playLimit.length() > 0 && !albumInfo.playLimit.equalsIgnoreCase("0") ||
								(albumInfo.sources == null || albumInfo.sources.size() == 0)) {
							
							Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT).show();
						} else {
                            int index = (Integer)v.getTag();
                            lastTabIndex = index;
							// Tapping the row that is already playing does nothing; otherwise the
							// row is played only when its node is playable.
							if(index != playingIndex)
							{
								ArrayList<VideoNode> nodes = loadVideoNodes();
								if(nodes != null && nodes.size() > index )
								{
									if(nodes.get(index).mPlayable != 0)
									{
										Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
										return;
									}
									
									topicAdapterTool.playTopicAt(index,coverThumbnail, loadVideoNodes());
									shareAlbum2();

								}
							}
						}
					}
				});
				
				ImageButton imButton = (ImageButton) view.findViewById(R.id.ib_video_source);
				imButton.setTag(nIndex);
				// An icon id of 0 leaves the button's layout image in place.
				if (imageId != 0) {
					imButton.setImageResource(imageId);
				}
				
				ImageButton imButtonDownload = (ImageButton) view.findViewById(R.id.ib_more);
				imButtonDownload.setTag(nIndex);
				
				
				imButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						// Returning true on ACTION_DOWN keeps the up event coming; the handler
						// returns false for the other events.
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.drawable.iv_tv_bg_p);
							return true;
						case MotionEvent.ACTION_UP:
							v.setBackgroundResource(R.drawable.iv_tv_bg_n);
							
							int curIndex = (Integer) v.getTag();
                            lastTabIndex = curIndex;
							
							// Only a node with sources opens the picker. pendingIndex and
							// popupType SDI mark the popup as a source choice for this row, and
							// the pick comes back through onItemSelected.
							VideoNode node = videoManager.getNode(curIndex);
							if(node!=null && node.sources!=null && node.sources.size()>0){
								pendingIndex = curIndex;
								
								ArrayList<Integer> iconIds = new ArrayList<Integer>();
								for(SourceInfo source:node.sources){
									int resId = KasUtil.getSourceIconId(source.id);
									iconIds.add(resId);
								}
								popupType = Activity_AlbumBase.PopupWindowType.SDI;
								
								togglePopupWithIds(v, 0, 0, iconIds);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundResource(R.drawable.iv_tv_bg_n);
							break;
						default:
							break;
						}
						return false;
					}
				});
				
				imButtonDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int curIndex = (Integer) v.getTag();
                        lastTabIndex = curIndex;
                        // curIndex is reused to hold the row's chosen source index, which
                        // downloadEpisode receives along with the row.
                        curIndex = sourceIndexes.get(lastTabIndex);
						downloadEpisode(lastTabIndex, curIndex);
					}
				});
				videoListLayout.addView(view);
				
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundColor(getResources().getColor(R.color.background));
				// A one-pixel divider follows every row inside videoListLayout; videoItemViews
				// holds only the rows.
				videoListLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				
				videoItemViews.add(view);
			}
		}
	}
	
}
