/*
 * Describes one REST method: invoke fills the given GapMethodDocRef with permissions, a doc text
 * and a sample, and the sample sets a URI and a response body. Each nested class keeps a reference
 * to the object that created it, so the innermost one reaches the container through outer.outer.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CustomFieldRestDocSpecialInlinedEntityLambda1x1(container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    private val container = container
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(CustomFieldRestDocClosure1x1x17x2x2x1)
        method.doc(CustomFieldRestDocClosure1x1x17x2x2x2)
        method.sample(GetEntitySample(this))
    }

    private class GetEntitySample(outer: CustomFieldRestDocSpecialInlinedEntityLambda1x1) : (GapSampleCommunication) -> Unit {
        private val outer = outer
        override fun invoke(sample: GapSampleCommunication) {
            sample.uri(CustomFieldRestDocClosure1x1x17x2x2x3x1)
            sample.responseBody(GetEntityResponseBody(this))
        }

        private class GetEntityResponseBody(outer: GetEntitySample) : () -> String {
            private val outer = outer
            /**
             * The JSON is read only when this function is called, not while the sample is being
             * configured.
             */
            override fun invoke(): String = outer.outer.container.readFile("get-customFields-id-fieldDefaults-response.json")
        }
    }
}
