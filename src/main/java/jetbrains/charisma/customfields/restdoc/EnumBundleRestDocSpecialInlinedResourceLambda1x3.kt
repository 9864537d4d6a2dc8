/*
 * Fills in a GapMethodDocRef in a fixed order: permissions, an id path segment, documentation,
 * then a sample. The sample has a URI closure and a response body read from a JSON file. The class
 * holds no state beyond its two constructor values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

// Documents the request that reads a single enum bundle by its id.
internal class EnumBundleRestDocSpecialInlinedResourceLambda1x3(private val bundleIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(ref: GapMethodDocRef) {
        ref.permissions(EnumBundleRestDocClosure1x3x4x1)

        // The id segment takes its description from the text passed to the constructor, so the
        // caller decides how the id is described.
        ref.pathSegment("id") {
            bundleIdDescription
        }

        ref.doc(EnumBundleRestDocClosure1x3x4x3)

        ref.sample {
            uri(EnumBundleRestDocClosure1x3x4x4x1)
            responseBody {
                container.readFile("get-bundles-enum-id-response.json")
            }
        }
    }
}
