/*
 * Fills in a method documentation reference when invoked: it sets permissions and doc text, then
 * adds a sample with a URI and a request body read from a container file.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ProjectFieldRestDocSpecialInlinedSubResourceLambda1x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref permissions ProjectFieldRestDocClosure1x11x3x1
        ref doc ProjectFieldRestDocClosure1x11x3x2
        ref.sample {
            uri(ProjectFieldRestDocClosure1x11x3x3x1)
            // This sample sets only a request body; no response body is given.
            requestBody { container.readFile("attach-custom-field-to-project-request.json") }
        }
    }
}
