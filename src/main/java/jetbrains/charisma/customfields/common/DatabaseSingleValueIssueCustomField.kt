/*
 * Holds one optional database entity for an issue custom field. Its value is delegated to a
 * DatabaseSingleValueIssueCustomFieldValueClosure2 built around this field, and updateFrom copies
 * the submitted value after resolving it against the database.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.BadRequestException
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
abstract class DatabaseSingleValueIssueCustomField<ValueType : DatabaseEntity>(
        issue: Issue? = null,
        pcf: ProjectCustomField? = null
) : SecuredIssueCustomField(issue, pcf), SingleValueIssueCustomField<ValueType>, EntityIssueCustomField<ValueType> {

    /**
     * Gives non-null access to the owning issue and throws if none was given, since both
     * constructor arguments default to null.
     */
    @get:JsonIgnore
    override val parent: Issue
        get() = issue!!

    @get:JsonIgnore
    open val baseType: KClass<out ValueType>
        get() = valueClass

    @RestPublic
    override var value: ValueType? by nullableDelegate(this, DatabaseSingleValueIssueCustomFieldValueClosure2(this))

    override fun updateFrom(that: Entity) {
        // A null submitted value passes through unchanged and clears the field; a non-null one
        // that findDatabaseEntity cannot resolve fails with the identifier from
        // tryGetIdentificator.
        apply(that, DatabaseSingleValueIssueCustomField<ValueType>::value) { field: DatabaseSingleValueIssueCustomField<ValueType> ->
            field.value?.let { it ->
                findDatabaseEntity(it)
                        ?: throw BadRequestException(Localization.noFieldValueForId(tryGetIdentificator(it)))
            }
        }
    }
}
