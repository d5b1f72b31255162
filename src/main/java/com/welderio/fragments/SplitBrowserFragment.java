/*
 * Shows two file grids as pane 0 and pane 1. Each pane has its own adapter, grid layout manager
 * and navigation bar, and all are indexed by pane id into the base class's currentPath, lastState
 * and focusedRvId. initList builds both panes and wires their listeners. onActivityCreated then
 * loads pane 0 from the fragment arguments and pane 1 from an empty path. Dragging an item onto
 * the other grid cuts it to the clipboard, pastes it into that pane's directory, and then reloads
 * both panes. The rename, paste, delete and extract callbacks reload the panes and scroll them
 * back to the affected entry.
 */
package com.welderio.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.welderio.BrowserActivity;
import com.welderio.R;
import com.welderio.adapters.RvAdapter;
import com.welderio.tasks.PasteTaskExecutor;
import com.welderio.utils.ClipBoard;
import com.welderio.views.DirectoryNavigationView1;

import java.io.File;
import java.util.ArrayList;

public class SplitBrowserFragment extends AbstractBrowserFragment implements DirectoryNavigationView1.OnNavigateListener,
        DirectoryNavigationView1.OnRemoveAllClickListener {

    /**
     * Holds the most recently built fragment; each factory call replaces it.
     */
    private static SplitBrowserFragment instance;
    private View vShadow1;
    private View vShadow2;
    private DirectoryNavigationView1 dnvUp;
    private DirectoryNavigationView1 dnvDown;
    private RvAdapter rvAdapter1;
    private RvAdapter rvAdapter2;
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    GridLayoutManager gridLayoutManager1;
    GridLayoutManager gridLayoutManager2;

    /**
     * Stores only the directory, so onActivityCreated finds no search list and uses selection
     * position -1.
     */
    public static SplitBrowserFragment initWithDir(String dir) {
        instance = new SplitBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DIR, dir);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Also stores search results and a selected index, which are applied to pane 0 only.
     */
    public static SplitBrowserFragment initWithDir(String dir, ArrayList<String> files, int selectedPosition) {
        instance = new SplitBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DIR, dir);
        bundle.putStringArrayList(EXTRA_SEARCHED_FILES, files);
        bundle.putInt(EXTRA_SELECTED_POSITION, selectedPosition);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the adapters and other fields across activity recreation on
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // Defaults used when the fragment was created without arguments.
        String initialDir = "";
        ArrayList<String> searchedFiles = new ArrayList<String>();
        int initialSelectedPosition = -1;
        if (getArguments() != null) {
            initialDir = getArguments().getString(EXTRA_DIR);
            // With the one-argument factory these keys are absent, so the list comes back null and
            // the position as -1.
            searchedFiles = getArguments().getStringArrayList(EXTRA_SEARCHED_FILES);
            initialSelectedPosition = getArguments().getInt(EXTRA_SELECTED_POSITION, -1);
        }

        // Pane 0 must be loaded before it receives the search list, selection and scroll position;
        // pane 1 is then loaded with an empty path.
        initDirectory(initialDir, 0);
        rvAdapter1.addSearchedFiles(searchedFiles, initialDir);
        rvAdapter1.setSelection(initialSelectedPosition);
        recyclerView1.scrollToPosition(initialSelectedPosition);
        initDirectory("", 1);
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_split_browser;
    }


    @Override
    public void initList(View rootView) {
        vShadow1 = rootView.findViewById(R.id.vShadow1);
        vShadow2 = rootView.findViewById(R.id.vShadow2);
        // Both grids use four columns, each with its own manager so their scroll states stay
        // independent.
        gridLayoutManager1 = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager2 = new GridLayoutManager(getActivity(), 4);


        recyclerView1 = rootView.findViewById(R.id.rv1);
        recyclerView1.setLayoutManager(gridLayoutManager1);
        // The second argument is the pane id, matching the ids used in updateListAdapter and
        // onNavigate; only pane 0's adapter is registered as the main adapter.
        rvAdapter1 = new RvAdapter(getActivity(), 0);
        setMainAdapter(rvAdapter1);

        rvAdapter1.setFileClickAction(fileClickAction);
        rvAdapter1.setLongClickListener(new DragOnLongClickListener());
        //noinspection deprecation
        recyclerView1.setOnDragListener(new SplitDragListener());
        recyclerView1.setAdapter(rvAdapter1);


        recyclerView2 = rootView.findViewById(R.id.rv2);
        recyclerView2.setLayoutManager(gridLayoutManager2);
        rvAdapter2 = new RvAdapter(getActivity(), 1);

        rvAdapter2.setFileClickAction(fileClickAction);
        rvAdapter2.setLongClickListener(new DragOnLongClickListener());
        //noinspection deprecation
        recyclerView2.setOnDragListener(new SplitDragListener());
        recyclerView2.setAdapter(rvAdapter2);

        dnvUp = rootView.findViewById(R.id.dnvUp);
        dnvUp.setOnRemoveAllClickListener(this);
        dnvUp.setOnRenameFileListener(new RenameFileListener());
        // The navigation bar's view id is set to its pane number, so bar 0 pairs with grid 1 and
        // bar 1 with grid 2.
        dnvUp.setId(0);
        // The lambda reads currentPath[0] at drop time, so it re-navigates pane 0 to its directory
        // as it is then and highlights the dropped path.
        dnvUp.setOnTrashBinDropListener(new TrashBinIntersectListener((String from) -> onNavigate(from, currentPath[0], 0)));
        dnvUp.addOnNavigateListener(this);

        dnvDown = rootView.findViewById(R.id.dnvDown);
        dnvDown.setOnRemoveAllClickListener(this);
        dnvDown.setOnRenameFileListener(new RenameFileListener());
        dnvDown.setId(1);
        dnvDown.setOnTrashBinDropListener(new TrashBinIntersectListener((String from) -> onNavigate(from, currentPath[1], 1)));
        dnvDown.addOnNavigateListener(this);

        recyclerView1.addOnScrollListener(new ScrollChangeListener(dnvUp));
        recyclerView2.addOnScrollListener(new ScrollChangeListener(dnvDown));
    }

    @Override
    public void updateListAdapter(String path, int id) {
        // Any id other than 0 is treated as pane 1; the reloaded grid is scrolled back to the top.
        if (id == 0) {
            rvAdapter1.addFiles(path);
            recyclerView1.scrollToPosition(0);
        } else {
            rvAdapter2.addFiles(path);
            recyclerView2.scrollToPosition(0);
        }

    }

    /**
     * Uses the drag's local state as the dragged item view, and that view's parent RecyclerView as
     * the source pane. Returning true for every action keeps the listener receiving the later
     * events, including the drop.
     */
    public final class SplitDragListener implements View.OnDragListener {


        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                // The source pane's bar switches to its action buttons, and the other pane's
                // selection is cleared so only one pane shows a selected item.
                case DragEvent.ACTION_DRAG_STARTED: {
                    View view = (View) event.getLocalState();
                    final RecyclerView owner = (RecyclerView) view.getParent();
                    if (owner.getId() == R.id.rv1) {
                        dnvUp.setActionsVisible();
                        if (rvAdapter2.getSelectedPosition() != -1)
                            rvAdapter2.setSelection(-1);
                    } else {
                        dnvDown.setActionsVisible();
                        if (rvAdapter1.getSelectedPosition() != -1)
                            rvAdapter1.setSelection(-1);
                    }

                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    View view = (View) event.getLocalState();
                    RecyclerView owner = (RecyclerView) view.getParent();
                    // Only the other pane turns green; hovering over the source grid leaves it
                    // unchanged.
                    if (owner.getId() != v.getId()) {
                        setBackgroundColor(v, R.color.material_green_200);
                        if (v.getId() == R.id.rv1) {
                            setBackgroundColor(dnvUp, R.color.material_green_200);
                            setBackgroundDrawable(vShadow1, R.drawable.toolbar_dropshadow_green);
                        } else {
                            setBackgroundColor(dnvDown, R.color.material_green_200);
                            setBackgroundDrawable(vShadow2, R.drawable.toolbar_dropshadow_green);
                        }

                    }

                    break;
                }
                case DragEvent.ACTION_DRAG_EXITED:

                    // Leaving a grid resets both bars, both shadows and the grid to gray,
                    // whichever pane was highlighted.
                    setBackgroundColor(v, R.color.material_gray_200);
                    setBackgroundColor(dnvUp, R.color.material_gray_200);
                    setBackgroundColor(dnvDown, R.color.material_gray_200);
                    setBackgroundDrawable(vShadow1, R.drawable.toolbar_dropshadow);
                    setBackgroundDrawable(vShadow2, R.drawable.toolbar_dropshadow);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    if (!currentPath[0].endsWith(BrowserActivity.TRASH))
                        dnvUp.setDirectoryButtonsVisible();
                    else
                        dnvUp.setRemoveAllVisible();
                    if (!currentPath[1].endsWith(BrowserActivity.TRASH))
                        dnvDown.setDirectoryButtonsVisible();
                    else
                        dnvDown.setRemoveAllVisible();
                    break;
                case DragEvent.ACTION_DROP:
                    // Colours are reset first, as on exit, because no exit event follows a drop.
                    setBackgroundDrawable(vShadow1, R.drawable.toolbar_dropshadow);
                    setBackgroundDrawable(vShadow2, R.drawable.toolbar_dropshadow);
                    setBackgroundColor(dnvUp, R.color.material_gray_200);
                    setBackgroundColor(dnvDown, R.color.material_gray_200);
                    setBackgroundColor(v, R.color.material_gray_200);
                    RecyclerView container = (RecyclerView) v;
                    RvAdapter destAdapter = (RvAdapter) container.getAdapter();
                    View view = (View) event.getLocalState();
                    view.setVisibility(View.VISIBLE);
                    RecyclerView owner = (RecyclerView) view.getParent();
                    // A drop on the source grid only resets colours and changes no files.
                    if (!(container.getId() == owner.getId())) {
                        RvAdapter originAdapter = (RvAdapter) owner.getAdapter();
                        @SuppressWarnings("unchecked")
                        Pair<Integer, String> tag = (Pair<Integer, String>) view.getTag();
                        // One less than the item's index in the source adapter; it is used later
                        // to scroll the source pane back near the item's old place.
                        final int position = originAdapter.getPosition(tag.second) - 1;
                        // The file is placed on the clipboard as a cut, and the paste task moves
                        // it into the target pane's current directory.
                        ClipBoard.cutMove(new String[]{tag.second});
                        PasteTaskExecutor ptc = new PasteTaskExecutor(getActivity(), destAdapter.getCurrentPath());
                        ptc.start(location -> {
                            // Builds the moved file's new path and collapses a doubled slash; for
                            // example, location "/" and file "a.txt" give "//a.txt", which becomes
                            // "/a.txt".
                            String tempDestPath = location + "/" + new File(tag.second).getName();
                            tempDestPath = tempDestPath.replace("//", "/");
                            // The target pane is reloaded with the moved file selected and
                            // highlighted. The source pane is reloaded at the file's former parent
                            // directory and scrolled to the saved position.
                            if (container.getId() == R.id.rv1) {
                                navigateTo(destAdapter.getCurrentPath(), 0);
                                setSelection(recyclerView1, rvAdapter1, tempDestPath);
                                setHighlight(rvAdapter1, tempDestPath);
                                navigateWithPosition(position, new File(tag.second).getParent(), 1);
                            } else {
                                navigateWithPosition(position, new File(tag.second).getParent(), 0);
                                navigateTo(destAdapter.getCurrentPath(), 1);
                                setSelection(recyclerView2, rvAdapter2, tempDestPath);
                                setHighlight(rvAdapter2, tempDestPath);
                            }

                        });
                        // Runs as soon as start returns, so the source grid drops the item without
                        // waiting for the paste callback.
                        originAdapter.removeItem(tag);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    @Override
    public void onRenameFile(String name) {
        // When both panes show the same directory, both are reloaded and scrolled to the renamed
        // file. Otherwise only the focused pane is refreshed.
        String fullName = name.replace("//", "/");
        if (currentPath[0].equals(currentPath[1])) {
            navigateTo(currentPath[0], 0);
            navigateTo(currentPath[1], 1);
            int position = rvAdapter1.getPosition(fullName);
            recyclerView1.scrollToPosition(position);
            setHighlight(rvAdapter1, name);
            position = rvAdapter2.getPosition(fullName);
            recyclerView2.scrollToPosition(position);
            setHighlight(rvAdapter2, name);
        } else {
            navigateTo(currentPath[focusedRvId], focusedRvId);
            if (focusedRvId == 0) {
                int position = rvAdapter1.getPosition(fullName);
                recyclerView1.scrollToPosition(position);
                setHighlight(rvAdapter1, name);
            } else {
                int position = rvAdapter2.getPosition(fullName);
                recyclerView2.scrollToPosition(position);
                setHighlight(rvAdapter2, name);
            }
        }
    }

    @Override
    public void onPasteFile(String name) {
        // Resolves the name against the focused pane's directory. Both positions are read before
        // reloading, so they index the old lists. Positions of 1 or less leave the scroll where
        // the reload puts it.
        name = (currentPath[focusedRvId] + "/" + name).replace("//", "/");
        int position1 = rvAdapter1.getPosition(name);
        int position2 = rvAdapter2.getPosition(name);
        rvAdapter1.addFiles(currentPath[0]);

        if (position1 > 1) {
            recyclerView1.scrollToPosition(position1);
        }

        rvAdapter2.addFiles(currentPath[1]);

        if (position2 > 1) {
            recyclerView2.scrollToPosition(position2);
        }
    }

    @Override
    public void onDeleteFile(String name) {
        // The base handling runs before the panes are reloaded with the same position logic as
        // paste.
        super.onDeleteFile(name);
        //noinspection StringConcatenationMissingWhitespace
        name = (currentPath[focusedRvId] + "/" + name).replace("//", "/");
        int position1 = rvAdapter1.getPosition(name);
        int position2 = rvAdapter2.getPosition(name);
        rvAdapter1.addFiles(currentPath[0]);

        if (position1 > 1) {
            recyclerView1.scrollToPosition(position1);
        }


        rvAdapter2.addFiles(currentPath[1]);

        if (position2 > 1) {
            recyclerView2.scrollToPosition(position2);
        }
    }

    @Override
    public void onExtractFile(String name) {
        //noinspection StringConcatenationMissingWhitespace
        name = (currentPath[focusedRvId] + "/" + name).replace("//", "/");
        int position1 = rvAdapter1.getPosition(name);
        int position2 = rvAdapter2.getPosition(name);
        rvAdapter1.addFiles(currentPath[0]);

        if (position1 > 1) {
            recyclerView1.scrollToPosition(position1);
        }

        rvAdapter2.addFiles(currentPath[1]);

        if (position2 > 1) {
            recyclerView2.scrollToPosition(position2);
        }
    }

    @Override
    public void onNavigateToDir(String path, int id) {
        // Entering a directory clears that pane's selection and rebuilds its bar's path buttons.
        if (id == 0) {
            rvAdapter1.setSelectedPosition(-1);
            dnvUp.setDirectoryButtons(path);
        } else {
            rvAdapter2.setSelectedPosition(-1);
            dnvDown.setDirectoryButtons(path);
        }
    }

    /**
     * Resource lookups go through getActivity, so the fragment must be attached when these helpers
     * are called.
     */
    private void setBackgroundColor(View v, int color) {
        //noinspection deprecation
        v.setBackgroundColor(getActivity().getResources().getColor(color));
    }

    private void setBackgroundDrawable(View v, int drawable) {
        //noinspection deprecation
        v.setBackgroundDrawable(getActivity().getResources().getDrawable(drawable));
    }

    @Override
    protected void onCurrentPathChange() {
        // Only the focused pane is updated. In a path ending with the trash name, file clicks are
        // switched off by setting a null action and the remove-all button is shown.
        switch (focusedRvId) {
            case 0:
                if (currentPath[0].endsWith(BrowserActivity.TRASH)) {
                    dnvUp.setRemoveAllVisible();
                    rvAdapter1.setFileClickAction(null);
                } else {
                    dnvUp.setDirectoryButtonsVisible();
                    rvAdapter1.setFileClickAction(fileClickAction);
                }
                break;
            case 1:
                if (currentPath[1].endsWith(BrowserActivity.TRASH)) {
                    dnvDown.setRemoveAllVisible();
                    rvAdapter2.setFileClickAction(null);
                } else {
                    dnvDown.setDirectoryButtonsVisible();
                    rvAdapter2.setFileClickAction(fileClickAction);
                }
                break;
        }
    }

    @Override
    public void onNavigate(String select, String to, int id) {
        // The focus is updated before navigating, so code that reads focusedRvId during or after
        // navigateTo sees this pane.
        focusedRvId = id;
        navigateTo(to, id);
        switch (id) {

            case 0: {
                setHighlight(rvAdapter1, select);
                // A saved layout state, if one is queued for the pane, is consumed and restored.
                // When poll yields null, the grid instead scrolls to the selected path.
                Parcelable state = lastState[id].poll();
                if (state != null)
                    recyclerView1.getLayoutManager().onRestoreInstanceState(state);
                else
                    setSelection(recyclerView1, rvAdapter1, select);
                break;
            }
            case 1: {
                setHighlight(rvAdapter2, select);
                Parcelable state = lastState[id].poll();
                if (state != null)
                    recyclerView2.getLayoutManager().onRestoreInstanceState(state);
                else
                    setSelection(recyclerView2, rvAdapter2, select);
                break;
            }
        }
    }

    /**
     * Opens the directory in the given pane and scrolls to the position only if the list is
     * non-empty and the position is above 0. For example, position 0 or -1 keeps the default
     * scroll.
     */
    private void navigateWithPosition(int selectPosition, String to, int id) {
        navigateTo(to, id);

        switch (id) {
            case 0:
                if (rvAdapter1.getItemCount() > 0 && selectPosition > 0) {
                    recyclerView1.scrollToPosition(selectPosition);
                }
                break;

            case 1:
                if (rvAdapter2.getItemCount() > 0 && selectPosition > 0) {
                    recyclerView2.scrollToPosition(selectPosition);
                }
                break;
        }
    }

    @Override
    public void restorePreviousStateOnBackPressed(String to) {
        // Pops the focused pane's saved layout state to restore its scroll, then highlights the
        // entry being returned to.
        if (focusedRvId == 0) {
            recyclerView1.getLayoutManager().onRestoreInstanceState(lastState[0].poll());
            setHighlight(rvAdapter1, to);
        } else {
            recyclerView2.getLayoutManager().onRestoreInstanceState(lastState[1].poll());
            setHighlight(rvAdapter2, to);
        }
    }


}
