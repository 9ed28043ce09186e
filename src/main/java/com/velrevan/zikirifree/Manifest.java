/*
 * Holds this package's custom permission name as a string constant.
 */
package com.velrevan.zikirifree;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.velrevan.zikirifree.permission.C2D_MESSAGE";
    }
}
