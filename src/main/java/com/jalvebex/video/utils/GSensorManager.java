package com.jalvebex.video.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps at most one accelerometer listener registered, at the normal delay.
 */
public class GSensorManager {

	private SensorManager sensorManager = null;
	private Context context = null;
	private boolean registered = false;
	
	public GSensorManager(Context c){
		context = c;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public boolean register(SensorEventListener l){
		KasLog.debug("GSensorManager", "register gsensor Listener mbRegisted="+registered);
		boolean ret = false;
		// Calling again while registered returns false and keeps the first listener. The flag is
		// set only if the system accepted the listener.
		if(l != null && !registered){
			ret = sensorManager.registerListener(l, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			registered = ret;
		}
		return ret;
	}
	
	public void unregister(SensorEventListener l){
		KasLog.debug("GSensorManager", "unregister gsensor Listener mbRegisted="+registered);
		// Clears the flag for whichever listener is passed. It is not checked against the one
		// registered.
		if(l != null && registered){
			sensorManager.unregisterListener(l);
			registered  = false;
		}
	}
}
