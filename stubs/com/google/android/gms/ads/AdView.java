/*
 * Stand-in for the ad service's com.google.android.gms.ads.AdView: there is no ad service here, so it
 * does no network work and shows a plain placeholder that tells its life-cycle state.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF424242);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void pause() {
        setText("Ad (paused)");
    }

    public void resume() {
        setText("Ad");
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
