/*
 * Fills in a GapMethodDocRef in the same order as the single-bundle read: permissions, id path
 * segment, documentation, then a sample. The sample sets a description closure before its URI. It
 * carries both a request body and a response body, each read from a JSON file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

// Documents the request that updates an enum bundle by its id.
internal class EnumBundleRestDocSpecialInlinedResourceLambda1x4(private val bundleIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(ref: GapMethodDocRef) {
        ref.permissions(EnumBundleRestDocClosure1x3x5x1)

        ref.pathSegment("id") {
            bundleIdDescription
        }

        ref.doc(EnumBundleRestDocClosure1x3x5x3)

        ref.sample {
            // This is the only sample in the document that sets its own description.
            description(EnumBundleRestDocClosure1x3x5x4x1)
            uri(EnumBundleRestDocClosure1x3x5x4x2)
            requestBody {
                container.readFile("update-bundles-enum-id-request.json")
            }
            responseBody {
                container.readFile("update-bundles-enum-id-response.json")
            }
        }
    }
}
