package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdProjectCustomField

// Orders by the field's own ordinal when the project sorts its fields, otherwise by the prototype's ordinal.
class YouTrackCustomFieldsSecurityPermittedProjectCustomFieldsInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both casts throw ClassCastException for anything other than XdProjectCustomField,
        // whatever T is.
        val first = a as XdProjectCustomField
        val second = b as XdProjectCustomField
        return compareValues(if (first.project.fieldsSorted) first.ordinal else first.prototype.ordinal,
                if (second.project.fieldsSorted) second.ordinal else second.prototype.ordinal
        )
    }
}
