/*
 * Collects every CustomFieldConverter bean and any ConverterProvider beans, and answers lookups by
 * name, by a pair of source and target types, or by source type alone.
 */
package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.customfields.rest.CustomFieldConvertersProvider
import jetbrains.charisma.plugins.CustomFieldType
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("customFieldConverters")
class CustomFieldConverters : CustomFieldConvertersProvider {
    @Autowired
    lateinit var converters: List<CustomFieldConverter>

    @Autowired(required = false)
    var providers: List<ConverterProvider> = emptyList()

    /**
     * If several converters share a name, the first in list order wins; null if none match.
     */
    fun findByName(name: String): CustomFieldConverter? = converters.firstOrNull { it.name == name }

    fun findConverter(fromType: CustomFieldType<*, *>, toType: CustomFieldType<*, *>) =
            converters.firstOrNull { it.to == toType && it.from == fromType }

    override fun findConverters(fromType: CustomFieldType<*, *>): Collection<CustomFieldConverter> {
        // Registered and provider-supplied converters are joined, then those whose target type is
        // hidden are dropped.
        return (converters.filter { it.from == fromType } + providers.flatMap { it.getConvertersForType(fromType) })
                .filter { !it.to.isHidden() }
    }
}
