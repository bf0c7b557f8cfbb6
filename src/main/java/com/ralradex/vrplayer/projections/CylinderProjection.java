/*
 * Builds a textured cylinder or cylindrical-arc mesh and fills the inherited vertex, index and UV
 * arrays with it. The constructor stores the settings and ambilight flag, marks the mesh closed
 * only when the angle is exactly 360, and then passes the format mode to setupProjection. Each
 * generate override forwards the current settings and RADIUS to a private builder for the mono,
 * side-by-side or over-under layout. All builders share one row-major grid: rows run from top to
 * bottom, columns sweep the arc, and vertex (i, j) sits at i*(slices+1)+j, so each grid cell
 * becomes two triangles.
 */
package com.ralradex.vrplayer.projections;

public class CylinderProjection extends Projection {
    
    //--------------------------------------------------------------------------------------------
    // Private members
    //--------------------------------------------------------------------------------------------
    
    private CylinderProjectionSettings mSettings;
    /**
     * True only for an angle of exactly 360. A closed cylinder gets two extra slices under
     * ambilight, while an open arc instead has its first and last columns pushed outward.
     */
    private boolean mClosed;
    
    //--------------------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------------------
    
    public CylinderProjection(int formatMode, CylinderProjectionSettings settings, boolean ambilight) {
        
        // Init settings and attributes
        mSettings = settings;
        mAmbilight = ambilight;
        // Both fields are assigned before setupProjection, so any builder it leads to finds them
        // already set.
        mClosed = mSettings.angle == 360;
        
        // Setup projection
        setupProjection(formatMode);
    }
    
    //--------------------------------------------------------------------------------------------
    // Projection overrides
    //--------------------------------------------------------------------------------------------
    
    @Override
    protected void generateMono() {
        // The settings fields are read at call time, so edits to the shared settings object take
        // effect the next time a mesh is generated.
        generateCylinderMono(mSettings.stacks, mSettings.slices, mSettings.scale, mSettings.angle, RADIUS);
    }
    
    @Override
    protected void generateSideBySide() {
        generateCylinderSideBySide(mSettings.stacks, mSettings.slices, mSettings.scale, mSettings.angle, RADIUS);
    }
    
    @Override
    protected void generateOverUnder() {
        generateCylinderOverUnder(mSettings.stacks, mSettings.slices, mSettings.scale, mSettings.angle, RADIUS);
    }
    
    //--------------------------------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------------------------------
    
