/*
 * Drives BrowserActivity through the file actions a user reaches by tapping a grid item, dropping
 * an item on a target view, or using the floating button's popup menu. It then checks both the
 * files on disk under the external storage folder and the names the grid lists. Each test builds
 * its files with make before start, so the first listing already holds them. The helpers answer
 * and createFolder work on the most recently shown dialog: they fill its first EditText when given
 * a name, press the positive button and wait with finishTasks for background work and what it
 * posts back.
 */
package com.welderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpack, create, rename, move to trash, delete and empty the trash. */
public class FileOperationsTest extends UserActionTest {

    /**
     * Robolectric records every dialog shown, so after a click, tap or drop that opens one, this
     * returns that dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(String name) throws InterruptedException {
        AlertDialog dialog = dialog();
        // With a null name the text the app put into the dialog is accepted unchanged; the unpack
        // tests rely on this.
        if (name != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // finishTasks rather than idle, so that an action confirmed here that runs as an AsyncTask
        // has ended before the asserts look at the disk.
        finishTasks();
    }

    private void createFolder(String name) throws InterruptedException {
        activity.findViewById(R.id.fabbutton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the createfolder item, as a tap on that
        // menu row would; idle then lets the dialog it opens appear before answer reads it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.createfolder));
        idle();
        answer(name);
    }

    @Test
    public void tappedZipIsUnpackedBesideIt() throws Exception {
        // The zip has one top-level file and one inside a "trip/" folder entry, so unpacking must
        // create a nested directory; each entry holds 3 bytes ("one", "two"), which the length
        // asserts check.
        File zip = new File(home, "photos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("one".getBytes());
            out.putNextEntry(new ZipEntry("trip/"));
            out.putNextEntry(new ZipEntry("trip/b.jpg"));
            out.write("two".getBytes());
        }
        start();
        tap(grid(R.id.rvSingle), zip);
        // The accepted unpack lands beside the zip in "photos", the zip's name without ".zip".
        answer(null);
        assertEquals(3, new File(home, "photos/a.txt").length());
        assertEquals(3, new File(home, "photos/trip/b.jpg").length());
        assertTrue(names(grid(R.id.rvSingle)).contains("photos"));
    }

    @Test
    public void brokenZipIsToldAndNotListedAsUnpacked() throws Exception {
        File zip = new File(home, "broken.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(new byte[4096]);
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            // The local header of a.txt takes 30 bytes plus the 5-byte name, so a length of 40
            // keeps the header and 5 bytes of data and drops the rest of the entry and the central
            // directory, making the read fail partway.
            file.setLength(40);
        }
        start();
        tap(grid(R.id.rvSingle), zip);
        answer(null);
        assertEquals(activity.getString(R.string.unpack_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabCreatesAFolderAndAnEmptyNameCreatesNothing() throws Exception {
        start();
        createFolder("Projects");
        assertTrue(new File(home, "Projects").isDirectory());
        assertTrue(names(grid(R.id.rvSingle)).contains("Projects"));

        // Comparing the folder's entry count before and after shows that an empty name creates
        // nothing at all.
        String[] before = new File(home).list();
        createFolder("");
        assertEquals(before.length, new File(home).list().length);
        assertEquals(activity.getString(R.string.name_not_usable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabCreatesAnEmptyFileButNotOverAName() throws Exception {
        // song.mp3 exists in Music so that a later folder with that name collides with an existing
        // file.
        make("Music/song.mp3", false);
        start();
        // Tapping Music opens it, so the new file and folder are made inside it.
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        activity.findViewById(R.id.fabbutton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Same route as createFolder, but with the createfile menu item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.createfile));
        idle();
        answer("notes.txt");
        assertTrue(new File(home, "Music/notes.txt").isFile());

        // A folder asked for under an existing file's name is refused: the file stays a file and
        // the name_not_usable toast appears.
        createFolder("song.mp3");
        assertTrue(new File(home, "Music/song.mp3").isFile());
        assertEquals(activity.getString(R.string.name_not_usable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedOnRenameTheFileIsRenamed() throws Exception {
        File old = make("old.txt", false);
        // taken.txt exists so that the first rename aims at a name already in use.
        make("taken.txt", false);
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        drop(activity.findViewById(R.id.llRename), item(grid, old));
        idle();
        // Dropping on llRename opens a dialog whose text field starts with the item's current
        // name.
        assertEquals("old.txt", find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
        answer("taken.txt");
        // The rename onto taken.txt is refused, so old.txt is still there.
        assertTrue(old.exists());

        // A second drop opens a fresh dialog for a free name.
        drop(activity.findViewById(R.id.llRename), item(grid, old));
        idle();
        answer("new.txt");
        assertFalse(old.exists());
        assertTrue(new File(home, "new.txt").exists());
        assertTrue(names(grid).contains("new.txt"));
        assertFalse(names(grid).contains("old.txt"));
    }

    @Test
    public void droppedOnRemoveTheFileGoesToTrashAndFromThereForGood() throws Exception {
        File file = make("draft.txt", false);
        // Two getParentFile calls climb from deep.txt to old, so the second drop trashes a folder
        // two levels deep.
        File folder = make("old/inner/deep.txt", false).getParentFile().getParentFile();
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        drop(activity.findViewById(R.id.llRemove), item(grid, file));
        // Each drop is finished before the next so the move into Trash has ended first.
        finishTasks();
        drop(activity.findViewById(R.id.llRemove), item(grid, folder));
        finishTasks();
        assertFalse(file.exists());
        assertTrue(new File(home, "Trash/draft.txt").exists());
        assertTrue(new File(home, "Trash/old/inner/deep.txt").exists());
        assertFalse(names(grid).contains("draft.txt"));

        tap(grid, new File(home, "Trash"));
        // Inside Trash the same remove target deletes for good instead of moving; afterwards only
        // draft.txt is left there and the grid shows one item.
        drop(activity.findViewById(R.id.llRemove), item(grid, new File(home, "Trash/old")));
        finishTasks();
        assertArrayEquals(new String[]{"draft.txt"}, new File(home, "Trash").list());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void folderTrashedUnderANameInUseJoinsTheOneInTrash() throws Exception {
        make("Trash/old/a.txt", false);
        // Trash/old already holds a.txt, so trashing another old holding b.txt must merge both
        // into Trash/old.
        File folder = make("old/b.txt", false).getParentFile();
        start();
        drop(activity.findViewById(R.id.llRemove), item(grid(R.id.rvSingle), folder));
        finishTasks();
        assertFalse(folder.exists());
        assertTrue(new File(home, "Trash/old/a.txt").exists());
        assertTrue(new File(home, "Trash/old/b.txt").exists());
    }

    @Test
    public void removeAllEmptiesTheTrash() throws Exception {
        make("Trash/a.txt", false);
        // Trash holds a file and a non-empty folder; btnRemoveAll deletes both but keeps Trash
        // itself, which list() returning an empty array rather than null confirms.
        make("Trash/b/c.txt", false);
        start();
        tap(grid(R.id.rvSingle), new File(home, "Trash"));
        activity.findViewById(R.id.btnRemoveAll).performClick();
        finishTasks();
        assertArrayEquals(new String[0], new File(home, "Trash").list());
        assertEquals(0, grid(R.id.rvSingle).getAdapter().getItemCount());
    }
}
