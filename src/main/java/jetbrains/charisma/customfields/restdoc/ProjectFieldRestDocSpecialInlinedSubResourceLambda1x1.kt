/*
 * Fills in a method documentation reference when invoked: it attaches doc text, then a sample
 * whose URI comes from a referenced value and whose response body comes from a container file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ProjectFieldRestDocSpecialInlinedSubResourceLambda1x1(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref doc ProjectFieldRestDocClosure1x11x2x1
        ref.sample {
            uri(ProjectFieldRestDocClosure1x11x2x2x1)
            // The JSON content is passed in a lambda rather than read here.
            responseBody { container.readFile("get-custom-fields-of-project-response.json") }
        }
    }
}
