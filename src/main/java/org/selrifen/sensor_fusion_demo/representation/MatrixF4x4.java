package org.selrifen.sensor_fusion_demo.representation;

/**
 * A 4x4 matrix of floats, such as a rotation matrix.
 */
public class MatrixF4x4 {

    /**
     * The 16 values, row after row, in the layout that SensorManager.getRotationMatrix and
     * SensorManager.getRotationMatrixFromVector write. A new matrix is the identity.
     */
    public float[] matrix = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
}
