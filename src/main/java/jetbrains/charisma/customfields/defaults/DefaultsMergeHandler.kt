/*
 * Keeps stored bundle field defaults in step when a field is removed or when fields or bundles are
 * merged. Each handler queries every XdBundleCustomFieldDefaults that refers to the affected
 * element. It then rewrites that reference in place, so no defaults record keeps pointing at a
 * removed or merged-away element.
 */
package jetbrains.charisma.customfields.defaults

import jetbrains.charisma.customfields.complex.common.MergeFieldBundleHandler
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.MergeFieldHandler
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class DefaultsMergeHandler : MergeFieldHandler, RemoveFieldHandler, MergeFieldBundleHandler {

    /**
     * Only records whose default values contain the field are touched; the field is removed from
     * each, and the bundle argument is not consulted.
     */
    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        XdBundleCustomFieldDefaults
            .query(XdBundleCustomFieldDefaults::defaultValues contains field)
            .asIterable()
            .forEach { it.defaultValues.remove(field) }
    }

    /**
     * Every defaults record bound to the source bundle is rebound to the target bundle.
     */
    override fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>) {
        XdBundleCustomFieldDefaults
            .query(XdBundleCustomFieldDefaults::bundle eq from)
            .asIterable()
            .forEach {
                it.bundle = to
            }
    }

    override fun handleFieldMerge(from: XdField, to: XdField) {
        XdBundleCustomFieldDefaults
            .query(XdBundleCustomFieldDefaults::defaultValues contains from)
            .asIterable()
            .forEach {
                // Removal happens before the add, so the target field replaces the source field in
                // each record that listed it.
                it.defaultValues.remove(from)
                it.defaultValues.add(to)
            }
    }
}
