/*
 * Base for version-type supplied fields that hold several values from a per-project versions
 * bundle and may be left empty. Each subclass names a paired field. When getProjectField creates
 * this field for a project, it drops the bundle just created for it and uses the paired field's
 * bundle instead, so both fields draw on one version set.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject

abstract class IssueVersionsSuppliedField : BaseBundleSuppliedField() {
    /**
     * Version fields have no default value.
     */
    override val defaultValueName: String? = null

    override val customFieldType: XdCustomFieldType<*>
        get() = multiVersionFieldType

    override val canHaveNullValue: Boolean
        get() = true

    override fun createBundle(name: String): XdProjectVersionsBundle {
        return XdProjectVersionsBundle.new { this.name = name }
    }

    override fun bundleMatchesType(bundle: XdBundle<*>) = bundle is XdProjectVersionsBundle

    protected abstract val pairedField: SuppliedField


    /**
     * The first lookup never creates, so an existing field is returned as it is and bundle sharing
     * happens only when the field is newly created.
     */
    override fun getProjectField(project: XdProject, create: Boolean): XdProjectCustomField? {
        val field = super.getProjectField(project, false)
        if (create && field == null) {
            val newField = super.getProjectField(project, create)
            // If the paired field does not exist in the project or is not bundle-based, the new
            // field keeps its own new bundle.
            val fixField = pairedField.getProjectField(project)
            // A freshly created field shares the bundle of its paired field instead of its own new one
            if (fixField is XdBundleProjectCustomField && newField is XdBundleProjectCustomField
                && newField.bundle.isNew
            ) {
                // The isNew check means an already persisted bundle is never deleted here. The
                // fresh bundle is removed before the swap so it does not stay behind unused.
                newField.bundle.delete()
                newField.bundle = fixField.bundle
            }
            return newField
        }
        return field
    }
}
