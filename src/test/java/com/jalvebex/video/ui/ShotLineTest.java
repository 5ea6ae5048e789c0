package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** A shot opened as a shot row's tap opens it (its id, item type "4"): the page shows it as its line. */
@RunWith(RobolectricTestRunner.class)
public class ShotLineTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void start()
	{
		VideoBoxApp.mbInited = true;
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
	}

	@Test
	public void aTappedShotShowsItsAuthorAndText() throws Exception
	{
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity_DynamicDetail.class.getName())
				.putExtra("com.jalvebex.video.itemid", "7001").putExtra("com.jalvebex.video.itemtype", "4");
		Activity_DynamicDetail page = Robolectric.buildActivity(Activity_DynamicDetail.class, intent).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DYDETAIL_DB_READY).getExtra());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Demo", ((TextView) page.findViewById(R.id.tv_dynamic_name)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.tv_dynamic_content)).getText().toString().contains("Ferry at dawn"));
	}
}
