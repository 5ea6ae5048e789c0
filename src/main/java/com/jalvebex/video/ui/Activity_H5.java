/*
 * Shows a web page in a WebView under a title bar, building the URL from an intent extra or a
 * default server path, with the session token always appended. A WebViewClient keeps links on the
 * page's host or the server's host inside the view and sends any other link to an ACTION_VIEW
 * intent. The firstLoad flag and the view's tag ("ok" or "error") decide whether the spinner, the
 * web view or a status message is shown. Page script calls back through the object registered as
 * "kasEvent" to read session data, check login, open other screens, or pass share JSON, which
 * handler5 brings to the main thread for openPayPage. onMsg2 later hands the stored share values
 * to the base class's share helpers.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.showgirl.Activity_ShowGirl;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasShare;

import org.json.JSONObject;

/**H5页面的activity**/
public class Activity_H5 extends Activity_CategoryBase{
	private static final String TAG=KasLog.identity("Activity_H5");
	private String url=null;//h5的url
	private WebView webView=null;//webview
	private MyWebViewClient webViewClient=null;//处理页面跳转的
	/**
	 * Filled by openPayPage, which also copies it into KasConfigManager.pendingCount; onDestroy
	 * resets that counter to 0.
	 */
	private int eventId=0;//分享需要的 id
	private String shareUrl=null;//分享需要的 参数
	private String shareContent=null;//分享需要的 参数
	private String shareThumbnail=null;//分享需要的 参数
	private String shareThumbnailPath=null;//分享需要的 参数
	private String shareTitle=null;//分享需要的 参数
	/**
	 * Set only when the launching intent's action is the scheme action; finish and onPause read
	 * it.
	 */
	private boolean fromScheme=false;//是否从scheme开启
	/**
	 * While true, every page start hides the web view behind the spinner. It turns false after the
	 * first error-free finish, so later in-page navigations don't blank the screen; reloadPage
	 * sets it back to true.
	 */
	private boolean firstLoad=true;//第一次网页加载
	
