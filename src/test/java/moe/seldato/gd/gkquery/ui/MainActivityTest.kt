/*
 * Drives MainActivity under Robolectric against a local ExamService, whose URL reaches QueryApi
 * through the gkquery.server property before each test. Helpers fill the form and click the query
 * button. They run the main looper until background work lands. They read the session's issued
 * captcha straight from the service through the shared cookie store, because the image itself
 * can't be read. queryAndWait checks that the button is disabled for the whole query and that a
 * fresh captcha follows it. The tests cover validation, remembered details, tab switching, the
 * about dialog, both query kinds and failure snackbars.
 */
package moe.seldato.gd.gkquery.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bumptech.glide.Glide
import examservice.ExamService
import moe.seldato.gd.gkquery.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.CookieHandler
import java.net.CookieManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own service, which binds a
     * free port because ExamService defaults to port 0.
     */
    private val service = ExamService()

    @Before
    fun setUp() {
        // Set before any activity starts. QueryApi reads the property on every call, so each
        // request goes to this test's service.
        System.setProperty("gkquery.server", service.url)
    }

    @After
    fun tearDown() {
        service.stop()
        // Resets Glide's singleton so that the next test's activity loads its captcha afresh.
        Glide.tearDown()
    }

    /**
     * Returns only after the first captcha image is shown, so a session cookie and an issued code
     * already exist.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { idleUntil { it.captchaImg.drawable != null } }

    private fun idleUntil(condition: () -> Boolean) {
        // Polls for up to 10 seconds. Between checks it runs queued main-looper tasks and sleeps,
        // so that callbacks posted from background network and Glide threads get delivered.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The code the service issued to this session; null once a query spent it. */
    private val issuedCaptcha: String?
        get() = (CookieHandler.getDefault() as CookieManager).cookieStore.cookies
                .lastOrNull { it.name == "session" }?.let { service.captchaOf(it.value) }

    /** The newest snackbar's text or action; each is added last to the root layout. */
    private fun MainActivity.snackbar(id: Int = android.support.design.R.id.snackbar_text): String {
        // Idles first, so that a snackbar posted by the last callback is attached before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (rootLayout.getChildAt(rootLayout.childCount - 1).findViewById(id) as TextView).text.toString()
    }

    private fun MainActivity.query(number: String, birth: String, captcha: String?) {
        // The design library queues a snackbar by weak reference while the last one animates out,
        // where a collection may lose it: each query starts with an empty queue.
        Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager")
                .apply { isAccessible = true }.set(null, null)
        numberEdit.setText(number)
        birthEdit.setText(birth)
        captchaEdit.setText(captcha)
        queryScoreBtn.performClick()
    }

    /** The button stays disabled until the query ends with the captcha cleared and a new one issued. */
    private fun MainActivity.queryAndWait(number: String, birth: String, captcha: String?) {
        query(number, birth, captcha)
        // Asserted before any idling: the click itself must disable the button.
        assertFalse(queryScoreBtn.isEnabled)
        idleUntil { queryScoreBtn.isEnabled }
        assertEquals("", captchaEdit.text.toString())
        // The query spent the old code, so issuedCaptcha is null until the refreshed captcha has
        // been fetched; waiting leaves the next query a code to send.
        idleUntil { issuedCaptcha != null }
    }

    /**
     * Shadow of the most recent AlertDialog, used to read its title and message.
     */
    private val dialog get() = shadowOf(ShadowAlertDialog.getLatestAlertDialog())

    @Test
    fun startShowsTheFormWithCaptchaAndAboutMenu() {
        val activity = start()
        assertEquals(listOf("Scores", "Admission"), (0..1).map { activity.apiSwitch.getTabAt(it)!!.text })
        assertNotNull(issuedCaptcha)
        assertEquals("Query", activity.queryScoreBtn.text)
        assertEquals("About", shadowOf(activity).optionsMenu.findItem(R.id.action_about).title)
    }

    @Test
    fun eachEmptyFieldShowsItsMessageTakesFocusAndQueriesNothing() {
        val activity = start()
        val captcha = issuedCaptcha
        // Fields are checked in the order number, birth, captcha. The first empty one decides the
        // message and takes focus.
        activity.query("", "", "")
        assertEquals("Please enter the candidate number", activity.snackbar())
        assertTrue(activity.numberEdit.isFocused)
        activity.query("16440101", "", "")
        assertEquals("Please enter the birth date", activity.snackbar())
        assertTrue(activity.birthEdit.isFocused)
        activity.query("16440101", "19980312", "")
        assertEquals("Please enter the captcha", activity.snackbar())
        assertTrue(activity.captchaEdit.isFocused && activity.queryScoreBtn.isEnabled)
        // The issued captcha is unchanged, which shows that no request reached the service.
        assertEquals(captcha, issuedCaptcha)
    }

    @Test
    fun rememberedDetailsComeBackOnTheNextStart() {
        // Number and birth are saved even though this query stops at the empty captcha, as the
        // next start shows.
        start().apply { rememberCheckbox.isChecked = true }.query("16440101", "19980312", "")
        val next = start()
        assertTrue(next.rememberCheckbox.isChecked)
        assertEquals("16440101", next.numberEdit.text.toString())
        assertEquals("19980312", next.birthEdit.text.toString())
        // With remember checked, the score tab gives the button a different label from the
        // admission tab.
        assertEquals("Query scores and WJ admission", next.queryScoreBtn.text)
    }

    @Test
    fun tabSwitchReenablesAndRelabelsTheButtonAndRejectsAnUnknownTab() {
        val activity = start()
        activity.rememberCheckbox.isChecked = true
        // Disabled by hand to show that selecting a tab enables the button again.
        activity.queryScoreBtn.isEnabled = false
        activity.apiSwitch.getTabAt(1)!!.select()
        assertTrue(activity.queryScoreBtn.isEnabled)
        assertEquals("Query", activity.queryScoreBtn.text)
        activity.apiSwitch.getTabAt(0)!!.select()
        assertEquals("Query scores and WJ admission", activity.queryScoreBtn.text)

        // A third, untitled tab matches no query type, so the query is refused with a message and
        // the button stays enabled.
        activity.apiSwitch.addTab(activity.apiSwitch.newTab(), true)
        activity.query("16440101", "19980312", issuedCaptcha)
        assertEquals("This query is not supported", activity.snackbar())
        assertTrue(activity.queryScoreBtn.isEnabled)
    }

    @Test
    fun aboutShowsTheProjectAndOpensItsPage() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        assertEquals("About", dialog.title)
        assertEquals(activity.getString(R.string.about_message), dialog.message)
        // The neutral button opens the project's page through an ACTION_VIEW intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://repo.example/sample-user/sample-project", intent.dataString)
    }

    @Test
    fun scoreQueryListsTheCandidatesScores() {
        start().queryAndWait("16440101", "19980312", issuedCaptcha)
        assertEquals("Scores of Chen Jing", dialog.title)
        assertEquals("Chinese: 121\nMathematics: 135\nEnglish: 128", dialog.message)
    }

    @Test
    fun admissionQueryShowsSchoolAndMajor() {
        val activity = start()
        activity.apiSwitch.getTabAt(1)!!.select()
        // The lowercased code is still accepted because the service compares captchas ignoring
        // case.
        activity.queryAndWait("16440102", "19971105", issuedCaptcha!!.lowercase())
        assertEquals("Admission of Li Wei", dialog.title)
        assertEquals("School: Jinan University\nMajor: Civil Engineering", dialog.message)
        // An unknown number only has to end the query and bring a new captcha; its message is not
        // checked here.
        activity.queryAndWait("99999999999", "19971105", issuedCaptcha)
    }

    @Test
    fun failuresShowTheServicesMessageWithAnOkAction() {
        val activity = start()
        val captcha = issuedCaptcha
        // A wrong captcha still spends the issued one, so a different code follows.
        activity.queryAndWait("16440101", "19980312", "WRONG")
        assertEquals("Wrong captcha", activity.snackbar())
        assertNotEquals(captcha, issuedCaptcha)
        activity.queryAndWait("16440101", "19990101", issuedCaptcha)
        assertEquals("No candidate with that number and birth", activity.snackbar())
        assertEquals("OK", activity.snackbar(android.support.design.R.id.snackbar_action))
        // Failures show a snackbar, not a dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        activity.queryAndWait("99999999999", "19980312", issuedCaptcha)

        // With the service stopped the request fails at the connection, and the button must still
        // come back on.
        service.stop()
        activity.query("16440101", "19980312", "ABCD")
        idleUntil { activity.queryScoreBtn.isEnabled }
    }

    @Test
    fun tappingTheCaptchaFetchesAndShowsANewOne() {
        val activity = start()
        val captcha = issuedCaptcha
        val drawable = activity.captchaImg.drawable
        activity.captchaImg.performClick()
        // The identity check waits for a new drawable object, not merely for any drawable.
        idleUntil { activity.captchaImg.drawable.let { it != null && it !== drawable } }
        assertNotNull(issuedCaptcha)
        assertNotEquals(captcha, issuedCaptcha)
    }

}
