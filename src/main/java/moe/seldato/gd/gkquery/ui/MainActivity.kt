package moe.seldato.gd.gkquery.ui

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import moe.seldato.gd.gkquery.R
import moe.seldato.gd.gkquery.api.QueryApi
import moe.seldato.kotlinyan.common.SupportDesignExtensions
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.defaultSharedPreferences
import org.jetbrains.anko.doAsync

const val KEY_NUMBER = "number"
const val KEY_BIRTH = "birth"
const val KEY_REMEMBER = "remember"

class MainActivity : AppCompatActivity(), AnkoLogger, SupportDesignExtensions {

    /**
     * Maps the tab index to an API key; any index but 0 or 1 gives "unknown", which the query
     * click rejects.
     */
    val currentApi: String
        get() = when (apiSwitch.selectedTabIndex) {
            0 -> "api1"
            1 -> "api2"
            else -> "unknown"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        apiSwitch.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            // A new tab may re-enable a button left disabled and changes which label applies.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                queryScoreBtn.isEnabled = true
                resetApiAvailable()
            }
        })

        captchaImg.setOnClickListener {
            refreshCaptcha()
        }
        refreshCaptcha()

        rememberCheckbox.setOnCheckedChangeListener { _, _ ->
            resetApiAvailable()
        }

        // Values are saved before the checks run, so empty fields can be stored too.
        queryScoreBtn.setOnClickListener {
            if (rememberCheckbox.isChecked) {
                defaultSharedPreferences.edit().apply {
                    putString(KEY_NUMBER, numberEdit.text.toString())
                    putString(KEY_BIRTH, birthEdit.text.toString())
                    putBoolean(KEY_REMEMBER, true)
                    apply()
                }
            }

            when {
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

            // Disabled until the task posts its result back, which blocks a second query while one
            // is running.
            queryScoreBtn.isEnabled = false

            // "api1" runs the score query and "api2" the admission query; an unknown key
            // re-enables the button and stops.
            when(currentApi) {
                "api1" -> ScoreQueryTask(this@MainActivity)
                "api2" -> AdmissionQueryTask(this@MainActivity)
                else -> {
                    queryScoreBtn.isEnabled = true
                    snackbar(rootLayout, UnsupportedApiSnackbar).show()
                    return@setOnClickListener
                }
            }.run {
                // The chosen task runs on a background thread with the Anko async context.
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

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_about -> {
                showAboutDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun refreshCaptcha() {
        GlideApp.with(this).load(QueryApi.getCaptchaUrl())
                .into(captchaImg)
    }

    /**
     * The longer label is shown only for "api1" with remember checked.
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
