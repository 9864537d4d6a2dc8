// Stand-in for the webr framework's controller (webr.framework.controller): the parameters of the request being
// handled (query and form values, by name), converted to the type asked for by the type converter.
package webr.framework.controller

import jetbrains.mps.webr.runtime.converter.TypeConvertManager

object ControllerOperations {
    private val request = ThreadLocal<Map<String, List<String>>>()

    /** Runs [block] with [parameters] as the request's parameters. */
    @JvmStatic fun <T> withParameters(parameters: Map<String, List<String>>, block: () -> T): T {
        request.set(parameters)
        try {
            return block()
        } finally {
            request.remove()
        }
    }

    @JvmStatic fun getParameters(name: String?): List<String> = request.get()?.get(name) ?: emptyList()
    @JvmStatic fun <T> convert(text: String?, type: Class<T>): T? = TypeConvertManager.INSTANCE.fromString(text, type)
    @JvmStatic fun <T> getEventParameter(name: String?, type: Class<T>): T? = convert(getParameters(name).firstOrNull(), type)
    @JvmStatic fun <T> getLabeledInputValue(widgetId: String?, type: Class<T>): T? = getEventParameter(widgetId, type)
}
