/*
 * Documents a create method for the resource: invoke sets permissions, a doc text and a sample on
 * the given GapMethodDocRef. The sample sets a URI, then request and response body functions, each
 * reading its JSON file from the container held by the top class. No description is set on this
 * sample, unlike the field-defaults update sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CustomFieldRestDocSpecialInlinedResourceLambda1x2(container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    private val container = container
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(CustomFieldRestDocClosure1x2x3x1)
        method.doc(CustomFieldRestDocClosure1x2x3x2)
        method.sample(CreateResourceSample(this))
    }

    private class CreateResourceSample(outer: CustomFieldRestDocSpecialInlinedResourceLambda1x2) : (GapSampleCommunication) -> Unit {
        private val outer = outer
        override fun invoke(sample: GapSampleCommunication) {
            sample.uri(CustomFieldRestDocClosure1x2x3x3x1)
            // Both body classes take this sample as outer, so their readFile calls go through
            // outer.outer to the shared container.
            sample.requestBody(CreateResourceRequestBody(this))
            sample.responseBody(CreateResourceResponseBody(this))
        }

        private class CreateResourceRequestBody(outer: CreateResourceSample) : () -> String {
            private val outer = outer
            override fun invoke(): String = outer.outer.container.readFile("create-customFields-request.json")
        }

        private class CreateResourceResponseBody(outer: CreateResourceSample) : () -> String {
            private val outer = outer
            override fun invoke(): String = outer.outer.container.readFile("create-customFields-response.json")
        }
    }
}
