/*
 * Empty OK handler for the admission dialog; the dialog closes itself.
 */
package moe.seldato.gd.gkquery.ui

import android.content.DialogInterface

internal object AdmissionResultDismissListener : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) { }

}
