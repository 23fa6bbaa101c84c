/*
 * Callback for a picture menu choice that forwards activity-result values plus an id and a value.
 */
package com.lanteria.gumsabba.interfaces;

import android.content.Intent;

public interface IPictureManagerListener {
    public void onPictureMenuClick(int requestCode, int resultCode, Intent data, int id, String value);
}
