/*
 * Drives the split view: ivSplit divides the browser into an upper pane rv1 and a lower pane rv2,
 * and ivMerge joins them back into the single grid. The tests check that a split keeps the folder,
 * the list and the selection in the upper pane, and that the lower pane starts on the home folder.
 * They also check that an item dropped on the other pane is moved into that pane's folder, while a
 * drop on its own pane changes nothing. Each pane has its own navigation view, dnvUp or dnvDown,
 * so buttons are looked up within it.
 */
package com.welderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welderio.fragments.AbstractBrowserFragment;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Split, merge, moving a file between the panes; and emptying the trash in split view. */
public class SplitViewTest extends UserActionTest {

    private void split() {
        activity.findViewById(R.id.ivSplit).performClick();
        // idle lets the new pane layout be built before the grids are looked up.
        idle();
    }

    @Test
    public void splitKeepsFolderListAndSelectionAndMergeGoesBack() throws Exception {
        make("Music/a.mp3", false);
        File b = make("Music/b.mp3", false);
        start();
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        // Tapping b.mp3 makes it the selection that the split and merge should keep.
        tap(grid(R.id.rvSingle), b);

        split();
        RecyclerView upper = grid(R.id.rv1);
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(upper));
        assertEquals("b.mp3", selected(upper));
        // currentPath[0] is the upper pane's folder, carried over from the single pane.
        assertEquals(home + "/Music", AbstractBrowserFragment.currentPath[0]);
        // The lower pane opens at home, which holds at least these three folders.
        assertTrue(names(grid(R.id.rv2)).containsAll(Arrays.asList("Download", "Music", "Trash")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivMerge).getVisibility());
        // Only one of the two buttons is visible at a time.
        assertEquals(View.GONE, activity.findViewById(R.id.ivSplit).getVisibility());

        activity.findViewById(R.id.ivMerge).performClick();
        idle();
        // After merging, the lower grid is gone from the view tree.
        assertNull(activity.findViewById(R.id.rv2));
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(grid(R.id.rvSingle)));
        assertEquals("b.mp3", selected(grid(R.id.rvSingle)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSplit).getVisibility());
    }

    @Test
    public void fileDroppedOnTheOtherPaneIsMovedThere() throws Exception {
        File song = make("Music/song.mp3", false);
        make("Music/other.mp3", false);
        start();
        tap(grid(R.id.rvSingle), new File(home, "Music"));
        split();
        RecyclerView upper = grid(R.id.rv1);
        RecyclerView lower = grid(R.id.rv2);

        drop(upper, item(upper, song));
        finishTasks();
        // Dropping on the grid the item came from moves nothing.
        assertTrue(song.exists());

        drop(lower, item(upper, song));
        finishTasks();
        assertFalse(song.exists());
        // Dropping on the lower grid moves the file into that pane's folder, home, and selects it
        // there.
        assertTrue(new File(home, "song.mp3").exists());
        assertEquals(Arrays.asList("other.mp3"), names(upper));
        assertTrue(names(lower).contains("song.mp3"));
        assertEquals("song.mp3", selected(lower));
    }

    @Test
    public void removeAllInTheLowerPaneLeavesAnEmptyTrashForLaterMoves() throws Exception {
        File song = make("Music/song.mp3", false);
        make("Trash/a.txt", false);
        make("Trash/b.txt", false);
        start();
        split();
        tap(grid(R.id.rv2), new File(home, "Trash"));
        // Both panes have a btnRemoveAll, so it is looked up within the lower pane's navigation
        // view.
        activity.findViewById(R.id.dnvDown).findViewById(R.id.btnRemoveAll).performClick();
        finishTasks();
        assertArrayEquals(new String[0], new File(home, "Trash").list());

        tap(grid(R.id.rv1), new File(home, "Music"));
        drop(activity.findViewById(R.id.dnvUp).findViewById(R.id.llRemove), item(grid(R.id.rv1), song));
        finishTasks();
        assertFalse(song.exists());
        // Trash still exists after being emptied, so a later remove can still move a file into it.
        assertTrue(new File(home, "Trash/song.mp3").exists());
    }
}
