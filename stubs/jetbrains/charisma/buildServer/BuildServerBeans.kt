// Stand-in for the host's build-server integration (absent, can't be had), a plain stand-in: the bean "buildSupport"
// gives a build's link on the build server that the setting "build.server.url" names (<url>/build/<build name>);
// without the setting a build has no link. The build decorator (listed by "buildDecorators") shows that link next
// to a build in the build editors of the UI.
package jetbrains.charisma.buildServer

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.plugin.BuildDecorator
import jetbrains.charisma.customfields.plugin.buildSupport
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component
import webr.framework.function.HtmlStringUtil
import java.net.URLEncoder

@Component("buildSupport")
class BuildServerLinks : BuildDecorator {
    override fun getBuildLink(build: XdBuild): String? = System.getProperty("build.server.url")?.takeIf { it.isNotBlank() }
        ?.let { it.trimEnd('/') + "/build/" + URLEncoder.encode(build.name, Charsets.UTF_8).replace("+", "%20") }
}

@Component
class BuildServerLinkDecorator : jetbrains.charisma.customfields.complex.build.BuildDecorator() {
    override fun decorate(build: Entity?): String = build?.let { buildSupport.getBuildLink(it.toXd()) }
        ?.let { "<a class=\"buildLink\" href=\"${HtmlStringUtil.html(it)}\" target=\"_blank\">${HtmlStringUtil.html(it)}</a>" } ?: ""
}
