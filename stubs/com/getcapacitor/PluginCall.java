// Stand-in for Capacitor's host (not served here): only what this app uses.
package com.getcapacitor;

/** One call from the web layer: its options, and the outcome that the plugin records. */
public class PluginCall {
    private final JSObject data;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public Float getFloat(String name) {
        Object value = data.opt(name);
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        // This only records the result, whereas Capacitor's PluginCall sends it back to the web
        // layer.
        this.result = result;
    }

    public void reject(String message) {
        // This likewise only records the message.
        errorMessage = message;
    }

    /** What the call resolved with, or null while it is not resolved. */
    public JSObject getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
