/*
 * Declares string constants naming custom permissions, grouped in a nested permission class.
 */
package com.garratia.ibu;

public final class Manifest {
    public static final class permission {
        public static final String BEEM_SERVICE = "com.beem.project.beem.BEEM_SERVICE";
        public static final String JPUSH_MESSAGE="com.garratia.ibu.permission.JPUSH_MESSAGE";
    }
}
