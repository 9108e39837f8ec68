/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.sytatro.smile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sytatro.smile.permission.C2D_MESSAGE";
    }
}
