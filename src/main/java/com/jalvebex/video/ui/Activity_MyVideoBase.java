package com.jalvebex.video.ui;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.Child;
import com.jalvebex.video.datastruct.Group;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.MyVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the local video pages (page type 2, my videos; 11, camera): the videos of
 * MyVideoManager grouped by folder in an expandable list, with the title bar, the empty and
 * scanning states, the title menu and the multi-select state that Activity_LocalVideo drives.
 * Messages of MsgManager reach onMsgReceived while the page is in front.
 */
public class Activity_MyVideoBase extends ExpandableListActivity implements IMsgCallback
{
	protected Context context = null;
	protected ExpandableListAdapter adapter = null;
	/** Folder groups; each child's index is the node's position in MyVideoManager. */
	protected ArrayList<Group> groups = new ArrayList<Group>();
	protected int groupCount = 0;
	protected int itemCount = 0;
	protected int pageType = 2;
	/** 0 sorts by date, 1 by name; saved in the preferences. */
	protected int sortMethod = 0;
	protected int savedListPosition = 0;
	protected boolean shareMode = false;
	protected boolean multiSelectMode = false;
	protected boolean allSelected = false;
	protected boolean scanInProgress = false;
	protected boolean toastShown = false;
	/** Selection flags by node index, used while multiSelectMode is on. */
	protected ArrayList<Boolean> selectedStates = new ArrayList<Boolean>();
	/** Camera page: the path shown for each node index, recorded as rows are bound. */
	protected SparseArray<String> scanPaths = null;
	/** Date of the first visible row, shown while the list scrolls. */
	protected String scrollDate = "";
	/** The title menu: label and action (1 sort by date, 2 sort by name, 3 send). */
	protected Object[][] popMenuItems = null;
	/** Row whose thumbnail was requested last. */
	protected ExpandableListAdapter.ViewHolder pendingHolder = null;

	protected ImageView emptyImage = null;
	protected TextView emptyText = null;
	protected ProgressBar loadingView = null;
	protected ProgressBar titleLoading = null;
	protected Button searchButton = null;
	protected Button backButton = null;
	protected TextView titleView = null;
	protected TextView selectAllView = null;

	private String msgKey = null;
	private PopupWindow popupWindow = null;

