/*
 * Covers playback and screen behaviour on top of Start's launch and settle helpers: local and
 * streamed video, keys and media buttons, voice results, playlists, presets, dialogs, sensors and
 * touch. Tests keep the launched controller in c and the activity in a, and write media files into
 * a temporary folder for each test. They then read results from views, toasts, dialogs, shadow
 * media player state and private renderer fields by name. The helpers that press keys, menu items,
 * dialog buttons or deliver voice results end by settling or idling the main looper, so an
 * assertion right after them sees the outcome.
 */
package com.ralradex.vrplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralradex.vrplayer.projections.CubeProjection;
import com.ralradex.vrplayer.projections.Projection;
import com.ralradex.vrplayer.projections.SphereProjection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player's jobs, driven through its views, dialogs, toasts, media player and renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    // Format button pictures, by format number: mono, side by side and over under
    private static final int[] FORMATS = {R.drawable.vrp_format_mono,
            R.drawable.vrp_format_side_by_side, R.drawable.vrp_format_over_under};

    /**
     * A fresh folder for each test, so the files written by file and png never leak into another
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by launch; voiceCommands drives pause and resume through it.
     */
    private ActivityController<VrPlayerActivity> c;
    /**
     * The activity of the latest launch; every helper acts on this one.
     */
    private VrPlayerActivity a;

    @Test
    public void startsWithTheGridAndNoControls() {
        launch(null);
        // With no media loaded, the renderer shows the grid picture, checked by the resource it
        // was decoded from.
        Bitmap picture = renderer("mBitmap");
        assertEquals(R.drawable.grid, shadowOf(picture).getCreatedFromResId());
        // The playlist and transport controls stay hidden until something playable is loaded.
        for (View v : new View[] {a.playlistButton, a.previousButton, a.nextButton,
                a.playPauseButton, a.seekbar, a.startTimeField, a.endTimeField}) {
            assertFalse(v.isShown());
        }
    }

    @Test
    public void playsPausesAndSeeksALocalVideo() throws Exception {
        MediaPlayer player = launchVideo();
        assertTrue(player.isPlaying());
        assertEquals("Playing", ShadowToast.getTextOfLatestToast());
        // A video clears the bitmap.
        assertNull(renderer("mBitmap"));
        // The end field shows the clip's two minutes as mm:ss.
        assertEquals("02:00", a.endTimeField.getText().toString());
        assertTrue(a.seekbar.isShown());

        a.playPauseButton.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_play, picture(a.playPauseButton));

        // The seek bar takes its arrow keys as a user change, as it does a drag
        a.seekbar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        // One right press moves the bar by more than 1000 ms, and the player's position follows
        // the bar exactly.
        assertTrue(a.seekbar.getProgress() > 1000);
        assertEquals(a.seekbar.getProgress(), player.getCurrentPosition());

        a.playPauseButton.performClick();
        assertTrue(player.isPlaying());
        assertEquals("Playing", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_pause, picture(a.playPauseButton));
    }

    @Test
    public void keysSeekStopStepTheVolumeAndOpenDialogs() throws Exception {
        MediaPlayer player = launchVideo();
        // Paused, so the position stays where the keys put it
        key(KeyEvent.KEYCODE_SPACE);
        assertFalse(player.isPlaying());
        seek(player, 20000);
        // Rewind and fast forward leave a paused position where it is, while right and left jump
        // by 30000 ms: 20000 becomes 50000, and 100000 becomes 70000.
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(20000, player.getCurrentPosition());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(50000, player.getCurrentPosition());
        seek(player, 100000);
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(100000, player.getCurrentPosition());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(70000, player.getCurrentPosition());

        // Volume 100 down to 90, then up to 95 and 100, on a logarithmic curve
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two presses of 5 each take 100 down to 90, where 1 - log(100 - 90) / log(100) = 1 - 0.5
        // gives the 0.5 below; 95 gives the next check by the same form.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 1e-4f);
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Left and right gains are checked in turn, so each new gain is seen on both channels.
        assertEquals(1 - Math.log(5) / Math.log(100), shadowOf(player).getRightVolume(), 1e-4);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        // Letter keys open the menu popup and the projection and format dialogs.
        key(KeyEvent.KEYCODE_M);
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        key(KeyEvent.KEYCODE_P);
        assertEquals("Select projection", shadowOf(dialog()).getTitle());
        key(KeyEvent.KEYCODE_F);
        assertEquals("Select format", shadowOf(dialog()).getTitle());

        key(KeyEvent.KEYCODE_MEDIA_STOP);
        // Stop puts the player back in IDLE and hides the play button.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertFalse(a.playPauseButton.isShown());
    }

    @Test
    public void mediaButtonReachesThePlayer() throws Exception {
        MediaPlayer player = launchVideo();
        Context context = RuntimeEnvironment.getApplication();
        // The ordered broadcast reaches the app's media button receiver, which starts the player's
        // MENU action instead of acting on the player itself.
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)), null);
        // Delivery happens on the main looper, so the looper is idled before looking for the
        // started activity.
        idle();
        // The started intent is taken from the application, because it is started outside the
        // activity.
        Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ralradex.vrplayer.MENU", menu.getAction());
        // The MENU action resolves to the player activity itself.
        assertEquals(VrPlayerActivity.class.getName(),
                context.getPackageManager().resolveActivity(menu, 0).activityInfo.name);

        // Hands the intent to the running activity through onNewIntent, and playback pauses.
        a.onNewIntent(menu);
        Start.settle(a);
        assertFalse(player.isPlaying());
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsSwitchProjectionAndFormat() {
        launch(null);
        a.projectionButton.performClick();
        // Item 1 in the projection dialog is the sphere, and item 1 in the format dialog is side
        // by side.
        shadowOf(dialog()).clickOnItem(1);
        a.formatButton.performClick();
        shadowOf(dialog()).clickOnItem(1);
        Start.settle(a);
        assertEquals(R.drawable.vrp_projection_sphere, picture(a.projectionButton));
        assertEquals(R.drawable.vrp_format_side_by_side, picture(a.formatButton));
        Projection shown = renderer("mProjection");
        assertTrue(shown instanceof SphereProjection);
        // Side by side makes the projection stereoscopic.
        assertTrue(shown.isStereoscopic());
    }

    @Test
    public void passThroughAndCalibrateButtons() {
        launch(null);
        // performClick returns true only when a click listener is set; this click turns on
        // calibration in the renderer.
        assertTrue(a.calibrateButton.performClick());
        assertEquals(true, renderer("mCalibrate"));
        a.passthroughButton.performClick();
        Start.settle(a);
        // The button shows the video icon while pass-through is on and the play-over-video icon
        // while it is off.
        assertEquals(R.drawable.ic_action_video, picture(a.passthroughButton));
        assertEquals(true, renderer("mPassThrough"));
        a.passthroughButton.performClick();
        Start.settle(a);
        assertEquals(R.drawable.ic_action_play_over_video, picture(a.passthroughButton));
        assertEquals(false, renderer("mPassThrough"));
    }

    @Test
    public void voiceCommands() throws Exception {
        // The recogniser is another activity, so the player pauses and resumes around the result
        MediaPlayer player = launchVideo();
        c.pause();
        say("pause");
        c.resume();
        assertFalse(player.isPlaying());
        c.pause();
        say("play");
        c.resume();
        assertTrue(player.isPlaying());
        say("Sphere");
        // The projection name is spoken back capitalised, whatever case was heard.
        assertEquals("Sphere", spoken());
        assertEquals(R.drawable.vrp_projection_sphere, picture(a.projectionButton));
        say("cube");
        assertEquals("Cube", spoken());
        assertEquals(R.drawable.vrp_projection_cube, picture(a.projectionButton));
        assertTrue(renderer("mProjection") instanceof CubeProjection);
        say("jump");
        // An unknown word is spoken back with a refusal, and an empty result list gets a reply of
        // its own.
        assertEquals("jump is not a valid command.", spoken());
        say();
        assertEquals("No command was recognized.", spoken());
    }

    @Test
    public void playlistWithRelativeEntries() throws Exception {
        // Each entry's sidecar preset gives it its own format, so the format button tells which
        // entry is loaded.
        String[] modes = {"Mono", "SideBySide", "OverUnder"};
        // Entries are bare file names, so they resolve against the playlist's own folder.
        StringBuilder list = new StringBuilder("#EXTM3U\n\n");
        for (int i = 0; i < modes.length; i++) {
            file("v" + i + ".mp4", "video");
            file("v" + i + ".json", "{\"Media\":{\"StereoMode\":\"" + modes[i] + "\"}}");
            list.append("v").append(i).append(".mp4\n");
        }
        launch(file("list.m3u", list.toString()).getPath());
        // A playlist shows its list and previous buttons.
        assertTrue(a.playlistButton.isShown() && a.previousButton.isShown());
        plays(0);
        a.nextButton.performClick();
        plays(1);
        a.nextButton.performClick();
        plays(2);
        a.nextButton.performClick();
        // Next wraps from the last entry to the first, and previous wraps from the first to the
        // last.
        plays(0);
        a.previousButton.performClick();
        plays(2);

        a.playlistButton.performClick();
        assertArrayEquals(new CharSequence[] {"v0.mp4", "v1.mp4", "v2.mp4"},
                shadowOf(dialog()).getItems());
        // The dialog lists entry names in playlist order; picking one makes it current, so next
        // continues from it.
        shadowOf(dialog()).clickOnItem(1);
        plays(1);
        a.nextButton.performClick();
        plays(2);
    }

    @Test
    public void finishedEntryWithLoopOffPlaysTheNext() throws Exception {
        // With looping off, completion moves on to the next entry instead of replaying the same
        // one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("loopPref", false).commit();
        file("a.mp4", "video");
        file("b.mp4", "video");
        launch(file("two.m3u", "a.mp4\nb.mp4\n").getPath());
        // The same player object must be playing the next entry afterwards, because the check
        // below reads this object again.
        MediaPlayer player = renderer("mMediaPlayer");
        // As on a device, a call the player's state does not allow is reported as an error
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Fires completion as if a.mp4 had ended.
        shadowOf(player).invokeCompletionListener();
        Start.settle(a);
        assertTrue(player.isPlaying());
    }

    @Test
    public void openUrlFromTheMenu() throws Exception {
        launch(null);
        openUrl(png("wide.png", 8, 2).getPath());
        // The plane's top left corner, x and y, gives its width / height
        FloatBuffer plane = ((Projection) renderer("mProjection")).mVerticesBuffer;
        // The 8 by 2 image gives 8 / 2 = 4, negative because the corner's x lies left of centre.
        assertEquals(-4f, plane.get(0) / plane.get(1), 1e-4f);
        openUrl("https://media.invalid/live.mp4");
        MediaPlayer player = renderer("mMediaPlayer");
        // A URL is handed to the media player as its data source and played.
        assertEquals(DataSource.toDataSource("https://media.invalid/live.mp4"),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // A stream that never prepares, then fails, leaves no loading dialog
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, -1));
        openUrl("https://media.invalid/gone.mp4");
        // While the stream is preparing, the loading dialog is the newest dialog and is showing.
        assertTrue(dialog().isShowing());
        // An IO error closes the loading dialog, shows a toast and returns the player to IDLE.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Error while reading media", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        // An empty URL is refused, with the empty path quoted in the toast.
        openUrl("");
        assertEquals("Cannot read ''", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sidecarPresetBesideALocalImage() throws Exception {
        File image = png("pano.png", 8, 4);
        // The preset is found beside the image because it shares the base name pano.
        file("pano.json", "{\"Media\":{\"Projection\":{\"Type\":"
                + "\"VrPlayer.Projections.Sphere.SphereProjection\"},\"StereoMode\":\"OverUnder\"},"
                + "\"Device\":{\"FieldOfView\":90}}");
        launch(image.getPath());
        assertNotNull(renderer("mBitmap"));
        assertEquals(R.drawable.vrp_projection_sphere, picture(a.projectionButton));
        assertEquals(R.drawable.vrp_format_over_under, picture(a.formatButton));
        assertTrue(renderer("mProjection") instanceof SphereProjection);
        // The preset's field of view of 90 reaches the renderer.
        assertEquals(90, (int) renderer("mFov"));
    }

    @Test
    public void projectionAndFormatSurviveARestart() {
        ActivityController<VrPlayerActivity> first = Start.launch(null);
        a = first.get();
        // Voice commands set the projection and format without opening a dialog.
        say("cube");
        say("over under");
        // Destroying the activity releases the player, END in the shadow's states, before the
        // relaunch reads the saved choices.
        first.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) renderer("mMediaPlayer")).getState());
        // The second launch shows the saved cube projection and over under format.
        launch(null);
        assertEquals(R.drawable.vrp_projection_cube, picture(a.projectionButton));
        assertEquals(R.drawable.vrp_format_over_under, picture(a.formatButton));
        assertTrue(renderer("mProjection") instanceof CubeProjection);
    }

    @Test
    public void backAsksBeforeExiting() {
        launch(null);
        // Back only asks; the activity finishes after the positive button and a pass of the
        // looper.
        a.onBackPressed();
        assertEquals("Do you want to exit?", shadowOf(dialog()).getMessage());
        assertFalse(a.isFinishing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        launch(null);
        menu(R.id.aboutMenu);
        // The about text begins with the name and version from the manifest, followed by a
        // newline.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("VR Player Android 1.0\n"));
    }

    @Test
    public void singleTapHidesAndShowsHeaderAndFooter() {
        launch(null);
        // Header and footer are the grandparents of the logo and of the calibrate button.
        View header = (View) a.logoImage.getParent().getParent();
        View footer = (View) a.calibrateButton.getParent().getParent();
        tap();
        // One tap slides the header up and the footer down; the next tap brings both back to 0.
        assertTrue(header.getTranslationY() < 0 && footer.getTranslationY() > 0);
        tap();
        assertTrue(header.getTranslationY() == 0 && footer.getTranslationY() == 0);
    }

    @Test
    public void proximitySwitchesSubtitleFieldsInScreenMode3() {
        // Starts in screen mode 3, from which proximity readings move the renderer between modes 0
        // and 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("screenModePref", "3").commit();
        launch(null);
        Sensor proximity = ((SensorManager) a.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A reading of 0 means something is near: mode 0, with both subtitle fields at weight 0.1.
        a.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
        Start.settle(a);
        assertEquals(0, (int) renderer("mScreenMode"));
        assertEquals(0.1f, weight(a.leftSubtitlesLayout), 0);
        assertEquals(0.1f, weight(a.rightSubtitlesLayout), 0);
        // A reading of 5 is far: mode 1, with the left field taking all the weight and the right
        // none.
        a.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
        Start.settle(a);
        assertEquals(1, (int) renderer("mScreenMode"));
        assertEquals(1f, weight(a.leftSubtitlesLayout), 0);
        assertEquals(0f, weight(a.rightSubtitlesLayout), 0);
    }

    //----- Helpers -----//
    private void launch(String data) {
        // Stores both the controller and its activity; data is the launch URI or path, or null for
        // none.
        c = Start.launch(data);
        a = c.get();
    }

    private MediaPlayer launchVideo() throws Exception {
        // The file holds only text; the player is expected to open it by its .mp4 name.
        launch(file("clip.mp4", "video").getPath());
        return renderer("mMediaPlayer");
    }

    /**
     * Overwrites any file of that name in the temporary folder with the UTF-8 text.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File png(String name, int width, int height) throws Exception {
        // Creates the file through file first, then overwrites it with a PNG encoded by
        // Bitmap.compress.
        File image = file(name, "");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /**
     * Reads a private renderer field by name; T is inferred at the call site, so a wrong type
     * fails there with ClassCastException.
     */
    private <T> T renderer(String field) {
        return Start.field(Start.surface(a).getRenderer(), field);
    }

    /**
     * The background must be a BitmapDrawable; the result is the resource its bitmap was decoded
     * from, compared against drawable ids.
     */
    private static int picture(View view) {
        return shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
    }

    private static float weight(View view) {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    /**
     * The newest alert dialog, whichever step opened it.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs everything now queued on the main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The seek completes through the main looper, hence the idle.
     */
    private static void seek(MediaPlayer player, int position) {
        player.seekTo(position);
        idle();
    }

    /**
     * Sends only ACTION_DOWN, then settles.
     */
    private void key(int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Start.settle(a);
    }

    private void menu(int item) {
        a.menuButton.performClick();
        // Runs the item directly on the popup's menu, without the click listener that
        // FilesSettingsTest goes through.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private void openUrl(String url) {
        menu(R.id.openUrlMenu);
        assertEquals("Open URL", shadowOf(dialog()).getTitle());
        ((EditText) shadowOf(dialog()).getView()).setText(url);
        // The typed text sits in the dialog's custom EditText view, and the positive button
        // submits it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle(a);
    }

    private void say(String... phrases) {
        // Request code 2 is the one these tests use for speech results; the phrases become the
        // EXTRA_RESULTS list.
        a.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases))));
        Start.settle(a);
    }

    private static String spoken() {
        // The text the activity last passed to text to speech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * The player must be playing, and the format button must match the entry's preset through
     * FORMATS[entry].
     */
    private void plays(int entry) {
        Start.settle(a);
        assertTrue(((MediaPlayer) renderer("mMediaPlayer")).isPlaying());
        assertEquals(FORMATS[entry], picture(a.formatButton));
    }

    private void tap() {
        View view = Start.surface(a);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same spot 10 ms apart make a tap rather than a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Two seconds on the looper let the tap resolve and the slide finish before the next check
        // or tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
