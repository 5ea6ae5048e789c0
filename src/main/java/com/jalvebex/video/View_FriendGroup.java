/*
 * Shows the signed-in user's friend rooms in a pull-to-refresh list, and shows a hint image and
 * text instead when there is no network, no login or no data. onShow and the pull gesture both
 * call loadFriendGroup, which asks SNSManager for the rooms; the answer arrives later through
 * onMessage. onMessage stores the ProfileItem and sets the adapter's row count. FriendAdapter then
 * draws each row from profileItem.roomList, so the count must never exceed that list's size. init2
 * must run first, because loading and showing hints use the views it binds.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_UserInfo;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasJoinRoomDialog;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.UserHeadIcon;

import org.jivesoftware.smack.util.StringUtils;

/**
 * @ClassName: View_FriendGroup
 * @Description: 好友群View
 */
public class View_FriendGroup extends View_Base {
    /**
     * Row source for listView2; its count, not the data, decides how many rows are drawn.
     */
    private FriendAdapter adapter = null;
    private PullToRefreshListView listView2 = null;
    /**
     * Only ever set to 0 before being passed to reply when a hint replaces the list.
     */
    private int itemCount = 0;
    private boolean initialized2 = false;
    /**
     * 是否正在刷新
     */
    private boolean isRefreshing = false;
    /**
     * 是否还有更多好友群数据
     */
    private boolean hasMoreData = false;
    /**
     * 是否显示正在加载
     */
    private boolean showLoadingFooter = false;
    /**
     * 好友群数据
     */
    private ProfileItem profileItem = null;
    /**
     * 视频/圈子列表中的分页数据量
     */
    private static final int pageSize2 = KasUtil.parseInt("20");
    /**
     * 视频/圈子的二级分类id 设置为默认值
     */
    private String categoryId = "10001";
    /**
     * 视频/圈子的排序方式
     */
    private String sortType = "0";
    /**
     * Time of the last accepted row tap, used by the 800 ms tap filter.
     */
    private long lastClickTime = 0;

    public View_FriendGroup(Context context) {
        super(context);
    }

    /**
     * 子类初始化代码实现
     */
    @Override
    public void init2(View view) {
        KasLog.debug("View_FriendGroup", "init() <-----");

        // Binds the hint views, list and adapter that loadFriendGroup, showEmptyView and reply use
        // without null checks.
        bindViews(view);

        KasLog.debug("View_FriendGroup", "init() ----->");
    }

