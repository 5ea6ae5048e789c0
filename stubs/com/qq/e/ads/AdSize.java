// Stand-in for the GDT (Tencent) ad SDK's AdSize: the size of a banner ad.
package com.qq.e.ads;

public enum AdSize
{
	BANNER
}
