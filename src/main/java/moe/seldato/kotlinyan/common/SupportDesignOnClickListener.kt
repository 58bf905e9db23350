package moe.seldato.kotlinyan.common

import android.view.View

/**
 * Adapts a Kotlin lambda to View.OnClickListener for snackbar action callbacks.
 */
internal class SupportDesignOnClickListener(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = function.invoke(view)
}
