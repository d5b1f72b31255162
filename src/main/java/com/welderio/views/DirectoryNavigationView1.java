/*
 * A breadcrumb bar for a file browser path that also holds drag-and-drop targets for removing and
 * renaming files. setDirectoryButtons rebuilds the crumbs from a path: a home button plus one
 * button per segment deeper than the home directory. Every click is reported to each registered
 * OnNavigateListener, together with the id stored by setId. Three methods switch between the
 * crumbs, the drop-target actions and a single remove-all button. Each drop target gets a
 * CommonDragListener that highlights it while a drag hovers and passes the dragged item's path
 * string to an Action1.
 */
package com.welderio.views;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderio.R;
import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.settings.Settings;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

public class DirectoryNavigationView1 extends FrameLayout implements AbstractBrowserFragment.UnderlinableInterface {


    private LinearLayout llActions;
    private LinearLayout llRemove;
    private ImageView ivRemove;
    private ImageView ivRename;
    private TextView tvRemove;
    private TextView tvRename;
    private LinearLayout llRename;
    private Action1<String> onTrashBinDropListener;
    private Action1<String> onRenameFileListener;
    private Button btnRemoveAll;
    private OnRemoveAllClickListener onRemoveAllClickListener;
    /**
     * Neutral text and icon color, with -1 meaning not yet captured; it is static, so every
     * instance shares the first value read.
     */
    private static int normalTextColor = -1;
    private View vUnderline;
    public interface OnTrashBinDropListener {
        void onTrashBinDrop(String message);
    }

    /**
     * Installs a drag listener on the remove zone that highlights in red and passes dropped paths
     * to the action; calling it again replaces the previous listener.
     */
    public void setOnTrashBinDropListener(Action1<String> onTrashBinDropListener) {
        this.onTrashBinDropListener = onTrashBinDropListener;
        llRemove.setOnDragListener(new CommonDragListener(onTrashBinDropListener, ivRemove, tvRemove, R.color.color_red_400));
    }

    public void setOnRenameFileListener(Action1<String> onRenameFileListener) {
        this.onRenameFileListener = onRenameFileListener;
        llRename.setOnDragListener(new CommonDragListener(onRenameFileListener, ivRename, tvRename, R.color.file_unknown_green));
    }

    public interface OnNavigateListener {
        void onNavigate(String select, String to, int id);
    }

    /**
     * Shorthands for the layout param sizes used when building crumb buttons at runtime.
     */
    private static final int WRAP_CONTENT = FrameLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = FrameLayout.LayoutParams.MATCH_PARENT;
    private static final int TEXT_SIZE = 14;
    private View view;
    /**
     * Sent as the last argument of every onNavigate call so listeners can tell which bar fired.
     */
    private int id = 0;
    private LinearLayout llDirectoryButtons;

    private HorizontalScrollView scrolltext;

    public DirectoryNavigationView1(Context context) {
        super(context);
        init();
    }

