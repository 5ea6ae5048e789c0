// Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a push command (register, set-alias, ...).
// The app's code calls the SDK's short names (a() command, b() arguments, c() result code, d() reason).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage
{
	private final String command;
	private final List<String> arguments;
	private final long resultCode;
	private final String reason;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason)
	{
		this.command = command;
		this.arguments = arguments;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String a()
	{
		return command;
	}

	public List<String> b()
	{
		return arguments;
	}

	/** 0 on success */
	public long c()
	{
		return resultCode;
	}

	public String d()
	{
		return reason;
	}

	@Override
	public String toString()
	{
		return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode + ", reason=" + reason + "}";
	}
}
