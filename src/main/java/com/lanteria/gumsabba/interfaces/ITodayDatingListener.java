/*
 * Signals the listener that the today-dating time limit has passed.
 */
package com.lanteria.gumsabba.interfaces;

public interface ITodayDatingListener {
    public void onTodayDatingTimeOver();
}
