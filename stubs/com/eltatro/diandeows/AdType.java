// Stand-in for the Diande ad SDK's AdType (an outside ad service): the kinds of ad view it makes.
package com.eltatro.diandeows;

public enum AdType
{
	BANNER, INSERTSCREEN, FULLSCREEN
}
