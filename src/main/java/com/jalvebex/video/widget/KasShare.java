/*
 * Shares videos, web pages and reposts to Sina Weibo, QQ Weibo, WeChat, QQ and Qzone, and to an
 * in-app friend-dynamic feed. The show*Dialog methods build a list dialog from
 * KasGlobalDef.shareItems, whose rows hold a platform tag, a name string id and an icon id, and a
 * click dispatches on the tag to the shareTo* helpers. Weibo shares first pass through login,
 * binding or authorisation, which pendingAction and requestCode record, and finish in
 * SNSManager.share. The host feeds results back into bondComplete, shareComplete,
 * updateAccessInfoComplete and doPendingAction. WeChat, QQ and Qzone go straight to their SDKs,
 * using fields that showRepostDialog stores and that onShotComplete reuses.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_CaptureSelect;
import com.jalvebex.video.ui.floating.WeChatUtil;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要用于控制分享到其他微博等逻辑
 *
 */
public class KasShare {
	/**
	 * One list dialog is reused across calls. Because the repost layout has a different title and
	 * row set, the video and page dialogs rebuild the dialog whenever repostList says it holds
	 * that layout.
	 */
	private KasListViewDialog listDialog = null;
	private ShareToWeiboAdapter shareAdapter = null;
	private KasEditorDialog editorDialog = null;
	/**
	 * Used for dialogs, strings and toasts. The QQ and Qzone paths cast it to Activity, so those
	 * paths need an Activity context.
	 */
	private	Context context = null;
	private	Class<?> loginActivityClass = null;
	private	IWXAPI wxApi = null;	//微信分享的api
	/**
	 * Selects the step doPendingAction runs after Sina authorisation returns: 1 logs in, 4 binds
	 * Sina to the logged-in account, 7 refreshes Sina access info, and 0 does nothing.
	 */
	private	int	pendingAction = 0;	//延迟执行的消息
	/**
	 * shareToSina and shareToTencent set this from clip_position: "100" gives 149, "200" gives
	 * 150, and anything else, null included, gives 125. It is then passed to authorisation and to
	 * the calls in doPendingAction.
	 */
	private	int requestCode = 0;
	/**
	 * showVideoShareDialog sets this to true and showRepostDialog sets it to false. continueShare
	 * reads it to choose between the description editor and an immediate post.
	 */
	private	boolean	editorMode = false;	//在编辑分享模式
	/**
	 * While this is set, a Sina, QQ Weibo, WeChat or Qzone share with an empty URL is dropped and
	 * its ensureShareProgress is called. The repost cancel button also calls its finishIfEmpty.
	 */
	private	Activity_CaptureSelect captureActivity = null;
	
	/**
	 * Plain reposts keep the friend-dynamic credentials here and in openId. For a channel or topic
	 * repost (itemType set), the two fields hold the channel id and the topic id instead.
	 */
	private	String	accessToken = null;
	private	String	openId = null;
	private	String	itemType = null;	// "100" channel, "200" topic: the friend-dynamic row shares that item
	private	String	shareUrl = null;	//分享的URL
	private	String	shareTitle = null;	//分享的Title
	private	String	shareSummary = null;//分享的summary
	private	String	shotImageUrl = null;//截图的图片地址
	private	String	shareImageUrl = null;//分享的图标(skip)
	private	boolean	selfShare	= false;//是否是自己的分享
	/**
	 * Holds the tag of the row last clicked in the repost list. 1024 matches no tag, so
	 * onShotComplete does nothing until a row is picked. It is reset on every repost dialog and on
	 * its cancel.
	 */
	private	int		selectedShareType	= 1024;//选择的分享的类型
	/**
	 * Only the repost list reads this flag; the video and page lists always dismiss after a click.
	 */
	private boolean	dismissOnItemClick	= false;//点击的时候是否需要dismiss
	private boolean	repostList	= false;//listDialog holds the repost list
	
	/**
	 * Creates the WeChat API object once for each instance. The login activity class is kept for
	 * the Sina authorisation that shareToSina and shareComplete may start.
	 */
	public KasShare(Context context, Class<?> loginActivityCls) {
		this.context = context;
		this.loginActivityClass = loginActivityCls;
		//初始化微信分享api
		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");
	}

	/**
	 * Releases both dialogs and drops the references, so the next show call builds them anew.
	 */
	public void release() {
		if(editorDialog != null)
		{
			editorDialog.release();
			editorDialog = null;
		}
		if(listDialog!= null)
		{
			listDialog.release();
			listDialog = null;
		}
	}

	public void continueShare(int share_platform, final int video_id, final int clip_id,final String clip_position,final String share_isgoing) {
		// In editor mode the user writes a description first. Otherwise the site picked is shared at
		// once with its token: Tencent Weibo (2) and Qzone (-1) with QQ's, as the editor does, any other with Sina's.
		if(editorMode)
		{
			// The editor itself posts on OK. The platform value picks its title, its icon and the
			// token it uses.
			showShareEditor(share_platform,video_id,clip_id,clip_position,share_isgoing);
		}
		else
		{
			Toast.makeText(context, R.string.STR_START_SHARE, Toast.LENGTH_SHORT).show();
			String str_vid = null;
			if(video_id!=0)
				str_vid = String.valueOf(video_id);
			String str_cid = null;
			if(clip_id!=0)
				str_cid = String.valueOf(clip_id);
			// Worked cases: platform 2 posts as 2 with SNS type 1, and platform -1 posts as -1
			// with SNS type 2. Platform 1, or any other value, posts as 1 with type 0. A zero id
			// becomes a null string, so SNSManager receives no id for it.
			boolean qq = share_platform == 2 || share_platform == -1;
			String[] tokenInfo = qq ? SharedPreference_Manager.getInstance().getQqAuth() : SharedPreference_Manager.getInstance().getSinaAuth();
			// tokenInfo index 1 goes before index 0, the same order every other share call in this
			// class uses.
			SNSManager.getInstance().share(str_vid, str_cid, clip_position, qq ? share_platform : 1, tokenInfo[1], tokenInfo[0], null, qq ? (share_platform == 2 ? 1 : 2) : 0, share_isgoing);
		}
	}
	
