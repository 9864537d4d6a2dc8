/*
 * Configures one documented method by setting its description and adding a sample that has a URI
 * taken from a closure object and a JSON response body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class VersionBundleRestDocSpecialInlinedResourceLambda1x1(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(VersionBundleRestDocClosure1x3x2x1)
        method.sample {
            uri(VersionBundleRestDocClosure1x3x2x2x1)
            // The file is read through the container only when the builder runs this lambda.
            responseBody { container.readFile("get_all-version-bundles-response.json") }
        }
    }
}
