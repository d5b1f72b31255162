/*
 * Base for file browser fragments that show two file lists, indexed 0 and 1 and called adapter
 * ids. Clicks arrive through fileClickAction, which records the list's scroll state and then calls
 * navigateTo for a directory or listItemAction for a file. navigateTo stores the path in the
 * static currentPath array and calls the subclass hooks updateListAdapter and onNavigateToDir.
 * onBackPressed walks up from the focused list's path, and nested listeners handle renaming,
 * moving to trash, dragging on long click and showing an underline while a list scrolls. onCreate
 * must run before any click, since it creates the per-list state queues.
 */
package com.welderio.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.welderio.BrowserActivity;
import com.welderio.R;
import com.welderio.adapters.RvAdapter;
import com.welderio.dialogs.RenameDialog;
import com.welderio.dialogs.UnpackDialog;
import com.welderio.settings.Settings;
import com.welderio.tasks.DeleteTask;
import com.welderio.tasks.PasteTaskExecutor;
import com.welderio.utils.ClipBoard;
import com.welderio.utils.SimpleUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;

public abstract class AbstractBrowserFragment extends UserVisibleHintFragment implements PopupMenu.OnMenuItemClickListener {

    public interface UnderlinableInterface {

        void setUnderlineVisibility(int visibility);
    }


    public interface OnUpdatePathListener {

        void onUpdatePath(String newPath);
    }


    public final static String EXTRA_DIR = "extra_dir";

    public final static String EXTRA_FOCUS_ID = "focus_id";

    public final static String EXTRA_SEARCHED_FILES = "extra_search";

    public final static String EXTRA_SELECTED_POSITION = "selected_position";

    /**
     * Static and shared by every instance, one path per list id; both start at the default
     * directory and outlive any single fragment.
     */
    public static String[] currentPath = { Settings.getDefaultDir(), Settings.getDefaultDir() };

    /**
     * Id of currently active RecycleView/RecycleViewAdapter pair.
     */
    protected int focusedRvId;

    /**
     * One queue per list id, filled by fileClickAction with the scroll state before each click is
     * handled; the queues are created in onCreate.
     */
    protected Queue<Parcelable>[] lastState = new Queue[2];

    /**
     * Cleared by the first back press at the default directory so the next press finishes the
     * activity; every navigateTo sets it again.
     */
    protected boolean useBackKey = true;

    private Activity activity;

    /**
     * focusedRvId switches to the clicked list first, so navigation, the unpack dialog in
     * listItemAction and later back presses act on that list.
     */
    protected Action3<String, Integer, Parcelable> fileClickAction = (filePath, adapterId, layoutManager) -> {
        focusedRvId = adapterId;
        // save current position to queue
        lastState[adapterId].add(layoutManager);

        File file = new File(filePath);
        if (file.isDirectory()) {
            navigateTo(filePath, adapterId);
        } else {
            listItemAction(file);
        }
    };

    private FragmentManager fm;

    private RvAdapter mainAdapter;

    /**
     * Static, created once on the main looper of the first activity that reaches
     * onActivityCreated.
     */
    private static Handler sHandler;

