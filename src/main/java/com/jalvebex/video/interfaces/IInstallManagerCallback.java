package com.jalvebex.video.interfaces;

/**
 * A receiver of the install manager's events, kept by the message pump beside its message
 * receivers. The pump's callers register none yet, so it declares no event of its own.
 */
public interface IInstallManagerCallback
{
}