    /**
     * 加载所有控件
     */
    private void bindViews(View view) {
        emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
        loadingText = (TextView) view.findViewById(R.id.tv_empty);
        loadingBar = (ProgressBar) view.findViewById(R.id.pv_loading);

        listView2 = (PullToRefreshListView) view.findViewById(R.id.friendbar_list);
        adapter = new FriendAdapter(context);
        listView2.setListAdapter(adapter);
        // The list swaps to the rl_empty container whenever the adapter count is 0.
        listView2.setEmptyView(view.findViewById(R.id.rl_empty));
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 1 maps to roomList index 0, so position 0 never opens anything.
                int index = position - 1;
                if (index >= 0) {
                    // sortType stays "0" within this class, so this return only matters if that
                    // field is changed.
                    if (!sortType.equals("0")) {
                        return;
                    }
                    // 防止快速点击进入用户详情页
                    long clickTime = System.currentTimeMillis();
                    // Example: taps at 1000 ms and 1500 ms; the second is 500 ms after the first,
                    // so it returns and lastClickTime stays 1000, keeping the window measured from
                    // the last accepted tap.
                    if (clickTime - lastClickTime > 800) {
                        lastClickTime = clickTime;
                    } else {
                        return;
                    }
                    // Rows exist only after onMessage has set profileItem and a count equal to its
                    // list size, so index is within roomList here.
                    String from = profileItem.roomList.get(index).jid;
                    // Smack's parseName returns the part of the XMPP address before '@', which
                    // Activity_UserInfo receives as the user id.
                    String userName = StringUtils.parseName(from);
                    if (userName != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, Activity_UserInfo.class);
                        intent.putExtra("com.jalvebex.video.userid", userName);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // 设置下拉刷新
        listView2.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set this before loading so that loadFriendGroup keeps the current rows on
                // screen. onMessage, or loadFriendGroup when no request is sent, clears it and
                // ends the pull gesture.
                isRefreshing = true;
                loadFriendGroup();
            }
        });
    }

    public void onShow() {
        // Reloads on every show, so data is refreshed each time the view appears.
        loadFriendGroup();

        kasAnalyse.onPageShow("VIEW_FriendGroup");
    }

    /**
     * Has three outcomes: a no-network hint, a login hint, or an asynchronous request whose answer
     * onMessage handles. The two hint outcomes end a pending pull here, because no answer will
     * follow.
     */
    private void loadFriendGroup() {
        if (KasUtil.isNetworkAvailable()) {
            LoginManager manager = LoginManager.getInstance();
            // If getInstance gives null, nothing is shown or requested.
            if (manager != null) {
                if (!manager.isLoggedIn()) {
                    showEmptyView(true, context.getString(R.string.str_inbox_login_notify));
                    // Clearing the rows lets the list fall back to its empty view, which holds the
                    // login hint.
                    itemCount = 0;
                    reply(itemCount);
                    if (isRefreshing) {
                        isRefreshing = false;
                        listView2.onRefreshComplete();
                    }
                } else {
                    // On a first load the rows are cleared and the spinner shown. During a pull
                    // the old rows stay until the answer arrives.
                    if (!isRefreshing) {
                        showEmptyView(false, null);
                        // Must follow showEmptyView, which always hides loadingBar as its last
                        // step.
                        showLoading(true);
                        reply(0);
                    }
                    // Returns without a result; success or failure arrives as
                    // TYPE_GETFRIENDROOMS_COMPLETE in onMessage.
                    SNSManager.getInstance().getFriendRoomBarItems2(null, 1);
                }
            }
        } else {
            showEmptyView(true, context.getString(R.string.s_no_available_network));
            itemCount = 0;
            reply(itemCount);
            if (isRefreshing) {
                isRefreshing = false;
                listView2.onRefreshComplete();
            }
        }
    }

    /**
     * 子类释放代码实现
     */
    @Override
    public void release3() {
        // Only logs entry and exit; no listener or request is cancelled here.
        KasLog.debug("View_FriendGroup", "release() <-----");
        KasLog.debug("View_FriendGroup", "release() ----->");
    }

    /**
     * Sets how many rows getView builds. Any count above 0 must match profileItem.roomList,
     * because getView indexes that list by position.
     */
    public void reply(int count) {
        if (adapter != null) {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessage(IMsg msg) {
        KasLog.verbose("View_FriendGroup", "onMsg type" + msg.getType());
        switch (msg.getType()) {
            // 获取好友群列表完成
            case TYPE_GETFRIENDROOMS_COMPLETE: {
                showLoading(false);
                // Any arg other than 0 is treated as a failed load and shows the no-data hint.
                if (msg.getArg() == 0) {
                    Object object = msg.getData();
                    if (object != null) {
                        ProfileItem item = (ProfileItem) object;
                        // An answer for another category or sort type is dropped. The break also
                        // skips the refresh completion below, so a pull in progress is not ended
                        // by it.
                        if (!item.categoryId.equals(categoryId) || !item.sortType.equals(sortType)) {
                            break;
                        }
                        profileItem = item;
                        // Only a non-empty list with sort type "0" replaces the rows. Otherwise
                        // the rows are cleared and the empty hint is shown.
                        if (profileItem.sortType.equals("0") && profileItem.roomList.size() > 0) {
                            showEmptyView(false, null);
                            reply(profileItem.roomList.size());
                        } else {
                            showEmptyView(true, context.getString(R.string.STR_NO_VIDEOBAR));
                            reply(0);
                        }
                    } else {
                        showEmptyView(true, context.getString(R.string.STR_NO_VIDEOBAR));
                        reply(0);
                    }
                } else {
                    showEmptyView(true, context.getString(R.string.STR_NO_VIDEOBAR));
                    reply(0);
                }
                // Ends the pull gesture for every answer that gets past the filter above, whether
                // it succeeded or failed.
                if (isRefreshing) {
                    isRefreshing = false;
                    listView2.onRefreshComplete();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏空内容提示
     *
     * @param isShow
     * @param text
     */
    public void showEmptyView(boolean isShow, String text) {
        // When text is null, only visibility changes, and the image and click action from the
        // previous call remain.
        if (isShow) {
            emptyImage.setVisibility(View.VISIBLE);
            if (text != null) {
                loadingText.setText(text);
                // The text is matched case-insensitively against known strings to choose image and
                // tap action. The no-wifi and no-network hints ignore taps, the login hint starts
                // login, and any other text retries loadFriendGroup.
                if (text.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0) {
                    emptyImage.setClickable(false);
                    emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
                } else if (text.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0) {
                    emptyImage.setClickable(false);
                    emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
                } else if (text.compareToIgnoreCase(context.getString(R.string.str_inbox_login_notify)) == 0) {
                    emptyImage.setClickable(true);
                    emptyImage.setImageResource(R.drawable.ic_gallery_empty_login);
                    emptyImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LoginManager manager = LoginManager.getInstance();
                            if (manager != null) {
                                if (!manager.isLoggedIn()) {
                                    // The tap re-checks login, so nothing happens if login
                                    // finished after the hint appeared.
                                    manager.login(false, 132, context);
                                }
                            }
                        }
                    });
                } else {
                    emptyImage.setImageResource(R.drawable.ic_gallery_empty);
                    emptyImage.setClickable(true);
                    emptyImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            loadFriendGroup();
                        }
                    });
                }
            }
            loadingText.setVisibility(View.VISIBLE);
        }
        else {
            emptyImage.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
        // The spinner is hidden in every case, so callers that want it must call showLoading(true)
        // after this method.
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Takes milliseconds. Example: 125000 gives second 125, seconds 5 and minutes 2, so "02:05" is
     * put into str_play_to. Anything under 60000 gives minutes 0 and the str_play_to_ex text with
     * no time. Minutes of 100 or more print with three digits.
     */
    private String formatTime(int time) {
        String totalTime = "";
        int second = time / 1000;
        int seconds = second % 60;
        int minutes = second / 60;
        if (minutes == 0) {
            totalTime = context.getString(R.string.str_play_to_ex);
        } else {
            StringBuilder builder = new StringBuilder()
                    .append(minutes < 10 ? "0" + minutes : minutes)
                    .append(":")
                    .append(seconds < 10 ? "0" + seconds : seconds);
            totalTime = String.format(context.getString(R.string.str_play_to), builder.toString());
        }
        return totalTime;
    }

    /**
     * Holds only a row count. getItem and getItemId return the position itself, and row content is
     * read from the outer profileItem.
     */
    private final class FriendAdapter extends BaseAdapter {
        private int count = 0;
        private LayoutInflater inflater;

        public FriendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.videobar_detail_list_item, null);
                holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);

                holder.nameText = (TextView) convertView.findViewById(R.id.tv_vb_name);
                holder.headIcon = (UserHeadIcon) convertView.findViewById(R.id.iv_head_icon);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_vb_dec);
                holder.roomCountText = (TextView) convertView.findViewById(R.id.tv_vb_room_count);
                // One shared listener serves every row; it finds the row's room through the tag
                // set during binding.
                holder.roomCountText.setOnClickListener(joinRoomClickListener);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_vb_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: count 21 and position 20 with hasMoreData true gives 20 % 20 == 0, so the
            // last row shows the loading footer instead of room data. The result is also kept in
            // the outer showLoadingFooter field.
            int nCount = count - 1;
            showLoadingFooter = (position > 0) &&
                                (position == count - 1) &&
                                (position < Integer.MAX_VALUE) &&
                                hasMoreData &&
                                (nCount % pageSize2 == 0);
            if (showLoadingFooter) {
                holder.loadingBar.setVisibility(View.VISIBLE);
                holder.ctrlText.setVisibility(View.VISIBLE);
            } else {
                holder.loadingBar.setVisibility(View.GONE);
                holder.ctrlText.setVisibility(View.GONE);
                // With no profileItem, a recycled row keeps whatever it showed before.
                if (profileItem != null) {
                    // Uses the adapter position directly, while the click handler subtracts one
                    // from the list position.
                    RoomInfo roomInfo = profileItem.roomList.get(position);
                    if (roomInfo != null) {
                        // tv_vb_count is not cached in the holder, so it is looked up on every
                        // bind.
                        convertView.findViewById(R.id.tv_vb_count).setVisibility(View.GONE);
                        holder.nameText.setText(roomInfo.name);
                        String gender = roomInfo.gender;
                        int defaultIconId = R.drawable.myinfo_default_icon;
                        // Every branch sets the badge, including clearing it, so a recycled row
                        // never keeps another user's gender icon. Only "f" changes the default
                        // head icon.
                        if (gender != null && gender.equalsIgnoreCase("f")) {
                            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
                            defaultIconId = R.drawable.myinfo_default_icon_f;
                        } else if (gender != null && gender.equalsIgnoreCase("m")) {
                            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
                        } else {
                            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        String usingUrl = KasUtil.getCachePath(roomInfo.headUrl);
                        // The context must implement IDispThumbnail, otherwise this cast throws.
                        holder.headIcon.loadView(roomInfo.headUrl,
                                (HttpThumbnailViewDispRunnable.IDispThumbnail) context, usingUrl, null, null,
                                defaultIconId);
                        String sUserName = StringUtils.parseName(roomInfo.jid);
                        holder.headIcon.setUserName(sUserName);
                        holder.roomCountText.setVisibility(View.VISIBLE);
                        // joinRoomClickListener reads this tag to find the room for the tapped
                        // member-count text.
                        holder.roomCountText.setTag(roomInfo);
                        String roomCount = roomInfo.memberCount + "/" + roomInfo.maxMemberCount;
                        holder.roomCountText.setText(
                                String.format(context.getResources().getString(R.string.str_member_count), roomCount));
                        holder.descText.setText(roomInfo.detail.description);
                        // playTime is in seconds; times 1000 turns it into the milliseconds
                        // formatTime expects.
                        int playSec = KasUtil.parseInt(roomInfo.playTime) * 1000;
                        String totalTime = formatTime(playSec);
                        holder.timeText.setText(totalTime);
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ProgressBar loadingBar;
            TextView ctrlText;

            TextView nameText;
            UserHeadIcon headIcon;
            TextView descText;
            TextView roomCountText;
            TextView timeText;
        }
    }

    /**
     * 加入房间响应事件
     */
    private View.OnClickListener joinRoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the RoomInfo set in getView; it is null for a row that was inflated but
            // not yet bound with room data, so no dialog opens.
            RoomInfo roomInfo = (RoomInfo) v.getTag();
            if (roomInfo != null) {
                new KasJoinRoomDialog(context, roomInfo, null).show4();
            }
        }
    };

}
