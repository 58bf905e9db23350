/*
 * Supplies the about box's contents to an AlertDialog builder as a function object, which
 * MainActivity.showAboutDialog applies before showing the dialog.
 */
package moe.seldato.gd.gkquery.ui

import android.app.AlertDialog
import moe.seldato.gd.gkquery.R

internal class AboutDialog(private val activity: MainActivity) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            activity.setTitleRes(this, R.string.about_title)
            activity.setMessageRes(this, R.string.about_message)
            // The neutral button passes the project page address to openUrl, which starts an
            // ACTION_VIEW intent for it.
            activity.neutralButton(this, R.string.about_github) { _, _ ->
                activity.openUrl("https://repo.example/sample-user/sample-project")
            }
            activity.positiveButton(this, android.R.string.ok) { _, _ ->

            }
        }
    }

}