    private Action2<UnderlinableInterface, Integer> underlineOnScroll = (iface, state) -> {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                iface.setUnderlineVisibility(View.INVISIBLE);
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                // fall through
            case RecyclerView.SCROLL_STATE_SETTLING:
                iface.setUnderlineVisibility(View.VISIBLE);
                break;
        }
    };


    /**
     * Starts a drag that carries the pressed view itself as local state with empty clip data, and
     * hides that view while it is dragged; returning true consumes the long click so no regular
     * click follows.
     */
    public final class DragOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            v.setVisibility(View.INVISIBLE);

            return true;
        }
    }


    /**
     * Forwards each scroll state change to underlineOnScroll, so the given UnderlinableInterface
     * shows its underline while dragging or settling and hides it when idle.
     */
    protected class ScrollChangeListener extends RecyclerView.OnScrollListener {

        private UnderlinableInterface iface;


        public ScrollChangeListener(UnderlinableInterface iface) {

            this.iface = iface;
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            underlineOnScroll.call(iface, newState);
        }
    }


    public class RenameFileListener implements Action1<String> {

        /**
         * Creates a RenameDialog for the given file path.
         * --RenameDialog is responsible for file renaming.
         *
         * @param localFilePath path of the file to rename
         */
        @Override
        public void call(String localFilePath) {

            DialogFragment newFragment = RenameDialog.instantiate(localFilePath);
            newFragment.show(getActivity().getFragmentManager(), BrowserActivity.TAG_DIALOG);
        }
    }


    public class TrashBinIntersectListener implements Action1<String>{

        /** Listener notified with the new location after an item was moved to trash. */
        private Action1<String> onMoveToTrash;


        public TrashBinIntersectListener(Action1<String> onMove) {

            this.onMoveToTrash = onMove;
        }


        /**
         * Deletes the file from the file system if the current directory is the trash bin
         * directory and moves it to the trash bin folder otherwise.
         *
         * @param locFilePath path of the file to remove
         */
        @Override
        public void call(String locFilePath) {

            // The check uses the focused list's path, so the outcome depends on which list was
            // last clicked.
            if(currentPath[focusedRvId].endsWith(BrowserActivity.TRASH)) {
                // perform delete task
                DeleteTask dTask = new DeleteTask(getActivity());
                dTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locFilePath);
            }
            else {
                // perform paste task
                ClipBoard.cutMove(new String[]{locFilePath});

                // define path to trash bin folder
                String destPath = Settings.getDefaultDir() + "/" + BrowserActivity.TRASH;

                PasteTaskExecutor ptc = new PasteTaskExecutor(getActivity(), destPath);
                // notify listener with the new location
                ptc.start(location -> onMoveToTrash.call(location));
            }
        }
    }


    public RvAdapter getMainAdapter() {

        return mainAdapter;
    }


    public void setMainAdapter(RvAdapter adapter) {

        mainAdapter = adapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The instance is retained across configuration changes, so the queues made here persist
        // with it.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        lastState[0] = new ConcurrentLinkedQueue<>();
        lastState[1] = new ConcurrentLinkedQueue<>();

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        fm = getFragmentManager();

        if (sHandler == null)
            sHandler = new Handler(activity.getMainLooper());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getRootView(), container, false);
        // initialize
        focusedRvId = 0;
        // Each new view starts with list 0 focused, before initList lets the subclass build its
        // lists.
        initList(view);
        initFab(view);

        return view;
    }


    @Override
    protected void onVisible() {

    }


    @Override
    protected void onInvisible() {

    }


    /**
     * Attempts to load directory with "dirPath" path.
     *
     * @param dirPath - directory path to navigate to. If it's a file, it is handled by listItemAction
     *                  and the default directory is loaded.
     * @param adId    - used to identify which adapter to select.
     */
    protected void initDirectory(String dirPath, int adId) {

        String path;

        // A missing path, a path that throws, or a file all fall back to the default directory; a
        // file is also opened first through listItemAction.
        try {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                path = dir.getAbsolutePath();
            }
            else if (dir.exists() && dir.isFile()) {
                listItemAction(dir);
                path = Settings.getDefaultDir();
            }
            else {
                path = Settings.getDefaultDir();
            }
        }
        catch (Exception e) {
            path = Settings.getDefaultDir();
        }

        File dir = new File(path);

        // Navigation happens only if the chosen path, even the default directory, exists as a
        // directory; otherwise nothing is loaded.
        if (dir.exists() && dir.isDirectory()) {
            navigateTo(dir.getAbsolutePath(), adId);
        }
    }


    public abstract int getRootView();


    public abstract void initList(View view);


    public abstract void updateListAdapter(String path, int adId);


    protected void onCurrentPathChange() {

    }


    public void navigateTo(String path, int adId) {

        // The path is stored before onCurrentPathChange and updateListAdapter run, so both see the
        // new value; resetting useBackKey cancels a pending press-again-to-quit state.
        currentPath[adId] = path;
        onCurrentPathChange();
        if (!useBackKey) {
            useBackKey = true;
        }
        updateListAdapter(path, adId);

        onNavigateToDir(path, adId);
    }


    public abstract void onNavigateToDir(String path, int adId);


    public void onCreateFile(String fileName) {

    }


    public void onDeleteFile(String fileName) {

        // Recreates the trash folder under the default directory when the deleted name ends with
        // the trash folder name; mkdir creates only that last level.
        if (fileName.endsWith(BrowserActivity.TRASH)) {
            File f = new File(Settings.getDefaultDir() + "/" + BrowserActivity.TRASH);
            if (!f.exists()) {
                f.mkdir();
            }
        }
    }


    public void onRenameFile(String filePath) {

    }


    public void onExtractFile(String path) {

    }


    public void onPasteFile(String filePath) {

    }


    public void listItemAction(File file) {

        // Archives open an unpack dialog aimed at the focused list; other files go to
        // SimpleUtils.openFile.
        if (SimpleUtils.isSupportedArchive(file)) {
            DialogFragment dialog = UnpackDialog.instantiate(file, focusedRvId);
            dialog.show(fm, BrowserActivity.TAG_DIALOG);
        }
        else{
            SimpleUtils.openFile(activity, file);
        }
    }


    public void onRemoveAllClick() {

        // Uses list 0's path if it ends with the trash name, otherwise list 1's, and DeleteTask
        // receives that directory path.
        String path = currentPath[0].endsWith(BrowserActivity.TRASH) ? currentPath[0] : currentPath[1];

        DeleteTask task = new DeleteTask(getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }


    /**
     * Navigates to the parent directory; at the default directory the first press shows a hint
     * and the second one finishes the activity.
     *
     * @return false if the back press was not consumed by navigation
     */
    public boolean onBackPressed() {

        boolean handled = true;
        // At /default/a/b, back goes to /default/a. At the default directory the first press shows
        // a hint and returns false, and the second finishes the activity. The filesystem root,
        // reached above the default directory, has no parent: there the key does nothing.
        if (useBackKey && !currentPath[focusedRvId].equals(Settings.getDefaultDir())) {
            File file = new File(currentPath[focusedRvId]);
            if (file.getParent() != null) {
                navigateTo(file.getParent(), focusedRvId);
                // The path just left, e.g. /default/a/b after moving to /default/a, is passed to
                // the subclass hook.
                restorePreviousStateOnBackPressed(file.getPath());
            }
        }
        else if (useBackKey && currentPath[focusedRvId].equals(Settings.getDefaultDir())) {
            Toast.makeText(getActivity(), getString(R.string.pressbackagaintoquit), Toast.LENGTH_SHORT).show();
            useBackKey = false;
            handled = false;
        }
        else if (!useBackKey && currentPath[focusedRvId].equals(Settings.getDefaultDir())) {
            getActivity().finish();
            handled = false;
        }

        return handled;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }


    public void openPath(String path, int adId) {

        navigateTo(path, adId);
    }


    public abstract void restorePreviousStateOnBackPressed(String path);


    protected void initFab(final View view) { }


    protected void setSelection(RecyclerView recyclerView, RvAdapter adapter, String filePath) {

        // Scrolls only when filePath is in the adapter; unlike setHighlight it leaves the
        // selection alone.
        int position = adapter.getPosition(filePath);

        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
    }


    protected int setHighlight(RvAdapter adapter, String filePath) {

        // A missing path gives -1, which matches no row, so the highlight is cleared and -1 is
        // returned.
        int position = adapter.getPosition(filePath);
        adapter.setSelection(position);

        return position;
    }
}
