/*
 * Base activity that applies the saved theme before the content is built and restarts itself when
 * the theme setting changed while it was away. From onCreate to onDestroy it listens to the
 * default SharedPreferences and, on any change, reloads both panes of currentFragment, which
 * subclasses set.
 */
package com.welderio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.settings.Settings;

public abstract class ThemableActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private int mCurrentTheme;
    protected AbstractBrowserFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        Settings.updatePreferences(this);
        // Kept so onResume can tell whether the theme changed since this instance was built.
        mCurrentTheme = Settings.getDefaultTheme();
        // setTheme must come before super.onCreate so the theme applies to every view inflated
        // afterwards.
        setTheme(mCurrentTheme);
        super.onCreate(savedInstanceState);
    }

    public AbstractBrowserFragment getCurrentFragment(){
        return currentFragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(currentFragment != null){
            currentFragment.navigateTo(AbstractBrowserFragment.currentPath[0], 0);
            currentFragment.navigateTo(AbstractBrowserFragment.currentPath[1], 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a theme picked in another activity, such as settings, while this one was paused.
        if(mCurrentTheme != Settings.getDefaultTheme())
            restart();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Starts a fresh instance of the same class with no transition animation; the new instance
     * reads the current theme in its onCreate.
     */
    protected void restart() {
        Bundle b = new Bundle();
        onSaveInstanceState(b);
        Intent intent = new Intent(this, getClass());
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public void hideKeyboard(){
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
