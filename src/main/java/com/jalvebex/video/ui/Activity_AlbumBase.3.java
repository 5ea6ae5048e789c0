package com.jalvebex.video.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 与专辑，视频相关的基类 包括下载，播放
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	/**
	 * define Log tag
	 */
	private static final String logTag2 = KasLog.identity("Activity_AlbumBase");
	protected boolean stateFlag = false;
	/**
	 * 提交评论按钮
	 */
	protected Button actionButton2 = null;
	/**
	 * 专辑ID
	 */
	protected int albumId = 0;
	/**
	 * 专辑FLAG
	 */
	protected String albumFlag2 = null;
	/**
	 * 专辑类型
	 */
	protected int albumType = 0;
	/**
	 * 专辑专信息
	 */
	protected AlbumInfo albumInfo = null;
	protected TextView infoView = null;
	protected ProgressBar progressBar = null;
	protected LinearLayout footerLayout = null;// 专辑评分布局
	protected ImageView bigScoreIcon = null;
	protected ImageView favoriteIcon = null;
	protected AlbumAdapter albumAdapter = null;
	protected EfficientAdapter efficientAdapter = null;
	protected RelativeLayout headerLayout = null;

	protected Class<?> activityClass = null;
	protected Button actionButton = null;
	protected Button favoriteButton = null;
	protected Button downloadButton = null;
	protected RelativeLayout shotVideoItemLayout = null;
	protected OnClickListener playClickListener = null;
	protected OnClickListener downloadClickListener = null;
	protected HashMap<Integer, ArrayList<MapData>> mapDataByPage = null;
	protected LinearLayout reviewLayout = null;
	protected TextView tabDynamicText = null;
	protected TextView downView = null;
	protected TextView playCountView = null;
	/**
	 * 是否被收藏
	 */
	protected boolean isFavorite = false;
	private CommentAdapterTool commentAdapterTool = null;
	protected MultiAdapter multiAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.info(logTag2, "onCreate() <-----");
		super.onCreate(savedInstanceState);
		KasLog.info(logTag2, "onCreate() ----->");
		commentAdapterTool = new CommentAdapterTool(this);
	}

	@Override
	protected void onPause()
	{
		// context is cast to Activity before super.onPause().
		KasUtil.onActivityPause((Activity) context);
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the paged map data and drops the reference when the activity is destroyed.
		if (mapDataByPage != null)
		{
			mapDataByPage.clear();
			mapDataByPage = null;
		}
	}

	/**
	 * init views
	 */
	protected void initViews()
	{
		headerLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		statusText = (TextView) findViewById(R.id.tv_empty);
		listView2 = (PullToRefreshListView) findViewById(R.id.list);
		listView2.setRefreshListener(this);
		listView2.setOnScrollListener(this);
		reviewLayout = (LinearLayout) findViewById(R.id.ll_review);
		initTitleBar(getString(R.string.str_detail));
		findViewById(R.id.btn_title_right).setVisibility(View.GONE);
	}

	protected void initVoteViews()
	{
		// tabDynamicText is null only before the first call, so the vote and input listeners are
		// bound once.
		if (null == tabDynamicText)
		{
			tabDynamicText = (TextView) findViewById(R.id.tv_up);
			downView = (TextView) findViewById(R.id.tv_down);
			tabDynamicText.setOnClickListener(expandClickListener);
			downView.setOnClickListener(collapseClickListener);
			TextView editText = (TextView) findViewById(R.id.tv_input);
			editText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCommentClicked();
				}
			});
		}
	}

	/**
	 * 初始化分享，收藏按钮
	 */
	protected void initShareButtons()
	{
		if (null == albumInfo)
			return;
		Button shareButton = (Button) findViewById(R.id.btn_share);
		Button collectButton = (Button) findViewById(R.id.btn_collect);
		String string = null;
		if (albumInfo.videoList != null && albumInfo.videoList.size() > 0)
			string = albumInfo.videoList.get(0).url;
		// Share is only offered when the first video in the list has a non-empty URL.
		if (string == null || string.length() == 0)
			shareButton.setVisibility(ViewGroup.GONE);
		else
			shareButton.setVisibility(ViewGroup.VISIBLE);
		// The collect button is always hidden here, though its click listener is still set below.
		collectButton.setVisibility(ViewGroup.GONE);// 暂不显示
		shareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (shareHelper == null)
				{
					shareHelper = new KasShare(context, activityClass);
				}
				if (albumInfo != null)
				{
					int subjectID = 0;
					// The share dialog gets a non-zero subject ID only when albumFlag2 is exactly
					// "1". Otherwise it gets 0.
					if (albumFlag2 != null && albumFlag2.equals("1"))
					{
						subjectID = KasUtil.toInt(albumInfo.itemId);
					}
					shareHelper.showShareDialog(subjectID, albumId, albumFlag2, null, albumInfo.title,
					 albumInfo.description, albumInfo.thumbUrl);
				}
			}
		});
		collectButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareAlbum();
			}
		});
	}

	/**
	 * 设置显示状态
	 * @param state
	 *            0正常 1加载中 2错误
	 * @param downStatusString
	 *            错误描述
	 */
	protected void setListState(int state, String downStatusString)
	{
		RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		// States: 0 shows the list, 1 shows loading, 2 shows the error. Any other value changes
		// nothing.
		if (2 == state)
		{
			listView2.setVisibility(ViewGroup.GONE);
			reviewLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(ViewGroup.VISIBLE);
			headerImage.setVisibility(ViewGroup.VISIBLE);
			statusText.setVisibility(ViewGroup.VISIBLE);
			loadingProgress.setVisibility(ViewGroup.GONE);
			// With a null message, the status text and image keep whatever they showed before.
			if (null != downStatusString)
			{
				statusText.setText(downStatusString);
				// The message is compared, ignoring case, against the two network resource
				// strings. Only those exact texts show the network icon and make the image
				// unclickable. Any other error makes it clickable.
				if (downStatusString.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if (downStatusString.compareToIgnoreCase(getString(R.string.s_no_available_network)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else
				{
					headerImage.setImageResource(R.drawable.no_video_icon);
					headerImage.setClickable(true);
				}

			}
		}
		else if (0 == state)
		{
			listView2.setVisibility(ViewGroup.VISIBLE);
			emptyLayout.setVisibility(ViewGroup.GONE);
			reviewLayout.setVisibility(View.VISIBLE);
		}
		else if (1 == state)
		{
			listView2.setVisibility(ViewGroup.GONE);
			emptyLayout.setVisibility(ViewGroup.VISIBLE);
			headerImage.setVisibility(ViewGroup.GONE);
			loadingProgress.setVisibility(ViewGroup.VISIBLE);
			statusText.setText(getString(R.string.str_dialog_loading_content));
			statusText.setVisibility(ViewGroup.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
		}
	}

	private void vote(boolean agree)
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager loginMgr = LoginManager.getInstance();
			if (loginMgr != null)
			{
				if (loginMgr.isLoggedIn())
				{
					if (KasConfigManager.getInstance().switchMap == null)
					{
						KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
					}
					boolean isVoted = false;
					// switchMap is keyed by albumId as a string. A missing key counts as not yet
					// voted, so the vote is sent.
					if (KasConfigManager.getInstance().switchMap.containsKey(String.valueOf(albumId)))
					{
						isVoted = KasConfigManager.getInstance().switchMap.get(String.valueOf(albumId));
					}

					if (isVoted)
					{
						// The toast is skipped while inBackground is true.
						if (!inBackground)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						// replyToComment gets "1" for an agree vote and "0" for a disagree vote.
						if (!agree)
						{
							CommentManager.getInstance().replyToComment(Integer.valueOf(albumId)
									.toString(), albumFlag2, "0");
						}
						else
						{
							CommentManager.getInstance().replyToComment(Integer.valueOf(albumId)
									.toString(), albumFlag2, "1");
						}
					}
				}
				else
				{// 需要登录
					// The login here is started with request code 119, and favouriting uses 117,
					// so the two flows stay apart.
					loginMgr.startLogin(false, 119, context);
				}
			}
		}
		else
		{
			if (!inBackground)
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 收藏或取消收藏专辑，未登录时先登录
	 */
	protected void shareAlbum()
	{
		LoginManager loginMgr = LoginManager.getInstance();
		if (loginMgr != null && !loginMgr.isLoggedIn())
		{
			Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT)
					.show();
			loginMgr.startLogin(false, 117, context);
		}
		else if (albumInfo != null)
		{
			// When already a favourite, the favourite is deleted by itemId. Otherwise the user's
			// favourite categories are fetched first.
			if (isFavorite)
			{
				SNSManager.getInstance().delFavorite(albumInfo.itemId, albumFlag2, null);
			}
			else
			{
				SNSManager.getInstance().getFavCategory2(SharedPreference_Manager.getInstance().getUserId(), false);
			}
		}
	}

	protected OnClickListener expandClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clicks are ignored while loading is true. commentFlag keeps the direction of the
			// last vote sent.
			if (!loading)
			{
				commentFlag = true;
				vote(commentFlag);
			}
		}
	};
	protected OnClickListener collapseClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!loading)
			{
				commentFlag = false;
				vote(commentFlag);
			}
		}
	};

	protected void showMenu(int voteUps, int voteDowns)
	{
		// A fixed locale keeps the "ups / downs" digits the same on every device locale.
		String countDown = String.format(Locale.CHINESE, "%d / %d", voteUps, voteDowns);
		if (null != infoView)
		{
			infoView.setText(countDown);
		}
		int progress = KasUtil.getPercent(voteUps, voteDowns);
		if (progressBar != null)
		{
			progressBar.setProgress(progress);
		}
		if (tabDynamicText != null)
		{
			tabDynamicText.setText(KasUtil.formatCount(new StringBuilder().append(voteUps)
					.toString()));
		}
		if (downView != null)
		{
			downView.setText(KasUtil.formatCount(new StringBuilder().append(voteDowns)
					.toString()));
		}
		if (null != playCountView)
		{
			String videoUrl = null;
			// albumInfo is dereferenced without a check here, so callers must set it before
			// calling showMenu while playCountView is bound.
			if (albumInfo.videoList != null && albumInfo.videoList.size() > 0)
				videoUrl = albumInfo.videoList.get(0).url;
			// The same first-video URL rule as the share button: no URL hides the play count and
			// resets it to "0".
			if (videoUrl == null || videoUrl.length() == 0)
			{
				playCountView.setVisibility(ViewGroup.GONE);
				playCountView.setText("0");
			}
			else
			{
				playCountView.setVisibility(ViewGroup.VISIBLE);
				playCountView.setText(KasUtil.formatCount(albumInfo.playCount));
			}
		}
	}

	/**
	 * 更新继续播放按钮
	 */
	protected void updateResumeButton()
	{
		TextView moreView = (TextView) findViewById(R.id.tv_resumeplay);
		if (null == albumInfo)
			return;
		DBManager_History.ResumeInfo resumeInfo = ((DBManager_History) HistoryVideoManager.getInstance().getDBManager())
				.getResumeInfo(albumInfo.itemId, albumInfo.itemType);
		// With no resume record, the view is hidden and its text is set to "0".
		String title = "0";
		if (null == resumeInfo)
		{
			moreView.setVisibility(ViewGroup.GONE);
		}
		else
		{
			if (moreView != null)
			{
				title = getString(R.string.STR_RESUMEPLAY);
			}
			moreView.setVisibility(ViewGroup.VISIBLE);
		}
		moreView.setText(title);
	}

	protected void refreshAdapter(int count)
	{
		if (albumAdapter != null)
		{
			// Only a positive count resets the adapter state to 0. A count of zero keeps the
			// current state but still sets the count.
			if (count > 0)
			{
				albumAdapter.setState(0);
			}
			albumAdapter.setCount(count);
			albumAdapter.notifyDataSetChanged();
		}
		if (multiAdapter != null)
			multiAdapter.notifyDataSetChanged();
	}

	protected void refreshEfficientAdapter(int count)
	{
		if (efficientAdapter != null)
		{
			if (count > 0)
			{
				efficientAdapter.setLoadState(0);
			}
			efficientAdapter.setItemCount(count);
			efficientAdapter.notifyDataSetChanged();
		}
		if (multiAdapter != null)
			multiAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化headerView
	 */
	protected void initHeaderView()
	{
		// emptyView is only null on the first call, so the header is built, wired and added to the
		// list once. Later calls change nothing.
		if (null == emptyView)
		{
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.albumvideosummary_headview, null);
			/* 初始化按钮 */
			Button downButton = (Button) emptyView.findViewById(R.id.btn_good);
			downButton.setOnClickListener(expandClickListener);
			Button upButton = (Button) emptyView.findViewById(R.id.btn_bad);
			upButton.setOnClickListener(collapseClickListener);
			ImageView payStatusImageView = (ImageView) emptyView
					.findViewById(R.id.iv_pay_icon);
			if (null != albumInfo)
				payStatusImageView.setVisibility((KasUtil
						.toInt(albumInfo.payFlag) == 0) ? View.GONE
						: View.VISIBLE);
			else
				payStatusImageView.setVisibility(View.GONE);
			footerLayout = (LinearLayout) emptyView.findViewById(R.id.lin_album_score);
			bigScoreIcon = (ImageView) emptyView.findViewById(R.id.iv_score_big);
			favoriteIcon = (ImageView) emptyView.findViewById(R.id.iv_score_small);
			infoView = (TextView) emptyView.findViewById(R.id.tv_rate);
			progressBar = (ProgressBar) emptyView.findViewById(R.id.rating_bar);
			actionButton = (Button) emptyView.findViewById(R.id.btn_play);
			favoriteButton = (Button) emptyView.findViewById(R.id.btn_like);
			favoriteButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareAlbum();
				}
			});
			actionButton.setOnClickListener(playClickListener);
			downloadButton = (Button) emptyView.findViewById(R.id.btn_download);
			downloadButton.setOnClickListener(downloadClickListener);
			// 初始化最新视频
			initShotVideoItem();
			// 封面图片调整
			int width = VideoBox.getScreenWidth();
			final int dip5_7 = (int) KasUtil.applyDimension(1, 7.0F, this);
			// Cover width is a third of the screen width after taking off two margins. Example: a
			// 1080 px screen with a 21 px margin gives (1080 - 42) / 3 = 346.
			width = (width - dip5_7 * 2) / 3;
			HttpThumbnailView cover = (HttpThumbnailView) emptyView
					.findViewById(R.id.online_album_cover_thumbnail);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(0, 0);
			llp.width = width;
			// Cover height keeps a 155:230 width-to-height ratio, with integer division. Example:
			// width 346 gives 346 * 230 / 155 = 513.
			llp.height = width * 230 / 155;
			cover.setLayoutParams(llp);
			initReviewInput();
			// The header is added before setRefreshAdapter and passes false, so the header row
			// cannot be selected as a list item.
			listView2.addHeaderView(emptyView, null, false);
			listView2.setRefreshAdapter(multiAdapter);
		}
	}

	protected void initReviewInput()
	{
		searchEditText = (EditText) findViewById(R.id.et_review);
		actionButton2 = (Button) findViewById(R.id.btn_submit);
		actionButton2.setOnClickListener(submitClickListener);
		Button buttonAudio = (Button) findViewById(R.id.btn_audio);
		buttonAudio.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startVoiceSearch();
			}
		});
	}

	protected void initShotVideoItem()
	{
		shotVideoItemLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_shotvideo_item);
		shotVideoItemLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The target activity receives the album's itemid, itemtype and title as extras
				// under these keys.
				Intent intent = new Intent(context, Activity_ShotAlbumVideo.class);
				intent.putExtra("com.jalvebex.video.itemid", albumInfo.itemId);
				intent.putExtra("com.jalvebex.video.itemtype", albumInfo.itemType);
				intent.putExtra("com.jalvebex.video.videotitle", albumInfo.title);
				context.startActivity(intent);

			}

		});
	}
	protected void bindHeaderActions(){
		if (null == albumInfo)
			return;
		HttpThumbnailView cover = (HttpThumbnailView) emptyView
				.findViewById(R.id.online_album_cover_thumbnail);
		// context is cast to HttpThumbnailViewDispRunnable.IDispThumbnail, so the activity must
		// implement that interface or this call throws ClassCastException.
		cover.loadView(albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, albumInfo.thumbPath, null, null,
				R.drawable.summary_thumb_bg);
		cover.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Playback is refused when AlbumManager reports zero items, or when restriction is
				// non-empty and not "0". Only then does it play and call shareAlbum2.
				if (AlbumManager.getInstance().getCount2() == 0)
				{// 专辑下架
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT)
							.show();
				}
				else if (albumInfo.restriction != null && albumInfo.restriction.length() > 0
						&& !albumInfo.restriction.equalsIgnoreCase("0"))
				{

					Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					KasUtil.playAlbum(context, albumInfo.itemId, albumInfo.itemType);
					shareAlbum2();
				}

			}

		});
		// 继续播放
		TextView resumePlay = (TextView) emptyView.findViewById(R.id.tv_resumeplay);
		resumePlay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same checks as the cover click, so resume and cover behave alike.
				if (AlbumManager.getInstance().getCount2() == 0)
				{// 专辑下架
					Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT)
							.show();
				}
				else if (albumInfo.restriction != null && albumInfo.restriction.length() > 0
						&& !albumInfo.restriction.equalsIgnoreCase("0"))
				{

					Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					KasUtil.playAlbum(context, albumInfo.itemId, albumInfo.itemType);
					shareAlbum2();
				}

			}

		});

	}
}
