/*
 * Documents the update method in the same order as the get lambda: permissions, the id path
 * segment, then a description. Its sample also sends a request body, so it reads both request and
 * response JSON files through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class OwnedBundleRestDocSpecialInlinedResourceLambda1x4(
        val bundleIdDescription: String,
        val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(OwnedBundleRestDocClosure1x3x5x1)
        // The constructor supplies the segment text, so whoever builds this lambda decides how the
        // id is described.
        update.pathSegment("id") { bundleIdDescription }
        update.doc(OwnedBundleRestDocClosure1x3x5x3)
        update.sample {
            uri(OwnedBundleRestDocClosure1x3x5x4x1)
            requestBody { container.readFile("update-bundles-ownedField-id-request.json") }
            responseBody { container.readFile("update-bundles-ownedField-id-response.json") }
        }
    }
}
