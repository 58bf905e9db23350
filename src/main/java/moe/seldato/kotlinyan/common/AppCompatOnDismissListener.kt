/*
 * Adapts a Kotlin function to Android's dialog dismiss callback, forwarding the dismissed dialog.
 */
package moe.seldato.kotlinyan.common

import android.content.DialogInterface

internal class AppCompatOnDismissListener(private val function: (DialogInterface) -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) = function.invoke(dialog)
}
