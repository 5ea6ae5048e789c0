// Stand-in for the Diande ad SDK's request callback (an outside ad service). The stand-in ads
// request nothing, so they never call it.
package com.eltatro.diandeows.adviews;

public interface DiandeResultCallback
{
}
