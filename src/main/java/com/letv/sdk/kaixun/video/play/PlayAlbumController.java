/*
 * Drives full-screen playback of one album or episode for a partner app. It reads the IVideo
 * handed over by LetvSdk, resolves album and episode data over HTTP, turns the chosen episode into
 * a stream URL and hands that to the activity's play fragment, with pre-roll and pause ads around
 * playback. The requests are async tasks chained through their onResult callbacks: album or
 * album-or-video lookup, then the episode list when an album was found, then the video file, then
 * the real play URL, then playCurrentVideo. Each task is kept in pendingTasks so
 * cancelPendingTasks can drop them all when the episode changes or the screen goes away. A failed
 * step records an errorType, and onRetryClick uses it to restart the chain at that step. Player
 * state changes, a one-second tick and a staged stats timer keep the full controller, the partner
 * callback and the statistics reports in step with playback.
 */
package com.letv.sdk.kaixun.video.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.iresearch.mvideotracker.IRVideo;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.ads.ADPlayFragment;
import com.letv.datastatistics.DataStatistics;
import com.letv.datastatistics.entity.StatisticsVideoInfo;
import com.letv.http.bean.LetvDataHull;
import com.letv.pp.service.LeService;
import com.letv.pp.url.PlayUrl;
import com.letv.sdk.kaixun.video.BDVideoPartner;
import com.letv.sdk.kaixun.video.IVideo;
import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.async.LetvBaseTaskImpl;
import com.letv.sdk.kaixun.video.play.async.LetvHttpAsyncTask;
import com.letv.sdk.kaixun.video.play.async.LetvParseRef;
import com.letv.sdk.kaixun.video.play.bean.AlbumNew;
import com.letv.sdk.kaixun.video.play.bean.AlbumVideo;
import com.letv.sdk.kaixun.video.play.bean.DDUrlsResult;
import com.letv.sdk.kaixun.video.play.bean.IP;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.kaixun.video.play.bean.TimestampBean;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;
import com.letv.sdk.kaixun.video.play.bean.VideoList;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.dao.PreferencesManager;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.impl.BasePlayActivity;
import com.letv.sdk.kaixun.video.play.impl.LetvWebViewActivity;
import com.letv.sdk.kaixun.video.play.parse.AlbumNewParse;
import com.letv.sdk.kaixun.video.play.parse.AvParser;
import com.letv.sdk.kaixun.video.play.parse.TimestampParser;
import com.letv.sdk.kaixun.video.play.parse.VideoFileParser;
import com.letv.sdk.kaixun.video.play.parse.VideoListParser;
import com.letv.sdk.kaixun.video.play.utils.LetvConstant;
import com.letv.sdk.kaixun.video.play.utils.LetvFunction;
import com.letv.sdk.kaixun.video.play.utils.LetvTools;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.utils.LogInfo;
import com.letv.sdk.kaixun.video.play.utils.NetWorkTypeUtils;
import com.letv.sdk.kaixun.video.play.utils.PlayUtils;
import com.letv.sdk.kaixun.video.play.utils.UIControllerUtils;
import com.letv.sdk.kaixun.video.play.utils.UIs;
import com.letv.sdk.kaixun.video.play.view.PlayLoadLayout;
import com.media.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One object serves as the ad listener, the full controller's callback, the loading layout's
 * callback and the video view's state listener, so events from all of them act on the same fields
 * declared below.
 */
public class PlayAlbumController extends PlayController implements ADPlayFragment.PlayAdListener, PlayControllerCallBack, PlayLoadLayout.PlayLoadLayoutCallBack, VideoView.VideoViewStateChangeListener {

    /**
     * The partner's video descriptor from LetvSdk. Its name, duration, position, album fields and
     * URLs are rewritten as playback proceeds, and it is the payload of most partner events.
     */
    public IVideo videoInfo;
    public BDVideoPartner.Callback partnerCallback;

    /**
     * Built in createFullController during initData and null before that, which is why every use
     * below checks for null first.
     */
    public PlayAlbumFullController fullController;

    private Video video;
    private AlbumNew album;

    /**
     * Network type captured whenever setCurrentVideo receives a non-null episode; it is passed to
     * the pre-roll and pause ad requests and to reportEvent.
     */
    private String networkInfo;
    /**
     * Which id is positive decides the first request in requestAlbumInfo: a positive videoId wins
     * over albumId. Both are set to 0 by resetState.
     */
    public long albumId, videoId;
    public boolean hasHdStream, hasSuperHdStream;
    public boolean isHighQuality, isDolby, isPaidAlbum;
    public boolean isPreview;
    /**
     * Preview window in seconds, copied from the episode's getDuration() and getSize() in
     * setCurrentVideo and zeroed when there is no episode. trialStart becomes the start position
     * in playCurrentVideo, and trialEnd stops the tick in tickHandler.
     */
    public long trialStart, trialEnd;
    /**
     * Set to true only when RequestVideoFile.isCancellable passes every check. It is cleared when
     * paid content needs a login and when a local file is played through message 100.
     */
    private boolean canPlay;
    public boolean hasPendingAd;
    /**
     * URL last handed to the player. An empty value means no stream has been resolved yet, and
     * onRetryClick and onResume2 use that to choose between requesting the video file again and
     * replaying.
     */
    private String playUrl;
    private PlayUrl realPlayUrl;
    /**
     * Built from the candidate URLs in RequestRealPlayUrl; it is wrapped in a PlayUrl only for the
     * service playback path.
     */
    private String rawPlayUrl;

    String partnerTag;
    /**
     * canReport must be true for requestPlayAd to ask for pre-roll ads.
     */
    private boolean canReport = true, useAdFlow = true, isAutoPlay;
    /**
     * Timing values collected for reportDetailStats. prepareStartTime is first a timestamp taken
     * when pre-roll ads are requested; onResume2 turns it into an elapsed time.
     */
    private long prepareStartTime, type8Time, type7Time, detailConsumeTime, type9Time, type5Time, type4Time, type6Time, type10Time, type13Time;
    /**
     * playStartTime is stamped when playback enters the playing state, and the pause and stop
     * branches add the span since then to the statistics play time. requestStartTime marks when a
     * request chain began.
     */
    private long playStartTime, requestStartTime;
    private boolean hasPlayedOnce;

    private PlayLoadLayout loadLayout;
    /**
     * The step that failed, read by onRetryClick: 1 album lookup, 3 primary episode list, 4 no
     * usable id, 5 video file, 6 real play URL, 7 player error.
     */
    public int errorType;

    /**
     * Becomes true once RequestRealPlayUrl has picked a stream for the episode.
     */
    public boolean isPlaybackStarted;
    public String videoUrl = "";
    public boolean hasDownloadRight = true;
    public String localFilePath = "";
    /**
     * Set by onResume2 when no URL exists yet, so that playCurrentVideo sends the deferred "play"
     * event once playback really starts.
     */
    public boolean pendingPlay;
    private boolean isLocalFile;
    /**
     * customerVid and customerLocalUrl are snapshots taken in playVideo. Message 100 plays
     * customerLocalUrl and then clears it.
     */
    private long customerVid;
    private String customerLocalUrl;
    /**
     * The outgoing episode's id, played seconds and duration in seconds, recorded in playVideo and
     * sent to the partner with EVENT_PRE_VIDEO.
     */
    private long previousVid, previousPlayedSeconds, previousDurationSeconds;
    /**
     * Name of the outgoing episode, copied from videoUrl in playVideo.
     */
    private String previousUrl;

    /**
     * Whichever of PLAY or DOWNLOAD the most recent video-file request set. RequestRealPlayUrl
     * reads it to decide whether to play the URL or hand it to the partner as a download.
     */
    private LetvParseRef.BdAction bdAction;

    /**
     * These task fields are reused by the retry paths and created only when null, so a retry can
     * call cancel2() on an instance left over from an earlier attempt.
     */
    RequestVideoList videoListTask;
    RequestVideoFile videoFileTask;
    RequestAlbumOrVideo albumOrVideoTask;

    /**
     * Makes RequestRealPlayUrl request pre-roll ads only for the first stream resolved after start
     * or after each episode change; playVideo sets it back to true.
     */
    public boolean isFirstRequest;

    // 视频当前位置
    private long currentPositionMillis;
    /**
     * Duration in milliseconds, read from the player when playback enters the playing state.
     * playVideo instead sets it from the new episode's getFileSize(). The buffer progress in the
     * tick is computed from this value.
     */
    private long durationMillis;

    /**
     * The tick re-posts itself every tickInterval ms (one second) while playing.
     */
    private final int tickMessage = 0x100;
    private final int tickInterval = 1000;

    /**
     * Runs the episode switches that playVideo posts as message 100 (local file) or 101 (network).
     * It is created in the constructor, so it uses the looper of the thread that builds the
     * controller.
     */
    private Handler actionHandler;

    public interface PlayAlbumControllerCallBack {

    }

