/*
 * Full-screen in-app browser for a page reached from an ad: onCreate builds a vertical layout of a
 * progress bar, a weighted AdWebView and a bottom toolbar of six image buttons plus a logo, then
 * loads the intent's "url" extra. The activity registers itself as the web view's BrowserListener,
 * so page callbacks drive the progress bar, the back and forward enabled state, and the swap
 * between the refresh and stop buttons, which share one slot. Views are looked up by fixed numeric
 * IDs, 4112 for the progress bar through 4119 for the web view, and those IDs tie the layout code
 * to the callbacks and to onClick. Opening the page externally sets a flag that makes onRestart
 * close the activity, and each close goes through finish, which clears the web view's cache and
 * history.
 */
package com.norvivia.kx35;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/*
 * 显示当用户点击广告后展示的网页
 */
@SuppressWarnings("deprecation")
public class BrowserActivity extends Activity implements View.OnClickListener, BrowserListener {

	/**
	 * Created in onCreate; the callbacks, onClick and finish all use it without re-checking, so
	 * they rely on onCreate having built it.
	 */
	AdWebView webView = null;
	/** 记录用户点击广告后是否打开了外部浏览器 */
	private boolean openedExternal;
	/**
	 * Value of the "adtype" intent extra; "banner" selects portrait orientation and any other
	 * value landscape.
	 */
	private String adType;
	
	/**
	 * 通过给定参数创建一个广告浏览栏里的一个按钮，并返回。
	 * 
	 * @param id 按钮的ID
	 * @param images 按钮各状态使用的图片名
	 * @param enabled 按钮是否可点击
	 * @param visibility 按钮是否可见
	 * @return View 返回创建的按钮控件
	 * @throws IOException
	 */
	private View createButton(int id, String[] images, boolean enabled, int visibility) throws IOException {
		ToolbarButton	button = new ToolbarButton(this);
		
		button.setId(id);
		button.setImageNames(images);
		// This activity handles clicks for every toolbar button and tells them apart by ID in
		// onClick.
		button.setOnClickListener(this);
		button.setEnabled(enabled);
		button.setVisibility(visibility);
		
		return button;
	}
	
	/**
	 * 创建一个按钮，并将其放入一个按权重占满宽度的RelativeLayout中返回。
	 */
	private View createButtonRow(int id, String[] images, boolean enabled, RelativeLayout.LayoutParams params) throws IOException {
		RelativeLayout	layout = new RelativeLayout(this);
		
		// The caller passes one shared params object for every button, so each button gets the
		// size and centering chosen in onCreate.
		layout.addView(createButton(id, images, enabled, View.VISIBLE), params);
		
		// Weight 1.0 gives each slot an equal share of the button panel's width; the refresh/stop
		// slot uses the same weight, so all five slots come out equal.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        
		layout.setLayoutParams(layoutParams);
		return layout;
	}
	
