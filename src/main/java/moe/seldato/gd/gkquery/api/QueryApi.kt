/*
 * Sends GET queries to the exam service for scores or admission and parses the JSON reply into a
 * QueryResult. The init block installs a process-wide CookieManager before any request, so the
 * session cookie comes back with later requests. queryScore and queryAdmission pick only the type
 * string and the data class. query encodes the parameters, opens the connection and gives null on
 * an I/O error or a status other than 200.
 */
package moe.seldato.gd.gkquery.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import moe.seldato.gd.gkquery.model.AdmissionResult
import moe.seldato.gd.gkquery.model.QueryResult
import moe.seldato.gd.gkquery.model.ScoreResult
import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * The exam authority's service at `gkquery.server`. The captcha that Glide fetches and the query
 * share the session cookie of the default CookieManager.
 */
object QueryApi {

    private val gson = Gson()

    /**
     * Read again on every access, so a test that sets the system property redirects later requests
     * without recreating the object.
     */
    private val server: String
        get() = System.getProperty("gkquery.server", "http://127.0.0.1:8080")

    init {
        CookieHandler.setDefault(CookieManager())
    }

    /**
     * The random r parameter makes each URL distinct, so a loader that caches by URL fetches a new
     * image each time.
     */
    fun getCaptchaUrl() = "$server/captcha?r=${UUID.randomUUID()}"

    fun queryScore(year: Int, number: Int, birth: String, captcha: String, extra: String?) =
            query("score", ScoreResult::class.java, year, number, birth, captcha, extra)

    fun queryAdmission(year: Int, number: Int, birth: String, captcha: String, extra: String?) =
            query("admission", AdmissionResult::class.java, year, number, birth, captcha, extra)

    /** Null when the request fails: an I/O error or an HTTP status other than 200. */
    private fun <T> query(type: String, dataClass: Class<T>, year: Int, number: Int, birth: String,
                          captcha: String, extra: String?): QueryResult<T>? {
        // A null extra is dropped rather than sent as the text "null"; with extra = null only
        // type, year, number, birth and captcha are sent.
        val params = listOf("type" to type, "year" to "$year", "number" to "$number", "birth" to birth,
                "captcha" to captcha, "extra" to extra).filter { it.second != null }
        // Each value is URL-encoded as UTF-8, so a birth such as 1998/03/12 is sent as
        // 1998%2F03%2F12.
        val query = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return try {
            val connection = URL("$server/query?$query").openConnection() as HttpURLConnection
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            connection.inputStream.reader().use {
                // The parameterised type gives Gson the concrete T, so data is built as
                // ScoreResult or AdmissionResult.
                gson.fromJson(it, TypeToken.getParameterized(QueryResult::class.java, dataClass).type)
            }
        } catch (e: IOException) {
            null
        }
    }

}
