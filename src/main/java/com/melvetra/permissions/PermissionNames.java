/*
 * Builds one permission name by joining a fixed prefix with a package-style suffix.
 */
package com.melvetra.permissions;

public final class PermissionNames {
    
    public static final class GetuiPermission {
    	public static final String servicePermission = "getui.permission.GetuiService." + "com.melvetra.dlna";
    }

}
