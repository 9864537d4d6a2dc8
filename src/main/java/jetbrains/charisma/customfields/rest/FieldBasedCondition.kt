/*
 * REST view of a field-based condition: it exposes the controlling project field, the values the
 * condition shows for, and a flag for the empty value, and copies these from an incoming entity on
 * update.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find

/** The condition of a project field on another (bundle) field: shown for the [values] of [field] (and for no value when [showForNullValue]). */
@RestPublic
open class FieldBasedCondition : CustomFieldCondition() {
    /**
     * Typed as XdFieldBasedCondition, which narrows the base class's entity.
     */
    override val xdEntity: XdFieldBasedCondition by entityDelegate()

    var field: ProjectCustomField? by directed(ProjectCustomField::class).filter(noopSecurityFilter())

    var values: Collection<BundleElement> by directed_many(BundleElement::class).filter(noopSecurityFilter())

    var showForNullValue by boolean()

    override fun updateFrom(that: Entity) {
        applyLink(that, FieldBasedCondition::field)
        // Each incoming value is resolved to its stored element by find before the collection is
        // applied.
        applyCollection(that, FieldBasedCondition::values) { it.values.map { value -> value.find() } }
        apply(that, FieldBasedCondition::showForNullValue)
        // The superclass update runs last, after this class's own properties.
        super.updateFrom(that)
    }
}
