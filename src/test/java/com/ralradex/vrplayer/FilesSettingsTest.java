/*
 * Drives the player activity through its file dialog, its settings screen, the system content
 * picker, shaking and the rating prompt, and checks each one by what the activity shows or stores.
 * Each test builds its own files or preferences and launches through Start. It then reads back
 * dialog titles and items, toasts, started intents and private fields of the activity or its
 * renderer. The helpers pick a popup menu item or press a dialog button and then call
 * Start.settle, so each assertion that follows sees the state after that step.
 */
package com.ralradex.vrplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

// AppRater reads System.currentTimeMillis, which follows Robolectric's clock once instrumented.
@Config(instrumentedPackages = "com.ralradex.vrplayer.utils")
@RunWith(RobolectricTestRunner.class)
public class FilesSettingsTest {
    /**
     * A fresh folder for each test, deleted afterwards, so a listing never holds files from
     * another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens the popup from the menu button and clicks the given item through the listener the
     * popup holds, as a user tap would.
     */
    private static void menu(VrPlayerActivity a, int item) {
        a.showMenu(a.menuButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Start.settle(a);
    }

    /**
     * Always the most recently created alert dialog, so each check reads whichever dialog the last
     * step opened.
     */
    private static ShadowAlertDialog dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Presses the positive button of the newest dialog; in the folder browser this picks the
     * folder the dialog shows.
     */
    private static void choose(VrPlayerActivity a) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle(a);
    }

    /**
     * Settles first so that a load started by the last step has reached the renderer; a null
     * bitmap is what a loaded video leaves, and a non-null one is an image such as the grid shown
     * at launch.
     */
    private static Object picture(VrPlayerActivity a) {
        Start.settle(a);
        return Start.field(Start.surface(a).getRenderer(), "mBitmap");
    }

