/*
 * Base for custom field types that store a point in time as a Long; each subclass decides in
 * setDateValue how a DateTime becomes that stored number. Strings and other numbers are turned
 * into Long before storage. The injected formatters are passed on by subclasses to the renderers
 * they create.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.date.DateTimeFormatters
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.joda.time.DateTime
import org.springframework.beans.factory.annotation.Autowired

abstract class AbstractDateFieldType : SimpleComparableCustomFieldType<Long>() {

    @Autowired
    lateinit var dateFormatters: DateTimeFormatters

    /**
     * Truncates toward zero, so 3.9 becomes 3.
     */
    override fun convertNumericValue(value: Number): Long = value.toLong()

    override val valueClass: Class<*> = java.lang.Long.TYPE

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserDateField>(this@AbstractDateFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserDateField {
                return ParserDateField(entity)
            }
        }
    }

    /**
     * A null string gives null, and text that is not a whole decimal number, such as "12:00", also
     * gives null instead of throwing.
     */
    override fun createValueFromString(value: String?): Long? {
        try {
            return value?.toLong()
        } catch (e: NumberFormatException) {
            return null
        }
    }

    abstract fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?)

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) {
            return false
        }

        if (value == null) {
            // a null value is allowed when the field can be empty in the issue's project
            val projectCustomField = prototype.getProjectCustomField(issue.project)
            if (projectCustomField?.canBeEmpty ?: false) {
                return true
            }
        }

        // A null value reaches this line when the project field is missing or cannot be empty, and
        // it fails the check, so only Long values pass.
        return value is Long
    }
}
