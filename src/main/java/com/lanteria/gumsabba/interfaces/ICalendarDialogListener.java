/*
 * Callback for a date dialog's confirm press, carrying a type code and date string.
 */
package com.lanteria.gumsabba.interfaces;

public interface ICalendarDialogListener {
    public void onCalendarClickYes(int type, String value);
}
