/*
 * Hosts three swipeable pages (friends' rooms, followed dynamics and the public hall) under a row
 * of title tabs, and keeps the tab selection, the scroll position and the active page in step.
 * init2 must run first: it looks up the titles and scroll group in footerView and creates one
 * group object per page. Title clicks, scroll callbacks and refreshCurrent all go through
 * switchTab, which updates currentTab. Visibility changes and incoming messages are then forwarded
 * only to the page that currentTab names.
 */
package com.jalvebex.video;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.ScrollableViewGroup;

public class View_Dynamic extends View_Base
{
	/**
	 * Horizontal container whose screen index matches the tab index, so scrollToScreen(tab) shows
	 * that page.
	 */
	private ScrollableViewGroup scrollView = null;
	private TextView titleDynamic = null;
	private TextView titleFriend = null;
	private TextView titleHall = null;
	// 当前选中的页卡 0：朋友们的直播；1：关注的直播；2：直播大厅
	private int currentTab = 1;
	private View_DynamicGroup dynamicGroup = null;
	private View_FriendGroup friendGroup = null;
	private View_HallGroup hallGroup = null;
	// 第一次显示
	private boolean firstShow = true;

	public View_Dynamic(Context context)
	{
		super(context);
	}

	@Override
	public void hide()
	{
		super.hide();
		// Only the dynamic and hall pages receive hide and show2; the friends page is skipped.
		if (currentTab == 1 && dynamicGroup != null)
		{
			dynamicGroup.hide();
		}
		else if (currentTab == 2 && hallGroup != null)
		{
			hallGroup.hide();
		}
	}

	@Override
	public void show2()
	{
		super.show2();
		if (currentTab == 1 && dynamicGroup != null)
		{
			dynamicGroup.show2();
		}
		else if (currentTab == 2 && hallGroup != null)
		{
			hallGroup.show2();
		}
	}

	@Override
	public void init2(View footerView)
	{

		KasLog.debug("View_Dynamic", "init() <-----");
		this.footerView = footerView;
		// The capture width is the screen width less 59dp. For example, a 1080px screen at density
		// 3 gives 1080 - 177 = 903.
		captureWidth = VideoBox.getScreenWidth() - (int) KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.0F,
		        context);

