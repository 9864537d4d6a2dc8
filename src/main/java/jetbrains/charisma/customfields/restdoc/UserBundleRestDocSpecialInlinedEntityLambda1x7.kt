/*
 * Function object applied to a method documentation reference; it sets the doc text, then a sample
 * whose URI and response body are filled in inside the sample block.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UserBundleRestDocSpecialInlinedEntityLambda1x7(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(UserBundleRestDocClosure1x2x7x3x3x1)
        method.sample {
            uri(UserBundleRestDocClosure1x2x7x3x3x2x1)
            // The file is read from the container only when this lambda runs.
            responseBody { container.readFile("get-all-bundles-user-id-aggregatedUsers-response.json") }
        }
    }
}
