package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Fills in documentation for a method addressed by an id path segment: it sets permissions,
 * describes the segment with caller-supplied text, adds doc text, then a sample with only a
 * response body.
 */
class ProjectFieldRestDocSpecialInlinedSubResourceLambda1x4(private val cfIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref permissions ProjectFieldRestDocClosure1x11x5x1
        ref.pathSegment("id") { cfIdDescription }
        ref doc ProjectFieldRestDocClosure1x11x5x3
        ref.sample {
            uri(ProjectFieldRestDocClosure1x11x5x4x1)
            // Unlike the update sample, this one sets a response body but no request body.
            responseBody { container.readFile("get-projects-id-fields-id-response.json") }
        }
    }
}
