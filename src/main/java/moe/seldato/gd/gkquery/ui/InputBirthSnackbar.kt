/*
 * Snackbar setup used when the birth field is empty; it sets only the message resource.
 */
package moe.seldato.gd.gkquery.ui

import moe.seldato.gd.gkquery.R
import moe.seldato.kotlinyan.common.SupportDesignExtensions.SnackbarBuilder

internal object InputBirthSnackbar : (SnackbarBuilder) -> Unit {

    override fun invoke(builder: SnackbarBuilder) {
        builder.messageRes = R.string.toast_input_birth
    }

}
