/*
 * Runs the score lookup as the body of the doAsync block started by MainActivity's query button.
 * It clears the captcha box and calls QueryApi.queryScore on the background thread. Then, on the
 * UI thread, it re-enables the button and shows the score dialog or an indefinite snackbar with
 * the server message, finishing with a fresh captcha.
 */
package moe.seldato.gd.gkquery.ui

import android.support.design.widget.Snackbar
import moe.seldato.gd.gkquery.api.QueryApi
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ScoreQueryTask(private val activity: MainActivity) : (AnkoAsyncContext<MainActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<MainActivity>) {
        // Read before the clear is posted, so the typed captcha is the one sent.
        val captcha = activity.captchaEdit.text.toString()
        context.uiThread {
            activity.captchaEdit.setText("")
        }
        // The year is the digits of currentApi, e.g. "api1" gives 1; "unknown" has no digits and
        // gives null, as does a number that isn't an Int.
        val result = try {
            // currentApi and the field texts are read here on the background thread, so they
            // reflect the form at this moment rather than at the click.
            QueryApi.queryScore(
                    activity.currentApi.filter(Char::isDigit).toInt(),
                    activity.numberEdit.text.toString().toInt(),
                    activity.birthEdit.text.toString(), captcha, null)
        } catch (e: NumberFormatException) {
            null
        }
        context.uiThread {
            activity.queryScoreBtn.isEnabled = true
            // A null result, from a failed parse, leaves the snackbar message null. Any code other
            // than 200 shows the server's msg.
            if (result?.code == 200) {
                activity.showScoreResultDialog(result.data!!)
            } else {
                activity.snackbar(activity.rootLayout) {
                    message = result?.msg
                    duration = Snackbar.LENGTH_INDEFINITE
                    action(android.R.string.ok) {
                    }
                }.show()
            }
            // A new captcha is loaded after every attempt because the old one was cleared.
            activity.refreshCaptcha()
        }
    }

}
