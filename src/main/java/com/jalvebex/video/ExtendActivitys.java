/*
 * Groups four base activities, one for each Android activity kind, that keep the shared config in
 * Inst up to date. Each one marks itself as the current activity on resume. Each clears the
 * startingActivity flag when it is created and sets it just before it launches another activity.
 * On resume each also refreshes a title text view, showing the saved user name when logged in and
 * blank text otherwise. List and Normal add initTitleLayout, which a subclass calls from onCreate
 * in place of the superclass call to install the custom title bar.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.log.Alog;

/**
 * Holds no state of its own and serves only to group the nested bases.
 */
public class ExtendActivitys 
{
	/**
	 * Base for ListActivity screens. The other nested classes repeat its resume, create and launch
	 * hooks.
	 */
	public static class List extends ListActivity
	{
		public  static final String TAG = Alog.makeTag("ExtendActivitys.ListActivity");
		private TextView rightText = null;
		private ProgressBar progressBar = null;
		protected int displayMode = 1;	
		@Override
		protected void onPause()
		{
			super.onPause();
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			// Points the shared config at this screen each time it comes to the front, after the
			// framework has done its own resume work.
			Inst.getInstance().config.currentActivity = this;
			Alog.info(TAG,"mSysConfig.mbBackground = false;");
			// Runs on every resume, so a login or logout made on another screen shows here when
			// the user comes back.
			updateText(rightText);
		}
		/**
		 * Shows the stored user name only while the config says the user is logged in. A null view
		 * is ignored, so this does nothing before initTitleLayout has found the title view.
		 */
		protected void updateText(TextView vText)
		{
			if(vText != null)
			{
				String str = SettingConfig.getInstance().getUserName();
				if(Inst.getInstance().config.loggedIn)
					vText.setText(str);
				else
					vText.setText("");
			}
			
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			// Cleared before super.onCreate, because the creation of a new screen ends the launch
			// that set the flag.
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);	
		}	
		/**
		 * Call this instead of super.onCreate, not after it. It runs ListActivity.onCreate itself,
		 * bypassing this class's onCreate but repeating its flag reset. The custom title has to be
		 * requested before any content view is set.
		 */
		protected void initTitleLayout(Bundle savedInstanceState, int viewRes)
		{
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(viewRes);
			// The title views exist only after this call, so the lookups below have to follow it.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);	
			rightText = (TextView)this.findViewById(R.id.right_text);
			// Fills in the user name at once instead of waiting for onResume.
			updateText(rightText);
			progressBar = (ProgressBar) this.findViewById(R.id.id_title_progressbar);	
		}
		
		@Override
		public void startActivity(Intent intent)
		{
			// Set before the intent reaches the framework, so the flag is already true when this
			// screen is paused.
			Inst.getInstance().config.startingActivity = true;
			super.startActivity(intent);
		}
		@Override
		public void startActivityForResult(Intent intent, int requestCode)
		{
			// Follows the same flag rule for launches that expect a result.
			Inst.getInstance().config.startingActivity = true;
			super.startActivityForResult(intent,requestCode);
		}
	}
	/**
	 * Base for plain screens. It matches List and adds setProgressVisible for the spinner in the
	 * title bar.
	 */
	public static class Normal extends Activity
	{
		public  static final String TAG = Alog.makeTag("ExtendActivitys.Normal");
		private TextView rightText = null;
		private ProgressBar progressBar = null;
		@Override
		protected void onPause()
		{
			super.onPause();
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			Inst.getInstance().config.currentActivity = this;
			Alog.info(TAG,"mSysConfig.mbBackground = false;");
			updateText(rightText);
		}
		protected void updateText(TextView vText)
		{
			if(vText != null)
			{
				String str = SettingConfig.getInstance().getUserName();
				if(Inst.getInstance().config.loggedIn)
					vText.setText(str);
				else
					vText.setText("");
			}
			
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);	
		}	
		/**
		 * Has the same contract as List.initTitleLayout. It also keeps the title progress bar so
		 * that setProgressVisible has a view to act on.
		 */
		protected void initTitleLayout(Bundle savedInstanceState, int viewRes)
		{
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(viewRes);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);	
			rightText = (TextView)this.findViewById(R.id.right_text);
			updateText(rightText);
			progressBar = (ProgressBar) this.findViewById(R.id.id_title_progressbar);	
		}
		/**
		 * Hiding uses GONE, so the bar takes no space in the title. Before initTitleLayout the bar
		 * is null and the call does nothing.
		 */
		protected void setProgressVisible(boolean bVisible)
		{
			if(progressBar != null)
			{
				if(bVisible)
					progressBar.setVisibility(View.VISIBLE);
				else
					progressBar.setVisibility(View.GONE);
			}
		}
		@Override
		public void startActivity(Intent intent)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivity(intent);
		}
		@Override
		public void startActivityForResult(Intent intent, int requestCode)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivityForResult(intent,requestCode);
		}
	}
	
	/**
	 * Base for tabbed screens. It has the same resume, create and launch hooks but sets up no
	 * custom title.
	 */
	public static class Tab extends TabActivity
	
	{
		public  static final String TAG = Alog.makeTag("ExtendActivitys.TabActivity");
		private TextView titleText = null;
		private ProgressBar progressBar = null;
		@Override
		protected void onPause()
		{
			super.onPause();
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			Inst.getInstance().config.currentActivity = this;
			Alog.info(TAG,"mSysConfig.mbBackground = false;");
			updateText(titleText);
		}
		protected void updateText(TextView vText)
		{
			if(vText != null)
			{
				String str = SettingConfig.getInstance().getUserName();
				if(Inst.getInstance().config.loggedIn)
					vText.setText(str);
				else
					vText.setText("");
			}
			
		}
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			
			// Cleared before the framework builds the screen, as in the other bases.
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);
		}
		@Override
		public void startActivity(Intent intent)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivity(intent);
		}
		@Override
		public void startActivityForResult(Intent intent, int requestCode)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivityForResult(intent,requestCode);
		}
	}
	/**
	 * Base for expandable list screens, with the same hooks as Tab.
	 */
	public static class ExpandList extends ExpandableListActivity
	{
		public  static final String TAG = Alog.makeTag("ExtendActivitys.ListActivity");
		private TextView titleText = null;
		private ProgressBar progressBar = null;
		protected int displayMode = 1;	
		@Override
		protected void onPause()
		{
			super.onPause();
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			Inst.getInstance().config.currentActivity = this;
			Alog.info(TAG,"mSysConfig.mbBackground = false;");
			updateText(titleText);
		}
		protected void updateText(TextView vText)
		{
			if(vText != null)
			{
				String str = SettingConfig.getInstance().getUserName();
				if(Inst.getInstance().config.loggedIn)
					vText.setText(str);
				else
					vText.setText("");
			}
			
		}
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			
			Inst.getInstance().config.startingActivity = false;
			super.onCreate(savedInstanceState);
		}

		@Override
		public void startActivity(Intent intent)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivity(intent);
		}
		@Override
		public void startActivityForResult(Intent intent, int requestCode)
		{
			Inst.getInstance().config.startingActivity = true;
			super.startActivityForResult(intent,requestCode);
		}
	}
}
