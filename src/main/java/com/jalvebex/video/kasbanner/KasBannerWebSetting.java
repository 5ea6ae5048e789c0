/*
 * Loads an ad into a supplied WebView from either a URL or an HTML string, turning JavaScript on
 * and hiding both scroll bars before each load.
 */
package com.jalvebex.video.kasbanner;

import android.content.Context;
import android.webkit.WebView;

public class KasBannerWebSetting {
	private WebView webView = null;
	private KasAdNode adNode = null;
	private Context context = null;

	
	public KasBannerWebSetting() {}
	public KasBannerWebSetting(Context ctx,WebView view, KasAdNode node) {
		webView = view;
		context = ctx;
		adNode = node;
	}
	
	public void loadUrl(String url) {
		if (null == url || url.length() <= 0)
			return;
		if (null != webView) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadUrl(url);
		}
	}

	public void loadData(String data) {
		if (null == data || data.length() <= 0)
			return;
		if (null != webView) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// With a null base URL and null history URL the string is rendered as UTF-8 HTML; null
			// or empty input is ignored.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}

	/**
	 * Only the references are dropped, so later load calls do nothing; the WebView itself is not
	 * stopped.
	 */
	public void release() {

		adNode = null;
		context = null;
		webView = null;
	}

	protected final class JSAction {
	}
}
