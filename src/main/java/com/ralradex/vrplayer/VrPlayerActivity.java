/*
 * Plays images, videos and playlists in a head-tracked VR view, driven by touch, keys, shake,
 * proximity and voice commands. onCreate reads a media path and a preset path from the launch
 * data, builds the player, layout, views, speech engine and media-button receiver, loads user
 * settings, and then opens either the given source or a built-in grid image. loadSource resolves a
 * path to a Uri through pathToUri and then expands playlists into mQueue or hands the source to
 * loadImage or loadVideo. Videos are prepared asynchronously, and onPrepared sets mIsReady, which
 * gates play, seeking and volume until the next reset clears it. Projection, format, aspect ratio
 * and pass-through are kept in fields that dialogs, voice commands, presets and settings change,
 * and updateProjection pushes them to the view.
 */
package com.ralradex.vrplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ralradex.vrplayer.projections.CylinderProjectionSettings;
import com.ralradex.vrplayer.projections.DomeProjectionSettings;
import com.ralradex.vrplayer.projections.FullDomeProjectionSettings;
import com.ralradex.vrplayer.projections.Projection;
import com.ralradex.vrplayer.projections.ProjectionFactory;
import com.ralradex.vrplayer.projections.SphereProjectionSettings;
import com.ralradex.vrplayer.utils.AppRater;
import com.ralradex.vrplayer.utils.FileDialog;
import com.ralradex.vrplayer.utils.FileHelper;
import com.ralradex.vrplayer.utils.FormatHelper;
import com.ralradex.vrplayer.utils.ImageHelper;
import com.ralradex.vrplayer.utils.PresetDownloader;
import com.ralradex.vrplayer.utils.SamiParser;
import com.ralradex.vrplayer.utils.ShakeEventListener;
import com.ralradex.vrplayer.utils.YouTubePageStreamUriGetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.selrifen.sensor_fusion_demo.orientationProvider.AccelerometerCompassProvider;
import org.selrifen.sensor_fusion_demo.orientationProvider.CalibratedGyroscopeProvider;
import org.selrifen.sensor_fusion_demo.orientationProvider.GravityCompassProvider;
import org.selrifen.sensor_fusion_demo.orientationProvider.ImprovedOrientationSensor1Provider;
import org.selrifen.sensor_fusion_demo.orientationProvider.ImprovedOrientationSensor2Provider;
import org.selrifen.sensor_fusion_demo.orientationProvider.OrientationProvider;
import org.selrifen.sensor_fusion_demo.orientationProvider.RotationVectorProvider;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered in onResume as the proximity sensor listener, so onSensorChanged can switch the
 * screen mode while mScreenMode is 3.
 */
public class VrPlayerActivity extends Activity implements SensorEventListener  
{
	//----- Public Attributes -----//
	// Layout
	public ImageView logoImage;
	public ImageButton projectionButton;
	public ImageButton formatButton;
	public ImageButton menuButton;
	public ImageButton passthroughButton;
	public ImageButton playPauseButton;
	public ImageButton previousButton;
	public ImageButton nextButton;
	public ImageButton playlistButton;
	public TextView startTimeField;
	public TextView endTimeField;
	public SeekBar seekbar;
	public ImageButton calibrateButton;
	public TextView leftSubtitles;
	public TextView rightSubtitles;
	public LinearLayout leftSubtitlesLayout;
	public LinearLayout rightSubtitlesLayout;
	
	//----- Private Attributes -----//

	// Core
	private static final String TAG = "VrPlayerActivity";
	/**
	 * Shared by every load method and by the prepared and error callbacks, which dismiss it once a
	 * video is ready or has failed.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Built in initLayout around mMediaPlayer, so the player must already exist when the layout is
	 * created.
	 */
	private VrSurfaceView mVrView;
	/**
	 * Overlay added above the surface that holds the left and right subtitle panes.
	 */
	private LinearLayout mSubtitlesView;
	/**
	 * Speech engine used to read back each recognized voice command; it is created without an init
	 * listener.
	 */
	private TextToSpeech tts;
	/**
	 * The only player instance; each new source first goes through reset(), which returns it to
	 * the idle state before a data source is set.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Obtained lazily in switchOrientationProvider, which loadConfig calls during onCreate, so it
	 * exists before onResume and onPause use it.
	 */
	private SensorManager mSensorManager;
	/**
	 * First token of the launch data, or null when the activity was started without data.
	 */
	private String mMediaPath;
	/**
	 * Second launch token; loadPreset applies it only when it has a streaming scheme.
	 */
	private String mPresetPath;
	/**
	 * One of the Projection.FORMAT_* values; it is also passed as the checked item index of the
	 * format dialog.
	 */
	private int mFormatMode;
	/**
	 * One of the ProjectionFactory.PROJECTION_* values; it is also passed as the checked item
	 * index of the projection dialog.
	 */
	private int mProjectionMode;
	/**
	 * Width divided by height, sent to the view by updateProjection; it is recomputed from media
	 * sizes only while mAutoRatio is set.
	 */
	private float mAspectRatio;
	private boolean mPassThrough;
	/**
	 * Set by suspendMediaPlayback so that onResume only restarts media that was playing when the
	 * activity paused; the voice "pause" command clears it.
	 */
	private boolean mWasPlaying;
	/**
	 * When true, image and video sizes decide mAspectRatio; when false, the ratio comes from
	 * settings or a preset.
	 */
	private boolean mAutoRatio;
	/**
	 * Whether the header and footer bars are slid into view; a single tap flips it.
	 */
	private boolean mShowNavigation = true;
	/**
	 * Set in initUI from whether any activity handles speech recognition; without one, the voice
	 * action does nothing.
	 */
	private boolean mHasVoiceService;
	/**
	 * Volume on a 0 to MAX_VOLUME scale, turned into a player gain by updateVolume.
	 */
	private int mCurrentVolume;
	/**
	 * Playlist entries as absolute paths or streaming URLs; null or empty means there is no
	 * playlist, which hides the playlist buttons.
	 */
	private String[] mQueue;
	/**
	 * Index into mQueue of the entry being shown.
	 */
	private int mSourceIndex;
	
	// Media time
	private double startTime = 0;
	private double finalTime = 0;
    /**
     * Created together with the activity on its main thread, so the refresh runnable runs there
     * and may touch views.
     */
    private Handler myHandler = new Handler();
    /**
     * True only from onPrepared until the next reset(); images never set it, so play, seek and
     * volume do nothing while an image is shown.
     */
    private boolean mIsReady;
    
    // Refreshes the media time while playing
    private Runnable UpdateMediaTime = new Runnable() {
    	// Reposts itself every 100 ms once play() starts it; pause() and onDestroy remove it from
    	// the handler.
    	@Override
    	public void run() {
    		// While the player is stopped or buffering, the loop keeps running but leaves the
    		// displayed time alone.
    		if (mMediaPlayer.isPlaying()) {
    			updateMediaTime();
    		}
    		myHandler.postDelayed(this, 100);
    	}
    };
    
    // Headers and Footers views
    private MediaButtonIntentReceiver mMediaButtonReceiver;
    /**
     * Header and footer are slid off screen by updateNavigation rather than hidden, so they keep
     * their measured heights.
     */
    private LinearLayout mHeaderView;
    private LinearLayout mFooterView;
	/**
	 * Current head-tracking source; replaced by switchOrientationProvider, started in onResume and
	 * stopped in onPause.
	 */
	private OrientationProvider mOrientationProvider;
	/**
	 * Action code run on a shake, using the same codes as executeAction.
	 */
	private int mShakeAction;
	/**
	 * Shake detector fed by the accelerometer while the activity is resumed.
	 */
	private ShakeEventListener mSensorListener;
	/**
	 * Action codes for a double tap and a long press on the VR view; see executeAction.
	 */
	private int mDoubleTapAction;
	private int mLongPressAction;
	/**
	 * When set, a finished media replays and playlist navigation wraps around at both ends.
	 */
	private boolean mLoop;
	/**
	 * Screen mode read from settings; in mode 3 the proximity sensor switches the renderer between
	 * modes 0 and 1.
	 */
	private int mScreenMode;
	/**
	 * Window decor view whose system UI flags are set by hideSystemUI and showSystemUI.
	 */
	private View mDecorView;
    
    // Advanced file browser
    private boolean mUseAdvancedFileBrowser;    
    /**
     * Folder remembered between uses of the built-in file dialog so it reopens where the user last
     * was.
     */
    private File mLastSelectedDirectory;
    
    // Request codes
    private static final int CONFIG_RESULT         = 1;
    private static final int VOICE_RESULT          = 2;
    private static final int OPEN_FILE_RESULT      = 3;
    
    // Media seek step (in milliseconds)
    private static final int SEEK_STEP      = 30000;
    
    // Volume step
    private static final int VOLUME_STEP = 5;
    /**
     * Top of the mCurrentVolume scale; also the base of the logarithm in updateVolume.
     */
    private static final int MAX_VOLUME = 100;
    
    private static final int INITIAL_HIDE_DELAY = 300;
    
    //----- Public Methods -----//
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen on during playback and lays out fullscreen under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                
        // Must run before the loads at the end of onCreate, which read mMediaPath and mPresetPath.
        parseParams();
        
        // Comes before initLayout because the VR surface view is constructed with mMediaPlayer.
        initMediaPlayer();
     
        // Only creates the shake listener; onResume registers it with the accelerometer.
        initSensor();
        
        // Sets the content view, so the view lookups in initUI can find the header, footer and
        // subtitle widgets.
        initLayout();
        
        initUI();
                
        // The speech engine must exist before any voice result arrives in onActivityResult.
        initTextToSpeech();

        initMediaButton();
        
        // Needs the renderer and the widgets from the earlier steps, and creates the orientation
        // provider that onResume starts.
        loadConfig();
        
        // Runs after initLayout because it slides the header and footer views and attaches
        // gestures to the VR view.
        initImmersiveMode();
        
        // Load media
        if (mMediaPath != null)
        {
        	// Loads the media named in the launch data.
        	loadSource(mMediaPath);
        }
        else
        {
        	// Without launch data a grid image from the resources is shown.
        	loadResource(R.drawable.grid);
        }
        
        // load preset
        if (mPresetPath != null)
        {
        	// Applied after the media so that its values override any sidecar preset that the load
        	// already applied.
        	loadPreset(mPresetPath);
        }
        
