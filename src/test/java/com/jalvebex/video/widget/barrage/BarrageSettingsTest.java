package com.jalvebex.video.widget.barrage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.jalvebex.video.R;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment (barrage) settings panel of the player: what is picked is told to the player and kept. */
@RunWith(RobolectricTestRunner.class)
public class BarrageSettingsTest
{
	static class Seen implements BarrageSettingPop.IBarrageSettingChangedListener
	{
		String size = null;
		String color = null;

		public void onModeChanged(int mode) { }
		public void onDelayChanged(long newDelay) { }
		public void onTextSizeChanged(String textSize) { size = textSize; }
		public void onColorChanged(String color) { this.color = color; }
	}

	@Test
	public void pickedSizeAndColorAreToldAndKeptForNextTime()
	{
		Context context = RuntimeEnvironment.getApplication();
		SharedPreference_Manager.getInstance().setBarrageTextSize(1);
		Seen seen = new Seen();
		BarrageSettingPop pop = new BarrageSettingPop(context, seen);
		// the kept size is checked again when the panel opens
		assertEquals(Barrage.textSizes[1], seen.size);

		RadioGroup sizes = (RadioGroup) pop.getContentView().findViewById(R.id.rg_barrage_text_size);
		sizes.check(R.id.rb_barrage_text_big);
		assertEquals(Barrage.textSizes[2], seen.size);
		GridView colors = (GridView) pop.getContentView().findViewById(R.id.grid_barrage_text_color);
		colors.performItemClick(null, 3, 3);
		assertEquals(Barrage.colors[3], seen.color);

		Seen next = new Seen();
		new BarrageSettingPop(context, next);
		assertEquals(Barrage.textSizes[2], next.size);
		assertEquals(3, SharedPreference_Manager.getInstance().getBarrageTextColor());
	}
}