    public PlayAlbumController(BasePlayActivity activity) {
        super(activity);
        // The level code starts as "13" when HD playback is preferred and "21" otherwise.
        // RequestRealPlayUrl replaces it with the level code of the stream it picks, and
        // reportEvent sends it.
        userLevelCode = PreferencesManager.getInstance().isPlayHd(getActivity()) == true ? "13" : "21";

        partnerTag = "";

        bdAction = LetvParseRef.BdAction.PLAY;

        isFirstRequest = true;

        actionHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Local path for the new episode: counters are reset, queued requests are
                    // dropped, and the local file plays from position 0 with the HD, download and
                    // left-side controls hidden. Both local path fields are then cleared, so the
                    // next switch goes to the network unless a new local URL is supplied.
                    case 100: {
                        resetStats();
                        canPlay = false;

                        cancelPendingTasks();

                        isLocalFile = true;

                        getActivity().getPlayFragment().playLocal(customerLocalUrl, 0);

                        showControllerUi();

                        customerLocalUrl = null;
                        localFilePath = null;
                        break;
                    }

                    // Network path: a fresh RequestVideoFile captures the getThumb() of the
                    // episode that playVideo has just set, then the HD, download and left-side
                    // controls are shown again.
                    case 101: {
                        requestStartTime = System.currentTimeMillis();
                        videoFileTask = new RequestVideoFile(getActivity());
                        videoFileTask.cancel2();
                        hideControllerUi();
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void init() {
        // Both preferences are read on every init, so a change made in settings applies to the
        // next screen. Pending tasks are cancelled before the request chain and the tick start.
        isHighQuality = PreferencesManager.getInstance().isPlayHd(getActivity());
        isPreview = PreferencesManager.getInstance().isPreviewEnabled(getActivity());
        super.init();

        cancelPendingTasks();

        requestAlbumInfo();
        startTick();
        getActivity().getPlayFragment().setEnforcementPause(false);
    }

    @Override
    protected void initData() {
        // One callback object serves both the ad fragment and the activity's ad layout. It reports
        // the player position to the ads and starts playback once they finish.
        ADPlayFragment.VipViewCallBack vipViewCallBack = new ADPlayFragment.VipViewCallBack() {
            @Override
            public void onVipClick() {
                if (UIs.isLandscape(getActivity())) {

                }
            }

            @Override
            public int getVideoPosition() {
                // The fragment call is wrapped in a try block, and any failure reports position 0.
                try {
                    if (getActivity().getPlayFragment() != null) {
                        return getActivity().getPlayFragment().getCurrentPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public void onAdsFinished() {
                // the ads are over: release the hold they put on the video
                getActivity().getPlayFragment().setEnforcementPause(false);
                // Playback only begins here once the enforcement pause set in requestPlayAd has
                // been released.
                onPlayClick();
            }
        };

        // The loading layout is added to the upper view before the controller layout is inflated
        // into the same view, and it starts in its loading state until a player state or tick
        // hides it.
        loadLayout = new PlayLoadLayout(getActivity());
        loadLayout.setCallBack(this);
        loadLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getActivity().getUpperView().addView(loadLayout);
        loadLayout.showLoading();

        UIs.inflate3(getActivity(), R.layout.detailplay_full_controller, getActivity().getUpperView(), true);

        // The ad fragment is added to the play_upper container; the full controller is created
        // only after the controller layout has been inflated.
        adPlayFragment = new ADPlayFragment();
        adPlayFragment.setVipViewCallBack(vipViewCallBack);
        adPlayFragment.setPlayAdListener(this);
        getActivity().getAdLayout().setVipCallBack(vipViewCallBack);
        getActivity().getSupportFragmentManager().beginTransaction().add(
                R.id.play_upper,
                adPlayFragment).commit();
        createFullController();

        // A local file skips the whole network chain. It starts at the partner's currentTime,
        // given in seconds and converted to milliseconds for playLocal.
        if (localFilePath != null && !localFilePath.equals("")) {
            isLocalFile = true;
            long curTime = videoInfo.currentTime;
            getActivity().getPlayFragment().playLocal(localFilePath, (int) curTime * 1000);
            showControllerUi();
        }
    }

    @Override
    protected void initLayout() {
        final Intent intent = getActivity().getIntent();
        videoInfo = LetvSdk.getInstance().getVideo();
        // Without a video from LetvSdk nothing can be played, so the activity shows a toast and
        // finishes.
        if (videoInfo == null) {
            Toast.makeText(getActivity(), "当前无法播放", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            partnerCallback = LetvSdk.getInstance().getPlayerCallback();
            LogInfo.log("player", "aid and vid =" + videoInfo.aid + " and " + videoInfo.vid);
            videoId = videoInfo.vid;
            albumId = videoInfo.aid;
            // 没有id.
            if (videoId < 0) {
                videoId = 0;
            }
            isDolby = intent.getBooleanExtra("isDolby", false);
            localFilePath = videoInfo.localUrl;
            videoUrl = videoInfo.name;
            hasDownloadRight = videoInfo.downloadable;
            isPlaybackStarted = false;
            isLocalFile = false;
            // Reported before any episode is known, so reportEvent sends id and quality as 0.
            reportEvent("init", -1);

            try {
                // A missing IP record is sent as an empty string. Any exception from the basic log
                // is printed and does not stop the screen from starting.
                IP ip = LetvApplication.getInstance().getIp();
                String publickey = ip == null ? "" : ip.getIp();
                DataStatistics.getInstance().logBasic(getActivity(), "0", "h", publickey, LetvUtil.getDeviceId());//上报

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for local playback: it hides the HD layout and download button and sets the left side
     * hidden. hideControllerUi does the reverse for network playback.
     */
    private void showControllerUi() {
        if (fullController != null) {
            fullController.hideHdLayout();
            fullController.hideDownload();
            fullController.setLeftSideHidden(true);
        }
    }

    private void hideControllerUi() {
        if (fullController != null) {
            fullController.showHdLayout();
            fullController.showDownload();
            fullController.setLeftSideHidden(false);
        }
    }

    /**
     * The partner is told before finish() so it receives the descriptor while the activity still
     * exists. This is reached on completion, on exit and when no network is found on resume.
     */
    private void notifyActivityDestroy() {
        if (partnerCallback != null) {
            partnerCallback.onEvent(BDVideoPartner.eventActivityDestroy, "EVENT_ACTIVITY_DESTORY", videoInfo);
        }
        getActivity().finish();
    }

    @Override
    public void onDestroy2() {
        // The tick is stopped and the tasks cancelled before the views are dropped, so no handler
        // message or callback reaches a removed loading layout.
        stopTick();
        cancelPendingTasks();
        resetStats();

        if (loadLayout != null) {
            loadLayout.removeAllViews();
        }
        videoListTask = null;
        videoFileTask = null;
        loadLayout = null;

        if (fullController != null) {
            fullController.resetForVideo();
        }

        resetState();
    }

    /**
     * Returns album, episode, quality flags, paging and cache to their start values, and cancels
     * pending tasks again so nothing left over writes into the cleared state.
     */
    private void resetState() {
        videoId = 0;
        albumId = 0;
        setAlbum(null);
        setCurrentVideo(null);
        hasHdStream = false;
        hasSuperHdStream = false;
        isHighQuality = false;
        isDolby = false;
        isLocalFile = false;
        pageIndex = 1;
        pageSize = 50;
        orderType = 0;
        orderKey = "-1";
        filterType = 0;
        videoListCache.clear();
        isPaidAlbum = false;
        playUrl = null;
        isPreview = false;
        hasPendingAd = false;
        isNextEnabled = true;
        isFirstStart = true;
        resetStats();
        cancelPendingTasks();
    }

    private void createFullController() {
        // The full controller is given the window's root view to locate its controls and calls
        // back into this object.
        fullController = new PlayAlbumFullController(this, getActivity().getWindow().getDecorView().getRootView());
        fullController.setCallBack(this);
    }

    private void startTick() {
        // Each message is removed before it is sent, so repeated calls leave at most one tick and
        // one stats message queued. The first stats check comes 15 s later.
        tickHandler.removeMessages(tickMessage);
        tickHandler.sendEmptyMessage(tickMessage);
        tickHandler.removeMessages(statsMessage);
        tickHandler.sendEmptyMessageDelayed(statsMessage, 15 * 1000);
    }

    private void stopTick() {
        tickHandler.removeMessages(tickMessage);
        tickHandler.removeMessages(statsMessage);
    }


    /**
     * State codes follow the labels logged in each branch: 0 idle, 1 preparing, 3 playing, 4
     * paused, 5 completed, 6 stopped, 7 enforcement, -1 error.
     */
    @Override
    public void onPlayerStateChanged(int state) {
        if (state == 1) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_PREPARING" + state);

            // A local file needs no network wait, so the loading layout is hidden as soon as
            // preparation starts.
            if (localFilePath != null && !localFilePath.equals("")) {
                if (loadLayout != null) {
                    loadLayout.hideAll();
                }
            }

            if (fullController != null) {
                fullController.setRightSideFlag(false);
            }

            // The partner receives the duration in seconds, converted from the player's
            // milliseconds.
            if (partnerCallback != null) {
                videoUrl = videoInfo.name;
                videoInfo.duration = getActivity().getPlayFragment().getDuration() / 1000;
                partnerCallback.onEvent(BDVideoPartner.eventCurrentVideoInfo, "EVENT_PLAY_RESUME", videoInfo);
            }

        } else if (state == 3) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_PLAYING" + state);
            playStartTime = System.currentTimeMillis();
            currentPositionMillis = getActivity().getPlayFragment().getCurrentPosition();
            durationMillis = getActivity().getPlayFragment().getDuration();

            if (fullController != null) {
                // The progress bar is given the duration and position in seconds.
                fullController.setProgressInfo((int) durationMillis / 1000, (int) currentPositionMillis / 1000, 0);
            }

            // Ticks are restarted here because pause, error and idle all stop them.
            startTick();
            if (loadLayout != null) {
                loadLayout.hideAll();
            }

            if (fullController != null) {
                fullController.setPlayingState();
            }

            if (fullController != null) {
                fullController.setRightSideFlag(true);
            }

        } else if (state == 4) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_PAUSED" + state);
            // Adds the span played since the last start to the statistics play time.
            long endTime = System.currentTimeMillis();
            if (playStartTime != 0) {
                statisticsInfo.setPlayTime(endTime - playStartTime + statisticsInfo.getPlayTime());
            }
            loadLayout.hideAll();
            stopTick();

            if (fullController != null) {
                fullController.setPausedState();
            }

            // The partner's currentTime is finally taken straight from the player, in seconds.
            if (partnerCallback != null) {
                videoInfo.duration = getActivity().getPlayFragment().getDuration() / 1000;
                if (currentPositionMillis > 0) {
                    videoInfo.currentTime = currentPositionMillis / 1000;
                } else {
                    videoInfo.currentTime = currentPositionMillis;
                }
                videoInfo.currentTime = getActivity().getPlayFragment().getCurrentPosition() / 1000;
                partnerCallback.onEvent(BDVideoPartner.eventPlayPause, "EVENT_PLAY_PAUSE", videoInfo);
            }
        } else if (state == -1) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_ERROR" + state);
            // End reason "4" marks an error. errorType 7 lets onRetryClick replay or request the
            // file again later.
            statisticsInfo.setEndReason("4");

            // A local file hides the loading layout; a network stream that already has a URL shows
            // the retry error. With no URL the layout is left as it is.
            if (loadLayout != null) {
                if (localFilePath != null && !localFilePath.equals("")) {
                    loadLayout.hideAll();
                } else if (TextUtils.isEmpty(playUrl) == false) {
                    loadLayout.showRequestError();
                }
            }

            if (adPlayFragment != null) {
                adPlayFragment.stopAds();
            }

            errorType = 7;
            statisticsInfo.setErrorType("3");
            stopTick();
            // The player is paused before it is stopped, and only when the activity and the
            // fragment both still exist.
            if (getActivity() != null && getActivity().getPlayFragment() != null) {
                getActivity().getPlayFragment().pausePlayback();
                getActivity().getPlayFragment().stopPlayback();
            }
        } else if (state == 0) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_IDLE" + state);
            // Idle shows loading, stops the tick and the ads, and resets the play controls, ready
            // for the next source.
            if (loadLayout != null) {
                loadLayout.showLoading();
            }
            stopTick();
            if (adPlayFragment != null) {
                adPlayFragment.stopAds();
            }
            if (fullController != null) {
                fullController.resetPlayControls();
            }
        } else if (state == 5) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_PLAYBACK_COMPLETED");
            // Completion closes the player screen through the partner notification.
            notifyActivityDestroy();

        } else if (state == 6) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_STOPBACK" + state);
            // An end reason set earlier is kept ("2" by exit or episode switch, "4" by error);
            // otherwise the stop is recorded as "3".
            if (TextUtils.isEmpty(statisticsInfo.getEndReason())) {
                statisticsInfo.setEndReason("3");
            }
            if (android.os.Build.VERSION.SDK_INT > 8) {
                IRVideo.a(getActivity()).c();
            }

            long endTime = System.currentTimeMillis();
            if (playStartTime != 0) {
                // The accumulated play time is divided into seconds here.
                statisticsInfo.setPlayTime((endTime - playStartTime + statisticsInfo.getPlayTime()) / 1000);
            }

            statisticsInfo.setAlbum(albumId + "");
            statisticsInfo.setVid(videoId + "");
            statisticsInfo.setIsFinal("1");
            statisticsInfo.setRef("1");
            statisticsInfo.setTerminal("phone");
            statisticsInfo.setUuid(LetvUtil.getUuid());
            statisticsInfo.setDeviceId(LetvUtil.getDeviceId());
            statisticsInfo.setNetType(LetvUtil.getNetType(getActivity()));

            if (video != null) {
                statisticsInfo.setDefinition(video.getQuality() + "");
                statisticsInfo.setMid(video.getThumb());
                statisticsInfo.setDuration(durationMillis / 1000 + "");
            }

            LogInfo.log("onChange", statisticsInfo.toString());
            // Sends the seconds watched since the last timed report, then the "end" event, and
            // then resets the counters for the next episode.
            reportEvent("time", elapsedSeconds - lastStatSeconds);
            reportEvent("end", -1);
            resetStats();

        } else if (state == 7) {
            LogInfo.log("player", "--->>>" + "VideoView.STATE_ENFORCEMENT" + state);
            // The enforcement state is acted on only when the player is actually paused, and then
            // it is treated like a pause.
            if (getActivity().getPlayFragment().isPaused()) {
                long endTime = System.currentTimeMillis();
                if (playStartTime != 0) {
                    statisticsInfo.setPlayTime(endTime - playStartTime + statisticsInfo.getPlayTime());
                }
                loadLayout.hideAll();
                stopTick();
                if (fullController != null) {
                    fullController.setPausedState();
                }
            }
        }
    }


    private void requestAlbumInfo() {
        // Chooses the first request: a positive videoId resolves through RequestAlbumOrVideo,
        // otherwise a positive albumId loads the album. With neither, errorType 4 makes
        // onRetryClick show the jump error at once.
        requestStartTime = System.currentTimeMillis();

        // 需要从videoIde获取albumId
        if (videoId > 0) {
            if (albumOrVideoTask == null) {
                albumOrVideoTask = new RequestAlbumOrVideo(getActivity());
            }
            albumOrVideoTask.cancel2();
        } else if (albumId > 0) {
            new RequestAlbum(getActivity()).cancel2();
        } else {
            errorType = 4;
            onRetryClick();
        }
    }

    /**
     * Loads album details by albumId. On success it stores the album, derives the list ordering
     * from it, and starts the primary episode list request. Each failure path sets errorType 1 and
     * shows the retry error.
     */
    private class RequestAlbum extends LetvHttpAsyncTask<AlbumNew> {

        private String pageKey = null;

        public RequestAlbum(Context context) {
            super(context);
            pendingTasks.add(this);
        }

        @Override
        public LetvDataHull<AlbumNew> requestData() {
            if (!getCacheLoaded()) {
                pageKey = null;
            }
            AlbumNewParse parse = new AlbumNewParse();
            return LetvHttpApi.getAlbumVideo(0, String.valueOf(albumId), "album", pageKey, parse);
        }

        @Override
        public void onResult(int resultCode, AlbumNew album) {
            pendingTasks.remove(this);
            setAlbum(album);
            // orderKey and orderType become query parameters of RequestVideoList, so they must be
            // set before the list request below is made.
            orderType = LetvFunction.toOrderType(PlayAlbumController.this.album.getStyle());
            orderKey = LetvFunction.toOrderKey(PlayAlbumController.this.album.getOrder());
            filterType = (orderType == 0) ? PlayAlbumController.this.album.getEpisode() : PlayAlbumController.this.album.getNowEpisodes();
            isPaidAlbum = LetvFunction.isPayStyle(PlayAlbumController.this.album.getStyle());

            // The primary list request carries the current videoId along with the album id and
            // page index.
            if (!getCacheLoaded()) {
                if (videoListTask == null) {
                    videoListTask = new RequestVideoList(context, true, pageIndex, albumId, videoId);
                }
                videoListTask.cancel2();
            }

        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
            // Only onError sends a player error report; the no-network and warning paths only show
            // the error and set the codes.
            reportPlayerError(getActivity(), "1008", "playerError", 0, -1);
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    /**
     * Resolves a videoId that may belong to either an album or a single video; the result's
     * getPosition() tells which. Its failures set the same errorType 1 as the album request.
     */
    private class RequestAlbumOrVideo extends LetvHttpAsyncTask<AlbumVideo> {

        private String pageKey = null;

        public RequestAlbumOrVideo(Context context) {
            super(context);
            pendingTasks.add(this);
        }

        @Override
        public LetvDataHull<AlbumVideo> requestData() {
            if (!getCacheLoaded()) {
                pageKey = null;
            }
            AvParser parse = new AvParser();
            LetvDataHull hull = LetvHttpApi.getAlbumDetail(0, String.valueOf(videoId), pageKey, parse);

            // The data type is read but its value is not used.
            hull.getDataType();
            return hull;
        }

        @Override
        public void onResult(int resultCode, AlbumVideo albumVideo) {
            pendingTasks.remove(this);

            int type = albumVideo.getPosition();
            LogInfo.log("player", "type ==" + type);
            // Position 1 is handled as an album and continues to the primary episode list.
            // Position 3 is handled as a single video and goes straight to the video file request,
            // skipping the list.
            if (type == 1) {
                setAlbum((AlbumNew) albumVideo);
                orderType = LetvFunction.toOrderType(PlayAlbumController.this.album.getStyle());
                orderKey = LetvFunction.toOrderKey(PlayAlbumController.this.album.getOrder());
                filterType = (orderType == 0) ? PlayAlbumController.this.album.getEpisode() : PlayAlbumController.this.album.getNowEpisodes();
                isPaidAlbum = LetvFunction.isPayStyle(PlayAlbumController.this.album.getStyle());

                new RequestVideoList(context,
                        true, pageIndex, albumId, videoId).cancel2();
            } else if (type == 3) {
                setCurrentVideo((Video) albumVideo);
                // videoId is taken from the parsed video, so it may differ from the id the partner
                // supplied.
                videoId = video.getVideoId();
                LogInfo.log("player", "13 !isLocalSucceed() ==" + !getCacheLoaded());

                if (!getCacheLoaded()) {
                    if (videoFileTask == null) {
                        videoFileTask = new RequestVideoFile(context);
                    }
                    videoFileTask.cancel2();
                }
            }
        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
            reportPlayerError(getActivity(), "1008", "playerError", 0, -1);
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            loadLayout.showRequestError();
            errorType = 1;
            statisticsInfo.setErrorType("2");
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    /**
     * Paging state for the episode list. orderKey and orderType are sent with each list request
     * and are set from the album.
     */
    public int pageIndex = 1, pageSize = 60;
    public int orderType;
    public String orderKey = "-1";
    public int filterType;
    /**
     * Episode pages keyed by page index, filled in RequestVideoList.onResult. selectPage checks it
     * before requesting a page, and playAdjacentEpisode searches only the current page.
     */
    public final HashMap<Integer, VideoList> videoListCache = new HashMap<Integer, VideoList>();
    private boolean isResumed;
    public boolean isNextEnabled = true;
    public boolean isFirstStart = true;
    /**
     * Every task adds itself here in its constructor and removes itself in its result or failure
     * callbacks, so the list holds only requests that may still call back.
     */
    public List<LetvBaseTaskImpl> pendingTasks = new ArrayList<LetvBaseTaskImpl>();

    /**
     * Returns true when the caller has to show the page itself, because it is already current or
     * already cached, and false when a request was started. For example, switching from page 1 to
     * an uncached page 2 starts a non-primary request, sets pageIndex to 2 and returns false.
     */
    public boolean selectPage(int pageIndex) {
        boolean needManualRequest = true;
        if (pageIndex != this.pageIndex) {
            if (videoListCache.get(pageIndex) == null) {
                new RequestVideoList(getActivity(), false, pageIndex, albumId, 0).cancel2();
                this.pageIndex = pageIndex;
                needManualRequest = false;
            } else {
                this.pageIndex = pageIndex;
            }
        }
        return needManualRequest;
    }

    /**
     * Fetches one page of episodes. A primary request, the first load for an album, also picks the
     * episode to play and continues the chain; a non-primary request, used for paging, only fills
     * the cache. Only primary failures are shown to the user.
     */
    private class RequestVideoList extends LetvHttpAsyncTask<VideoList> {
        private boolean isPrimary;
        private int pageNumber;
        private long videoIdParam;
        private String orderParam;
        private long albumIdParam;

        public RequestVideoList(Context context, boolean isPrimary, int pageNumber, long aid, long vid) {
            super(context);
            pendingTasks.add(this);
            this.isPrimary = isPrimary;
            this.pageNumber = pageNumber;
            videoIdParam = vid;
            albumIdParam = aid;
        }

        @Override
        public LetvDataHull<VideoList> requestData() {
            final VideoListParser parser = new VideoListParser();
            LetvDataHull hull = LetvHttpApi.getVideoList(0, String.valueOf(albumIdParam),
                    String.valueOf(videoIdParam), String.valueOf(pageNumber),
                    String.valueOf(pageSize), orderKey, String.valueOf(orderType),
                    orderParam, parser);
            // Only a response of data type 259 is examined further; one whose data is null is
            // replaced by a null hull.
            if (hull.getDataType() == 259) {
                if (hull.getData() == null) {
                    hull = null;
                } else {
                    int pageNum = ((VideoList) hull.getData()).getPageNum();
                    // A missing or non-positive page number from the server falls back to the page
                    // that was requested.
                    if (pageNum <= 0) {
                        pageNum = pageNumber;
                    }
                    // 这一屏数据没有pageNum标签，所以重新创建一个jsonObject insert到body中 if body
                    // no pageNum insert one
                    try {
                        String jsonStr = hull.getSourceData();
                        JSONObject json = new JSONObject(jsonStr);
                        JSONObject body = json.optJSONObject("body");
                        if (body != null && body.has("pagenum") == false) {
                            body.put("pagenum", pageNum);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return hull;
        }

        @Override
        public void onResult(int resultCode, VideoList set) {
            pendingTasks.remove(this);
            // The server's page number decides both the cache slot and, for a primary load, which
            // episode plays.
            int pageNumReal = set.getPageNum();
            // For example, a primary request for page 1 that comes back with pageNum 3 sets
            // pageIndex to 3 and plays the last episode of that page. A response with pageNum 0
            // keeps page 1 and plays its first episode.
            if (isPrimary && !getCacheLoaded()) {
                if (pageNumReal <= 0) {
                    pageIndex = pageNumber;
                    setCurrentVideo(set.get(0));
                    videoId = video.getVideoId();
                } else {
                    pageIndex = pageNumReal;
                    setCurrentVideo(set.get(set.getVideoCount() - 1));
                    videoId = video.getVideoId();
                }
                // A new video file task is created for the chosen episode; the getThumb() it
                // captures is the one just set by setCurrentVideo.
                videoFileTask = new RequestVideoFile(context);
                videoFileTask.cancel2();
            } else {
                if (pageNumReal <= 0) {
                    pageIndex = pageNumber;
                } else {
                    pageIndex = pageNumReal;
                }
            }
            // The page is cached under the resolved index and not the requested one, so the
            // example above stores it at key 3.
            videoListCache.put(pageIndex, set);

            if (fullController != null) {
                // Lets the controller show the episode list now that a page is cached.
                fullController.showEpisodesIfNeeded();
            }
        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            // A failed paging request only removes its task; the error layout and errorType 3 are
            // kept for the primary load.
            if (isPrimary) {
                loadLayout.showRequestError();
                errorType = 3;
                statisticsInfo.setErrorType("2");
            }
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            if (isPrimary) {
                loadLayout.showRequestError();
                errorType = 3;
                statisticsInfo.setErrorType("2");
            }
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            if (isPrimary) {
                loadLayout.showRequestError();
                errorType = 3;
                statisticsInfo.setErrorType("2");
            }
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    /**
     * Requests the video file with the DOWNLOAD action and format "no", without the playback
     * checks of RequestVideoFile. A successful result goes to RequestRealPlayUrl, which, because
     * bdAction is DOWNLOAD, gives the URL to the partner as a download.
     */
    private class RequestVideoFileForDownload extends LetvHttpAsyncTask<VideoFile> {
        String mid;

        public RequestVideoFileForDownload(Context context) {
            super(context);
            pendingTasks.add(this);
            // getThumb() of the episode current at creation. Every later step compares it with the
            // current episode, so results for an episode that has been switched away from are
            // dropped.
            mid = video.getThumb();
        }

        @Override
        public LetvDataHull<VideoFile> requestData() {
            LetvDataHull hull = null;
            if (getCacheLoaded() == false) {
                if (mid.equals(video.getThumb())) {
                    // The action is set on the shared bdAction field, so it also tells
                    // RequestRealPlayUrl what to do with its result.
                    bdAction = LetvParseRef.BdAction.DOWNLOAD;
                    String b = LetvTools.getActionKey(bdAction);
                    long date = LetvTools.getActionCode(bdAction);
                    String c = String.valueOf(TimestampBean.getInstance().getServerTime());
                    // The request is signed from mid, the server time and the action key. On error
                    // state 5 a fresh server timestamp is fetched, and if the episode is still
                    // current the request is signed and sent once more.
                    String key = LetvTools.getSign(mid, c, b);
                    hull = LetvHttpApi.getVideoFile(0, mid, date + "", "no", c, key, b, new VideoFileParser(video.getPayType() == 2 ? true : false, bdAction));
                    if ((hull != null) && (hull.getErrorState() == 5)) {
                        LetvDataHull hullTimeStamp = LetvHttpApi.getTimestamp(0, new TimestampParser());
                        if ((hullTimeStamp != null) && (hullTimeStamp.getDataType() == 259)) {
                            if (mid.equals(video.getThumb())) {
                                c = String.valueOf(TimestampBean.getInstance().getServerTime());
                                key = LetvTools.getSign(mid, c, b);
                                hull = LetvHttpApi.getVideoFile(0, mid, date + "", "no", c, key, b, new VideoFileParser(video.getPayType() == 2 ? true : false, bdAction));
                            }
                        }
                    }
                }
            }
            return hull;
        }

        @Override
        public void onResult(int resultCode, VideoFile videoFile) {
            if (videoFile != null) {
                pendingTasks.remove(this);
                if (mid.equals(video.getThumb())) {
                    new RequestRealPlayUrl(context, videoFile, mid).cancel2();
                }
            }
        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
            // The error is reported even when the episode has changed; the layout and errorType
            // are updated only for the current one.
            reportPlayerError(getActivity(), "1008", "playerError", 0, -1);
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    /**
     * Checks whether the current episode may be played, then requests its file description. The
     * result feeds RequestRealPlayUrl. Failures for the still-current episode set errorType 5.
     */
    private class RequestVideoFile extends LetvHttpAsyncTask<VideoFile> {
        String mid;
        boolean allowPayCheck = true;

        public RequestVideoFile(Context context) {
            super(context);
            pendingTasks.add(this);
            mid = video.getThumb();
            allowPayCheck = true;
        }

        /**
         * Checks in order: region (isAllowed on HLS URL and sort order), else IP error; isVip,
         * else no-play error; DRM, which gives the jump error view; a required payment with an
         * album loaded, which gives the jump error. Each failure removes the task and returns
         * false. Only the final branch marks the episode playable, refreshes the favourite button
         * and returns true.
         */
        @Override
        public boolean isCancellable() {
            boolean can = false;
            LogInfo.log("player", "--->>> check ip copyright: " + LetvTools.isAllowed(video.getHlsUrl(), video.getSortOrder()));
            if (LetvTools.isAllowed(video.getHlsUrl(), video.getSortOrder())) {
                if (video.isVip()) {
                    if (video.isDrm()) {
                        loadLayout.showJumpErrorView();
                        pendingTasks.remove(this);
                    } else {
                        LogInfo.log("player", "--->>> resource need pay: " + video.isNeedPay());
                        if (allowPayCheck && video.isNeedPay() && album != null) {
                            LogInfo.log("player", "--->>> need login...");
                            canPlay = false;
                            loadLayout.showJumpError();
                            pendingTasks.remove(this);
                        } else {
                            LogInfo.log("player", "--->>> go to play...");
                            canPlay = true;
                            if (fullController != null) {
                                fullController.updateFavorite(album, video, canPlay);
                            }
                            can = true;
                        }
                    }
                } else {
                    loadLayout.showNoPlayError();
                    pendingTasks.remove(this);
                }
            } else {
                loadLayout.showIpError();
                pendingTasks.remove(this);
            }
            return can;
        }

        @Override
        public LetvDataHull<VideoFile> requestData() {
            LetvDataHull hull = null;
            if (getCacheLoaded() == false) {
                LogInfo.log("player", "--->>> test mid:" + mid + "==" + video.getThumb());
                if (mid.equals(video.getThumb())) {
                    // Setting PLAY here overrides a DOWNLOAD left by an earlier download request.
                    bdAction = LetvParseRef.BdAction.PLAY;
                    String b = LetvTools.getActionKey(bdAction);
                    long date = LetvTools.getActionCode(bdAction);
                    String c = String.valueOf(TimestampBean.getInstance().getServerTime());
                    String key = LetvTools.getSign(mid, c, b);
                    // Dolby streams are requested with format "no"; every other stream uses the
                    // application's preferred format.
                    if (isDolby) {
                        hull = LetvHttpApi.getVideoFile(0, mid, date + "", "no", c, key, b, new VideoFileParser(video.getPayType() == 2
                                ? true : false, bdAction));
                    } else {
                        hull = LetvHttpApi.getVideoFile(0, mid, date + "", LetvApplication.getInstance().getPreferredFormat(), c, key, b, new VideoFileParser(video.getPayType() == 2
                                ? true : false, bdAction));
                    }

                    // Error state 5 triggers one refresh of the server timestamp and one re-signed
                    // attempt, built exactly like the first.
                    if ((hull != null) && (hull.getErrorState() == 5)) {
                        LetvDataHull hullTimeStamp = LetvHttpApi.getTimestamp(0, new TimestampParser());
                        if ((hullTimeStamp != null) && (hullTimeStamp.getDataType() == 259)) {
                            if (mid.equals(video.getThumb())) {
                                c = String.valueOf(TimestampBean.getInstance().getServerTime());
                                key = LetvTools.getSign(mid, c, b);
                                if (isDolby) {
                                    hull = LetvHttpApi.getVideoFile(0, mid, date + "", "no", c, key, b, new VideoFileParser(video.getPayType() == 2
                                            ? true : false, bdAction));
                                } else {
                                    hull = LetvHttpApi.getVideoFile(0, mid, date + "", LetvApplication.getInstance().getPreferredFormat(), c, key, b, new VideoFileParser(video.getPayType() == 2
                                            ? true : false, bdAction));
                                }
                            }
                        } else {
                            // Reported as 1005 when the timestamp refresh itself fails; the failed
                            // hull from the first attempt is still returned.
                            reportPlayerError(getActivity(), "1005", "playerError", 0, -1);
                        }
                    }
                }
            }
            return hull;
        }

        @Override
        public void onResult(int resultCode, VideoFile videoFile) {
            pendingTasks.remove(this);
            // The real play URL is requested only if the episode has not changed while this
            // request ran.
            if (mid.equals(video.getThumb())) {
                new RequestRealPlayUrl(context, videoFile, mid).cancel2();
            }
        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                LogInfo.log("player", "--->>> RequestVideoFile net null...");
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                LogInfo.log("player", "--->>> RequestVideoFile net error...");
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
            reportPlayerError(getActivity(), "1008", "playerError", 0, -1);
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                LogInfo.log("player", "--->>> RequestVideoFile data null...");
                loadLayout.showRequestError();
                errorType = 5;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    private void playCurrentVideo() {

        // Bitrate is recorded as "800" for high quality and "350" otherwise, and the time since
        // the request chain began is stored in whole seconds.
        statisticsInfo.setAlbum(LetvUtil.getNetType(getActivity()));
        statisticsInfo.setBitrate(isHighQuality ? "800" : "350");
        long endTime = System.currentTimeMillis();
        statisticsInfo.setPlayTime((int) (endTime - requestStartTime) / 1000);

        // From here until play() the position is held in seconds. For example, currentTime 500
        // with getFileSize() 1000 resumes at 500; currentTime 900 is not below 820, so playback
        // starts at 0. A getFileSize() under 180 always starts at 0.
        currentPositionMillis = 0;
        if (videoInfo != null && videoInfo.currentTime > 0 && videoInfo.currentTime < (video.getFileSize() - 180)) {
            currentPositionMillis = videoInfo.currentTime;
            // The partner's resume point is consumed so that the next episode starts from its own
            // position.
            videoInfo.currentTime = 0;
        }

        if (video != null && video.getFileSize() < 180) {
            currentPositionMillis = 0;
        }

        // A preview with no resume point starts at trialStart.
        if (isPreview && trialStart > 0 && currentPositionMillis <= 0) {
            currentPositionMillis = trialStart;
        }
        Log.i("vv", "curTime 1=" + currentPositionMillis);
        // isFirstStart is set to true again and the counters are reset, so statistics count from
        // this start.
        isFirstStart = true;
        resetStats();
        // The position in seconds is converted to milliseconds for the player.
        getActivity().getPlayFragment().play(playUrl, false, isDolby, (int) currentPositionMillis * 1000);

        // Sends the "play" event that onResume2 deferred because no URL existed when the screen
        // resumed.
        if (pendingPlay) {
            reportEvent("play", -1);
        }

        if (video != null && android.os.Build.VERSION.SDK_INT > 8) {
            IRVideo.a(getActivity()).a(video.getVideoId() + "", video.getFileSize(), true);
        }
    }

    /**
     * Picks a stream from the file description and resolves it to a playable URL. isCancellable
     * does the choosing and may start playback itself; onResult plays or hands over the download
     * URL. Failures for the still-current episode set errorType 6.
     */
    private class RequestRealPlayUrl extends LetvHttpAsyncTask<RealPlayUrlInfo> {

        private final VideoFile videoFile;
        private DDUrlsResult urlsResult;
        private boolean isDefaultQuality = true;
        private String mid;

        public RequestRealPlayUrl(Context context, VideoFile file, String mid) {
            super(context);
            pendingTasks.add(this);
            this.videoFile = file;
            this.mid = mid;
            // The network mode is read when the task is built, before isCancellable checks it.
            updateNetworkMode();
        }

        @Override
        public boolean isCancellable() {
            boolean can = false;
            if (mid.equals(video.getThumb())) {
                // The quality comes from the HD preference but falls back when that stream is
                // absent: HD preferred without a high stream picks low, and low preferred without
                // a low stream picks high.
                boolean wp = PreferencesManager.getInstance().isPlayHd(getActivity());
                if (wp) {
                    if (!PlayUtils.hasHighStream(video.getPoster())) {
                        wp = false;
                    }
                } else {
                    if (!PlayUtils.hasLowStream(video.getPoster())) {
                        wp = true;
                    }
                }
                DDUrlsResult result = PlayUtils.getDDUrls(videoFile, wp, isDolby);
                // No candidate URLs means the episode cannot play, so the no-play error is shown
                // and false is returned.
                if (result == null || result.getUrls() == null || result.getUrls().length <= 0) {
                    if (mid.equals(video.getThumb())) {
                        loadLayout.showNoPlayError();
                    }
                }
                else {
                    // The quality flags, stream list and level code follow the result chosen here,
                    // not the preference.
                    isHighQuality = result.isHighQuality();
                    isDolby = result.isDolby();
                    hasHdStream = result.hasHd();
                    hasSuperHdStream = result.hasSuperHd();
                    urlsResult = result;
                    userLevelCode = result.getLevelCode();
                    // Pre-roll ads are requested once per episode, on the first stream that
                    // resolves.
                    if (isFirstRequest) {
                        requestPlayAd();

                        isFirstRequest = false;
                    }
                    isPlaybackStarted = true;
                    rawPlayUrl = PlayUtils.buildPlayUrl(result.getUrls());
                    // Downloads always go on to request the real URL.
                    if (bdAction == LetvParseRef.BdAction.DOWNLOAD) {
                        can = true;
                    } else {
                        String mobile = Build.MODEL;
                        mobile = mobile.replaceAll(" ", "");
                        if (mobile.equalsIgnoreCase("ZTEU793") && mobile.equalsIgnoreCase("HTCT328t")) {
                            can = true;
                        } else {
                                // Formats other than "ios" go on to the real URL request. With
                                // "ios", mobile data play and a running service, the URL is
                                // wrapped through the service and played straight away, and false
                                // is returned.
                                if (!LetvApplication.getInstance().getPreferredFormat().equals("ios")) {
                                    can = true;
                                } else {
                                    LeService service = LetvApplication.getInstance().getLeService();
                                    if (isMobileDataPlay && service != null) {
                                        realPlayUrl = new PlayUrl(service.b(),
                                                rawPlayUrl, "", "");
                                        playUrl = realPlayUrl.a();
                                        playCurrentVideo();
                                        can = false;
                                    } else {
                                        can = true;
                                    }
                                }
                            }
                        }
                    }
                }
            return can;

        }

        @Override
        public LetvDataHull<RealPlayUrlInfo> requestData() {
            // If the episode changed since the task was made, no request is sent and null is
            // returned.
            if (mid.equals(video.getThumb())) {
                LetvDataHull<RealPlayUrlInfo> hull = PlayUtils.requestRealPlayUrl(urlsResult.getUrls());
                // On data type 259 both the main and the backup URL are recorded in the
                // statistics.
                if (hull.getDataType() == 259) {
                    statisticsInfo.setUrl(hull.getData().getUrl());
                    statisticsInfo.setRealUrl(hull.getData().getBackupUrl());

                    return hull;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public void onResult(int resultCode, RealPlayUrlInfo realPlayUrlInfo) {
            pendingTasks.remove(this);
            // Only a bitrate of 200 for the still-current episode counts as success; the backup
            // URL becomes the play URL.
            if (200 == realPlayUrlInfo.getBitrate() && mid.equals(video.getThumb())) {
                playUrl = realPlayUrlInfo.getBackupUrl();
                if (bdAction == LetvParseRef.BdAction.DOWNLOAD) {
                    // For a download the URL, type and id are put into the descriptor, the partner
                    // is told to start downloading, and the video is marked as downloaded.
                    if (partnerCallback != null && videoInfo != null) {
                        videoInfo.downloadUrl = playUrl;
                        videoInfo.type = IVideo.TYPE_DOWNLOAD;
                        videoInfo.vid = videoId;
                        partnerCallback.onEvent(BDVideoPartner.eventStartDownload, "EVENT_START_DOWNLOAD", videoInfo);
                        LetvFunction.setDownloaded(videoId);
                    }
                } else {
                    // For playback the URL is also given to the partner's descriptor before
                    // playback starts.
                    if (videoInfo != null) {
                        videoInfo.playUrl = playUrl;
                        playCurrentVideo();
                    }
                }

            } else {
                LogInfo.log("player", "--->>> Request real play url failed...");
                loadLayout.showRequestError();
                errorType = 6;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onNoNetwork() {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 6;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onError(int statusCode, String fatorMsg) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 6;
                statisticsInfo.setErrorType("1");
            }
            reportPlayerError(getActivity(), "1008", "playerError", 0, -1);
        }

        @Override
        public void onWarning(int errorCode, String errorMessage) {
            pendingTasks.remove(this);
            if (mid.equals(video.getThumb())) {
                loadLayout.showRequestError();
                errorType = 6;
                statisticsInfo.setErrorType("1");
            }
        }

        @Override
        public void onSpecialResponse() {
            pendingTasks.remove(this);
            super.onSpecialResponse();
        }
    }

    /**
     * Switches to another episode. The partner hears about the next episode and the episode change
     * first; if the target differs from the current one, the old episode's progress is captured,
     * state is switched to the target, and playback restarts through actionHandler. The previous
     * episode's snapshot is sent last.
     */
    public void playVideo(Video target) {
        LogInfo.log("player", "--->>> play video(vid): " + target.getVideoId() + "(" + videoId + ")");
        if (target != null) {
            IVideo _videoInfo = new IVideo();
            _videoInfo.vid = target.getVideoId();
            _videoInfo.name = target.getName();
            if (partnerCallback != null) {
                partnerCallback.onEvent(BDVideoPartner.eventNextVideo, "EVENT_NEXT_VIDEO", _videoInfo);
            }
        }

        if (partnerCallback != null) {
            partnerCallback.onEvent(BDVideoPartner.eventEpisodeChange, "EVENT_EPISOLDE_CHANGE", videoInfo);
        }

        // The local URL comes from the partner's descriptor, not from target.
        customerVid = videoInfo.vid;
        customerLocalUrl = videoInfo.localUrl;
        localFilePath = videoInfo.localUrl;
        statisticsInfo.setEndReason("2");

        // Choosing the episode that is already playing sends the two events above and then does
        // nothing more.
        if (target.getVideoId() != videoId) {
            cancelPendingTasks();
            previousVid = videoId;
            previousUrl = videoUrl;
            previousDurationSeconds = durationMillis / 1000;
            previousPlayedSeconds = currentPositionMillis / 1000;
            isFirstRequest = true;
            videoId = target.getVideoId();
            // setCurrentVideo copies getDuration() into trialStart, so setting -1 first keeps
            // playCurrentVideo from applying a preview start to the new episode.
            target.setDuration(-1);
            setCurrentVideo(target);
            currentPositionMillis = 0;

            if (fullController != null) {
                fullController.showEpisodesIfNeeded();
            }

            videoInfo.vid = target.getVideoId();
            videoUrl = target.getName();
            durationMillis = target.getFileSize();
            LogInfo.log("player", "--->>>customerVid,customerLocalurl:" +
                    customerVid + "," + customerLocalUrl);
            // The local URL picks message 100; otherwise message 101 requests the file. Either way
            // the switch runs later on actionHandler.
            if (customerLocalUrl != null && !customerLocalUrl.equals("")) {
                actionHandler.sendEmptyMessage(100);
            } else {
                actionHandler.sendEmptyMessage(101);
            }

            IVideo videoinfo = new IVideo();
            videoinfo.vid = previousVid;
            videoinfo.currentTime = previousPlayedSeconds;
            videoinfo.name = previousUrl;
            videoinfo.duration = previousDurationSeconds;
            if (partnerCallback != null) {
                partnerCallback.onEvent(BDVideoPartner.eventPrevVideo, "EVENT_PRE_VIDEO", videoinfo);
            }
        }
    }


    /**
     * Restarts the current episode from the network: it shows loading, resets counters, stops the
     * player, resets the ads and then requests the video file again.
     */
    public void initViews() {
        LogInfo.log("player", "--->>> play without params...");
        loadLayout.showLoading();
        resetStats();
        statisticsInfo.setEndReason("2");

        cancelPendingTasks();
        getActivity().getPlayFragment().pausePlayback();
        getActivity().getPlayFragment().stopPlayback();
        if (adPlayFragment != null) {
            adPlayFragment.setAdPaused(false);
            adPlayFragment.cancelRequests();
            adPlayFragment.resetAds();
        }

        // Turns the position from milliseconds into the seconds that playCurrentVideo expects.
        currentPositionMillis /= 1000;
        requestStartTime = System.currentTimeMillis();
        if (videoFileTask == null) {
            videoFileTask = new RequestVideoFile(getActivity());
        }
        videoFileTask.cancel2();
    }

    private void requestPlayAd() {
        // Pre-roll ads are only for episodes that need no payment, with reporting allowed and the
        // ad fragment present.
        if (video == null || video.isNeedPay() == false) {
            if (canReport && video != null) {
                if (adPlayFragment != null) {
                    prepareStartTime = System.currentTimeMillis();
                    adPlayFragment.requestPreRollAds(video.getQuality(), albumId, videoId,
                            video.getThumb(), this.networkInfo, "",
                            new StringBuilder().append(video.getFileSize()).toString(), "", "0",
                            isLocalPlay(), video.isNeedPay(), true);
                    // The enforcement pause holds the video while the ads play; onAdsFinished and
                    // onResume2 release it.
                    getActivity().getPlayFragment().setEnforcementPause(true);
                }
            }
        }
    }

    private void requestPauseAd()
    {
        com.letv.ads.util.LogInfo.log("ads","getDemandPauseAd");
        // Pause ads need both the episode and the ad fragment and reuse the pre-roll parameters
        // without the last three flags.
        if ((this.video != null) && (this.adPlayFragment != null))
            this.adPlayFragment.requestPauseAds(this.video.getQuality(), this.albumId, this.videoId, this.video.getThumb(), this.networkInfo, "", new StringBuilder().append(this.video.getFileSize()).toString(), "", "0");
    }

    private boolean isLocalPlay() {
        return false;
    }

    @Override
    public void seekTo(int time) {
        // Seek positions arrive in seconds and are converted to the player's milliseconds.
        getActivity().getPlayFragment().seekTo(time * 1000);
    }

    @Override
    public void onPlayClick() {
        // Playback starts before the ad state is checked. A showing pause ad is only dismissed;
        // otherwise a pending enforcement wait, once pre-roll has stopped, shows loading and a
        // toast warning that playback is using mobile data.
        getActivity().getPlayFragment().startPlayback();
        if (adPlayFragment != null && adPlayFragment.isPauseAdShowing()) {
            adPlayFragment.setPauseAdShowing(false);
            adPlayFragment.setAdPaused(false);
        } else {
            if (getActivity().getPlayFragment().isEnforcementWait() && adPlayFragment != null && !adPlayFragment.isPreRollPlaying()) {
                loadLayout.showLoading();
                getActivity().getPlayFragment().setEnforcementWait(false);
                UIs.showShortToast("当前为非WIFI网络，继续播放将消耗流量");
            }

            if (adPlayFragment != null) {
                adPlayFragment.setAdPaused(false);
            }
        }
    }

    @Override
    public void onPauseClick() {
        getActivity().getPlayFragment().pausePlayback();
        Log.i("adlog", "!isLocalFile==" + !isLocalFile);
        // Pause ads are requested only for network playback, never for local files.
        if (!isLocalFile) {
            requestPauseAd();
        }
    }

    @Override
    public void onFavorite() {
        // Favourites are recorded only when a partner callback exists, and the button state
        // changes only after the partner has been told.
        if (partnerCallback != null) {
            partnerCallback.onEvent(BDVideoPartner.eventFavorite, "EVENT_FAVORITE", videoInfo);
            LetvFunction.setCollected(videoId, true);

            if (fullController != null) {
                fullController.setFavoriteState(1);
            }
        }
    }

    @Override
    public void onFavoriteCancel() {
        if (partnerCallback != null) {
            partnerCallback.onEvent(BDVideoPartner.eventFavoriteCancel, "EVENT_FAVORITE_CANCEL", videoInfo);
            LetvFunction.setCollected(videoId, false);

            if (fullController != null) {
                fullController.setFavoriteState(0);
            }
        }
    }

    @Override
    public void onDownloadClick() {
        // Off WiFi the user confirms the download in a dialog first. On WiFi the region check
        // runs, and a download request is made only when a partner callback exists.
        if (!NetWorkTypeUtils.isWifi(getActivity())) {

            showDownloadDialog();

        } else {

            if (LetvTools.isAllowed(video
                    .getHlsUrl(), video.getSortOrder()))
            {
                if (partnerCallback != null) {
                    new RequestVideoFileForDownload(getActivity()).cancel2();
                }
            } else {
                UIs.showShortToast("海外版权，无法下载");
            }
        }
    }

    @Override
    public void onExit() {
        // End reason "2" is set before the tasks are cancelled and the activity closes.
        statisticsInfo.setEndReason("2");
        cancelPendingTasks();
        notifyActivityDestroy();
    }

    @Override
    public void onPreviousClick() {
        playAdjacentEpisode(-1);
    }

    @Override
    public void onNextClick() {
        playAdjacentEpisode(1);
    }

    @Override
    public void onForwardClick() {
        getActivity().getPlayFragment().fastForward();
    }

    @Override
    public void onRewindClick() {
        getActivity().getPlayFragment().rewind();
    }

    /**
     * Plays the episode step places from the current one on the current page of the list; nothing
     * at either end of the page.
     */
    private void playAdjacentEpisode(int step) {
        VideoList page = videoListCache.get(pageIndex);
        if (page == null || video == null) {
            return;
        }
        for (int i = 0; i < page.size(); i++) {
            if (page.get(i).getVideoId() == video.getVideoId()) {
                // With four episodes and the current one at index 3, step 1 gives index 4, which
                // is out of range, so nothing plays; step -1 plays index 2. An episode not found
                // on the page also leaves playback unchanged.
                if (i + step >= 0 && i + step < page.size()) {
                    playVideo(page.get(i + step));
                }
                return;
            }
        }
    }

    /** The partner's play state for the video: 0 plays it, any other pauses it. */
    public void setPlayState(int state) {
        if (state == 0) {
            onPlayClick();
        } else {
            onPauseClick();
        }
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // The base handler runs first. Back always leaves the screen and is consumed; other keys
        // report false.
        super.onKeyDown2(keyCode, event);
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onExit();
            return true;
        }
        return handled;
    }


    @Override
    public void onRetryClick() {
        // Each retry adds to requestErrorCount, which reportEvent sends until resetStats sets it
        // back to 0.
        requestErrorCount++;
        switch (errorType) {
            // Album lookup failures restart from requestAlbumInfo.
            case 1: {
                requestAlbumInfo();
                reportPlayerError(getActivity(), "1001", "playerError", 0, -1);
                break;
            }
            case 2: {
                requestAlbumInfo();
                reportPlayerError(getActivity(), "1002", "playerError", 0, -1);
                break;
            }
            // A failed primary list is retried with the reused task, which still holds its
            // original page and ids.
            case 3: {
                if (videoListTask == null) {
                    videoListTask = new RequestVideoList(getActivity(),
                            true, pageIndex, albumId, videoId);
                }
                videoListTask.cancel2();
                reportPlayerError(getActivity(), "1003", "playerError", 0, -1);
                break;
            }
            // No usable id cannot be retried, so the jump error is shown instead.
            case 4: {
                if (loadLayout != null) {
                    loadLayout.showJumpError();
                }
                reportPlayerError(getActivity(), "1009", "playerError", 0, -1);
                break;
            }
            // Errors in the file step and in the real URL step both restart from the video file
            // request.
            case 5: {
                if (videoFileTask == null) {
                    videoFileTask = new RequestVideoFile(getActivity());
                }
                videoFileTask.cancel2();
                reportPlayerError(getActivity(), "1004", "playerError", 0, -1);
                break;
            }
            case 6: {
                if (videoFileTask == null) {
                    videoFileTask = new RequestVideoFile(getActivity());
                }
                videoFileTask.cancel2();
                reportPlayerError(getActivity(), "1006", "playerError", 0, -1);
                break;
            }
            case 7: {
                reportPlayerError(getActivity(), "1007", "playerError", 0, -1);
                // After a player error: with no URL the file is requested again; with a known
                // album or video the URL is replayed from the start position logic; with neither,
                // the URL is played as a local source from 0.
                if (TextUtils.isEmpty(playUrl)) {
                    if (videoFileTask == null) {
                        videoFileTask = new RequestVideoFile(getActivity());
                    }
                    videoFileTask.cancel2();
                } else if (albumId > 0 || videoId > 0) {
                    playCurrentVideo();
                } else {
                    getActivity().getPlayFragment().playLocal(playUrl, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<CommonAdItem> arraylist)
    {
    }

    @Override
    public void onAdClick(boolean flag)
    {
        // Any ad click opens the same web page, titled with the moreaboutusactivity_webtitle
        // string.
        LetvWebViewActivity.launch(getActivity(), "http://m.videosite.example/", getActivity().getResources().getString(R.string.moreaboutusactivity_webtitle));
    }

    @Override
    public void onJumpClick() {
        openPlayPage(videoId);
    }

    public void openPlayPage(long vid) {
        // The play page URL carries the SDK version with its suffix and the video id.
        String url = "http://m.videosite.example/play.php?from=mapp&version=" + LetvTools.getSdkVersion()
                + "_" + LetvConstant.Global.VERSION_SUFFIX + "&type=0&id=" + vid;
        UIControllerUtils.openUrl(getActivity(), url);
    }

    @Override
    public void onTimeTick() {
        // The clock, network icon, battery and volume handlers below only forward to the full
        // controller and do nothing before it exists.
        if (fullController != null) {
            fullController.updateTime();
        }
    }

    @Override
    public void onConnectivityChanged() {
        if (fullController != null) {
            fullController.updateNetworkIcon(localFilePath);
        }
    }

    @Override
    public void onBatteryChanged(int oldLevel, int newLevel) {
        if (fullController != null) {
            fullController.updateBattery(oldLevel, newLevel);
        }
    }

    @Override
    public void setVolumeInfo(int cur, int total) {
        if (fullController != null) {
            fullController.setVolumeProgress(cur, total);
        }
    }

    public Video getCurrentVideo() {
        return video;
    }

    /**
     * Besides storing the episode, this copies its name, getFileSize() as duration, and version
     * into the partner's descriptor, refreshes the preview window and the network type, and
     * updates the title and download button. A null episode zeroes the preview window.
     */
    public void setCurrentVideo(Video videoInfo) {
        this.video = videoInfo;
        if (this.video != null) {
            if (this.videoInfo != null) {
                this.videoInfo.name = this.video.getName();
                this.videoInfo.duration = this.video.getFileSize();
                this.videoInfo.version = this.video.getVersion();
            }
            trialEnd = this.video.getSize();
            trialStart = this.video.getDuration();
            networkInfo = LetvUtil.getNetType(getActivity());
        } else {
            trialEnd = 0;
            trialStart = 0;
        }
        if (fullController != null) {
            fullController.updateTitleAndDownload(album, video);
        }

    }

    private boolean isMobileDataPlay;

    /**
     * Network type codes 2 and 3 always count as mobile data play; any other type counts only when
     * the user preference allows it. RequestRealPlayUrl reads the flag for the service path.
     */
    private void updateNetworkMode() {
        switch (NetWorkTypeUtils.getNetworkTypeCode()) {
            case 2:
            case 3:
                isMobileDataPlay = true;
                break;
            default:
                if (PreferencesManager.getInstance().isMobileDataPlayEnabled()) {
                    isMobileDataPlay = true;
                } else {
                    isMobileDataPlay = false;
                }
        }
    }

    public AlbumNew getAlbum() {
        return album;
    }

    /**
     * A non-null album copies its display fields into the partner's descriptor. albumId is then
     * taken from getCreateTime(), so later list, ad and statistics calls use that value.
     */
    public void setAlbum(AlbumNew albumInfo) {
        this.album = albumInfo;
        if (this.album != null) {

            if (videoInfo != null) {
                videoInfo.banner = album.getBanner();
                videoInfo.score = album.getScore() + "";
                videoInfo.status = album.getStatus();
                videoInfo.year = album.getYear();
                videoInfo.alias = album.getAlias();
                videoInfo.logo = album.getLogo();
            }
            albumId = this.album.getCreateTime();
            if (fullController != null) {
                fullController.updateAlbum(album);
            }
        }
    }

    @Override
    public void onLongPressGesture() {
        super.onLongPressGesture();
        if (fullController != null) {
            fullController.setControllerVisible(false);
        }
    }

    @Override
    public void onSingleTap() {
        // While locked, a tap does nothing; otherwise it toggles the controller.
        if (locked) {

        } else {
            if (fullController != null) {
                fullController.toggleController();
            }
        }
    }

    @Override
    public void onHorizontalScroll(float percent) {
        super.onHorizontalScroll(percent);
        if (locked) {

        } else {
            // Only updates the progress display. For example, duration 600000 ms, position 100000
            // and percent -0.25 give -50000, which is raised to 1; the seek happens in
            // onHorizontalScrollEnd.
            if (getActivity().getPlayFragment().isInPlaybackState()) {
                int duration = getActivity().getPlayFragment().getDuration();
                int cur = getActivity().getPlayFragment().getCurrentPosition();
                int target = cur + (int) (duration * percent);
                if (target < 0) {
                    target = 1;
                }
                if (target > duration) {
                    target = duration;
                }

                updateProgress(target, duration);
            }
        }
    }

    @Override
    public void onHorizontalScrollEnd(float percent) {
        super.onHorizontalScrollEnd(percent);
        if (locked) {

        } else {
            // Same target arithmetic as the scroll preview, but it seeks, and it does not check
            // that the player is in a playback state first.
            int duration = getActivity().getPlayFragment().getDuration();
            int cur = getActivity().getPlayFragment().getCurrentPosition();
            int target = cur + (int) (duration * percent);
            if (target < 0) {
                target = 1;
            }

            if (target > duration) {
                target = duration;
            }

            getActivity().getPlayFragment().seekTo(target);
        }
    }

    @Override
    public void onSwipeDown() {
        super.onSwipeDown();
        if (album != null) {

        }
    }

    @Override
    public void onSwipeUp() {
        super.onSwipeUp();
        if (album != null) {

        }
    }

    @Override
    public void release() {
        // The whole teardown runs inside one try, so an exception in any step is printed and the
        // remaining steps, including super.release(), are skipped.
        try {
            stopTick();
            cancelPendingTasks();

            if (partnerCallback != null) {
                // The partner receives the last ticked position in seconds and the player duration
                // with EVENT_PLAY_STOP.
                if (currentPositionMillis > 0) {
                    videoInfo.currentTime = currentPositionMillis / 1000;
                } else {
                    videoInfo.currentTime = currentPositionMillis;
                }
                videoInfo.duration = getActivity().getPlayFragment().getDuration() / 1000;
                partnerCallback.onEvent(BDVideoPartner.eventPlayStop, "EVENT_PLAY_STOP", videoInfo);
            }

            videoListTask = null;
            videoFileTask = null;
            if (loadLayout != null) {
                loadLayout.removeAllViews();
            }
            if (fullController != null) {
                fullController.resetForVideo();
            }
            // The upper view is emptied before the state reset, removing the loading and
            // controller layouts that initData added.
            getActivity().getUpperView().removeAllViews();
            resetState();
            loadLayout = null;

            super.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelPendingTasks() {
        // Only tasks not yet finished are cancelled; the list is then cleared, so later callbacks
        // from cancelled tasks remove nothing.
        for (LetvBaseTaskImpl task : pendingTasks) {
            if (task != null && !task.isFinished()) {
                task.cancel();
            }
        }

        pendingTasks.clear();
    }

    @Override
    public void setLocked(boolean lock) {
        if (fullController != null) {
            // Locking and unlocking both just show the controller.
            fullController.showController();
        }
    }

    @Override
    public void onDlnaPlay() {
        if (partnerCallback != null) {
            partnerCallback.onEvent(BDVideoPartner.eventDlnaPlay, "EVENT_DLNA_PLAY", videoInfo);
        }
    }

    private final int statsMessage = 0x101;

    /**
     * Collects end reason, error type, play time, stalls and stream details for one playback; the
     * stop branch of onPlayerStateChanged fills in the rest and logs it.
     */
    private StatisticsVideoInfo statisticsInfo = new StatisticsVideoInfo();
    /**
     * elapsedSeconds counts ticks, about one per second of playback, and lastStatSeconds is the
     * count at the last timed report.
     */
    private long elapsedSeconds, lastStatSeconds, lastBufferSeconds;
    /**
     * statStage picks the next report interval: 0 waits for 15 s, 1 for 60 s, and 2 for every 180
     * s after that.
     */
    private int requestErrorCount, statStage;
    private String userLevelCode;

    private void resetStats() {
        // Counters go back to 0 but statisticsInfo is kept; the stop branch fills and logs it
        // before calling this.
        lastStatSeconds = 0;
        elapsedSeconds = 0;
        statStage = 0;
        requestErrorCount = 0;
    }

    /**
     * Sends one playback event with the current episode id, quality and size. A duration of zero
     * or less is sent as "0", and with no episode the id and quality are 0 and the size is null.
     */
    private void reportEvent(String vt, long duration) {
        try {
            long id = 0, quality = 0;
            if (video != null) {
                id = video.getVideoId();
                quality = video.getQuality();
            }

            DataStatistics.getInstance().logEvent(getActivity(), "0", "h", vt, "0",
                    (duration <= 0 ? 0 : duration) + "", "-",
                    LetvUtil.getUuid(), networkInfo, quality + "", albumId + "",
                    id + "", (video == null ? null : video.getFileSize() + ""),
                    requestErrorCount + "", "0", userLevelCode, playUrl, null, null, null, null,
                    LetvUtil.getDeviceId(), 1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the error query from the parts present. For fl "1008", name "playerError", wz 0 and
     * cid -1 the text is "fl=1008&wz=1&name=playerError": wz is sent one higher and a cid of 0 or
     * less is left out.
     */
    private void reportPlayerError(Context context, String fl, String name, int wz, int cid) {
        try {
            long id = 0, quality = 0;
            StringBuilder sb = new StringBuilder();
            if (video != null) {
                id = video.getVideoId();
                quality = video.getQuality();
            }

            if (!TextUtils.isEmpty(fl)) {
                sb.append("fl=" + fl);
            }

            if (wz >= 0) {
                sb.append("&wz=" + (wz + 1));
            }

            if (!TextUtils.isEmpty(name)) {
                sb.append("&name=" + name);
            }

            if (cid > 0) {
                sb.append("&cid=" + cid);
            }

            DataStatistics.getInstance().logEventCompact(context, "0", "h",
                    LetvUtil.getDeviceId(), "20",
                    sb.toString(), "0",
                    quality + "", albumId + "",
                    videoId + "", LetvUtil.getUuid(),
                    null, null, null, null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tick branch refreshes position, buffer, stalls and preview limits; the stats branch
     * sends the timed watch reports. Both re-post themselves.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case tickMessage: {
                    // With no activity or fragment the tick is not re-posted, so it stops until
                    // startTick is called again.
                    if (getActivity() == null || getActivity().getPlayFragment() == null) {
                        break;
                    }
                    // A position unchanged since the last tick counts as a stall; a moving
                    // position hides the loading layout.
                    long oldCurTime = currentPositionMillis;
                    elapsedSeconds += 1;
                    currentPositionMillis = getActivity().getPlayFragment().getCurrentPosition();
                    // Buffered position in seconds: duration in ms times the buffer percentage,
                    // divided by 100000. For example, 600000 ms at 50% gives 300.
                    int progress = (int) (durationMillis * getActivity().getPlayFragment().getBufferPercentage() / 100000);

                    if (oldCurTime == currentPositionMillis) {
                        statisticsInfo.setStalls(statisticsInfo.getStalls() + 1);
                    } else {
                        if (loadLayout != null) {
                            loadLayout.hideAll();
                        }
                    }

                    if (fullController != null) {
                        fullController.setProgress((int) currentPositionMillis / 1000, progress);
                    }

                    // In preview mode, reaching trialEnd seconds sets the position to -1 and stops
                    // ticking; isFirstStart is cleared 15 s before that point.
                    if (isPreview && trialEnd > 0) {
                        if ((currentPositionMillis / 1000 + 15 >= trialEnd)) {
                            if (isFirstStart) {
                                isFirstStart = false;
                            }
                        }

                        if (currentPositionMillis / 1000 >= trialEnd) {
                            currentPositionMillis = -1;
                            stopTick();
                        }
                    }

                    // The next tick is queued one second later; this is skipped only when the
                    // activity or fragment is missing.
                    tickHandler.sendEmptyMessageDelayed(tickMessage, tickInterval);
                    break;
                }

                // watch time is reported after 15s, then after 60s, then every 180s
                case statsMessage: {
                    // A stage whose interval has not yet passed checks again after the seconds
                    // counted so far. For example, 10 elapsed seconds with none reported re-checks
                    // after 10 s. The first report sends the total elapsed time; later ones send
                    // only the difference since the last report.
                    if (statStage == 0) {
                        if (elapsedSeconds - lastStatSeconds < 15) {
                            statStage = 0;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 1000 * (elapsedSeconds - lastStatSeconds));
                        } else {
                            reportEvent("time", elapsedSeconds);
                            lastStatSeconds = elapsedSeconds;
                            statStage = 1;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 60 * 1000);
                        }
                    } else if (statStage == 1) {
                        if (elapsedSeconds - lastStatSeconds < 60) {
                            statStage = 1;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 1000 * (elapsedSeconds - lastStatSeconds));
                        } else {
                            reportEvent("time", elapsedSeconds - lastStatSeconds);
                            lastStatSeconds = elapsedSeconds;
                            statStage = 2;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 180 * 1000);
                        }
                    } else if (statStage == 2) {
                        if (elapsedSeconds - lastStatSeconds < 180) {
                            statStage = 2;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 1000 * (elapsedSeconds - lastStatSeconds));
                        } else {
                            reportEvent("time", elapsedSeconds - lastStatSeconds);
                            lastStatSeconds = elapsedSeconds;
                            statStage = 2;
                            tickHandler.sendEmptyMessageDelayed(statsMessage, 180 * 1000);
                        }
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Without any network the download is refused with a toast. Otherwise a dialog asks whether to
     * continue on mobile data, and only the confirm button starts the download request, and only
     * when a partner callback exists.
     */
    public void showDownloadDialog() {
        if (!LetvUtil.isNetworkAvailable(getActivity())) {
            UIs.showShortToast("没有网络，不能下载。");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("2G/3G网络下还继续下载吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (partnerCallback != null) {
                    new RequestVideoFileForDownload(getActivity()).cancel2();
                }
            }
        });

        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Resuming without a network closes the screen. Otherwise the "play" event is sent now if a
     * URL exists, or deferred through pendingPlay, the ad state is restored, and the enforcement
     * pause is released.
     */
    @Override
    public void onResume2(boolean byPause) {
        if (!LetvUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
            notifyActivityDestroy();
        } else {
            if (TextUtils.isEmpty(playUrl) == false) {
                reportEvent("play", -1);
            } else {
                pendingPlay = true;
            }

            if (video != null && adPlayFragment != null) {
                adPlayFragment.setAdPaused(false);
                statusInformer = adPlayFragment.getStatusInformer();
            }

            // A pending enforcement wait is cleared only once the pre-roll has finished.
            if (getActivity().getPlayFragment().isEnforcementWait()
                    && adPlayFragment != null
                    && adPlayFragment.isPreRollFinished())
            {
                getActivity().getPlayFragment().setEnforcementWait(false);
            }
            getActivity().getPlayFragment().setEnforcementPause(false);

                // prepareStartTime changes from a start stamp to an elapsed time. Detail stats are
                // built only when type9Time is under 30 s and the elapsed time is under 120 s.
                prepareStartTime = (System.currentTimeMillis() - prepareStartTime);
                if ((type9Time < 30000 && prepareStartTime < 120000)) {
                    reportDetailStats(getActivity());
                }

            // A fresh resume restarts playback. After a player error it requests the file again
            // when there is no URL and replays otherwise; a resume from pause leaves the player as
            // it is.
            if (byPause == false) {
                if (errorType == 7) {
                    if (TextUtils.isEmpty(playUrl)) {
                        new RequestVideoFile(getActivity()).cancel2();
                    } else {
                        playCurrentVideo();
                    }
                } else {
                    getActivity().getPlayFragment().startPlayback();
                }
            }
        }
    }

    private void reportDetailStats(Context context) {
        try {
            long id = 0, quality = 0;
            StringBuilder sb = new StringBuilder();
            if (video != null) {
                id = video.getVideoId();
                quality = video.getQuality();
            }
            // type4 takes the detail load time only when the intent carries a positive vid.
            if (getActivity().getIntent().getIntExtra("vid", 0) > 0) {
                LogInfo.log("statlog", "videoDetailsConsumeTime:" + detailConsumeTime);

                type4Time = detailConsumeTime;
            }

            long type11Time = 0, adType = 0, playTime = 0;
            // The ad type, ad load time and ad play time come from the ad fragment when it exists
            // and stay 0 otherwise.
            if (adPlayFragment != null) {
                adType = adPlayFragment.getAdType();
                type11Time = adPlayFragment.getLoadTime();
                playTime = adPlayFragment.getPlayTime();
            }

            sb.append("type1=" + LetvUtil.getNetType(context) + "&")
                    .append("type2=0&")
                    .append("type3=" + LetvUtil.formatTime(prepareStartTime) + "&")
                    .append("type4=" + LetvUtil.formatTime(type4Time) + "&")
                    .append("type5=" + LetvUtil.formatTime(type5Time) + "&")
                    .append("type6=" + LetvUtil.formatTime(type6Time) + "&")
                    .append("type7=" + LetvUtil.formatTime(type7Time) + "&")
                    .append("type8=" + LetvUtil.formatTime(type8Time) + "&")
                    .append("type9=" + LetvUtil.formatTime(type9Time) + "&")
                    .append("type10=" + LetvUtil.formatTime(type10Time) + "&")
                    .append("type11=" + LetvUtil.formatTime(type11Time) + "&")
                    .append("type12=" + adType + "&")
                    .append("type13=" + LetvUtil.formatTime(type13Time) + "&")
                    .append("type14=" + LetvUtil.formatTime(playTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
