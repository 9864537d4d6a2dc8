// Stand-in for the webr framework's text builder (webr.framework.textBuilder): the text a template renders into,
// with indentation, the stack of components being built, and content blocks (script text, kept apart from the HTML).
package webr.framework.textBuilder

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent

class TBuilderContext {
    private val html = StringBuilder()
    private var out = html
    private var indent = 0
    private val components = ArrayDeque<TemplateComponent>()

    fun append(text: String?) { out.append(text ?: "") }
    fun appendIndent() { repeat(indent) { out.append("  ") } }
    fun appendNewLine() { out.append('\n') }
    fun increaseIndent() { indent++ }
    fun decreaseIndent() { indent-- }

    /** The id written into an attribute: the full name given. */
    fun checkId(attribute: String, vararg names: Any?): String = names.firstOrNull().toString()

    fun pushComponent(component: TemplateComponent) = components.addLast(component)
    fun popComponent() = components.removeLast()
    fun getCurrentTemplateComponent(): TemplateComponent? = components.lastOrNull()
    fun getOldChildTemplateComponent(name: String?): TemplateComponent? =
        getCurrentTemplateComponent()?.let { TemplateComponent.getChildTemplateComponent(it, name) }

    fun startContentBlock(name: String) { out = StringBuilder() }
    fun endContentBlock() { out = html }

    override fun toString() = html.toString()
}
