/*
 * Shows the pending invitations kept in KasConfigManager's shared inviteList and lets the user
 * accept one or dismiss them all. onCreate finishes at once when that list is null or empty.
 * Otherwise it reads the launch extras, registers for messages unless started by the player, and
 * binds an adapter that only holds a count, so refreshList must run whenever the list changes.
 * Accepting goes through joinRoom and a KasJoinRoomDialog, whose dismissal result decides whether
 * the other invitations are declined, one entry is removed, or the list is refreshed.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.InviteData;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.widget.KasJoinRoomDialog;
import com.jalvebex.video.xmpp.KasXmpp;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 作用说明：邀请列表
 */
public class Activity_Invite extends Activity implements View.OnClickListener, IMsgCallback {
	
	/*注册消息接口，用于接收消息*/
	private String msgRegistration = null;
	/**在播放器中调用该页面*/
	private boolean mbInPlayer=false;
	/**邀请列表的适配器*/
	private MyAdapter mAdapter=null;
	
	/*用于在界面创建后处理加入房间*/
    private Handler mHandler = new Handler(){
	    // Message what 1 carries an invite position in arg1; because it is queued, joinRoom runs
	    // only after onCreate has returned and the layout and adapter exist.
	    public void handleMessage(Message msg) {
	    	switch (msg.what)
	    	{
	    	case 1:
	    		int nPos=msg.arg1;
	    		joinRoom(nPos);
	    		break;
	    	}
	    }
    };
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
      //无邀请列表，直接退出
    	if ((KasConfigManager.getInstance().inviteList==null)||(KasConfigManager.getInstance().inviteList.size()==0))
    	{
    		// On this path no adapter or registration is created, so msgRegistration stays null
    		// and onDestroy skips unregistering.
    		finish();
    	}
    	else
    	{
    		requestWindowFeature(Window.FEATURE_NO_TITLE);	
    		Intent intent = getIntent();
    		Bundle myBundle  =  intent.getExtras();
    		// The launching intent must carry extras; the inplayer flag decides whether a tap
    		// joins here or is handed on to the player.
    		mbInPlayer=myBundle.getBoolean("com.jalvebex.video.inplayer");
    		KasLog.debug("Activity_Invite", "mbInPlayer="+mbInPlayer);
    		final boolean bStartByPlayer=myBundle.getBoolean("com.jalvebex.video.startbyplayer", false);
    		KasLog.debug("Activity_Invite", "bStartByPlayer = "+bStartByPlayer);
    		//注册消息
    		if (!bStartByPlayer)
    		{
    			// The returned key is kept so onDestroy can unregister; when started by the player
    			// no callback is registered and refresh messages are not received.
    			msgRegistration=MsgManager.getInstance().registerCallback(this);
    		}
    		//invite	
    		setContentView(R.layout.invite);
    		findViewById(R.id.btn_cancel).setOnClickListener(this);
    		ListView listView = (ListView)this.findViewById(R.id.lv_list);
    		mAdapter = new MyAdapter(this);
    		listView.setAdapter(mAdapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    				//非启动时的选择
    				if (!bStartByPlayer)
    				{
    					// Taps only act when not started by the player; in that case the one
    					// invitation chosen by the launcher is joined automatically.
    					if (!mbInPlayer)
    						joinRoom(position);
    					else
    					{
    						// Inside the player the tap position travels as the message's first
    						// argument and this screen closes, leaving the join to whoever handles
    						// the message.
    						Msg msg=new Msg(IMsg.TYPE.TYPE_ACCEP_TINVITE_IN_PLAYER,position,0,null);
    						MsgManager.getInstance().send(msg);
    						finish();
    					}
    				} 				
    			}
    		});
    		//刷新列表
    		refreshList();
    		if (bStartByPlayer)
    		{
    			// A missing position defaults to 0, the first invitation.
    			int nPos=myBundle.getInt("com.jalvebex.video.invitepos",0);
    			Message msg = mHandler.obtainMessage(1);
    			msg.arg1=nPos;
    			mHandler.sendMessage(msg);
    		}
    	}
    }
	@Override
    protected void onResume(){
        super.onResume();
        kasAnalyse.logSimpleEvent("VIEW_Invite");
    }
	@Override
    protected void onPause(){
	    super.onPause();
    }
	@Override
	protected void onDestroy()
	{
  	  	super.onDestroy();
  	  	//反注册消息接口
  	  	if (msgRegistration!=null)
  	  		MsgManager.getInstance().unregisterCallback(msgRegistration);
  	  	// Dropping queued what-1 messages keeps a pending join from running after destruction.
  	  	mHandler.removeMessages(1);
  	  	mHandler=null;
	}
	/**按返回键时，清除邀请数据*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			KasLog.debug("Activity_Invite", "Press Back key, clear up invitation information");
			// Back declines every invitation and empties the list before the default handling
			// closes the screen.
			clearInvitations(null);
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.btn_cancel:
			{
				KasLog.debug("Activity_Invite", "click cancel button, clear invitation information");
				clearInvitations(null);
				finish();
			}
				break;
		}
	}
	/**收到消息*/
	public void onMessage(IMsg msg)
	{
		switch (msg.getType())
		{
		// A refresh re-reads the list size so the adapter's count matches the shared list.
		case TYPE_REFRESH_INVITE:
			refreshList();
			break;
		default:
			break;
		}
	}

	
	/**清理所有邀请数据
	 * @param inviterId_skip 跳过该邀请人的记录,为null时，清理所有记录
	 * */
	private void clearInvitations(String inviterId_skip)
	{
		// Every entry except the skipped inviter gets a decline, then the whole list is cleared,
		// the skipped entry included; with inviters A, B, C and skip B, A and C are declined and
		// the list ends empty.
		if (KasConfigManager.getInstance().inviteList!=null)
		{
			for (int i=0;i<KasConfigManager.getInstance().inviteList.size();i++)
			{
				String inviterid=KasConfigManager.getInstance().inviteList.get(i).inviterId;
				//不是跳过的用户，向邀请人发消息告知取消
				if ((inviterId_skip==null)||(!inviterid.equals(inviterId_skip)))
				{
					// The nickname is used as the sender name, falling back to the user name when
					// it is null or blank.
					String mynickname=SharedPreference_Manager.getInstance().getNickName();
					if ((mynickname==null)||(mynickname.trim().length()==0))
					{
						mynickname=SharedPreference_Manager.getInstance().getUserName();
					}
					// StringUtils.parseName passes only the name part of the inviter's XMPP
					// address.
					KasXmpp.getInstance().declineInvite(StringUtils.parseName(inviterid),mynickname);
				}
			}
			KasConfigManager.getInstance().inviteList.clear();
		}
	}
	/**加入好友的视频房间
	 * @param nPos 邀请列表中的位置
	 */
	private void joinRoom(final int nPos)
	{
		RoomInfo roomInfo=null;
		InviteData inviteData=null;
		// get throws when nPos is outside the list, for example if it shrank after the join
		// message was queued; the exception is ignored and inviteData stays null, so nothing
		// happens.
		try{
    		//位置可能越界，需要捕捉异常
    		inviteData=KasConfigManager.getInstance().inviteList.get(nPos);
    	}
    	catch (Exception e)
    	{
    		
    	}
		if (inviteData!=null)
		{
			roomInfo=KasConfigManager.getInstance().inviteList.get(nPos).room;
			if (roomInfo!=null)
			{
				KasJoinRoomDialog joinRoom=new KasJoinRoomDialog(this, roomInfo, null);
				final InviteData invite=inviteData;
				joinRoom.setOnDismissedListener(new KasJoinRoomDialog.OnDismissedListener(){
					public void onDismissed(int bSucceed) {
						KasLog.debug("Activity_Invite", "join room bSucceed="+bSucceed);
						// Result 0 declines everyone but this inviter, clears the list and closes;
						// result 404 removes just this invite; any other value leaves the list and
						// screen as they are.
						if (bSucceed==0)
						{
							//清理其它人的邀请信息
							clearInvitations(invite.inviterId);
							//关闭邀请列表界面
							finish();
						}
						else if (bSucceed==404)
						{
							// Removal is by object, so the entry goes even if its index has
							// shifted while the dialog was open.
							KasConfigManager.getInstance().inviteList.remove(invite);
							//如果最后一个邀请房间已删除
							if (KasConfigManager.getInstance().inviteList.size()==0)
							{
								finish();
							}
							else
							{
								//刷新列表
								refreshList();
							}
						}
					}
					
				});
				joinRoom.showDialog();
			}	
		}
	}
	/**
	 * 刷新邀请列表
	 * */
	private void refreshList()
	{
		// getView reads entries live from inviteList by position, so this count must not exceed
		// the list size.
		mAdapter.setCount(KasConfigManager.getInstance().inviteList.size());
		mAdapter.notifyDataSetChanged();
	}
	
	private final class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private int count=0;

		public MyAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return count;
		}
		public void setCount(int nCount)
		{
			count=nCount;
		}
		/**
		 * Item and id are both just the position; row data always comes from inviteList.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				// Rows are inflated once and reused through the ViewHolder tag, so each call must
				// overwrite both text views.
				convertView =inflater.inflate(R.layout.invite_list_item,null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				holder.joinButton= (TextView)convertView.findViewById(R.id.btn_join);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			//显示信息
			ArrayList<InviteData> indrows=KasConfigManager.getInstance().inviteList;
			if (indrows!=null)
			{
				if (indrows.size()>0)
				{
					RoomInfo roomInfo=indrows.get(position).room;
					//显示房间信息
					String strDisplay="";
					// The text is the formatted prefix with the invite message, then the owner's
					// nickname, then a fixed suffix; nlen marks where the nickname starts, so with
					// a 12-character prefix and nickname "Tom" characters 12 to 15 get the
					// username colour.
					strDisplay=String.format(getString(R.string.STR_RECEIVE_INVITE),indrows.get(position).message);
					int nlen=strDisplay.length();
					strDisplay+=roomInfo.owner.nickname+getString(R.string.STR_RECEIVE_INVITE_2);
					SpannableString sp = new SpannableString(strDisplay);
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.username)),nlen, nlen+roomInfo.owner.nickname.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);			
					holder.nameView.setText(sp, TextView.BufferType.SPANNABLE);
					holder.joinButton.setText(getString(R.string.STR_CONFIRM));
				}
			}

			return convertView;
		}
		class ViewHolder{
			TextView nameView;
			TextView joinButton;
		}
	}

}
