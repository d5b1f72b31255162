package com.welderio.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Toolbar view that holds the search field.
 */
public class SearchViewHolder extends FrameLayout {

    private SearchView searchView;

    public SearchViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        searchView = new SearchView(getContext());
        addView(searchView);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Collapses the field back to its icon.
     */
    public void close() {
        searchView.setIconified(true);
    }
}
