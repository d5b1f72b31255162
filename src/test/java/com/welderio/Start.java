package com.welderio;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welderio.settings.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start, not a test (the test command leaves it out): mvn -q test -Dtest=Start -Ddir=/some/folder
 * Sets the default directory to that folder, starts BrowserActivity and then PickerActivity with
 * Robolectric as the host, and prints what each screen lists.
 */
public class Start extends UserActionTest {

    @Test
    public void showTheDefaultDir() {
        String dir = new File(System.getProperty("dir", home)).getAbsolutePath();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.PREF_DEFAULT_DIR, dir).commit();

        start();
        RecyclerView grid = grid(R.id.rvSingle);
        System.out.println("BrowserActivity: " + String.join(" ", breadcrumb(activity.findViewById(R.id.dnv1))));
        for (String path : adapter(grid).getFiles()) {
            System.out.println("  " + new File(path).getName() + (new File(path).isDirectory() ? "/" : ""));
        }

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        ListAdapter list = ((ListView) picker.findViewById(R.id.lvPicker)).getAdapter();
        System.out.println("PickerActivity:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + new File((String) list.getItem(i)).getName());
        }
    }
}
