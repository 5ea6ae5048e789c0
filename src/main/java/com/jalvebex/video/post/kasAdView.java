/*
 * A RelativeLayout that loads an ad list on a background task, then shows it as a gallery with a
 * title line and a row of dot indicators, and rotates it on a timer. setAdSource stores the source
 * keys and starts LoadAdTask. Its doInBackground fills ads and waits until the view has a width,
 * and onPostExecute calls showAd only for a non-empty list. Each selection updates the title and
 * dots and reposts REFRESH_MSG six seconds later; the handler advances the gallery only while the
 * window is focused and visible. Clicks are routed by the node's author code, and release drops
 * the handler, views, list, task and dialog, after which showAd does nothing.
 */
package com.jalvebex.video.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.ui.Activity_H5;
import com.jalvebex.video.uimanager.PostManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.webdownload.MarketDownloadMgr;
import com.jalvebex.video.widget.KasEditorDialog;

import java.util.ArrayList;

public class kasAdView extends RelativeLayout
{
	/**
	 * The only message code the handler acts on; one pending copy at a time, since every post is
	 * preceded by removeMessages.
	 */
	private static final int REFRESH_MSG = 1;
	protected Context context = null;
	/**
	 * visible and focused together gate the auto-advance; focused starts true so rotation can
	 * begin before the first focus callback, while visible waits for onWindowVisibilityChanged.
	 */
	protected boolean visible = false;
	protected boolean focused = true;
	protected TextView descView = null;
	protected AdvGalleryAdapter galleryAdapter = null;
	/**
	 * Written on the worker thread by LoadAdTask and read on the UI thread by showAd, the
	 * selection callback and the handler; gallery positions are mapped into it modulo its size.
	 */
	protected ArrayList <Object> ads = null;
	private String adCtid = null;
	private String adTag = null;
	private View adView = null;
	private OnTouchListener touchListener = null;
	/**
	 * Fades the gallery from 10% to full opacity; the constructor sets it to one second.
	 */
	private AlphaAnimation fadeAnimation = new AlphaAnimation(0.10f, 1.0f);
	/**
	 * Gallery position of the last selection, -1 until the first one, used to find the dot to
	 * unmark.
	 */
	private int currentIndex = -1;
	private boolean showBottomBg = false;
	private int paddingTop = 0;
	private int paddingLeft = 0;
	private int paddingBottom = 0;
	private int paddingRight = 0;
	/**
	 * Non-null from the first loadAd until release, since nothing clears it when the task
	 * finishes, so loading runs at most once per view.
	 */
	LoadAdTask loadAdTask = null;
	private KasEditorDialog editorDialog = null;
	public kasAdView(Context context)
	{
		this(context, null);
	}
	public kasAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		fadeAnimation.setDuration(1000);
	}
	/**
	 * The handler is dropped first so a pending REFRESH_MSG cannot advance a torn-down gallery;
	 * cancel(true) also interrupts the width-wait loop in the task. With context null afterwards,
	 * showAd does nothing.
	 */
	public void release()
	{
		if(handler != null)
		{
			handler.removeMessages(REFRESH_MSG);
			handler = null;
		}
		if(adView != null)
		{
			ViewHolder holder = (ViewHolder)adView.getTag();
			if(holder != null)
			{
				holder.gallery.setAdapter(null);
				holder.descText = null;
				holder.radioGroup.removeAllViews();
			}
			adView = null;
		}
		if(ads != null)
		{
			ads.clear();
			ads = null;
		}
		if(galleryAdapter != null)
		{
			galleryAdapter.clearItems();
			galleryAdapter = null;
		}
		if(loadAdTask != null)
		{
			loadAdTask.cancel(true);
			loadAdTask = null;
		}
		if(editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
		fadeAnimation = null;
		context = null;
	}
	/**
	 * The keys are read by LoadAdTask and the listener is applied when the gallery is inflated; a
	 * second call updates the fields but starts no new load, because loadAd returns while a task
	 * reference exists.
	 */
	public void setAdSource(String ctid, String tag, OnTouchListener listener)
	{
		KasLog.debug("kasAdView", "set Adctid ctid=" + ctid);
		adCtid = ctid;
		adTag = tag;
		touchListener = listener;
		loadAd();		
	}
	/**
	 * Read only when showAd first inflates the view, so calls after that have no visible effect.
	 */
	public void setShowBottomBg(boolean show)
	{
		showBottomBg = show;
	}
	/**
	 * Like setShowBottomBg, this only matters before the first inflate; left and right padding
	 * also shrink the gallery width.
	 */
	public void setAdPadding(int left, int top, int right, int bottom)
	{
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}
	public boolean isLoading()
	{
		return loadAdTask != null;
	}
	/**
	 * A right D-pad press scrolls the gallery to the next item; the new selection reaches
	 * onAdSelected, which reposts REFRESH_MSG and so keeps the rotation going.
	 */
	private void advanceGallery()
	{
		if(adView != null)
		{
			ViewHolder holder = (ViewHolder)adView.getTag();
			holder.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); 
		}
	}
	/**
	 * Inflates the layout once and binds adapter, listeners and dots; its only caller,
	 * onPostExecute, passes a non-empty ads list, which the modulo below requires.
	 */
	private void showAd()
	{
		if(context != null)
		{
			if(adView == null)
			{
				adView = LayoutInflater.from(context).inflate(R.layout.post_contentshow, null);
				// The gallery spans the view width minus horizontal padding at a 2:1 ratio, e.g.
				// width 720 with padding 20 and 20 gives 680 by 340.
				float d = paddingLeft + paddingRight;
				KasLog.debug("kasAdView", "showAd, d:" + d);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(0,0);
				lParams.width = getWidth() - (int)d;
				KasLog.debug("kasAdView", "showAd, lParams.width:" + lParams.width);
				lParams.height = lParams.width * 1 / 2;
				ViewHolder holder = new ViewHolder();
				holder.descText = (TextView) adView.findViewById(R.id.ad_desc);
				holder.gallery = (AdvGallery) adView.findViewById(R.id.ad_gallery);
				holder.gallery.setLayoutParams(lParams);
				adView.findViewById(R.id.iv_bottombg).setVisibility(showBottomBg?View.VISIBLE : View.GONE);
				adView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				holder.gallery.setAnimation(fadeAnimation);
				if(touchListener != null)
				{
					holder.gallery.setOnTouchListener(touchListener);
				}
				holder.radioGroup = (LinearLayout) adView.findViewById(R.id.ad_radio);
				adView.setTag(holder);
			}
			if (adView != null)
			{
				final ViewHolder holder = (ViewHolder)adView.getTag();
				if(holder.gallery != null)
				{
					if(galleryAdapter == null)
					{
						// Created once and bound to the current ads list and gallery.
						galleryAdapter = new AdvGalleryAdapter(context, ads, holder.gallery);
					}
					if(galleryAdapter != null)
					{
						holder.gallery.setAdapter(galleryAdapter);
						int pos = 0;
						// The largest multiple of the ad count not above 1073741823, so pos %
						// ads.size() is 0 and the first dot is marked; e.g. 4 ads give 1073741823
						// - 3 = 1073741820.
						pos = 1073741823 - (1073741823 % ads.size());
						holder.gallery.setSelection(pos);
					}
					holder.gallery.setOnItemClickListener(
							new AdapterView.OnItemClickListener() 
							{
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									if(kasAdView.this.galleryAdapter != null)
									{
										int index = position;
										// The raw gallery position goes to the adapter and is
										// reported as the click position.
										onAdClicked((PostNode)galleryAdapter.getItem(index), index);
									}
								}
							}
					);
					holder.gallery.setOnItemSelectedListener(
							new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) 
								{
									if(kasAdView.this.galleryAdapter != null)
									{
										int index = position;
										onAdSelected((VideoNode)galleryAdapter.getItem(index), index);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) 
								{
								}

							});
					addView(adView);
					
					adView.setVisibility(View.VISIBLE);
				}
				if(holder.radioGroup != null)
				{
					// One unmarked, non-clickable dot per ad, so dot i stands for every position
					// whose remainder by the ad count is i.
					for(int i = 0; i < ads.size(); i ++)
					{
						ImageView radio = new ImageView(context);
						radio.setBackgroundResource(R.drawable.ad_radio_unmark);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						radio.setClickable(false);
						holder.radioGroup.addView(radio, i, layoutParams);
					}
				}
			}
		}
	}
	private void loadAd()
	{
		if(loadAdTask == null)
		{
			loadAdTask = new LoadAdTask(context);
			KasLog.debug("kasAdView", "set loadAd=" + adCtid);
			loadAdTask.execute("");
			
		}
	}
	/**
	 * Shows the title, moves the mark to the current dot and restarts the six-second timer, so a
	 * manual swipe also delays the next automatic move.
	 */
	public void onAdSelected(VideoNode node, int position) {
		if (node != null && adView != null)
		{
			ViewHolder holder = (ViewHolder) adView.getTag();
			if (holder != null)
			{
				if (holder.descText != null)
				{
					holder.descText.setText(node.mstrTitle);
				}
				if (holder.radioGroup != null)
				{
					// First selection: there is no previous dot to clear.
					if (currentIndex == -1) 
					{
						ImageView child = (ImageView) holder.radioGroup
								.getChildAt(position % ads.size());
						child.setBackgroundResource(R.drawable.ad_radio_mark);
					} else if (null != holder.radioGroup && currentIndex != position)
					{
						// Both indices wrap by the ad count; e.g. with 4 ads, moving from
						// 1073741823 to 1073741824 unmarks dot 3 and marks dot 0.
						ImageView child = (ImageView) holder.radioGroup
								.getChildAt(currentIndex % (ads.size()));
						child.setBackgroundResource(R.drawable.ad_radio_unmark);
						child = (ImageView) holder.radioGroup
								.getChildAt(position % ads.size());
						child.setBackgroundResource(R.drawable.ad_radio_mark);
					}
					// Stored even when unchanged, so the next call compares against the latest
					// position.
					currentIndex = position;
				}
			}
			KasLog.debug("kasAdView", "onFoucsAd send REFRESH_MSG ");
			if(handler != null)
			{
				handler.removeMessages(REFRESH_MSG);
				handler.sendEmptyMessageDelayed(REFRESH_MSG, 6000);
			}
		}
	}
	/**
	 * Reports the click, then dispatches on the author string as a content-type code; codes 0, 1
	 * and 5 also store the node in PostManager before opening it, and any other code only reports.
	 */
	private void onAdClicked(PostNode adInfo, int position)
	{
		if(adInfo != null)
		{
			PostContent.reportPostClick(adInfo, position);
			if(adInfo.author.equals("0"))//视频
			{	
				PostManager.getInstance().setPostedNode(adInfo);
				KasUtil.openVideo(context, String.valueOf(adInfo.mVideoID), adInfo.author);
			}else if(adInfo.author.equals("1"))//专辑
			{
				PostManager.getInstance().setPostedNode(adInfo);
				KasUtil.openAlbum(context, String.valueOf(adInfo.mAlbumID), adInfo.author);
			}else if(adInfo.author.equals("9"))//网页
			{
				// A null or empty URI does nothing beyond the report.
				if(adInfo.mstrWebUri != null && !adInfo.mstrWebUri.equals(""))
				{
					// A URI ending in .apk is downloaded through the download manager built on the
					// application context, and a toast names the item.
					if(adInfo.mstrWebUri.endsWith(".apk"))
					{
						MarketDownloadMgr.getInstance(KasConfigManager.application.getApplicationContext()).downloadApk(adInfo.mstrWebUri);
						Toast.makeText(context, context.getString(R.string.str_post_download_apk)+adInfo.mstrTitle, Toast.LENGTH_SHORT).show();

					}
					else 
					if (adInfo.mstrWebUri.contains(KasUtil.h5UrlMark))
					{
						// A URI containing KasUtil.h5UrlMark opens in Activity_H5 with the URI as
						// an extra; any other URI goes to an external ACTION_VIEW handler.
						Intent intent = new Intent(context, Activity_H5.class);
						intent.putExtra("com.jalvebex.video.h5url", adInfo.mstrWebUri);
						this.context.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(adInfo.mstrWebUri));
						// startActivity throws ActivityNotFoundException when no app handles the
						// URI; the error is only printed.
						try 
						{
							context.startActivity(intent);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}else if(adInfo.author.equals("5"))//wowo短片
			{	
				PostManager.getInstance().setPostedNode(adInfo);
				KasUtil.openShortVideo(context, String.valueOf(adInfo.mVideoID), adInfo.author);
			}
			else if (adInfo.author.equals("100"))	// 类型
			{ 
				KasUtil.openCategory(context, adInfo.channelId, (Bundle) null);
			}
			else if (adInfo.author.equals("200"))	// 专题
			{
				KasUtil.openTopic(context, adInfo.channelId, String.valueOf(adInfo.mVideoID), null);
			}
		}
	}
	/**
	 * Schedules the next advance only when both focused and visible, otherwise cancels it; a
	 * visibility change alone reschedules nothing, so rotation resumes on the next focus gain,
	 * selection or setPaused(false).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		focused = hasWindowFocus;
		if(handler != null )
		{
			if(focused && visible)
			{
				KasLog.debug("kasAdView", "onWindowFocusChanged send REFRESH_MSG focus=" + focused + " visible=" + visible);
				handler.removeMessages(REFRESH_MSG);
				handler.sendEmptyMessageDelayed(REFRESH_MSG, 6000);
			}
			else
			{
				KasLog.debug("kasAdView", "onWindowFocusChanged remove REFRESH_MSG focus=" + focused + " visible=" + visible);
				handler.removeMessages(REFRESH_MSG);
			}
		}
	}
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = (visibility==View.VISIBLE);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * Always cancels the pending advance; unpausing schedules one in six seconds whatever the
	 * focus or visibility, and the handler checks both when it fires.
	 */
	public void setPaused(boolean paused)
	{
		
		if(handler != null )
		{
			handler.removeMessages(REFRESH_MSG);
			if(!paused)
			{
				handler.sendEmptyMessageDelayed(REFRESH_MSG, 6000);
			}
		}
	}
	/**
	 * Bound to the Looper of the thread that builds the view. It does not repost itself; the next
	 * post comes from onAdSelected once the gallery has moved.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
			case REFRESH_MSG:
				KasLog.debug("kasAdView", "handleMessage focus=" + focused + " visible=" + visible);
			if(focused && visible && ads != null)
			{
				advanceGallery();
			}
				break;
			}
		};
	};
	/**
	 * Kept as adView's tag so the inflated children are looked up only once.
	 */
	private class ViewHolder
	{
		TextView descText;
		AdvGallery gallery;
		LinearLayout radioGroup;
	}
	private class LoadAdTask extends AsyncTask<Object, Object, Object>
	{
		public LoadAdTask(Context context)
		{
		
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			KasLog.debug("kasAdView", " doInBackground ctid=" + adCtid);
			// Runs off the UI thread and assigns the shared ads field directly.
			ads = PostContent.getAdList(adCtid, adTag);
			// showAd sizes the gallery from getWidth(), so this polls once a second until layout
			// has happened; cancel(true) interrupts the sleep and the isCancelled check ends the
			// loop.
			while(getWidth() == 0 && !isCancelled())
			{
				KasLog.debug("kasAdView", "doInBackground view width == 0");
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null or empty list leaves the view empty.
			if(ads != null && ads.size() > 0)
			{
				showAd();
			}
		}
		
	}
}
