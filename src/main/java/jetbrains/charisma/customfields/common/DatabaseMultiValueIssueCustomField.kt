/*
 * Represents an issue custom field whose value is a collection of database entities, exposed over
 * REST. Reads and writes of value go through a one-way delegate built from
 * DatabaseMultiValueIssueCustomFieldValueClosure2x1 and valueClass, with child-link metadata and a
 * no-op security filter. updateFrom runs the inherited update first, then checks the source type
 * and replaces the collection with entities resolved from the database.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.BadRequestException
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
abstract class DatabaseMultiValueIssueCustomField<ValueType : DatabaseEntity>(
        issue: Issue?,
        pcf: ProjectCustomField?
) : SecuredIssueCustomField(issue, pcf), EntityIssueCustomField<ValueType> {

    /**
     * Throws a NullPointerException when the field was created without an issue.
     */
    @get:JsonIgnore
    override val parent: Issue
        get() = issue!!

    /**
     * Defaults to valueClass; it is open so subclasses can report a narrower type.
     */
    @get:JsonIgnore
    open val baseType: KClass<out ValueType>
        get() = valueClass

    @RestPublic
    var value: Collection<@JvmSuppressWildcards ValueType> by delegate<Collection<ValueType>>(this) {
        OneWayDelegateImpl(DatabaseMultiValueIssueCustomFieldValueClosure2x1, valueClass, LinkMetaData(null, CustomChildLinkSequenceResourceFactory()))
    }.filter(noopSecurityFilter())

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // Any other field kind is refused with a BadRequestException naming this field's id,
        // before the value collection is touched.
        if (that !is DatabaseMultiValueIssueCustomField<*>) {
            throw BadRequestException("Incompatible field type: $id")
        }

        // Each submitted value is looked up with findDatabaseEntity; a single unknown id aborts
        // the whole update, so no partial list is applied.
        applyCollection(that, DatabaseMultiValueIssueCustomField<ValueType>::value) { field: DatabaseMultiValueIssueCustomField<ValueType> ->
            field.value.map { findDatabaseEntity(it) ?: throw BadRequestException(Localization.noFieldValueForId(it.id)) }
        }
    }
}
