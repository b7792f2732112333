/*
 * Stand-in for SoulPermission's com.qw.soul.permission.bean.Permissions (library not served by any
 * registry): a group of runtime permission names requested together.
 */
package com.qw.soul.permission.bean;

public class Permissions {

    private final String[] permissions;

    private Permissions(String[] permissions) {
        this.permissions = permissions;
    }

    public static Permissions build(String... permissions) {
        return new Permissions(permissions);
    }

    public String[] getPermissionsString() {
        return permissions;
    }
}
