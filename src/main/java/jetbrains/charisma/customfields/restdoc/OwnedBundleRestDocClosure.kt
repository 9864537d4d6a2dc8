/*
 * Fills a documentation container: entity descriptions for the bundle type and its element type
 * are built and appended to the container's entity list, then one root resource at a fixed admin
 * path is built with its operations and appended to the resource list. The object itself is the
 * function, so it can be passed wherever a container consumer is expected.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

// Declares the REST documentation for owned-field bundles, their elements and the bundle resource.
internal object OwnedBundleRestDocClosure : (GapDocContainer) -> Unit {

    override fun invoke(container: GapDocContainer) {
        // Each run block scopes its own local, so both blocks can reuse the same variable name
        // without clashing.
        run {
            val jsonRequestEntityObject: GapEntityDocRef =
                GapEntityDocRef(OwnedBundle::class).apply {
                    doc(OwnedBundleRestDocClosure1x1x1)
                    property(OwnedBundleRestDocClosure1x1x2) {
                        doc(OwnedBundleRestDocClosure1x1x3x1)
                    }
                }
            container.entities.add(jsonRequestEntityObject)
        }

        run {
            val jsonRequestEntityObject: GapEntityDocRef =
                GapEntityDocRef(OwnedBundleElement::class).apply {
                    doc(OwnedBundleRestDocClosure1x2x1)
                    property(OwnedBundleRestDocClosure1x2x2) {
                        // A default is declared only for this element property, not for the
                        // bundle's property.
                        default_(OwnedBundleRestDocClosure1x2x3x1)
                        doc(OwnedBundleRestDocClosure1x2x3x2)
                    }
                }
            container.entities.add(jsonRequestEntityObject)
        }

        val path = "admin/customFieldSettings/bundles/ownedField"

        val ownedBundleResource: GapRootResourceDocRef =
            GapRootResourceDocRef(OwnedBundle::class, OwnedBundle::class, path).apply {
                // This description is shared by get, update and delete; getAll and create take no
                // such description.
                val bundleIdDescription = "The database ID of the bundle."
                doc(OwnedBundleRestDocClosure1x3x1)
                // The getAll, create, get and update builders also receive the container, while
                // delete receives only the description.
                getAll(OwnedBundleRestDocSpecialInlinedResourceLambda1x1(container))
                create(OwnedBundleRestDocSpecialInlinedResourceLambda1x2(container))
                get(OwnedBundleRestDocSpecialInlinedResourceLambda1x3(bundleIdDescription, container))
                update(OwnedBundleRestDocSpecialInlinedResourceLambda1x4(bundleIdDescription, container))
                delete(OwnedBundleRestDocClosure1x3x6(bundleIdDescription))
            }
        container.resources.add(ownedBundleResource)
    }
}
