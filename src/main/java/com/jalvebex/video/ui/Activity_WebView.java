/*
 * Shows one web page whose address and title come from the launching intent's extras, in a WebView
 * with JavaScript enabled. It switches between the page and the empty-state area (image, status
 * text and progress bar) as loading starts, finishes or fails. MyWebViewClient loads every
 * followed link itself with a Referer header. A load error is recorded by tagging the WebView
 * "error", and onPageFinished reads that tag to show a busy message instead of the page. Android
 * package downloads go to the app's download manager and other downloads to an app that can view
 * the URL. Back presses step through the WebView history before leaving the screen.
 */
package com.jalvebex.video.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.webdownload.MarketDownloadMgr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: Activity_WebView
 * @Description: 加载自定义网页
 */
@SuppressLint("NewApi")
public class Activity_WebView extends Activity_CategoryBase
{
	/**
	 * Log tag used by the download listener and the chrome client's log calls.
	 */
	private static final String TAG = KasLog.makeLogTag(Activity_WebView.class.getSimpleName());
	/** 加载的页面url */
	private String					url							= null;
	/** 加载页面 */
	private WebView					webView						= null;
	/** 加载页面的辅助类 */
	private MyWebViewClient			webViewClient				= null;
	private MyWebChromeClient		webChromeClient				= null;
	private HashMap<String, File>	downloadedFiles				= new HashMap<String, File>();

