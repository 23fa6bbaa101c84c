/*
 * Callback for an editor dialog's confirm press, carrying a type code and string value.
 */
package com.lanteria.gumsabba.interfaces;

public interface IEditorDialogListener {
    public void onEditorClickYes(int type, String value);
}
