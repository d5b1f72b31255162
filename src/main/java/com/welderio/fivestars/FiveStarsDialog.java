/*
 * Shows a rating prompt: a centered five-star bar in an AlertDialog whose message comes from
 * setRateText, called before show. The rate button passes the bar's rating to rate, which records
 * the app as rated in Settings and, from four stars up, opens the store page. The later button
 * only closes the dialog.
 */
package com.welderio.fivestars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.welderio.R;
import com.welderio.settings.Settings;

/**
 * Asks the user to rate the app with five stars. Rating with 4 or 5 stars opens the app's store
 * page; any rating marks the app rated so that the prompt is not shown again.
 */
public class FiveStarsDialog {

    private static final int STARS = 5;
    private static final float STORE_RATING = 4;

    private final Context context;
    private String rateText;

    public FiveStarsDialog(Context context) {
        this.context = context;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(STARS);
        // Step 1 keeps the rating to whole stars, 0 to 5.
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new AlertDialog.Builder(context)
                .setMessage(rateText)
                .setView(frame)
                .setPositiveButton(R.string.rate, (dialog, which) -> rate(ratingBar.getRating()))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    private void rate(float rating) {
        // Done before the threshold test. So 3 stars, or 0 when none was tapped, records the
        // rating but opens nothing, while 4 or 5 also go on to the store.
        Settings.setRated(context);
        if (rating >= STORE_RATING) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        }
    }
}
