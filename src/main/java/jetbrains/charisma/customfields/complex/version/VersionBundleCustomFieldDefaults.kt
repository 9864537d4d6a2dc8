/*
 * Defaults of version fields: the version bundle a new field uses and the default values chosen
 * from it, both stored as directed links.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class VersionBundleCustomFieldDefaults : BundleCustomFieldDefaults<VersionBundle, VersionBundleElement>() {
    /**
     * Reading or setting the bundle goes through the shared base-bundle sub-resource.
     */
    override var bundle: VersionBundle? by directed(VersionBundle::class)
            .resource(getBaseBundleSubResource<VersionBundleCustomFieldDefaults, VersionBundle>())

    override var defaultValues: MutableCollection<VersionBundleElement> by directed_many(VersionBundleElement::class)
}