	/** 
	 * 初始化activity
	 * 加载xml控件
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.context=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_page);
        Intent intent=this.getIntent();
		if(intent!=null)
		{
			String action=intent.getAction();
			if(action!=null)
			{
				if(action.equals("com.jalvebex.video.intent.scheme"))
				{
					fromScheme=true;
				}
			}

		}
		KasLog.d(TAG, "action="+intent.getAction()+"  mbFromScheme="+fromScheme);
        this.initViews();
        // When the config map exists, entry "9" is set to "0" and a TYPE_NOTIFY message with zero
        // arguments and no payload is sent through MsgManager.
        if(KasConfigManager.getInstance().valueMap!=null)
		{
			KasConfigManager.getInstance().valueMap.put("9", "0");
			Msg msg=new Msg(IMsg.TYPE.TYPE_NOTIFY, 0,0,null);
			MsgManager.getInstance().sendMessage(msg);
		}
	}

	/** 
	 * 初始化控件 
	 * */
	private void initViews() {
		Bundle bundle = this.getIntent().getExtras();
		String title=null;
		if(bundle!=null)
		{
			//title
			title=bundle.getString("com.jalvebex.video.videotitle");
		}
		// A missing or empty title extra falls back to R.string.str_action.
		if(title!=null&&title.length()>0)
		{
			this.initTitleBar(title);
		}
		else
		{
			this.initTitleBar(this.getString(R.string.str_action));
		}
		leftButton.setVisibility(View.INVISIBLE);

		headerImage=(ImageView)findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries the load through reloadPage.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				reloadPage();
			}			
		});
		statusText=(TextView)findViewById(R.id.tv_empty);
		loadingProgress=(ProgressBar)findViewById(R.id.pv_loading);
		String str=null;
		//URL
		if(bundle!=null)
		{
			str=bundle.getString("com.jalvebex.video.h5url");
		}
			if(str!=null&&str.length()>0)
			{
				url=str+((str.indexOf('?')>0)?"&":"?")+"token="+SNSManager.getInstance().getToken();
			}
			else
			{
				url = KasUtil.serverUrl + "/event-square-server/app/event/homepage.htm?apkSource="
						+ KasUtil.getApkSource(this) + "&token=" + SNSManager.getInstance().getToken();
			}
			KasLog.d(TAG, "url="+url);
			webView=(WebView)this.findViewById(R.id.web_view);
			webViewClient=new MyWebViewClient();
			webView.setWebViewClient(webViewClient);
			WebSettings webSettings=webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			JavascriptInterface object=new JavascriptInterface();
			// Exposes the JavascriptInterface methods to page script under the name kasEvent.
			webView.addJavascriptInterface(object, "kasEvent");
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条一点空间
			showStatus(false, null);
			// Without a network nothing is loaded: the web view is hidden and the no-network text
			// is shown until the user taps the header image.
			if(KasUtil.isNetworkAvailable())//有网络
			{
				if(url!=null&&url.length()>0)
				{
					webView.loadUrl(url);
				}
				else
				{
					webView.loadUrl("");
				}
			}
			else//无网络
			{
				if(webView!=null)this.webView.setVisibility(View.GONE);
				this.showStatus(true, this.getString(R.string.s_no_available_network));
			}

	}

	@Override
	public void finish() {
		super.finish();
		KasLog.d(TAG, "finishmbFromSchemem="+fromScheme);
		// A scheme launch also asks the application to finish its main activity, after this
		// activity has finished.
		if(fromScheme)
		{
			((VideoBoxApp) KasConfigManager.application).finishMainActivity(51);		
		}
	}

	/** 
	 * 重新加载页面
	 * */
	private void reloadPage()
	{
		if(KasUtil.isNetworkAvailable())
		{
			// Clearing the tag drops an earlier "error" flag, so onPageFinished won't show the
			// busy text again. If nothing was ever loaded (getUrl is null, for example after an
			// offline start), the stored url is loaded; otherwise the current page is reloaded.
			webView.setTag(null);
			firstLoad=true;
			if(webView.getUrl()==null)webView.loadUrl(url);
			else webView.reload();
		}
		else
		{
			if(webView!=null)this.webView.setVisibility(View.GONE);
			this.showStatus(true, this.getString(R.string.s_no_available_network));
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The WebView's own pause and resume follow the activity lifecycle.
		if(webView!=null)this.webView.onPause();
		// handleSchemeFinish runs only when the pause is part of finishing a scheme-launched
		// activity.
		if (this.isFinishing() && fromScheme)
		{
			KasUtil.handleSchemeFinish(context);
		}

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(webView!=null)this.webView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KasConfigManager.pendingCount = 0;
		if(this.webViewClient!=null)this.webViewClient=null;
		if(this.webView!=null)
		{
			// The view is blanked, emptied and destroyed, then nulled; the null checks elsewhere
			// in this class guard later callbacks.
			webView.loadUrl("");
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView=null;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet=false;

		// Back steps through the page history first; only when there is no history does the base
		// class handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView!=null&&webView.canGoBack())
		{
			webView.goBack();
			bRet=true;
		}
		else
		{
			bRet=super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
	//处理页面跳转的
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates on its own. Links on the current
			// page's host or the server host are loaded explicitly and tagged "ok", which clears
			// an earlier "error" flag. A link to another host, or one with no host, goes to
			// ACTION_VIEW. If no app can handle it, the exception is swallowed and the tap does
			// nothing.
			Uri target=Uri.parse(url);
			String host=target.getHost();
			if(host!=null&&(host.equals(Uri.parse(Activity_H5.this.url).getHost())||host.equals(Uri.parse(KasUtil.serverUrl).getHost())))
			{
				view.loadUrl(url);
				view.setTag("ok");
			}
			else
			{
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				}
				catch (Exception e)
				{
				}
			}
			return true;
			
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only the first load, or a load started by reloadPage, hides the view; later
			// navigations keep it visible.
			if(firstLoad)
			{
				showLoading(true);
				if(webView!=null)webView.setVisibility(View.GONE);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The tag is "error" when onReceivedError ran during this load. The spinner and status
			// are cleared first, and then one state is chosen. An error hides the view and shows
			// the busy text. Going offline shows the no-network text but leaves the view's
			// visibility unchanged.
			String flag=(String) view.getTag();
			showLoading(false);
			showStatus(false, null);
			if(KasUtil.isNetworkAvailable())
			{
				if(flag!=null&&flag.equals("error")){
					showStatus(true, getString(R.string.s_network_busy));
					if(webView!=null)webView.setVisibility(View.GONE);
				}
				else
				{
					// The view is made visible once, and firstLoad is cleared so later page starts
					// keep it on screen.
					if(webView!=null&&firstLoad)
					{
						webView.setVisibility(View.VISIBLE);
						firstLoad=false;
					}
				}
			}
			else
			{
				showStatus(true, getString(R.string.s_no_available_network));
			}
			
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			try
			{
				// stopLoading and clearView each sit in their own try, so a failure in either
				// still lets the "error" tag be set for onPageFinished.
				view.stopLoading();
			}
			catch (Exception e)
			{
			}
			
			try
			{
				view.clearView();
			}
			catch (Exception e)
			{
			}
			view.setTag("error");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}

	
	/**
	 * The handler is created with the activity, so its messages run on the main thread. 3301, 3302
	 * and 3303 switch between the spinner, the web view and the busy text, and 3304 carries share
	 * JSON from JavascriptInterface.share.
	 */
	private Handler handler5=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 3301:
				showLoading(true);
				if(webView!=null)webView.setVisibility(View.GONE);
				break;
			case 3302:
				showLoading(false);		
				showStatus(false, null);
				if(webView!=null)webView.setVisibility(View.VISIBLE);
				break;
			case 3303:
				showLoading(false);
				showStatus(true, getString(R.string.s_network_busy));
				if(webView!=null)webView.setVisibility(View.GONE);
				break;
			case 3304://分享对象
				openPayPage((String)msg.obj);
				break;
			}
		}
	};
	/**解析json 得到分享的必须数据**/
	private void openPayPage(String str)
	{
		try
		{
			// The share helper is created once and reused. Each field is overwritten only when its
			// key is present, so a key missing from a later call keeps the value from the previous
			// share. Invalid JSON is only logged, and the share content is not updated.
			if(shareHelper==null)shareHelper = new KasShare(this, Activity_H5.class);
			JSONObject object = new JSONObject(str);
			if (object.has("eventId"))
			{
				eventId = object.getInt("eventId");
				KasConfigManager.pendingCount = eventId;
			}
			if (object.has("title"))
			{
				shareTitle = object.getString("title");
			}
			if (object.has("content"))
			{
				shareContent = object.getString("content");
			}
			if (object.has("thumbnail"))
			{
				shareThumbnail = object.getString("thumbnail");
				if(shareThumbnail!=null&&shareThumbnail.length()>0)
				{
					// The thumbnail is downloaded on a new thread into its cache path, while
					// setShareContent below is called at once with that path.
					shareThumbnailPath=KasUtil.getCachePath(shareThumbnail);
					new Thread()
					{
						@Override
						public void run()
						{
							KasUtil.downloadFile(shareThumbnail, shareThumbnailPath);
						}
					}.start();
				}
			}
			if (object.has("url"))
			{
				shareUrl = object.getString("url");
			}
			shareHelper.setShareContent(String.valueOf(eventId), "300", shareUrl, shareTitle, shareContent, shareThumbnailPath, true, true, shareThumbnail);
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "share e="+e.toString());
		}
	}

	/**网页中的js的H5js类**/
	private final class JavascriptInterface
	{
		/**
		 * The WebView calls these methods from script on its own thread, not the main thread; this
		 * is why share posts to handler5 instead of touching the UI.
		 */
		public String getToken()//获取token
		{
			KasLog.d(TAG, "JavascriptInterface getToken");
			return SNSManager.getInstance().getToken();
		}
		public String getApkSource()//获取apkSource
		{
			KasLog.d(TAG, "JavascriptInterface getApkSource");
			return KasUtil.getApkSource(KasConfigManager.application);
		}
		public String getVersion()//获取版本
		{
			KasLog.d(TAG, "JavascriptInterface getVersion");
			return KasUtil.getVersionName(KasConfigManager.application);
		}
		
		/**分享h5对象**/
		public void share(String obj)
		{
			KasLog.d(TAG, "JavascriptInterface obj="+obj);
			if(handler5!=null)
			{
				Message msg=handler5.obtainMessage(3304);
				msg.obj=obj;
				handler5.sendMessage(msg);
			}
			
		}
		/**是否登录了**/
		public boolean isLogin()
		{
			KasLog.d(TAG, "JavascriptInterface isLogin");
			// Returns false and starts the login flow when the user is not logged in. If there is
			// no LoginManager, it returns false without starting a login.
			boolean bLogin=false;
			LoginManager manager=LoginManager.getInstance();
			if(manager!=null)
			{
				if(manager.isLoggedIn())
				{
					bLogin=true;
				}
				else
				{
					manager.login(false,0,Activity_H5.this);
				}
			}
			return bLogin;
		}
		/**跳转进各种页面**/
		public void switchView(String type,String objstr)
		{
			KasLog.d(TAG, "switchView name="+type+"  data="+objstr);
			// A null type returns at once, and an unknown type does nothing. In each branch a JSON
			// parse error is swallowed, so the fields stay null and that branch opens nothing.
			if (type == null)
			{
				return;
			}
			if(type.equals("login"))//登录
			{
				Intent intent = new Intent(context,  Activity_UserLogin.class);
				startActivity(intent);
			}
			else if(type.equals("channel"))//频道
			{
				String channelId=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("channelId"))
					{
						channelId=object.getString("channelId");
					}
				}
				catch (Exception e)
				{
				}
				if (channelId != null)
				{
					KasUtil.openChannel(context, channelId, (Bundle) null);
				}
			}
			else if(type.equals("video"))//视频
			{
				String id=null,value=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("itemId"))
					{
						id=object.getString("itemId");
					}
					if (object.has("itemType"))
					{
						value=object.getString("itemType");
					}
				}
				catch (Exception e)
				{
				}
				// itemType "1" opens an album, "0" m3u8, "2" or "3" a vid, and "5" an online
				// video. Any other value, for example "4", shows the new-version toast.
				if(value!=null&&id!=null)
				{
					if (value.equals("1"))
					{
						KasUtil.openAlbum(context, id, value);
					}
					else if (value.equals("0"))
					{
						KasUtil.openM3u8(context, id, value);
					}
					else if (value.equals("3")||value.equals("2"))
					{
						KasUtil.openVid(context, id, value);
					}
					else if (value.equals("5"))
					{
						KasUtil.openOnlineVideo(context, id, value);
					}
					else
					{
						Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(type.equals("subCategory"))
			{
				String cid=null,subcid=null,tagFlag=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("cid"))
					{
						cid=object.getString("cid");
					}
					if (object.has("subCid"))
					{
						subcid=object.getString("subCid");
					}
					
					if (object.has("tagFlag"))
					{
						tagFlag=object.getString("tagFlag");
					}
				}
				catch (Exception e)
				{
				}
				if(cid!=null)
				{
					// A cid of "23" opens Activity_ShowGirl and ignores subCid and tagFlag. Any
					// other cid opens Activity_Online with all three extras, where subcid and
					// tagflag may be null.
					if(cid.equals("23"))
					{
						Intent intent=new Intent(Activity_H5.this.context,Activity_ShowGirl.class);
						Activity_H5.this.context.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(Activity_H5.this.context, Activity_Online.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.cid", cid);
						bundle.putString("com.jalvebex.video.subcid", subcid);
						bundle.putString("com.jalvebex.video.tagflag", tagFlag);	
						intent.putExtras(bundle);					
						Activity_H5.this.context.startActivity(intent);
					}
				}
			}
			else if(type.equals("userProfile"))//进入用户主页
			{
				String uid=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("uid"))
					{
						uid=object.getString("uid");
					}
				}
				catch (Exception e)
				{
				}
				if(uid!=null&&uid.length()>0)KasUtil.openUserProfile(context,uid, (Bundle) null);
			}
			else if(type.equals("topic"))//跳到topic
			{
				String cid=null,val=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("channelId"))
					{
						cid=object.getString("channelId");
					}
					if (object.has("topicId"))
					{
						val=object.getString("topicId");
					}
				}
				catch (Exception e)
				{
				}
				if(cid!=null&&val!=null)KasUtil.openTopic(context, cid,val, null);
			}
			else if(type.equals("lineDetail"))//动态详情页
			{
				String id=null,value=null,uid=null;
				try
				{
					JSONObject object = new JSONObject(objstr);
					if (object.has("lineId"))
					{
						id=object.getString("lineId");
					}
					if (object.has("lineType"))
					{
						value=object.getString("lineType");
					}
					if (object.has("uid"))
					{
						uid=object.getString("uid");
					}
				}
				catch (Exception e)
				{
				}
				// Only lineId and lineType are required; uid may be passed as null.
				if(id!=null&&value!=null)
				{
					Intent intent = new Intent(Activity_H5.this.context, Activity_DynamicDetail.class);
					intent.putExtra("com.jalvebex.video.itemid", id);
					intent.putExtra("com.jalvebex.video.itemtype", value);
					intent.putExtra("com.jalvebex.video.userid", uid);
					Activity_H5.this.context.startActivity(intent);
				}
			}
		}
	}
	@Override
	public void onMsg2(IMsg msg) {
		// Access-info updates and weibo binding both pass the eventId and shareUrl that
		// openPayPage last stored, with share type "300"; share completion is forwarded to
		// forwardToShareClass for this activity.
		KasLog.i(TAG, "onMsg type: "+msg.getType());
		switch(msg.getType())
		{
		case TYPE_UPDATESNSACCESSINFO:
			forwardToShare(msg, 0, eventId, "300", shareUrl);
			break;
		case TYPE_BONDWEIBO:
			forwardToShare(msg, 0, eventId, "300", shareUrl);
			break;
		case TYPE_SNSSHARE_COMPLETE:
			forwardToShareClass(msg, Activity_H5.class);
			break;
		default:
			break;
		}
	}
}
