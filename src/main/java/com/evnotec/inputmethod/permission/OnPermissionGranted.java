/*
 * Callback that the permission helpers run at once when every permission they check is already
 * granted.
 */
package com.evnotec.inputmethod.permission;

public interface OnPermissionGranted {
    public void doWork();
}
