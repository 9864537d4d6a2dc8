/*
 * Function object applied to a method documentation reference; it sets permissions and doc text,
 * then a sample with a URI plus request and response bodies.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UserBundleRestDocSpecialInlinedResourceLambda1x3(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UserBundleRestDocClosure1x3x4x1)
        method.doc(UserBundleRestDocClosure1x3x4x2)
        method.sample {
            uri(UserBundleRestDocClosure1x3x4x3x1)
            // Both bodies are lambdas, so each JSON file is read from the container only when its
            // lambda runs.
            requestBody { container.readFile("create-bundles-user-request.json") }
            responseBody { container.readFile("create-bundles-user-response.json") }
        }
    }
}