    public DirectoryNavigationView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.directory_buttons, this, false);
        llActions = view.findViewById(R.id.llActions);
        llRemove = view.findViewById(R.id.llRemove);
        llRename = view.findViewById(R.id.llRename);
        tvRemove = view.findViewById(R.id.tvRemove);
        ivRemove = view.findViewById(R.id.ivRemove);
        ivRename = view.findViewById(R.id.ivRename);
        tvRename = view.findViewById(R.id.tvRename);
        vUnderline = view.findViewById(R.id.vUnderline);
        scrolltext = view.findViewById(R.id.scroll_text);
        btnRemoveAll = view.findViewById(R.id.btnRemoveAll);
        btnRemoveAll.setOnClickListener(v -> {
            if (onRemoveAllClickListener != null) {
                onRemoveAllClickListener.onRemoveAllClick();
            }
        });
        llDirectoryButtons = view.findViewById(R.id.llDirectoryButtons);
        setDirectoryButtonsVisible();

        addView(view);
    }

    /**
     * The action row is shown or hidden through alpha rather than visibility, so it keeps its
     * place in the layout in every mode.
     */
    public void setActionsVisible() {
        llActions.setAlpha(1f);
        llDirectoryButtons.setVisibility(GONE);
        btnRemoveAll.setVisibility(GONE);
    }

    public void setDirectoryButtonsVisible() {
        llActions.setAlpha(0f);
        llDirectoryButtons.setVisibility(VISIBLE);
        scrolltext.setVisibility(VISIBLE);
        btnRemoveAll.setVisibility(GONE);
    }

    public void setRemoveAllVisible() {
        llActions.setAlpha(0f);
        llDirectoryButtons.setVisibility(VISIBLE);
        scrolltext.setVisibility(GONE);
        btnRemoveAll.setVisibility(VISIBLE);
    }

    public void setOnRemoveAllClickListener(OnRemoveAllClickListener onRemoveAllClickListener) {
        this.onRemoveAllClickListener = onRemoveAllClickListener;
    }

    public interface OnRemoveAllClickListener {
        void onRemoveAllClick();
    }

    /**
     * Keeps the value only in the local field, without calling the superclass, so it reaches
     * navigation listeners but does not change the View's own id.
     */
    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setDirectoryButtons(String directory) {
        final File currentDirectory = new File(directory);
        String dir = "";
        // Cleared on each call, so repeated calls replace the crumbs instead of appending to them.
        LinearLayout thisDirectoryButtonsView = view.findViewById(R.id.directory_buttons);
        thisDirectoryButtonsView.removeAllViews();

        ImageView ivUp = view.findViewById(R.id.ivUp);

        // Up navigates from the current path to its parent, passing the current path as the first
        // argument; nothing happens at the filesystem root, where getParent is null, or when the
        // path equals the home directory.
        ivUp.setOnClickListener(v -> {
            if (currentDirectory.getParent() != null) {
                for (OnNavigateListener listener : listeners) {
                    String path = currentDirectory.getPath();
                    if (!Settings.getDefaultDir().equals(path))
                        listener.onNavigate(currentDirectory.getPath(), currentDirectory.getParent(), id);
                }

            }
        });

        // A leading slash yields an empty first element, which is why the loop starts at 1. With
        // home "/storage/emulated/0" (4 parts) and path "/storage/emulated/0/Docs" (5 parts), only
        // i=4 passes the depth check, giving one "Docs" button tagged "/storage/emulated/0/Docs".
        String[] parts = currentDirectory.getAbsolutePath().split("/");
        String[] homeDirParts = Settings.getDefaultDir().split("/");
        final TextView homeButton = new TextView(getContext(), null, android.R.attr.actionButtonStyle);
        homeButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, 16f));
        homeButton.setText("~ /");
        homeButton.setTextSize(TEXT_SIZE);
        homeButton.setTag(dir);
        homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                for (OnNavigateListener listener : listeners) {
                    // Home navigation passes the home directory as both the source and the target.
                    listener.onNavigate(Settings.getDefaultDir(), Settings.getDefaultDir(), id);
                }
            }
        });
        thisDirectoryButtonsView.addView(homeButton);

        for (int i = 1; i < parts.length; i++) {
            dir += "/" + parts[i];

            // only path segments below the home directory get a button
            if (homeDirParts.length - i <= 0) {

                FrameLayout dividerFrame = new FrameLayout(getContext());
                LinearLayout divider = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_navigation_divider, null);

                dividerFrame.addView(divider);
                dividerFrame.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));


                final TextView button = new TextView(getContext(), null, android.R.attr.actionButtonStyle);
                button.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, 16f));
                button.setText(parts[i]);
                button.setTextSize(TEXT_SIZE);
                // The tag holds the cumulative path up to this segment; the click handler reads it
                // back from the tag rather than from the loop variable.
                button.setTag(dir);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final String dir = (String) view.getTag();
                        for (OnNavigateListener listener : listeners) {
                            listener.onNavigate(dir, dir, id);
                        }
                    }
                });
                thisDirectoryButtonsView.addView(dividerFrame);
                thisDirectoryButtonsView.addView(button);

                // The delay gives the new buttons time to be laid out, so the scroll reaches the
                // deepest segment; one scroll is posted per segment button.
                scrolltext.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                scrolltext.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        },
                        100);


            }
        }
    }

    /**
     * A set, so adding the same listener twice notifies it once, and the order in which listeners
     * are notified is not defined.
     */
    public final Set<OnNavigateListener> listeners = new HashSet<>();

    public void addOnNavigateListener(OnNavigateListener listener) {
        listeners.add(listener);
    }

    public void removeOnNavigateListener(OnNavigateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setUnderlineVisibility(int visibility) {
        vUnderline.setVisibility(visibility);
    }

    /**
     * One instance per drop zone; color is a color resource id used as the highlight while a drag
     * hovers over the zone.
     */
    private class CommonDragListener implements OnDragListener {
        private Action1<String> action;
        private ImageView iv;
        private TextView tv;
        private int color;


        public CommonDragListener(Action1<String> action, ImageView iv, TextView tv, int color) {
            this.action = action;
            this.iv = iv;
            this.tv = tv;
            this.color = color;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The neutral color is read from the remove label even for the rename zone, so both
            // zones reset to the same color.
            if (normalTextColor == -1) {
                normalTextColor = tvRemove.getCurrentTextColor();
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    iv.setColorFilter(normalTextColor);
                    tv.setTextColor(normalTextColor);
                    Log.d("tag", "ACTION DRAG STARTED");

                    break;
                case DragEvent.ACTION_DROP:
                    iv.setColorFilter(normalTextColor);
                    tv.setTextColor(normalTextColor);
                    // Gets the item containing the dragged data
                    View view = (View) event.getLocalState();

                    // The dragged view's tag must be a Pair whose second element is the file path;
                    // a tag of any other type fails the cast here.
                    Pair<Integer, String> tag = (Pair<Integer, String>) view.getTag();
                    if (action != null) {
                        action.call(tag.second);
                    }
                    Log.d("tag", "ACTION DROP");

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    iv.setColorFilter(normalTextColor);
                    tv.setTextColor(normalTextColor);

                    Log.d("tag", "ACTION DRAG ENDED");


                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    iv.setColorFilter(getContext().getResources().getColor(color));
                    tv.setTextColor(getContext().getResources().getColor(color));
                    Log.d("tag", "ACTION DRAG ENTERED");

                    break;

                case DragEvent.ACTION_DRAG_EXITED:

                    iv.setColorFilter(normalTextColor);
                    tv.setTextColor(normalTextColor);
                    Log.d("tag", "ACTION DRAG EXITED");


                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, tells the system this
            // zone accepts the drag and should get its later events.
            return true;
        }
    }

}
