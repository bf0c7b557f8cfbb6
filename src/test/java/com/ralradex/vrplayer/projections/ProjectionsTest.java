/*
 * Checks the meshes that PlaneProjection, SphereProjection and CubeProjection write into
 * mVertices, mUV and mIndices, read through Projection's static import. Every test builds a
 * projection and reads the arrays before building the next; make fixes the sizes used for each
 * kind, while bounds and assertPlaneUvs measure a plane's extent and its UV mapping. The tests
 * cover the plane's aspect ratio and ambilight border, the sphere's vertex positions, the cube's
 * face layout and how the stereo formats duplicate a mesh.
 */
package com.ralradex.vrplayer.projections;

import static com.ralradex.vrplayer.projections.Projection.*;
import static org.junit.Assert.*;

import org.junit.Test;

// The mesh arrays are static: each reads the projection built last.
public class ProjectionsTest {
    private static final float E = 0.01f;

    private static Projection make(int kind, int format) {
        // Sphere width 2 and depth 0.5 scale the x and z radii, as the sphere test checks, and 8
        // slices by 4 stacks give 8 * 4 * 6 indices; the plane gets aspect 2, and its third
        // argument true adds the ambilight border that the false case lacks.
        SphereProjectionSettings s = new SphereProjectionSettings();
        s.width = 2;
        s.depth = 0.5f;
        s.slices = 8;
        s.stacks = 4;
        return kind == 0 ? new PlaneProjection(format, 2, true)
                : kind == 1 ? new SphereProjection(format, s) : new CubeProjection(format);
    }

    // minX, maxX, minY, maxY
    private static float[] bounds() {
        // Starting from ±1e9 lets the first vertex set every bound; a / 2 picks x for a = 0, 1 and
        // y for a = 2, 3, with even a taking minima and odd a maxima.
        float[] b = {1e9f, -1e9f, 1e9f, -1e9f};
        for (int i = 0; i < mVertices.length; i += 3)
            for (int a = 0; a < 4; a++)
                b[a] = a % 2 == 0 ? Math.min(b[a], mVertices[i + a / 2]) : Math.max(b[a], mVertices[i + a / 2]);
        return b;
    }

    // Each vertex lies ahead at -z and takes the picture's UV at its place, clamped to the edge.
    private static void assertPlaneUvs(float[] p) {
        for (int i = 0; i < mVertices.length / 3; i++) {
            assertEquals(-RADIUS, mVertices[3 * i + 2], E);
            for (int a = 0; a < 2; a++) {
                // f is the vertex's fraction across the picture bounds p on that axis; border
                // vertices outside p give f below 0 or above 1, so their UV must be the clamped
                // edge value 0 or 1.
                float f = (mVertices[3 * i + a] - p[2 * a]) / (p[2 * a + 1] - p[2 * a]);
                assertEquals(Math.max(0, Math.min(1, f)), mUV[2 * i + a], 1e-4);
            }
        }
    }

    @Test
    public void planeKeepsAspectRatioUpright() {
        new PlaneProjection(FORMAT_MONO, 2, false);
        float[] b = bounds();
        // Width over height of the mesh equals the aspect argument 2.
        assertEquals(2, (b[1] - b[0]) / (b[3] - b[2]), 1e-4);
        assertPlaneUvs(b);
    }

    @Test
    public void ambilightPushesPlaneBorderOutWithEdgeUvs() {
        new PlaneProjection(FORMAT_MONO, 2, false);
        float[] p = bounds();
        make(0, FORMAT_MONO);
        float[] b = bounds();
        // The bordered plane extends each bound outward by AMBILIGHT_DEPTH: minima decrease,
        // maxima increase.
        for (int a = 0; a < 4; a++)
            assertEquals(p[a] + (a % 2 == 0 ? -AMBILIGHT_DEPTH : AMBILIGHT_DEPTH), b[a], E);
        // UVs are checked against the unbordered bounds p, so the border vertices must carry the
        // picture's edge UVs.
        assertPlaneUvs(p);
    }

    @Test
    public void sphereLiesOnScaledRadiusCentredAhead() {
        make(1, FORMAT_MONO);
        // Each of the 8 x 4 quads is two triangles of three indices, 192 in all.
        assertEquals(8 * 4 * 6, mIndices.length);
        for (int i = 0; i < mVertices.length / 3; i++) {
            // u = 0.5 ahead on -z, u = 0.75 right on +x, v = 1 at the top
            double t = 2 * Math.PI * mUV[2 * i], f = Math.PI * (mUV[2 * i + 1] - 0.5);
            // x is scaled by width 2 and z by depth 0.5, while y keeps RADIUS.
            assertEquals(-2 * RADIUS * Math.cos(f) * Math.sin(t), mVertices[3 * i], E);
            assertEquals(RADIUS * Math.sin(f), mVertices[3 * i + 1], E);
            assertEquals(0.5 * RADIUS * Math.cos(f) * Math.cos(t), mVertices[3 * i + 2], E);
        }
    }

