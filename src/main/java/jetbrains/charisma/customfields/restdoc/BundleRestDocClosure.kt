/*
 * Fills a GapDocContainer with REST documentation: doc entries for three entity types,
 * BundleElement, LocalizableBundleElement and BaseBundle<*>, each with a doc text and property
 * entries, then a sub-resource with five operations. The entries are added only when the object is
 * invoked with a container, and the object holds no state between calls.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Being a function object, it can be passed wherever a (GapDocContainer) -> Unit is expected.
 */
internal object BundleRestDocClosure : (GapDocContainer) -> Unit {

    override fun invoke(container: GapDocContainer) {
        container.entity<BundleElement> {

            doc(BundleRestDocClosure1x1x1)

            // Each property block pairs one modifier (primary, readOnly or default) with a doc
            // text, except the third, which has only a doc.
            property(BundleRestDocClosure1x1x2) {
                primary(BundleRestDocClosure1x1x3x1)
                doc(BundleRestDocClosure1x1x3x2)
            }
            property(BundleRestDocClosure1x1x4) {
                readOnly(BundleRestDocClosure1x1x5x1)
                doc(BundleRestDocClosure1x1x5x2)
            }
            property(BundleRestDocClosure1x1x6) {
                doc(BundleRestDocClosure1x1x7x1)
            }
            property(BundleRestDocClosure1x1x8) {
                default(BundleRestDocClosure1x1x9x1)
                doc(BundleRestDocClosure1x1x9x2)
            }
            property(BundleRestDocClosure1x1x10) {
                default(BundleRestDocClosure1x1x11x1)
                doc(BundleRestDocClosure1x1x11x2)
            }
            property(BundleRestDocClosure1x1x12) {
                readOnly(BundleRestDocClosure1x1x13x1)
                doc(BundleRestDocClosure1x1x13x2)
            }

        }
        container.entity<LocalizableBundleElement> {

            doc(BundleRestDocClosure1x2x1)

            property(BundleRestDocClosure1x2x2) {
                primary(BundleRestDocClosure1x2x3x1)
                doc(BundleRestDocClosure1x2x3x2)
            }

        }
        // The star projection documents BaseBundle for any element type under a single entry.
        container.entity<BaseBundle<*>> {

            doc(BundleRestDocClosure1x3x1)

            property(BundleRestDocClosure1x3x2) {
                doc(BundleRestDocClosure1x3x3x1)
            }

        }
        container.subResource(BundleRestDocClosure1x4) {

            // Shared by get, update and delete, the operations that address one item; getAll and
            // create receive no ID text.
            val idDoc = "Database ID of the field value."

            getAll(BundleRestDocClosure1x5x1)
            create(BundleRestDocClosure1x5x2)

            get(BundleRestDocClosure1x5x3(idDoc))
            update(BundleRestDocClosure1x5x4(idDoc))
            delete(BundleRestDocClosure1x5x5(idDoc))
        }
    }
}
