package jetbrains.charisma.customfields.common

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.kt
import kotlin.reflect.KProperty

/** The values of a multi-value issue field: the field's raw values wrapped as REST entities of the field's value class. */
object DatabaseMultiValueIssueCustomFieldValueClosure2x1 : PropertyDelegate<DatabaseMultiValueIssueCustomField<*>, Collection<DatabaseEntity>>() {
    override operator fun getValue(thisRef: DatabaseMultiValueIssueCustomField<*>, property: KProperty<*>): Collection<DatabaseEntity> {
        val values = thisRef.rawValue as Iterable<*>? ?: return emptyList()
        return values.mapNotNull { (it as Entity?).kt(thisRef.valueClass.java) }
    }

    override operator fun setValue(thisRef: DatabaseMultiValueIssueCustomField<*>, property: KProperty<*>, value: Collection<DatabaseEntity>) {
        thisRef.prototype.xdEntity.setValues(thisRef.issue!!.xdEntity, value.map { it.entity })
    }
}
