/*
 * Keeps the category prefix tree in step with the custom field prototypes of one
 * XdCustomFieldType. install loads the existing prototypes of that type, and listen registers this
 * object for prototype events. The event callbacks then add, re-add or remove tree entries, but do
 * nothing until prefixTrees is initialised. Each prototype becomes a field through the subclass's
 * toField and is stored once per alias as a CustomFieldNode.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.prototypes
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.FieldKeyWordInstaller
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.IPredicate
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

/**
 * The tree key is fetched through the service locator because it must be ready when the superclass
 * constructor runs.
 */
abstract class CustomFieldKeyWordInstaller<F : CategorizedCustomField>(private val customFieldType: XdCustomFieldType<*>)
    : FieldKeyWordInstaller<F, XdCustomFieldPrototype>(getCategoryTreeKey()), CustomFieldInstaller {

    override fun getFilterField(prototype: XdCustomFieldPrototype): IField? {
        return toField(prototype)
    }

    protected abstract fun toField(entity: XdCustomFieldPrototype): F

    override fun install() {
        customFieldType.prototypes.asIterable().forEach { add(it) }
    }

    override fun listen() {
        (ServiceLocator.getBean("eventsMultiplexer") as IEventsMultiplexer).addListener(XdCustomFieldPrototype, this as XdEntityListener<XdCustomFieldPrototype>)
    }

    override fun addedAsync(added: XdCustomFieldPrototype) {
        // Removed prototypes and prototypes of other field types are ignored.
        if (prefixTrees.isInited && !added.isRemoved && added.type == customFieldType) {
            add(added)
        }
    }

    override fun updatedAsync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
        if (prefixTrees.isInited && !current.isRemoved && old.type == current.type && current.type == customFieldType) {
            // If only the ordinal changed, for example 3 to 5, the existing field's ownOrdinal is
            // updated and the tree entries stay in place.
            if (old.name == current.name && old.aliases == current.aliases && old.localizedName == current.localizedName) {
                if (old.ordinal != current.ordinal) {
                    updateOrdinal(current)
                }
            } else {
                // Entries are removed under the old prototype's names before the new names are
                // added, so no stale key stays behind.
                remove(old)
                add(current)
            }
        }
    }

    override fun removedSyncAfterConstraints(removed: XdCustomFieldPrototype) {
        if (prefixTrees.isInited && removed.type == customFieldType) {
            remove(removed)
        }
    }

    override fun createFieldValue(entity: F, matchingStart: Int): CustomFieldNode {
        // first() throws if the field has no aliases.
        return CustomFieldNode(entity, entity.aliases.first())
    }

    override fun add(prototype: XdCustomFieldPrototype) {
        val field = toField(prototype)
        field.aliases.forEach {
            add(treeKey, it.alias, CustomFieldNode(field, it))
        }
    }

    override fun remove(prototype: XdCustomFieldPrototype) {
        // The keys are the aliases from getAliases(1) plus the name. Under each key, only nodes
        // whose field belongs to this prototype are removed.
        val aliases = prototype.getAliases(1).map { it.alias } + prototype.name
        val paramPredicate = createParamPredicate(prototype)
        aliases.forEach { remove(treeKey, it, paramPredicate) }
        // A non-empty localized name is removed with a null predicate, unlike the alias keys.
        prototype.localizedName?.also { if (it.isNotEmpty()) { remove(treeKey, prototype.localizedName, null) } }
    }

    private fun updateOrdinal(fieldPrototype: XdCustomFieldPrototype) {
        // The field is found through the service's tree lookup. A null result or a field that is
        // not a CategorizedCustomField is left alone.
        val field = categorizedFieldService.findCategorizedField(fieldPrototype)
        if (field is CategorizedCustomField) {
            field.ownOrdinal = fieldPrototype.ordinal
        }
    }

    protected fun createParamPredicate(expected: XdCustomFieldPrototype): IPredicate {
        return object : IPredicate {
            override fun matches(fieldNode: Any?): Boolean {
                if (fieldNode !is CustomFieldNode) return false
                // Compares prototypes, so nodes of other fields stored under the same key are not
                // matched.
                return fieldNode.field.prototype == expected
            }
        }
    }

}
