/*
 * Documents a method addressed by a bundle id: permissions, an id path segment, text, and a sample
 * whose response body the held container loads from get-bundles-state-id-response.json.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class StateBundleRestDocSpecialInlinedResourceLambda1x3(
        private val bundleIdDescription: String,
        private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(StateBundleRestDocClosure1x3x4x1)
            // The id segment's description is the string given to the constructor, returned
            // unchanged by this lambda.
            pathSegment("id") { bundleIdDescription }
            doc(StateBundleRestDocClosure1x3x4x3)
            sample {
                uri(StateBundleRestDocClosure1x3x4x4x1)
                responseBody { container.readFile("get-bundles-state-id-response.json")}
            }
        }
    }
}
