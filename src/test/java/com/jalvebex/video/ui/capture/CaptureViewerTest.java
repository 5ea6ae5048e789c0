package com.jalvebex.video.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;

import com.jalvebex.video.R;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.jalvebex.video.ui.capture.imagezoom.DecodeUtils;
import com.jalvebex.video.ui.capture.imagezoom.ImageViewTouch;
import com.jalvebex.video.ui.capture.imagezoom.ImageViewTouchBase;

/**
 * The capture viewer's picture: read from a plain path, down-sampled to a limit, and zoomed only
 * within its bounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureViewerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String writePng(int w, int h) throws Exception
	{
		return writePng(w, h, "shot.png");
	}

	private String writePng(int w, int h, String name) throws Exception
	{
		File f = tmp.newFile(name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF336699);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void decodeReadsPlainPathsAndHonoursTheLimit() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String path = writePng(400, 300);
		Bitmap full = DecodeUtils.decode(context, Uri.parse(path), -1, -1);
		assertEquals(400, full.getWidth());
		Bitmap small = DecodeUtils.decode(context, Uri.parse(path), 100, 100);
		assertEquals(100, small.getWidth());
		assertEquals(75, small.getHeight());
		assertNull(DecodeUtils.decode(context, Uri.parse(path + ".missing"), -1, -1));
	}

	@Test
	public void zoomStaysWithinItsBounds() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ImageViewTouch view = new ImageViewTouch(context);
		view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null, -1f, 3f);
		view.zoomTo(10f, 100f, 100f);
		assertEquals(3f, view.getScale(), 0.001f);
		view.zoomTo(0.2f, 100f, 100f);
		assertEquals(1f, view.getScale(), 0.001f);
	}

	@Test
	public void viewerShowsThePickedShotAndStepsRoundTheList() throws Exception
	{
		ArrayList<CaptureItem> items = new ArrayList<CaptureItem>();
		for (int i = 0; i < 2; i++)
		{
			CaptureItem item = new CaptureItem();
			item.setFilePath(writePng(40 + i, 30, "shot" + i + ".png"));
			item.setDescription("shot " + i);
			items.add(item);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCaptureShow.class);
		intent.putParcelableArrayListExtra("capture_data", items);
		intent.putExtra("capture_data_inx", 1);
		intent.putExtra("caputre_data_title", "Trip");
		ActivityCaptureShow viewer = Robolectric.buildActivity(ActivityCaptureShow.class, intent).setup().get();
		TextView title = (TextView) viewer.findViewById(R.id.tv_title);
		assertEquals("Trip(2/2)", title.getText().toString());
		assertEquals("shot 1", ((TextView) viewer.findViewById(R.id.tv_description)).getText().toString());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_capture).getVisibility());
		// stepping past the last shot comes back to the first
		viewer.findViewById(R.id.iv_right).performClick();
		assertEquals("Trip(1/2)", title.getText().toString());
		assertEquals("shot 0", ((TextView) viewer.findViewById(R.id.tv_description)).getText().toString());
	}

	@Test
	public void aShotWhosePictureCannotBeFetchedStopsItsSpinner() throws Exception
	{
		CaptureItem item = new CaptureItem();
		item.setFilePath(new File(tmp.getRoot(), "gone.png").getPath());
		item.setImageUrl("http://127.0.0.1:9/gone.png");
		ArrayList<CaptureItem> items = new ArrayList<CaptureItem>();
		items.add(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCaptureShow.class);
		intent.putParcelableArrayListExtra("capture_data", items);
		ActivityCaptureShow viewer = Robolectric.buildActivity(ActivityCaptureShow.class, intent).setup().get();
		View spinner = viewer.findViewById(R.id.pv_loading);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && spinner.getVisibility() == View.VISIBLE;)
		{
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
