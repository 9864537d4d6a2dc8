/*
 * Defines the Spring-managed string custom field type, which keeps values as trimmed, non-empty
 * strings, turns blank input into null and filters issues with a starts-with query on the
 * prototype's id property. On install, it registers a read-only prefix tree under the string tree
 * key and then runs the superclass install. That tree's iterator reads a value character by
 * character, handling double quotes and backslash-escaped quotes. Parsed values in the tree are
 * compared without regard to case, and the installer built here wraps each prototype in a
 * ParserStringField.
 */
package jetbrains.charisma.customfields.simple.string

import java.util.Comparator

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyStartsWith
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixIterator

import kotlin.sequences.Sequence

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

import org.apache.commons.lang.StringUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("stringFieldType")
class StringFieldType(@Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
                      @Autowired val stringTreeKey: StringTreeKey) : SimpleComparableCustomFieldType<String>() {

    /**
     * Runs once dependencies are injected, so the name and localization id are set on the
     * constructed bean.
     */
    @PostConstruct
    fun init() {
        name = "string"
        localizationId = "youtrack.customfieldtype.string"
    }

    /**
     * Holds the empty-field key first and the string key second, for use by code in this module.
     */
    internal val stringTrees: Iterable<PrefixIterableKey<*>> = listOf(emptyCustomFieldTreeKey, stringTreeKey)

    override val valueClass: Class<*> = String::class.java

    /**
     * Null and "" both give null, while whitespace-only text passes through untouched, unlike
     * setValue, which trims it.
     */
    override fun createValueFromString(value: String?): String? {
        return if (value?.isNotEmpty() == true) value else null
    }

    override fun convertNumericValue(value: Number): String {
        return value.toString()
    }

    fun filterIssuesStartWith(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: String?): XdQuery<XdIssue> {
        // A null value is searched as the empty prefix.
        return issues.query(PropertyStartsWith(prototype.id, value ?: ""))
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserStringField>(this@StringFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserStringField {
                return ParserStringField(entity)
            }
        }
    }

    override fun install() {
        // Registers the quoted-string tree with no tree-key location on either side, ordered by
        // the case-insensitive comparator, before the superclass install runs.
        prefixTrees.putReadOnlyTree(stringTreeKey, QuotedStringPrefixIterable(),
                TreeKeyLocation.NONE, TreeKeyLocation.NONE, createComparator())
        super.install()
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        val projectCustomField = prototype.getProjectCustomField(issue.project)
        val canBeEmpty = projectCustomField?.canBeEmpty ?: false
        // The superclass must also allow the value. Null passes only when the issue's project has
        // this field and the field allows empty values; with no project field, canBeEmpty falls
        // back to false. Any value that is not a String is rejected.
        return super.canSetValue(issue, prototype, value) && (value == null && canBeEmpty || value is String)
    }

    // Values are stored trimmed; blank values are stored as null
    override fun setValue(e: Entity, prototype: Entity, value: String?) {
        // For example, "  abc " is stored as "abc", while "   " trims to "" and is stored as null.
        val v = value?.trim()
        if (v.isNullOrEmpty()) {
            super.setValue(e, prototype, null)
        } else {
            super.setValue(e, prototype, v)
        }
    }

    inner class QuotedStringPrefixIterable : StringPrefixIterable<StringFieldValue>() {

        override fun getValue(predicate: IPredicate?, s: String): StringFieldValue? {
            // Blank text yields no value rather than an empty field value.
            if (StringUtils.isBlank(s)) {
                return null
            }
            val sfc = StringFieldValue(s, stringValueDescription)
            // A null predicate accepts every value.
            return if (predicate == null || predicate.matches(sfc)) sfc else null
        }

        override fun prefixIterator(): PrefixIterator<StringFieldValue> {
            return StringPrefixIterator()
        }

        private inner class StringPrefixIterator : PrefixIterator<StringFieldValue> {
            private val builder = StringBuilder()
            /**
             * True when the previous step was a backslash.
             */
            private var escapedSymbol: Boolean = false
            private var insideQuotes: Boolean = false
            /**
             * Set by a closing quote; once it is set, move accepts no more characters.
             */
            private var complete: Boolean = false

            override fun move(step: CharIterable): Boolean {
                if (complete) return false
                // Quote characters are never appended as-is, only through handleQuote.
                if (step.toString() == "\"") {
                    handleQuote()
                } else {
                    builder.append(step.toString())
                }
                // This is computed after the step is handled, so it only affects the next step.
                // For example, the steps a, \, " first build a\ and then a".
                escapedSymbol = step.toString() == "\\"
                return true
            }

            // An escaped quote replaces the preceding backslash; otherwise a quote opens or closes the value
            private fun handleQuote() {
                // An unescaped quote opens the value the first time and completes it the second
                // time. Characters read before the opening quote stay in the builder.
                if (!escapedSymbol) {
                    if (insideQuotes) {
                        complete = true
                    } else {
                        insideQuotes = true
                    }
                } else {
                    // Swaps the trailing backslash for the quote.
                    builder.replace(builder.length - 1, builder.length, "\"")
                }
            }

            override fun getValues(predicate: IPredicate?): Sequence<StringFieldValue> {
                // This may be read before the closing quote arrives, in which case it is the text
                // gathered so far.
                val s = builder.toString()
                val value = getValue(predicate, s)
                return if (value != null) sequenceOf(value) else emptySequence()
            }

            override fun getDescendantValues(predicate: IPredicate?): Sequence<StringFieldValue> {
                return getValues(predicate)
            }
        }
    }

    companion object {

        /**
         * Re-read from Localization each time a value is built.
         */
        private val stringValueDescription: String
            get() = Localization.stringDescription()

        private fun createComparator(): Comparator<Any?> {
            // The same reference gives 0, and two StringFieldValues compare by fieldValue ignoring
            // case, so "Abc" against "abc" gives 0. Any other pair counts as equal.
            return Comparator<Any?> { o1, o2 ->
                if (o1 === o2) {
                    0
                } else if (o1 is StringFieldValue && o2 is StringFieldValue) {
                    (o1.fieldValue as String).compareTo(o2.fieldValue as String,
                            ignoreCase = true)
                } else {
                    0
                }
            }
        }
    }
}
