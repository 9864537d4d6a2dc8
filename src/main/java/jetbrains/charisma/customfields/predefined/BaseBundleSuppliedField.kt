/*
 * Base for supplied fields whose values live in a bundle: createDefaults finds or creates the
 * bundle, looks up the default value by name, and builds bundle defaults holding it. Subclasses
 * provide the localization id, the bundle type check and bundle creation.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.api.l10n.getLocalizer

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

abstract class BaseBundleSuppliedField : BaseSuppliedField() {
    /**
     * Must be set before bundleName is read; otherwise the lateinit access throws.
     */
    lateinit var fieldBundleLocalizationId: String

    // name of the bundle value preselected as the field default; null for none
    abstract val defaultValueName: String?

    open val canHaveNullValue: Boolean
        get() = false

    val bundleName: String
        get() = getLocalizer().getDefaultMsg(fieldBundleLocalizationId)

    protected abstract fun createBundle(name: String): XdFieldBundle<*>

    protected abstract fun bundleMatchesType(bundle: XdBundle<*>): Boolean

    // reuses a bundle of the localized bundle name if it has the right type, else creates one under a free name
    protected fun findOrCreateBundle(): XdFieldBundle<*> {
        // Only the first bundle with that name is checked.
        val existing = XdBundle.query(XdBundle<*>::name eq bundleName).firstOrNull()
        if (existing is XdFieldBundle<*> && bundleMatchesType(existing)) {
            return existing
        }
        // Reached when no bundle has the name, or when the bundle found is of another kind; the
        // name then goes through generateUniqueName.
        return createBundle(UniqueBundleNameUtil.generateUniqueName(bundleName))
    }

    override fun createDefaults(): XdBundleCustomFieldDefaults {
        val bundle = findOrCreateBundle()
        // Null when there is no default name or findElement finds nothing; the defaults are then
        // built with no default value.
        val defaultValue = defaultValueName?.let { bundle.findElement(it) }
        return XdBundleCustomFieldDefaults.new {
            this.bundle = bundle
            canHaveNullValue = this@BaseBundleSuppliedField.canHaveNullValue
            nullValueText = emptyFieldText
            if (defaultValue != null) {
                defaultValues.add(defaultValue)
            }
        }
    }
}
