/*
 * Field defaults for owned bundles, exposed over REST: the bundle is a directed link served as a
 * sub-resource of the base bundle, and defaultValues is a directed many-link of owned bundle
 * elements.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class OwnedBundleCustomFieldDefaults : BundleCustomFieldDefaults<OwnedBundle, OwnedBundleElement>() {
    override var bundle: OwnedBundle? by directed(OwnedBundle::class)
            .resource(getBaseBundleSubResource<OwnedBundleCustomFieldDefaults, OwnedBundle>())

    override var defaultValues: MutableCollection<OwnedBundleElement> by directed_many(OwnedBundleElement::class)
}
