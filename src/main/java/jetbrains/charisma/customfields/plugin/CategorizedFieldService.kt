/*
 * Declares lookups of query fields: one resolves the field tied to a custom field prototype,
 * returning null when none exists, and two list fields a given user may filter by.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

interface CategorizedFieldService {
    fun findCategorizedField(prototype: XdCustomFieldPrototype): IField?

    fun getAccessibleFilterFields(user: XdUser, valueType: String?, includeNonFilterFields: Boolean): Iterable<IField>

    /**
     * Same lookup as above but for several value types at once.
     */
    fun getAccessibleFilterFields(user: XdUser, valueTypes: Iterable<String>?, includeNonFilterFields: Boolean): Iterable<IField>
}
