/*
 * Documents a listing method for the resource: invoke sets a doc text on the GapMethodDocRef and
 * attaches a sample, with no permissions set. The sample sets its URI and a response body
 * function, and that function reads the listing JSON from the container when called.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CustomFieldRestDocSpecialInlinedResourceLambda1x1(container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    private val container = container
    override fun invoke(method: GapMethodDocRef) {
        method.doc(CustomFieldRestDocClosure1x2x2x1)
        method.sample(GetAllResourceSample(this))
    }

    private class GetAllResourceSample(outer: CustomFieldRestDocSpecialInlinedResourceLambda1x1) : (GapSampleCommunication) -> Unit {
        private val outer = outer
        override fun invoke(sample: GapSampleCommunication) {
            sample.uri(CustomFieldRestDocClosure1x2x2x2x1)
            // The body is handed over as a function that holds this sample, which is how it later
            // reaches outer.container.
            sample.responseBody(GetAllResourceResponseBody(this))
        }

        private class GetAllResourceResponseBody(outer: GetAllResourceSample) : () -> String {
            private val outer = outer
            override fun invoke(): String = outer.outer.container.readFile("get-all-customFields-response.json")
        }
    }
}
