package com.jalvebex.video.player;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.KasBarrageSettingView;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;
import com.jalvebex.video.widget.barrage.emoji.CircleIndicator;
import com.jalvebex.video.widget.barrage.emoji.EmojiFragment;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import com.jalvebex.video.widget.barrage.emoji.EmojiViewPager;
import com.jalvebex.video.widget.barrage.emoji.Emojicon;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Landscape full-screen player view: quality switching, comment and barrage submission, voice
 * input, the emoji panel and the legal statement.
 */
public class FullScreenPlayer extends PlayerViewBase
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail
{
    /**
     * Delays in milliseconds.
     */
    private static int autoHideDelay = 5000, controlHideDelay = 3000, controlHideDelay2 = 3000;

    private enum VideoFileType
    {
        NORMAL, HTTP, RTSP
    }

    private String title = "Title";
    /**
     * Barrage style defaults are fixed entries of the Barrage option tables. The setting view's
     * listener overwrites them, and submitReview reads them for each comment.
     */
    private String barrageTextSize =Barrage.textSizes[1];
    private String barrageColor =Barrage.colors[0];
    protected long barrageDuration = Barrage.speeds[1];
    protected int barrageDensity = Barrage.modes[1];

    /**
     * Null means the panel state was never set; otherwise it holds a Boolean. The emoji button
     * treats null the same as closed.
     */
    private Object emojiPanelOpen = null;

    public VideoFileType videoFileType = VideoFileType.HTTP;
    private ImageButton barrageButton = null,forwardButton = null, backwardButton = null, reviewButton = null, playPauseButton = null, captureButton = null,
            orientationButton = null;
    private MarqueeTextView titleView = null;
    private TextView durationView = null, positionView = null;
    private Button rateButton = null, downloadButton = null;
    private View bottomView = null, topView = null, reviewView = null;
    private EditText reviewEditText = null;
    private String reviewText = null;
    private int commentType = 0;

    /** 切换源Dialog */
    private KasListViewDialog mSourceDialog = null;

    private Barrage barrageView=  null;
    private boolean barrageEnabled=  true;
    /** 识别UI对话框  */
    private RecognizerDialog mVoiceDialog = null;

    private Button mBtnCapture = null, mBtnMultiShot = null;

    private LinearLayout shotLayout = null;

    private TopicItem topicItem = null;

    private KasBarrageSettingView barrageSettingView;

    private TextView legalView;

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // show rate selector
            showSourceSelector();
        }
    };

    /**
     * Lists the available qualities and preselects the current one. For the Sohu player the list
     * comes from its track keys, otherwise from videoInfo.sources. Nothing happens without
     * sources.
     */
    final void showSourceSelector()
    {
        if (videoInfo == null || videoInfo.sources == null) { return; }

        hideFloatView();
        ArrayList<String> items = new ArrayList<String>();
        int pos = -1;

        // sohu视频的source信息与其它的不同
        if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
        {
            HashMap<String, Integer> trackList = player.getTrackOptions();
            if (trackList == null)
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else if (trackList.containsKey("super"))
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                items.add(context.getString(R.string.STR_SOURCE_HIGH));
                items.add(context.getString(R.string.STR_SOURCE_SUPER));
                // A sourceTag other than "super" or "high" selects the middle row.
                if (sourceTag.equals("super"))
                    pos = 2;
                else if (sourceTag.equals("high"))
                    pos = 1;
                else
                    pos = 0;
            }
            else if (!trackList.containsKey("high"))
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                items.add(context.getString(R.string.STR_SOURCE_HIGH));
                if (sourceTag.equals("high"))
                    pos = 1;
                else
                    pos = 0;
            }
        }
        else
        {
            int l = videoInfo.sources.size();
            if (l == 0)
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else
            {
                // Items are added in the same order as videoInfo.sources, so a list position is
                // also a source index; the click handlers rely on this when they read
                // sources.get(position).
                for (int i = 0; i < l; i++)
                {
                    if ("middle".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                    else if ("high".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_HIGH));
                    else if ("super".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_SUPER));
                    else
                        items.add(context.getString(R.string.STR_SOURCE_MIDDLE));

                    // The pos < 0 test keeps the first source whose quality equals sourceTag when
                    // several share it. Unknown qualities still get the middle label but keep
                    // their own index.
                    if (pos < 0 && (videoInfo.sources.get(i).quality.equals(sourceTag)))
                        pos = i;
                }
            }
        }

        // The dialog and its listeners are built once and reused. The listeners read player and
        // videoInfo when clicked, so they follow the current video, while labels and selection are
        // reset on every show.
        if (mSourceDialog == null)
        {
            mSourceDialog = new KasListViewDialog(context);
            mSourceDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
            {
                @Override
                public void onItemClick3(DialogInterface dialog, View view, int position)
                {
                    dialog.dismiss();
                    // switch source here
                    String src = null;
                    if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
                    {
                        // Positions map back to track keys in the order the labels were added: 0
                        // middle, 1 high, anything else super. With only "middle" and "high"
                        // offered, the list has two rows, so super is never picked.
                        if (position == 0)
                            src = "middle";
                        else if (position == 1)
                            src = "high";
                        else
                            src = "super";

                        // The track id is looked up by key. If it equals the current audio session
                        // id, that track is already playing and the click does nothing.
                        int aID = player.getTrackOptions().get(src);
                        if (aID == player.getAudioSessionId()) return;
                        player.onBufferUpdate(aID);
                    }
                    else
                    {
                        // Guards the fallback list: when sources is empty, the single "middle" row
                        // at position 0 matches no source and the click is ignored.
                        if (position >= videoInfo.sources.size()) return;
                        src = videoInfo.sources.get(position).quality;
                    }
                    // Message 1 is removed before it is sent so only one is ever queued, even
                    // after repeated clicks.
                    if (handler != null)
                    {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                    switchSource(position, src);
                }
            });

            // A checkbox click switches the source exactly as a row click does.
            mSourceDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener()
            {

                @Override
                public void onCheckBoxClick(DialogInterface dialog, View view, int position, boolean isChecked)
                {
                    dialog.dismiss();
                    // switch source here
                    String src = null;
                    if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
                    {
                        if (position == 0)
                            src = "middle";
                        else if (position == 1)
                            src = "high";
                        else
                            src = "super";

                        int aID = player.getTrackOptions().get(src);
                        if (aID == player.getAudioSessionId()) return;
                        player.onBufferUpdate(aID);
                    }
                    else
                    {
                        if (position >= videoInfo.sources.size()) return;
                        src = videoInfo.sources.get(position).quality;
                    }
                    if (handler != null)
                    {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                    switchSource(position, src);
                }

            });
        }
        // The dialog is half the video width, for example 960 for a 1920-wide video.
        mSourceDialog.setDialogWidth(videoWidth >> 1);
        // pos stays -1 when no source matches sourceTag, and the first row is then preselected.
        mSourceDialog.setSelectedPosition(pos < 0 ? 0 : pos);
        mSourceDialog.setFolderNames(items, 0);
        mSourceDialog.setTitle(context.getString(R.string.STR_PLAY_SOURCE));
        mSourceDialog.show();
    }

    /**
     * Sends the typed comment and shows it as a barrage line locally.
     */
    private void submitReview()
    {
        if (reviewText != null)
            reviewText = reviewText.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");

        // Only items with status "1" or "0" send the comment to the server. The local barrage
        // below is posted whatever the status, as long as barrage is on and its view is visible.
        TopicPlayItem currentPlayItem = topicItem.players.get(topicAdapter.getCurrentIndex());
        String playStatus = currentPlayItem.status;

        if (playStatus != null && (playStatus.equals("1") || playStatus.equals("0"))) {
            // The comment carries the barrage style chosen at the time of sending, so later
            // setting changes do not alter it.
            String json = SNS_GetPlayComments.buildStyleJson(barrageTextSize, barrageColor, barrageDensity, barrageDuration);
            CommentManager.getInstance().addComment(currentPlayItem.id, "0", reviewText, commentType, json);
        }

        if (barrageEnabled)
        {
            // The input field is cleared only when barrage is enabled; otherwise the typed text
            // stays.
            reviewEditText.setText("");
            if (barrageView != null && barrageView.getVisibility() == View.VISIBLE)
            {
                TextStyle textStyle = new TextStyle();
                textStyle.text = reviewText;

                textStyle.color =barrageColor;
                textStyle.textSize = barrageTextSize;
                textStyle.duration =barrageDuration;
                textStyle.density = barrageDensity;

                barrageView.postDanmaku(commentType, textStyle);
            }
        }
    }

    /**
     * 开始语音识别
     */
    private void startSpeechRecognition()
    {
        // Floating views are hidden first so the recognizer dialog is not covered.
        hideFloatView();
        if (mVoiceDialog == null)
        {
            // 创建RecognizerDialog对象
            mVoiceDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
            mVoiceDialog.setListener(this);
            mVoiceDialog.setEngine("sms", null, null);
            mVoiceDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        }

        // 显示识别对话框
        mVoiceDialog.show();
    }

    @Override
    public void onEnd(SpeechError error)
    {

    }

    /**
     * Every batch of results is appended, partial or last, since isLast is not checked. The cursor
     * is then moved to the end so typing continues after the recognised text.
     */
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
    {
        StringBuilder buf = new StringBuilder();
        for (RecognizerResult result : results)
        {
            buf.append(result.text);
        }
        reviewEditText.append(buf);
        reviewEditText.setSelection(reviewEditText.length());
    }

    /**
     * The thumbnail is drawn through the handler so the update runs on the handler's thread. With
     * no handler, the request is dropped.
     */
    @Override
    public void display(HttpThumbnailView view)
    {
        if (handler != null)
        {
            HttpThumbnailViewDispRunnable runnable = new HttpThumbnailViewDispRunnable(view);
            handler.post(runnable);
        }
    }

    private void initLegalStatement()
    {
        legalView = (TextView) findViewById(R.id.tv_legal);
        // The statement is hidden for NORMAL files, but its text and listener are still set.
        if (videoFileType == VideoFileType.NORMAL) legalView.setVisibility(View.GONE);

        String str = context.getString(R.string.str_legal_statement);
        // The underline makes the statement look like a link; a tap opens the full text.
        legalView.setText(Html.fromHtml("<u>" + str + "</u>"));
        legalView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLegalDialog();
            }
        });

        placeholder();
        setLoadingVisible(true);
    }

    private void showLegalDialog()
    {
        final Dialog b = new Dialog(context, R.style.Theme_Dialog_Alert);
        View v = LayoutInflater.from(context).inflate(R.layout.legal_statement_dialog, null);
        b.setContentView(v);

        TextView tv = (TextView) v.findViewById(R.id.tv_content);
        tv.setText(getResources().getString(R.string.str_legal_play));

        Button btnLeft = (Button) v.findViewById(R.id.btn_left);
        btnLeft.setVisibility(View.GONE);

        Button btnRight = (Button) v.findViewById(R.id.btn_right);
        btnRight.setText(context.getString(R.string.str_ok));
        btnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                b.dismiss();
            }
        });

        if (!b. isShowing())
        {
            // Floating views are hidden first so the dialog is not covered.
            hideFloatView();
            b. show();
        }
    }

    private void initViews()
    {
        // 播放控制界面
        bottomView = findViewById(R.id.bottomview);
        topView = findViewById(R.id.topview);
        // The control bars start hidden and are shown later on demand.
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        // 退出全屏
        findViewById(R.id.iv_back_landscape).setOnClickListener(FullScreenPlayer.this);
        barrageButton = (ImageButton) findViewById(R.id.btn_barrage);
        barrageButton.setOnClickListener(FullScreenPlayer.this);

        // 快退快进按钮
        backwardButton = (ImageButton) findViewById(R.id.btn_backward);
        backwardButton.setOnClickListener(FullScreenPlayer.this);
        forwardButton = (ImageButton) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(FullScreenPlayer.this);

        // 评论按钮
        reviewButton = (ImageButton) findViewById(R.id.btn_review);
        reviewButton.setOnClickListener(FullScreenPlayer.this);
        reviewButton.setOnLongClickListener(FullScreenPlayer.this);

        // 横屏竖屏切换
        orientationButton = (ImageButton) findViewById(R.id.btn_orientation);
        orientationButton.setOnClickListener(FullScreenPlayer.this);
        // Switching orientation is disabled while orientation is locked.
        orientationButton.setEnabled(!orientationLocked);

        // 截图
        captureButton = (ImageButton) findViewById(R.id.btn_capture_view);
        captureButton.setOnClickListener(FullScreenPlayer.this);

        // 播放/暂停
        playPauseButton = (ImageButton) findViewById(R.id.but_play_pausel);
        playPauseButton.setOnTouchListener(this);

        // 视频放大缩小
        ImageButton video_expand = (ImageButton) findViewById(R.id.btn_play_expand);
        video_expand.setOnTouchListener(this);
        // Values 0, 1 and 2 choose the expand, shrink or original icon; any other value keeps the
        // layout's icon.
        if (videoOffset == 0)
        {
            video_expand.setImageResource(R.drawable.btn_expand_n);
        }
        else if (videoOffset == 1)
        {
            video_expand.setImageResource(R.drawable.btn_shrink_n);
        }
        else if (videoOffset == 2)
        {
            video_expand.setImageResource(R.drawable.btn_org_n);
        }

        // 标题
        titleView = (MarqueeTextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        // 进度条
        playProgress = (ProgressBar) findViewById(R.id.progressBarl);
        if (playProgress != null)
        {
            if (playProgress instanceof SeekBar)
            {
                SeekBar seeker = (SeekBar) playProgress;
                seeker.setOnSeekBarChangeListener(this);
            }
            // Progress is kept on a 0–1000 scale whatever the video length, so halfway is 500.
            playProgress.setMax(1000);

            TopicPlayItem currentPlayItem = topicItem.players.get(topicAdapter.getCurrentIndex());
            // Status "3" or "2" disables seeking; any other status, or none, allows it.
            if (currentPlayItem != null && currentPlayItem.status != null && (currentPlayItem.status.equals("3") || currentPlayItem.status.equals("2")))
            {
                playProgress.setEnabled(false);
            }
            else
            {
                playProgress.setEnabled(true);
            }
        }

        durationView = (TextView) findViewById(R.id.tv_time_duration);
        positionView = (TextView) findViewById(R.id.tv_time_pos);

        seekTimeView = (TextView) findViewById(R.id.time_seekbar);
        seekRelativeTimeView = (TextView) findViewById(R.id.time_seekbar_relative);

        rateButton = (Button) findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(mClickListener);
        // NORMAL files get no quality switch button.
        if (videoFileType == VideoFileType.NORMAL) rateButton.setVisibility(View.GONE);

        // 菜单按钮
        findViewById(R.id.btn_menu).setOnClickListener(FullScreenPlayer.this);
        findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);

        // 屏幕锁定
        findViewById(R.id.btn_lock).setOnClickListener(FullScreenPlayer.this);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(FullScreenPlayer.this);
    }

    private EmojiViewPager emojiPager;

    private void initReviewViews()
    {
        findViewById(R.id.btn_submit_l).setOnClickListener(this);
        findViewById(R.id.btn_audio_l).setOnClickListener(this);
        findViewById(R.id.btn_review_cancel).setOnClickListener(this);
        reviewView = findViewById(R.id.rl_review);
        reviewEditText = (EditText) findViewById(R.id.et_review_l);
        // Keeps the IME from taking over the whole landscape screen, so the video stays visible
        // while typing.
        reviewEditText.setImeOptions(reviewEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        reviewEditText.addTextChangedListener(mInputWatcher);
        reviewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's Send action goes through the same path as the submit button.
                // Returning false lets the IME carry on with its default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId)
                {
                    // 单击发送按钮
                    onClick(findViewById(R.id.btn_submit_l));
                }
                return false;
            }
        });

        barrageSettingView = (KasBarrageSettingView) findViewById(R.id.barrage_setting);
        barrageSettingView.setChangeListener(new BarrageSettingPop.IBarrageSettingChangedListener()
        {

            @Override
            public void onTextSizeChanged(String value)
            {
                barrageTextSize =value;
            }

            @Override
            public void onColorChanged(String value)
            {
                barrageColor =value;
            }

            @Override
            public void onDelayChanged(long value)
            {
                barrageDuration = value;

            }

            @Override
            public void onModeChanged(int value)
            {
                barrageDensity = value;
            }
        });

        initEmojiPanel();
        // Reapplies a state remembered before the review views were built.
        if (emojiPanelOpen != null) setEmojiPanelOpen(((Boolean) emojiPanelOpen).booleanValue());
    }

    /**
     * The state is stored before the view checks, so it survives when the views are not there yet
     * and initReviewViews can apply it later.
     */
    private void setEmojiPanelOpen(boolean isOpen)
    {
        Button b = (Button) findViewById(R.id.btn_emoji);

        this.emojiPanelOpen = isOpen;

        if (b == null || barrageSettingView == null) return;

        if (isOpen)
        {
            barrageSettingView.setGravityEnabled(isOpen);
        }
        else
        {
            barrageSettingView.setGravityEnabled(isOpen);
        }
    }

    private void initEmojiPanel()
    {
        emojiPager = (EmojiViewPager) findViewById(R.id.emoji_viewPager);
        final CircleIndicator b = (CircleIndicator) findViewById(R.id.circle_indicator);
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        emojiPager.setupFragments(((FragmentActivity) context).getSupportFragmentManager(), new EmojiFragment.OnEmojiconClickedListener()
        {
            @Override
            public void onEmojiconClicked(Emojicon emojicon)
            {
                if (emojicon == null) return;

                if ("backspace".equals(emojicon.getEmoji())) {
                    EmojiManager.deleteBackward(reviewEditText);
                } else {
                    EmojiManager.inputEmoji(reviewEditText, emojicon);
                }
            }
        });
        b.setViewPager(emojiPager);

        final Button button = (Button) findViewById(R.id.btn_emoji);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the panel is closed or unset, the button only explains why: a joining
                // prompt when logged out, a level notice when logged in. If there is no
                // LoginManager, nothing is shown.
                if (emojiPanelOpen == null || !((Boolean) emojiPanelOpen).booleanValue())
                {
                    LoginManager loginManager = LoginManager.getInstance();
                    if (loginManager != null)
                    {
                        if (!loginManager.isLoggedIn())
                        {
                            Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(context, R.string.str_level_too_low, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }

                // Toggles between emoji and keyboard input. The button background shows the mode a
                // tap switches to, and the barrage settings slide out whenever the emoji pager
                // slides in.
                EmojiManager manager = EmojiManager.getInstance();
                if (manager.isEmojiShown())
                {
                    v.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
                    manager.setEmojiShown(false);
                    if (null != emojiPager)
                    {
                        emojiPager.slideOut();
                        b.hideIndicator();
                    }
                    if (null != barrageSettingView)
                    {
                        barrageSettingView.slideIn();
                    }
                    toggleKeyboard();
                }
                else
                {
                    v.setBackgroundResource(R.drawable.btn_videoplayer_review_keyboard);
                    manager.setEmojiShown(true);
                    if (null != emojiPager)
                    {
                        emojiPager.slideIn();
                        b.showIndicator();
                    }
                    if (null != barrageSettingView)
                    {
                        barrageSettingView.slideOut();
                    }
                    hideKeyboard();
                }
            }
        });

        // 隐藏表情面版，修改按钮样式
        reviewEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (EmojiManager.getInstance().isEmojiShown())
                {
                    if (EmojiManager.getInstance().isEmojiShown())
                    {
                        button.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
                        EmojiManager.getInstance().setEmojiShown(false);
                        if (null != emojiPager)
                        {
                            emojiPager.slideOut();
                            b.hideIndicator();
                        }
                        if (null != barrageSettingView)
                        {
                            barrageSettingView.slideIn();
                        }
                    }
                }
            }
        });
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        if (reviewEditText != null)
            imm.hideSoftInputFromWindow(reviewEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void toggleKeyboard()
    {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        if (imm.isActive() && reviewEditText != null)
        {
            // Toggles the soft keyboard with hide flags that allow it to close when it was shown
            // implicitly or without SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initShotButtons()
    {
        mBtnCapture = (Button) findViewById(R.id.btn_shot);
        mBtnMultiShot = (Button) findViewById(R.id.btn_multi_shot);
        shotLayout = (LinearLayout) findViewById(R.id.ll_shot);
        mBtnCapture.setOnClickListener(this);
        mBtnMultiShot.setOnClickListener(this);

    }

}
