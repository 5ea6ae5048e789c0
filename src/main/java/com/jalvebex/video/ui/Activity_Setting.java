/*
 * Shows the app's settings screen as one of two option lists: playback and download preferences,
 * or about and sharing actions. initViews turns the static tables into two OptionData groups, and
 * EfficientAdapter draws the group chosen by groupIndex. Each row reads its current value from the
 * shared SharedPreference_Manager instance. Taps go to itemClickListener, which either flips a
 * flag and refreshes the list, opens a cached single-choice dialog that writes back on OK, or
 * starts another screen or a network action. Version-check results are passed through
 * updateHandler to dialogs and toasts. onDestroy saves the preferences, unregisters from
 * MsgManager and releases cached state.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.autoupgrade.NotificationUpdate;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.autoupgrade.UpdateResponse;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

public class Activity_Setting extends Activity implements IMsgCallback
{
	private static final String TAG = KasLog.identity("Activity_Setting");
	/**
	 * Each row holds a title string resource, a summary resource, a row type and a bottom-padding
	 * flag. In bindData, type 1 shows the check image, type 2 shows the arrow and type 0 hides
	 * both. A flag of 1 puts main_page_margin below the row; otherwise the gap is 1px. Rows appear
	 * in table order. initViews drops the new-engine row unless KasLog logging is enabled.
	 */
	private static final Object settingItems[][]={
		// String resid,  String summary resid, type, bottom padding 1/0
		{R.string.setting_pushmessage,R.string.setting_pushmessage_summary,1,1},
		{R.string.setting_choose_source,R.string.setting_choose_source_summary,2,0},
		{R.string.setting_choose_download_source,R.string.setting_choose_download_source_summary,2,0},
		{R.string.setting_maxdownload_thread,R.string.setting_maxdownload_thread_summary,2,1},
		{R.string.setting_onlyuseswcodec,R.string.setting_onlyuseswcodec_summary,1,0},
		{R.string.setting_wifionly,R.string.setting_wifionly_summary,1,0},
		{R.string.setting_use32bit,R.string.setting_use32bit_summary,1,1},
		{R.string.setting_continue2play,R.string.setting_continue2play_summary,1,0},
		{R.string.setting_showbarrage,R.string.setting_showbarrage_summary,1,0},
		{R.string.setting_auto_rotate,R.string.setting_auto_rotate_summary,1,0},
		{R.string.setting_maxtouchseek,R.string.setting_maxtouchseek_summary,2,0},
		{R.string.setting_use_newengine,R.string.setting_use_newengine,1,0}
		};
	
	/**
	 * The second group uses the same four-column layout as settingItems. initViews leaves out the
	 * check-version row when isSpecialChannel returns true, so that group then has five rows
	 * instead of six.
	 */
	private static final Object aboutItems[][]={
			{R.string.setting_rate,R.string.setting_rate_summary,2,0},
			{R.string.setting_share,R.string.setting_share_summary,2,0},
			{R.string.setting_weibo,R.string.setting_weibo_summary,2,1},
			{R.string.setting_checkversion,R.string.setting_checkversion_summary,2,0},
			{R.string.setting_helpabout,R.string.setting_helpabout_summary,2,0},
			{R.string.setting_legal_state,R.string.setting_legal_state_summary,2,1}
	};

	/**
	 * A new progress dialog is created for each version check. It is dismissed by the update
	 * listener, by the back key handler or in onDestroy.
	 */
	private ProgressDialog	checkProgressDialog = null;
	/**
	 * Handle returned by MsgManager.addCallback. onDestroy passes it back to removeCallback, so it
	 * must be kept for the life of the activity.
	 */
	private String			msgId = null;
	/**
	 * Set in onPause and cleared in onResume. Most toasts here are skipped while it is true, so
	 * results that arrive in the background stay silent.
	 */
	private boolean			paused = false;
	private EfficientAdapter adapter = null;
	/**
	 * The list dialogs are built on first use and then reused. Their listeners close over a
	 * DialogSelectedState, so the saved and tapped positions survive between shows.
	 */
	private KasListViewDialog touchSeekDialog = null;
	private KasListViewDialog playSourceDialog = null;
	private KasListViewDialog downloadSourceDialog = null;
	private KasEditorDialog feedbackDialog = null;
	private KasListViewDialog maxDownloadDialog = null;
	/**
	 * Index 0 holds the settings rows and index 1 the about rows. It is filled once in initViews
	 * and cleared in onDestroy.
	 */
	private ArrayList<ArrayList<OptionData>> optionGroups = null;
	/**
	 * Selects which group the list shows. The adapter's count and bindData both read it, so they
	 * always agree on the rows.
	 */
	private int groupIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page);
		initViews();
		
        // Registers for MsgManager messages so that onMsg2 can refresh the login row. This is done
        // after initViews, so adapter is already set when a message arrives.
        msgId = MsgManager.getInstance().addCallback(this);
	}

	private void initViews()
	{
		findViewById(R.id.btn_title_right).setVisibility(View.GONE);
		TextView title = (TextView)findViewById(R.id.tv_title);
		// A caller can override the title through this extra; without it the default settings
		// title is used.
		final String titleStr = getIntent().getStringExtra("com.jalvebex.video.videotitle");
		if(titleStr != null)
			title.setText(titleStr);
		else
			title.setText(getText(R.string.menu_op_setting));
		title.setVisibility(View.VISIBLE);
		// The title doubles as a back control: tapping it finishes the activity.
		title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
			});
		ListView lv = (ListView)findViewById(R.id.setting_list);
		if(optionGroups == null)
			optionGroups = new ArrayList<ArrayList<OptionData>>(); 
		Bundle intData = getIntent().getExtras();
		if(intData != null)
		{
			final String userctid = intData.getString("com.jalvebex.video.userctid");
			// Only the exact text 7, compared without case, switches the screen to the about
			// group. A missing extra, a missing key or any other value keeps group 0.
			if(userctid != null && userctid.equalsIgnoreCase(String.valueOf(7)))
				groupIndex = 1;
		}
		ArrayList<OptionData> options = new ArrayList<OptionData>();
		int i;
		for(i = 0; i < settingItems.length; ++i)
		{
			final Object array[] = settingItems[i];
        	// Every settings row passes this test except the new-engine row, which is added only
        	// while KasLog.isEnabled() is true. With logging off, group 0 has 11 rows instead of
        	// 12.
        	if(!array[0].equals(Integer.valueOf(R.string.setting_use_newengine)) || KasLog.isEnabled())
        	{
				OptionData data = new OptionData();
				// The table cells are Objects, so each cast unboxes an Integer. A table entry that
				// is not an int would throw ClassCastException here.
				data.titleResId = (Integer)array[0];
				data.summaryResId = (Integer)array[1];
				data.type = (Integer)array[2];
				data.bottomPadding = (Integer)array[3];
				options.add(data);
        	}
		}
		// Group 0 must be added before the about group so that list positions match the values
		// groupIndex can take.
		optionGroups.add(options);
		options = new ArrayList<OptionData>();
        for(i = 0; i < aboutItems.length; ++i)
		{
			final Object array[] = aboutItems[i];
        	if(!array[0].equals(Integer.valueOf(R.string.setting_checkversion)) || !isSpecialChannel())
        	{//特殊渠道不用检测版本
    			OptionData data = new OptionData();
    			data.titleResId = (Integer)array[0];
    			data.summaryResId = (Integer)array[1];
    			data.type = (Integer)array[2];
    			data.bottomPadding = (Integer)array[3];
    			options.add(data);
        	}
		}
		optionGroups.add(options);
		// The adapter receives both groups but only shows as many rows as setCount allows. Here
		// that is the size of the chosen group, for example 6 or 5 for the about group.
		adapter = new EfficientAdapter(this, optionGroups);
		lv.setAdapter(adapter);
		adapter.setCount(optionGroups.get(groupIndex).size());
		// The click handler looks rows up by title resource, not by position. Filtered-out rows
		// therefore never shift which action a tap runs.
		lv.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Builds the concurrent-download picker once and shows it. In this dialog, selected holds the
	 * row last tapped and pending holds the committed index; the other list dialogs use the two
	 * fields the opposite way.
	 */
	private void showMaxDownloadDialog()
	{
		if(maxDownloadDialog == null)
		{
			maxDownloadDialog = new KasListViewDialog(this);
			final int[] nameRes = {R.string.maxdownload_1,R.string.maxdownload_2,R.string.maxdownload_3};
			// Paired with nameRes by position: row i stands for a downloadMax of limit[i].
			final int limit[] = {1,2,3};
			final DialogSelectedState selected = new DialogSelectedState();
			final ArrayList<String> names = new ArrayList<String>();
			int i;
			for(i = 0; i < nameRes.length; ++i)
				names.add((String)getText(nameRes[i]));
			// pending starts at 0. If the stored downloadMax is none of 1, 2 or 3, no row is
			// highlighted and both indexes stay 0.
			selected.pending = 0;
			for(i = 0; i < limit.length; ++i)
				if(SharedPreference_Manager.getInstance().downloadMax == limit[i])
				{
					// Example: a stored downloadMax of 2 matches index 1, so both fields become 1
					// and row 1 is highlighted.
					selected.selected = selected.pending = i;
					maxDownloadDialog.setSelectedPosition(i);
					break;
				}
			maxDownloadDialog.setTitle(getResources().getText(R.string.setting_maxdownload_thread_title).toString());
			maxDownloadDialog.setFolderNames(names, 0);
			maxDownloadDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){

				@Override
				public void onItemClick(DialogInterface dialog, View view, int which)
				{	
					// A tap only moves the highlight and records the choice; nothing is written
					// until OK.
					selected.selected = which;
					maxDownloadDialog.setSelectedPosition(which);
				}
				});
			maxDownloadDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener(){

				@Override
				public void onCheckBoxClick(DialogInterface dialog, View view, int which, boolean selectedFlag)
				{
					selected.selected = which;
					maxDownloadDialog.setSelectedPosition(which);
				}
				});
			maxDownloadDialog.setOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener(){
				@Override
				public void onOkClick(View view)
				{
					// OK writes only when the tapped row differs from the committed one. For
					// example, tapping row 2 sets downloadMax to 3. The list refresh then shows
					// "(3)" in the row title.
					if(selected.pending != selected.selected)
					{
						selected.pending = selected.selected;
						SharedPreference_Manager.getInstance().downloadMax = limit[selected.selected];
					}
					maxDownloadDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
				});
			maxDownloadDialog.setDismissListener(new KasListViewDialog.OnKasDismissListener(){
				@Override
				public void onDismiss2()
				{
					// Puts the tapped choice back to the committed index and moves the highlight
					// there. A dismissal without OK therefore leaves the next show on the saved
					// value.
					selected.selected = selected.pending;
					if(maxDownloadDialog != null)
						maxDownloadDialog.setSelectedPosition(selected.pending);
				}
				});
		}
                                                        
		maxDownloadDialog.show();
	}
	/**
     * 启动处理登录
     * @param context 上下文环境
     */
    private void startLogin(Context context)
    {
    	// Connectivity comes from KasConfigManager's cached flags. With neither mobile nor Wi-Fi
    	// connected, it shows a toast (unless paused) and attempts no login.
    	if(!(KasConfigManager.getInstance().mobileConnected || KasConfigManager.getInstance().wifiConnected))
		{
			if(!paused)
				Toast.makeText(context, R.string.r_e_code_undefined, Toast.LENGTH_SHORT).show();
			return;
		}
    	LoginManager lManager = LoginManager.getInstance();
		if(lManager!=null)
		{
			// A signed-in user goes to the profile editor with request code 137. Otherwise
			// LoginManager runs its login flow with these arguments.
			if(lManager.isLoggedIn())
			{
				KasLog.info(TAG,"Is Login");
				Intent intent = new Intent(this, Activity_ModifyMyInfo.class);
				startActivityForResult(intent,137);
			}
			else
			{
				lManager.login(false, 105, this);
			}
		}
    }
	
	/**
	 * Builds the touch-seek picker once. Here selected is the committed index and pending the
	 * tapped one. touchseekMax stores the string from limit, not the label.
	 */
	private void showTouchSeekDialog()
	{
		if(touchSeekDialog == null)
		{
			touchSeekDialog = new KasListViewDialog(this);
			final int[] nameRes = {R.string.touchSeek_1min,R.string.touchSeek_2min,R.string.touchSeek_5min,R.string.touchSeek_10min,R.string.touchSeek_close};
			final String limit[] = {"60","120","300","600","0"};
			final DialogSelectedState selected = new DialogSelectedState();
			final ArrayList<String> names = new ArrayList<String>();
			int i;
			for(i = 0; i < nameRes.length; ++i)
				names.add((String)getText(nameRes[i]));
			// If touchseekMax matches none of the five strings, both indexes stay at their default
			// of 0 and no row is highlighted.
			for(i = 0; i < limit.length; ++i)
				if(SharedPreference_Manager.getInstance().touchseekMax.equals(limit[i]))
				{
					selected.selected = selected.pending = i;
					touchSeekDialog.setSelectedPosition(i);
					break;
				}
			touchSeekDialog.setTitle(getResources().getText(R.string.setting_maxtouchseek_title).toString());
			touchSeekDialog.setFolderNames(names, 0);
			touchSeekDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
				@Override
				public void onItemClick(DialogInterface dialog, View view, int which)
				{	
					selected.pending = which;
					touchSeekDialog.setSelectedPosition(which);
				}
				});
			touchSeekDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener(){
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View view, int which, boolean selectedFlag)
				{
					selected.pending = which;
					touchSeekDialog.setSelectedPosition(which);
				}
				});
			touchSeekDialog.setOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener(){
				@Override
				public void onOkClick(View view)
				{
					// Writes touchseekMax only when the tapped row differs from the committed one.
					// For example, picking row 2 stores "300", which bindData shows with the
					// touchSeek_5min label.
					if(selected.pending != selected.selected)
					{
						selected.selected = selected.pending;
						SharedPreference_Manager.getInstance().touchseekMax = limit[selected.selected];
					}
					touchSeekDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
				});
			touchSeekDialog.setDismissListener(new KasListViewDialog.OnKasDismissListener(){
				@Override
				public void onDismiss2()
				{
					// Discards an unconfirmed tap so that reopening the dialog highlights the
					// committed value again.
					selected.pending = selected.selected;
					if(touchSeekDialog != null)
						touchSeekDialog.setSelectedPosition(selected.selected);
				}
				});
		}
                                                        
		touchSeekDialog.show();
	}
	
	/**
	 * Builds the play-source picker once. One loop both builds the labels and finds the stored
	 * chooseSource. An unknown value leaves index 0 ("middle"), which bindData also shows as
	 * middle.
	 */
	private void showPlaySourceDialog()
	{
		if(playSourceDialog == null)
		{
			final ArrayList<String> names = new ArrayList<String>();
			final DialogSelectedState selected = new DialogSelectedState();
			final String limit[] = {"middle","high","super"};
			int i;
			for(i = 0; i < limit.length; ++i)
			{
				if("middle".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_MIDDLE));
				else if("high".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_HIGH));
				else if("super".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_SUPER));
				if(SharedPreference_Manager.getInstance().chooseSource.equals(limit[i]))
					selected.selected = selected.pending = i;
			}
			playSourceDialog = new KasListViewDialog(this);
			playSourceDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
				@Override
				public void onItemClick(DialogInterface dialog, View view, int which)
				{	
					selected.pending = which;
					playSourceDialog.setSelectedPosition(which);
				}
				});
			playSourceDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener(){
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View view, int which, boolean selectedFlag)
				{
					selected.pending = which;
					playSourceDialog.setSelectedPosition(which);
				}
				});
			playSourceDialog.setOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener(){
				@Override
				public void onOkClick(View view)
				{
					// chooseSource changes only when the user confirms a different row; confirming
					// the current one leaves it untouched.
					if(selected.pending != selected.selected)
					{
						selected.selected = selected.pending;
						SharedPreference_Manager.getInstance().chooseSource = limit[selected.selected];
					}
					playSourceDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
				});
			playSourceDialog.setDismissListener(new KasListViewDialog.OnKasDismissListener(){
				@Override
				public void onDismiss2()
				{
					selected.pending = selected.selected;
					if(playSourceDialog != null)
						playSourceDialog.setSelectedPosition(selected.selected);
				}
				});
			playSourceDialog.setFolderNames(names, 0);
			// The highlight is set after the names are attached. It comes from the index found in
			// the loop above, not from the tapped state.
			playSourceDialog.setSelectedPosition(selected.selected);
			playSourceDialog.setTitle(getString(R.string.STR_PLAY_SOURCE));
		}
		playSourceDialog.show();
		
	}
	
	/**
	 * Mirrors showPlaySourceDialog but reads and writes chooseDownloadSource. It also uses the
	 * STR_PLAY_SOURCE title resource.
	 */
	private void showDownloadSourceDialog()
	{
		if(downloadSourceDialog == null)
		{
			final ArrayList<String> names = new ArrayList<String>();
			final DialogSelectedState selected = new DialogSelectedState();
			final String limit[] = {"middle","high","super"};
			int i;
			for(i = 0; i < limit.length; ++i)
			{
				if("middle".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_MIDDLE));
				else if("high".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_HIGH));
				else if("super".equals(limit[i]))
					names.add(getString(R.string.STR_SOURCE_SUPER));
				if(SharedPreference_Manager.getInstance().chooseDownloadSource.equals(limit[i]))
					selected.selected = selected.pending = i;
			}
			downloadSourceDialog = new KasListViewDialog(this);
			downloadSourceDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
				@Override
				public void onItemClick(DialogInterface dialog, View view, int which)
				{	
					selected.pending = which;
					downloadSourceDialog.setSelectedPosition(which);
				}
				});
			downloadSourceDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener(){
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View view, int which, boolean selectedFlag)
				{
					selected.pending = which;
					downloadSourceDialog.setSelectedPosition(which);
				}
				});
			downloadSourceDialog.setOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener(){
				@Override
				public void onOkClick(View view)
				{
					if(selected.pending != selected.selected)
					{
						selected.selected = selected.pending;
						// Example: confirming row 1 stores "high", and the download-source row
						// title then shows the STR_SOURCE_HIGH label.
						SharedPreference_Manager.getInstance().chooseDownloadSource = limit[selected.selected];
					}
					downloadSourceDialog.dismiss();
					adapter.notifyDataSetChanged();
				}
				});
			downloadSourceDialog.setDismissListener(new KasListViewDialog.OnKasDismissListener(){
				@Override
				public void onDismiss2()
				{
					selected.pending = selected.selected;
					if(downloadSourceDialog != null)
						downloadSourceDialog.setSelectedPosition(selected.selected);
				}
				});
			downloadSourceDialog.setFolderNames(names, 0);
			downloadSourceDialog.setSelectedPosition(selected.selected);
			downloadSourceDialog.setTitle(getString(R.string.STR_PLAY_SOURCE));
		}
		downloadSourceDialog.show();
		
	}
	
	private void checkFeedbackNetwork()
	{
		// This check uses KasUtil.isNetworkAvailable, whereas startLogin and checkUpdate read
		// KasConfigManager's connection flags.
		boolean networkAvailable = KasUtil.isNetworkAvailable();
		if(networkAvailable)
		{
			showFeedbackDialog();
		}
		else
		{
			Toast toast = Toast.makeText(getApplicationContext(),
			              getString(R.string.s_no_available_network), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Creates the feedback editor once, then clears its text and shows it on each call.
	 */
	private void showFeedbackDialog()
	{
		if(feedbackDialog == null)
		{
			feedbackDialog = new KasEditorDialog(this);
	        feedbackDialog.setTitle(getResources().getText(R.string.setting_feedback).toString());
	        feedbackDialog.hideBriefDescription();
	        feedbackDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
	        {
				@Override
				public void onCancelClick(View view)
				{
				}});
	        feedbackDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){

				@Override
				public void onOkClick(View view)
				{
					// The text is trimmed before the length test, so input of only spaces counts
					// as empty. The dialog then stays open and a toast shows, unless paused.
					String text = feedbackDialog.getBriefDescription();
					if(text!=null)
						text = text.trim();
					if(text != null && text.length() > 0)
					{
						LoginManager lManager = LoginManager.getInstance();
						if(lManager!=null)
						{
							String token = SNSManager.getInstance().getToken();
							//------------提交反馈信息------------------//
							lManager.submitFeedback(text,"VendorApp",token);
							Toast.makeText(Activity_Setting.this, R.string.userfeedback_success, Toast.LENGTH_SHORT).show();
						}
						// The dialog closes after any non-empty submission, even when
						// LoginManager.getInstance() returns null and nothing is sent.
						feedbackDialog.dismiss();
					}
					else
					{
						if(!paused)
							Toast.makeText(Activity_Setting.this, R.string.userfeedback_empty, Toast.LENGTH_SHORT).show();
					}
				}});
		}
		// Clears the previous draft so that each opening starts empty.
		feedbackDialog.setBriefDescription(null);
		feedbackDialog.show();
	}
	
	private void checkUpdate()
	{
		// There are three gates before a check: a network connection, an UpdateManager instance,
		// and no download already running. Each failing gate returns early with a toast, unless
		// paused.
		if(!(KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected))
		{
			if(!paused)
				Toast.makeText(this, R.string.s_no_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		UpdateManager manager = UpdateManager.getInstance(); 
		if(manager==null || manager.isDownloading())
		{
			if(!paused)
				Toast.makeText(this, R.string.now_update, Toast.LENGTH_LONG).show();
			return;
		}
		// The listener is given the application context, so it does not hold this activity. It is
		// set before checkUpdate so the result has somewhere to go.
		manager.setListener(new UpdateListenerImpl(getApplicationContext()));
		// The progress dialog exists before the check starts, so onUpdateFinished and
		// OnBackKeyListener can find and dismiss it.
		showCheckProgress();
		manager.checkUpdate(true);
	}
	   	
	@Override
	protected void onResume()
	{
		super.onResume();
    	paused = false;
		LoginManager lManager = LoginManager.getInstance();
		if(lManager!=null)
		{
			// The list is refreshed only while signed in. This lets login-dependent rows pick up
			// profile changes made on another screen.
			if(lManager.isLoggedIn())
				if(adapter != null)
					adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy()
	{
		// Preference changes made on this screen are held on the SharedPreference_Manager
		// instance. They are saved here, before the rest of teardown.
		SharedPreference_Manager.getInstance().save();
		super.onDestroy();
		// Unregisters with the id saved in onCreate, so MsgManager stops calling onMsg2 on a
		// destroyed activity.
		MsgManager.getInstance().removeCallback(msgId);
		if(touchSeekDialog != null)
		{
			touchSeekDialog.release();
			touchSeekDialog = null;
		}
		if(playSourceDialog != null)
		{
			playSourceDialog.release();
			playSourceDialog = null;
		}
		if(feedbackDialog != null)
		{
			feedbackDialog.release();
			feedbackDialog = null;
		}
		if(maxDownloadDialog != null)
		{
			maxDownloadDialog.release();
			maxDownloadDialog = null;
		}
		if(optionGroups != null)
		{
			for(int i = 0; i < optionGroups.size(); ++i)
			{
				ArrayList<OptionData> options = optionGroups.get(i);
				if(options != null)
					options.clear();
			}
			optionGroups.clear();
			optionGroups = null;
		}
		// Nulling the handler makes a late onUpdateFinished skip sending its message rather than
		// posting to a finished activity.
		updateHandler = null;
		if(checkProgressDialog != null)
		{
			// The key listener is removed before dismissal, so OnBackKeyListener cannot run
			// against a nulled field.
			checkProgressDialog.setOnKeyListener(null);
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}
		if(adapter != null)
			adapter = null;
		groupIndex = 0;
	}
	
	/**
	 * Maps a tapped position to its OptionData through the current group, then switches on the
	 * title resource. Toggle rows flip a preference and call notifyDataSetChanged so their check
	 * image redraws. The other rows open a dialog, an activity or a network action.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			int resId = optionGroups.get(groupIndex).get(position).titleResId;
			switch(resId)
			{
			case R.string.setting_wifionly:
			{
				// The new Wi-Fi-only value is copied into KasConfigManager.enabled, so both
				// objects agree right after the toggle.
				SharedPreference_Manager.getInstance().onlyWifi = !SharedPreference_Manager.getInstance().onlyWifi;
				KasConfigManager.getInstance().enabled = SharedPreference_Manager.getInstance().onlyWifi;
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_onlyuseswcodec:
			{
				SharedPreference_Manager.getInstance().onlyUseSwCodec = !SharedPreference_Manager.getInstance().onlyUseSwCodec;
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_use32bit:
			{
				SharedPreference_Manager.getInstance().use32bit = !SharedPreference_Manager.getInstance().use32bit;
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_feedback:
			{
				//------------提交反馈信息------------------//
				checkFeedbackNetwork();
				break;
			}
			case R.string.setting_continue2play:
			{
				SharedPreference_Manager.getInstance().continuePlay = !SharedPreference_Manager.getInstance().continuePlay;
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_showbarrage:
			{
				SharedPreference_Manager.getInstance().showBarrage = !SharedPreference_Manager.getInstance().showBarrage;
				// Reports the change with code "101". The value is "0" when comments are now shown
				// and "1" when they are hidden, the reverse of the boolean.
				SNSManager.getInstance().sendDetailedFeedback(0, 0, null, "101"
						, SharedPreference_Manager.getInstance().showBarrage?"0":"1", null, null, null, null,null);
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_pushmessage:
			{
				// The push flag goes through its accessors. Turning it on registers with the
				// MiPush client; turning it off calls that client's d method with the application.
				boolean on = !SharedPreference_Manager.getInstance().isPushMessage();
				SharedPreference_Manager.getInstance().setPushMessage(on);
				if(on)
					MiPushClient.registerPush((VideoBoxApp)KasConfigManager.application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
				else
					MiPushClient.d((VideoBoxApp)KasConfigManager.application);
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.setting_rate:
			{               
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Builds a market URI from this app's own package name. A chooser lets the
					// user pick which installed app opens it.
					intent.setData(Uri.parse("market://details?id="+getPackageName()));
					startActivity(Intent.createChooser(intent, getText(R.string.setting_rate)));
				break;
			}
			case R.string.setting_share:
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Concatenating with "" turns the CharSequence from getText into a String for the
				// extra.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,""+getText(R.string.str_share_to));
				shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.STR_SETTING_SHARE));
			    Intent share = Intent.createChooser(shareIntent, getText(R.string.setting_share));
			    startActivity(share);
				break;
			}
			case R.string.setting_checkversion:
			{
				checkUpdate();
				break;
			}
			case R.string.setting_helpabout:
			{
				Intent intent = new Intent(Activity_Setting.this, Activity_About.class);
				startActivity(intent);
				break;
			}
			case R.string.setting_legal_state:
			{
				Intent intent = new Intent(Activity_Setting.this, Activity_Copyright.class);
				startActivity(intent);
				break;
			}
			case R.string.setting_weibo:
			{
				Uri uri = Uri.parse("http://e.weibo.example/vendor");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(Intent.createChooser(intent, getText(R.string.setting_weibo)));
				break;
			}
			case R.string.setting_choose_source:
			{
				showPlaySourceDialog();
				break;
			}
			case R.string.setting_choose_download_source:
			{
				showDownloadSourceDialog();
				break;
			}
			case R.string.setting_auto_rotate:
			{
				SharedPreference_Manager.getInstance().autoRotate = !SharedPreference_Manager.getInstance().autoRotate;
				adapter.notifyDataSetChanged();
				// The field is flipped before setAutoRotate is called, so that call receives the
				// new value.
				SharedPreference_Manager.getInstance().setAutoRotate(Activity_Setting.this, SharedPreference_Manager.getInstance().autoRotate);
				break;
			}
			case R.string.setting_maxtouchseek:
			{
				showTouchSeekDialog();
				break;
			}
			case R.string.setting_maxdownload_thread:
			{
				showMaxDownloadDialog();
				break;
			}
			case R.string.setting_use_newengine:
			{
				// Flips KasGlobalDef.debugEnabled and stores it as "1" or "0". bindData prefers
				// that stored flag when drawing this row's check image.
				KasGlobalDef.debugEnabled = !KasGlobalDef.debugEnabled;
				SharedPreference_Manager.getInstance().setNewEngine(Activity_Setting.this, KasGlobalDef.debugEnabled?"1":"0");
				adapter.notifyDataSetChanged();
				break;
			}
			case R.string.login:
    		{
    			startLogin(Activity_Setting.this);
    			break;
    		}
			default:
				break;
			}
		}
	};
	
	/**
	 * Update-check callback. It closes the progress dialog and packs the result type and response
	 * into a Message for updateHandler, so the dialog and toasts are shown from handleMessage.
	 */
	private class UpdateListenerImpl extends NotificationUpdate
	{
		public UpdateListenerImpl(Context context)
		{
			super(context);
		}
		@Override
		public void onUpdateFinished(int updateType, UpdateResponse response)
		{
			if(checkProgressDialog != null && checkProgressDialog.isShowing())
			{
				checkProgressDialog.dismiss();	
			}
			Message msg = new Message();
			msg.what = updateType;
			msg.obj = response;
			// The handler is null after onDestroy; the result is then dropped.
			if(updateHandler != null)
				updateHandler.sendMessage(msg);
		}
	}
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper.
	 * msg.what carries the updateType from onUpdateFinished, and msg.obj the UpdateResponse.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0://有新版本
					if(msg.obj != null && msg.obj instanceof UpdateResponse)
					{
						UpdateResponse response = (UpdateResponse) msg.obj;
						if(response.getDownloadUri() != null && (response.getDownloadUri().startsWith("http://") || response.getDownloadUri().startsWith("https://")))
						{
							showUpdateDialog(response);
						}
						else
						{
							if(!paused)
								Toast.makeText(Activity_Setting.this, R.string.no_update, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 1://无需更新
					if(!paused)
						Toast.makeText(Activity_Setting.this, R.string.no_update, Toast.LENGTH_LONG).show();
					break;
				case 2://检查失败
					if(!paused)
						Toast.makeText(Activity_Setting.this, R.string.update_error, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};
	

	@Override
	public void onMsg2(IMsg msg)
	{
		// Only successful login messages (code 0) matter here. They refresh the list so the
		// account row shows the signed-in user.
		if (msg.getType() == IMsg.TYPE.TYPE_USERMANAGER_LOGIN)
		{
			if (msg.getCode() == 0)
			{
				KasLog.debug(TAG,"login success2");
				adapter.notifyDataSetChanged();
				msg.getExtra();
			}
		}
	}
	
	private void showCheckProgress()
	{
		// A new dialog is created on each call and replaces the field. It is cancelable, and its
		// back key is handled by OnBackKeyListener.
		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setMessage(getString(R.string.check_version));
		checkProgressDialog.setCancelable(true);
		checkProgressDialog.setOnKeyListener(new OnBackKeyListener());
		checkProgressDialog.show();
	}
	
	/**
	 * Fills the update layout from the response. The change log is shown when both the text and
	 * its view exist; otherwise its scroll area is hidden. With market items present, the dialog
	 * lists them plus an entry for this app's own package and hides the update button. Without
	 * them, the update button downloads directly.
	 */
	private void showUpdateDialog(final UpdateResponse response)
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Alert);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.update_dialog, null);
		// If inflation gives no view, the method returns without showing any dialog.
		if(view != null)
		{
			String version = response.getVersion();
			String changeLog = response.getChangeLog();
			ArrayList<UpdateResponse.MarketItem> markets = response.getMarketItems();
			
			boolean update = true;

			TextView tvTitle = (TextView) view.findViewById(R.id.text_update_title);
			TextView tvChangeLog = (TextView) view.findViewById(R.id.text_update_change_log);
			if(tvChangeLog != null && changeLog != null)
			{
				tvChangeLog.setText(changeLog);
			}
			else
			{
				view.findViewById(R.id.sv_changelog).setVisibility(View.GONE);
			}
			CheckBox cbIsAutoInstall = (CheckBox) view.findViewById(R.id.cb_update);
			if(cbIsAutoInstall != null)
				cbIsAutoInstall.setVisibility(View.GONE);
			
			
			if(markets != null && markets.size() > 0)
			{
				LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_market);
				container.setVisibility(View.VISIBLE);
				int count = markets.size();
				for(int i=0; i<count; ++i)
				{
					View item = UpdateManager.createMarketItemView(this, markets.get(i), dialog);
					container.addView(item);
				}
				//在MarketItems中添加自有市场
				UpdateResponse.MarketItem marketItem = response.new MarketItem();
				marketItem.name = "com.jalvebex.video";
				marketItem.description = getString(R.string.download_fromkas);
				View item = UpdateManager.createMarketItemView(this, marketItem, dialog);
                container.addView(item);
				// Marks the market-list mode, which selects the second title text and hides the
				// update button below.
				update = false;
			}

			Button btnUpdate = (Button) view.findViewById(R.id.btn_left);
			Button btnCancel = (Button) view.findViewById(R.id.btn_right);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			if(update)
			{
				tvTitle.setText(getString(R.string.update_dialog_msg, version));
				btnUpdate.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(UpdateManager.getInstance() != null)
						{
							// A direct download needs cacheEnabled; without it the user is asked
							// to insert an SD card. The dialog closes either way.
							if(KasConfigManager.getInstance().cacheEnabled)
							{
								//直接从官方下载
								UpdateResponse.MarketItem marketItem = response.new MarketItem();
								marketItem.name = "com.jalvebex.video";
								marketItem.description = getString(R.string.download_fromkas);
								UpdateManager.getInstance().updateItem(marketItem);
							}
							else
							{
								if(!paused)
									Toast.makeText(Activity_Setting.this, R.string.str_insert_sdcard, Toast.LENGTH_LONG).show();
							}
						}
						dialog.dismiss();
					}
				});
			}
			else
			{
				tvTitle.setText(getString(R.string.update_dialog_msg2, version));
				btnUpdate.setVisibility(View.GONE);
			}
						
			dialog.setContentView(view);
			dialog.show();
		}
	}
	
	/**
	 * 判断是否是特殊渠道
	 * @return true时为特殊渠道，不检测更新
	 */
	private boolean isSpecialChannel()
	{
		boolean result = false;
		// Compares the carrier code with a fixed set of five values. A null code or any other
		// value returns false, so the check-version row is kept.
		String operatorsType = KasUtil.getCarrierCode(this);
		if(operatorsType != null && (operatorsType.equals("214")
			|| operatorsType.equals("215")
			|| operatorsType.equals("305")
			|| operatorsType.equals("307")
			|| operatorsType.equals("311")
				))
			result = true;
		return result;
	}

	class OnBackKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
		{
			// Consumes only the back key, and only while the progress dialog is showing. In that
			// case it dismisses the dialog and cancels the running check. Every other key returns
			// false and gets its default handling.
			boolean handle = false;
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(checkProgressDialog != null && checkProgressDialog.isShowing())
				{
					checkProgressDialog.dismiss();
					UpdateManager.getInstance().cancelCheck();
					handle = true;
				}
			}
			return handle;
		}
	}

	/**
	 * One list row, copied from a table entry in initViews. The fields mirror the four table
	 * columns.
	 */
	private class OptionData
	{
		public int titleResId = 0;
		public int summaryResId = 0;
		public int type = 0;
		public int bottomPadding = 0;
	}
	
    public final class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        /**
         * The row count is set from outside through setCount, not taken from groups. initViews
         * sets it to the size of the chosen group.
         */
        private int count = 0;
        private Context context = null;
        private ArrayList<ArrayList<OptionData>> groups;

        public EfficientAdapter(Context context, ArrayList<ArrayList<OptionData>> group)
        {
            inflater = LayoutInflater.from(context);
            groups = group;
            this.context = context;
        }
        public void setCount(int c)
        {
        	count = c;
        }

        public int getCount()
        {
            return count;
        }
        
        /**
         * Returns the boxed position itself; callers look rows up in optionGroups, not through
         * getItem.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            
            // Standard holder reuse: views are looked up once per inflated row and kept in the
            // tag. A recycled row is then rebound by bindData.
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.setting_childview, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinding always runs because a recycled view may still show another row's text,
            // padding or icons. Each branch of bindData sets both texts and both icon visibilities
            // for row types 0 to 2.
            holder.bindData(position);
            return convertView;
        }

       
        class ViewHolder
        {
        	TextView titleView;
        	TextView infoView;
        	ImageView checkBox;
        	ImageView arrowView;
        	RelativeLayout container;
        	
        	private void bindViews(View view)
        	{
                titleView = (TextView) view.findViewById(R.id.tv_setting);
                infoView = (TextView)view.findViewById(R.id.tv_infos_setting);
            	checkBox = (ImageView)view.findViewById(R.id.cb_setting);
            	arrowView = (ImageView)view.findViewById(R.id.arrow_setting);
            	container = (RelativeLayout)view.findViewById(R.id.set_view);
        	}
        	
        	/**
        	 * Draws the row at position in the current group. Rows whose current value belongs in
        	 * the title get "(value)" appended; all others use their plain title and summary.
        	 */
        	private void bindData(int position)
			{
				OptionData data = groups.get(groupIndex).get(position);
				//如果是个人信息，特殊处理(登陆设置)
	    		if(data.titleResId == R.string.login)
	    		{
	    			// The default signature and login title are set first, so each fallback below
	    			// only overrides them when real data exists.
	    			infoView.setText(R.string.tv_default_user_singnature);			
	    			titleView.setText(R.string.user_login);		
					LoginManager lManager = LoginManager.getInstance();
					if(lManager!=null && lManager.isLoggedIn())
					{
						UserManager umanager = lManager.getUserManager();
						if(umanager!=null)
						{
							String name = umanager.getNickname();
							final String username = umanager.getUsername();
							final String signature = umanager.getSignName();
							// When signed in and the nickname is blank, the username is used
							// instead. If both are empty, the default login title stays.
							if(name==null || name.trim().length()==0)
							{
								name = username;
							}
							if(name!=null && name.length() != 0)
							{
								titleView.setText(name);
							}
							if(signature!=null && signature.trim().length()!=0)
							{
								infoView.setText(signature);
							}
						}
					}
					else
					{
						//未登录时取缓存信息显示
						String name = SharedPreference_Manager.getInstance().getAccountName();
						String signature = SharedPreference_Manager.getInstance().getAccountSignature();
						// When signed out, the cached account name is used, or failing that the
						// cached nickname. Either one gets the STR_NOT_LOGIN suffix. If both are
						// empty, the default title stays.
						if(name == null || name.length() == 0 || name.trim().length() == 0)
						{
							String nickname = SharedPreference_Manager.getInstance().getAccountNick();
							if(nickname!=null && nickname.length()!=0)
							{
								titleView.setText(nickname+getString(R.string.STR_NOT_LOGIN));
							}
						}
						else
							titleView.setText(name+getString(R.string.STR_NOT_LOGIN));
						
						if(signature!=null && signature.trim().length()!=0)
						{
							infoView.setText(signature);
						}
					}
	    		}
	    		else if(data.titleResId == R.string.setting_maxtouchseek)
	    		{
	    			int resId;
	    			// Maps the stored string back to its label; any other value shows as
	    			// touchSeek_close. For example, "300" gives the title "<maxtouchseek
	    			// title>(<touchSeek_5min>)".
	    			if(SharedPreference_Manager.getInstance().touchseekMax.equals("60"))
	    				resId = R.string.touchSeek_1min;
	    			else if(SharedPreference_Manager.getInstance().touchseekMax.equals("120"))
	    				resId = R.string.touchSeek_2min;
	    			else if(SharedPreference_Manager.getInstance().touchseekMax.equals("300"))
	    				resId = R.string.touchSeek_5min;
	    			else if(SharedPreference_Manager.getInstance().touchseekMax.equals("600"))
	    				resId = R.string.touchSeek_10min;
	    			else
	    				resId = R.string.touchSeek_close;
	    			String t = getString(data.titleResId);
	    			String title = t+"("+getString(resId)+")";
	    			titleView.setText(title);
	    			infoView.setText(context.getText(data.summaryResId));
	    		}
	    		else if(data.titleResId == R.string.setting_choose_source)
	    		{
	    			int resId;
	    			// Any value other than "high" or "super", including "middle", shows the
	    			// STR_SOURCE_MIDDLE label.
	    			if(SharedPreference_Manager.getInstance().chooseSource.equals("high"))
	    				resId = R.string.STR_SOURCE_HIGH;
	    			else if(SharedPreference_Manager.getInstance().chooseSource.equals("super"))
	    				resId = R.string.STR_SOURCE_SUPER;
	    			else
	    				resId = R.string.STR_SOURCE_MIDDLE;
	    			String t = getString(data.titleResId);
	    			String title = t+"("+getString(resId)+")";
	    			titleView.setText(title);
	    			infoView.setText(context.getText(data.summaryResId));
	    		}
	    		else if(data.titleResId == R.string.setting_choose_download_source)
	    		{
	    			int resId;
	    			if(SharedPreference_Manager.getInstance().chooseDownloadSource.equals("high"))
	    				resId = R.string.STR_SOURCE_HIGH;
	    			else if(SharedPreference_Manager.getInstance().chooseDownloadSource.equals("super"))
	    				resId = R.string.STR_SOURCE_SUPER;
	    			else
	    				resId = R.string.STR_SOURCE_MIDDLE;
	    			String t = getString(data.titleResId);
	    			String title = t+"("+getString(resId)+")";
	    			titleView.setText(title);
	    			infoView.setText(context.getText(data.summaryResId));
	    		}
	    		else if(data.titleResId == R.string.setting_maxdownload_thread)
	    		{
	    			String t = getString(data.titleResId);
	    			// The stored number goes straight into the title. For example, downloadMax 2
	    			// shows "<title>(2)".
	    			String title = t+"("+SharedPreference_Manager.getInstance().downloadMax+")";
	    			titleView.setText(title);
	    			infoView.setText(context.getText(data.summaryResId));
				}
	    		else
	    		{
	        		titleView.setText(context.getText(data.titleResId));
	    			// A summary resource of 0 means no summary; the info text is then cleared
	    			// instead of reading resource 0.
	    			if(data.summaryResId != 0)
	    				infoView.setText(context.getText(data.summaryResId));
	    			else
	    				infoView.setText("");
	    		}
				
    			//设置上下间距
        		if(data != null)
        		{
        			// Every row gets main_page_margin at left and right, and 1px at the bottom
        			// unless its flag is 1. Only position 0 gets a top margin. For example, row 0
        			// with flag 0 gets padding (m, m, m, 1).
        			int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.main_page_margin);
        			int bottomPadding = 1;
        			if(data.bottomPadding == 1)
        				bottomPadding = getResources().getDimensionPixelSize(R.dimen.main_page_margin);

        			int topPadding = 0;
        			if(position == 0)
        				topPadding = getResources().getDimensionPixelSize(R.dimen.main_page_margin);
        			container.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        		}
        		switch(data.type)
        		{
        		case 0://info
    				checkBox.setVisibility(View.GONE);
    				arrowView.setVisibility(View.GONE);
        			break;
        		case 1://check button
        		{
    				checkBox.setVisibility(View.VISIBLE);
    				arrowView.setVisibility(View.GONE);
    				// Checked state comes from the preference matching the title. A title with no
    				// matching branch draws unchecked.
    				boolean b = false;
    				Integer resId = data.titleResId;
    				if(resId.equals(R.string.setting_wifionly))
    					b = SharedPreference_Manager.getInstance().onlyWifi;
    				else if(resId.equals(R.string.setting_onlyuseswcodec))
    					b = SharedPreference_Manager.getInstance().onlyUseSwCodec;
    				else if(resId.equals(R.string.setting_use32bit))
    					b = SharedPreference_Manager.getInstance().use32bit;
    				else if(resId.equals(R.string.setting_continue2play))
    					b = SharedPreference_Manager.getInstance().continuePlay;
    				else if(resId.equals(R.string.setting_auto_rotate))
    					b = SharedPreference_Manager.getInstance().autoRotate;
    				else if(resId.equals(R.string.setting_showbarrage))
    					b = SharedPreference_Manager.getInstance().showBarrage;
    				else if(resId.equals(R.string.setting_pushmessage))
    					b = SharedPreference_Manager.getInstance().isPushMessage();
    				else if(resId.equals(R.string.setting_use_newengine))
    				{
    					final String newEngine = SharedPreference_Manager.getInstance().newEngineFlag;
    					// A non-empty stored flag decides: only "1" counts as checked. When the
    					// flag is null or empty, the current KasGlobalDef.debugEnabled is used
    					// instead.
    					if(newEngine!=null && newEngine.length()>0)
    						b = newEngine.equals("1");
    					else
    						b = KasGlobalDef.debugEnabled;
    				}
    				checkBox.setImageResource(b ? R.drawable.set_choosed_p : R.drawable.set_choosed_n);
        			break;
        		}
        		case 2://arrow button
    				checkBox.setVisibility(View.GONE);
    				arrowView.setVisibility(View.VISIBLE);
        			break;
        		default:
        			break;
        		}
			}
        }
    }
    
    /**
     * Selection state shared by one dialog's listeners: one field holds the committed index and
     * the other the tapped one. Which is which differs between dialogs, as noted on each.
     */
    private class DialogSelectedState
    {
    	int selected;
    	int pending;
    }
    //统计代码
    @Override
    protected void onStart() {
    	super.onStart();
    	// kasAnalyse is attached when the screen starts, and its session is restarted in onStop.
    	// Each visible period is therefore bracketed by the pair.
    	kasAnalyse.attach(this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	kasAnalyse.restartSession(this);
    }
    
}
