package com.jalvebex.video.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.UserManagerRegister;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.jalvebex.video.widget.HttpThumbnailView;

/** Search, sign-in and the user's own pages, driven by taps against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest
{
	@Rule
	public final ServerRule server = new ServerRule(VideoServer.VIDEO_PORT, VideoServer.USER_PORT, VideoServer.WEB_PORT);

	@Before
	public void serve() throws Exception
	{
		VideoBoxApp.mbInited = true;
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** Lets the app's threads and the main looper run until the check holds (or time is up). */
	private static void until(java.util.function.BooleanSupplier check) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !check.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** An intent that a page started for its own class reaches it as Android hands it on: to that page when it is single-top (or the intent asks so), else to a new page. */
	public static void deliver(ActivityController<? extends Activity> asking, Intent answer) throws Exception
	{
		if (asking.get().getPackageManager().getActivityInfo(answer.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (answer.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
			asking.newIntent(answer);
		else
			Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
	}

	/** Signs the seed user in from the login screen: the current user, and the token handed to the requests. */
	public static void signInDemo() throws Exception
	{
		LoginManager.getInstance(); // as the app's start makes it, with the listener that hands the token on
		final Activity_UserLogin login = Robolectric.buildActivity(Activity_UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.um_login_password)).setText("demo123");
		login.findViewById(R.id.um_login).performClick();
		until(login::isFinishing);
		LoginManager.onActivityCallBack(true, 0, 0);
	}

	/**
	 * From the launcher's Mine page: Sign in, then the Weibo row. The service's answer opens the login screen again, and
	 * Android hands that intent to the screen on top when the manifest declares it single-top (else a new one opens).
	 */
	public static Activity_UserLogin signInWithWeibo(VideoBox box) throws Exception
	{
		// a new user: no account kept from an earlier sign-in
		SharedPreference_Manager.getInstance().setUserName(null, null);
		SharedPreference_Manager.getInstance().setPassword(null, null);
		box.findViewById(R.id.rl_home_mykascend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		box.findViewById(R.id.btn_login).performClick();
		ActivityController<Activity_UserLogin> screen = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(box).getNextStartedActivity()).setup();
		final Activity_UserLogin login = screen.get();
		login.findViewById(R.id.rl_weibo).performClick();
		Intent answer = shadowOf(login).getNextStartedActivity();
		deliver(screen, answer);
		until(login::isFinishing);
		screen.pause().stop().destroy();
		return login;
	}

	@Test
	public void aWeiboSignInFromTheLoginScreenEndsSignedInAsThatAccountsUser() throws Exception
	{
		// a cancelled sign-in leaves the screen as it was
		Activity_UserLogin cancelled = Robolectric.buildActivity(Activity_UserLogin.class).setup().get();
		SsoHandler.cancelNextRequest();
		cancelled.findViewById(R.id.rl_weibo).performClick();
		assertEquals(null, shadowOf(cancelled).getNextStartedActivity());

		Activity_UserLogin login = signInWithWeibo(Robolectric.buildActivity(VideoBox.class).setup().get());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(LoginManager.getInstance().isLoggedIn());
		String[] weibo = SharedPreference_Manager.getInstance().getSinaAuth();
		UserManager user = Config.getCurrentUser();
		assertEquals("sns1:" + weibo[0], user.getUserName());
		// the account's next sign-in, with a new token, finds the same user
		assertEquals(user.getUserId(), new UserManagerProvider(login).loginBySns(1, weibo[0], "another", weibo[2], null, null, null).getUserId());
	}

	private static void texts(View v, java.util.List<String> into)
	{
		if (v instanceof TextView)
			into.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			texts(((android.view.ViewGroup) v).getChildAt(i), into);
	}

	@Test
	public void theSearchScreensKeywordFlowShowsTheWordsUsersSearched() throws Exception
	{
		Intent category = new Intent().putExtra("com.jalvebex.video.cid", "1").putExtra("com.jalvebex.video.videotitle", "Films");
		Activity_Online online = Robolectric.buildActivity(Activity_Online.class, category).setup().get();
		online.findViewById(R.id.btn_title_right).performClick();
		Intent search = shadowOf(online).getNextStartedActivity();
		// one user searches a word; the next search screen's flow shows it beside the catalogue's titles
		final Activity_NewSearch first = Robolectric.buildActivity(Activity_NewSearch.class, search).setup().get();
		((AutoCompleteTextView) first.findViewById(R.id.search_edit)).setText("lights");
		first.findViewById(R.id.search_button).performClick();
		until(() -> ((ListView) first.findViewById(R.id.list)).getAdapter().getCount() > 0);
		Activity_NewSearch screen = Robolectric.buildActivity(Activity_NewSearch.class, search).setup().get();
		final java.util.List<String> shown = new java.util.ArrayList<String>();
		final View flow = screen.findViewById(R.id.hotkeyflow);
		until(() -> {
			shown.clear();
			texts(flow, shown);
			return shown.contains("lights");
		});
		assertTrue(shown.toString(), shown.contains("lights") && shown.contains("Harbour Lights"));
	}

	@Test
	public void aWordTypedInTheSearchShowsSuggestionsAndItsResultsOpenTheirPages() throws Exception
	{
		// a category page of the main screen has the search button in its title bar
		Intent category = new Intent().putExtra("com.jalvebex.video.cid", "1").putExtra("com.jalvebex.video.videotitle", "Films");
		Activity_Online online = Robolectric.buildActivity(Activity_Online.class, category).setup().get();
		online.findViewById(R.id.btn_title_right).performClick();
		Intent intent = shadowOf(online).getNextStartedActivity();
		Activity_NewSearch screen = Robolectric.buildActivity(Activity_NewSearch.class, intent).setup().get();
		assertEquals(0, screen.getCurrentIndex());
		final AutoCompleteTextView edit = (AutoCompleteTextView) screen.findViewById(R.id.search_edit);
		edit.setText("harb");
		until(() -> edit.getAdapter().getCount() > 0);
		assertEquals("Harbour Lights", edit.getAdapter().getItem(0));
		edit.setText("harbour");
		screen.findViewById(R.id.search_button).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() >= 2);
		assertEquals(2, list.getAdapter().getCount());
		// the header counts the server's results, and no loader is left turning
		assertEquals("(2)", ((TextView) screen.findViewById(R.id.tv_search_num)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.pv_online_loading).getVisibility());
		assertEquals("Harbour Lights", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
		// a type "1" entry is stored as a video (DBManager_OnlineSearch.buildNode), others as albums
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_OnlineVideoSummery.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
		shadowOf(list).performItemClick(1);
		opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened.getComponent().getClassName());
		assertEquals("2002", opened.getStringExtra("com.jalvebex.video.itemid"));
		// the tabs switch to the friend search
		screen.findViewById(R.id.search_friend).performClick();
		assertEquals(2, screen.getCurrentIndex());
	}

	@Test
	public void theChannelSearchTabAndTheOldSearchScreenOpenOnTheWordsSearchedBefore() throws Exception
	{
		// a search keeps its word through the suggestions provider, in suggestions.db among the app's databases
		new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), "com.jalvebex.video.SuggestionProvider", 1).saveRecentQuery("harbour", null);
		// the save runs on its own thread, and the tab reads the stored words when it opens
		until(() -> com.jalvebex.video.OldScreensTest.suggestions(RuntimeEnvironment.getApplication()).contains("harbour"));
		Intent category = new Intent().putExtra("com.jalvebex.video.cid", "1").putExtra("com.jalvebex.video.videotitle", "Films");
		Activity_Online online = Robolectric.buildActivity(Activity_Online.class, category).setup().get();
		online.findViewById(R.id.btn_title_right).performClick();
		Activity_NewSearch screen = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.search_channel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.getCurrentIndex());
		View tab = screen.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		assertEquals("harbour", ((AutoCompleteTextView) tab.findViewById(R.id.search_edit)).getAdapter().getItem(0));
		assertFalse(Robolectric.buildActivity(Activity_Search.class).setup().get().isFinishing());
	}

	@Test
	public void aNewUserRegistersIsSignedInAndTheLoginScreenRefusesAWrongPassword() throws Exception
	{
		Activity_UserRegister register = viewersRegistration();
		register.findViewById(R.id.um_ok_btn).performClick();
		until(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(LoginManager.getInstance().isLoggedIn());
		assertEquals("Viewer", Config.getCurrentUser().getNickname());

		Config.setCurrentUser(null);
		ShadowToast.reset();
		final Activity_UserLogin login = Robolectric.buildActivity(Activity_UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.um_login_username)).setText("viewer@example.com");
		((EditText) login.findViewById(R.id.um_login_password)).setText("secret98");
		login.findViewById(R.id.um_login).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.um_login_password_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(LoginManager.getInstance().isLoggedIn());
		((EditText) login.findViewById(R.id.um_login_password)).setText("secret99");
		login.findViewById(R.id.um_login).performClick();
		until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Viewer", LoginManager.getInstance().getUserManager().getNickname());
	}

	/** The register screen filled in for viewer@example.com ("Viewer", secret99), the terms ticked. */
	private static Activity_UserRegister viewersRegistration()
	{
		Activity_UserRegister register = Robolectric.buildActivity(Activity_UserRegister.class).setup().get();
		((EditText) register.findViewById(R.id.um_username)).setText("viewer@example.com");
		((EditText) register.findViewById(R.id.um_nickname)).setText("Viewer");
		((EditText) register.findViewById(R.id.um_password)).setText("secret99");
		((EditText) register.findViewById(R.id.um_password_confirm)).setText("secret99");
		((CheckBox) register.findViewById(R.id.um_register_box)).setChecked(true);
		return register;
	}

	/** A sign-in that a page asked for answers that page's request and keeps the account sign-in for the next start. */
	@Test
	public void aSignInAskedByThePointsPageOpensItsTokenPageAndKeepsTheAccountSignIn() throws Exception
	{
		LoginManager.getInstance();
		Activity_RewardPoints reward = Robolectric.buildActivity(Activity_RewardPoints.class,
				new Intent().putExtra("url", "http://127.0.0.1/mall/item?id=7")).setup().get();
		RewardPointsTest.firstButton(reward.findViewById(android.R.id.content)).performClick();
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(reward).getNextStartedActivity()).setup();
		((EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		until(login.get()::isFinishing);
		login.pause().stop().destroy();
		until(reward::isFinishing);
		assertEquals(Activity_RewardPoints.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, SharedPreference_Manager.getInstance().getLoginType());
	}

	@Test
	public void aRegistrationThatFailedWhileTheServerWasDownGoesThroughWhenTriedAgain() throws Exception
	{
		Activity_UserRegister register = viewersRegistration();
		server.up(false);
		register.findViewById(R.id.um_ok_btn).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertFalse(register.isFinishing());
		server.up(true);
		register.findViewById(R.id.um_ok_btn).performClick();
		until(register::isFinishing);
		assertTrue(LoginManager.getInstance().isLoggedIn());
	}

	@Test
	public void theAccountRegisterScreenRegistersAndSignsInTheNewUser() throws Exception
	{
		UserManagerRegister register = Robolectric.buildActivity(UserManagerRegister.class, new Intent().putExtra("appkey", "LMVideo")).setup().get();
		((EditText) register.findViewById(R.id.um_username)).setText("viewer@example.com");
		((EditText) register.findViewById(R.id.um_password)).setText("secret99");
		((EditText) register.findViewById(R.id.um_password_confirm)).setText("secret99");
		((CheckBox) register.findViewById(R.id.um_register_box)).setChecked(true);
		register.findViewById(R.id.um_ok_btn).performClick();
		until(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("viewer@example.com", Config.getCurrentUser().getUserName());
		// the social requests go out as the new user
		assertEquals(Config.getCurrentUser().getToken(), com.jalvebex.video.sns.SNSManager.getInstance().getToken());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aNicknameEditedFromMyInfoIsStoredByTheServerAndShownOnReturn() throws Exception
	{
		// signed in, Mine, the profile picture: My profile shows the name and Edit
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		signInDemo();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		box.findViewById(R.id.thumbnail).performClick();
		Activity_MyInfo info = Robolectric.buildActivity(Activity_MyInfo.class, shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Demo", ((TextView) SocialScreensTest.drawnWhole(info.findViewById(R.id.tv_nickname))).getText().toString());
		SocialScreensTest.drawnWhole(info.findViewById(R.id.btn_edit)).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(137, edit.requestCode);
		// the editor's drawn nickname field takes the new name, its drawn Save stores it
		final Activity_ModifyMyInfo editor = Robolectric.buildActivity(Activity_ModifyMyInfo.class, edit.intent).setup().get();
		((EditText) SocialScreensTest.drawnWhole(editor.findViewById(R.id.edit_nickname))).setText("Annie");
		// its birthday row opens the date picker, whose OK takes the date set
		com.jalvebex.video.MainPagesTest.finger(editor.findViewById(R.id.rl_birth));
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.support.v4.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		picker.updateDate(2005, 2, 7);
		com.jalvebex.video.MainPagesTest.finger(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		TextView save = (TextView) SocialScreensTest.drawnWhole(editor.findViewById(R.id.btn_title_right));
		assertEquals(editor.getString(R.string.STR_MYINFO_SAVE), save.getText().toString());
		save.performClick();
		until(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Annie", ((TextView) SocialScreensTest.drawnWhole(info.findViewById(R.id.tv_nickname))).getText().toString());
		// Edit again: the editor draws the birthday given
		SocialScreensTest.drawnWhole(info.findViewById(R.id.btn_edit)).performClick();
		Activity_ModifyMyInfo again = Robolectric.buildActivity(Activity_ModifyMyInfo.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("2005-03-07", ((TextView) SocialScreensTest.drawnWhole(again.findViewById(R.id.tv_birth_date))).getText().toString());
		// a new sign-in gets the stored name
		assertEquals("Annie", new UserManagerProvider(RuntimeEnvironment.getApplication())
				.login("demo@example.com", "demo123", "key", "imei", "mac").getNickname());
	}

	@Test
	public void anotherUsersPageShowsTheirNameAndBefriendsThem() throws Exception
	{
		UserManager ann = new UserManagerProvider(RuntimeEnvironment.getApplication()).register("ann", "secret99", "Ann", "key", "c", "ch");
		signInDemo();
		Intent intent = new Intent().putExtra("com.jalvebex.video.userid", String.valueOf(ann.getUserId()));
		final Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, intent).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.tv_my_name);
		until(() -> "Ann".equals(name.getText().toString()));
		assertEquals("Ann", name.getText().toString());
		final TextView button = (TextView) page.findViewById(R.id.btn_addfriend);
		assertTrue(button.getText().toString().startsWith(page.getString(R.string.str_useinfo_addfriend)));
		page.findViewById(R.id.rl_addfriend).performClick();
		until(() -> button.getText().toString().startsWith(page.getString(R.string.str_useinfo_cancelfriend)));
		assertTrue(button.getText().toString(), button.getText().toString().startsWith(page.getString(R.string.str_useinfo_cancelfriend)));
	}

	/** MediaStore's picture of a uri decoded from its bytes, as Android does (Robolectric's own gives a blank 100 x 100 one). */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia
	{
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception
		{
			try (InputStream in = resolver.openInputStream(uri))
			{
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is a real one that the crop screen cuts
	@org.robolectric.annotation.Config(shadows = DecodingMedia.class)
	public void aHeadPicturePickedFromTheGalleryIsCroppedKeptByTheServerAndShownOnMineAfterANewSignIn() throws Exception
	{
		KasConfigManager.getInstance().cacheEnabled = true; // the storage is mounted, as EventSdcard reports it
		// the system's gallery, which answers with a blue picture of 160 x 90 (a wide one: its centre is cut)
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery";
		gallery.activityInfo.name = "Picker";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
		Bitmap photo = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

		// signed in, Mine, the profile picture, edit, the head icon, "Choose from the gallery"
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		signInDemo();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		box.findViewById(R.id.thumbnail).performClick();
		Activity_MyInfo info = Robolectric.buildActivity(Activity_MyInfo.class, shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		info.findViewById(R.id.btn_edit).performClick();
		final Activity_ModifyMyInfo editor = Robolectric.buildActivity(Activity_ModifyMyInfo.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		editor.findViewById(R.id.thumbnailview_headicon).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders)).performItemClick(1);
		Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
		// the crop screen shows it; OK answers with its square cut, 90 x 90
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		Activity_Crop cropper = Robolectric.buildActivity(Activity_Crop.class, crop.intent).setup().get();
		cropper.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Uri cut = shadowOf(cropper).getResultIntent().getParcelableExtra("crop_image_uri");
		assertEquals(90, BitmapFactory.decodeFile(cut.getPath()).getWidth());
		assertEquals(90, BitmapFactory.decodeFile(cut.getPath()).getHeight());
		shadowOf(editor).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		editor.findViewById(R.id.btn_title_right).performClick();
		until(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// a new sign-in: Mine shows the picture from the server's url, which serves the bytes the editor sent
		VideoBox again = Robolectric.buildActivity(VideoBox.class).setup().get();
		signInDemo();
		again.findViewById(R.id.rl_home_mykascend).performClick();
		final HttpThumbnailView head = (HttpThumbnailView) again.findViewById(R.id.thumbnail);
		String url = head.getThumbnailUriPath();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/videobox/uploads/"));
		try (InputStream served = new URL(url).openStream())
		{
			assertArrayEquals(Files.readAllBytes(new File(KasGlobalDef.HEADICON_PATH).toPath()), served.readAllBytes());
		}
		until(() -> blue(head));
		assertTrue(blue(head));
	}

	/** Whether the view's centre shows the blue picture. */
	private static boolean blue(ImageView view)
	{
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		return Color.blue(centre) > 200 && Color.red(centre) < 50 && Color.green(centre) < 50;
	}
}
