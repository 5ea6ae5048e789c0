/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.statistic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's log upload service; the stand-in uploads nothing. */
public class LogService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
