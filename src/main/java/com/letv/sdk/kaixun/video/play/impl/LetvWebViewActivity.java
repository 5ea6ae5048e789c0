/*
 * Opens an in-app browser on a URL passed through the launch intent. The accompanying loadType
 * string is shown as the title and handed to the APK download task. Page navigations that have a
 * query string stay in the WebView, except mp4 links marked vtype=mp4, which go to an external
 * video player. Any download the page starts triggers ApkDownloadAsyncTask and closes the
 * activity. Toolbar buttons walk the history or reload, and a progress bar tracks each load and
 * hides at 100.
 */
package com.letv.sdk.kaixun.video.play.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.async.ApkDownloadAsyncTask;

public class LetvWebViewActivity extends FragmentActivity implements View.OnClickListener {

	private WebView webView;
	private String url;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView refreshButton;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * Set in onDestroy; the web client checks it so that no external player is launched after
	 * teardown.
	 */
	private boolean destroyed;
	private String loadType;

	/**
	 * The "url" and "loadType" extras are read back in onCreate under the same keys.
	 */
	public static void launch(Context context, String path, String loadType) {
		Intent intent = new Intent(context, LetvWebViewActivity.class);
		intent.putExtra("url", path);
		intent.putExtra("loadType", loadType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letv_webview);
		// The window flag added here is cleared again in onDestroy.
		getWindow().addFlags(16777216);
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
		((ImageView) findViewById(R.id.back_iv)).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true); // 设置可以支持缩放 
		webView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具 
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both clients and the download listener are installed before loadUrl below, so the first
		// page already goes through them.
		webView.setWebViewClient(new LetvWebViewClient());
		webView.setWebChromeClient(new LetvWebViewChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Every download is passed on with the loadType, whatever its MIME type, and the
				// browser then closes.
				ApkDownloadAsyncTask.startDownload(LetvWebViewActivity.this, url, loadType);
				LetvWebViewActivity.this.finish();
			}
		});
		webView.loadUrl(url);
		this.backButton.setOnClickListener(this);
		this.forwardButton.setOnClickListener(this);
		this.refreshButton.setOnClickListener(this);
		titleView.setText(loadType);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// back_iv closes the screen; back and forward only move when the history allows it;
		// refresh reloads the current page.
		if (id == R.id.back_iv) {
			finish();
		} else if (id == R.id.back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (id == R.id.forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (id == R.id.refresh) {
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown errors are caught and printed so they do not escape onDestroy.
		try {
			getWindow().clearFlags(16777216);
			destroyed = true;
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LetvWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.indexOf("?") > 0) {
					final String pathName = url.substring(0, url.indexOf("?"));
					String fileType = pathName.substring(pathName.lastIndexOf("."), pathName.length());
					if (".mp4".equals(fileType)&&url.contains("vtype=mp4")) {
						view.stopLoading();
						if (!destroyed) {
							Intent intent = new Intent("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setDataAndType(uri, "video/mp4");
							intent.putExtra("android.intent.extra.screenOrientation", 0);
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
			// The bar is made visible on each update and hidden at 100, so it reappears for every
			// new load.
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

}
