/*
 * Sets up a documented method with a description and one sample, whose URI and response body come
 * from a JSON file read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BuildBundleRestDocSpecialInlinedResourceLambda1x1(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(BuildBundleRestDocClosure1x3x2x1)
        method.sample {
            uri(BuildBundleRestDocClosure1x3x2x2x1)
            // The read runs only when the sample builder invokes this block.
            responseBody { container.readFile("getall-bundles-build-response.json") }
        }
    }
}
