/*
 * Contract for a predefined field: its prototype, its per-project field, its parser field, and
 * locale-dependent names, aliases and empty-field text.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject

interface SuppliedField {
    val prototype: XdCustomFieldPrototype
    /**
     * Callers in this package use this form to skip fields that have no prototype.
     */
    val prototypeNullable: XdCustomFieldPrototype?
    val ordinal: Int
    val parserField: IField?
    val nonLocalizedFieldName: String
    val emptyFieldText: String

    /**
     * May return null. IssueVersionsSuppliedField treats a null result as the paired field being
     * absent.
     */
    fun getProjectField(project: XdProject): XdProjectCustomField?

    fun getFieldName(locale: Locale): String

    fun getAliases(locale: Locale): String?
}
