/*
 * Documents a method addressed by a bundle id that both sends and returns data: permissions, an id
 * path segment, text, and a sample whose request and response bodies are read through the held
 * container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class StateBundleRestDocSpecialInlinedResourceLambda1x4(
        private val bundleIdDescription: String,
        private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with (method) {
            permissions(StateBundleRestDocClosure1x3x5x1)
            // Segment text is whatever string the caller passed as bundleIdDescription.
            pathSegment("id") { bundleIdDescription }
            doc(StateBundleRestDocClosure1x3x5x3)
            sample {
                uri(StateBundleRestDocClosure1x3x5x4x1)
                // Request and response samples come from the matching update-bundles-state-id JSON
                // file pair.
                requestBody { container.readFile("update-bundles-state-id-request.json") }
                responseBody { container.readFile("update-bundles-state-id-response.json") }
            }
        }
    }
}
