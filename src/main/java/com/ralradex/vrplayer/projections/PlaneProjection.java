package com.ralradex.vrplayer.projections;

// PLACEHOLDER: replaced by issue 4.
public class PlaneProjection extends Projection {
    public PlaneProjection(int formatMode, float aspectRatio, boolean ambilight) {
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
