/*
 * Describes the update sample exchange: a fixed URI, plus request and response bodies built by
 * helper functions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UpdateCustomFieldSample(val doc: CustomFieldRestDocSpecialInlinedResourceLambda1x3) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(s: GapSampleCommunication) {
        s.uri(CustomFieldRestDocClosure1x2x4x4x1)

        // Both bodies receive this, which gives them the owning resource lambda and, through it,
        // its doc container.
        s.requestBody(CustomFieldRestDocSpecialInlinedResourceLambda1x3x2x1(this))
        s.responseBody(CustomFieldRestDocSpecialInlinedResourceLambda1x3x2x2(this))
    }
}
