/*
 * Helpers that set an AlertDialog.Builder's title, message and positive or neutral button from
 * resource ids. Each button callback is wrapped in an AppCompatOnClickListener before it reaches
 * the builder.
 */
package moe.seldato.kotlinyan.common

import android.app.AlertDialog
import android.content.DialogInterface

interface AppCompatExtensions {

    fun setTitleRes(builder: AlertDialog.Builder, titleRes: Int) {
        builder.setTitle(titleRes)
    }

    fun setMessageRes(builder: AlertDialog.Builder, messageRes: Int) {
        builder.setMessage(messageRes)
    }

    fun positiveButton(builder: AlertDialog.Builder, textRes: Int, callback: (DialogInterface, Int) -> Unit) {
        builder.setPositiveButton(textRes, AppCompatOnClickListener(callback))
    }

    fun neutralButton(builder: AlertDialog.Builder, textRes: Int, callback: (DialogInterface, Int) -> Unit) {
        builder.setNeutralButton(textRes, AppCompatOnClickListener(callback))
    }

}
