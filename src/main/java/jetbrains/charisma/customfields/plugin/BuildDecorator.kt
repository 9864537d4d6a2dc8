/*
 * Declares how a link for an XdBuild is given; null allowed.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdBuild

interface BuildDecorator {
    fun getBuildLink(build: XdBuild): String?
}
