/*
 * Launches VrPlayerActivity under Robolectric and prints a text snapshot of what it shows. launch
 * registers any missing sensors and a fixed media duration with Robolectric's shadows, builds an
 * intent that carries the optional data as an ACTION_VIEW URI, runs the activity through setup,
 * and then calls settle so work posted to the GL thread and the main looper is done before
 * anything is inspected. VrRendererTest reuses launch, settle, surface and field to reach the
 * renderer and its private state. The start test reads the launch data from the vrplayer.data
 * system property and reports the bound picture, visible controls, time labels, latest toast and
 * any showing dialog with its items.
 */
package com.ralradex.vrplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the player as its host would: mvn -q test -Dtest=Start -Dvrplayer.data=LAUNCH_DATA.
 * Robolectric stands in for the device; the tests launch the activity through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Length of every video that the stand-in media player prepares, in milliseconds. */
    public static final int VIDEO_LENGTH = 120000;

    /**
     * Sensor types that launch makes available, so lookups of these types on the SensorManager
     * return a sensor rather than null.
     */
    private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR,
            Sensor.TYPE_PROXIMITY};

    /** Registers the device stand-ins, then creates, starts and resumes the activity. */
    public static ActivityController<VrPlayerActivity> launch(String data) {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : SENSORS) {
            // Only types with no default sensor are added, so a sensor a test registered
            // beforehand stays in place.
            if (sensors.getDefaultSensor(type) == null) {
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            }
        }
        // Every data source the media player prepares reports a duration of VIDEO_LENGTH ms and a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH, 0));

        Intent intent = new Intent(context, VrPlayerActivity.class);
        // Null or empty data gives a plain intent with no action or URI; anything else is parsed
        // as a URI and sent as ACTION_VIEW.
        if (data != null && !data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        // setup drives the activity through create, start, postCreate, resume and visible in that
        // order.
        ActivityController<VrPlayerActivity> controller =
                Robolectric.buildActivity(VrPlayerActivity.class, intent).setup();
        // Settling here means callers see the renderer after any GL work queued during setup.
        settle(controller.get());
        return controller;
    }

    /** Runs the GL thread's queued events, then the main looper's. */
    public static void settle(VrPlayerActivity activity) {
        GLSurfaceView view = surface(activity);
        CountDownLatch done = new CountDownLatch(1);
        // GL events run in queue order, so this countdown runs only after every event queued
        // before it, and awaiting it waits for that earlier work.
        view.queueEvent(done::countDown);
        try {
            // The ten-second bound makes a GL thread that never processes events fail the test
            // instead of hanging it.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("GL thread did not run its events");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The main looper is idled after the GL events so that anything those events posted back
        // to the main thread runs too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static VrSurfaceView surface(VrPlayerActivity activity) {
        // The casts expect the content view's first child to be a ViewGroup whose own first child
        // is the VrSurfaceView; any other layout throws ClassCastException here.
        ViewGroup root = activity.findViewById(android.R.id.content);
        return (VrSurfaceView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** Reads a private field of the program's own objects, such as what the renderer was given. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the owner's runtime class, not its superclasses, so
            // an inherited field ends as NoSuchFieldException, rethrown as IllegalStateException.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
            // assignment.
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        // The property is null when -Dvrplayer.data is not given, which launch treats as a plain
        // start.
        VrPlayerActivity activity = launch(System.getProperty("vrplayer.data")).get();
        StringBuilder out = new StringBuilder("\n== VR Player ==\n");
        // When the renderer holds no bitmap the picture line is left out.
        Bitmap picture = field(surface(activity).getRenderer(), "mBitmap");
        if (picture != null) {
            // The resource entry name is appended only for a positive id, so a 4x2 bitmap decoded
            // from a resource named x prints picture: 4x2 (x), and one without a resource prints
            // picture: 4x2.
            int resource = shadowOf(picture).getCreatedFromResId();
            out.append("picture: ").append(picture.getWidth()).append('x').append(picture.getHeight())
                    .append(resource > 0 ? " (" + activity.getResources().getResourceEntryName(resource) + ")" : "")
                    .append('\n');
        }
        out.append("controls:");
        View[] controls = {activity.logoImage, activity.playlistButton, activity.projectionButton,
                activity.formatButton, activity.passthroughButton, activity.menuButton,
                activity.previousButton, activity.playPauseButton, activity.nextButton,
                activity.seekbar, activity.calibrateButton};
        for (View control : controls) {
            // isShown also requires every ancestor to be visible, so a control inside a hidden
            // container is not listed; shown controls print as their id's resource entry name.
            if (control.isShown()) {
                out.append(' ').append(activity.getResources().getResourceEntryName(control.getId()));
            }
        }
        out.append("\ntime: ").append(text(activity.startTimeField)).append(" / ")
                .append(text(activity.endTimeField)).append('\n');
        // Only the most recent toast is reported.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = Shadow.extract(dialog);
            out.append("dialog: ").append(shadow.getTitle()).append('\n');
            ListView list = dialog.getListView();
            // A dialog without a list has a null ListView and prints only its title; list items
            // print through their toString.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                out.append("  ").append(list.getAdapter().getItem(i)).append('\n');
            }
        }
        System.out.println(out);
    }

    private static CharSequence text(TextView view) {
        // A hidden label prints as (hidden) rather than the text it holds off screen.
        return view.isShown() ? view.getText() : "(hidden)";
    }
}
