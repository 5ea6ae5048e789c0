/*
 * Edits the routine timer settings: on or off, an interval of 5, 10 or 15, and an hour and minute.
 * The values are copied from config into fields, and the spinner and checkbox write their fields
 * at once. The hour and minute text is parsed only when Back is released, and invalid input keeps
 * the screen open with an error dialog. onDestroy saves the fields to config and then starts,
 * stops or resets the timer as saveSettings decided.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.sns.SNSManager;

/**
 * Settings for the scheduled routine timer.
 */
public class SettingRoutine extends ExtendActivitys.Normal
{
	/**
	 * Spinner positions 0, 1 and 2 must match the cases in selectInterval.
	 */
	private static final String[] 		INTERVAL_OPTIONS = { "5", "10", "15" };
	private Spinner						intervalSpinner;
	private CheckBox					enableSwitch;
	private TextView					hourView;
	private TextView					minuteView;
	private boolean						enabled;
	private int							interval;
	private int							hour;
	private int							minute;
	/**
	 * Decided in saveSettings and acted on in onDestroy; it stays NOTHING when no relevant setting
	 * changed.
	 */
	private RoutineTimerNextStatus		nextStatus = RoutineTimerNextStatus.TIMER_STATUS_NOTHING;
	
	/**
	 * These ids are constant variables, which lets onCreateDialog use them as case labels.
	 */
	private final int                   hourDialogId   = 1;
	private final int 					minuteDialogId = 2;
	/*****************生命周期函数***************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_routine);
		
		// Loaded before the widgets are set up so that their initial text and selection come from
		// config.
		loadSettings();
		
		intervalSpinner = (Spinner) findViewById(R.id.routine_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, INTERVAL_OPTIONS);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intervalSpinner.setAdapter(spinnerAdapter);
		selectInterval();
		
		intervalSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) {
						// Guards the array index before the chosen option is parsed into interval.
						if(pos <= INTERVAL_OPTIONS.length - 1)
						{
							interval = Integer.valueOf(INTERVAL_OPTIONS[pos]);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		enableSwitch = (CheckBox)findViewById(R.id.routine_switcher);
		enableSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean ischecked) {
				enabled = ischecked;
			}
			
		});
		// The listener is already attached, so if this call changes the checkbox it only writes
		// enabled back to its own value.
		enableSwitch.setChecked(enabled);
		hourView = (TextView)findViewById(R.id.routine_eh);
		// Always two digits, so an hour of 7 shows as "07".
		hourView.setText(String.format("%02d", hour));
		hourView.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if(hasfocus) {
					hourView.setSelectAllOnFocus(true);
				}
			}
			
		});
		hourView.requestFocus();
		minuteView = (TextView)findViewById(R.id.routine_em);
		minuteView.setText(String.format("%02d", minute));
		minuteView.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if(hasfocus) {
					minuteView.setSelectAllOnFocus(true);
				}
			}
			
		});
		minuteView.requestFocus();
		// The sequence ends with focus on the hour field and select-all turned on.
		hourView.requestFocus();
		hourView.setSelectAllOnFocus(true);
	}

	@Override
	protected void onDestroy() {
		// Must run before the timer calls because it computes nextStatus.
		saveSettings(); 
		if(nextStatus == RoutineTimerNextStatus.TIMER_STATUS_START) {
			SNSManager.getInstance().startRoutineTimer();
		}
		else if(nextStatus == RoutineTimerNextStatus.TIMER_STATUS_STOP) {
			SNSManager.getInstance().stopRoutineTimer();
		}
		else if(nextStatus == RoutineTimerNextStatus.TIMER_STATUS_RESET) {
			SNSManager.getInstance().resetRoutineTimer();
		}
		super.onDestroy();
	}

	private void loadSettings() {
		enabled = Inst.getInstance().config.routineEnable;
		interval = Inst.getInstance().config.routineInterval;
		hour = Inst.getInstance().config.routineHour;
		minute = Inst.getInstance().config.routineMinute;
	}
	
	/**
	 * If enabled changed, the result is START or STOP. If it stayed true, the result is RESET only
	 * when hour or minute differ, so an interval change alone leaves NOTHING. If it stayed false,
	 * the result is STOP. Example: enabled stays true and hour goes from 8 to 9, giving RESET.
	 */
	private void saveSettings() {
		if(Inst.getInstance().config.routineEnable != enabled) {
			if(enabled) {
				nextStatus = RoutineTimerNextStatus.TIMER_STATUS_START;
			}
			else {
				nextStatus = RoutineTimerNextStatus.TIMER_STATUS_STOP;			
			}
		}
		else {
			if(enabled == true) {
				if(Inst.getInstance().config.routineHour != hour || Inst.getInstance().config.routineMinute != minute) {
					nextStatus = RoutineTimerNextStatus.TIMER_STATUS_RESET;
				}
			}
			else {
				nextStatus = RoutineTimerNextStatus.TIMER_STATUS_STOP;
			}
		}
		// Config is overwritten only after the comparisons above, which need its old values.
		Inst.getInstance().config.routineEnable = enabled;
		Inst.getInstance().config.routineInterval = interval;
		Inst.getInstance().config.routineHour = hour;
		Inst.getInstance().config.routineMinute = minute;
        SettingConfig.getInstance().save();
	}
	
