/*
 * Reads and writes the single value of a DatabaseSingleValueIssueCustomField, taking all state
 * from outer.owner rather than from thisRef. A read wraps the owner's stored raw entity as
 * valueClass. A write first checks that the field type permits the value for the issue, then
 * records a move command in GapContext, and only then stores the raw entity.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.persistent.GapContext
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.kt
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty

class DatabaseSingleValueIssueCustomFieldValueClosure2x1(private val outer: DatabaseSingleValueIssueCustomFieldValueClosure2<*>, metaData: PropertyMetaData) : PropertyDelegate<DatabaseSingleValueIssueCustomField<*>, DatabaseEntity?>(metaData) {
    override operator fun getValue(thisRef: DatabaseSingleValueIssueCustomField<*>, property: KProperty<*>): DatabaseEntity? {
        return (outer.owner.rawValue as Entity?).kt(outer.owner.valueClass.java)
    }

    override operator fun setValue(thisRef: DatabaseSingleValueIssueCustomField<*>, property: KProperty<*>, value: DatabaseEntity?) {
        // Both !! calls throw when the owner has no project custom field, or that project custom
        // field has no field.
        val field = outer.owner.projectCustomField!!.field!!
        val cft: XdCustomFieldType<*> = field.customFieldType
        val issue = outer.owner.issue!!
        // When the value is being cleared, canSetValue receives a null entity, so the field type
        // also decides whether emptying is allowed.
        if (!cft.canSetValue(issue.xdEntity, field.xdEntity, value?.entity)) {
            throw FieldException("value", DatabaseSingleValueIssueCustomField::class.java, message = Localization.valueNotAllowed())
        }

        val prototype: XdCustomFieldPrototype = field.entity.toXd()
        val type: XdCustomFieldType<*> = prototype.type
        // Rendered at COMMAND detail with the project field's emptyFieldText, or an empty string
        // if it is unset.
        val valueToString: String = type.getValueRenderer(outer.owner.projectCustomField!!.emptyFieldText ?: "")
                .render(value?.entity, DetalizationLevel.COMMAND)

        // The command text is the prototype name, a space and the rendered value; for example,
        // name Priority and value Major give Priority Major.
        GapContext.getValue().addMoveCommand(issue.entity, prototype.name + " " + valueToString)
        outer.owner.rawValue = value?.entity
    }
}
