// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): adds dictionaries to those a field
// names for its values (for example the user trees for "reported by").
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface FieldTreeKeyExtender {
    fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>?
}

/** Collects the extra tree keys of all extenders (the host's additionalTreeKeysProvider). */
class AdditionalTreeKeysProvider(private val extenders: () -> Collection<FieldTreeKeyExtender>) {
    fun getTreeKeys(field: IField, ctx: IContext): List<PrefixIterableKey<*>> =
        extenders().flatMap { it.getAdditionalTreeKeys(field, ctx) ?: emptyList() }.distinct()
}
