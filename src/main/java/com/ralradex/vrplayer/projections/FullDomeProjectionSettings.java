/*
 * Mutable holder for full-dome mesh parameters; the defaults give a hemisphere (coverage 180
 * degrees), tilted 90 degrees about X, built from 33 × 33 vertices per eye.
 */
package com.ralradex.vrplayer.projections;

public class FullDomeProjectionSettings {
    public static final float DEFAULT_COVERAGE = 180;
    public static final float DEFAULT_TILT = 90;
    public static final float DEFAULT_HEADING = 0;
    public static final int DEFAULT_SLICES = 32;
    public static final int DEFAULT_STACKS = 32;

    public float coverage = DEFAULT_COVERAGE;
    public float tilt = DEFAULT_TILT;
    public float heading = DEFAULT_HEADING;
    public int slices = DEFAULT_SLICES;
    public int stacks = DEFAULT_STACKS;
}
