/*
 * A single-pane file browser shows pane 0 of the shared browser state as a four-column grid, with
 * a directory navigation bar above it and a floating button for creating files and folders. The
 * factories put a directory, and optionally search results with a selected index, into the
 * arguments, which onActivityCreated applies after initList has built the list. Navigation
 * requests from the bar go through onNavigate and navigateTo, which changes only pane 0, and come
 * back through updateListAdapter and onNavigateToDir. The code shares currentPath[0], lastState[0]
 * and focusedRvId with the base class. Inside the trash folder the bar switches to its remove-all
 * mode, the button hides and file clicks are turned off.
 */
package com.welderio.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.welderio.BrowserActivity;
import com.welderio.R;
import com.welderio.adapters.RvAdapter;
import com.welderio.dialogs.CreateFileDialog;
import com.welderio.dialogs.CreateFolderDialog;
import com.welderio.views.DirectoryNavigationView1;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

public class SingleBrowserFragment extends AbstractBrowserFragment
        implements DirectoryNavigationView1.OnNavigateListener,
        DirectoryNavigationView1.OnRemoveAllClickListener {
    /**
     * Every factory call overwrites this, so it holds only the most recently created fragment.
     */
    private static SingleBrowserFragment instance;
    private DirectoryNavigationView1 dnv1;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private RvAdapter rvAdapter;

    public static SingleBrowserFragment getInstance() {
        instance = new SingleBrowserFragment();
        return instance;
    }

    public static SingleBrowserFragment initWithDir(String dir) {
        instance = new SingleBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DIR, dir);
        instance.setArguments(bundle);
        return instance;
    }
    /**
     * The list and index are applied once the directory has loaded, so the entry at that index
     * among the search results is selected and scrolled into view.
     */
    public static SingleBrowserFragment initWithDir(String dir, ArrayList<String> files, int position) {
        instance = new SingleBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DIR, dir);
        bundle.putStringArrayList(EXTRA_SEARCHED_FILES, files);
        bundle.putInt(EXTRA_SELECTED_POSITION, position);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String initialDir = "";
        ArrayList<String> searchedFiles = new ArrayList<>();
        // Defaults for when there are no arguments. With the one-directory factory, the missing
        // keys make the list read as null and the position as -1, so nothing is selected.
        int initialPosition = -1;
        if (getArguments() != null) {
            initialDir = getArguments().getString(EXTRA_DIR);
            searchedFiles = getArguments().getStringArrayList(EXTRA_SEARCHED_FILES);
            initialPosition = getArguments().getInt(EXTRA_SELECTED_POSITION, -1);
        }
        // The folder is loaded first because the searched files and the selection both act on the
        // adapter's contents.
        initDirectory(initialDir, 0);
        rvAdapter.addSearchedFiles(searchedFiles, initialDir);
        rvAdapter.setSelection(initialPosition);
        recyclerView.scrollToPosition(initialPosition);
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_single_browser;
    }

    @Override
    public void initList(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvSingle);
        // Four columns per row; scroll positions below are adapter indices, not rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setOnDragListener(new SingleDragListener());
        rvAdapter = new RvAdapter(getActivity(), 0);
        rvAdapter.setLongClickListener(new DragOnLongClickListener());
        setMainAdapter(rvAdapter);
        recyclerView.setAdapter(rvAdapter);
        rvAdapter.setFileClickAction(fileClickAction);
        dnv1 = rootView.findViewById(R.id.dnv1);
        dnv1.setOnRemoveAllClickListener(this);
        // A drop on the trash bin calls onNavigate with the current folder, which reloads pane 0
        // and highlights the dropped file's path.
        dnv1.setOnTrashBinDropListener(new TrashBinIntersectListener(file -> onNavigate(file, currentPath[0], 0)));
        dnv1.setOnRenameFileListener(new RenameFileListener());
        dnv1.addOnNavigateListener(this);
        recyclerView.addOnScrollListener(new ScrollChangeListener(dnv1));
    }

    /**
     * The single view shows pane 0 alone, so a reload of pane 1 leaves it on its own folder.
     */
    @Override
    public void navigateTo(String path, int adId) {
        if (adId == 0) {
            super.navigateTo(path, adId);
        }
    }

    @Override
    public void updateListAdapter(final String path, final int viewId) {
        rvAdapter.addFiles(path);
        recyclerView.scrollToPosition(0); // a new folder starts at the top
    }

    @Override
    public void onNavigateToDir(String path, int viewId) {
        // Creating files is not offered inside the trash folder, so the button is hidden there.
        if (!path.endsWith(BrowserActivity.TRASH)) {
            fab.show();
        }else {
            fab.hide();
        }
        // The old selection index belongs to the previous folder's listing, so it is cleared.
        rvAdapter.setSelectedPosition(-1);
        dnv1.setDirectoryButtons(path);
    }

    @Override
    protected void onCurrentPathChange() {
        // This is the same trash test as at drag end, so the bar mode and the click action stay in
        // step with the folder shown.
        if (currentPath[0].endsWith(BrowserActivity.TRASH)) {
            dnv1.setRemoveAllVisible();
            rvAdapter.setFileClickAction(null);
        } else {
            dnv1.setDirectoryButtonsVisible();
            rvAdapter.setFileClickAction(fileClickAction);
        }
    }

    @Override
    public void onNavigate(String select, String to, int viewId) {
        // The focused pane is recorded before navigating, and the highlight is set after the
        // reload so it applies to the new listing. poll removes the head of pane 0's saved layout
        // states, so each restore uses up one entry.
        focusedRvId = viewId;
        navigateTo(to, viewId);
        setHighlight(rvAdapter, select);
        if(lastState[0] != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(lastState[0].poll());
        }
    }

    @Override
    public void restorePreviousStateOnBackPressed(String filePath) {
        // Without a saved-state queue the highlight is skipped too.
        if(lastState[0] != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(lastState[0].poll());
            setHighlight(rvAdapter, filePath);
        }
    }


    @Override
    protected void initFab(View rootView) {
        fab = rootView.findViewById(R.id.fabbutton);
        fab.attachToRecyclerView(recyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(fab);
            }
        });
    }

    @Override
    public void onCreateFile(String fileName) {
        rvAdapter.addFiles(currentPath[0]);
        // Joining and then collapsing double slashes handles the root, for example "/" plus "/"
        // plus "a.txt" gives "//a.txt", then "/a.txt".
        String scrollTo = (currentPath[0] + "/" + fileName).replace("//", "/");
        int newPosition = rvAdapter.getPosition(scrollTo);
        recyclerView.scrollToPosition(newPosition);
    }

    @Override
    public void onRenameFile(String rename) {
        // A rename reloads through navigateTo, so the list is rebuilt and scrolled to the top
        // before the lookup by full path. The highlight gets the bare new name.
        navigateTo(currentPath[0], 0);
        String scrollTo = (currentPath[0] + "/" + rename).replace("//", "/");
        int newPosition = rvAdapter.getPosition(scrollTo);
        recyclerView.scrollToPosition(newPosition);
        setHighlight(rvAdapter, rename);
    }

    @Override
    public void onExtractFile(String fileName) {
        navigateTo(currentPath[0], 0);
        String scrollTo = (currentPath[0] + "/" + fileName).replace("//", "/");
        int newPosition = rvAdapter.getPosition(scrollTo);
        recyclerView.scrollToPosition(newPosition);
        setHighlight(rvAdapter, fileName);
    }

    @Override
    public void onDeleteFile(String fileName) {
        super.onDeleteFile(fileName);
        String scrollTo = (currentPath[0] + "/" + fileName).replace("//", "/");
        // The index is looked up before the reload, while the deleted entry is still listed. After
        // the reload that index holds the entry that followed it.
        int deletedElement = rvAdapter.getPosition(scrollTo);
        rvAdapter.addFiles(currentPath[0]);
        // For an index of 1 or less the scroll position is left as the reload leaves it.
        if (deletedElement > 1) {
            recyclerView.scrollToPosition(deletedElement);
        }
    }

    //FloatingActionButton stuff---------
    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        // This fragment is the click listener, so choices are handled in onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.fab_menu);
        popup.show();
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        DialogFragment dialog;
        // Unknown items return false so the popup reports them as unhandled. Both dialogs use the
        // same fragment tag.
        switch (item.getItemId()) {
            case R.id.createfile:
                dialog = new CreateFileDialog();
                dialog.show(getFragmentManager(), "tag");
                break;
            case R.id.createfolder:
                dialog = new CreateFolderDialog();
                dialog.show(getFragmentManager(), "tag");
                break;
            default: handled = false;
        }
        return handled;
    }

    /**
     * This is the list's drag listener. At drag start the bar shows its drop targets. At drag end
     * the dragged view, taken from the local state, becomes visible again and the bar goes back to
     * the mode for the current folder. Returning true at drag start keeps the later drag events
     * coming, including the end event.
     */
    public final class SingleDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    dnv1.setActionsVisible();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    View v = (View) event.getLocalState();
                    v.setVisibility(View.VISIBLE);
                    //Show directory navigation
                    if (currentPath[0].endsWith(BrowserActivity.TRASH)) {
                        dnv1.setRemoveAllVisible();
                    } else {
                        dnv1.setDirectoryButtonsVisible();
                    }
                    break;
            }
            return true;
        }
    }
}
