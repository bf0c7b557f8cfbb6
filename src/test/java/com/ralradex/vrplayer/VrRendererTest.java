/*
 * Checks what VrRenderer hands to OpenGL by replacing five GLES20 calls with a shadow that records
 * viewports, matrices, draw counts and the bound texture target in static fields. Because the
 * shadow applies to every test in the class, those fields are shared; frame clears the three lists
 * before each onDrawFrame so assertions see one frame, while tex and target keep their last value.
 * ndc and ahead turn a recorded matrix into a projected point, which tells where each eye looks.
 * The tests cover the camera's life in pass-through mode, per-eye viewports and meshes, which half
 * of a stereo frame each eye sees, and when head rotation is applied.
 */
package com.ralradex.vrplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.ralradex.vrplayer.projections.Projection;
import com.ralradex.vrplayer.projections.ProjectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLES20;
import org.selrifen.sensor_fusion_demo.orientationProvider.OrientationProvider;
import org.selrifen.sensor_fusion_demo.representation.MatrixF4x4;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VrRendererTest.GL.class)
public class VrRendererTest {
    /**
     * The x offset of each eye's copy of a stereo mesh: the tests expect the first viewport to
     * look along x = D and the second along x = -D.
     */
    static final int D = Projection.DISTANCE;
    static List<int[]> views = new ArrayList<>();
    static List<float[]> mvps = new ArrayList<>();
    static List<Integer> draws = new ArrayList<>();
    static float[] tex;
    static int target;

    /** Records what the renderer hands to GL. */
    @Implements(GLES20.class)
    public static class GL extends ShadowGLES20 {
        @Implementation
        protected static void glViewport(int x, int y, int w, int h) {
            views.add(new int[]{x, y, w, h});
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Each uniform's location is the second character of its name, so the name's second
            // letter decides whether glUniformMatrix4fv treats the upload as the MVP matrix ('M')
            // or as the texture matrix.
            return name.charAt(1);
        }

        @Implementation
        protected static void glUniformMatrix4fv(int at, int n, boolean t, float[] m, int o) {
            // Matrices are cloned so that a later upload reusing the same array cannot change an
            // entry already recorded for an earlier eye.
            if (at == 'M') mvps.add(m.clone()); else tex = m.clone();
        }

        @Implementation
        protected static void glBindTexture(int t, int id) {
            // Only the last target bound is kept.
            target = t;
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws.add(count);
        }
    }

