/*
 * Permission name required of senders when the display-message receiver is registered.
 */
package com.gardavo.Kingdoms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gardavo.Kingdoms.permission.C2D_MESSAGE";
    }
}
