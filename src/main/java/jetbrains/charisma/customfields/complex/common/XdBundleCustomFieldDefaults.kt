/*
 * Holds per-prototype defaults for bundle-type custom fields: an optional bundle and a set of
 * default values, both stored as links on a persisted entity. When defaults are applied to a
 * bundle project field, the field gets this bundle, or a newly created one with a unique name, and
 * its default values are replaced by these. Cloning copies the same links onto a new defaults
 * entity attached to another prototype, and updateBundle remaps the default values by name when
 * the bundle changes.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList

class XdBundleCustomFieldDefaults(entity: Entity) : XdCustomFieldDefaults(entity) {
    companion object : XdNaturalEntityType<XdBundleCustomFieldDefaults>("BundleCustomFieldDefaults", LegacyStoreContainer) {
        const val bundleParamName = "defaultBundle"
        const val defaultValueName = "emptyValue"

        /**
         * Runs the shared base initialization before the caller's init block, so the block can
         * override what the base sets.
         */
        override fun new(init: XdBundleCustomFieldDefaults.() -> Unit): XdBundleCustomFieldDefaults {
            return super.new {
                XdCustomFieldDefaults.doInit(this)
                init(this)
            }
        }
    }

    var bundle: XdFieldBundle<*>? by xdLink0_1(XdFieldBundle)
    val defaultValues: XdMutableQuery<XdField> by xdLink0_N(XdField, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun applyDefaults(field: XdProjectCustomField) {
        super.applyDefaults(field)

        // Fields of other kinds only receive the base defaults applied above.
        if (field !is XdBundleProjectCustomField) return

        // With no bundle set, each field gets its own new bundle, created through its prototype's
        // type, which is cast to BundleCustomFieldType.
        val bundle = bundle
                ?: (field.prototype.type as BundleCustomFieldType<*, *>).createBundle(generateBundleName(field))

        field.bundle = bundle
        // Clearing first makes the field's defaults an exact copy of this list rather than a union
        // with older values.
        field.defaultValues_2.clear()
        field.defaultValues_2.addAll(defaultValues)
    }

    override fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
        // The new entity is attached to the given prototype before copying, and it links to the
        // same bundle instead of a duplicate.
        return (XdBundleCustomFieldDefaults.new().also { field.defaults = it }).also {
            copyTo(it)
            it.bundle = bundle
            it.defaultValues.addAll(defaultValues)
        }
    }

    private fun generateBundleName(customField: XdProjectCustomField): String = UniqueBundleNameUtil.generateUniqueBundleName(customField, bundle)

    // Switches to the new bundle, keeping default values that have a same-named value in it
    fun updateBundle(bundle: XdFieldBundle<*>?) {
        // Snapshot taken before clearing, because the link query is live. Example: old defaults
        // "High" and "Low", new bundle has only "High", so the result is that bundle's "High".
        val oldDefaultValues = defaultValues.toList()
        defaultValues.clear()
        this.bundle = bundle
        bundle?.let {
            oldDefaultValues.forEach {
                bundle.children.filter { value -> value.name.eq(it.name) }.firstOrNull()?.let { valueWithSameName ->
                    defaultValues.add(valueWithSameName)
                }
            }
        }
    }

    override fun getOldBundle(): XdFieldBundle<*>? {
        // Reads the bundle link as it was before the current transaction's change, so the entity
        // must be a TransientEntity.
        return AssociationSemantics.getOldValue(entity as TransientEntity, "bundle")?.toXd()
    }
}
