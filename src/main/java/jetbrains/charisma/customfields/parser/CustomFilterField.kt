/*
 * Exposes a categorized custom-field prototype as a filter field for REST. The prototype is read
 * from the base field on every access. usedIn lists the distinct projects that have an instance of
 * it, and projects keeps the readable ones wrapped as REST entities.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd

@RestPublic
open class CustomFilterField(_baseField: IField? = null) : AbstractCustomFilterField(_baseField) {

    override val xdField: XdCustomFieldPrototype
        get() = (baseField.customFieldPrototype!!.toXd() as XdCustomFieldPrototype)

    val customField: CustomField
        get() = XodusDatabase.wrap(CustomField::class.java, this.xdField.entity)

    @RestInternal
    val projects: Iterable<Project>
        get() =
            this.usedIn.filter { it.isAccessible(Operation.READ) }
                    .map { it -> XodusDatabase.wrap(Project::class.java, it.entity) }

    /**
     * Returns null when no prototype has this id or the service finds no categorized field for it.
     * Otherwise it returns a new CustomFilterField that does not depend on this instance.
     */
    fun find(id: String): FilterField? {
        return XdCustomFieldPrototype.tryFindById(id)?.let {
           categorizedFieldService.findCategorizedField(it)?.let { CustomFilterField(it) }
        }
    }

    val usedIn: List<XdProject>
        get() = this.xdField.instances.mapDistinct(XdProjectCustomField::project).toList()

    fun isAccessibleInProject(project: XdProject): Boolean =
            this.xdField.getProjectCustomField(project)?.isAccessible(Operation.READ) ?: false
}
