/*
 * Sets up a documented method with an id path segment, permissions, a description, and a sample
 * whose response body is read from a JSON file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BuildBundleRestDocSpecialInlinedResourceLambda1x2(private val bundleIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        // The id segment takes its description from the constructor argument, wrapped in a lambda.
        method.pathSegment("id", {bundleIdDescription})
        method.permissions(BuildBundleRestDocClosure1x3x3x2)
        method.doc(BuildBundleRestDocClosure1x3x3x3)
        method.sample {
            uri(BuildBundleRestDocClosure1x3x3x4x1)
            responseBody { container.readFile("get-bundles-build-id-response.json") }
        }
    }
}
