/*
 * Builds a three-page swipeable intro guide inside an existing root view, with a row of dot
 * indicators that follow the current page. The constructor inflates the pages, creates one
 * indicator per page, and wires a ViewPager to an inner adapter that serves pages from the shared
 * guideViews list. Tapping the start button on the last page calls onGuideFinished on the host
 * activity. show() reveals the guide, and release() nulls the fields the adapter and listener
 * read, so it belongs after the guide is done.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;

public class View_Guide
{
	private Context context=null;
	private ViewPager viewPager=null;
    private ArrayList<View> guideViews=null;
    private ImageView[] indicators=null;
    private View rootView=null;
	/**
	 * The context must be a VideoBox activity, because it is cast to Activity for the inflater and
	 * to VideoBox in the click handler. The view must contain guidePages, viewGroup and rl_guide.
	 */
	public View_Guide(Context _context,View view)
	{
		this.context=_context;
		this.rootView=view;
		guideViews=new ArrayList<View>();
		LayoutInflater inflater=((Activity)context).getLayoutInflater();
        View v1=inflater.inflate(R.layout.guide_item, null);
		ImageView bg1=(ImageView)v1.findViewById(R.id.iv_guide);
		bg1.setBackgroundResource(R.drawable.guide1);
		guideViews.add(v1);
		View v2=inflater.inflate(R.layout.guide_item, null);
        ImageView bg2=(ImageView)v2.findViewById(R.id.iv_guide);
        bg2.setBackgroundResource(R.drawable.guide2);
        guideViews.add(v2);
        View v3=inflater.inflate(R.layout.guide_item, null);
		ImageView bg3=(ImageView)v3.findViewById(R.id.iv_guide);
		bg3.setBackgroundResource(R.drawable.guide3);
		// Only the third page has its start button made visible here; the first two keep whatever
		// visibility the layout gives btn_start.
		Button b=(Button)v3.findViewById(R.id.btn_start);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((VideoBox)context).onGuideFinished();
			}
		});
		guideViews.add(v3);
		// The indicator array is sized from the page list, so each page added to guideViews gets
		// its own dot.
		indicators=new ImageView[guideViews.size()];
		viewPager=(ViewPager)rootView.findViewById(R.id.guidePages);
		LinearLayout group=(LinearLayout)rootView.findViewById(R.id.viewGroup);
		for(int i=0;i<indicators.length;i++)
		{
			ImageView imageView=new ImageView(context);
			// These params are replaced at the next setLayoutParams call, so each dot ends up wrap
			// content with 10-pixel side margins.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);
			// The first dot starts highlighted to match the pager's initial page 0.
			if (i==0)
				imageView.setBackgroundResource(R.drawable.guide_p);
			else
				imageView.setBackgroundResource(R.drawable.guide_n);
			indicators[i]=imageView;
			group.addView(indicators[i]);
		}
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int position)
			{
			}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2)
			{
			}
			@Override
			public void onPageSelected(int position)
			{
				// highlight the indicator of the selected page
				for(int i=0;i<indicators.length;i++)
				{
					// For example, selecting position 2 of 3 sets guide_p on dot 2 and guide_n on
					// dots 0 and 1.
					if (i==position)
						indicators[i].setBackgroundResource(R.drawable.guide_p);
					else
						indicators[i].setBackgroundResource(R.drawable.guide_n);
				}
			}
		});
	}
	
	public void show()
	{
		KasLog.debug("View_Guide","show() <-----");  
        rootView.findViewById(R.id.rl_guide).setVisibility(View.VISIBLE);
        KasLog.debug("View_Guide","show() ----->");  
	}
	
	public void release()
	{
		KasLog.debug("View_Guide","release() <-----");  
        context=null;
        viewPager=null;
        if (guideViews!=null)
        {
        	guideViews.clear();
        	guideViews=null;
        }
        indicators=null;
        rootView=null;
        KasLog.debug("View_Guide","release() ----->");  
	}
	
	private class MyPagerAdapter extends PagerAdapter 
	{		
		@Override
		public int getCount()
		{
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return arg0==arg1;
		}
		@Override
		public int getItemPosition(Object object)
		{
			// The base PagerAdapter returns POSITION_UNCHANGED, so existing pages keep their place
			// after a data change.
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View container, int position, Object object) 
		{
            ((ViewPager) container).removeView(guideViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
            ((ViewPager)container).addView(guideViews.get(position));
            // ViewPager hands this same object back to isViewFromObject and destroyItem.
            return guideViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}
}
