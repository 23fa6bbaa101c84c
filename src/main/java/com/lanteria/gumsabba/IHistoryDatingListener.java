/*
 * Callback for a dating history click, passing view, position, card and return type.
 */
package com.lanteria.gumsabba;

import android.view.View;

public interface IHistoryDatingListener {
	
	public void onHistoryDatingClick(View v, int position, TodayDatingCard ownDating, int returnType);

}
