/*
 * Function object applied to a method documentation reference; it sets permissions, an "id" path
 * segment, doc text, and a sample with a description, URI and request and response bodies.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * bundleIdDescription becomes the "id" segment text; container supplies the two sample JSON files.
 */
internal class UserBundleRestDocSpecialInlinedResourceLambda1x4(val bundleIdDescription: String,
                                                                val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UserBundleRestDocClosure1x3x5x1)
        method.pathSegment("id") { bundleIdDescription }
        method.doc(UserBundleRestDocClosure1x3x5x3)
        method.sample {
            // This sample sets a description before its URI, which the other samples here do not.
            description(UserBundleRestDocClosure1x3x5x4x1)
            uri(UserBundleRestDocClosure1x3x5x4x2)
            requestBody { container.readFile("update-bundles-user-id-request.json") }
            responseBody { container.readFile("update-bundles-user-id-response.json") }
        }
    }
}
