/*
 * Exercises the SupportDesignExtensions and ViewExtensions helpers, which the test class takes in
 * by implementing both interfaces, on a Robolectric activity's decor view. The snackbar tests read
 * the message and action views through the snackbar_text and snackbar_action ids. The other tests
 * cover visibility, the keyboard, inflation, unit conversions, status bar height, screenshots and
 * loading a bitmap off the main thread.
 */
package moe.seldato.kotlinyan.common

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.design.R
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest : SupportDesignExtensions, ViewExtensions {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = activity.window.decorView

    private val Snackbar.text get() = (getView().findViewById(R.id.snackbar_text) as TextView).text.toString()
    private val Snackbar.action get() = getView().findViewById(R.id.snackbar_action) as TextView

    @Test
    fun snackbarMessageResourceWinsOverTextAndExplicitColourOverStateList() {
        // messageRes wins even when message is also set, and with neither set the text is empty.
        assertEquals("OK", snackbar(view) { message = "text"; messageRes = android.R.string.ok }.text)
        assertEquals("text", snackbar(view) { message = "text" }.text)
        assertEquals("", snackbar(view) { }.text)
        val blue = ColorStateList.valueOf(Color.BLUE)
        // An explicit actionTextColor takes precedence over a state list set in the same block.
        assertEquals(Color.RED, snackbar(view) {
            actionTextColorStateList = blue
            actionTextColor = Color.RED
        }.action.currentTextColor)
        assertEquals(Color.BLUE, snackbar(view) { actionTextColorStateList = blue }.action.currentTextColor)
    }

    @Test
    fun snackbarDurationFromTheBlockAndActionsByTextOrResourceCallBack() {
        val clicked = mutableListOf<String>()
        val byText = snackbar(view) {
            duration = Snackbar.LENGTH_INDEFINITE
            action("Retry") { clicked += "text" }
        }
        assertEquals(Snackbar.LENGTH_INDEFINITE, byText.duration)
        byText.action.performClick()
        // An action given by a string resource calls back just as one given by text does, so both
        // entries are recorded in order.
        snackbar(view) { action(android.R.string.ok) { clicked += "resource" } }.action.performClick()
        assertEquals(listOf("text", "resource"), clicked)
    }

    @Test
    fun visibilityKeyboardAndInflate() {
        // The EditText is made the content view, so it is attached and can take focus for
        // showKeyboard.
        val edit = EditText(activity).also { activity.setContentView(it) }
        edit.makeInvisible()
        assertEquals(View.INVISIBLE, edit.visibility)
        edit.makeGone()
        assertEquals(View.GONE, edit.visibility)
        edit.makeVisible()
        edit.showKeyboard()
        assertTrue(edit.isFocused && shadowOf(activity.inputMethodManager).isSoftInputVisible)
        edit.hideKeyboard()
        assertEquals(false, shadowOf(activity.inputMethodManager).isSoftInputVisible)
        val layout = moe.seldato.gd.gkquery.R.layout.activity_main
        // Inflating the app's main layout returns its root view, whose id is rootLayout.
        assertEquals(moe.seldato.gd.gkquery.R.id.rootLayout, activity.inflateView(layout).id)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun conversionsAddHalfForRoundingAndStatusBarHeightFallsBackToZero() {
        // At xhdpi the density is 2, so 10 dp or sp gives 20 plus 0.5 = 20.5, and 21 px gives 10.5
        // plus 0.5 = 11.
        assertEquals(listOf(20.5f, 20.5f, 11f, 11f),
                listOf(10f.dpToPx(activity), 10.spToPx(activity), 21.pxToDp(activity), 21f.pxToSp(activity)))
        assertNotEquals(0, activity.statusBarHeight)
        // Resources whose getIdentifier always returns 0 act as a missing status bar dimension,
        // and the height falls back to 0.
        val absent = object : ContextWrapper(activity) {
            override fun getResources() = object : Resources(assets, activity.resources.displayMetrics, null) {
                override fun getIdentifier(name: String?, defType: String?, defPackage: String?) = 0
            }
        }
        assertEquals(0, absent.statusBarHeight)
    }

    @Test
    fun screenshotHasTheMeasuredSizeAndLoadBitmapMakesItOffTheMainThread() {
        val text = TextView(activity).apply { text = "A line to measure" }
        val screenshot = text.takeScreenshotWithoutConstrains()
        // Measured without constraints, the bitmap takes the view's measured width and height.
        assertEquals(text.measuredWidth to text.measuredHeight, screenshot.width to screenshot.height)

        val image = ImageView(activity)
        var madeOn: Thread? = null
        // The block records the thread it runs on. The loop below idles the main looper until the
        // resulting drawable is posted to the view.
        image.loadBitmap { screenshot.also { madeOn = Thread.currentThread() } }
        while (image.drawable == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The bitmap was made off the main thread, and that same bitmap object is the one set on
        // the view.
        assertNotEquals(Looper.getMainLooper().thread, madeOn)
        assertSame(screenshot, (image.drawable as BitmapDrawable).bitmap)
    }

}
