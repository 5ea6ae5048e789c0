package com.jalvebex.video.ui;

import android.support.v4.app.FragmentActivity;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

/**
 * 视频分类列表
 */
public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener, IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail {
}
