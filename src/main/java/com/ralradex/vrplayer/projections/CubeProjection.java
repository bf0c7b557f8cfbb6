package com.ralradex.vrplayer.projections;

// PLACEHOLDER: replaced by issue 4.
public class CubeProjection extends Projection {
    public CubeProjection(int formatMode) {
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
