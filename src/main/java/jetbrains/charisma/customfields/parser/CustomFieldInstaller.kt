package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.IField

/**
 * Keeps the query-language trees in step with the prototypes of one field type: the type creates it
 * (XdCustomFieldType.createInstaller()), starts it listening, and adds/removes prototypes through it.
 */
interface CustomFieldInstaller {
    /** Starts following the changes of the prototypes. */
    fun listen()

    /** Puts the field names of [prototype] into the trees. */
    fun add(prototype: XdCustomFieldPrototype)

    /** Takes the field names of [prototype] out of the trees. */
    fun remove(prototype: XdCustomFieldPrototype)

    /** Puts every existing prototype of the type into the trees. */
    fun install()

    /** The query-language field of [prototype]. */
    fun getFilterField(prototype: XdCustomFieldPrototype): IField?
}
