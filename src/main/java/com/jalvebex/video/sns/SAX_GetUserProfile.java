package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.UserProfile;

/**
 * Parses a user profile reply: <response rc="0"><user>(the profile's values)<item>(one of the
 * user's items)</item>...</user></response>.
 */
public class SAX_GetUserProfile extends SAXFieldHandler
{
	/** The same result code as rc, under the name the friend requests read. */
	public String resultCode;
	public UserProfile userProfile = new UserProfile();

	@Override
	public void endDocument()
	{
		resultCode = rc;
	}

	@Override
	protected Object root()
	{
		return userProfile;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("user"))
			return userProfile;
		if (name.equals("item"))
			return new ItemInfo();
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof ItemInfo)
			userProfile.itemList.add((ItemInfo) object);
	}

	public void release()
	{
		userProfile = null;
	}
}
