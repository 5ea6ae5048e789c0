package com.jalvebex.video.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotManager;

/**
 * The floating window the player shows once an uploaded shot is ready: share hands the upload
 * result on and closes it, close only closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatingShareTest
{
	private List<View> windows()
	{
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void shareHandsTheUploadOnAndCloseOnlyCloses()
	{
		KasConfigManager.application = RuntimeEnvironment.getApplication();
		final ShotManager.completeinfo[] shared = new ShotManager.completeinfo[1];
		FloatingListener listener = new FloatingListener()
		{
			public void onShotComplete(ShotManager.completeinfo cinfo)
			{
				shared[0] = cinfo;
			}
		};
		ShotManager.completeinfo info = new ShotManager.completeinfo();
		info.webUrl = "http://127.0.0.1/shot/1";
		ViewFloating floating = new ViewFloating(listener, info);
		assertTrue(floating.isShowing());
		assertEquals(1, windows().size());
		windows().get(0).findViewById(R.id.floating_share).performClick();
		assertSame(info, shared[0]);
		assertFalse(floating.isShowing());
		assertEquals(0, windows().size());

		shared[0] = null;
		ViewFloating second = new ViewFloating(listener, info);
		windows().get(0).findViewById(R.id.floating_close).performClick();
		assertFalse(second.isShowing());
		assertEquals(null, shared[0]);
	}
}
