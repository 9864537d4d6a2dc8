/*
 * Stores a project custom field whose default values are user groups, kept as a many-to-many link
 * that is cleared when either side is deleted. Cloning copies this default set into the new field,
 * clearing defaults empties it, and the generic defaultValues view reads from it. A value string
 * is accepted if the base class accepts it or if a user group with that name exists. New instances
 * come from the companion, which runs the prototype and project setup before an optional caller
 * block.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.complex.group.GroupProjectCustomFieldImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_N

@ApiClass
@ApiDoc("Represents a custom field in a project that stores a UserGroup type.")
class XdGroupProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    @property:ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @property:ApiDoc("The set of default values.")
    val defaultValues_2 by xdLink0_N(
            XdUserGroup,
            onDelete = OnDeletePolicy.CLEAR,
            onTargetDelete = OnDeletePolicy.CLEAR
    )

    override fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField =
            super.clone(prototype).also {
                (it as XdGroupProjectCustomField).defaultValues_2.clear()
                it.defaultValues_2.addAll(this@XdGroupProjectCustomField.defaultValues_2)
            }

    override fun clearDefaults() {
        defaultValues_2.clear()
    }

    override val defaultValues: Iterable<XdUserGroup> get() = defaultValues_2.asIterable()

    /**
     * Drafts get defaults only when the field is new or its default group set has unsaved changes.
     */
    override val shouldSetDefaultValuesForDrafts get() = isNew || hasChanges(XdGroupProjectCustomField::defaultValues_2)

    override val isSimple get() = false

    override fun canSetValueString(value: String?): Boolean {
        // For example, "Developers" is accepted if a group with exactly that name exists.
        return super.canSetValueString(value)
                || XdUserGroup.query(XdUserGroup::name eq value).isNotEmpty
    }

    companion object : XdLegacyEntityType<GroupProjectCustomFieldImpl, XdGroupProjectCustomField>() {
        fun new(prototype: XdCustomFieldPrototype, project: XdProject, init: (XdGroupProjectCustomField.() -> Unit)? = null) = new {
            // This runs before the caller's block, so the block can override what it sets.
            init(prototype, project)
            init?.invoke(this)
        }
    }
}
