/*
 * Stand-in for SoulPermission's callback for a group of permissions (library not served by any
 * registry; the package name is spelled "callbcak" as in the library).
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {

    void onAllPermissionOk(Permission[] allPermissions);

    void onPermissionDenied(Permission[] refusedPermissions);
}
