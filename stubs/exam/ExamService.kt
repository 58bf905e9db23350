// Stand-in for the exam authority's service, which cannot be had here: /captcha and /query on
// 127.0.0.1, from candidates.json. captchaOf tells the code issued to a session, as none can read the image.
package examservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class ExamService(port: Int = 0) {

    private class Score(val subject: String, val score: Int)
    private class Candidate(val number: String, val birth: String, val name: String, val school: String,
                            val major: String, val scores: List<Score>)

    private val gson = Gson()
    private val candidates: List<Candidate> = gson.fromJson(File("stubs/exam/candidates.json").readText(),
            object : TypeToken<List<Candidate>>() {}.type)
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private val captchas = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/captcha") { exchange ->
            val session = sessionOf(exchange) ?: UUID.randomUUID().toString().also {
                sessions += it
                exchange.responseHeaders.add("Set-Cookie", "session=$it; Path=/")
            }
            val code = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
            captchas[session] = code
            val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().drawString(code, 35, 25)
            send(exchange, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
        server.createContext("/query") { exchange ->
            val params = exchange.requestURI.rawQuery.split("&")
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val captcha = sessionOf(exchange)?.let { captchas.remove(it) }
            val c = candidates.find { it.number == params["number"] && it.birth == params["birth"] }
            val answer = when {
                captcha == null || !captcha.equals(params["captcha"], true) -> mapOf("code" to 403, "msg" to "Wrong captcha")
                c == null -> mapOf("code" to 404, "msg" to "No candidate with that number and birth")
                else -> mapOf("code" to 200, "msg" to "OK", "data" to mapOf("name" to c.name, "number" to c.number) +
                        if (params["type"] == "score") mapOf("scores" to c.scores)
                        else mapOf("school" to c.school, "major" to c.major))
            }
            send(exchange, gson.toJson(answer).toByteArray())
        }
        server.start()
    }

    fun captchaOf(session: String): String? = captchas[session]

    fun stop() = server.stop(0)

    private fun sessionOf(exchange: HttpExchange) = exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(";") }.map { it.trim().substringAfter("session=") }.firstOrNull { it in sessions }

    private fun send(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

}