    @Test
    public void cubeFacesTakeTheirCellsUnmirrored() {
        make(2, FORMAT_MONO);
        // Outward axis of each cell's face, left to right, then top to bottom
        String cells = "-x-z+x-y+z+y";
        // Six faces of four vertices each, with no vertex shared between faces.
        assertEquals(24 * 3, mVertices.length);
        for (int f = 0; f < 6; f++) {
            float[] c = new float[5], du = new float[3], dv = new float[3];
            // c averages each face's four positions and UVs into its centre (x, y, z, u, v).
            for (int i = 4 * f; i < 4 * f + 4; i++) {
                for (int a = 0; a < 5; a++)
                    c[a] += (a < 3 ? mVertices[3 * i + a] : mUV[2 * i + a - 3]) / 4;
            }
            // du and dv correlate position with u and v about the centre, so their signs give the
            // 3D direction in which u and v grow across the face.
            for (int i = 4 * f; i < 4 * f + 4; i++) {
                for (int a = 0; a < 3; a++) {
                    du[a] += (mVertices[3 * i + a] - c[a]) * (mUV[2 * i] - c[3]);
                    dv[a] += (mVertices[3 * i + a] - c[a]) * (mUV[2 * i + 1] - c[4]);
                }
            }
            // The UV centre picks a cell in a 3 x 2 grid, with the column from u * 3 and the row
            // counted from the top because v = 1 is the top; e.g. u = 0.5, v = 0.75 gives cell 1,
            // the -z face.
            int cell = (int) (c[3] * 3) + 3 * (int) ((1 - c[4]) * 2);
            int s = cells.charAt(2 * cell) == '-' ? -1 : 1, n = "xyz".indexOf(cells.charAt(2 * cell + 1));
            int[] out = new int[3];
            out[n] = s;
            // Up is +y on the side faces; the top and bottom cells meet the front's edges
            int[] up = n == 1 ? new int[] {0, 0, s} : new int[] {0, 1, 0};
            // Each centre must lie at RADIUS along its outward axis, v must grow along up and u
            // along out x up, the cross product written per component; on the -z face out x up is
            // +x, so u grows to the right as seen from inside.
            for (int a = 0; a < 3; a++) {
                int b = (a + 1) % 3, d = (a + 2) % 3;
                assertEquals(out[a] * RADIUS, c[a], E);
                // Rounding before signum turns near-zero sums into 0 rather than a stray sign.
                assertEquals(up[a], Math.signum(Math.round(dv[a])), 0);
                assertEquals(out[b] * up[d] - out[d] * up[b], Math.signum(Math.round(du[a])), 0);
            }
        }
    }

    @Test
    public void stereoCopiesSplitTheFrameAndKeepTheirIndices() {
        for (int kind = 0; kind < 3; kind++) {
            make(kind, FORMAT_MONO);
            float[] v = mVertices, t = mUV;
            short[] x = mIndices;
            // The mono mesh's n vertices and k indices are kept here because the next make
            // replaces the arrays.
            int n = v.length / 3, k = x.length;
            for (int f = FORMAT_SIDE_BY_SIDE; f <= FORMAT_OVER_UNDER; f++) {
                make(kind, f);
                assertEquals(2 * v.length, mVertices.length);
                assertEquals(2 * k, mIndices.length);
                for (int i = 0; i < 2 * n; i++) {
                    int s = i / n, m = i % n;
                    for (int a = 0; a < 3; a++)
                        assertEquals(v[3 * m + a] + (a > 0 ? 0 : s == 0 ? DISTANCE : -DISTANCE), mVertices[3 * i + a], E);
                    float u = t[2 * m], w = t[2 * m + 1];
                    // Side by side squeezes copy s into u from s / 2 to s / 2 + 0.5, so u = 0.4 in
                    // copy 1 becomes 0.7; over under puts copy 0 in the top half, v from 0.5 to 1,
                    // and copy 1 below.
                    assertEquals(f == FORMAT_SIDE_BY_SIDE ? s * .5f + u / 2 : u, mUV[2 * i], 1e-5);
                    assertEquals(f == FORMAT_OVER_UNDER ? (1 - s) * .5f + w / 2 : w, mUV[2 * i + 1], 1e-5);
                }
                // Copy 1's indices are copy 0's plus n, so they address the second set of
                // vertices.
                for (int i = 0; i < 2 * k; i++)
                    assertEquals(x[i % k] + i / k * n, mIndices[i]);
            }
        }
    }
}
