/*
 * Callback for a picture menu choice with position, request code, result intent, upload type and
 * URL.
 */
package com.lanteria.gumsabba;

import android.content.Intent;

public interface IPictureManagerListener {
	
	public void onPictureMenuClick(int position, int requestCodePicture, Intent data, int uploadType, String pictureUrl);

}
