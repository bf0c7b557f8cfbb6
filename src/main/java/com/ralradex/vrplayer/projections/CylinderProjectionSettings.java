/*
 * Holds the mutable mesh parameters read by the cylinder generators: vertical scale, arc angle in
 * degrees, and slice and stack counts.
 */
package com.ralradex.vrplayer.projections;

public class CylinderProjectionSettings {
    
    // Constants
    public static final float DEFAULT_SCALE = 1.0f;
    public static final float DEFAULT_ANGLE = 360;
    public static final int DEFAULT_SLICES = 32;
    public static final int DEFAULT_STACKS = 16;
    
    // Public attributes
    public float scale = DEFAULT_SCALE;
    public float angle = DEFAULT_ANGLE;
    public int slices = DEFAULT_SLICES;
    public int stacks = DEFAULT_STACKS;
}
