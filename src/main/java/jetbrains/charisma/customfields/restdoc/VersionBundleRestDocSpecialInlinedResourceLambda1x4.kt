/*
 * Documents a method addressed by a bundle id that also takes a request body. It sets the
 * permissions, the "id" path segment and the description, plus a sample carrying both request and
 * response JSON read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class VersionBundleRestDocSpecialInlinedResourceLambda1x4(
    private val bundleIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(VersionBundleRestDocClosure1x3x5x1)
        // The id description is supplied by whoever constructs this lambda.
        method.pathSegment("id") { bundleIdDescription }
        method.doc(VersionBundleRestDocClosure1x3x5x3)
        method.sample {
            uri(VersionBundleRestDocClosure1x3x5x4x1)
            requestBody { container.readFile("post-version-bundles-id-request.json") }
            responseBody { container.readFile("post-version-bundles-id-response.json") }
        }
    }
}
