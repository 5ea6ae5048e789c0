/*
 * Shows the logged-in user's profile as one page inside a scrollable pager. onCreate builds the
 * title bar, then the tab strip, then the pager, which inflates the profile view and fills it from
 * the user manager held by LoginManager. The edit button opens the modify screen, and
 * onActivityResult refreshes the head icon and text fields when it returns. currentTab and
 * tabViews follow the pager through onViewSelected. Head-icon loads call back into display, which
 * posts the drawing to the activity's Handler, and onDestroy drops that Handler so later callbacks
 * do nothing.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.ScrollableViewGroup;

import java.util.ArrayList;

public class Activity_MyInfo extends Activity implements IMsgCallback, OnCurrentViewChangedListener,
		HttpThumbnailViewDispRunnable.IDispThumbnail {
	private ScrollableViewGroup pager;
	private LayoutInflater inflater;
	private View infoView;
	/**
	 * Holds a single title, so initTabs never shows the strip and tabViews stays empty; the string
	 * is read from KasConfigManager.appContext when the activity object is constructed.
	 */
	private String[] tabTitles = new String[] { KasConfigManager.appContext.getString(R.string.str_home_myinfo) };
	/**
	 * Indexed by tab position, because createTabView appends each tab in loop order.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();
	private int currentTab = 0;
	/**
	 * Token returned by MsgManager on registration, needed to unregister in onDestroy.
	 */
	private String msgToken = null;
	/**
	 * Set to null in onDestroy, which is the signal display uses to stop posting thumbnail
	 * updates.
	 */
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_info);

		inflater = LayoutInflater.from(this);

		initTitleBar();
		initTabs();
		initPager();

		// Registers only after all views exist, so a message can never arrive before infoView is
		// inflated.
		msgToken = MsgManager.getInstance().registerCallback(this);
	}

	private void initTitleBar() {
		View titlebar = findViewById(R.id.page_title);
		View backButton = titlebar.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) titlebar.findViewById(R.id.tv_title);
		title.setText(R.string.str_menu_myinfo);

		// Looked up from the activity root rather than from the title bar view.
		Button edit = (Button) findViewById(R.id.btn_edit);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(Activity_MyInfo.this, Activity_ModifyMyInfo.class);
				// Request code 137 is the value onActivityResult checks before refreshing the
				// profile.
				startActivityForResult(newIntent, 137);
			}
		});
	}

	private void initTabs() {
		// The strip is built only for two or more titles, and with the one title here it stays
		// hidden.
		if (tabTitles.length > 1) {
			LinearLayout tabLayout = (LinearLayout) findViewById(R.id.ll_tabs);
			tabLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < tabTitles.length; i++) {
				View tab = createTabView(i);
				tabLayout.addView(tab);
			}
			selectTab(currentTab);
		}
	}

	private void selectTab(int index) {
		View tab = tabViews.get(index);
		TextView tabName = (TextView) tab.findViewById(R.id.tv_name);
		tabName.setSelected(true);
	}

	private void deselectTab(int index) {
		View tab = tabViews.get(index);
		TextView tabName = (TextView) tab.findViewById(R.id.tv_name);
		tabName.setSelected(false);
	}

	private View createTabView(int index) {
		View tab = inflater.inflate(R.layout.online_page_gallery_item, null);

		TextView tabName = (TextView) tab.findViewById(R.id.tv_name);
		tabName.setText(tabTitles[index]);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		tab.setLayoutParams(lp);
		// The tag carries the tab index back to the click handler, which casts it to Integer.
		tab.setTag(index);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int clickedTab = (Integer) v.getTag();
				// A click on the tab already shown calls onViewSelected with equal indices, so
				// only currentTab is reassigned; clicks on other tabs do nothing here.
				if (clickedTab == currentTab) {
					onViewSelected(null, currentTab, clickedTab);
				}
			}
		});

		tabViews.add(tab);
		return tab;
	}

	private void initPager() {
		pager = (ScrollableViewGroup) findViewById(R.id.scrollabe_view);
		infoView = inflater.inflate(R.layout.personal_info, null);
		pager.addView(infoView);

		// Content is filled before the pager listener is attached, so the initial fill raises no
		// selection callback.
		loadContent();

		pager.setOnCurrentViewChangedListener(this);
	}

	private void loadContent() {
		loadProfile();
	}

	private void loadProfile() {
		loadHeadIcon();
		fillProfileFields();
	}

	private void fillProfileFields() {
		loadNickname();
		loadAgeAndGender();
		loadSignature();
		loadLocation();
		loadSchool();
		loadProfession();
	}

	private void loadHeadIcon() {
		HttpThumbnailView thumbnail = (HttpThumbnailView) infoView.findViewById(R.id.thumbnailview_headicon);

		// The icon is a square of screen width minus 34 dp; for a 1080 px screen where 34 dp comes
		// to 102 px, it is 978 px on each side.
		int width = VideoBox.getScreenWidth() - (int) KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34.0f, this);
		// A non-positive width leaves the layout's own size in place.
		if (width > 0) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
			lp.height = width;
			lp.width = width;
			thumbnail.setLayoutParams(lp);
		}
		UserManager user = LoginManager.getInstance().getUserManager();
		String headIconURL = user.getHeadIconUrl();
		// Passing this makes the view call display when the image is ready; the drawable resource
		// is the placeholder.
		thumbnail.loadView(headIconURL, this, KasUtil.getCacheFilePath(headIconURL), null, null,
				R.drawable.myinfo_headicon_bg);
	}

	private void loadNickname() {
		String nickName = "";
		UserManager user = LoginManager.getInstance().getUserManager();
		if (user != null) {
			nickName = user.getNickname();
			// A null or whitespace-only nickname falls back to the formatted login user name.
			if (nickName == null || nickName.trim().length() == 0) {
				nickName = KasUtil.formatUserName(user.getUserName());
			}
		}
		setFieldText(infoView, R.id.tv_nickname, nickName);
	}

	private void loadAgeAndGender() {
		UserManager user = LoginManager.getInstance().getUserManager();
		if (user != null) {
			String age = user.getAge();
			String gender = user.getGender();
			TextView tvAge = (TextView) infoView.findViewById(R.id.tv_age);
			// A null age clears the text instead of formatting the placeholder.
			if (age != null) {
				tvAge.setText(String.format(getString(R.string.str_age), age));
			} else {
				tvAge.setText("");
			}
			// Only the exact value "f" gets the female background, and null or any other value
			// gets the male one.
			if (gender != null && "f".equals(gender)) {
				tvAge.setBackgroundResource(R.drawable.myinfo_gender_f_bg);
			} else {
				tvAge.setBackgroundResource(R.drawable.myinfo_gender_m_bg);
			}
		}
	}

	private void loadSignature() {
		String signature = "";
		UserManager user = LoginManager.getInstance().getUserManager();
		if (user != null) {
			signature = user.getSignature();
		}
		setFieldText(infoView, R.id.tv_signature_content, signature);
	}

	private void loadLocation() {
		View item = infoView.findViewById(R.id.ll_location);
		// The description is fixed text, and only the title comes from a string resource.
		setFieldText(item, R.id.tv_description, "location");
		setFieldText(item, R.id.tv_title, getString(R.string.str_location));
	}

	private void loadSchool() {
		View item = infoView.findViewById(R.id.ll_school);
		setFieldText(item, R.id.tv_description, "school");
		setFieldText(item, R.id.tv_title, getString(R.string.str_school));
	}

	private void loadProfession() {
		View item = infoView.findViewById(R.id.ll_profession);
		setFieldText(item, R.id.tv_description, "profession");
		setFieldText(item, R.id.tv_title, getString(R.string.str_profession));
	}

	private void setFieldText(View parent, int id, String text) {
		TextView field = (TextView) parent.findViewById(id);
		field.setText(text);
	}

	@Override
	public void onViewSelected(View container, int oldIndex, int newIndex) {
		// Selection styles change only when the index moves, so equal indices just store
		// currentTab.
		if (oldIndex != newIndex) {
			selectTab(newIndex);
			deselectTab(oldIndex);
		}
		currentTab = newIndex;
	}

	@Override
	public void onViewUnselected(View container, int oldIndex, int newIndex) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		kasAnalyse.logSimpleEvent("VIEW_MyInfo");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears tabs, releases the pager and unregisters the message callback before the
		// superclass teardown.
		if (tabViews != null) {
			tabViews.clear();
			tabViews = null;
		}
		if (pager != null) {
			pager.release();
			pager = null;
		}
		if (msgToken != null) {
			MsgManager.getInstance().unregisterCallback(msgToken);
			msgToken = null;
		}
		// Any head-icon load that finishes after this point is ignored by display.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 137 && resultCode == RESULT_OK) {
			// The flag defaults to false when the extra is missing or no Intent came back.
			boolean isHeadIconChanged = data != null ? data.getBooleanExtra("com.jalvebex.video.headiconchanged",
					false) : false;
			Drawable headIcon = null;
			if (isHeadIconChanged) {
				// createFromPath returns null if the file cannot be decoded, which sends control
				// to the URL reload below.
				headIcon = Drawable.createFromPath(KasGlobalDef.headIconPath);
			}
			HttpThumbnailView thumbnail = (HttpThumbnailView) infoView.findViewById(R.id.thumbnailview_headicon);
			if (headIcon != null) {
				thumbnail.setImageDrawable(headIcon);
			} else {
				UserManager user = LoginManager.getInstance().getUserManager();
				String headIconURL = user.getHeadIconUrl();
				thumbnail.loadView(headIconURL, this, KasUtil.getCacheFilePath(headIconURL), null, null,
						R.drawable.myinfo_headicon_bg);
			}

			// Refreshes only the text fields, since the head icon was already handled above.
			fillProfileFields();
		}
	}

	@Override
	public void onMessage(IMsg msg) {
		// No message type is handled yet, so every message falls through to default.
		switch (msg.getType()) {
		default:
			break;
		}
	}

	@Override
	public void display(final HttpThumbnailView thumbnailView) {
		if (handler != null) {
			// Wraps the view so that its drawing runs through the Handler's message queue.
			HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(thumbnailView);
			handler.post(r);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Attaches the analytics session to this activity while it is visible.
		kasAnalyse.attach(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restarts the analytics session once the activity is no longer visible.
		kasAnalyse.restartSession(this);
	}

}
