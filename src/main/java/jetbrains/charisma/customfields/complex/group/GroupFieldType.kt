/*
 * Base for custom field types whose values are user groups. It creates group project fields and a
 * group parser field, and it never builds values from text. It orders values by group name and
 * renders them with GroupFieldValueRenderer. Subclasses supply selectValues.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.complex.group.parser.ParserAloneGroupField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.UserGroupImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.toXd

abstract class GroupFieldType<T : Any> : XdCustomFieldType<T>() {
    override fun createProjectCustomField(
            project: XdProject,
            prototype: XdCustomFieldPrototype
    ): XdProjectCustomField = XdGroupProjectCustomField.new(prototype, project)

    override fun createAloneCustomField(): IField = ParserAloneGroupField(this)

    /**
     * Always returns null, so text input never yields a group value through this type.
     */
    override fun createValueFromString(value: String?): T? = null

    abstract fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity>

    /**
     * A null value is ordered as the localized name of the all-users group. Names are compared
     * ignoring case, so "qa" and "QA" compare as equal.
     */
    override fun compare(val1: Any?, val2: Any?) = ((val1 as Entity?)?.toXd<XdUserGroup>()?.name
            ?: UserGroupImpl.getAllUsersGroupNameInLocale()).compareTo(
            ((val2 as Entity?)?.toXd<XdUserGroup>()?.name ?: UserGroupImpl.getAllUsersGroupNameInLocale()),
            true
    )

    override fun getValueType() = XdUserGroup.entityType

    override fun getValueRenderer(nullValueText: String) = GroupFieldValueRenderer(nullValueText)
}
