/*
 * Edits the to-many link of an issue that holds a multi-value field's values, naming the link
 * after the prototype's id. setValue replaces the whole set, while addValue and removeValue change
 * one value.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd

/**
 * Values of a multi-value field: the entities linked from the issue by the link named after the id of the field
 * (prototype), see MultiBundleFieldType.getValue.
 */
object MultiValueTypeUtil {
    /**
     * Only the difference is written: old {A, B} and new {B, C} removes A, adds C and leaves B
     * untouched, and null values clear the field.
     */
    fun <T : Entity> setValue(issue: Entity, prototype: Entity, values: Iterable<T>?) {
        val link = linkName(prototype)
        val newValues = values?.toSet() ?: emptySet()
        val oldValues = issue.getLinks(link).toSet()
        (oldValues - newValues).forEach { DirectedAssociationSemantics.removeToMany(issue, link, it) }
        (newValues - oldValues).forEach { DirectedAssociationSemantics.createToMany(issue, link, it) }
    }

    fun addValue(issue: Entity, prototype: Entity, value: Entity) {
        // This check keeps the same value from being linked twice.
        if (value !in issue.getLinks(linkName(prototype))) {
            DirectedAssociationSemantics.createToMany(issue, linkName(prototype), value)
        }
    }

    fun removeValue(issue: Entity, prototype: Entity, value: Entity) {
        DirectedAssociationSemantics.removeToMany(issue, linkName(prototype), value)
    }

    private fun linkName(prototype: Entity): String = prototype.toXd<XdAbstractCustomFieldPrototype>().id
}
