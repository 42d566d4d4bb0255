// Stand-in for Capacitor's host (not served here): only what this app uses.
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a plugin method that the web layer may call through the bridge. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
}
