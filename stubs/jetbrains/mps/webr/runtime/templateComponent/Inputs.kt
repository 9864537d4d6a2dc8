// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): helpers of form inputs
// and of components linked into a template.
package jetbrains.mps.webr.runtime.templateComponent

import webr.framework.textBuilder.TBuilderContext

object InputUtil {
    @JvmStatic fun toBoolean(value: Any?): Boolean = value == true || value == "true"
    @JvmStatic fun <T> toSequence(value: Iterable<T>?): Iterable<T> = value ?: emptyList()
}

object LinkUtil {
    /** The scripts a linked template needs: the page here runs no scripts. */
    @JvmStatic fun addDynamicTemplateScriptDependencies(builderContext: TBuilderContext, templateName: String?) {}
}

/** Decides whether a linked component is rendered without its wrapping element. */
abstract class AbstractWrapper(val component: TemplateComponent?) {
    abstract fun shouldRenderUnWrapped(builderContext: TBuilderContext): Boolean
}
