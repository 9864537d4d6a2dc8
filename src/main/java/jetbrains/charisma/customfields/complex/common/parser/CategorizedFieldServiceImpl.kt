/*
 * Looks up custom fields in the prefix tree selected by categoryTreeKey, reading it only inside
 * prefixTrees.read. findCategorizedField walks the tree along a prototype's name and keeps the
 * node whose field belongs to that prototype. The getAccessibleFilterFields overloads collect
 * every field node that the user may read in at least one project, then optionally narrow the
 * result by value type or type name.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.customfields.plugin.CategorizedFieldService
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.parser.api.IPredicate
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("categorizedFieldService")
class CategorizedFieldServiceImpl : CategorizedFieldService {

    @Autowired
    lateinit var categoryTreeKey: CategoryTreeKey

    override fun findCategorizedField(prototype: XdCustomFieldPrototype): IField? {
        // A removed prototype gives null without the tree being read.
        if (prototype.isRemoved) return null

        val customFieldName = prototype.name
        val customFieldNode = prefixTrees.read(categoryTreeKey) {
            val prefixIterator = it.prefixIterator()
            // move returns false when the name is not a path in the tree, and the lookup yields
            // null. Several fields can share one path, so nodes are matched on prototype identity,
            // not on name.
            if (prefixIterator.move(charIterableFactory.createCharSequenceIterable(customFieldName))) {
                prefixIterator.getValues(object : IPredicate {
                    override fun matches(v: Any?) = v is CustomFieldNode && v.field.prototype == prototype
                }).firstOrNull() as? CustomFieldNode
            } else null

        }
        return customFieldNode?.field
    }

    override fun getAccessibleFilterFields(user: XdUser, valueType: String?, includeNonFilterFields: Boolean): Iterable<IField> {
        val result = getFields(user, includeNonFilterFields)
        // Both null and "" mean no narrowing, so every accessible field is returned.
        return if (valueType.isNullOrEmpty()) {
            result
        } else {
            // Fields without a prototype are dropped. The prototype type's getValueType() must
            // equal valueType.
            result.filter { it.isPrototyped && it.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.type?.getValueType() == valueType }
        }
    }

    override fun getAccessibleFilterFields(user: XdUser, valueTypes: Iterable<String>?, includeNonFilterFields: Boolean): Iterable<IField> {
        val result = getFields(user, includeNonFilterFields)
        // A null or empty iterable returns everything. Unlike the other overload, this one matches
        // the type's name, not its value type.
        return if (valueTypes == null || !valueTypes.iterator().hasNext()) {
            result
        } else {
            result.filter { it.isPrototyped && valueTypes.contains(it.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.type?.name) }
        }
    }

    /**
     * The tree holds one CustomFieldNode per alias of a field, so one field can be reached several
     * times. The distinct call below leaves each field in the result once.
     */
    private fun getFields(user: XdUser, includeNonFilterFields: Boolean): Iterable<IField> {
        val predicate = object : IPredicate {
            override fun matches(v: Any?): Boolean {
                // A node passes if visual filtering is supported or includeNonFilterFields is set.
                // The user must also have UNSORTED_READ on the field in at least one project.
                return if (v is CustomFieldNode) {
                    (includeNonFilterFields || v.field.supportVisualFiltering()) &&
                            user.getPermittedProjectCustomFields(Security.CustomFieldsAccess.UNSORTED_READ,
                                    v.field.prototype).isNotEmpty()
                } else {
                    // Values in the shared tree that are not custom field nodes are never
                    // returned.
                    false
                }
            }
        }

        return prefixTrees.read(categoryTreeKey) {
            val prefixIterator = it.prefixIterator()
            prefixIterator.getDescendantValues(predicate)
                    .map { iItemNode -> iItemNode.field }.distinct().asIterable()
        }
    }

}
