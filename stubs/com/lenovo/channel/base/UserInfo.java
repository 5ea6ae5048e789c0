// Stand-in for the nearby-sharing SDK's UserInfo: a device/user seen on the share network. The app's code reads the
// SDK's short field names, so they are kept.
package com.lenovo.channel.base;

public class UserInfo
{
	/** user (device) id */
	public String a;
	/** display name */
	public String b;
	/** icon */
	public String c;
	/** online */
	public boolean d;
	/** ready to take part in a share */
	public boolean h;
	/** application id of the peer's app (its package name) */
	public String i;
	/** application version */
	public int j;
	/** device type */
	public int n;
	/** device model */
	public String o;

	@Override
	public String toString()
	{
		return b + "(" + a + (d ? ", online" : ", offline") + ")";
	}
}
