package com.jalvebex.video.ui;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.uimanager.SubjectManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.KasPinnedHeaderListView;
import com.jalvebex.video.widget.OnScreenHint;

import java.util.ArrayList;
import java.util.Locale;

public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	private static final String logTag2 = KasLog.identity("Activity_AlbumBase");
	/** 评论数 */
	protected int				albumCount		= 0;
	/** 是否有更多的评论  */
	protected boolean	hasMore			= true;
	/** No.2  button */
	protected Button			actionButton2	= null;
	protected int					albumId		= 0;
	protected String			albumFlag2		= null;

	/** 赞成立场flag,true赞成,false反对 */
	protected boolean		commentFlag		= false;
	/** 专辑详细信息 */
	protected AlbumInfo		albumInfo		= null;
	protected TextView		infoView		= null;
	protected ProgressBar		progressBar	= null;
	/** footer,显示积分 */
	protected LinearLayout	footerLayout	= null;
	/** 大积分 */
	protected ImageView		bigScoreIcon	= null;
	/** 小积分 */
	protected ImageView		favoriteIcon	= null;
	/** 仿toast功能 */
	protected OnScreenHint	screenHint		= null;
	protected AlbumAdapter		albumAdapter	= null;
	protected EfficientAdapter	efficientAdapter	= null;
	protected RelativeLayout		headerLayout	= null;
	protected ArrayList<Name> nameList = null;
	protected Class<?>				activityClass	= null;
	protected int					currentPage		= 1;

	protected Button				favoriteButton	= null;
	protected RelativeLayout		rootLayout		= null;
	/** 房间信息 */
	protected ArrayList<RoomInfo>	roomList		= null;
	protected GalleryAdapter		galleryAdapter2	= null;

	int								contextPosition	= -100;
	/** TextView used in header view */
	private TextView				hintText			= null;
	/** timeline item复用 */
	private CommentAdapterTool	commentAdapterTool	= null;
	/** 当前的tab */
	protected KAS_TAB				currentTab		= KAS_TAB.DYNAMIC;

	/**
	 * currentTab picks the click and scroll handling below; only DYNAMIC, RECOMMEND and VIDEO_LIST
	 * have any handling in this class.
	 */
	protected enum KAS_TAB
	{
		NONE(),
		DYNAMIC(),
		RECOMMEND(),
		VIDEO_SOURCE(),
		VOTE(),
		VIDEO_LIST()
	}

	/**
	 * 初始化header
	 */
	protected boolean initSummaryHead()
	{
		boolean bResult = true;
		// A null albumInfo or an empty title counts as no data, but a null title passes this
		// check.
		if (albumInfo == null || (albumInfo.title != null && albumInfo.title.length() == 0))
		{
			//设置列表的loadview
			setListState(2, getString(R.string.STR_SEARCH_NO_INFO));
			KasLog.error(logTag2, "initSummaryHeadView()----mAlbumInfo is null----");
			bResult = false;
		}
		else
		{
			// Listeners are attached only while popupWindow is still null, so later calls do not
			// register them again; the popup setup is posted to run later.
			if (popupWindow == null)
			{
				postTask(new Runnable()
				{
					@Override
					public void run()
					{
						initPopupWindowInfo(android.R.id.content);
					}
				});
				listView2.setOnScrollListener(this);
				listView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
						if (currentTab == KAS_TAB.DYNAMIC)
						{
							handleDynamicClick(arg2);
						}
						else if (currentTab == KAS_TAB.RECOMMEND)
						{
							handleRecommendClick(arg2);
						}
						else if (currentTab == KAS_TAB.VIDEO_LIST)
						{
							handleVideoListClick(arg2);
						}
					}

					private void handleVideoListClick(int arg2)
					{
						// The first two list rows are not data rows, so list position 2 maps to
						// manager index 0. Clicks are ignored unless the adapter load state is 0.
						if (arg2 >= 2 && efficientAdapter.getLoadState() == 0)
						{
							VideoNode videoNode = SubjectManager.getInstance().getVideoNode(arg2 - 2);
							if (videoNode == null)
							{
								KasLog.debug(logTag2, "Activity online------node is null--");
							}
							else
							{
								// Routing depends on the author string: "1" opens the album, "5"
								// opens the album page, and other values go through the playable
								// and source-type checks.
								if (videoNode.author.equalsIgnoreCase("1"))
								{
									openAlbum(String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else if (videoNode.author.equalsIgnoreCase("5"))
								{
									KasUtil.openAlbumPage(context, String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else
								{
									if (videoNode.mPlayable != 0)
									{
										//提示无法播放
										Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
									}
									else
									{
										// A nonzero mSourceType goes to payment rather than
										// playback.
										if (videoNode.mSourceType == 0)
										{
											if (videoNode.author.equalsIgnoreCase("3")
													|| videoNode.author.equalsIgnoreCase("2"))
											{
												KasUtil.playVideoNode(context, videoNode, 0);
											}
											else
											{
												openVideo(String.valueOf(videoNode.mVideoID), videoNode.author);
											}
										}
										else
										{
											startPayment(videoNode.mVideoID, arg2);
										}

									}
								}
							}
						}
					}

					private void handleRecommendClick(int arg2)
					{
						// The same two-row offset applies here. The offset index is also sent as
						// the feedback position.
						if (arg2 >= 2 && efficientAdapter.getLoadState() == 0)
						{
							int position = arg2 - 2;
							VideoNode videoNode = RecommendManager.getInstance().getVideoNode(position);
							if (videoNode == null)
							{
								KasLog.debug(logTag2, "Activity online------node is null--");
							}
							else
							{
								boolean bAlbum = false;
								if (videoNode.author != null && videoNode.author.equalsIgnoreCase("1"))
								{
									bAlbum = true;
								}
								// Feedback is sent before any navigation, because the relaunch
								// paths below finish this activity.
								String srcItemId = String.valueOf(albumId);
								String srcItemType = albumFlag2;
								// For albums the feedback item id is the album id, otherwise it is
								// the video id.
								String itemId = bAlbum ? String.valueOf(videoNode.mAlbumID) : String.valueOf(videoNode.mVideoID);
								String itemType = videoNode.author;
								SNSManager.getInstance().sendFeedback(srcItemId, srcItemType, itemId, itemType, position,videoNode.category);
								if (bAlbum)
								{
									relaunchWithRecommend(String.valueOf(videoNode.mAlbumID), videoNode.author);
								}
								else
								{
									if (videoNode.mSourceType == 0)
									{
										if (videoNode.author.equalsIgnoreCase("3")
												|| videoNode.author.equalsIgnoreCase("2"))
										{
											// Only authors "2" and "3" are checked for playability
											// here. Other video types are relaunched without that
											// check.
											if (videoNode.mPlayable != 0)
											{
												//提示无法播放
												Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
											}
											else
											{
												KasUtil.playVideoNode(context, videoNode, 0);
												SNSManager.getInstance().sendPlayFeedback(srcItemId, srcItemType, itemId,
														itemType,videoNode.category);
											}
										}
										else
										{
											relaunchWithVideo(String.valueOf(videoNode.mVideoID), videoNode.author, videoNode.sdi, arg2,
													String.valueOf(videoNode.mAlbumID));
										}
									}
									else
									{
										startPayment(videoNode.mVideoID, arg2);
										SNSManager.getInstance().sendPlayFeedback(srcItemId, srcItemType, itemId,
												itemType,videoNode.category);
									}
								}
							}
						}
					}

					private void handleDynamicClick(int arg2)
					{
						// The two-row offset applies. The index follows DB order, not list order.
						if (arg2 >= 2)
						{
							if (albumAdapter.getLoadState() == 0)
							{// 一切正常
								DBManager_Comment m = (DBManager_Comment) DBManager_Comment.getInstance();
								TimeLineItem line = m.getLine(arg2 - 2);// 注意，这个index是按DB中序号来的
								KasUtil.openTimeLine(context, line);
							}
						}
					}
				});
			}
			// This applies only to page type 8. A score such as "8.5" is split at the dot, so "8"
			// selects the big drawable with prefix iv_score_2_big_ and "5" selects the small
			// drawable with prefix iv_score_2_small_.
			if (pageType == 8)
			{//更新footerview
				if (albumInfo.score != null && albumInfo.score.length() > 0)
				{
					if (footerLayout != null)
					{
						footerLayout.setVisibility(View.VISIBLE);
					}
					String[] scores = albumInfo.score.split("\\.");
					// A score with no dot, such as "8", leaves the footer visible with its icons
					// unchanged.
					if (scores.length > 1)
					{
						int resid = 0;
						if (scores[0] != null && scores[0].length() > 0)
						{
							resid = KasUtil.getDrawableId(context, scores[0], "iv_score_2_big_");
							if (resid != 0)
							{
								if (bigScoreIcon != null)
								{
									bigScoreIcon.setBackgroundResource(resid);
								}
							}
							else
							{
								// If either digit has no matching drawable, the whole footer is
								// hidden.
								if (footerLayout != null)
								{
									footerLayout.setVisibility(View.GONE);
								}
							}
						}
						if (scores[1] != null && scores[1].length() > 0)
						{
							resid = KasUtil.getDrawableId(context, scores[1], "iv_score_2_small_");
							if (resid != 0)
							{
								if (favoriteIcon != null)
								{
									favoriteIcon.setBackgroundResource(resid);
								}
							}
							else
							{
								if (footerLayout != null)
								{
									footerLayout.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				else
				{
					if (footerLayout != null)
					{
						footerLayout.setVisibility(View.GONE);
					}
				}
				bindHeaderView(findViewById(android.R.id.content));
				updateResumeButton();
			}
			if (countText != null)
			{
				countText.setText(albumInfo.countInfo);
			}
		}
		return bResult;
	}

	/**
	 * 供子类实现，这里不做处理
	 * @param index
	 */
	protected void onItemSelected(int index)
	{
	}

	/**
	 * 响应popupwindow的点击事件
	 * 处理点击后的情况
	 * @param arg0
	 * @param arg2
	 */
	protected void handlePopupItemClick(AdapterView<?> arg0, int arg2)
	{
		// -100 means no comment was long-pressed, so the menu click does nothing.
		if (contextPosition > -100)
		{
			TimeLineItem line = null;
			if (contextPosition >= 0)
			{
				DBManager_Comment m = (DBManager_Comment) DBManager_Comment.getInstance();
				line = m.getLine(contextPosition);
			}
			else
			{
				// This turns the negative encoding back into a hot-line index, so -1 becomes 0.
				int position = -contextPosition - 1;
				line = albumInfo.hotLines.get(position);
			}
			if (line != null)
			{
				PopupListAdapter adapter = (PopupListAdapter) arg0.getAdapter();
				String strItem = (String) adapter.getNames().get(arg2);
				// The chosen label is matched against the action names, and action[1] selects the
				// operation. A label with no matching action does nothing.
				for (Object[] action : KasGlobalDef.commentActions)
				{
					if (action[0].equals(strItem))
					{
						switch ((Integer) action[1])
						{
							case 1:// 复制
							{
								KasUtil.copyToClipboard(context, line.sourceInfo.sourceUrl);
							}
								break;
							case 2:// 回复
							{
								replyToTimeLine(line);
							}
								break;
							case 3:
							{
								int actionId = 0;
								boolean hotFlag = false;
								if (contextPosition >= 0)
								{
									actionId = contextPosition;
									hotFlag = false;
								}
								else
								{
									// This uses the same decoding as above. hotFlag tells the
									// dialog which list the index belongs to.
									actionId = 0 - contextPosition - 1;
									hotFlag = true;
								}
								showCommentDialog(actionId, false, hotFlag);
							}
								break;
							case 4:// 分享
							{
								// itemInfo is created on demand so the album flag and key can be
								// attached before sharing.
								if (line.itemInfo == null)
								{
									line.itemInfo = new ItemInfo();
								}
								if(albumInfo != null)
								{
									line.itemInfo.albumFlag = KasUtil.parseAlbumFlag(albumInfo.albumKey);
									line.itemInfo.albumKey = albumInfo.albumKey;
								}
								shareTimeLineItem(line, activityClass);
							}
								break;
						}
					}
				}
			}
		}
	}

	private void relaunchWithRecommend(String newItemId, String newItemType)
	{
		// The current intent is reused, and putExtras merges into its extras. A null id or type
		// therefore leaves the previous value in place instead of clearing it.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (newItemId != null)
		{
			bundle.putString("com.jalvebex.video.itemid", newItemId);
		}
		if (newItemType != null)
		{
			bundle.putString("com.jalvebex.video.itemtype", newItemType);
		}
		bundle.putString("com.jalvebex.video.orgitemid", String.valueOf(albumId));
		bundle.putString("com.jalvebex.video.orgitemtype", albumFlag2);
		bundle.putBoolean("com.jalvebex.video.fromrecommend", true);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// A pending submit is consumed here. The relaunched activity receives the notification
		// action instead.
		if (isSubmitting)
		{
			isSubmitting = false;
			intent.setAction("com.jalvebex.video.intent.notification");
		}
		// The activity finishes before relaunching, and transitions are overridden on both calls.
		// Together with FLAG_ACTIVITY_NO_ANIMATION, the page swaps in place with no visible
		// animation.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void relaunchWithVideo(String videoId, String newItemType, String sdi, int index, String albumId)
	{
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (videoId != null)
		{
			bundle.putString("com.jalvebex.video.itemid", videoId);
		}
		if (newItemType != null)
		{
			bundle.putString("com.jalvebex.video.itemtype", newItemType);
		}
		if(sdi != null)
		{
			bundle.putString("com.jalvebex.video.sdi", sdi);
		}
		// The list position passed in already includes the two-row offset.
		bundle.putInt("com.jalvebex.video.videoindex", index);
		bundle.putString("com.jalvebex.video.albumid", albumId);
		bundle.putBoolean("com.jalvebex.video.fromrecommend", true);
		bundle.putString("com.jalvebex.video.orgitemid", String.valueOf(this.albumId));
		bundle.putString("com.jalvebex.video.orgitemtype", albumFlag2);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (isSubmitting)
		{
			isSubmitting = false;
			intent.setAction("com.jalvebex.video.intent.notification");
		}
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	protected void refreshHeaderLines()
	{
		if (currentTab == KAS_TAB.DYNAMIC)
		{
			LinearLayout mainLayout = (LinearLayout) emptyView;

			// Old hot-line and title views are removed by tag before the new ones are added, so
			// repeated refreshes do not stack duplicates. The tags and the count of 3 must match
			// the code below.
			for (int i = 0; i < 3; i++)
			{
				View hotView = mainLayout.findViewWithTag("taghotline" + i);
				if (hotView != null)
				{
					mainLayout.removeView(hotView);
				}
			}
			View hotView = mainLayout.findViewWithTag("taghotlinetitle");
			if (hotView != null)
			{
				mainLayout.removeView(hotView);
			}
			View hotViewBottom = mainLayout.findViewWithTag("taghotlinebottom");
			if (hotViewBottom != null)
			{
				mainLayout.removeView(hotViewBottom);
			}
			View view = mainLayout.findViewWithTag("taglinetitle");
			if (view != null)
			{
				mainLayout.removeView(view);
			}
			//先add 热门评论
			int hotLinesCount = 0;
			LayoutInflater inflater = LayoutInflater.from(context);
			if (albumInfo != null && albumInfo.hotLines != null && albumInfo.hotLines.size() > 0)
			{
				// At most three hot lines are shown, matching the removal loop above.
				hotLinesCount = Math.min(3, albumInfo.hotLines.size());
				for (int i = 0; i < hotLinesCount; i++)
				{
					if (i == 0)
					{
						view = inflater.inflate(R.layout.line_title, null);
						view.findViewById(R.id.rl_content).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), 0,
								(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
						View arrow = view.findViewById(R.id.iv_arrow);
						arrow.setVisibility(View.VISIBLE);
						TextView txtView = (TextView) view.findViewById(R.id.tv_title);
						Drawable drable = getResources().getDrawable(R.drawable.hot_line_icon);
						drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
						txtView.setCompoundDrawables(drable, null, null, null);
						View btnRefresh = view.findViewById(R.id.btn_refresh);
						btnRefresh.setVisibility(View.INVISIBLE);
						txtView.setText(getString(R.string.str_hotline));
						view.setTag("taghotlinetitle");
						view.setOnClickListener(hotTimelineClickListener);
						mainLayout.addView(view);
					}
					view = inflater.inflate(R.layout.albumpage_list_item, null);
					view.findViewById(R.id.ll_loading).setVisibility(View.GONE);
					// Only the first hot line gets the horizontal channel padding.
					if (i == 0)
					{
						view.findViewById(R.id.rl_dynamic).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), 0,
								(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
					}
					CommentAdapterTool.ViewHolder holder = new CommentAdapterTool.ViewHolder();
					commentAdapterTool.bindViews(holder, view);
					holder.contentView.setOnTouchListener(moreTouchListener);
					holder.moreButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The more button's tag is expected to be an Integer index into the
							// hot lines.
							Integer position = (Integer) v.getTag();
							showCommentDialog(position, true, true);
						}
					});
					TimeLineItem item = albumInfo.hotLines.get(i);
					commentAdapterTool.fillItem(holder, i, item);
					view.setTag("taghotline" + i);
					view.setOnClickListener(timelineItemClickListener);
					mainLayout.addView(view);
				}
			}
			// The new-comment title is shown only when replyCount is neither "" nor "0".
			if (albumInfo != null && !albumInfo.replyCount.equals("") && !albumInfo.replyCount.equals("0"))
			{
				//新评论
				view = inflater.inflate(R.layout.line_title, null);
				// A 1-pixel top padding separates this title from the hot lines when any are shown
				// above it.
				int nTop = hotLinesCount == 0 ? 0 : 1;
				view.findViewById(R.id.rl_content).setPadding((int) getResources().getDimension(R.dimen.channel_item_padding), nTop,
						(int) getResources().getDimension(R.dimen.channel_item_padding), 0);
				TextView txtView = (TextView) view.findViewById(R.id.tv_title);
				Drawable drable = getResources().getDrawable(R.drawable.new_line_icon);
				drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
				txtView.setCompoundDrawables(drable, null, null, null);
				hintText = (TextView) view.findViewById(R.id.tv_count);
				Button btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
				hintText.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				txtView.setText(getString(R.string.str_newline));
				hintText.setText(String.format(Locale.CHINA, getString(R.string.str_reply_count), albumInfo.replyCount));
				btnRefresh.setOnClickListener(refreshClickListener);
				view.setTag("taglinetitle");
				mainLayout.addView(view);
			}
		}
	}

	protected View.OnClickListener	collapseClickListener	= new View.OnClickListener()
														{
															public void onClick(View v)
															{
																// Votes are ignored while a page is loading.
																if (!loading)
																{//不是换页的时候
																	commentFlag = false;
																	vote(commentFlag);
																}
															}
														};
	/** 展开 */
	protected View.OnClickListener	expandClickListener		= new View.OnClickListener()
														{
															public void onClick(View v)
															{
																if (!loading)
																{//不是换页的时候
																	commentFlag = true;
																	vote(commentFlag);
																}
															}
														};

	/**
	 * 取专辑信息
	 */
	protected View.OnClickListener	refreshClickListener	= new View.OnClickListener()
													{
														public void onClick(View v)
														{
															reloadAlbum();
														}
													};

	/**
	 * 处理完成的销毁工作
	 */
	protected void releaseViews()
	{
		// This drops view and listener references and releases albumInfo. The screen hint is
		// cancelled so it does not outlive the activity.
		if (nameList != null)
		{
			nameList.clear();
			nameList = null;
		}
		loadingProgress = null;
		headerImage = null;
		statusText = null;
		emptyView = null;
		searchEditText = null;
		actionButton2 = null;
		submitClickListener = null;
		expandClickListener = null;
		collapseClickListener = null;
		backClickListener = null;
		leftButton = null;
		infoView = null;
		progressBar = null;
		footerLayout = null;
		bigScoreIcon = null;
		favoriteIcon = null;
		if (albumInfo != null)
		{
			albumInfo.release();
			albumInfo = null;
		}

		if (screenHint != null)
		{
			screenHint.cancel();
			screenHint = null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (currentTab == KAS_TAB.DYNAMIC)
		{
			// size is counter - 1 by default, or counter + albumCount once comments exist. The
			// next page is requested only when size is a whole multiple of pageSize. For example,
			// with pageSize 20, a counter of 21 and albumCount 0 give 20 and pass.
			int size = counter - 1;
			if (albumCount > 0)
			{
				size = counter + albumCount;
			}
			//找评论，是否reach到底
			//同时如果没有在读，且currentpage是被页大小的整数倍,且hasmore为true，就读下一页
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && hasMore && size % pageSize == 0
					&& !hasMoreData)
			{
				// hasMoreData is set before the request so that further scroll events do not send
				// duplicate requests for the same page.
				hasMoreData = true;
				CommentManager.getInstance().requestComments(Integer.valueOf(albumId).toString(), albumCount);
			}
		}
		else if (currentTab == KAS_TAB.RECOMMEND)
		{
			// For example, with pageSize 20 the next batch loads when counter is 21, 41 and so on.
			// Loading also requires batchReached.
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && (counter - 1) % pageSize == 0
					&& batchReached && !hasMoreData)
			{//最后一个可见的序号，看见第几项了，所以需要-1
				hasMoreData = true;
				RecommendManager.getInstance().nextPage();
			}
		}
		else if (currentTab == KAS_TAB.VIDEO_LIST)
		{
			if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && (counter - 1) % pageSize == 0
					&& batchReached && !hasMoreData)
			{//最后一个可见的序号，看见第几项了，所以需要-1
				hasMoreData = true;
				SubjectManager.getInstance().loadNextPage();
			}
		}
		// The pinned header is updated on every scroll, whatever the tab.
		if (view != null && view instanceof KasPinnedHeaderListView)
		{// for sticky header view
			((KasPinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		setScrollState(view, scrollState);
	}
}
