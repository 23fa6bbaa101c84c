/*
 * Callback receiving the value confirmed in a titled dialog with its return type.
 */
package com.lanteria.gumsabba;

public interface ITiledDialogListener {
	
	public void onTitledClickYes(int returnType, String value);

}
