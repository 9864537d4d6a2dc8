/*
 * Exposes a project's fields query as a singleton property object and delegates every property
 * call to XdProject::fields.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdMutableQuery
import kotlin.reflect.KProperty1

internal object XdProjectCustomFieldProjectClosure2 :
        KProperty1<XdProject, XdMutableQuery<XdProjectCustomField>> by XdProject::fields
