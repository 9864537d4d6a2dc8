/*
 * Stores a project custom field whose values come from one linked bundle, together with a set of
 * default values taken from that bundle. When an issue moves to another project, moveValue first
 * asks canUseSameValue whether the target project's field for the same prototype uses the same
 * bundle. If not, the issue's values are carried over by name and fall back to the target's
 * defaults. clone either shares the bundle or copies it and maps the defaults by name, and
 * ensureValuesConsistency repairs issue values after a bundle change.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.link.OnDeletePolicy.CLEAR
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

@ApiClass
@ApiDoc("Represents a custom field in a project that stores an predefined set of values.")
class XdBundleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    companion object : XdLegacyEntityType<BundleProjectCustomFieldImpl, XdBundleProjectCustomField>() {
        fun new(prototype: XdCustomFieldPrototype, project: XdProject, init: (XdBundleProjectCustomField.() -> Unit)? = null): XdBundleProjectCustomField {
            // The base setup with the prototype and project runs first, so the caller's init block
            // runs afterwards and can override what that setup assigned.
            return super.new { init(prototype, project) }.also { init?.invoke(it) }
        }
    }

    @ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    override var bundle: XdFieldBundle<*> by xdLink1(XdFieldBundle, onDelete = CLEAR, onTargetDelete = CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    val defaultValues_2: XdMutableQuery<XdField> by xdLink0_N(XdField, onDelete = CLEAR, onTargetDelete = CLEAR)

    /**
     * Only the default values link is emptied; the bundle link stays as it is.
     */
    override fun clearDefaults() {
        defaultValues_2.clear()
    }

    /**
     * True if the field may be empty, has no defaults, or at least one default's name exists in
     * the new bundle. For example, defaults {High, Low} against a bundle holding only Low gives
     * true.
     */
    fun canMoveToBundle(newBundle: XdFieldBundle<*>): Boolean =
        this.canBeEmpty || this.defaultValues_2.isEmpty || this.defaultValues_2.asSequence().any { newBundle.children.firstOrNull(XdField::name eq it.name) != null }

    override val bundleEntity: Entity?
        get() = this.bundle.entity

    override fun moveValue(issue: XdIssue, toProject: XdProject) {
        // When the target uses the same bundle, the stored values remain valid, so nothing is
        // changed.
        if (this.canUseSameValue(issue, toProject)) return

        val newField = toProject.fields.query(XdProjectCustomField::prototype eq this.prototype).firstOrNull()

        // The issue is cleared if the target project lacks this prototype's field or the issue has
        // no value.
        if (newField == null || !this.prototype.getValues(issue).isNotEmpty()) {
            this.prototype.setValues(issue, emptyList())
        } else {
            val oldValueNames = this.getValuesString(issue)
            // Only names the target field accepts are kept, matched by element name or localized
            // name.
            val destination = oldValueNames.filter { newField.canSetValueString(it) }
            newField.setValuesString(issue, destination)
            // The target shares this prototype, so this read sees the values just set; an empty
            // result on a field that must not be empty gets the target's defaults.
            if (!newField.canBeEmpty && this.prototype.getValues(issue).isEmpty()) {
                this.prototype.setValues(issue, newField.defaultValues)
            }
        }
    }

    override val shouldSetDefaultValuesForDrafts: Boolean
        get() = isNew || this.hasChanges(XdBundleProjectCustomField::defaultValues_2)

    override fun canUseSameValue(issue: XdIssue, toProject: XdProject): Boolean {
        if (!super.canUseSameValue(issue, toProject)) return false
        val thatField = toProject.fields.query(XdProjectCustomField::prototype eq this.prototype).firstOrNull()
        return thatField != null && thatField.bundle == this.bundle
    }

    /**
     * The defaults are emptied first, so the clone ends up holding only the defaults added in the
     * branch below.
     */
    override fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        val field = super.clone(prototype)
        if (field is XdBundleProjectCustomField) {
            field.defaultValues_2.clear()
            // With the same value type, the bundle is shared and the same default entities are
            // reused.
            if (prototype.type.getValueType() == this.prototype.type.getValueType()) {
                field.bundle = this.bundle
                field.defaultValues_2.addAll(this.defaultValues_2)
            } else {
                // Otherwise a bundle with a unique name derived from the new prototype is filled
                // with copies, and each default is matched by name; a default with no match is
                // dropped by mapNotNull.
                field.bundle = field.createBundle(UniqueBundleNameUtil.generateUniqueName(prototype.name))
                this.bundle.copyToAnotherBundle(field.bundle)
                val destDefaults: Iterable<XdField> = this.defaultValues_2.asIterable().mapNotNull {
                    field.bundle.findElement(it.name)
                }
                field.defaultValues_2.addAll(destDefaults)
            }
        }
        return field
    }

    override val oldBundle: XdFieldBundle<*>?
        get() = AssociationSemantics.getOldValue(this.entity as TransientEntity, "bundle")?.toXd<XdFieldBundle<*>>()

    override val defaultValues: Iterable<XdField>
        get() = defaultValues_2.asIterable()

    /**
     * Brings the values of the project's issues in line with the bundle (after the field moved to another bundle):
     * a value that is not in the bundle becomes the bundle's value with the same name, or no value.
     */
    fun ensureValuesConsistency() {
        // The cast throws when the prototype's type is not a bundle type.
        val type = prototype.type as BundleCustomFieldType<*, *>
        // The values in use are collected into a list first, so the replacements below do not run
        // while the query is still being read.
        val usedValues = type.selectValues(getIssuesWithValues(), prototype).asIterable().toList()
        usedValues.filter { !bundle.children.contains(it) }.forEach { value ->
            replaceFieldValueInIssues(this, value, bundle.findElement(value.name))
        }
    }

    override val isSimple: Boolean
        get() = false

    override fun canSetValueString(value: String?): Boolean =
        super.canSetValueString(value) || value?.let { findValueByString(it) } != null

    /**
     * An exact element name wins over a localized name, and only the first localized match is
     * used.
     */
    private fun findValueByString(value: String): XdField? =
        this.bundle.findElement(value) ?: this.bundle.children.query(XdLocalizableField::localizedName eq value).firstOrNull()
}
