/*
 * Job object pairing a field converter with a custom field, both held as delegated properties.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.FieldConverter
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate

open class ConvertFieldJob : DelegateProvider<ConvertFieldJob>() {
    var converter: FieldConverter by delegate()
    var field: CustomField by delegate()

    /**
     * Joins the two ids with a hyphen, e.g. converter c1 and field f9 give c1-f9, so both must be
     * set before reading.
     */
    override val id: String
        get() = converter.id + "-" + this.field.id
}
