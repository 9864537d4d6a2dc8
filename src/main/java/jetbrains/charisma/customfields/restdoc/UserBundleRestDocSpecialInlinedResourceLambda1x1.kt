/*
 * Function object applied to a method documentation reference; it sets the doc text, then a sample
 * whose URI and response body come from closures and the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UserBundleRestDocSpecialInlinedResourceLambda1x1(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(UserBundleRestDocClosure1x3x2x1)
        method.sample {
            uri(UserBundleRestDocClosure1x3x2x2x1)
            // The JSON file is read from the container only when this lambda runs.
            responseBody { container.readFile("get-all-bundles-user-response.json") }
        }
    }
}
