/*
 * Sets up a documented method with permissions, a description, and a sample that holds both
 * request and response bodies.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BuildBundleRestDocSpecialInlinedResourceLambda1x3(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(BuildBundleRestDocClosure1x3x4x1)
        method.doc(BuildBundleRestDocClosure1x3x4x2)
        method.sample {
            uri(BuildBundleRestDocClosure1x3x4x3x1)
            // The request and response bodies each come from their own JSON file, read through the
            // container when each block runs.
            requestBody { container.readFile("create-bundles-build-request.json") }
            responseBody { container.readFile("create-bundles-build-response.json") }
        }
    }

}
