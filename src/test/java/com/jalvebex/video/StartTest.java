package com.jalvebex.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the launcher activity of the manifest as a tap on the icon does (the
 * Application first), or the activity named by -Dstart.activity, saves the screen as
 * target/start-&lt;name&gt;.png and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void appStartsToItsMainScreen() throws Exception
	{
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof VideoBoxApp);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = System.getProperty("start.activity", "");
		if (!name.isEmpty())
		{
			intent = new Intent().setClassName(app, name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + cls.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen " + cls.getName() + " saved as " + png + "; texts shown: " + texts);

		if (name.isEmpty())
		{
			assertTrue(activity instanceof VideoBox);
			assertTrue(VideoBoxApp.mbInited);
			View content = activity.findViewById(android.R.id.content);
			assertTrue(((ViewGroup) content).getChildCount() > 0);
		}
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
