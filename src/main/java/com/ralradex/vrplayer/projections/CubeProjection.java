package com.ralradex.vrplayer.projections;

/**
 * Cube around the viewer for a 3 x 2 cube map, in mono, side-by-side or over-under. Each face takes
 * one cell of the frame (of each half, in the stereo formats):
 *
 * <pre>
 * +--------+--------+--------+
 * |  left  | front  | right  |
 * +--------+--------+--------+
 * | bottom |  back  |  top   |
 * +--------+--------+--------+
 * </pre>
 *
 * The front is ahead on -z. Each side face is upright as seen when turning to it. The top cell is
 * seen when looking up from the front, so its bottom edge meets the front's top edge, and the
 * bottom cell when looking down from the front, so its top edge meets the front's bottom edge.
 */
public class CubeProjection extends Projection {

    /**
     * For each face: the top-left corner, the step to the top-right corner and the step to the
     * bottom-left corner as seen from the centre, in units of the radius, then the cell's column
     * and row in the frame.
     */
    private static final int[][] FACES = {
            {-1, 1, 1, 0, 0, -2, 0, -2, 0, 0, 0}, // Left, -x
            {-1, 1, -1, 2, 0, 0, 0, -2, 0, 1, 0}, // Front, -z
            {1, 1, -1, 0, 0, 2, 0, -2, 0, 2, 0}, // Right, +x
            {-1, -1, -1, 2, 0, 0, 0, 0, 2, 0, 1}, // Bottom, -y
            {1, 1, 1, -2, 0, 0, 0, -2, 0, 1, 1}, // Back, +z
            {-1, 1, 1, 2, 0, 0, 0, 0, -2, 2, 1}, // Top, +y
    };
    private static final int COLUMNS = 3;
    private static final int ROWS = 2;

    public CubeProjection(int formatMode) {
        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generateCube(FORMAT_MONO, RADIUS);
    }

    @Override
    protected void generateSideBySide() {
        generateCube(FORMAT_SIDE_BY_SIDE, RADIUS);
    }

    @Override
    protected void generateOverUnder() {
        generateCube(FORMAT_OVER_UNDER, RADIUS);
    }

    /**
     * Builds six faces of 2 x 2 vertices with their own UVs, so the cells do not bleed into each
     * other at the cube's edges. Once for mono and twice, at x + DISTANCE and x - DISTANCE, for
     * the stereo formats.
     */
    private void generateCube(int format, float radius) {
        int copies = format == FORMAT_MONO ? 1 : 2;

        // Allocate arrays: 4 vertices and 2 triangles per face
        int nVertices = FACES.length * 4;
        float[] vertices = new float[nVertices * COORDS_PER_VERTEX * copies];
        short[] indices = new short[FACES.length * COORDS_PER_QUAD * copies];
        float[] uv = new float[nVertices * COORDS_PER_UV * copies];
        int vi = 0, ii = 0, uvi = 0;

        for (int side = 0; side < copies; side++) {
            // Mono stays at x = 0. Side 0 takes the left or top half of the frame and side 1
            // the right or bottom half.
            float offset = copies == 1 ? 0 : (side == 0 ? DISTANCE : -DISTANCE);

            for (int[] face : FACES) {
                // The rows (i) run top to bottom and the columns (j) left to right.
                int pivot0 = vi / COORDS_PER_VERTEX;
                for (int i = 0; i <= 1; i++) {
                    for (int j = 0; j <= 1; j++) {
                        vertices[vi++] = (face[0] + j * face[3] + i * face[6]) * radius + offset;
                        vertices[vi++] = (face[1] + j * face[4] + i * face[7]) * radius;
                        vertices[vi++] = (face[2] + j * face[5] + i * face[8]) * radius;

                        uv[uvi++] = halfU(format, side, (float) (face[9] + j) / COLUMNS);
                        uv[uvi++] = halfV(format, side, 1 - (float) (face[10] + i) / ROWS);
                    }
                }

                // Same order as the other projections: counter-clockwise as seen from the
                // centre.
                int pivot1 = pivot0 + 2;
                indices[ii++] = (short) pivot0;
                indices[ii++] = (short) pivot1;
                indices[ii++] = (short) (pivot0 + 1);
                indices[ii++] = (short) (pivot0 + 1);
                indices[ii++] = (short) pivot1;
                indices[ii++] = (short) (pivot1 + 1);
            }
        }

        // Update global arrays
        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }
}
