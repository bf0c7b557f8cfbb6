/*
 * Builds a partial-sphere mesh whose angular size comes from DomeProjectionSettings, in one copy
 * for mono video or two copies for side-by-side or over-under stereo. The constructor sets the
 * settings and the ambilight flag, then hands the format mode to setupProjection. Each generate
 * method fills the inherited mVertices, mIndices and mUV arrays with x,y,z positions, triangle
 * indices and u,v coordinates. The two stereo variants build identical geometry twice, offset by
 * ±DISTANCE on x, and differ only in how they split the texture.
 */
package com.ralradex.vrplayer.projections;

/**
 * Generate a partial-sphere for mono or o/u stereo or sbs stereo view.
 */
public class DomeProjection extends Projection {

    /**
     * Read on every mesh build, so changes to its fields after construction affect any later
     * regeneration.
     */
    private DomeProjectionSettings mSettings;

    public DomeProjection(int formatMode, DomeProjectionSettings settings, boolean ambilight) {
        super();

        // Settings and the ambilight flag are assigned before setupProjection runs, so any
        // generate method it reaches already sees them; with the defaults (0.5, 0.6) ambilight
        // stays as passed in.
        mSettings = settings;

        // Ambilight is only kept when neither coverage spans the full texture.
        mAmbilight = ambilight && mSettings.horizontalCoverage != 1f && mSettings.verticalCoverage != 1f;

        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generateDomeMono(mSettings.stacks, mSettings.slices, RADIUS, mSettings.horizontalCoverage, mSettings.verticalCoverage);
    }

    @Override
    protected void generateSideBySide() {
        generateDomeSbs(mSettings.stacks, mSettings.slices, RADIUS, mSettings.horizontalCoverage, mSettings.verticalCoverage);
    }

    @Override
    protected void generateOverUnder() {
        generateDomeOverUnder(mSettings.stacks, mSettings.slices, RADIUS, mSettings.horizontalCoverage, mSettings.verticalCoverage);
    }

    /**
     * Builds a single (stacks+1)×(slices+1) vertex grid and two triangles per grid cell.
     */
    private void generateDomeMono(int stacks, int slices, float radius, float horizontalCoverage, float verticalCoverage) {
        // Adds one extra row and column at each edge, but the angular span stays the same, so the
        // grid gets denser and the outermost ring becomes the ambilight border.
        if (mAmbilight) {
            stacks = stacks + 2;
            slices = slices + 2;
        }

        // Each row has slices+1 vertices because the first and last columns carry different u
        // values (0 and 1) even when they meet; the index array is sized by vertex count, which is
        // more than the stacks*slices*6 entries written, so its tail stays 0.
        int nVertices = ((stacks + 1) * (slices + 1));
        final float[] vertices = new float[nVertices * 3];
        final short[] indices = new short[nVertices * 6];
        final float[] uv = new float[nVertices * 2];
        int verticeIndex = 0, uvIndex = 0, indiceIndex = 0;

        for(int stack = 0; stack <= stacks; ++stack) {
            // Latitude runs from +90°·v at the top row to −90°·v at the bottom; with v = 0.6 that
            // is +54° to −54°, a 108° band.
            double phi = (Math.PI / 2 - Math.PI * stack / stacks) * verticalCoverage;
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);
            for(int slice = 0; slice <= slices; ++slice) {
                // Longitude advances 2π·h across the slices and subtracting half that span (180·h
                // degrees) centres it on π; with h = 0.5 it runs from π/2 to 3π/2.
                double theta = 2 * Math.PI * slice / slices * horizontalCoverage - degToRad(180 * horizontalCoverage) + Math.PI;
                // The added radius is taken off again when stored, so the net x is
                // scale·sin(theta); at theta = π this is 0 and z = radius·cos(phi), which the
                // negation puts on the −z axis.
                double x = scale * Math.sin(theta) + radius;
                double z = scale * Math.cos(theta);
                // Border vertices are pushed far back for the ambilight effect.
                if (mAmbilight && (stack == 0 || stack == stacks || slice == 0 || slice == slices)) {
                    // Because z is negated when stored, subtracting here raises the output z by
                    // AMBILIGHT_DEPTH.
                    z -= AMBILIGHT_DEPTH;
                }
                vertices[verticeIndex++] = (float) x - radius;
                vertices[verticeIndex++] = (float) y;
                vertices[verticeIndex++] = (float) -z;

                // u goes left to right with the slice and v goes from 1 on the top row to 0 on the
                // bottom row.
                uv[uvIndex++] = (float) slice / slices;
                uv[uvIndex++] = 1 - (float) stack / stacks;
            }
        }

