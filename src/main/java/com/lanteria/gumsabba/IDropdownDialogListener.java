/*
 * Callback receiving a dropdown dialog's chosen item data along with its return type.
 */
package com.lanteria.gumsabba;

public interface IDropdownDialogListener {

	public void onClickItem(int returnType, String data);
}
