/*
 * Defaults of enum fields: the enum bundle a new field uses and the default values chosen from it,
 * both stored as directed links.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class EnumBundleCustomFieldDefaults : BundleCustomFieldDefaults<EnumBundle, EnumBundleElement>() {
    /**
     * Reading or setting the bundle goes through the shared base-bundle sub-resource.
     */
    override var bundle: EnumBundle? by directed(EnumBundle::class)
            .resource(getBaseBundleSubResource<EnumBundleCustomFieldDefaults, EnumBundle>())

    override var defaultValues: MutableCollection<EnumBundleElement> by directed_many(EnumBundleElement::class)
}
