package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

/** The values of a multi-value issue field: the field's raw values wrapped as REST entities of the field's value class (one added or removed at a time too). */
object DatabaseMultiValueIssueCustomFieldValueClosure2x1 : PropertyDelegate<DatabaseMultiValueIssueCustomField<*>, Collection<DatabaseEntity>>() {
    override operator fun getValue(thisRef: DatabaseMultiValueIssueCustomField<*>, property: KProperty<*>): Collection<DatabaseEntity> {
        @Suppress("UNCHECKED_CAST")
        return MultiFieldValues(thisRef as DatabaseMultiValueIssueCustomField<DatabaseEntity>, property.name, thisRef.valueClass)
    }

    override operator fun setValue(thisRef: DatabaseMultiValueIssueCustomField<*>, property: KProperty<*>, value: Collection<DatabaseEntity>) {
        thisRef.prototype.xdEntity.setValues(thisRef.issue!!.xdEntity, value.map { it.entity })
    }
}
