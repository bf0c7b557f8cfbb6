package org.selrifen.sensor_fusion_demo.representation;

// PLACEHOLDER: replaced by issue 5.
public class MatrixF4x4 {
    public float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
}
