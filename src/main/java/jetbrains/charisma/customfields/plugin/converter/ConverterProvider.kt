package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.plugins.CustomFieldType

/** Makes the converters from a field type that depend on the type (e.g. to every other bundle type). */
interface ConverterProvider {
    /**
     * Returns the converters whose source is [type]; what they are may depend on it.
     */
    fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter>
}
