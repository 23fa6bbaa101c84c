/*
 * Confirm callback carrying an int button code and a string value from a dialog.
 */
package com.lanteria.gumsabba.interfaces;

public interface ITiledDialogListener {
    public void onTitledClickYes(int whichButton, String value);
}
