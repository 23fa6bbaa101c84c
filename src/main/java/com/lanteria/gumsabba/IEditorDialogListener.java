/*
 * Callback receiving the value confirmed in an editor dialog, tagged by return type.
 */
package com.lanteria.gumsabba;

public interface IEditorDialogListener {
	
	public void onEditorClickYes(int returnType, String value);

}
