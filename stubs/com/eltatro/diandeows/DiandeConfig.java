// Stand-in for the Diande ad SDK's DiandeConfig (an outside ad service): the app's package, which
// its ad requests name.
package com.eltatro.diandeows;

public class DiandeConfig
{
	public static String packageName;
}