        // Track launches
        AppRater.app_launched(this);
    }
	
    /**
     * Entry point for intents delivered to the running activity; only the MENU action is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	if ("com.ralradex.vrplayer.MENU".equals(intent.getAction()))
    	{
    		// Emulate a menu button
    		int keyCode = intent.getIntExtra("keyCode", 0);
	    	// A missing extra gives 0, so no key event is sent; any positive code is handled as if
	    	// the key had been pressed, through onKeyDown.
	    	if (keyCode > 0)
	    	{
	    		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	    	}
		}
    }
    
    /**
     * Turns pass-through off, stops rendering, head tracking and both sensor listeners, and pauses
     * playback while remembering whether it was running.
     */
    @Override
	protected void onPause() 
	{
    	super.onPause();
    	// Pass-through is always off after a pause; it refreshes the projection and the button
    	// icon.
    	setPassthrough(false);
    	mVrView.onPause();
    	mOrientationProvider.stop();    	
    	mSensorManager.unregisterListener(mSensorListener);
    	mSensorManager.unregisterListener(this);
    	suspendMediaPlayback();
    	
	}

	/**
	 * Mirror of onPause: restarts rendering, tracking and the shake and proximity listeners, and
	 * resumes playback only if onPause found it running.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() 
	{
		super.onResume();
    	mVrView.onResume();
    	mOrientationProvider.start();
    	mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);    	
    	mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    	resumeMediaPlayback();
	}
	
	/**
	 * Only forwards to the superclass; the activity keeps running through these configuration
	 * changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Handles the three request codes: any return from settings reloads them, a picked file is
	 * opened, and a recognized phrase runs a voice command.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Check which request we're responding to
	    if (requestCode == CONFIG_RESULT)
	    {
	    	// Load user settings
	    	loadConfig();
	    }
	 
	    // A document picked in the system chooser is turned into a file path and loaded.
	    if (requestCode == OPEN_FILE_RESULT && resultCode == RESULT_OK) 
	    {
	        // The picked document's Uri, which must be mapped to a file path before loadSource can
	        // use it.
	        Uri uri = data.getData();	        
	        
	        // Ignore Google Drive files
	        if (FileHelper.isGoogleDriveDocument(uri)) {
	        	Toast.makeText(getApplicationContext(), "Google Drive is not supported.", Toast.LENGTH_LONG).show();
				return;
	        }
	        
	        // Get Path
	        String path = FileUtils.getPath(this, uri);
	        // FileUtils.getPath gives null when the Uri cannot be mapped to a local file path; the
	        // user is told and nothing is loaded.
	        if (path == null) {
	        	Toast.makeText(getApplicationContext(), "Could not open file with advanced browser.", Toast.LENGTH_LONG).show();
				return;
	        }
	        
	        // Load source
	        loadSource(path);
	    }
	    
	    // Speech recognition results; only the first, most likely phrase is used.
	    if (requestCode == VOICE_RESULT && resultCode == RESULT_OK) 
	    {
	        // Recognized phrases, most likely first
	        ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(
	                    RecognizerIntent.EXTRA_RESULTS);
	        // With no phrases the user only hears that nothing was recognized.
	        if (thingsYouSaid.size() == 0)
	        {
	        	tts.speak("No command was recognized.", TextToSpeech.QUEUE_FLUSH, null);
	        }
	        else
	        {
	        	// Only the most likely phrase is used as the command.
	        	String cmd = thingsYouSaid.get(0).toLowerCase();
				// Matches the lowercased phrase exactly, so each case label must be written in
				// lowercase; "pos" is an extra alias for pause.
				switch(cmd) {
				    case "play" :
				    	tts.speak("Play", TextToSpeech.QUEUE_FLUSH, null);
				    	play();
				    	break;
				    case "pos" :
				    case "pause" :
				    	tts.speak("Pause", TextToSpeech.QUEUE_FLUSH, null);
				    	pause();
				    	// Clearing mWasPlaying keeps onResume from restarting media that the user
				    	// paused by voice.
				    	mWasPlaying = false;
				    	break;
				    case "rewind" :
				    	tts.speak("Rewind", TextToSpeech.QUEUE_FLUSH, null);
				    	rewind();
				    	break;
				    case "fast forward" :
				    	fastforward();
				    	break;
				    case "previous" :
				    	tts.speak("Previous", TextToSpeech.QUEUE_FLUSH, null);
				    	// The button is passed only to fit the button callback signature; previous
				    	// and next act on mQueue.
				    	previous(previousButton);
				    	break;
				    case "next" :
				    	tts.speak("Next", TextToSpeech.QUEUE_FLUSH, null);
				    	next(nextButton);
				    	break;
				    case "calibrate" :
				    	tts.speak("Calibrate", TextToSpeech.QUEUE_FLUSH, null);
				    	calibrate(calibrateButton);
				    	break;
				    case "camera" :
				    case "pass through" :
				    	tts.speak("Pass through", TextToSpeech.QUEUE_FLUSH, null);
				    	togglePassthrough(passthroughButton);
				    	break;				    	
				    case "mono" :
				    	tts.speak("Mono", TextToSpeech.QUEUE_FLUSH, null);
				    	// Format and projection commands set the mode field and then call
				    	// updateProjection to refresh the icons and the view.
				    	mFormatMode = Projection.FORMAT_MONO;
				    	updateProjection();
				    	break;
				    case "side by side" :
				    	tts.speak("Side by side", TextToSpeech.QUEUE_FLUSH, null);
				    	mFormatMode = Projection.FORMAT_SIDE_BY_SIDE;
				    	updateProjection();
				    	break;
				    case "over under" :
				    	tts.speak("Over under", TextToSpeech.QUEUE_FLUSH, null);
				    	mFormatMode = Projection.FORMAT_OVER_UNDER;
				    	updateProjection();
				    	break;				    	
				    case "plane" :
				    	tts.speak("Plane", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_PLANE;
				    	updateProjection();
				    	break;
				    case "sphere" :
				    	tts.speak("Sphere", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_SPHERE;
				    	updateProjection();
				    	break;
				    case "dome" :
				    	tts.speak("Dome", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_DOME;
				    	updateProjection();
				    	break;
				    case "full dome" :
				    	tts.speak("Full Dome", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_FULL_DOME;
				    	updateProjection();
				    	break;
				    case "cube" :
				    	tts.speak("Cube", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_CUBE;
				    	updateProjection();
				    	break;
				    case "cylinder" :
				    	tts.speak("Cylinder", TextToSpeech.QUEUE_FLUSH, null);
				    	mProjectionMode = ProjectionFactory.PROJECTION_CYLINDER;
				    	updateProjection();
				    	break;
				    // Reads the list of spoken commands aloud.
				    case "help" :
				    	tts.speak("Valids commands are " +
				    			"'Calibrate'" +
				    			"'Play', " +
				    			"'Pause', " +
				    			"'Rewind', " +
				    			"'Fast Forward', " +
				    			"'Previous', " +
				    			"'Next'" +
				    			"'Plane', " +
				    			"Sphere', " +
				    			"'Dome', " +
				    			"'Full Dome' " +
				    			"'Mono', " +
				    			"'Side by side, " +
				    			"'Over under'" +
				    			"and 'Pass through'", TextToSpeech.QUEUE_FLUSH, null);
				    	break;

				    // Any other phrase is read back as not a valid command.
				    default :
				    	tts.speak(cmd + " is not a valid command.", TextToSpeech.QUEUE_FLUSH, null);
				}
	        }
	    }      
	    super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Back asks for confirmation through exit() instead of closing at once.
     */
    @Override
    public void onBackPressed() 
    {
      exit();
    }
    
    /**
     * Stores the projection and format modes whenever the activity leaves the screen.
     */
    @Override
	protected void onStop() 
    {
    	try {
    	    
    	    // Save app settings
    		saveConfig();
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	super.onStop();
	}
	
	/**
	 * Releases the speech engine, the media-button registrations and the player; a failure in any
	 * step is printed and the rest of the block is skipped.
	 */
	@Override
	protected void onDestroy() {

    	try {
    	    // Destroy TextToSpeech object
        	if (tts != null)
        	{
        		tts.shutdown();
        	}
        	// Destroy media button receiver
        	if (mMediaButtonReceiver != null)
        	{
        		// Both the runtime receiver and the audio manager registration made in
        		// initMediaButton are undone.
        		unregisterReceiver(mMediaButtonReceiver);
        		((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
        				new ComponentName(this, MediaButtonIntentReceiver.class));
        	}
        	// The time refresher reads the player, so it stops before the player is released
        	myHandler.removeCallbacks(UpdateMediaTime);
        	// The player cannot be used after release, so nothing may touch it after this point.
        	mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		super.onDestroy();
	}
	
	/**
	 * Only proximity events count, and only in screen mode 3; mScreenMode itself stays 3 while the
	 * renderer switches between modes.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Automatically toggle subtitles if proximity sensor detect somebody
		if (mScreenMode == 3 && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading of 0 selects renderer mode 0 with both subtitle panes; any other reading
			// selects mode 1 with only the left pane.
			if (event.values[0] == 0) {
				mVrView.getRenderer().setScreenMode(0);
				updateSubtitlesLayout(0);
			} else {
				mVrView.getRenderer().setScreenMode(1);
				updateSubtitlesLayout(1);
			}
		}
	}
	
	/**
	 * Sensor accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}	

	//----- Button Callback -----//	
	//--- Right ---//	
	public void togglePassthrough(View view)
	{
	    // Flips the flag and hands it to setPassthrough, which updates the icon and projection.
	    mPassThrough = !mPassThrough;
	    setPassthrough(mPassThrough);
	}
	
	/**
	 * Single place where pass-through changes, so the field, the button icon and the projection
	 * always agree.
	 */
	private void setPassthrough(boolean pass)
	{
		mPassThrough = pass;
		
	    // The button shows the video icon while pass-through is on and the play-over-video icon
	    // while it is off.
	    if (mPassThrough)
	    {
	    	passthroughButton.setBackgroundResource(R.drawable.ic_action_video);
	    }
	    else
	    {
	    	passthroughButton.setBackgroundResource(R.drawable.ic_action_play_over_video);
	    }
	    
	    // The new pass-through flag reaches the view only through updateProjection.
	    updateProjection();
	}
	
	//--- Bottom ---//
	
	private void updateSubtitlesLayout(int screenMode) {
		// Splits the subtitle row by layout weight: mode above 0 gives weights 1 and 0, so the
		// left pane takes the full width; otherwise 0.1 and 0.1 give two equal halves.
		if (screenMode > 0) {
			// Make left subtitles visible and right layout invisible
			 LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	         leftSubtitlesLayout.setLayoutParams(lLayoutParams);

			 LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
	         rightSubtitlesLayout.setLayoutParams(rLayoutParams);
		} else {
			// Make both subtitles visible
			 LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
	         leftSubtitlesLayout.setLayoutParams(lLayoutParams);

			 LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
	         rightSubtitlesLayout.setLayoutParams(rLayoutParams);
		}
	}
	
	//--- Headers and footers ---//
	private void initImmersiveMode() {		
		// Cached for hideSystemUI and showSystemUI.
		mDecorView = getWindow().getDecorView();
		// Whenever the system bars change visibility, for example after a swipe brings them back,
		// the bars are refreshed and hidden again.
		mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Update the immersive UI
				updateNavigation();
				
				hideSystemUI();			
			}
		});
		mVrView.setClickable(true);
		
		// Single tap toggles the header and footer, double tap and long press run the configured
		// actions, and scroll and fling are only logged.
		final GestureDetector clickDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {
		        // Navigation		        
				mShowNavigation = !mShowNavigation;
				updateNavigation();
				
				// Hide system UI on devices before Kitkat
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !mShowNavigation) {
					hideSystemUI();
				}
				
		        return true;
		    }
		    
		    @Override
		    public boolean onDoubleTap(MotionEvent event) {		    	
		    	executeAction(mDoubleTapAction);
		    	return true;
		    }
		    
		    @Override
		    public void onLongPress(MotionEvent event) {
		    	executeAction(mLongPressAction);
		    }
		    
	        @Override
	        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	            Log.d(TAG, "onScroll: " + e1.toString()+e2.toString());
	            return true;
	        }
	        
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            Log.d(TAG, "onFling: " + e1.toString()+e2.toString());
	            return true;
	        }
		    
		});
		
		// Pinch gestures are only logged; the scale factor is not used.
		final ScaleGestureDetector pinchDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		    @Override
		    public boolean onScale (ScaleGestureDetector detector) {
		        float scale = detector.getScaleFactor();
		        Log.d(TAG, "onScale: "+scale);

		        return true;
		    }
		});
		
		// Feeds every touch on the VR view to both gesture detectors.
		mVrView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // The single & evaluates both detectors for every event; the event counts as
		        // consumed only when both report it handled.
		        if (clickDetector.onTouchEvent(event) & pinchDetector.onTouchEvent(event))
		            return true;
		        else
		            return false;
		    }
		});
		
		// Call one time
		updateNavigation();
		// Sets the initial header and footer positions and hides the system bars once at startup.
		hideSystemUI();
	}
	
	/**
	 * Focus returns after dialogs and menus close, so the system bars are hidden again then.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		hideSystemUI();
	}
	
	@SuppressLint("InlinedApi")  
	private void hideSystemUI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On Android 4.4 and above hide the system bars (navigation/status bar) while keeping the content on screen.
			mDecorView.setSystemUiVisibility(
				      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				      | View.SYSTEM_UI_FLAG_LOW_PROFILE
				      // Set the content to appear under the system bars so that the
				      // content doesn't resize when the system bars hide and show.
				      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				      // Hide the navigation bar as well.
				      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				      // Hide the status bar.
				      | View.SYSTEM_UI_FLAG_FULLSCREEN);			
		} else {
			// Without the immersive flags the system shows the navigation bar again on the next
			// touch, which the visibility listener then hides again.
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	/**
	 * Clears the hide flags but keeps the layout flags, so content stays the same size when the
	 * bars appear.
	 */
	private void showSystemUI() {
		mDecorView.setSystemUiVisibility(
			      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);			
	}
	
	/**
	 * The seekbar becomes INVISIBLE rather than GONE, so it keeps its place in the footer while
	 * the buttons and time fields collapse.
	 */
	private void setMediaNavIsVisible(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		final int seekbarVisibility = visible ? View.VISIBLE : View.INVISIBLE;
		
		playPauseButton.setVisibility(visibility);
        seekbar.setVisibility(seekbarVisibility);
        startTimeField.setVisibility(visibility);
        endTimeField.setVisibility(visibility);
	}
	
	/**
	 * Previous, next and playlist buttons are shown only while mQueue has at least one entry.
	 */
	private void updatePlaylistNavVisiblility() {
		final int visibility = mQueue != null && mQueue.length > 0 ? View.VISIBLE : View.GONE;
		
		previousButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        playlistButton.setVisibility(visibility);
	}
	
	/**
	 * Slides each bar off screen by its own height; for example a 120 px header moves to
	 * translationY -120, and both return to 0 when shown.
	 */
	private void updateNavigation() {
		mHeaderView.animate().translationY(mShowNavigation ? 0 : -mHeaderView.getHeight());
		mFooterView.animate().translationY(!mShowNavigation ? mFooterView.getHeight() : 0);
	}
	
	//--- Key events ---//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true only when one of the helpers below matches the key.
		boolean handled = false;
		
		// Only the first down event of a press is handled; auto-repeats from a held key go to the
		// superclass.
		if (event.getRepeatCount() == 0 ) {
			handled = true;
			if (isMenuKey(keyCode)) {
				showMenu(menuButton);
			} else if (isPlayPauseKey(keyCode)) {
				playPause(playPauseButton);
			} else if (isStopKey(keyCode)) {
				reset();
			} else if (isCalibrateKey(keyCode)) {
				calibrate(calibrateButton);
			} else if (isProjectionKey(keyCode)) {
				switchProjection(projectionButton);
			} else if (isFormatKey(keyCode)) {
				switchFormat(formatButton);
			} else if (isVolumeUpKey(keyCode)) {
				raiseVolume();
			} else if (isVolumeDownKey(keyCode)) {
				decreaseVolume();
			} else if (isRewindKey(keyCode)) {
				rewind();
			} else if (isFastForwardKey(keyCode)) {
				fastforward();
			} else if (isPreviousKey(keyCode)) {
				previous(previousButton);
			} else if (isNextKey(keyCode)) {
				next(nextButton);
			} else {
				// Unmatched keys go to the superclass below.
				handled = false;
			}
		}
		
		// Keys handled here never reach the default handling.
		return handled ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The key groups below are tested in the order used by onKeyDown, and the first match wins.
	 */
	private static boolean isMenuKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
				keyCode == KeyEvent.KEYCODE_MENU ||
				keyCode == KeyEvent.KEYCODE_M;
	}
	
	private static boolean isPlayPauseKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_START ||
				keyCode == KeyEvent.KEYCODE_SPACE ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
	}
	
	private static boolean isStopKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_S ||
				keyCode == KeyEvent.KEYCODE_MEDIA_STOP;
	}
	
	/**
	 * The headset hook button, the shoulder buttons and F1 all recalibrate the view.
	 */
	private static boolean isCalibrateKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
				keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||
				keyCode == KeyEvent.KEYCODE_F1 ||
				keyCode == KeyEvent.KEYCODE_HEADSETHOOK;
	}
	
	private static boolean isProjectionKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_X ||
				keyCode == KeyEvent.KEYCODE_P;
	}
	
	private static boolean isFormatKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_Y ||
				keyCode == KeyEvent.KEYCODE_F;
	}
	
	/**
	 * The D-pad changes the player's own volume scale, not the system volume.
	 */
	private static boolean isVolumeUpKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_UP;
	}
	
	private static boolean isVolumeDownKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
	}
	
	/**
	 * Left and right on the D-pad rewind and fast forward by SEEK_STEP.
	 */
	private static boolean isRewindKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
				keyCode == KeyEvent.KEYCODE_MEDIA_REWIND;
	}
	
	private static boolean isFastForwardKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
				keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
	}
	
	/**
	 * The lower shoulder buttons move through the playlist.
	 */
	private static boolean isPreviousKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_L2 ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
	}
	
	private static boolean isNextKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_R2 ||
				keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
	}
	
	//----- Private Methods -----//
	private void initUI()
	{
        // The IDs come from the header, footer and subtitle layouts that initLayout inflated into
        // the content view.
        logoImage            = findViewById(R.id.logoImage);
        projectionButton     = findViewById(R.id.projectionButton);
        formatButton         = findViewById(R.id.formatButton);
        passthroughButton    = findViewById(R.id.passthroughButton);
        menuButton           = findViewById(R.id.menuButton);        
        playPauseButton      = findViewById(R.id.playPauseButton);
        previousButton       = findViewById(R.id.previousButton);
        nextButton           = findViewById(R.id.nextButton);
        playlistButton       = findViewById(R.id.playlistButton);
        // Time labels and seekbar use generic IDs: textView1 is the position, seekBar1 the seekbar
        // and textView2 the duration.
        startTimeField = findViewById(R.id.textView1); 
        seekbar        = findViewById(R.id.seekBar1); 
        endTimeField   = findViewById(R.id.textView2);        
        calibrateButton      = findViewById(R.id.calibrateButton);
        
        // Subtitles field
        leftSubtitles = findViewById(R.id.leftSubtitles);
        rightSubtitles = findViewById(R.id.rightSubtitles);
        leftSubtitlesLayout = findViewById(R.id.leftSubtitlesLayout);
        rightSubtitlesLayout = findViewById(R.id.rightSubtitlesLayout);
        
        // Check if voice recognition service is available
        final PackageManager pm = getPackageManager();
        // Asks the package manager whether any activity handles speech recognition intents.
        final List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                	RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // An empty list disables the voice action in startVoiceRecognitionActivity.
        mHasVoiceService = activities.size() != 0;
        
        seekbar.setClickable(false);
        // Build-in listener
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}

			// Subtitles are cleared as soon as the user starts dragging, because the shown line
			// would not match the new position.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Clear subtitles. They will be out of sync for the next few seconds.
				clearSubtitles();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the progress set by updateMediaTime also fires this
				// callback and must not seek the player.
				if (fromUser) {
					mMediaPlayer.seekTo(seekBar.getProgress());
				}
				
			}
        });
	}
	
	/**
	 * Media buttons are received in two ways: by a receiver registered at runtime and by the
	 * component registered with the audio manager; onDestroy undoes both.
	 */
	private void initMediaButton() {
		// Listen to media button events
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		mMediaButtonReceiver = new MediaButtonIntentReceiver();
		// The high priority puts this receiver ahead of lower-priority receivers of media button
		// broadcasts.
		filter.setPriority(10000);
		
		registerReceiver(mMediaButtonReceiver, filter);
		
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));
	}
	
	/**
	 * The engine is created on the application context, so it does not hold on to the activity.
	 */
	private void initTextToSpeech() {
		// Initialize TextToSpeech object
        tts=new TextToSpeech(getApplicationContext(), null);
	}
	
	/**
	 * Popup of file, URL, settings and about actions, anchored to the given view.
	 */
	public void showMenu(View view)
	{
		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean success = true;
				
				switch (item.getItemId()) {
					case R.id.openFileMenu:
						openFile();
						break;
					case R.id.openUrlMenu:
						openUrl();
						break;
					case R.id.SettingsMenu:
						config();
						break;
					case R.id.aboutMenu:
						about();
						break;
					// Unknown items return false so the click is not consumed.
					default:
						success = false;
						break;
				}
				
				return success;
			}
		});
		popup.inflate(R.menu.actions);
		popup.show();
	}
	
	/**
	 * Toggles playback; while the media is not ready, play() does nothing.
	 */
	public void playPause(View view) 
	{
		if (mMediaPlayer.isPlaying())
		{
			pause();
			Toast.makeText(getApplicationContext(), "Paused", Toast.LENGTH_SHORT).show();
		}
		else
		{
			play();
			// The toast appears only if play() actually started the player, which needs mIsReady.
			if (mMediaPlayer.isPlaying())
			{
				Toast.makeText(getApplicationContext(), "Playing", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Resets the view's reference orientation through the renderer.
	 */
	public void calibrate(View view)
	{
	    mVrView.getRenderer().calibrate();
	}
	
	/**
	 * Dialog items 0 to 5 map to the projection constants in the order of the labels; the dialog
	 * closes on the first pick.
	 */
	public void switchProjection(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select projection");
		String[] types = {"Plane", "Sphere", "Dome", "Full Dome", "Cube", "Cylinder"};
	    // The current mode is used as the checked item index.
	    builder.setSingleChoiceItems(types, mProjectionMode, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	               
	               // Update Mode
		           switch (which)
		           {
		           		case 0:
		           			mProjectionMode = ProjectionFactory.PROJECTION_PLANE;
		           			break;
		           		case 1:
		           			mProjectionMode = ProjectionFactory.PROJECTION_SPHERE;
		           			break;
		           		case 2:
		           			mProjectionMode = ProjectionFactory.PROJECTION_DOME;
		        	    	break;
		           		case 3:
		           			mProjectionMode = ProjectionFactory.PROJECTION_FULL_DOME;
		        	    	break;
		           		case 4:
		           			mProjectionMode = ProjectionFactory.PROJECTION_CUBE;
		        	    	break;
		           		case 5:
		           			mProjectionMode = ProjectionFactory.PROJECTION_CYLINDER;
		        	    	break;
		           }
		           
		           // Update display
		           updateProjection();
	           }
	    });	    
	    
	    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {
	    		dialog.cancel();
	    	}
	    });
	    builder.show();
	}
	
	/**
	 * Dialog items 0 to 2 map to mono, side by side and over/under, in the order of the labels.
	 */
	public void switchFormat(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select format");
		String[] types = {"2D", "3D Side By Side", "3D Over/Under"};
	    builder.setSingleChoiceItems(types, mFormatMode, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	               
	               // Update Mode
		           switch (which)
		           {
		           		case 0:
		           			mFormatMode = Projection.FORMAT_MONO;
		           			break;
		           		case 1:
		           			mFormatMode = Projection.FORMAT_SIDE_BY_SIDE;
		           			break;
		           		case 2:
		           			mFormatMode = Projection.FORMAT_OVER_UNDER;
		        	    	break;
		           }
		           
		           // Update display
		           updateProjection();
	           }
	    });	    
	    
	    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {
	    		dialog.cancel();
	    	}
	    });
	    builder.show();
	}
	
	/**
	 * Shared action codes for double tap, long press and shake: 1 recalibrates, 2 toggles
	 * pass-through, 3 starts voice recognition, and any other value does nothing.
	 */
	private void executeAction(int action) {
		switch (action) {
		case 1:
			calibrate(calibrateButton);
			break;
		case 2:
			togglePassthrough(passthroughButton);
			break;
		case 3:
			startVoiceRecognitionActivity();
			break;
		default:
			break;
		}
			
	}
	
	/**
	 * Splits the intent's data string into the media path and an optional preset path.
	 */
	private void parseParams()
	{
		// Parse the arguments if we got some
		Intent intent = getIntent();
		String params = intent.getDataString();
	
		if (params != null)
		{
			// Whitespace becomes "+", the "vrplayer:" prefix is removed and the rest is split on
			// "+"; for example "vrplayer:a.mp4 b.json" gives ["a.mp4", "b.json"], and a literal
			// "+" also separates tokens.
			String[] launchParams = params.replaceAll("\\s", "+").replace("vrplayer:", "").split("\\+");
			if (launchParams.length>0)
			{
				mMediaPath = launchParams[0].trim();		
				
				// Only streaming entries are URL-decoded; local paths are used as written.
				if(FileHelper.hasStreamingScheme(mMediaPath)) {
					try {
						mMediaPath = URLDecoder.decode(mMediaPath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Tokens after the second are ignored.
			if (launchParams.length>1)
			{
				mPresetPath = launchParams[1].trim();
				
				if(FileHelper.hasStreamingScheme(mPresetPath)) {
					try {
						mPresetPath = URLDecoder.decode(mPresetPath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Builds the screen by hand as stacked layers: the VR surface, then subtitles, header and
	 * footer, each later view drawn above the earlier ones.
	 */
	private void initLayout()
	{
		FrameLayout root = new FrameLayout(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		root.setLayoutParams(flp);
		// No child can take focus, so keys go to onKeyDown instead of moving focus between
		// buttons.
		root.setDescendantFocusability(FrameLayout.FOCUS_BLOCK_DESCENDANTS);
		
		mVrView = new VrSurfaceView(this, mMediaPlayer);
		root.addView(mVrView);
		
		mSubtitlesView = (LinearLayout) LayoutInflater.from(this).inflate( R.layout.subtitles_layout, null);
		root.addView(mSubtitlesView);
		
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate( R.layout.header_layout, null);
		root.addView(mHeaderView);
		
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate( R.layout.footer_layout, null);
		root.addView(mFooterView);
		
		setContentView(root);
	}
	
	/**
	 * The shake listener runs mShakeAction, which loadConfig reads from settings; onResume and
	 * onPause register and unregister it.
	 */
	private void initSensor() {
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				executeAction(mShakeAction);
			}						
		});
	}
	
	
	
	/**
	 * Replaces the head-tracking source: the old one is stopped, the new one is started and given
	 * to the view; ids 1 to 5 select specific providers and any other id the default one.
	 */
	private void switchOrientationProvider(int id)
	{		
		try {
			// Created here because loadConfig calls this method from onCreate before any other
			// code uses the sensor manager.
			if (mSensorManager == null)
			{
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			}
			
			// Stop previous
			if (mOrientationProvider!=null)
			{
				mOrientationProvider.stop();
			}
			
			// Select new one
			switch(id)
			{
			case 1:
				mOrientationProvider = new ImprovedOrientationSensor1Provider(mSensorManager);
				break;
			case 2:
				mOrientationProvider = new RotationVectorProvider(mSensorManager);
				break;
			case 3:
				mOrientationProvider = new CalibratedGyroscopeProvider(mSensorManager);
				break;
			case 4:
				mOrientationProvider = new GravityCompassProvider(mSensorManager);
				break;
			case 5:
				mOrientationProvider = new AccelerometerCompassProvider(mSensorManager);
				break;
			default:
				// The settings default of 0 also selects this provider.
				mOrientationProvider = new ImprovedOrientationSensor2Provider(mSensorManager);
				break;
			}
	
		    // Start new
			mOrientationProvider.start();			
			mVrView.setOrientationProvider(mOrientationProvider);
		} catch (Exception e) {
			// Any failure is only logged, and the view keeps whatever provider it had before.
			Log.e(TAG, e.getMessage(), e);
		}		
	}
	
	/**
	 * Returns the index of the first track of the given type, or -1 when there is none.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
	    for (int i = 0; i < trackInfo.length; i++) {
	        if (trackInfo[i].getTrackType() == mediaTrackType) {
	            return i;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Creates the single player and wires its callbacks; they all run against the shared fields,
	 * so a reset between preparation and a callback changes what they see.
	 */
	private void initMediaPlayer()
	{		
		mMediaPlayer = new MediaPlayer();
		// Runs when prepareAsync finishes: closes the loading dialog, marks the media ready, shows
		// the controls and starts playback.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Dismiss progress dialog
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
				   mProgressDialog.dismiss();
				}
				
				// Tell the world that we're ready
				mIsReady = true;
				
				// Make sure seekbar is visible
				setMediaNavIsVisible(true);
				
				// Play!
				play();
				Toast.makeText(getApplicationContext(), "Playing", Toast.LENGTH_SHORT).show();				
			}
		});
		
		// With no queue, next() does nothing. Then mLoop replays the finished media, and otherwise
		// restart() rewinds to 0 and pauses. With a queue, next() goes through loadSource(), whose
		// reset() clears mIsReady, so playback resumes from onPrepared and the player, still
		// preparing, is neither rewound nor paused.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Go to the next media
				next(nextButton);
				
				if (mLoop) {
					// Replay
					play();
				} else if (mIsReady) {
					restart();
				}
				
			}
		});
		
		// Buffering progress is not shown.
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		
		// The video's real size arrives after preparation; with auto ratio it sets the aspect
		// ratio before the projection is rebuilt.
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
            {
                // Update the activity with the new aspect ratio
            	updateAspectRatio(width,  height);
            	// Update projection
            	updateProjection();
            }
        });
		
		// Each subtitle cue may hold HTML markup; it is rendered once and shown in both eye panes.
		mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			
			@Override
			public void onTimedText(MediaPlayer mp, TimedText timedText) {
				if (timedText != null) {
					try {
						String text = timedText.getText();						
						if (text != null) {							
							Spanned html = Html.fromHtml(text);						
							leftSubtitles.setText(html);
							rightSubtitles.setText(html);
						}
					} catch(Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}				
			}
		});
		
		// Shows a message for known error codes, then resets the player so a new source can be
		// loaded.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
				   mProgressDialog.dismiss();
				}
				// Server death and progressive playback come as the primary code, the others as the
				// extra code of an unknown error.
				switch(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what) {
				// Decoder failure
				case -2147479551:
					Toast.makeText(getApplicationContext(), "Unable to decode media format",
							Toast.LENGTH_SHORT).show();
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					Toast.makeText(getApplicationContext(), "Media format is not supported",
							Toast.LENGTH_SHORT).show();
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
				case MediaPlayer.MEDIA_ERROR_IO:
					Toast.makeText(getApplicationContext(), "Error while reading media",
							Toast.LENGTH_SHORT).show();
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Toast.makeText(getApplicationContext(), "Conenection lost with the server",
							Toast.LENGTH_SHORT).show();
					break;
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					Toast.makeText(getApplicationContext(), "Progressive playback is not supported",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;				
				}
				// reset() also clears mIsReady, so play and seek requests are ignored until
				// another source is prepared.
				reset();
				
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener.
				return true;
			}
		});
		
		
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Volume starts at full scale; updateVolume applies the scale only while media is ready.
		mCurrentVolume = MAX_VOLUME;
	}
	
	/**
	 * Entry point for every source: resolves the path, expands playlists, and passes images and
	 * videos to their loaders.
	 */
	private void loadSource(String path)
	{
		// Reset first
		reset();
		
		// Resolve URI and load
		try {
			// Null when a local file is missing or a YouTube page could not be resolved.
			final Uri uri = pathToUri(path);
			
			// File not found?
			if (uri == null) {
				Toast.makeText(getApplicationContext(), "Cannot read '" + path + "'", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Load playlist?
			if (FileHelper.isPlaylist(path)) {
				List<String> entries = new ArrayList<String>();
				// The Uri came from a local file, so its string form is turned into a File through
				// URL and URI.
				File file = new File(new URL(uri.toString()).toURI());
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = null;
				String basePath = file.getParentFile().getAbsolutePath();
				
				while((line = reader.readLine()) != null) {
					// Empty line, continue
					if (line.isEmpty()) {
						continue;
					}
					
					// Comment, continue
					if (line.startsWith("#")) {
						continue;
					}
					
					// Current entry
					String entry = line.trim();										
					// Relative entries are joined to the playlist's folder; for example "a.mp4" in
					// /sdcard/m/list.m3u becomes /sdcard/m/a.mp4.
					if (!FileHelper.hasStreamingScheme(entry)) {
						entry = basePath + File.separator + entry;
					}
					
					// Add the line at the end of the list
					entries.add(entry);					
				}
				
				// Close reader
				reader.close();
				
				// Check we got some entries in the playlist
				if (entries.isEmpty()) {
					// An empty playlist leaves the previous queue in place.
					Toast.makeText(getApplicationContext(), "Empty playlist", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Save playlist
				mQueue = entries.toArray(new String[entries.size()]);
				if (mQueue.length > 0) {
					mSourceIndex = 0;
					loadSource(mQueue[mSourceIndex]);
					return;
				}
			// Load image?
			} else if (FileHelper.isImage(path)) {
				// Load
				loadImage(uri);
			// Load video?
			} else {
				// Load
				loadVideo(uri);				
			}
		} catch(Exception e) {
			// A failed load is logged and the loading dialog is closed so the screen is not left
			// blocked.
			Log.e(TAG, e.getMessage(), e);
			
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
			   mProgressDialog.dismiss();
			}
		}		
		
		// Reached for images, videos and failed loads; a playlist load returns before this and the
		// recursive call updates the buttons instead.
		updatePlaylistNavVisiblility();
	}
	
	/**
	 * Decodes an image into a bitmap of at most 1024 for the texture, applies a sidecar preset for
	 * local files, and binds the bitmap to the view; the player stays reset.
	 */
	private void loadImage(Uri uri)
	{
		// Reset
		mProgressDialog = ProgressDialog.show(this, "Please wait", "Loading image...", true);		
		Bitmap bitmap;
    	
		// Load bitmap
		try {
			// Load bitmap
			int maxTextureSize = 1024;
			// Streaming images are downloaded and get no sidecar preset; local ones are decoded
			// from the file and then get their sidecar preset.
			if (FileHelper.hasStreamingScheme(uri.toString())) {
		    	bitmap = ImageHelper.LoadImageFromURL(uri.toString(), maxTextureSize);
			} else {
				bitmap = ImageHelper.decodeImage(new File(uri.getPath()), maxTextureSize);

				// Load custom preset
				loadSidecarPreset(uri);
			}
			
			// Update ratio
			updateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
			// Rebuilds the projection so the new ratio is used before the bitmap is bound.
			updateProjection();
			
	    	// Bind bitmap
	    	mVrView.bindImage(bitmap);
		} catch (Exception e) {
			// On failure the user is told and the dialog is closed below like on success.
			Toast.makeText(getApplicationContext(), "The image could not be opened.",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		 	
	    // Dismiss progress dialog
		mProgressDialog.dismiss();
	}
	
	/**
	 * Shows a built-in drawable, such as the startup grid, with the same ratio handling as
	 * loadImage but without a projection refresh.
	 */
	private void loadResource(int resourceId)
	{
		// Reset
		mProgressDialog = ProgressDialog.show(this, "Please wait", "Loading...", true);
		Bitmap bitmap;
    	
		// Load bitmap from resources
		try {
			// Load bitmap
			bitmap = BitmapFactory.decodeResource(getResources(),resourceId);
			
			// Update ratio
			updateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
			
	    	// Bind bitmap
	    	mVrView.bindImage(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 	
	    // Dismiss progress dialog
		mProgressDialog.dismiss();
	}
	
	/**
	 * Sets the data source and starts asynchronous preparation; the loading dialog stays up until
	 * onPrepared or onError closes it.
	 */
	private void loadVideo(Uri uri)
	{
		// Show progress dialog		
		mProgressDialog = ProgressDialog.show(this, "Please wait", "Loading media...", true);
    	
		try {
			// Set media			
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// The media is streaming
			if (FileHelper.hasStreamingScheme(uri.toString())) {
				// Streaming sources are given to the player as a URL string.
				mMediaPlayer.setDataSource(uri.toString());
			// It's a local media
			} else {
				// Local files are given as a file descriptor; the stream is closed once
				// setDataSource has returned.
				File file = new File(new URL(uri.toString()).toURI());
				FileInputStream inputStream = new FileInputStream(file);
				try {
					mMediaPlayer.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
			}
			
			// Prepare player asynchronously
			mMediaPlayer.prepareAsync();			
			
			// Tell the renderer we want to draw a video
        	mVrView.bindVideo();
        	
        	// Subtitles
        	loadSubtitles(uri);
        	
        	// Load custom preset
        	loadSidecarPreset(uri);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "The media could not be opened.",
					Toast.LENGTH_LONG).show();
			Log.e(TAG, e.getMessage(), e);
			// On any failure before preparation starts, the user is told and the dialog is closed.
			if (mProgressDialog.isShowing())
			{
			   mProgressDialog.dismiss();
			}
		}		
	}
	
	/**
	 * Both panes are always cleared together because they show the same text.
	 */
	private void clearSubtitles() {
		// Reset subtitles area
		leftSubtitles.setText("");
    	rightSubtitles.setText("");
	}
	
	/**
	 * Looks for a sidecar subtitle file next to the media, either .srt or else .smi converted by
	 * SamiParser, adds it as a SubRip timed-text track and selects the first text track.
	 */
	private void loadSubtitles(Uri uri) {
    	// Reset subtitles area
    	clearSubtitles();
    	
    	// Parse and load subtitles or sami
		try {
			// Subtitles
			File file = FileHelper.getSideCarFile(uri, ".srt");
			// An .srt file takes precedence; the .smi file is only tried when there is no .srt.
			if (file == null) {
				// Try SAMI format
				file = FileHelper.getSideCarFile(uri, ".smi");
				// Parse
				if (file != null) {
					file = SamiParser.parse(getApplicationContext(), file.getAbsolutePath());
				}
			}
			
			if (file != null) {
				FileInputStream inputStream = new FileInputStream(file);
	        	try {
	        		// The track is added as SubRip whichever sidecar was found, since the .smi
	        		// file is first converted by SamiParser.
	        		mMediaPlayer.addTimedTextSource(inputStream.getFD(),
	        		                               MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
	        	} finally {
	        		inputStream.close();
	        	}
	        				
				int textTrackIndex = findTrackIndexFor(
	                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mMediaPlayer.getTrackInfo());
				// When no text track is found only a warning is logged and playback goes on
				// without subtitles.
				if (textTrackIndex >= 0) {
					mMediaPlayer.selectTrack(textTrackIndex);					
				} else {
				    Log.w(TAG, "Cannot find text track!");
				}
			}
			
		} catch (Exception e) {
			// Any subtitle failure is printed and does not stop the video from loading.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A .json file next to the media is applied as a preset on top of the current settings.
	 */
	private void loadSidecarPreset(Uri uri) {
		// Load corresponding JSON preset		
		File file = FileHelper.getSideCarFile(uri, ".json");
		if (file != null) {
			String json = FileHelper.readFile(file);
			applyPreset(json);
		}
	}
	
	/**
	 * Downloads a preset from a streaming URL and applies it; local preset paths are ignored.
	 */
	private void loadPreset(String path) {
		if (path != null) {
			// Only remote presets are supported
			if (!FileHelper.hasStreamingScheme(path)) {
				return;
			}
			
			// Process
			PresetDownloader task = new PresetDownloader();
	    	task.execute(path);
	    	
	    	// Get downloaded preset
	    	String json = null;
	    	
			try {
				// Blocks the calling thread until the download task finishes; an interrupt or task
				// failure leaves json null.
				json = task.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
			// Apply
			if (json != null && !json.isEmpty()) {
				applyPreset(json);
			}
		}
	}
	
	/**
	 * Reads a preset such as
	 * {"Media":{"Projection":{"Type":"VrPlayer.Projections.Plane.PlaneProjection","Params":{"Ratio":1.5}},"StereoMode":"SideBySide"},"Device":{"FieldOfView":100}},
	 * which selects plane, ratio 1.5, side by side and a 100 degree field of view.
	 */
	private void applyPreset(String json) {
		if (json != null) {
        	// Populate settings
			try {
				// A JSONException stops parsing at that point; fields already changed stay
				// changed, but updateProjection at the end is skipped.
				JSONObject rootNode = new JSONObject(json);
				
				if (rootNode.has("Media")) {
					JSONObject mediaNode = rootNode.getJSONObject("Media");
					
					// Projection
					if (mediaNode.has("Projection")) {
						JSONObject projectionNode = mediaNode.getJSONObject("Projection");
						
						if (projectionNode.has("Type")) {
							// Type
							String type = projectionNode.getString("Type");
							// Unknown type names leave the projection mode unchanged.
							switch(type) {
							case "VrPlayer.Projections.Cube.CubeProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_CUBE;
								break;
							case "VrPlayer.Projections.Plane.PlaneProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_PLANE;
								
								// Params
								if (projectionNode.has("Params")) {
									JSONObject paramsNode = projectionNode.getJSONObject("Params");									
									if (paramsNode.has("Ratio")) {
										// Set even with auto ratio on, but a later video size
										// callback then replaces it when auto ratio is on.
										mAspectRatio = (float) paramsNode.getDouble("Ratio");
									}
								}
								
								break;
							case "VrPlayer.Projections.Dome.DomeProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_DOME;
								
								if (projectionNode.has("Params")) {
									JSONObject paramsNode = projectionNode.getJSONObject("Params");									
									// Any parameter missing from the preset falls back to the
									// projection's default constant.
									ProjectionFactory.getInstance().setDomeSettings(
											paramsNode.has("HorizontalCoverage")? (float)paramsNode.getDouble("HorizontalCoverage") : DomeProjectionSettings.DEFAULT_HORIZONTAL_COVERAGE,
											paramsNode.has("VerticalCoverage")? (float)paramsNode.getDouble("VerticalCoverage") : DomeProjectionSettings.DEFAULT_VERTICAL_COVERAGE,
											paramsNode.has("Slices")? paramsNode.getInt("Slices") : DomeProjectionSettings.DEFAULT_SLICES,
											paramsNode.has("Stacks")? paramsNode.getInt("Stacks") : DomeProjectionSettings.DEFAULT_STACKS
									);
								}
								
								break;
							case "VrPlayer.Projections.FullDome.FullDomeProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_FULL_DOME;
								
								if (projectionNode.has("Params")) {
									JSONObject paramsNode = projectionNode.getJSONObject("Params");									
									ProjectionFactory.getInstance().setFullDomeSettings(
											paramsNode.has("Coverage")? (float)paramsNode.getDouble("Coverage") : FullDomeProjectionSettings.DEFAULT_COVERAGE,
											paramsNode.has("Tilt")? (float)paramsNode.getDouble("Tilt") : FullDomeProjectionSettings.DEFAULT_TILT,											
											paramsNode.has("Heading")? (float)paramsNode.getDouble("Heading") : FullDomeProjectionSettings.DEFAULT_HEADING,
													paramsNode.has("Slices")? paramsNode.getInt("Slices") : FullDomeProjectionSettings.DEFAULT_SLICES,
											paramsNode.has("Stacks")? paramsNode.getInt("Stacks") : FullDomeProjectionSettings.DEFAULT_STACKS
									);
								}
								
								break;
							case "VrPlayer.Projections.Cylinder.CylinderProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_CYLINDER;
								
								if (projectionNode.has("Params")) {
									JSONObject paramsNode = projectionNode.getJSONObject("Params");									
									ProjectionFactory.getInstance().setCylinderSettings(
											paramsNode.has("Scale")? (float)paramsNode.getDouble("Scale") : CylinderProjectionSettings.DEFAULT_SCALE,											
											paramsNode.has("Angle")? (float)paramsNode.getDouble("Angle") : CylinderProjectionSettings.DEFAULT_ANGLE,
											paramsNode.has("Slices")? paramsNode.getInt("Slices") : CylinderProjectionSettings.DEFAULT_SLICES,
											paramsNode.has("Stacks")? paramsNode.getInt("Stacks") : CylinderProjectionSettings.DEFAULT_STACKS
									);
								}
								
								break;
							case "VrPlayer.Projections.Sphere.SphereProjection":
								mProjectionMode = ProjectionFactory.PROJECTION_SPHERE;
								
								if (projectionNode.has("Params")) {
									JSONObject paramsNode = projectionNode.getJSONObject("Params");									
									ProjectionFactory.getInstance().setSphereSettings(
											paramsNode.has("Width")? (float)paramsNode.getDouble("Width") : SphereProjectionSettings.DEFAULT_WIDTH,
											paramsNode.has("Height")? (float)paramsNode.getDouble("Height") : SphereProjectionSettings.DEFAULT_HEIGHT,
											paramsNode.has("Depth")? (float)paramsNode.getDouble("Depth") : SphereProjectionSettings.DEFAULT_DEPTH,
											paramsNode.has("Slices")? paramsNode.getInt("Slices") : SphereProjectionSettings.DEFAULT_SLICES,
											paramsNode.has("Stacks")? paramsNode.getInt("Stacks") : SphereProjectionSettings.DEFAULT_STACKS
									);
								}
								
								break;
							}
						}
					}
					
					// Stereo mode
					if (mediaNode.has("StereoMode")) {
						String stereoMode = mediaNode.getString("StereoMode");
						// Unknown stereo modes leave the format unchanged.
						switch(stereoMode) {
						case "SideBySide":
							mFormatMode = Projection.FORMAT_SIDE_BY_SIDE;
							break;
						case "Mono":
							mFormatMode = Projection.FORMAT_MONO;
							break;
						case "OverUnder":
							mFormatMode = Projection.FORMAT_OVER_UNDER;
							break;
						}
					}
				}
				
				if (rootNode.has("Device")) {
					JSONObject deviceNode = rootNode.getJSONObject("Device");
					
					// Field of view
					if (deviceNode.has("FieldOfView")) {
						// The field of view is passed to the renderer as it appears in the preset.
						mVrView.getRenderer().setFov(deviceNode.getInt("FieldOfView"));
					}
				}							
				
				// Apply changes
				updateProjection();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}

	/**
	 * Starts playback only when media is prepared; the time is shown at once and then refreshed
	 * every 100 ms.
	 */
	public void play() {
		if (mIsReady) {			
			mMediaPlayer.start();
	        updateMediaTime();
	        myHandler.postDelayed(UpdateMediaTime, 100);
			playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
		}
	}

	/**
	 * Steps back SEEK_STEP; if that would go before the start nothing happens, so at 20 s a 30 s
	 * rewind is ignored rather than jumping to 0.
	 */
	public void rewind() {
		if (mIsReady) {
			int pos = mMediaPlayer.getCurrentPosition() - SEEK_STEP;
			if (pos >= 0) {
				mMediaPlayer.seekTo(pos);
			}
		}
	}
	
	/**
	 * Steps forward SEEK_STEP only while the target stays within the duration; at 80 s of 100 s
	 * the 110 s target is ignored.
	 */
	public void fastforward() {
		if (mIsReady) {
			int pos = mMediaPlayer.getCurrentPosition() + SEEK_STEP;
			if (pos <= mMediaPlayer.getDuration()) {
				mMediaPlayer.seekTo(pos);
			}
		}
	}
	
	/**
	 * At the first entry the index wraps to the last only when mLoop is set; otherwise the same
	 * entry is loaded again from the start.
	 */
	public void previous(View view) {
		if (mQueue != null && mQueue.length > 0) {

			// Select previous item in the playlist, otherwise stay on the same one
			if (mSourceIndex > 0) {
				mSourceIndex--;
			} else if (mLoop) {
				mSourceIndex = mQueue.length - 1;
			}
			
			// Load source
			loadSource(mQueue[mSourceIndex]);
		}
	}
	
	/**
	 * At the last entry the index wraps to 0 only when mLoop is set; otherwise the last entry is
	 * loaded again.
	 */
	public void next(View view) {
		if (mQueue != null && mQueue.length > 0) {
			// Select next item in the playlist, otherwise stay on the same one
			if (mSourceIndex < mQueue.length - 1) {
				mSourceIndex++;
			} else if (mLoop) {
				mSourceIndex = 0;
			}
			
			// Load source
			loadSource(mQueue[mSourceIndex]);
		}
	}
	
	/**
	 * Adds VOLUME_STEP and clamps to MAX_VOLUME; for example 97 becomes 100.
	 */
	public void raiseVolume() {
		if (mCurrentVolume + VOLUME_STEP < MAX_VOLUME) {
			mCurrentVolume += VOLUME_STEP;
		} else {
			mCurrentVolume = MAX_VOLUME;
		}
		
		updateVolume();
	}
	
	/**
	 * Subtracts VOLUME_STEP and clamps to 0; for example 3 becomes 0.
	 */
	public void decreaseVolume() {
		if (mCurrentVolume - VOLUME_STEP > 0) {
			mCurrentVolume -= VOLUME_STEP;
		} else {
			mCurrentVolume = 0;
		}
		
		updateVolume();
	}
	
	/**
	 * Maps the 0 to 100 scale to a gain with a log curve: 95 gives attenuation log 5 / log 100 ≈
	 * 0.35 and gain ≈ 0.65, 100 gives gain 1, and 0 gives gain 0.
	 */
	private void updateVolume() {
		// While no media is ready only mCurrentVolume changes; the player gain is set on the next
		// volume change after preparation.
		if (mIsReady) {
			// Logarithmic volume curve
			float attenuation=(float)(Math.log(Math.max(1, MAX_VOLUME-mCurrentVolume))/Math.log(MAX_VOLUME));
			mMediaPlayer.setVolume(1-attenuation, 1-attenuation);
		}
	}
	
	/**
	 * Pauses the player, shows the time once, stops the refresh loop and switches the button to
	 * the play icon.
	 */
	public void pause() 
	{
		mMediaPlayer.pause();
        updateMediaTime();
        myHandler.removeCallbacks(UpdateMediaTime);
        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
	}	
	
	/**
	 * Used at the end of media when looping is off: the player returns to position 0 and stays
	 * paused.
	 */
	public void restart() 
	{
		mMediaPlayer.seekTo(0);
		pause();
	}
	
	/**
	 * Returns the player to idle and clears everything tied to the old media; the playlist itself
	 * is kept.
	 */
	public void reset() 
	{
		// Cleared first so the refresh loop and controls stop using the player while it is being
		// reset.
		mIsReady = false;
		mMediaPlayer.reset();
		
		// Subtitles
		clearSubtitles();
		
		// Hide UI
		setMediaNavIsVisible(false);
		
		// Clear displayed media time
		updateMediaTime(0, 0);
		
		// Default case
		playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
	}
	
	/**
	 * Records whether the media was playing before pausing, for resumeMediaPlayback.
	 */
	private void suspendMediaPlayback() {
		if (mMediaPlayer.isPlaying()) {
			mWasPlaying = true;
			pause();
		} else {
			mWasPlaying = false;
		}
	}
	
	/**
	 * Plays only if suspendMediaPlayback found the media running.
	 */
	private void resumeMediaPlayback() {
		if (mWasPlaying) {			
			play();
		}
	}
	
	/**
	 * Drops the queue, so a single opened file is not treated as part of the old playlist.
	 */
	private void clearPlaylist() {
		mSourceIndex = 0;
		mQueue = null;
		updatePlaylistNavVisiblility();
	}
	
	/**
	 * Lists the queue with the current entry checked; picking an entry loads it.
	 */
	public void showPlaylist(View view) {
		if (mQueue != null && mQueue.length > 0) {
			// Get labels
			String[] labels = new String[mQueue.length];
			for (int i = 0; i < mQueue.length; i++) {
				String current = mQueue[i];
				// Keep only the file name for non-YouTube entries
				if (!FileHelper.isYoutubeUrl(mQueue[i])) {
					current = current.substring(current.lastIndexOf("/") + 1);
				}
				
				labels[i] = current;				
			}
			
			// Create builder and show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Playlist");
		    builder.setSingleChoiceItems(labels, mSourceIndex, new DialogInterface.OnClickListener() {
			               @Override
			               public void onClick(DialogInterface dialog, int which) {
			            	   dialog.dismiss();
			            	   mSourceIndex = which;
		               		   loadSource(mQueue[which]);
		               }
		    });
		    
		    // Add cancel button
		    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		    {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.cancel();
		    	}
		    });
		    
		    // Show!
		    builder.show();
		}
	}

	/**
	 * Launches speech recognition in free-form mode; the phrases come back in onActivityResult
	 * with VOICE_RESULT.
	 */
	private void startVoiceRecognitionActivity()
	{
		if (mHasVoiceService) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "VR Player voice commands.\nSay Help for more infos.");
			startActivityForResult(intent, VOICE_RESULT);
		}
	}	

	/**
	 * Chooses between the system document chooser and the built-in file dialog according to a
	 * setting.
	 */
	private void openFile() {
		// Advanced file picker is enabled
		if (mUseAdvancedFileBrowser) {
			openFileAdvanced();
		} else {
			openFileLegacy();
		}
	}
	
	/**
	 * Built-in browser that starts in the last used folder or else in external storage.
	 */
	private void openFileLegacy()
	{
		File path = mLastSelectedDirectory;
		
        if (path == null || !path.exists())
        {
        	path = new File(Environment.getExternalStorageDirectory().toString());
        }
        
        FileDialog fileDialog = new FileDialog(this, path);
        
        fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener() {			
			@Override
			public void directorySelected(File directory) {
				// Picking a folder queues every image and video directly inside it and starts with
				// the first one.
				mLastSelectedDirectory = directory;
				// Reset the state of the player
				mSourceIndex = 0;				
				// Subfolders and other file types are skipped; entries follow the order returned
				// by listFiles.
				File[] files = directory.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return FileHelper.isImage(filename) || FileHelper.isVideo(filename);
					}
				});
				// The previous queue is kept when the folder has no matching files.
				if (files == null || files.length == 0) {
					Toast.makeText(getApplicationContext(), "There are no images or videos found in the selected folder.", Toast.LENGTH_LONG).show();
				} else {
					mQueue = new String[files.length];
					for (int i = 0; i < files.length; i++) {
						mQueue[i] = files[i].getAbsolutePath();
					}
					
					// Open first entry of the queue							
					loadSource(mQueue[mSourceIndex]);					
				}
			}
		});
        
        fileDialog.addFileListener(new FileDialog.FileSelectedListener()
        {
            @Override
            public void fileSelected(File file)
            {
            	// A single picked file replaces any playlist.
            	clearPlaylist();
                mLastSelectedDirectory = file.getParentFile();
                loadSource(file.toString());
            }
        });
        
        // Show!
        fileDialog.showDialog();
	}
	
	/**
	 * Opens the system chooser; the picked Uri is handled in onActivityResult with
	 * OPEN_FILE_RESULT.
	 */
	private void openFileAdvanced() {
		Intent target = FileUtils.createGetContentIntent();
		Intent intent = Intent.createChooser(target, "Select a file");
		startActivityForResult(intent, OPEN_FILE_RESULT);
	}
	
	/**
	 * The typed text goes to loadSource unchanged, so local paths and playlists work as well as
	 * URLs.
	 */
	private void openUrl()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Open URL");
		
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		builder.setView(input);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {		    
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	loadSource(input.getText().toString());
		    }
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});

		builder.show();
	}
	
	/**
	 * Opens settings; onActivityResult reloads them with loadConfig when the screen returns.
	 */
	public void config()
	{
		Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivityForResult(i, CONFIG_RESULT);
	}
	
	public void about()
	{
		// Remains empty when the package lookup fails.
		String version = "";
		
		// Get version
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Show dialog
		new AlertDialog.Builder(this)
			.setTitle("About")
			.setMessage("VR Player Android " + version + "\n" + "\u00A9Example Studio 2014\nAll rights reserved")
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .show();
	}
	
	// Integer settings are stored as strings
	private int getIntFromSharedPrefs(SharedPreferences sharedPrefs, String key, int defaultValue) {
		// A missing key gives defaultValue and a null string gives 0; text that is not a number
		// throws NumberFormatException, which ends the calling settings group in loadConfig.
		int value = defaultValue;		
		if (sharedPrefs.contains(key)) {
			String stringValue = sharedPrefs.getString(key, Integer.toString(defaultValue));
			value = stringValue == null ? 0 : Integer.valueOf(stringValue);
		}		
		
		return value;
	}
	
	/**
	 * Same rules as getIntFromSharedPrefs, for float values.
	 */
	private float getFloatFromSharedPrefs(SharedPreferences sharedPrefs, String key, float defaultValue) {
		float value = defaultValue;		
		if (sharedPrefs.contains(key)) {
			String stringValue = sharedPrefs.getString(key, Float.toString(defaultValue));
			value = stringValue == null ? 0 : Float.valueOf(stringValue);
		}		
		
		return value;
	}
	
	/**
	 * Saves only projection and format, as strings, so getIntFromSharedPrefs can read them back.
	 */
	private void saveConfig()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		// Saving settings
		try
		{		
		    sharedPrefs.edit().putString("projectionPref",    String.valueOf(mProjectionMode)).apply(); 
			sharedPrefs.edit().putString("formatPref", String.valueOf(mFormatMode)).apply();
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while saving app settings", e);
	    }
	}
	
	/**
	 * Each settings group sits in its own try block, so a bad value skips the rest of that group
	 * while the other groups still load.
	 */
	private void loadConfig()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		// Reading settings
		try
		{
		    mProjectionMode = getIntFromSharedPrefs(sharedPrefs, "projectionPref", ProjectionFactory.PROJECTION_PLANE);
		    mFormatMode = getIntFromSharedPrefs(sharedPrefs, "formatPref", Projection.FORMAT_MONO);					    
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading app settings", e);
	    }
	    
	    try {	    
		    // Looping and head tracking are on by default.
		    mLoop = sharedPrefs.getBoolean("loopPref", true);
		    boolean trackOrientation = sharedPrefs.getBoolean("orientationPref", true);
		    mVrView.getRenderer().setTrackOrientation(trackOrientation);
		    boolean ambilight = sharedPrefs.getBoolean("ambilightPref", false);
		    ProjectionFactory.getInstance().setAmbilight(ambilight);		    
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading general user settings", e);
	    }	    	    
	    
	    try {
	    	// FOV
		    int fov = getIntFromSharedPrefs(sharedPrefs, "fovPref", 110);		    
		    if (fov > 0 && fov < 180)
		    {
		    	mVrView.getRenderer().setFov(fov);
		    }
		    
		    // Screen mode
		    mScreenMode = getIntFromSharedPrefs(sharedPrefs, "screenModePref", 0);
		    mVrView.getRenderer().setScreenMode(mScreenMode);
		    updateSubtitlesLayout(mScreenMode);			    		    	    
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading display user settings", e);
	    }
	    
	    try {
	    	// Viewports
		    int viewportHorizontalPadding = getIntFromSharedPrefs(sharedPrefs, "viewportHorizontalPadding", 0);
		    int viewportVerticalPadding = getIntFromSharedPrefs(sharedPrefs, "viewportVerticalPadding", 0);
		    int viewportCenterPadding = getIntFromSharedPrefs(sharedPrefs, "viewportCenterPadding", 0);
		    
		    mVrView.getRenderer().setViewportsPadding(viewportHorizontalPadding, viewportVerticalPadding, viewportCenterPadding);
		    
		    // Subtitles
		    boolean displaySubtitles = sharedPrefs.getBoolean("subtitlesPref", true);
		    leftSubtitles.setVisibility(displaySubtitles ? View.VISIBLE : View.INVISIBLE);
		    rightSubtitles.setVisibility(displaySubtitles ? View.VISIBLE : View.INVISIBLE);
		    int subtitlesOffset = getIntFromSharedPrefs(sharedPrefs, "subtitlesOffsetPref", 300);
		    
		    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) leftSubtitles.getLayoutParams();
		    // Each pane gets the outer padding on its outer side and half the center padding on
		    // its inner side; a center padding of 40 gives 20 on each pane.
		    leftSubtitles.setPadding(viewportHorizontalPadding, 0, viewportCenterPadding / 2, 0);
		    // The bottom margin is the subtitle offset plus the vertical padding, for example 300
		    // + 0 with the defaults.
		    lParams.setMargins(0, 0, 0, subtitlesOffset + viewportVerticalPadding);
		    leftSubtitles.setLayoutParams(lParams);
		    
		    LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) rightSubtitles.getLayoutParams();
		    rightSubtitles.setPadding(viewportCenterPadding / 2, 0, viewportHorizontalPadding, 0);
		    rParams.setMargins(0, 0, 0, subtitlesOffset + viewportVerticalPadding);
		    rightSubtitles.setLayoutParams(rParams);
		    
		    // Size defaults to 12 and is given to setTextSize in scaled pixels.
		    int subtitlesSize = getIntFromSharedPrefs(sharedPrefs, "subtitlesSizePref", 12);
		    leftSubtitles.setTextSize(subtitlesSize);
		    rightSubtitles.setTextSize(subtitlesSize);
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading viewports and subtitles user settings", e);
	    }
	    
	    try {
	    	// Inputs: 1 = calibrate, 2 = pass through, 3 = voice recognition
	    	mDoubleTapAction = getIntFromSharedPrefs(sharedPrefs, "doubleTapPref", 1);
	    	mLongPressAction = getIntFromSharedPrefs(sharedPrefs, "longPressPref", 2);
	    	mShakeAction = getIntFromSharedPrefs(sharedPrefs, "shakePref", 3);
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading inputs user settings", e);
	    }
	    
	    try {
		    // Projections
	    	mAutoRatio = sharedPrefs.getBoolean("planeAutoRatio", true);
		    if (!mAutoRatio) {
		    	mAspectRatio = getFloatFromSharedPrefs(sharedPrefs, "planeRatio", ProjectionFactory.DEFAULT_ASPECT_RATIO);
		    }
		    
		    // Sphere
		    ProjectionFactory.getInstance().setSphereSettings(
		    		getFloatFromSharedPrefs(sharedPrefs, "sphereWidth", SphereProjectionSettings.DEFAULT_WIDTH), 
		    		getFloatFromSharedPrefs(sharedPrefs, "sphereHeight", SphereProjectionSettings.DEFAULT_HEIGHT), 
		    		getFloatFromSharedPrefs(sharedPrefs, "sphereDepth", SphereProjectionSettings.DEFAULT_DEPTH),
		    		getIntFromSharedPrefs(sharedPrefs, "sphereSlices", SphereProjectionSettings.DEFAULT_SLICES),
		    		getIntFromSharedPrefs(sharedPrefs, "sphereStacks", SphereProjectionSettings.DEFAULT_STACKS));
		    
		    // Dome
		    ProjectionFactory.getInstance().setDomeSettings(
		    		getFloatFromSharedPrefs(sharedPrefs, "domeHorizontalCoverage", DomeProjectionSettings.DEFAULT_HORIZONTAL_COVERAGE),
		    		getFloatFromSharedPrefs(sharedPrefs, "domeVerticalCoverage", DomeProjectionSettings.DEFAULT_VERTICAL_COVERAGE),
		    		getIntFromSharedPrefs(sharedPrefs, "domeSlices", DomeProjectionSettings.DEFAULT_SLICES),
		    		getIntFromSharedPrefs(sharedPrefs, "domeStacks", DomeProjectionSettings.DEFAULT_STACKS));
		    
		    // Full Dome
		    ProjectionFactory.getInstance().setFullDomeSettings(
		    		getFloatFromSharedPrefs(sharedPrefs, "fullDomeCoverage", FullDomeProjectionSettings.DEFAULT_COVERAGE),
		    		getFloatFromSharedPrefs(sharedPrefs, "fullDomeTilt", FullDomeProjectionSettings.DEFAULT_TILT),
		    		getFloatFromSharedPrefs(sharedPrefs, "fullDomeHeading", FullDomeProjectionSettings.DEFAULT_HEADING),
		    		getIntFromSharedPrefs(sharedPrefs, "fullDomeSlices", FullDomeProjectionSettings.DEFAULT_SLICES),
		    		getIntFromSharedPrefs(sharedPrefs, "fullDomeStacks", FullDomeProjectionSettings.DEFAULT_STACKS));
		    
		    // Cylinder
		    ProjectionFactory.getInstance().setCylinderSettings(
		    		getFloatFromSharedPrefs(sharedPrefs, "cylinderScale", CylinderProjectionSettings.DEFAULT_SCALE),
		    		getFloatFromSharedPrefs(sharedPrefs, "cylinderAngle", CylinderProjectionSettings.DEFAULT_ANGLE),
		    		getIntFromSharedPrefs(sharedPrefs, "cylinderSlices", CylinderProjectionSettings.DEFAULT_SLICES),
		    		getIntFromSharedPrefs(sharedPrefs, "cylinderStacks", CylinderProjectionSettings.DEFAULT_STACKS));
		    
		    // Runs after all projection settings are stored, so the rebuilt projection uses them.
		    updateProjection();	    
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading projections user settings", e);
	    }
	    
	    try {
	    	// Advanced
	    	int orientationProvider = getIntFromSharedPrefs(sharedPrefs, "orientationProviderPref", 0);
		    // Defaults to id 0, the default provider in switchOrientationProvider.
		    switchOrientationProvider(orientationProvider);
		   
		    // Advanced file browser
		    mUseAdvancedFileBrowser = sharedPrefs.getBoolean("advancedFileBrowserPref", false);
		    
		    // Mirror mode
		    if (mOrientationProvider != null) {		    
		    	// Mirror mode is applied after the provider switch, so it reaches the provider
		    	// that was just created.
		    	mOrientationProvider.setFlipX(sharedPrefs.getBoolean("mirrorModePref", false));
		    }
	    } catch (Exception e) {
	    	Log.e(TAG, "Error while loading advanced user settings", e);
	    }
	    
	}
	
	/**
	 * With auto ratio on, 1920 x 1080 gives 1.777…; a zero width or height falls back to the
	 * default ratio; with auto ratio off nothing changes.
	 */
	private void updateAspectRatio(int width, int height)
	{
		if (mAutoRatio)
		{
			if (width != 0 && height != 0)
			{
        		mAspectRatio = (float) width / height;
	        }
	        else
	        {
	        	mAspectRatio = ProjectionFactory.DEFAULT_ASPECT_RATIO;
	        }
		}		
	}
	
	/**
	 * Updates the projection and format icons and then hands mode, format, ratio and pass-through
	 * to the view in one call.
	 */
	private void updateProjection() {
		// Change projection button background
		switch (mProjectionMode) {
		// Unknown modes keep the previous icon, but they are still passed to the view.
		case ProjectionFactory.PROJECTION_PLANE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_plane);
			break;
		case ProjectionFactory.PROJECTION_SPHERE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_sphere);
			break;
		case ProjectionFactory.PROJECTION_DOME:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_dome);
			break;
		case ProjectionFactory.PROJECTION_FULL_DOME:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_full_dome);
			break;
		case ProjectionFactory.PROJECTION_CUBE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_cube);
			break;
		case ProjectionFactory.PROJECTION_CYLINDER:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_cylinder);
			break;
		}
		// Change format button background
		switch (mFormatMode) {
		case Projection.FORMAT_MONO:
			formatButton.setBackgroundResource(R.drawable.vrp_format_mono);
			break;
		case Projection.FORMAT_SIDE_BY_SIDE:
			formatButton.setBackgroundResource(R.drawable.vrp_format_side_by_side);
			break;
		case Projection.FORMAT_OVER_UNDER:
			formatButton.setBackgroundResource(R.drawable.vrp_format_over_under);
			break;
		}
		// Change projection
		mVrView.setProjection(mProjectionMode, mFormatMode, mAspectRatio, mPassThrough);
	}
	
	/**
	 * Asks before closing; "Yes" finishes the activity.
	 */
	private void exit()
	{
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    
	    alertDialog.setPositiveButton("Yes",
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            VrPlayerActivity.this.finish();
	            }
	    });
	    
	    // A null listener makes "No" only close the dialog.
	    alertDialog.setNegativeButton("No", null);
	    
	    alertDialog.setMessage("Do you want to exit?");
	    alertDialog.setTitle("VR Player");
	    alertDialog.show();
	}
	
	/**
	 * Reads the player's position and duration; a negative duration shows both as 0.
	 */
	private void updateMediaTime()
	{
        startTime = mMediaPlayer.getCurrentPosition();
        finalTime = mMediaPlayer.getDuration();
                
        if (finalTime < 0)
        {
        	startTime = finalTime = 0;
        }
        
        updateMediaTime(startTime, finalTime);
	}
	
	/**
	 * Position and duration are in milliseconds; for example 125000 ms sets the seekbar maximum to
	 * 125000.
	 */
	private void updateMediaTime(double startTime, double finalTime)
	{		
        seekbar.setMax((int) finalTime);
        
        endTimeField.setText(FormatHelper.getTimeString(finalTime));
        startTimeField.setText(FormatHelper.getTimeString(startTime));

        seekbar.setProgress((int)startTime);
	}
	
	/**
	 * Turns a path into a Uri: streaming paths are parsed directly, YouTube pages are first
	 * resolved to a stream URL, and local paths must exist; otherwise the result is null.
	 */
	private Uri pathToUri(String path) {
		Uri uri = null;
		
		// Check if it's a URL or local file
		if (FileHelper.hasStreamingScheme(path)) {
			// Load from youtube stream
			if (FileHelper.isYoutubeUrl(path)) {
				// Get URL
				String url = null;
				
				// Resolve uri
				YouTubePageStreamUriGetter youtube = new YouTubePageStreamUriGetter(this);
		    	// Waits on the calling thread until the YouTube task returns the stream URL.
		    	youtube.execute(path);
				
				try {
					url = youtube.get();
				} catch (InterruptedException e) {
					// On failure the user sees the exception type and null is returned.
					Toast.makeText(getApplicationContext(), "InterruptedException", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (ExecutionException e) {
					Toast.makeText(getApplicationContext(), "ExecutionException", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				// Process steam URI
				if (url != null) {					
					uri = Uri.parse(url);
				}
			// Load from URL
			} else {
				uri = Uri.parse(path);
			}
		} else {
			// Support file scheme
			if (path.startsWith("file://")) {
				path = URI.create(path).getPath();
			}
			
			// Load from file
			File myFile = new File(path);
			
			// Process file
			if (myFile.exists()) {
				uri = Uri.fromFile(myFile);
			} else {
				// A missing file only logs here; loadSource shows the message to the user.
				Log.e(TAG, "File not found: " + path);
			}
		}			
		
		return uri;
	}

	
}