	/**
	 * An interval other than 5, 10 or 15 leaves the spinner selection as it was.
	 */
	private void selectInterval() {
		switch(interval) {
			case 5:
				intervalSpinner.setSelection(0);
				break;
			case 10:
				intervalSpinner.setSelection(1);
				break;
			case 15:
				intervalSpinner.setSelection(2);
				break;		
		}
	}
	
	private boolean validateHour() {
		if(hour > 23 || hour < 0) {
			showDialog(hourDialogId);
			return false;
		}
		return true;
	}
	
	private boolean validateMinute() {
		if(minute > 59 || minute < 0) {
			showDialog(minuteDialogId);
			return false;
		}
		return true;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog alertDialog = null;
    	
        switch(id) {      	
	    	// With a null listener, the OK button only dismisses the dialog.
	    	case hourDialogId: 
	            alertDialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.str_dialog_error_title)
	        	.setMessage(R.string.setting_routine_hour_error)
	    		.setPositiveButton(R.string.str_ok, null)
	    		.create();
	            break;
	    	case minuteDialogId: 
	            alertDialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.str_dialog_error_title)
	        	.setMessage(R.string.setting_routine_minute_error)
	    		.setPositiveButton(R.string.str_ok, null)
	    		.create();
	            break;   	
        }
        
        return alertDialog;
    }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {   
        switch(keyCode)
        {        
        case KeyEvent.KEYCODE_BACK:
			try {
				// Integer.valueOf throws on empty or non-numeric text such as "" or "7a".
				// Returning true without calling the superclass consumes Back, so the screen stays
				// open.
				hour = Integer.valueOf(hourView.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showDialog(hourDialogId);
				return true;
			}
			
			// The hour field is already updated even when out of range; for example, "25" sets
			// hour to 25 before the dialog appears.
			if(!validateHour()) {
				return true;
			}
			
			try {
				minute = Integer.valueOf(minuteView.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showDialog(minuteDialogId);
				return true;
			}
			
			// The minute is checked only after the hour passed, so only one error dialog is shown
			// at a time.
			if(!validateMinute()) {
				return true;
			}
        }
     
        // Other keys, and a Back whose values passed both checks, go to the default handling.
        return super.onKeyUp(keyCode, event);  
    }
    
    protected static enum RoutineTimerNextStatus {
    	TIMER_STATUS_NOTHING,
    	TIMER_STATUS_START,
    	TIMER_STATUS_RESET,
    	TIMER_STATUS_STOP
    }
}
