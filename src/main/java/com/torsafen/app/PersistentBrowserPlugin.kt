/*
 * Exposes a persistent browser to JavaScript through the calls open, show, hide, close and
 * isActive, and does all view work on the UI thread. The first open creates the docked WebView and
 * later opens reuse it, until close destroys it and clears the field so the next open builds a new
 * one. show, hide and isActive do nothing to the view while no browser exists. Margins come from
 * the dp insets given to the last open plus the system bar pixels read from the window, and they
 * are recomputed on each open and on each inset change.
 */
package com.torsafen.app

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

// Single persistent in-app browser. Owns exactly one WebView, added to the CoordinatorLayout
// that holds the bridge WebView and kept in place by the given top/bottom insets plus the
// system bar insets. It stays alive until `close` destroys it.

@CapacitorPlugin(name = "PersistentBrowser")
class PersistentBrowserPlugin : Plugin() {

    /**
     * Null before the first open and after close; every method checks it before touching the view.
     */
    private var dockedWebView: WebView? = null
    /**
     * Never reset, so the decor view listener is set only once across repeated close and open
     * cycles.
     */
    private var insetsListenerAttached = false
    /**
     * Kept in dp and converted only when layout params are built, so inset callbacks reuse the
     * values from the last open.
     */
    private var topInsetDp = 0f
    private var bottomInsetDp = 0f
    private var systemTopInsetPx = 0
    private var systemBottomInsetPx = 0

    @PluginMethod
    fun open(call: PluginCall) {
        val url = call.getString("url")
        if (url.isNullOrBlank()) {
            call.reject("Missing url")
            return
        }
        // A missing value becomes 0, so an open without insets clears margins set by an earlier
        // open.
        topInsetDp = call.getFloat("topInset") ?: 0f
        bottomInsetDp = call.getFloat("bottomInset") ?: 0f

        activity.runOnUiThread {
            val webView = dockedWebView ?: createDockedWebView().also { dockedWebView = it }
            webView.loadUrl(url)
            webView.visibility = View.VISIBLE
            // Needed even for a reused view, whose layout params still hold the margins from the
            // previous open.
            applyLayout()
            call.resolve()
        }
    }

    @PluginMethod
    fun show(call: PluginCall) {
        activity.runOnUiThread {
            dockedWebView?.visibility = View.VISIBLE
            call.resolve()
        }
    }

    @PluginMethod
    fun hide(call: PluginCall) {
        activity.runOnUiThread {
            dockedWebView?.visibility = View.GONE
            call.resolve()
        }
    }

    @PluginMethod
    fun close(call: PluginCall) {
        activity.runOnUiThread {
            dockedWebView?.let { webView ->
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.stopLoading()
                webView.destroy()
            }
            dockedWebView = null
            call.resolve()
        }
    }

    @PluginMethod
    fun isActive(call: PluginCall) {
        activity.runOnUiThread {
            val webView = dockedWebView
            val ret = JSObject()
            ret.put("active", webView != null)
            if (webView != null) ret.put("url", webView.url)
            call.resolve(ret)
        }
    }

    private fun createDockedWebView(): WebView {
        // Throws ClassCastException if the bridge WebView's parent is not a CoordinatorLayout.
        val coordinatorParent = bridge.webView.parent as CoordinatorLayout

        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Removes "; wv" and "Version/4.0 " from the default user agent string.
        webView.settings.userAgentString = WebSettings.getDefaultUserAgent(activity)
            .replace("; wv", "", false)
            .replace("Version/4.0 ", "", false)
        webView.webViewClient = object : WebViewClient() {
            // Default client: navigations stay inside this WebView.
        }

        // Runs before addView so the current system bar insets are already stored when
        // dockedLayoutParams computes the margins.
        attachInsetsListener()
        coordinatorParent.addView(webView, dockedLayoutParams())
        return webView
    }

    private fun attachInsetsListener() {
        if (insetsListenerAttached) return
        insetsListenerAttached = true
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            systemTopInsetPx = systemBars.top
            systemBottomInsetPx = systemBars.bottom
            applyLayout()
            // Hands the insets on to the decor view's default handling, so normal inset dispatch
            // continues.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        // Pick up the current inset values immediately; the listener above only fires
        // later if/when they actually change.
        ViewCompat.getRootWindowInsets(activity.window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())
            ?.let {
                systemTopInsetPx = it.top
                systemBottomInsetPx = it.bottom
            }
    }

    /**
     * toInt truncates, for example 10.5dp at density 3.0 gives 31.5 and then 31px.
     */
    private fun dpToPx(dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, activity.resources.displayMetrics
    ).toInt()

    private fun dockedLayoutParams(): CoordinatorLayout.LayoutParams {
        return CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.TOP
            // For example, topInset 56dp at density 2.0 is 112px, and a 63px status bar makes a
            // 175px top margin.
            topMargin = dpToPx(topInsetDp) + systemTopInsetPx
            bottomMargin = dpToPx(bottomInsetDp) + systemBottomInsetPx
        }
    }

    private fun applyLayout() {
        // Builds fresh params from the current fields; this does nothing while no docked WebView
        // exists.
        dockedWebView?.layoutParams = dockedLayoutParams()
    }
}
