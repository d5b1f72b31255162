/*
 * Submits queries through the toolbar's SearchView, taken from SearchViewHolder, and checks the
 * progress dialog, the grid of matches and the toast that reports the count. The search runs in
 * the background as an AsyncTask, so each test calls finishTasks before reading the results. One
 * test rotates the activity mid-search and checks that the dialog and results reach the new
 * activity.
 */
package com.welderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.welderio.views.SearchViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Search from the toolbar. */
public class SearchTest extends UserActionTest {

    private SearchView searchView() {
        return ((SearchViewHolder) activity.findViewById(R.id.svHolder)).getSearchView();
    }

    @Test
    public void submittedQueryShowsTheMatchesBelowTheFolder() throws Exception {
        // The names differ in case, one match is a folder one level deeper, and notes.txt does not
        // match; "REPORT" finding exactly the first two shows that matching ignores case, includes
        // folders and descends into subfolders.
        make("docs/Report.txt", false);
        make("docs/old/report-2020", true);
        make("docs/notes.txt", false);
        start();
        searchView().setQuery("REPORT", true);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing on submit, before any background work has run.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        finishTasks();
        assertFalse(progress.isShowing());
        List<String> found = names(grid(R.id.rvSingle));
        // Sorted because the order of the matches is not what this test checks.
        Collections.sort(found);
        assertEquals(Arrays.asList("Report.txt", "report-2020"), found);
        assertEquals("2 files were found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationDuringASearchTakesItsDialogAlongAndShowsTheMatches() throws Exception {
        make("Report.txt", false);
        start();
        CountDownLatch searching = new CountDownLatch(1); // holds the search back until the rotation is over
        // AsyncTask.execute runs tasks one at a time through SERIAL_EXECUTOR, so this blocked
        // runnable, queued first, keeps the search waiting until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                searching.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        searchView().setQuery("report", true);
        Dialog progress = ShadowDialog.getLatestDialog();
        // recreate stands for a rotation; activity must point at the new instance so that grid
        // reads the new view tree.
        controller.recreate();
        activity = controller.get();
        // The dialog shown by the old activity does not stay showing after the recreate.
        assertFalse(progress.isShowing());

        searching.countDown();
        finishTasks();
        assertEquals(Arrays.asList("Report.txt"), names(grid(R.id.rvSingle)));
        // The toast text is built from the count as it is, so a single match still reads "1
        // files".
        assertEquals("1 files were found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryWithNoMatchLeavesTheGridAndEmptyQueryStartsNothing() throws Exception {
        make("notes.txt", false);
        start();
        RecyclerView grid = grid(R.id.rvSingle);
        List<String> shown = names(grid);
        searchView().setQuery("missing", true);
        finishTasks();
        // With no match the grid keeps the listing it showed before, and the itcouldntbefound
        // toast appears.
        assertEquals(shown, names(grid));
        assertEquals(activity.getString(R.string.itcouldntbefound), ShadowToast.getTextOfLatestToast());

        // reset clears the recorded dialog so that the null check below sees only what the empty
        // query does.
        ShadowDialog.reset();
        // An empty submit returns false and starts no search, so no progress dialog is shown.
        assertFalse(activity.onQueryTextSubmit(""));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
