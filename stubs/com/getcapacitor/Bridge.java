// Stand-in for Capacitor's host (not served here): only what this app uses.
package com.getcapacitor;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Holds the app's web view and its plugins by name, and passes the web layer's calls to them. */
public class Bridge {
    private final WebView webView;
    final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Runs the named plugin's @PluginMethod with the call; an unknown plugin or method rejects it. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        Method method = null;
        try {
            method = plugin == null ? null : plugin.getClass().getMethod(methodName, PluginCall.class);
        } catch (NoSuchMethodException e) {
            // rejected below
        }
        if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
            call.reject("No method " + pluginName + "." + methodName);
            return;
        }
        try {
            // This runs the method at once on the caller's thread, whereas Capacitor's bridge
            // posts plugin calls to its own handler thread.
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
