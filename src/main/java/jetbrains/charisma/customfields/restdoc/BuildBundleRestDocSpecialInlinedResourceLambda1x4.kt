/*
 * Sets up a documented method with permissions, an id path segment, a description, and a sample
 * whose request and response bodies come from JSON files.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BuildBundleRestDocSpecialInlinedResourceLambda1x4(private val bundleIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(BuildBundleRestDocClosure1x3x5x1)
        // The id segment takes its description from the constructor argument, wrapped in a lambda.
        method.pathSegment("id", { bundleIdDescription })
        method.doc(BuildBundleRestDocClosure1x3x5x3)
        method.sample {
            uri(BuildBundleRestDocClosure1x3x5x4x1)
            requestBody { container.readFile("update-bundles-build-id-request.json") }
            responseBody { container.readFile("update-bundles-build-id-response.json") }
        }
    }

}
