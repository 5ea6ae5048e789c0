/*
 * An empty final class that declares no fields or methods.
 */
package com.jalvebex.video.log;

public final class LogEvents
{
}
