/*
 * Parses an XML user profile reply with a SAX handler, stores the profile when rc is "0", and
 * reports the outcome as TYPE_GETUSERPROFILE_COMPLETE. The message object is a Boolean that is
 * true when op.userId equals the user id held by SharedPreference_Manager, and
 * sendUserProfileError applies the same test.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SNS_GetUserProfile
{
	private static final String TAG = KasLog.makeTag("SNS_GetUserProfile");

	/**
	 * Always returns true. The outcome is TYPE_GETUSERPROFILE_COMPLETE: arg1 is the profile's group
	 * count on success and arg2 is rc, or 1001 when no rc was parsed. The object says whether the
	 * profile belongs to the stored user.
	 */
	public static boolean parseUserProfileResponse(InputStream input, SNSOperator op)
	{
		KasLog.debug(TAG, "parseResponse() <-----");
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// keep external entities from being resolved where the parser supports it
		try
		{
			sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// If a feature is unsupported, the error is printed and parsing goes on with the
			// factory defaults.
			e.printStackTrace();
		}
		SAX_GetUserProfile saxHandler = new SAX_GetUserProfile();
		SAXParser parser = null;
		XMLReader reader = null;
		try
		{
			parser = sf.newSAXParser();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		try
		{
			reader = parser.getXMLReader();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		reader.setContentHandler(saxHandler);
		InputSource input2 = new InputSource(input);
		boolean parsed = false;
		try
		{
			// Any parse failure is caught here. Whatever the handler collected before the
			// failure is not used below.
			reader.parse(input2);
			parsed = true;
		}
		catch ( IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch ( Exception e)
		{
		}
		boolean isLogin = false;
		String RC = parsed ? saxHandler.rc : null;
		KasLog.info(TAG, "getuserprofile RC = " + RC);
		String userId = op.userId;
		String curId = SharedPreference_Manager.getInstance().getUserId();
		// A null op.userId compares false, so the profile is then reported as not belonging to the
		// stored user.
		if ( curId.equals(userId))
		{
			isLogin = true;
		}
		if ( RC != null)
		{
			// Only the exact text "0" counts as success. Any other value, such as "7", is
			// converted with KasUtil.parseInt and sent as arg2.
			if (RC.compareTo("0") == 0)
			{
				UserProfile up = saxHandler.userProfile;
				// The profile is saved whether or not it belongs to the stored user, and before
				// the message is posted.
				saveUserProfile(up);
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE, 
						up.profileKeys.size(), 0, Boolean.valueOf(isLogin)));
			}
			else
			{
				int nRn = KasUtil.parseInt(RC);
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE, 
						0, nRn, Boolean.valueOf(isLogin)));
			}
		}
		else
		{
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE, 
					0, 1001, Boolean.valueOf(isLogin)));
		}
		// The handler is released only after the profile taken from it has been saved and
		// reported.
		if ( saxHandler != null)
		{
			saxHandler.release();
		}
		KasLog.debug(TAG, "parseResponse() ----->");
		return true;
	}
	/**
	 * Reports a failure without parsing, for callers that already hold an error code. arg1 is 0,
	 * and the Boolean follows the same user id test.
	 */
	public static void sendUserProfileError(int errorCode, SNSOperator op)
	{
		String userId = op.userId;
		String curId = SharedPreference_Manager.getInstance().getUserId();
		boolean isLogin = false;
		if ( curId.equals(userId))
		{
			isLogin = true;
		}
		MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE, 0, errorCode, Boolean.valueOf(isLogin)));
	}
	/*
	 * update database
	 */
	private static void saveUserProfile(UserProfile user)
	{
		KasLog.debug(TAG, "updateTable() <-----");
		synchronized(KasGlobalDef.USER_PROFILE_DB_LOCK)
		{
			DBManager_UserProfile manager = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
			if ( user != null)
			{
				manager.updateMainUserProfile(user);
			}
		}
		KasLog.debug(TAG, "updateTable() ----->");
	}
}
