package com.jalvebex.video.player;
import android.view.View;
import android.widget.SeekBar;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

/**
 * One instance handles click, long-click, touch, seek bar, recognizer dialog and IDispThumbnail
 * callbacks.
 */
public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail
{
}
