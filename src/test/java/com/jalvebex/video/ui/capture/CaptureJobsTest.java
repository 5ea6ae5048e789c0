package com.jalvebex.video.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.Activity_CaptureSelect;

/** Captures as the player keeps them: three make a GIF from the capture album, and the viewer shares a capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest
{
	/** A capture the way the player's shot button keeps it (VideoPlayer_Landscape): a picture file and its ShotInfo. */
	private static String capture(int colour, boolean kept) throws Exception
	{
		File dir = new File(ShotManager.captureDir);
		dir.mkdirs();
		File f = new File(dir, "cap" + Integer.toHexString(colour) + ".jpg");
		Bitmap b = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (!kept)
			return f.getPath();
		ShotInfo info = new ShotInfo();
		info.albumId = "1001";
		info.filePath = f.getPath();
		ShotManager.getInstance().addShot(info);
		return f.getPath();
	}

	private static void idle(int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void threeCapturesMakeAGifThatTheGifScreenShows() throws Exception
	{
		capture(0xFFFF0000, true);
		capture(0xFF00FF00, true);
		capture(0xFF0000FF, true);
		ActivityAlbum album = Robolectric.buildActivity(ActivityAlbum.class,
				new Intent("com.jalvebex.video.videoplayer").putExtra("picture_folder_path", ShotManager.captureDir)).setup().get(); // as the player's capture bar opens it
		GridView grid = (GridView) album.findViewById(R.id.grid_album);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && grid.getAdapter().getCount() < 3;)
			idle(1);
		assertEquals(3, grid.getAdapter().getCount());
		grid.layout(0, 0, 480, 800);
		for (int i = 0; i < 3; i++)
			grid.getChildAt(i).findViewById(R.id.iv_thumb).performClick();
		album.findViewById(R.id.ab_align_right).performClick();
		Intent make = shadowOf(album).getNextStartedActivity();
		assertEquals(ActivityMakeGif.class.getName(), make.getComponent().getClassName());

		ActivityMakeGif maker = Robolectric.buildActivity(ActivityMakeGif.class, make).setup().get();
		maker.findViewById(R.id.ab_align_right).performClick();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && next == null;)
		{
			idle(1);
			next = shadowOf(maker).getNextStartedActivity();
		}
		assertNotNull("no GIF made", next);
		assertEquals(Activity_CaptureSelect.class.getName(), next.getComponent().getClassName());
		String gif = null;
		for (ShotInfo s : ShotManager.getInstance().getShots())
			if (s.filePath.endsWith(".gif"))
				gif = s.filePath;
		assertNotNull(gif);
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ActivityShowGif.class).putExtra("com.jalvebex.video.path", gif);
		ActivityShowGif screen = Robolectric.buildActivity(ActivityShowGif.class, show).setup().get();
		idle(5);
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void theViewerSharesTheCaptureAsAPicture() throws Exception
	{
		ArrayList<CaptureItem> items = new ArrayList<CaptureItem>();
		CaptureItem item = new CaptureItem();
		item.setFilePath(capture(0xFF336699, false));
		item.setDescription("harbour at dusk");
		items.add(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCaptureShow.class);
		intent.putParcelableArrayListExtra("capture_data", items);
		intent.putExtra("capture_data_inx", 0);
		ActivityCaptureShow viewer = Robolectric.buildActivity(ActivityCaptureShow.class, intent).setup().get();
		viewer.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals("harbour at dusk", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(picture);
		assertNotNull(viewer.getContentResolver().openInputStream(picture));
	}
}
