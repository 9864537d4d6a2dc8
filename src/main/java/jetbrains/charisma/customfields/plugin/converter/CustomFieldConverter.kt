/*
 * Turns a custom field prototype of one field type into a prototype of another type, and maps an
 * issue's stored values to fit the new field. A caller uses convert, which runs this converter's
 * own type check and then the checks of the checker beans. Only if no check throws does it call
 * the subclass's unsafeConvert.
 */
package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.ConverterCheckers
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter
import jetbrains.charisma.customfields.complex.common.SingleToMultipleConverterCheckers
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldConverterDescriptor
import jetbrains.springframework.configuration.runtime.ServiceLocator

abstract class CustomFieldConverter : CustomFieldConverterDescriptor {
    /**
     * These lateinit properties must be assigned before use, or reading them throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var name: String
    override lateinit var from: XdCustomFieldType<*>
    override lateinit var to: XdCustomFieldType<*>

    /**
     * localizedName calls this function on every read, so the text is worked out at each access.
     */
    lateinit var localizedNameGetter: () -> String

    override val localizedName: String
        get() = localizedNameGetter()

    fun convert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        assertCanConvert(prototype)
        // the host asks the module's checkers before it converts
        (ServiceLocator.getBean("convertersCheckers") as ConverterCheckers).checkers.forEach { it.assertCanConvert(prototype, to) }
        // Converters that also implement SingleToMultiTypeConverter must pass a second set of
        // checks as well.
        if (this is SingleToMultiTypeConverter) {
            (ServiceLocator.getBean("singleToMultipleConvertersCheckers") as SingleToMultipleConverterCheckers).checkers.forEach { it.assertCanConvert(prototype) }
        }

        // Any check that throws stops the call here, so unsafeConvert runs only on a prototype
        // that passed every check.
        return unsafeConvert(prototype)
    }

    protected abstract fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype

    protected open fun assertCanConvert(prototype: XdCustomFieldPrototype) {
        // The prototype's type must equal from exactly; the message names that type and this
        // converter.
        if (prototype.type != from) throw IllegalArgumentException(Localization.cantConvert(prototype.type.name, name))
    }

    /**
     * By default the values are returned unchanged; subclasses override this to reshape them.
     */
    open fun getNewValues(values: Iterable<Any>): Iterable<Any> = values

    /** The values [values] of an issue converted for the target field [projectField]. */
    open fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> = getNewValues(values)
}
