package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.UserProfile;

/**
 * Parses a user profile reply: <response rc="0"><user>(the profile's values)<item>(one of the
 * user's items)</item>...<profile>(a group: type, title, count)<item>(one of its items)</item>...
 * </profile>...</user></response>.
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
		if (name.equals("profile"))
			return new ProfileItem();
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof ItemInfo && parent instanceof ProfileItem)
			((ProfileItem) parent).items.add((ItemInfo) object);
		else if (object instanceof ItemInfo)
			userProfile.itemList.add((ItemInfo) object);
		if (object instanceof ProfileItem)
		{
			ProfileItem group = (ProfileItem) object;
			userProfile.profileItems.put(group.type, group);
			userProfile.profileKeys.add(group.type);
			userProfile.typeList.add(group.type);
			userProfile.titleList.add(group.title);
		}
	}

	public void release()
	{
		userProfile = null;
	}
}
