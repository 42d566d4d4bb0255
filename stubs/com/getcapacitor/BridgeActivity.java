// Stand-in for Capacitor's host (not served here): only what this app uses.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.List;

/** Sets a CoordinatorLayout holding the bridge's web view as content, and creates the registered plugins. */
public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub builds a plain WebView and loads nothing into it, whereas Capacitor's activity
        // inflates its layout with a CapacitorWebView and serves the app's web assets.
        WebView webView = new WebView(this);
        CoordinatorLayout layout = new CoordinatorLayout(this);
        layout.addView(webView, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        bridge = new Bridge(webView);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin;
            try {
                plugin = pluginClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            plugin.activity = this;
            plugin.bridge = bridge;
            bridge.plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        }
    }

    public Bridge getBridge() {
        return bridge;
    }
}
