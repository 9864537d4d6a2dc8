// Stand-in for the webr request processor (jetbrains.mps.webr.runtime.requestProcessor): the responses an event
// handler gives back to the page (here: the script text to run, shown with the answer).
package jetbrains.mps.webr.runtime.requestProcessor

object ResponseFactory {
    class JsResponseFactory {
        fun getEvalResponse(script: String): String = script
    }

    @JvmStatic fun getJsResponseFactory() = JsResponseFactory()
}
