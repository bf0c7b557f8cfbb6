package org.selrifen.sensor_fusion_demo.representation;

// PLACEHOLDER: replaced by issue 5.
public class Quaternion {
    private float x, y, z, w = 1;
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    public void setZ(float z) { this.z = z; }
    public void setW(float w) { this.w = w; }
    public float w() { return w; }
    public void w(float w) { this.w = w; }
    public void multiplyByQuat(Quaternion input, Quaternion output) {}
    public float[] ToArray() { return new float[]{x, y, z, w}; }
    @Override public Quaternion clone() { Quaternion q = new Quaternion(); q.x = x; q.y = y; q.z = z; q.w = w; return q; }
}
