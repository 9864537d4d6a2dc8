// Stand-in for the webr framework's URLs (webr.framework.url): absolute URLs under the server's REST base
// ("<server>/rest"), built from path elements (each one URL-encoded). The start sets the base once the port is known.
package webr.framework.url

import java.net.URLEncoder

object UrlUtil {
    @JvmStatic
    var restBase = "http://127.0.0.1:8080/rest"

    @JvmStatic
    fun getRestPathUri(vararg elements: String): Url = Url(restBase).addPathElements(*elements)

    class Url(private val path: String) {
        fun addPathElements(vararg elements: String) =
            Url(elements.fold(path) { p, e -> p + "/" + URLEncoder.encode(e, Charsets.UTF_8).replace("+", "%20") })

        /** No query parameters are given by the callers: the URL as it is. */
        fun addQueryParameters() = this

        override fun toString() = path
    }
}
