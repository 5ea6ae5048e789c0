/*
 * Runs inline video playback inside a scrolling list of channel or topic rows, together with the
 * row binding, subscribe, vote and comment actions around it. A host screen makes one tool per
 * list and passes a source type, which picks the row sizes, layouts and the host activity that
 * gets the playing index. initHolderViews fills each row's ViewHolder once; bindView or bindItem
 * then fill it and, through updateHolder, keep the one embedded player attached to the row at
 * playingIndex. Clicks pass network checks, then startChannelPlayback or startTopicPlayback stop
 * any current play, register this tool with PlayEngineMgr and add a new EmbededPlayer;
 * stopPlayback and release take it down. Subscription results arrive through onMsg2 while the
 * MsgManager registration made in init or onResume is held; onPause and release drop it.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.player.EmbededPlayer;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.player.PopupPlayer;
import com.jalvebex.video.slidingmenu.SlidingMenu;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.ui.Activity_NewOnlineSummary;
import com.jalvebex.video.ui.Activity_OnlineVideoDetail;
import com.jalvebex.video.ui.Activity_OnlineVideoSummery;
import com.jalvebex.video.ui.Activity_TopicDetail;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.GSensorListener;
import com.jalvebex.video.utils.GSensorManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频播放辅助类
 */
public final class TopicAdapterTool implements IMsgCallback {

    /**
     * The host screen. It is cast to Activity, to the host activity the source type names, and to
     * HttpThumbnailViewDispRunnable.IDispThumbnail when rows are bound, so it must be all of these
     * for the paths that use it.
     */
    private Context context = null;

    /**
     * Progress of the current item. stopPlayback, playChannelAt and playTopicAt clear all three
     * before a new item starts; onStatusPrepare sets hasStarted and onStatusComplete sets
     * hasFinished.
     */
    public boolean hasStarted = false;
    public boolean hasFinished = false;
    public boolean hasError = false;
    public boolean isDetached = false;

    public NetworkEngine.KasTaskNode taskNode = null;

    public boolean isSwitching = false;

    /** Play state the embedded and full-screen players keep here while they own the item. */
    public boolean isPrepared = false;
    public boolean hasPrepared = false;
    public boolean isStarting = false;
    public boolean isStopped = false;
    public boolean isLoading = false;
    public boolean isPlaying = false;
    public boolean ignoreFullScreen = false;
    public boolean playFinished = false;
    public boolean prepared = false;
    public boolean interrupted = false;
    public boolean exiting = false;
    public boolean uriReady = false;

    /**
     * Play list of the current topic. setTopicItems builds it from a VideoNode list,
     * onPlayListResult loads it from DBManager_Topic, and reset clears it. It is null until one of
     * these runs.
     */
    private TopicItem topicItem = null;
    /**
     * Index of the playing video inside topicItem.players. This differs from playingIndex, which
     * is the list row. getCurrentIndex, getPlayIndex and their setters all read and write this
     * same field.
     */
    private int currentPosition = 0;
    /**
     * List row that holds the player, or -1. updateHolder compares it with each row's index tag,
     * and onChannelClick and onTopicClick ignore a click on this row.
     */
    private int playingIndex = -1;
    /**
     * Holder of the playing row. updateHolder or startChannelPlayback sets it, and stopPlayback
     * uses it to show the cover again and refresh the flag and period views.
     */
    private ViewHolder playingHolder = null;
    private ChannelItem playingChannel = null;

    /**
     * Handle returned by MsgManager.addCallback, null while unregistered. The null check in
     * onResume keeps this tool from registering twice.
     */
    private String msgHandle = null;
    /**
     * isWaitingVote changes only through setWaiting. isWaitingSubscribe is set by
     * TYPE_SUBSCRIBE_START and cleared by TYPE_SUBSCRIBE_COMPLETE, and while it is set subscribe
     * requests are dropped.
     */
    private boolean isWaitingVote = false;
    private boolean isLoadingMore = false;
    private boolean isWaitingSubscribe = false;

    private boolean isPaused = false;
    /**
     * Thumbnail size that init computes and that initHolderViews applies to every row's thumbnail
     * view and layout.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Read by onPause: on a network other than wifi, true stops playback and false only pauses it.
     * A vote or subscribe that opens the login clears it; onResume and setAutoPlay set it again.
     */
    private boolean canAutoPlay = true;

    private View container = null;
    /**
     * Chooses branches throughout the class. The shown code compares it with 13, 39, 43, 44, 46,
     * 48 and 49; any other value takes the default paths.
     */
    private int sourceType = 0;
    private VideoInfo videoInfo = null;
    private EmbededPlayer embeddedPlayer = null;
    private PopupPlayer popupPlayer = null;

    private ListView listView = null;
    private KasShare share = null;

    /**
     * The listener comes from the host and the manager is made in init. release drops the manager
     * only when a listener was set and has been unregistered.
     */
    private GSensorListener sensorListener = null;
    private GSensorManager sensorManager = null;

    /**
     * Set by the host while a full-screen player exists. onResume and onPause send their work to
     * it instead of the embedded player, and onPlayComplete releases it after the last video.
     */
    private FullScreenPlayer fullScreenPlayer = null;

    /**
     * Channel whose subscribe result onMsg2 writes back into state, isSubscribed and the
     * databases. onSubscribeClick replaces it only while no subscribe is waiting; restoreChannel
     * sets it to the playing channel.
     */
    private ChannelItem pendingChannel = null;

    /**
     * Given to each embedded player as it is created. A listener set while a player runs reaches
     * only the next player started here.
     */
    private EmbededPlayer.onFloatBarrageClick barrageClickListener = null;

    /**
     * Views of one list row. initHolderViews fills it and stores it as the row view's tag. Fields
     * stay null where the layout lacks the matching id, so the bind code checks most of them.
     */
    public static class ViewHolder {
        public RelativeLayout emptyLayout;
        public ImageView emptyIcon;
        public TextView emptyText;
        public ProgressBar emptyLoading;

        public RelativeLayout convertLayout;
        public ProgressBar loadingBar;
        public TextView ctrlText;

        public RelativeLayout coverLayout;
        public TextView nameText;
        public TextView descText;
        public RelativeLayout textLayout;

        public LinearLayout titleLayout;
        public HttpThumbnailView thumbnailView;

        public RelativeLayout thumbnailLayout;
        public ImageView clickPlayIcon;
        public TextView periodText;
        public ImageView flagIcon;

        public RelativeLayout ownerLayout;        // 频道信息
        public HttpThumbnailView headIcon;
        public TextView channelText;
        public TextView countText;
        public TextView subscribeText;

        public RelativeLayout bottomLayout;
        public TextView ksChannelPeriodText;
        public TextView commentCountText;

        // Names the screens use for the views above; initHolderViews sets both.
        public View playButton;
        public View titleView;
        public HttpThumbnailView posterView;
        public ImageView playIcon;
        public ProgressBar footerProgress;
        public TextView footerText;
        public RelativeLayout statusLayout;
        public ProgressBar loadingProgress;
        public ImageView errorIcon;
        public TextView messageView;
        public RelativeLayout contentLayout;
        public TextView titleText;
        public View extraLayout;
        public View moreLayout;
        public TextView subscribeButton;
        public TextView subscribeView;
        public TextView commentCountView;
    }

    public TopicAdapterTool(Context context, int sourceType, ListView listView, KasShare share) {
        // sourceType is assigned before init runs, because init reads it to size the rows.
        this.sourceType = sourceType;
        this.listView = listView;
        this.share = share;
        init(context);
    }

    /**
     * container is the pager or sliding menu around the list, whose swipes are turned off while
     * the player is full screen or dragged; null when there is none.
     */
    public TopicAdapterTool(Context context, View container, int sourceType, ListView listView, KasShare share) {
        this(context, sourceType, listView, share);
        // Assigned after init, which does not use it. setFullScreen reads it to turn the
        // container's swipes off and on.
        this.container = container;
    }

