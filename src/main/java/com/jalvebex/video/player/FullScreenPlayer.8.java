package com.jalvebex.video.player;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.kasbanner.kasBannerView;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.SohuAPKDownloadMgr;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.VerticalSeekBarVolumn;
import com.jalvebex.video.widget.barrage.Barrage;
import java.util.ArrayList;

public class FullScreenPlayer extends PlayerViewBase implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail {
    /**
     * Delays in milliseconds. autoHideDelay is for hiding the controls (message 1) and
     * controlHideDelay for hiding the hint (message 10).
     */
    private static int autoHideDelay = 5000;
    private static int controlHideDelay = 3000;
    private static int timeoutDelay = 30000;
    private OtherSourceAdapter sourceAdapter;
    private String title = "Title";
    private long timestamp = 0L;
    private Window window = null;
    private WindowManager.LayoutParams windowParams = null;
    private AudioManager audioManager = null;
    protected long barrageDuration = Barrage.speeds[1];
    protected int barrageDensity = Barrage.modes[1];
    public VideoFileType videoFileType = VideoFileType.HTTP;
    private boolean controlBarShowing = false;
    private ImageButton barrageEnableButton = null;
    private ImageButton btnNext = null;
    private TextView totalTimeView = null;
    private Button btnSkip = null;
    private View bottomView = null;
    private View bottomBar = null;
    private View reviewView = null;
    private OnScreenHint hintView = null;
    private float brightness = 0.0f;
    private KasCaptureView captureView = null;
    private LinearLayout bottomLayout = null;
    private boolean floatViewShowing = true; // 浮层是否展示，默认展示
    private TopicItem topicItem = null;
    //banner
    private View bannerStub = null;

