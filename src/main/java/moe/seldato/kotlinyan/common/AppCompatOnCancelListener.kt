/*
 * Adapts a Kotlin function to Android's dialog cancel callback, forwarding the cancelled dialog.
 */
package moe.seldato.kotlinyan.common

import android.content.DialogInterface

internal class AppCompatOnCancelListener(private val function: (DialogInterface) -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = function.invoke(dialog)
}
