package com.ralradex.vrplayer.projections;

/**
 * Inside-out sphere for an equirectangular frame, in mono, side-by-side or over-under. u runs
 * once around the horizon, with u = 0.5 straight ahead on -z, and v runs from 1 at the top pole to
 * 0 at the bottom pole. There is no ambilight, since the picture covers the whole sphere.
 */
public class SphereProjection extends Projection {

    private SphereProjectionSettings mSettings;

    /**
     * The settings object is kept by reference, but the mesh is built only here, so later changes
     * to it need a new projection.
     */
    public SphereProjection(int formatMode, SphereProjectionSettings settings) {
        mSettings = settings;

        // Runs after mSettings is set, since the generate methods read it.
        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generateSphere(FORMAT_MONO, mSettings.stacks, mSettings.slices, RADIUS);
    }

    @Override
    protected void generateSideBySide() {
        generateSphere(FORMAT_SIDE_BY_SIDE, mSettings.stacks, mSettings.slices, RADIUS);
    }

    @Override
    protected void generateOverUnder() {
        generateSphere(FORMAT_OVER_UNDER, mSettings.stacks, mSettings.slices, RADIUS);
    }

    /**
     * Builds a (stacks+1) x (slices+1) vertex grid, once for mono and twice, at x + DISTANCE and
     * x - DISTANCE, for the stereo formats. Stacks and slices must be at least 1. With the
     * defaults this is 33 * 33 = 1089 vertices per copy; indices are shorts, so the total must
     * stay below 32768.
     */
    private void generateSphere(int format, int stacks, int slices, float radius) {
        int copies = format == FORMAT_MONO ? 1 : 2;

        int nVertices = (stacks + 1) * (slices + 1);
        float[] vertices = new float[nVertices * COORDS_PER_VERTEX * copies];
        float[] uv = new float[nVertices * COORDS_PER_UV * copies];
        int vi = 0, uvi = 0;

        for (int side = 0; side < copies; side++) {
            // Mono stays at x = 0. Side 0 takes the left or top half of the frame and side 1
            // the right or bottom half.
            float offset = copies == 1 ? 0 : (side == 0 ? DISTANCE : -DISTANCE);

            for (int stack = 0; stack <= stacks; ++stack) {
                // phi runs from PI / 2 at the top pole to -PI / 2 at the bottom pole.
                double phi = Math.PI / 2 - Math.PI * stack / stacks;
                double y = radius * Math.sin(phi);
                double scale = -radius * Math.cos(phi);
                for (int slice = 0; slice <= slices; ++slice) {
                    // slice == slices repeats slice 0 at 2 * PI, so the seam gets its own vertex
                    // with u = 1. At theta = PI, the middle slice, the stored vertex is (0, 0,
                    // -radius), and x grows with u, so the picture is not mirrored.
                    double theta = 2 * Math.PI * slice / slices;
                    double x = scale * Math.sin(theta);
                    double z = scale * Math.cos(theta);

                    vertices[vi++] = (float) (x * mSettings.width) + offset;
                    vertices[vi++] = (float) (y * mSettings.height);
                    vertices[vi++] = (float) (-z * mSettings.depth);

                    uv[uvi++] = halfU(format, side, (float) slice / slices);
                    uv[uvi++] = halfV(format, side, 1 - (float) stack / stacks);
                }
            }
        }

        mVertices = vertices;
        mIndices = gridIndices(stacks, slices, copies);
        mUV = uv;
    }
}
