/*
 * Holds one permission name as a string constant inside the nested permission class.
 */
package com.melvetra.itv;

public final class Manifest {
    public static final class permission {
        public static final String demo="getui.permission.GetuiService.com.getui.demo";
    }
}
