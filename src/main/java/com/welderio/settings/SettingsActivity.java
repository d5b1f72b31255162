package com.welderio.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.welderio.R;
import com.welderio.ThemableActivity;

/**
 * Preference screen for what Settings serves: the default directory and the theme. It is themed by
 * the same setting.
 */
public class SettingsActivity extends ThemableActivity {

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Settings serves the new values at once, so the browser sees a new theme when it resumes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Settings.updatePreferences(this);
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
