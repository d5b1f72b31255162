/*
 * Lists the entries of one directory for a picker. addFiles fetches the paths through
 * SimpleUtils.listFiles, sorts them and replaces the adapter contents, and getView shows each
 * path's file name with an icon from IconPreview. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.welderio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderio.R;
import com.welderio.preview.IconPreview;
import com.welderio.utils.SimpleUtils;
import com.welderio.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;

public class PickerAdapter extends ArrayAdapter<String> {

    private Context context;


    /**
     * Holds a row's views so recycled rows skip findViewById; llPickerItem is looked up but
     * getView never reads it.
     */
    public static class ViewHolder {

        public ImageView     ivPickerItem;
        public LinearLayout llPickerItem;
        public TextView      tvPickerItem;
    }


    public PickerAdapter(Context context) {

        // Starts with an empty list that addFiles fills.
        super(context, R.layout.item_picker, new ArrayList<String>());
        this.context = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_picker, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivPickerItem = convertView.findViewById(R.id.ivPickerItem);
            viewHolder.tvPickerItem = convertView.findViewById(R.id.tvPickerItem);
            viewHolder.llPickerItem = convertView.findViewById(R.id.llPickerItem);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String filePath = getItem(position);
        File file = new File(filePath);

        viewHolder.tvPickerItem.setText(file.getName());
        IconPreview.getFileIcon(file, viewHolder.ivPickerItem);

        return convertView;
    }


    public void addFiles(String dir) {

        ArrayList<String> files = SimpleUtils.listFiles(dir, context);

        // Clearing first makes each call replace, rather than append to, the previous directory's
        // entries.
        this.clear();

        if (!files.isEmpty()) {
            // Sorting is skipped for an empty listing, and the empty list still reaches addAll,
            // leaving the picker blank.
            SortUtils.sortList(files, dir, 1);
        }

        this.addAll(files);
        this.notifyDataSetChanged();
    }
}
