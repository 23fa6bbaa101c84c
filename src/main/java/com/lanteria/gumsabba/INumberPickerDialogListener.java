/*
 * Callback receiving the value confirmed in a number picker dialog with its return type.
 */
package com.lanteria.gumsabba;

public interface INumberPickerDialogListener {

	public void onNumberPickerClickYes(int returnType, String eyd);
}
