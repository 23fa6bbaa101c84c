/*
 * Callback fired, with no arguments, when today's dating time runs out.
 */
package com.lanteria.gumsabba;

public interface ITodayDatingListener {

	public void onTodayDatingTimeOver();
}
