package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's tracker (its implementation is not served): send logs
 * each hit with the screen name set.
 */
public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", params.get("hitType") + ": " + screenName);
    }
}
