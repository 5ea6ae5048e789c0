package com.jalvebex.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.jalvebex.video.widget.dslv.DragSortListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedWidgetsTest
{
	private Context					context;
	private PullToRefreshListView	list;
	private int						refreshes;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		list = new PullToRefreshListView(context);
		list.setRefreshAdapter(items("a", "b", "c"));
		list.setRefreshListener(() -> refreshes++);
		layout(list, 480, 800);
	}

	private ArrayAdapter<String> items(String... texts)
	{
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts);
	}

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

	/** Pulls down by the given distance from the top of the list and lets go. */
	private void pull(int distance)
	{
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2);
		touch(list, MotionEvent.ACTION_MOVE, 100, 10 + distance);
		touch(list, MotionEvent.ACTION_UP, 100, 10 + distance);
	}

	@Test
	public void onlyPullPastThresholdRefreshesOnceAndCompleteHidesHeader()
	{
		View header = list.getHeaderView();
		// The hidden header sits its full height above the list.
		int threshold = -header.getPaddingTop();
		assertTrue(threshold > 0);

		pull(threshold); // half of the finger's travel counts: short of the threshold
		assertEquals(0, refreshes);
		assertEquals(-threshold, header.getPaddingTop());

		pull(threshold * 2 + 20);
		assertEquals(1, refreshes);
		assertTrue(list.isRefreshing());
		assertEquals(0, header.getPaddingTop());

		// A pull during the refresh starts no second one.
		pull(threshold * 2 + 20);
		assertEquals(1, refreshes);

		list.onRefreshComplete();
		assertFalse(list.isRefreshing());
		assertEquals(-threshold, header.getPaddingTop());
	}

	@Test
	public void galleryTapSelectsAndReachesClickListenerUnderEitherName()
	{
		KasAndroidGallery gallery = new KasAndroidGallery(context);
		gallery.setAdapter(items("one", "two", "three"));
		layout(gallery, 2000, 100);
		final int[] clicked = { -1 };
		gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick2(KasAdapterView<?> parent, View view, int position, long id)
			{
				clicked[0] = position;
			}
		});
		View second = gallery.getChildAt(1);
		float x = (second.getLeft() + second.getRight()) / 2f;
		touch(gallery, MotionEvent.ACTION_DOWN, x, 50);
		touch(gallery, MotionEvent.ACTION_UP, x, 50);
		assertEquals(1, clicked[0]);
		assertTrue(second.isSelected());
		assertFalse(gallery.getChildAt(0).isSelected());
	}

	@Test
	public void longPressedRowDroppedOnAnotherReportsBothPositions()
	{
		DragSortListView drag = new DragSortListView(context);
		drag.setAdapter(items("a", "b", "c", "d"));
		final int[] moved = { -1, -1 };
		drag.setDropListener(new DragSortListView.DropListener()
		{
			@Override
			public void drop(int from, int to)
			{
				moved[0] = from;
				moved[1] = to;
			}
		});
		layout(drag, 480, 800);
		int fromY = drag.getChildAt(0).getTop() + 5, toY = drag.getChildAt(2).getTop() + 5;
		touch(drag, MotionEvent.ACTION_DOWN, 100, fromY);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // long press
		touch(drag, MotionEvent.ACTION_MOVE, 100, toY);
		touch(drag, MotionEvent.ACTION_UP, 100, toY);
		assertEquals(0, moved[0]);
		assertEquals(2, moved[1]);
	}
}