	/**
	 * 更新广告浏览栏里面按钮（向前、向后、刷新、停止）的状态，如不可用亮度等等。
	 */
	private void updateNavState() {
		// 4113 is the back button, 4114 forward, 4115 refresh and 4118 stop; the lookups are
		// nested, so if one button is missing the later ones are left unchanged.
		ToolbarButton	button = (ToolbarButton)findViewById(4113);
		
		if (button != null) {
			button.setEnabled(webView.canGoBack());
			button = (ToolbarButton)findViewById(4114);
			
			if (button != null) {
				button.setEnabled(webView.canGoForward());
				button = (ToolbarButton)findViewById(4115);
				
				if (button != null) {
					// A settled page shows refresh and hides stop; onPageStarted does the reverse,
					// so only one of the two is visible in their shared slot.
					button.setVisibility(View.VISIBLE);
					button = (ToolbarButton)findViewById(4118);
					
					if (button != null) {
						button.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public final void onPageFinished() {
		// Runs when loading ends: update the button states, then hide the progress bar that
		// onPageStarted made visible.
		updateNavState();
    	((ProgressBar)findViewById(4112)).setVisibility(View.GONE);
    }
	
	/**
	 * The bar's maximum is set to 100 in onCreate, so progress is read as a percentage.
	 */
	@Override
	public final void onProgressChanged(int progress) {
    	((ProgressBar)findViewById(4112)).setProgress(progress);
	}
	
	@Override
	public final void onTitleReceived(String title) {
		setTitle(title);
	}
	
	/**
	 * Answers false on every call, so this listener never asks for a URL to be intercepted.
	 */
	@Override
	public final boolean shouldInterceptUrl() {
    	return false;
    }
	
	@Override
	public final void onPageStarted() {
    	// While a page loads, stop replaces refresh in the shared slot.
    	ToolbarButton	button = (ToolbarButton)findViewById(4115);
		
		if (button != null) {
			button.setVisibility(View.GONE);
			button = (ToolbarButton)findViewById(4118);
			
			if (button != null) {
				button.setVisibility(View.VISIBLE);
			}
		}
		ProgressBar p = (ProgressBar)findViewById(4112);
		
		// Reset to 0 so a new load does not start from the previous page's final value.
		p.setProgress(0);
		p.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Page changes such as history updates only need the back and forward states refreshed.
	 */
	@Override
	public final void onPageUpdated() {
    	updateNavState();
	}
	
	/**
	 * The close button, onRestart after an external open and a setup failure in onCreate all end
	 * up here, so cache and history are wiped on each of those exits.
	 */
	@Override
	public void finish() {
		// 清除网页访问留下的缓存
		webView.clearCache(true);
		// 清除当前webview访问的历史记录
		webView.clearHistory();
		
		super.finish();
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		
		switch (id) {
			case 4113: 
				webView.goBack(); 
				break;
			
			case 4114: 
				webView.goForward(); 
				break;
			
			case 4115: 
				webView.reload(); 
				break;
			
			case 4116: {
				// Uses the web view's current URL rather than the original extra, so the page the
				// user navigated to is the one handed off; a null URL does nothing.
				String url = webView.getUrl();
				
				if (url != null) {
					try {
						Uri uri = Uri.parse(url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						// Set only after startActivity returns, so a failed hand-off leaves the
						// flag false and onRestart keeps this activity open.
						openedExternal = true;
					} catch (Exception exception) {
						exception.printStackTrace();
						// Any exception, for example when no app handles ACTION_VIEW for this URI,
						// is logged and reported with a short toast.
						Toast.makeText(this, "此页面不支持GOOGLE浏览器", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 4117: 
				finish(); 
				break;
			
			case 4118: 
				webView.stopLoading(); 
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent it = getIntent();
		adType = it.getStringExtra("adtype");
		
		if(adType.equals("banner")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		try {
			LinearLayout	layout = new LinearLayout(this);
			
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// The root is attached first and children added afterwards; findViewById only finds
			// views once they are in this hierarchy.
			setContentView(layout);
			{
				ProgressBar	progressBar = new ProgressBar(this, null, 
					android.R.attr.progressBarStyleHorizontal);
				
				progressBar.setMax(100);
				// ID 4112 is how the page callbacks find this bar again.
				progressBar.setId(4112);
				layout.addView(progressBar, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			webView = new AdWebView(this, null, 2);
			// ID 4119 lets the code after the try block fetch the web view again.
			webView.setId(4119);
			
			LinearLayout webRegion = new LinearLayout(this);
			// One weighted params object is used both for the web view inside webRegion and for
			// webRegion inside the root, so the web area takes all the height the progress bar and
			// toolbar leave over.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			
			webRegion.addView(webView, layoutParams);
			layout.addView(webRegion, layoutParams);
			{
				LinearLayout bottomLayout = new LinearLayout(this);
				
				bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
				bottomLayout.setBackgroundDrawable(AdUtils.getInstance().loadDrawable(this, 
					AdUtils.getInstance().resourcePrefix() + "browser_bg.png"));
				layout.addView(bottomLayout);
				{
					LinearLayout buttonPanel = new LinearLayout(this);
					// Weight 1 lets the button panel take all toolbar width not used by the logo
					// region.
					LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
					
					bottomLayout.addView(buttonPanel, paramss);
					
					LinearLayout logoRegion = new LinearLayout(BrowserActivity.this);
					LinearLayout.LayoutParams  paran = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
					paran.gravity = Gravity.BOTTOM;
					bottomLayout.addView(logoRegion, paran);
					
					ImageView		logo = new ImageView(this);
					// Button size 72x50 for wide screens; the narrow branch replaces this object
					// with a 42x30 one.
					RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(72, 50);
					int     screenWidth = AdUtils.getInstance().getScreenWidth(BrowserActivity.this);
					String[] buttonNames = null;
					String[] buttonNamess;
					String[] buttonNamesss;
					String[] buttonNamessss;
					String[] buttonNamesssss;
					String[] buttonNamessssss;
					
					// Screens wider than 400 px use the _480 asset set and fixed sizes, narrower
					// ones the _240 set with a width-scaled logo.
					if(screenWidth > 400){
						// 高分辨率
						buttonNames = new String[3];
						/** 加载按钮前一步 **/
						buttonNames[0] = "pre_focus_480.png";
						// Back and forward get three images (focus, enabled, disabled) because
						// they are toggled between enabled and disabled; the other buttons get
						// two.
						buttonNames[1] = "pre_enable_480.png";
						buttonNames[2] = "pre_disable_480.png";
						buttonNamess = new String[3];
						/** 加载按钮下一步 **/
						buttonNamess[0] = "next_focus_480.png";
						buttonNamess[1] = "next_enable_480.png";
						buttonNamess[2] = "next_disable_480.png";
						buttonNamesss = new String[2];
						/** 刷新按钮 **/
						buttonNamesss[0] = "refresh_1_480.png";
						buttonNamesss[1] = "refresh_2_480.png";
						buttonNamessss = new String[2];
						/** 停止按钮 **/
						buttonNamessss[0] = "cancel_1_480.png";
						buttonNamessss[1] = "cancel_2_480.png";
						buttonNamesssss = new String[2];
						/** 跳转按钮 **/
						buttonNamesssss[0] = "jump_1_480.png";
						buttonNamesssss[1] = "jump_2_480.png";
						buttonNamessssss = new String[2];
						/** finish按钮 **/
						buttonNamessssss[0] = "finish_focus_480.png";
						buttonNamessssss[1] = "finish_default_480.png";
						
						// 处理logo图标
						paran.leftMargin = 5;
						InputStream logoStream = AdUtils.getInstance().openAsset(BrowserActivity.this,
							AdUtils.getInstance().resourcePrefix() + "browser_logo_480.png");
						Bitmap addImages = (BitmapFactory.decodeStream(logoStream));
						// The stream is closed right after decoding, once the bitmap has been read
						// from it.
						logoStream.close();
						logo.setImageBitmap(addImages);
						// Fixed 84x17 logo for the wide asset set.
						logoRegion.addView(logo, 84, 17);
					}
					else{
						// 低分辨率
						buttonNames = new String[3];
						/** 加载按钮前一步 **/
						buttonNames[0] = "pre_focus_240.png";
						buttonNames[1] = "pre_enable_240.png";
						buttonNames[2] = "pre_disable_240.png";
						buttonNamess = new String[3];
						/** 加载按钮下一步 **/
						buttonNamess[0] = "next_focus_240.png";
						buttonNamess[1] = "next_enable_240.png";
						buttonNamess[2] = "next_disable_240.png";
						buttonNamesss = new String[2];
						/** 刷新按钮 **/
						buttonNamesss[0] = "refresh_1_240.png";
						buttonNamesss[1] = "refresh_2_240.png";
						buttonNamessss = new String[2];
						/** 停止按钮 **/
						buttonNamessss[0] = "cancel_1_240.png";
						buttonNamessss[1] = "cancel_2_240.png";
						buttonNamesssss = new String[2];
						/** 跳转按钮 **/
						buttonNamesssss[0] = "jump_1_240.png";
						buttonNamesssss[1] = "jump_2_240.png";
						buttonNamessssss = new String[2];
						/** finish按钮 **/
						buttonNamessssss[0] = "finish_focus_240.png";
						buttonNamessssss[1] = "finish_default_240.png";
						// Replaces the shared button params, which is why the centering rule is
						// added only after this branch.
						logoParams = new RelativeLayout.LayoutParams(42, 30);
						
						// 处理logo图标
						InputStream logoStream = AdUtils.getInstance().openAsset(BrowserActivity.this,
							AdUtils.getInstance().resourcePrefix() + "browser_logo_240.png");
						Bitmap addImages = (BitmapFactory.decodeStream(logoStream));
						logoStream.close();
						paran.bottomMargin = 3;
						paran.leftMargin = 7;
						logo.setImageBitmap(addImages);
						// Integer division scales the logo in whole steps of the 240 base: a 320
						// px screen gives 320/240 = 1, so 30x11; since this branch only runs up to
						// 400 px, widths from 240 to 400 all give 30x11.
						logoRegion.addView(logo, (screenWidth / 240) * 30, (screenWidth / 240) * 11);
					}
					// Every button below shares this one object, so all of them are centered in
					// their slot.
					logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					// Back and forward start disabled; updateNavState enables them once the web
					// view has history in that direction.
					buttonPanel.addView(createButtonRow(4113, buttonNames, false, logoParams));
					buttonPanel.addView(createButtonRow(4114, buttonNamess, false, logoParams));
					{
						// Refresh and stop sit in one weighted slot with the same centered params,
						// so they overlap; refresh starts hidden and stop visible, matching a page
						// that is about to load.
						RelativeLayout rr = new RelativeLayout(this);
						layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
						rr.setLayoutParams(layoutParams);
						rr.addView(createButton(4115, buttonNamesss, true, View.GONE), logoParams);
						rr.addView(createButton(4118, buttonNamessss, true, View.VISIBLE), logoParams);
						buttonPanel.addView(rr);
					}
					buttonPanel.addView(createButtonRow(4116, buttonNamesssss, true, logoParams));
					buttonPanel.addView(createButtonRow(4117, buttonNamessssss, true, logoParams));
				}
			}
		} catch (Exception exception) {
			// Any failure while building the UI or reading assets is logged, reported by toast and
			// ends the activity through finish.
			exception.printStackTrace();		
			Toast.makeText(this, "资源设置有问题", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		webView = (AdWebView)findViewById(4119);
		// The listener is set before loadUrl, so the first page callbacks already reach this
		// activity.
		webView.setListener(this);
		webView.getSettings().setSupportZoom(true);
		webView.setVisibility(View.VISIBLE);
		// 设置将页面上小区域的内容放大进行整页显示
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
				// 支持插件
				webView.getSettings().setPluginsEnabled(true); 
				// 设置默认的固定宽度字体大小
				webView.getSettings().setDefaultFixedFontSize(2); 
				// 设置是否支持变焦
				webView.getSettings().setBuiltInZoomControls(true); 
				// 设置滚动轴是否覆盖内容
				webView.setHorizontalScrollbarOverlay(false); 
				webView.setHorizontalScrollBarEnabled(true);
				webView.setVerticalScrollBarEnabled(false); 
		
		try{
			// The page comes from the "url" intent extra; a load that throws only shows a toast
			// and leaves the activity open.
			webView.loadUrl(this.getIntent().getStringExtra("url"));
		}
		catch(Exception exception){
			Toast.makeText(this, "此页面无法显示", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy(){
		// The web view is released only if onCreate got as far as creating it.
		if(webView != null){
			webView.destroy();
		}
		super.onDestroy();
	}

	/*
         * If the page was opened in an external browser, close this
         * activity when the user comes back to it.
         */
	@Override
	public void onRestart() {
		super.onRestart();
		
		// Returning from the external browser closes this activity instead of showing the page
		// again.
		if (openedExternal) {
			finish();
		}
	}
	
}
