/*
 * Empty OK handler for the score dialog; the dialog closes itself.
 */
package moe.seldato.gd.gkquery.ui

import android.content.DialogInterface

internal object ScoreResultDismissListener : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) { }

}
