// Stand-in for the host web framework's HTML text helpers (webr.framework.function): escaping text put into the
// HTML shown for commands and by the templates of the HTML UI.
package webr.framework.function

object HtmlStringUtil {
    /** [text] with the HTML special characters escaped (null gives ""). */
    @JvmStatic
    fun html(value: Any?): String {
        if (value == null) return ""
        val text = value.toString()
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '&' -> sb.append("&amp;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
