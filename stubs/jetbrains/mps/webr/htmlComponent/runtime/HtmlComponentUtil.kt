// Stand-in for the webr HTML component runtime (jetbrains.mps.webr.htmlComponent.runtime): attributes of a
// component's elements and values written into the page.
package jetbrains.mps.webr.htmlComponent.runtime

import jetbrains.mps.webr.runtime.converter.TypeConvertManager
import webr.framework.textBuilder.TBuilderContext

object HtmlComponentUtil {
    /** The attributes with the template's parameters for the legacy page script: the page here has no script. */
    @JvmStatic fun addTemplateParamAttributes(builderContext: TBuilderContext) {}
}

object TypeConverterUtil {
    @JvmStatic fun <T> toString(value: T?): String = TypeConvertManager.INSTANCE.toString(value)
}
