/*
 * Keeps project field settings and issue values consistent when bundles are merged or bundle
 * elements are merged or removed. A bundle merge only points project fields at the surviving
 * bundle. Merging or removing an element first rewrites default values and field-based condition
 * values. It then rewrites issue values, through replaceFieldValueInIssues, for each project field
 * using the element's bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.MergeFieldHandler
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.legacy.flush
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class ProjectFieldMergeHandler : MergeFieldBundleHandler, MergeFieldHandler, RemoveFieldHandler {
    override fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>) {
        // The matches are collected with toList before the loop changes bundle, which is the very
        // property the query filters on.
        query(XdBundleProjectCustomField, XdBundleProjectCustomField::bundle eq from).toList().forEach {
            it.bundle = to
        }
    }

    override fun handleFieldMerge(from: XdField, to: XdField) {
        // Remove then add swaps the old element for the new one in each matching default-value
        // list.
        query(XdBundleProjectCustomField, XdBundleProjectCustomField::defaultValues_2 contains from).asIterable().forEach {
            it.defaultValues_2.remove(from)
            it.defaultValues_2.add(to)
        }
        // Flushes after each rewrite so the changes are written before the next query runs.
        flush()
        query(XdFieldBasedCondition, XdFieldBasedCondition::values contains from).asIterable().forEach {
            it.values.remove(from)
            it.values.add(to)
        }
        flush()
        // Issues are searched through every project field bound to the element's bundle, not only
        // those that listed it as a default.
        val bundle = from.bundle
        query(XdBundleProjectCustomField, XdBundleProjectCustomField::bundle eq bundle).asIterable().forEach {
            replaceFieldValueInIssues(it, from, to)
        }
    }

    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        for (it in query(XdBundleProjectCustomField, XdBundleProjectCustomField::defaultValues_2 contains field).asIterable()) {
            it.defaultValues_2.remove(field)
        }
        for (it in query(XdFieldBasedCondition, XdFieldBasedCondition::values contains field).asIterable()) {
            it.values.remove(field)
        }
        for (it in query(XdBundleProjectCustomField, XdBundleProjectCustomField::bundle eq bundle).asIterable()) {
            // A null replacement clears single values and only drops the element from multi-value
            // lists.
            replaceFieldValueInIssues(it, field, null)
        }
    }
}
