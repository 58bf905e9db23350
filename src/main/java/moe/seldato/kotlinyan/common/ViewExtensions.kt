/*
 * Bundles view, context and unit-conversion helpers as extension members, usable in any class that
 * implements this interface. Keyboard helpers get the input method manager from the context,
 * screenshot helpers render through the view's drawing cache, and bitmap loading moves work off
 * and back onto the main thread.
 */
package moe.seldato.kotlinyan.common

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import kotlin.concurrent.thread

interface ViewExtensions: ServiceExtensions {
    operator fun View.get(id: Int): View {
        return findViewById(id)
    }
    operator fun View.get(tag: Any): View {
        return findViewWithTag(tag)
    }
    /**
     * Focus is requested first so the soft keyboard has a focused view to attach its input to.
     */
    fun View.showKeyboard() {
        requestFocus()
        context.inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
    fun View.hideKeyboard() {
        context.inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }
    fun View.makeVisible() {
        visibility = View.VISIBLE
    }
    fun View.makeInvisible() {
        visibility = View.INVISIBLE
    }
    fun View.makeGone() {
        visibility = View.GONE
    }
    /**
     * The parent supplies layout params, but attachToRoot is false, so the caller still has to add
     * the returned view.
     */
    fun ViewGroup.inflateView(idRes: Int): View {
        return LayoutInflater.from(context).inflate(idRes, this, false)
    }
    fun Context.inflateView(idRes: Int): View {
        return LayoutInflater.from(this).inflate(idRes, null)
    }
    /**
     * The 0.5f is a rounding offset for when the Float result is later cut to an Int: 10dp at
     * density 2.0 gives 20.5f, which truncates to 20.
     */
    fun Float.dpToPx(context: Context)
            = this * context.resources.displayMetrics.density + 0.5f
    fun Float.pxToDp(context: Context)
            = this / context.resources.displayMetrics.density + 0.5f
    fun Float.pxToSp(context: Context)
            = this / context.resources.displayMetrics.scaledDensity + 0.5f
    fun Float.spToPx(context: Context)
            = this * context.resources.displayMetrics.scaledDensity + 0.5f
    /**
     * Int times or divided by the Float density yields a Float, so no integer division happens
     * here.
     */
    fun Int.dpToPx(context: Context)
            = this * context.resources.displayMetrics.density + 0.5f
    fun Int.pxToDp(context: Context)
            = this / context.resources.displayMetrics.density + 0.5f
    fun Int.pxToSp(context: Context)
            = this / context.resources.displayMetrics.scaledDensity + 0.5f
    fun Int.spToPx(context: Context)
            = this * context.resources.displayMetrics.scaledDensity + 0.5f
    val Context.statusBarHeight get(): Int {
        // Looks up the platform dimension by name and falls back to 0 when it is absent.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
    fun View.takeScreenshot(): Bitmap {
        // The caller's drawing-cache setting is saved and restored so the capture leaves it
        // unchanged.
        val originState = isDrawingCacheEnabled
        isDrawingCacheEnabled = true
        buildDrawingCache(true)
        val screenshot = Bitmap.createBitmap(drawingCache)
        isDrawingCacheEnabled = originState
        return screenshot
    }
    fun View.takeScreenshotOfRootView() = rootView.takeScreenshot()
    fun View.takeScreenshotWithoutConstrains(): Bitmap {
        // Measuring with UNSPECIFIED lets the view take its content size, and laying it out at the
        // origin allows capture of views not yet laid out.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
        return takeScreenshot()
    }
    fun ImageView.loadBitmap(getBitmap: () -> Bitmap) {
        // getBitmap runs on a new background thread, and the result is posted to the main looper
        // because setImageBitmap must run on the UI thread.
        thread {
            val result = getBitmap()
            Handler(context.mainLooper).post {
                setImageBitmap(result)
            }
        }
    }
}
