/*
 * Documents the method passed in as receiver: its text, then a sample with a URI and a response
 * body read through the held container from getall-bundles-state-response.json; unlike the other
 * lambdas, it sets no permissions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class StateBundleRestDocSpecialInlinedResourceLambda1x1(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            doc(StateBundleRestDocClosure1x3x2x1)
            sample {
                uri(StateBundleRestDocClosure1x3x2x2x1)
                responseBody { container.readFile("getall-bundles-state-response.json") }
            }
        }
    }
}
