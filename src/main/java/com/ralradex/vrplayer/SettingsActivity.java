package com.ralradex.vrplayer;

import android.preference.PreferenceActivity;

// PLACEHOLDER: replaced by issue 7.
public class SettingsActivity extends PreferenceActivity {
}
