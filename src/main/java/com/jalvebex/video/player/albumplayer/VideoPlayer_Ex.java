/*
 * Abstract RelativeLayout base for the player views, holding the UI state they share: the current
 * VideoNode, the size drags are measured against, the selected source index, the barrage style and
 * the floating info window, while playback and control drawing are left to abstract methods.
 * Posting a comment takes two steps: submitComment validates and filters the typed text, checks
 * network and login and stamps playSecond, then sendComment sends it to CommentManager and shows
 * it on the barrage. release() hides and nulls each helper and detaches parentView from container.
 */
package com.jalvebex.video.player.albumplayer;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.systemuihider.SystemUiHider;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasFloatView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;

public abstract class VideoPlayer_Ex extends RelativeLayout {
	private final static String logTag = KasLog.identity("VideoPlayer_Ex");
	public static enum VideoFileType {
		NORMAL, HTTP, RTSP
	};
	/**
	 * Callbacks a subclass is handed through setPlayerListener; none is invoked in this class.
	 */
	public interface OnUIPlayerListener{
		void onSourceSelected(int what);
		void onSwitchToOtherSource();
		void onSwitchToPortrait();
		void onPlayPrevious();
		void onPlayNext();
		void onShowOtherSources(boolean on);
		void onPlayPause();
		void onRatioChanged(int type);
		void onRetry();
		void onResumeUi(boolean bInitiatively);
		void onPauseUi(boolean bInitiatively);
		void onShowQualityDialog();
	};
	
	/**
	 * submitComment reads the position from this player on its network path, so it must be set
	 * before a comment can be submitted.
	 */
	protected Player_Base player = null;
	public VideoFileType fileType = VideoFileType.HTTP;
	protected Context context = null;
	protected GestureDetector gestureDetector;
	protected int playState = 0;
	protected RelativeLayout container = null;
	protected ViewGroup parentView = null;
	protected VideoNode videoNode = null;
	protected ImageButton actionButton = null;
	protected TextView titleView = null;
	protected ImageView coverView = null;
    /**
     * 本次评论的内容
     */
    protected String commentText = null;
	protected static int hideDelayMs = 3000;
	protected static int showDelayMs = 5000;
    /**
     * Default barrage style taken from Barrage's option tables; note textFont comes from textSizes
     * and textSize from modes. sendComment reads all four, and the setters below replace them.
     */
    protected String textFont = Barrage.textSizes[1];
    protected String textColor = Barrage.colors[0];
    protected long textSpeed = Barrage.speeds[1];
    protected int textSize = Barrage.modes[1];
    /**
     * Timestamp of the comment in whole seconds, set by submitComment and never below 1 there;
     * sendComment posts at this second.
     */
    protected int playSecond = 0;
    protected Barrage barrage = null;
    protected boolean barrageEnabled = true;

