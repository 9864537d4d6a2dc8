package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField

/** Moves what refers to a project field onto the field that replaces it (type conversion, moving a project to another field). */
interface CustomFieldReplaceHandler {
    fun processReplace(old: XdProjectCustomField, current: XdProjectCustomField)
}
