/*
 * Base for one place a custom field is used; subclasses define remove. Permission checks defer to
 * the field and pass when it is null.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.DelegateProvider

abstract class CustomFieldUsage(open val customField: CustomField? = null) : DelegateProvider<Entity>(), Secured {
    /**
     * Always empty and left out of JSON.
     */
    @get:JsonIgnore
    override val id: String
        get() = ""

    abstract fun remove()

    override fun canAccess(): Boolean = customField?.canAccess() ?: true

    override fun canUpdate(): Boolean = customField?.canUpdate() ?: true
}
