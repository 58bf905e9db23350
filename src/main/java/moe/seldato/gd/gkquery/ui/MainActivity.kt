/*
 * Hosts the query form. A tab strip picks the API, text fields hold the number, birth and captcha,
 * and a checkbox decides whether number and birth are saved to default shared preferences. The
 * query button checks the fields, disables itself and hands the activity to ScoreQueryTask or
 * AdmissionQueryTask. These tasks run on a background thread and re-enable the button when they
 * finish. Views are found lazily, so they can be touched only after setContentView in onCreate.
 * Result and about dialogs are built here from AlertDialog builders.
 */
package moe.seldato.gd.gkquery.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import moe.seldato.gd.gkquery.R
import moe.seldato.gd.gkquery.api.QueryApi
import moe.seldato.gd.gkquery.model.AdmissionResult
import moe.seldato.gd.gkquery.model.ScoreResult
import moe.seldato.kotlinyan.common.AppCompatExtensions
import moe.seldato.kotlinyan.common.SupportDesignExtensions
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.defaultSharedPreferences
import org.jetbrains.anko.doAsync

/**
 * Shared preference keys for the saved number, the saved birth value and the remember flag.
 */
const val KEY_NUMBER = "number"
const val KEY_BIRTH = "birth"
const val KEY_REMEMBER = "remember"

class MainActivity : AppCompatActivity(), AnkoLogger, SupportDesignExtensions, AppCompatExtensions {

    /**
     * Each view is looked up on first access and then cached. The cast throws if the id belongs to
     * a view of another type.
     */
    val rootLayout by lazy { findViewById(R.id.rootLayout) as CoordinatorLayout }
    val apiSwitch by lazy { findViewById(R.id.apiSwitch) as TabLayout }
    val numberEdit by lazy { findViewById(R.id.numberEdit) as EditText }
    val birthEdit by lazy { findViewById(R.id.birthEdit) as EditText }
    val captchaEdit by lazy { findViewById(R.id.captchaEdit) as EditText }
    val captchaImg by lazy { findViewById(R.id.captchaImg) as ImageView }
    val rememberCheckbox by lazy { findViewById(R.id.rememberCheckbox) as CheckBox }
    val queryScoreBtn by lazy { findViewById(R.id.queryScoreBtn) as Button }

    /**
     * Maps the selected tab to the key that the click handler and ScoreQueryTask switch on. Tab 0
     * gives "api1" and tab 1 gives "api2". No selection (-1) gives "unknown".
     */
    val currentApi: String
        get() = when (apiSwitch.selectedTabPosition) {
            0 -> "api1"
            1 -> "api2"
            else -> "unknown"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        apiSwitch.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Picking a tab re-enables the button and updates its label for the newly chosen API.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                queryScoreBtn.isEnabled = true
                resetApiAvailable()
            }
        })

        captchaImg.setOnClickListener {
            refreshCaptcha()
        }
        // Loads the first captcha image at startup.
        refreshCaptcha()

        rememberCheckbox.setOnCheckedChangeListener { _, _ ->
            resetApiAvailable()
        }
        // Fields are restored only when remember was saved as true. Nothing in this activity
        // writes false or removes the stored values.
        if (defaultSharedPreferences.getBoolean(KEY_REMEMBER, false)) {
            rememberCheckbox.isChecked = true
            numberEdit.setText(defaultSharedPreferences.getString(KEY_NUMBER, ""))
            birthEdit.setText(defaultSharedPreferences.getString(KEY_BIRTH, ""))
        }

        queryScoreBtn.setOnClickListener {
            // Values are saved before the empty-field checks, so empty text can be stored as well.
            if (rememberCheckbox.isChecked) {
                defaultSharedPreferences.edit().apply {
                    putString(KEY_NUMBER, numberEdit.text.toString())
                    putString(KEY_BIRTH, birthEdit.text.toString())
                    putBoolean(KEY_REMEMBER, true)
                    apply()
                }
            }

            when {
                // Checks run in the order number, birth, captcha. The first empty field shows its
                // snackbar, takes focus and ends the click.
                numberEdit.text.isNullOrEmpty() -> {
                    snackbar(rootLayout, InputNumberSnackbar).show()
                    numberEdit.requestFocus()
                    return@setOnClickListener
                }
                birthEdit.text.isNullOrEmpty() -> {
                    snackbar(rootLayout, InputBirthSnackbar).show()
                    birthEdit.requestFocus()
                    return@setOnClickListener
                }
                captchaEdit.text.isNullOrEmpty() -> {
                    snackbar(rootLayout, InputCaptchaSnackbar).show()
                    captchaEdit.requestFocus()
                    return@setOnClickListener
                }
            }

            // The button stays disabled until the task's UI-thread block turns it back on.
            queryScoreBtn.isEnabled = false

            // The when yields a task function object. The else branch restores the button and
            // returns before any task runs.
            when(currentApi) {
                "api1" -> ScoreQueryTask(this@MainActivity)
                "api2" -> AdmissionQueryTask(this@MainActivity)
                else -> {
                    queryScoreBtn.isEnabled = true
                    snackbar(rootLayout, UnsupportedApiSnackbar).show()
                    return@setOnClickListener
                }
            }.run {
                // doAsync runs the task on a background thread. this@run is the task, invoked with
                // the AnkoAsyncContext, whose uiThread blocks are skipped if the activity is gone.
                this@MainActivity.doAsync {
                    this@run(this)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the about item gets special handling; every item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_about -> {
                showAboutDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun showAboutDialog() {
        AlertDialog.Builder(this).apply(AboutDialog(this)).show()
    }

    fun showScoreResultDialog(result: ScoreResult) {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.score_title, result.name))
            // Each score becomes one line of "subject: score". For example, two entries give
            // "Math: 120" and "English: 110" on separate lines.
            setMessage(result.scores.joinToString("\n") { "${it.subject}: ${it.score}" })
            positiveButton(this, android.R.string.ok, ScoreResultDismissListener)
        }.show()
    }

    fun showAdmissionResultDialog(result: AdmissionResult) {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.admission_title, result.name))
            setMessage(getString(R.string.admission_message, result.school, result.major))
            positiveButton(this, android.R.string.ok, AdmissionResultDismissListener)
        }.show()
    }

    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun refreshCaptcha() {
        // Glide loads QueryApi's captcha URL into the image view. The same call serves startup,
        // taps on the image, and the end of each query.
        GlideApp.with(this).load(QueryApi.getCaptchaUrl())
                .into(captchaImg)
    }

    /**
     * The label becomes the scores_and_wj_admission string only when api1 is selected and remember
     * is checked. Otherwise it is the plain scores string.
     */
    fun resetApiAvailable() {
        queryScoreBtn.apply {
            text =
                    if (currentApi == "api1" && rememberCheckbox.isChecked) {
                        getString(R.string.activity_home_query_scores_and_wj_admission)
                    } else getString(R.string.activity_home_query_scores)
        }
    }

}
