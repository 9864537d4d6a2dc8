/*
 * Keeps a prefix tree of localizable field values in step with their entities. Each entity is
 * keyed by the words of its presentation and re-indexed when its name, localized name or bundle
 * changes. Under a non-default locale, add also indexes the raw name when it differs from the
 * presentation ignoring case, using the value from createUnsuggestableValue. remove drops that
 * extra entry again.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.installation.localizationService
import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlin.Pair
import kotlinx.dnq.util.hasChanges

abstract class LocalizableFieldValueInstaller<T : XdLocalizableField> (
        treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>
) : XdOptionKeyInstaller<T>(treeKey) {

    override fun getOption(entity: T) = entity.getPresentation()

    // the presentation is computed from the name and the localized name
    override fun requiresUpdate(old: T, current: T) =
            old.hasChanges(XdField::name) ||
                    old.hasChanges(XdLocalizableField::localizedName) ||
                    old.hasChanges(XdField::bundle)


    override fun getKey(entity: T): Iterable<Pair<String, Int>> =
            PrefixTreeInstaller.splitWords(getOption(entity), 0)

    /**
     * Returning null skips the extra raw-name entry for that entity.
     */
    abstract fun createUnsuggestableValue(entity: T) : BaseFieldValue<T>?

    override fun add(entity: T) {
        super.add(entity)
        // add and remove share this check, so remove only looks for the raw-name entry when add
        // would have created one.
        if (hasNotLocalizedName(entity)) {
            val unsuggestableValue = createUnsuggestableValue(entity)
            unsuggestableValue?.let { add(treeKey, entity.name, it) }
        }
    }

    private fun hasNotLocalizedName(entity: T) =
            // to mark entity as unsuggestable because its name doesn't equal to localized presentation
            !localizationService.isDefaultLocale &&
            !entity.name.equals(entity.getPresentation(), ignoreCase = true)

    override fun remove(entity: T) {
        super.remove(entity)
        if (hasNotLocalizedName(entity)) {
            // Only entries under the raw name that pass createParamPredicate(entity) are removed.
            remove(treeKey, entity.name, createParamPredicate(entity))
        }
    }
}
