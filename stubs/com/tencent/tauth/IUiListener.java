// Stand-in for Tencent's QQ open SDK IUiListener: the outcome of a QQ sign-in or share.
package com.tencent.tauth;

public interface IUiListener
{
	/** response is the service's JSON answer */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
