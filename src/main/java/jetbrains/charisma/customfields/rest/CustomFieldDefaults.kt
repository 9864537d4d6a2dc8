/*
 * Exposes the default settings of a custom field as a REST entity backed by XdCustomFieldDefaults.
 * Scalar properties map onto stored names, and the two group properties map onto directed links.
 * The owning CustomField is reached through the prototype link. updateFrom copies these values
 * from another entity, and both permission checks defer to the owning field.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink

const val DEFAULTS_PARENT_LINK = "prototype"

@RestPublic
open class CustomFieldDefaults(@get:JsonIgnore val fieldType: CustomFieldType<*, *>? = null) : DatabaseEntity(), Secured {
    override val xdEntity by entityDelegate<XdCustomFieldDefaults>()

    /**
     * Stored under canHaveNullValue; emptyFieldText below likewise maps to nullValueText.
     */
    var canBeEmpty: Boolean by boolean().by("canHaveNullValue")
    var emptyFieldText: String? by string().by("nullValueText")
    var isPublic: Boolean by delegate { true }

    var visibleTo: UserGroup? by directed(UserGroup::class)
    var updateableBy: UserGroup? by directed(UserGroup::class)

    open val parent: CustomField
        get() {
            // The !! throws when no prototype link exists, so parent, canAccess and canUpdate all
            // need it set.
            val link = entity.getLink(DEFAULTS_PARENT_LINK)!!
            return XodusDatabase.wrap(CustomField::class.java, link)
        }

    override fun updateFrom(that: Entity) {
        apply(that, CustomFieldDefaults::canBeEmpty)
        apply(that, CustomFieldDefaults::isPublic)
        apply(that, CustomFieldDefaults::emptyFieldText)
        applyLink(that, CustomFieldDefaults::visibleTo)
        applyLink(that, CustomFieldDefaults::updateableBy)
    }

    /**
     * Resets only canBeEmpty to true; the method is open, so subclasses can reset more.
     */
    open fun clear() {
        canBeEmpty = true
    }

    override fun canAccess(): Boolean = parent.canAccess()

    override fun canUpdate(): Boolean = parent.canUpdate()
}
