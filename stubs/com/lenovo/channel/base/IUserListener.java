// Stand-in for the nearby-sharing SDK's IUserListener: told when the local or a remote user goes online or offline.
// The app's code implements the SDK's short names a/b, the carried SDK code the long ones; the SDK calls a and b, and
// each default hands on down the chain, so every implementation gets the event under the name it overrides.
package com.lenovo.channel.base;

public interface IUserListener
{
	enum UserEventType
	{
		ONLINE, OFFLINE
	}

	/** the local user changed */
	default void a(UserEventType type, UserInfo user)
	{
		onLocalUserChanged(type, user);
	}

	/** a remote user changed */
	default void b(UserEventType type, UserInfo user)
	{
		onRemoteUserChanged(type, user);
	}

	default void onLocalUserChanged(UserEventType type, UserInfo user)
	{
		onLocalUserEvent(type, user);
	}

	default void onRemoteUserChanged(UserEventType type, UserInfo user)
	{
		onRemoteUserEvent(type, user);
	}

	default void onLocalUserEvent(UserEventType type, UserInfo user)
	{
	}

	default void onRemoteUserEvent(UserEventType type, UserInfo user)
	{
	}
}
