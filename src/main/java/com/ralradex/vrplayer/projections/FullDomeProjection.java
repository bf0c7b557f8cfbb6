/*
 * Builds the textured mesh for a circular fisheye frame: a ring-by-ring spherical cap of the
 * configured coverage, tilted about the X axis and mirrored in z. Its texture coordinates trace
 * concentric circles around the image centre. The constructor fixes the settings and ambilight
 * flag, then the inherited setupProjection dispatches by format to one of the three generate
 * methods and uploads the result. Each generator fills local arrays and then publishes them to the
 * shared mVertices, mIndices and mUV fields. The stereo variants emit two copies, left then right,
 * shifted apart in x by DISTANCE and reading separate halves of the frame.
 */
package com.ralradex.vrplayer.projections;

public class FullDomeProjection extends Projection {
    /**
     * Kept by reference, so it must be assigned before setupProjection runs, because every
     * generator reads it. Later edits to the same object do not change geometry that has already
     * been built.
     */
    private FullDomeProjectionSettings mSettings;

    public FullDomeProjection(int formatMode, FullDomeProjectionSettings settings, boolean ambilight) {
        mSettings = settings;
        // A dome covering the full 360 degrees closes into a sphere with no rim to extend, so
        // ambilight is forced off there; any other coverage keeps the caller's choice.
        mAmbilight = ambilight && (mSettings.coverage != 360f);
        // Generates the geometry and buffers immediately; the format value picks mono,
        // side-by-side or over-under, and unknown values fall back to mono.
        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generateFullDomeMono(
                mSettings.stacks, mSettings.slices,
                RADIUS,
                mSettings.coverage, mSettings.heading, mSettings.tilt);
    }

    @Override
    protected void generateSideBySide() {
        generateFullDomeSideBySide(
                mSettings.stacks, mSettings.slices,
                RADIUS,
                mSettings.coverage, mSettings.heading, mSettings.tilt);
    }

    @Override
    protected void generateOverUnder() {
        generateFullDomeOverUnder(
                mSettings.stacks, mSettings.slices,
                RADIUS,
                mSettings.coverage, mSettings.heading, mSettings.tilt);
    }

