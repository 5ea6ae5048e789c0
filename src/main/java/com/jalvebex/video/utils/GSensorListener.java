package com.jalvebex.video.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;

import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;

/**
 * Turns accelerometer readings into a landscape request. After resetOrientation, `changed`
 * suppresses further requests until a portrait reading clears it.
 */
public class GSensorListener implements SensorEventListener{

	private Context context = null;
	private ScreenChangeListener screenChangeListener = null;
	private long lastChangeTime = 0;
	private boolean changed = false;
	private boolean paused = false;
	
	public GSensorListener(Context c, ScreenChangeListener l){
		context = c;
		screenChangeListener = l;
	}
	
	public interface ScreenChangeListener{
		public void onScreenChanged(boolean land);
	}

	/** The screen follows the sensor only while a video shows; elsewhere the listener rests. */
	public void setVideoMode(boolean videoMode){
		setPaused(!videoMode);
	}

	public void setPaused(boolean b){
		paused = b;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event){
		if(!SharedPreference_Manager.getInstance().autoRotate || paused)
			return;
		if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType()){
			long thisChangeTime = System.currentTimeMillis();
			// Readings are taken at most once per second. Events in between are dropped, not
			// queued.
			if((thisChangeTime - lastChangeTime) < 1000){
				return;
			}
			lastChangeTime = thisChangeTime;
			float x = event.values[0];
			float y = event.values[1];
			// Ignore this event if the phone is lying flat ((x,y) is near (0,0)).
			if(Math.abs(x) < 5f && Math.abs(y) < 5f){
				return;
			}
			
			// Angle of gravity in the screen plane, corrected by the current display rotation.
			double xy = y / Math.sqrt(x * x + y * y);
			// Rounding can push the ratio just outside [-1, 1], where Math.acos returns NaN.
			if(xy > 1){
				xy = 1;
			}else if(xy < -1){
				xy = -1;
			}
			double angle = Math.acos(xy);
			// acos only covers 0 to π. A negative x mirrors the angle into π to 2π so the full
			// circle is kept.
			if(x < 0){
				angle = 2 * Math.PI - angle;
			}
			int orientation;
			// From API 8 on, context must be an Activity, or this cast throws ClassCastException.
			if(Build.VERSION.SDK_INT >= 8)
				orientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
			else
				orientation = 0; 
			// Each rotation step is 90°, so rotation 1 subtracts π/2. The result can be negative,
			// hence Math.abs below.
			angle -= orientation * Math.PI / 2;
			int degree = (int) (angle * 180 / Math.PI);
			KasLog.debug("GSensorListener", "degree="+ degree);
			if(screenChangeListener != null){
				int n = Math.abs(degree);
				// For x = -9.8, y = 0: xy = 0 and acos gives π/2. Negative x mirrors this to 3π/2,
				// so degree = 270, which counts as landscape.
				if(((n >45)&&(n < 135)) ||((n > 225)&&(n < 315))){
					if(false == changed){
						screenChangeListener.onScreenChanged(true);
					}
				}else {
					KasLog.debug("GSensorListener", "screen orientation no change");
					changed = false;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i){
		
	}
	
	public void resetOrientation() {
		if(screenChangeListener != null){
			changed = true;
			screenChangeListener.onScreenChanged(false);
		}
	}

}
