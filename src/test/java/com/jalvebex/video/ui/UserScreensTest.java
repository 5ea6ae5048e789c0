package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.WatchingNotify;

/** The sign-in screen, the match reminder popup and the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest
{
	/** Types the account, taps sign-in and waits for the check that runs on its own thread. */
	private String tryLogin(String user, String password) throws Exception
	{
		Activity_UserLogin login = Robolectric.buildActivity(Activity_UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.um_login_username)).setText(user);
		((EditText) login.findViewById(R.id.um_login_password)).setText(password);
		login.findViewById(R.id.um_login).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// a refused account never shows the signing-in panel
		assertEquals(View.GONE, login.findViewById(R.id.um_login_loading).getVisibility());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInRefusesANameThatIsNeitherMailNorPhoneAndAShortPassword() throws Exception
	{
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.um_username_info),
				tryLogin("nobody", "secret99"));
		ShadowToast.reset();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.um_password_info),
				tryLogin("user@example.com", "12345"));
	}

	@Test
	public void registrationRefusesPasswordsThatDiffer() throws Exception
	{
		Activity_UserRegister register = Robolectric.buildActivity(Activity_UserRegister.class).setup().get();
		((EditText) register.findViewById(R.id.um_username)).setText("user@example.com");
		((EditText) register.findViewById(R.id.um_nickname)).setText("Viewer");
		((EditText) register.findViewById(R.id.um_password)).setText("secret99");
		((EditText) register.findViewById(R.id.um_password_confirm)).setText("secret98");
		register.findViewById(R.id.um_ok_btn).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(register.getString(R.string.um_password_diff), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void matchReminderListsTheMatchesAndOpensTheChosenOne()
	{
		WatchingNotify match = new WatchingNotify();
		match.name = "Final";
		match.itemId = "42";
		match.itemType = "1";
		match.startTime = "0";
		ArrayList<WatchingNotify> list = new ArrayList<WatchingNotify>();
		list.add(match);
		Intent intent = new Intent().putParcelableArrayListExtra("matchnotifylist", list);
		Activity_MatchNotify popup = Robolectric.buildActivity(Activity_MatchNotify.class, intent).setup().get();
		ListView rows = (ListView) popup.findViewById(R.id.lv_list);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(0);
		assertEquals("Final has started", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(popup).getNextStartedActivity();
		assertEquals(VideoBox.class.getName(), opened.getComponent().getClassName());
		// an album match opens page 8 of the main screen
		assertEquals(8, opened.getIntExtra("com.jalvebex.video.pagenumber", 0));
		assertEquals("42", opened.getStringExtra("com.jalvebex.video.itemid"));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void matchReminderWithNoMatchesClosesAtOnce()
	{
		Activity_MatchNotify popup = Robolectric.buildActivity(Activity_MatchNotify.class).setup().get();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void folderPickerShowsTheFolderAndCancelReturnsNone()
	{
		VideoBoxApp.mbInited = true;
		Intent intent = new Intent().putExtra("com.jalvebex.video.Activity_Scan_TYPE", 1);
		ActivityController<Activity_Scan> controller = Robolectric.buildActivity(Activity_Scan.class, intent).setup();
		Activity_Scan picker = controller.get();
		assertTrue(((TextView) picker.findViewById(R.id.root)).getText().toString().startsWith("/"));
		// choosing a single folder hides the select-all box
		assertEquals(View.GONE, picker.findViewById(R.id.all_check).getVisibility());
		picker.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		VideoBoxApp.mbInited = false;
	}

	@Test
	public void androidFindsTheAppsAccountTypeAndAddingAnAccountOpensTheLogin() throws Exception
	{
		// as Android finds an authenticator: the service of the action, its meta-data, the account type there
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		ServiceInfo service = pm.queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo;
		XmlResourceParser xml = service.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
		while (xml.next() != XmlPullParser.START_TAG)
			;
		String type = app.getResources().obtainAttributes(Xml.asAttributeSet(xml), new int[] { android.R.attr.accountType }).getString(0);
		assertEquals(app.getString(R.string.ACCOUNT_TYPE), type);
		// it binds the service and asks it to add an account of that type: the answer opens the login screen
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		IBinder binder = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class)).create().get().onBind(bind);
		final Bundle[] answer = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub()
		{
			public void onResult(Bundle value) { answer[0] = value; }
			public void onRequestContinued() {}
			public void onError(int code, String message) {}
		}, type, null, null, new Bundle());
		Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(Activity_UserLogin.class.getName(), login.getComponent().getClassName());
	}
}
