/*
 * Shows the private-message conversation with one user named by the intent extras, and lets the
 * current user send a reply or delete the whole history. Loading, sending and deleting are
 * requested through FriendManager and SNSManager. Their results come back as typed messages to
 * onMsg2, which updates the shared row counter, the status views and the flags isPaused,
 * hasMoreData and isDeleting. The adapter holds only a row count and reads each message from
 * FriendManager in reverse index order. When a batch fills whole pages, an extra top row acts as a
 * loading indicator, and scrolling to it requests the next page anchored at the message just below
 * it.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable.IDispThumbnail;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasEditorDialog.OnKasEditorCancelClickListener;
import com.jalvebex.video.widget.KasEditorDialog.OnKasEditorOkClickListener;
import com.jalvebex.video.widget.UserHeadIcon;

/**
 * Implements OnScrollListener so that reaching the top row can trigger loading of the next page of
 * messages.
 */
public class Activity_PersonalMSG extends Activity_CategoryBase implements OnClickListener, OnScrollListener
{
    private ListView msgListView = null;
    private MyAdapter msgAdapter = null;
    private Button submitButton = null;
    /**
     * Trimmed text of the last submitted reply, read again from the input box on each submit.
     */
    private String replyText = null;
    /**
     * Id of the conversation partner; onCreate closes the activity when it is missing, so later
     * code can rely on it being set.
     */
    private String userId = null;
    /**
     * Paging anchor: the id of the last loaded message, set by onScroll just before a next-page
     * request; null before that, and also passed to loadMsgList by requestMessages.
     */
    private String lastMsgId = null;
    /**
     * Partner's avatar URL and gender from the extras, used only to draw the partner's rows; a
     * gender of "f" selects the female default icon.
     */
    private String headIconUrl = null;
    private String gender = null;
    /**
     * Set while a history deletion is outstanding so a second confirmation sends no new request;
     * cleared when TYPE_DELHISTORYMSG_COMPLETE arrives.
     */
    private boolean isDeleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_msg_page);

        // 如果未正确初始化程序，则直接返回
        if (!VideoBoxApp.mbInited)
        {
            finish();
            return;
        }

        // context and selectedIndex are base-class fields; onMsg2 compares selectedIndex against
        // lastPageIndex before handling any message.
        context = this;
        selectedIndex = 24;
        Bundle extra = getIntent().getExtras();
        if (extra != null)
        {
            userId = extra.getString("com.jalvebex.video.userid");
            headIconUrl = extra.getString("com.jalvebex.video.headicon");
            gender = extra.getString("com.jalvebex.video.gender");
        }
        // Without a partner id there is no conversation to show, so the activity closes before any
        // view is set up.
        if (userId == null)
        {
            finish();
            return;
        }
        initViews();
        KasUtil.hideSoftInput(this);
        requestMessages();
    }

    /**
     * Starts the first load of the conversation, whose results arrive later through onMsg2 as
     * TYPE_GETMSGLIST_* messages. Here only the offline and logged-out cases are handled, by
     * showing a status text and cutting the list to zero rows; if LoginManager has no instance,
     * nothing happens.
     */
    private void requestMessages()
    {
        if (KasUtil.isNetworkAvailable())
        {
            LoginManager manager = LoginManager.getInstance();
            if (manager != null)
            {
                if (!manager.isLoggedIn())
                {
                    showStatus(true, getString(R.string.str_inbox_login_notify));
                    updateAdapterCount(0);
                }
                else
                {
                    FriendManager.getInstance().loadMsgList(userId, lastMsgId, true, false);
                }
            }
        }
        else
        {
            // counter is reset as well so paging and the delete check, which both read counter,
            // match the emptied list.
            showStatus(true, getString(R.string.s_no_available_network));
            counter = 0;
            updateAdapterCount(counter);
        }
    }

    /**
     * Binds the title bar, input row, empty-state views and list from the layout set in onCreate.
     * onCreate only gets here after reading a user id from the extras, so the extras bundle is
     * present.
     */
    private void initViews()
    {
        String title = getIntent().getExtras().getString("com.jalvebex.video.videotitle");
        // 初始化头部
        if (title == null || title.length() <= 0)
        {
            title = getString(R.string.STR_PERSONAL_MSG);
        }
        initTitleBar(title);
        // The title bar's left button is reused as the delete-history button, which first asks for
        // confirmation.
        leftButton.setBackgroundResource(R.drawable.btn_delete);
        leftButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteDialog();
            }
        });
        // 输入框
        searchEditText = (EditText) findViewById(R.id.et_review);
        searchEditText.setHint(R.string.str_input_text_hint);
        // 提交按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(submitClickListener);
        // 语音提交按钮
        Button audioButton = (Button) findViewById(R.id.btn_audio);
        audioButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startVoiceSearch();
            }
        });
        // 无数据时显示
        headerImage = (ImageView) findViewById(R.id.iv_empty);
        // Tapping the empty-state image retries the load when online; offline it only toasts, and
        // only while the activity is in the foreground.
        headerImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (KasUtil.isNetworkAvailable())
                {
                    requestMessages();
                }
                else
                {
                    if (!inBackground)
                    {
                        Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        statusText = (TextView) findViewById(R.id.tv_empty);
        loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
        // 消息列表
        msgListView = (ListView) findViewById(R.id.list);
        msgListView.setScrollingCacheEnabled(false);
        msgAdapter = new MyAdapter(context);
        msgListView.setAdapter(msgAdapter);
        // ListView shows the rl_empty layout, holding this image, text and progress bar, whenever
        // the adapter count is zero.
        msgListView.setEmptyView(findViewById(R.id.rl_empty));
        msgListView.setOnScrollListener(this);
        // The status text starts hidden until a load result decides what to show.
        showStatus(false, null);
    }

    /**
     * Asks the server to delete the whole history with this user. Nothing is sent when a delete is
     * already running, when counter is zero or when the user is logged out; the outcome comes back
     * as TYPE_DELHISTORYMSG_COMPLETE.
     */
    private void deleteAllMessages()
    {
        if (isDeleting)
        {
            return;
        }
        if (KasUtil.isNetworkAvailable())
        {
            LoginManager manager = LoginManager.getInstance();
            if (manager != null)
            {
                if (!manager.isLoggedIn())
                {
                    showStatus(true, getString(R.string.str_inbox_login_notify));
                    updateAdapterCount(0);
                }
                else if (counter > 0)
                {
                    // The flag is set before the request so repeated confirmations are ignored;
                    // the same completion message dismisses the deleting progress.
                    isDeleting = true;
                    showProgress(getString(R.string.STR_DELETING));
                    FriendManager.getInstance().deleteHistoryMsg(userId);
                }
            }
        }
        else
        {
            showStatus(true, getString(R.string.s_no_available_network));
            counter = 0;
            updateAdapterCount(counter);
        }
    }

    /**
     * Confirmation dialog for deleting the history; only OK triggers the delete, and the cancel
     * handler adds no action of its own.
     */
    private void showDeleteDialog()
    {
        final KasEditorDialog dialog = new KasEditorDialog(context);
        String msg = getString(R.string.STR_PERSONAL_MSG_DEL_HISTORY);
        dialog.setOkClickListener(new OnKasEditorOkClickListener()
        {
            @Override
            public void onOkClick(View v)
            {
                dialog.dismiss();
                deleteAllMessages();
            }
        });

        dialog.setCancelClickListener(new OnKasEditorCancelClickListener()
        {
            @Override
            public void onCancelClick(View v)
            {
            }
        });

        dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
        dialog.showMessage(msg);
        dialog.show2();
    }

    /*** 输入框编辑后，提交按钮点击响应 */
    private OnClickListener submitClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // isDataDirty stays true from TYPE_SENDMESSAGE_START until its completion, so taps
            // during a send are ignored and the reply is not sent twice.
            if (!isDataDirty)
            {
                replyText = searchEditText.getText().toString();
                if (replyText != null)
                {
                    replyText = replyText.trim();
                }
                // Text that is empty after trimming, such as only spaces, is rejected with a toast
                // and never sent.
                if (replyText == null || replyText.length() <= 0)
                {
                    Toast.makeText(context, getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 网络未连接状态
                    KasUtil.hideSoftInput(Activity_PersonalMSG.this);
                    if (KasUtil.isNetworkAvailable())
                    {
                        LoginManager manager = LoginManager.getInstance();
                        if (manager != null)
                        {
                            if (!manager.isLoggedIn())
                            {
                                // A logged-out user is sent to login instead of sending; the typed
                                // text stays in the box.
                                manager.login(false, 118, context);
                            }
                            else
                            {
                                // The outcome arrives through onMsg2 as TYPE_SENDMESSAGE_START and
                                // TYPE_SENDMESSAGE_COMPLETE.
                                SNSManager.getInstance().sendMessage(userId, replyText);
                            }
                        }
                    }
                    else
                    {
                        if (!inBackground)
                        {
                            Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * The adapter keeps no data of its own, so setting its count and notifying is how every change
     * of visible rows reaches the list.
     */
    private void updateAdapterCount(int count)
    {
        if (msgAdapter != null)
        {
            msgAdapter.setCount(count);
            msgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the latest messages after a successful send. Skipped while isPaused is set, which
     * onMsg2 keeps true from the start of a list load until it ends, so loads do not overlap; a
     * null LoginManager does not block it here, unlike requestMessages.
     */
    private void refreshMessages()
    {
        if (isPaused)
        {
            return;
        }
        if (KasUtil.isNetworkAvailable())
        {
            LoginManager manager = LoginManager.getInstance();
            if (manager == null || manager.isLoggedIn())
            {
                FriendManager.getInstance().refreshGetMsgList2();
            }
        }
        else
        {
            if (!inBackground)
            {
                Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests the page after lastMsgId, which onScroll sets just before calling this; results
     * come back through the same TYPE_GETMSGLIST_* messages as the first load.
     */
    private void loadNextPage()
    {
        // 网络未连接状态
        if (KasUtil.isNetworkAvailable())
        {
            LoginManager manager = LoginManager.getInstance();
            if (manager == null || manager.isLoggedIn())
            {
                FriendManager.getInstance().nextPageMsgList2(lastMsgId);
            }
        }
        else
        {
            if (!inBackground)
            {
                Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /************************************************************************/
    /* Overrides method */
    /************************************************************************/

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page type 24 is the same index onCreate stores in selectedIndex.
        setPageType(24);
        kasAnalyse.logSimpleEvent("VIEW_PersonalMSG");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the keyboard so it does not stay up over the next screen.
        KasUtil.hideSoftInput(this);
    }

    @Override
    protected void onDestroy()
    {
        // Drops references to the adapter, views and conversation data, and resets the base-class
        // isDataDirty flag.
        super.onDestroy();
        if (msgAdapter != null)
        {
            msgAdapter = null;
        }
        msgListView = null;
        submitButton = null;
        replyText = null;
        isDataDirty = false;
        userId = null;
        lastMsgId = null;
        headIconUrl = null;
        gender = null;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId)
        {
            default:
                break;
        }
    }

    @Override
    public void onMsg2(IMsg message)
    {

        // Messages are handled only when selectedIndex equals lastPageIndex; otherwise the return
        // also skips the super call at the end, so the base class does not see them either.
        if (selectedIndex != lastPageIndex) return;
        switch (message.getType())
        {

            // A send has started: block further submits and show the adding progress until
            // completion.
            case TYPE_SENDMESSAGE_START:
                isDataDirty = true;
                showProgress(getString(R.string.STR_ADDING));
                break;
            case TYPE_SENDMESSAGE_COMPLETE:
                isDataDirty = false;
                dismissProgressFor(getString(R.string.STR_ADDING));
                // An extra of 0 means success: the input is cleared and the list refreshed to show
                // the new reply; any other value keeps the text for a retry.
                if (message.getExtra() == 0)
                {
                    searchEditText.setText("");
                    refreshMessages();
                }
                else
                {
                    Toast.makeText(context, R.string.STR_REPLY_MESSAGE_FAILED, Toast.LENGTH_SHORT).show();
                }
                break;

            // A list load has begun, and isPaused blocks refreshes until DB_READY or COMPLETE
            // clears it. The message code is the row count to show now, and incrementCounter adds
            // the loading row when that count fills whole pages.
            case TYPE_GETMSGLIST_START:
            {
                isPaused = true;
                showLoading(isPaused | hasMoreData);
                counter = message.getCode();
                incrementCounter();
                // 更新记录计数
                updateAdapterCount(counter);
            }
                break;
            case TYPE_GETMSGLIST_DB_READY:
            {
                if (message.getExtra() == 0)
                {
                    int code = message.getCode();
                    // 去掉数据编号加权值
                    if (counter > 0 && hasMoreData)
                    {
                        // While a next page was being fetched, the loading row is still counted,
                        // so it is removed; with pageSize 20, counter 41 becomes 40.
                        counter--;
                    }
                    // A positive code means stored data is ready, so FriendManager is asked to
                    // query it and isPaused stays set until the COMPLETE message; otherwise the
                    // current rows or a no-data status are shown and loading ends here.
                    if (code > 0)
                    {
                        FriendManager.getInstance().query();
                    }
                    else
                    {
                        if (counter > 0)
                        {
                            updateAdapterCount(counter);
                        }
                        else
                        {
                            showStatus(true, getString(R.string.STR_NO_DATA));
                        }
                        isPaused = false;
                    }
                }
                else
                {
                    showStatus(true, getString(R.string.STR_NO_DATA));
                    isPaused = false;
                }
                // Whatever the outcome, the next-page request is over, so onScroll may start
                // another one.
                hasMoreData = false;
                showLoading(false);
            }
                break;
            // Final list result. On success the code is the number of loaded messages, and a full
            // multiple of pageSize gets one extra loading row: with pageSize 20, a code of 40
            // gives counter 41 with batchReached true, while 35 stays 35 with batchReached false.
            case TYPE_GETMSGLIST_COMPLETE:
            {
                hasMoreData = false;
                isLoadingInProgress = false;
                showLoading(false);
                if (message.getExtra() == 0)
                {
                    counter = message.getCode();
                    // 没有获得数据
                    if (counter <= 0)
                    {
                        KasLog.debug("Activity_PersonalMSG", "=====no video");
                        showStatus(true, getString(R.string.STR_NO_DATA));
                    }
                    else
                    {
                        showStatus(false, null);
                        KasLog.debug("Activity_PersonalMSG", "=====count:" + counter);
                        incrementCounter();
                    }
                    KasLog.info("Activity_PersonalMSG", "check search, end search");
                    // 更新记录计数
                    updateAdapterCount(counter);
                }
                else
                {
                    // Any non-zero extra shows the network-busy status; counter and the adapter
                    // are left as they were.
                    showStatus(true, getString(R.string.s_network_busy));
                }
                // Loading is over on both paths, so refreshMessages works again.
                isPaused = false;
                break;
            }
            case TYPE_DELHISTORYMSG_COMPLETE:
            {
                dismissProgressFor(getString(R.string.STR_DELETING));
                // On success the list is loaded again from the server to show the emptied
                // conversation; on failure the old rows stay.
                if (message.getExtra() == 0)
                {
                    Toast.makeText(context, R.string.str_delhistorymsg_sucess, Toast.LENGTH_SHORT).show();
                    requestMessages();

                }
                else
                {
                    Toast.makeText(context, R.string.str_delhistorymsg_failed, Toast.LENGTH_SHORT).show();
                }
                // Cleared on both outcomes so the user can try again.
                isDeleting = false;
                break;
            }
            default:
                break;
        }
        // The base class handles every message that passed the page check, after this page has.
        super.onMsg2(message);
    }

    /**
     * Adds one row for the loading indicator when counter is a positive whole multiple of
     * pageSize, meaning the last batch was full, and records this in batchReached for getView and
     * onScroll. The MAX_VALUE check keeps the increment from overflowing. With pageSize 20, 20
     * becomes 21, while 0, 19 and 21 stay unchanged with batchReached false.
     */
    @Override
    protected void incrementCounter()
    {
        if (counter < Integer.MAX_VALUE && (counter % pageSize) == 0 && counter > 0)
        {
            counter++;
            KasLog.debug("Activity_PersonalMSG", "+++++count:" + counter);
            batchReached = true;
        }
        else
        {
            batchReached = false;
        }
    }

    /**
     * Adapter that stores only a row count; each row's message is fetched from FriendManager in
     * getView in reverse order, so FriendManager index 0 is drawn at the bottom.
     */
    private final class MyAdapter extends BaseAdapter
    {
        /**
         * Caches one row's child views so recycled rows skip findViewById; each row holds a
         * partner bubble, an own bubble and a loading indicator, and getView chooses which to
         * show.
         */
        private class ViewHolder
        {
            UserHeadIcon headIcon;
            TextView friendMsgText;
            TextView friendMsgTime;
            RelativeLayout friendMsgLayout;
            UserHeadIcon myHeadIcon;
            TextView myMsgTime;
            TextView myMsgText;
            TextView loadingTip;
            RelativeLayout myMsgLayout;
            ProgressBar progressBar;

        }

        private LayoutInflater inflater;
        private int count = 0;

        public MyAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Called through updateAdapterCount, which also notifies the list.
         */
        public void setCount(int counter)
        {
            count = counter;
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows carry no item object, so the position itself serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds or reuses a row, then shows it either as the loading indicator, as the
            // partner's message or as the user's own message.
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.personal_page_list_item, null);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.loadingTip = (TextView) convertView.findViewById(R.id.tv_ctrl);
                holder.headIcon = (UserHeadIcon) convertView.findViewById(R.id.friend_headicon);
                holder.headIcon.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Reads the row position that getView stores as this view's tag.
                        int position = (Integer) v.getTag();
                        final String userId = FriendManager.getInstance().getRelationItem(position).userId;
                        KasUtil.startUserInfoActivity(Activity_PersonalMSG.this.context, userId, null);
                    }
                });
                // setOnClickListener makes the view clickable, and this turns that back off, so
                // the avatar takes no taps.
                holder.headIcon.setClickable(false);
                holder.friendMsgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_friend_msg);
                holder.friendMsgText = (TextView) convertView.findViewById(R.id.tv_friend_msg);
                holder.friendMsgTime = (TextView) convertView.findViewById(R.id.tv_friend_msg_time);
                holder.myHeadIcon = (UserHeadIcon) convertView.findViewById(R.id.my_headicon);
                holder.myMsgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_my_msg);
                holder.myMsgText = (TextView) convertView.findViewById(R.id.tv_my_msg);
                holder.myMsgTime = (TextView) convertView.findViewById(R.id.tv_my_msg_time);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // 如果activity己经关闭则不再加载数据
            if (Activity_PersonalMSG.this.isFinishing())
            {
                // Rows requested while the activity is finishing are returned without binding any
                // data.
                return convertView;
            }
            // 判断是否是组的最后一项
            int groupItemsCount = counter - 1;
            // Row 0 is the loading row only when batchReached is set and counter minus that row is
            // a whole multiple of pageSize. With pageSize 20, counter 41 gives 40 % 20 == 0, so
            // row 0 shows the progress bar; at counter 35, batchReached is false and row 0 is a
            // message.
            isLoadingMore = (position == 0) && (batchReached) && ((groupItemsCount % pageSize) == 0);
            KasLog.info("Activity_PersonalMSG", "getView Position = " + position + ", isloading  " + isLoadingMore);
            if (isLoadingMore)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingTip.setVisibility(View.VISIBLE);
                holder.friendMsgLayout.setVisibility(View.GONE);
                holder.myMsgLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingTip.setVisibility(View.GONE);
                holder.friendMsgLayout.setVisibility(View.VISIBLE);
                holder.myMsgLayout.setVisibility(View.VISIBLE);
                // The tag lets the avatar click listener find its row.
                holder.headIcon.setTag(Integer.valueOf(position));
                // Rows map to FriendManager indexes in reverse: with 21 rows, row 1 reads index 19
                // and row 20 reads index 0; without a loading row, row 0 reads the highest index.
                MsgInfo msgInfo = FriendManager.getInstance().getMsgInfo(getCount() - position - 1);
                if (msgInfo != null)
                {
                    KasLog.info("Activity_PersonalMSG", "msgInfo.mMsgType = " + msgInfo.type);
                    // A type of "1" marks a message sent by the current user; any other value is
                    // drawn as from the partner.
                    boolean isSelf = msgInfo.type.equalsIgnoreCase("1");
                    String timeText = KasUtil.formatMessageTime(KasUtil.parseLong(msgInfo.createdTime));
                    String contentText = KasUtil.normalizeText(msgInfo.content);
                    if (isSelf)
                    {
                        // The user's own avatar and gender come from saved preferences, unlike the
                        // partner's, which come from the intent extras.
                        String gender = SharedPreference_Manager.getInstance().getGender();
                        int defaultId = R.drawable.myinfo_default_icon;
                        if (gender != null && gender.equalsIgnoreCase("f"))
                        {
                            defaultId = R.drawable.myinfo_default_icon_f;
                        }
                        String headUrl = SharedPreference_Manager.getInstance().getHeadIconUrl();
                        String key = KasUtil.urlToKey(headUrl);
                        holder.myHeadIcon.loadView(headUrl, (IDispThumbnail) Activity_PersonalMSG.this.context, key, null, null,
                                defaultId);
                        holder.friendMsgLayout.setVisibility(View.GONE);
                        holder.myMsgLayout.setVisibility(View.VISIBLE);
                        // Content passes through KasUtil.normalizeText and is then rendered as
                        // HTML.
                        holder.myMsgText.setText(Html.fromHtml(contentText));
                        holder.myMsgTime.setText(timeText);
                    }
                    else
                    {
                        holder.friendMsgLayout.setVisibility(View.VISIBLE);
                        holder.myMsgLayout.setVisibility(View.GONE);
                        int defaultId = R.drawable.myinfo_default_icon;
                        if (Activity_PersonalMSG.this.gender != null && Activity_PersonalMSG.this.gender.equalsIgnoreCase("f"))
                        {
                            defaultId = R.drawable.myinfo_default_icon_f;
                        }
                        // The partner avatar's cache key comes from KasUtil.encode, whereas the
                        // own avatar above uses urlToKey.
                        String key = KasUtil.encode(Activity_PersonalMSG.this.headIconUrl);
                        holder.headIcon.loadView(Activity_PersonalMSG.this.headIconUrl, (IDispThumbnail) Activity_PersonalMSG.this.context, key,
                                null, null, defaultId);
                        holder.friendMsgText.setText(Html.fromHtml(contentText));
                        holder.friendMsgTime.setText(timeText);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The scroll state is passed on to the base class's setScrollState.
        setScrollState(view,scrollState);
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Starts loading the next page when the top row is visible and is the loading row: counter
        // above 1, counter minus that row a multiple of pageSize, and batchReached set.
        // hasMoreData is set at once so repeated scroll callbacks send one request until DB_READY
        // or COMPLETE clears it.
        if ((firstVisibleItem == 0) && (counter > 1) && (counter < Integer.MAX_VALUE) && (((counter - 1) % pageSize) == 0)
                && batchReached && !hasMoreData)
        {
            hasMoreData = true;
            KasLog.info("Activity_PersonalMSG", "=====next page node count:" + counter);
            // With the loading row counted, index counter - 2 is the last loaded message, shown
            // just below that row; its id anchors the next page, so counter 41 reads index 39.
            MsgInfo mi = FriendManager.getInstance().getMsgInfo(counter - 2);
            KasLog.info("Activity_PersonalMSG", "mMsgid = " + mi.msgId);
            lastMsgId = mi.msgId;
            loadNextPage();
        }
        
    }

}
