/*
 * Documents a method that takes a request body. It sets the permissions and description, then adds
 * a sample that pairs a URI with request and response JSON read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class VersionBundleRestDocSpecialInlinedResourceLambda1x3(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(VersionBundleRestDocClosure1x3x4x1)
        method.doc(VersionBundleRestDocClosure1x3x4x2)
        method.sample {
            uri(VersionBundleRestDocClosure1x3x4x3x1)
            // The request and response bodies are read from two separate files.
            requestBody { container.readFile("post-version-bundles-request.json") }
            responseBody { container.readFile("post-version-bundles-response.json") }
        }
    }
}
