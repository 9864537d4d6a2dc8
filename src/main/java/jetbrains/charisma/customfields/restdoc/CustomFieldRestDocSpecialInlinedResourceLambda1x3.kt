/*
 * Fills in the documentation of the update method with permission text, a described id path
 * segment, summary text and one sample request and response.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CustomFieldRestDocSpecialInlinedResourceLambda1x3(val fieldIdDescription: String, val docContainer: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(u: GapMethodDocRef) {
        u.permissions(CustomFieldRestDocClosure1x2x4x1)

        u.pathSegment("id") { fieldIdDescription }
        u.doc(CustomFieldRestDocClosure1x2x4x3)

        // Passing this lets the sample reach docContainer for its bodies.
        u.sample(UpdateCustomFieldSample(this))
    }
}
