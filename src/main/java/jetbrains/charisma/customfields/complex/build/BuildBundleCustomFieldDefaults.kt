/*
 * Defaults of build fields: the build bundle a new field uses and the default values chosen from
 * it, both stored as directed links.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class BuildBundleCustomFieldDefaults : BundleCustomFieldDefaults<BuildBundle, BuildBundleElement>() {
    /**
     * Reading or setting the bundle goes through the shared base-bundle sub-resource.
     */
    override var bundle: BuildBundle? by directed(BuildBundle::class)
            .resource(getBaseBundleSubResource<BuildBundleCustomFieldDefaults, BuildBundle>())

    override var defaultValues: MutableCollection<BuildBundleElement> by directed_many(BuildBundleElement::class)
}
