// Stand-in for the webr script escaping (jetbrains.mps.webr.javascript.runtime.escape): text put into a string
// literal of a script.
package jetbrains.mps.webr.javascript.runtime.escape

object JsStringUtil {
    @JvmStatic fun stringLiteral(text: String?): String = (text ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/")
}
