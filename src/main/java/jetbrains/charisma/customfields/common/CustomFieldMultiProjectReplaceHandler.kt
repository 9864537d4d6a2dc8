package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdProject

/** Called once after the fields of [projects] were moved from prototype [from] to prototype [to]. */
interface CustomFieldMultiProjectReplaceHandler {
    fun handleReplace(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>)
}
