/*
 * Sets the about layout, then fills its aboutText view with the about_text string formatted with
 * the build's version name.
 */
package org.fenbelia.studios.customimagedice.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.fenbelia.studios.customimagedice.BuildConfig;
import org.fenbelia.studios.customimagedice.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which finds no aboutText view until then.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.aboutText)).setText(getString(R.string.about_text, BuildConfig.VERSION_NAME));
    }
}