	protected View.OnClickListener searchClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			onSearchRequested();
		}
	};

	protected View.OnClickListener backClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Back leaves multi-select first, then the page.
			if (multiSelectMode && !shareMode)
			{
				setMultiSelectMode(false);
			}
			else
			{
				finish();
			}
		}
	};

	public int getPageType()
	{
		return pageType;
	}

	public void setPageType(int type)
	{
		pageType = type;
	}

	protected void initData()
	{
		groups = new ArrayList<Group>();
		groupCount = 0;
		itemCount = 0;
		selectedStates.clear();
		popMenuItems = new Object[][] {
			{ getString(R.string.str_sorting_time), Integer.valueOf(1) },
			{ getString(R.string.str_sorting_name), Integer.valueOf(2) },
			{ getString(R.string.popmenu_send), Integer.valueOf(3) } };
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		msgKey = MsgManager.getInstance().addCallback(this);
	}

	@Override
	protected void onPause()
	{
		if (msgKey != null)
		{
			MsgManager.getInstance().removeCallback(msgKey);
			msgKey = null;
		}
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		onMsgReceived(msg);
	}

	public void onMsgReceived(IMsg msg)
	{
	}

	/** The folders a scan of this page covers: the camera folder, or the chosen scan folders. */
	protected ArrayList<String> getScanFolders(int type)
	{
		ArrayList<String> folders = new ArrayList<String>();
		if (type == 11)
		{
			folders.add(KasGlobalDef.storageRoot + "/DCIM");
		}
		else
		{
			folders.addAll(SharedPreference_Manager.getInstance().getScanPaths(this).keySet());
		}
		return folders;
	}

	protected void updateScanState(boolean scanning)
	{
		if (scanning)
		{
			emptyImage.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_scanning_content));
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	protected void showEmptyState(boolean empty, String text)
	{
		if (empty)
		{
			emptyImage.setVisibility(View.VISIBLE);
			if (text != null)
			{
				emptyText.setText(text);
			}
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyImage.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
		}
		loadingView.setVisibility(View.INVISIBLE);
	}

	protected void setMultiSelectMode(boolean show)
	{
		multiSelectMode = show;
	}

	/** Keeps the select-all control in step after one row was toggled. */
	protected void onSelectionChanged()
	{
		allSelected = selectedStates.size() > 0 && !selectedStates.contains(Boolean.FALSE);
		if (selectAllView != null)
		{
			selectAllView.setText(getString(allSelected ? R.string.str_multiple_deselect_all : R.string.str_multiple_select_all));
			selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, allSelected ? R.drawable.btn_mul_deselect_all : R.drawable.btn_mul_select_all, 0, 0);
		}
	}

	/** Sends one video, as the multi-select send does for the selected ones. */
	protected void sendNode(VideoNode node)
	{
		if (node == null)
		{
			return;
		}
		LoginManager m = LoginManager.getInstance();
		if (!m.isLoggedIn())
		{
			Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
			m.login(false, 0, context);
			return;
		}
		if (KasConfigManager.getInstance().videoList == null)
		{
			KasConfigManager.getInstance().videoList = new ArrayList<VideoNode>();
		}
		KasConfigManager.getInstance().videoList.clear();
		KasConfigManager.getInstance().videoList.add(node);
		Intent intent = new Intent(this, Activity_Send.class);
		intent.putExtra("com.jalvebex.video.pagenumber", getPageType());
		startActivity(intent);
	}

	/** The title menu, under the anchor, with the given labels of popMenuItems. */
	protected void showPopupMenu(View anchor, int xoff, int yoff, final ArrayList<String> items)
	{
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setBackgroundResource(R.drawable.popup_bg);
		popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				popupWindow.dismiss();
				onPopupMenuItem(items.get(position));
			}
		});
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	protected void onPopupMenuItem(String label)
	{
		int action = 0;
		for (int i = 0; i < popMenuItems.length; i++)
		{
			if (popMenuItems[i][0].equals(label))
			{
				action = ((Integer) popMenuItems[i][1]).intValue();
			}
		}
		switch (action)
		{
			case 1:
			case 2:
				sortMethod = action - 1;
				MyVideoManager.getInstance().setEnabled(sortMethod == 0);
				if (scanPaths != null)
				{
					scanPaths.clear();
				}
				MyVideoManager.getInstance().startQuery(null, 0, 0);
				break;
			case 3:
				setMultiSelectMode(true);
				break;
			default:
				break;
		}
	}

	/** Folder groups with their videos; every child is a node of MyVideoManager. */
	public class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater inflater;

		public ExpandableListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount()
		{
			// The counter, not groups.size(): a reset to 0 hides the old groups during a scan.
			return Math.min(groupCount, groups.size());
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return groups.get(groupPosition).children.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return groups.get(groupPosition).children.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.myvideo_groupview, null);
			}
			Group group = groups.get(groupPosition);
			TextView title = (TextView) convertView.findViewById(R.id.tv_groupview);
			title.setText(new File(group.path).getName() + " (" + group.children.size() + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.myvideo_page_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.resolutionText = (TextView) convertView.findViewById(R.id.tv_resolution);
				holder.line = (ImageView) convertView.findViewById(R.id.iv_line);
				holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.line.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
			Child child = groups.get(groupPosition).children.get(childPosition);
			VideoNode node = MyVideoManager.getInstance().getNode(child.index);
			if (node != null)
			{
				holder.nameText.setText(node.mstrTitle);
				holder.durationText.setText(KasUtil.formatTime((int) node.duration));
				if (node.width == 0 || node.height == 0)
				{
					holder.resolutionText.setText(R.string.str_video_duration_not_available);
				}
				else
				{
					holder.resolutionText.setText(node.width + "x" + node.height);
				}
				if (node.thumbnailPath != null && new File(node.thumbnailPath).exists())
				{
					holder.icon.setImageURI(Uri.fromFile(new File(node.thumbnailPath)));
				}
				else
				{
					holder.icon.setImageResource(R.drawable.myvideo_gray_land);
					pendingHolder = holder;
				}
				if (scanPaths != null)
				{
					scanPaths.put(child.index, node.path);
				}
			}
			boolean selected = multiSelectMode && child.index < selectedStates.size() && selectedStates.get(child.index);
			holder.check.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
			holder.check.setImageResource(selected ? R.drawable.btn_mul_deselect_all : R.drawable.btn_mul_select_all);
			return convertView;
		}

		public class ViewHolder
		{
			ImageView icon;
			TextView nameText;
			TextView durationText;
			TextView resolutionText;
			ImageView line;
			ImageView check;
		}
	}
}
