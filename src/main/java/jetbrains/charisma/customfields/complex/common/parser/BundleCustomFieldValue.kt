/*
 * Represents a bundle element as a parsed custom field value and remembers which bundle it came
 * from. The bundle is used to find projects whose project field for a given prototype uses that
 * same bundle. It is also used to build suggestions that point at the bundle entity. Archived
 * elements are hidden from suggestions except in remove commands, and findKeyWord looks up an
 * existing keyword for an element by its name.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.parser.XdBaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

open class BundleCustomFieldValue<T : XdField> : XdBaseCustomFieldValue<T> {

    /**
     * Set once by either constructor; it scopes project lookups and suggestions to this bundle.
     */
    private val bundle: XdFieldBundle<*>

    /**
     * Filters bundle project fields by both prototype and bundle, then maps them to projects
     * without duplicates, so each project appears once.
     */
    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        return XdBundleProjectCustomField.query(
                (XdBundleProjectCustomField::prototype eq customFieldPrototype) and
                        (XdBundleProjectCustomField::bundle eq bundle)
        ).mapDistinct(XdProjectCustomField::project)
    }

    /**
     * Uses the same kind of filter but scans the resulting entities in memory. It returns true at
     * the first entity whose project link equals the given project's entity, and false if none
     * match.
     */
    fun isProjectUsingValue(project: XdProject, customFieldPrototype: XdCustomFieldPrototype): Boolean {
        return XdBundleProjectCustomField.query(
                (XdProjectCustomField::prototype eq customFieldPrototype) and
                        (XdBundleProjectCustomField::bundle eq bundle)
        ).entityIterable.any { entity -> entity.getLink("project") == project.entity }
    }

    constructor(field: T, bundle: XdFieldBundle<*>, matchingStart: Int, customFieldType: BundleCustomFieldType<*, *>) : super(field, matchingStart, customFieldType) {
        this.bundle = bundle
    }

    /**
     * Lets subclasses pass shouldSuggest explicitly, while the public constructor calls the
     * superclass constructor without it.
     */
    protected constructor(field: T, bundle: XdFieldBundle<*>, matchingStart: Int, customFieldType: BundleCustomFieldType<*, *>, shouldSuggest: Boolean) : super(field, matchingStart, customFieldType, shouldSuggest) {
        this.bundle = bundle
    }

    override fun getName(value: T): String {
        return value.name
    }

    override fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        // Archived elements are offered only for the remove command. For example, an archived
        // value with the add command yields false, while with remove the result follows
        // shouldSuggest().
        return shouldSuggest() && (!(fieldValue as XdField).archived || command == PredefinedCommandType.remove)
    }

    override fun getMultiValueDescription(): String? {
        return Localization.multiValueDescription()
    }

    override fun createFieldValueSuggestion(context: LocalContext): Suggestion {
        // The suggestion carries the bundle entity alongside the value name and the parse context.
        return BundleCustomFieldValueSuggestion(name, bundle.entity, context)
    }

    companion object {
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdField, key: PrefixIterableKey<out BaseFieldValue<out XdField>>): IFieldValue<*>? {
            // Delegates to the shared lookup, searching by the element's name under the given key
            // and passing the element itself.
            return jetbrains.charisma.parser.filter.findKeyWord(keyWordBundle, BundleCustomFieldValue::class.java, value.name, key, value)
        }
    }
}
