/*
 * Exposes a converter descriptor over REST as an id, a localized name, and source and target field
 * types.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

/**
 * converter is hidden from JSON. Every other property dereferences it with !!, so reading them on
 * an instance built without a descriptor throws NullPointerException.
 */
open class FieldConverter(@get:JsonIgnore val converter: CustomFieldConverterDescriptor? = null): DelegateProvider<FieldConverter>() {
    override val id: String
        get() = converter!!.name

    open val localizedName: String
        get() = converter!!.localizedName

    open val from: FieldType by readOnlyDelegate {
        FieldType(converter!!.from)
    }

    open val to: FieldType by readOnlyDelegate {
        FieldType(converter!!.to)
    }
}
