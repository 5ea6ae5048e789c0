package com.jalvebex.video.widget;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the page transformers of VerticalViewPager. The pager lays its pages out side by side;
 * this base stacks them top to bottom instead (a page at position p sits p page heights below the
 * current one), after the subclass has set its own translation, scale and alpha in onTransform.
 * Position is the page's offset from the current page in pages: 0 current, -1 above, 1 below.
 */
public abstract class VerticalBaseTransformer
{
	public void transformPage(View page, float position)
	{
		// every page starts from its plain state, so what a subclass leaves alone stays neutral
		ViewHelper.setTranslationY(page, 0);
		ViewHelper.setScaleX(page, 1);
		ViewHelper.setScaleY(page, 1);
		ViewHelper.setAlpha(page, 1);
		page.setVisibility(View.VISIBLE);

		onTransform(page, position);

		// cancel the horizontal place and move the page to its vertical one
		ViewHelper.setTranslationX(page, -page.getWidth() * position);
		ViewHelper.setTranslationY(page, ViewHelper.getTranslationY(page) + page.getHeight() * position);
	}

	protected abstract void onTransform(View page, float position);
}
