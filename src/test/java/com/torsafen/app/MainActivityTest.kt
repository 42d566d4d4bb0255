/*
 * Robolectric tests that launch MainActivity from its launcher intent at xhdpi density and drive
 * its PersistentBrowser plugin through the bridge, then check the CoordinatorLayout that holds the
 * bridge's web view. Each plugin call finishes before call returns, so a test reads the
 * PluginCall's result or error message right after it. The plugin's docked WebView is expected as
 * the layout's second child. Its margins are the dp insets given to open, scaled by density, plus
 * any system bar insets. A fresh activity is built before every test, so no docked view carries
 * over between tests.
 */
package com.torsafen.app

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebSettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MainActivityTest {
    /**
     * The insets are in dp; at xhdpi (density 2) they become 112 and 20 pixels.
     */
    private val openA = """{"url":"https://a.test/","topInset":56,"bottomInset":10}"""
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The intent comes from the manifest's launcher entry, and the !! fails here if no activity is
     * registered for it.
     */
    private val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    private lateinit var activity: MainActivity
    private lateinit var coordinator: CoordinatorLayout

    @Before
    fun launch() {
        // This is set before the activity is built, so every WebView made during the test starts
        // from this agent string.
        ShadowWebSettings.setDefaultUserAgent("Mozilla (Linux; wv) Version/4.0 Chrome")
        activity = Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup().get()
        // The bridge's own web view sits in a CoordinatorLayout, which is also where the plugin's
        // view is expected to be added.
        coordinator = activity.bridge.webView.parent as CoordinatorLayout
    }

    private fun call(method: String, options: String = "{}") =
        PluginCall(JSObject(options)).also { activity.bridge.callPluginMethod("PersistentBrowser", method, it) }

    /**
     * Child 0 is the bridge's web view; a count of exactly 2 means one docked view, never a second
     * one stacked on top.
     */
    private fun docked(): WebView {
        assertEquals(2, coordinator.childCount)
        return coordinator.getChildAt(1) as WebView
    }

    private fun assertMargins(top: Int, bottom: Int) {
        val lp = docked().layoutParams as MarginLayoutParams
        // Comparing both margins as one list shows both values when either is wrong.
        assertEquals(listOf(top, bottom), listOf(lp.topMargin, lp.bottomMargin))
    }

    @Test
    fun startsFromLauncherWithPersistentBrowserRegistered() {
        assertEquals(MainActivity::class.java.name, launchIntent.component!!.className)
        assertEquals(1, coordinator.childCount)
        assertFalse(call("isActive").result.getBoolean("active"))
    }

    @Test
    fun openDocksOneWebViewAndReusesIt() {
        // An empty url and a missing url both reject, and neither adds a view.
        assertEquals("Missing url", call("open", """{"url":""}""").errorMessage)
        assertEquals("Missing url", call("open", """{"topInset":56}""").errorMessage)
        assertEquals(1, coordinator.childCount)

        assertNotNull(call("open", openA).result)
        val webView = docked()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals("https://a.test/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        // The expected agent is the default with "; wv" and "Version/4.0" removed.
        assertEquals("Mozilla (Linux) Chrome", webView.settings.userAgentString)
        assertMargins(112, 20)

        // Opening again keeps the same view, and the margins are recomputed: 10.7 × 2 = 21.4 gives
        // 21, and a missing bottomInset gives 0.
        call("open", """{"url":"https://b.test/","topInset":10.7}""")
        assertSame(webView, docked())
        assertEquals("https://b.test/", shadowOf(webView).lastLoadedUrl)
        assertMargins(21, 0)
    }

    @Test
    fun systemBarInsetsAddToTheMargins() {
        call("open", openA)
        val bars = Insets.of(0, 24, 0, 48)
        // The insets are dispatched from the decor view, so they reach the plugin's view the same
        // way real system bars would.
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), bars)
            .setInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars(), bars).build())
        // The margins are the bar insets plus the scaled dp insets: 24 + 112 = 136 and 48 + 20 =
        // 68.
        assertMargins(136, 68)
        // The decor view's own handling still runs: its status bar background follows the inset.
        assertEquals(24, activity.findViewById<View>(android.R.id.statusBarBackground)!!.layoutParams.height)
    }

    @Test
    fun hideAndShowToggleTheDockedWebView() {
        // With nothing open, hide and show still resolve instead of rejecting.
        assertNotNull(call("hide").result)
        assertNotNull(call("show").result)
        call("open", openA)
        call("hide")
        assertEquals(View.GONE, docked().visibility)
        call("show")
        assertEquals(View.VISIBLE, docked().visibility)
    }

    @Test
    fun isActiveUntilCloseDestroysTheWebView() {
        call("open", openA)
        val webView = docked()
        val active = call("isActive").result
        assertTrue(active.getBoolean("active"))
        assertEquals("https://a.test/", active.getString("url"))

        assertNotNull(call("close").result)
        // Close both detaches the view and destroys it, and after that isActive reports inactive
        // with no url key.
        assertNull(webView.parent)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        val closed = call("isActive").result
        assertFalse(closed.getBoolean("active") || closed.has("url"))
        call("open", openA)
        // An open after close builds a new WebView, because the destroyed one is not reused.
        assertNotSame(webView, docked())
    }
}
