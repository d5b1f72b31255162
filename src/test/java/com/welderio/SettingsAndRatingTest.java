/*
 * Checks how changes on the settings screen reach a running BrowserActivity, and when the rating
 * prompt appears. settingsScreen builds SettingsActivity and takes its PreferenceFragment from
 * android.R.id.content. Setting a preference value through it stores the value as the preference's
 * own dialog would. The rating test calls start several times and moves the main looper's clock
 * forward, because the prompt depends on how many times the browser has started and appears only
 * after a delay.
 */
package com.welderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.settings.Settings;
import com.welderio.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Settings with the theme switch, and the rating prompt. */
public class SettingsAndRatingTest extends UserActionTest {

    private static PreferenceFragment settingsScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen places its fragment in the content view.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void darkThemeChosenInSettingsRestartsTheBrowserInIt() {
        start();
        // The theme changes while the browser is paused, as it is while the settings screen is in
        // front, so the check on resume is what triggers the restart.
        controller.pause();
        // What the theme list's dialog does with a choice.
        ((ListPreference) settingsScreen().findPreference(Settings.PREF_THEME)).setValue("dark");
        controller.resume();

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // Building a fresh activity from the restart intent shows the theme it starts with;
        // getThemeResId is reached by reflection.
        BrowserActivity again = Robolectric.buildActivity(BrowserActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Dark, (int) ReflectionHelpers.callInstanceMethod(again, "getThemeResId"));
    }

    @Test
    public void changedPreferenceReloadsTheSinglePaneOnItsOwnFolder() throws Exception {
        make("Music/song.mp3", false);
        start();
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        AbstractBrowserFragment.currentPath[1] = home; // as at a first start; tests share the static
        ((EditTextPreference) settingsScreen().findPreference(Settings.PREF_DEFAULT_DIR)).setText(home + "/Movies");

        // Changing the default folder leaves the single pane on Music instead of moving it to
        // Movies; currentPath[0] holds the single (upper) pane's folder.
        assertEquals(home + "/Music", AbstractBrowserFragment.currentPath[0]);
        assertEquals("song.mp3", names(grid(R.id.rvSingle)).get(0));
    }

    @Test
    public void ratingPromptComesFromTheThirdStartUntilRated() {
        start();
        start();
        // After two starts, five seconds of main-looper time show no prompt yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());

        start();
        // The third start brings the prompt within those five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.do_you_like),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        RatingBar stars = find(prompt.getWindow().getDecorView(), RatingBar.class);
        assertEquals(5, stars.getNumStars());
        stars.setRating(5);
        // Five stars and the positive button open the store page for the app's package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.welderio",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        ShadowDialog.reset();
        // Once rated, a later start shows no prompt.
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
