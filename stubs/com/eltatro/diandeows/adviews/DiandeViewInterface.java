// Stand-in for the Diande ad SDK's ad view interface (an outside ad service).
package com.eltatro.diandeows.adviews;

public interface DiandeViewInterface
{
	void load();

	void show();

	void close();

	void setRequestCallBack(DiandeResultCallback callback);
}
