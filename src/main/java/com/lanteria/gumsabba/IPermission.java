/*
 * Callback from a permission dialog: confirm to request permissions, or the back key.
 */
package com.lanteria.gumsabba;

public interface IPermission {

	public void onPermissionRequestOk();
	
	public void onPermissionBackKey();
	
	
}
