/*
 * Base for projection meshes. A subclass constructor calls setupProjection, which runs the
 * generator matching the format and then copies the resulting vertex, index and texture arrays
 * into direct native-order buffers for rendering. The raw arrays are static and so shared by every
 * projection, while the buffers belong to each instance. Helpers cover degree conversion,
 * half-frame texture mapping for stereo layouts and index generation for stacked vertex grids.
 */
package com.ralradex.vrplayer.projections;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class Projection {
    /**
     * Offset in x between the two stereo copies of a mesh; full-dome uses +DISTANCE for the left
     * copy and −DISTANCE for the right.
     */
    public final static int DISTANCE = 65536;
    public final static float RADIUS = 64;
    /**
     * Distance by which the full-dome ambilight ring is lowered in y below the dome rim.
     */
    public final static int AMBILIGHT_DEPTH = 2048;

    static final int COORDS_PER_VERTEX = 3;
    /**
     * Indices per grid cell: two triangles of three vertices each.
     */
    static final int COORDS_PER_QUAD = 6;
    static final int COORDS_PER_UV = 2;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int SHORT_SIZE_BYTES = 2;

    public final static int FORMAT_MONO = 0;
    public final static int FORMAT_SIDE_BY_SIDE = 1;
    public final static int FORMAT_OVER_UNDER = 2;

    protected int mFormat; // Mono, SBS3D, OU3D
    protected float mAspectRatio;
    protected boolean mAmbilight;

    /**
     * Static, so these hold whatever the most recently constructed projection generated. The
     * length getters below report those arrays, and each instance's own data lives in its buffers.
     */
    protected static float[] mVertices;
    protected static short[] mIndices;
    protected static float[] mUV;

    public FloatBuffer mVerticesBuffer;
    public ShortBuffer mIndicesBuffer;
    public FloatBuffer mUVBuffer;

    /**
     * Side-by-side (1) and over-under (2) return true; mono (0) returns false.
     */
    public boolean isStereoscopic() {
        return mFormat > 0;
    }

    public int getVerticesLength() {
        return mVertices.length;
    }

    public int getIndicesLength() {
        return mIndices.length;
    }

    public int getUvsLength() {
        return mUV.length;
    }

    /**
     * Called from subclass constructors, so any subclass state the generators read must already be
     * set. An unknown format still builds mono geometry, while mFormat keeps the value passed in.
     */
    protected void setupProjection(int formatMode) {
        mFormat = formatMode;

        switch (mFormat) {
            case FORMAT_MONO:
                generateMono();
                break;

            case FORMAT_SIDE_BY_SIDE:
                generateSideBySide();
                break;

            case FORMAT_OVER_UNDER:
                generateOverUnder();
                break;

            default:
                generateMono();
                break;
        }

        initBuffers();
    }

    protected void initBuffers() {
        // Direct, native-order storage, sized in bytes from the current static arrays.
        ByteBuffer bb = ByteBuffer.allocateDirect(mVertices.length * FLOAT_SIZE_BYTES);
        bb.order(ByteOrder.nativeOrder());
        mVerticesBuffer = bb.asFloatBuffer();
        // put leaves the position at the end, so the following reset to 0 lets readers start at
        // the first element.
        mVerticesBuffer.put(mVertices);
        ((Buffer) mVerticesBuffer).position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(mIndices.length * SHORT_SIZE_BYTES);
        dlb.order(ByteOrder.nativeOrder());
        mIndicesBuffer = dlb.asShortBuffer();
        mIndicesBuffer.put(mIndices);
        ((Buffer) mIndicesBuffer).position(0);

        ByteBuffer uvb = ByteBuffer.allocateDirect(mUV.length * FLOAT_SIZE_BYTES);
        uvb.order(ByteOrder.nativeOrder());
        mUVBuffer = uvb.asFloatBuffer();
        mUVBuffer.put(mUV);
        ((Buffer) mUVBuffer).position(0);
    }

    /**
     * Zero-length arrays, for which initBuffers then allocates zero-capacity buffers.
     */
    protected void generateEmpty() {
        mVertices = new float[0];
        mIndices = new short[0];
        mUV = new float[0];
    }

    protected abstract void generateMono();

    protected abstract void generateSideBySide();

    protected abstract void generateOverUnder();

    // Helpers
    protected double degToRad(double deg) {
        return Math.PI * deg / 180;
    }

    // Side 0 maps u to 0..0.5 and side 1 to 0.5..1 in side-by-side frames.
    protected float halfU(int format, int side, float u) {
        return format == FORMAT_SIDE_BY_SIDE ? side * 0.5f + u / 2 : u;
    }

    // Side 0 maps v to 1..0.5 and side 1 to 0.5..0 in over-under frames.
    protected float halfV(int format, int side, float v) {
        return format == FORMAT_OVER_UNDER ? (1 - side) * 0.5f + v / 2 : v;
    }

    /**
     * Two triangles per cell for copies grids of stacks + 1 rows of slices + 1 vertices, stored
     * one grid after the other. Only stacks row pairs are walked per copy, so no quad joins two
     * copies, and no unused index is left at 0.
     */
    protected static short[] gridIndices(int stacks, int slices, int copies) {
        // Example: stacks 2, slices 3 and copies 2 give 2 · 3 · 6 · 2 = 72 indices. Each copy has
        // 3 × 4 = 12 vertices, and the second copy's rows start at i = 3, so pivot0 = 3 × 4 = 12,
        // its first vertex.
        short[] indices = new short[stacks * slices * COORDS_PER_QUAD * copies];
        int ii = 0;
        for (int side = 0; side < copies; side++) {
            for (int i = side * (stacks + 1); i < side * (stacks + 1) + stacks; i++) {
                int pivot0 = (i + 0) * (slices + 1);
                int pivot1 = (i + 1) * (slices + 1);
                for (int j = 0; j < slices; j++) {
                    indices[ii++] = (short) (pivot0 + j);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot1 + j + 1);
                }
            }
        }
        return indices;
    }
}
