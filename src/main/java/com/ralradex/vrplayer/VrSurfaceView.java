/*
 * Hosts the OpenGL ES 2.0 view for the player and routes renderer changes through queueEvent so
 * they run on the GL thread. Projection, texture, orientation and camera changes are queued there.
 * onResume re-supplies the media player, camera and pass-through flag after each pause, and
 * onPause deactivates the camera. The pass-through flag is kept in this view so it survives a
 * pause and resume.
 */
package com.ralradex.vrplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ralradex.vrplayer.projections.Projection;
import com.ralradex.vrplayer.projections.ProjectionFactory;

import org.selrifen.sensor_fusion_demo.orientationProvider.OrientationProvider;

class VrSurfaceView extends GLSurfaceView {
    private VrRenderer mRenderer;
    private MediaPlayer mMediaPlayer = null;
    private boolean mPassThrough;

    public VrSurfaceView(Context context, MediaPlayer mp) {
        super(context);
        // Must come before setRenderer, because GLSurfaceView fixes the client version when the
        // renderer thread starts and rejects this call afterwards.
        setEGLContextClientVersion(2);
        mMediaPlayer = mp;
        mRenderer = new VrRenderer(context,
                ProjectionFactory.getInstance().CreateDefault());
        setRenderer(mRenderer);
    }

    @Override
    public void onPause() {
        // deactivate camera on the GL thread
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.deactivateCamera();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        // activate camera on the GL thread
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setMediaPlayer(mMediaPlayer);
                mRenderer.activateCamera();
                // Restored here from the field because setProjection only pushes the flag to the
                // renderer when it changes.
                mRenderer.setPassThrough(mPassThrough);
            }
        });
        super.onResume();
    }

    /**
     * Reads GL state directly, so the value is only meaningful on a thread with a current GL
     * context, such as inside a queued event or a renderer callback.
     */
    public int getMaxTextureSize() {
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }

    public void setOrientationProvider(final OrientationProvider op) {
        // Runs on the GL thread
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setOrientationProvider(op);
            }
        });
    }

    public void setProjection(final int projectionMode, final int formatMode, final float aspectRatio, final boolean pass) {
        // Runs on the GL thread
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The flag is read and written only on the GL thread, here and in onResume's
                // queued event, and the renderer is told only when it actually changes.
                if (pass != mPassThrough) {
                    mPassThrough = pass;
                    mRenderer.setPassThrough(pass);
                }

                // In pass-through mode the requested projection, format and ratio are ignored and
                // a mono plane with the default ratio is used.
                if (mPassThrough) {
                    mRenderer.setProjection(
                            ProjectionFactory.getInstance().
                                    Create(
                                            ProjectionFactory.PROJECTION_PLANE,
                                            Projection.FORMAT_MONO,
                                            ProjectionFactory.DEFAULT_ASPECT_RATIO
                                    )
                    );
                } else {
                    // Non-positive ratios fall back to the default, so 0 or -1 becomes
                    // ProjectionFactory.DEFAULT_ASPECT_RATIO while 1.5 passes through unchanged.
                    mRenderer.setProjection(
                            ProjectionFactory.getInstance().
                                    Create(
                                            projectionMode,
                                            formatMode,
                                            aspectRatio > 0 ? aspectRatio : ProjectionFactory.DEFAULT_ASPECT_RATIO
                                    )
                    );
                }
            }
        });
    }

    /**
     * The bitmap is used later on the GL thread, so recycling it before the queued event runs
     * would leave the renderer with an unusable bitmap.
     */
    public void bindImage(final Bitmap bitmap) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.bindImageTexture(bitmap);
            }
        });
    }

    public void bindVideo() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.bindVideoTexture();
            }
        });
    }

    public VrRenderer getRenderer() {
        return mRenderer;
    }
}