    /** 初始化 */
    private void init(Context context) {
        this.context = context;
        sensorManager = new GSensorManager(context);
        // Registers for subscribe messages at once. The handle is kept so onPause and release can
        // remove it.
        msgHandle = MsgManager.getInstance().addCallback(this);

        // Type 46 rows span the whole screen width; other rows lose the channel_item_margin. The
        // height keeps 16:9 with integer division: a width of 1080 gives 1080*9/16 = 607.
        if (sourceType == 46) {
            itemWidth = VideoBox.getScreenWidth();
            itemHeight = itemWidth * 9 / 16;
        } else {
            itemWidth = VideoBox.getScreenWidth() - this.context.getResources().getDimensionPixelSize(R.dimen.channel_item_margin);
            itemHeight = itemWidth * 9 / 16;
        }
    }

    /** 恢复界面 */
    public void onResume() {
        // canAutoPlay is restored, so a pause that follows the login opened by a vote or subscribe
        // stops playback again on mobile.
        canAutoPlay = true;
        isPaused = false;

        // Only one player gets its action buttons rebound. The full-screen player comes first when
        // both exist.
        if (fullScreenPlayer != null) {
            fullScreenPlayer.bindActionButtons();
        } else if (embeddedPlayer != null) {
            embeddedPlayer.bindActionButtons();
        }

        if (msgHandle == null) {
            msgHandle = MsgManager.getInstance().addCallback(this);
        }
    }

    /** 暂停界面 */
    public void onPause() {
        isPaused = true;

        // Removing the callback means subscribe messages that arrive while paused are not handled
        // here. onResume registers again.
        if (msgHandle != null) {
            MsgManager.getInstance().removeCallback(msgHandle);
            msgHandle = null;
        }

        if (fullScreenPlayer != null) {
            fullScreenPlayer.pauseActivity(true);
        } else if (embeddedPlayer != null) {
            // On a network other than wifi, with autoplay allowed, playback stops fully: the
            // player is removed and the host gets index -1. After a vote or subscribe opened the
            // login, the player is only paused instead.
            if (!KasUtil.isWifiConnected(context) && canAutoPlay) {
                stopPlayback();
            } else {
                embeddedPlayer.pausePlayback();
            }
        }
    }

    /** 设置传感器监听 */
    public void setSensorListener(GSensorListener sensorListener) {
        this.sensorListener = sensorListener;
    }

    public GSensorListener getSensorListener() {
        return sensorListener;
    }

    /** 获得传感器管理 */
    public GSensorManager getSensorManager() {
        return sensorManager;
    }

    /** 同步播放索引位置 */
    public void syncPlayPosition() {
        // Sends currentPosition, the video index inside the topic, to the host of the given type.
        // Types other than 46, 48 and 49 are not told.
        if (sourceType == 46) {
            setHostPlayIndex(getCurrentPosition());
        } else if (sourceType == 49) {
            ((Activity_NewOnlineSummary) context).setPlayingIndex(getCurrentPosition());
        } else if (sourceType == 48) {
            ((Activity_OnlineVideoSummery) context).setCurrentIndex(getCurrentPosition());
        }
    }

    /** 同步播放索引位置(显示) */
    public void syncPlayPositionOnShow() {
        // Does the same work as syncPlayPosition, for the moment the screen is shown.
        if (sourceType == 46) {
            setHostPlayIndex(getCurrentPosition());
        } else if (sourceType == 49) {
            ((Activity_NewOnlineSummary) context).setPlayingIndex(getCurrentPosition());
        } else if (sourceType == 48) {
            ((Activity_OnlineVideoSummery) context).setCurrentIndex(getCurrentPosition());
        }
    }