        for(int stack = 0; stack < stacks; ++stack) {
            // Row starts in the flat vertex array; with slices = 32, stack 1 gives top = 33 and
            // bot = 66.
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for(int slice = 0; slice < slices; ++slice) {
                // Each cell is split into two triangles sharing the top-right/bottom-left
                // diagonal, both with the same winding.
                indices[indiceIndex++] = (short)(top + slice);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(top + slice + 1);

                indices[indiceIndex++] = (short)(top + slice + 1);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(bot + slice + 1);
            }
        }

        // Replaces any previously generated mesh wholesale.
        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }

    /**
     * Same grid as mono, emitted twice with every index-array size doubled; indices are shorts, so
     * each array stays addressable only while 2·(stacks+1)·(slices+1) is below 32768 (2450 with
     * the defaults plus ambilight).
     */
    private void generateDomeSbs(int stacks, int slices, float radius, float horizontalCoverage, float verticalCoverage) {
        if (mAmbilight) {
            stacks = stacks + 2;
            slices = slices + 2;
        }

        int nVertices = ((stacks + 1) * (slices + 1));
        float[] vertices = new float[nVertices * 3 * 2];
        short[] indices = new short[nVertices * 6 * 2];
        float[] uv = new float[nVertices * 2 * 2];
        int verticeIndex = 0, uvIndex = 0, indiceIndex = 0;

        // First mesh, shifted far along +x, maps the left half of the texture.
        for(int stack = 0; stack <= stacks; ++stack) {
            double phi = (Math.PI / 2 - Math.PI * stack / stacks) * verticalCoverage;
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);
            for(int slice = 0; slice <= slices; ++slice) {
                double theta = 2 * Math.PI * slice / slices * horizontalCoverage - degToRad(180 * horizontalCoverage) + Math.PI;
                double x = scale * Math.sin(theta) + radius;
                double z = scale * Math.cos(theta);
                if (mAmbilight && (stack == 0 || stack == stacks || slice == 0 || slice == slices)) {
                    z -= AMBILIGHT_DEPTH;
                }
                // DISTANCE is far beyond RADIUS plus the AMBILIGHT_DEPTH border push, so the two
                // copies never overlap.
                vertices[verticeIndex++] = (float) x - radius + DISTANCE;
                vertices[verticeIndex++] = (float) y;
                vertices[verticeIndex++] = (float) -z;
                // Halving u maps this copy onto texture columns 0 to 0.5.
                uv[uvIndex++] = (float) slice / slices / 2;
                uv[uvIndex++] = 1 - (float) stack / stacks;
            }
        }

        // Second mesh, shifted far along -x, maps the right half of the texture.
        for(int stack = 0; stack <= stacks; ++stack) {
            double phi = (Math.PI / 2 - Math.PI * stack / stacks) * verticalCoverage;
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);
            for(int slice = 0; slice <= slices; ++slice) {
                double theta = 2 * Math.PI * slice / slices * horizontalCoverage - degToRad(180 * horizontalCoverage) + Math.PI;
                double x = scale * Math.sin(theta) + radius;
                double z = scale * Math.cos(theta);
                if (mAmbilight && (stack == 0 || stack == stacks || slice == 0 || slice == slices)) {
                    z -= AMBILIGHT_DEPTH;
                }
                vertices[verticeIndex++] = (float) x - radius - DISTANCE;
                vertices[verticeIndex++] = (float) y;
                vertices[verticeIndex++] = (float) -z;
                // The 0.5 offset maps this copy onto columns 0.5 to 1.
                uv[uvIndex++] = 0.5f + (float) slice / slices / 2;
                uv[uvIndex++] = 1 - (float) stack / stacks;
            }
        }

        for(int stack = 0; stack < stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for(int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short)(top + slice);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(top + slice + 1);

                indices[indiceIndex++] = (short)(top + slice + 1);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(bot + slice + 1);
            }
        }

        // Second-copy rows start at stacks+1, so starting here skips any quad joining the last row
        // of the first copy to the first row of the second; with stacks = 32, rows 33 to 65 are
        // used and bot reaches 65.
        for(int stack = stacks+1; stack <= 2*stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for(int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short)(top + slice);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(top + slice + 1);

                indices[indiceIndex++] = (short)(top + slice + 1);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(bot + slice + 1);
            }
        }

        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }

    /**
     * Identical geometry to the side-by-side case; only the v coordinates differ.
     */
    private void generateDomeOverUnder(int stacks, int slices, float radius, float horizontalCoverage, float verticalCoverage) {
        if (mAmbilight) {
            stacks = stacks + 2;
            slices = slices + 2;
        }

        int nVertices = ((stacks + 1) * (slices + 1));
        float[] vertices = new float[nVertices * 3 * 2];
        short[] indices = new short[nVertices * 6 * 2];
        float[] uv = new float[nVertices * 2 * 2];
        int verticeIndex = 0, uvIndex = 0, indiceIndex = 0;

        // First mesh, shifted far along +x, maps the top half of the texture.
        for(int stack = 0; stack <= stacks; ++stack) {
            double phi = (Math.PI / 2 - Math.PI * stack / stacks) * verticalCoverage;
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);
            for(int slice = 0; slice <= slices; ++slice) {
                double theta = 2 * Math.PI * slice / slices * horizontalCoverage - degToRad(180 * horizontalCoverage) + Math.PI;
                double x = scale * Math.sin(theta) + radius;
                double z = scale * Math.cos(theta);
                if (mAmbilight && (stack == 0 || stack == stacks || slice == 0 || slice == slices)) {
                    z -= AMBILIGHT_DEPTH;
                }
                // DISTANCE is far beyond RADIUS plus the AMBILIGHT_DEPTH border push, so the two
                // copies never overlap.
                vertices[verticeIndex++] = (float) x - radius + DISTANCE;
                vertices[verticeIndex++] = (float) y;
                vertices[verticeIndex++] = (float) -z;
                uv[uvIndex++] = (float) slice / slices;
                // Halving the stack fraction makes this copy's v run from 1 down to 0.5.
                uv[uvIndex++] = 1 - (float) stack / stacks / 2;
            }
        }

        // Second mesh, shifted far along -x, maps the bottom half of the texture.
        for(int stack = 0; stack <= stacks; ++stack) {
            double phi = (Math.PI / 2 - Math.PI * stack / stacks) * verticalCoverage;
            double y = radius * Math.sin(phi);
            double scale = -radius * Math.cos(phi);
            for(int slice = 0; slice <= slices; ++slice) {
                double theta = 2 * Math.PI * slice / slices * horizontalCoverage - degToRad(180 * horizontalCoverage) + Math.PI;
                double x = scale * Math.sin(theta) + radius;
                double z = scale * Math.cos(theta);
                if (mAmbilight && (stack == 0 || stack == stacks || slice == 0 || slice == slices)) {
                    z -= AMBILIGHT_DEPTH;
                }
                vertices[verticeIndex++] = (float) x - radius - DISTANCE;
                vertices[verticeIndex++] = (float) y;
                vertices[verticeIndex++] = (float) -z;
                uv[uvIndex++] = (float) slice / slices;
                // This copy's v runs from 0.5 down to 0, covering the other half.
                uv[uvIndex++] = 1 - (0.5f + (float) stack / stacks / 2);
            }
        }

        for(int stack = 0; stack < stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for(int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short)(top + slice);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(top + slice + 1);

                indices[indiceIndex++] = (short)(top + slice + 1);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(bot + slice + 1);
            }
        }

        // As in the side-by-side case, indices for the second copy begin at row stacks+1.
        for(int stack = stacks+1; stack <= 2*stacks; ++stack) {
            int top = (stack + 0) * (slices + 1);
            int bot = (stack + 1) * (slices + 1);

            for(int slice = 0; slice < slices; ++slice) {
                indices[indiceIndex++] = (short)(top + slice);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(top + slice + 1);

                indices[indiceIndex++] = (short)(top + slice + 1);
                indices[indiceIndex++] = (short)(bot + slice);
                indices[indiceIndex++] = (short)(bot + slice + 1);
            }
        }

        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }
}