    private void generateCylinderMono(int stacks, int slices, float scale, float angle, float radius)
    {
        // If ambilight is enabled, add 2 vertices to stacks
        if (mAmbilight) {
            // Two extra rows make room for the top and bottom rows to be pushed outward by
            // AMBILIGHT_DEPTH below. A closed cylinder also gets two extra columns.
            stacks += 2;
            if (mClosed) {
                slices += 2;
            }
        }
        
        // Allocate arrays
        int nVertices = (stacks + 1) * (slices + 1);
        int nIndices = nVertices * 6; // 2 triangles with 3 vertices per stack-slice
        // The grid has (stacks+1) by (slices+1) vertices with three floats each. On a closed
        // cylinder the last column repeats the first column's position, so the seam keeps its own
        // UVs.
        float[] vertices = new float[nVertices * 3];
        short[] indices = new short[nIndices];
        float[] uv = new float[nVertices * 2];
    
        // Init our indices
        int vi = 0, ii = 0, uvi = 0;
        // This is the inverse of the fraction of a full turn. For example, angle 180 gives 2, so
        // column j=slices advances theta by only pi.
        float thetaRatio = 360f / angle;
        
        // Vertices
        for (int i = 0; i <= stacks; i++) {
            // Rows fall evenly from +radius to -radius and are then scaled. With stacks 16, row 0
            // is radius*scale, row 8 is 0 and row 16 is -radius*scale.
            double y = ((-(i * (radius / stacks)) * 2) + radius) * scale;
            double o = -radius;
            
            // If ambilight enabled, set the edges outside of the image size
            if (mAmbilight) {
                
                if (i == 0) {
                    y += AMBILIGHT_DEPTH;
                }
                
                if (i == stacks) {
                    y -= AMBILIGHT_DEPTH;
                }
            }
            
            for (int j = 0; j <= slices; j++) {
                // The arc is centred on theta = pi. With angle 360 it runs from 0 at j=0 to 2pi at
                // j=slices; with angle 180 it runs from pi/2 to 3pi/2.
                double theta = (j * 2 * Math.PI) / slices / thetaRatio - degToRad(angle / 2) + Math.PI;
                // The radius added here is subtracted again when the vertex is stored, so the
                // stored x is -radius*sin(theta).
                double x = (Math.sin(theta) * o) + radius;
                double z = (o * Math.cos(theta));
                
                // If ambilight enabled, set the edges outside of the image size
                if (mAmbilight && !mClosed) {
                    // Only the two end columns of an open arc move. Because z is negated when
                    // stored, subtracting here adds AMBILIGHT_DEPTH to the stored coordinate.
                    if (j == 0 || j == slices) {
                        z -= AMBILIGHT_DEPTH;
                    }
                }
                
                vertices[vi++] = (float) x - radius;
                vertices[vi++] = (float) y;
                // Negating z places the arc centre, theta = pi, at stored z = -radius.
                vertices[vi++] = (float) -z;
                
                uv[uvi++] = ((float) j / slices);
                // Texture v runs from 1 on the top row to 0 on the bottom row, and u runs from 0
                // to 1 across the arc.
                uv[uvi++] = 1 - ((float) i / stacks);
            }
        }
    
        // Indices
        for (int i = 0; i < stacks; i++) {
            // Each cell (i, j) yields the triangles (i,j),(i+1,j),(i,j+1) and
            // (i,j+1),(i+1,j),(i+1,j+1), which share the same winding.
            int pivot0 = (i + 0) * (slices + 1);
            int pivot1 = (i + 1) * (slices + 1);
            for (int j = 0; j < slices; j++) {
                indices[ii++] = (short) (pivot0 + j);
                indices[ii++] = (short) (pivot1 + j);
                indices[ii++] = (short) (pivot0 + j + 1);
                indices[ii++] = (short) (pivot0 + j + 1);
                indices[ii++] = (short) (pivot1 + j);
                indices[ii++] = (short) (pivot1 + j + 1);
            }
        }
        
        // Update global arrays
        mVertices = vertices;
        // The inherited arrays are replaced whole rather than updated in place.
        mIndices = indices;
        mUV = uv;
    }
    
    /**
     * Builds the same grid as the mono builder twice, once per side, and splits the texture
     * horizontally between the two copies.
     */
    private void generateCylinderSideBySide(int stacks, int slices, float scale, float angle, float radius)
    {
        // If ambilight is enabled, add 2 vertices to stacks
        if (mAmbilight) {
            stacks += 2;
            if (mClosed) {
                slices += 2;
            }
        }

        // Allocate arrays
        int nVertices = (stacks + 1) * (slices + 1);
        // Stereo layouts hold two full copies of the grid, so the vertex, UV and index arrays are
        // all doubled.
        int nIndices = nVertices * 6 * 2; // 2 triangles with 3 vertices per stack-slice
        float[] vertices = new float[nVertices * 3 * 2];
        short[] indices = new short[nIndices];
        float[] uv = new float[nVertices * 2 * 2];
        
        // Init our indices
        int vi = 0, ii = 0, uvi = 0;
        float thetaRatio = 360f / angle;
    
        // Vertices
        for (int side = 0; side < 2; side++)
        {
            for (int i = 0; i <= stacks; i++) {
                double y = ((-(i * (radius / stacks)) * 2) + radius) * scale;
                double o = -radius;
    
                // If ambilight enabled, set the edges outside of the image size
                if (mAmbilight) {
    
                    if (i == 0) {
                        y += AMBILIGHT_DEPTH;
                    }
    
                    if (i == stacks) {
                        y -= AMBILIGHT_DEPTH;
                    }
                }
                
                for (int j = 0; j <= slices; j++) {
                    double theta = (j * 2 * Math.PI) / slices / thetaRatio - degToRad(angle / 2) + Math.PI;
                    double x = (o * Math.sin(theta));
                    double z = (o * Math.cos(theta));
    
                    // If ambilight enabled, set the edges outside of the image size
                    if (mAmbilight && !mClosed) {
                        if (j == 0 || j == slices) {
                            z -= AMBILIGHT_DEPTH;
                        }
                    }
            
                    // Side 0 is shifted by +DISTANCE along x and side 1 by -DISTANCE, so the two
                    // copies sit apart.
                    vertices[vi++] = side == 0 ? (float) x + DISTANCE : (float) x - DISTANCE;
                    vertices[vi++] = (float) y;
                    vertices[vi++] = (float) -z;
    
                    // Side 0 samples the left half of the texture and side 1 the right half. With
                    // u = side*0.5 + j/slices/2, side 1's last column reaches u = 1.
                    uv[uvi++] = (side * 0.5f) + ((float) j / slices / 2f);
                    uv[uvi++] = 1 - ((float) i / stacks);
                }
            }
    
            // The second side's rows start right after the first side's rows
            for (int i = side * (stacks + 1); i < side * (stacks + 1) + stacks; i++) {
                // For side 1, i covers rows stacks+1 through 2*stacks. Each side stops one row
                // short of its own last row, so no cell bridges the two copies.
                int pivot0 = (i + 0) * (slices + 1);
                int pivot1 = (i + 1) * (slices + 1);
                for (int j = 0; j < slices; j++) {
                    indices[ii++] = (short) (pivot0 + j);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot1 + j + 1);
                }
            }
        }
        
