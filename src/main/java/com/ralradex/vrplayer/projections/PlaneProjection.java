package com.ralradex.vrplayer.projections;

/**
 * Flat screen for mono, side-by-side and over-under frames. It stands RADIUS ahead of the viewer
 * on -z and fits a 2 * RADIUS square, with width / height equal to the aspect ratio.
 */
public class PlaneProjection extends Projection {

    public PlaneProjection(int formatMode, float aspectRatio, boolean ambilight) {
        mAspectRatio = aspectRatio;
        mAmbilight = ambilight;

        // Runs after mAspectRatio and mAmbilight are set, since the generate methods read both.
        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generatePlane(FORMAT_MONO, RADIUS);
    }

    @Override
    protected void generateSideBySide() {
        generatePlane(FORMAT_SIDE_BY_SIDE, RADIUS);
    }

    @Override
    protected void generateOverUnder() {
        generatePlane(FORMAT_OVER_UNDER, RADIUS);
    }

    /**
     * Builds one grid for mono and two copies, at x + DISTANCE and x - DISTANCE, for the stereo
     * formats. The aspect ratio must be positive.
     */
    private void generatePlane(int format, float radius) {
        // The longer side spans 2 * radius, so a wide picture keeps its width and a tall one its
        // height. For example 2.0 gives 128 x 64.
        float halfWidth = mAspectRatio >= 1 ? radius : radius * mAspectRatio;
        float halfHeight = mAspectRatio >= 1 ? radius / mAspectRatio : radius;

        // Columns run left to right and rows top to bottom. A flat picture needs no more than one
        // cell.
        float[] columnX = {-halfWidth, halfWidth};
        float[] columnU = {0, 1};
        float[] rowY = {halfHeight, -halfHeight};
        float[] rowV = {1, 0};

        if (mAmbilight) {
            // One more column and row on every side, AMBILIGHT_DEPTH beyond the picture edge.
            // They repeat the edge UVs, so the border texels stretch out around the picture.
            columnX = new float[] {-halfWidth - AMBILIGHT_DEPTH, -halfWidth, halfWidth, halfWidth + AMBILIGHT_DEPTH};
            columnU = new float[] {0, 0, 1, 1};
            rowY = new float[] {halfHeight + AMBILIGHT_DEPTH, halfHeight, -halfHeight, -halfHeight - AMBILIGHT_DEPTH};
            rowV = new float[] {1, 1, 0, 0};
        }

        int stacks = rowY.length - 1;
        int slices = columnX.length - 1;
        int copies = format == FORMAT_MONO ? 1 : 2;

        int nVertices = (stacks + 1) * (slices + 1);
        float[] vertices = new float[nVertices * COORDS_PER_VERTEX * copies];
        float[] uv = new float[nVertices * COORDS_PER_UV * copies];
        int vi = 0, uvi = 0;

        for (int side = 0; side < copies; side++) {
            // Mono stays at x = 0. Side 0 takes the left or top half of the frame and side 1
            // the right or bottom half.
            float offset = copies == 1 ? 0 : (side == 0 ? DISTANCE : -DISTANCE);

            for (int i = 0; i <= stacks; i++) {
                for (int j = 0; j <= slices; j++) {
                    vertices[vi++] = columnX[j] + offset;
                    vertices[vi++] = rowY[i];
                    vertices[vi++] = -radius;

                    uv[uvi++] = halfU(format, side, columnU[j]);
                    uv[uvi++] = halfV(format, side, rowV[i]);
                }
            }
        }

        // Update global arrays
        mVertices = vertices;
        mIndices = gridIndices(stacks, slices, copies);
        mUV = uv;
    }
}
