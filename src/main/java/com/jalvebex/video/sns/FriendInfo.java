/*
 * Holds one friend's email, nickname, usage factor and status, with static helpers that pick
 * friends from the configured friend list by status.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.config.Inst;

import java.util.List;

public class FriendInfo
{



	/**
	 * 邮件地址
	 */
	public String email;
	/**
	 * 用户昵称
	 */
	public String nickname        ;
	public String usageFactor    ;
	/**
	 * 状态
	 */
	public String status         ;

	public FriendInfo()
	{
		// Fields start as empty strings, so the status comparisons below meet no null unless a
		// field is set to null later.
		email = new String();
		nickname         = new String();
		usageFactor     = new String();
		status = new String();
	}



	public static int collectConfirmedFriends(List<FriendInfo> list)
	{
	  	// Appends each non-null entry whose status is "2" to the caller's list without clearing
	  	// it, and returns how many were added; a null friend list gives 0.
	  	int nCount = 0;
		if(Inst.getInstance().config.friendList != null)
		{
			int size = Inst.getInstance().config.friendList.size();
			for(int i=0;i < size;i++)
			{
				FriendInfo item = Inst.getInstance().config.friendList.get(i);
				if( item != null)
				{
					   if(item.status.compareTo("2")==0)
					   {
						   nCount++;
						   list.add(item);
					   }
				}
			}
		}

		return nCount;
	}
	public static int collectPendingFriends(List<FriendInfo> list)
	{
	  	int nCount = 0;
		if(Inst.getInstance().config.friendList != null)
		{
			int size = Inst.getInstance().config.friendList.size();
			for(int i=0;i < size;i++)
			{
				FriendInfo item = Inst.getInstance().config.friendList.get(i);
				if( item != null)
				{
					   // Same scan as above, for status "1".
					   if(item.status.compareTo("1")==0)
					   {
						   nCount++;
						   list.add(item);

					   }
				}
			}
		}

		return nCount;
	}
	@Override
	public String toString()
	{
		String str;
		str  = email+"\n";
		str += "memail"+email + "\n";
		str += "mnickname"+nickname + "\n";
		str += "musageFactor" + usageFactor + "\n";
		str += "mstatus" + status + "\n";
		return str;
	}
}
