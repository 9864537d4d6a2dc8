/*
 * Exposes a custom field type over REST as a read-only view, deriving each property from the
 * wrapped XdCustomFieldType through a readOnlyDelegate lambda or a getter.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
open class FieldType(@get:JsonIgnore val type: XdCustomFieldType<*>? = null) : DelegateProvider<FieldType>() {

    /**
     * Every property dereferences type with !!, so with the default null type any of them throws
     * once evaluated.
     */
    override val id: String by readOnlyDelegate { type!!.name }

    @RestInternal
    val presentation: String? by readOnlyDelegate { type!!.namePresentation }

    @RestInternal
    val isMultiValue: Boolean by readOnlyDelegate { type!!.isMultiValue() }

    @RestInternal
    val isBundleType: Boolean by readOnlyDelegate { type!!.isBundleType }

    @RestInternal
    val valueType: String by readOnlyDelegate { type!!.getName_() }

    @RestInternal
    val canBeConvertedTo: List<FieldConverter>
        get() = getCustomFieldConvertersProvider().findConverters(type!!).map { FieldConverter(it) }
}
