/*
 * Gives a predefined custom field its localized name, aliases and empty-value text, and keeps one
 * persisted prototype for it. Subclasses supply the field type and the defaults object. The
 * prototype getter looks up the prototype by its default-locale name. Only when none exists does
 * it create one and copy visibility, auto-attach, ordinal, aliases and fresh defaults onto it.
 * Project fields are found by prototype name and, on request, built from that prototype with the
 * empty-value text as their null text.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.youtrack.api.l10n.getLocalizer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe

abstract class BaseSuppliedField : SuppliedField {
    override var ordinal = 0

    protected abstract val customFieldType: XdCustomFieldType<*>

    /**
     * Lateinit: reading fieldName, emptyFieldText, prototype or any project-field lookup before a
     * subclass assigns these ids throws UninitializedPropertyAccessException.
     */
    lateinit var fieldNameLocalizationId: String
    lateinit var emptyFieldTextLocalizationId: String
    var aliasesLocalizationId: String? = null
    var visibleByDefault = true

    open val isAutoAttached: Boolean
        get() = true

    val fieldName: String
        get() = getLocalizer().getDefaultMsg(fieldNameLocalizationId)

    val aliases: String?
        get() = if (aliasesLocalizationId != null) getLocalizer().localizedMsgInServerLocale(aliasesLocalizationId!!) else null


    override val prototype: XdCustomFieldPrototype
        get() {
            // The apply block runs only on the creation path; a prototype already found by name is
            // returned as is, so visibility, ordinal or defaults set here never reach it.
            return prototypeNullable ?: customFieldType.findOrCreatePrototype(fieldName).apply {
                defaultVisibility = visibleByDefault
                autoAttached = isAutoAttached

                // delete existing defaults before assigning new ones
                if (getSafe(XdCustomFieldPrototype::defaults) != null) {
                    defaults.delete()
                }

                defaults = createDefaults()
                ordinal = this@BaseSuppliedField.ordinal
                // The prototype keeps its own aliases when no aliases id is set.
                if (this@BaseSuppliedField.aliases != null) {
                    this.aliases = this@BaseSuppliedField.aliases
                }
            }
        }

    /**
     * Keyed by the default-locale name, the same key the project-field query matches on.
     */
    override val prototypeNullable: XdCustomFieldPrototype?
        get() = XdCustomFieldPrototype.findPrototype(fieldName)

    protected abstract fun createDefaults(): XdCustomFieldDefaults

    override val emptyFieldText: String
        get() = getLocalizer().localizedMsgInServerLocale(emptyFieldTextLocalizationId)

    fun getEmptyFieldTextInLocale(locale: Locale): String {
        return getLocalizer().getMsgInLocale(emptyFieldTextLocalizationId, locale)
    }

    protected fun createProjectFieldFromPrototype(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        val pcf = prototype.findOrCreateProjectCustomField(project)
        pcf.nullValueText = emptyFieldText
        return pcf
    }

    open fun getProjectField(project: XdProject, create: Boolean): XdProjectCustomField? {
        var pcf = project.fields.query(
                XdProjectCustomField::prototype matches (XdCustomFieldPrototype::name eq fieldName)
        ).firstOrNull()

        // Only creation is serialized on this instance; the query above runs unlocked, so a caller
        // that already saw null still enters this block after another one.
        if (pcf == null && create) {
            synchronized(this) {
                pcf = createProjectFieldFromPrototype(project, prototype)
            }
        }

        return pcf
    }

    override fun getProjectField(project: XdProject): XdProjectCustomField? =
            getProjectField(project, false)

    override fun getAliases(locale: Locale): String? {
        if (aliasesLocalizationId != null) {
            return getLocalizer().getMsgInLocale(aliasesLocalizationId!!, locale)
        }
        return null
    }

    override fun getFieldName(locale: Locale): String = getLocalizer().getMsgInLocale(fieldNameLocalizationId, locale)
    override val nonLocalizedFieldName: String
        get() = getLocalizer().getDefaultMsg(fieldNameLocalizationId)

    /**
     * Null while no prototype exists, since this getter never creates one.
     */
    override val parserField: IField?
        get() = prototypeNullable?.let { categorizedFieldService.findCategorizedField(it) }
}
