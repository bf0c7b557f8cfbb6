/*
 * Single shared factory that turns a projection mode, a format and an aspect ratio into a
 * Projection. It keeps one settings object per configurable shape plus an ambilight flag. The
 * setters change those objects in place, and Create hands them to each new projection, so settings
 * must be set before Create to take effect. getInstance builds the factory on its first call.
 */
package com.ralradex.vrplayer.projections;

public class ProjectionFactory {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ProjectionFactory instance;

    public static final int PROJECTION_PLANE = 0;
    public static final int PROJECTION_SPHERE = 1;
    public static final int PROJECTION_DOME = 2;
    public static final int PROJECTION_FULL_DOME = 3;
    public static final int PROJECTION_CUBE = 4;
    public static final int PROJECTION_CYLINDER = 5;

    public static final float DEFAULT_ASPECT_RATIO = 1.33f;

    private SphereProjectionSettings mSphereSettings;
    private DomeProjectionSettings mDomeSettings;
    private FullDomeProjectionSettings mFullDomeSettings;
    private CylinderProjectionSettings mCylinderSettings;
    /**
     * False until setAmbilight is called.
     */
    private boolean mAmbilight;

    private ProjectionFactory() {
        mSphereSettings = new SphereProjectionSettings();
        mDomeSettings = new DomeProjectionSettings();
        mFullDomeSettings = new FullDomeProjectionSettings();
        mCylinderSettings = new CylinderProjectionSettings();
    }

    public static ProjectionFactory getInstance() {
        if (instance == null) {
            instance = new ProjectionFactory();
        }
        return instance;
    }

    /**
     * A mono plane at the default 1.33 aspect ratio.
     */
    public Projection CreateDefault() {
        return Create(PROJECTION_PLANE, Projection.FORMAT_MONO, DEFAULT_ASPECT_RATIO);
    }

    /**
     * Only the plane uses aspectRatio. Ambilight is passed to plane, dome, full-dome and cylinder,
     * but not to sphere or cube. Unknown modes fall back to a plane. Each call builds a new
     * projection, and FullDomeProjection generates its whole mesh inside its constructor.
     */
    public Projection Create(int projectionMode, int formatMode, float aspectRatio) {
        Projection projection;
        switch (projectionMode) {
            case PROJECTION_PLANE:
                projection = new PlaneProjection(formatMode, aspectRatio, mAmbilight);
                break;
            case PROJECTION_SPHERE:
                projection = new SphereProjection(formatMode, mSphereSettings);
                break;
            case PROJECTION_DOME:
                projection = new DomeProjection(formatMode, mDomeSettings, mAmbilight);
                break;
            case PROJECTION_FULL_DOME:
                projection = new FullDomeProjection(formatMode, mFullDomeSettings, mAmbilight);
                break;
            case PROJECTION_CUBE:
                projection = new CubeProjection(formatMode);
                break;
            case PROJECTION_CYLINDER:
                projection = new CylinderProjection(formatMode, mCylinderSettings, mAmbilight);
                break;
            default:
                projection = new PlaneProjection(formatMode, aspectRatio, mAmbilight); // Default to plane
                break;
        }
        return projection;
    }

    public void setAmbilight(boolean ambilight) {
        mAmbilight = ambilight;
    }

    public void setSphereSettings(float width, float height, float depth, int slices, int stacks) {
        mSphereSettings.width = width;
        mSphereSettings.height = height;
        mSphereSettings.depth = depth;
        mSphereSettings.slices = slices;
        mSphereSettings.stacks = stacks;
    }

    public void setDomeSettings(float horizontalCoverage, float verticalCoverage, int slices, int stacks) {
        mDomeSettings.horizontalCoverage = horizontalCoverage;
        mDomeSettings.verticalCoverage = verticalCoverage;
        mDomeSettings.slices = slices;
        mDomeSettings.stacks = stacks;
    }

    /**
     * Writes into the same object that any earlier full-dome projection holds. That projection
     * keeps the mesh it already built, so a new Create is needed to see the change.
     */
    public void setFullDomeSettings(float coverage, float tilt, float heading, int slices, int stacks) {
        mFullDomeSettings.coverage = coverage;
        mFullDomeSettings.tilt = tilt;
        mFullDomeSettings.heading = heading;
        mFullDomeSettings.slices = slices;
        mFullDomeSettings.stacks = stacks;
    }

    public void setCylinderSettings(float scale, float angle, int slices, int stacks) {
        mCylinderSettings.scale = scale;
        mCylinderSettings.angle = angle;
        mCylinderSettings.slices = slices;
        mCylinderSettings.stacks = stacks;
    }
}
