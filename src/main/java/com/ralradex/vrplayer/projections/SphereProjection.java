package com.ralradex.vrplayer.projections;

// PLACEHOLDER: replaced by issue 4.
public class SphereProjection extends Projection {
    public SphereProjection(int formatMode, SphereProjectionSettings settings) {
        setupProjection(formatMode);
    }

    @Override
    protected void generateMono() {
        generateEmpty();
    }

    @Override
    protected void generateSideBySide() {
        generateEmpty();
    }

    @Override
    protected void generateOverUnder() {
        generateEmpty();
    }
}
