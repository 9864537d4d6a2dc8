/*
 * Returns the converters that accept a given custom field type as their source.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.plugins.CustomFieldType

interface CustomFieldConvertersProvider {
    fun findConverters(fromType: CustomFieldType<*, *>): Iterable<CustomFieldConverterDescriptor>
}
