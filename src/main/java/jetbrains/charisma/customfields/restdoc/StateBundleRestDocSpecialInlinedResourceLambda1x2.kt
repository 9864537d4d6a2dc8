/*
 * Documents the method passed in as receiver: permissions, text, then a sample that pairs a
 * request body with a response body, both read through the held container from the
 * create-bundles-state request and response JSON files.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class StateBundleRestDocSpecialInlinedResourceLambda1x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(StateBundleRestDocClosure1x3x3x1)
            doc(StateBundleRestDocClosure1x3x3x2)
            sample {
                uri(StateBundleRestDocClosure1x3x3x3x1)
                requestBody { container.readFile("create-bundles-state-request.json") }
                responseBody { container.readFile("create-bundles-state-response.json") }
            }
        }
    }
}
