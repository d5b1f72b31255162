/*
 * Backs a RecyclerView of files, where each item pairs a random integer id with a file path.
 * onBindViewHolder shows the file name and icon, draws a border on the selected position and wires
 * click and long-click handling. A click selects the row, saves the list's scroll state and hands
 * the path, adapterId and that state to the fileClickAction callback. addFiles and
 * addSearchedFiles replace the whole list and record currentPath, while addItem and removeItem
 * edit it in place.
 */
package com.welderio.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderio.R;
import com.welderio.preview.IconPreview;
import com.welderio.utils.SimpleUtils;
import com.welderio.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import rx.functions.Action3;

public class RvAdapter extends RecyclerView.Adapter<RvAdapter.CustomViewHolder> {

    /**
     * Position drawn with the border; it starts at 0, so the first row is highlighted until a
     * selection is set.
     */
    private int selectedPosition;

    private Context context;

    /**
     * Passed back through fileClickAction so the caller can tell which of its lists was clicked;
     * the list-taking constructor leaves it at 0.
     */
    private int adapterId;

    private ArrayList<Pair<Integer, String>> mItemArray;

    private Action3<String, Integer, Parcelable> fileClickAction;

    private View.OnLongClickListener longClickListener;

    private String currentPath;


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView  textView;
        public ImageView ivFile;


        public CustomViewHolder(View itemView) {

            super(itemView);
            textView = itemView.findViewById(R.id.text);
            ivFile = itemView.findViewById(R.id.ivFile);
        }
    }


    public RvAdapter(Context context) {

        this(context, 0);
    }


    public RvAdapter(Context context, int adapterId) {

        this.context = context;
        this.adapterId = adapterId;
        this.mItemArray = new ArrayList<>();
    }


    public RvAdapter(Context context, ArrayList<Pair<Integer, String>> items) {

        this.context = context;
        this.mItemArray = items;
    }


    public void setLongClickListener(View.OnLongClickListener longClickListener) {

        this.longClickListener = longClickListener;
    }


    public void setFileClickAction(Action3<String, Integer, Parcelable> action) {

        fileClickAction = action;
    }


    public ArrayList<String> getFiles() {

        ArrayList<String> files = new ArrayList<>();

        for (Pair<Integer, String> item : mItemArray) {
            files.add(item.second);
        }

        return files;
    }


    public void setSelectedPosition(int selectedPosition) {

        this.selectedPosition = selectedPosition;
    }


    public int getSelectedPosition() {

        return selectedPosition;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.grid_item, viewGroup, false);

        return new CustomViewHolder(view);
    }


    public void selectWithBorder(int pos) {

    }


    /**
     * Unlike setSelectedPosition, this rebinds every row so the border moves at once; a position
     * with no row, such as -1, leaves no row highlighted.
     */
    public void setSelection(int pos) {

        this.selectedPosition = pos;

        this.notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        File file = new File(mItemArray.get(position).second);

        if (selectedPosition == position) {
            customViewHolder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
        }
        else {
            customViewHolder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_selector));
        }

        customViewHolder.itemView.setOnLongClickListener(longClickListener);

        customViewHolder.itemView.setOnClickListener(v -> {
            // mark the clicked item as selected
            setSelection(position);

            // The clicked view is a direct child of the RecyclerView, so its parent gives the list
            // whose layout manager state is saved.
            RecyclerView rv = (RecyclerView) v.getParent();
            // store last state of scroll
            Parcelable parcelable = rv.getLayoutManager().onSaveInstanceState();
            if (fileClickAction != null) {
                fileClickAction.call(mItemArray.get(position).second, adapterId, parcelable);
            }
        });
        // Tagging the row with its id and path pair lets code holding only the view recover which
        // item it shows.
        customViewHolder.itemView.setTag(mItemArray.get(position));

        customViewHolder.textView.setText(file.getName());

        IconPreview.getFileIcon(file, customViewHolder.ivFile);
    }


    public void addItem(Pair<Integer, String> item) {

        mItemArray.add(item);
        this.notifyDataSetChanged();
    }


    public void addFiles(final String dir) {

        // A fresh list plus an immediate notify clears the display before the directory is listed.
        mItemArray = new ArrayList<>();
        this.notifyDataSetChanged();

        currentPath = dir;
        ArrayList<String> files = SimpleUtils.listFiles(dir, context);

        if (!files.isEmpty()) {
            SortUtils.sortList(files, dir);
        }

        for (String file : files) {
            // Each entry gets the hash code of a new random UUID as its id; removeItem matches on
            // this id rather than on the path.
            mItemArray.add(new Pair<>(UUID.randomUUID().hashCode(), file));
        }

        this.notifyDataSetChanged();
    }


    public void addSearchedFiles(List<String> list, String dirPath) {

        // A null list leaves both the items and currentPath untouched.
        if (list != null) {
            mItemArray = new ArrayList<>();

            for (String file : list) {
                mItemArray.add(new Pair<>(UUID.randomUUID().hashCode(), file));
            }
            currentPath = dirPath;
            this.notifyDataSetChanged();
        }
    }


    public String getCurrentPath() {

        return currentPath;
    }


    public void removeItem(Pair<Integer, String> item) {

        // Every entry with an equal id is removed, so entries sharing an id all go; removing
        // through the iterator avoids changing the list inside a for-each loop.
        final long itemId = item.first;

        Iterator<Pair<Integer, String>> iterator = mItemArray.iterator();

        while (iterator.hasNext()) {

            Pair<Integer, String> current = iterator.next();
            if (current.first == itemId) {
                iterator.remove();
            }
        }

        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        return mItemArray.size();
    }


    /**
     * Returns the index of the first entry whose path equals filePath, or -1 if none matches;
     * filePath must not be null.
     */
    public int getPosition(String  filePath) {

        for (Pair<Integer, String> item : mItemArray) {
            if (filePath.equals(item.second)) {
                return mItemArray.indexOf(item);
            }
        }

        return -1;
    }
}
