/*
 * Starts the app's Capacitor bridge activity with the PersistentBrowserPlugin added to its
 * plugins.
 */
package com.torsafen.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, since the bridge is set up there with the plugins
        // registered so far.
        registerPlugin(PersistentBrowserPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
