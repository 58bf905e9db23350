/*
 * Gives any Context a typed shortcut to the input method system service.
 */
package moe.seldato.kotlinyan.common

import android.content.Context
import android.view.inputmethod.InputMethodManager

interface ServiceExtensions {
    val Context.inputMethodManager
        get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
