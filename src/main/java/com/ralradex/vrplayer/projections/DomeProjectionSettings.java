/*
 * Mutable holder of the dome-mesh parameters. Coverages are fractions of a full turn (horizontal)
 * and a half turn (vertical), defaulting to a 180°-by-108° dome on a 32×32 grid.
 */
package com.ralradex.vrplayer.projections;

public class DomeProjectionSettings {
    public static final float DEFAULT_HORIZONTAL_COVERAGE = 0.5f;
    public static final float DEFAULT_VERTICAL_COVERAGE = 0.6f;
    public static final int DEFAULT_SLICES = 32;
    public static final int DEFAULT_STACKS = 32;

    public float horizontalCoverage = DEFAULT_HORIZONTAL_COVERAGE;
    public float verticalCoverage = DEFAULT_VERTICAL_COVERAGE;
    public int slices = DEFAULT_SLICES;
    public int stacks = DEFAULT_STACKS;
}
