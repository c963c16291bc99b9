package org.fenbelia.studios.customimagedice.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.fenbelia.studios.customimagedice.R;

/**
 * Shows R.xml.preferences; the roll and draw screens read the values through PreferenceManager.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
