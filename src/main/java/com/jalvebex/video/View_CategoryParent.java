/*
 * Builds a vertically paged category screen. onCreateView picks one or two page fragments, hands
 * the array to a FragmentPagerAdapter and applies a stacked page transformer. The adapter writes
 * the fragments it gets back from the FragmentManager into that same array, so handleMsg, which
 * forwards messages to the first page, reaches the attached category fragment.
 */
package com.jalvebex.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.BgADGetter;
import com.jalvebex.video.widget.VerticalStackTransformer;
import com.jalvebex.video.widget.VerticalViewPager;

public class View_CategoryParent extends View_Base
{
	/**
	 * Replaced in onCreateView; until then both slots are null, so handleMsg does nothing.
	 */
	private Fragment[] fragments = new Fragment[2];
	private CategoryPagerAdapter adapter = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_category_layout, container, false);
		VerticalViewPager pager = (VerticalViewPager)v.findViewById(R.id.view_pager);
		// the stack pager page is only shown when switch "9" is on
		if(BgADGetter.needShowAd("9"))
		{
			fragments = new Fragment[2];
			fragments[0] = View_Category.newInstance();
			fragments[1] = View_StackPager.newInstance();
		}
		else
		{
			fragments = new Fragment[1];
			fragments[0] = View_Category.newInstance();
		}
		// The adapter keeps a reference to this same array object, so its writes in
		// instantiateItem are seen by handleMsg.
		adapter = new CategoryPagerAdapter(getFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setPageTransformer(true, new VerticalStackTransformer());
		return v;
	}
	
	public static View_CategoryParent newInstance() {
		return new View_CategoryParent();
	}
	
	protected class CategoryPagerAdapter extends FragmentPagerAdapter{
		private Fragment[] fragments = null;
		public CategoryPagerAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}
		@Override
		public Fragment getItem(int i) {
			return fragments!=null?fragments[i]:null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager already holds instead of the one
			// from getItem; storing it keeps the shared array pointing at the live instance.
			Object item = super.instantiateItem(container, position);
			if (fragments != null && item instanceof Fragment) {
				fragments[position] = (Fragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return fragments!=null?fragments.length:0;
		}
		
	}

	@Override
	public void handleMsg(IMsg msg) {
		if (fragments != null && fragments.length>0) {
			// Both branches of onCreateView put a View_Category in slot 0, which this cast relies
			// on.
			View_Category category = (View_Category)fragments[0];
			if (category!=null) {
				category.handleMsg(msg);
			}
		}
	}
}