	protected long startTime = 0;
	protected long lastPosition = 0;
	protected int bufferPercent = 0;
	protected int bufferSize = 0;
	protected boolean fullScreen = false;
	protected TextView percentText = null;
	protected TextView hintText = null;
	/**
	 * Milliseconds that a drag across the full videoWidth maps to in calcSeekOffset; while it
	 * stays 0 every offset is 0.
	 */
	protected int seekScale = 0; //一次seek的值
	protected long lastSeekTime = 0;
	protected SystemUiHider uiHider = null;
	protected OnScreenHint screenHint = null;
	protected KasFloatView floatView = null;
	protected int videoHeight = 0;
	protected int videoWidth = 0;
	protected KasListViewDialog menuDialog = null;
	protected String sourceName = null;
	protected int selectedIndex = 0;//当前播放选择的source索引
	/**
	 * Gate for calcSeekOffset; onNodeStopped and onCommentSent clear it.
	 */
	protected boolean videoReady;
	protected boolean toastSuppressed = false;//关闭提示信息
    protected boolean commentSent = false;
    protected boolean paused = false;
    protected boolean chatLocked = false;
	protected boolean reserved = false;
	protected boolean controlsVisible = true;
    protected boolean infoLoaded = false;
    /**
     * Starts true although no float window exists yet; toggleFloatView flips only this flag.
     */
    protected boolean floatVisible = true;
	public VideoPlayer_Ex(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Answers with container rather than the view tree's root, so this is null before a container
	 * is set and after release drops it.
	 */
	@Override
	public View getRootView() {
		return getContainer();
	}

	/**
	 * 关闭弹出提示信息
	 */
	public void suppressToast(){
		toastSuppressed = true;
	}
	public void allowToast(){
		toastSuppressed = false;
	}
	/**
	 * Each helper is released and nulled, so a repeated call skips it.
	 */
	public void release() {
		KasLog.error(logTag, "unInit <----------");

        if (barrage != null){
            barrage.releaseHandler();
            barrage = null;
        }
		if (menuDialog != null) {
			menuDialog.release();
			menuDialog = null;
		}

		if (screenHint != null) {
			screenHint.cancel();
			screenHint = null;
		}
		if (floatView != null) {
			floatView.hide();
			floatView = null;
		}
		percentText = null;
		hintText = null;
		actionButton = null;
		// parentView is removed from container, and container nulled, only when both exist; with
		// parentView null the container stays.
		if (container != null && parentView != null) {
			container.removeView(parentView);
			container = null;
		}
		
		KasLog.info(logTag, "unInit ---------->");
	}
	/**
	 * 视频能否播放
	 * 
	 * @param flag
	 */
	public void setVideoReady(boolean flag) {
		KasLog.error(logTag, "setVideoReady mbVideoReady = " + videoReady);
		videoReady = flag;
	}
	public ViewGroup getContainer() {
		return container;
	}
			
	/**
	 * 令弹幕同步
	 * 
	 * @param pos
	 */
	public void syncBarrage(int pos){
		// Converts the position from milliseconds to whole seconds, e.g. 65400 becomes 65; nothing
		// loads while barrage is off, absent or not visible.
		if(barrageEnabled&& barrage != null&& barrage.getVisibility() == View.VISIBLE){
			barrage.loadComments(pos / 1000);

		}
	}
	
	public void setPaused(boolean pause) {
		paused = pause;
	}
	
	/**
	 * 设置播放源名字
	 * 
	 * @param source
	 *            source名字
	 * @param selectedpos
	 *            选择的索引
	 */
	public void setSourceName(String source, int selectedpos) {
		sourceName = source;
	}
	
	/**
	 * 关闭小窗口及移除小窗口
	 */
	public void closeFloatView() {
		// Clearing floatVisible here keeps the flag in step when the window closes itself through
		// the listener set in showFloatView.
		if (floatView != null) {
			floatView.hide();
			floatView = null;
		}
		floatVisible = false;
	}
	public void showFloatView(String szMess) {
		// Created lazily and reused; when already showing only its text is replaced.
		if (floatView == null)
			floatView = new KasFloatView(context, new KasFloatView.onCloseListener() {
				@Override
				public void onClose() {
					closeFloatView();
				}
			});
		if (floatView.isShowing()) {
			floatView.setContent(szMess);
		} else {
			floatView.show(szMess);
		}
		floatVisible = true;
	}
	
	/**
	 * Turning the flag on shows nothing by itself; the window appears only on the next
	 * showFloatView call, while turning it off closes and drops the window at once.
	 */
	public void toggleFloatView() {
		floatVisible = !floatVisible;
		if (!floatVisible) {
			closeFloatView();
		}
	}

	public boolean isFloatVisible() {
		return floatVisible;
	}

	
	/**
	 * Returns 0 until the video is ready and for drags shorter than 1% of videoWidth, otherwise
	 * scales linearly. Example: videoWidth 1000, seekScale 60000, distanceX 250 passes the
	 * 10-pixel threshold and gives 60000*250/1000 = 15000 ms; a negative distance gives a negative
	 * offset. videoWidth must be non-zero once ready, since it is a divisor.
	 */
	protected int calcSeekOffset(int distanceX) {
		int offsetMs = 0;
		if (false == videoReady) {
			return 0;
		}
		if (Math.abs(distanceX) >= videoWidth / 100) {
			offsetMs = seekScale * distanceX / videoWidth;
		}
		return offsetMs;
	}
	
	/**
	 * 得到容器的高度
	 * 
	 * @return
	 */
	protected int getContainerHeight() {
		if (container != null) {
			return container.getHeight();
		} else {
			return 0;
		}
	}
	

	
	/**
	 * 设置当前播放的是那一个source索引
	 */
	public void setSelectedIndex(int pos) {
		selectedIndex = pos;
	}

	/**
	 * 获取当前播放的是那一个source索引
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}


	/**
	 * 设置视频的高宽
	 * 
	 * @param nW
	 * @param nH
	 */
	public void setVideoSize(int nW, int nH) {
		// setScreenSize routes here too, so videoWidth is whatever width was last passed either
		// way.
		this.videoWidth = nW;
		this.videoHeight = nH;
	}
	public abstract void setProgress2(int milliseconds,int sec, int secMax);

	public abstract void setDuration(int milliseconds,int second, int playable, int secMax);
	/**
	 * 隐藏Loading状态
	 */
	public void hideLoading() {
		setLoadingState(false);
	}
	
	/**
	 * 设置暂停状态，并隐藏正在显示的Loading
	 */
	public void setPausedState( boolean pause) {
		// The loadingview id must exist in this layout for findViewById to find it;
		// switchOrientation(false) runs after paused is stored.
		if (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE)
			setLoadingState(false);
		paused=pause;
		switchOrientation(false);
	}

	public abstract void playUrl(final String strUrl, boolean bShowP2PVideo);
	public abstract void playNode(VideoNode aNode);
	public abstract void playNodeAt(VideoNode aNode);
	public abstract void showControls(boolean bShow, boolean bForceHide);
	public abstract void setPlayState(boolean isShow, boolean showP2P, boolean bForceHide);
	public void setControlsVisible(boolean controlsVisible) {
		this.controlsVisible = controlsVisible;
	}

	public void setChatLocked(boolean chatLocked) {
		this.chatLocked = chatLocked;
	}
	public abstract void seekTo(final int iPos);

	public abstract void setVideoUrl(String strVideoUrl, boolean bNotNeedLogin); 

	public abstract boolean switchOrientation(boolean bResetPlayer);
	public abstract void pause() ;
	
	public abstract void resume();
	public abstract void stopPlayer();
	public abstract void setPlayerListener(VideoPlayer_Ex.OnUIPlayerListener uiListener);
	public abstract void setDataSource(VideoPlayer_Ex.VideoFileType fType, final Uri uri);
	public abstract void setFileType(VideoPlayer_Ex.VideoFileType fType);
	public abstract boolean toggleLock(boolean rotate);
	// What each player view does in its own way.
	public abstract void initBarrage();
	public abstract void onLoadEnd(int statusCode, int index, int type, int count);
	public abstract boolean setControlBarVisible(boolean bVisible);
	public abstract void setTitleText(String title, boolean forceRedraw);
	public abstract void setPlayTimes(int startPoint, int currentPoint, int endPoint);
	public abstract void updateProgress(int newPosition);
	public abstract void resetProgress();
	public abstract void updateSeekBarVisibility(VideoFileType fileType);
	public abstract void setVideoFileType(VideoFileType fileType, Uri videoUri);
	public abstract void showLoading();
	public abstract void updatePlayState(boolean bReady, boolean bPlaying, boolean bAnim);
	public abstract void showHint(String str, boolean bStable);
	public abstract void setPlayingState(boolean bPlaying, boolean bAnim);
	public abstract boolean setLoading(boolean bLoading);
	public abstract void onSendComment(VideoNode node);
	/** The screen went to the background or came back; each view stops and restarts its own parts. */
	public void onPause() {
	}
	public void onResume() {
	}
	/** The node stopped playing: the comments and cover of the next one start afresh. */
	public void onNodeStopped(VideoNode node) {
		// With videoReady false, calcSeekOffset returns 0 until setVideoReady(true) is called
		// again.
		setVideoReady(false);
	}
	/** The node now playing. */
	public void onNodeChanged(VideoNode node) {
		setVideoNode(node);
	}
	/** Drag distances are measured against the screen's width. */
	public void setScreenSize(int w, int h) {
		setVideoSize(w, h);
	}
	public void stopPlayback() {
		showControls(false, false);
		stopPlayer();
	}

	/**
	 * 播放视频开始
	 */
	public void onVideoStart(VideoNode node) {
		// Resets orientation with bResetPlayer true, then hides the controls without forcing.
		switchOrientation(true);
        this.showControls(false, false);
	}

    public void addBarrage(VideoNode videoNode) {
        // Keyed by the node's video ID as a string and its author; does nothing when no barrage
        // has been set up.
        if (barrage != null) {
            barrage.updateSource(String.valueOf(videoNode.mVideoID), videoNode.author);
        }
    }

    /**
     * 远程发送评论
     */
    public void sendComment(VideoNode node) {
        if (node == null){
            return;
        }
        if (commentText != null) {
            // Strips ASCII control characters except tab, line feed and carriage return.
            commentText = commentText.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
        }
        String usercode = node.author;
        // Only authors "1" or "0" send to CommentManager; any other or null author skips the
        // server call but may still show the comment locally below.
        if (usercode != null && (usercode.equals("1") || usercode.equals("0"))) {
            String style = SNS_GetPlayComments.buildStyleJson(textFont,
                    textColor, textSize, textSpeed);
            // The video ID is sent as a decimal string; the style JSON travels with the text and
            // the play second.
            CommentManager.getInstance()
                    .addComment2(
                            Integer.valueOf(node.mVideoID).toString(), "0",
                            commentText, playSecond, style);
        }
        // Local display does not wait for the server: the text appears on the barrage at
        // playSecond whenever barrage is on and visible.
        if (barrageEnabled && barrage != null
                && barrage.getVisibility() == View.VISIBLE) {
            TextStyle mode = new TextStyle();
            // under the names Barrage reads: text in background, size in font, mode in lineSpacing
            mode.background = commentText;
            mode.color = textColor;
            mode.font = textFont;
            mode.lineSpacing = textSize;
            mode.speed = textSpeed;
            barrage.postDanmaku(playSecond, mode);
        }
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public void setTextSpeed(long textSpeed) {
        this.textSpeed = textSpeed;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isBarrageEnabled() {
        return barrageEnabled;
    }

    /**
	 * 评论发送回调
	 * 
	 * @param errocode
	 * @param node
	 */
	public void onCommentSent(int errocode, VideoNode node) {
		// Runs the same for every error code: videoReady is cleared and commentSent set.
		setVideoReady(false);
		commentSent = true;
	}

	/**
	 * Showing makes loadingview visible and hides the progress bar and percent; hiding acts only
	 * if loadingview is visible, then reveals the progress bar and percent with the
	 * str_get_video_info text. Returns true on every call, and each call sets infoLoaded.
	 */
	public boolean setLoadingState(boolean isShow) {
		if (isShow) {
			findViewById(R.id.loadingview).setVisibility(View.VISIBLE);
			findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
			findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
		} else if (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE) {
			findViewById(R.id.loadingview).setVisibility(View.GONE);
			findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
			findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.LoadingPercent))
					.setText(context.getString(R.string.str_get_video_info));
		}
		infoLoaded = true;
		return infoLoaded;
	}

	public void showUrlFrom(VideoNode node) {
		// The source URL is written only when the url_from view is already visible and the node
		// has a non-empty web URI; otherwise the old text stays.
		if (findViewById(R.id.url_from).getVisibility() == View.VISIBLE
				&& node != null && node.mstrWebUri != null
				&& !node.mstrWebUri.equals("")) {
			((TextView) findViewById(R.id.url_from)).setText(context
					.getText(R.string.str_url_from)
					+ node.mstrWebUri);
		}
	}

	public boolean isInfoLoaded() {
		return infoLoaded;
	}
	public void setCoverVisible(VideoNode node, boolean bShow) {
		if (coverView != null) {
			// A null node or mPlaytype 2 keeps the cover hidden whatever bShow asks.
			if (node != null && node.mPlaytype != 2) {
				coverView.setVisibility(bShow ? View.VISIBLE : View.GONE);
			} else
				coverView.setVisibility(View.GONE);

		}
	}

    /**
     * 评论发表事件处理
     *
     * @param textView
     * @return 输入无效、无网络或需登录时返回false
     */
    protected boolean submitComment(EditText textView) {
        commentText = textView.getText().toString();
        if (commentText != null)
            commentText = commentText.trim();
        commentText = KasUtil.filterText(commentText);
        // 开启弹幕输入一个字符即可
        // 未开启时最小有效评论长度为4
        if (isBarrageEnabled()) {
            if (commentText.length() <= 0) {
                // toastSuppressed silences only the two validation toasts; the no-network toast
                // further down shows regardless.
                if (!toastSuppressed)
                    Toast.makeText(context,
                            R.string.review_submit_empty,
                            Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (commentText.length() < 4)
            {
                if (!toastSuppressed)
                    Toast.makeText(context,
                            R.string.STR_LENTH_SHORT,
                            Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The keyboard closes once the text passes validation, before the network check, so it
        // closes even when the comment is not sent.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (textView != null)
            imm.hideSoftInputFromWindow(textView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        if (KasUtil.isNetworkAvailable()) {

            LoginManager lm = LoginManager.getInstance();

            playSecond = player.getCurrentPosition() / 1000;// 整除向下取整，秒数不能为ms

            // A position under one second, e.g. 800 ms, gives 0 and is raised to 1, so a comment
            // is never stamped at second 0.
            if (playSecond == 0)
                playSecond = 1;
            // With no LoginManager nothing is sent, yet the field is still cleared and true
            // returned.
            if(lm != null){
                KasLog.error(logTag, "onChatSubMitClick lm.islogined() = " + lm.isLoggedIn());
                // Not logged in: a login is started and false returned before the field is
                // cleared, so the typed text stays for a retry.
                if (!lm.isLoggedIn()) {
                    // 直接登录
                    lm.login(false,126,context);
                    return false;
                } else {
                    // sendComment reads commentText and playSecond set above, and sends for the
                    // videoNode field.
                    sendComment(videoNode);
                }
            }

            textView.setText(null);
			return true;

		} else {
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.s_no_available_network),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	protected void showLegalStatement(){
		// A new dialog is built on each call, with the left button hidden and the right one only
		// dismissing it; the float view is closed before it shows.
		final Dialog aboutDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		View aboutView = LayoutInflater.from(context).inflate(R.layout.legal_statement_dialog,null);
		aboutDialog.setContentView(aboutView);
		TextView txtView = (TextView)aboutView.findViewById(R.id.tv_content);
		txtView.setText(getResources().getString(R.string.str_legal_play));
		
		Button cancelBtn = (Button)aboutView.findViewById(R.id.btn_left);
		cancelBtn.setVisibility(View.GONE);
		
		Button btn_ok = (Button)aboutView.findViewById(R.id.btn_right);
		btn_ok.setText(context.getString(R.string.str_ok));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();
			}
		});
		if(!aboutDialog.isShowing()){
			closeFloatView();
			aboutDialog.show();
		}
	}	
	/**
	 * 
	 * 设置当前正在播放的视频对象
	 * 
	 * @param video
	 */
	public void setVideoNode(VideoNode video) {
		// A null argument leaves the current node in place; a node that differs by
		// VideoNode.equals replaces it.
		if (video != null) {
			if (video.equals(videoNode) != true) {
				videoNode = video;
			}
		}
	}
	public void refreshComments(VideoNode node) {
		// Re-sends whatever commentText and playSecond hold now for the given node, through the
		// same server and barrage paths.
		sendComment(node);
	}
}
