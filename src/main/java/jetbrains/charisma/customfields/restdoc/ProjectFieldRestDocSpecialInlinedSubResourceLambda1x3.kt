/*
 * Fills in documentation for a method addressed by an id path segment: it sets permissions,
 * describes the segment, adds doc text, then a sample carrying both request and response bodies
 * from container files.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ProjectFieldRestDocSpecialInlinedSubResourceLambda1x3(private val cfIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref permissions ProjectFieldRestDocClosure1x11x4x1
        // The segment description is whatever text the caller passed as cfIdDescription when
        // constructing this object.
        ref.pathSegment("id") { cfIdDescription }
        ref doc ProjectFieldRestDocClosure1x11x4x3
        ref.sample {
            uri(ProjectFieldRestDocClosure1x11x4x4x1)
            requestBody { container.readFile("update-projects-id-fields-id-request.json") }
            responseBody { container.readFile("update-projects-id-fields-id-response.json") }
        }
    }
}
