/*
 * Feeds built sensor events straight into the orientation providers' onSensorChanged and compares
 * the rotation matrix each one reports with SensorManager.getRotationMatrixFromVector applied to
 * the expected quaternion. send builds each event with Robolectric's SensorEventBuilder from a
 * type, values and a timestamp in nanoseconds, and q builds quaternions for turns about one axis.
 * Tests cover the rotation vector, compass providers, gyroscope integration, how the two improved
 * providers blend and apply a threshold, mirror mode, and which sensors start and stop register.
 */
package org.selrifen.sensor_fusion_demo.orientationProvider;

import static android.hardware.Sensor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.selrifen.sensor_fusion_demo.representation.MatrixF4x4;

@RunWith(RobolectricTestRunner.class)
public class OrientationProvidersTest {
    private final SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);

    private static void send(OrientationProvider p, int type, long ns, float... values) {
        // A new ShadowSensor of the given type is attached to each event, so no sensor has to be
        // registered with sm first.
        p.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setValues(values).setTimestamp(ns).build());
    }

    /** Quaternion x, y, z, w of a rotation about axis 0 (x), 1 (y) or 2 (z). */
    private static float[] q(double degrees, int axis) {
        // A turn by theta about a unit axis has quaternion (axis * sin(theta / 2), cos(theta /
        // 2)); e.g. q(90, 2) is (0, 0, 0.707, 0.707).
        double half = Math.toRadians(degrees) / 2;
        float[] q = {0, 0, 0, (float) Math.cos(half)};
        q[axis] = (float) Math.sin(half);
        return q;
    }

    private static float[] matrix(OrientationProvider p) {
        MatrixF4x4 m = new MatrixF4x4();
        p.getRotationMatrix(m);
        return m.matrix;
    }

    private static void assertOrientation(float[] q, OrientationProvider p) {
        float[] expected = new float[16];
        // Given 16 elements this fills a row-major 4x4 matrix, and the quaternion's fourth value
        // is taken as the scalar w.
        SensorManager.getRotationMatrixFromVector(expected, q);
        assertArrayEquals(expected, matrix(p), 1e-4f);
    }

    @Test
    public void rotationVectorGivesMatrix() {
        RotationVectorProvider p = new RotationVectorProvider(sm);
        send(p, TYPE_ROTATION_VECTOR, 1, q(90, 2));
        assertOrientation(q(90, 2), p);
    }

    @Test
    public void compassProvidersUseDownAndNorth() {
        for (OrientationProvider p : new OrientationProvider[] {
                new GravityCompassProvider(sm), new AccelerometerCompassProvider(sm)}) {
            // Gravity of 9.81 on +z means the device lies flat, screen up.
            send(p, p instanceof AccelerometerCompassProvider ? TYPE_ACCELEROMETER : TYPE_GRAVITY, 1, 0, 0, 9.81f);
            // Lying flat, the top pointing east: north is to the left, the field dips downwards.
            send(p, TYPE_MAGNETIC_FIELD, 2, -22, 0, -40);
            // The field's horizontal part points along -x, so north is a quarter turn from the
            // top, giving -90 degrees about z.
            assertOrientation(q(-90, 2), p);
            send(p, TYPE_MAGNETIC_FIELD, 3, 0, 22, -40);
            // With the horizontal part on +y the top faces north, which gives the identity.
            assertOrientation(q(0, 2), p);
        }
    }

    @Test
    public void gyroscopeIsIntegrated() {
        float s = (float) Math.sin(0.25), c = (float) Math.cos(0.25);
        for (OrientationProvider p : new OrientationProvider[] {new CalibratedGyroscopeProvider(sm),
                new ImprovedOrientationSensor1Provider(sm), new ImprovedOrientationSensor2Provider(sm)}) {
            send(p, TYPE_GYROSCOPE, 1_000_000_000L, 0, 0, 1);
            send(p, TYPE_GYROSCOPE, 1_500_000_000L, 0, 0, 1);
            // 1 rad/s about z over the 0.5 s between the two events turns 0.5 rad, so the first
            // event only sets the start time.
            assertOrientation(q(Math.toDegrees(0.5), 2), p);
            // Then 0.5 rad about the device's own x axis, which now points elsewhere.
            send(p, TYPE_GYROSCOPE, 2_000_000_000L, 1, 0, 0);
            // The expected quaternion is the z turn times the body x turn, q_z(0.5) * q_x(0.5),
            // with s and c the sine and cosine of the half angle 0.25.
            assertOrientation(new float[] {c * s, s * s, c * s, c * c}, p);
        }
    }

    @Test
    public void improved1BlendsTowardsRotationVector() {
        ImprovedOrientationSensor1Provider p = new ImprovedOrientationSensor1Provider(sm);
        send(p, TYPE_ROTATION_VECTOR, 1, q(90, 2));
        // Index 4 of the row-major matrix is the sine of the z turn; after one reading the
        // orientation has moved only slightly toward 90 degrees, so it is small but positive.
        float sin = matrix(p)[4];
        assertTrue(sin > 0 && sin < 0.1f);
        // A thousand identical readings let the blend converge to 90 degrees within the 1e-4
        // tolerance.
        for (int i = 0; i < 1000; i++) {
            send(p, TYPE_ROTATION_VECTOR, 2 + i, q(90, 2));
        }
        assertOrientation(q(90, 2), p);
    }

    @Test
    public void improved2TakesRotationVectorAtStartAndBeyondThreshold() {
        ImprovedOrientationSensor2Provider p = new ImprovedOrientationSensor2Provider(sm);
        send(p, TYPE_ROTATION_VECTOR, 1, q(90, 2));
        // The first rotation vector is taken as it is.
        assertOrientation(q(90, 2), p);
        send(p, TYPE_GYROSCOPE, 2, 0, 0, 0);
        send(p, TYPE_ROTATION_VECTOR, 3, q(94, 2));
        // After a gyroscope event, a reading 4 degrees off leaves the orientation at 90 degrees,
        // while one 60 degrees off replaces it.
        assertOrientation(q(90, 2), p);
        send(p, TYPE_ROTATION_VECTOR, 4, q(150, 2));
        assertOrientation(q(150, 2), p);
    }

    @Test
    public void mirrorModeReversesTurnsButNotNodding() {
        RotationVectorProvider p = new RotationVectorProvider(sm);
        p.setFlipX(true);
        // In landscape the head turns about the device's x axis and nods about its y axis.
        send(p, TYPE_ROTATION_VECTOR, 1, q(30, 1));
        // With flip on, a turn about y passes unchanged while one about x is reversed.
        assertOrientation(q(30, 1), p);
        send(p, TYPE_ROTATION_VECTOR, 2, q(90, 0));
        assertOrientation(q(-90, 0), p);
        p.setFlipX(false);
        // Turning flip off reports the stored reading unmirrored without a new event.
        assertOrientation(q(90, 0), p);
    }

    @Test
    public void startRegistersTheSensorsThatExist() {
        Sensor gyroscope = ShadowSensor.newInstance(TYPE_GYROSCOPE);
        shadowOf(sm).addSensor(gyroscope); // and no rotation vector sensor
        ImprovedOrientationSensor2Provider p = new ImprovedOrientationSensor2Provider(sm);
        p.start();
        // start registers only for the sensors sm has, so the gyroscope gets a listener and no
        // listener is registered with a null sensor for the missing rotation vector.
        assertTrue(shadowOf(sm).hasListener(p, gyroscope));
        assertFalse(shadowOf(sm).hasListener(p, null));
        p.stop();
        // stop removes the provider from every sensor.
        assertFalse(shadowOf(sm).hasListener(p));
    }
}
