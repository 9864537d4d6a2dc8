/*
 * Configures documentation for one REST method: invoke sets permissions, a doc text and a sample
 * on the given GapMethodDocRef. The sample adds a description and a URI, then two body functions,
 * one for the request and one for the response. Each reads its own JSON file from the container,
 * reached through the chain of outer references.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CustomFieldRestDocSpecialInlinedEntityLambda1x2(container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    private val container = container
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(CustomFieldRestDocClosure1x1x17x2x3x1)
        method.doc(CustomFieldRestDocClosure1x1x17x2x3x2)
        method.sample(UpdateEntitySample(this))
    }

    private class UpdateEntitySample(outer: CustomFieldRestDocSpecialInlinedEntityLambda1x2) : (GapSampleCommunication) -> Unit {
        private val outer = outer
        override fun invoke(sample: GapSampleCommunication) {
            sample.description(CustomFieldRestDocClosure1x1x17x2x3x3x1)
            sample.uri(CustomFieldRestDocClosure1x1x17x2x3x3x2)
            // Request and response are separate functions, each bound to its own file name, so
            // neither file is read until its function is called.
            sample.requestBody(UpdateEntityRequestBody(this))
            sample.responseBody(UpdateEntityResponseBody(this))
        }

        private class UpdateEntityRequestBody(outer: UpdateEntitySample) : () -> String {
            private val outer = outer
            override fun invoke(): String = outer.outer.container.readFile("update-customFields-id-fieldDefaults-request.json")
        }

        private class UpdateEntityResponseBody(outer: UpdateEntitySample) : () -> String {
            private val outer = outer
            override fun invoke(): String = outer.outer.container.readFile("update-customFields-id-fieldDefaults-response.json")
        }
    }
}
