/*
 * Starts PickerActivity as another app's ACTION_GET_CONTENT request for any openable type would,
 * then checks its list, its folder navigation and the result it hands back. listed reads names
 * from the ListView adapter, whose items are path strings, and tapItem clicks the row at that
 * name's index. Each test makes its files before startPicker, since the picker lists the folder
 * during setup.
 */
package com.welderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Another app picks a file. */
public class PickerActivityTest extends UserActionTest {

    /**
     * Set by startPicker; each test calls that before listed or tapItem.
     */
    private PickerActivity picker;

    private void startPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    private List<String> listed() {
        ListView list = picker.findViewById(R.id.lvPicker);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(new File((String) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tapItem(String name) {
        ListView list = picker.findViewById(R.id.lvPicker);
        // indexOf gives -1 for a name that is not listed; the tests only tap names that are shown.
        int position = listed().indexOf(name);
        list.performItemClick(null, position, position);
    }

    @Test
    public void tappedFileIsReturnedAsAContentUriWithTheReadGrant() throws Exception {
        make("docs/report.pdf", false);
        make("b.txt", false);
        make("Apps", true);
        startPicker();
        // Folders come first, Apps then docs, and the file b.txt after them.
        assertEquals(Arrays.asList("Apps", "docs", "b.txt"), listed());

        tapItem("docs");
        assertEquals(Arrays.asList("report.pdf"), listed());
        // The breadcrumb shows the root as "~ /", followed by one button per opened folder.
        assertEquals(Arrays.asList("~ /", "docs"), breadcrumb(picker.findViewById(R.id.dnvPicker)));
        tapItem("report.pdf");

        assertTrue(picker.isFinishing());
        // Tapping a file finishes the picker with RESULT_OK and a content URI from the app's
        // FileProvider authority, carrying the read grant so the calling app can open it.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        assertEquals("com.welderio.fileprovider", result.getData().getAuthority());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void breadcrumbMovesBackAndCancelReturnsNothing() throws Exception {
        make("docs/old", true);
        startPicker();
        tapItem("docs");
        tapItem("old");
        // From docs/old, ivUp goes back to docs, which lists old.
        picker.findViewById(R.id.ivUp).performClick();
        assertEquals(Arrays.asList("old"), listed());

        picker.findViewById(R.id.btnCancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
