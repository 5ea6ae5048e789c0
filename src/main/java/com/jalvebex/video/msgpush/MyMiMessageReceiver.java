/*
 * Turns incoming push messages into status-bar notifications. onReceiveMessage passes a string
 * from the message to parseItemInfo, which builds an ItemInfo from optional JSON keys and keeps
 * the title and description shown in the notification in fields. showNotification then chooses a
 * target intent from the item's type and posts a custom-layout notification under the tag
 * "kasmsgnotify" and the id taken from the message. The thumbnail is loaded through
 * AsyncImageLoader: an image returned at once is shown directly, otherwise the default icon is
 * posted and the load callback posts the notification again. onCommandResult sorts command results
 * by their command name.
 */
package com.jalvebex.video.msgpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.utils.AsyncImageLoader;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

/**
* @ClassName: MyMiMessageReceiver
* @Description: 接收小米推送消息的接口
*/
public class MyMiMessageReceiver extends  PushMessageReceiver
{
	private static final String TAG = KasLog.identity("MyMiMessageReceiver");
    /**
     * Static, so every receiver instance shares it; it starts at 30 and is advanced after each
     * posted notification, including those that use the fixed code 3.
     */
    private static int requestCodeSeed = 30;
    /**
     * Built on the first shown message and reused after that; on reuse only the ticker text and
     * time are replaced.
     */
    private Notification notification = null;
    /**
     * Id used with the tag in notify; a later message with the same id replaces the earlier
     * notification.
     */
    private int notifyId = 0;
    private int notifyType = 0;
    /**
     * The layout text comes from these two fields, and they are only overwritten when a payload
     * carries the key, so a payload without them shows the values of an earlier message.
     */
    private String activeTitle=null;
    private String activeDesc=null;
    
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
    	KasLog.verbose(TAG, "onReceiveMessage is called. " + message.toString() + " context.getApplicationContext() = " + context.getApplicationContext());
    	ItemInfo item=null;
    	// Parsing happens only in this branch; otherwise item stays null and showNotification
    	// returns without posting anything.
    	if(!message.g())
    	{
    		item=parseItemInfo(message.b());
    		notifyId=message.f();
    		notifyType=message.e();
    	}
    	showNotification(context, item);
    }
    private ItemInfo parseItemInfo(String str)
    {
    	// Returns null for a null payload or on a JSON error, so no notification is posted
    	// for a payload that cannot be parsed.
    	ItemInfo item=null;
    	if(null!=str)
    	{
    		try
    		{
    			// Removes U+FEFF characters so that a leading byte-order mark does not make the
    			// JSON parse fail.
    			String temp=str.replaceAll("\uFEFF", "");
    			item=new ItemInfo();
        		JSONObject jsonobject=new JSONObject(temp);
        		// Every key is optional; a missing key leaves that ItemInfo field at its default.
        		if(jsonobject.has("itemid"))
        		{
        			item.itemId=jsonobject.getString("itemid");
        		}
        		if(jsonobject.has("itemtitle"))
        		{
        			item.title=jsonobject.getString("itemtitle");
        		}
        		if(jsonobject.has("itemtype"))
        		{
        			item.itemType=jsonobject.getString("itemtype");
        		}
        		if(jsonobject.has("linkurl"))
        		{
        			item.linkUrl=jsonobject.getString("linkurl");
        		}
        		if(jsonobject.has("itemthumbnail"))
        		{
        			item.thumbnail=jsonobject.getString("itemthumbnail");
        		}
        		if(jsonobject.has("summary"))
        		{
        			item.summary=jsonobject.getString("summary");
        		}
        		if(jsonobject.has("type"))
        		{
        			item.type=jsonobject.getString("type");
        		}
        		// These two keys go to receiver fields, not to the item, so they survive into
        		// later messages.
        		if(jsonobject.has("activetitle"))
        		{
        			activeTitle=jsonobject.getString("activetitle");
        		}
        		if(jsonobject.has("activedesc"))
        		{
        			activeDesc=jsonobject.getString("activedesc");
        		}
    		}
    		catch(Exception e)
    		{
    			KasLog.error(TAG, "onReceiveMessage error "+e.toString());
    			item=null;
    		}
    	}
    	return item;
    }
    private void showNotification(final Context context,ItemInfo item)
    {
    	if(item==null)
    	{
    		return;
    	}
    	String strThumb=item.thumbnail;
		// Local cache location derived from the thumbnail URL, handed to the loader together with
		// the URL.
		String strPath=KasUtil.getThumbnailCachePath(strThumb);
		final long curtime = System.currentTimeMillis();
		if(notification==null)
		{
			// The first notification uses activeTitle as its ticker, while a reused one uses
			// item.title; FLAG_AUTO_CANCEL removes it from the status bar once it is tapped.
			notification = new Notification(R.drawable.notify_icon,activeTitle,curtime);
	    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		else
		{
			notification.tickerText=item.title;
			notification.when = curtime;
		}
		// Defaults to the shared seed; only the launcher fallback swaps in the fixed code 3.
		int nRequestCode=requestCodeSeed;
		Intent intent=null;
		// Type "1" with a non-empty itemId and itemType opens VideoBox directly; the item type
		// picks the page, e.g. itemtype "0" puts pagenumber 48, while "100", "200" and any other
		// value put no page number.
		if(item.type!=null&&item.type.equals("1")&&item.itemId!=null&&item.itemType!=null&&item.itemId.length()>0&&item.itemType.length()>0)
		{
			KasLog.debug(TAG,"item message, itemid="+item.itemId+" itemtype="+item.itemType);
			intent=new Intent("com.jalvebex.video.intent.notification");
			if(item.itemType.equals("1"))
		    {
		    	intent.putExtra("com.jalvebex.video.pagenumber", 8);
		    }
		    else if(item.itemType.equals("0"))
		    {
				intent.putExtra("com.jalvebex.video.pagenumber", 48);
		    }
		    else if(item.itemType.equals("5"))
		    {
		    	intent.putExtra("com.jalvebex.video.pagenumber", 50);
		    }
		    else if(item.itemType.equals("100"))
		    {
		    	// no page number for this item type
		    }
		    else if(item.itemType.equals("200"))
		    {
		    	// no page number for this item type
		    }
		    intent.putExtra("com.jalvebex.video.itemid",item.itemId);
		    intent.putExtra("com.jalvebex.video.itemtype",item.itemType);
		    if(item.sources!=null&&item.sources.size()>0)
		    {
		    	intent.putExtra("com.jalvebex.video.sdi", item.sources.get(0).sdi);
		    }
		    intent.setClassName("com.jalvebex.video", VideoBox.class.getName());
		}
    	else if(item.type!=null&&item.type.equals("9")&&item.linkUrl!=null&&item.linkUrl.length()>0)
		{
			// 用浏览器打开链接
    		intent=buildViewIntent(context, item.linkUrl);
		}
		else
		{
			//生成新的Intent对象并启动该activity
			KasLog.debug(TAG,"other message, start main screen");
			// Fallback for any other type, or for type "1" or "9" with missing fields: the
			// launcher entry of VideoBox.
			intent=new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			nRequestCode=3;
			intent.setClassName("com.jalvebex.video", VideoBox.class.getName());
		}
		// Intent is null only on the type "9" path when no browser resolves; then nothing is
		// posted and the seed stays unchanged.
		if(intent!=null)
		{
			KasLog.debug(TAG, "notifyMsg requestcode = "+nRequestCode+" title = "+item.title);
			// An equal intent under an existing request code (the seed starts again with the
			// process) gets this message's extras, not the earlier ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent=contentIntent;
			// Advancing the seed gives the next item or link notification its own request code, so
			// its PendingIntent does not take over this one's extras.
			requestCodeSeed++;
			
			// A fresh RemoteViews each time, so the previous message's thumbnail is not carried
			// over.
			RemoteViews contentView = new RemoteViews("com.jalvebex.video", R.layout.msgnotification_item);
			contentView.setTextViewText(R.id.tv_title, activeTitle);
			contentView.setTextViewText(R.id.tv_desc, activeDesc);
			final NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// A non-null return from loadDrawable is drawn at once; otherwise the default icon is
			// set, and the callback later draws the loaded bitmap into notification.contentView
			// and posts again.
			AsyncImageLoader imageLoader=new AsyncImageLoader();
	        // 加载缩略图, 加载完成后更新通知
	        Drawable cacheImage = imageLoader.loadDrawable(context,strThumb, strPath,new AsyncImageLoader.ImageCallback() {
	            @Override
	            public void onImageLoaded(Drawable imageDrawable, String imageUrl, ImageView imgView, Object objID) {
	            	KasLog.debug(TAG, "imageLoaded mNotification.intent = "+notification.contentIntent);
	            	// Reads the notification and notifyId fields at the time it runs, and reposts
	            	// under the same tag, replacing the notification posted below.
	            	final NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        		Bitmap bitmap = ((BitmapDrawable)imageDrawable).getBitmap();
	        		notification.contentView.setImageViewBitmap(R.id.iv_thumb, bitmap);
	        		mNotificationManager.notify("kasmsgnotify",notifyId,notification);
	            }
	        },null,curtime);
	        if(cacheImage!=null)
	        {
	        	KasLog.debug(TAG, "imageLoaded mNotification.intent = "+notification.contentIntent+" cur icon");
	        	Bitmap bitmap = ((BitmapDrawable)cacheImage).getBitmap();
	        	contentView.setImageViewBitmap(R.id.iv_thumb, bitmap);
	        }
	        else
	        {
	        	KasLog.debug(TAG, "imageLoaded mNotification.intent = "+notification.contentIntent+" default icon");
	        	contentView.setImageViewResource(R.id.iv_thumb, R.drawable.icon);
	        }
	        imageLoader.release();
			notification.contentView=contentView;
			// Same tag and id as any earlier notify for this id, so this replaces rather than adds
			// a notification.
			mNotificationManager.notify("kasmsgnotify",notifyId,notification);
		}
    }
    /**
     * 根据url访问地址构造viewIntent,并将intent设置为在新的的task中启动
     */
    private static Intent buildViewIntent(Context context, String uri) {
        // Stays null when no browser activity resolves.
        Intent intent = null;
        ActivityInfo ai = resolveBrowserActivity(context);

        if(ai!=null) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            // An explicit component sends the link straight to the resolved browser and skips the
            // chooser.
            intent.setClassName(ai.packageName,ai.name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
    /**
     * 得到系统当前默认的浏览器
     */
    private static ActivityInfo resolveBrowserActivity(Context context){
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://"), null);

        ActivityInfo aInfo = null;
        List<ResolveInfo> blist = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        
        // The first entry of the package manager's list is taken; an empty list yields null.
        if(blist.size()>0)
        {
        	ResolveInfo info=blist.get(0);
        	aInfo=info.activityInfo;
            String packageName = aInfo.packageName;
		    String className = aInfo.name;
		    KasLog.info(TAG, "packageName  " + packageName);
		    KasLog.info(TAG, "className  " + className);
        }
        
        return aInfo;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    	KasLog.verbose(TAG, "onCommandResult is called. " + message.toString() + " context = " + context.getApplicationContext());
    	String command = message.a();
    	List<String> arguments = message.b();
    	// Null when the argument list is null or shorter than needed.
    	String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    	String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    	// Every listed command, including the two MiPushClient constants, takes the c() call; any
    	// unmatched command takes d().
    	if ("register".equals(command) || "Registration".equals(command)) {
    		message.c();
    	} else if ("set-alias".equals(command)) {
    		message.c();
    	} else if ("unset-alias".equals(command)) {
    		message.c();
    	} else if (MiPushClient.a_3.equals(command)) {
    		message.c();
    	} else if (MiPushClient.b_3.equals(command)) {
    		message.c();
    	} else if ("accept-time".equals(command)) {
    		message.c();
    	} else {
    		message.d();
    	}
    }
}
