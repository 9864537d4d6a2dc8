package jetbrains.charisma.customfields

import jetbrains.charisma.main.Server
import jetbrains.charisma.main.start
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64

/** The program as the start brings it up, once for all tests (the store is shared: tests use names of their own). */
object TestProgram {
    /**
     * The port is read back from the server, not fixed. Nothing closes the server between tests,
     * so a shutdown hook closes it when the JVM exits.
     */
    val server: Server by lazy { start(0).also { s -> Runtime.getRuntime().addShutdownHook(Thread { s.close() }) } }

    private val client = HttpClient.newHttpClient()

    /**
     * The response's status, body and Content-Type; the type is null when the server sends none.
     */
    class Answer(val status: Int, val body: String, val type: String?)

    /** Calls [path] (from the server's root, e.g. "/api/admin/customFieldSettings") as [login]/[password]. */
    fun http(method: String, path: String, body: String? = null, login: String? = "root", password: String = "root",
             contentType: String = "application/json", accept: String = "application/json"): Answer {
        // Reading server here starts the program if no test has yet.
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:${server.port}$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", contentType).header("Accept", accept)
        // A null login sends no Authorization header, for anonymous calls; otherwise Basic carries
        // Base64 of "login:password".
        if (login != null) request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("$login:$password".toByteArray()))
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        return Answer(response.statusCode(), response.body(), response.headers().firstValue("Content-Type").orElse(null))
    }
}
