/*
 * Callback whose single method takes a Context and returns whether a full-screen ad should close.
 */
package com.norvivia.kx35;

import android.content.Context;

public interface CloseFullScreenAdListener
{
  public abstract boolean shouldClose(Context context);
}
