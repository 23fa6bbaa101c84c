/*
 * Callbacks for a notice dialog's OK, Yes and No buttons, each passing back the case code.
 */
package com.lanteria.gumsabba.interfaces;

public interface INoticeDialogListener {
    public void onClickOk(int caseCode);
    public void onClickYes(int caseCode);
    public void onClickNo(int caseCode);
}
