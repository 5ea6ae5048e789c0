package com.jalvebex.video.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.ui.floating.ViewFloating;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasFloatView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.KasBarrageSettingView;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import com.jalvebex.video.widget.barrage.emoji.EmojiViewPager;
import java.util.ArrayList;

public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	/**
	 * A popup menu entry, enabled by default, whose name starts as null until set.
	 */
	class vpMenuItem
	{
		public vpMenuItem( MENU_TYPE type )
		{
			// The constructor always overwrites the field default, so TYPE_VIDEO_SOURCE2 is never
			// what a constructed item holds.
			mType = type;
		}

		public String mName = null;
		public boolean enabled = true;
		public MENU_TYPE mType = MENU_TYPE.TYPE_VIDEO_SOURCE2;
	}

	private static int[] sTipIndexes;

	private String title = "Title";
	private static int autoHideDelay = 5000;
	private static int controlHideDelay = 3 * 1000;
	private static int controlHideDelay2 = 3 * 1000;

	private static int longHideDelay = 30 * 1000;

	private OtherSourceAdapter otherSourceAdapter;

	private long mStartTime = 0;

	private Window window = null;
	private WindowManager.LayoutParams windowParams = null;

	private AudioManager audioManager = null;

	private long mLastTouchTime = 0;
	private long mLastUpdateTime = 0;

	/**
	 * Index 1 is read from colorValues and durationValues and densityValues when the object is
	 * built, so those arrays need at least two entries or construction throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String barrageColor = Barrage.colorValues[1];
	private String barrageSpeed = Barrage.speedValues[0];
	protected long barrageDuration = Barrage.durationValues[1];
	protected int barrageDensity = Barrage.densityValues[1];

	private Object emojiPanelOpen = null;

	private enum VideoFileType
	{
		NORMAL,
		HTTP,
		RTSP
	}

	public VideoFileType videoFileType = VideoFileType.HTTP;
	private boolean controlBarShowing = false;
	private boolean mIsLocked = false;
	private ImageButton barrageButton = null;
	private ImageButton forwardButton = null;
	private ImageButton backwardButton = null;
	private ImageButton barrageEnableButton = null;
	private ImageButton playPauseButton = null;
	private ImageButton btnNext = null;
	private ImageButton mBtnSend = null;
	private MarqueeTextView titleView = null;
	private TextView currentTimeView = null;
	private TextView totalTimeView = null;
	private Button rateButton = null;
	private Rect leftTouchArea = null;
	private Rect mBoundsRect = null;
	private Button btnSkip = null;


	private int lastProgress = 0;
	private boolean lastFromUser = false;
	private int bufferingPercent = 0;
	private View bottomView = null;
	private View bottomBar = null;
	private View reviewView = null;
	private boolean bufferingUiVisible = false;


	private int batteryLevel = 0;
	private int batteryIconId = -1;

	private boolean isLocked = false;
	private OnScreenHint hintView = null;

	private Button unlockButton = null;

	private float brightness = 0;
	private EditText reviewEditText = null;

	private String reviewText = null;
	private int commentType = 0;
	private KasEditorDialog editorDialog = null;
	private KasListViewDialog mSourceDialog = null;

	private KasListViewDialog episodeListDialog = null;

	private Barrage barrageView = null;
	private boolean barrageEnabled = true;
	private RecognizerDialog mVoiceDialog = null;
	private boolean mIsVoiceActive = false;

	PopupWindow popupWindow = null;
	private PopupListAdapter mPopupAdapter = null;
	ArrayList<vpMenuItem> menuItems = null;

	private KasCaptureView captureView = null;
	private Button mBtnCapture = null;
	private Button mBtnReport = null;

	private LinearLayout bottomLayout = null;
	private View mMaskView = null;
	private ViewFloating viewFloating = null;
	private KasFloatView floatView = null;

	private boolean floatViewShowing = true;

	private float mSpeedRatio = 0.0f;
	private TopicItem topicItem = null;
	private long lastCaptureTime = 0;
	private int captureCount = 0;

	private BarrageSettingPop barrageSettingPop = null;
	private View emojiContainer = null;
	private EmojiViewPager emojiViewPager = null;
	private KasBarrageSettingView barrageSettingView = null;

	/**
	 * Forwards every received intent to onBatteryChanged; it receives nothing until it is
	 * registered.
	 */
	private BroadcastReceiver batteryReceiver= new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			onBatteryChanged( intent );
		}
	};

	private KasListViewDialog listDialog = null;

	private TextView legalView = null;
	/**
	 * Any view given this listener opens the source selector, whichever view was clicked.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			FullScreenPlayer.this.showSourceSelector();
		}
	};

	// Limits the review input length, warning the user when it is exceeded
	private TextWatcher mInputWatcher = new TextWatcher()
	{
		// Set on every edit by beforeTextChanged and read only in afterTextChanged.
		private CharSequence beforeText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			beforeText = s;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			EditText editText = FullScreenPlayer.this.reviewEditText;
			// Up to 50 units as counted by getTextLength are accepted; the warning starts at 51.
			int max = 50;
			// Length is counted by EmojiManager on the sequence captured in beforeTextChanged, not
			// on s, so emoji are not counted by plain char count.
			int textLength = EmojiManager.getInstance().getTextLength(beforeText);

			if (textLength > max) {
				// The format string receives max, so it must hold one integer placeholder.
				String hint = String.format(context.getString(R.string.STR_MAX_INPUT), max);
				Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
				EmojiManager.deleteBackward(reviewEditText);

				// Reapplies s with setTextKeepState so the cursor and selection stay where they
				// were after limitInput has run.
				editText.setTextKeepState(s);
			}
		}
	};

}
