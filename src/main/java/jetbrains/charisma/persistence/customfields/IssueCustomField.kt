package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured

/**
 * A custom field of an issue as a REST entity: the issue it belongs to, its id and name. The kinds of fields
 * (simple, single and multi value) subclass it; a client's copy carries only what the client provided. It is
 * [Secured]: the serializer leaves out the fields the user may not read.
 */
open class IssueCustomField(
        @get:JsonIgnore
        val issue: Issue? = null
) : Entity(), Secured {

    override val id: String
        get() = super.id

    open val name: String
        get() = providedValues["name"] as? String ?: ""

    /** Whether the current user may change the value; the subclasses check the field's rights. */
    override fun canUpdate(): Boolean = false
}
