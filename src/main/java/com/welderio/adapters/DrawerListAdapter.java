/*
 * Supplies the rows of a navigation drawer list. Titles come from the drawerTitles_array string
 * resource, and getView inflates or reuses a row, fills its title and picks an icon and divider by
 * position. Rows are recycled through a ViewHolder stored in the row's tag, so each bind must
 * reset every view state it may change.
 */
package com.welderio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderio.R;

public class DrawerListAdapter extends BaseAdapter {

    private final String[] mTitle;
    private final Context   mContext;


    public DrawerListAdapter(Context context) {

        mContext = context;
        // Loaded once; getCount, getItem and getView all index this array, so the drawer has as
        // many rows as the resource has entries.
        mTitle = context.getResources().getStringArray(R.array.drawerTitles_array);
    }


    @Override
    public int getCount() {

        return mTitle.length;
    }


    @Override
    public Object getItem(int position) {

        return mTitle[position];
    }


    @Override
    public long getItemId(int position) {

        // The position serves as the id, since the title array is final and never altered after
        // construction.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_drawermenu1, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(mTitle[position]);
        // A reused row may still show the divider of position 0 or 6.
        viewHolder.divider.setVisibility(View.GONE);
        // Icons are chosen by position, so the order of titles in the resource must follow these
        // cases; a position above 7 gets no icon set here.
        switch (position) {
        case 0:
            viewHolder.divider.setVisibility(View.VISIBLE);
            setImage(viewHolder, R.drawable.ic_home_black_36dp);
            break;

        case 1:
            setImage(viewHolder, R.drawable.ic_insert_photo_black_36dp);
            break;

        case 2:
            setImage(viewHolder, R.drawable.ic_music_note_black_36dp);
            break;

        case 3:
            setImage(viewHolder, R.drawable.ic_movie_black_36dp);
            break;

        case 4:
            setImage(viewHolder, R.drawable.ic_file_download_black_36dp);
            break;

        case 5:
            setImage(viewHolder, R.drawable.ic_delete_black_36dp);
            break;

        case 6:
            viewHolder.divider.setVisibility(View.VISIBLE);
            setImage(viewHolder, R.drawable.ic_settings_black_36dp);
            break;

        case 7:
            setImage(viewHolder, R.drawable.ic_exit_to_app_black_36dp);
            break;

        }

        return convertView;
    }


    /**
     * Sets the drawable and tints it with the gray 500 color, so every drawer icon gets the same
     * tint whatever its own colors.
     */
    private void setImage(final ViewHolder viewHolder, int id) {

        viewHolder.image.setImageDrawable(mContext.getResources().getDrawable(id));
        viewHolder.image.setColorFilter(mContext.getResources().getColor(R.color.material_gray_500));
    }


    /**
     * Caches the three child views found once per inflated row, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {

        private View      divider;
        private ImageView image;
        private TextView  title = null;


        ViewHolder(View row) {

            divider = row.findViewById(R.id.vDivider);
            title = row.findViewById(R.id.title);
            image = row.findViewById(R.id.ivItem);
        }
    }
}
