/*
 * Documents fetching one bundle by id: permissions, an id path segment, a description, and a
 * sample with a URI and a JSON response file read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class OwnedBundleRestDocSpecialInlinedResourceLambda1x3(
        val bundleIdDescription: String,
        val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions(OwnedBundleRestDocClosure1x3x4x1)
        // The segment text is whatever string the constructor received as bundleIdDescription.
        get.pathSegment("id") { bundleIdDescription }
        get.doc(OwnedBundleRestDocClosure1x3x4x3)
        get.sample {
            uri(OwnedBundleRestDocClosure1x3x4x4x1)
            responseBody { container.readFile("get-bundles-ownedField-id-response.json") }
        }
    }
}
