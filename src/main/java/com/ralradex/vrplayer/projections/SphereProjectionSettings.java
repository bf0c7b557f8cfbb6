package com.ralradex.vrplayer.projections;

// PLACEHOLDER: replaced by issue 4.
public class SphereProjectionSettings {
    public float width = 1;
    public float height = 1;
    public float depth = 1;
    public int slices = 32;
    public int stacks = 32;
}
