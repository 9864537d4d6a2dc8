/*
 * Describes the get sample: a fixed request URI and a response body loaded from a JSON file only
 * when it is asked for.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class GetCustomFieldSample(val doc: CustomFieldRestDocSpecialInlinedResourceLambda1x4) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(s: GapSampleCommunication) {
        s.uri(CustomFieldRestDocClosure1x2x6x4x1)

        // Passing this gives the body access to doc.docContainer.
        s.responseBody(GetCustomFieldResponseBody(this))
    }
}
