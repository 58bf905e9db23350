/*
 * Snackbar setup used when the selected tab maps to no known API; it sets only the message
 * resource.
 */
package moe.seldato.gd.gkquery.ui

import moe.seldato.gd.gkquery.R
import moe.seldato.kotlinyan.common.SupportDesignExtensions.SnackbarBuilder

internal object UnsupportedApiSnackbar : (SnackbarBuilder) -> Unit {

    override fun invoke(builder: SnackbarBuilder) {
        builder.apply {
            messageRes = R.string.toast_unsupported_api
        }
    }

}
