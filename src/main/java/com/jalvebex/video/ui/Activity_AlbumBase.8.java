package com.jalvebex.video.ui;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	public enum PopupWindowType
	{
		WEB,
		SDI,
		TIMELINE,
		MORE
	}
	protected int albumCount = 0;
	/** 是否还有更多评论需要加载 */
	protected boolean hasMore = true;
	protected boolean loading = false;
	protected boolean finished = false;
	protected Button actionButton2 = null;

	/** 专辑ID */
	protected int albumId = 0;
	protected String albumFlag2 = null;
	protected int badCount = 0;
	// ///专辑信息
	protected AlbumInfo albumInfo = null;
	protected ProgressBar progressBar = null;
	protected ImageView favoriteIcon = null;
	/**
	 * Rows of the playlist dialog. The row count is set from outside with setCount, not taken from
	 * nameList. In choice mode each row shows a checkbox or a status icon taken from mapDataByPage
	 * for currentPage.
	 */
	protected class ContentAdapter extends BaseAdapter
	{
		class ViewHolder
		{
			TextView title;
			TextView kasPlayText;
			ImageView kasPlayIcon;
			ImageView webPlayIcon;
			ImageView webPlayImage;
			CheckBox choiceBox;
			ViewGroup kasPlayLayout;
			RelativeLayout  choiceLayout;
			ViewGroup webPlayLayout;
			ImageView  downloadedIcon;
		}

		private LayoutInflater inflater;
		private int count = 0;
		private boolean choiceMode = false;

		public ContentAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return count;
		}

		public void setCount(int n)
		{
			count = n;
		}

		public void setChoiceMode(boolean b)
		{
			choiceMode = b;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listdialogitem, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				holder.kasPlayText = (TextView)convertView.findViewById(R.id.tv_kasplay);
				holder.kasPlayIcon = (ImageView)convertView.findViewById(R.id.iv_kasplay);
				holder.kasPlayIcon.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						// Returning true on ACTION_DOWN makes this view receive the following UP
						// or CANCEL. That is where the pressed image is reset.
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_p);
							return true;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							ImageView webPlayIcon = (ImageView)(v.getTag());
							// The kasplay icon's tag holds the webplay icon, whose tag holds the
							// index. Both tags are refreshed in every getView, so recycled rows
							// never carry a stale index.
							int index = (Integer)webPlayIcon.getTag();
							lastTabIndex = reverseIndex(index);
							Name name = null;
							// The index is checked against nameList's size before use. Out of
							// range, nothing is shown.
							if (nameList != null && nameList.size() > lastTabIndex)
							{
								name = nameList.get(lastTabIndex);
							}
							if (name != null)
							{
								ArrayList<String> sources = new ArrayList<String>();
								// The popup options follow name.count. 0 and values above 2 put
								// fullscreen first, 1 puts web first, and 2 offers web only.
								if (name.count == 0)
								{
									sources.add(getString(R.string.str_fullscreen));
									sources.add(getString(R.string.str_web));
								}
								else if (name.count == 1)
								{
									sources.add(getString(R.string.str_web));
									sources.add(getString(R.string.str_fullscreen));
								}
								else if (name.count == 2)
								{
									sources.add(getString(R.string.str_web));
								}
								else
								{
									sources.add(getString(R.string.str_fullscreen));
									sources.add(getString(R.string.str_web));
								}
								popupType = PopupWindowType.WEB;
								togglePopup(webPlayIcon, 0, 0, sources);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							break;
						}
						return false;
					}
				});
				holder.webPlayImage = (ImageView)convertView.findViewById(R.id.iv_webplay_icon);
				holder.webPlayIcon = (ImageView)convertView.findViewById(R.id.iv_webplay);
				holder.webPlayIcon.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_p);
							return true;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							int index = (Integer)v.getTag();
							VideoNode node = AlbumManager.getInstance()
									.getNode(index);
							// The popup only opens when the node has at least one source, with one
							// site icon per source in source order.
							if (node != null && node.sources != null
									&& node.sources.size() > 0)
							{
								pendingIndex = reverseIndex(index);
								ArrayList<Integer> sources = new ArrayList<Integer>();
								for (SourceInfo source : node.sources)
								{
									int tmp = KasUtil.getSiteIconRes(source.sdi);
									sources.add(tmp);
								}
								popupType = PopupWindowType.SDI;
								togglePopupWithIds(v, 0, 0, sources);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setImageResource(R.drawable.iv_tv_bg_n);
							break;
						}
						return false;
					}
				});
				holder.choiceBox = (CheckBox)convertView
						.findViewById(R.id.cb_choice);
				holder.choiceBox.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index = (Integer)v.getTag();
						ArrayList<MapData> list = mapDataByPage.get(currentPage);
						if (list != null&&list.size()>index)
						{
							MapData data=list.get(index);
							// A click toggles between checked (1) and unchecked (2). The checkbox
							// is only visible in those two states.
							if(data.state==1)
							{
								data.state=2;
							}
							else
							{
								data.state=1;
							}
							list.set(index, data);
							onRefresh();
						}
					}
				});
				holder.downloadedIcon = (ImageView)convertView
						.findViewById(R.id.iv_downloadied);
				holder.choiceLayout = (RelativeLayout)convertView
						.findViewById(R.id.rl_choice);
				holder.webPlayLayout = (ViewGroup)convertView
						.findViewById(R.id.rl_webplay);
				holder.kasPlayLayout = (ViewGroup)convertView
						.findViewById(R.id.rl_kasplay);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// Tags must be set on every bind, because the touch listeners are attached only once,
			// when the view is inflated.
			holder.kasPlayIcon.setTag(holder.webPlayIcon);
			holder.webPlayIcon.setTag(reverseIndex(position));
			if (nameList != null && nameList.size() > position)
			{
				Name name = nameList.get(position);
				String nameString = name.title;
				if (name.date != null)
				{
					nameString = nameString + name.date;
				}
				holder.title.setText(nameString);
				holder.kasPlayText.setText(name.subtitle);
				holder.webPlayImage.setImageResource(KasUtil.getSiteIconRes(name.iconName));
			}
			//choice mode
			if(choiceMode)
			{
				holder.choiceLayout.setVisibility(View.VISIBLE);
				holder.kasPlayLayout.setVisibility(View.GONE);
				ArrayList<MapData> list=mapDataByPage.get(currentPage);
				// Without a MapData entry for this position, the checkbox and icon keep whatever a
				// recycled view last showed.
				if(list!=null&&list.size()>0&&(position<list.size()))
				{
					holder.choiceBox.setTag(position);
					MapData data=list.get(position);
					if(data.state==1)
					{
						holder.choiceBox.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setVisibility(View.GONE);
						holder.choiceBox.setChecked(true);
					}
					else if(data.state==2)
					{
						holder.choiceBox.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setVisibility(View.GONE);
						holder.choiceBox.setChecked(false);
					}
					else if(data.state==4||data.state==5||data.state==6)
					{
						holder.choiceBox.setVisibility(View.GONE);
						holder.downloadedIcon.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setBackgroundResource(R.drawable.unsupport_icon);
					}
					else 
					{
						holder.choiceBox.setVisibility(View.GONE);
						holder.downloadedIcon.setVisibility(View.VISIBLE);
						holder.downloadedIcon.setBackgroundResource(R.drawable.downloaded_icon);
					}
				}
			}
			else
			{
				holder.choiceLayout.setVisibility(View.GONE);
				holder.kasPlayLayout.setVisibility(View.VISIBLE);
				holder.webPlayLayout.setVisibility(View.VISIBLE);
			}
			// Margins are in pixels. The title loses its 15 px left margin in choice mode.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.title.getLayoutParams();
			if(choiceMode)
			{
				params.leftMargin=0;
			}
			else
			{
				params.leftMargin=15;
			}
			holder.title.setLayoutParams(params);
			return convertView;
		}
	}

	protected class GalleryAdapter extends BaseAdapter
	{
		private class ViewHolder
		{
			TextView title;
		}

		private LayoutInflater inflater;
		private int count = 0;

		public GalleryAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return count;
		}

		public void setCount(int n)
		{
			count = n;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(
						R.layout.online_page_gallery_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(getPageRange(position));
			return convertView;
		}
	}

	protected enum KAS_TAB
	{
		NONE,
		DYNAMIC,
		RECOMMEND,
		VIDEO_SOURCE,
		VOTE,
		VIDEO_LIST
	}

	/** 展现播放列表数据 */
	protected ArrayList<Name> nameList = null;
	protected int currentPage = 1;
	protected boolean descending = false;//是否降序排序
	class Name
	{
		String title;
		String subtitle;
		String iconName;
		String date;
		String label;
		String author;
		boolean flag;
		int count;
	}

	protected Button actionButton = null;
	protected RelativeLayout relativeLayout = null;
	protected ImageView backImage = null;
	/**缓存每页的数据，用于刷新选中状态**/
	protected HashMap<Integer,ArrayList<MapData>> mapDataByPage=null;
	class MapData
	{
		int state;
		String key;
		public MapData(int aState)
		{
			state=aState;
		}
	}
	/**
	 * Queues downloads for the rows marked selected. params[0] must be a page-to-MapData map.
	 * Nodes are loaded in the background, and the selection cache is cleared when the task
	 * finishes.
	 */
	private class DownloadListTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
				showProgress(getString(R.string.STR_ADDING));
				// The progress dialog cannot be cancelled, so the user cannot dismiss it while
				// nodes are still being queued.
				progressDialog.setCancelable(false);
		}

		private ArrayList<VideoNode> collectVideoNodes(HashMap<Integer, ArrayList<MapData>> mapData)
		{
			DBManager_Album albumManager = (DBManager_Album) DBManager_Album.getInstance();
			ArrayList<VideoNode> nodeList = new ArrayList<VideoNode>();
			Object[] list = mapData.keySet().toArray();
			// Keys are sorted so pages are handled in ascending order. Within a page, rows keep
			// their list order.
			Arrays.sort(list);
			for (int i = 0; i < list.length; i++)
			{
				int page = (Integer) list[i];
				ArrayList<MapData> dataList = mapData.get(page);
				int count = dataList.size();
				for (int j = 0; j < count; j++)
				{
					MapData data = dataList.get(j);
					if (data.state == 1)
					{
						// In ascending order, the row index on the page is also the node's index
						// in that page's table.
						int videoIndex = j;
						if (albumInfo != null)
						{
							// 降序排列时换算为该页在数据库中的下标
							if (descending)
							{
								int totalCount = KasUtil.parseInt(albumInfo.totalCount);
								// Ceiling division. With totalCount 45 and a pageSize of 20, this
								// gives 2 + 1 = 3 pages.
								int totalPage = ((int)(totalCount / Activity_CategoryBase.pageSize))
										+ ((totalCount % Activity_CategoryBase.pageSize) == 0? 0: 1);
								int pageCount = Activity_CategoryBase.pageSize;
								// Only the last page can be short. In the same example it holds 45
								// - 2 * 20 = 5 rows.
								if (page == totalPage)
								{
									pageCount = totalCount
											- (page - 1)
											* Activity_CategoryBase.pageSize;
								}
								// This mirrors the row within its page. On that 5-row page, row 0
								// maps to table index 4 and row 4 maps to index 0.
								videoIndex = pageCount - j-1;
							}
							VideoNode node = albumManager.loadNode(DBManager_Album
									.getAlbumVideoTable(String.valueOf(albumId),
											page), videoIndex);
							if (node != null)
							{
								// The key is matched against each source's pageUri, ignoring case,
								// and the first match wins. With no match or an empty key, the
								// node keeps the remote page, site and web URI it was loaded with.
								if (data.key != null && data.key.length() > 0)
								{
									if (node.sources != null)
									{
										for (SourceInfo source : node.sources)
										{
                                            if(source.pageUri.compareToIgnoreCase(data.key)==0)
                                            {
												node.mstrRemotePageUri = source.pageUri;
												node.mstrSdiOnServer = source.sdi;
												node.mstrWebUri = source.webUri;
                                            	break;
                                            }
										}
									}
								}
								// Only an index above 0 counts as already downloaded. A result of
								// 0 or below lets the node be queued.
								int boo=InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(node.mVideoID).toString());
								boolean exist=boo>0;
								if (!exist)
								{
									int type=KasUtil.getUriType(node.mstrRemotePageUri);
									// Nodes whose URI type is 2 or 3 are left out of the download
									// list.
									if(type!=2&&type!=3)
									{
										VideoNode n = new VideoNode(node);
										n.mstrAlbumTitle = albumInfo.title;
										// Page numbers start at 1, and 0 is clamped. For page 3
										// and miId 7, the index is 2 * 50 + 7 - 1 = 106.
										int pageNum = Math.max(0, n.mNodePageNum - 1);
										n.mVideoIndex = pageNum * KasUtil.parseInt("50") + n.miId - 1;
										n.mAlbumThumb = albumInfo.thumb;
										nodeList.add(n);
									}
								}
							}
						}
					}
				}
			}
			return nodeList;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			@SuppressWarnings("unchecked")
			HashMap<Integer, ArrayList<MapData>> mapData = (HashMap<Integer, ArrayList<MapData>>)params[0];
			ArrayList<VideoNode> nodeList = collectVideoNodes(mapData);
			// Nodes only get into the list while albumInfo is non-null, so albumInfo can be
			// dereferenced below.
			if (nodeList != null && nodeList.size() > 0)
			{
				int count = nodeList.size();
				// Five nodes or fewer are queued one at a time, each as a fresh copy. Larger
				// batches go to downloadAll exactly as collected.
				if (count <= 5)
				{
					for (int i = 0; i < count; i++)
					{
						VideoNode node = nodeList.get(i);
						VideoNode n = new VideoNode(node);
						n.mstrAlbumTitle = albumInfo.title;
						int pageNum = Math.max(0, n.mNodePageNum - 1);
						n.mVideoIndex = pageNum * KasUtil.parseInt("50") + n.miId - 1;
						n.mAlbumThumb = albumInfo.thumb;
						videoManager.download(n);
					}
				}
				else
				{
					videoManager.downloadAll(nodeList);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			((DBManager_Download) DBManager_Download.getInstance()).rebuildEntityMap();
			if (mapDataByPage != null)
			{
				// Clearing the cache drops every page's check state, so the list has to rebuild
				// its MapData before choice mode shows selections again.
				mapDataByPage.clear();
			}
			dismissProgressFor(getString(R.string.STR_ADDING));
			Toast.makeText(getApplicationContext(), R.string.STR_ACTION_SUCCESS,
					Toast.LENGTH_SHORT).show();
		}
	}
	protected int lastTabIndex = -1;
	protected int pendingIndex = -1;
	private CommentAdapterTool commentAdapterTool = null;
	public PopupWindowType popupType = PopupWindowType.WEB;
    /**
     * Comment timeline rows from DBManager_Comment. state 0 shows content, 1 a loading row and 2
     * an error row. When the last row qualifies, a load-more row takes its place.
     */
    public class AlbumAdapter extends BaseAdapter
	{
		private CommentAdapterTool.ViewHolder holder;
		private int count = 0;
		private int state = 0;
		private String message;
		private LayoutInflater inflater;
		private Activity_CategoryBase.ADAPTER_STYLE style=Activity_CategoryBase.ADAPTER_STYLE.STYLE_NONE;
		
		public void setStyle(Activity_CategoryBase.ADAPTER_STYLE s)
		{
			style=s;
		}
		
		public AlbumAdapter(Context context)
		{
			message = null;
			// The inflater uses the activity's context field, not the constructor argument.
			inflater = LayoutInflater.from(Activity_AlbumBase.this.context);
		}

		public void setCount(int n)
		{
			count = n;
		}

		public void showStatus(int s, String msg)
		{
			state = s;
			message = msg;
			// The count is forced to 1 so that only the single status row is drawn.
			count = 1;
			notifyDataSetChanged();
		}

		public void setState(int s)
		{
			state = s;
		}

		public int getState()
		{
			return state;
		}

		public int getCount()
		{
			return count;
		}

		public Object getItem(int position)
		{
			return (Integer) position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new CommentAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.albumpage_list_item, null);
				// The white background is applied only when the view is inflated. Recycled views
				// keep the background they were created with.
				if(style==ADAPTER_STYLE.STYLE_NONE)
				{
					RelativeLayout r=(RelativeLayout)convertView.findViewById(R.id.rl_emptyitem);
					r.setBackgroundResource(R.color.white);
				}
				commentAdapterTool.initHolder(holder, convertView);
				holder.commentButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index = ((Integer)v.getTag()).intValue();
						showCommentDialog(index, true, false);
					}
				});
				holder.retryButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (KasUtil.isNetworkAvailable())
						{
							reloadAlbum();
						}
						else if (!inBackground)
						{
							Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
						}
					}
				});
				holder.moreButton.setOnTouchListener(moreTouchListener);
			}
			else
			{
				holder = (CommentAdapterTool.ViewHolder)convertView.getTag();
			}
			// With albumCount 0, l is count - 1. Otherwise the album rows are added to count.
			int l = count - 1;
			if (albumCount > 0)
			{
				l = count + albumCount;
			}
			// The last row turns into a loading row only when l is a multiple of pageSize. For
			// example, with albumCount 0, a pageSize of 20 and count 21, l is 20, so row 20 shows
			// loading.
			isLoadingMore = (position > 0) && (position == count - 1) && (position < Integer.MAX_VALUE) && hasMore && (l % pageSize == 0);
			if (isLoadingMore)
			{
				holder.loadingLayout.setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				holder.loadingLayout.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
			}
			else if (state == 0)
			{
				DBManager_Comment dbComment = (DBManager_Comment)DBManager_Comment.getInstance();
				TimeLineItem item = dbComment.getLine(position);
				holder.moreButton.setTag(Integer.valueOf(position));
				commentAdapterTool.bindItem(holder, position, item);
				// The first row gets no top padding and later rows get 1 px. Only the last row
				// gets the channel padding at the bottom.
				int topPadding = position == 0 ? 0 : 1;
				int bottomPadding = position == count - 1 ? (int)getResources().getDimension(R.dimen.channel_item_padding) : 0;
				holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), topPadding,
						(int)getResources().getDimension(R.dimen.channel_item_padding), bottomPadding);
			}
			else if (2 == state)
			{
				holder.loadingLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				int topoffset = emptyView.getBottom();
				int bottomoffset = listView2.getBottom();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.statusLayout
						.getLayoutParams();
				// The status row fills the space from the empty view's bottom down to the list's
				// bottom. If either view has not been laid out yet, the height can come out as 0
				// or negative.
				int height = bottomoffset - topoffset;
				params.height = height;
				holder.statusLayout.setLayoutParams(params);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				// A custom message hides the retry button. Without one, retry stays visible next
				// to the layout's default text.
				if (message != null)
				{
					holder.statusText.setText(message);
					holder.retryButton.setVisibility(View.GONE);
				}
			}
			else if (1 == state)
			{
				holder.loadingLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				int topoffset = emptyView.getBottom();
				int bottomoffset = listView2.getBottom();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.statusLayout
						.getLayoutParams();
				int height = bottomoffset - topoffset;
				params.height = height;
				holder.statusLayout.setLayoutParams(params);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.VISIBLE);
				holder.retryButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.str_dialog_loading_content));
			}
			return convertView;
		}

		public int getItemViewType(int position)
		{
			return super.getItemViewType(position);
		}
	}
}
