/*
 * Callback receiving a calendar dialog's confirmed date, tagged with its return type.
 */
package com.lanteria.gumsabba;

public interface ICalendarDialogListener {

	public void onCalendarClickYes(int returnType, String date);
}
