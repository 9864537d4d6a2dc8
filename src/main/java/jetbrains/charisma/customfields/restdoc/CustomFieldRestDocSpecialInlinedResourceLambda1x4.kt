/*
 * Fills in the documentation of the get method the same way, with permissions, a described id
 * segment, a summary and one sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CustomFieldRestDocSpecialInlinedResourceLambda1x4(val fieldIdDescription: String, val docContainer: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(g: GapMethodDocRef) {
        g.permissions(CustomFieldRestDocClosure1x2x6x1)

        g.pathSegment("id") { fieldIdDescription }
        g.doc(CustomFieldRestDocClosure1x2x6x3)

        // The sample gets this so that its response body can read a file through docContainer.
        g.sample(GetCustomFieldSample(this))
    }
}
