package com.jalvebex.video.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This handles the album screen's messages for comments, votes, favorites, recommendations and
 * shots. Anything not matched is passed on to Activity_CategoryBase.
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	private static final String logTag2 = KasLog.getTag("Activity_AlbumBase");
	protected int newAddedCommentCount = 0;
	protected boolean hasMore = true;
	protected boolean loading = false;
	protected String pendingCommentText = null;
	protected Button albumButton = null;
	protected int albumId = 0;
	protected String albumFlag2 = null;
	protected boolean commentFlag = false;
	protected int goodCount = 0;
	protected int badCount = 0;
	protected AlbumInfo albumInfo = null;
	protected TextView titleText = null;
	protected ImageView albumImage = null;
	protected AlbumAdapter albumAdapter = null;
	protected Activity_CategoryBase.EfficientAdapter efficientAdapter = null;
	protected Class<?> activityClass = null;
	protected Button favoriteButton = null;
	protected Dialog dialog = null;
	protected ContentAdapter contentAdapter = null;
	protected ProgressBar loadingBar = null;
	protected ImageView backImage = null;
	protected TextView emptyText = null;
	protected boolean dialogFlag = false;
	protected boolean hasComments = false;
	protected TimeLineItem currentTimeLineItem = null;
	private TextView hintText = null;
	protected Button collectButton = null;
	protected boolean isFavorite = false;
	protected ShotListItem shotItem = null;
	protected KAS_TAB currentTab = KAS_TAB.DYNAMIC;
	protected boolean recommendLoading = true;
	protected Activity_CategoryBase.MultiAdapter multiAdapter = null;

	/**
	 * The shot strip is shown only while the tab is DYNAMIC, which is the starting tab.
	 */
	protected enum KAS_TAB
	{
		NONE,
		DYNAMIC,
		RECOMMEND,
		VIDEO_SOURCE,
		VOTE,
		VIDEO_LIST
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.info(logTag2, "onMsg type: " + msg.getType());
		// the table maps each message type to the case number handled below
		switch(msgTypeIndex()[msg.getType().ordinal()])
		{
		case 40:
			if(msg.getArg1()==0)
			{
				sendSnsRecord(String.valueOf(albumId), albumFlag2);
				// This runs only after a successful login (arg1 == 0). arg2 picks which follow-up
				// action runs next.
				switch(msg.getArg2())
				{
				case 102:
					showVoteCount(lastGoodCount, lastBadCount);
					break;
				case 118:
					CommentManager.getInstance().submitComment(Integer.valueOf(albumId).toString(), albumFlag2, pendingCommentText, 0, null);
					break;
				case 119:
					// commentFlag false sends state "0"; true sends "1".
					if(!commentFlag)
						CommentManager.getInstance().updateCommentState(Integer.valueOf(albumId).toString(), albumFlag2, "0");
					else
						CommentManager.getInstance().updateCommentState(Integer.valueOf(albumId).toString(), albumFlag2, "1");
					break;
				case 121:
					showProgress(getResources().getString(R.string.STR_PAY_ENTERING));
					SNSManager.getInstance().requestPayAuth(String.valueOf(payStatus));
					break;
				case 125:
					{
						// The object is unboxed to int, so it must be a non-null Integer.
						int index = (Integer)msg.getObject();
						if(itemHandler!=null)
							itemHandler.handle(index, albumId, albumId, albumFlag2, null);
					}
					break;
				case 139:
					showContentDialog(context, false);
					break;
				default:
					break;
				}
			}
			else
				KasLog.warn(logTag2, "login failed");
			break;
		case 44:
			// This pauses adapter refreshes. If the content dialog is open, it switches to its
			// loading view.
			isPaused = true;
			if(dialog!=null && dialog.isShowing())
			{
				showLoading2(true);
				if(contentAdapter!=null)
				{
					contentAdapter.setLoadState(0);
					contentAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 45:
			// When arg1 is positive, another page is requested from the manager chosen by
			// lastPageIndex. The break then skips the refresh and onRefreshComplete until that
			// page arrives.
			if(msg.getArg1()>0)
			{
				if(lastPageIndex==8 || lastPageIndex==49)
					AlbumManager.getInstance().loadMore();
				else if(lastPageIndex==48)
					AlbumVideoManager.getInstance().loadMore();
				break;
			}
			if(dialog!=null && dialog.isShowing())
			{
				// Un-pausing here lets later results refresh the list again.
				isPaused = false;
				showEmptyView(true, getString(R.string.s_no_video_found));
			}
			else
				refreshContent();
			listView2.onRefreshComplete();
			break;
		case 46:
			if(msg.getArg2()==0)
			{
				int count = msg.getArg1();
				if(dialog!=null && dialog.isShowing())
				{
					showLoading2(false);
					if(count<=0)
						showEmptyView(true, getString(R.string.s_no_video_found));
					else
					{
						showEmptyView(false, null);
						showContentDialog(context, dialogFlag);
					}
				}
				// The list state is updated whether or not the dialog is showing. A count of zero
				// or less shows the "no video" state.
				if(count<=0)
					setListState(2, getString(R.string.s_no_video_found));
				else
					refreshContent();
			}
			else
			{
				setListState(2, getString(R.string.s_network_busy));
				isPaused = false;
			}
			listView2.onRefreshComplete();
			break;
		case 50:
			showProgress(getString(R.string.str_add_favorite));
			break;
		case 51:
			dismissProgressFor(getString(R.string.str_add_favorite));
			if(msg.getArg1()==0)
			{
				dismissFolderPicker();
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_add_favorite_succeed));
				putConfigFlag("1", true);
				isFavorite = true;
				if(favoriteButton!=null)
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.album_like_fav, 0, 0);
				if(collectButton!=null)
					collectButton.setBackgroundResource(R.drawable.action_bar_collect_fav);
			}
			else
			{
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_add_favorite_fail));
			}
			break;
		case 52:
			showProgress(getString(R.string.STR_DELETING));
			break;
		case 53:
			dismissProgressFor(getString(R.string.STR_DELETING));
			if(msg.getArg1()==0)
			{
				putConfigFlag("1", true);
				isFavorite = false;
				if(favoriteButton!=null)
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.album_like_selector, 0, 0);
				if(collectButton!=null)
					collectButton.setBackgroundResource(R.drawable.ab_collect_selector);
			}
			else
			{
				if(!inBackground)
					showOnScreenHint(getString(R.string.str_del_favorite_fail));
			}
			break;
		case 65:
			hasComments = false;
			counter = msg.getArg1();
			// When the count fills whole pages, one extra row is reserved for the "load more"
			// entry. With pageSize 20, a count of 40 becomes 41, while 35 stays 35. The MAX_VALUE
			// check keeps the increment from overflowing.
			if(counter<Integer.MAX_VALUE && counter%pageSize==0 && counter>0)//one more row for "load more"
			{
				counter++;
				KasLog.debug(logTag2, "staRT SEARCH+++++count:"+counter);
			}
			if(!isPaused && counter>0)
				refreshAdapter(counter);
			break;
		case 66:
			{
				if(msg.getArg2()!=0)
				{
					handleError(msg, false);
					hasComments = true;
					break;
				}
				int count = msg.getArg1();
				// The extra "load more" row added earlier is taken back out before the next page's
				// result is applied, so it is not counted twice.
				if(counter>0 && hasMoreData)
					counter--;
				if(count>0)
					CommentManager.getInstance().loadMore();
				else
				{
					hasComments = true;
					if(!isPaused)
					{
						if(counter>0)
							refreshAdapter(counter);
						else
						{
							albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
							if(multiAdapter!=null)
								multiAdapter.notifyDataSetChanged();
						}
					}
				}
				// After any successful page result, hasMoreData is cleared, whether or not more
				// pages are requested.
				hasMoreData = false;
			}
			break;
		case 67:
			if(msg.getArg2()==0)
			{
				hasMoreData = false;
				counter = msg.getArg1();
				if(counter<=0)
				{
					if(!isPaused)
						albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else
				{
					hasMore = true;
					int albumCount;
					if(albumInfo!=null)
						albumCount = KasUtil.toInt(albumInfo.commentCount);
					else
						albumCount = 0;
					int localCount = ((DBManager_Comment)DBManager_Comment.getInstance()).getCommentCount(String.valueOf(albumId), albumFlag2);
					if(hintText!=null)
						hintText.setText(String.format(Locale.CHINA, getString(R.string.str_reply_count), String.valueOf(localCount)));
					if(localCount>albumCount)
					{
						// This is the count of comments stored locally beyond the album's own
						// total. For example, 12 local and 10 on the album gives 2. It never goes
						// negative.
						newAddedCommentCount = localCount - albumCount;
						KasLog.info(logTag2, "mNewAddedComment = "+newAddedCommentCount);
					}
					else
						newAddedCommentCount = 0;
					if(counter==albumCount && albumCount!=0)
						hasMore = false;
					else if(counter<Integer.MAX_VALUE && counter%pageSize==0 && counter>0)//one more row for "load more"
					{
						counter++;
						KasLog.debug(logTag2, "+++++count:"+counter);
					}
					KasLog.info(logTag2, "check search, end search");
					if(!isPaused)
					{
						setListState(0, (String)null);
						refreshAdapter(counter);
					}
				}
			}
			else
			{
				handleError(msg, false);
				hasComments = true;
			}
			// hasComments ends true on both the success and the error path.
			hasComments = true;
			break;
		case 71:
			isDataDirty = true;
			showProgress(getString(R.string.STR_ADDING));
			break;
		case 72:
			dismissProgressFor(getString(R.string.STR_ADDING));
			// falls through to the shared completion handling
		case 80:
			{
				// The add/reply distinction has to be read before setType overwrites it. After
				// that, the parent handles both kinds of message as a reply completion.
				boolean isAddComment = msg.getType()==IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE;
				msg.setType(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE);
				super.onMsg2(msg);
				if(msg.getArg1()==0)
				{
					if(isAddComment)
					{
						if(searchEditText!=null)
							searchEditText.setText("");
						if(lastPageIndex==8)
						{
							refreshList();
							putConfigFlag("2", true);
						}
						else
							reloadAlbum();
					}
					else if(!inBackground)
						Toast.makeText(this, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
				}
				isDataDirty = false;
			}
			break;
		case 75:
			commentVoting = true;
			break;
		case 76:
			{
				int error = msg.getArg1();
				String[] s;
				if(msg.getObject()!=null)
					s = (String[])msg.getObject();
				else
					s = null;
				commentVoting = false;
				if(error==0)
				{
					if(s!=null && currentTimeLineItem!=null)
					{
						// When the returned counts equal the ones already held, break leaves the
						// whole case. That skips the table write, the reload and the switchMap
						// entry.
						if(currentTimeLineItem.goodCount.equals(s[0]) && currentTimeLineItem.badCount.equals(s[1]))
						{
							KasLog.warn(logTag2, "same value");
							break;
						}
						KasLog.debug(logTag2, "good="+s[0]+"  bad="+s[1]);
						currentTimeLineItem.goodCount = s[0];
						currentTimeLineItem.badCount = s[1];
						// A top-level item (no parentId) is written to the default table and
						// reloaded through CommentManager. A reply is written to the album's own
						// table, and the album is then refetched from the manager that matches
						// lastPageIndex.
						if(currentTimeLineItem.parentId==null)
						{
							String table = DBManager_Comment.getInstance().getDefaultTableName();
							((DBManager_Comment)DBManager_Comment.getInstance()).updateTimeLineItem(currentTimeLineItem, table);
							CommentManager.getInstance().loadMore();
							albumAdapter.notifyDataSetChanged();
						}
						else
						{
							String table = DBManager_Comment.getAlbumTableName(albumInfo.id, albumInfo.flag, false);
							((DBManager_Comment)DBManager_Comment.getInstance()).updateTimeLineItem(currentTimeLineItem, table);
							if(lastPageIndex==8 || lastPageIndex==49)
								albumInfo = AlbumManager.getInstance().getAlbum(albumId);
							else
								albumInfo = AlbumVideoManager.getInstance().getAlbum(albumId);
							refreshAlbum();
						}
						KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.itemId+"_"+currentTimeLineItem.itemType, true);
					}
				}
				else if(error==4120)
				{
					KasConfigManager.getInstance().switchMap.put(currentTimeLineItem.itemId+"_"+currentTimeLineItem.itemType, true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 77:
			loading = true;
			break;
		case 78:
			{
				int error = msg.getArg1();
				String[] s;
				if(msg.getObject()!=null)
					s = (String[])msg.getObject();
				else
					s = null;
				loading = false;
				if(error==0)
				{
					if(s!=null)
					{
						goodCount = KasUtil.toInt(s[0]);
						badCount = KasUtil.toInt(s[1]);
					}
					if(albumInfo!=null)
					{
						albumInfo.goodCount = Integer.valueOf(goodCount).toString();
						albumInfo.badCount = Integer.valueOf(badCount).toString();
						if(lastPageIndex==8 || lastPageIndex==49)
							AlbumManager.getInstance().updateAlbum(albumInfo);
						else if(lastPageIndex==48)
							AlbumVideoManager.getInstance().updateAlbum(albumInfo);
					}
					// Album votes are keyed by albumId alone. Timeline items use "itemId_itemType"
					// as the key.
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
					showVoteCount(goodCount, badCount);
				}
				else if(error==4120)
				{
					KasConfigManager.getInstance().switchMap.put(String.valueOf(albumId), true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 87:
			if(albumInfo!=null)
			{
				String flag = albumInfo.flag;
				int videoId = KasUtil.toInt(albumInfo.id);
				int shareId;
				// Only flag "1" carries a share id, equal to the video id. Any other flag sends 0.
				if(flag.equals("1"))
				{
					videoId = KasUtil.toInt(albumInfo.id);
					shareId = videoId;
				}
				else
					shareId = 0;
				forwardToSendWithFlag(msg, shareId, videoId, flag, null);
			}
			break;
		case 88:
			if(albumInfo!=null)
			{
				String flag = albumInfo.flag;
				int videoId = KasUtil.toInt(albumInfo.id);
				int shareId;
				if(flag.equals("1"))
				{
					videoId = KasUtil.toInt(albumInfo.id);
					shareId = videoId;
				}
				else
					shareId = 0;
				forwardToShareWithFlag(msg, shareId, videoId, flag, null);
			}
			break;
		case 89:
			dismissProgressFor(getString(R.string.STR_PAY_ENTERING));
			// A pay-auth result is acted on only when arg2 equals the payStatus sent with the
			// request. The progress dialog is dismissed in every case.
			if(payStatus==msg.getArg2())
				onPayAuthResult(msg.getArg1(), (PayAuthInfo)msg.getObject());
			break;
		case 90:
			showProgress(getString(R.string.STR_ADDING));
			break;
		case 91:
			if(albumInfo!=null)
			{
				String flag = albumInfo.flag;
				onAddCategoryResult(msg, KasUtil.toInt(albumInfo.id), flag);
			}
			break;
		case 96:
			forwardToShareClass(msg, activityClass);
			break;
		case 168:
			{
				shotItem = (ShotListItem)msg.getObject();
				ImageView arrowIV2 = (ImageView)findViewById(R.id.iv_arrow_icon);
				if(arrowIV2!=null)
					arrowIV2.setVisibility(View.VISIBLE);
				if(albumInfo!=null && emptyView!=null)
				{
					// The shot strip appears only when shots exist and the DYNAMIC tab is current.
					// The arrow icon is hidden whenever shots exist, on any tab.
					if(msg.getArg2()==0 && shotItem!=null && shotItem.shots!=null && shotItem.shots.size()>0)
					{
						if(currentTab==KAS_TAB.DYNAMIC)
						{
							emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.VISIBLE);
							updateShotVideos(shotItem);
						}
						if(arrowIV2!=null)
							arrowIV2.setVisibility(View.GONE);
					}
					else
						emptyView.findViewById(R.id.ll_shot_video).setVisibility(View.GONE);
				}
			}
			break;
		case 211:
			{
				ArrayList<Category> array = loadUserCategories(null);
				if(albumInfo!=null && array!=null)
					showFolderPicker(context, KasUtil.toInt(albumInfo.id), albumInfo.flag, array,
							getString(R.string.str_add_favorite));
			}
			break;
		case 231:
			recommendLoading = false;
			counter = msg.getArg1();
			incrementCounter();
			if(counter>0)
				refreshEfficientAdapter(counter);
			break;
		case 232:
			{
				if(msg.getArg2()!=0)
				{
					handleError(msg, false);
					recommendLoading = true;
					break;
				}
				int count = msg.getArg1();
				// The recommend paging mirrors the comment paging: the "load more" row is removed,
				// then either the next page is fetched or the final list is shown.
				if(counter>0 && hasMoreData)
					counter--;
				if(count>0)
					RecommendManager.getInstance().loadMore();
				else
				{
					recommendLoading = true;
					if(counter>0)
					{
						refreshEfficientAdapter(counter);
						loadingMoreRecommend = false;
					}
					else
					{
						efficientAdapter.setLoading(2, getString(R.string.s_no_video));
						if(multiAdapter!=null)
							multiAdapter.notifyDataSetChanged();
					}
				}
				hasMoreData = false;
			}
			break;
		case 233:
			counter = msg.getArg1();
			if(msg.getArg2()==0)
			{
				hasMoreData = false;
				KasLog.debug(logTag2, "RECOMMEND = "+counter);
				if(counter<=0)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_no_video));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else
				{
					incrementCounter();
					refreshEfficientAdapter(counter);
				}
			}
			else
				handleError(msg, false);
			recommendLoading = true;
			break;
		default:
			super.onMsg2(msg);
			break;
		}
	}

	/**
	 * This only switches into the loading view; passing false does nothing. backImage and
	 * emptyText must be set whenever loadingBar is.
	 */
	protected void showLoading2(boolean isLoading)
	{
		if(loadingBar!=null && isLoading)
		{
			backImage.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loading bar is always hidden here. A null text keeps the previous message. backImage,
	 * emptyText and loadingBar must all be non-null.
	 */
	protected void showEmptyView(boolean isShow, String s)
	{
		if(isShow)
		{
			backImage.setVisibility(View.VISIBLE);
			if(s!=null)
				emptyText.setText(s);
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			backImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		loadingBar.setVisibility(View.GONE);
	}

	protected void updateShotVideos(ShotListItem item)
	{
		MarqueeTextView titleTV = (MarqueeTextView)findViewById(R.id.tv_shotvideo_count);
		if(titleTV!=null)
		{
			if(item==null)
				titleTV.setText("");
			else
			{
				// A count of zero or less, or one that cannot be parsed, leaves the title blank.
				if(KasUtil.toInt(item.count)>0)
					titleTV.setText(KasUtil.formatCount(item.count));
				else
					titleTV.setText("");
				if(item.shots!=null && item.shots.size()>0)
				{
					HttpThumbnailView thumb = null;
					ShotInfo detail = null;
					String strUrl = null;
					String key = null;
					int size = item.shots.size();
					// only the first three shots have a thumbnail slot
					for(int i=0; i<size; i++)
					{
						switch(i)
						{
						case 0:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_1);
							thumb.setVisibility(View.VISIBLE);
							break;
						case 1:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_2);
							thumb.setVisibility(View.VISIBLE);
							break;
						case 2:
							thumb = (HttpThumbnailView)findViewById(R.id.pic_icon_3);
							thumb.setVisibility(View.VISIBLE);
							break;
						default:
							// Shots after the third skip the load, so the third slot's view is not
							// reused.
							continue;
						}
						if(thumb!=null)
						{
							detail = item.shots.get(i);
							if(detail!=null)
							{
								strUrl = detail.thumbUrl;
								key = KasUtil.urlToKey(strUrl);
								thumb.loadView(strUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, key, null,
										null, R.drawable.default_thumbnail);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * With counter <= 0, the first page failed, and the status goes to the adapter that matches
	 * the message type, or to the list when isHavePrompt is set. With counter > 0, only a toast is
	 * shown and paging stops.
	 */
	protected void handleError(IMsg msg, boolean isHavePrompt)
	{
		KasLog.debug(logTag2, "dealError = "+ msg.getType());
		if(counter<=0)
		{
			// For these arg2 codes, a different message is shown depending on connectivity. With
			// neither wifi nor mobile connected, the no-wifi text is used.
			if(msg.getArg2()!=504 && msg.getArg2()!=503 && msg.getArg2()!=501
					&& msg.getArg2()!=502 && msg.getArg2()!=1001)
			{
				if(isHavePrompt)
					setListState(2, getString(R.string.s_network_busy));
				else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY ||
						msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE)
				{
					albumAdapter.showStatus(2, getString(R.string.s_network_busy));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_network_busy));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
			}
			else if(!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
			{
				if(isHavePrompt)
					setListState(2, getString(R.string.s_no_wifi));
				else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY
						|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
				{
					albumAdapter.showStatus(2, getString(R.string.s_no_wifi));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
				else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE)
				{
					efficientAdapter.setLoading(2, getString(R.string.s_no_wifi));
					if(multiAdapter!=null)
						multiAdapter.notifyDataSetChanged();
				}
			}
			else if(isHavePrompt)
				setListState(2, getString(R.string.s_network_busy));
			else if(msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY ||
					msg.getType()==IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE)
			{
				albumAdapter.showStatus(2, getString(R.string.s_network_busy));
				if(multiAdapter!=null)
					multiAdapter.notifyDataSetChanged();
			}
			else if(msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE
					|| msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_DB_READY || msg.getType()==IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE)
			{
				efficientAdapter.setLoading(2, getString(R.string.s_network_busy));
				if(multiAdapter!=null)
					multiAdapter.notifyDataSetChanged();
			}
		}
		else//loading the next page failed
		{
			KasLog.info(logTag2, "next page time out");
			if(!inBackground)
				Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			// The selection moves one row above the first visible position, and hasMoreData is
			// cleared so no further page is requested.
			int position = listView2.getFirstVisiblePosition();
			listView2.setSelection(position-1);
			hasMoreData = false;
		}
	}
}
