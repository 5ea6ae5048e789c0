// Stand-in for Tencent's QQ open SDK UiError: why a QQ sign-in or share failed.
package com.tencent.tauth;

public class UiError
{
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