	public void showVideoShareDialog(final int video_id, final int clip_id, final String clip_position, 
			final String share_isgoing, final String title, final String summary, final String imageUrl) {
		// With this set, a later continueShare call (for example after binding finishes) opens the
		// editor instead of posting directly.
		editorMode = true;
		// The repost list has different rows and a different title, so it is discarded rather than
		// reused.
		if(listDialog != null && repostList) {
			listDialog.release();
			listDialog = null;
		}
		if(listDialog == null) {
			repostList = false;
			listDialog = new KasListViewDialog(context);
			listDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE));
			int length = KasGlobalDef.shareItems.length;
			String[] names = new String[length];
			int[] imageResIDs = new int[length];
			int[] values = new int[length];
			for(int i = 0; i < length; i++) {
				names[i] = context.getString(KasGlobalDef.shareItems[i][1]);	
				imageResIDs[i] = KasGlobalDef.shareItems[i][2];
				// Row values: 1 means usable (a bound Weibo, or WeChat, QQ or Qzone, which need no
				// binding), 0 means an unbound Weibo, and -1 means any other tag.
				if (KasGlobalDef.shareItems[i][0] == 1) {
					values[i] = SharedPreference_Manager.getInstance().isSinaWeiboBond() ? 1 : 0;
				} else if (KasGlobalDef.shareItems[i][0] == 2) {
					values[i] = SharedPreference_Manager.getInstance().isQqBond() ? 1 : 0;
				} else if (KasGlobalDef.shareItems[i][0] == -3 || 
						KasGlobalDef.shareItems[i][0] == -2 ||
						KasGlobalDef.shareItems[i][0] == -1 ||
						KasGlobalDef.shareItems[i][0] == -4){
					values[i] = 1; //微信、qq分享，默认设为1
				}else
					values[i] = -1;
			}
			this.shareAdapter = new ShareToWeiboAdapter(context, names, imageResIDs, values);
			listDialog.setAdapter(this.shareAdapter);
			listDialog.setDividerResource(R.drawable.dialog_divider);
		}

		// Recomputed on every show, even right after the list is built, so a reused dialog
		// reflects bindings made since it was created.
		int length = KasGlobalDef.shareItems.length;
		int[] values = new int[length];
		for(int i = 0; i < length; i++) {
			if (KasGlobalDef.shareItems[i][0] == 1){//新浪微博
				values[i] = SharedPreference_Manager.getInstance().isSinaWeiboBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[i][0] == 2) {//qq微博
				values[i] = SharedPreference_Manager.getInstance().isQqBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[i][0] == -3 || 
					KasGlobalDef.shareItems[i][0] == -2 || 
					KasGlobalDef.shareItems[i][0] == -1 || 
					KasGlobalDef.shareItems[i][0] == -4){
				values[i] = 1; //微信、qq分享，默认设为1
			} else
				values[i] = -1;
		}
		this.shareAdapter.setValues(values);

		// The click handler is replaced on every show so that it captures this call's ids, URL,
		// title and image.
		listDialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener() {
			@Override
			public void onItemClick(DialogInterface dialog, View view, int position) {
				if (position >= 0 && position < KasGlobalDef.shareItems.length) {
					int iTag = KasGlobalDef.shareItems[position][0];
					// Reported before dispatch with the numeric ids and null string ids; the page
					// dialog does the reverse.
					KasUtil.reportShareClick(clip_id, video_id, iTag, null, null);
					switch(iTag){
					case 1:
						// Because bShareNow is true, Sina and QQ Weibo open the description editor
						// once the account is ready, instead of posting straight away.
						shareToSina(video_id,clip_id,clip_position,context,loginActivityClass,share_isgoing,true);
						break;
					case 2:
						shareToTencent(video_id,clip_id,clip_position,context,1,share_isgoing,true);
						break;
					case -3://微信分享
					case -2:
					{
						String shareStr = share_isgoing;
						if(shareStr == null || shareStr.length() <= 0)
							shareStr = KasUtil.buildShareUrl(3, String.valueOf(clip_id), clip_position, String.valueOf(video_id));
						// Puts the image into ImageLoader's cache so that loadCachedBitmap can
						// turn it into the WeChat thumbnail.
						KasUtil.cacheImage(imageUrl);
						// Tag -2 maps to auto true (friend chat) and tag -3 to auto false
						// (timeline), following shareToWeixin's parameter doc.
						shareToWeixin((iTag==-2 ? true : false), title, summary, shareStr, imageUrl);
					}
						break;
					case -4://QQ分享
					{
						String shareStr = share_isgoing;
						if(shareStr == null || shareStr.length() <= 0)
							shareStr = KasUtil.buildShareUrl(2, String.valueOf(clip_id), clip_position, String.valueOf(video_id));
						shareToQQ(title, summary, shareStr, imageUrl);
						break;
					}
					case -1://Qzone分享
					{
						String shareStr = share_isgoing;
						if(shareStr == null || shareStr.length() <= 0)
							shareStr = KasUtil.buildShareUrl(2, String.valueOf(clip_id), clip_position, String.valueOf(video_id));
						shareToQzone(title, summary, shareStr, imageUrl);
						break;
					}
					default:
						break;
					}
				}
				
				// The list is dismissed after every click, including clicks on positions outside
				// shareItems.
				listDialog.dismiss();
			}
		});
		listDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener() {
			@Override
			public void onClick2(View view) {
			}
		});
		listDialog.showDialog();
	}
	
	/**
	 * Shows the same list as showVideoShareDialog, for a page whose ids arrive as strings. It
	 * leaves editorMode unchanged, and its Weibo rows post directly with bShareNow false.
	 */
	public void showPageShareDialog(final String video_id, final String clip_id, final String clip_position, final String share_isgoing
			, final String title, final String summary, final String extra, final String imageUrl) {
		if(listDialog != null && repostList) {
			listDialog.release();
			listDialog = null;
		}
		if(listDialog == null) {
			repostList = false;
			listDialog = new KasListViewDialog(context);
			listDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE));
			int length = KasGlobalDef.shareItems.length;
			String[] names = new String[length];
			int[] imageResIDs = new int[length];
			int[] values = new int[length];
			for(int i = 0; i < length; i++) {
				names[i] = context.getString(KasGlobalDef.shareItems[i][1]);	
				imageResIDs[i] = KasGlobalDef.shareItems[i][2];
				if (KasGlobalDef.shareItems[i][0] == 1) {
					values[i] = SharedPreference_Manager.getInstance().isSinaWeiboBond() ? 1 : 0;
				} else if (KasGlobalDef.shareItems[i][0] == 2) {
					values[i] = SharedPreference_Manager.getInstance().isQqBond() ? 1 : 0;
				} else if (KasGlobalDef.shareItems[i][0] == -3 || 
						KasGlobalDef.shareItems[i][0] == -2 ||
						KasGlobalDef.shareItems[i][0] == -1 ||
						KasGlobalDef.shareItems[i][0] == -4){
					values[i] = 1; //微信、qq分享，默认设为1
				}else
					values[i] = -1;
			}
			this.shareAdapter = new ShareToWeiboAdapter(context, names, imageResIDs, values);
			listDialog.setAdapter(this.shareAdapter);
			listDialog.setDividerResource(R.drawable.dialog_divider);
		}

		int length = KasGlobalDef.shareItems.length;
		int[] values = new int[length];
		for(int i = 0; i < length; i++) {
			if (KasGlobalDef.shareItems[i][0] == 1){//新浪微博
				values[i] = SharedPreference_Manager.getInstance().isSinaWeiboBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[i][0] == 2) {//qq微博
				values[i] = SharedPreference_Manager.getInstance().isQqBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[i][0] == -3 || 
					KasGlobalDef.shareItems[i][0] == -2 || 
					KasGlobalDef.shareItems[i][0] == -1 || 
					KasGlobalDef.shareItems[i][0] == -4){
				values[i] = 1; //微信、qq分享，默认设为1
			} else
				values[i] = -1;
		}
		this.shareAdapter.setValues(values);
		
		listDialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener() {
			@Override
			public void onItemClick(DialogInterface dialog, View view, int position) {
				if (position >= 0 && position < KasGlobalDef.shareItems.length) {
					int iTag = KasGlobalDef.shareItems[position][0];
					// Ids are reported here as strings, with zeros in the numeric slots.
					KasUtil.reportShareClick(0, 0, iTag, clip_id, video_id);
					switch(iTag) {
					case 1:
						// KasUtil.toInt turns the string ids into the ints the Weibo helpers
						// expect. share_isgoing is passed as it is, and no fallback URL is built
						// here when it is empty.
						shareToSina(KasUtil.toInt(video_id), KasUtil.toInt(clip_id), clip_position, context,loginActivityClass,share_isgoing,false);
						break;
					case 2:
						shareToTencent(KasUtil.toInt(video_id), KasUtil.toInt(clip_id), clip_position, context,1,share_isgoing,false);
						break;
					case -3:		//微信分享
					case -2:
						// Unlike the video dialog, this path neither caches the image first nor
						// builds a URL. The WeChat thumbnail is therefore used only if ImageLoader
						// already holds the image.
						shareToWeixin((iTag==-2 ? true : false ), title, summary, share_isgoing, imageUrl);
						break;
					case -4:	//QQ分享
						shareToQQ(title, summary, share_isgoing, imageUrl);
						break;
					case -1:		//Qzone分享
						shareToQzone(title, summary, share_isgoing, imageUrl);
						break;
					default:
						break;
					}
				}
				
				listDialog.dismiss();
			}
		});
		listDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener() {
			@Override
			public void onClick2(View view) {
			}
		});
		listDialog.showDialog();
	}

	/**
	 * Works out what a Sina share still needs. If the user is not logged in, it stores
	 * pendingAction 1 and starts Sina authorisation, so that doPendingAction logs in afterwards.
	 * If the user is logged in without a Sina binding, it stores 4, so that doPendingAction binds.
	 * Otherwise it clears pendingAction and either opens the editor (bShareNow) or posts at once
	 * with the stored Sina token.
	 */
	private void shareToSina(int video_id, int clip_id, String clip_position, Context mContext,Class<?> loginActivity,String share_isgoing,boolean bShareNow)
	{
		// An empty URL while a capture activity is attached is treated as a cancelled share.
		if( (captureActivity!=null) && (share_isgoing == null || share_isgoing.length() == 0) )
		{
			//用户取消这次分享
			captureActivity.ensureShareProgress();
			return;
		}
		LoginManager mLoginManager = LoginManager.getInstance();
		if(mLoginManager!=null)
		{
			if(clip_position!=null && clip_position.equals("100"))
			{
				requestCode = 149;
			}
			else if(clip_position!=null && clip_position.equals("200"))
			{
				requestCode = 150;
			}
			else
			{
				requestCode = 125;
			}
			if(!mLoginManager.isLoggedIn())
			{
				pendingAction = 1;
				WeiboManager.getInstance().authorizeSina(mContext,loginActivity);
			}
			else//登录后
			{
				// With login type 1 the binding step is skipped, even when the Sina bond flag is
				// false.
				if(SharedPreference_Manager.getInstance().getLoginType()!=1 && !SharedPreference_Manager.getInstance().isSinaWeiboBond())
				{
					pendingAction = 4;
					WeiboManager.getInstance().authorizeSina(mContext,loginActivity);
				}
				else
				{
					pendingAction = 0;
					if(bShareNow)
						showShareEditor(1, video_id, clip_id, clip_position, share_isgoing);
					else
					{
						Toast.makeText(context, R.string.STR_START_SHARE, Toast.LENGTH_SHORT).show();
						String str_vid = null;
						if(video_id!=0)
							str_vid = String.valueOf(video_id);
						String str_cid = null;
						if(clip_id!=0)
							str_cid = String.valueOf(clip_id);
						String[] tokenInfo = SharedPreference_Manager.getInstance().getSinaAuth();
						SNSManager.getInstance().share(str_vid, str_cid, clip_position, 1, tokenInfo[1], tokenInfo[0], null, 0, share_isgoing);
					}
				}
			}
		}
	}
	/**
	 * Works like shareToSina, for QQ Weibo (nWeiboType 1) or Qzone (nWeiboType 2), but records no
	 * pendingAction. Instead it passes WeiboManager.authorize a mode that encodes the case and the
	 * target: 2 or 3 when not logged in, and 5 or 6 when logged in without a QQ binding. The
	 * larger number is used for nWeiboType 2.
	 */
	private void shareToTencent(int video_id,int clip_id, String clip_position, Context mContext,int nWeiboType,String share_isgoing,boolean bShareNow)
	{
		if( (captureActivity!=null) && (share_isgoing == null || share_isgoing.length() == 0) )
		{
			//用户取消这次分享
			captureActivity.ensureShareProgress();
			return;
		}

		LoginManager mLoginManager = LoginManager.getInstance();
		if(mLoginManager!=null)
		{
			if(clip_position!=null && clip_position.equals("100"))
			{
				requestCode = 149;
			}
			else if(clip_position!=null && clip_position.equals("200"))
			{
				requestCode = 150;
			}
			else
			{
				requestCode = 125;
			}
			if(!mLoginManager.isLoggedIn())
			{
				if(nWeiboType == 2)
					WeiboManager.getInstance().authorize(mContext,3, requestCode);
				else
					WeiboManager.getInstance().authorize(mContext,2, requestCode);
			}
			else//登录后
			{
				// Login types 2 and -1 skip the binding check, just as type 1 does for Sina.
				if(SharedPreference_Manager.getInstance().getLoginType()!=2 && SharedPreference_Manager.getInstance().getLoginType()!= -1
						&& !SharedPreference_Manager.getInstance().isQqBond())
				{
					if(nWeiboType == 2)
						WeiboManager.getInstance().authorize(mContext,6, requestCode);
					else
						WeiboManager.getInstance().authorize(mContext,5, requestCode);
				}
				else
				{
					if(bShareNow)
					{
						if(nWeiboType == 2)
							showShareEditor(-1, video_id, clip_id, clip_position, share_isgoing);
						else
							showShareEditor(2, video_id, clip_id, clip_position, share_isgoing);
					}
					else
					{
						// Worked case: nWeiboType 1 posts as platform 2 with SNS type 1, and
						// nWeiboType 2 posts as -1 with SNS type 2. These are the same pairs
						// continueShare sends.
						int isqq = 2;
						if(nWeiboType == 2)
							isqq = -1;
						Toast.makeText(context, R.string.STR_START_SHARE, Toast.LENGTH_SHORT).show();
						String[] tokenInfo = SharedPreference_Manager.getInstance().getQqAuth();
						String str_vid = null;
						if(video_id!=0)
							str_vid = String.valueOf(video_id);
						String str_cid = null;
						if(clip_id!=0)
							str_cid = String.valueOf(clip_id);
						SNSManager.getInstance().share(str_vid, str_cid, clip_position, isqq, tokenInfo[1], tokenInfo[0], null, nWeiboType, share_isgoing);
					}
				}
			}
		}
	}

	/**
	 * A bitmap of its own (the caller recycles it) of the image that KasUtil.cacheImage had
	 * ImageLoader fetch for url, or null when ImageLoader holds none.
	 */
	private static Bitmap loadCachedBitmap(String url) {
		// Returns null when ImageLoader was never initialised, since its caches cannot be queried
		// then.
		if (url == null || !ImageLoader.getInstance().isInited())
			return null;
		// The disc copy is tried first, because decoding it yields a new bitmap that the caller
		// may recycle freely.
		File file = ImageLoader.getInstance().getDiscCache().get(url);
		if (file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return bitmap;
		}
		// A memory-cache hit is copied, not returned, because shareToWeixin recycles what it gets,
		// and the bitmap ImageLoader holds must stay usable. A null config is replaced by
		// ARGB_8888.
		List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		for (Bitmap bitmap : cached) {
			if (bitmap != null && !bitmap.isRecycled())
				return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return null;
	}

	/**
	 * Runs once a screenshot is ready. The web URL and the first shot's title and image replace
	 * the share fields, and shareImageUrl is cleared. Then the platform picked earlier in the
	 * repost list is shared. With the icon cleared, Qzone takes its no-image branch and WeChat
	 * sends the default thumbnail. Missing or empty shot info leaves the old fields in place, but
	 * the dispatch still runs.
	 */
	public void onShotComplete(final ShotManager.completeinfo mFullListInfo) {
		if (mFullListInfo != null && mFullListInfo.shots != null && mFullListInfo.shots.size() > 0 && mFullListInfo.webUrl != null) {
			ShotInfo mShotInfo = mFullListInfo.shots.get(0);
			if (mShotInfo != null) {
				shareUrl = mFullListInfo.webUrl;
				shareTitle = mShotInfo.title;
				shotImageUrl = mShotInfo.imageUrl;
				shareImageUrl = null;
			}
		}
		
		// 1024, the value left by showRepostDialog or by a cancel, matches no case, so nothing is
		// shared. Zero ids and a null position make the Weibo helpers use request code 125.
		switch (selectedShareType)
		{
		case 1:
			shareToSina(0, 0, null, context,loginActivityClass,shareUrl,false);
			break;
		case 2:
			shareToTencent(0, 0, null, context,1,shareUrl,false);
			break;
		case -3:		//微信分享
		case -2:
			shareToWeixin((-2==selectedShareType ? true : false), shareTitle, shareSummary, shareUrl, shareImageUrl);
			break;
		case -1:		//Qzone分享
			shareToQzone(shareTitle, shareSummary, shareUrl, shareImageUrl);
			break;
		case 0: {
			if (accessToken != null && openId != null)
			{
				// Case 0 posts to the friend feed only when both stored credentials are present.
				SNSManager.getInstance().share(null, null, null, 0, accessToken, openId, null, 0, shareUrl);
			} 
		}
		break;
		default:
			break;
		}
	}
	
	/** 分享到QZONE
	 */
	private void shareToQzone(String bitmapTitle, String description, String strCQRcode, String strShareIcon) {
		if( (captureActivity!=null) && (strCQRcode == null || strCQRcode.length() == 0) )
		{
			captureActivity.ensureShareProgress();
			return;
		}
		// refer classifies the URL by path segment. Any match appends ?_s=2; for example,
		// .../channel/9 becomes .../channel/9?_s=2. A URL with none of the segments is sent
		// unchanged.
		int refer = 0 ;
		if(strCQRcode.contains("/screenshot/"))
			refer = 1;
		else if(strCQRcode.contains("/comment/"))
			refer = 2;
		else if( strCQRcode.contains("/channel/") || strCQRcode.contains("/topic/") )	//自媒体主页、专题
			refer = 3;
		else if( strCQRcode.contains("/vtopic/") )	//自媒体视频专题
			refer = 4;
		if( 0 != refer && (1 == refer || 2 == refer || 3 == refer || 4 == refer) )
		{
			strCQRcode = strCQRcode + "?_s=2";
		}
		KasLog.debug("KasShare", "share2Qzone: " + strCQRcode);
		final Bundle mParams =  new Bundle();
        mParams.putInt("req_type", 1);
        mParams.putString("title", bitmapTitle);
        mParams.putString("summary", description);
        mParams.putString("targetUrl", strCQRcode);
        // Qzone is requested only when an image URL exists, and that URL goes in as a one-element
        // list. Otherwise the user gets a not-supported toast.
        if(strShareIcon!=null && strShareIcon.length() > 0) {
        	//设置图片连接
        	ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(strShareIcon);
            mParams.putStringArrayList("imageUrl", imageUrls);
	  		   // A Tencent instance is created for each share. The listener reports the outcome
	  		   // only and does not retry.
	  		   Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	  		   mTencent.shareToQzone((Activity)context, mParams, new IUiListener() {
		    		@Override
		    		public void onCancel() {
		    			KasLog.error("KasShare", "oncancel" );
		    		}
		    		
		    		@Override
		    		public void onComplete(Object response) {
		    			KasLog.debug("KasShare", "onComplete:" + response);
		    			if(response != null)
		    			{
		    				JSONObject jsonObj = (JSONObject) response;
		    				try {
		    					// A ret of 0 means success. When KasConfigManager.pendingCount is
		    					// positive, a result dialog replaces the toast, with share type -1
		    					// on success and 2 on failure; showShareResultDialog maps both to
		    					// 2.
		    					int ret = jsonObj.getInt("ret");
		    					if( ret == 0 )
		    					{
		    					    if(KasConfigManager.pendingCount > 0)
					    			    	KasShare.showShareResultDialog(context, 0, -1);
					    			    else
					    			    	Toast.makeText(context, R.string.STR_SHARE_SUCCEED, Toast.LENGTH_SHORT).show();
		    					}
		    					else
		    					{
		    						if(KasConfigManager.pendingCount > 0)
					    			    	KasShare.showShareResultDialog(context, 1, 2);
					    			    else		    						
		    							if(jsonObj.has("msg"))
		    								Toast.makeText(context, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
		    					}
			    			} catch (JSONException e) {
								e.printStackTrace();
							}
		    			}
		    		}
		    		
		    		@Override
		    		public void onError(UiError e) {
		    			Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		    		}
		    	});
        }
        else
        {
        	// 没有图片时不支持分享
			Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * 分享到微信
	 * @param auto true为分享给好友会话，false为分享到朋友圈
	 * @param title
	 * @param description
	 * @param weburl
	 * @param imageurl
	 * @return
	 */
	private boolean shareToWeixin(boolean auto, String title, String description, String weburl, String imageurl) {
		boolean result = false;
		if( (captureActivity!=null) && (weburl == null || weburl.length() == 0) )
		{
			captureActivity.ensureShareProgress();
		}
		else if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, context.getString(R.string.STR_NO_WEIXIN), Toast.LENGTH_SHORT).show();
		} else {
			int wxSdkVersion = wxApi.getWXAppSupportAPI();
			// The version check applies only to timeline sharing, where auto is false.
			if(!auto && wxSdkVersion < 553779201) {
				Toast.makeText(context, context.getString(R.string.STR_WEIXIN_LOW), Toast.LENGTH_SHORT).show();
			} else {
				if (weburl != null && weburl.length() != 0) {
					KasLog.debug("KasShare", "weburl="+weburl);
					// refer picks the title scheme. A plain URL (0) keeps the caller's title and
					// description when they are non-empty. For kinds 1 to 4, a chat share uses a
					// fixed label as title and the caller's title as description, a timeline share
					// uses the caller's title (or the label when null), and the URL gains ?_s=3.
					// Example: auto false, title null, .../comment/7 gives the comment label and
					// .../comment/7?_s=3.
					int refer = 0;
					if(weburl.contains("/screenshot/"))
						refer = 1;	                
					else if(weburl.contains("/comment/"))
						refer = 2;
					else if( weburl.contains("/channel/") || weburl.contains("/topic/") )	//自媒体主页、专题
						refer = 3;
					else if( weburl.contains("/vtopic/") )	//自媒体视频专题
						refer = 4;
					WXMediaMessage msg = new WXMediaMessage();
					if( refer == 0 )
					{
						if( title != null && title.length() > 0 )
							msg.title = title;
						if( description != null && description.length() > 0 )
							msg.description = description;
					}
					else if( 1 == refer )//截屏节点
					{
						if(auto)
						{
							msg.title = context.getString(R.string.str_wx_screenshot);
							msg.description = title;
						}
						else
						{
							msg.title = title == null ? context.getString(R.string.str_wx_screenshot) : title;
						}
						weburl = weburl + "?_s=3";
					}
					else if ( 2==refer )//评论节点
					{
						if(auto)
						{
							msg.title = context.getString(R.string.str_wx_comment);
							msg.description = title;
						}
						else
						{
							msg.title = title == null ? context.getString(R.string.str_wx_comment) : title;
						}
						weburl = weburl + "?_s=3";
					}
					else if ( 3 == refer )//自媒体主页
					{
						if(auto)
						{
							msg.title = context.getString(R.string.str_wx_wemedia);
							msg.description = title;
						}
						else
						{
							msg.title = title == null ? context.getString(R.string.str_wx_wemedia) : title;
						}
						weburl = weburl + "?_s=3";
					}
					else if ( 4 == refer )//自媒体视频专题
					{
						if(auto)
						{
							msg.title = context.getString(R.string.str_wx_subject);
							msg.description = title;
						}
						else
						{
							msg.title = title == null ? context.getString(R.string.str_wx_subject) : title;
						}
						weburl = weburl + "?_s=3";
					}
					// The caller owns bi, since it is a fresh decode or a copy, so recycling it
					// here leaves ImageLoader's cache intact.
					final Bitmap bi = loadCachedBitmap(imageurl);				
					if (bi != null) {
						int width = bi.getWidth();
						int height = bi.getHeight();
						final Bitmap bmpTemp;
						//截取图片				        	
						if (width > height) {
							bmpTemp = Bitmap.createBitmap(bi, (width - height) / 2, 0, height, height);
							bi.recycle();
						} else if (width < height) {
							bmpTemp = Bitmap.createBitmap(bi, 0, (height - width) / 2, width, width);
							bi.recycle();
						} else {
							bmpTemp = bi;
						}
						// createScaledBitmap can return its source when the size already matches,
						// so the source is recycled only when a new bitmap was made.
						final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTemp, 120, 120, true);
						if (thumbBmp != bmpTemp)
							bmpTemp.recycle();
						msg.thumbData = WeChatUtil.compressBitmap(thumbBmp, true, Bitmap.CompressFormat.JPEG);
					} else {						
						// Without a cached image, the bundled default thumbnail is sent,
						// compressed as PNG rather than JPEG.
						final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_wx_thumb);
						msg.thumbData = WeChatUtil.compressBitmap(bmp, true, Bitmap.CompressFormat.PNG);
					}
					
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = weburl;
					msg.mediaObject = webpage;					
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = KasUtil.buildTransaction("webpage");
					req.message = msg;
					// Scene 0 is sent for chat (auto true) and scene 1 for the timeline.
					req.scene = auto ? 0 : 
						1;
					result = wxApi.sendReq(req);
				} else {
					KasLog.error("KasShare", "no weburl can not share");
				}
			}			
		}
		return result;
	}
	
	/**
	 * Shares a link card to QQ. Unlike the other helpers, it makes no capture-activity check and
	 * sends even when the image URL is null or empty. An empty title falls back to the summary. On
	 * success or failure it shows a toast, or a result dialog tagged -4 while an event is pending;
	 * cancel does nothing.
	 */
	private void shareToQQ(String bitmapTitle, String endResResult,
			String strCQRcode, String strShareIcon) {
		Bundle mParams =  new Bundle();
		String strTitle = "";
		if(bitmapTitle == null || bitmapTitle.length() == 0)
		{
			strTitle = endResResult;
		}else
		{
			strTitle = bitmapTitle;
		}
		mParams.putInt("req_type", 1);
		mParams.putString("title", strTitle);
		mParams.putString("summary", endResResult);
		mParams.putString("targetUrl", strCQRcode);
		mParams.putString("imageUrl", strShareIcon);
		mParams.putString("appName", context.getString(R.string.app_name));
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

		mTencent.shareToQQ((Activity)context, mParams, new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				Toast.makeText(context, R.string.str_share_failed,Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Object response) {
				KasLog.debug("KasShare", "onComplete:" + response);
				if(response != null)
    			{
    				JSONObject jsonObj = (JSONObject) response;
    				try {
    					int ret = jsonObj.getInt("ret");
    					if( ret == 0 )
    					{
    					    if(KasConfigManager.pendingCount > 0)
			    			    	KasShare.showShareResultDialog(context, 0, -4);
			    			    else
			    			    	Toast.makeText(context, R.string.STR_SHARE_SUCCEED, Toast.LENGTH_SHORT).show();
    					}
    					else
    					{
    						if(KasConfigManager.pendingCount > 0)
			    			    	KasShare.showShareResultDialog(context, 1, -4);
			    			    else		    						
    							if(jsonObj.has("msg"))
    								Toast.makeText(context, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
    					}
	    			} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
			}

			@Override
			public void onCancel() {
			}
		});
	}	
	
	private void showShareEditor(final int nWeiboType, final int video_id, final int clip_id , final String clip_position,final String share_isgoing) {
		// The dialog is built once. Its title, icon and OK handler are reset on every call, so the
		// handler captures this share's ids and URL.
		if(editorDialog == null) {
			editorDialog = new KasEditorDialog(context);
			editorDialog.hideBriefDescription();
			editorDialog.setOnKasEditorCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
				@Override
				public void onCancelClick(View view) {
				}
			});
		}
		// nWeiboType 1 shows the Sina title and icon, 2 the QQ Weibo ones, -1 the Qzone ones, and
		// any other value only the base title with no icon.
		if(nWeiboType == 1)
		{
			editorDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE) + context.getString(R.string.str_sina_weibo));
			editorDialog.setIcon(R.drawable.dlg_sina_icon);
		}
		else if(nWeiboType == 2)
		{
			editorDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE) + context.getString(R.string.str_qq_weibo));
			editorDialog.setIcon(R.drawable.dlg_qq_icon);
		}
		else if(nWeiboType == -1)
		{
			editorDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE) + context.getString(R.string.str_qq_space));
			editorDialog.setIcon(R.drawable.dlg_qq_space_icon);
		}
		else
		{
			editorDialog.setTitleText(context.getString(R.string.STR_SHARE_WEIBO_TITLE));
			editorDialog.hideIcon();
		}

		editorDialog.setOnKasEditorOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
			@Override
			public void onOkClick(View view) {
				editorDialog.dismiss();
				Toast.makeText(context, R.string.STR_START_SHARE, Toast.LENGTH_SHORT).show();
				String str_des = editorDialog.getBriefDescription();
				String str_vid = null;
				if(video_id!=0)
					str_vid = String.valueOf(video_id);
				String str_cid = null;
				if(clip_id!=0)
					str_cid = String.valueOf(clip_id);
				// Token and SNS type follow nWeiboType: 1 uses the Sina token with type 0, 2 uses
				// the QQ token with type 1, and -1 uses the QQ token with the default type 2.
				String[] tokenInfo = null;
				int nSNSType = 2;
				if(1 == nWeiboType)
				{
					tokenInfo = SharedPreference_Manager.getInstance().getSinaAuth();
					nSNSType = 0;
				}
				else if(2 == nWeiboType)
				{
					tokenInfo = SharedPreference_Manager.getInstance().getQqAuth();
					nSNSType = 1;
				}
				else if(-1 == nWeiboType)
				{
					tokenInfo = SharedPreference_Manager.getInstance().getQqAuth();
				}
				else
				{
					nSNSType = 0;
				}
				SNSManager.getInstance().share(str_vid, str_cid, clip_position, nWeiboType, tokenInfo[1], tokenInfo[0], str_des, nSNSType, share_isgoing);
			}
		});
		editorDialog.setHint(context.getString(R.string.STR_SHARE_WEIBO_HINT));
		editorDialog.showDialog();
	}

	public void showRepostDialog(String _accessToken, String _openId,
			String _shareUrl, String _shareTitle, String _shareSummary, String _shotImageUrl, boolean isselfshare, String _shareImageUrl)
	{
		// Repost in which the list stays open after a click.
		showRepostDialog(_accessToken, _openId, _shareUrl, _shareTitle, _shareSummary, _shotImageUrl, isselfshare, false, _shareImageUrl);
	}
	
	/**
	 * Repost of a channel (type "100", itemKey = channel id) or a topic (type "200", itemKey =
	 * channel id, itemId = topic id); the friend-dynamic row shares that item.
	 */
	public void showRepostDialog(String _itemKey, String _itemId, String _itemType,
			String _shareUrl, String _shareTitle, String _shareSummary, String _shotImageUrl, String _shareImageUrl)
	{
		// itemType must be set after this call, because the nine-argument overload resets it to
		// null. The channel and topic ids travel in the accessToken and openId fields.
		showRepostDialog(_itemKey, _itemId, _shareUrl, _shareTitle, _shareSummary, _shotImageUrl, false, false, _shareImageUrl);
		this.itemType = _itemType;
	}

	public void setShareContent(String _accessToken, String _openId,
			String _shareUrl, String _shareTitle, String _shareSummary, String _shotImageUrl,
			boolean isselfshare, boolean _dismissOnItemClick, String _shareImageUrl)
	{
		// Same as the nine-argument showRepostDialog; the list closes on click only when
		// _dismissOnItemClick is true.
		showRepostDialog(_accessToken, _openId, _shareUrl, _shareTitle, _shareSummary, _shotImageUrl, isselfshare, _dismissOnItemClick, _shareImageUrl);
	}

	public void shareContent(String _accessToken, String _openId,
			String _shareUrl, String _shareTitle, String _shareSummary, String _shotImageUrl, boolean isselfshare, String _shareImageUrl)
	{
		showRepostDialog(_accessToken, _openId, _shareUrl, _shareTitle, _shareSummary, _shotImageUrl, isselfshare, _shareImageUrl);
	}

	public void showShareDialog(int video_id, int clip_id, String clip_position,
			String share_isgoing, String title, String summary, String imageUrl) {
		// showShareDialog and the int share overload both open the video list; the String share
		// overload opens the page list.
		showVideoShareDialog(video_id, clip_id, clip_position, share_isgoing, title, summary, imageUrl);
	}

	public void share(int video_id, int clip_id, String clip_position,
			String share_isgoing, String title, String summary, String imageUrl) {
		showVideoShareDialog(video_id, clip_id, clip_position, share_isgoing, title, summary, imageUrl);
	}

	public void share(String video_id, String clip_id, String clip_position, String share_isgoing,
			String title, String summary, String extra, String imageUrl) {
		showPageShareDialog(video_id, clip_id, clip_position, share_isgoing, title, summary, extra, imageUrl);
	}

	public void share(int share_platform, int video_id, int clip_id, String clip_position, String share_isgoing) {
		// The overloads share, shareToSns and shareTo forward unchanged to continueShare.
		continueShare(share_platform, video_id, clip_id, clip_position, share_isgoing);
	}

	public void shareToSns(int share_platform, int video_id, int clip_id, String clip_position, String share_isgoing) {
		continueShare(share_platform, video_id, clip_id, clip_position, share_isgoing);
	}

	public void shareTo(int share_platform, int video_id, int clip_id, String clip_position, String share_isgoing) {
		continueShare(share_platform, video_id, clip_id, clip_position, share_isgoing);
	}

	/** Hides the open share dialogs; unlike release() they stay built for the next show. */
	public void dismissDialogs() {
		if (listDialog != null) {
			listDialog.dismiss();
		}
		if (editorDialog != null) {
			editorDialog.dismiss();
		}
	}

	public void setCaptureActivity(Activity_CaptureSelect mActivity)
	{
		// The activity is held until it is replaced. Passing null turns off the empty-URL
		// cancellation and the cancel-button hook.
		captureActivity = mActivity;
	}
	
	//分享
	public void showRepostDialog(String _accessToken, String _openId,
			String _shareUrl, String _shareTitle, String _shareSummary, String _shotImageUrl,
			boolean isselfshare, boolean _dismissOnItemClick, String _shareImageUrl)
	{
		// Stores every share field for the click handler and for onShotComplete, clears itemType
		// and the last selection, and always rebuilds the list in repost form.
		this.accessToken = _accessToken;
		this.openId = _openId;
		this.shareUrl = _shareUrl;
		this.shareTitle = _shareTitle;
		this.shareSummary = _shareSummary;
		this.shotImageUrl = _shotImageUrl;
		this.shareImageUrl = _shareImageUrl;
		this.selfShare = isselfshare;
		this.dismissOnItemClick = _dismissOnItemClick;
		this.itemType = null;
		selectedShareType = 1024;
		
		// hasSkipImage is true when no share image URL is given.
		boolean hasSkipImage = true;
		if(shareImageUrl==null || shareImageUrl.length()==0) 
			hasSkipImage = true;
		else
			hasSkipImage = false;
		
		// With editorMode false, a later continueShare posts directly instead of opening the
		// editor.
		this.editorMode = false;
		if(listDialog != null)
		{
			listDialog.release();
			listDialog = null;
		}
		listDialog = new KasListViewDialog(context);
		listDialog.setTitleText(context.getString(R.string.str_repost_title));
		repostList = true;
		//shareItems
		int length = KasGlobalDef.shareItems.length;
		if(!isselfshare)
			length++;
		if(hasSkipImage)
			length--;
		String[] names = new String[length];
		int[] imageResIDs = new int[length];
		int[] values = new int[length];
		for(int i = 0; i < length; i++) {
			
			if(!isselfshare && i==0)	//好友动态
			{
				names[i] = context.getString(R.string.str_friend_dynamic);	
				imageResIDs[i] = R.drawable.myinfo_jalvebex;
				values[i] = 1;
				continue;
			}
			// Rows after the friend row are shifted by one, so row i shows shareItems[i-1].
			int itemIndex = i;
			if(!isselfshare)
			{
				itemIndex = i - 1;
			}

			names[i] = context.getString(KasGlobalDef.shareItems[itemIndex][1]);	
			imageResIDs[i] = KasGlobalDef.shareItems[itemIndex][2];
			if (KasGlobalDef.shareItems[itemIndex][0] == 1) {
				values[i] = SharedPreference_Manager.getInstance().isSinaWeiboBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[itemIndex][0] == 2) {
				values[i] = SharedPreference_Manager.getInstance().isQqBond() ? 1 : 0;
			} else if (KasGlobalDef.shareItems[itemIndex][0] == -3 || 
					KasGlobalDef.shareItems[itemIndex][0] == -2 ||
					KasGlobalDef.shareItems[itemIndex][0] == -1 ||
					KasGlobalDef.shareItems[itemIndex][0] == -4){
				values[i] = 1; //微信、qq分享，默认设为1
			}else
				values[i] = -1;
		}
		this.shareAdapter = new ShareToWeiboAdapter(context, names, imageResIDs, values);
		listDialog.setAdapter(this.shareAdapter);
		listDialog.setDividerResource(R.drawable.dialog_divider);
		
		listDialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener() {
			@Override
			public void onItemClick(DialogInterface dialog, View view, int position) {
				// Positions map back the same way. When not self, position 0 becomes tag 0 (friend
				// dynamic) and position p becomes shareItems[p-1]'s tag.
				int shareItemCount = KasGlobalDef.shareItems.length;
				if(!selfShare)
					shareItemCount++;
				if (position >= 0 && position < shareItemCount) {
					int iTag = 0;
					if(!selfShare)
					{
						position--;
						if(position==-1)
							iTag = 0;
						else
							iTag = KasGlobalDef.shareItems[position][0];
					}
					else
						iTag = KasGlobalDef.shareItems[position][0];
					
					// Remembered so that onShotComplete can repeat this platform once a screenshot
					// is done.
					selectedShareType = iTag;
					// a channel's or topic's sheet (itemType): the Weibo rows share that item, as its page goes on with it
					int itemKey = itemType != null ? KasUtil.toInt(accessToken) : 0, itemId = itemType != null ? KasUtil.toInt(openId) : 0;
					switch(iTag) {
					case 1://新浪微博
						// Without itemType both ids are 0 and the position is null, so requestCode
						// falls back to 125.
						shareToSina(itemKey, itemId, itemType, context,loginActivityClass,shareUrl,false);
						break;
					case 2://qq微博
						shareToTencent(itemKey, itemId, itemType, context,1,shareUrl,false);
						break;
					case -3:		//微信分享
					case -2:
						shareToWeixin((-2==iTag ? true : false), shareTitle, shareSummary, shareUrl, shareImageUrl);
						break;
					case -4:	//QQ分享
						shareToQQ(shareTitle, shareSummary, shareUrl, shareImageUrl);
						break;
					case -1:		//Qzone分享
						shareToQzone(shareTitle, shareSummary, shareUrl, shareImageUrl);
						break;
					case 0://好友动态
						// Item reposts send the channel id, topic id and itemType as the id and
						// position arguments. Plain reposts send the stored credentials instead,
						// and only when both are set.
						if(itemType != null)
						{
							SNSManager.getInstance().share(accessToken, openId, itemType, 0, null, null, null, 0, shareUrl);
						}
						else if(accessToken != null && openId != null)
						{
							SNSManager.getInstance().share(null, null, null, 0, accessToken, openId, null, 0, shareUrl);
						}
						break;
					default:
						break;
					}
				}
				
				if(dismissOnItemClick)
					listDialog.dismiss();
			}
		});
		listDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener() {
			@Override
			public void onClick2(View view) {
				// Cancelling clears the selection, so a later onShotComplete shares nothing, and
				// then calls the capture activity's finishIfEmpty.
				if(captureActivity!=null)
				{
					selectedShareType = 1024;
					captureActivity.finishIfEmpty();
				}
			}
		});
		listDialog.showDialog();
	}
	
	/**
	 * Handles the result of binding a Weibo account. Codes 0 and 6126 count as success: the bond
	 * flag for type 1 (Sina), or for any other type (QQ), is saved, and continueShare resumes with
	 * tag as video id and id as clip id. Any other code shows a failure toast. A null msg is
	 * ignored, and msg data must be an Integer.
	 */
	public void bondComplete(IMsg msg, final int tag, final int id, final String clip_position,String share_isgoing)
	{
		if (msg != null) {
			KasLog.info("KasShare", "bondComplete() <-----");
			int nWeiboType = (Integer)msg.getData();
			int rcode = msg.getCode();
			if(rcode == 0 || rcode == 6126)
			{
				//绑定成功
				if(nWeiboType == 1)
					SharedPreference_Manager.getInstance().setSinaWeiboBond(true);
				else
					SharedPreference_Manager.getInstance().setQqBond(true);
				SharedPreference_Manager.getInstance().saveSettings();
				continueShare(nWeiboType, tag, id, clip_position,share_isgoing);
			}else//绑定失败
			{
				Toast.makeText(context, context.getString(R.string.STR_BONDWEIBO_FAIL), Toast.LENGTH_SHORT).show();
			}
			KasLog.info("KasShare", "bondComplete() ----->");
		}
	}
	
	/**
	 * Routes SNSManager's share result. Code 0 is success; 6101, 6106, 6127 and 6129 re-authorise
	 * the platform given in msg data; 6125 is a duplicate post; any other code is a failure. msg
	 * must be non-null, and its data, when present, an Integer.
	 */
	public void shareComplete(IMsg msg, final Class<?> loginCls)
	{
		KasLog.info("KasShare", "shareComplete() <-----");
		int rcode = msg.getCode();
		Object obj = msg.getData();
		if(rcode == 0)
		{
			//分享成功 
			if(KasConfigManager.pendingCount > 0)
			{
				int shareType = 0;
			    if(obj != null)
			    {
			    	shareType = (Integer)obj;
			    }
			    KasShare.showShareResultDialog(context, rcode, shareType);
			}
			else
			{
				Toast.makeText(this.context, context.getString(R.string.STR_SHARE_SUCCEED), Toast.LENGTH_SHORT).show();
				// optionMap is created on demand before key "3" is set to true.
				if(KasConfigManager.getInstance().optionMap==null)
					KasConfigManager.getInstance().optionMap = new HashMap<>();
				KasConfigManager.getInstance().optionMap.put("3", true);
			}
		}
		else if(rcode == 6101 || rcode == 6106 || rcode == 6127 || rcode == 6129)
		{
			int	nWeiboType = 0;	//微博种类
			if(obj != null)
				nWeiboType = (Integer)obj;
			if(6129 == rcode)
			{
				Toast.makeText(context, context.getString(R.string.STR_SNS_AUTHORITY), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.STR_SNS_EXPIRES), Toast.LENGTH_SHORT).show();
			}
			// Only Sina records pendingAction 7, so that doPendingAction refreshes its access info
			// afterwards. QQ Weibo and Qzone use authorize modes 8 and 9 with request code 125.
			if(1 == nWeiboType)
			{
				pendingAction = 7;
				WeiboManager.getInstance().authorizeSina(context,loginCls);
			}
			else if(2 == nWeiboType)
			{
				WeiboManager.getInstance().authorize(context,8, 125);
			}
			else if(-1 == nWeiboType)
			{
				WeiboManager.getInstance().authorize(context,9, 125);
			}
		}
		else if(6125 == rcode)
		{//转发已经重复
			// The duplicate case uses the same dialog-or-toast choice as the others, and the
			// dialog shows the duplicate message for 6125.
			if(KasConfigManager.pendingCount > 0)
			    {
		   		int shareType = 0;
			    if(obj != null)
			    {
			    	shareType = (Integer)obj;
			    }
			    KasShare.showShareResultDialog(context, rcode, shareType);
			    }
			    else
			   	Toast.makeText(this.context, context.getString(R.string.STR_SNS_DUPLICATE_SEND), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(KasConfigManager.pendingCount > 0)
			{
				int shareType = 0;
			    if(obj != null)
			    {
			    	shareType = (Integer)obj;
			    }
			    KasShare.showShareResultDialog(context, rcode, shareType);
			}
			else
				Toast.makeText(this.context, context.getString(R.string.str_share_failed), Toast.LENGTH_SHORT).show();
		}
		KasLog.info("KasShare", "shareComplete() ----->");
	}
	
	public void onBindComplete(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		// onBindComplete, onShareResult and onBindWeibo forward to bondComplete; onShareComplete
		// and onShareClass to shareComplete; onUpdateAccessInfoComplete, onShareError and
		// onUpdateAccessInfo to updateAccessInfoComplete.
		bondComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void onShareResult(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		bondComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void onShareComplete(IMsg msg, Class<?> loginCls) {
		shareComplete(msg, loginCls);
	}

	public void onShareClass(IMsg msg, Class<?> loginCls) {
		shareComplete(msg, loginCls);
	}

	public void onUpdateAccessInfoComplete(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		updateAccessInfoComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void onShareError(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		updateAccessInfoComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void onBindWeibo(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		bondComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void onUpdateAccessInfo(IMsg msg, int tag, int id, String clip_position, String share_isgoing) {
		updateAccessInfoComplete(msg, tag, id, clip_position, share_isgoing);
	}

	public void shareAfterLogin(int share_platform, int video_id, int clip_id, String clip_position, String share_isgoing) {
		// Resumes a share once login is done, through the same editor-or-post choice as
		// continueShare.
		continueShare(share_platform, video_id, clip_id, clip_position, share_isgoing);
	}

	public void resumePendingAction() {
		doPendingAction();
	}

	public void updateAccessInfoComplete(IMsg msg, final int tag, final int id, final String clip_position,String share_isgoing)
	{
		KasLog.info("KasShare", "updateAccessInfoComplete() <-----");
		// Code 0 resumes the share through continueShare with the platform held in msg data. Any
		// other code only shows a toast, and the share is dropped.
		if(msg.getCode() == 0)
		{
			int nWeiboType = (Integer)msg.getData();
			//修改成功，直接分享
			continueShare(nWeiboType,tag, id, clip_position,share_isgoing);
		}
		else
		{
			Toast.makeText(this.context, context.getString(R.string.STR_UPDATE_SNSFAIL), Toast.LENGTH_SHORT).show();
		}
		KasLog.info("KasShare", "updateAccessInfoComplete() ----->");
	}
	
	public void doPendingAction()
	{
		// Runs the step that shareToSina or shareComplete deferred during Sina authorisation,
		// using requestCode from the last Weibo share. It only reads pendingAction, and a later
		// direct share in shareToSina sets it back to 0. Binding passes Sina token fields 0, 1 and
		// 2 in that order, while the access update passes 1 then 0.
		LoginManager mLoginManager = LoginManager.getInstance();
		if(mLoginManager != null)
		{
			if(4 == pendingAction)
			{
				String[] tokenInfo = SharedPreference_Manager.getInstance().getSinaAuth();
				mLoginManager.bindWeibo(SNSManager.getInstance().getToken(),1,tokenInfo[0],tokenInfo[1],tokenInfo[2],requestCode);
			}
			else if ( 1 == pendingAction)
			{
				mLoginManager.login(true,requestCode,context,1);
			}
			else if(7 == pendingAction)
			{
				String[] tokenInfo = SharedPreference_Manager.getInstance().getSinaAuth();
				mLoginManager.updateAccessInfo(SNSManager.getInstance().getToken(),1,tokenInfo[1],tokenInfo[0],requestCode);
			}
		}
	}
	
	//Share反馈
	
	/**
	 * 显示分享结果的Dialog
	 * @param context
	 * @param result
	 * @param shareType
	 */
	public static void showShareResultDialog(Context context, final int result, int shareType) {
		// Share types 2, -1 and -4 collapse to 2, and -3 and -2 collapse to 6; any other value
		// passes through. The message says success for result 0, duplicate for 6125, and failure
		// otherwise. OK reports feedback only when the result is 0 and an event is still pending.
		if(shareType==2 || shareType== -1 || shareType== -4)
			shareType = 2;
		else if( shareType== -3 || shareType== -2 )
			shareType = 6;
		
		final int resultType = shareType;
		final KasEditorDialog dialog = new KasEditorDialog(context);
		dialog.setOnKasEditorOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
			@Override
			public void onOkClick(View view) {
				dialog.dismiss();
				if(result == 0 && KasConfigManager.pendingCount > 0)
				    KasShare.reportShareFeedback(resultType);
			}
		});
		dialog.setTitleText(context.getResources().getString(R.string.str_dialog_tip_title));
		String info = context.getString(R.string.STR_SHARE_SUCCEED);
		if(result != 0)
		{
			if(result==6125)
				info = context.getString(R.string.STR_SNS_DUPLICATE_SEND);
			else
				info = context.getString(R.string.str_share_failed);
		}
		dialog.setMessage(info);
		dialog.showDialog();
	}
	/**
	 * 分享反馈
	 * @param shareType
	 */
	public static void reportShareFeedback(int shareType) {
		// Example: pendingCount 12 and share type 6 give
		// ...feedback.htm?eventId=12&sourceId=6&token= followed by the SNS token. The request goes
		// out through KasUtil.requestUrl, and its response is not read here.
		String url = KasUtil.serverUrl + "/event-square-server/share/feedback.htm?";
		url += "eventId=" + String.valueOf(KasConfigManager.pendingCount);
		url += "&sourceId=" + String.valueOf(shareType);
		url += "&token=" + SNSManager.getInstance().getToken(); 
		KasUtil.requestUrl(url);
	}
}
