/*
 * Lets the user enter email addresses and share the video node passed in through the static
 * setters, which callers must set before the screen opens. The address box auto-completes from the
 * contacts provider merged with friend addresses. A list below it shows the friends with check
 * boxes that mirror the comma-separated text in the box. Friends come from the shared config
 * friend list, filtered to status "2"; when that list is missing or the user must log in first, a
 * request goes out and the answer comes back through onMessage on the message pump. Sending parses
 * the text, validates it and calls the video manager.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IVideoManager;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.FriendInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareTo extends ExtendActivitys.Normal implements IMsgCallback
{
	private static final String logTag = Alog.makeTag("ShareTo");
	MultiAutoCompleteTextView emailInput;
	MultiAutoCompleteTextView.CommaTokenizer tokenizer;
	/**
	 * Video to share, set by setVideoNode before the activity starts. If it is null, sendTo only
	 * logs and skips sharing. Cleared in onDestroy.
	 */
	private static VideoNode s_VideoNode     = null;
	/**
	 * Receives the share call in sendTo; set through setVideoManager and cleared in onDestroy.
	 */
	private static IVideoManager videoManager = null;
	/**
	 * Not reset in onDestroy, so it keeps its value for the next share unless setSourceType is
	 * called again.
	 */
	private static int AtWhereShare = -1;	// where the share was started from (1 online, 2 my video, 3 inbox, 7 search)
	/**
	 * Email of each friend in friends, in the same order, so list row n (n >= 1) shows
	 * recipientNames[n-1]. Rebuilt only when friendCount is above zero.
	 */
	String[] recipientNames;
	ListView recipientList;
	EfficientAdapter adapter = null;
	/**
	 * Size of friends after the last syncFriendList; sets how many friend rows the recipient list
	 * shows.
	 */
	int friendCount = 0;
	/**
	 * Whether the friend rows are shown under the header row; tapping row 0 flips it.
	 */
	boolean expanded = true;
	/**
	 * Friends whose status is "2", copied from the shared config list by syncFriendList.
	 */
	private List<FriendInfo> friends = new ArrayList<FriendInfo>();
	private boolean initialized = false;			// initialized flag
	/** The listener id. returned when register callback in the MsgPump */
	String listenerId;
	/**
	 * Column order matters: bindView and convertToString read index 3 for the address and 4 for
	 * the name. The friend rows built in runQueryOnBackgroundThread use the same six columns so
	 * they can be merged with contact rows.
	 */
	public static final String[] s_projection = 
		new String[]{	"_id", 
						"person", 
						"type", 
						"data", 
						"name", 
						"kind"};
	/**
	 * Wires the buttons and the address box, loads or requests the friend list, then builds the
	 * recipient list. Friend data may arrive later via onMessage, which refreshes the list
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initTitleLayout(savedInstanceState, R.layout.share_to);
		TextView tvTitle=(TextView)findViewById(R.id.left_text);
		tvTitle.setText(R.string.popmenu_share);
		Button send = (Button)findViewById(R.id.send);
		send.setOnClickListener(sendClickListener);
		Button revert = (Button)findViewById(R.id.revert);
		revert.setOnClickListener(revertClickListener);		

		emailInput = (MultiAutoCompleteTextView)findViewById(R.id.mactv_email);
		emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	        {
	        	// Done
	        	if (actionId == EditorInfo.IME_ACTION_DONE)
	            {
	        		// Drops focus on Done; returning false still lets the editor run its default
	        		// handling of the action.
	        		emailInput.clearFocus();
	            }
	            return false;
	        }
		});
		
		// 从下到database中读到所有Email地址
		Cursor ecursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
				s_projection,
				null,
				null,
				Contacts.ContactMethods.DEFAULT_SORT_ORDER);

		// The adapter holds this unfiltered cursor. onDestroy closes it through
		// changeCursor(null), and typing swaps in cursors from runQueryOnBackgroundThread.
		ContactListAdapter contactAdapter = new ContactListAdapter(this, ecursor);
		emailInput.setAdapter(contactAdapter);
		
		// Registration happens before the friend list and login requests below, so their replies
		// can reach onMessage.
		if(AppEngine.msgPump==null)
		{
			Alog.error(logTag,"AppEngine.mMsgPump is null");
			// Get the message pump object
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}
		
		// Register the callback to the message pump
		listenerId = AppEngine.msgPump.registerCallback(this);
		LoginManager loginmgr = LoginManager.getInstance();
		if(loginmgr!=null)
		{
			// Three paths: a cached friend list is copied at once; a logged-in user without one
			// triggers requestFriendList; a logged-out user goes to login with request code 102,
			// which onMessage checks before asking for the friend list.
			if(loginmgr.isLoggedIn())
			{
				if(Inst.getInstance().config.friendList!=null)
					syncFriendList();
				else
					SNSManager.getInstance().requestFriendList(5);
			}
			else
			{
				loginmgr.login(false, 102, ShareTo.this);
			}
		}
		// friendCount is nonzero here only if syncFriendList ran above; otherwise recipientNames
		// stays unset until onMessage calls this again.
		updateRecipients();

		// list
		recipientList = (ListView)findViewById(R.id.lv_recipients);
		// Created after updateRecipients, so the first getView calls see the names already built.
		adapter = new EfficientAdapter(this);
		recipientList.setAdapter(adapter);
		recipientList.setOnItemClickListener(itemClickListener);
	}
	
    @Override
    protected void onDestroy()
    {
        Alog.debug(logTag,"[onDestroy]");	
        // Closes the contacts cursor still held by the address auto-complete adapter.
        ((CursorAdapter)emailInput.getAdapter()).changeCursor(null);
        // Pairs with registerCallback in onCreate, using the id it returned.
        AppEngine.msgPump.unregisterCallback(listenerId);
		recipientList.setAdapter(null);
		adapter = null;
		// Clears the static share inputs so the next launch depends on fresh setter calls;
		// AtWhereShare is left as it is.
		s_VideoNode  = null;
		videoManager = null;
		friends.clear();
		friends = null;
		super.onDestroy();
    }
    
    /**
     * A cancelled result for request 300 closes the share screen; every result is then passed on
     * to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch(requestCode)
    	{
    	case 300:
    		if(resultCode==RESULT_CANCELED)
    		{
    			Alog.debug(logTag,"cancel login!");
    			finish();
    		}
    		break;
    	default:
    		break;
    	}
    	super.onActivityResult( requestCode, resultCode, data);
    }
	
	/**
	 * Copies each friend's email into recipientNames by index and installs a comma tokenizer, so
	 * auto-complete works on the text after the last comma. With friendCount 0 nothing changes. A
	 * null entry in friends leaves a null name at its index.
	 */
	public void updateRecipients()
	{
		Alog.info(logTag, "updateRecipients miFriendCount is " + friendCount);
		if ( friendCount > 0 )
		{
			recipientNames = null;
			recipientNames = new String[friendCount];
			for ( int i = 0; i < friendCount; i++ )
			{
				FriendInfo info = friends.get(i);
				if ( info != null )
				{
					recipientNames[i] = info.email;
				}
			}

			tokenizer = null;
			tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
			emailInput.setTokenizer(tokenizer);
		}
	}
	
	/**
	 * Row 0 toggles expansion; row n toggles friend n-1 in the address text. The adapter is then
	 * refreshed so the check boxes and the header icon redraw from the new text.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			//position==0 recipients line, 点击会展开或隐藏下面的recipient list
			if(position==0)
			{
				expanded = !expanded;
			}
			else
			{
				int recipientPosition = position-1;
				boolean exist = containsRecipient(emailInput.getText().toString().trim(), 
											recipientNames[recipientPosition]);
				if(!exist)
				{
					String tString = emailInput.getText().toString().trim();
					if(!tString.endsWith(","))
					{
						if(tString.length()>0)
							emailInput.append(",");
						emailInput.append(recipientNames[recipientPosition]);
						emailInput.append(",");
					}
					else
					{
						emailInput.append(recipientNames[recipientPosition]);
						emailInput.append(",");
					}
				}
				else
				{
					// Rewrites the whole text without that address, in the form that
					// removeRecipient produces.
					String newList = removeRecipient(emailInput.getText().toString(),
											recipientNames[recipientPosition]);
					emailInput.setText(newList);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	/*--------------- Click listener of send button ---------------*/
	private View.OnClickListener sendClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Only a truly empty box shows this alert. Whitespace or commas alone reach sendTo,
			// which shows the no-account dialog because no address survives parsing. The activity
			// closes only when sendTo returns true.
			String address = emailInput.getText().toString();
			if(address.length() == 0)
			{
				//地址为空，不能发
				MyAlertDialog dialog = new MyAlertDialog(ShareTo.this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(getString(R.string.str_share_with_empty_address));
				dialog.setButton(getString(R.string.alert_dialog_ok),new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
			}
			else if(sendTo())
				finish();
				
		}
	};

	/*-------------send action-----------*/
	public boolean sendTo()
	{
		// Parses the box into unique addresses and rejects a self-share or a malformed address
		// with a dialog and false. It then adds unknown addresses to the shared friend list, joins
		// the addresses with commas and shares the node. Returns true even when the node is null
		// and nothing was shared, so the screen still closes.
		Alog.debug(logTag,"[sendTo]: s_VideoNode = " + s_VideoNode);
		ArrayList<String> addrList = new ArrayList<String>();
		String[] addList = emailInput.getText().toString().split(",");
		boolean self = false;
		for (int i = 0; i < addList.length; i++)
		{
			String address = addList[i].trim();//去除两头的空字符
			Alog.debug(logTag,"email =" + address);
			if(address != null && address.length() != 0)
			{
				//过滤contact取得的包含姓名的邮件
				String[] parts = address.split("<");
				if(parts!=null && 1<parts.length
					&& parts[1]!=null)
				{
					address = parts[1].substring(0,parts[1].length()-1);
				}
				
				if (!addrList.contains(address))
				{
					if(address.length()>0)
					{
						// Compared exactly, case included, with the stored user name. A match
						// stops parsing at once and leads to the dialog below.
						if(Inst.getInstance().config.preventSelfShare)
						{
							String myname = SettingConfig.getInstance().getUserName();
							if(0==myname.compareTo(address))
							{
								self = true;
								break;
							}
						}
						addrList.add(address);
					}
				}
			}	
		}
		if(self)
		{//分享给自己，无效
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.str_share_with_self_title)
			.setMessage(R.string.str_share_with_self)
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialoginterface, int i)
				{
					dialoginterface.dismiss();
				}
			})
			.create().show();
			return false;
		}
		if (addrList.size() > 0)
		{
			String userName = "";
			for (int i = 0; i < addrList.size(); i++)
			{
				//邮件格式验证
				if(Global.checkEmailFormat(addrList.get(i)) != 0 && !Global.isValidAddress(addrList.get(i)))
				{
					Alog.info(logTag,addrList.get(i)+"is not a validate email address");
					new AlertDialog.Builder(this)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.str_share_with_self_title)
					.setMessage(addrList.get(i)+getString(R.string.str_is_not_avalidate_email))
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialoginterface, int i)
						{
							dialoginterface.dismiss();
						}
					})
					.create().show();
					return false;
				}
				// add the address to friends, if it isn't in friends
				if(Inst.getInstance().config.friendList!=null)
				{
					boolean found = false;
					for(int j=0; j<Inst.getInstance().config.friendList.size(); j++)
					{
						FriendInfo info = Inst.getInstance().config.friendList.get(j);
						if(info!=null)
						{
							if(info.email.contentEquals(addrList.get(i)))
							{
								found = true;
								break;
							}
						}
					}
					// The new entry gets status "2", the value syncFriendList keeps, so it appears
					// in the recipient list on the next sync.
					if(!found)
					{// not in friend list, need to add
						SNSManager.getInstance().addFriend(addrList.get(i));
						FriendInfo info = new FriendInfo();
						info.nickname = "nickname";
						info.status = "2";
						info.email = addrList.get(i);
						Inst.getInstance().config.friendList.add(info);
					}
				}
				// Joined without a trailing comma: addresses a and b give "a,b".
				userName+= addrList.get(i).toString();
				if (i < addrList.size() - 1)
				{
					userName+= ",";
				}
			}
			
			if(userName!=null && userName.length()>0 && s_VideoNode!=null)
			{
				//分享视频
				Alog.info(logTag ,"share to " + userName);
				
				s_VideoNode.sendTo = userName;
				
				// The prefix records where the share started. For any other AtWhereShare value,
				// source is left as it was.
				if(AtWhereShare == 2)
					s_VideoNode.source = "myvideo:" + s_VideoNode.id;
				else if(AtWhereShare == 3)
					s_VideoNode.source = "inbox::" + s_VideoNode.id;
				else if(AtWhereShare == 1)
					s_VideoNode.source = "online::" + s_VideoNode.id;
				else if(AtWhereShare == 7)
					s_VideoNode.source = "search::" + s_VideoNode.id;
				// The same comma-joined string is stored in sendTo and also passed as the
				// recipient argument.
				videoManager.share(s_VideoNode, userName, false);
			}
			else if(s_VideoNode==null)
			{
				Alog.error(logTag,"s_VideoNode==null Share node error");
			}
		}
		else
		{
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.str_share_with_self_title)
			.setMessage(R.string.msgbox_account_null)
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialoginterface, int i)
				{
					dialoginterface.dismiss();
				}
			})
			.create().show();
			return false;
		}
		return true;
	}
	
	private boolean containsRecipient(String list, String recipient)
	{
		boolean bRet = false;
		int count = list.length();
		if(count <= 0)
			bRet = false;
		else
		{
			String[] parts = list.split(",");
			int numParts = parts.length;
			if ( numParts > 0 )
			{
				for ( int i = 0; i < numParts; i++ )
				{
					if ( parts[i].trim().equalsIgnoreCase( recipient ) )
					{
						bRet = true;
						break;
					}
				}
			}
			else
			{
				// only separators, no recipient in the list
				bRet = false;
			}
		}
		return bRet;
	}
	
	private String removeRecipient(String list, String recipient)
	{
		String tString = "";
		String[] parts = list.split(",");
		int numParts = parts.length;
		if(numParts > 0)
		{
			for(int i=0;i<numParts;i++)
			{
				if(parts[i].trim().length()>0)
				{
					if(!parts[i].trim().equalsIgnoreCase(recipient))
					{
						tString+=parts[i].trim()+",";
					}
				}
			}
		}
		else
		{
			if(parts[0].trim().length()>0)
			{
				if(!parts[0].trim().equalsIgnoreCase(recipient))
				{
					tString+=parts[0].trim()+",";
				}					
			}
		}
		return tString;
	}
	
	/*--------------revert item----------*/
	private View.OnClickListener revertClickListener = new View.OnClickListener()
	{
		// Clears every address; refreshing the adapter unchecks all friend rows, because their
		// checks are derived from the text.
		public void onClick(View v)
		{
			emailInput.setText("");
			adapter.notifyDataSetChanged();
		}
	};

	/** Private BaseAdapter class */
	private class EfficientAdapter extends BaseAdapter
	{
		/**
		 * Stores the row's child views in the view tag, so recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			ImageView iconView;
			TextView textView;
			CheckBox checkBox;
		}

		/**
		 * Decoded once per adapter: minus for the expanded header, plus for the collapsed header,
		 * person for each friend row.
		 */
		Bitmap minus;
		Bitmap plus;
		Bitmap person;
		
		private LayoutInflater inflater;
		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			minus = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.expander_ic_maximized);
			plus = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.expander_ic_minimized);
			person = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.recipients);
		}
		
		public int getCount()
		{
			// The header row plus one row per friend when expanded. For example, 3 friends give 4
			// rows; collapsed always gives 1.
			return (expanded ? friendCount + 1 : 1);
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Position 0 is the header; position n shows recipientNames[n-1]. Its box is checked when
		 * that address appears in the text, so the check state is recomputed on every bind rather
		 * than stored.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_recipient_item, null);

				// Creates a ViewHolder and store references to the child views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_recipient);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_recipient);
				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0)
			{// Recipients line
				if(expanded)
					holder.iconView.setImageBitmap(minus);
				else
					holder.iconView.setImageBitmap(plus);
				holder.iconView.setVisibility(ImageView.VISIBLE);

				holder.textView.setText(getString(R.string.str_recipients));

				// INVISIBLE keeps the box's space in the header layout.
				holder.checkBox.setVisibility(CheckBox.INVISIBLE);
			}
			else
			{// Email address line
				int rawNumber = position - 1;
				// Bind the data efficiently with the holder.
				holder.iconView.setVisibility(ImageView.VISIBLE);
				holder.iconView.setImageBitmap(person);
				holder.textView.setText(recipientNames[rawNumber]);

				boolean checked;
				checked = containsRecipient(emailInput.getText().toString().trim(),
						recipientNames[rawNumber]);
				holder.checkBox.setChecked(checked);
				holder.checkBox.setVisibility(CheckBox.VISIBLE);
			}
			return convertView;
		}
	}
	
	/** private cursor adapter class */
	public class ContactListAdapter extends CursorAdapter implements Filterable
	{
        /**
         * Used for the filter query when no FilterQueryProvider is set.
         */
        private ContentResolver mContentResolver;
        public ContactListAdapter( Context context, Cursor cursor )
		{
			super( context, cursor );
            mContentResolver = context.getContentResolver();
		}

		@Override
		public View newView( Context context, Cursor cursor, ViewGroup parent )
		{
			LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.list_item_email, parent, false);
            return (LinearLayout) view;
		}

		@Override
		public void bindView( View view, final Context context, Cursor cursor )
		{
			// Show the contact name and the email address of the current row.
			TextView tv;
			tv = (TextView)view.findViewById(R.id.name);
			String name = cursor.getString(4);
			tv.setText( name );
			tv = (TextView)view.findViewById(R.id.email);
			String email = cursor.getString(3);
			tv.setText(email);
		}
		
		@Override
		public String convertToString(Cursor cursor)
		{
			String editString = cursor.getString(4);
			if(editString!=null && editString.length()>0)
				editString = cursor.getString(4) + "<" + cursor.getString(3) + ">";
			else
				editString = cursor.getString(3);
			return editString;
		}
		
		/**
		 * Runs the provider if one is set. Otherwise it queries contact emails whose name or
		 * address starts with the typed text, and puts matching friend addresses first through a
		 * MergeCursor.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence contraint)
		{
			Cursor cursor = null;
			ArrayListCursor contactListCursor = null;
			if(getFilterQueryProvider()!=null)
			{
				cursor = getFilterQueryProvider().runQuery(contraint);
			}
			else
			{
				if ( contraint != null )
				{
					// Appending % makes a prefix LIKE pattern; sqlEscapeString quotes and escapes
					// it as a SQL string literal.
					String name = DatabaseUtils.sqlEscapeString(contraint.toString()+'%');
					String where = "((" + Contacts.PeopleColumns.NAME + " LIKE " + name + ") OR ("
					+ Contacts.ContactMethodsColumns.DATA + " LIKE " + name + ")) AND " 
					+ Contacts.ContactMethodsColumns.KIND + " = "
					+ Contacts.KIND_EMAIL;
					Alog.debug(logTag, "sql email =" + where);
					try
					{
						cursor = mContentResolver.query(
								Contacts.ContactMethods.CONTENT_URI,
								s_projection, 
								where, 
								null, 
								Contacts.ContactMethods.DEFAULT_SORT_ORDER
						);
					}
					catch(SQLiteException e)
					{
						// A failed query leaves a null cursor, which skips the friend merge below
						// and is returned as null.
						cursor = null;
						Alog.error(logTag,"Catch a SQLiteException when query: ");
					}
					
					if(cursor!=null)
					{
					Alog.debug(logTag,"email column count =" + cursor.getColumnCount());
					int columns = cursor.getColumnCount();
					int rows = cursor.getCount();
					Alog.debug(logTag, "row count =" + rows);
					if(rows>0)
					{
						for (int i=0; i<columns;i++)
						{
							cursor.moveToFirst();
							Alog.debug(logTag,cursor.getColumnName(i));
							String string = cursor.getString(i);
							if(string!=null)
							{
								Alog.debug(logTag,string);
							}
							else 
								Alog.debug(logTag,"NULL string");
						}
					}
					}
				}
				// Friend rows are added only when the contact query returned a cursor. With a null
				// contraint the cursor stays null, so startsWith below never gets a null
				// constraint.
				if(cursor!=null)
				{
					int count = cursor.getCount();
					Alog.debug(logTag,String.format("email count = %d",count));
					
					int mw = (recipientNames != null) ? recipientNames.length : 0;
					ArrayList<ArrayList> listOfRows = new ArrayList<ArrayList>();
					for(int curr =0; curr < mw; curr++)
					{
						// Case-sensitive prefix match, unlike SQLite's LIKE above, which ignores
						// ASCII case by default.
						if(recipientNames[curr].startsWith(contraint.toString()))
						{
							// Six values in s_projection order; the empty name makes
							// convertToString return just the address.
							ArrayList row = new ArrayList();
							row.add(-1);
							row.add(-1);						
							row.add(3);
							row.add(recipientNames[curr]);
							row.add("");
							row.add(Contacts.KIND_EMAIL);
							listOfRows.add(row);
						}
					}
					contactListCursor = new ArrayListCursor(s_projection,listOfRows);
				}
				if(contactListCursor!=null)
					cursor = new MergeCursor(new Cursor[]{contactListCursor,cursor});
			}
			return cursor;
		}
	}


	/*--------get friend list----------------*/
	private void syncFriendList()
	{
		// Replaces friends with the config entries whose status is "2" and updates friendCount.
		// Callers must then call updateRecipients so that recipientNames matches.
		if(Inst.getInstance().config.friendList!=null)
		{
			Alog.error(logTag,"[syncList]");
			friends.clear();
			for(int gi =0; gi < Inst.getInstance().config.friendList.size(); gi++)
			{
				FriendInfo info = Inst.getInstance().config.friendList.get(gi);
				Alog.error(logTag,"info:"+info.toString());
				if(info.status.compareTo("2")==0)
					friends.add(info);
			}
			
			friendCount = friends.size();
		}
	}

	/**
	 * Handles two replies from the pump. A successful friend list result replaces the shared
	 * config list, then refreshes the derived state in order: sync, names, list. A successful
	 * login with request code 102 requests the friend list, and any failed login closes the
	 * screen.
	 */
	@Override
	public void onMessage(IMsg msg)
	{
		if(msg.getType()==IMsg.TYPE.TYPE_LIST)
		{// get friendlist complete
			Alog.info(logTag, "rc = " + msg.getResult());
			if(msg.getResult()==0)
			{
				Inst.getInstance().config.friendList = (List<FriendInfo>)msg.getData();
				if(Inst.getInstance().config.friendList!=null)
				{
					//friendlist changed
					syncFriendList();
					updateRecipients();
					adapter.notifyDataSetChanged();
				}
			}
			else
				Alog.error(logTag,"fail to get friend list err is:" + AndroidUtil.getErrorMessage(msg.getResult()));
		}
		else if(msg.getType()==IMsg.TYPE.TYPE_USERMANAGER_LOGIN)
		{
			if(msg.getResult()== 0)
			{
				Alog.info(logTag, "Login success");
				if(msg.getRequestCode() == 102)
				{
					SNSManager.getInstance().requestFriendList(5);
				}
			}
			else
			{
				Alog.error(logTag, "login failed");							
				finish();
			}
		}
	}
	
    protected void onResume()
    {
		super.onResume();
    }


	/**
	 * Must be called before the activity starts; sendTo writes the node's sendTo and source
	 * fields.
	 */
	public static void setVideoNode(VideoNode node)
	{
		s_VideoNode = node;
	}

	public static void setVideoManager(IVideoManager manager)
	{
		videoManager = manager;
	}

	/**
	 * 1, 2, 3 and 7 set the source prefix in sendTo. Other values leave it unset.
	 */
	public static void setSourceType(int type)
	{
		AtWhereShare = type;
	}

}
