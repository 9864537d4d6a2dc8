/*
 * Fills in a GapMethodDocRef by passing a permissions closure and then a documentation closure. It
 * then builds a sample from a URI closure and two bodies, request and response. The shared
 * container reads each body from its own JSON file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

// Documents the request that creates an enum bundle.
internal class EnumBundleRestDocSpecialInlinedResourceLambda1x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {

        ref.permissions(EnumBundleRestDocClosure1x3x3x1)
        ref.doc(EnumBundleRestDocClosure1x3x3x2)

        ref.sample {
            uri(EnumBundleRestDocClosure1x3x3x3x1)

            requestBody {
                container.readFile("create-bundles-enum-request.json")
            }

            responseBody {
                container.readFile("create-bundles-enum-response.json")
            }
        }
    }
}
