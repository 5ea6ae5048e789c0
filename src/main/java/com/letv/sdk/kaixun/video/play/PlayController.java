/*
 * Abstract player controller that turns gestures from the activity's gesture layout into
 * music-stream volume and window brightness changes, and shows their level bars. init must run
 * first. It finds the overlay views and applies the system brightness setting. It then hands the
 * edge fractions and the controller itself as callback to the gesture layout, runs the subclass
 * layout and data hooks, and reports the volume through setVolumeInfo. onGestureStart records the
 * starting levels, edge scrolls add a scaled extent to them, and onGestureEnd hides the bars.
 */
package com.letv.sdk.kaixun.video.play;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.adlib.managers.status.video.IVideoStatusInformer;
import com.letv.ads.ADPlayFragment;
import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.impl.BasePlayActivity;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.view.LetvPlayGestureLayout;

/**
 * 播放控制器
 */
public abstract  class PlayController implements BasePlayActivity.OnRelevantStateChangeListener, LetvPlayGestureLayout.LetvPlayGestureCallBack {

    /**
     * 当前状态
     */
    private int status=0;
    private View brightnessLayout, volumeLayout;
    private ProgressBar brightnessBar, volumeBar;
    private ImageView lockView;
    private View progressLayout;
    private TextView progressText, totalText;
    private final AudioManager audioManager;
    public IVideoStatusInformer statusInformer;
    public ADPlayFragment adPlayFragment;

    public BasePlayActivity getActivity() {
        return activity;
    }

    public BasePlayActivity activity;

    /**
     * 用户手动点击是否是手动锁屏
     */
    protected boolean locked;

    /**
     * The audio service is read through getActivity, so activity has to be assigned first. An
     * invalid audio mode is reset to normal.
     */
    public PlayController(BasePlayActivity palyPlayActivity){
        activity=palyPlayActivity;
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_INVALID) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
    protected abstract void initData();
    /**
     * Order matters here. initViews needs the gesture layout and sets startBrightness, and
     * startVolume is set last from the same reading passed to setVolumeInfo. Stream 3 is
     * AudioManager.STREAM_MUSIC, the stream the other volume methods use.
     */
    public void init() {
        initViews();
        initLayout();
        initData();
        int volume = this.audioManager.getStreamVolume(3);
        int maxVolume = this.audioManager.getStreamMaxVolume(3);

        setVolumeInfo(maxVolume, volume);
        startVolume = volume;
    }
    protected abstract void initLayout();
    public abstract void onDestroy2();

