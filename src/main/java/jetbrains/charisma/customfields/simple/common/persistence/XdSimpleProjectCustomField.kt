/*
 * Attaches a simple-value custom field, such as a string or number field, to a project and stores
 * it as a legacy entity type. The companion's new creates the entity, runs the base init with the
 * prototype and the project, and then runs the caller's optional block. canSetValueString still
 * accepts a string the base check rejects, as long as createValueFromString turns it into a
 * non-null value.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomFieldImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject

@ApiDoc("Base class for custom fields that store simple values like strings and numbers.")
@ApiClass
open class XdSimpleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {

    companion object : XdLegacyEntityType<SimpleProjectCustomFieldImpl, XdSimpleProjectCustomField>() {
        fun new(prototype: XdCustomFieldPrototype, project: XdProject, init: (XdSimpleProjectCustomField.() -> Unit)? = null): XdSimpleProjectCustomField {
            // The base init runs first, so the caller's block already sees the prototype and the
            // project set.
            return super.new { this.init(prototype, project) }.apply { init?.invoke(this) }
        }
    }

    override val isSimple: Boolean
        get() = true

    override fun canSetValueString(value: String?): Boolean {
        if (!super<XdProjectCustomField>.canSetValueString(value))
            // A null string that the base check rejects is refused, because no value can be parsed
            // from it.
            return (value?.let { this.createValueFromString(it) } != null)
        return true
    }
}
