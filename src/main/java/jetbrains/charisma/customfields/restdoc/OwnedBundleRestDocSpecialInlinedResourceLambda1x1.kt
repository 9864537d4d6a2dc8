/*
 * Documents the get-all method by attaching its description and a sample. The sample's URI comes
 * from a closure, and its response body is read from a named JSON file through the stored
 * container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class OwnedBundleRestDocSpecialInlinedResourceLambda1x1(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(OwnedBundleRestDocClosure1x3x2x1)
        getAll.sample {
            uri(OwnedBundleRestDocClosure1x3x2x2x1)
            responseBody { container.readFile("getall-owned-bundles-response.json") }
        }
    }
}
