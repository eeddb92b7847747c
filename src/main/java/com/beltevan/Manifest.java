/*
 * Holds the custom permission names as string constants for code in this package.
 */
package com.beltevan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.beltevan.PAYMENT_BROADCAST_PERMISSION";
    }
}
