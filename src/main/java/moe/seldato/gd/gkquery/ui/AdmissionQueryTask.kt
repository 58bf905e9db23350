/*
 * Runs the admission lookup as the body of the doAsync block started by MainActivity's query
 * button. It reads the form fields, asks the UI thread to clear the captcha box, and calls
 * QueryApi.queryAdmission on the background thread. Back on the UI thread, it re-enables the
 * button, shows the result dialog or a snackbar, and loads a new captcha.
 */
package moe.seldato.gd.gkquery.ui

import android.support.design.widget.Snackbar
import moe.seldato.gd.gkquery.api.QueryApi
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class AdmissionQueryTask(private val activity: MainActivity) : (AnkoAsyncContext<MainActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<MainActivity>) {
        // The captcha text is read before the clear is posted, so the clear cannot empty it before
        // it is sent.
        val captcha = activity.captchaEdit.text.toString()
        context.uiThread {
            activity.captchaEdit.setText("")
        }
        // Runs on the background thread; the year is fixed at 2016 and a number that isn't an Int
        // gives null.
        val result = try {
            QueryApi.queryAdmission(2016,
                    activity.numberEdit.text.toString().toInt(),
                    activity.birthEdit.text.toString(), captcha, null)
        } catch (e: NumberFormatException) {
            null
        }
        context.uiThread {
            activity.queryScoreBtn.isEnabled = true
            // A null result, from a number that failed to parse, leaves the snackbar message null.
            // Any code other than 200 shows the server's msg.
            if (result?.code == 200) {
                activity.showAdmissionResultDialog(result.data!!)
            } else {
                activity.snackbar(activity.rootLayout) {
                    message = result?.msg
                    duration = Snackbar.LENGTH_INDEFINITE
                    action(android.R.string.ok) {
                    }
                }.show()
            }
            // A new captcha is loaded after every attempt, since the typed one has been cleared.
            activity.refreshCaptcha()
        }
    }

}
