/*
 * Base for custom field types whose values are bundle elements. Prototype defaults hold only a
 * default bundle, which is read and written through a map under the key defaultBundle. getDefaults
 * reports a missing bundle as an empty string, and setDefaults treats that same empty string as
 * clearing both the bundle and its default values. Values are compared as persistent fields, and
 * issues are filtered through a link named by the prototype id.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd

@Suppress("DEPRECATION")
abstract class BundleCustomFieldType<V : Any, F : XdField> : XdCustomFieldType<V>(), BundleTypeProvider<F> {

    /**
     * Bundle values cannot be built from text, so every string gives null.
     */
    override fun createValueFromString(value: String?) = null

    override fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String>?) {
        // A null map, defaults that are not bundle defaults, or a map without the key all leave
        // the defaults unchanged.
        if (defaultsMap == null) return
        val defaults = (prototype.defaults as? XdBundleCustomFieldDefaults) ?: return

        if (!defaultsMap.containsKey("defaultBundle")) return

        when (val bundleName = defaultsMap["defaultBundle"]) {
            null, "" -> {
                defaults.bundle = null
                defaults.defaultValues.clear()
            }
            else -> defaults.bundle = (XdFieldBundle.query(XdFieldBundle<*>::name eq bundleName).firstOrNull()
                    ?: throw ConstraintsValidationException(UserConstraintValidationException("Can't find enumeration with name [$bundleName]")))
        }
    }

    override fun createEmptyDefaults(): XdCustomFieldDefaults = XdBundleCustomFieldDefaults.new()

    override fun getDefaults(prototype: XdCustomFieldPrototype): Map<String, String> {
        val defaults = (prototype.defaults as? XdBundleCustomFieldDefaults) ?: return emptyMap()

        return mutableMapOf("defaultBundle" to (defaults.bundle?.name ?: ""))
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
            XdBundleProjectCustomField.new(prototype, project)


    override fun compare(val1: Any?, val2: Any?): Int {
        // Values that are not database entities become null before the comparator sees them.
        val field1 = (val1 as? Entity)?.toXd<XdField>()
        val field2 = (val2 as? Entity)?.toXd<XdField>()

        return XdFieldComparator.compare(field1, field2)
    }

    abstract fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdField>

    fun filterIssuesByValue(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype, value: XdField?): XdQuery<XdIssue> {
        // The link name is the prototype id, so an issue matches when that link points at the
        // entity of value.
        return issues.query(
                LinkEqual(prototype.id, value?.entity)
        )
    }

    override val isBundleType = true

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return BundleFieldValueRenderer(nullValueText)
    }
}
