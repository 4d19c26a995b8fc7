/*
 * Bundle key names shared by the permission helper and RequestPermissionActivity for passing
 * permission data.
 */
package com.evnotec.inputmethod.permission;

public class RequestPermissionKey {
    public final static String KEY_PERMISSIONS = "key_permissions";
    public final static String KEY_GRANT_RESULTS = "key_grant_results";
    public final static String KEY_PERMISSIONS_RESULT = "key_permissions_result";
}
