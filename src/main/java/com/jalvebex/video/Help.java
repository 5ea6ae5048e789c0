/*
 * Shows the online help page in a WebView under the shared title bar. The title spinner stays
 * visible while a page loads, and link clicks stay inside the same view.
 */
package com.jalvebex.video;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.log.Alog;

public class Help extends ExtendActivitys.Normal
{
	
	private static String helpUrl = "http://www.videobox-help.example:8888/videobox/help_mo.jsp";
	private WebView webView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Used in place of super.onCreate, as Normal requires, so the title bar and spinner exist
		// before the calls below.
		super.initTitleLayout(savedInstanceState, R.layout.help);
		// When a server address is configured, the same port and page path are appended to it;
		// otherwise the built-in address is used.
		if(Global.getServerUrl() != null)
			helpUrl = Global.getServerUrl() + ":8888/videobox/help_mo.jsp";
		setProgressVisible(true);
		TextView titleText = (TextView)this.findViewById(R.id.left_text);
		titleText.setText(R.string.setting_option_help);
		webView = (WebView)this.findViewById(R.id.webView_help);
		
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setPluginsEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Alog.info("Help", "url = " + url);
				setProgressVisible(true);
                view.loadUrl(url);
                return true;  
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Alog.info("Help", "errorCode = " + errorCode+" description = " + description + "failingUrl = " +failingUrl);
				// Only these two codes replace the page with a local error message. Any other
				// error leaves the view as it is.
				if((-2 == errorCode) || (-6 == errorCode))
					view.loadDataWithBaseURL("",getString(R.string.s_err_web_load_failed),"text/html","UTF-8","");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Alog.info("Help", "onPageFinished + url = " + url);
				setProgressVisible(false);
			}
			
		});
		webView.loadUrl(helpUrl);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
