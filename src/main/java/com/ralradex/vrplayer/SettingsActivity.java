package com.ralradex.vrplayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the user settings. Changes are saved to the default shared preferences as they are made,
 * and the player reads them back when this activity returns.
 */
public class SettingsActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
