// Stands in for Android-PickerView's TimePickerView: a year-month-day-hour-minute picker dialog built in code.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView implements NumberPicker.OnValueChangeListener {

	public enum Type {
		ALL
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
	private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};

	private final Context context;
	private final Calendar calendar = Calendar.getInstance();
	private final NumberPicker[] pickers = new NumberPicker[5];
	private boolean cyclic = true;
	private boolean cancelable = true;
	private OnTimeSelectListener listener;
	private AlertDialog dialog;

	public TimePickerView(Context context, Type type) {
		this.context = context;
	}

	public void setTime(Date date) {
		// The wheels take this time only when the first show() builds them, and later calls change
		// nothing on screen. The library's setTime moves wheels that are already built.
		calendar.setTime(date);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (dialog == null) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < 5; i++) {
				NumberPicker p = pickers[i] = new NumberPicker(context);
				p.setMinValue(RANGES[i][0]);
				p.setMaxValue(RANGES[i][1]);
				p.setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
				p.setWrapSelectorWheel(cyclic);
				p.setOnValueChangedListener(this);
				row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			onValueChange(null, 0, 0);
			dialog = new AlertDialog.Builder(context).setView(row).setCancelable(cancelable)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							calendar.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue(),
									pickers[3].getValue(), pickers[4].getValue(), 0);
							if (listener != null)
								listener.onTimeSelect(calendar.getTime());
						}
					})
					.setNegativeButton("取消", null).create();
		}
		dialog.show();
	}

	/** Keeps the day wheel within the chosen month. */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
		pickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
		pickers[2].setWrapSelectorWheel(cyclic);
	}
}
