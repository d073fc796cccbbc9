/*
 * Declares one permission name constant, C2D_MESSAGE, scoped to the application's package
 * namespace.
 */
package com.lorrorix.mario.skyeystudio.worddio;

/**
 * Wrapper class for Manifest permissions
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.lorrorix.mario.skyeystudio.worddio.permission.C2D_MESSAGE";
    }
}
