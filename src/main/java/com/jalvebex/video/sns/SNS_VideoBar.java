package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The video bar (chat room) lists: the bar home page, one bar's rooms or items, the rooms of a
 * program and the rooms friends are in. Each reply goes to its screen in the completion message:
 * the data and result 0, or null and the error code as the result.
 */
public class SNS_VideoBar
{
	private static final String TAG = KasLog.identity("SNS_VideoBar");

	private static IMsg.TYPE completion(SNSConstants.OPT_TYPE type)
	{
		switch (type)
		{
		case GETMAINPAGE:
			return IMsg.TYPE.TYPE_GETMAINPAGE_COMPLETE;
		case GETCATEGORYBARITEMS:
			return IMsg.TYPE.TYPE_GETCATEGORYBARITEMS_COMPLETE;
		case GETROOMBARITEMS:
			return IMsg.TYPE.TYPE_GETROOMBARITEMS_COMPLETE;
		case GETROOMS:
			return IMsg.TYPE.TYPE_GETROOMS_COMPLETE;
		default:
			return IMsg.TYPE.TYPE_GETFRIENDROOMS_COMPLETE;
		}
	}

	public static boolean parseResponse(InputStream in, SNSOperator op)
	{
		SAX_RoomList list = new SAX_RoomList();
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, list);
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "parse error: " + e);
			notifyError(1001, op);
			return false;
		}
		if (list.rc == null || !list.rc.equals("0"))
		{
			notifyError(list.rc == null ? 1001 : KasUtil.toInt(list.rc), op);
			return false;
		}
		Object data;
		switch (op.optType)
		{
		case GETMAINPAGE:
			data = list.profiles;
			break;
		case GETROOMS:
			data = list.rooms;
			break;
		default:
			// one bar: the reply's first profile, or the rooms alone, keyed by what was asked for
			ProfileItem profile = list.profiles.isEmpty() ? new ProfileItem() : list.profiles.get(0);
			if (profile.rooms.isEmpty())
				profile.rooms.addAll(list.rooms);
			if (profile.id.length() == 0 && op.channelId != null)
				profile.id = op.channelId;
			if (profile.categoryId.length() == 0 && op.channelId != null)
				profile.categoryId = op.channelId;
			if (profile.type.length() == 0 && op.typeId != null)
				profile.type = op.typeId;
			if (profile.sortType.length() == 0)
				profile.sortType = "0";
			profile.roomList = profile.rooms;
			data = profile;
			break;
		}
		MsgManager.getInstance().sendMessage(new Msg(completion(op.optType), 0, 0, data));
		return true;
	}

	public static void notifyError(int error, SNSOperator op)
	{
		MsgManager.getInstance().sendMessage(new Msg(completion(op.optType), 0, error, null));
	}
}