		// This keeps an 11:19 ratio, so 903 * 11 / 19 = 522 (integer division), and half of that
		// is 261.
		captureHeight = captureWidth * 11 / 19;
		captureHeight2 = captureHeight >> 1;
		// The tabs are wired before the groups exist, but their click handlers only read the group
		// fields when clicked, after init2 has finished.
		initTabs(footerView);
		initDynamicGroup(footerView);
		initFriendGroup(footerView);
		initHallGroup(footerView);
		KasLog.debug("View_Dynamic", "init() ----->");
	}

	private void initTabs(View footerView)
	{
		scrollView = (ScrollableViewGroup) footerView.findViewById(R.id.dynamic_scrollview);
		scrollView.setOnCurrentViewChangedListener(new OnCurrentViewChangedListener()
		{
			@Override
			public void onViewSelected(View view, int position, int prePosition)
			{
				// Negative positions are ignored, so only moves between two real screens reach
				// switchTab.
				if (position >= 0 && prePosition >= 0)
				{
					switchTab(position, prePosition);
				}
			}

			@Override
			public void onViewDeselected(View view, int position, int prePosition)
			{
			}
		});
		titleDynamic = (TextView) footerView.findViewById(R.id.tv_title_dynamic);
		titleDynamic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The count stored under key "6" is treated as unread items; any value above zero
				// forces the dynamic page to reload.
				boolean isNeedRefresh = false;
				if (KasConfigManager.getInstance().userSettings != null)
				{
					String unreadCounts = KasConfigManager.getInstance().userSettings.get("6");
					if (null != unreadCounts && KasUtil.toInt(unreadCounts) > 0)
					{
						isNeedRefresh = true;
					}
				}
				// onShow runs when the tab actually changed or unread items exist. Tapping the
				// already selected tab with nothing unread does nothing.
				if (switchTab(currentTab, 1) || isNeedRefresh)
					dynamicGroup.onShow(isNeedRefresh);
			}
		});
		titleFriend = (TextView) footerView.findViewById(R.id.tv_title_friend);
		titleFriend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the other tabs, the friends page reloads on every tap, even if it is
				// already selected.
				switchTab(currentTab, 0);
				friendGroup.onShow();
			}
		});
		titleHall = (TextView) footerView.findViewById(R.id.tv_title_hall);
		titleHall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (switchTab(currentTab, 2))
					hallGroup.onPageShown();
			}
		});

	}

	private void initDynamicGroup(View footerView)
	{
		dynamicGroup = new View_DynamicGroup(context);
		dynamicGroup.init(footerView.findViewById(R.id.page_dynamic));
	}

	private void initFriendGroup(View footerView)
	{
		friendGroup = new View_FriendGroup(context);
		friendGroup.init(footerView.findViewById(R.id.page_friend));
	}

	private void initHallGroup(View footerView)
	{
		hallGroup = new View_HallGroup(context);
		hallGroup.init(footerView.findViewById(R.id.page_hall));
	}

	/**
	 * 切换页卡
	 * 
	 * @param currentId
	 *            当前页卡
	 * @param newTabId
	 *            目标页卡
	 * @return 是否切换了页卡
	 */
	private boolean switchTab(int currentId, int newTabId)
	{
		// Returns false only when the ids are equal. Passing -1 as currentId always forces the
		// selection and scroll to be reapplied.
		boolean bOK = false;
		if (currentId != newTabId)
		{
			bOK = true;
			// An id outside 0 to 2 leaves currentTab and the title states unchanged, but still
			// scrolls and returns true.
			if (newTabId == 1)
			{
				currentTab = 1;
				titleDynamic.setSelected(true);
				titleFriend.setSelected(false);
				titleHall.setSelected(false);
			}
			else if (newTabId == 0)
			{
				currentTab = 0;
				titleDynamic.setSelected(false);
				titleFriend.setSelected(true);
				titleHall.setSelected(false);
			}
			else if (newTabId == 2)
			{
				currentTab = 2;
				titleDynamic.setSelected(false);
				titleFriend.setSelected(false);
				titleHall.setSelected(true);
			}
			scrollView.scrollToScreen(newTabId, true);
		}
		return bOK;
	}

	public void refreshCurrent()
	{
		footerView.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.iv_divider).setVisibility(View.VISIBLE);
		boolean isNeedRefresh = false;
		// The first call always opens the dynamic tab, whatever currentTab holds.
		if (firstShow)
		{
			currentTab = 1;
			firstShow = false;
		}
		if (KasConfigManager.getInstance().userSettings != null)
		{
			String unreadCounts = KasConfigManager.getInstance().userSettings.get("6");
			if (null != unreadCounts && KasUtil.toInt(unreadCounts) > 0)
			{
				isNeedRefresh = true;
				// Unread items override the remembered tab and force the dynamic page with a
				// refresh.
				currentTab = 1;
			}
		}
		if (currentTab == 1 && dynamicGroup != null)
		{
			dynamicGroup.onShow(isNeedRefresh);
			// The page is loaded first, then switchTab(-1, tab) forces the title highlight and
			// scroll position to match.
			switchTab(-1, 1);
		}
		else if (currentTab == 0 && friendGroup != null)
		{
			friendGroup.onShow();
			switchTab(-1, 0);
		}
		else if (currentTab == 2 && hallGroup != null)
		{
			hallGroup.onPageShown();
			switchTab(-1, 2);
		}
	}

	@Override
	public void release()
	{
		KasLog.debug("View_Dynamic", "release() <-----");
		KasLog.debug("View_Dynamic", "release() ----->");
	}

	@Override
	public void onMessage(IMsg msg)
	{
		KasLog.verbose("View_Dynamic", "onMsg type" + msg.getType());
		switch (msg.getType())
		{
			// Reply events go to whichever of the dynamic or hall pages is active. While the
			// friends tab is active they are dropped.
			case TYPE_REPLY_START:
			case TYPE_REPLY_COMPLETE:
			case TYPE_REPLYCOMMENT_START:
			case TYPE_REPLYCOMMENT_COMPLETE:
				if (currentTab == 1 && dynamicGroup != null)
				{
					dynamicGroup.onMessage(msg);
				}
				else if (currentTab == 2 && hallGroup != null)
				{
					hallGroup.onMessage(msg);
				}
				break;
			// 动态
			case TYPE_GETDYNAMICLIST_START:
			case TYPE_GETDYNAMICLIST_DB_READY:
			case TYPE_GETDYNAMICLIST_COMPLETE:
				if (currentTab == 1 && dynamicGroup != null)
				{
					dynamicGroup.onMessage(msg);
				}
				break;
			// 直播大厅
			case TYPE_GETPUBLICDYNAMICLIST_START:
			case TYPE_GETPUBLICDYNAMICLIST_DB_READY:
			case TYPE_GETPUBLICDYNAMICLIST_COMPLETE:
				if (currentTab == 2 && hallGroup != null)
				{
					hallGroup.onMessage(msg);
				}
				break;
			// 朋友正在直播
			case TYPE_GETFRIENDROOMS_COMPLETE:
				if (friendGroup != null)
				{
					friendGroup.onMessage(msg);
				}
				break;
			default:
				break;
		}
	}

	public void reloadContent()
	{
		// The dynamic page reloads without forcing a refresh. The hall tab is not reloaded here.
		if (currentTab == 1 && dynamicGroup != null)
		{
			dynamicGroup.onShow(false);
		}
		else if (currentTab == 0 && friendGroup != null)
		{
			friendGroup.onShow();
		}
	}
}
