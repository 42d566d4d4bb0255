// Stand-in for Capacitor's host (not served here): only what this app uses.
package com.getcapacitor;

import android.app.Activity;

/** Base of a plugin; BridgeActivity hands it the activity and the bridge. */
public class Plugin {
    Activity activity;
    Bridge bridge;

    public Activity getActivity() {
        return activity;
    }

    public Bridge getBridge() {
        return bridge;
    }
}
