/*
 * Callbacks that PermissionAllDialog fires from its request button and from a confirmed back
 * press.
 */
package com.lanteria.gumsabba.interfaces;

public interface IPermission {
    public void onPermissionRequestOk();
    public void onPermissionBackKey();
}
