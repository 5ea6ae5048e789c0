/*
 * Keeps one shared manager that builds banner views for ad positions and records which Context
 * each view belongs to. createBannerView reads the placement list from its AdControl, builds a
 * view for the first placement whose pos matches, and stores that view in viewContexts. The pause,
 * resume and destroy methods then act on every view stored for one Context. destroy releases the
 * control and each stored kascendadview and drops the instance, so the next getInstance call
 * builds a new manager.
 */
package com.jalvebex.video.kasbanner;

import android.content.Context;
import android.view.View;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.kasAd.AdControl;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class kasBannerMgr {
	/**
	 * Shared instance, created lazily by either getInstance and cleared by destroy.
	 */
	private static kasBannerMgr instance = null;
	/**
	 * Source of the placement list and the token; it becomes null only in releaseResources.
	 */
	private AdControl adControl = null;	
	private boolean enabled= false;
	
	/**current views and relative context of the views*/
	private ConcurrentHashMap<Object, Object> viewContexts = new ConcurrentHashMap<Object, Object>();	
	
	public kasBannerMgr(Context context) {		
		initAdControl(context);
	}	
	
	/**
	 * The context matters only on first creation; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static kasBannerMgr getInstance(Context context) {
		if(instance == null) {
			instance = new kasBannerMgr(context);
		}
		return instance;
	}
	
	public static kasBannerMgr getInstance() {
		if(instance == null) {
			// Built with a null context, which works because initAdControl does not use its
			// argument.
			instance = new kasBannerMgr(null);
		}
		return instance;
	}

	public static void destroy() {
		if(instance != null) {
			instance.releaseResources();
			instance = null;
		}
	}
	
	private void releaseResources() {
		if(adControl != null) {
			adControl.release();
			adControl = null;
		}
		if((viewContexts != null) && (!viewContexts.isEmpty())) {
			Iterator<Map.Entry<Object, Object>> it = viewContexts.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Object, Object> entry = it.next();
				// Only kascendadview keys are released here; other views, such as a gdadview, are
				// just dropped from the map.
				if(entry.getKey() instanceof kascendadview) {
					((kascendadview)entry.getKey()).release();
				}
			}
			viewContexts.clear();
		}
		// viewContexts is left null, so this instance must not be used after destroy; getInstance
		// builds a new one instead.
		viewContexts = null;
	}
	
	private void initAdControl(Context context) {
		adControl  = new AdControl();
	}

	/**
	 * Returns null when the list is empty or no placement has this pos; only a returned view is
	 * stored against the context.
	 */
	public View createBannerView(Context context, String pos) {
		View view = null;
		ArrayList<AdControl.Ad_map> adList = adControl.getAdList();
		if((adList != null) && (adList.size() > 0)) {
			for(AdControl.Ad_map adMap:adList) {
				if(adMap.pos.equals(pos)) {
					// Example: sdk "2" with duration "30" tries a gdadview with 30, while sdk "1"
					// or any other value goes straight to the kascendadview below.
					if(!adMap.sdk.equals("1")) {
						if(adMap.sdk.equals("2")) {
							try {
								view = new gdadview(context, KasUtil.toInt(adMap.duration), null);
							}
							catch(Exception e) {
								// A gdadview that fails to build falls through to the
								// kascendadview fallback.
								view = null;
							}
						}
					}
					if(view == null) {
						view = new kascendadview(context, adMap.pos, null, adMap.duration, kascendadview.kbSize.SIZE_460X72);
					}
					// Only the first placement with a matching pos is used, even if later ones
					// match too.
					break;
				}
			}
		}
		if(view != null) {
			viewContexts.put(view, context);
		}
		return view;
	}
	
	/**
	 * pause banner of special view
	 * @param context
	 */
	public void pauseRefresh(Context context) {
		if(!viewContexts.isEmpty()) {
			Iterator<Map.Entry<Object, Object>> it = viewContexts.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Object, Object> entry = it.next();
				// Contexts are matched by identity, not equals, and gdadview entries are left
				// untouched.
				if((context == entry.getValue()) && (entry.getKey() instanceof kascendadview)) {
					((kascendadview)entry.getKey()).setAutoRefresh(false);
				}
			}
		}
	}
	
	/**
	 * resume banner of special view
	 * @param context
	 */
	public void resumeRefresh(Context context) {
		if(!viewContexts.isEmpty()) {
			Iterator<Map.Entry<Object, Object>> it = viewContexts.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Object, Object> entry = it.next();
				if((context == entry.getValue()) && (entry.getKey() instanceof kascendadview)) {
					((kascendadview)entry.getKey()).setAutoRefresh(true);
				}
			}
		}
	}
	
	/**
	 * destroy views of context
	 * @param context
	 */
	public void destroyViews(Context context) {
		if(!viewContexts.isEmpty()) {
			Iterator<Map.Entry<Object, Object>> it = viewContexts.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Object, Object> entry = it.next();
				if(context == entry.getValue()) {
					if(entry.getKey() instanceof kascendadview) {
						((kascendadview)entry.getKey()).release();
					}
					// Removing during the loop works because ConcurrentHashMap iterators are
					// weakly consistent and never throw ConcurrentModificationException.
					viewContexts.remove(entry.getKey());
				}
			}
		}
	}
	
	/** The player screens' names for pauseRefresh, resumeRefresh and destroyViews. */
	public void pauseBanners(Context context) {
		pauseRefresh(context);
	}

	public void resumeBanners(Context context) {
		resumeRefresh(context);
	}

	public void removeBanners(Context context) {
		destroyViews(context);
	}

	/** The ad placements of the current ad config, null before one was read. */
	public ArrayList<AdControl.Ad_map> getAdMaps() {
		return adControl != null ? adControl.getAdList() : null;
	}

	/** The channel the app was installed from, sent with each ad request. */
	public String getChannelId() {
		return KasUtil.getChannelId(KasConfigManager.application);
	}

	/**
	 * Returns the control's token, or null once the control has been released.
	 */
	public String getAdInfo() {
		if(adControl != null) {
			return adControl.getToken();
		}
		else {
			return null;
		}
	}
}
