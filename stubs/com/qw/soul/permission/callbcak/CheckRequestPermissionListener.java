/*
 * Stand-in for SoulPermission's callback for one permission (library not served by any registry;
 * the package name is spelled "callbcak" as in the library).
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {

    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