        // Update global arrays
        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }
    
    /**
     * Uses the same geometry and indexing as the side-by-side builder; only the texture split
     * differs, running vertically here.
     */
    private void generateCylinderOverUnder(int stacks, int slices, float scale, float angle, float radius)
    {
        // If ambilight is enabled, add 2 vertices to stacks
        if (mAmbilight) {
            stacks += 2;
            if (mClosed) {
                slices += 2;
            }
        }
        
        // Allocate arrays
        int nVertices = (stacks + 1) * (slices + 1);
        int nIndices = nVertices * 6 * 2; // 2 triangles with 3 vertices per stack-slice
        float[] vertices = new float[nVertices * 3 * 2];
        short[] indices = new short[nIndices];
        float[] uv = new float[nVertices * 2 * 2];
        
        // Init our indices
        int vi = 0, ii = 0, uvi = 0;
        float thetaRatio = 360f / angle;
    
        // Vertices
        for (int side = 0; side < 2; side++)
        {
            for (int i = 0; i <= stacks; i++) {
                double y = ((-(i * (radius / stacks)) * 2) + radius) * scale;
                double o = -radius;
    
                // If ambilight enabled, set the edges outside of the image size
                if (mAmbilight) {
    
                    if (i == 0) {
                        y += AMBILIGHT_DEPTH;
                    }
    
                    if (i == stacks) {
                        y -= AMBILIGHT_DEPTH;
                    }
                }
                
                for (int j = 0; j <= slices; j++) {
                    double theta = (j * 2 * Math.PI) / slices / thetaRatio - degToRad(angle / 2) + Math.PI;
                    double x = (o * Math.sin(theta));
                    double z = (o * Math.cos(theta));
    
                    // If ambilight enabled, set the edges outside of the image size
                    if (mAmbilight && !mClosed) {
                        if (j == 0 || j == slices) {
                            z -= AMBILIGHT_DEPTH;
                        }
                    }
    
                    // As in the side-by-side layout, the two copies are offset by plus and minus
                    // DISTANCE along x.
                    vertices[vi++] = side == 0 ? (float) x + DISTANCE : (float) x - DISTANCE;
                    vertices[vi++] = (float) y;
                    vertices[vi++] = (float) -z;
    
                    uv[uvi++] = ((float) j / slices);
                    // Side 0 maps to the top half of the texture (v from 1 down to 0.5) and side 1
                    // to the bottom half (0.5 down to 0), while u spans the full width.
                    uv[uvi++] = 1 - ((side * 0.5f) + ((float) i / stacks / 2f));
                }
            }
    
            // The second side's rows start right after the first side's rows
            for (int i = side * (stacks + 1); i < side * (stacks + 1) + stacks; i++) {
                int pivot0 = (i + 0) * (slices + 1);
                int pivot1 = (i + 1) * (slices + 1);
                for (int j = 0; j < slices; j++) {
                    indices[ii++] = (short) (pivot0 + j);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot0 + j + 1);
                    indices[ii++] = (short) (pivot1 + j);
                    indices[ii++] = (short) (pivot1 + j + 1);
                }
            }
        }
        
        // Update global arrays
        mVertices = vertices;
        mIndices = indices;
        mUV = uv;
    }
}
