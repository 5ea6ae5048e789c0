/*
 * Handles points pages: when the credits listener hands over a URL, it makes sure the user is
 * logged in, then starts a new instance of this activity at a points URL built from the account
 * token, with the handed URL as a redirect. Login results arrive through onMsg2 only while the
 * activity is resumed, and are matched by the request tag 153. APK downloads go to
 * MarketDownloadMgr, and other downloads go to an external viewer.
 */
package com.jalvebex.video.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.webdownload.MarketDownloadMgr;

import java.net.URLEncoder;

/**
 * 积分领取界面
 */
public class Activity_RewardPoints extends CreditActivity implements IMsgCallback
{
	private static final String	LOG_TAG	= KasLog.makeTag("Activity_RewardPoints");

	/**
	 * Last URL handed over by the listener; openRewardPage appends it as an encoded redirectUrl,
	 * so it carries across the login round trip.
	 */
	private String pendingRedirectUrl = null;

	private String				msgRegistration	= null;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered only while resumed; the returned key is kept so that onPause can remove the
		// same callback.
		msgRegistration = MsgManager.getInstance().addCallback(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MsgManager.getInstance().removeCallback(msgRegistration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		a = new CreditsListener()
		{
			@Override
			public void a(WebView view, String url, String urlNewString, String type, String params)
			{

			}

			@Override
			public void a(WebView view, String url)
			{
				pendingRedirectUrl = url;
				LoginManager lm = LoginManager.getInstance();
				if (lm != null)
				{
					if(!lm.isLoggedIn())
					{
						// Tag 153 marks this login, so onMsg2 opens the page only for logins
						// started here.
						lm.login(false, 153, Activity_RewardPoints.this);
					}
					else
					{
						openRewardPage();
					}
				}
			}
		};
		l.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if( url != null ){
					// APK files go to the app's download manager; any other type is offered to
					// whichever app handles a VIEW intent for the URL.
					if( mimetype != null && mimetype.equalsIgnoreCase("application/vnd.android.package-archive")){
						Toast.makeText(Activity_RewardPoints.this, R.string.str_post_download, Toast.LENGTH_SHORT).show();
						MarketDownloadMgr.getInstance(KasConfigManager.application.getApplicationContext()).downloadApk(url);
					}
					else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles this download.
						}
					}
				}
			}
		});
	}



	@Override
	public void onMsg2(IMsg msg)
	{
		switch(msg.getType())
		{
		case TYPE_USERMANAGER_LOGIN:
			if( msg.getCode() == 0 )
			{
				switch( msg.getExtra() )
				{
				// Matches the tag passed to login in the listener above.
				case 153:
					openRewardPage();
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	private void openRewardPage(){
		Intent intent = new Intent();
		intent.setClass(this, Activity_RewardPoints.class);
		intent.putExtra("navColor", "#0acbc1");
		intent.putExtra("titleColor", "#ffffff");
		// The token goes into the query string, and pendingRedirectUrl is URL-encoded so that its
		// own query characters stay inside one parameter; for example, a=1&b=2 becomes
		// a%3D1%26b%3D2.
		String url = SNSManager.getInstance().pointsBaseUrl + "duiba/index.htm?token=" + SNSManager.getInstance().getToken();
		try
		{
			if( pendingRedirectUrl != null )
			{
				url += "&redirectUrl=" + URLEncoder.encode(pendingRedirectUrl, "UTF-8");
			}
			intent.putExtra("url", url);
		}catch(Exception e){}
		startActivity(intent);
		a(this);
	}
}
