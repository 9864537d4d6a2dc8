// Stand-in for the webr runtime's utilities (jetbrains.mps.webr.runtime.util): names of parameters and ids
// (the full name given), and text built apart by a template fragment.
package jetbrains.mps.webr.runtime.util

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent
import webr.framework.textBuilder.TBuilderContext

object ParameterUtil {
    /** [name] alone, or the full name that follows it ("id", fullName). */
    @JvmStatic fun getParameterString(name: String, vararg fullName: Any?): String = fullName.firstOrNull()?.toString() ?: name
    @JvmStatic fun getParameterStringWithPost(fullName: String, post: Boolean, vararg args: Any?): String = fullName
    @JvmStatic fun getParameterStringWithPostDirect(fullName: String, vararg args: Any?): String = fullName
    @JvmStatic fun getHtmlComponentId(fullName: String): String = fullName
}

object ContentBuilder {
    /** The text that [body] renders with [component] as the current component. */
    @JvmStatic fun toString(body: _FunctionTypes._void_P1_E0<TBuilderContext>, escape: Boolean, component: TemplateComponent?): String {
        val context = TBuilderContext()
        component?.let { context.pushComponent(it) }
        body.invoke(context)
        return context.toString()
    }
}
