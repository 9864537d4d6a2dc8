/*
 * Field defaults for state bundles, exposed over REST: the bundle is a directed link served as a
 * sub-resource of the base bundle, and defaultValues is a directed many-link of state bundle
 * elements.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class StateBundleCustomFieldDefaults : BundleCustomFieldDefaults<StateBundle, StateBundleElement>() {
    override var bundle: StateBundle? by directed(StateBundle::class)
            .resource(getBaseBundleSubResource<StateBundleCustomFieldDefaults, StateBundle>())

    override var defaultValues: MutableCollection<StateBundleElement> by directed_many(StateBundleElement::class)
}
