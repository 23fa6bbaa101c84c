/*
 * Callback carrying an int code and string value when a dropdown item is clicked.
 */
package com.lanteria.gumsabba.interfaces;

public interface IDropdownDialogListener {
    public void onClickItem(int whichButton, String value);
}
