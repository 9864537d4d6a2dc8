/*
 * Function object applied to a method documentation reference; it sets permissions, an "id" path
 * segment, the doc text, and a sample whose response body is a JSON file from the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The "id" segment text comes from bundleIdDescription, and sample files come from container.
 */
internal class UserBundleRestDocSpecialInlinedResourceLambda1x2(val bundleIdDescription: String,
                                                                val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UserBundleRestDocClosure1x3x3x1)
        // The lambda returns the string stored at construction each time it runs.
        method.pathSegment("id") { bundleIdDescription }
        method.doc(UserBundleRestDocClosure1x3x3x3)
        method.sample {
            uri(UserBundleRestDocClosure1x3x3x4x1)
            responseBody { container.readFile("get-bundles-user-id-response.json") }
        }
    }
}
