/*
 * Callback for a history entry click, carrying its view, list position, card and next-state code.
 */
package com.lanteria.gumsabba.interfaces;

import android.view.View;

import com.lanteria.gumsabba.util.TodayDatingCard;

public interface IHistoryDatingListener {
    public void onHistoryDatingClick(View v, int position, TodayDatingCard todayDatingCard, int nextState);
}
