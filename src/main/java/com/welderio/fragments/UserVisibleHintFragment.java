/*
 * Turns resume, pause and visibility-hint changes into onVisible and onInvisible calls for
 * subclasses. Resume reports visible only when the hint is true, while pause always reports
 * invisible.
 */
package com.welderio.fragments;

import android.app.Fragment;

public abstract class UserVisibleHintFragment extends Fragment {

    /**
     * True between onResume and onPause; hint changes outside that window only store the hint.
     */
    private boolean mResumed;
    @Override
    public final void setUserVisibleHint (boolean isVisibleToUser) {
        boolean willChange = false;
        // The hint changes while resumed, without a pass through onPause.
        if (mResumed && isVisibleToUser != getUserVisibleHint()) {
            willChange = true;
        }

        super.setUserVisibleHint(isVisibleToUser);
        if (willChange) {
            if (isVisibleToUser) onVisible();
            else onInvisible();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mResumed = true;
        if (getUserVisibleHint()) onVisible();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mResumed = false;
        onInvisible();
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();

}
