/*
 * A two-state toggle that shows either a split icon or a merge icon, both tinted gray. It starts
 * with split visible. A click on the visible icon swaps it for the other one and then notifies the
 * optional OnSplitMergeListener, so the icon on screen is always the action that is available
 * next.
 */
package com.welderio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welderio.R;

public class SplitMergeView extends FrameLayout implements View.OnClickListener {
    private ImageView ivMerge;
    private ImageView ivSplit;
    private OnSplitMergeListener listener;

    public SplitMergeView(Context context) {
        super(context, null);
        init();
    }

    public SplitMergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSplitMergeListener(OnSplitMergeListener listener) {
        this.listener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.split_view, this, false);
        addView(view);
        ivMerge = view.findViewById(R.id.ivMerge);
        // Merge starts hidden, so the initial state is unsplit.
        ivMerge.setVisibility(GONE);
        ivSplit = view.findViewById(R.id.ivSplit);
        ivMerge.setColorFilter(getContext().getResources().getColor(R.color.gray_images));
        ivSplit.setColorFilter(getContext().getResources().getColor(R.color.gray_images));

        // This view handles clicks for both icons and tells them apart by view id in onClick.
        ivMerge.setOnClickListener(this);
        ivSplit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Clicking split shows the merge icon before calling onSplit, and clicking merge does the
        // reverse; when no listener is set, only the icons swap.
        switch (view.getId()) {
            case R.id.ivMerge: {
                setMergeVisible(false);
                if (listener != null) {
                    listener.onMerge();
                }
                break;
            }
            case R.id.ivSplit: {
                setMergeVisible(true);
                if (listener != null) {
                    listener.onSplit();
                }
                break;
            }
        }
    }

    private void setMergeVisible(boolean isMerge) {
        if (isMerge) {
            ivMerge.setVisibility(VISIBLE);
            ivSplit.setVisibility(GONE);
        } else {
            ivMerge.setVisibility(GONE);
            ivSplit.setVisibility(VISIBLE);
        }
    }

    public interface OnSplitMergeListener {
        public void onMerge();

        public void onSplit();
    }
}
