/*
 * Robolectric tests that start the browser activity over a prepared home folder and drive it as a
 * user would. They tap grid items, the up arrow and breadcrumbs, press the back key, use the
 * drawer, deliver the permission result and change the lifecycle. Then they check the listed
 * names, the selection, the breadcrumb, AbstractBrowserFragment.currentPath, toasts and started
 * intents. Helpers from UserActionTest make files under home, start the activity and read the
 * grid; the two local helpers send back key presses and let drawer animations finish.
 */
package com.welderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.settings.Settings;
import com.welderio.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

/** Browsing, the drawer, opening files, permissions and the ad banner. */
public class BrowserActivityTest extends UserActionTest {

    @Test
    public void listsTheDefaultDirFoldersFirstByNameWithIcons() throws Exception {
        // The names test the ordering: all folders come before files, and case is ignored, so
        // "alpha" precedes "Download" and "a.txt" precedes "B.txt".
        make("B.txt", false);
        make("a.txt", false);
        make("alpha", true);
        File picture = new File(home, "c.png");
        // These bytes become a picture file whose thumbnail is later expected to be one pixel
        // wide. That shows getFileIcon took the thumbnail path, not the type icon.
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="));
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        assertEquals(Arrays.asList("alpha", "Download", "Movies", "Music", "Pictures", "Trash", "a.txt", "B.txt", "c.png"),
                names(grid));
        // Nothing is highlighted on a fresh listing.
        assertNull(selected(grid));
        View folder = item(grid, new File(home, "alpha"));
        assertEquals("alpha", ((TextView) folder.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.ic_folder, icon(folder));
        assertEquals(R.drawable.ic_file, icon(item(grid, new File(home, "a.txt"))));
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) item(grid, picture).findViewById(R.id.ivFile)).getDrawable();
        assertEquals(1, thumbnail.getBitmap().getWidth());
        assertEquals(Arrays.asList("~ /"), breadcrumb(activity.findViewById(R.id.dnv1)));
    }

    private static int icon(View item) {
        // The drawable's shadow tells which resource it was created from, so the folder and file
        // icons can be told apart from a decoded thumbnail.
        return shadowOf(((ImageView) item.findViewById(R.id.ivFile)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAFolderListsIt() throws Exception {
        make("Music/song.mp3", false);
        start();
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        // Tapping a folder sets currentPath[0] to it, lists its contents and adds a breadcrumb
        // entry.
        assertEquals(home + "/Music", AbstractBrowserFragment.currentPath[0]);
        assertEquals(Arrays.asList("song.mp3"), names(grid(R.id.rvSingle)));
        assertEquals(Arrays.asList("~ /", "Music"), breadcrumb(activity.findViewById(R.id.dnv1)));
    }

    @Test
    public void upArrowHighlightsTheFolderLeftAndBreadcrumbsHighlightNothing() throws Exception {
        make("Music/rock/live", true);
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        tap(grid, new File(home, "Music"));
        tap(grid, new File(home, "Music/rock"));
        tap(grid, new File(home, "Music/rock/live"));
        View navigation = activity.findViewById(R.id.dnv1);
        assertEquals(Arrays.asList("~ /", "Music", "rock", "live"), breadcrumb(navigation));

        // Going up from live to rock lists rock's one entry and highlights live, the folder just
        // left.
        navigation.findViewById(R.id.ivUp).performClick();
        assertEquals(Arrays.asList("live"), names(grid));
        assertEquals("live", selected(grid));

        ViewGroup buttons = navigation.findViewById(R.id.directory_buttons);
        buttons.getChildAt(2).performClick(); // "Music"
        assertEquals(home + "/Music", AbstractBrowserFragment.currentPath[0]);
        assertEquals(Arrays.asList("rock"), names(grid));
        // A breadcrumb jump highlights nothing, unlike the up arrow.
        assertNull(selected(grid));

        ((ViewGroup) navigation.findViewById(R.id.directory_buttons)).getChildAt(0).performClick(); // "~ /"
        assertEquals(home, AbstractBrowserFragment.currentPath[0]);
        assertEquals(Arrays.asList("Download", "Movies", "Music", "Pictures", "Trash"), names(grid));
        assertNull(selected(grid));
    }

    @Test
    public void backKeyGoesUpThenAsksBeforeQuitting() throws Exception {
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        tap(grid, new File(home, "Movies"));
        // Back from Movies goes to home and highlights Movies. At home the first back only shows a
        // toast and the second finishes.
        pressBack();
        assertEquals(home, AbstractBrowserFragment.currentPath[0]);
        assertEquals("Movies", selected(grid));

        pressBack();
        assertEquals(activity.getString(R.string.pressbackagaintoquit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAtTheFilesystemRootAboveTheDefaultDirStaysThere() {
        start();
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        // The default dir, now Movies, no longer lies on the way up from Music, so back keeps
        // climbing to the filesystem root.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Settings.PREF_DEFAULT_DIR, home + "/Movies").commit();
        Settings.updatePreferences(activity);
        // At most 20 presses, so the test ends instead of looping if root is never reached.
        for (int i = 0; i < 20 && !"/".equals(AbstractBrowserFragment.currentPath[0]); i++) {
            pressBack();
        }
        assertEquals("/", AbstractBrowserFragment.currentPath[0]);
        // At "/" back neither moves nor finishes the activity.
        pressBack();
        assertEquals("/", AbstractBrowserFragment.currentPath[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotationWhileThePermissionDialogShowsKeepsOnePane() {
        start();
        // recreate rebuilds the activity as a rotation would; the new instance must hold one pane,
        // not a second one added on top.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildCount());
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        assertEquals(Arrays.asList("~ /", "Music"), breadcrumb(activity.findViewById(R.id.dnv1)));
    }

    /** Robolectric draws no frames: let the drawer's slide time pass, then take the drawing pass's step. */
    private static void slide(DrawerLayout drawerLayout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's settling, which a drawing pass would otherwise run.
        drawerLayout.computeScroll();
        idle();
    }

    private void pressBack() {
        // Both down and up are sent, as a real press would be; idle then runs what the key
        // handling posted to the main looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void drawerOpensFoldersSettingsAndExits() {
        start();
        activity.findViewById(R.id.ivBurger).performClick();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // With the drawer open, back closes it and does not finish the activity.
        pressBack();
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());

        // Drawer positions 3, 7 and 8 are expected to open Music, start SettingsActivity and exit.
        drawer.performItemClick(null, 3, 3);
        assertEquals(home + "/Music", AbstractBrowserFragment.currentPath[0]);
        drawer.performItemClick(null, 7, 7);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 8, 8);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProvider() throws Exception {
        File note = make("note.txt", false);
        start();
        tap(grid(R.id.rvSingle), note);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.welderio.fileprovider", view.getData().getAuthority());
        // text/plain comes from the .txt extension through MimeTypeMap in getMimeType.
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void fileThatNoAppOpensIsToldSo() throws Exception {
        File data = make("data.bin", false);
        start();
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which openFile catches with the cant_open_file toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(grid(R.id.rvSingle), data);
        assertEquals(activity.getString(R.string.cant_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionIsToldAndTheDefaultDirReloaded() {
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // Music is opened before the result, so the reload back to home can be seen.
        tap(grid(R.id.rvSingle), new File(home, "Music"));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(String.format(activity.getString(R.string.message_denied), request.requestedPermissions[0]),
                ShadowToast.getTextOfLatestToast());
        assertEquals(home, AbstractBrowserFragment.currentPath[0]);
    }

    @Test
    public void adBannerFollowsTheLifeCycle() {
        start();
        AdView ad = activity.findViewById(R.id.ad_view);
        assertEquals("Ad", ad.getText().toString());
        // The banner's text follows pause and resume; after destroy it is expected to be gone.
        controller.pause();
        assertEquals("Ad (paused)", ad.getText().toString());
        controller.resume();
        assertEquals("Ad", ad.getText().toString());
        controller.pause().stop().destroy();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
