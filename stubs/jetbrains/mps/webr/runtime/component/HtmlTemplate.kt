// Stand-in for the webr component commands (jetbrains.mps.webr.runtime.component): refresh, load or unload a
// component on the page (as the text of the command).
package jetbrains.mps.webr.runtime.component

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent

object HtmlTemplate {
    @JvmStatic fun refresh(c: TemplateComponent?) = "refresh ${c?.templateName}"
    @JvmStatic fun load(c: TemplateComponent?) = "load ${c?.templateName}"
    @JvmStatic fun unload(c: TemplateComponent?) = "unload ${c?.templateName}"
}
