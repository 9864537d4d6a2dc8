/*
 * Documents a method addressed by a bundle id. It sets the permissions, the "id" path segment, the
 * description and a sample whose URI comes from a closure and whose response JSON is read through
 * the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class VersionBundleRestDocSpecialInlinedResourceLambda1x2(
    private val bundleIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(VersionBundleRestDocClosure1x3x3x1)
        // The id text is passed in at construction and returned each time the lambda runs.
        method.pathSegment("id") { bundleIdDescription }
        method.doc(VersionBundleRestDocClosure1x3x3x3)
        method.sample {
            uri(VersionBundleRestDocClosure1x3x3x4x1)
            responseBody { container.readFile("get-version-bundles-id-response.json") }
        }
    }
}