    /**
     * Builds one grid of stacks + 1 rings by slices + 1 vertices, for example 33 × 33 = 1089 with
     * the defaults. Vertices are written row by row, so vertex (stack, slice) sits at stack *
     * (slices + 1) + slice, which the index loop relies on.
     */
    private void generateFullDomeMono(int stacks, int slices, float radius, float coverage, float heading, float tilt) {
        // The extra ring becomes the ambilight skirt. Because the angle step is recomputed from
        // the enlarged count, the dome rings spread over one fewer interval, while the last ring
        // still lands at the coverage edge in x and z.
        if (mAmbilight)
            ++stacks;

        double a = degToRad(tilt);

        float[] vertices;
        short[] indices;
        float[] uv;

        // The last slice repeats the first position at theta = 2π, so every quad can index slice +
        // 1 without wrapping.
        int nVertices = (stacks + 1) * (slices + 1);

        vertices = new float[nVertices * COORDS_PER_VERTEX];
        indices = new short[nVertices * COORDS_PER_QUAD];
        uv = new float[nVertices * COORDS_PER_UV];

        int verticeIndex = 0;
        int uvIndex = 0;
        int indiceIndex = 0;

        for (int stack = 0; stack <= stacks; ++stack) {
            // phi starts at π/2 at the pole and falls by coverage/360 of π. With coverage 180 and
            // stack == stacks, phi = π/2 − π/2 = 0, which gives the equator ring (y = 0, ring
            // radius 64), so the cap is a hemisphere. Coverage 360 reaches −π/2, the opposite
            // pole.
            double phi = Math.PI / 2 - (stack * Math.PI / stacks) * (coverage / 360.0);
            double y = radius * Math.sin(phi);
            // Negated so that slice 0 (theta = 0) starts on the −z side before tilting and
            // mirroring.
            double scale = -radius * Math.cos(phi);

            if (mAmbilight && stack == stacks) {
                // Extend the last ring downwards to create the ambilight effect at the bottom
                y -= AMBILIGHT_DEPTH;
            }

            for (int slice = 0; slice <= slices; ++slice) {
                double theta = (slice * 2 * Math.PI / slices);
                double x = scale * Math.sin(theta);
                double z = scale * Math.cos(theta);

                float u = (float) slice / slices;
                // v is 0 at the pole and 1 at the last ring, so it serves as the radial distance
                // in the circular texture lookup below.
                float v = (float) stack / stacks;

                double[] tiltedVec = tiltVec(x, y, z, a);

                vertices[verticeIndex++] = (float) tiltedVec[0];
                vertices[verticeIndex++] = (float) tiltedVec[1];
                vertices[verticeIndex++] = (float) -tiltedVec[2]; // Mirror image

                // Polar-to-texture mapping with centre (0.5, 0.5), radius v / 2 and angle 2πu −
                // π/2 plus the heading in radians, after which both axes are flipped by the 1 −.
                // Example with heading 0, slice 0 on the rim (v = 1): the angle −π/2 gives cos 0
                // and sin −1, so uv = (1 − 0.5, 1 − 0) = (0.5, 1). The rim traces the circle
                // inscribed in the frame, and heading rotates where slice 0 samples.
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.cos(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.sin(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
            }
        }

        // Two triangles per cell between ring stack and ring stack + 1: (top, bottom, top next)
        // and (top next, bottom, bottom next). Vertex numbers are cast to short, so values above
        // 32767 wrap to negative.
        for (int stack = 0; stack < stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for (int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short) (top + slice);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (bot + slice + 1);
            }
        }

        // initBuffers reads these shared static fields next.
        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }

    /**
     * Same ring construction as mono, done twice into one set of arrays; only the x offset and the
     * horizontal texture half differ between the copies.
     */
    private void generateFullDomeSideBySide(int stacks, int slices, float radius, float coverage, float heading, float tilt) {
        if (mAmbilight)
            ++stacks;

        double a = degToRad(tilt);

        float[] vertices;
        short[] indices;
        float[] uv;

        int nVertices = (stacks + 1) * (slices + 1);

        // Both eyes share one set of arrays. Left eye vertices come first (0 .. nVertices - 1)
        // and right eye vertices follow.
        vertices = new float[nVertices * COORDS_PER_VERTEX * 2];
        indices = new short[nVertices * COORDS_PER_QUAD * 2];
        uv = new float[nVertices * COORDS_PER_UV * 2];

        int verticeIndex = 0;
        int uvIndex = 0;
        int indiceIndex = 0;

        // Left eye
        for (int stack = 0; stack <= stacks; ++stack) {
            double phi = Math.PI / 2 - (stack * Math.PI / stacks) * (coverage / 360.0);
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);

            if (mAmbilight && stack == stacks) {
                // Extend the last ring downwards to create the ambilight effect at the bottom
                y -= AMBILIGHT_DEPTH;
            }

            for (int slice = 0; slice <= slices; ++slice) {
                double theta = (slice * 2 * Math.PI / slices);
                double x = scale * Math.sin(theta);
                double z = scale * Math.cos(theta);

                float u = (float) slice / slices;
                float v = (float) stack / stacks;

                double[] tiltedVec = tiltVec(x, y, z, a);

                // The left copy is pushed to +DISTANCE (65536) in x and the right copy to
                // −DISTANCE. That is far beyond the ring radius of 64, so the two copies never
                // overlap.
                vertices[verticeIndex++] = (float) tiltedVec[0] + DISTANCE; // Left eye
                vertices[verticeIndex++] = (float) tiltedVec[1];
                vertices[verticeIndex++] = (float) -tiltedVec[2]; // Mirror image

                // After the 1 - flip the left eye samples centre u = 0.25 with horizontal radius
                // v / 4, so u spans 0 .. 0.5 while v keeps the full height.
                uv[uvIndex++] = 1.0f - (float) (0.75 + v / 4.0f * Math.cos(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));  // Left eye
                // The vertical coordinate is unchanged from mono, so each eye uses the full frame
                // height.
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.sin(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
            }
        }

        // Right eye
        for (int stack = 0; stack <= stacks; ++stack) {
            double phi = Math.PI / 2 - (stack * Math.PI / stacks) * (coverage / 360.0);
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);

            if (mAmbilight && stack == stacks) {
                // Extend the last ring downwards to create the ambilight effect at the bottom
                y -= AMBILIGHT_DEPTH;
            }

            for (int slice = 0; slice <= slices; ++slice) {
                double theta = (slice * 2 * Math.PI / slices);
                double x = scale * Math.sin(theta);
                double z = scale * Math.cos(theta);

                float u = (float) slice / slices;
                float v = (float) stack / stacks;

                double[] tiltedVec = tiltVec(x, y, z, a);

                vertices[verticeIndex++] = (float) tiltedVec[0] - DISTANCE; // Right eye
                vertices[verticeIndex++] = (float) tiltedVec[1];
                vertices[verticeIndex++] = (float) -tiltedVec[2]; // Mirror image

                // The right eye centre is u = 1 - 0.25 = 0.75, spanning 0.5 .. 1.
                uv[uvIndex++] = 1.0f - (float) (0.25 + v / 4.0f * Math.cos(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));  // Right eye
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.sin(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
            }
        }

        // Left eye
        for (int stack = 0; stack < stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for (int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short) (top + slice);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (bot + slice + 1);
            }
        }

        // Right eye
        for (int stack = stacks + 1; stack <= stacks * 2; ++stack) {
            // Right-eye rows start at stacks + 1 because the right copy begins at vertex nVertices
            // = (stacks + 1) × (slices + 1). With the defaults the first right cell uses top = 33
            // × 33 = 1089 and bottom = 34 × 33 = 1122. The last right cell uses rows 64 and 65,
            // the final right ring.
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for (int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short) (top + slice);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (bot + slice + 1);
            }
        }

        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }

    /**
     * Same as side-by-side, except that each eye keeps the full frame width and takes half of its
     * height.
     */
    private void generateFullDomeOverUnder(int stacks, int slices, float radius, float coverage, float heading, float tilt) {
        if (mAmbilight)
            ++stacks;

        double a = degToRad(tilt);

        float[] vertices;
        short[] indices;
        float[] uv;

        int nVertices = (stacks + 1) * (slices + 1);

        // Same layout as side-by-side, with left eye vertices first and right eye after.
        vertices = new float[nVertices * COORDS_PER_VERTEX * 2];
        indices = new short[nVertices * COORDS_PER_QUAD * 2];
        uv = new float[nVertices * COORDS_PER_UV * 2];

        int verticeIndex = 0;
        int uvIndex = 0;
        int indiceIndex = 0;

        // Left eye
        for (int stack = 0; stack <= stacks; ++stack) {
            double phi = Math.PI / 2 - (stack * Math.PI / stacks) * (coverage / 360.0);
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);

            if (mAmbilight && stack == stacks) {
                // Extend the last ring downwards to create the ambilight effect at the bottom
                y -= AMBILIGHT_DEPTH;
            }

            for (int slice = 0; slice <= slices; ++slice) {
                double theta = (slice * 2 * Math.PI / slices);
                double x = scale * Math.sin(theta);
                double z = scale * Math.cos(theta);

                float u = (float) slice / slices;
                float v = (float) stack / stacks;

                double[] tiltedVec = tiltVec(x, y, z, a);

                vertices[verticeIndex++] = (float) tiltedVec[0] + DISTANCE; // Left eye
                vertices[verticeIndex++] = (float) tiltedVec[1];
                vertices[verticeIndex++] = (float) -tiltedVec[2]; // Mirror image

                // The left eye uses the full width and v centre 1 - 0.25 = 0.75 with vertical
                // radius v / 4, so v spans 0.5 .. 1.
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.cos(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));  // Left eye
                uv[uvIndex++] = 1.0f - (float) (0.25 + v / 4.0f * Math.sin(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
            }
        }

        // Right eye
        for (int stack = 0; stack <= stacks; ++stack) {
            double phi = Math.PI / 2 - (stack * Math.PI / stacks) * (coverage / 360.0);
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);

            if (mAmbilight && stack == stacks) {
                // Extend the last ring downwards to create the ambilight effect at the bottom
                y -= AMBILIGHT_DEPTH;
            }

            for (int slice = 0; slice <= slices; ++slice) {
                double theta = (slice * 2 * Math.PI / slices);
                double x = scale * Math.sin(theta);
                double z = scale * Math.cos(theta);

                float u = (float) slice / slices;
                float v = (float) stack / stacks;

                double[] tiltedVec = tiltVec(x, y, z, a);

                vertices[verticeIndex++] = (float) tiltedVec[0] - DISTANCE; // Right eye
                vertices[verticeIndex++] = (float) tiltedVec[1];
                vertices[verticeIndex++] = (float) -tiltedVec[2]; // Mirror image

                // The horizontal coordinate is unchanged from mono.
                uv[uvIndex++] = 1.0f - (float) (0.5 + v / 2.0f * Math.cos(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));  // Right eye
                // The right eye v centre is 1 - 0.75 = 0.25, spanning 0 .. 0.5.
                uv[uvIndex++] = 1.0f - (float) (0.75 + v / 4.0f * Math.sin(2.0f * u * Math.PI - Math.PI / 2 + 2 * Math.PI * heading / 360));
            }
        }

        // Left eye
        for (int stack = 0; stack < stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for (int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short) (top + slice);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (bot + slice + 1);
            }
        }

        // Right eye
        for (int stack = stacks + 1; stack <= stacks * 2; ++stack) {
            // Same row offset as the side-by-side right eye: the right copy starts at row stacks +
            // 1.
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for (int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short) (top + slice);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (top + slice + 1);
                indices[indiceIndex++] = (short) (bot + slice);
                indices[indiceIndex++] = (short) (bot + slice + 1);
            }
        }

        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }

    // Rotates the vector around the X axis
    private double[] tiltVec(double x, double y, double z, double angle) {
        // Standard rotation about X: x is kept while y and z mix. With the default tilt of 90, cos
        // ≈ 0 and sin = 1, so (x, y, z) becomes (x, −z, y). The dome pole (0, 64, 0) goes to (0,
        // 0, 64) and, after the generators negate z, ends at (0, 0, −64).
        return new double[] {x, Math.cos(angle) * y - Math.sin(angle) * z, Math.sin(angle) * y + Math.cos(angle) * z};
    }
}
