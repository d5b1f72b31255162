/*
 * Base for the user-action tests: it runs BrowserActivity under Robolectric and acts on it as a
 * user would. start builds the activity and stores controller and activity, which the other
 * helpers read. make creates files under home, the external storage folder, before start lists
 * them. idle runs what is posted to the main looper, while finishTasks also waits for the
 * AsyncTask pool to drain, so tests call it after any action that works in the background. item
 * lays out a grid row so it can be tapped or dragged, and drop feeds drag events straight to the
 * listener registered on a view.
 */
package com.welderio;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welderio.adapters.RvAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts BrowserActivity as Robolectric does and acts on it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserActionTest {

    /**
     * Robolectric gives each test a different external storage folder, which is why the
     * FileProvider cache is cleared before each test.
     */
    protected final String home = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set by start; tests that recreate the activity reassign activity from this controller.
     */
    protected ActivityController<BrowserActivity> controller;
    protected BrowserActivity activity;

    /** FileProvider keeps its roots in a static cache, but each test has another external storage folder. */
    @Before
    public void forgetFileProviderRoots() {
        // The cache is a private static field, so it is reached by reflection.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected BrowserActivity start() {
        // setup runs the activity through create, start and resume; each call builds a new
        // instance and replaces the previous one here.
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background work of AsyncTasks, then runs what they posted back. */
    protected static void finishTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Sleeping 20 ms lets pool threads finish, and idling inside the loop runs what they
        // posted, which may start further tasks; the loop ends only when nothing is running or
        // queued.
        do {
            Thread.sleep(20);
            idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A last idle runs what the final task posted after the pool went empty.
        idle();
    }

    protected File make(String path, boolean folder) throws IOException {
        File file = new File(home, path);
        // Parents are made first so that a nested path such as "old/inner/deep.txt" can be created
        // in one call.
        file.getParentFile().mkdirs();
        if (folder) {
            file.mkdirs();
        } else {
            // createNewFile leaves an existing file as it is.
            file.createNewFile();
        }
        return file;
    }

    protected RecyclerView grid(int id) {
        return activity.findViewById(id);
    }

    protected static RvAdapter adapter(RecyclerView grid) {
        return (RvAdapter) grid.getAdapter();
    }

    protected static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Names come in the adapter's order, which is the order the grid shows.
        for (String path : adapter(grid).getFiles()) {
            names.add(new File(path).getName());
        }
        return names;
    }

    /** The grid's row for a path, laid out. */
    protected static View item(RecyclerView grid, File file) {
        int position = adapter(grid).getPosition(file.getPath());
        grid.scrollToPosition(position);
        // The grid is measured at exactly 1080×1920 and laid out, so the row scrolled to has a
        // view holder; findViewHolderForAdapterPosition finds only rows that are laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tap(RecyclerView grid, File file) {
        item(grid, file).performClick();
        idle();
    }

    protected static String selected(RecyclerView grid) {
        int position = adapter(grid).getSelectedPosition();
        // A negative position means no selection, given as null.
        return position < 0 ? null : new File(adapter(grid).getFiles().get(position)).getName();
    }

    /** The texts of the breadcrumb buttons in a DirectoryNavigationView1. */
    protected static List<String> breadcrumb(View navigation) {
        List<String> texts = new ArrayList<>();
        ViewGroup buttons = navigation.findViewById(R.id.directory_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Only TextView children of directory_buttons are counted as breadcrumb texts.
            if (buttons.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) buttons.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** The first view of that type in a view tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, the root first; returns null when no view in the tree has
        // that type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags an item over a view and drops it there, through the drag listener the code registered. */
    protected static void drop(View target, View item) {
        Object listenerInfo = ReflectionHelpers.getField(target, "mListenerInfo");
        // View offers no getter for its drag listener, so it is read from the private listener
        // fields.
        View.OnDragListener listener = ReflectionHelpers.getField(listenerInfo, "mOnDragListener");
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // The four events form one full drag, each carrying the dragged row as its local
            // state, which is how the listener learns what was dropped.
            listener.onDrag(target, DragEventBuilder.newBuilder().setAction(action).setLocalState(item).build());
        }
        idle();
    }
}
