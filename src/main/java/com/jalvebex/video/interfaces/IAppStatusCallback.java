package com.jalvebex.video.interfaces;

/**
 * Told of changes in the app's own state; Inst's implementation takes none yet.
 */
public interface IAppStatusCallback
{
}
