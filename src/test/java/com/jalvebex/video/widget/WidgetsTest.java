package com.jalvebex.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.arcsoft.scenenavigator.BaseIdentifier;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.widget.kasimage.AsyncImageLoader;
import com.jalvebex.video.widget.kasimage.ImageCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest
{
	private final Context	context	= RuntimeEnvironment.getApplication();

	private static void layout(View v, int w, int h)
	{
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private static void touch(View target, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The player's volume bar: a drag up the bar raises the level, and the listener hears it. */
	@Test
	public void verticalSeekBarFollowsTheFingerUpwards()
	{
		VerticalSeekBar bar = new VerticalSeekBar(context);
		bar.setMax(100);
		layout(bar, 40, 200);
		final int[] heard = { -1, 0, 0 };
		bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
			{
				heard[0] = progress;
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar)
			{
				heard[1]++;
			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar)
			{
				heard[2]++;
			}
		});
		touch(bar, MotionEvent.ACTION_DOWN, 20, 200);
		assertEquals(0, bar.getProgress());
		touch(bar, MotionEvent.ACTION_MOVE, 20, 50);
		touch(bar, MotionEvent.ACTION_UP, 20, 50);
		assertEquals(75, bar.getProgress());
		assertEquals(75, heard[0]);
		assertEquals(1, heard[1]);
		assertEquals(1, heard[2]);
		// past the top the level stays at max
		touch(bar, MotionEvent.ACTION_DOWN, 20, -30);
		assertEquals(100, bar.getProgress());
	}

	/** The list dialog calls the listener whichever of its names a screen implemented. */
	@Test
	public void listDialogItemClickReachesEitherListenerName()
	{
		KasListViewDialog dialog = new KasListViewDialog(context);
		dialog.setFolderNames(new ArrayList<String>(Arrays.asList("camera", "gallery")), 2);
		final int[] clicked = { -1 };
		dialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{
			@Override
			public void onItemClick(DialogInterface d, View view, int position)
			{
				clicked[0] = position;
			}
		});
		dialog.showDialog();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders);
		assertNotNull(list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(1, clicked[0]);
	}

	/** The video-bar list: a pull past the header's height refreshes once; complete hides it. */
	@Test
	public void expandableListRefreshesOnPullAndHidesHeaderWhenDone()
	{
		PullToRefreshExpandableListView list = new PullToRefreshExpandableListView(context, null);
		list.setAdapter(new SimpleExpandableListAdapter(context, Collections.<Map<String, Object>> emptyList(), 0,
				new String[0], new int[0], Collections.<List<Map<String, Object>>> emptyList(), 0, new String[0], new int[0]));
		layout(list, 300, 600);
		final int[] refreshes = { 0 };
		list.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshes[0]++;
			}
		});
		View header = list.getChildAt(0);
		int threshold = -header.getPaddingTop();
		assertTrue(threshold > 0);
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 20);
		touch(list, MotionEvent.ACTION_MOVE, 100, 30 + threshold * 2);
		touch(list, MotionEvent.ACTION_UP, 100, 30 + threshold * 2);
		assertEquals(1, refreshes[0]);
		assertEquals(0, header.getPaddingTop());
		list.onRefreshComplete();
		assertEquals(-threshold, header.getPaddingTop());
	}

	/** A barrage takes 50 characters; the 51st is taken out again and the user is told. */
	@Test
	public void barrageInputStopsAtTheLimit()
	{
		// what the application does at start
		KasConfigManager.application = RuntimeEnvironment.getApplication();
		EditText edit = new EditText(context);
		edit.addTextChangedListener(new BarrageTextWatcher(context, edit).create());
		for (int i = 0; i < BarrageTextWatcher.MAX_LENGTH + 1; i++)
			edit.getText().insert(edit.getSelectionStart(), "a");
		assertEquals(BarrageTextWatcher.MAX_LENGTH, edit.getText().length());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("50"));
	}

	/** The stack pager keeps the page below in place while the page above slides off upwards. */
	@Test
	public void stackTransformerStacksPagesVertically()
	{
		View above = new View(context);
		View below = new View(context);
		layout(above, 100, 200);
		layout(below, 100, 200);
		VerticalStackTransformer transformer = new VerticalStackTransformer();
		transformer.transformPage(above, -0.5f);
		transformer.transformPage(below, 0.5f);
		// the pager lays pages side by side; both are moved back over the screen
		assertEquals(50f, above.getTranslationX(), 0.01f);
		assertEquals(-50f, below.getTranslationX(), 0.01f);
		assertEquals(-100f, above.getTranslationY(), 0.01f);
		assertEquals(0f, below.getTranslationY(), 0.01f);
		assertEquals(0.85f, below.getScaleX(), 0.01f);
		assertEquals(0.5f, below.getAlpha(), 0.01f);
	}

	/** The local player's timeline: the thumb scrubs through the video's time and follows play. */
	@Test
	public void framebarThumbScrubsThroughTheVideo()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArcGalleryEx gallery = new ArcGalleryEx(activity);
		gallery.setId(R.id.Gallery_TimeLine);
		activity.setContentView(gallery);
		FramebarAdapter adapter = new FramebarAdapter(activity, R.id.Gallery_TimeLine, 30, 20, 60000, 0);
		final ArrayList<String> heard = new ArrayList<String>();
		adapter.setOnFramebarListener(new RecordingFramebarListener(heard));
		adapter.setFrameCount(10, true);
		layout(gallery, 300, 40);
		assertEquals(10, gallery.getChildCount());
		// each frame stands for its share of the video
		assertEquals(18000, ((Integer) adapter.getIdentifier(3).getData()).intValue());

		touch(gallery, MotionEvent.ACTION_DOWN, 60, 10);
		touch(gallery, MotionEvent.ACTION_MOVE, 150, 10);
		touch(gallery, MotionEvent.ACTION_UP, 150, 10);
		assertEquals(Arrays.asList("ready", "start", "move 12000", "move 30000", "move 30000", "finish"), heard);

		adapter.setCurrentPosition(45000);
		assertEquals(45000, gallery.getProgress());
	}

	/** The birthday picker opens on the stored date and hands back the chosen one; a future date is refused. */
	@Test
	public void datePickerHandsBackTheChosenDate()
	{
		KasConfigManager.application = RuntimeEnvironment.getApplication();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		KasDatePickerFragment picker = new KasDatePickerFragment();
		picker.setDate("2001-02-03");
		final ArrayList<String> heard = new ArrayList<String>();
		picker.setDateChangedListener(new KasDatePickerFragment.DateChangedListener()
		{
			@Override
			public void onDateChanged(String date)
			{
				heard.add(date);
			}
		});
		picker.show(activity.getSupportFragmentManager(), "datePicker");
		activity.getSupportFragmentManager().executePendingTransactions();
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		assertEquals(2001, dialog.getDatePicker().getYear());
		assertEquals(1, dialog.getDatePicker().getMonth());
		assertEquals(3, dialog.getDatePicker().getDayOfMonth());
		picker.onDateSet(dialog.getDatePicker(), 2100, 0, 1);
		assertTrue(heard.isEmpty());
		assertEquals(activity.getString(R.string.str_birth_error_hint), ShadowToast.getTextOfLatestToast());
		dialog.updateDate(2005, 2, 7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2005-03-07"), heard);
	}

	/** The show-girl tabs: one per page, a tap opens its page, and the line is drawn under the current tab. */
	@Test
	public void tabStripFollowsThePager()
	{
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter()
		{
			public int getCount()
			{
				return 3;
			}

			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position)
			{
				View page = new View(context);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}

			public CharSequence getPageTitle(int position)
			{
				return "tab" + position;
			}
		});
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
		strip.setViewPager(pager);
		final int[] selected = { -1 };
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selected[0] = position;
			}
		});
		layout(strip, 300, 40);
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("tab2", ((android.widget.TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, selected[0]);
		final float[] line = new float[2];
		strip.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint)
			{
				line[0] = left;
				line[1] = right;
			}
		});
		assertEquals(tabs.getChildAt(2).getLeft(), line[0], 0.5f);
		assertEquals(tabs.getChildAt(2).getRight(), line[1], 0.5f);
	}

	/** The image cache hands back a decoded image by its key and drops the least recent past its budget. */
	@Test
	public void imageCacheReturnsStoredImagesAndEvictsPastItsBudget() throws Exception
	{
		File a = thumbFile(), b = thumbFile();
		int oneImage = android.graphics.BitmapFactory.decodeFile(a.getPath()).getByteCount();
		AsyncImageLoader loader = new AsyncImageLoader(new ImageCache(oneImage * 3 / 2), context.getResources());
		final ArrayList<Drawable> loaded = new ArrayList<Drawable>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback()
		{
			public void onImageLoaded(Drawable drawable, String urlPath, android.widget.ImageView imageView, Object tag)
			{
				loaded.add(drawable);
			}
		};
		assertNull(loader.loadDrawable(context, "a", a.getPath(), callback, null, null));
		awaitLoads(loaded, 1);
		assertSame(loaded.get(0), loader.loadDrawable(context, "a", a.getPath(), callback, null, null));
		assertNull(loader.loadDrawable(context, "b", b.getPath(), callback, null, null));
		awaitLoads(loaded, 2);
		assertSame(loaded.get(1), loader.loadDrawable(context, "b", b.getPath(), callback, null, null));
		// "a" was dropped for "b": it is decoded again from its file
		assertNull(loader.loadDrawable(context, "a", a.getPath(), callback, null, null));
		awaitLoads(loaded, 3);
		assertNotSame(loaded.get(0), loaded.get(2));
		loader.release();
	}

	private static File thumbFile() throws Exception
	{
		File file = File.createTempFile("thumb", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void awaitLoads(List<Drawable> loaded, int count) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && loaded.size() < count;)
		{
			Thread.sleep(10);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(count, loaded.size());
	}

	/** Help and about: a swipe to the left brings the about page and selects its tab. */
	@Test
	public void swipeOnAboutPagesSelectsTheNextTab()
	{
		com.jalvebex.video.ui.Activity_About about = Robolectric.buildActivity(com.jalvebex.video.ui.Activity_About.class).setup().get();
		ScrollableViewGroup pages = (ScrollableViewGroup) about.findViewById(R.id.help_about_scrollview);
		int w = pages.getWidth();
		assertTrue(w > 0);
		touch(pages, MotionEvent.ACTION_DOWN, w - 10, 50);
		for (int x = w - 40; x > w / 4; x -= 30)
			touch(pages, MotionEvent.ACTION_MOVE, x, 50);
		touch(pages, MotionEvent.ACTION_UP, w / 4, 50);
		assertTrue(about.findViewById(R.id.tv_about).isSelected());
		assertTrue(!about.findViewById(R.id.tv_help).isSelected());
	}

	private static class RecordingFramebarListener implements FramebarAdapter.OnFramebarListener
	{
		private final ArrayList<String> heard;

		RecordingFramebarListener(ArrayList<String> heard)
		{
			this.heard = heard;
		}

		public void onScrubStarted(ArcGalleryEx g)
		{
			heard.add("start");
		}

		public void onScrubMoved(ArcGalleryEx g, int ms)
		{
			heard.add("move " + ms);
		}

		public void onScrubFinished(ArcGalleryEx g)
		{
			heard.add("finish");
		}

		public void onFramebarReady()
		{
			heard.add("ready");
		}

		public void onPositionSelected(int ms)
		{
		}

		public void onFramebarReleased()
		{
		}

		public void onFlingStarted(float xvel, float yvel)
		{
		}

		public void onFlingFinished(float xvel, float yvel)
		{
		}

		public void onSceneEntered(BaseIdentifier id)
		{
		}

		public void onSceneLeft(BaseIdentifier id)
		{
		}

		public void onSceneCleared()
		{
		}
	}
}
