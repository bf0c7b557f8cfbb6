package org.selrifen.sensor_fusion_demo.representation;

/**
 * A quaternion x*i + y*j + z*k + w, used to represent a rotation.
 */
public class Quaternion {

    private float x;
    private float y;
    private float z;
    /** A new quaternion is the identity, so rotations can be multiplied onto it at once. */
    private float w = 1;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float w() {
        return w;
    }

    public void w(float w) {
        this.w = w;
    }

    /**
     * Copies the given quaternion into this one.
     */
    public void set(Quaternion quaternion) {
        this.x = quaternion.x;
        this.y = quaternion.y;
        this.z = quaternion.z;
        this.w = quaternion.w;
    }

    @Override
    public Quaternion clone() {
        Quaternion clone = new Quaternion();
        clone.set(this);
        return clone;
    }

    /**
     * Returns x, y, z and w, the order in which SensorManager.getRotationMatrixFromVector reads a
     * rotation vector.
     */
    public float[] ToArray() {
        return new float[] {x, y, z, w};
    }

    /**
     * Returns the dot product of the two quaternions. For two rotations, 1 or -1 means they are
     * the same, and the angle between them is 2 * acos(|dot product|).
     */
    public float dotProduct(Quaternion input) {
        return x * input.x + y * input.y + z * input.z + w * input.w;
    }

    /**
     * Writes the Hamilton product this * input to output. For rotations, this applies input
     * first, in the frame that this rotation gives. Output may be this or input.
     */
    public void multiplyByQuat(Quaternion input, Quaternion output) {
        // Computed into locals first, because output may be one of the factors.
        float newX = w * input.x + x * input.w + y * input.z - z * input.y;
        float newY = w * input.y - x * input.z + y * input.w + z * input.x;
        float newZ = w * input.z + x * input.y - y * input.x + z * input.w;
        float newW = w * input.w - x * input.x - y * input.y - z * input.z;
        output.x = newX;
        output.y = newY;
        output.z = newZ;
        output.w = newW;
    }

    /**
     * Writes the spherical linear interpolation from this rotation towards input to output:
     * t = 0 gives this, t = 1 gives input, t = 0.5 the rotation halfway between them. The
     * result is normalized. Output may be this or input.
     */
    public void slerp(Quaternion input, Quaternion output, float t) {
        double dot = dotProduct(input);
        // q and -q are the same rotation; turning towards the one nearer to this rotation takes
        // the short way round.
        double sign = 1;
        if (dot < 0) {
            dot = -dot;
            sign = -1;
        }
        double weightThis;
        double weightInput;
        if (dot > 0.9995) {
            // Nearly the same rotation: sin(angle) would be close to 0, and a straight line
            // between the two is as good.
            weightThis = 1 - t;
            weightInput = t;
        } else {
            double angle = Math.acos(dot);
            double sinAngle = Math.sin(angle);
            weightThis = Math.sin((1 - t) * angle) / sinAngle;
            weightInput = Math.sin(t * angle) / sinAngle;
        }
        weightInput *= sign;
        double newX = weightThis * x + weightInput * input.x;
        double newY = weightThis * y + weightInput * input.y;
        double newZ = weightThis * z + weightInput * input.z;
        double newW = weightThis * w + weightInput * input.w;
        double length = Math.sqrt(newX * newX + newY * newY + newZ * newZ + newW * newW);
        output.x = (float) (newX / length);
        output.y = (float) (newY / length);
        output.z = (float) (newZ / length);
        output.w = (float) (newW / length);
    }
}
