/*
 * Holds the permission name string for INTERACT_ACROSS_USERS_FULL.
 */
package com.talnomex.ysj;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
