package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.utils;

import android.app.Application;

import com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The app's Application: holds the one analytics Tracker that the screens send their hits to. */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so that two first callers cannot create two Trackers. The id comes from the
     * ga_tracking_id string resource.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