    /** Hands the index to the type-46 host: the topic page or the video page. */
    public void setHostPlayIndex(int index) {
        // Any context that is not Activity_TopicDetail is cast to Activity_OnlineVideoDetail, so a
        // type 46 host must be one of the two.
        if (context instanceof Activity_TopicDetail) {
            ((Activity_TopicDetail) context).setPlayingIndex(index);
        } else {
            ((Activity_OnlineVideoDetail) context).setPlayIndex(index);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /** 完成播放 */
    public void onPlayComplete() {
        // Acts only when the last video of the list is the current one. For example, with 5
        // players and currentPosition 4, the full-screen player is released and, if an embedded
        // player remains, the type 46 or 48 host gets index 5, one past the last; type 49 is not
        // told.
        if (topicItem != null && topicItem.players != null && getCurrentPosition() == topicItem.players.size() - 1) {
            if (fullScreenPlayer != null) {
                fullScreenPlayer.releaseP2P2(true);
                fullScreenPlayer = null;
            }

            if (embeddedPlayer != null) {
                if (sourceType == 46) {
                    setHostPlayIndex(topicItem.players.size());
                } else if (sourceType == 48) {
                    ((Activity_OnlineVideoSummery) context).setCurrentIndex(topicItem.players.size());
                }
            }
        }
    }

    /** 停止视频播放 */
    public void stopPlayback() {
        // The order matters. The player is removed first, the row cover is shown, the flags are
        // cleared, and playingIndex becomes -1 before the icons refresh and the host sync, so the
        // host always receives -1 here. playingHolder itself is kept.
        releaseEmbeddedPlayer();

        if (playingHolder != null) {
            playingHolder.coverLayout.setVisibility(View.VISIBLE);
        }

        hasStarted = false;
        hasFinished = false;
        hasError = false;

        playingIndex = -1;

        // Does nothing when no row was ever recorded, because updateStateIcons returns on a null
        // holder.
        updateStateIcons(playingHolder);

        if (sourceType == 46) {
            setHostPlayIndex(playingIndex);
        } else if (sourceType == 48) {
            ((Activity_OnlineVideoSummery) context).setCurrentIndex(playingIndex);
        } else if (sourceType == 49) {
            ((Activity_NewOnlineSummary) context).setPlayingIndex(playingIndex);
        }
    }

    /** 释放内存 */
    public void release() {
        // Tears down the player, the message callback and the sensor in turn.
        // PlayEngineMgr.destroy comes last, after the embedded player has released its task.
        releaseEmbeddedPlayer();

        if (msgHandle != null) {
            MsgManager.getInstance().removeCallback(msgHandle);
            msgHandle = null;
        }

        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregister(sensorListener);
            sensorManager = null;
        }

        PlayEngineMgr.destroy();
    }

    /** 点击频道 */
    public void onChannelClick(View view, final BaseAdapter adapter, final ChannelItem channel,
                               int position) {
        // view must be the thumbnail view. updateHolder tags it with the thumbnail layout, and
        // that layout is tagged with the row index. position is the video index inside the topic
        // and becomes currentPosition. adapter may be null, as it is from playChannelAt.
        if (channel == null || position < 0) {
            return;
        }

        RelativeLayout layout = (RelativeLayout) view.getTag();
        final int index = (Integer) layout.getTag();
        final int arrIndex = position;
        final RelativeLayout relativeLayout = layout;

        if (index == playingIndex) {
            KasLog.debug("TopicAdapterTool", "already click to play");
            return;
        } else if (KasUtil.isMobileNetwork() && !KasConfigManager.getInstance().wifiConnected && KasConfigManager.getInstance().mobileConnected) {
            new AlertDialog.Builder(context).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(context.getString(R.string.app_name)).setMessage(context.getString(R.string.str_open_3G_connection))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KasConfigManager.getInstance().enabled = false;
                            startChannelPlayback(index, relativeLayout, adapter, channel, arrIndex);
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
            return;
        } else if (!KasUtil.isNetworkAvailable()) {
            new AlertDialog.Builder(context).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(context.getString(R.string.str_cannot_online_playback))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        } else {
            startChannelPlayback(index, relativeLayout, adapter, channel, arrIndex);
        }
    }

    // 从position处播放视频列表
    private void startChannelPlayback(int index, RelativeLayout relativeLayout, BaseAdapter adapter, ChannelItem channel, int arrIndex) {
        // Stops the old player first, so only one embedded player exists and the old row gets its
        // cover back before the new row's state is recorded.
        stopPlayback();
        currentPosition = arrIndex;
        playingIndex = index;
        playingChannel = channel;

        // Registers this tool as the engine's topic adapter, so that engine callbacks for the new
        // play reach these fields.
        PlayEngineMgr.getInstance(context).setTopicAdapter(this);

        relativeLayout.findViewById(R.id.rl_cover).setVisibility(View.GONE);
        // The row is recorded for stopPlayback, as a rebind at playingIndex records it: a start
        // after the mobile network dialog comes after the host's own rebind. Its holder is the tag
        // initHolderViews gives the row's view.
        View row = relativeLayout;
        while (!(row.getTag() instanceof ViewHolder) && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        if (row.getTag() instanceof ViewHolder) {
            playingHolder = (ViewHolder) row.getTag();
        }

        // A new player is made for every start. The barrage listener is attached before the player
        // joins the layout and starts.
        embeddedPlayer = new EmbededPlayer(context);
        if (barrageClickListener != null) {
            embeddedPlayer.setFloatBarrageClickListener(barrageClickListener);
        }
        relativeLayout.addView(embeddedPlayer);
        embeddedPlayer.startPlay();
        // Rebinding the rows makes updateHolder run with the new playingIndex. That re-attaches
        // the player if the row was recycled and shows the cover on every other row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onTopicClick(View view, final ArrayList<VideoNode> topics) {
        // Uses the same gate as onChannelClick: an empty or null list, a click on the playing row,
        // a mobile-network prompt or no network each stop here.
        if (topics == null || topics.size() == 0) {
            return;
        }

        RelativeLayout layout = (RelativeLayout) view.getTag();
        final int index = (Integer) layout.getTag();
        final RelativeLayout relativeLayout = layout;

        if (index == playingIndex) {
            KasLog.debug("TopicAdapterTool", "already click to play");
            return;
        } else if (KasUtil.isMobileNetwork() && !KasConfigManager.getInstance().wifiConnected && KasConfigManager.getInstance().mobileConnected) {
            new AlertDialog.Builder(context).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(context.getString(R.string.app_name)).setMessage(context.getString(R.string.str_open_3G_connection))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KasConfigManager.getInstance().enabled = false;
                            startTopicPlayback(index, relativeLayout, topics);
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
            return;
        } else if (!KasUtil.isNetworkAvailable()) {
            new AlertDialog.Builder(context).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(context.getString(R.string.str_cannot_online_playback))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        } else {
            startTopicPlayback(index, relativeLayout, topics);
        }
    }

    private void startTopicPlayback(int index, RelativeLayout relativeLayout, final ArrayList<VideoNode> topics) {
        stopPlayback();
        // A topic always starts at its first video. An empty ChannelItem keeps playingChannel
        // non-null for the code that checks it.
        currentPosition = 0;
        playingIndex = index;
        playingChannel = new ChannelItem();
        // setTopicItems does nothing while a list exists, so the old one is cleared first;
        // otherwise the previous topic's videos would play.
        topicItem = null;
        setTopicItems(topics);

        PlayEngineMgr.getInstance(context).setTopicAdapter(this);

        relativeLayout.findViewById(R.id.rl_cover).setVisibility(View.GONE);
        embeddedPlayer = new EmbededPlayer(context);
        if (barrageClickListener != null) {
            embeddedPlayer.setFloatBarrageClickListener(barrageClickListener);
        }
        relativeLayout.addView(embeddedPlayer);
        embeddedPlayer.startPlayAtCurrentIndex();
    }

    /**
     * Keeps an existing list. topics must be non-null, and index i of players matches index i of
     * topics because the loop keeps their order.
     */
    public void setTopicItems(final ArrayList<VideoNode> topics) {
        if (topicItem != null) {
            return;
        }

        topicItem = new TopicItem();

        for (int i = 0; i < topics.size(); i++) {
            VideoNode video = topics.get(i);

            TopicPlayItem topicPlay = new TopicPlayItem();
            topicPlay.id = String.valueOf(video.mVideoID);
            topicPlay.author = video.author;
            topicPlay.playUri = video.mstrSdiOnServer;
            topicPlay.webUri = video.mstrWebUri;
            topicPlay.pageUri = video.mstrRemotePageUri;
            topicPlay.title = video.mstrTitle;
            topicPlay.thumbUri = video.mstrThumbUri;
            topicPlay.playable = video.mPlayable;
            topicPlay.playType = video.mPlaytype;
            topicPlay.downloadable = video.mDownloadable;

            topicItem.players.add(topicPlay);
        }
    }

    /** 初始化控件 */
    public void initHolderViews(final ViewHolder holder, View convertView) {
        // Fills every holder field from one row view. The ids looked up directly return null where
        // the layout lacks them.
        holder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_emptyitem);
        holder.emptyIcon = (ImageView) convertView.findViewById(R.id.iv_emptyitem);
        holder.emptyText = (TextView) convertView.findViewById(R.id.tv_emptyitem);
        holder.emptyLoading = (ProgressBar) convertView.findViewById(R.id.pb_emptyloading);

        holder.convertLayout = (RelativeLayout) convertView.findViewById(R.id.rl_convertView);
        // The loading bar and the control text are searched for only inside rl_convertView, so a
        // row without that layout leaves both null.
        if (holder.convertLayout != null) {
            holder.loadingBar = (ProgressBar) holder.convertLayout.findViewById(R.id.pb_loading);
            holder.ctrlText = (TextView) holder.convertLayout.findViewById(R.id.tv_ctrl);
        }

        holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cover);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
        holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.rl_textView);

        holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_titleView);
        holder.thumbnailView = (HttpThumbnailView) convertView.findViewById(R.id.icon);
        // The thumbnail view and its layout must both exist, and each must sit in a
        // RelativeLayout, because their layout params are cast without a check. Both are set to
        // itemWidth by itemHeight.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnailView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        holder.thumbnailView.setLayoutParams(layoutParams);

        holder.thumbnailLayout = (RelativeLayout) convertView.findViewById(R.id.thumbnailLayout);
        layoutParams = (RelativeLayout.LayoutParams) holder.thumbnailLayout.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        holder.thumbnailLayout.setLayoutParams(layoutParams);

        holder.clickPlayIcon = (ImageView) convertView.findViewById(R.id.iv_click_play);

        holder.periodText = (TextView) convertView.findViewById(R.id.tv_period);
        holder.flagIcon = (ImageView) convertView.findViewById(R.id.iv_flag);

        // Types 46 and 48 take the owner block from rl_owner; every other type takes it from
        // include_view_owner.
        if (sourceType == 46 || sourceType == 48) {
            holder.ownerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_owner);
        } else {
            holder.ownerLayout = (RelativeLayout) convertView.findViewById(R.id.include_view_owner);
        }

        if (holder.ownerLayout != null) {
            holder.headIcon = (HttpThumbnailView) holder.ownerLayout.findViewById(R.id.head_icon);
            holder.channelText = (TextView) holder.ownerLayout.findViewById(R.id.tv_channel);
            holder.countText = (TextView) holder.ownerLayout.findViewById(R.id.tv_count);
            holder.subscribeText = (TextView) holder.ownerLayout.findViewById(R.id.tv_subscribe_entrance);
        }

        holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
        holder.ksChannelPeriodText = (TextView) convertView.findViewById(R.id.tv_ks_channel_period);
        holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_comment_count);

        // The second set of names points at the same view objects. subscribeButton and
        // subscribeView are both the subscribe text, so a change through any name shows on one
        // view.
        holder.playButton = holder.thumbnailView;
        holder.titleView = holder.thumbnailView;
        holder.posterView = holder.thumbnailView;
        holder.playIcon = holder.clickPlayIcon;
        holder.footerProgress = holder.loadingBar;
        holder.footerText = holder.ctrlText;
        holder.statusLayout = holder.emptyLayout;
        holder.loadingProgress = holder.emptyLoading;
        holder.errorIcon = holder.emptyIcon;
        holder.messageView = holder.emptyText;
        holder.contentLayout = holder.convertLayout;
        holder.titleText = holder.nameText;
        holder.extraLayout = holder.bottomLayout;
        holder.subscribeButton = holder.subscribeText;
        holder.subscribeView = holder.subscribeText;
        holder.commentCountView = holder.commentCountText;

        // This tag is what startChannelPlayback looks for when it walks up from the thumbnail
        // layout to find the row's holder.
        convertView.setTag(holder);
    }

    /** 填充对象 */
    private void bindChannelItem(final ViewHolder holder, ChannelItem channel, int position) {
        if (holder.loadingBar != null) {
            holder.loadingBar.setVisibility(View.GONE);
        }
        if (holder.ctrlText != null) {
            holder.ctrlText.setVisibility(View.GONE);
        }

        // With a null channel only the loading views are hidden. Without a topic the owner block
        // is skipped and only the bottom tag is set.
        if (channel != null) {
            if (channel.topic != null) {
                if (holder.nameText != null) {
                    holder.nameText.setVisibility(View.GONE);
                }
                if (holder.descText != null) {
                    holder.descText.setVisibility(View.GONE);
                }
                if (holder.thumbnailView != null) {
                    holder.thumbnailView.setVisibility(View.VISIBLE);

                    String thumbUri = channel.topic.image;

                    // The topic image is the default. A position strictly between 0 and the player
                    // count picks that video's thumbnail: with 3 players, position 2 uses
                    // players[2], while 0 or 3 keep the topic image.
                    if (channel.topic.players != null) {
                        if (position > 0 && position < channel.topic.players.size()) {
                            thumbUri = channel.topic.players.get(position).thumbUri;
                        }
                    }

                    String thumbSign = KasUtil.getThumbnailKey(thumbUri);
                    holder.thumbnailView.loadView(thumbUri, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, thumbSign, null, null,
                            R.drawable.default_thumbnail);
                }
                if (holder.titleLayout != null) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                }

                // The owner layout's tag caches the last channel bound to this row. Rebinding the
                // same channel id skips the name, icon, counts, subscribe state and tags.
                // ownerLayout must be non-null here, because getTag is called without a check.
                ChannelItem tempChannel = null;
                if (holder.ownerLayout.getTag() != null) {
                    tempChannel = (ChannelItem) holder.ownerLayout.getTag();
                }
                if (tempChannel == null || !tempChannel.id.equals(channel.id)) {
                    if (holder.channelText != null) {
                        holder.channelText.setText(channel.name);
                    }

                    if (holder.headIcon != null) {
                        String iconUri = channel.icon;
                        String iconSign = KasUtil.getChannelIconKey(iconUri);
                        holder.headIcon.loadView(iconUri, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, iconSign, null, null, R.drawable.default_channel_icon);
                    }

                    if (sourceType == 46 || sourceType == 48) {
                        // 有播放数 与 分享数
                        String playStr = "";

                        // Each count appears only when it parses above zero; otherwise "0" goes
                        // into the same string. The play text and the share text are joined into
                        // one line.
                        if (channel.playCount != null && !channel.playCount.trim().equals("") && KasUtil.parseCount(channel.playCount) > 0) {

                            String playCount = KasUtil.formatCount(channel.playCount);

                            playStr += context.getString(R.string.dymanic_subscribe_play_n, playCount);
                        } else {
                            playStr += context.getString(R.string.dymanic_subscribe_play_n, "0");
                        }

                        if (channel.shareCount != null && !channel.shareCount.trim().equals("") && KasUtil.parseCount(channel.shareCount) > 0) {

                            String shareCount = KasUtil.formatCount(channel.shareCount);

                            playStr += context.getString(R.string.dymanic_subscribe_share_n, shareCount);
                        } else {
                            playStr += context.getString(R.string.dymanic_subscribe_share_n, "0");
                        }

                        if (holder.countText != null) {
                            holder.countText.setText(playStr);
                        }
                    } else {
                        if (holder.countText != null) {
                            holder.countText.setText(String.format(context.getString(R.string.str_column_totalcount), channel.count));
                        }
                    }

                    // A channel counts as subscribable only when isSubscribed is not "1" and its
                    // state is neither "1" nor ends in "-1". onSubscribeClick uses the same rule,
                    // so the icon and the click action agree. Both fields must be non-null.
                    if (!channel.isSubscribed.equals("1") && !channel.state.equals("1") && !channel.state.endsWith("-1")) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.subscribe_icon_n);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.subscribeText.setCompoundDrawables(drawable, null, null, null);
                        holder.subscribeText.setText("");
                        holder.subscribeText.setClickable(true);
                    } else {
                        holder.subscribeText.setClickable(false);
                        holder.subscribeText.setCompoundDrawables(null, null, null, null);
                        holder.subscribeText.setTextColor(context.getResources().getColor(R.color.channel_item_subcribe_text));
                        holder.subscribeText.setText(context.getResources().getString(R.string.str_subscribe_already));
                    }

                    // Tagging these views with the channel gives the click listeners and
                    // updateStateIcons their data. The subscribe text must be non-null, since the
                    // block above calls it without a check.
                    if (holder.flagIcon != null) {
                        holder.flagIcon.setTag(channel);
                    }
                    if (holder.headIcon != null) {
                        holder.headIcon.setTag(channel);
                    }
                    if (holder.channelText != null) {
                        holder.channelText.setTag(channel);
                    }
                    if (holder.periodText != null) {
                        holder.periodText.setTag(channel);
                    }
                    if (holder.subscribeText != null) {
                        holder.subscribeText.setTag(channel);
                    }
                    if (holder.ownerLayout != null) {
                        holder.ownerLayout.setTag(channel);
                    }
                }
            }

            if (holder.bottomLayout != null) {
                // A new ChannelItem is built from the channel, so the position written on it stays
                // off the channel object that the other views share. The bottom layout's touch
                // handler reads this object.
                ChannelItem channelCopy = new ChannelItem(channel);
                channelCopy.position = position;
                holder.bottomLayout.setTag(channelCopy);
            }
        }
    }

    private void updateStateIcons(final ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Picks the flag from channel.state in this order: "1" or a value ending in "-1" means
        // subscribed (the update icon for type 13); "3" gives the up icon; a value ending in "-2"
        // gives the unsubscribed icon; type 13 otherwise shows the recommend icon; everything else
        // hides it. So "3-1" shows subscribed and "3-2" shows unsubscribed.
        if (holder.flagIcon != null) {
            Object tag = holder.flagIcon.getTag();
            if (tag != null && tag instanceof ChannelItem) {
                ChannelItem channel = (ChannelItem) tag;
                if (channel != null) {
                    if (channel.state.equals("1") || channel.state.endsWith("-1")) {
                        holder.flagIcon.setVisibility(View.VISIBLE);
                        if (sourceType == 13) {
                            holder.flagIcon.setImageResource(R.drawable.channel_item_update_icon);
                        } else {
                            holder.flagIcon.setImageResource(R.drawable.icon_subscribed);
                        }
                    } else if (channel.state.equals("3")) {
                        holder.flagIcon.setVisibility(View.VISIBLE);
                        holder.flagIcon.setImageResource(R.drawable.channel_item_up_icon);
                    } else if (channel.state.endsWith("-2")) {
                        holder.flagIcon.setVisibility(View.VISIBLE);
                        holder.flagIcon.setImageResource(R.drawable.icon_afterunsubscribed);
                    } else if (sourceType == 13) {
                        holder.flagIcon.setVisibility(View.VISIBLE);
                        holder.flagIcon.setImageResource(R.drawable.channel_item_recommend_icon);
                    } else {
                        holder.flagIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.flagIcon.setVisibility(View.GONE);
            }
        }
        if (holder.periodText != null) {
            Object obj = holder.periodText.getTag();
            if (obj != null && obj instanceof ChannelItem) {
                ChannelItem channel = (ChannelItem) obj;
                // channel.topic must be non-null here. A period that parses to a positive count
                // is shown; anything else hides it.
                if (KasUtil.parseCount(channel.topic.period) > 0) {
                    holder.periodText.setVisibility(View.VISIBLE);
                    holder.periodText.setText(String.format(context.getString(R.string.str_period), channel.topic.period));
                } else {
                    holder.periodText.setVisibility(View.GONE);
                }
            } else {
                holder.periodText.setVisibility(View.GONE);
            }
        }
    }

    private void setTouchListeners(final ViewHolder holder) {
        // Bottom layouts of every type except 46 get press feedback. Releasing opens the channel;
        // cancel and outside touches only reset the colour.
        if (sourceType != 46 && holder.bottomLayout != null) {
            holder.bottomLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.channel_item_click));
                            break;

                        case MotionEvent.ACTION_UP: {
                            holder.bottomLayout.setBackgroundColor(Color.WHITE);
                            ChannelItem item = (ChannelItem) v.getTag();
                            if (sourceType == 13) {
                                DBManager_Channel manager = (DBManager_Channel) DBManager_Channel.getInstance();
                                Integer[] sectionIndexes = manager.getSectionIndexes();
                                if (sectionIndexes != null) {
                                    sectionIndexes[0].intValue();
                                    sectionIndexes[1].intValue();
                                    int position = item.position;
                                }
                            }
                            // item is the copy that bindChannelItem tagged on this layout; its
                            // topic must be non-null for the channel to open.
                            KasUtil.openChannel(context, item.id, item.topic.id, null);
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            holder.bottomLayout.setBackgroundColor(Color.WHITE);
                            break;

                        default:
                            break;
                    }

                    // Returning false leaves the event unconsumed, so other listeners on the view
                    // still receive it.
                    return false;
                }
            });
        }

        // The owner block of every type except 39 only changes colour on touch. Opening the
        // channel is left to itemClickListener, because this handler returns false.
        if (sourceType != 39 && holder.ownerLayout != null) {
            holder.ownerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.ownerLayout.setBackgroundColor(context.getResources().getColor(R.color.channel_item_click));
                            break;

                        case MotionEvent.ACTION_UP:
                            holder.ownerLayout.setBackgroundColor(Color.WHITE);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            holder.ownerLayout.setBackgroundColor(Color.WHITE);
                            break;

                        default:
                            break;
                    }

                    return false;
                }
            });
        }
    }

    /** 点击事件监听器 */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // On type 46, when the launching intent's extra bundle asks for justfinish, the click
            // finishes the activity instead of opening the channel.
            if (sourceType == 46) {
                Intent intent = ((Activity) context).getIntent();
                Bundle bundle = intent.getBundleExtra("com.jalvebex.video.extradata");
                if (bundle != null) {
                    boolean needFinish = bundle.getBoolean("com.jalvebex.video.justfinish", false);
                    if (needFinish) {
                        ((Activity) context).finish();
                        return;
                    }
                }
            }

            // Views without a ChannelItem tag do nothing. The head icon and the owner layout are
            // tagged in bindChannelItem.
            if (v.getTag() != null && v.getTag() instanceof ChannelItem) {
                ChannelItem channel = (ChannelItem) v.getTag();
                KasUtil.openChannel(context, channel.id, null);
            }
        }
    };

    private void setClickListeners(final ViewHolder holder, int position) {
        if (holder.headIcon != null) {
            holder.headIcon.setOnClickListener(itemClickListener);
        }
        if (holder.ownerLayout != null) {
            holder.ownerLayout.setOnClickListener(itemClickListener);
        }
        if (holder.subscribeText != null) {
            // The channel is read from the tag when the click happens, so a recycled row acts on
            // the channel it shows at that moment.
            holder.subscribeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelItem channel = (ChannelItem) v.getTag();
                    onSubscribeClick(channel);
                }
            });
        }
    }

    /** 点击订阅按钮 */
    public void onSubscribeClick(ChannelItem channel) {
        if (channel == null) {
            return;
        }

        // While a subscribe is waiting, the earlier channel stays pending, so the result that
        // arrives updates the channel that asked for it.
        if (!isWaitingSubscribe) {
            pendingChannel = channel;
        }
        // Uses the same rule as the subscribe icon in bindChannelItem and always asks for a
        // subscribe; this method never unsubscribes.
        if (!channel.isSubscribed.equals("1") && !channel.state.equals("1") && !channel.state.endsWith("-1")) {
            KasLog.info("TopicAdapterTool", "===========CHANNEL_SUBSCRIB======");
            subscribe(channel.id, true);
        }
    }

    /** 绑定View对象 */
    public void bindView(ViewHolder holder, ChannelItem item, int position) {
        // position is used both as the video index that picks the thumbnail and as the row index.
        // Row 0 therefore always shows the topic image; bindItem keeps the two apart.
        bindChannelItem(holder, item, position);
        updateHolder(holder, position);
    }

    /** 更新View对象 */
    public void updateHolder(final ViewHolder holder, int index) {
        setTouchListeners(holder);
        setClickListeners(holder, index);

        // Builds the tag chain that onChannelClick and onTopicClick read: thumbnail view to
        // thumbnail layout, and layout to row index.
        if (holder.thumbnailView != null) {
            holder.thumbnailView.setTag(holder.thumbnailLayout);
        }
        if (holder.thumbnailLayout != null) {
            holder.thumbnailLayout.setTag(index);
        }

        // For the playing row, the player moves into this row's layout when a recycled view held
        // it elsewhere, the cover is hidden, and this holder is recorded for stopPlayback.
        if (index == playingIndex) {
            if (embeddedPlayer != null && holder.thumbnailLayout != null) {
                ViewGroup parent = (ViewGroup) embeddedPlayer.getParent();
                if (parent != null) {
                    if (!parent.equals(holder.thumbnailLayout)) {
                        parent.removeView(embeddedPlayer);
                        holder.thumbnailLayout.addView(embeddedPlayer);
                    }
                } else {
                    holder.thumbnailLayout.addView(embeddedPlayer);
                }
                embeddedPlayer.requestLayout();
            }

            if (holder.coverLayout != null) {
                holder.coverLayout.setVisibility(View.GONE);
            }

            playingHolder = holder;
        } else {
            // Any other row drops the player if this recycled layout still holds it, shows its
            // cover, and refreshes its flag and period.
            if (embeddedPlayer != null && holder.thumbnailLayout != null) {
                ViewGroup parent = (ViewGroup) embeddedPlayer.getParent();
                if (parent != null && parent.equals(holder.thumbnailLayout)) {
                    holder.thumbnailLayout.removeView(embeddedPlayer);
                }
            }

            if (holder.coverLayout != null) {
                holder.coverLayout.setVisibility(View.VISIBLE);
            }

            updateStateIcons(holder);
        }
    }

    /** 投票 */
    public void voteChannel(ChannelItem channel, boolean voteUp) {
        // channel.topic must be non-null. When doVoteChannel opened the login, autoplay is
        // cleared, so onPause only pauses playback while the user logs in.
        if (isWaitingVote) {
            KasLog.error("TopicAdapterTool", "waiting channel vote");
            return;
        }

        if (doVoteChannel(context, channel.id, channel.topic.id, voteUp)) {
            canAutoPlay = false;
        }
    }

    /**
     * Returns true only when the login was opened. It returns false for a null or empty id, for no
     * network, and when the vote was sent or had already been cast.
     */
    private boolean doVoteChannel(Context context, String channelId, String topicId, boolean voteUp) {
        boolean needLogin = false;
        if (channelId == null) {
            return false;
        } else if (channelId.length() == 0) {
            return false;
        }

        if (!KasUtil.isNetworkAvailable()) {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
            return needLogin;
        }

        LoginManager lm = LoginManager.getInstance();
        if (lm != null) {
            if (!lm.isLoggedIn()) {
                // The login type depends on the source type: 43 and 44 share one value, 13 has
                // another, and all other types pass 0.
                int loginType = 0;
                if (sourceType == 43 || sourceType == 44) {
                    loginType = 148;
                } else if (sourceType == 13) {
                    loginType = 152;
                }
                lm.login(false, loginType, context);
                needLogin = true;
            } else {
                boolean voted = false;
                int voteType;
                String voteValue;
                String voteKey;

                // A non-empty topic id makes this a topic vote; otherwise it is a channel vote.
                // The lookup key is the id, "_" and the vote value, so topic "t9" gives "t9_200".
                if (topicId != null && topicId.length() > 0) {
                    voteType = 1;
                    voteKey = topicId;
                    voteValue = "200";
                } else {
                    voteType = 0;
                    voteKey = channelId;
                    voteValue = "100";
                }

                if (KasConfigManager.getInstance().switchMap == null) {
                    KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
                }
                String key = voteKey + "_" + voteValue;
                // A true entry under that key shows the voted toast instead of sending. A missing
                // entry counts as not voted.
                if (KasConfigManager.getInstance().switchMap.containsKey(key)) {
                    voted = KasConfigManager.getInstance().switchMap.get(key);
                }

                if (voted) {
                    Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
                } else {
                    if (voteType != 0) {
                        SNSManager.getInstance().updownTopic(voteUp, channelId, topicId);
                    } else {
                        SNSManager.getInstance().updownChannel(voteUp, channelId);
                    }
                }
            }

        }

        return needLogin;
    }

    /** 订阅 */
    public void subscribe(String channelId, boolean bSubscribed) {
        if (isWaitingSubscribe) {
            KasLog.error("TopicAdapterTool", "waiting channel subscribe");
            return;
        }
        // Like voteChannel, a request that opens the login clears autoplay.
        if (doSubscribe(context, channelId, bSubscribed)) {
            canAutoPlay = false;
        }
    }

    /**
     * Returns true only when the login was opened. A null id or no network returns false, and when
     * logged in the request goes to SNSManager.
     */
    private boolean doSubscribe(Context context, String channelId, boolean bSubscribed) {
        boolean needLogin = false;
        if (channelId == null) {
            return false;
        }

        if (!KasUtil.isNetworkAvailable()) {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
            return needLogin;
        }

        LoginManager lm = LoginManager.getInstance();
        if (lm != null) {
            if (!lm.isLoggedIn()) {
                int loginType = 0;
                if (sourceType == 43 || sourceType == 44) {
                    loginType = 148;
                } else if (sourceType == 13) {
                    loginType = 152;
                }
                lm.login(false, loginType, context);
                needLogin = true;
            } else {
                SNSManager.getInstance().setChannelSubscribed(bSubscribed, channelId);
            }

        }

        return needLogin;
    }

    @Override
    public void onMsg2(IMsg msg) {
        switch (msg.getType()) {
            // Types 39 and 46 ignore both subscribe messages. Other types mark a subscribe as
            // waiting, so later requests are dropped until the result arrives.
            case TYPE_SUBSCRIBE_START:
                if (sourceType != 39 && sourceType != 46) {
                    isWaitingSubscribe = true;
                    setAutoPlay(true);
                    Toast.makeText(context, R.string.STR_HOLD_ON, Toast.LENGTH_SHORT).show();
                }
                break;

            case TYPE_SUBSCRIBE_COMPLETE:
                if (sourceType != 39 && sourceType != 46 && pendingChannel != null) {
                    // A non-zero extra means the request failed; the channel is left unchanged,
                    // but the waiting flag is still cleared below.
                    if (msg.getExtra() != 0) { // 失败
                        Toast.makeText(context, R.string.str_opt_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        int manage = msg.getCode();
                        Toast.makeText(context, R.string.STR_ACTION_SUCCESS, Toast.LENGTH_SHORT).show();

                        // Code 1 means subscribed. Type 13 keeps the first character of the state
                        // and adds "-1" (subscribed) or "-2" (unsubscribed): "3" becomes "3-1" and
                        // "2-1" becomes "2-2". Any state without a 1, 2 or 3 prefix becomes plain
                        // "1" or "2"; other types always use "1" or "2".
                        if (manage == 1) { // 要订阅
                            if (sourceType == 13) {
                                if (pendingChannel.state.startsWith("3")) {
                                    pendingChannel.state = "3-1";
                                } else if (pendingChannel.state.startsWith("2")) {
                                    pendingChannel.state = "2-1";
                                } else if (pendingChannel.state.startsWith("1")) {
                                    pendingChannel.state = "1-1";
                                } else {
                                    pendingChannel.state = "1";
                                }
                            } else {
                                pendingChannel.state = "1";
                            }
                        } else {
                            if (sourceType == 13) {
                                if (pendingChannel.state.startsWith("3")) {
                                    pendingChannel.state = "3-2";
                                } else if (pendingChannel.state.startsWith("2")) {
                                    pendingChannel.state = "2-2";
                                } else if (pendingChannel.state.startsWith("1")) {
                                    pendingChannel.state = "1-2";
                                } else {
                                    pendingChannel.state = "2";
                                }
                            } else {
                                pendingChannel.state = "2";
                            }
                        }

                        // Only types 13, 43 and 44 store the result. The channel table is updated
                        // and re-queried, then isSubscribed is set and the topic table updated.
                        if (sourceType == 13 || sourceType == 44 || sourceType == 43) {
                            // 更新到频道表里面
                            DBManager_Channel manager = (DBManager_Channel) DBManager_Channel.getInstance();
                            manager.upsertCurrentItem(pendingChannel);
                            ChannelManager cm = ChannelManager.getInstance();
                            cm.query();

                            // 更新到专题表里面
                            if (manage == 1) {
                                pendingChannel.isSubscribed = "1";
                            } else { // 要退订
                                pendingChannel.isSubscribed = "0";
                            }
                            DBManager_Topic topicManager = (DBManager_Topic) DBManager_Topic.getInstance();
                            topicManager.updateTopicAndChannel(pendingChannel, false);
                            topicManager.saveChannel(pendingChannel);
                        } else if (sourceType == 49) {
                        }
                    }
                    // The waiting flag is cleared only inside this branch. A completion that
                    // arrives with no pending channel leaves subscribe requests blocked.
                    isWaitingSubscribe = false;
                }
                break;

            default:
                break;
        }

    }

    /** 是否处于显示状态 */
    public boolean isItemVisible() {
        boolean flag = true;

        if (listView != null) {
            // Types 13, 43 and 44 shift the visible range down by one and type 39 by two; all
            // other types report visible. For example, with type 13 and visible positions 3 to 8,
            // rows 2 to 7 count as visible, and a playingIndex of -1 counts as hidden.
            if (sourceType == 13 || sourceType == 43 || sourceType == 44) {
                if (playingIndex < listView.getFirstVisiblePosition() - 1 || playingIndex > listView.getLastVisiblePosition() - 1) {
                    flag = false;
                }
            } else if (sourceType == 39) {
                if (playingIndex < listView.getFirstVisiblePosition() - 2 || playingIndex > listView.getLastVisiblePosition() - 2) {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /** 恢复频道 */
    public void restoreChannel() {
        // Used to point the next subscribe result at the channel now playing.
        pendingChannel = playingChannel;
    }

    public TopicItem getTopicItem() {
        return topicItem;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public ChannelItem getPlayingChannel() {
        return playingChannel;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public int getSourceType() {
        return sourceType;
    }

    /** 嵌入式播放器暂停 */
    public void pausePlayer() {
        // Detaches the embedded player without releasing it; resumePlayer attaches it again.
        if (embeddedPlayer != null) {
            embeddedPlayer.onDetach();
        }
    }

    /** 嵌入式播放器启动 */
    public void resumePlayer() {
        if (embeddedPlayer != null) {
            embeddedPlayer.onAttach();
        }
    }

    public void setAutoPlay(boolean canPlay) {
        canAutoPlay = canPlay;
    }

    /** 设置全屏播放时的标志 */
    @SuppressWarnings("deprecation")
    public void setFullScreen(boolean fullscreen) {
        // context must be an Activity. Entering full screen turns off the container's swipes so
        // drags reach the player, sets the fullscreen and no-limits flags, and locks landscape;
        // leaving undoes each step and locks portrait.
        Activity activity = (Activity) context;
        KasUtil.adjustSystemBars(activity);

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullscreen) {
            if (container != null) {
                if (container instanceof SlidingMenu) {
                    ((SlidingMenu) container).setSlidingEnabled(false);
                } else if (container instanceof KasViewPager) {
                    ((KasViewPager) container).setInterceptDisabled(true);
                }
            }

            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Above Froyo the landscape follows the sensor, so either side may face up; otherwise
            // a fixed landscape is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (container != null) {
                if (container instanceof SlidingMenu) {
                    ((SlidingMenu) container).setSlidingEnabled(true);
                } else if (container instanceof KasViewPager) {
                    ((KasViewPager) container).setInterceptDisabled(false);
                }
            }

            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** 重置传感器方向 */
    public void toggleSensor(boolean isOrigin) {
        // Always resets the listener's orientation. Only isOrigin unregisters it, and the manager
        // is kept, so it can be registered again.
        if (sensorListener != null) {
            sensorListener.resetOrientation();
        }

        if (isOrigin && sensorManager != null && sensorListener != null) {
            sensorManager.unregister(sensorListener);
        }
    }

    public void onPlayListResult(boolean success) {
        KasLog.debug("TopicAdapterTool", "getPlayListResult sucess=" + success);
        // Results that arrive when nothing plays are ignored. A failure stops playback and shows a
        // toast; a success acts only while an embedded player exists.
        if (playingChannel == null) {
            return;
        }

        if (!success) {
            stopPlayback();

            Toast.makeText(context, R.string.str_gettopic_failed, Toast.LENGTH_SHORT).show();
        } else if (embeddedPlayer != null) {
            DBManager_Topic manager = (DBManager_Topic) DBManager_Topic.getInstance();
            // The list is reloaded from the topic table by channel id and topic id, and must be
            // non-null because topicItem.id is sent below.
            topicItem = manager.loadPlayingTopic(playingChannel.id, playingChannel.topic.id);

            embeddedPlayer.playIndex(currentPosition);

            String topictype = "0";
            // Only type 13 sorts the row by the channel table's section indexes. With start 4 and
            // end 10, row 2 gives "3", row 5 gives "1" and row 12 gives "2". Other types, or a
            // missing index, send "0".
            if (sourceType == 13) {
                DBManager_Channel channelManager = (DBManager_Channel) DBManager_Channel.getInstance();

                Integer[] sectionIndexes = channelManager.getSectionIndexes();
                if (sectionIndexes != null && playingIndex >= 0) {
                    int startIndex = sectionIndexes[0];
                    int endIndex = sectionIndexes[1];

                    if (playingIndex < startIndex) {
                        topictype = "3";
                    } else if (playingIndex >= startIndex && playingIndex < endIndex) {
                        topictype = "1";
                    } else {
                        topictype = "2";
                    }
                }
            }
            KasLog.debug("TopicAdapterTool", "topictype=" + topictype);

            SNSManager.getInstance().sendRatedFeedback(playingChannel.id, topicItem.id, "0", topictype);
        }
    }

    /**
     * getContainer and getGestureOverlay return the same view, or null when the tool was built
     * without one.
     */
    public View getContainer() {
        return container;
    }

    /** The pager or sliding menu whose own swipes the player turns off while it is dragged. */
    public View getGestureOverlay() {
        return container;
    }

    public KasShare getShare() {
        return share;
    }

    public void playChannelAt(int position, View view, ChannelItem channel) {
        // Without a player this goes through the click gate with a null adapter, so the rows are
        // not rebound. With a player, an unfinished item in the shared engine is ended before the
        // same player moves to the new index.
        if (embeddedPlayer == null) {
            onChannelClick(view, null, channel, position);
            currentPosition = position;
        } else {
            hasStarted = false;
            hasFinished = false;
            hasError = false;
            Player_Base player = PlayEngineMgr.getInstance(context).getPlayer();
            if (!player.isCompleted()) {
                player.onPlayEnd();
            }
            currentPosition = position;
            embeddedPlayer.playIndex(position);
        }
    }

    public void playTopicAt(int position, View view, ArrayList<VideoNode> topics) {
        // Without a player, onTopicClick may create one that starts at index 0; the block below
        // then moves it to position. When the mobile-network dialog delays the start, nothing more
        // runs here and the later start begins at 0.
        if (embeddedPlayer == null) {
            onTopicClick(view, topics);
        } else {
            embeddedPlayer.releaseView();
        }

        if (embeddedPlayer != null) {
            hasStarted = false;
            hasFinished = false;
            hasError = false;
            Player_Base player = PlayEngineMgr.getInstance(context).getPlayer();
            if (!player.isCompleted()) {
                player.onPlayEnd();
            }
            currentPosition = position;
            embeddedPlayer.playIndex(position);
        }
    }

    public void updateTopicNode(int position, String playUrl, String pageUrl, String webPageUrl) {
        // All three addresses must be non-null, and only an index below the list size is written.
        // For example, with 4 players, position 3 is updated and 4 is ignored.
        if (playUrl == null || pageUrl == null || webPageUrl == null) {
            return;
        } else if (topicItem != null && topicItem.players != null && topicItem.players.size() > position) {
            topicItem.players.get(position).playUri = playUrl;
            topicItem.players.get(position).pageUri = pageUrl;
            topicItem.players.get(position).webUri = webPageUrl;
        }
    }

    private void releaseEmbeddedPlayer() {
        if (embeddedPlayer != null) {
            // The player's task is released before the view is removed. For types 48 and 49 the
            // parent's cover is shown here, because their rows are rebound only by the host.
            embeddedPlayer.releaseP2pTask();

            ViewGroup viewGroup = (ViewGroup) embeddedPlayer.getParent();
            if (viewGroup != null && (sourceType == 49 || sourceType == 48)) {
                viewGroup.findViewById(R.id.rl_cover).setVisibility(View.VISIBLE);
            }
            if (viewGroup != null) {
                viewGroup.removeView(embeddedPlayer);
            }
            embeddedPlayer = null;
        }
    }

    /** The embedded player that drives the list's playback, or null when none plays. */
    public EmbededPlayer getController() {
        return embeddedPlayer;
    }

    /** The embedded player whose touch controls the full-screen player locks. */
    public EmbededPlayer getPlayerControl() {
        return embeddedPlayer;
    }

    /** Shows or hides the host's barrage input; hiding also closes the keyboard. */
    public void setInputVisible(boolean visible) {
        // Works only with an Activity host. Hiding closes the keyboard before the input is hidden;
        // a screen without et_barrageinput is left alone.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!visible) {
                KasUtil.hideKeyboard(activity);
            }
            View input = activity.findViewById(R.id.et_barrageinput);
            if (input != null) {
                input.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setFullScreenPlayer(FullScreenPlayer fullScreenPlayer) {
        this.fullScreenPlayer = fullScreenPlayer;
    }

    public void refreshPlayerState() {
        if (embeddedPlayer != null) {
            embeddedPlayer.refreshState();
        }
    }

    /**
     * The comment input of a topic: the text (4 characters at least) goes to the topic's comments
     * once the user is signed in; without a sign-in the login opens instead.
     */
    public void openInput(final ChannelItem item) {
        if (item == null || item.topic == null) {
            return;
        }
        final KasEditorDialog editor = new KasEditorDialog(context);
        editor.show(context.getString(R.string.str_menu_comment), null, new KasEditorDialog.EditorCallBack() {
            @Override
            public void sendCallBack(String result) {
                // The text is trimmed first, and a null result counts as empty. "  ab  " becomes
                // "ab", only 2 characters, so the short-text toast shows and nothing is sent.
                String text = result == null ? "" : result.trim();
                if (text.length() < 4) {
                    Toast.makeText(context, R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
                } else if (!KasUtil.isNetworkAvailable()) {
                    Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                } else if (!LoginManager.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().login(false, 118, context);
                } else {
                    SNSManager.getInstance().addTopicComment(item.id, item.topic.id, text);
                }
            }

            @Override
            public void cancelCallBack() {
            }
        });
    }

    /**
     * sendBarrage and setVideoUrl also reach here, so each sends its text as a comment through the
     * embedded player.
     */
    public void sendComment(String comment) {
        if (embeddedPlayer != null) {
            embeddedPlayer.sendComment(comment);
        }
    }

    public void setBarrageClickListener(EmbededPlayer.onFloatBarrageClick listener) {
        this.barrageClickListener = listener;
    }

    public int getCurrentIndex() {
        return currentPosition;
    }

    public void setCurrentIndex(int index) {
        currentPosition = index;
    }

    public int getPlayIndex() {
        return currentPosition;
    }

    public void setPlayIndex(int index) {
        currentPosition = index;
    }

    /** Row index of the playing item, -1 when none plays. */
    public int getPlayingPosition() {
        return playingIndex;
    }

    public int getChannelType() {
        return sourceType;
    }

    public ChannelItem getChannelItem() {
        return playingChannel;
    }

    public KasShare getShareHelper() {
        return share;
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public boolean isInView() {
        return isItemVisible();
    }

    /**
     * Sets only the vote flag; subscribe waiting is driven by onMsg2 alone.
     */
    public void setWaiting(boolean waiting) {
        isWaitingVote = waiting;
    }

    public void vote(ChannelItem channel, boolean voteUp) {
        voteChannel(channel, voteUp);
    }

    /** Drops the play list and the player before another topic is loaded. */
    public void reset() {
        // stopPlayback runs first, so the host receives -1 before the list and the channel are
        // dropped.
        stopPlayback();
        topicItem = null;
        currentPosition = 0;
        playingChannel = null;
    }

    public void setFullScreenMode(boolean fullscreen) {
        setFullScreen(fullscreen);
    }

    /** The embedded player's full-screen button: the screen's orientation switch builds the full-screen player. */
    public void fullScreen(boolean isOrigin) {
        toggleSensor(isOrigin);
    }

    /** The full-screen player takes the picture over from the embedded one. */
    public void enterFullScreen() {
        // The embedded player is detached but kept, so exitFullScreen can show and attach the same
        // player again.
        ignoreFullScreen = true;
        pausePlayer();
    }

    /**
     * The embedded player shows the picture again once the full-screen player is gone. Without one
     * (stopped by onPause on a mobile network) the item the full-screen player left in the shared
     * engine is ended, so that the row's play picture starts a new play.
     */
    public void exitFullScreen() {
        ignoreFullScreen = false;
        setVideoVisible(true);
        resumePlayer();
        if (embeddedPlayer == null) {
            PlayEngineMgr.getInstance(context).getPlayer().onPlayEnd();
        }
    }

    public void attachFullScreen() {
        enterFullScreen();
    }

    public void detachFullScreen() {
        exitFullScreen();
    }

    public void setVideoVisible(boolean visible) {
        if (embeddedPlayer != null) {
            embeddedPlayer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the floating barrage of the embedded player again; suspendPlayer does the same.
     */
    public void onBarrageInputHidden() {
        if (embeddedPlayer != null) {
            embeddedPlayer.showFloatBarrage();
        }
    }

    public void suspendPlayer() {
        onBarrageInputHidden();
    }

    public void sendBarrage(String text) {
        sendComment(text);
    }

    public void setVideoUrl(String text) {
        sendComment(text);
    }

    public void setFloatBarrageClick(EmbededPlayer.onFloatBarrageClick listener) {
        setBarrageClickListener(listener);
    }

    /**
     * initViewHolder, initViews and bindHeader all fill a holder through initHolderViews; a header
     * view needs the same ids as a row.
     */
    public void initViewHolder(ViewHolder holder, View convertView) {
        initHolderViews(holder, convertView);
    }

    public void initViews(ViewHolder holder, View convertView) {
        initHolderViews(holder, convertView);
    }

    public void bindHeader(ViewHolder holder, View header) {
        initHolderViews(holder, header);
    }

    /**
     * videoIndex picks the thumbnail of one video of the topic (out of range keeps the topic
     * image); position is the row the holder shows.
     */
    public void bindItem(ViewHolder holder, ChannelItem item, int videoIndex, int position, int section) {
        bindChannelItem(holder, item, videoIndex);
        updateHolder(holder, position);
    }

    public void bind(ViewHolder holder, ChannelItem item, int videoIndex, int position, int section) {
        bindItem(holder, item, videoIndex, position, section);
    }

    /**
     * onPlayClick and handleClick always start at the first video of the topic, with the adapter
     * given for the rebind.
     */
    public void onPlayClick(View view, BaseAdapter adapter, ChannelItem channel) {
        onChannelClick(view, adapter, channel, 0);
    }

    public void handleClick(View view, BaseAdapter adapter, ChannelItem channel) {
        onChannelClick(view, adapter, channel, 0);
    }

    /**
     * play, playVideo and playEpisode pass the video index on unchanged.
     */
    public void play(View view, BaseAdapter adapter, ChannelItem channel, int position) {
        onChannelClick(view, adapter, channel, position);
    }

    public void playVideo(int position, View view, ChannelItem channel) {
        playChannelAt(position, view, channel);
    }

    public void playEpisode(int position, View view, ChannelItem channel) {
        playChannelAt(position, view, channel);
    }

    public void playTopicAt(View view, ArrayList<VideoNode> topics) {
        playTopicAt(0, view, topics);
    }

    public void onTopicListLoaded(boolean success) {
        onPlayListResult(success);
    }

    public void onStatusBuffer() {
        isLoading = true;
    }

    /**
     * Preparing counts as loading and as started, so stopPlayback or the next item must clear
     * hasStarted.
     */
    public void onStatusPrepare() {
        isLoading = true;
        isStopped = false;
        hasStarted = true;
    }

    /**
     * Playing ends loading and stopped; pausing ends loading and playing; completing also sets
     * hasFinished.
     */
    public void onStatusPlay() {
        isLoading = false;
        isPlaying = true;
        isStopped = false;
    }

    public void onStatusPause() {
        isLoading = false;
        isPlaying = false;
    }

    public void onStatusComplete() {
        isLoading = false;
        isPlaying = false;
        hasFinished = true;
    }

    /** The full-screen player is left; finished tells whether it ran to its end. The page's sensor switch turns it back to portrait. */
    public void finish(boolean finished) {
        // Marks the item stopped and records whether it ended. toggleSensor(false) resets the
        // orientation but keeps the listener registered.
        playFinished = finished;
        isPlaying = false;
        isStarting = false;
        isStopped = true;
        toggleSensor(false);
    }

    public void onPlaylistEnd() {
        // playFinished is set for every list end, while onPlayComplete acts only when the current
        // index is the last one.
        playFinished = true;
        onPlayComplete();
    }
}
