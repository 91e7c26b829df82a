/*
 * Keeps a date as an eight-digit compact string of year, month and day, and lets the user pick it
 * from a date dialog. The first click builds the dialog, seeded from the current value or today,
 * and later clicks reuse the same dialog. The picker's callback formats the chosen date and passes
 * it to setValue, which stores it and shows it with hyphens.
 */
package com.brabefen.framework.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.brabefen.framework.util.DateParser;

import java.util.Calendar;
import java.util.Date;

public class DateButton extends Button {

	private String value = null;
	private DatePickerDialog dialog = null;
	
	//---------------------------------------------------------------------------------------------
	
	public DateButton(Context context) {
		super(context);
		initClickListener();
	}

	public DateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClickListener();
	}

	//---------------------------------------------------------------------------------------------
	
	private void initClickListener() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog == null) {
					// The dialog is built only once, so a value set after the first click does not
					// change the date the picker opens on.
					Date date = value == null ? new Date() : DateParser.parseCompactDate(value);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							String y = year + "";
							// DatePicker months start at zero; month index 2 and day 5 become "03"
							// and "05", zero-padded so the value always has eight digits.
							int monthInt = monthOfYear + 1;
							String m = monthInt < 10 ? "0" + monthInt : monthInt + "";
							String d = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
							setValue(y+m+d);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {

						// The empty override keeps the base onStop from running when the dialog
						// stops.
						@Override
						protected void onStop() {
							// 空实现，不调用父类的 onStop
						}
					};
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
				}
				dialog.show();
			}
		});
	}

	//---------------------------------------------------------------------------------------------
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		// Assumes at least eight characters in year, month, day order, and shows them as
		// YYYY-MM-DD.
		setText(value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8));
	}

}
