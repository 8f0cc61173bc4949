/*
 * Opens a system DatePickerDialog through overloads that all end in show. They differ only in the
 * title, the starting date and the flag they pass. The chosen year, month (0-based) and day go to
 * the listener together with the caller's flag, so one listener can tell several date fields
 * apart.
 */
package com.cn.tallatec.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择框: 选好后把年、月(从 0 开始)、日和调用时给的 flag 交给 OnselectDateListener
 */
public class DialogUtils {
	/**
	 * Created lazily on first getInstance and then reused.
	 */
	private static DialogUtils instance;

	public interface OnselectDateListener {
		void updateDate(int year, int monthOfYear, int dayOfMonth, String flag);
	}

	public static DialogUtils getInstance() {
		if (instance == null) {
			instance = new DialogUtils();
		}
		return instance;
	}

	/** 选日期, 带标题 */
	public void showDatePickerDialog(Activity activity, String title, int year, int month, int day, Window window,
			OnselectDateListener listener) {
		// This overload always passes an empty flag.
		show(activity, title, year, month, day, "", listener);
	}

	/** 选日期, 默认今天 */
	public void showDatePickerDialog(Activity activity, String flag, OnselectDateListener listener) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is 0-based, the same as DatePickerDialog expects, so it is passed on
		// unchanged.
		show(activity, "", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), flag, listener);
	}

	/** 选日期 */
	public void showDatePickerDialog(Activity activity, int year, int month, int day, String flag,
			OnselectDateListener listener) {
		show(activity, "", year, month, day, flag, listener);
	}

	/** type 1: 选年月, 日不用 */
	public void showDatePickerDialog(int type, Activity activity, int year, int month, String flag,
			OnselectDateListener listener) {
		// The dialog starts on day 1 of the given month. The listener still gets whatever day the
		// user leaves selected.
		show(activity, "选择月份", year, month, 1, flag, listener);
	}

	/** type 2: 选年份, 月日不用 */
	public void showDatePickerDialog(int type, Activity activity, int year, String flag, OnselectDateListener listener) {
		// Starts on January 1 of the given year.
		show(activity, "选择年份", year, 0, 1, flag, listener);
	}

	/** type 1: 选年月, 默认本月 */
	public void showDatePickerDialog(int type, Activity activity, String flag, OnselectDateListener listener) {
		Calendar c = Calendar.getInstance();
		// Goes to the year-month overload whatever type is passed, starting on the current month.
		showDatePickerDialog(type, activity, c.get(Calendar.YEAR), c.get(Calendar.MONTH), flag, listener);
	}

	private void show(Activity activity, String title, int year, int month, int day, final String flag,
			final OnselectDateListener listener) {
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				listener.updateDate(year, month, day, flag);
			}
		}, year, month, day);
		// An empty title leaves the dialog's default title in place.
		if (title.length() > 0) {
			dialog.setTitle(title);
		}
		dialog.show();
	}
}
