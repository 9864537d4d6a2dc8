package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields
import jetbrains.youtrack.core.persistent.issue.XdProject

// Property reference to the project's custom fields
internal object ParserBundleFieldGetUsedValuesEmptyFieldsClosure {
    /**
     * Unbound reference: applying it to a project yields that project's fields.
     */
    val reference = XdProject::fields
}
