// Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message. The app's code calls the SDK's short names
// (b() content, e() notify type, f() notify id, g() already shown by the push service).
package com.xiaomi.mipush.sdk;

public class MiPushMessage
{
	private final String content;
	private final int notifyType;
	private final int notifyId;
	private final boolean notified;

	public MiPushMessage(String content, int notifyType, int notifyId, boolean notified)
	{
		this.content = content;
		this.notifyType = notifyType;
		this.notifyId = notifyId;
		this.notified = notified;
	}

	/** the payload */
	public String b()
	{
		return content;
	}

	public int e()
	{
		return notifyType;
	}

	public int f()
	{
		return notifyId;
	}

	/** true when the push service has already shown it as a notification */
	public boolean g()
	{
		return notified;
	}

	@Override
	public String toString()
	{
		return "MiPushMessage{id=" + notifyId + ", type=" + notifyType + ", notified=" + notified + ", content=" + content + "}";
	}
}
