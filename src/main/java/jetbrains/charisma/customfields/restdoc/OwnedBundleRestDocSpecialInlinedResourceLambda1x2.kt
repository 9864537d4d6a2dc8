/*
 * Documents the create method with its required permissions and description. It then adds a sample
 * whose URI comes from a closure, and whose request and response bodies are read from named JSON
 * files through the stored container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class OwnedBundleRestDocSpecialInlinedResourceLambda1x2(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(create: GapMethodDocRef) {
        create.permissions(OwnedBundleRestDocClosure1x3x3x1)
        create.doc(OwnedBundleRestDocClosure1x3x3x2)
        create.sample {
            uri(OwnedBundleRestDocClosure1x3x3x3x1)
            requestBody { container.readFile("create-bundles-ownedField-request.json") }
            responseBody { container.readFile("create-bundles-ownedField-response.json") }
        }
    }
}
