/*
 * Adds REST API documentation for version bundles to a supplied container. One call appends two
 * entity descriptions, for VersionBundleElement and VersionBundle, to the container's entity list.
 * It also appends one root resource description, at the admin/customFieldSettings/bundles/version
 * path, to its resource list. That resource documents get-all, get, create, update and delete
 * operations. Every text fragment comes from an external constant, except the bundle ID
 * description.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundle
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * A singleton function value, so it can be passed wherever a (GapDocContainer) -> Unit closure is
 * expected.
 */
object VersionBundleRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        with(container) {
            // Documents three element properties, each with its own default value and description.
            entities += GapEntityDocRef(VersionBundleElement::class).apply {
                doc(VersionBundleRestDocClosure1x1x1)

                property(VersionBundleRestDocClosure1x1x2) {
                    default_(VersionBundleRestDocClosure1x1x3x1)
                    doc(VersionBundleRestDocClosure1x1x3x2)
                }
                property(VersionBundleRestDocClosure1x1x4) {
                    default_(VersionBundleRestDocClosure1x1x5x1)
                    doc(VersionBundleRestDocClosure1x1x5x2)
                }
                property(VersionBundleRestDocClosure1x1x6) {
                    default_(VersionBundleRestDocClosure1x1x7x1)
                    doc(VersionBundleRestDocClosure1x1x7x2)
                }
            }
            // Documents only one property of the bundle itself.
            entities += GapEntityDocRef(VersionBundle::class).apply {
                doc(VersionBundleRestDocClosure1x2x1)

                property(VersionBundleRestDocClosure1x2x2) {
                    doc(VersionBundleRestDocClosure1x2x3x1)
                }
            }
            // The same VersionBundle class is passed twice, so the resource is described for both
            // of the class slots it takes.
            resources += GapRootResourceDocRef(VersionBundle::class, VersionBundle::class, "admin/customFieldSettings/bundles/version").apply {
                doc(VersionBundleRestDocClosure1x3x1)

                // The get, update and delete operations share this one text, so their id path
                // segments read alike.
                val bundle_id_description = "Database ID of the bundle."
                getAll(VersionBundleRestDocSpecialInlinedResourceLambda1x1(container))
                get(VersionBundleRestDocSpecialInlinedResourceLambda1x2(bundle_id_description, container))
                create(VersionBundleRestDocSpecialInlinedResourceLambda1x3(container))
                update(VersionBundleRestDocSpecialInlinedResourceLambda1x4(bundle_id_description, container))
                // Delete is built inline here, while the other four operations use separate
                // builder classes that also receive the container.
                delete {
                    permissions(VersionBundleRestDocClosure1x3x6x1)
                    pathSegment("id") { bundle_id_description }
                    doc(VersionBundleRestDocClosure1x3x6x3)
                    // The sample gives only a URI, with no request or response body.
                    sample {
                        uri(VersionBundleRestDocClosure1x3x6x4x1)
                    }
                }
            }
        }
    }
}
