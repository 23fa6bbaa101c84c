/*
 * Callback for a number picker's confirm press, carrying a button code and string value.
 */
package com.lanteria.gumsabba.interfaces;

public interface INumberPickerDialogListener {
    public void onNumberPickerClickYes(int whichButton, String value);
}
