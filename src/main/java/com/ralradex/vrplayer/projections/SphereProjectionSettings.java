package com.ralradex.vrplayer.projections;

/**
 * Width, height and depth scale the sphere along x, y and z. The defaults give a round sphere on
 * a 32 by 32 grid. stacks and slices must be positive.
 */
public class SphereProjectionSettings {
    public static final float DEFAULT_WIDTH = 1;
    public static final float DEFAULT_HEIGHT = 1;
    public static final float DEFAULT_DEPTH = 1;
    public static final int DEFAULT_SLICES = 32;
    public static final int DEFAULT_STACKS = 32;

    public float width = DEFAULT_WIDTH;
    public float height = DEFAULT_HEIGHT;
    public float depth = DEFAULT_DEPTH;
    public int slices = DEFAULT_SLICES;
    public int stacks = DEFAULT_STACKS;
}