    private void initCaptureView() {
        // A ViewStub can be inflated only once, so inflation is guarded by captureView still being
        // null.
        if (captureView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.vs_capture);
            stub.inflate();
            captureView = (KasCaptureView) findViewById(R.id.captureview);
            captureView.setOnCaptureViewChangedListener(new KasCaptureView.onCaptureViewChangedListener() {

                @Override
                public void onCaptureViewChanged(boolean enabled) {
                    // While capturing, the barrage button is hidden. Once capture ends it returns
                    // only if the review view is not showing, the same rule as in onLongClick.
                    if (enabled){
                        barrageEnableButton.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else{
                        if (reviewView != null && reviewView.getVisibility() == View.VISIBLE) {
                            barrageEnableButton.setVisibility(View.GONE);
                        } else {
                            barrageEnableButton.setVisibility(View.VISIBLE);
                        }
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
            captureView.setOnShowDlgListener(new KasCaptureView.onShowDlgListener() {

                @Override
                public void onShowDlg() {
                    pausePlayer(true);
                }

                @Override
                public void onDlgDismiss() {
                }
            });
            captureView.setOnGalleryItemClickListener(new KasCaptureView.onGalleryItemClickListener() {

                @Override
                public void onGalleryItemClick() {
                    hideFloatView();
                }
            });
        }
    }

    private void ignoreInt(int i){
    }
    //popupwindow
    private PopupListAdapter mPopupAdapter = null;
    PopupWindow popupWindow = null;
    ArrayList<vpMenuItem> menuItems = null;
    private void initPopupWindow()
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.friend_popup, null);
        ListView listView = (ListView)contentView.findViewById(R.id.popup_list);
        mPopupAdapter = new PopupListAdapter(context);
        listView.setAdapter(mPopupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                popupWindow.dismiss();
            }
        });
        // The popup starts with no rows until showPopupMenu fills menuItems.
        mPopupAdapter.setCount(0);
        int w = getResources().getDimensionPixelSize(R.dimen.popup_window_w);
        popupWindow = new PopupWindow(contentView, w, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a background drawable together let a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
        popupWindow.update();
    }

    @SuppressWarnings("deprecation")
    private void showPopupMenu(View anchorView,int menuWidth,int menuHeight) 
    {
        if(popupWindow != null)
        {            
            // A call while the popup is showing dismisses it, so the anchor acts as a toggle.
            if (!popupWindow.isShowing())
            {
                if (menuItems == null)
                    menuItems = new ArrayList<vpMenuItem>();
                else
                    menuItems.clear();
                // Needs topicItem and topicAdapter to be set before the menu is opened.
                TopicPlayItem play = topicItem.players.get(topicAdapter.getCurrentIndex());
                // The source menu entry appears only when there is more than one source to switch
                // to.
                if (sourceAdapter != null && sourceAdapter.getCount() > 1){
                    vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_VIDEO_SOURCE2);
                    item1.mName = context.getString(R.string.STR_MENU_SOURCES);
                    menuItems.add(item1);
                }
                if (channelItem != null && playUrl != null){
                    vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_SUBSCRIBE);
                    // A playUrl of "1" makes the entry offer unsubscribe; any other value offers
                    // subscribe.
                    if (playUrl.equalsIgnoreCase("1"))
                        item1.mName = context.getString(R.string.str_unsubscribe);
                    else
                        item1.mName = context.getString(R.string.str_subscribe);
                    menuItems.add(item1);
                }
                if (play != null)
                {
                    // The P2P entry appears for P2P URLs, or always in debug builds. Its label
                    // offers the opposite of the current float view state.
                    if (KasUtil.getP2pFlag(play.url) == 1 || KasGlobalDef.debugEnabled){
                        vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_P2P_INFO);
                        if (floatViewShowing)
                            item1.mName = context.getString(R.string.str_p2p_info_close);
                        else
                            item1.mName = context.getString(R.string.str_p2p_info_open);
                        menuItems.add(item1);
                    }
                }
                // The adapter count must match menuItems, because isEnabled and getView index into
                // that list. An empty menu is never shown.
                if (menuItems != null && menuItems.size() > 0)
                {
                    mPopupAdapter.setCount(menuItems.size());
                    mPopupAdapter.notifyDataSetChanged();
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);
                    // The popup is right-aligned at the top and placed just below the anchor.
                    popupWindow.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, 0, location[1] + anchorView.getHeight());
                }
            }
            else
                popupWindow.dismiss();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
        case R.id.btn_review:
            // Long press toggles review. Closing restores the barrage button and makes the bar
            // follow the bottom view. Opening pauses playback and starts speech input.
            if (reviewView != null && reviewView.getVisibility() == View.VISIBLE)
            {
                reviewView.setVisibility(View.GONE);
                barrageEnableButton.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(bottomView.getVisibility());
            }
            else
            {
                showReview();
                pausePlayer(true);
                startSpeechRecognition();
            }
            break;  
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    private void updateScreenSize(){
        Point p = KasUtil.getScreenSize(context);
        int w = p.x;
        int h = p.y;
        videoWidth = w;
        videoHeight = h;
        // Width is always the longer side, so the size is the landscape one whatever the current
        // orientation.
        if (w < h)
        {
            videoWidth = h;
            videoHeight = w;
        }
        KasLog.debug("FullScreenPlayer", " w=" + videoWidth + " h=" + videoHeight);
    }

    private void showHint(String hint,boolean needHide){
        if (handler != null)
            handler.removeMessages(10);
        if (hintView == null){
            hintView = OnScreenHint.makeText(context, hint);
        }else{
            hintView.setText2(hint);
        }
        hintView.show();
        if (needHide && handler != null)
            handler.sendEmptyMessageDelayed(10, controlHideDelay);
    }

    private void hideHint() {
        if (handler != null)
            handler.removeMessages(10);
        if (hintView != null) {
            hintView.hide();
        }
    }

    private void updateBanner(boolean isInit){
        // The stub is kept after inflation because it can only inflate once. Later setVisibility
        // calls on an inflated ViewStub apply to the inflated view.
        if (bannerStub == null)
        {
            ViewStub stub = (ViewStub)findViewById(R.id.vs_banner);
            stub.inflate();
            stub.setVisibility(View.VISIBLE);
            bannerStub = stub;
        }
        if (isInit)
        {
            int i = topicAdapter.getCurrentIndex();
            // An index outside the topic's player list hides the banner instead of showing an ad.
            if (i >= 0 && i < topicItem.players.size())
            {
                TopicPlayItem play = topicItem.players.get(i);
                kasBannerView bannerView = (kasBannerView)findViewById(R.id.banner_view);
                bannerView.showAd(play.image, null, play.id);
                bannerStub.setVisibility(View.VISIBLE);
            }
            else
            {
                bannerStub.setVisibility(View.GONE);
            }
        }
        else
        {
            bannerStub.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // On resume the banner is hidden and the player is put in its stopped state.
        updateBanner(false);
        onPlayStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        updateBanner(false);
    }

    private void updateSkipButtons(boolean showSkip){
        // Does nothing until both buttons exist. While skip is shown, next is disabled.
        if (btnSkip == null || btnNext == null)
            return;
        if (showSkip) {
            btnSkip.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
        } else {
            btnSkip.setVisibility(View.GONE);
            btnNext.setEnabled(true);
        }
    }

    private void startApkDownload(){
        SohuAPKDownloadMgr.getInstance().startDownload(context);
    }

    private void shareToSns() {
        LoginManager mgr = LoginManager.getInstance();
        if (mgr != null && mgr.isLoggedIn()) {
            SNSManager.getInstance().getPrivalige2(String.valueOf(mgr.getUserManager().getUserId()));
        }
    }

    enum MENU_TYPE {
        TYPE_VIDEO_SOURCE2,
        TYPE_VIDEO_RATE,
        TYPE_P2P_INFO,
        TYPE_SUBSCRIBE,
        TYPE_BARRAGE_SETTING
    }

    private enum VideoFileType {
        NORMAL,
        HTTP,
        RTSP
    }

    class vpMenuItem {
        public vpMenuItem(MENU_TYPE type) {
            mType = type;
        }
        
        public String mName = null;
        public boolean enabled = true;
        public MENU_TYPE mType = MENU_TYPE.TYPE_VIDEO_SOURCE2;
    };

    private final class PopupListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int count = 0;

        public PopupListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCount(int c) {
            count = c;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return menuItems.get(position).enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup gourp) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows past the end of menuItems keep whatever text the recycled view had.
            if (menuItems != null && position < menuItems.size()) {
                vpMenuItem item = menuItems.get(position);
                holder.title.setText(item.mName);
                if (!item.enabled) {
                    convertView.setEnabled(false);
                    holder.title
                            .setTextColor(getResources().getColor(R.color.textdisable));
                } else {
                    holder.title
                            .setTextColor(getResources().getColor(R.color.textnormal));
                    convertView.setEnabled(true);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title;
        }
    }

    private class OtherSourceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<SourceInfo> sources;

        @Override
        public int getCount() {
            // A null source list counts as empty.
            return sources != null ? sources.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sources == null ? null : sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.source_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.source = (TextView) convertView.findViewById(R.id.tv_source);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_source_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SourceInfo item = sources.get(position);
            holder.source.setText(item.name);
            int res = KasUtil.getSourceIcon(item.type);
            // Resource id 0 means no icon for this source type, so the image view is hidden.
            if (res == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(res);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView source;
            ImageView icon;
        }
    }

    private class MyOnGestureListener implements GestureDetector.OnGestureListener
    {
        /**
         * Modes are 0 none, 1 volume, 2 brightness and 3 seek. 5 px of movement is needed before a
         * mode is picked.
         */
        private final int volumeMode = 1;
        private final int brightnessMode = 2;
        private final int touchThreshold = 5;
        private int mode = 0;
        private int startProgress = 0;
        @Override
        public boolean onDown(MotionEvent e) {
            mode = 0;
            startProgress = 0;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            KasLog.debug("FullScreenPlayer","[onScroll]");
            // Touches below videoHeight, the shorter screen side, are ignored, as are missing
            // events.
            if (e1 == null || e2== null||e1.getRawY() > videoHeight || e2.getRawY() > videoHeight)//非正常区域
                return false;
            // Y is measured start minus current, so an upward drag is positive; X is current minus
            // start, so a rightward drag is positive.
            int moveDistanceY = (int)(e1.getRawY() - e2.getRawY());
            int moveDistanceX = (int)(e2.getRawX() - e1.getRawX());
            // The gesture mode is fixed once, at the first scroll past the threshold, and held
            // until onDown or onSingleTapUp resets it. Vertical moves pick volume on the left or
            // brightness on the right.
            if (mode == 0)
            {
                if (Math.abs(moveDistanceY) > touchThreshold && Math.abs(moveDistanceX) < Math.abs(moveDistanceY))
                {
                    if (isInLeftArea(e1))//left area
                    {
                        hideVolumeControl(false);
                        VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
                        mode = volumeMode;
                        startProgress = seekBar.getProgress();
                    }
                    else if (isInRightArea(e1))//right area
                    {
                        hideBrightnessControl(false);
                        VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
                        mode = brightnessMode;
                        startProgress = seekBar.getProgress();
                    }
                }
                // A horizontal seek starts only if no vertical mode was chosen and the duration is
                // known. userSeeking marks that the progress bar is driven by the gesture.
                if (mode == 0 && playDuration > 0 && Math.abs(moveDistanceY) < Math.abs(moveDistanceX) && Math.abs(moveDistanceX) > touchThreshold){
                    userSeeking = true;
                    mode = 3;
                    startProgress = playProgress.getProgress();
                }
            }
            else if(mode == volumeMode)
            {
                VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
                hideVolumeControl(false);
                int h = seekBar.getHeight();
                if (h > 0) {
                    // A drag over the full bar height moves 10 steps, e.g. h = 400 and 200 px
                    // upward gives +5. Integer division drops moves shorter than h/10.
                    seekBar.setProgress(startProgress
                            + (moveDistanceY * 10 / h));
                }
            }
            else if (mode == brightnessMode)
            {
                VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
                hideBrightnessControl(false);
                int h = seekBar.getHeight();
                if (h > 0) {
                    // Same scale as volume: a full bar height of drag moves 10 brightness steps.
                    seekBar.setProgress(startProgress + moveDistanceY
                            * 10
                            / h);
                }
            } else if (mode == 3){
                // Horizontal drag becomes a seek offset; the target is clamped to [0, D] and
                // pendingSeek is cut back to match, so it always equals the real jump from the
                // current position.
                pendingSeek = scaleDelta(moveDistanceX);
                if (pendingSeek != 0) {
                    int cp = player.getCurrentPosition();
                    int D = player.getDuration();
                    int np = pendingSeek + cp;
                    if (np < 0) {
                        np = 0;
                        pendingSeek = 0 - cp;
                    } else if (np > D) {
                        np = D;
                        pendingSeek = D - cp;
                    }
                    loadingText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    loadingText.setText(KasUtil.formatTime(np, false));
                    statusText.setText(KasUtil.formatTime(pendingSeek, true));
                    totalTimeView.setText(KasUtil.formatTime(np, false));
                    // Progress is the target divided by D/1000, e.g. D = 120000 and np = 60000
                    // give 60000 / 120 = 500. The check keeps D/1000 from being 0, which would
                    // divide by zero when D < 1000.
                    if (D > 1000){
                        np /= (D / 1000);
                        playProgress.setProgress(np);
                    }
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            KasLog.debug("FullScreenPlayer","[onSingleTapUp]");
            // With no handler the controls could not be hidden later, so taps are ignored.
            if (FullScreenPlayer.this.handler == null)
                return false;
            int rawX = (int) e.getRawX();
            int rawY = (int) e.getRawY();
            View bView = bottomView;
            View bBar = bottomBar;
            int bBarLeft = bBar.getLeft();
            int bBarRight = bBar.getRight();
            int bBarTop = bBar.getTop();
            int bBarBottom = bBar.getBottom();
            int bViewLeft = bView.getLeft();
            int bViewRight = bView.getRight();
            int bViewTop = bView.getTop();
            int bViewBottom = bView.getBottom();
            // Coordinates are raw screen values compared with layout bounds. A tap on the bottom
            // view or bar only restarts the auto-hide timer.
            if ((rawX >= bViewLeft && rawX <= bViewRight &&
                    rawY <= bViewBottom && rawY >= bViewTop) ||
                    (rawX >= bBarLeft && rawX <= bBarRight &&
                    rawY <= bBarBottom && rawY >= bBarTop)) {
                // The pending hide is removed first so that only one delayed hide is queued.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, autoHideDelay);
            } else if (rawX > bBarLeft && rawX < bBarRight
                    && rawY > bBarBottom && rawY < bViewTop) {
                if (controlBarShowing) {
                    setControlBarVisible(false);
                } else {
                    setControlBarVisible(true);
                    // message to hide the controls later.
                    handler.sendEmptyMessageDelayed(1, autoHideDelay);
                }
            } else if (bBarLeft == 0 && bBarRight == 0 && bBarTop == 0 && bBarBottom == 0)
            {//未创建控制栏
                if (controlBarShowing) {
                    setControlBarVisible(false);
                } else {
                    setControlBarVisible(true);
                    // message to hide the controls later.
                    handler.sendEmptyMessageDelayed(1, autoHideDelay);
                }
            }
            mode = 0;
            return false;
        }
    }

    private class VloumnOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The volume slider value is converted to a music stream index, and no system volume
            // UI is shown because flags are 0. Progress at or below 0 shows the mute icon.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToStreamIndex(progress), 0);
            updateMuteIcon(progress <= 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
    
    private class BrightnessOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            KasLog.error("FullScreenPlayer", "progress:" + progress);
            // Progress maps to brightness in tenths, e.g. 3 gives 0.3. The 0.05 floor keeps the
            // window from going fully dark, and 1.0 is the largest value screenBrightness accepts.
            brightness = ((float)progress) / 10;
            if (brightness < 0.05f)
                brightness = 0.05f;
            else if (brightness > 1.0f)
                brightness = 1.0f;
            windowParams.screenBrightness = brightness;
            window.setAttributes(windowParams);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

}
