/*
 * Shows a date picker dialog seeded from a yyyy-MM-dd string and hands the chosen date back to a
 * listener in the same form. setDate stores the seed, falling back to 1990-01-01, and must run
 * before the dialog is created. Dates later than now are refused with a toast.
 */
package com.jalvebex.video.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasUtil;

import java.util.Date;

public class KasDatePickerFragment extends DialogFragment
						implements DatePickerDialog.OnDateSetListener
{
	private String date=null;
	public interface DateChangedListener{
		public void onDateChanged(String sDate);
	}
	public void setDate(String pDate){
		this.date=pDate==null?null:pDate.trim();
		if(date==null ||pDate.equals("") ||!KasUtil.isValidDate(pDate.trim()))
		{// 日期为空或格式不对时，默认为1990-01-01
			date="1990-01-01";
		}
	}
	private DateChangedListener dateChangedListener=null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the stored date as the default date in the picker
		int[] date=parseDateParts(this.date);
		final int year = date[0]; 
		final int month= date[1];
		final int day= date[2];
		// Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		//檢查選擇日期的合法性,生日選擇日期不能大於當前日期
		Date nowDate = new Date();
		Date birthDate = new Date(year-1900, month, day);//Date的年份從1900年開始計算
		
		// Midnight of today is before now, so today passes; any later day is refused and the
		// listener is not called.
		if (nowDate.before(birthDate)) {
			Toast.makeText(getActivity(), KasConfigManager.application.getString(R.string.str_birth_error_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String fd=formatDate(year, month, day);
		if(dateChangedListener!=null)dateChangedListener.onDateChanged(fd);
	}
	/**
	 * Returns year, zero-based month and day, as DatePickerDialog expects: "1990-01-01" gives
	 * {1990, 0, 1}.
	 */
	public static int[] parseDateParts (String completeDate)
	{
		String[] parts = completeDate.split ("-");
		int year = Integer.parseInt (parts[0]);
		int month = Integer.parseInt (parts[1]) - 1;
		int day = Integer.parseInt (parts[2]);
		int[] ret = { year, month, day };
		return ret;
	}

	/**
	 * Undoes the zero-based month and pads month and day to two digits: (2001, 2, 5) gives
	 * "2001-03-05".
	 */
	public static String formatDate (int year, int month, int day)  
	{ 
		StringBuilder b = new StringBuilder (Integer.toString (year));
		b.append ('-');
		if (month + 1 < 10)
		{
			b.append ("0");
		}
		b.append (Integer.toString (month + 1));
		b.append ('-');
		if (day < 10)
		{
			b.append ("0");
		}
		b.append (Integer.toString (day));
		return b.toString ();
	}  
	public void setDateChangedListener(DateChangedListener pdlg){
		this.dateChangedListener=pdlg;
	}
}
