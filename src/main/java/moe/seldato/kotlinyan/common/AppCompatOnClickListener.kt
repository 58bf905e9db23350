/*
 * Adapts a two-argument Kotlin function to Android's dialog click callback, forwarding both
 * arguments unchanged.
 */
package moe.seldato.kotlinyan.common

import android.content.DialogInterface

internal class AppCompatOnClickListener(private val function: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = function.invoke(dialog, which)
}