	/** 是否是第一次加载页面 */
	private boolean					firstPageLoading			= true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// context is set before super.onCreate, so it is already non-null while the base class is
		// being created.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_page);
		// initWebView reads the intent extras and looks up views from the layout, so it has to run
		// after setContentView.
		initWebView();
	}

	private void initWebView()
	{
		// The launching intent is expected to carry extras; both the title and the page URL are
		// read from this one bundle.
		Bundle bundles = getIntent().getExtras();
		String title = bundles.getString("com.jalvebex.video.videotitle");
		// A missing or empty title falls back to the app-center string.
		if(title != null && title.length() > 0)
		{
			initTitleBar(title);
		}
		else
		{
			initTitleBar(getString(R.string.app_center));
		}
		leftButton.setVisibility(View.INVISIBLE);

		headerImage = (ImageView) findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries through reloadPage, which checks the network again
		// before reloading.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reloadPage();
			}
		});
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		// page
		url = bundles.getString("com.jalvebex.video.webviewurl");
		webView = (WebView) findViewById(R.id.web_view);
		// WebViewClient的作用是指webView载入页面后的持续响应
		webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Downloads are never shown inside the WebView; this listener hands them off according to
		// their MIME type.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				KasLog.log(TAG, "mimetype is " + mimetype + " , url is " + url);
				if(url != null)
				{
					// The Android package MIME type is matched case-insensitively, and the
					// download manager is obtained with the application context rather than this
					// activity.
					if(mimetype != null && mimetype.equalsIgnoreCase("application/vnd.android.package-archive"))
					{
						MarketDownloadMgr.getInstance(KasConfigManager.application.getApplicationContext()).downloadApk(url);
					}
					else
					{
						// Any other type is offered to an installed app that handles ACTION_VIEW
						// for the URL; if none exists, the exception is swallowed and nothing
						// happens.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try
						{
							Activity_WebView.this.startActivity(intent);
						}
						catch(ActivityNotFoundException ex)
						{
							// No installed app handles this download.
						}
					}
				}
			}
		});
		// The status message is cleared before the first load; the network check below may show it
		// again.
		showStatus(false, null);
		// 加载页面
		if(KasUtil.isNetworkAvailable())
		{
			// The first request carries a Referer header. The WebView has no current URL before
			// its first load, so the fixed fallback address is what normally gets sent here.
			Map<String, String> header = new HashMap<String, String>();
			String referer = webView.getUrl();
			if(referer == null || referer.trim().equals(""))
			{
				referer = "http://www.vendor.example";
			}
			header.put("Referer", referer);
			if(this.url != null && this.url.length() > 0)
			{
				// Build.VERSION.SDK holds the API level as a string. loadUrl with extra headers
				// exists only from API 8, so older devices load the page without the Referer.
				if(KasUtil.toInt(Build.VERSION.SDK) >= 8)
				{
					webView.loadUrl(this.url, header);
				}
				else
				{
					webView.loadUrl(this.url);
				}
			}
			else
			{
				if(KasUtil.toInt(Build.VERSION.SDK) >= 8)
				{
					webView.loadUrl(this.url, header);
				}
				else
				{
					webView.loadUrl(this.url);
				}
			}
		}
		else
		{
			// With no network the page is hidden and the no-network text shown; the user can retry
			// later by tapping the empty image.
			if(webView != null)
			{
				webView.setVisibility(View.GONE);
			}
			showStatus(true, context.getString(R.string.s_no_available_network));
		}
	}

	/**
	 * Shared by the empty-image tap and the refresh menu item.
	 */
	private void reloadPage()
	{
		if(KasUtil.isNetworkAvailable())
		{
			// Clearing the tag drops an earlier "error" mark, so the next onPageFinished can show
			// the page again; without this the reloaded page would still be treated as failed.
			webView.setTag(null);
			webView.reload();
		}
		else
		{
			if(webView != null)
			{
				webView.setVisibility(View.GONE);
			}
			showStatus(true, context.getString(R.string.s_no_available_network));
		}
	}

	@Override
	protected void handleMenuAction(View v, int id)
	{
		switch(id)
		{
			case R.id.signin:
			{
				// Sign-in is attempted only when the config manager reports mobile or Wi-Fi
				// connectivity; otherwise a short toast is shown.
				if(KasConfigManager.getInstance().mobileConnected || KasConfigManager.getInstance().wifiConnected)
				{
					LoginManager mg = LoginManager.getInstance();
					if(mg != null)
					{
						mg.login(false, 105, context);
					}
				}
				else
				{
					Toast.makeText(context, R.string.r_e_code_undefined, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.setting:
			{
				Intent intent = new Intent(context, Activity_Setting.class);
				startActivity(intent);
			}
				break;
			case R.id.refresh:
			{
				reloadPage();
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The WebView is paused together with the activity and resumed in onResume.
		if(webView != null)
		{
			webView.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A view event is logged on every resume, not only when the screen is first created.
		kasAnalyse.logSimpleEvent("VIEW_WebView");
		if(webView != null)
		{
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(webViewClient != null)
		{
			webViewClient = null;
		}
		if(webView != null)
		{
			// The page is blanked, child views are removed and the WebView is destroyed before the
			// reference is dropped; nulling webView makes the later null checks skip it.
			webView.loadUrl("");
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if(downloadedFiles != null)
		{
			downloadedFiles.clear();
		}
	}

	/**
	 * 返回上页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView's history; only when there is no earlier page does the key
		// fall through to the normal back handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @ClassName: MyWebViewClient
	 * @Description: 用来管理页面，不用自己实现空间
	 */
	private class MyWebViewClient extends WebViewClient
	{
		// 如果不管，就是继续用webview加载url
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every followed link is loaded by this client, with the current page's URL as Referer
			// or the fixed fallback when there is none. Returning true stops the WebView from
			// loading the same URL a second time.
			Map<String, String> header = new HashMap<String, String>();
			String referer = view.getUrl();
			if(referer == null || referer.trim().equals(""))
			{
				referer = "http://www.vendor.example";
			}
			header.put("Referer", referer);
			if(KasUtil.toInt(Build.VERSION.SDK) >= 8)
			{
				view.loadUrl(url, header);
			}
			else
			{
				view.loadUrl(url);
			}
			// Tagging the view "ok" replaces any "error" mark left by an earlier failed page.
			view.setTag("ok");
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The spinner is shown and the page hidden only while firstPageLoading is still set,
			// so later navigations keep the current page visible while it loads.
			if(firstPageLoading)
			{
				showLoading(true);
				if(webView != null)
				{
					webView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// onPageFinished also runs after a failed load, so the tag written by onReceivedError
			// decides which state is shown.
			String tag = (String) view.getTag();
			showLoading(false);
			showStatus(false, null);
			// When the network is up, an "error" tag shows the busy message and hides the page;
			// otherwise the page is made visible once, on the first successful load, which also
			// clears firstPageLoading. For example, a failed first load shows the busy text, and a
			// tap on the image then clears the tag, reloads the page and shows it. Without
			// network, only the no-network text is set and the page's visibility is left as it is.
			if(KasUtil.isNetworkAvailable())
			{
				if(tag != null && tag.equals("error"))
				{
					showStatus(true, context.getString(R.string.s_network_busy));
					if(webView != null)
					{
						webView.setVisibility(View.GONE);
					}
				}
				else
				{
					if(webView != null && firstPageLoading)
					{
						webView.setVisibility(View.VISIBLE);
						firstPageLoading = false;
					}
				}
			}
			else
			{
				showStatus(true, context.getString(R.string.s_no_available_network));
			}

		}

		/**
		 * Stopping the load and blanking the view each sit in their own try block, so a failure in
		 * one does not skip the other. The "error" tag is then set for onPageFinished to read.
		 */
		@Override
		public void onReceivedError(WebView view, int code, String desc, String forurl)
		{
			// 断掉停止请求
			try
			{
				view.stopLoading();
			}
			catch(Exception ex)
			{
			}
			// 清除错误标签字样
			try
			{
				view.clearView();
			}
			catch(Exception ex)
			{
			}
			view.setTag("error");
			super.onReceivedError(view, code, desc, forurl);
		}
	}

	/**
	 * 
	* @Description:  通过继承这个类,Wap界面可以执行某些Js动作
	 */
	private class MyWebChromeClient extends WebChromeClient
	{
		Activity_WebView	activity	= null;

		@Override
		public void onRequestFocus(WebView view)
		{
			KasLog.log(TAG, "onRequestFocus");
			super.onRequestFocus(view);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			KasLog.log(TAG, "onProgressChanged progress" + newProgress);
			activity.handler.sendMessageDelayed(activity.handler.obtainMessage(3301), 50);
			if(newProgress >= 100)
			{
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						Message msg = activity.handler.obtainMessage();
						msg.what = 3302;
						activity.handler.sendMessageDelayed(msg, 50);
					}
				}).start();
			}
		}
	}

	/**
	 * The Handler is created in a field initializer while the activity is being built, so its
	 * messages are handled on the UI thread even when they are posted from another thread.
	 */
	private Handler	handler	= new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										// Case 3301 reproduces the first-load state of
										// onPageStarted, 3302 a successful finish, and 3303 the
										// busy state of a failed finish.
										switch(msg.what)
										{
											// 开始加载
											case 3301:
											{
												showLoading(true);
												if(webView != null)
												{
													webView.setVisibility(View.GONE);
												}
											}
												break;
											// 网络繁忙
											case 3303:
											{
												showLoading(false);
												showStatus(true, context.getString(R.string.s_network_busy));
												if(webView != null)
												{
													webView.setVisibility(View.GONE);
												}
											}
												break;
											// 加载完成
											case 3302:
											{
												showLoading(false);
												showStatus(false, null);
												if(webView != null)
												{
													webView.setVisibility(View.VISIBLE);
												}
											}
												break;
											default:
												break;
										}
									}
								};
}
