/*
 * Callback for notice dialog OK, No and Yes buttons, each carrying the caller's return type.
 */
package com.lanteria.gumsabba;

public interface INoticeDialogListener {

	
	public void onClickOk(int returnType);
	
	public void onClickNo(int returnType);
	
	public void onClickYes(int returnType);
	
}
