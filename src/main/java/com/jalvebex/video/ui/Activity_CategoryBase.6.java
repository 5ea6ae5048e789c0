package com.jalvebex.video.ui;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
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

public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener,IMsgCallback,HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static int[] dimensionIds;
	private static final String	logTag = KasLog.identity("Activity_CategoryBase");
	
	protected	static final int    pageSize = KasUtil.parseNumber("50");
	/**
	 * This is static, so it is shared by every instance of this activity.
	 */
	protected	static int 			lastPageIndex = 0;
	
	protected  Context 			context  = null;
	protected  BaseVideoManager videoManager = null;
	
	protected  boolean 			isLoadingMore = false;				// 标记是否正在加载更多
	protected  boolean 			batchReached = false;
	
	protected   View_Online	onlineView = null;
	protected 	boolean			searchMode = false;
	
	private    KasEditorDialog	editorDialog = null;
	private    KasEditorDialog	editDialog = null;
	private    JalvebexMenu 	optionsMenu = null;
	private    KasEditorDialog	inputDialog = null;
	
	protected  View	 			emptyView = null;
	protected  PullToRefreshListView 	listView2 = null;

	public	enum 			ADAPTER_STYLE {STYLE_NONE, STYLE_RECOMMEND, STYLE_SUBJECT, STYLE_NOTICE};

	/**
	 * 列表数据适配器
	 */
	public final class EfficientAdapter extends BaseAdapter implements
			PullToRefreshListView.PullPinnedSectionListAdapter
	{
		private int             count = 0;
		private int            rowCount = 4;

		private  BaseVideoManager adapterManager = null;
		
		private ADAPTER_STYLE style = ADAPTER_STYLE.STYLE_NONE;
		
		// 0: 正常显示, 1: 加载中, 2: 加载失败
		private int             loadState = 0;
		private String          loadMessage = null;

		private LayoutInflater	inflater;

		private class ViewHolderSubject
		{
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView titleText;
			ImageView typeIcon;
			TextView countText;
			RelativeLayout bottomLayout;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView arrowIcon;
		}

		private class ViewHolderVideo
		{
			ProgressBar loadingBar;
			TextView ctrlText;
			HttpThumbnailView thumbnail;
			TextView titleText;
			TextView durationText;
			TextView date;
			TextView durationText2;
			ImageView coverImage;
			ImageView badgeImage;
			LinearLayout infoLayout;
			ImageView bigScoreIcon;
			ImageView favIcon;
			ImageView icon5;
			ImageView icon6;
			TextView infoText;
			TextView authorText;
			RelativeLayout.LayoutParams normalThumbParams;
			RelativeLayout.LayoutParams altThumbParams;
			TextView bottomText;
			RelativeLayout layoutA;
			RelativeLayout bottomLayout;
			ProgressBar itemLoading;
			TextView emptyText;
			ImageView arrowIcon;
			LinearLayout emptyLinearLayout;
		}

		/**
		 * 专题列表项显示
		 */
		private void bindSubjectItem(int position, View view, ViewHolderSubject holder)
		{
			// Rows are recycled, so the loading widgets are hidden first and only switched back on
			// by the branch that needs them.
			holder.loadingBar.setVisibility(View.GONE);
			holder.ctrlText.setVisibility(View.GONE);
			view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			boolean showItem;
			// States 1 (loading) and 2 (failed) show only the bottom message area and never bind
			// node data. Any other value shows nothing at all.
			switch (loadState)
			{
				case 0:
					holder.bottomLayout.setVisibility(View.GONE);
					showItem = true;
					break;
				case 1:
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.GONE);
					holder.emptyText.setText(getResources().getString(R.string.loading_more));
					if (onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
						// The loading footer is stretched to the list's full height so the message
						// covers the whole list area.
						lparam.height = bottom - top;
						holder.bottomLayout.setLayoutParams(lparam);
					}
					showItem = false;
					break;
				case 2:
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.VISIBLE);
					showItem = false;
					break;
				default:
					showItem = false;
					break;
			}
			if (showItem)
			{
				// A row counts as the load-more footer only when it is the last row, the count
				// minus one is a whole multiple of pageSize, and batchReached is set. With
				// pageSize 50, count 51 puts the footer at position 50 and count 101 at position
				// 100, while count 50 gives no footer. The result is written to the activity-wide
				// isLoadingMore, so binding any other row sets it back to false.
				isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE
						&& (count - 1) % pageSize == 0 && batchReached;

				// 获取列表项的视频
				VideoNode node;
				// 如果处于加载更多，则不处理节点数据
				if (!isLoadingMore)
				{
					// Nodes come from adapterManager first, then from the search or video database
					// singleton while onlineView is loading, and otherwise from videoManager. That
					// last source must be non-null when neither of the others applies.
					if (adapterManager != null) node = adapterManager.getNode(position);
					else if (onlineView != null && onlineView.isLoading())
					{
						if (searchMode)
							node = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
						else
							node = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position);
					}
					else node = videoManager.getNode(position);
				}
				else
				{
					node = null;
				}

				// 如果正在加载更多,隐藏正常显示，显示加载更多的UI
				if (isLoadingMore)
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					view.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}

				if (node != null)
				{
					// The context is cast to IDispThumbnail, so this throws ClassCastException
					// unless the context implements it.
					holder.thumbnail.loadView(node.thumbUrl,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context, node.thumbKey, null, null,
							R.drawable.default_thumbnail);
					holder.titleText.setText(node.title);
					holder.countText.setText(String.format(getResources().getString(R.string.subject_ctualNum),
							Integer.valueOf(node.actualNum)));
					// 专题和预告的图标
					if (node.subjectType != null && node.subjectType.equalsIgnoreCase("7"))
					{
						holder.typeIcon.setVisibility(View.VISIBLE);
						holder.typeIcon.setImageResource(R.drawable.subject_item_sj_icon);
					}
					else if (node.subjectType != null && node.subjectType.equalsIgnoreCase("6"))
					{
						holder.typeIcon.setVisibility(View.VISIBLE);
						holder.typeIcon.setImageResource(R.drawable.subject_item_notice_icon);
					}
					else
					{
						holder.typeIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * 视频列表项显示
		 */
		private void bindVideoItem(int position, View view, ViewHolderVideo holder)
		{
			boolean showItem = false;
			holder.loadingBar.setVisibility(View.GONE);
			holder.ctrlText.setVisibility(View.GONE);
			holder.layoutA.setVisibility(View.GONE);
			view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			switch (loadState)
			{
				case 0:
					showItem = true;
					holder.bottomLayout.setVisibility(View.GONE);
					break;
				case 1:
				{
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.GONE);
					holder.emptyText.setText(getResources().getString(R.string.loading_more));
					if (onlineView != null)
					{
						ListView listView = onlineView.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.sub_gallery_item_height);
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
						// The loading footer takes the list's full height minus one gallery item
						// height. For example, a list spanning 0 to 1200 px with a 300 px item
						// gives a 900 px footer.
						lparam.height = (bottom - top) - thumbHeight;
						holder.bottomLayout.setLayoutParams(lparam);
					}
					if (style == ADAPTER_STYLE.STYLE_RECOMMEND)
					{
						// 填满列表剩余的高度
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
						holder.emptyLinearLayout.setBackgroundColor(Color.WHITE);
					}
					else if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
					}
					break;
				}
				case 2:
				{
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.arrowIcon.setVisibility(View.VISIBLE);
					// A null loadMessage leaves whatever text the recycled row already had.
					if (loadMessage != null) holder.emptyText.setText(loadMessage);
					
					if (style == ADAPTER_STYLE.STYLE_RECOMMEND)
					{
						holder.arrowIcon.setVisibility(View.GONE);
						// 填满列表剩余的高度
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
						holder.emptyLinearLayout.setBackgroundColor(Color.WHITE);
					}
					else if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						int emptyheight = emptyView.getBottom();
						int listheight = listView2.getBottom();
						RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.emptyLinearLayout.getLayoutParams();
						lparam.height = listheight - emptyheight;
						holder.emptyLinearLayout.setLayoutParams(lparam);
					}
					break;
				}
				default:
					break;
			}
			if (showItem)
			{
				// This is the same footer test as for subject rows. It overwrites the shared
				// isLoadingMore on every bind, so the flag reflects whichever row was bound last.
				isLoadingMore = position > 0 && position == count - 1 && position < Integer.MAX_VALUE
						&& (count - 1) % pageSize == 0 && batchReached;

				// 获取列表项的视频
				VideoNode node;
				// 如果处于加载更多，则不处理节点数据
				if (!isLoadingMore)
				{
					if (adapterManager != null) node = adapterManager.getNode(position);
					else if (onlineView != null && onlineView.isLoading())
					{
						if (searchMode)
							node = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position);
						else
							node = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position);
					}
					else node = videoManager.getNode(position);
				}
				else
				{
					node = null;
				}

				boolean isSummary;
				if (node != null)
				{
					isSummary = KasUtil.isSummaryNode(node);
					// A thumbType of zero or below uses the normal thumbnail size. A null node
					// also falls back to it so a recycled row does not keep the other size.
					if (node.thumbType <= 0)
						holder.thumbnail.setLayoutParams(holder.normalThumbParams);
					else
						holder.thumbnail.setLayoutParams(holder.altThumbParams);
				}
				else
				{
					holder.thumbnail.setLayoutParams(holder.normalThumbParams);
					isSummary = false;
				}

				if (lastPageIndex == 7)
				{
					isLoadingMore = position > 0 && position == count - 1
							&& (count - 1) % pageSize == 0 && batchReached;
				}

				// 如果正在加载更多,隐藏正常显示，显示加载更多的UI
				if (isLoadingMore)
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_textView).setVisibility(View.GONE);
				}
				else
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					view.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
				}

				if (node != null)
				{
					if (style == ADAPTER_STYLE.STYLE_SUBJECT || style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						if (position == 0)
						{
							// Subject and notice lists give the first row side padding only. Every
							// later row also gets the same padding on top.
							view.findViewById(R.id.rl_convertview).setPadding(
									(int) getResources().getDimension(
											R.dimen.channel_item_padding), 0,
									(int) getResources().getDimension(
											R.dimen.channel_item_padding), 0);
						} else
						{
							view.findViewById(R.id.rl_convertview)
									.setPadding(
											(int) getResources()
													.getDimension(
															R.dimen.channel_item_padding),
											(int) getResources().getDimension(
													R.dimen.channel_item_padding),
											(int) getResources().getDimension(
													R.dimen.channel_item_padding),
											0);
						}
					}
					
					int defaultThumb = isSummary ? R.drawable.summary_thumb_bg : R.drawable.default_thumbnail;
					holder.thumbnail.loadView(node.thumbUrl,
							(HttpThumbnailViewDispRunnable.IDispThumbnail) context, node.thumbKey, null, null,
							defaultThumb);
					holder.titleText.setText(node.title);
					holder.titleText.setMaxLines(2);
					holder.badgeImage.setVisibility(node.verifyFlag == 0 ? View.GONE : View.VISIBLE);
					// A title that wraps to two lines limits the date to one line. Otherwise the
					// date may use two.
					if(holder.titleText.getLineCount() > 1) holder.date.setMaxLines(1);
					else  holder.date.setMaxLines(2);

					// 分组标题，与上一项相同时隐藏
					if(node.groupKey != null && node.groupKey.length() > 0)
					{
						holder.layoutA.setVisibility(View.VISIBLE);
						String name = KasUtil.formatGroup(node.groupKey);
						// The group header is shown for the first row. Later rows hide it when the
						// previous row's formatted group matches this one, ignoring case.
						if(position == 0)
						{
							holder.bottomText.setText(name);
							holder.bottomText.setVisibility(View.VISIBLE);
						}
						else
						{
							VideoNode NodePre;
							if(adapterManager != null) NodePre = adapterManager.getNode(position-1);
							else if (onlineView != null && onlineView.isLoading())
							{
								if (searchMode)
									NodePre = ((DBManager_OnlineSearch) DBManager_OnlineSearch.getInstance()).getNode(position-1);
								else
									NodePre = ((DBManager_OnlineVideo) DBManager_OnlineVideo.getInstance()).getVideoNode(position-1);
							}
							else NodePre = videoManager.getNode(position-1);

							if(NodePre != null && NodePre.groupKey != null && NodePre.groupKey.length() > 0)
							{
								if(KasUtil.formatGroup(NodePre.groupKey).equalsIgnoreCase(name))
								{
									holder.bottomText.setVisibility(View.GONE);
									holder.layoutA.setVisibility(View.GONE);
								}
								else
								{
									holder.bottomText.setText(name);
									holder.bottomText.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					else
					{
						holder.bottomText.setVisibility(View.GONE);
						holder.layoutA.setVisibility(View.GONE);
					}
					
					// 显示自制icon6
					if (node.selfMade != null)
					{
						if (node.selfMade.equalsIgnoreCase("1"))
							holder.icon6.setVisibility(View.VISIBLE);
						else
							holder.icon6.setVisibility(View.GONE);
					}
					else
						holder.icon6.setVisibility(View.GONE);
					
					// 是否有info信息
					if(node.info != null && node.info.length() > 0)
					{
						holder.infoText.setText(node.info);
						holder.infoText.setVisibility(View.VISIBLE);
					}
					else
						holder.infoText.setVisibility(View.GONE);
					
					// 视频等级
					if (node.score != null && node.score.length() > 0)
					{
						holder.infoLayout.setVisibility(View.VISIBLE);
						// A score such as "4.5" splits into "4" for the big icon and "5" for the
						// small icon. Only scores that contain a dot change the icons. An icon id
						// of 0 hides the whole score layout.
						String videoStar[] = node.score.split("\\.");
						if (videoStar.length > 1)
						{
							if(videoStar[0] != null && videoStar[0].length() > 0)
							{
								int iconId = KasUtil.getScoreIconId(context, videoStar[0], "iv_score_big_");
								if (iconId != 0)
									holder.bigScoreIcon.setBackgroundResource(iconId);
								else
									holder.infoLayout.setVisibility(View.GONE);
							}
							if(videoStar[1] != null && videoStar[1].length() > 0)
							{
								int iconId = KasUtil.getScoreIconId(context, videoStar[1], "iv_score_small_");
								if (iconId != 0)
									holder.favIcon.setBackgroundResource(iconId);
								else
									holder.infoLayout.setVisibility(View.GONE);
							}
						}
					}
					else
						holder.infoLayout.setVisibility(View.GONE);
					
					holder.authorText.setVisibility(View.GONE);
					// Summary nodes show a single-line title, the date (or a not-available text),
					// and the author, and they hide the duration overlay.
					if(isSummary)
					{
						holder.coverImage.setVisibility(View.VISIBLE);
						View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
						if (videoInfoBottom != null)
							videoInfoBottom.setVisibility(View.GONE);
						if(node.dateText != null && node.dateText.trim().length() > 0)
						{
							holder.date.setText(node.dateText);
						}
						else
						{
							holder.date.setText(R.string.str_video_duration_not_available);
						}
						holder.date.setMaxLines(1);
						holder.date.setVisibility(View.VISIBLE);
						holder.titleText.setMaxLines(1);
						if (node != null)
							holder.authorText.setText(node.author);
						holder.authorText.setVisibility(View.VISIBLE);
					}
					else if(node.sourceType != null
							&& (node.sourceType.equalsIgnoreCase("3") || node.sourceType.equalsIgnoreCase("2")))
					{
						holder.coverImage.setVisibility(View.GONE);
						View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
						if (videoInfoBottom != null)
							videoInfoBottom.setVisibility(View.GONE);
						if(node.dateText != null && node.dateText.length() > 0)
						{
							holder.date.setText(node.dateText);
							holder.date.setVisibility(View.VISIBLE);
						}
						else holder.date.setVisibility(View.GONE);
					}
					else
					{
						holder.coverImage.setVisibility(View.VISIBLE);
						// A duration of zero or below shows the not-available text and hides the
						// duration overlay.
						if(node.duration <= 0L)
						{
							holder.durationText.setText(R.string.str_video_duration_not_available);
							View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
							if (videoInfoBottom != null)
								videoInfoBottom.setVisibility(View.GONE);
						}
						else
						{
							// Narrowing to int wraps for durations above Integer.MAX_VALUE.
							holder.durationText.setText(KasUtil.formatDuration((int)node.duration));
							View videoInfoBottom = view.findViewById(R.id.rl_cover_duration);
							if (videoInfoBottom != null)
								videoInfoBottom.setVisibility(View.VISIBLE);
						}
						holder.date.setVisibility(View.GONE);
					}

					// 显示标签
					if (node.tags != null)
					{
						if (node.tags.size() > 0)
						{
							SpannableStringBuilder tags = KasUtil.buildTagText(context, node.tags, !isSummary);
							holder.durationText2.setText(tags);
						}
						else
						{
							// The tag text is cleared so a recycled row does not keep the previous
							// node's tags.
							holder.durationText2.setText("");
						}
					}
					else
					{
						holder.durationText2.setText("");
					}

					// 把下标的值保存到tag里
					holder.coverImage.setTag(Integer.valueOf(position));
					if (style == ADAPTER_STYLE.STYLE_NOTICE)
					{
						// Only the first ten rows get a rank badge, from "ranking_1" at position 0
						// through "ranking_10" at position 9. getIdentifier returns 0 when no such
						// drawable exists.
						if (position < 10)
						{
							int resId = getResources().getIdentifier("ranking_" + (position + 1), "drawable",
									getPackageName());
							holder.icon5.setVisibility(View.VISIBLE);
							holder.icon5.setImageResource(resId);
						}
						else
						{
							holder.icon5.setVisibility(View.GONE);
						}
					}
					else
					{
						holder.icon5.setVisibility(View.GONE);
					}
				}
			}
		}
	}

}