    /**
     * Hides the lock icon on any message, whatever its what value.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lockView != null) {
                lockView.setVisibility(View.GONE);
            }
        }
    };

    private void initViews() {
        brightnessLayout = activity.getGestureLayout().findViewById(R.id.brightness_layout);
        volumeLayout = activity.getGestureLayout().findViewById(R.id.volume_layout);
        brightnessBar = (ProgressBar)activity.getGestureLayout().findViewById(R.id.brightness_verseekbar);
        volumeBar = (ProgressBar) activity.getGestureLayout().findViewById(R.id.volume_verseekbar);
        lockView = (ImageView) activity.getGestureLayout().findViewById(R.id.lock);
        progressLayout = activity.getGestureLayout().findViewById(R.id.progress_layout);
        progressText = (TextView) activity.getGestureLayout().findViewById(R.id.progress);
        totalText = (TextView) activity.getGestureLayout().findViewById(R.id.total);

        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        setVolumeBar(getMaxVolume(), getVolume());

        // The system setting uses a 0 to 255 scale and reads as -1 when it is unavailable.
        // setBrightness raises that -1 to its 0.1 floor. Example: a setting of 128 gives a bar of
        // 128 and a window brightness of about 0.5.
        startBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        setBrightnessBar(getMaxBrightness(), startBrightness);
        setBrightness((float) startBrightness / getMaxBrightness());

        // Edge fractions are the current levels over their maxima; for example, volume 6 of 15
        // gives 0.4.
        activity.getGestureLayout().setEdgeOffsets((float) getVolume() / getMaxVolume(), (float) startBrightness / getMaxBrightness());
        activity.getGestureLayout().setCallBack(this);

    }
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxBrightness() {
        return 255;
    }

    public int getBrightness() {
        // A negative window value means no override has been set. It is replaced with 0.1 and
        // applied before conversion. Example: 0.5 returns 127 after truncation.
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value < 0) {
            value = .1f;
            setBrightness(value);
        }

        return (int) (value * 255.0f);
    }

    public void setVolumeBar(int max, int value) {
        if (volumeBar != null) {
            volumeBar.setMax(max);
            volumeBar.setProgress(value);
        }
    }

    public void setBrightnessBar(int max, int value) {
        if (brightnessBar != null) {
            brightnessBar.setMax(max);
            brightnessBar.setProgress(value);
        }
    }

    /**
     * An out-of-range index changes nothing, but the maximum is returned either way.
     */
    public int setVolume(int index, boolean isShowBar) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (index >= 0 && index <= max) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            updateVolume(isShowBar, index);
        }

        return max;
    }

    public void setBrightness(float value) {
        // The value is clamped to the range 0.1 to 1, so the window is never set fully dark.
        if (value > 1) {
            value = 1;
        }
        if (value < .1f) {
            value = .1f;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }

    public void updateBrightness(boolean isShowbar, int value) {
        if (isShowbar && brightnessLayout.getVisibility() != View.VISIBLE) {
            brightnessLayout.setVisibility(View.VISIBLE);
        }
        if (brightnessBar != null) {
            brightnessBar.setProgress(value);
        }
    }

    public abstract void setVolumeInfo(int max, int value);

    public void updateVolume(boolean isShowbar, int value) {
        if (isShowbar && volumeLayout.getVisibility() != View.VISIBLE) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        if (volumeBar != null) {
            volumeBar.setProgress(value);
        }
    }

    public void updateProgress(int value, int max) {
        if (progressLayout != null && progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (progressText != null) {
            progressText.setText(LetvUtil.formatTime(value));
        }
        if (totalText != null) {
            totalText.setText(LetvUtil.formatTime(max));
        }
    }

    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onRightEdgeScroll(float extent) {
        int v = getMaxVolume();
        // The extent is a fraction of the full range added to the level at gesture start. Example:
        // start 5, max 15 and extent 0.2 give 5 + 3 = 8, while extent -0.5 gives -2, which is
        // clamped to 0.
        int vol = startVolume + (int) (extent * v);
        if (vol < 0) {
            vol = 0;
        }
        if (vol > v) {
            vol = v;
        }
        setVolume(vol, true);
        setVolumeInfo( v, vol);
    }

    /**
     * Baselines for edge scrolls. They are set during init and refreshed at each onGestureStart,
     * so every gesture moves from its own starting level.
     */
    private int startBrightness, startVolume;
    @Override
    public void onLeftEdgeScroll(float extent) {
        int v = getMaxBrightness();
        // Example: start 100 and extent -0.3 give 100 - 76 = 24 on the bar. The window gets
        // 24/255, which setBrightness raises to 0.1.
        int brightness = startBrightness + (int) (extent * v);
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > v) {
            brightness = v;
        }
        updateBrightness(true, brightness);
        setBrightness((float) brightness / v);

    }

    @Override
    public void onHorizontalScroll(float extent) {

    }

    @Override
    public void onHorizontalScrollEnd(float extent) {

    }

    @Override
    public void onGestureEnd() {
        volumeLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onGestureStart() {
        startVolume = getVolume();
        // Reads the window override rather than the system setting, and may apply 0.1 as a side
        // effect.
        startBrightness = getBrightness();
    }

    @Override
    public void onLongPressGesture() {

    }

    public boolean isLocked() {
        return locked;
    }



    /**
     * After this call, any method that reaches activity or these views throws. release does not
     * undo setCallBack on the gesture layout, and audioManager is kept.
     */
    public void release(){
        activity=null;
        brightnessLayout = null;
        volumeLayout = null;
        brightnessBar = null;
        volumeBar = null;
        lockView = null;
        progressLayout = null;
        progressText = null;
        totalText = null;
    }

    public abstract void setLocked(boolean locked);

    /** The activity resumed: after a pause (true) or on its first start. */
    public abstract void onResume2(boolean byPause);

    /** Lays the player out full screen (landscape) or not. */
    public void updateScreen(boolean fullScreen) {
        // Sensor landscape follows either landscape rotation; otherwise the screen is fixed to
        // portrait.
        activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


}
