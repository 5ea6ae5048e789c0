/*
 * Shows the user's confirmed friends in a list, with a context menu to remove one and an options
 * menu that opens NewFriend. onCreate fills the confirmed and pending lists through FriendInfo's
 * collectors. If friends are enabled it also asks SNSManager for the list, and it registers with
 * the message pump. Replies to add, delete, status and list requests arrive in onMessage, which
 * edits the two lists, copies both into the shared config friendList through saveFriends and
 * redraws the rows. onDestroy unregisters and saves before it nulls the lists, because saveFriends
 * reads both of them.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.FriendInfo;
import com.jalvebex.video.sns.SNSManager;

import java.util.ArrayList;
import java.util.List;

public class  SettingFriends extends ExtendActivitys.List implements IMsgCallback {
    private static final String						logTag = Alog.makeTag("Videobox-SettingFriends");
    /**
     * Set to the tapped row by onListItemClick; it is -1 before any tap.
     */
    int								selectedPosition = -1;
    /**
     * Only this list is shown in rows; pendingFriends is kept so that saveFriends writes both
     * groups back to config.
     */
    private List<FriendInfo>		confirmedFriends = new ArrayList<FriendInfo>();
    private List<FriendInfo>		pendingFriends = new ArrayList<FriendInfo>();
    EfficientAdapter				adapter = null;
    public AdapterView.AdapterContextMenuInfo contextMenuInfo;
    /**
     * The id returned by registerCallback; onDestroy needs it to unregister this activity.
     */
    String  callbackId;
	/*****************生命周期函数***************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Alog.info("setting friend", "onCreate");
    	super.initTitleLayout(savedInstanceState, R.layout.setting_friends);
    	TextView mtitle = (TextView)findViewById(R.id.left_text);
    	//获取好友列表
    	if(Inst.getInstance().config.friendsEnabled){
    		setLoadingState(true, false);
    		SNSManager.getInstance().requestFriendList(5);
    	}
    	mtitle.setText(R.string.setting_option_friends);
        // Filled before the adapter is created, so the first getCount already sees the collected
        // friends.
        loadFriends();
        getListView().setEmptyView(findViewById(R.id.friend_empty));
        setListAdapter(adapter = new EfficientAdapter(this));
        registerForContextMenu(getListView());
        if(AppEngine.msgPump == null)
        {
        	Alog.d(logTag, "AppEngine.mMsgPump is null");
    		AppEngine.msgPump = MsgPump.getInstance("Android");
        }
        // Registration must happen here, or onMessage never receives the replies to the requests
        // this screen sends.
        callbackId = AppEngine.msgPump.registerCallback(this);
    }
    /**
     * Each list is cleared before it is collected into, so repeated calls do not duplicate
     * entries; the null check skips the work once onDestroy has nulled the lists.
     */
    protected void loadFriends(){
    	if(confirmedFriends != null && pendingFriends != null) {
    		confirmedFriends.clear();
    		FriendInfo.collectConfirmedFriends(confirmedFriends);
            pendingFriends.clear();
            FriendInfo.collectPendingFriends(pendingFriends);
    	}
    }
    /**
     * Rewrites config.friendList as all confirmed friends followed by all pending ones; with 2
     * confirmed and 1 pending it ends with 3 entries, confirmed first. Nothing is written if
     * config.friendList is null.
     */
    private void saveFriends()
    {
    	if(Inst.getInstance().config.friendList != null)
    	{
    		Inst.getInstance().config.friendList.clear();
    		int count = confirmedFriends.size();
    		for(int i = 0;i <count; i++)
    			Inst.getInstance().config.friendList.add(confirmedFriends.get(i));
    		count = pendingFriends.size();
    		for(int i = 0; i <count ; i++)
    			Inst.getInstance().config.friendList.add(pendingFriends.get(i));
    	}
    }
    @Override
    protected void onDestroy() {
    	// Saving must come before the lists are cleared and nulled, since saveFriends copies from
    	// them.
    	AppEngine.msgPump.unregisterCallback(callbackId);
    	saveFriends();
    	confirmedFriends.clear();
    	confirmedFriends = null;
    	pendingFriends.clear();
    	pendingFriends = null;
    	setListAdapter(null);
    	adapter = null;
    	contextMenuInfo = null;
        super.onDestroy();
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	Alog.info("setting friend", "enter menu");
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.str_dialog_options);
        // Item id 2 is the one onContextItemSelected handles.
        menu.add(0, 2, 0, R.string.str_setting_remove);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean resultFlag = false;
    	contextMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch(item.getItemId()) {
        case 2:
        	// The menu position indexes confirmedFriends because the adapter shows only that list.
        	// The row is removed only when the TYPE_DELETE reply arrives, so this redraw still
        	// shows the friend.
        	SNSManager.getInstance().deleteFriend(confirmedFriends.get(contextMenuInfo.position).email,
    				5);
        	adapter.notifyDataSetChanged();
        	resultFlag = true;
            break;
        }
        // Items this activity did not handle are passed on to the superclass.
        if(!resultFlag){
        	resultFlag = super.onContextItemSelected(item); 
        }
        
        return resultFlag;
    }
	//***********************菜单*****************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
		// Item id 1 is the case onOptionsItemSelected handles.
		menu.add(0, 1, 0, R.string.str_setting_add_friend); 
		return super.onCreateOptionsMenu(menu);  
	} 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 	   switch (item.getItemId())
 	   {
 	   case 1:// 添加朋友
		Intent addfriend = new Intent(this, NewFriend.class);
		// Request code 1; after the case the item is still passed to the superclass.
		startActivityForResult(addfriend, 1);  
 	      break;
 	   default:
 	      break;
 	   }
 	   return super.onOptionsItemSelected(item);
     }
	public void refreshList(){
		adapter.notifyDataSetChanged();
	}
	/**
	 * Sets the waiting indicator and the no-friend view independently of each other.
	 */
	private void setLoadingState(boolean isLoading, boolean no_friend) {
    	if (isLoading){
    		findViewById(R.id.id_Waiting).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(R.id.id_Waiting).setVisibility(View.GONE);
    	}
    	if(no_friend)
    		findViewById(R.id.id_nofriend).setVisibility(View.VISIBLE);
    	else
    		findViewById(R.id.id_nofriend).setVisibility(View.GONE);
    }
    /**
     * Reads confirmedFriends live from the outer activity, so it must only be asked for rows while
     * that list is non-null; items and ids are just row positions.
     */
    private class EfficientAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
    	public EfficientAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
    	/**
    	 * Pending friends are never counted, so they never appear as rows.
    	 */
    	public int getCount() {
    		Alog.info("setting friend", "getCount");
            int count = confirmedFriends.size();
            Alog.info("info", "white getcount=" + count);
            return count;
        }
    	public Object getItem(int position) {
            return position;
        }
    	public long getItemId(int position) {
            return position;
        }
    	/**
    	 * Reuses convertView and its ViewsHolder tag, so only newly inflated rows look up their
    	 * TextView.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
			Alog.info("setting friend", "enter Getview");
        	View view;
	        FriendInfo friend = new FriendInfo();
	        ViewsHolder holder;
        	if(convertView == null) {
        		view = inflater.inflate(R.layout.list_item_white_black, null);
                holder = new ViewsHolder();
                holder.title = (TextView) view.findViewById(R.id.list_friend);
                view.setTag(holder);
            } else {
            	holder = (ViewsHolder) convertView.getTag();
            	view = convertView;
            }
        	friend = confirmedFriends.get(position);
	        // Each row shows only the friend's email.
	        holder.title.setText(friend.email);
            return view;
        }
    	class ViewsHolder {
    		TextView title;
        }
    }
	@Override
	public void onMessage(IMsg msg) 
	{
		// Every branch checks msg.getResult(), where nonzero means failure; add failures show a
		// dialog, while the other failures are only logged.
		if(msg.getType() == IMsg.TYPE.TYPE_ADD)
		{
			Alog.info(logTag, "rc = " + msg.getResult());
			if (msg.getResult() !=0)
			{
				Alog.d(logTag, "fail to add friend err is:" + AndroidUtil.getErrorString(msg.getResult()));
				// The dialog cannot be cancelled, so the user must press OK to close it.
				AlertDialog ad = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.str_dialog_warning_title)
   					.setIcon(R.drawable.alert_dialog_icon).setMessage(
   							AndroidUtil.getErrorString(msg.getResult())).setPositiveButton(R.string.str_ok,
   							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
   									dialog.dismiss();
   								}
   							}).create();
				ad.show();
			}
			else
			{
				// On success the message data is the new FriendInfo; it is added as confirmed,
				// then saved and shown.
				confirmedFriends.add((FriendInfo)msg.getData());
				saveFriends();
				refreshList();
			}
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_DELETE)
		{
			Alog.info(logTag, "rc = " + msg.getResult());
			if (msg.getResult() != 0)
			{
				Alog.d(logTag, "fail to delete friend err is:" + AndroidUtil.getErrorString(msg.getResult()));
				return;
			}
			@SuppressWarnings("unchecked")
			List<FriendInfo> friendList = (List<FriendInfo>)msg.getData();
			int count = friendList.size();
			for (int i = 0; i < count; i++)
			{
				FriendInfo fi =friendList.get(i);
				boolean		isFound = false;
				int length = confirmedFriends.size();
				for (int j = 0; j < length; j++)
				{
					// compareTo returning 0 means an exact, case-sensitive string match.
					if (fi.email.compareTo(confirmedFriends.get(j).email) == 0)
					{
						confirmedFriends.remove(j);
						isFound = true;
						// The break is required: length was read before the removal, so continuing
						// would index past the shrunken list.
						break;
					}
				}
				if (isFound == false)// delete from pending
				{
					int lengthTmp = pendingFriends.size();
					for (int j = 0; j < lengthTmp; j++)
					{
						if (fi.email.compareTo(pendingFriends.get(j).email) ==0)
						{
							pendingFriends.remove(j);
							break;
						}
					}
				}
			}
			saveFriends();
			refreshList();
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_SETSTATUS)
		{
			Alog.info(logTag, "rc = " + msg.getResult());
			if (msg.getResult() != 0)
			{
				Alog.d(logTag, "fail to set friend status err is:" + AndroidUtil.getErrorString(msg.getResult()));
				return;
			}
			// Moves one friend between lists by status. A confirmed friend whose new status is "1"
			// moves to pending, and a pending friend whose new status is "2" moves to confirmed;
			// any other case leaves both lists unchanged.
			FriendInfo friendInfo = (FriendInfo)msg.getData();
			boolean	isFound = false;
			int length = confirmedFriends.size();
			for (int i = 0; i < length; i++)
			{
				FriendInfo fi =confirmedFriends.get(i);
				if (friendInfo.email.compareTo(fi.email) ==0)
				{
					if (friendInfo.status.compareTo("1") ==0 )// move to pending
					{
						fi.status = "1";
						pendingFriends.add(fi);
						// It is appended to pending before being removed from confirmed, and the
						// loop breaks right after, so the stale length is never used.
						confirmedFriends.remove(i);
					}
					isFound = true;
					break;
				}
			}
			// Pending is searched only when the email was not in confirmed; a confirmed friend
			// given status "2" stays where it is.
			if (isFound == false)// look in pending
			{
				int lengthTmp = pendingFriends.size();
				for (int i = 0; i < lengthTmp; i++)
				{
					if (friendInfo.email.compareTo(pendingFriends.get(i).email)==0)
					{
						if (friendInfo.status.compareTo("2") ==0 )
						{
							FriendInfo fi =pendingFriends.get(i);
							fi.status = "2";
							confirmedFriends.add(fi);
							pendingFriends.remove(i);
						}
						break;
					}
				}
			}
			saveFriends();
			refreshList();
		}
		else if(msg.getType() == IMsg.TYPE.TYPE_LIST)
		{
			Alog.info(logTag, "rc = " + msg.getResult());
			// The indicator is hidden on failure too, and no-friend reflects the lists as they
			// were before the reply.
			setLoadingState(false, confirmedFriends.isEmpty());
			if (msg.getResult() != 0)
				Alog.d(logTag, "fail to get friend list err is:" + AndroidUtil.getErrorString(msg.getResult()));
			else
			{
				// Replaces the config list with the received one, then re-collects both local
				// lists.
				Inst.getInstance().config.friendList = (List<FriendInfo>)msg.getData();
				loadFriends();
				// Called again because the no-friend state must reflect the newly collected
				// confirmed list.
				setLoadingState(false, confirmedFriends.isEmpty());
				refreshList();
			}
		}
	}
}
