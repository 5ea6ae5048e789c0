/*
 * Shows an ad landing page in a WebView with back, forward, refresh and close controls. start puts
 * the URL and a title string into the intent; onCreate reads them and initViews wires the views
 * and clients and begins the load. The WebViewClient hands query-string mp4 links marked vtype=mp4
 * to an external video player and keeps other query links in this WebView. The chrome client
 * drives the progress bar. Pause and resume reach the WebView by reflection, and onDestroy tears
 * it down.
 */
package com.letv.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;

public class LetvWebViewActivity extends Activity implements View.OnClickListener {

	private ImageView backButton, forwardButton, refreshButton;

	private String loadType;

	private WebView webView;

	private ProgressBar progressBar;

	private TextView titleView;

	private String url;

	private boolean destroyed;

	private TextView urlView;

	/**
	 * loadType becomes the page title text in initViews.
	 */
	public static void start(Context context, String url, String loadType) {
		Intent intent = new Intent(context, LetvWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("loadType", loadType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letv_ad_webview);
		// Hardware acceleration is switched on for this window here and cleared again in
		// onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		loadType = getIntent().getStringExtra("loadType");
		url = getIntent().getStringExtra("url");
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		forwardButton = (ImageView) findViewById(R.id.forward);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		titleView = (TextView) findViewById(R.id.letv_webview_title);
		urlView = (TextView) findViewById(R.id.webview_title_url);

		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new LetvWebViewClient());
		webView.setWebChromeClient(new LetvWebViewChromeClient());
		// The raw URL stays visible in urlView until the first page reaches 100% progress.
		webView.loadUrl(url);
		if (null != url) {
			urlView.setText(url);
		}

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		titleView.setText(loadType);
	}

	@Override
	public void onClick(View v) {
		// back_iv closes the activity; back and forward move only when the WebView history allows
		// it, so taps at either end do nothing.
		if (v.getId() == R.id.back_iv) {
			finish();
		} else if (v.getId() == R.id.back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v.getId() == R.id.forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (v.getId() == R.id.refresh) {
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			// Set before teardown so a late mp4 redirect in the WebViewClient no longer starts a
			// player activity.
			this.destroyed = true;
			if (this.webView != null) {
				// Stops loading, hides and then destroys the WebView; the try block keeps any
				// exception here from escaping onDestroy.
				this.webView.stopLoading();
				this.webView.setVisibility(View.GONE);
				this.webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; if the lookup or the call
	 * throws, the exception is swallowed and nothing happens.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(this.webView);
			} catch (Exception ignored) {
			}
		}
	}

	private class LetvWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Only URLs with a '?' after position 0 are intercepted. For example, a path
				// ending "a.mp4" with vtype=mp4 in the query opens a video/mp4 ACTION_VIEW intent,
				// while other query URLs load here and return true. If the path has no '.',
				// lastIndexOf returns -1 and substring throws, which is caught and falls through
				// to the default handling.
				if (url.indexOf("?") > 0) {
					String str = url.substring(0, url.indexOf("?"));
					if (".mp4".equals(str.substring(str.lastIndexOf("."),
							str.length()))
							&& url.contains("vtype=mp4")) {
						view.stopLoading();
						if (!destroyed) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url), "video/mp4");
							intent.putExtra(
									"android.intent.extra.screenOrientation", 0);
							startActivity(intent);
						}
						return true;
					} else {
						view.loadUrl(url);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class LetvWebViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar reappears on any progress update, and at 100 both it and the URL line are
			// hidden; the URL line is not shown again for later pages.
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				urlView.setVisibility(View.GONE);
			}
		}

	}

}