    /**
     * The tests commit these edits before launching, so the activity reads them as it starts.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Under the root this makes folder b holding x.mp4, an empty folder d, and the files c.mp4 and
     * a.txt. The root becomes external storage, which the browser opens first, as the title check
     * below shows.
     */
    private File files() throws Exception {
        File root = tmp.getRoot();
        new File(tmp.newFolder("b"), "x.mp4").createNewFile();
        tmp.newFolder("d");
        tmp.newFile("c.mp4");
        tmp.newFile("a.txt");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    @Test
    public void opensFileFromDialog() throws Exception {
        File root = files();
        VrPlayerActivity a = Start.launch(null).get();
        menu(a, R.id.openFileMenu);
        assertEquals(root.getPath(), dialog().getTitle());
        // Folders come before files, each group sorted by name, and a.txt is listed although it is
        // not media; ".." is offered even at the starting folder.
        assertArrayEquals(new String[] {"..", "b", "d", "a.txt", "c.mp4"}, dialog().getItems());
        // ".." goes up to the root, where it is not offered.
        while (!dialog().getTitle().equals("/")) {
            // Item 0 is ".." while it is offered, so each click climbs one level.
            dialog().clickOnItem(0);
        }
        assertNotEquals("..", dialog().getItems()[0]);

        // The bitmap is still the one shown at launch; clicking index 4, c.mp4 in the root listing
        // above, loads a video, which clears it.
        menu(a, R.id.openFileMenu);
        assertNotNull(picture(a));
        dialog().clickOnItem(4);
        assertNull(picture(a));
    }

    @Test
    public void opensFolderFromDialog() throws Exception {
        File root = files();
        // Folder b now holds two videos and a text file, and the queue check below must leave out
        // the text file.
        new File(root, "b/y.mp4").createNewFile();
        new File(root, "b/n.txt").createNewFile();
        VrPlayerActivity a = Start.launch(null).get();
        menu(a, R.id.openFileMenu);
        // Index 1 is "b"; clicking a folder enters it and retitles the dialog rather than opening
        // anything.
        dialog().clickOnItem(1);
        assertEquals(new File(root, "b").getPath(), dialog().getTitle());
        choose(a);
        // Two entries, x.mp4 and y.mp4; n.txt is skipped.
        String[] queue = Start.field(a, "mQueue");
        assertEquals(2, queue.length);
        assertNull(picture(a));

        // Browsing starts again in the folder chosen last.
        menu(a, R.id.openFileMenu);
        // The dialog reopens in b, so item 0 ".." returns to the root, and item 2 there is the
        // empty folder d, whose choice gives the toast below.
        dialog().clickOnItem(0);
        dialog().clickOnItem(2);
        choose(a);
        assertEquals("There are no images or videos found in the selected folder.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreAppliedOnReturn() {
        VrPlayerActivity a = Start.launch(null).get();
        menu(a, R.id.SettingsMenu);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Starts the settings screen from the captured intent, as the system would after the menu
        // asked for a result.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ((EditTextPreference) s.findPreference("fovPref")).setText("90");
        ((ListPreference) s.findPreference("screenModePref")).setValueIndex(2);
        // Value index 2 of the screen mode list shows up below as renderer screen mode 3.
        s.finish();
        // The result code is RESULT_CANCELED, yet the new field of view and screen mode are still
        // applied, so applying them does not depend on an OK result.
        shadowOf(a).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        Start.settle(a);
        Object renderer = Start.surface(a).getRenderer();
        assertEquals(90, (int) Start.field(renderer, "mFov"));
        assertEquals(3, (int) Start.field(renderer, "mScreenMode"));
    }

    @Test
    public void advancedBrowserLoadsPickedFile() throws Exception {
        // With this preference the open file item hands off to a system picker instead of the
        // built-in dialog.
        prefs().putBoolean("advancedFileBrowserPref", true).commit();
        File video = tmp.newFile("v.mp4");
        VrPlayerActivity a = Start.launch(null).get();
        menu(a, R.id.openFileMenu);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The started intent wraps the real request in EXTRA_INTENT, as a chooser does; the
        // wrapped request asks for openable content.
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertTrue(target.hasCategory(Intent.CATEGORY_OPENABLE));

        // A file: URI is loaded directly, and the video leaves no bitmap.
        shadowOf(a).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        assertNull(picture(a));
        // This document storage authority gets a refusal toast rather than an attempt to read from
        // it.
        shadowOf(a).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.google.android.apps.docs.storage/document/1")));
        assertEquals("Google Drive is not supported.", ShadowToast.getTextOfLatestToast());
        // A content: URI is opened at the path its provider gives; other schemes give no path.
        Robolectric.setupContentProvider(Media.class, "media.test");
        // Media is registered under authority media.test just before this, so this URI resolves to
        // it.
        shadowOf(a).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.test/1")));
        // The path from the _data column is opened and, because no such file exists, is reported
        // as unreadable.
        assertEquals("Cannot read '/nowhere/z.mp4'", ShadowToast.getTextOfLatestToast());
        shadowOf(a).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("ftp://127.0.0.1/z.mp4")));
        assertEquals("Could not open file with advanced browser.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers every query, whatever the URI, projection or selection, with one row whose _data
     * column holds a path that does not exist; the other operations do nothing.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/nowhere/z.mp4"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void shakeRunsConfiguredAction() {
        // Shake action "2" is observed through the activity's mPassThrough flag.
        prefs().putString("shakePref", "2").commit();
        VrPlayerActivity a = Start.launch(null).get();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A jolt out and back at 0.1 s, then a shake from 2.1 s; a reading every 0.1 s.
        for (int i = 0; i < 25; i++) {
            // The x value is 15 at i = 1, then 15, -15, 15 and -15 for i = 21 to 24 as 30 * (i %
            // 2) - 15 alternates, and 0 otherwise; z holds gravity.
            float x = i == 1 ? 15 : i > 20 ? 30 * (i % 2) - 15 : 0;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                    .setValues(new float[] {x, 0, 9.8f}).setTimestamp(i * 100000000L).build());
            // The lone jolt at 0.1 s and the first three shake readings leave the flag false; only
            // the fourth swing, at 2.4 s, sets it.
            assertEquals(i == 24, (boolean) Start.field(a, "mPassThrough"));
        }
    }

    @Test
    public void rateDialogAfterLaunchesAndDays() {
        // Launch 1 starts the count and launch 3, three days later, asks. After "Later" the wait
        // starts over, so launch 7 asks again, and after "Never" nothing asks.
        for (int launch = 1; launch <= 8; launch++) {
            // Launch 2 already comes three days on yet shows nothing, so both a launch count and
            // the days must be reached; launches 4 to 6 come with no time passing.
            if (launch == 2 || launch == 7 || launch == 8) {
                ShadowSystemClock.advanceBy(Duration.ofDays(3));
            }
            // Forgets earlier dialogs, so a null here means this launch showed none.
            ShadowAlertDialog.reset();
            VrPlayerActivity a = Start.launch(null).get();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The launch number in the message names the pass that failed.
            assertEquals("launch " + launch, launch == 3 || launch == 7, d != null && d.isShowing());
            if (launch == 3) {
                d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            } else if (launch == 7) {
                d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            Start.settle(a);
        }
    }

    @Test
    public void rateOpensStorePage() {
        VrPlayerActivity a = null;
        for (int launch = 1; launch <= 3; launch++) {
            // Two days before each of three launches gives six days and three launches by the last
            // one, enough for the prompt to show.
            ShadowSystemClock.advanceBy(Duration.ofDays(2));
            a = Start.launch(null).get();
        }
        // The positive button on the prompt opens the store page for the app's package through a
        // market: URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle(a);
        assertEquals("market://details?id=com.ralradex.vrplayer",
                shadowOf(a).getNextStartedActivity().getDataString());
    }
}
