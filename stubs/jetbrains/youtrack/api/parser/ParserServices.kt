// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the accessor of the tree key
// extension point; the extenders are the FieldTreeKeyExtender beans of the application context.
package jetbrains.youtrack.api.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

val additionalTreeKeysProvider = AdditionalTreeKeysProvider {
    runCatching { ServiceLocator.getContext().getBeansOfType(FieldTreeKeyExtender::class.java).values }.getOrDefault(emptyList())
}
