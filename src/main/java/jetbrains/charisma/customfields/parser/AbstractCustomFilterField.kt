/*
 * Filter-field base whose id, presentation and READ access check all come from the custom-field
 * prototype that subclasses supply through xdField.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.keyword.FilterField
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.security.Operation

abstract class AbstractCustomFilterField(_baseField: IField? = null) : FilterField(_baseField), Secured {
    /**
     * Defaults to the prototype's entity id as text, and subclasses may override it.
     */
    open val id: String
        get() = xdField.entityId.toString()

    abstract val xdField: XdAbstractCustomFieldPrototype

    override fun getPresentation() = xdField.presentation

    override fun canAccess() = xdField.isAccessible(Operation.READ)
}