    /**
     * Builds a renderer for the default projection and runs the two surface callbacks in the order
     * GLSurfaceView calls them, so a frame can be drawn at once.
     */
    static VrRenderer renderer(int width, int height) {
        VrRenderer r = new VrRenderer(RuntimeEnvironment.getApplication(),
                ProjectionFactory.getInstance().CreateDefault());
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, width, height);
        return r;
    }

    static void frame(VrRenderer r) {
        views.clear();
        mvps.clear();
        draws.clear();
        r.onDrawFrame(null);
    }

    /** Normalized device coordinates of a scene point seen by viewport eye. */
    static float[] ndc(int eye, float x, float y, float z) {
        float[] p = new float[4];
        // The eye index is the order in which MVP matrices were uploaded during the last frame;
        // dividing by w gives coordinates that lie in [-1, 1] on every axis when the point is in
        // view.
        Matrix.multiplyMV(p, 0, mvps.get(eye), 0, new float[]{x, y, z, 1}, 0);
        return new float[]{p[0] / p[3], p[1] / p[3], p[2] / p[3]};
    }

    static void ahead(int eye, float x, float z) {
        // Passes when (x, 0, z) projects onto the centre of the eye's view and between its near
        // and far planes, that is, the eye looks straight at it.
        float[] p = ndc(eye, x, 0, z);
        assertEquals(0, p[0], 1e-3);
        assertEquals(0, p[1], 1e-3);
        assertTrue(p[2] > -1 && p[2] < 1);
    }

    @Test
    public void cameraOpenOnlyWhileActivatedInPassThrough() {
        VrRenderer r = renderer(800, 400);
        r.setPassThrough(true);
        // Turning pass-through on does not by itself open the camera; activateCamera opens it and
        // starts the preview, deactivateCamera releases it.
        assertNull(Start.field(r, "mCamera"));
        r.activateCamera();
        Camera camera = Start.field(r, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        r.deactivateCamera();
        assertTrue(shadowOf(camera).isReleased());
        r.activateCamera();
        camera = Start.field(r, "mCamera");
        // Leaving pass-through releases an active camera and clears the field.
        r.setPassThrough(false);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(Start.field(r, "mCamera"));
    }

    @Test
    public void earlyImageAndStereoMeshDrawnPerEye() {
        ProjectionFactory factory = ProjectionFactory.getInstance();
        Projection sbs = factory.Create(ProjectionFactory.PROJECTION_CYLINDER, 1, 1);
        VrRenderer r = new VrRenderer(RuntimeEnvironment.getApplication(), sbs);
        r.bindImageTexture(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        // A later build elsewhere must not change what is drawn
        factory.Create(ProjectionFactory.PROJECTION_FULL_DOME, 0, 1);
        // On the 1000x500 surface below, these paddings give the asserted viewports: 10 px at the
        // outer edges, a 40 px gap between the eyes and 20 px above and below, as 10 + 470 + 40 +
        // 470 + 10 = 1000 and 20 + 460 + 20 = 500.
        r.setViewportsPadding(10, 20, 40);
        r.setFov(90);
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1000, 500);
        frame(r);
        assertEquals(GLES20.GL_TEXTURE_2D, target);
        // The mesh's top, v = 1, samples the bitmap's first row, v = 0
        float[] uv = new float[4];
        Matrix.multiplyMV(uv, 0, tex, 0, new float[]{0.3f, 1, 0, 1}, 0);
        assertEquals(0.3f, uv[0], 1e-6);
        assertEquals(0, uv[1], 1e-6);
        assertArrayEquals(new int[]{10, 20, 470, 460}, views.get(0));
        assertArrayEquals(new int[]{520, 20, 470, 460}, views.get(1));
        // Each eye draws the stereo mesh's whole index buffer once, so two draws of its full count
        // are expected.
        int n = sbs.mIndicesBuffer.capacity();
        assertEquals(List.of(n, n), draws);
        // The left viewport looks along x = D and the right along x = -D, each at its own copy of
        // the mesh.
        ahead(0, D, -64);
        ahead(1, -D, -64);
        // The fov is the vertical angle, and the far plane lies past the ambilight edge
        assertEquals(1, ndc(1, -D, 64, -64)[1], 1e-4);
        assertTrue(ndc(1, -D, 0, -Projection.RADIUS - Projection.AMBILIGHT_DEPTH)[2] < 1);

        // Screen mode 3 draws one full-surface viewport with a single matrix, still looking along
        // x = D.
        r.setScreenMode(3);
        frame(r);
        assertArrayEquals(new int[]{0, 0, 1000, 500}, views.get(0));
        assertEquals(1, mvps.size());
        ahead(0, D, -64);

        r.setProjection(factory.CreateDefault());
        r.bindVideoTexture();
        r.setScreenMode(0);
        frame(r);
        // Binding the video texture switches the target to the external OES texture.
        assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, target);
        // With the default projection both eyes look along x = 0 rather than at ±D.
        ahead(0, 0, -64);
        ahead(1, 0, -64);
    }

    @Test
    public void eachEyeSeesItsOwnHalfOfAStereoFrame() {
        // Without head tracking each eye looks straight ahead
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("orientationPref", false).commit();
        // launch(null) starts without data, so the menus act on the activity's default content.
        VrPlayerActivity a = Start.launch(null).get();
        // Plane and cylinder, each side by side and over under
        for (int[] mode : new int[][] {{0, 1}, {0, 2}, {5, 1}, {5, 2}}) {
            // Item mode[0] is clicked in the projection dialog and item mode[1] in the format
            // dialog; settle then runs any GL-thread work those choices queued before the renderer
            // is read.
            a.projectionButton.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode[0]);
            a.formatButton.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode[1]);
            Start.settle(a);
            VrRenderer r = Start.surface(a).getRenderer();
            // The surface callbacks are run by hand so the frame below uses a known 1000x500 size.
            r.onSurfaceCreated(null, null);
            r.onSurfaceChanged(null, 1000, 500);
            frame(r);
            Projection p = Start.field(r, "mProjection");
            FloatBuffer v = p.mVerticesBuffer, uv = p.mUVBuffer;
            // Mean u (side by side) or v (over under) of the vertices each viewport shows: the
            // left eye takes the frame's left or top half, whose v is above 0.5
            for (int eye = 0; eye < 2; eye++) {
                float sum = 0;
                int seen = 0;
                for (int i = 0; i < v.capacity() / 3; i++) {
                    float[] c = ndc(eye, v.get(3 * i), v.get(3 * i + 1), v.get(3 * i + 2));
                    // Only vertices whose projected point lies within twice the view's extent in x
                    // and y and inside its depth range are counted; index 2 * i + mode[1] - 1
                    // reads u for format 1 and v for format 2.
                    if (Math.abs(c[0]) < 2 && Math.abs(c[1]) < 2 && Math.abs(c[2]) < 1) {
                        sum += uv.get(2 * i + mode[1] - 1);
                        seen++;
                    }
                }
                assertTrue(seen > 0);
                // The expected result is (mode[1] == 1) == (eye == 1): for side by side the right
                // eye's mean u is above 0.5, and for over under the left eye's mean v is above
                // 0.5, while the other eye's mean is not.
                assertEquals(mode[1] == 1 == (eye == 1), sum / seen > 0.5f);
            }
        }
    }

    @Test
    public void headRotationLeftOutWithoutTrackingOrInPassThrough() {
        VrRenderer r = renderer(800, 400);
        // Screen mode 1 is set before drawing; the checks below read only the first viewport's
        // matrix.
        r.setScreenMode(1);
        r.setOrientationProvider(new OrientationProvider(
                RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)) {
            @Override
            public void getRotationMatrix(MatrixF4x4 m) {
                // Landscape, upright, facing east: device x is up, y north and z west
                float[] east = {0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1};
                System.arraycopy(east, 0, m.matrix, 0, 16);
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
            }
        });
        frame(r);
        // With tracking on, the east-facing pose turns the view so the first eye looks at (64, 0,
        // 0), along +x.
        ahead(0, 64, 0);
        // Turning tracking off drops the rotation, and the eye looks along -z again.
        r.setTrackOrientation(false);
        frame(r);
        ahead(0, 0, -64);
        r.setTrackOrientation(true);
        // Pass-through also leaves the rotation out even with tracking on.
        r.setPassThrough(true);
        frame(r);
        ahead(0, 0, -64);
        r.setPassThrough(false);
        // Calibrating takes the current east-facing pose as straight ahead, so the eye looks along
        // -z once more.
        r.calibrate();
        frame(r);
        ahead(0, 0, -64);
    }
}
