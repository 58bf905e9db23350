/*
 * Builds a Snackbar through a Kotlin DSL: snackbar creates a builder for the view, runs the
 * caller's block to set properties and actions, then calls build to apply them and return the
 * Snackbar without showing it.
 */
package moe.seldato.kotlinyan.common

import android.content.res.ColorStateList
import android.support.design.widget.Snackbar
import android.view.View

interface SupportDesignExtensions {

    fun snackbar(view: View, process: SnackbarBuilder.() -> Unit) =
            SnackbarBuilder(view).apply(process).build()

    class SnackbarBuilder(view: View) {

        // Created with empty text at construction so action calls can attach at once; the real
        // text is applied later in build.
        private val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)

        var messageRes = 0
        var message: String? = null
        // -1 means no explicit color; the state list is used instead if set
        var actionTextColor = -1
        var actionTextColorStateList: ColorStateList? = null
        var duration = Snackbar.LENGTH_SHORT

        fun action(textRes: Int, callback: (View) -> Unit) {
            snackbar.setAction(textRes, SupportDesignOnClickListener(callback))
        }

        fun action(text: String, callback: (View) -> Unit) {
            snackbar.setAction(text, SupportDesignOnClickListener(callback))
        }

        internal fun build(): Snackbar {
            // A nonzero resource id wins over message; if neither is set, the empty text from make
            // stays.
            if (messageRes != 0) snackbar.setText(messageRes)
            else if (message != null) snackbar.setText(message!!)

            if (actionTextColor != -1) snackbar.setActionTextColor(actionTextColor)
            else if (actionTextColorStateList != null) snackbar.setActionTextColor(actionTextColorStateList!!)

            snackbar.duration = duration

            return snackbar
        }

    }

}
