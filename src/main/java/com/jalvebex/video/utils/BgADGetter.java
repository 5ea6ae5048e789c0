package com.jalvebex.video.utils;

import android.content.Context;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.kasAd.AdControl;
import com.jalvebex.video.kasbanner.KasAdNode;
import com.jalvebex.video.kasbanner.kasAdNodeGeter;
import com.jalvebex.video.kasbanner.kasAdParser;
import com.jalvebex.video.kasbanner.kasBannerMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves the background ad for one position from its disk cache, and sends a refresh request on
 * every load.
 */
public class BgADGetter {
	private static final String adCachePrefix = KasGlobalDef.iniDir + "bgad_";
	private static final String tmpAdCachePrefix = KasGlobalDef.iniDir + "bgadtmp_";
	private String posId = null;
	private Context context = null;
	private kasAdNodeGeter nodeGetter = null;
	private KasAdNode adNode = null;
	public BgADGetter(Context context, String pos) {
		super();
		this.context = context;
		this.posId = pos;
	}
	/**
	 * True only when the banner manager holds an ad map whose pos equals pos. A null or empty pos
	 * is always false.
	 */
	public static boolean needShowAd(String pos)
	{
		boolean showAd = false;
		if(pos != null && pos.length() != 0)
		{
			ArrayList<AdControl.Ad_map> adMaps = kasBannerMgr.getInstance().getAdMaps();
			
			if(adMaps != null && adMaps.size() > 0)
			{
				for(AdControl.Ad_map adMap : adMaps)
				{
					if(adMap.pos.equals(pos))
					{
						showAd = true;
						break;
					}
				}
			}
			KasLog.debug("BgADGetter", "pos="+pos+" needshowad="+showAd);
		}
		return showAd;
	}
	/**
	 * For pos "home" this gives iniDir + "bgad_home", or iniDir + "bgadtmp_home" when tmp is set.
	 * It returns null for a null or empty pos.
	 */
	public static String buildCachePath(String pos, boolean tmp) {
		String ret = null;

		if(pos != null && pos.length() != 0)
		{
			String prefix = adCachePrefix;
			if(tmp)
			{
				prefix = tmpAdCachePrefix;
			}

			ret = prefix + pos;
		}

		return ret;
	}
	public KasAdNode loadAd() {

		KasLog.info("BgADGetter", "getAd <-------------------");
		KasAdNode n = null;
		
		// posId must be non-empty: a null path makes the File constructor throw
		// NullPointerException.
		File cacheFile = new File(BgADGetter.buildCachePath(posId, false));
		if(cacheFile.exists())
		{
			FileInputStream is = null;
			try {
				is = new FileInputStream(cacheFile);
				n = kasAdParser.parseResponse(is, posId, kasAdParser.CACHE_MEMORY);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A missing ad image is downloaded on a separate thread. The node is still returned
			// right away, so the image may not be on disk yet when it is used.
			if(n != null && n.imageUrl != null && n.imageUrl.length() > 0)
			{
				final String imgPath = KasUtil.getLocalPath(n.imageUrl);
				File file = new File(imgPath);
				if (!file.exists())
				{
					final KasAdNode loadedNode = n;
					new Thread() {

						@Override
						public void run() {
							KasUtil.downloadFile(loadedNode.imageUrl, KasUtil.getLocalPath(loadedNode.imageUrl));
						}

					}.start();
				}
			}
		}
		else
		{
			KasLog.error("BgADGetter", "getAd file not exist:" + BgADGetter.adCachePrefix + posId);
		}
		
		// Request a fresh ad for this position; the callback ignores the result
		SIMCardInfo siminfo = new SIMCardInfo(context);
		// Stays null when the SIM reports no subscriber id.
		String subscriberId = null;
		if (siminfo != null && siminfo.getSubscriberId() != null)
		{
			subscriberId = siminfo.getSubscriberId();
		}
		
		// One getter is created on the first load and reused on later calls.
		if(nodeGetter == null)nodeGetter = new kasAdNodeGeter();
		nodeGetter.startLoad(posId, subscriberId, null, null, null, null, null, new kasAdNodeGeter.NodeGetCallback() {
			
			@Override
			public void onNodeReceived(KasAdNode node) {

			}
		});

		KasLog.info("BgADGetter", "getAd ------------------->");

		// Returns the cached node, or null when there is no cache file or it could not be parsed.
		return n;
	}
}
