package com.jalvebex.video;

/**
 *  Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated holder for permission names. None are declared here.
     */
    public static final class permission {
    }
}
