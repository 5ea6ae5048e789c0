// Stand-in for the nearby-sharing SDK's internal ObjectMap: a plain key-value map.
package com.lenovo.anyshare.sdk.internal;

import java.util.HashMap;

public class ObjectMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;
}
