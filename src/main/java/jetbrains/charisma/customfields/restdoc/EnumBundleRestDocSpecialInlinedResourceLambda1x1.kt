/*
 * Fills in a GapMethodDocRef in two steps. First it passes a documentation closure to ref.doc.
 * Then it builds a sample from a URI closure and a response body that the shared container reads
 * from a JSON file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

// Documents the request that lists all enum bundles.
internal class EnumBundleRestDocSpecialInlinedResourceLambda1x1(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(ref: GapMethodDocRef) {
        ref.doc(EnumBundleRestDocClosure1x3x2x1)

        ref.sample {
            uri(EnumBundleRestDocClosure1x3x2x2x1)
            responseBody {
                // The readFile result is the return value of this lambda.
                container.readFile("get-all-bundles-enum-response.json")
            }
        }
    }
}
