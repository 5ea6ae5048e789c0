/*
 * Runs the join-a-live-room flow behind a progress dialog. show4 starts a room connection through
 * KasUtil.connectRoom, and MsgManager delivers the replies to onMessage while the dialog is
 * showing. After XMPP login, public rooms are joined directly; private rooms are first registered
 * and are joined only when the server's registration reply arrives. Each outcome is posted as a
 * numbered message to handler, which records it in joinResult, shows a toast or starts
 * VideoPlayer, and closes the dialog. Closing dismisses the dialog, which reports joinResult to
 * the OnDismissedListener, then unregisters from MsgManager and drops the view, context, dialog
 * and room references.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.xmpp.KasXmpp;
import com.jalvebex.video.xmpp.service.Contact;
import com.jalvebex.video.xmpp.utils.ResultInJoiningRoom;

/**
 * 加入直播
 */
public class KasJoinRoomDialog implements IMsgCallback
{
    /**
     * The dialog, its inflated view and the two text views are built once in the constructor and
     * set to null by clearReferences.
     */
    private Dialog dialog = null;
    private Context context = null;
    private TextView titleView = null;
    private TextView progressView = null;
    private View dialogView = null;
    /**消息回调*/
    private String msgRegistrationId = null;
    /**关闭窗口的监听*/
    private OnKasProgressCancelListener progressCancelListener = null;
    /**是否等待注册回复*/
    private boolean registrationPending = false;
    /**房间信息*/
    private RoomInfo roomInfo = null;
    /**加入房间的结果*/
    private int joinResult = 5;
    /**对话框*/
    private KasJoinRoomDialog currentDialog = null;
    /**关闭窗口监听*/
    private OnDismissedListener dismissedListener = null;
    /**
     * The dismiss listener is wired first, so every dismissal, including the one inside close,
     * hands the current joinResult to whatever listener setOnDismissedListener has stored by then.
     * currentDialog holds this so the anonymous cancel listener and handler can call close.
     */
    public KasJoinRoomDialog(Context contexts,RoomInfo room,OnKasProgressCancelListener listener)
    {
    	context = contexts;
    	progressCancelListener=listener;
    	dialog = new Dialog(context,R.style.Theme_Dialog_Alert);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if(dismissedListener!=null)
				{
					dismissedListener.onDismissed(joinResult);
				}
			}
		});
        dialogView = inflateView();
        // cancelListener is a field initializer, so it already holds its value here. close later
        // sets the field to null, but the dialog keeps the reference it was given.
        dialog.setOnCancelListener(cancelListener);
        roomInfo = room;
        currentDialog = this;
    }
    /**
     * 显示对话框,注册消息监听，判断是注册还是加入<br>
     * 根据注册/加入的返回结果决定是否显示对话框
     */
    public void show4()
    {
    	// Registers with MsgManager only once per attempt; the id is kept so a failure or close
    	// can remove the same callback.
    	if(msgRegistrationId==null)
    	{
    		msgRegistrationId = MsgManager.getInstance().addCallback(this);
    	}
    	boolean bRc = false;
    	// roomType "0" is a public room and connects without registration. Any other type needs
    	// registration, and registrationPending blocks a second request while the reply is
    	// outstanding. The flag is cleared when the request fails here or when
    	// TYPE_RECEIVE_REGISTRATION_BACK arrives.
    	if(roomInfo.roomType.equals("0"))//是公开房间 直接登录加入
    	{
    		bRc = KasUtil.connectRoom(context, roomInfo, false);
    	}
    	else if(false==registrationPending)
    	{
    		registrationPending=true;
    		bRc = KasUtil.connectRoom(context, roomInfo, true);
    		if(!bRc)
    		{
    			registrationPending=false;
    		}
    	}
    	// If no request started and no dialog is on screen, no reply will be handled, so the
    	// callback is removed. While the dialog is showing it stays registered. For example, a
    	// repeat call on a private room with a pending registration gets false here but keeps
    	// listening.
    	if(!bRc && (dialog==null || !dialog.isShowing()))
    	{
    		MsgManager.getInstance().removeCallback(msgRegistrationId);
    		msgRegistrationId = null;
    	}
    	if(dialog!=null && bRc)
    	{
    		// The dialog appears only when connectRoom reported a started request. onMessage
    		// ignores everything while the dialog is hidden, so showing it is what lets the
    		// replies be acted on.
    		dialog.show();
    		dialog.setContentView(dialogView);
    	}
    }
    /**
     * 设置对话框的界面参数
     */
    private View inflateView() 
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progress, null);
        titleView = (TextView)view.findViewById(R.id.tv_dialog_title);
        // setTitle and setProgressMessage skip null views, so each text view is looked up before
        // its default text is set.
        setTitle(context.getString(R.string.str_dialog_waiting_title));
        progressView = (TextView)view.findViewById(R.id.tv_dialog_progress);
        setProgressMessage(context.getString(R.string.STR_CONNECTING));
        return view;
    }
    /**
     * 关闭对话框
     */
    public void show()
    {
        // show and showDialog both just run show4.
        show4();
    }

    public void showDialog()
    {
        show4();
    }

    public void close()
    {
    	// Dismissing first fires the dismiss listener with the recorded outcome. Callback removal
    	// and reference clearing follow, after which the context, dialog, views and room are null.
    	if (dialog != null)
		{
			dialog.dismiss();
		}
        MsgManager.getInstance().removeCallback(msgRegistrationId);//移除消息回调
        cancelListener=null;
        clearReferences();
    }
    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title)
    {
        if (titleView != null && null != title)
        {
        	titleView.setText(title);
        }
    }
    /**
     * 设置消息内容
     * @param progress
     */
    public void setProgressMessage(String progress)
    {
        if (progressView != null && null != progress)
        {
        	progressView.setText(progress);
        }
    }
    /**
     * 清楚引用
     */
    public void clearReferences()
    {
        // joinResult, registrationPending, msgRegistrationId and dismissedListener are left as
        // they are.
        progressCancelListener = null;
        context = null;
        dialog = null;
        titleView = null;
        progressView = null;
        dialogView = null;
        roomInfo = null;
        handler = null;
    }
    
    /**
     * 加入房间
     * @return
     */
    private int joinRoom()
    {
    	KasLog.debug("KasJoinRoomDialog", "joinRoom");
    	// -1 is returned when no room contact has been built yet. Handler case 1 maps -1 to the
    	// no-room text rather than to a ResultInJoiningRoom message.
    	int joiningRoomResult = -1;
    	if(KasConfigManager.getInstance().roomContact==null)
    	{
    		
    	}
    	else
    	{
			UserManager currentUser = LoginManager.getInstance().getUserManager();
			String userName=currentUser.getNickname();
			// A blank or missing nickname falls back to an anonymous name derived from the user
			// id, the same rule onMessage uses when it builds the room contact.
			if(userName==null || userName.trim().length()==0)
			{
				//默认匿名登录
				userName = KasUtil.getAnonymousNickname(currentUser.getUserId());
			}
    		// Callers treat any value other than ResultInJoiningRoom.JOINED as a failure code.
    		joiningRoomResult = KasChat.getInstance().joinRoom(KasConfigManager.getInstance().roomContact, currentUser.getAccount(),userName,currentUser.getPassword());
    		KasLog.debug("KasJoinRoomDialog", "joinRoom joiningRoomResult = " + joiningRoomResult);
    	}
		return joiningRoomResult;
    }
    
    /**
     * 注册
     * @param context
     * @param roomInfo
     * @return
     */
    private int register(Context context, RoomInfo roomInfo)
    {
        // 4 is returned unchanged when there is no room contact or the room type is not "1".
        // onMessage treats every nonzero value as a failed registration, so those cases also end
        // in handler message 6.
        int ret = 4;
        
        if (null ==KasConfigManager.getInstance().roomContact)
        {
        	
        }
        else
        {
            if (roomInfo.roomType.equals("1"))
            {
            	UserManager currentUser=LoginManager.getInstance().getUserManager();
                ret = KasChat.getInstance().registerRoom(KasConfigManager.getInstance().roomContact, currentUser.getAccount(),currentUser.getPassword());
                KasLog.debug("KasJoinRoomDialog", "registration = " + ret);
            }
            else
            {
                KasLog.warn("KasJoinRoomDialog", "registration room is public, no need to registration!");
            }
        }
        
        return ret;
    } 
    /**
     * 消息处理
     */
    @Override
	public void onMessage(IMsg msg) 
    {
    	/*判断一下 窗口不显示的情况 不处理*/
		if(dialog.isShowing()==false)
		{
			return ;
		}
		// Replies that arrive while the dialog is hidden were dropped above, so a dismissed or
		// never-shown dialog reacts to nothing.
		switch(msg.getType())
		{
	        case TYPE_RECEIVE_REGISTRATION_BACK:
        		/**服务器返回注册结果*/
	        	registrationPending = false;
        		// Result 1 means registration was accepted, and the join runs at once. Otherwise
        		// the data is read as the changed status text: "outcast" posts 4 (no-disturb
        		// text), and anything else posts 3 (refusal).
        		if(msg.getResult()==1)
        		{
        			setProgressMessage(context.getString(R.string.STR_JOINING));
        			int joinRc = joinRoom();
        			if (joinRc != ResultInJoiningRoom.JOINED)//joining failed
        			{
        				Message message=handler.obtainMessage(1, joinRc);
        				handler.sendMessage(message);
        			} 
        			else 
        			{// successfully joined
        				handler.sendEmptyMessage(2);
        			}
        		}
        		else
        		{
					String changedStatus=(String)msg.getData();
					if("outcast".equals(changedStatus))
					{
						handler.sendEmptyMessage(4);
					}
					else
					{
						handler.sendEmptyMessage(3);
					}
        		}
	        	break;
	        case TYPE_XMPP_LOGIN_COMPLETE:
        		/**登录完成*/
                int lscode = msg.getStatus();
    			// Status 0 is a successful login; any other status posts 5, the connection-failure
    			// message.
    			if(lscode==0)
    			{
    				Object data=msg.getData();
    				if(data==null)
    				{
    					return;
    				}
    				KasXmpp.XMPP_OPT opt = (KasXmpp.XMPP_OPT)data;
    				// Logins started for other operations are ignored without posting anything or
    				// closing the dialog.
    				if((opt!=KasXmpp.XMPP_OPT.JOIN)&&(opt!=KasXmpp.XMPP_OPT.REGISTRATION))
    				{
    					return;
    				}
    				//扩展Contact中的UserJID
    				UserManager currentUser=LoginManager.getInstance().getUserManager();
    				String userName=currentUser.getNickname();
    				if(userName==null || userName.trim().length()==0)
    				{
    					//默认匿名登录
    					userName = KasUtil.getAnonymousNickname(currentUser.getUserId());
    				}
    				// The shared room contact in KasConfigManager is rebuilt from the room JID and
    				// the nickname. joinRoom and register both read it from there and return their
    				// no-contact defaults until it exists.
    				Uri datauri=new Contact(roomInfo.roomJid, true).buildUri(userName);
    				KasConfigManager.getInstance().roomContact=new Contact(datauri);
    				KasConfigManager.getInstance().roomContact.setNickname(userName);
    				boolean bRegistration=false;
    				if(opt==KasXmpp.XMPP_OPT.REGISTRATION)
    				{
    					bRegistration=true;
    				}
    				KasLog.debug("KasJoinRoomDialog","TYPE_XMPP_LOGIN_COMPLETE opt="+opt+" bRegistration="+bRegistration);
    				// For a registration login, only the request is sent here. Success is acted on
    				// when TYPE_RECEIVE_REGISTRATION_BACK arrives, while a nonzero return posts 6
    				// with the code in arg1.
    				if(bRegistration==true) 
    				{//私有房间 登录后执行注册过程
                        setProgressMessage(context.getString(R.string.STR_WAITING_CONFIRM));
                        int registrationRc = register(context,roomInfo);
                        if (registrationRc != 0) 
                        {//注册失败
                    		Message message=handler.obtainMessage(6);
            				message.arg1 = registrationRc;
            				handler.sendMessage(message);
                        } 
    				}
    				else
    				{//公开房间 登录后执行加入过程
            			int joinRc = joinRoom();
            			if (joinRc != ResultInJoiningRoom.JOINED)//joining failed
            			{
            				Message message=handler.obtainMessage(1, joinRc);
            				handler.sendMessage(message);
            			} 
            			else 
            			{// successfully joined
            				handler.sendEmptyMessage(2);
            			}
    				}
    			}
    			else
    			{
    				// Execution then falls through into default, which only breaks.
    				handler.sendEmptyMessage(5);
		        }
	        default:
	        	break;
	    }
	}
    /**监听是否取消对话框*/
    private DialogInterface.OnCancelListener  cancelListener=new DialogInterface.OnCancelListener() 
    {
        @Override
        public void onCancel(DialogInterface arg0) 
        {
            // The external listener is told first. If the join already succeeded (joinResult 0),
            // the dialog just closes. Otherwise joinResult becomes 1 and the pending KasChat
            // operation is cancelled before closing, so the dismiss listener receives 1.
            if(null != progressCancelListener)
            {
            	progressCancelListener.onProgressCancel(arg0);
            }
            KasLog.debug("KasJoinRoomDialog","onCancel mJoinRc="+joinResult);
            if(joinResult==0)
            {
                currentDialog.close();
            }
            else
            {
            	joinResult = 1;
                KasChat.getInstance().cancel();
                currentDialog.close();
            }
        }
    };
    /**
     * 消息处理回调
     */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler uses the no-argument constructor, so messages run on the looper of the
			// thread that built this object. Each case sets joinResult before closing, because the
			// dismiss listener reports that value.
			switch (msg.what)
			{
			case 1:
				// obj carries the failed join code; -1 is the no-room-contact code from joinRoom.
				joinResult=(Integer)msg.obj;
				if(-1==joinResult)
				{
					showMessageAndClose(context.getString(R.string.str_no_videobar_exists));
				}
				else
				{
					showMessageAndClose(context.getString(ResultInJoiningRoom.getMessageId(joinResult)));
				}
				break;
			case 2:
				// 0 marks success, and both the cancel listener and the dismiss listener read it.
				// The player starts before close because close nulls context and roomInfo.
				joinResult = 0;
				//startPlayer
				startPlayer(context,roomInfo);
				currentDialog.close();
				break;
			case 3:
				// Refusal, no-disturb and connection failure all record 5, the value joinResult
				// starts with.
				joinResult = 5;
				showMessageAndClose(context.getString(R.string.STR_REGISTRATION_REFUSE));
				break;
			case 4:
				joinResult = 5;
				showMessageAndClose(context.getString(R.string.str_room_setted_nodisturbing));
				break;
			case 5:
				joinResult = 5;
				showMessageAndClose(context.getString(R.string.str_failed_to_connect_to_room));
				break;
			case 6:
				// The register code becomes the reported result, for example 4 when the room is
				// not of type "1".
				joinResult = msg.arg1;
				showMessageAndClose(context.getString(R.string.str_failed_to_register));
				break;
			default:
				break;
			}
		}
	};
	public interface OnKasProgressCancelListener
	{
	    /**
	     * 关闭监听
	     */
		void onProgressCancel(DialogInterface dialog);
	}
	/**
	 * 关闭
	 */
	public interface OnDismissedListener
	{
		/**
		 * Receives joinResult at dismissal: 0 after a join, 1 after cancelling an unfinished
		 * attempt, 5 for refusal or connection failure, or the join or register code when those
		 * steps fail.
		 */
		void  onDismissed(int lastResult);
		
	}
	/**关闭消息监听*/
	public void setOnDismissedListener(OnDismissedListener listener)
	{
		dismissedListener = listener;
	}
	 /**
     * 播放直播
     * @param context
     * @param room
     */
    private void startPlayer(Context context,RoomInfo room)
    {
    	KasLog.debug("KasJoinRoomDialog", "startPlayer ");
        // Nothing starts if the context or room has already been cleared; the cast below requires
        // the context to be an Activity.
        if (context != null && room!=null)
        {
            Intent intent = new Intent(context, VideoPlayer.class);
            intent.setAction(Intent.ACTION_VIEW);
            Uri httpuri = Uri.parse("http://");
            intent.setData(httpuri);
            intent.putExtra("com.jalvebex.video.videoindex", KasUtil.parseInt(room.videoIndex));
            intent.putExtra("com.jalvebex.video.roomopt", 2);
            String itemtype=room.item.itemType;
            String itemid=room.item.itemId;
            // For itemType "1", the album id is sent as the item id. For example, albumId "A7"
            // yields both itemid "A7" and albumid "A7".
            if (itemtype != null && itemtype.equals("1"))
            {// 专辑
                itemid = room.item.albumId;
            }
            intent.putExtra("com.jalvebex.video.itemid", itemid);
            intent.putExtra("com.jalvebex.video.albumid", room.item.albumId);// 专辑id
            intent.putExtra("com.jalvebex.video.itemtype", itemtype);
            intent.putExtra("com.jalvebex.video.roomname", room.name);
            intent.putExtra("com.jalvebex.video.roomtype", room.roomType);
            ((Activity) context).startActivity(intent);
        }
    }
    private void showMessageAndClose(String mes)
    {
        // The chat operation is cancelled and the toast shown before close, since close clears the
        // context the toast needs.
        KasChat.getInstance().cancel();
    	Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
		currentDialog.close();
    }
}
